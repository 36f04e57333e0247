/*
 * Starts a WeChat authorization request from the login button and finishes sign-in when the auth
 * code comes back through onNewIntent. The code goes to the server through getOpenid; a reply
 * whose data parses to a User with a non-empty openId is stored, with the code attached, as the
 * current user in DorvarenContext. A refresh-login broadcast then lets other screens update before
 * this activity finishes.
 */
package com.dorvaren.info.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.R;
import com.dorvaren.info.common.constant.ServerConstant;
import com.dorvaren.info.common.dialog.LoadingDialog;
import com.dorvaren.info.common.http.HttpManager;
import com.dorvaren.info.common.http.ResultCallback;
import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.main.activity.BaseActivity;
import com.dorvaren.info.user.model.User;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 微信登录界面
 */
public class LoginActivity extends BaseActivity {

    private IWXAPI api;
    private LinearLayout btn_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Created once here; every tap of the login button sends its request through this handle.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        btn_login = (LinearLayout) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendAuth.Req req = new SendAuth.Req();
                // Asks for the user-info scope; state is a fixed string the SDK hands back with
                // its response.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                api.sendReq(req);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //微信认证后返回code
        String code = intent.getStringExtra("code");
        // Only an intent carrying a non-empty "code" extra starts a server call; any other new
        // intent is ignored.
        if (!TextUtils.isEmpty(code)) {
            //这里请求服务器获取用户信息
            LoadingDialog.showProgressDialog(this, "登录中");
            HttpManager.IndexHttp().getOpenid(code, new ResultCallback(LoginActivity.this) {
                @Override
                public void onSuccess(JSONObject response) {
                    LoadingDialog.dismissProgressDialog();
                    // With a null response the dialog simply closes and no message appears.
                    if (response != null) {
                        try {
                            // Any code other than "0" shows a fixed failure toast rather than the
                            // server's msg.
                            if (response.getString("code").equals("0")) {
                                //获取用户信息成功
                                String data = response.getString("data");
                                // An empty data string ends here with the dialog closed and no
                                // message shown.
                                if (!TextUtils.isEmpty(data)) {
                                    Gson gson = new Gson();
                                    User user = gson.fromJson(data, User.class);
                                    // A user without an openId is treated as a failure and shows
                                    // the server's msg; the order list screens send this openId on
                                    // every request.
                                    if (user != null && !TextUtils.isEmpty(user.getOpenId())) {
                                        // The auth code is set before serializing, so the JSON
                                        // stored with the current user includes it.
                                        user.setCode(code);
                                        DorvarenContext.getInstance().setCurrentUser(user, gson.toJson(user));
                                        //使用广播通知刷新登录状态
                                        Intent intent = new Intent();
                                        // This local intent shadows the onNewIntent parameter
                                        // inside the callback.
                                        intent.setAction(ServerConstant.ACTION_MESSAGE_REFRESH_LOGIN);
                                        sendBroadcast(intent);
                                        // finish runs only after a successful login, so every
                                        // failure leaves this screen open for another attempt.
                                        finish();
                                    } else {
                                        WinToast.toast(LoginActivity.this, response.getString("msg"));
                                    }
                                }
                            } else {
                                WinToast.toast(LoginActivity.this, "登录失败!");
                            }
                        } catch (Exception e) {
                            // Missing keys or user JSON that Gson cannot parse end here with a
                            // fixed error toast.
                            e.printStackTrace();
                            WinToast.toast(LoginActivity.this, "服务器返回数据异常!");
                        }
                    }

                }

                @Override
                public void onCancelled(Callback.CancelledException arg0) {

                }

                @Override
                public void onFinished() {

                }

            });
        }
    }
}
