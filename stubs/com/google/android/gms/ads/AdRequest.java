// Stand-in for the ad SDK, which no registry here serves: only the members the app calls.
package com.google.android.gms.ads;

/** Stand-in: a request carries nothing, as no ad is ever fetched here. */
public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
