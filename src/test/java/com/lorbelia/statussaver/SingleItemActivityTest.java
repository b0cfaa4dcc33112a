/*
 * Opens SingleItemActivity directly with the sposition and ctab extras that the pages send, over
 * five files whose minutes set the order. The pictures and videos lists are filled through
 * loaddata before any viewer starts. Each test identifies what is shown as the file name at the
 * pager's current item in thumbArrayList. It then clicks the viewer's buttons: previous and next,
 * slideshow play, share, delete with its confirmation dialog, save, and the home arrow. The
 * slideshow test waits with real sleeps and then idles the main looper, so that whatever the ticks
 * posted is delivered.
 */
package com.lorbelia.statussaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The viewer, opened with the intent that the pages send, over lists their loaddata fills. */
@RunWith(RobolectricTestRunner.class)
public class SingleItemActivityTest {

    private File statuses;

    @Before
    public void putStatuses() throws IOException {
        statuses = StatusFiles.folder();
        // Pictures, newest first, are new.gif (3), mid.png (2) and old.jpg (1); videos are
        // clip.mp4 (4) and then older.mp4 (1).
        StatusFiles.put("old.jpg", 1);
        StatusFiles.put("mid.png", 2);
        StatusFiles.put("new.gif", 3);
        StatusFiles.put("clip.mp4", 4);
        StatusFiles.put("older.mp4", 1);
        // The viewer reads the static lists that these calls fill, so the calls must run before
        // any activity starts.
        new PicturesFragment().loaddata();
        new VideosFragment().loaddata();
    }

    private ActivityController<SingleItemActivity> start(String tab, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleItemActivity.class);
        // The position goes in as a string, matching what the pages put in their intent.
        intent.putExtra("sposition", String.valueOf(position));
        intent.putExtra("ctab", tab);
        return Robolectric.buildActivity(SingleItemActivity.class, intent).setup();
    }

    private SingleItemActivity open(String tab, int position) {
        return start(tab, position).get();
    }

    private String shown(SingleItemActivity activity) {
        // The current item indexes thumbArrayList, so this returns the name of the file on screen.
        return new File(activity.thumbArrayList.get(activity.viewPager.getCurrentItem())).getName();
    }

    @Test
    public void opensAtTheGivenPositionOfTheTab() {
        SingleItemActivity activity = open("Pictures", 1);
        assertEquals("mid.png", shown(activity));
        assertEquals(3, activity.viewPager.getAdapter().getCount());
        assertEquals("Pictures", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void previousAndNextWrapAtBothEnds() {
        // From position 0 (new.gif), previous is expected to wrap to the last item, old.jpg. Next
        // then returns to new.gif and moves on to mid.png, and a final previous comes back to
        // new.gif.
        SingleItemActivity activity = open("Pictures", 0);
        activity.findViewById(R.id.imgbtnprev).performClick();
        assertEquals("old.jpg", shown(activity));
        activity.findViewById(R.id.imgbtnnext).performClick();
        assertEquals("new.gif", shown(activity));
        activity.findViewById(R.id.imgbtnnext).performClick();
        assertEquals("mid.png", shown(activity));
        activity.findViewById(R.id.imgbtnprev).performClick();
        assertEquals("new.gif", shown(activity));
    }

    @Test
    public void slideshowMovesOnAPageEachTickWrapsAndEndsWithTheScreen() throws InterruptedException {
        ActivityController<SingleItemActivity> controller = start("Pictures", 2);
        SingleItemActivity activity = controller.get();
        // Play is clicked twice, and the slideshow is still expected to run. Starting at position
        // 2 (old.jpg), about 2.3 seconds later the shown item should be new.gif at 0, one wrapped
        // step on.
        activity.findViewById(R.id.imgbtnplay).performClick();
        activity.findViewById(R.id.imgbtnplay).performClick();
        Thread.sleep(2300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("new.gif", shown(activity));

        // After destroy, a further 2 seconds must change nothing, so the slideshow has to stop
        // with the screen.
        controller.destroy();
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("new.gif", shown(activity));
    }

    @Test
    public void onlyTheShownVideoPlays() {
        SingleItemActivity activity = open("Videos", 0);
        // Only the current page's video may play, even though the pager also builds the
        // neighbouring page.
        assertEquals(Arrays.asList("clip.mp4"), playing(activity));
        activity.findViewById(R.id.imgbtnnext).performClick();
        assertEquals(Arrays.asList("older.mp4"), playing(activity));
    }

    private List<String> playing(SingleItemActivity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.viewPager.getChildCount(); i++) {
            // Each page is expected to be a ViewGroup whose first child is a VideoView; only pages
            // the pager has created are counted.
            VideoView video = (VideoView) ((ViewGroup) activity.viewPager.getChildAt(i)).getChildAt(0);
            if (video.isPlaying()) {
                names.add(new File(shadowOf(video).getVideoURIString()).getName());
            }
        }
        return names;
    }

    @Test
    public void shareSendsTheCurrentFileWithTheTabsType() {
        SingleItemActivity pictures = open("Pictures", 1);
        pictures.findViewById(R.id.imgbtnShare).performClick();
        Intent chooser = shadowOf(pictures).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(new File(statuses, "mid.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        SingleItemActivity videos = open("Videos", 0);
        videos.findViewById(R.id.imgbtnShare).performClick();
        send = shadowOf(videos).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(new File(statuses, "clip.mp4")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteRemovesTheFileOnYesAndKeepsItOnNo() {
        SingleItemActivity activity = open("Pictures", 1);
        activity.findViewById(R.id.imgbtndelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // No keeps both the file and the screen; Yes, below, deletes the file and finishes the
        // viewer.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(statuses, "mid.png").exists());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.imgbtndelete).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(statuses, "mid.png").exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveCopiesTheCurrentPictureAndNoVideo() throws IOException {
        File saved = new File(Environment.getExternalStorageDirectory(), "Status Saver");
        SingleItemActivity videos = open("Videos", 0);
        videos.findViewById(R.id.imgbtnsave).performClick();
        // Saving a video is expected to do nothing, not even create the Status Saver folder. A
        // picture is copied directly into that folder, not into a Pictures subfolder as the grid's
        // Download does.
        assertFalse(saved.exists());

        SingleItemActivity pictures = open("Pictures", 1);
        pictures.findViewById(R.id.imgbtnsave).performClick();
        assertArrayEquals(Files.readAllBytes(new File(statuses, "mid.png").toPath()),
                Files.readAllBytes(new File(saved, "mid.png").toPath()));
    }

    @Test
    public void homeArrowGoesBack() {
        SingleItemActivity activity = open("Pictures", 0);
        // Clicking the home item is expected to finish the viewer.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
