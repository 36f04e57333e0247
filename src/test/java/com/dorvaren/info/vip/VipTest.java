/*
 * Drives the VIP screens under Robolectric. The first test checks the detail page: its
 * struck-through second price, the agreement and problem links, and a price tap that asks for
 * sign-in before it opens the buy page. The second buys VIP for a car: the year picker and the car
 * picker change the price and the chosen car, paying builds a WeChat pay request, and an OK pay
 * answer makes the page reload its cars on resume. The third covers a user with no car. Helpers
 * other than picker are inherited from AppTest.
 */
package com.dorvaren.info.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvaren.info.AppTest;
import com.dorvaren.info.R;
import com.dorvaren.info.index.activity.AddCarActivity;
import com.dorvaren.info.user.activity.LoginActivity;
import com.dorvaren.info.user.activity.PayActivity;
import com.dorvaren.info.vip.activity.OpenVipActivity;
import com.dorvaren.info.vip.activity.VipAgreementActivity;
import com.dorvaren.info.vip.activity.VipDetailActivity;
import com.dorvaren.info.vip.activity.VipProblemActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The VIP tab's pages: the detail page and its links, and buying VIP for a car. */
public class VipTest extends AppTest {
    /**
     * Set by the buying test from its sign-in, so the cars it adds, including the one added while
     * the page is paused, belong to the signed-in user.
     */
    private String openid;

    /** Taps the row holding the given view; returns the items of the list popup that opens. */
    private static ViewGroup picker(Activity activity, int row) {
        ((View) activity.findViewById(row).getParent()).performClick();
        // The tap goes to the parent of the given view, the whole row, and the opened popup's
        // content_layout holds one child per choice.
        return popup().findViewById(R.id.content_layout);
    }

    @Test
    public void detailPageLinksAndTheStaticPages() throws Exception {
        VipDetailActivity detail = Robolectric.buildActivity(VipDetailActivity.class).setup().get();
        // The flags are masked rather than compared, since price2 may carry other paint flags
        // besides strike-through.
        assertTrue((((TextView) detail.findViewById(R.id.price2)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        click(detail, R.id.clickAgreement);
        started(detail, VipAgreementActivity.class);
        click(detail, R.id.clickProblem);
        started(detail, VipProblemActivity.class);
        click(detail, R.id.price); // not signed in yet
        started(detail, LoginActivity.class);
        // The detail page was built before this sign-in, so the second price tap shows the page
        // checks sign-in when tapped, not when created.
        login("vip-detail");
        click(detail, R.id.price);
        started(detail, OpenVipActivity.class);

        // Each of these pages only has to set up without finishing itself straight away.
        for (Class<? extends Activity> page : new Class[]{VipAgreementActivity.class, VipProblemActivity.class, PayActivity.class}) {
            assertFalse(Robolectric.buildActivity(page).setup().get().isFinishing());
        }
    }

    @Test
    public void buyingVipForACarThenReloading() throws Exception {
        // Two cars are added before the page opens: the page starts on the first, and second keeps
        // the other's id for the car picker's tag check.
        openid = login("vip-buy").getOpenId();
        car(openid, "B11111");
        String second = car(openid, "B22222");
        ActivityController<OpenVipActivity> controller = Robolectric.buildActivity(OpenVipActivity.class).setup();
        OpenVipActivity activity = controller.get();
        waitFor(() -> text(activity, R.id.carName).equals("京B11111"));
        // The one-year price is shown until another year count is picked.
        assertEquals("¥198.00", text(activity, R.id.xufei));

        // The second choice of the year popup is two years: year1's tag becomes "2" and the price
        // follows it.
        picker(activity, R.id.year2).getChildAt(1).findViewById(R.id.msg).performClick();
        assertEquals("2", activity.findViewById(R.id.year1).getTag());
        assertEquals("¥376.00", text(activity, R.id.xufei));
        // The second choice of the car popup selects B22222, and carName's tag then holds that
        // car's id.
        picker(activity, R.id.carName).getChildAt(1).findViewById(R.id.msg).performClick();
        assertEquals("京B22222", text(activity, R.id.carName));
        assertEquals(second, activity.findViewById(R.id.carName).getTag());

        click(activity, R.id.btn_pay);
        PayReq req = payRequest(activity);
        assertEquals("YOUR_WECHAT_APP_ID", req.appId);
        assertTrue(req.prepayId.startsWith("wx"));

        // Pausing before the third car is added and the OK pay answer arrives makes the resume the
        // step that reloads: the first car is shown again and the picker lists all three cars.
        controller.pause();
        car(openid, "B33333"); // the car list and its picker follow the server after paying
        payAnswer(BaseResp.ErrCode.ERR_OK);
        controller.resume();
        waitFor(() -> text(activity, R.id.carName).equals("京B11111")); // reloaded: the first car again
        assertEquals(3, picker(activity, R.id.carName).getChildCount());
    }

    @Test
    public void withNoCarAddingOneComesFirst() throws Exception {
        login("vip-no-car");
        OpenVipActivity activity = Robolectric.buildActivity(OpenVipActivity.class).setup().get();
        // With no car the name row shows the add-car text, and paying is refused with a toast.
        waitFor(() -> text(activity, R.id.carName).equals("添加车辆"));
        click(activity, R.id.btn_pay);
        assertEquals("请添加车辆", toast());
        ((View) activity.findViewById(R.id.carName).getParent()).performClick();
        // With no car, tapping the car row opens AddCarActivity and the VIP page finishes instead
        // of staying underneath.
        started(activity, AddCarActivity.class);
        assertTrue(activity.isFinishing());
    }
}
