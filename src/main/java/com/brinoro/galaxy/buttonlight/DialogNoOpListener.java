package com.brinoro.galaxy.buttonlight;

import android.content.DialogInterface;

/**
 * Empty handler: the dialog button only closes the dialog.
 */
class DialogNoOpListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    DialogNoOpListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        //NoOp
    }
}
