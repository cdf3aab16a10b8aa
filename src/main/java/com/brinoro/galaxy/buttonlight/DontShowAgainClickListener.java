/*
 * Click handler for the rating prompt's opt-out button: it stores true under "dontshowagain"
 * through the editor it was given, then dismisses the dialog it was built with.
 */
package com.brinoro.galaxy.buttonlight;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

/**
 * Sets "dontshowagain" so that trackLaunch returns early from then on.
 */
final class DontShowAgainClickListener implements View.OnClickListener {
    final SharedPreferences.Editor editor;
    final Dialog dialog;

    DontShowAgainClickListener(SharedPreferences.Editor editor, Dialog dialog) {
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // With no editor the opt-out is not saved, but the dialog still closes.
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            // commit writes synchronously, so the flag is saved before the dialog closes.
            editor.commit();
        }
        dialog.dismiss();
    }
}
