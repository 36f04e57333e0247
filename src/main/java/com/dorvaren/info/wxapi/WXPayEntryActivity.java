/*
 * Handles WeChat payment results passed in through the intent by the IWXAPI. Success sets the
 * static PAY_FLAG and shows a toast; denial, cancellation and other codes show a toast only. Every
 * branch finishes the activity.
 */
package com.dorvaren.info.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.dorvaren.info.common.view.WinToast;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付相关回调
 */

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Set to true only in onResp on success; nothing in this class resets it, so once set it stays
     * true for the rest of the process.
     */
    public static boolean PAY_FLAG = false;
    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                WinToast.toast(this, "用户拒绝!");
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // The flag is set before finish() so code that runs after this activity closes can
                // see it.
                PAY_FLAG = true;
                WinToast.toast(this, "支付成功!");
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                WinToast.toast(this, "用户取消!");
                finish();
                break;
            default:
                Toast.makeText(this, "发送返回", Toast.LENGTH_LONG).show();
                finish();
                break;
        }
    }
}
