package com.dorvaren.info.common.utils;

import android.app.Activity;
import android.app.Dialog;

/**
 * 版本更新
 */
public class UpdateApp {
    public static Dialog dialog;

    public static void ShowUpdateDialog(Activity activity) {
    }
}
