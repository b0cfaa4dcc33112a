/*
 * Drives the All page of MainActivity over two pictures and one video in the statuses folder, and
 * checks the CustomGrid cells it shows. Setup grants both storage permissions before building the
 * activity, so the pages appear without a prompt. It then moves the pager to page 2, idles the
 * main looper so that fragment is attached, and takes the fragment's root view as the GridView.
 * Each test asks the adapter for a new cell and clicks its buttons, then checks the copied files
 * under Status Saver, the latest toast or the next started activity.
 */
package com.lorbelia.statussaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launcher screen's "All" page: CustomGrid cells with Download and Share. */
@RunWith(RobolectricTestRunner.class)
public class CustomGridTest {

    private File statuses;
    private File saved;
    private MainActivity activity;
    private GridView grid;

    @Before
    public void openAllPage() throws IOException {
        statuses = StatusFiles.folder();
        // This is the root for Download copies: pictures go to its Pictures subfolder and videos
        // to Videos, as the two download tests check.
        saved = new File(Environment.getExternalStorageDirectory(), "Status Saver");
        // The minutes set the modification times, and pictures come newest first: new.png (2) is
        // at 0 and old.jpg (1) at 1, with clip.mp4 after them at 2.
        StatusFiles.put("old.jpg", 1);
        StatusFiles.put("new.png", 2);
        StatusFiles.put("clip.mp4", 3);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        // The page change and the fragment's view creation are posted to the main looper; idling
        // runs them before the fragment list is read at index 2.
        shadowOf(Looper.getMainLooper()).idle();
        grid = (GridView) activity.getSupportFragmentManager().getFragments().get(2).getView();
    }

    private View cell(int position) {
        // Passing null as convertView asks for a newly built cell, not a recycled one.
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void allPageShowsThePicturesThenTheVideos() {
        assertEquals(3, grid.getAdapter().getCount());
        // Index 1 is old.jpg, a picture, so its play overlay is hidden; index 2 is clip.mp4, which
        // shows the overlay.
        assertEquals(View.GONE, cell(1).findViewById(R.id.img_play).getVisibility());
        assertEquals(View.VISIBLE, cell(2).findViewById(R.id.img_play).getVisibility());
    }

    @Test
    public void downloadCopiesAPictureIntoPictures() throws IOException {
        cell(1).findViewById(R.id.buttonDownload).performClick();
        assertArrayEquals(Files.readAllBytes(new File(statuses, "old.jpg").toPath()),
                Files.readAllBytes(new File(saved, "Pictures/old.jpg").toPath()));
        assertEquals("Story saved in Status Saver in Gallery.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadCopiesAVideoIntoVideos() throws IOException {
        cell(2).findViewById(R.id.buttonDownload).performClick();
        assertArrayEquals(Files.readAllBytes(new File(statuses, "clip.mp4").toPath()),
                Files.readAllBytes(new File(saved, "Videos/clip.mp4").toPath()));
    }

    @Test
    public void downloadOfADeletedFileWritesNothing() {
        View cell = cell(0);
        // The cell is built before its file is deleted, so the click acts on a path that no longer
        // exists; the test expects no copy and no toast.
        new File(statuses, "new.png").delete();
        cell.findViewById(R.id.buttonDownload).performClick();
        assertFalse(new File(saved, "Pictures/new.png").exists());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareStartsAChooserAroundASend() {
        cell(0).findViewById(R.id.buttonShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
    }
}
