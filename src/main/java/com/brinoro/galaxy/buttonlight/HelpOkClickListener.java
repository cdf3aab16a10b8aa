package com.brinoro.galaxy.buttonlight;

import android.view.View;

/**
 * OK has the same effect as Back: it clears "help_flag" and closes the help screen.
 */
class HelpOkClickListener implements View.OnClickListener {

    final HelpActivity activity;

    HelpOkClickListener(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.prefs.setBoolean("help_flag", false);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
