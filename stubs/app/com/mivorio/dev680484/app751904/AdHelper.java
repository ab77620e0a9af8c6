package com.mivorio.dev680484.app751904;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which can't be had here: it shows no ad and leaves the ad layouts
 * empty.
 */
public final class AdHelper {

    private AdHelper() {

    }

    public static void setupContentAd(Activity activity, LinearLayout adLayout) {

    }

    public static void onScreenCreated() {

    }

    public static void showBanner(Activity activity, LinearLayout adLayout) {

    }

    public static void showBanner(Activity activity, LinearLayout adLayout, AdConfig.Position position) {

    }
}
