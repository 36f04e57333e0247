/*
 * Tests the main screen's "me" tab in three situations: a signed-in user with one car and one
 * fine, a user with two cars whose summary alternates between them, and a user who has not signed
 * in. Each test starts MainActivity through startMain and switches to the page by clicking the tab
 * background. It then checks the texts the server's answers fill in and which screen each entry
 * starts, using opens. The second test also checks that the timer a late refresh answer starts
 * does not alter the page after the screen is destroyed.
 */
package com.dorvaren.info.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvaren.info.R;
import com.dorvaren.info.common.activity.WebDetailActivity;
import com.dorvaren.info.index.activity.AddCardActivity;
import com.dorvaren.info.index.activity.CarListActivity;
import com.dorvaren.info.index.activity.WeiZhangActivity;
import com.dorvaren.info.main.activity.XiYiActivity;
import com.dorvaren.info.main.model.Car;
import com.dorvaren.info.user.activity.AddBaoXianActivity;
import com.dorvaren.info.user.activity.BhzOrderActivity;
import com.dorvaren.info.user.activity.BxOrderActivity;
import com.dorvaren.info.user.activity.FkOrderActivity;
import com.dorvaren.info.user.activity.LoginActivity;
import com.dorvaren.info.user.activity.NjOrderActivity;
import com.dorvaren.info.user.activity.UserInfoActivity;
import com.dorvaren.info.user.activity.WzOrderActivity;
import com.dorvaren.info.user.model.User;

import org.junit.Test;

public class MyFragmentTest extends MainScreens {

    /**
     * Clicks the fifth tab's background and runs the looper so the fragment switch completes, then
     * returns the view tagged tab_five. The entry loop below calls it on every round because each
     * click there leaves another tab showing.
     */
    private View me() {
        main.findViewById(R.id.tab_fivebg).performClick();
        idle();
        return page("tab_five");
    }

    /**
     * The cast fails if the id is not a TextView, and the lookup gives a NullPointerException if
     * the id is absent from the page.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void meTabShowsProfileOrdersBadgeAndCarAndOpensEachEntry() throws Exception {
        // userWithCar gives the user plate A12345, and the one fine added here is what the tab
        // later counts as 1 under ticnum, while vionum stays 0.
        User user = userWithCar("me-tab");
        fine(user.getOpenId(), "110105000087654321");
        startMain();
        View me = me();
        // The car summary arrives from the server after the page is built, so every assertion
        // below waits until the car view has become visible.
        waitFor(() -> me.findViewById(R.id.car).getVisibility() == View.VISIBLE);
        // The default name is the prefix followed by the openid's last four characters, so an
        // openid ending in 9f3a reads 微信用户9f3a.
        assertEquals("微信用户" + user.getOpenId().substring(user.getOpenId().length() - 4), text(me, R.id.nikename));
        assertEquals("1", text(me, R.id.ticnum));
        assertEquals("0", text(me, R.id.vionum));
        assertEquals(R.mipmap.nvip, shadowOf(((ImageView) me.findViewById(R.id.iscarvip)).getDrawable()).getCreatedFromResId());
        // The shown plate carries the province prefix 京, while the Car passed to WeiZhangActivity
        // below holds only the stored number A12345.
        assertEquals("京A12345", text(me, R.id.car));
        // All three totals come from the server's four violations for A12345, which add up to 12
        // points and 750 in fines.
        assertEquals("未处理违章 4", text(me, R.id.wzts));
        assertEquals("违章扣分 12", text(me, R.id.wzjfhj));
        assertEquals("罚款金额 750", text(me, R.id.wzfkhj));
        assertEquals("A12345", ((Car) opens(WeiZhangActivity.class, me, R.id.searchCar).getSerializableExtra("data")).getPlateNumber());

        opens(UserInfoActivity.class, me, R.id.icon_user);
        opens(WzOrderActivity.class, me, R.id.clickWzOrder);
        opens(FkOrderActivity.class, me, R.id.clickFkOrder);
        opens(NjOrderActivity.class, me, R.id.clickNjOrder);
        opens(BxOrderActivity.class, me, R.id.clickBxOrder);
        opens(BhzOrderActivity.class, me, R.id.clickBhzOrder);
        // Two different entries, clickWzcx and clickWzbl, both lead to the car list.
        opens(CarListActivity.class, me, R.id.clickWzcx);
        opens(CarListActivity.class, me, R.id.clickWzbl);
        opens(AddCardActivity.class, me, R.id.clickJzhz);
        opens(AddBaoXianActivity.class, me, R.id.clickCx);
        opens(XiYiActivity.class, me, R.id.xieyi);
        // Only the clickJzcf link is checked for the user's openid in its query. The loop then
        // requires an https link from each of the four web entries.
        assertTrue(opens(WebDetailActivity.class, me, R.id.clickJzcf).getStringExtra("url").contains("openid=" + user.getOpenId()));
        for (int web : new int[]{R.id.clickJzcf, R.id.clickEtc, R.id.clickCzxyk, R.id.clickCzdk}) {
            assertTrue(opens(WebDetailActivity.class, me, web).getStringExtra("url").startsWith("https://"));
        }
        dials(me);

        // entries and tabs are parallel arrays: the entry at index i must show the fragment tagged
        // tabs[i], so clickWztx switches to tab_four.
        int[] entries = {R.id.clickWztx, R.id.clickFdjf, R.id.clickClnj};
        String[] tabs = {"tab_four", "tab_two", "tab_three"};
        for (int i = 0; i < entries.length; i++) {
            me().findViewById(entries[i]).performClick();
            idle();
            assertTrue(main.getSupportFragmentManager().findFragmentByTag(tabs[i]).isVisible());
        }
        Thread.sleep(3100); // the car summary's next flip is posted
        controller.pause(); // onPause takes the timer away before the flip runs
        idle();
    }

    @Test
    public void refreshAnsweredWhilePausedStopsFlippingTheCarsOnceTheScreenIsGone() throws Exception {
        User user = userWithCar("me-paused");
        // A second car gives the summary two plates to alternate between, with A12345 shown first.
        car(user.getOpenId(), "B54321");
        startMain();
        View me = me();
        waitFor(() -> "京A12345".equals(text(me, R.id.car)));
        controller.pause();
        // The refresh broadcast arrives while the screen is paused. The page reloads anyway, and
        // its answer brings up B54321.
        main.sendBroadcast(new Intent("action_message_refresh_login"));
        waitFor(() -> "京B54321".equals(text(me, R.id.car))); // the answer starts the next flip's timer
        // After destroy, sleeping past the flip delay and running the looper must leave B54321 in
        // place, which shows that no flip touched the page once the screen was gone.
        controller.stop().destroy();
        Thread.sleep(3300);
        idle();
        assertEquals("京B54321", text(me, R.id.car));
    }

    @Test
    public void withoutLoginTheNameAsksToSignIn() throws Exception {
        startMain();
        View me = me();
        assertEquals("登录/注册", text(me, R.id.nikename));
        assertEquals("未处理违章 (--)", text(me, R.id.wzts));
        // With no user signed in, both the name and an order entry send the user to LoginActivity.
        opens(LoginActivity.class, me, R.id.nikename);
        opens(LoginActivity.class, me, R.id.clickFkOrder);
    }
}
