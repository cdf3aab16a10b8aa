/*
 * Click handler for a custom rating dialog's rate button: it builds a market details link from the
 * running package name, so the link names whichever package is installed.
 */
package com.brinoro.galaxy.buttonlight;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens this app's store page to rate it and closes the rating dialog.
 */
final class RateButtonListener implements View.OnClickListener {
    final Context context;
    final Dialog dialog;

    RateButtonListener(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This sits outside the try, so the dialog closes even when the store cannot be opened.
        dialog.dismiss();
    }
}
