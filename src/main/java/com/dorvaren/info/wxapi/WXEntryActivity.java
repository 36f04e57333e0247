/*
 * Receives WeChat SDK callbacks for the login authorization flow. onCreate and onNewIntent each
 * hand the incoming intent to an IWXAPI, which reports the result through onResp. On success, the
 * auth code goes to LoginActivity as the "code" extra. Denial, cancellation and any other result
 * show a toast instead. Every branch of onResp finishes the activity, and onReq ignores requests.
 */
package com.dorvaren.info.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.user.activity.LoginActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api must be created here before handleIntent, because onNewIntent reuses this same
        // field.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent instead of the one that
        // first started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
        // Finishes right after handling, even if handleIntent delivers no callback.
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
                // This cast assumes any ERR_OK response reaching this activity is a SendAuth.Resp;
                // any other response type would throw ClassCastException here.
                SendAuth.Resp newResp = (SendAuth.Resp) baseResp;
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("code", newResp.code);
                startActivity(intent);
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
