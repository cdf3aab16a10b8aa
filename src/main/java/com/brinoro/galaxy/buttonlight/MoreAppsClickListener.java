package com.brinoro.galaxy.buttonlight;

import android.view.View;

/**
 * Opens the more-apps target from the help screen.
 */
class MoreAppsClickListener implements View.OnClickListener {

    final HelpActivity activity;

    MoreAppsClickListener(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MoreAppsLauncher.launch(activity);
    }
}
