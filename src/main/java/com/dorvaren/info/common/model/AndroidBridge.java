/*
 * Lets page JavaScript move the app to the membership screen: goToVip starts OpenVipActivity from
 * the held activity and then finishes that activity.
 */
package com.dorvaren.info.common.model;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.dorvaren.info.main.activity.BaseActivity;
import com.dorvaren.info.vip.activity.OpenVipActivity;

public class AndroidBridge  {

    private BaseActivity activity;

    public AndroidBridge (Activity activity) {
        // The cast throws ClassCastException unless a BaseActivity is passed in.
        this.activity = (BaseActivity) activity;
    }

    @JavascriptInterface //sdk17版本以上加上注解
    public void goToVip() {
        Intent intent = new Intent(activity, OpenVipActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

}
