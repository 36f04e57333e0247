/*
 * Tests WeChat sign-in. The me tab opens the login screen, whose button requests a code. WeChat's
 * answer arrives at WXEntryActivity, which either passes an accepted code back to the login screen
 * or shows a toast for a refusal or a cancel. The login screen then stores the user, and the me
 * tab shows a nickname derived from the open id.
 */
package com.dorvaren.info.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.R;
import com.dorvaren.info.user.activity.LoginActivity;
import com.dorvaren.info.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LoginTest extends MainScreens {

    /** WeChat's answer to the sign-in request: a SendAuth.Resp. */
    private static WXEntryActivity weChatAnswers(int errCode, String code) {
        // Only create is run, and the callers' asserts expect the entry screen to have handled the
        // answer and finished by then.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(WXEntryActivity.class, resp)).create().get();
    }

    @Test
    public void weChatLoginFromTheMeTabStoresTheUserAndRefreshesTheTabs() throws Exception {
        startMain();
        main.findViewById(R.id.tab_fivebg).performClick();
        idle();
        View me = page("tab_five");
        Intent toLogin = opens(LoginActivity.class, me, R.id.nikename);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
        login.get().findViewById(R.id.btn_login).performClick(); // asks WeChat for a code

        WXEntryActivity entry = weChatAnswers(BaseResp.ErrCode.ERR_OK, "login-ok");
        assertTrue(entry.isFinishing());
        Intent back = started(entry, LoginActivity.class);
        // An accepted answer sends the code back to the login screen in the code extra.
        assertEquals("login-ok", back.getStringExtra("code"));
        // singleTask: the waiting LoginActivity gets the code in onNewIntent
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), LoginActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        // newIntent delivers the returned intent to the existing login screen instead of building
        // a second one.
        login.newIntent(back);

        // The current user is read only after the login screen finishes.
        waitFor(() -> login.get().isFinishing());
        String openId = DorvarenContext.getInstance().getCurrentUser().getOpenId();
        assertTrue(openId.startsWith("o"));
        TextView name = me.findViewById(R.id.nikename);
        // The nickname is the fixed prefix plus the last four characters of the open id; for
        // example, an id ending in 9xyz gives 微信用户9xyz.
        waitFor(() -> name.getText().toString().equals("微信用户" + openId.substring(openId.length() - 4)));
    }

    @Test
    public void refusedOrCancelledLoginOnlySaysSo() {
        // These parallel arrays pair each error code with its toast; in neither case does a screen
        // start or a user get signed in.
        int[] answers = {BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL};
        String[] toasts = {"用户拒绝!", "用户取消!"};
        for (int i = 0; i < answers.length; i++) {
            WXEntryActivity entry = weChatAnswers(answers[i], null);
            assertTrue(entry.isFinishing());
            assertNull(shadowOf(entry).getNextStartedActivity());
            assertEquals(toasts[i], toast());
            assertNull(DorvarenContext.getInstance().getCurrentUser());
        }
    }
}
