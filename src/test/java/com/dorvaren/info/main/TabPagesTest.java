/*
 * Tests the fines, inspection and VIP tabs of MainActivity. Each test signs a user in, starts the
 * screen, and reaches the page through tab, which clicks the tab background and returns the
 * fragment view under its tag. The fines test checks the decision number rule before the add
 * screen may open. The inspection test covers a user without a car and then a fresh screen for a
 * user with one. The VIP test waits for the server's prices before reading them.
 */
package com.dorvaren.info.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvaren.info.R;
import com.dorvaren.info.common.activity.BigViewListActivity;
import com.dorvaren.info.fadan.activity.AddFaDanActivity;
import com.dorvaren.info.fadan.activity.FaDanProblemActivity;
import com.dorvaren.info.index.activity.AddCarActivity;
import com.dorvaren.info.index.activity.AddNianJianActivity;
import com.dorvaren.info.main.model.Car;
import com.dorvaren.info.user.activity.FkOrderActivity;
import com.dorvaren.info.vip.activity.OpenVipActivity;
import com.dorvaren.info.vip.activity.VipAgreementActivity;
import com.dorvaren.info.vip.activity.VipDetailActivity;
import com.dorvaren.info.vip.activity.VipProblemActivity;

import org.junit.Test;

public class TabPagesTest extends MainScreens {

    /**
     * Clicks the tab, runs the looper so the fragment switch commits, and then looks the page up
     * by the tag it was added under.
     */
    private View tab(int id, String tag) {
        main.findViewById(id).performClick();
        idle();
        return page(tag);
    }

    @Test
    public void finesTabChecksTheDecisionNumberAndOpensItsScreens() throws Exception {
        login("fines-tab");
        startMain();
        View fines = tab(R.id.tab_twobg, "tab_two");
        EditText code = fines.findViewById(R.id.code);
        // A 14-character number is refused: nothing is started and a toast appears. The
        // 15-character number below is accepted and passed to AddFaDanActivity as "data".
        code.setText("11010500001234");
        fines.findViewById(R.id.add_fa_dan).performClick();
        // getNextStartedActivity returns null only when the click started no screen, which proves
        // the check ran before any navigation.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("决定书编号格式不正确!", toast());
        code.setText("110105000012345");
        assertEquals("110105000012345", opens(AddFaDanActivity.class, fines, R.id.add_fa_dan).getStringExtra("data"));

        opens(FaDanProblemActivity.class, fines, R.id.problem);
        // The tips entry opens the big picture viewer with a single image URL under bigPics.
        assertArrayEquals(new String[]{"http://files.example/com/img/img7.jpg"},
                opens(BigViewListActivity.class, fines, R.id.tips).getStringArrayExtra("bigPics"));
        opens(FkOrderActivity.class, fines, R.id.fadan_order);
        dials(fines);
    }

    @Test
    public void inspectionTabAddsACarWhenThereIsNoneElseBooksTheShownCar() throws Exception {
        login("inspection-none");
        startMain();
        View inspection = tab(R.id.tab_threebg, "tab_three");
        // With no car there is no view change to wait for, so the test sleeps a fixed half second
        // and runs the looper before checking that add_layout stays GONE.
        Thread.sleep(500);
        idle();
        assertEquals(View.GONE, inspection.findViewById(R.id.add_layout).getVisibility());
        // Without a car, both the booking button and the add car entry lead to AddCarActivity.
        opens(AddCarActivity.class, inspection, R.id.btn_nianjian);
        opens(AddCarActivity.class, inspection, R.id.add_car);

        // A second user with a car signs in and startMain builds a new MainActivity, which
        // replaces controller and main for the rest of the test.
        userWithCar("inspection-car");
        startMain();
        View carousel = tab(R.id.tab_threebg, "tab_three");
        // add_layout turns visible once the car list arrives. The following idle lets the carousel
        // bind the plate before carName is read.
        waitFor(() -> carousel.findViewById(R.id.add_layout).getVisibility() == View.VISIBLE);
        idle();
        TextView carName = carousel.findViewById(R.id.carName);
        assertEquals("京A12345", carName.getText().toString());
        // The second booking button passes the shown car, holding the bare plate A12345, to
        // AddNianJianActivity as "data".
        Car car = (Car) opens(AddNianJianActivity.class, carousel, R.id.btn_nianjian2).getSerializableExtra("data");
        assertEquals("A12345", car.getPlateNumber());
    }

    @Test
    public void vipTabShowsBuyersAndPriceAndOpensItsScreens() throws Exception {
        login("vip-tab");
        startMain();
        View vip = tab(R.id.tab_fourbg, "tab_four");
        TextView price = vip.findViewById(R.id.price);
        // The price is filled asynchronously, so all the VIP texts are read only after it is
        // non-empty.
        waitFor(() -> price.getText().length() > 0);
        assertEquals("已有55165人购买", ((TextView) vip.findViewById(R.id.count)).getText().toString());
        assertEquals("￥198.00", price.getText().toString());
        // price2 joins the price with the yearly label, and clicking it opens OpenVipActivity.
        assertEquals("¥ 198.00/年 我要开卡", ((TextView) vip.findViewById(R.id.price2)).getText().toString());
        assertEquals("原价 ¥280/年", ((TextView) vip.findViewById(R.id.price3)).getText().toString());
        opens(OpenVipActivity.class, vip, R.id.price2);
        opens(VipDetailActivity.class, vip, R.id.clickDetail);
        opens(VipProblemActivity.class, vip, R.id.clickProblem);
        opens(VipAgreementActivity.class, vip, R.id.clickAgreement);
    }
}
