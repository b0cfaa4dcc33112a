/*
 * Collects the .mp4 files from the WhatsApp statuses folder into the static videosArrayList,
 * newest first, and shows them as a list of thumbnails. onCreateView calls loaddata before
 * building ImageAdapter, which holds that same list; SingleItemActivity indexes the list too, so
 * the position sent in the "sposition" extra matches the row tapped. A tap shows a preloaded
 * interstitial ad and opens the viewer once the ad closes, or, with no ad loaded, requests one and
 * opens the viewer at once.
 */
package com.lorbelia.statussaver;

import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the .mp4 statuses as thumbnails. A tap opens SingleItemActivity on the Videos tab,
 * showing an interstitial ad first when one is ready.
 */
public class VideosFragment extends Fragment {

    ImageAdapter adapter;
    int width;
    RecyclerView recyclerView;
    /**
     * Shared with SingleItemActivity, which indexes it directly; loaddata clears and refills it in
     * place, so the list object itself is never replaced.
     */
    public static ArrayList<String> videosArrayList = new ArrayList<String>();
    private InterstitialAd interAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        width = displayMetrics.widthPixels / 3;

        loaddata();

        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        adapter = new ImageAdapter(getActivity(), videosArrayList);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


        // Initializes the Mobile Ads SDK, then starts loading an interstitial with the unit id
        // from resources so one may be ready by the first tap.
        MobileAds.initialize(getActivity(), "ca-app-pub-0000000000000000~0000000000");
        interAd = new InterstitialAd(getActivity());
        interAd.setAdUnitId(getString(R.string.intresial_ad));
        interAd.loadAd(new AdRequest.Builder().build());


        return rootView;
    }


    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {

        ArrayList<String> items = new ArrayList<>();
        private LayoutInflater mInflater;
        private Context mContext;

        /**
         * Keeps the list reference it is given, not a copy.
         */
        public ImageAdapter(Context c, ArrayList<String> list) {
            mContext = c;
            this.items = list;

        }


        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public ImageAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mView = inflater.inflate(R.layout.grid_item, parent, false);
            return new MyViewHolder(mView);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView img_play;
            public ImageView grid_image;

            public MyViewHolder(View view) {
                super(view);

                img_play = (ImageView) view.findViewById(R.id.img_play);
                grid_image = (ImageView) view.findViewById(R.id.grid_image);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder viewholder, final int position) {


            viewholder.img_play.setVisibility(View.VISIBLE);

            // Builds the thumbnail from the video file on every bind; the play icon made visible
            // above marks the row as a video.
            viewholder.grid_image.setImageBitmap(ThumbnailUtils.createVideoThumbnail(items.get(position), MediaStore.Video.Thumbnails.MINI_KIND));

            viewholder.grid_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // With an ad ready, the viewer opens from onAdClosed, so it appears only after
                    // the user dismisses the ad; the listener is set after show(), and its close
                    // callback comes later. Both branches request a fresh ad for the next tap.
                    if (interAd.isLoaded()) {
                        interAd.show();

                        interAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {

                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {

                            }

                            @Override
                            public void onAdOpened() {

                            }

                            @Override
                            public void onAdLeftApplication() {

                            }

                            @Override
                            public void onAdClosed() {
                                // position is the final parameter captured when this row was
                                // bound.
                                String current = String.valueOf(position);
                                Intent pintent = new Intent(getActivity(), SingleItemActivity.class);
                                pintent.putExtra("sposition", current);
                                pintent.putExtra("ctab", "Videos");
                                startActivityForResult(pintent, 0);
                                interAd.loadAd(new AdRequest.Builder().build());
                            }
                        });

                    } else {
                        // No ad ready: request one for a later tap and open the viewer straight
                        // away.
                        interAd.loadAd(new AdRequest.Builder().build());

                        String current = String.valueOf(position);
                        Intent pintent = new Intent(getActivity(), SingleItemActivity.class);
                        pintent.putExtra("sposition", current);
                        pintent.putExtra("ctab", "Videos");
                        startActivityForResult(pintent, 0);

                    }
                 }
            });
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

    }


    /**
     * Rebuilds videosArrayList from the statuses folder, keeping only names that end in ".mp4"
     * with that exact case; listFiles returns null when the folder is missing or unreadable, which
     * leaves the list empty.
     */
    public void loaddata() {
        videosArrayList.clear();
        File statusesFolder = new File(Environment.getExternalStorageDirectory() + "/Whatsapp/Media/.Statuses/");
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().endsWith(".mp4");
            }
        };
        File[] files = statusesFolder.listFiles(filter);
        if (files != null) {
            // oldest first; the list is reversed below so the newest status comes first
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // Maps the long difference to -1, 0 or 1 rather than narrowing it to int: f1
                    // modified at 5000 ms and f2 at 3000 ms give k = 2000, so f1 sorts after f2.
                    long k = f1.lastModified() - f2.lastModified();
                    if (k > 0) {
                        return 1;
                    } else if (k == 0) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
            for (File file : files) {
                videosArrayList.add(file.getAbsolutePath());
            }
        }
        if (!videosArrayList.isEmpty()) {
            Collections.reverse(videosArrayList);
        }
    }
}
