/*
 * Checks MainActivity's permission flow and its Pictures and Videos pages against six files whose
 * modification minutes fix their order. startGranted grants storage before building the activity,
 * so no request is made and the pages appear at once. The other tests build the activity without a
 * grant and answer the recorded request by calling onRequestPermissionsResult themselves. rows
 * reaches into a page's fragment for its RecyclerView and relies on the fragment manager listing
 * the pages in pager order. A tap on a row is checked through the intent it starts and, for
 * videos, by opening SingleItemActivity with that same intent.
 */
package com.lorbelia.statussaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The launcher screen, its permission request and its Pictures and Videos pages. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This is the exact pair, in order, that MainActivity requests; the prompt test compares the
     * recorded request against it as a list.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void putStatuses() throws IOException {
        // Minutes 1 to 6 order the files by age. Pictures, newest first, are new.png (5), mid.gif
        // (3) and old.jpg (1); videos are last.mp4 (4) and first.mp4 (2). notes.txt (6) is the
        // newest file but is expected on neither page.
        StatusFiles.put("old.jpg", 1);
        StatusFiles.put("new.png", 5);
        StatusFiles.put("mid.gif", 3);
        StatusFiles.put("first.mp4", 2);
        StatusFiles.put("last.mp4", 4);
        StatusFiles.put("notes.txt", 6);
    }

    private ActivityController<MainActivity> startGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Drains the work posted to the main looper, so the pager's fragments have created their
        // views before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static RecyclerView rows(MainActivity activity, int page) {
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(page);
        // Expects each page's layout to hold a RecyclerView with this id; index 0 is the Pictures
        // fragment and index 1 the Videos fragment.
        return fragment.getView().findViewById(R.id.recyclerview);
    }

    private static void assertPagesShown(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals("Pictures", pager.getAdapter().getPageTitle(0));
        assertEquals("Videos", pager.getAdapter().getPageTitle(1));
        assertEquals("All", pager.getAdapter().getPageTitle(2));
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        assertTrue(fragments.get(0) instanceof PicturesFragment);
        assertTrue(fragments.get(1) instanceof VideosFragment);
    }

    @Test
    public void grantedPermissionsShowThePagesAtOnce() {
        MainActivity activity = startGranted().get();
        // With the permissions already granted no request is recorded, so null here shows that the
        // prompt was skipped.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertPagesShown(activity);
    }

    @Test
    public void grantingAtThePromptShowsThePages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(request.requestedPermissions));
        // The layout is not set before an answer arrives, so the pager cannot be found yet.
        assertNull(activity.findViewById(R.id.viewpager));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertPagesShown(activity);
    }

    @Test
    public void anyRefusalOrCancelClosesTheScreen() {
        // Each of these three answers must close the screen: both denied, one of the two denied,
        // and an empty result array, which the platform delivers when the prompt is cancelled.
        int[][] answers = {
                {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED},
                {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED},
                {}};
        for (int[] answer : answers) {
            // A fresh activity is built for each answer, because the previous one is already
            // finishing.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            int code = shadowOf(activity).getLastRequestedPermission().requestCode;
            activity.onRequestPermissionsResult(code, STORAGE, answer);
            assertTrue(activity.isFinishing());
            assertNull(activity.findViewById(R.id.viewpager));
        }
    }

    @Test
    public void picturesPageListsPicturesNewestFirstAndRescansOnReturn() throws IOException {
        ActivityController<MainActivity> controller = startGranted();
        RecyclerView rows = rows(controller.get(), 0);
        // notes.txt is left out, and the order follows modification time, newest first.
        assertEquals(Arrays.asList("new.png", "mid.gif", "old.jpg"), StatusFiles.names(PicturesFragment.picturesArrayList));
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.img_play).getVisibility());

        StatusFiles.put("later.jpg", 7);
        // Pausing and resuming is expected to rescan the folder. later.jpg (7) becomes the newest
        // picture, and the count rises from 3 to 4.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals("later.jpg", StatusFiles.names(PicturesFragment.picturesArrayList).get(0));
    }

    @Test
    public void videosPageListsVideosNewestFirstWithPlayOverlay() {
        RecyclerView rows = rows(startGranted().get(), 1);
        assertEquals(Arrays.asList("last.mp4", "first.mp4"), StatusFiles.names(VideosFragment.videosArrayList));
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.img_play).getVisibility());
    }

    @Test
    public void tappingAPictureOpensTheViewerAtIt() {
        MainActivity activity = startGranted().get();
        rows(activity, 0).getChildAt(1).findViewById(R.id.grid_image).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleItemActivity.class.getName(), intent.getComponent().getClassName());
        // The position travels as a string extra and the tab as its page title; row 1 on Pictures
        // is mid.gif.
        assertEquals("1", intent.getStringExtra("sposition"));
        assertEquals("Pictures", intent.getStringExtra("ctab"));
    }

    @Test
    public void tappingAVideoOpensTheViewerOnIt() {
        MainActivity activity = startGranted().get();
        rows(activity, 1).getChildAt(1).findViewById(R.id.grid_image).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Videos", intent.getStringExtra("ctab"));

        SingleItemActivity viewer = Robolectric.buildActivity(SingleItemActivity.class, intent).setup().get();
        // Opening the viewer with the captured intent checks that the extras carry through:
        // position 1 of the videos list is first.mp4, the older of the two.
        assertEquals(1, viewer.viewPager.getCurrentItem());
        assertEquals("first.mp4", new File(viewer.thumbArrayList.get(1)).getName());
    }
}
