package com.dorvaren.info.common.utils;

import android.content.res.Resources;

/**
 * Screen sizes from the system display metrics, so no Context is needed.
 */
public class ScreenUtil {

    public static int getDisplayWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(int dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
