package com.brinoro.galaxy.buttonlight;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Window;

/**
 * Counts launches in its own "apprater2" file and offers a rating dialog until the user opts out.
 */
public class AppRater {

    public static void trackLaunch(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("apprater2", Context.MODE_PRIVATE);
            if (prefs.getBoolean("dontshowagain", false)) {
                return;
            }

            SharedPreferences.Editor editor = prefs.edit();
            long launch_count = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);
            Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }

            // The added time offset is zero, so only the launch count matters. The dialog shows on
            // the 6th launch and on every launch after that.
            if (launch_count >= 6 && System.currentTimeMillis() >= date_firstLaunch + 0) {
                showRateDialog(context, editor);
            }
            // The count is committed after the dialog is built. The dialog keeps the same editor
            // for the opt-out button.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * b1 rates, b2 only closes, and b3 stores the opt-out through the shared editor.
     */
    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate);
        dialog.findViewById(R.id.b1).setOnClickListener(new RateButtonListener(context, dialog));
        dialog.findViewById(R.id.b2).setOnClickListener(new DismissClickListener(dialog));
        dialog.findViewById(R.id.b3).setOnClickListener(new DontShowAgainClickListener(editor, dialog));
        dialog.show();
    }
}
