/*
 * Checks the violation order screen, which takes a car id and a comma-separated list of violation
 * codes, loads one row per code, and sends the filled form with two licence photos. order builds
 * and fills the screen. uploaded sets the path tags that the photo views keep after an upload, so
 * tests can skip picking photos. The server's answer decides what follows: a points notice before
 * pay, pay at once, a dialog pointing to the orders screen, or a refusal toast.
 */
package com.dorvaren.info.index.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvaren.info.R;
import com.dorvaren.info.index.CarsTest;
import com.dorvaren.info.user.activity.WzOrderActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class AddWeiZhangActivityTest extends CarsTest {
    private String carid;

    /** The order screen of the given violations of the user's car, filled in but for the photos. */
    private ActivityController<AddWeiZhangActivity> order(String clbhs) throws Exception {
        // The car is seeded once per test and reused, so a second order in the same test does not
        // add the plate again.
        carid = carid != null ? carid : seed("京", "A12345", VIN, ENGINE, "2").getId();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddWeiZhangActivity.class)
                .putExtra("carid", carid).putExtra("clbhs", clbhs);
        ActivityController<AddWeiZhangActivity> controller = Robolectric.buildActivity(AddWeiZhangActivity.class, intent).setup();
        Activity activity = controller.get();
        ListView list = activity.findViewById(R.id.illegals_list);
        // Rows load asynchronously; their count must reach the number of codes, for example 2 for
        // "100101,100102".
        waitFor(() -> list.getAdapter().getCount() == clbhs.split(",").length);
        type(activity, R.id.licenceNumber, "110101199001011234");
        type(activity, R.id.licenceCode, "110100123456");
        type(activity, R.id.name, "张三");
        type(activity, R.id.mobile, "13800000000");
        return controller;
    }

    /** As the two uploads leave the photo views. */
    private static AddWeiZhangActivity uploaded(AddWeiZhangActivity activity) {
        activity.findViewById(R.id.xszzp).setTag("uploads/a.jpg");
        activity.findViewById(R.id.jszzp).setTag("uploads/b.jpg");
        return activity;
    }

    @Test
    public void photosFormPayAndOrderList() throws Exception {
        ActivityController<AddWeiZhangActivity> controller = order("100101,100102");
        AddWeiZhangActivity activity = controller.get();
        assertEquals("京A12345", text(activity, R.id.carName));
        assertEquals("¥350.00", text(activity, R.id.fkje));
        // The fines of the two codes come to 350, and the amount due is 50 more.
        assertEquals("¥400.00", text(activity, R.id.heji2));
        assertEquals("(2)", text(activity, R.id.length));
        // With no photos, the form stops at its first photo check.
        click(activity, R.id.btn_take);
        assertEquals("行驶证正面照片不能为空!", toast());
        choosePhoto(activity, R.id.xszzp);
        waitFor(() -> activity.findViewById(R.id.xszzp).getTag() != null);
        takePhoto(activity, R.id.jszzp);
        waitFor(() -> activity.findViewById(R.id.jszzp).getTag() != null);

        click(activity, R.id.btn_take); // the server tells of the points first, then the screen pays
        // Pay starts only after the points dialog is confirmed; the dialog is looked up again so
        // its button can be pressed.
        TextView notice = dialog(R.id.sure).findViewById(R.id.message);
        assertEquals("办理后将扣除驾驶证3分,确认后支付", notice.getText().toString());
        dialog(R.id.sure).findViewById(R.id.sure).performClick();
        PayReq req = payRequest(activity);
        assertEquals("YOUR_WECHAT_APP_ID", req.appId);
        assertTrue(req.prepayId.startsWith("wx") && !req.sign.isEmpty());

        paidOpens(controller, WzOrderActivity.class);
    }

    @Test
    public void serverAnswersPayAtOnceSendToOrdersOrRefuse() throws Exception {
        AddWeiZhangActivity activity = uploaded(order("100102").get()); // no points: straight to WeChat
        click(activity, R.id.btn_take);
        assertEquals("YOUR_WECHAT_APP_ID", payRequest(activity).appId);
        // Pressing again for the same code finds an unpaid order; confirming the dialog opens the
        // order list and closes this screen.
        click(activity, R.id.btn_take); // already ordered and not paid
        dialog(R.id.sure).findViewById(R.id.sure).performClick();
        started(activity, WzOrderActivity.class);
        assertTrue(activity.isFinishing());

        // Reuses the seeded car with a code the server will not handle, so only a toast follows.
        click(uploaded(order("100104").get()), R.id.btn_take); // not handled online
        waitFor(() -> "所选违章暂不支持代办,请联系客服".equals(toast()));
    }
}
