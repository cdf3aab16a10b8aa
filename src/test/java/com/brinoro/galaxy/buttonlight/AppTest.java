/*
 * Drives the app under Robolectric the way Android would start it: each test resolves the launcher
 * intent from the manifest, sets whether writing system settings is allowed, and runs the activity
 * through setup. The assertions then read back what the app wrote to Settings.System, the default
 * and "apprater2" preferences, toasts, dialogs and the intents it started. Started intents queue
 * up on the application shadow, so helpers pop them until the wanted one appears. A static
 * preference store and the latest shown dialog carry over between launches, so setUp and
 * launchWithCount clear them first.
 */
package com.brinoro.galaxy.buttonlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One test a job of the app, started as Android starts it, then the branches those jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * This is compared with the link built from getPackageName, so it must name the package the
     * tests run as.
     */
    private static final String RATE_URI = "market://details?id=com.brinoro.galaxy.buttonlight";
    private static final String MORE_URI = "market://search?q=pub:Brinoro";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Classes stay loaded between tests: drop the store that holds the last test's preferences.
        Field instance = PreferenceStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so null stands for the target object; setAccessible lets it be
        // written whatever its declared access.
        instance.set(null, null);
    }

    /** Not allowed is how a new device starts: no runtime request can grant WRITE_SETTINGS. */
    private MainActivity launch(boolean allowed) {
        // MODE_DEFAULT leaves WRITE_SETTINGS unallowed, so at startup the activity opens the
        // system screen instead of loading settings.
        setWriteSettingsMode(allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_DEFAULT);
        // The launcher activity is resolved from the manifest, so a wrong launcher entry fails
        // here.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        // setup() runs create, start, post-create and resume and makes the window visible, so
        // dialogs and intents from startup are already queued when this returns.
        return controller.setup().get();
    }

    /** Pops the started intents up to the first with this action or class, or null. */
    private Intent started(String actionOrClass) {
        Intent intent;
        // The loop body is empty: each non-matching intent is popped and dropped, so a match also
        // discards everything queued before it. For example, with [HelpActivity, VIEW] queued,
        // started(VIEW) loses the HelpActivity intent. The result is null once the queue runs dry.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null
                && !actionOrClass.equals(intent.getAction())
                && !(intent.getComponent() != null && actionOrClass.equals(intent.getComponent().getClassName()))) {
        }
        return intent;
    }

    private String stored() {
        // The value is null until the app has written the key, which is how the permission test
        // tells that nothing loaded.
        return Settings.System.getString(app.getContentResolver(), "button_key_light");
    }

    private void loadWith(String value) {
        Settings.System.putString(app.getContentResolver(), "button_key_light", value);
    }

    @Test
    public void startOpensMainScreenWithAllViews() {
        MainActivity activity = launch(true);
        assertEquals(app.getString(R.string.app_name_2), activity.getTitle().toString());
        for (View view : new View[]{activity.settingsGroup, activity.timeOnRemainRb, activity.alwaysOnRb,
                activity.alwaysOffRb, activity.defaultRb, activity.timeSeekBar, activity.vibrationSwitch}) {
            assertNotNull(view);
        }
        // Clicking the timed mode at progress p writes (p+1)*1000, so a max of 9 spans 1 to 10
        // seconds.
        assertEquals(9, activity.timeSeekBar.getMax());
    }

    @Test
    public void helpScreenShowsUntilClearedByOkOrBackAndAboutReopensIt() {
        MainActivity main = launch(true);
        // On a first launch help_flag is unset and the main screen queues HelpActivity; the test
        // takes that intent from the queue and builds the screen itself.
        Intent help = started(HelpActivity.class.getName());
        HelpActivity screen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertEquals("Version [1.0]", ((TextView) screen.findViewById(R.id.app_version_tv)).getText().toString());
        // OK finishes the screen and stores help_flag false, which stops later launches from
        // opening it.
        screen.findViewById(R.id.okie_bt).performClick();
        assertTrue(screen.isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(prefs.getBoolean("help_flag", true));

        launch(true);
        // The second launch reads help_flag false and queues no HelpActivity.
        assertNull(started(HelpActivity.class.getName()));

        // About opens help whatever the flag says.
        shadowOf(main).clickMenuItem(R.id.action_about);
        help = started(HelpActivity.class.getName());
        assertNotNull(help);
        // Setting the flag back to true makes the next assertion prove that back also clears it.
        prefs.edit().putBoolean("help_flag", true).commit();
        screen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertFalse(prefs.getBoolean("help_flag", true));
    }

    @Test
    public void writeSettingsIsAllowedOnTheSystemScreenThenSettingsLoad() {
        MainActivity activity = launch(false);
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, screen.intent.getAction());
        // 123 is the request code the result is matched on below.
        assertEquals(123, screen.requestCode);

        // Back without allowing it: nothing loads and the screen is not opened again.
        shadowOf(app).clearNextStartedActivities();
        // The queue was emptied first, so any system-screen intent found next can come only from
        // this result.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertNull(started(Settings.ACTION_MANAGE_WRITE_SETTINGS));
        assertNull(stored());

        setWriteSettingsMode(AppOpsManager.MODE_ALLOWED);
        // The result code is the same as before, yet this time settings load: the activity decides
        // by the permission it finds, not by the code, and with nothing stored it writes the 1500
        // default.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertEquals("1500", stored());
    }

    private void setWriteSettingsMode(int mode) {
        // This changes the WRITE_SETTINGS app-op for this uid and package; launch(false) shows
        // that MODE_DEFAULT counts as not allowed.
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void loadSettingsFillsTheScreenOrWritesTheDefault() {
        MainActivity activity = launch(true);
        // With nothing stored, the first load writes 1500 and reports it in a toast.
        assertTrue(ShadowToast.showedToast("Setting delay to default of 1.5 seconds."));
        assertEquals("1500", stored());
        assertTrue(activity.defaultRb.isChecked());

        // Haptic feedback 0 must leave the switch unchecked on the next load.
        Settings.System.putInt(app.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
        loadWith("-1");
        // The load reads Settings.System afresh, so calling it again applies what loadWith wrote
        // without relaunching.
        activity.loadBacklightSettings();
        assertTrue(activity.alwaysOnRb.isChecked());
        assertEquals(4, activity.timeSeekBar.getProgress());
        assertFalse(activity.vibrationSwitch.isChecked());
    }

    @Test
    public void loadSettingsBranches() {
        MainActivity activity = launch(true);
        // 0 selects always off; 5000 is a timed duration that gives progress 4 with the bar
        // enabled.
        loadWith("0");
        activity.loadBacklightSettings();
        assertTrue(activity.alwaysOffRb.isChecked());

        loadWith("5000");
        activity.loadBacklightSettings();
        assertTrue(activity.timeOnRemainRb.isChecked());
        assertEquals(4, activity.timeSeekBar.getProgress());
        assertTrue(activity.timeSeekBar.isEnabled());

        // 1500 selects the default mode, not the timed one, and sets progress 1.
        loadWith("1500");
        activity.loadBacklightSettings();
        assertTrue(activity.defaultRb.isChecked());
        assertEquals(1, activity.timeSeekBar.getProgress());

        // A value that does not parse keeps the last duration.
        loadWith("abc");
        activity.loadBacklightSettings();
        assertTrue(activity.defaultRb.isChecked());
        // This 1500 is left over from the previous load, because "abc" does not parse.
        assertEquals(1500, activity.backlightDuration);
    }

    @Test
    public void choosingAModeWritesItsValue() {
        MainActivity activity = launch(true);
        // Each mode click writes at once: -1 for always on, 0 for always off, (progress+1)*1000
        // for timed and 1500 for default. Only the timed mode leaves the bar enabled.
        activity.alwaysOnRb.performClick();
        assertEquals("-1", stored());
        assertEquals("Backlight time is always on.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.timeSeekBar.isEnabled());
        activity.alwaysOffRb.performClick();
        assertEquals("0", stored());
        activity.timeSeekBar.setProgress(2);
        // Progress 2 gives (2+1)*1000 = 3000.
        activity.timeOnRemainRb.performClick();
        assertEquals("3000", stored());
        assertTrue(activity.timeSeekBar.isEnabled());
        activity.defaultRb.performClick();
        assertEquals("1500", stored());
        assertFalse(activity.timeSeekBar.isEnabled());
    }

    @Test
    public void releasingTheSeekBarWritesItsSeconds() {
        MainActivity activity = launch(true);
        activity.timeOnRemainRb.performClick();
        activity.timeSeekBar.setProgress(6);
        // setProgress alone writes nothing: 1000 is what the timed click wrote at progress 0.
        assertEquals("1000", stored());
        // Only releasing the bar writes: (6+1)*1000 = 7000, with the seconds shown in a toast.
        shadowOf(activity.timeSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.timeSeekBar);
        assertEquals("7000", stored());
        assertEquals("7 Seconds", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vibrationSwitchWritesHapticFeedback() throws Exception {
        MainActivity activity = launch(true);
        assertTrue(activity.vibrationSwitch.isChecked());
        // Each click flips the switch and writes 0 or 1 to HAPTIC_FEEDBACK_ENABLED.
        activity.vibrationSwitch.performClick();
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED));
        activity.vibrationSwitch.performClick();
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED));
    }

    @Test
    public void powerSaveNoteShowsOnlyForLowPowerOne() {
        // The note depends on the global low_power setting read at launch.
        Settings.Global.putString(app.getContentResolver(), "low_power", "1");
        launch(true);
        Dialog note = ShadowDialog.getLatestDialog();
        // The AppCompat dialog keeps its title in the appcompat alertTitle view, not a platform
        // id.
        assertEquals("Note", ((TextView) note.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("OK", ((AlertDialog) note).getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // Only "1" shows the note; "0" and the unparsable "x" show nothing.
        for (String value : new String[]{"0", "x"}) {
            // reset clears the latest dialog, so null means this launch showed none.
            ShadowDialog.reset();
            Settings.Global.putString(app.getContentResolver(), "low_power", value);
            launch(true);
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void rateMenuOpensTheStorePage() {
        MainActivity activity = launch(true);
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.rate_5_stars),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // AlertDialog buttons hand their listener to a handler, so the main looper must run before
        // the store intent is queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RATE_URI, started(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void moreAppsOpensTheMakersApps() {
        MainActivity activity = launch(true);
        // The menu item, the main screen button and the help screen button all open the same store
        // search link.
        shadowOf(activity).clickMenuItem(R.id.more_apps);
        assertEquals(MORE_URI, started(Intent.ACTION_VIEW).getDataString());
        activity.findViewById(R.id.more_apps_bt).performClick();
        assertEquals(MORE_URI, started(Intent.ACTION_VIEW).getDataString());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.moreapp_bt).performClick();
        assertEquals(MORE_URI, started(Intent.ACTION_VIEW).getDataString());
    }

    private Dialog launchWithCount(long launches) {
        // This seeds launch_count in the "apprater2" preferences before launching; dontshowagain
        // lives in the same file and so persists across calls within a test.
        app.getSharedPreferences("apprater2", 0).edit().putLong("launch_count", launches).commit();
        // The dialog is cleared first, so a null result means this launch showed no prompt.
        ShadowDialog.reset();
        launch(true);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void ratingPromptFromTheSixthLaunchUntilDeclined() {
        // A stored count of 4 shows nothing; 5 shows the prompt.
        assertNull(launchWithCount(4));
        Dialog dialog = launchWithCount(5);
        // b1 opens the store page and closes the prompt.
        dialog.findViewById(R.id.b1).performClick();
        assertEquals(RATE_URI, started(Intent.ACTION_VIEW).getDataString());
        assertFalse(dialog.isShowing());

        dialog = launchWithCount(6);
        // b2 only closes it, and the prompt is back at the next launch.
        dialog.findViewById(R.id.b2).performClick();
        assertFalse(dialog.isShowing());
        assertNotNull(launchWithCount(7));

        // b3 stores dontshowagain, after which even a higher count shows nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.b3).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(app.getSharedPreferences("apprater2", 0).getBoolean("dontshowagain", false));
        assertNull(launchWithCount(8));
    }

    @Test
    public void adBannerHidesWhenTheRequestFails() throws Exception {
        View adView = launch(true).findViewById(R.id.adView);
        // The ad outcome arrives asynchronously, so the loop runs the main looper and sleeps in
        // turns until the banner is gone. It gives up after 60 seconds, so a request that never
        // finishes fails the assertion instead of hanging the run.
        long end = System.currentTimeMillis() + 60000;
        while (adView.getVisibility() != View.GONE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(View.GONE, adView.getVisibility());
    }
}
