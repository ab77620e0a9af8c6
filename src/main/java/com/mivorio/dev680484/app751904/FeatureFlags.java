/*
 * Holds a fixed wallpaper-restriction flag and builds the chooser for sharing the app. The share
 * text is formatted from the app name and the package name, so the store link always follows the
 * installed package.
 */
package com.mivorio.dev680484.app751904;

import android.app.Activity;
import android.content.Intent;

public final class FeatureFlags {

    /**
     * Whether setting a photo as wallpaper is restricted: it is not in this app.
     */
    private static final boolean WALLPAPER_RESTRICTED = false;

    private FeatureFlags() {

    }

    public static boolean isRestricted() {

        return WALLPAPER_RESTRICTED;
    }

    /**
     * A chooser that shares a text telling of the app and its store page.
     */
    public static Intent createShareIntent(Activity activity) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // share_app_text takes two format arguments, the app name and then the package id. The
        // dashboard test expects the text to end with details?id= followed by the package.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text,
                activity.getString(R.string.app_name), activity.getPackageName()));
        return Intent.createChooser(intent, activity.getString(R.string.share_using));
    }
}
