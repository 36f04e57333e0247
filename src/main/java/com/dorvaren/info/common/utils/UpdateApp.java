/*
 * Asks the server whether a newer version exists and, when it does, keeps the server's text in
 * message and posts UPDATE_APP_MESSAGE to BaseActivity.handler. ShowUpdateDialog then shows that
 * text with a button leading to this package's store page.
 */
package com.dorvaren.info.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;

import com.dorvaren.info.R;
import com.dorvaren.info.common.constant.ServerConstant;
import com.dorvaren.info.common.http.HttpManager;
import com.dorvaren.info.common.http.ResultCallback;
import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.main.activity.BaseActivity;

import org.json.JSONObject;

/**
 * 版本更新：主界面启动时查询最新版本，有新版本时通知 BaseActivity.handler 弹出更新提示
 */
public class UpdateApp {
    /**
     * Static, so code outside this class can reach the last dialog shown.
     */
    public static Dialog dialog;
    private static String message;

    /**
     * 检查更新
     */
    public static void checkUpdate(Activity activity) {
        String versionCode;
        try {
            // The installed versionCode is sent as text; if the package cannot be found, no check
            // is made.
            versionCode = String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        HttpManager.UserHttp().checkUpdateVersion(null, versionCode, "0", new ResultCallback(activity) {
            @Override
            public void onSuccess(JSONObject result) {
                // Both code "0" and isUpdate "1" are required; any other answer is ignored without
                // notice.
                if ("0".equals(result.optString("code")) && "1".equals(result.optString("isUpdate"))) {
                    // Stored before the message is sent, so the dialog built from the handler
                    // reads the new text.
                    message = result.optString("msg");
                    Message msg = new Message();
                    msg.arg1 = ServerConstant.UPDATE_APP_MESSAGE;
                    BaseActivity.handler.sendMessage(msg);
                }
            }
        });
    }

    public static void ShowUpdateDialog(final Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.update_app_title)
                .setMessage(message)
                .setPositiveButton(R.string.update_app_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // 到应用市场下载新版本
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            WinToast.toast(activity, R.string.update_app_no_market);
                        }
                    }
                })
                .setNegativeButton(R.string.update_app_no, null)
                .create();
        dialog.show();
    }
}
