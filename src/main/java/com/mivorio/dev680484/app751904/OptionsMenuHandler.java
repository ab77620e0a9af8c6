/*
 * Shared handling for the screens' option menus: the Up item becomes a back press, and any other
 * item is left to the caller by returning false.
 */
package com.mivorio.dev680484.app751904;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;

/**
 * Options menu items that every screen handles alike.
 */
public final class OptionsMenuHandler {

    private OptionsMenuHandler() {

    }

    /**
     * Up (android.R.id.home) goes back. Returns whether the item was handled.
     */
    public static boolean onOptionsItemSelected(Activity activity, MenuItem item) {

        if(item.getItemId() == android.R.id.home) {
            // Going back finishes a screen with nothing else in its task, as the Up check on the
            // gallery shows.
            activity.onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * The app's theme from the manifest.
     */
    public static int getThemeId(Context context) {

        // This is 0 when the manifest's application element sets no theme.
        return context.getApplicationInfo().theme;
    }
}
