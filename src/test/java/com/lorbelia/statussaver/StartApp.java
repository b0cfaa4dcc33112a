/*
 * Runs the app under Robolectric as a device would and saves a picture of the first screen. It
 * copies each file from the folder named by the statuses system property into the statuses folder,
 * keeping modification times so the pages order them as in the source. It then starts whichever
 * activity the manifest marks as launcher, answers its permission request by granting every
 * permission, and draws the resulting window into target/start.png, printing its absolute path.
 * There are no assertions; the picture is the result.
 */
package com.lorbelia.statussaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: plays the host's part under Robolectric. Puts the files of -Dstatuses into the
 * statuses folder, starts the manifest's launcher activity, allows the permissions as a user
 * would, and draws the window to target/start.png. Run only with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        File statuses = StatusFiles.folder();
        for (File file : new File(System.getProperty("statuses")).listFiles()) {
            File copy = new File(statuses, file.getName());
            Files.copy(file.toPath(), copy.toPath());
            // Files.copy does not carry attributes over by default, and the pages order files by
            // modification time, so the source's time is set back on the copy.
            copy.setLastModified(file.lastModified());
        }

        Application app = RuntimeEnvironment.getApplication();
        // The launcher is looked up, not named, so the run starts whatever activity the manifest
        // marks as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();

        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        // A new int array holds only zeros, which equals PackageManager.PERMISSION_GRANTED, so
        // every answer is a grant.
        int[] allowed = new int[permissions.length];
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                permissions, allowed);
        // Lets the pager attach its fragments and lay them out before the window is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        // The decor view has to be measured and laid out by setup first; with a width or height of
        // zero, createBitmap would throw.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File png = new File("target/start.png").getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(png);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println(png);
    }
}
