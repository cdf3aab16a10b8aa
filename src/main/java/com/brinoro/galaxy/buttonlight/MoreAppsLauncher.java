/*
 * Starts a view intent on the store's search link; if no activity can take it, the exception is
 * printed and the caller carries on.
 */
package com.brinoro.galaxy.buttonlight;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store's list of the maker's apps.
 */
class MoreAppsLauncher {

    static void launch(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Brinoro")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
