/*
 * Converts dp to pixels using the system density; adding 0.5 before the cast rounds to the nearest
 * pixel, so 3 dp at density 1.5 gives 5.
 */
package com.ss.union.game.sdk.common.util;

import android.content.res.Resources;

/**
 * Screen helpers.
 */
public class UIUtils {

    /**
     * The pixels for dp at the device's density, rounded to the nearest pixel.
     */
    public static int dip2Px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
