/*
 * Runs the app once as a user would meet it on a new device, for viewing rather than checking.
 * Writing system settings starts unallowed, and the app's trip to the system screen is answered
 * with the permission granted. Any help screen the app queued is opened, captured and closed, and
 * then the main screen is captured. Each capture renders the window into a PNG under
 * target/screens, which relies on the native graphics mode set on the class.
 */
package com.brinoro.galaxy.buttonlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Process;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app here, with Robolectric as its Android host: the launcher activity from the
 * manifest, writing system settings allowed on the system screen as a user would, and a PNG of
 * each screen under target/screens. Run with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // As on a new device, writing system settings is not allowed yet.
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // The activity class comes from the manifest's launcher entry; the cast requires that
        // entry to be MainActivity.
        MainActivity main = (MainActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        // The app opens the system screen; the user allows it there and comes back.
        ShadowActivity.IntentForResult screen = shadowOf(main).getNextStartedActivityForResult();
        System.out.println("Asked for: " + screen.intent.getAction() + " " + screen.intent.getDataString());
        // The permission is granted before the result arrives, because the activity checks it on
        // return; the canceled code does not matter, since the permission decides.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(main).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);

        Intent next;
        // This drains every started intent, so help is captured only if the launch actually queued
        // it.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(HelpActivity.class.getName())) {
                HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next).setup().get();
                save(help, "help");
                help.findViewById(R.id.okie_bt).performClick();
            }
        }
        save(main, "main");
    }

    private static void save(Activity activity, String name) throws Exception {
        // Runs up to one second of queued main-thread work, such as layout and posted callbacks,
        // so the capture shows the settled screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View root = activity.getWindow().getDecorView();
        // Ends drawable state transitions so that pressed or checked states are drawn in their
        // final look.
        root.jumpDrawablesToCurrentState();
        // The bitmap is sized from the laid-out decor view; a view never laid out has width 0, and
        // createBitmap throws on that.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens relative to the working directory if it is missing; an existing
        // file of the same name is overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + name + ": " + file.getAbsolutePath());
    }
}
