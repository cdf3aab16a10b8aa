/*
 * Button handler for an AlertDialog: it builds the market details link from the activity's package
 * name and starts it from that activity; a start failure is only printed.
 */
package com.brinoro.galaxy.buttonlight;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The "Rate 5 stars" button of the Rate dialog: opens this app's store page.
 */
class RateStarsDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    RateStarsDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * There is no dismiss here because an AlertDialog closes itself after a button's listener
     * runs.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
