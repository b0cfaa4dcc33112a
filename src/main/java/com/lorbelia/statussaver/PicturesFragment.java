/*
 * Lists the pictures (".jpg", ".png", ".gif") found in a fixed status folder on external storage,
 * newest first, in a vertical RecyclerView, and opens a tapped picture in SingleItemActivity,
 * showing an interstitial ad first when one is ready. loaddata refills the static
 * picturesArrayList, which the adapter holds by reference, so onResume only has to reload and call
 * notifyDataSetChanged. onCreateView must run before any bind or click: it sets the thumbnail
 * width, creates the adapter and starts loading the ad that the click handler checks. Each click
 * passes the position as a string extra together with the tab name "Pictures".
 */
package com.lorbelia.statussaver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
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

public class PicturesFragment extends Fragment{

    ImageAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Static and shared: loaddata clears and refills this same object, and the adapter reads it
     * directly.
     */
    public static ArrayList<String> picturesArrayList = new ArrayList<>();

    /**
     * A third of the screen width, used for both sides of each thumbnail, e.g. 1080 / 3 = 360
     * pixels.
     */
    int width;

    /**
     * Loaded in onCreateView and reloaded after each showing or missed showing, so a later tap can
     * find a ready ad.
     */
    private InterstitialAd interAd;

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;

        width /= 3;
        // Loading before the adapter is built lets its first count include the files already on
        // disk.
        loaddata();

        final View view = inflater.inflate(R.layout.fragment_main, container, false);
        adapter = new ImageAdapter(getActivity(), picturesArrayList);
        recyclerView = view.findViewById(R.id.recyclerview);

        /**To lay the items out in a vertical list*/
        LinearLayoutManager LayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(LayoutManager);

        recyclerView.setAdapter(adapter);

        /** intersial AD code start here**/
        MobileAds.initialize(getActivity(), "ca-app-pub-0000000000000000~0000000000");

        interAd = new InterstitialAd(getActivity());
        interAd.setAdUnitId(getString(R.string.intresial_ad));

        AdRequest interadRequest = new AdRequest.Builder().build();
        // Loading starts here so the ad may be ready by the first tap, where isLoaded decides the
        // path taken.
        interAd.loadAd(interadRequest);
        /** intersial AD code ends here**/
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Picks up files added or removed while the fragment was hidden; since the adapter holds
        // the same list, notifyDataSetChanged is enough.
        loaddata();
        adapter.notifyDataSetChanged();
    }

    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {

        ArrayList<String> paths = new ArrayList<>();
        private Context mContext;
        private LayoutInflater mInflater;


        public class MyViewHolder extends RecyclerView.ViewHolder {

            /**
             * Cached once per created view, so binding does not search the layout again.
             */
            public ImageView  img_play, grid_image;//thumb image

            public MyViewHolder(View view) {
                super(view);
                img_play=view.findViewById(R.id.img_play);
                grid_image=view.findViewById(R.id.grid_image);
            }
        }


        /**
         * Stores the context and the picture paths to show.
         *
         * @param c
         * @param paths
         */
        public ImageAdapter(Context c,ArrayList<String> paths) {
            mContext = c;
            this.paths = paths;
        }

        @Override
        public ImageAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View grid;
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            grid = inflater.inflate(R.layout.grid_item, parent, false);
            return new ImageAdapter.MyViewHolder(grid);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

                // Every item here is a picture, so the play icon stays hidden.
                holder.img_play.setVisibility(View.GONE);

        // Each bind decodes the whole file and then crops it to a width by width square.
        holder.grid_image.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(paths.get(position)), width, width));


        holder.grid_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // With an ad ready, the picture opens only after the ad is closed; otherwise a new
                // ad is requested and the picture opens at once.
                if (interAd.isLoaded()) {
                    interAd.show();

                    // A new listener is set on every tap, so onAdClosed opens the position from
                    // the most recent tap.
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
                        public void onAdClosed() {

                            // The position goes as a string under "sposition", and "ctab" names
                            // the list it indexes.
                            String s = String.valueOf(position);
                            Intent intent = new Intent(getActivity(), SingleItemActivity.class);
                            intent.putExtra("sposition", s);
                            intent.putExtra("ctab", "Pictures");

                            startActivityForResult(intent, 0);
                            // Requests the next ad right after this one closes, ready for a later
                            // tap.
                            interAd.loadAd(new AdRequest.Builder().build());


                        }

                        @Override
                        public void onAdLeftApplication() {
                        }
                    });

                } else {
                    // The new request does not delay the picture, which opens immediately below.
                    interAd.loadAd(new AdRequest.Builder().build());

                    String s = String.valueOf(position);
                    Intent intent = new Intent(getActivity(), SingleItemActivity.class);
                    intent.putExtra("sposition", s);
                    intent.putExtra("ctab", "Pictures");
                    startActivityForResult(intent, 0);

                }

            }
        });

            }

        @Override
        public int getItemCount() {

            return paths.size();
        }


        @Override
        public long getItemId(int position) {
            // The item id is simply its position in the list.
            return position;
        }

    }


    public void loaddata() {
        picturesArrayList.clear();
        // listFiles returns null when this folder is missing or unreadable, which is checked
        // below.
        File targetDirector = new File(Environment.getExternalStorageDirectory() + "/Whatsapp/Media/.Statuses/");
        File[] allFiles = targetDirector.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                // endsWith is case-sensitive, so a name such as "A.JPG" is not listed.
                if (pathname.getName().endsWith(".jpg") || pathname.getName().endsWith(".png") || pathname.getName().endsWith(".gif")) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        if (allFiles != null) {
            // The comparator returns only the sign of the time difference, since narrowing a long
            // difference to int could flip it; the result is oldest first.
            Arrays.sort(allFiles, new Comparator<File>() {
                public int compare(final File a, final File b) {
                    final long diff = a.lastModified() - b.lastModified();
                    if (diff > 0) {
                        return 1;
                    } else if (diff == 0) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });

            for (File aFile1 : allFiles) {
                picturesArrayList.add(aFile1.getAbsolutePath());
            }
        }
        // Reversing gives newest first, e.g. modified times 10, 30, 20 sort to 10, 20, 30 and then
        // become 30, 20, 10.
        if (!picturesArrayList.isEmpty()) {
            Collections.reverse(picturesArrayList);
        }
    }

}
