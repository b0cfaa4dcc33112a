// Stand-in for the ad SDK, which no registry here serves: only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in: initialising does nothing, as there is no ad service here. */
public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
