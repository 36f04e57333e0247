/*
 * Splash screen that asks for the basic permissions as soon as it is created. A grant starts init,
 * which waits three seconds on a worker thread and then, on the UI thread, either shows the
 * first-launch agreement popup or opens MainActivity and closes itself. A denial closes the
 * screen. Because this class extends Activity rather than BaseActivity, it writes the shared
 * static BaseActivity.context itself.
 */
package com.dorvaren.info.main.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvaren.info.R;
import com.dorvaren.info.common.config.Preferences;
import com.dorvaren.info.common.permission.MPermission;
import com.dorvaren.info.common.permission.annotation.OnMPermissionDenied;
import com.dorvaren.info.common.permission.annotation.OnMPermissionGranted;
import com.dorvaren.info.main.dialog.XieYiPopupWindow;

public class AppStartActivity extends Activity{
    /**
     * Tags both the permission request and the two annotated handlers at the end of the class, so
     * the grant and denial outcomes are tied to this request.
     */
    private final int BASIC_PERMISSION_REQUEST_CODE = 100;
    private XieYiPopupWindow xypw;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation bar while the splash layout is shown.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_app_start);
        requestBasicPermission();
        // Publishes this splash as the shared context that BaseActivity's static handler and
        // checkIsLogin use, since no BaseActivity has run onCreate yet.
        BaseActivity.context = this;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it instead of the launch intent.
        setIntent(intent);
        init();
    }

    /**
     * Runs after a permission grant and again on each new intent; the 3000 ms sleep happens off
     * the UI thread so the splash stays responsive.
     */
    private void init(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Placed in finally so navigation still happens when the sleep is interrupted.
                    AppStartActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The user backed out of the splash during the delay.
                            if (isFinishing()) {
                                return;
                            }
                            if (checkIsFirstLogin()){
                                // The null check keeps a repeated init from stacking a second
                                // agreement popup.
                                if (xypw == null) {
                                    xypw = new XieYiPopupWindow(AppStartActivity.this);
                                    xypw.showPopupWindow(findViewById(R.id.layout));
                                }
                            }else {
                                goToActivity();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private boolean checkIsFirstLogin(){
        return Preferences.getFirstEnter(true);
    }
    private void goToActivity(){
        MainActivity.start(this,null);
        // Finishing removes the splash, so Back from MainActivity does not return to it.
        finish();
    }

    private void requestBasicPermission() {
        MPermission.with(AppStartActivity.this)
                .addRequestCode(BASIC_PERMISSION_REQUEST_CODE)
                .permissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_PHONE_STATE
                )
                .request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the system result, which arrives on this Activity, to MPermission.
        MPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    // 申请基本权限回调
    @OnMPermissionGranted(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionSuccess() {
        init();
    }

    @OnMPermissionDenied(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionFailed() {
        // No retry is offered: refusing any of the requested permissions closes the app's entry
        // screen.
        finish();
    }

}
