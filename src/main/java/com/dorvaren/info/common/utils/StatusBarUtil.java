/*
 * Sets the status bar's background flag and colour on an activity's window.
 */
package com.dorvaren.info.common.utils;

import android.app.Activity;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * 状态栏不透明，内容从状态栏下方开始
     */
    public static void setTranslucentStatus(Activity activity) {
        // This flag lets the window paint the status bar itself, which setStatusBarColor needs in
        // order to take effect.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * @param colorId 颜色资源 id
     */
    public static void setStatusBarColor(Activity activity, int colorId) {
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorId));
    }
}
