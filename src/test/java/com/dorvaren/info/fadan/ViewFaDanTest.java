package com.dorvaren.info.fadan;

import static com.dorvaren.info.fadan.AddFaDanTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvaren.info.AppTest;
import com.dorvaren.info.R;
import com.dorvaren.info.common.http.HttpManager;
import com.dorvaren.info.common.http.ResultCallback;
import com.dorvaren.info.fadan.activity.ViewFaDanActivity;
import com.dorvaren.info.user.activity.FkOrderActivity;
import com.dorvaren.info.user.model.User;
import com.dorvaren.info.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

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
    private final List<Object> sent = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        useServer();
        user = login("fadan-view-" + System.nanoTime());
    }

    /** Opened the way the add form opens it, with WeChat's api replaced by one that notes what it is sent. */
    private ActivityController<ViewFaDanActivity> open(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewFaDanActivity.class).putExtra("id", id);
        ActivityController<ViewFaDanActivity> controller = Robolectric.buildActivity(ViewFaDanActivity.class, intent).setup();
        Field api = ViewFaDanActivity.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(controller.get(), Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("sendReq") && sent.add(args[0])));
        return controller;
    }

    private String text(int id, ViewFaDanActivity activity) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The intent WeChat starts the pay entry with after paying (as the SDK's own messages carry it). */
    static Intent weChatAnswers(int errCode, String prepayId) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = prepayId;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp", app = "com.tencent.mm";
        return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(bundle)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content).putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                .putExtra(ConstantsAPI.APP_PACKAGE, app)
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, app));
    }

    /** A picture uploaded the way the add form uploads it; its url. */
    private String upload() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ticket.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(AddFaDanTest.picture());
        }
        String[] url = new String[1];
        HttpManager.IndexHttp().upload(user.getOpenId(), user.getUnionId(), file.getPath(), new ResultCallback(null) {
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
        String fineDate = LocalDate.now().minusDays(20).toString();
        String image = upload();
        String id = post("/index/carserver/ticket_confirm", "openid", user.getOpenId(), "unionid", user.getUnionId(),
                "fineCode", "110101202612161", "fineDate", fineDate, "fineAmount", "200", "prefix", "京",
                "plateNumber", "Q12345", "fineName", "张三", "mobile", "13800138000", "ticketImage", image)
                .getJSONObject("tickets").getString("id");
        ActivityController<ViewFaDanActivity> controller = open(id);
        ViewFaDanActivity activity = controller.get();
        waitFor(() -> !text(R.id.amount, activity).isEmpty());
        assertEquals("京Q12345的罚款代缴|处罚决定书编号110101202612161|" + fineDate + "|张三|13800138000",
                String.join("|", text(R.id.carName, activity), text(R.id.fineCode, activity),
                        text(R.id.fineDate, activity), text(R.id.fineName, activity), text(R.id.mobile, activity)));
        // 20 days after the decision: 3% of the fine a day from the 13th day
        assertEquals("¥ 200.00|¥ 20.00|¥ 54.00|¥ 274.00", String.join("|", text(R.id.fakuan, activity),
                text(R.id.fwf, activity), text(R.id.zhinajin, activity), text(R.id.amount, activity)));
        // the uploaded 40x30 picture, not the 48x48 placeholder
        ImageView picture = activity.findViewById(R.id.ticketImage);
        waitFor(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() == 40);
        assertEquals(30, picture.getDrawable().getIntrinsicHeight());

        activity.findViewById(R.id.tips).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("滞纳金说明", ((TextView) notice.findViewById(R.id.title)).getText().toString());
        notice.findViewById(R.id.sure).performClick();
        assertFalse(notice.isShowing());

        activity.findViewById(R.id.btn_save).performClick();
        waitFor(() -> !sent.isEmpty());
        PayReq req = (PayReq) sent.get(0);
        JSONObject order = post("/index/carserver/ticketOrderlist", "openid", user.getOpenId(),
                "unionid", user.getUnionId(), "type", "0").getJSONArray("list").getJSONObject(0);
        assertEquals(id + " " + req.prepayId + " 0", order.getString("id") + " " + order.getString("prepayid") + " " + order.getString("ispay"));
        assertEquals("Sign=WXPay", req.packageValue);
        assertTrue(req.checkArgs());

        controller.pause();
        Robolectric.buildActivity(WXPayEntryActivity.class, weChatAnswers(BaseResp.ErrCode.ERR_OK, req.prepayId)).setup();
        assertEquals("支付成功!", toast());
        controller.resume();
        assertEquals(FkOrderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnknownFineShowsTheServersAnswerAndPaysNothing() throws Exception {
        ViewFaDanActivity activity = open("999999").get();
        waitFor(() -> "罚单不存在".equals(toast()));
        activity.findViewById(R.id.btn_save).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(sent.isEmpty());
    }
}
