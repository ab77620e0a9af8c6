/*
 * Static helpers that read display facts: a boolean resource that switches adaptive grid columns,
 * and the shorter screen side that grids are sized against.
 */
package com.mivorio.dev680484.app751904;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DisplayUtils {

    private DisplayUtils() {

    }

    /**
     * Whether grids widen on screens wider than the reference width.
     */
    public static boolean useAdaptiveColumns(Context context) {

        return context.getResources().getBoolean(R.bool.use_adaptive_columns);
    }

    /**
     * The display's shorter side in pixels.
     */
    public static int getReferenceWidth(Context context) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The minimum is the same in portrait and landscape: a 1080x1920 display gives 1080 either
        // way.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
