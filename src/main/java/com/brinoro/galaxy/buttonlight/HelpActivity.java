package com.brinoro.galaxy.buttonlight;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

/**
 * Help screen shown automatically on launch until "help_flag" is cleared, or on demand from the
 * About menu.
 */
public class HelpActivity extends AppCompatActivity {

    PreferenceStore prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        this.setTitle(R.string.app_name_2);

        prefs = PreferenceStore.getInstance(this);

        // AdView
        View v = findViewById(R.id.adView);
        if (v != null) {
            AdView adView = (AdView) v;
            adView.setAdListener(new AdViewListener(this, adView));
        }

        // Text Views
        ((TextView) findViewById(R.id.app_version_tv)).setText("Version [1.0]");

        // Buttons
        findViewById(R.id.moreapp_bt).setOnClickListener(new MoreAppsClickListener(this));
        findViewById(R.id.okie_bt).setOnClickListener(new HelpOkClickListener(this));
    }

    @Override
    public void onBackPressed() {
        // Clearing the flag stops MainActivity from opening this screen again on later launches.
        prefs.setBoolean("help_flag", false);
        super.onBackPressed();
        finish();
    }
}
