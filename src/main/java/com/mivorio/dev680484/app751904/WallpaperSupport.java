/*
 * Asks the package manager, through the Application singleton, whether any activity handles the
 * attach-data image intent or the set-wallpaper intent, and opens the latter in a chooser.
 * resolves depends on MivorioApplication.getInstance, so these checks need the application's
 * onCreate to have run.
 */
package com.mivorio.dev680484.app751904;

import android.app.Activity;
import android.content.Intent;

/**
 * What the device offers for setting a wallpaper besides WallpaperManager.
 */
public final class WallpaperSupport {

    private WallpaperSupport() {

    }

    /**
     * Whether an app takes a photo to set it as wallpaper (ACTION_ATTACH_DATA).
     */
    public static boolean isSupported() {

        return resolves(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /**
     * Whether the system wallpaper picker is there.
     */
    public static boolean isFallbackAvailable() {

        return resolves(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    /**
     * Opens the system wallpaper picker.
     */
    public static void showFallback(Activity activity) {

        // The chooser is titled with set_as_chooser_title and lets the user pick among the
        // installed wallpaper pickers.
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                activity.getString(R.string.set_as_chooser_title)));
    }

    private static boolean resolves(Intent intent) {

        // resolveActivity returns null when no activity matches, which makes the answer false.
        return intent.resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }
}
