/*
 * Tests the home tab inside the main screen. A logged-in user with one car and a fine sees the
 * two-page banner, a ticker line, and a car row with its violation summary. Each service button is
 * checked either to start its screen's intent, to switch to another tab, or to toggle the extra
 * services row. Without a login, the car section is hidden and the buttons lead to the login
 * screen.
 */
package com.dorvaren.info.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.dorvaren.info.R;
import com.dorvaren.info.common.activity.WebDetailActivity;
import com.dorvaren.info.index.activity.AddCarActivity;
import com.dorvaren.info.index.activity.CarListActivity;
import com.dorvaren.info.index.activity.HuanZhengActivity;
import com.dorvaren.info.index.activity.WeiZhangActivity;
import com.dorvaren.info.main.model.Car;
import com.dorvaren.info.user.activity.LoginActivity;
import com.dorvaren.info.user.model.User;

import org.junit.Test;

public class IndexFragmentTest extends MainScreens {

    @Test
    public void homeShowsBannerTickerAndTheUsersCarsWithTheirViolations() throws Exception {
        User user = userWithCar("home-cars");
        fine(user.getOpenId(), "110105000012345678");
        startMain();
        View home = page("tab_one");
        ConvenientBanner banner = home.findViewById(R.id.convenientBanner);
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());

        TextView ticker = home.findViewById(R.id.tipsShow);
        LinearLayout cars = home.findViewById(R.id.car_list);
        // The car rows and the ticker both load asynchronously, so the test waits for one car row
        // and some ticker text together.
        waitFor(() -> cars.getChildCount() == 1 && ticker.getText().length() > 0);
        assertTrue(ticker.getText().toString().endsWith("刚刚办理了罚款代缴"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.car_list_layout).getVisibility());
        View row = cars.getChildAt(0);
        assertEquals("京A12345", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The summary line gives the car's violation count, points and fine, in that order.
        assertEquals("违章4条 扣12分 罚款750元", ((TextView) row.findViewById(R.id.tips)).getText().toString());
        Intent violations = opens(WeiZhangActivity.class, row);
        // The row passes its car to the violation screen in the data extra, and the plate number
        // there has no province prefix.
        assertEquals("A12345", ((Car) violations.getSerializableExtra("data")).getPlateNumber());
    }

    @Test
    public void eachServiceButtonOpensItsScreenOrTab() throws Exception {
        User user = login("home-buttons");
        startMain();
        View home = page("tab_one");
        opens(AddCarActivity.class, home, R.id.btn_wzcx);
        opens(CarListActivity.class, home, R.id.btn_wzbl);
        opens(HuanZhengActivity.class, home, R.id.btn_jzhf);
        opens(AddCarActivity.class, home, R.id.add_car);
        opens(CarListActivity.class, home, R.id.my_car_list);
        // The points page URL ends with the user's union id and open id as query parameters, in
        // that order.
        String points = opens(WebDetailActivity.class, home, R.id.btn_jzcf).getStringExtra("url");
        assertTrue(points.startsWith("https://"));
        assertTrue(points.endsWith("koufen1.html?unionid=" + user.getUnionId() + "&openid=" + user.getOpenId()));

        // The ETC button sits in a row that starts hidden, and the more-services button toggles
        // that row on and off.
        View etcRow = (View) home.findViewById(R.id.btn_etc).getParent();
        assertEquals(View.GONE, etcRow.getVisibility());
        home.findViewById(R.id.btn_gdfw).performClick();
        assertEquals(View.VISIBLE, etcRow.getVisibility());
        assertTrue(opens(WebDetailActivity.class, home, R.id.btn_etc).getStringExtra("url").contains("ETCProduct"));
        home.findViewById(R.id.btn_gdfw).performClick();
        assertEquals(View.GONE, etcRow.getVisibility());

        // These two arrays are parallel: each button switches the main screen to the tab with the
        // same index, rather than opening a new screen.
        int[] buttons = {R.id.btn_wztx, R.id.btn_fdjf, R.id.btn_clnj};
        String[] tabs = {"tab_four", "tab_two", "tab_three"};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            idle();
            assertTrue(main.getSupportFragmentManager().findFragmentByTag(tabs[i]).isVisible());
        }
    }

    @Test
    public void withoutLoginTheServicesAskForIt() throws Exception {
        startMain();
        View home = page("tab_one");
        // With no user, the car section stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.car_list_layout).getVisibility());
        opens(LoginActivity.class, home, R.id.btn_wzcx);
        opens(LoginActivity.class, home, R.id.add_car);
    }
}
