/*
 * Hands WeChat's payment answers to WXPayEntryActivity through payAnswer and checks the toast,
 * that the screen closes, and that the static PAY_FLAG ends up false. After a successful answer,
 * the fine order list left paused below reloads when it resumes and picks up an order added in the
 * meantime.
 */
package com.dorvaren.info.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.dorvaren.info.AppTest;
import com.dorvaren.info.R;
import com.dorvaren.info.user.activity.FkOrderActivity;
import com.dorvaren.info.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** WeChat's answer to a payment, given to WXPayEntryActivity, and the screen below it. */
public class PayResultTest extends AppTest {

    @Test
    public void successClosesAndTheListBelowReloads() throws Exception {
        String openid = login("pay-result").getOpenId();
        fine(openid, "1100000000000001");
        // Builds the order list that the payment screen covers, and waits until it has loaded its
        // one order.
        ActivityController<FkOrderActivity> below = Robolectric.buildActivity(FkOrderActivity.class).setup();
        ListView list = below.get().findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Pausing the list stands in for it being covered while the payment answer is handled.
        below.pause();
        fine(openid, "1100000000000002"); // another order made meanwhile shows when the list reloads

        Activity result = payAnswer(BaseResp.ErrCode.ERR_OK);
        assertEquals("支付成功!", toast());
        assertTrue(result.isFinishing());
        below.resume();
        // Only a reload can show two rows, since the second fine was added after the first load.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertFalse(WXPayEntryActivity.PAY_FLAG);
    }

    @Test
    public void cancelRefusalAndOtherAnswersCloseUnpaid() {
        // Cancel, refusal and a communication error each close the screen with their own message.
        // PAY_FLAG is false afterwards as well.
        assertTrue(payAnswer(BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing());
        assertEquals("用户取消!", toast());
        assertTrue(payAnswer(BaseResp.ErrCode.ERR_AUTH_DENIED).isFinishing());
        assertEquals("用户拒绝!", toast());
        assertTrue(payAnswer(BaseResp.ErrCode.ERR_COMM).isFinishing());
        assertEquals("发送返回", ShadowToast.getTextOfLatestToast());
        assertFalse(WXPayEntryActivity.PAY_FLAG);
    }
}
