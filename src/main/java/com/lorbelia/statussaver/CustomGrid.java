/*
 * Shows one grid cell per file path, each with a thumbnail (a video frame for ".mp4" files, a
 * square crop of the decoded image otherwise), a download button and a share button. getView binds
 * each cell and stores its position as the download button's tag. The click handler reads that tag
 * back, picks a Videos or Pictures folder under external storage and passes the file to copyFile,
 * which creates the folder, copies the bytes in 1024-byte chunks and confirms with a Toast. The
 * fields mpath, ThumbImage, filename and dpath are scratch values shared by all cells and
 * overwritten on every bind or click.
 */
package com.lorbelia.statussaver;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class CustomGrid extends BaseAdapter {

    /**
     * Holds the thumbnail built by the latest getView call, so it only reflects the cell bound
     * most recently.
     */
    Bitmap ThumbImage;

    /**
     * Replaced by the caller's list in the constructor, so getCount follows that list's current
     * contents.
     */
    ArrayList<String> paths = new ArrayList<>();

    /**
     * for origin path for image
     */
    String mpath;
    /**
     * for saving path for image download.
     */
    String dpath;

    /**
     * Last path segment of the file being downloaded, e.g. "/a/b/x.jpg" split on "/" gives
     * "x.jpg".
     */
    String filename;
    /**
     * Full screen width in pixels, used for both sides of each square image thumbnail.
     */
    int width;

    private Context mContext;

    /**
     * Stores the paths to show and reads the screen width used for thumbnails.
     *
     * @param c
     * @param paths
     */
    public CustomGrid(Context c,ArrayList<String> paths) {
        mContext = c;
        this.paths = paths;


        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
    }

    @Override
    public int getCount() {

        {

            return paths.size();
        }

    }


    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /*builds a grid_single cell with thumbnail, download and share buttons*/
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View grid;
        // A recycled cell is reused as is; only a fresh cell is inflated, and every reused view is
        // rebound below.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            grid = inflater.inflate(R.layout.grid_single, parent, false);
        } else {
            grid = convertView;
        }


        mpath = paths.get(position);

        ImageView imageView = (ImageView) grid.findViewById(R.id.grid_image);


        ImageView img_play = (ImageView) grid.findViewById(R.id.img_play);
        ImageButton bDownload = grid.findViewById(R.id.buttonDownload);
        ImageButton bShare = grid.findViewById(R.id.buttonShare);

        // The click runs later, after other binds have overwritten mpath, so the position is kept
        // on the button itself and read back in onClick.
        bDownload.setTag(position);


        // Videos are recognised only by the ".mp4" suffix; every other file is decoded as an
        // image, and the play icon is shown only for videos.
        if (mpath.endsWith(".mp4")) {
            ThumbImage = ThumbnailUtils.createVideoThumbnail(mpath, MediaStore.Video.Thumbnails.MINI_KIND);
            img_play.setVisibility(View.VISIBLE);
        } else {
            Bitmap bitmapImage = BitmapFactory.decodeFile(mpath);
            // extractThumbnail scales and centre-crops to width by width, e.g. 1080 by 1080 on a
            // 1080-pixel-wide screen.
            ThumbImage = ThumbnailUtils.extractThumbnail(bitmapImage, width, width);
            img_play.setVisibility(View.GONE);
        }

        imageView.setImageBitmap(ThumbImage);


        bDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tag was stored as an Integer; String.valueOf and parseInt turn it back into
                // the list index.
                mpath = paths.get(Integer.parseInt(String.valueOf(v.getTag())));
                String[] s = mpath.split("/");
                filename = s[s.length - 1];
                if (mpath.endsWith(".mp4")) {
                    // The folder is chosen by the same ".mp4" test used for the thumbnail and ends
                    // with "/", so appending the file name forms the full target path.
                    dpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Status Saver/Videos/";
                } else {
                    dpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Status Saver/Pictures/";
                }
                copyFile(mpath, filename, dpath);
            }
        });

        bShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.getPackageName();

                    // The shared intent is plain text carrying only a subject, offered through a
                    // chooser titled "Share Using".
                    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                    mContext.startActivity(Intent.createChooser(shareIntent,"Share Using"));
            }
        });


        return grid;
    }


    /**
     * it is used for downloading of file of whatsapp to our local storage.
     * the file is copied into the given folder, which is created when missing.
     *
     * @param file
     * @param oname
     * @param dpath
     */

    private void copyFile(String file, String oname, String dpath) {
        // The copy is split into three try blocks so that each failure closes only the streams
        // already opened.
        InputStream in;
        OutputStream out;

        try {
            /** for creating folder and downloading file **/

            File new_dir = new File(dpath);

            // mkdirs also creates missing parent folders; its result is not checked, so a failure
            // shows up when the output stream is opened.
            if (!new_dir.exists()) {
                new_dir.mkdirs();
            }

            in = new FileInputStream(file);
        } catch (FileNotFoundException fnf) {
            // a missing source file is skipped without logging
            return;
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
            return;
        }

        try {
            // dpath ends with "/", e.g. ".../Status Saver/Pictures/" plus "x.jpg".
            out = new FileOutputStream(dpath + oname);
        } catch (FileNotFoundException fnf) {
            Log.e("tag", fnf.getMessage());
            // The input is already open, so it is closed before returning.
            close(in);
            return;
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
            close(in);
            return;
        }

        try {
            int len;
            byte[] buf = new byte[1024];
            // read returns -1 at end of file; only len bytes are written because the last read may
            // fill the buffer only partly.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            try {
                out.flush();
                out.close();
                // The Toast appears only after flush and close succeed.
                Toast.makeText(mContext.getApplicationContext(), "Story saved in Status Saver in Gallery.", Toast.LENGTH_SHORT).show();
            } catch (FileNotFoundException fnf) {
                Log.e("tag", fnf.getMessage());
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
            }
        } catch (Exception e) {
            // A read or write failure closes both streams and deletes the partial copy.
            Log.e("tag", "" + e.getMessage());
            close(in);
            close(out);
            new File(dpath + oname).delete();
        }
    }

    /**
     * Logs an IOException instead of throwing it, so cleanup inside the catch blocks cannot raise
     * a second error.
     */
    private void close(Closeable stream) {
        try {
            stream.close();
        } catch (IOException e) {
            Log.e("tag", "" + e.getMessage());
        }
    }

}
