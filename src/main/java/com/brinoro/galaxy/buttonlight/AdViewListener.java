package com.brinoro.galaxy.buttonlight;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Loads an ad as soon as it is built, shows the view when an ad loads or opens, and hides it on
 * failure or close.
 */
public class AdViewListener extends AdListener {

    private Context context;
    private AdView adView;

    public AdViewListener(Context context, AdView adView) {
        this.context = context;
        this.adView = adView;

        //Load test devices
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("3D81C12552B80067")
                .addTestDevice("39418BDEFD1C0647")
                .addTestDevice("3C96C6EBB2F02D2B")
                .build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onAdClosed() {
        adView.setVisibility(View.GONE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        adView.setVisibility(View.GONE);
    }

    @Override
    public void onAdLeftApplication() {

    }

    @Override
    public void onAdLoaded() {
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdOpened() {
        adView.setVisibility(View.VISIBLE);
    }
}
