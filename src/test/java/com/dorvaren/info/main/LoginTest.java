package com.dorvaren.info.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.R;
import com.dorvaren.info.user.activity.LoginActivity;
import com.dorvaren.info.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends MainScreens {

    /** WeChat's answer to the sign-in request: the SendAuth.Resp bundle and the extras handleIntent checks. */
    private static WXEntryActivity weChatAnswers(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        int sdkVersion = 638058496;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(bundle)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, sdkVersion, "com.tencent.mm"));
        return Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
    }

    @Test
    public void weChatLoginFromTheMeTabStoresTheUserAndRefreshesTheTabs() throws Exception {
        startMain();
        main.findViewById(R.id.tab_fivebg).performClick();
        idle();
        View me = page("tab_five");
        Intent toLogin = opens(LoginActivity.class, me, R.id.nikename);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
        login.get().findViewById(R.id.btn_login).performClick(); // asks WeChat, which isn't here

        WXEntryActivity entry = weChatAnswers(BaseResp.ErrCode.ERR_OK, "login-ok");
        assertTrue(entry.isFinishing());
        Intent back = shadowOf(entry).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("login-ok", back.getStringExtra("code"));
        // singleTask: the waiting LoginActivity gets the code in onNewIntent
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), LoginActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        login.newIntent(back);

        waitFor(() -> login.get().isFinishing());
        String openId = DorvarenContext.getInstance().getCurrentUser().getOpenId();
        assertTrue(openId.startsWith("o"));
        TextView name = me.findViewById(R.id.nikename);
        waitFor(() -> name.getText().toString().equals("微信用户" + openId.substring(openId.length() - 4)));
    }

    @Test
    public void refusedOrCancelledLoginOnlySaysSo() {
        int[] answers = {BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL};
        String[] toasts = {"用户拒绝!", "用户取消!"};
        for (int i = 0; i < answers.length; i++) {
            WXEntryActivity entry = weChatAnswers(answers[i], null);
            assertTrue(entry.isFinishing());
            assertNull(shadowOf(entry).getNextStartedActivity());
            assertEquals(toasts[i], ((TextView) ShadowToast.getLatestToast().getView()
                    .findViewById(android.R.id.message)).getText().toString());
            assertNull(DorvarenContext.getInstance().getCurrentUser());
        }
    }
}
