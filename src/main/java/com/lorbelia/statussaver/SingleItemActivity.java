/*
 * Shows one tab's statuses full screen in a ViewPager, starting at the index passed as the
 * "sposition" string extra, while the "ctab" extra picks the pictures or videos list that the two
 * fragments hold statically. thumbArrayList refers to that same list and cnt to its size; both are
 * set before MyStatusPagerAdapter is built, since the adapter reads cnt once as its page count.
 * Buttons step back and forward with wrap-around, delete or share the shown file, run a timed
 * slideshow, and copy a picture to a "Status Saver" folder on external storage, each reading the
 * current page from the pager when tapped.
 */
package com.lorbelia.statussaver;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SingleItemActivity extends AppCompatActivity {


    /**
     * Folder under the external storage root that saved pictures go to; the slashes on both sides
     * let it sit between the root path and the file name by plain concatenation.
     */
    private static String DIRECTORY_TO_SAVE_Picture = "/Status Saver/";

    /**
     * Tab name from the "ctab" extra; every branch compares it to exactly "Pictures" or "Videos",
     * so any other value leaves cnt at 0 and the pager empty.
     */
    String stab;
    /**
     * srno is the start page and cnt the page count used for wrap-around; currpos is shared by all
     * the handlers and the slideshow, and each handler overwrites it with the pager's current page
     * before use.
     */
    int srno, cnt, currpos;
    ArrayList<String> thumbArrayList = new ArrayList<String>();
    ImageView imgbtnsave;
    MyStatusPagerAdapter myPagerAdapter;
    ViewPager viewPager;
    Timer slideshowTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.singleitem_layout);

        AdView mAdView = (AdView) findViewById(R.id.adBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        Intent i = getIntent();
        stab = i.getStringExtra("ctab");

        // Integer.parseInt throws NumberFormatException if the extra is missing or not a number;
        // VideosFragment sends String.valueOf(position).
        srno = Integer.parseInt(i.getStringExtra("sposition"));

        getSupportActionBar().setTitle(stab);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Takes the fragment's list by reference, not a copy; VideosFragment.loaddata clears and
        // refills that same list object.
        if (stab.equals("Pictures")) {
            thumbArrayList = PicturesFragment.picturesArrayList;
            cnt = PicturesFragment.picturesArrayList.size();
        }
        if (stab.equals("Videos")) {
            thumbArrayList = VideosFragment.videosArrayList;
            cnt = VideosFragment.videosArrayList.size();
        }

        imgbtnsave = findViewById(R.id.imgbtnsave);
        viewPager = (ViewPager) findViewById(R.id.myviewpager);
        // Must come after the list selection above, because the adapter reads its page count from
        // cnt when it is constructed.
        myPagerAdapter = new MyStatusPagerAdapter(SingleItemActivity.this);
        viewPager.setAdapter(myPagerAdapter);

        // Jumps to the tapped entry; without this the pager would open on page 0.
        viewPager.setCurrentItem(srno);


        ImageButton imgbtnprev = (ImageButton) findViewById(R.id.imgbtnprev);
        imgbtnprev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currpos = viewPager.getCurrentItem();
                // Wraps from the first page to the last: with cnt 5, prev on page 0 goes to page
                // 4.
                if (currpos == 0) {
                    viewPager.setCurrentItem(cnt - 1);
                } else
                    viewPager.setCurrentItem(currpos - 1);
            }
        });

        ImageButton imgbtnnext = (ImageButton) findViewById(R.id.imgbtnnext);
        imgbtnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currpos = viewPager.getCurrentItem();
                // Wraps from the last page to the first: on page cnt - 1 the expression cnt -
                // currpos - 1 is always 0, e.g. cnt 5 on page 4 gives 5 - 4 - 1 = 0.
                if (currpos == cnt - 1) {
                    viewPager.setCurrentItem((cnt - currpos - 1));
                } else
                    viewPager.setCurrentItem(currpos + 1);
            }
        });

        ImageButton imgbtndelete = (ImageButton) findViewById(R.id.imgbtndelete);
        imgbtndelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SingleItemActivity.this);
                alertDialog.setTitle("Confirm Delete...");
                alertDialog.setMessage("Are you sure you want delete this?");

                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @SuppressLint("WrongConstant")
                    public void onClick(DialogInterface dialog, int which) {

                        currpos = viewPager.getCurrentItem();

                        File file = new File(thumbArrayList.get(currpos));
                        boolean deleted = false;
                        // The activity closes only after a successful delete, so the pager is
                        // never left showing the removed file; if the file is missing or the
                        // delete fails, no toast appears and the activity stays open.
                        if (file.exists()) {
                            deleted = file.delete();
                            if (deleted) {
                                Toast.makeText(getApplicationContext(), "Deleted...", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    }
                });

                alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                alertDialog.show();
            }
        });


        ImageButton imgbtnShare = (ImageButton) findViewById(R.id.imgbtnShare);
        imgbtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");

                // The MIME type follows the tab so the chooser lists apps that accept images or
                // videos.
                if (stab.equals("Pictures"))
                    sharingIntent.setType("image/*");

                if (stab.equals("Videos"))
                    sharingIntent.setType("video/*");

                currpos = viewPager.getCurrentItem();
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(thumbArrayList.get(currpos))));
                startActivity(Intent.createChooser(sharingIntent, "Share using"));
            }
        });

        ImageButton imgbtnplay = (ImageButton) findViewById(R.id.imgbtnplay);
        imgbtnplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currpos = viewPager.getCurrentItem();
                // The Handler is tied to the UI thread's looper because this click runs on that
                // thread.
                final Handler handler = new Handler();
                // slideshow: advance one page every two seconds, wrapping at the end
                final Runnable update = new Runnable() {
                    public void run() {
                        // Each tick moves one page on, wrapping from the last page to 0. With cnt
                        // 3 starting on page 1, the ticks show 2, 0, 1.
                        currpos++;
                        if (currpos == cnt) {
                            currpos = 0;
                        }
                        viewPager.setCurrentItem(currpos, true);
                    }
                };
                // TimerTask runs on a background thread, so each tick posts to a Handler created
                // on the UI thread, which may touch the ViewPager. Ticks start after 2000 ms and
                // repeat every 2000 ms. Another tap restarts the slideshow; onDestroy ends it.
                if (slideshowTimer != null)
                    slideshowTimer.cancel();
                slideshowTimer = new Timer();
                slideshowTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        handler.post(update);
                    }
                }, 2000, 2000);
            }
        });

        imgbtnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the Pictures tab saves; on the Videos tab a tap on this button does
                // nothing.
                if (stab.equals("Pictures")) {
                    File sourceLocation = new File(thumbArrayList.get(viewPager.getCurrentItem()));
                    File targetLocation;
                    try {
                        // The target keeps the source file name, so saving the same status twice
                        // overwrites the earlier copy; for example a source named abc.jpg is
                        // written to the storage root plus "/Status Saver/abc.jpg".
                        targetLocation = new File(Environment.getExternalStorageDirectory().toString() + DIRECTORY_TO_SAVE_Picture + sourceLocation.getName());
                        copyFile(sourceLocation, targetLocation);

                        Toast.makeText(getApplicationContext(), "Your File Saved in  "
                                + Environment.getExternalStorageDirectory().toString() + DIRECTORY_TO_SAVE_Picture + sourceLocation.getName(), Toast.LENGTH_SHORT).show();

                        // Asks the media scanner to index the new file so gallery apps can find
                        // it; the callback only logs the path and Uri.
                        MediaScannerConnection.scanFile(getApplicationContext(),
                                new String[]{Environment.getExternalStorageDirectory().toString() + DIRECTORY_TO_SAVE_Picture + sourceLocation.getName()}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        Log.i("ExternalStorage", "Scanned " + path + ":");
                                        Log.i("ExternalStorage", "-> uri=" + uri);
                                    }
                                });


                    } catch (Exception ex) {
                        // Any failure in building the path, copying or starting the scan ends here
                        // and is shown as a toast with the exception's message.
                        ex.printStackTrace();
                        Log.e("RecyclerV", "onClick: Error:" + ex.getMessage());
                        Toast.makeText(getApplicationContext(), "" + ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });
    }

    /**
     * Builds one page per list entry: an image or a video, depending on the tab. Only the video of
     * the page on screen plays.
     */
    private class MyStatusPagerAdapter extends PagerAdapter {
        private Context mContext;
        /**
         * Read once when the adapter is built; it does not follow later changes to cnt or to the
         * list.
         */
        int NumberOfPages = cnt;
        /** The page whose video plays; the neighbours that the pager builds early stay paused. */
        Object playingPage;

        public MyStatusPagerAdapter(Context context) {
            mContext = context;
        }


        @Override
        public int getCount() {
            return NumberOfPages;
        }

        @SuppressLint("WrongConstant")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            LinearLayout linearLayout = new LinearLayout(SingleItemActivity.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            if (stab.equals("Pictures")) {
                ImageView statusimage = new ImageView(SingleItemActivity.this);
                // Decodes the whole file into a bitmap on the UI thread each time the pager builds
                // this page.
                statusimage.setImageBitmap(BitmapFactory.decodeFile(thumbArrayList.get(position)));
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                statusimage.setLayoutParams(params);
                linearLayout.addView(statusimage);
            }
            if (stab.equals("Videos")) {
                getWindow().setFormat(PixelFormat.UNKNOWN);
                final VideoView sampleVideo = new VideoView(SingleItemActivity.this);
                MediaController mediaController = new MediaController(SingleItemActivity.this);
                mediaController.setAnchorView(sampleVideo);
                Uri video = Uri.parse(thumbArrayList.get(position));
                sampleVideo.setMediaController(mediaController);
                sampleVideo.setVideoURI(video);
                sampleVideo.requestFocus();
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                sampleVideo.setLayoutParams(params);
                linearLayout.addView(sampleVideo);

            }

            // The pager expects instantiateItem to add the page to the container itself; the
            // returned layout is also the key that isViewFromObject and destroyItem compare
            // against.
            container.addView(linearLayout);

            return linearLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Page key and page view are the same LinearLayout, so an identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this repeatedly for the same page, so the identity check acts only
            // when the page on screen changes: moving from page 2 to page 3 pauses page 2's video
            // and starts page 3's. A video page's layout has the VideoView as its only child, so
            // getChildAt(0) returns it.
            if (stab.equals("Videos") && object != playingPage) {
                if (playingPage != null)
                    ((VideoView) ((LinearLayout) playingPage).getChildAt(0)).pause();
                ((VideoView) ((LinearLayout) object).getChildAt(0)).start();
                playingPage = object;
            }
        }
    }

    /**
     * Copies src over dst through file channels, creating missing parent folders first; the
     * transfer starts at position 0 and asks for the full source length, and an IOException from
     * opening or copying reaches the caller after the finally block closes what was opened.
     */
    public static void copyFile(File src, File dst) throws IOException {
        if (!dst.getParentFile().exists())
            dst.getParentFile().mkdirs();

        if (!dst.exists()) {
            // createNewFile only makes an empty file; the FileOutputStream below also creates a
            // missing file and truncates an existing one.
            dst.createNewFile();
        }

        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }


    @Override
    protected void onDestroy() {
        // Stops the slideshow so the timer thread no longer posts page changes to a pager that is
        // going away.
        if (slideshowTimer != null)
            slideshowTimer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow, enabled in onCreate, behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

}
