package com.brinoro.galaxy.buttonlight;

import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.Toast;

/**
 * Writes the duration only when the user releases the thumb, not on every progress step.
 */
class BacklightSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final MainActivity activity;

    BacklightSeekBarListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            Toast.makeText(activity, String.valueOf(activity.timeSeekBar.getProgress() + 1) + " Seconds", Toast.LENGTH_SHORT).show();
            // Progress 0 to 9 maps to 1000 to 10000 ms. For example, progress 4 stores 5000 and
            // the toast shows "5 Seconds".
            activity.backlightDuration = (activity.timeSeekBar.getProgress() + 1) * 1000;
            Settings.System.putInt(activity.getContentResolver(), "button_key_light", activity.backlightDuration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
