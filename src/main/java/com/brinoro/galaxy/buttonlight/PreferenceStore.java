package com.brinoro.galaxy.buttonlight;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Process-wide wrapper over the default shared preferences.
 */
public class PreferenceStore {
    private SharedPreferences preferences;
    private static PreferenceStore instance;

    private PreferenceStore(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PreferenceStore getInstance(Context context) {
        // Only the first context passed in is used to open the preferences. Later calls ignore
        // their argument.
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public PreferenceStore setBoolean(String key, boolean value) {
        // commit writes synchronously, so the flag is stored before the caller finishes the
        // activity.
        preferences.edit().putBoolean(key, value).commit();
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
}
