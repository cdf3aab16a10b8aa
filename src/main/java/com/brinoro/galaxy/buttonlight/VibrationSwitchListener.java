package com.brinoro.galaxy.buttonlight;

import android.provider.Settings;
import android.widget.CompoundButton;

/**
 * Writes the switch state to the system haptic feedback setting as 1 or 0.
 */
class VibrationSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final MainActivity activity;

    VibrationSwitchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        try {
            int val = isChecked ? 1 : 0;
            boolean success = Settings.System.putInt(activity.getContentResolver(),
                    Settings.System.HAPTIC_FEEDBACK_ENABLED, val);
            // Revert the switch if the setting could not be written
            if (!success)
                activity.vibrationSwitch.setChecked(!isChecked);

        } catch (Exception e) {
            e.printStackTrace();
            activity.vibrationSwitch.setChecked(!isChecked);
        }
    }
}
