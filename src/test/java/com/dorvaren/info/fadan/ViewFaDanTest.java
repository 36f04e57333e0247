/*
 * Checks the fine-detail screen against a running server, signing in a fresh user before each test
 * with a clock-based name. The main test uploads a picture, confirms a ticket with it, opens the
 * screen by the returned id, and waits for the loaded fields before checking text, fees and
 * picture. It then opens the late-fee note, pays, and matches the pay request against the server's
 * order list. The second test shows that an unknown id yields only the server's message.
 */
package com.dorvaren.info.fadan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvaren.info.AppTest;
import com.dorvaren.info.R;
import com.dorvaren.info.common.http.HttpManager;
import com.dorvaren.info.common.http.ResultCallback;
import com.dorvaren.info.fadan.activity.ViewFaDanActivity;
import com.dorvaren.info.user.activity.FkOrderActivity;
import com.dorvaren.info.user.model.User;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Before;
import org.xutils.common.Callback;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ViewFaDanTest extends AppTest {
    private User user;

    @Before
    public void signIn() throws Exception {
        useServer();
        user = login("fadan-view-" + System.nanoTime());
    }

    /** Opened the way the add form opens it. */
    private ActivityController<ViewFaDanActivity> open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewFaDanActivity.class).putExtra("id", id);
        return Robolectric.buildActivity(ViewFaDanActivity.class, intent).setup();
    }

    /** A picture uploaded the way the add form uploads it; its url. */
    private String upload() throws Exception {
        // A one-slot array lets the later callback hand the url back; waitFor polls until it is
        // set, and a missing url from optString keeps it null, so the wait goes on.
        String[] url = new String[1];
        HttpManager.IndexHttp().upload(user.getOpenId(), user.getUnionId(), photoFile(), new ResultCallback(null) {
            public void onSuccess(JSONObject data) {
                url[0] = data.optString("url", null);
            }

            public void onCancelled(Callback.CancelledException e) {
            }

            public void onFinished() {
            }
        });
        waitFor(() -> url[0] != null);
        return url[0];
    }

    @Test
    public void showsTheFineWithItsFeesPaysThroughWeChatThenListsTheOrders() throws Exception {
        // The date is computed at run time as 20 days back, so the late charge below stays the
        // same whatever day the test runs.
        String fineDate = LocalDate.now().minusDays(20).toString();
        String image = upload();
        String id = post("/index/carserver/ticket_confirm", "openid", user.getOpenId(), "unionid", user.getUnionId(),
                "fineCode", "110101202612161", "fineDate", fineDate, "fineAmount", "200", "prefix", "京",
                "plateNumber", "Q12345", "fineName", "张三", "mobile", "13800138000", "ticketImage", image)
                .getJSONObject("tickets").getString("id");
        ActivityController<ViewFaDanActivity> controller = open(id);
        ViewFaDanActivity activity = controller.get();
        // The fields fill in only once the server answers, so the test waits for the total before
        // reading any text.
        waitFor(() -> !text(activity, R.id.amount).isEmpty());
        // The fee line after this sums as 200 + 20 + 54 = 274, where 54 is 3% of 200, that is 6,
        // for each of 9 days.
        assertEquals("京Q12345的罚款代缴|处罚决定书编号110101202612161|" + fineDate + "|张三|13800138000",
                String.join("|", text(activity, R.id.carName), text(activity, R.id.fineCode),
                        text(activity, R.id.fineDate), text(activity, R.id.fineName), text(activity, R.id.mobile)));
        // 20 days after the decision: 3% of the fine a day from the 13th day
        assertEquals("¥ 200.00|¥ 20.00|¥ 54.00|¥ 274.00", String.join("|", text(activity, R.id.fakuan),
                text(activity, R.id.fwf), text(activity, R.id.zhinajin), text(activity, R.id.amount)));
        // the uploaded 40x30 picture, not the 48x48 placeholder
        ImageView picture = activity.findViewById(R.id.ticketImage);
        // The picture arrives after the text, so the test polls until the drawable is the
        // 40-pixel-wide upload.
        waitFor(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() == 40);
        assertEquals(30, picture.getDrawable().getIntrinsicHeight());

        activity.findViewById(R.id.tips).performClick();
        // The note is a dialog rather than a new screen, so it is read from the latest shown
        // dialog.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("滞纳金说明", ((TextView) notice.findViewById(R.id.title)).getText().toString());
        notice.findViewById(R.id.sure).performClick();
        assertFalse(notice.isShowing());

        activity.findViewById(R.id.btn_save).performClick();
        // Saving creates the order on the server and builds a pay request; the first entry of the
        // type-0 list must be this fine, with the same prepay id and ispay 0.
        PayReq req = payRequest(activity);
        JSONObject order = post("/index/carserver/ticketOrderlist", "openid", user.getOpenId(),
                "unionid", user.getUnionId(), "type", "0").getJSONArray("list").getJSONObject(0);
        assertEquals(id + " " + req.prepayId + " 0", order.getString("id") + " " + order.getString("prepayid") + " " + order.getString("ispay"));
        // checkArgs is the pay SDK's own check that the request's required fields are filled.
        assertEquals("Sign=WXPay", req.packageValue);
        assertTrue(req.checkArgs());

        paidOpens(controller, FkOrderActivity.class);
    }

    @Test
    public void anUnknownFineShowsTheServersAnswerAndPaysNothing() throws Exception {
        // The server does not know this id, so the screen must show the server's own message
        // instead of fees.
        ViewFaDanActivity activity = open("999999").get();
        waitFor(() -> "罚单不存在".equals(toast()));
        // With no fine loaded, save must neither show a dialog nor start any screen.
        activity.findViewById(R.id.btn_save).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
