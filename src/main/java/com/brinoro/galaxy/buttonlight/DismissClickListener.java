package com.brinoro.galaxy.buttonlight;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the dialog without storing anything, so the rating prompt returns on the next launch.
 */
final class DismissClickListener implements View.OnClickListener {
    final Dialog dialog;

    DismissClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
