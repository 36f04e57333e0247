/*
 * Tests the violation screen for seeded cars. The list loads four violations with their totals,
 * ticking rows adds up the chosen ones, and taking them opens the handling screen only while the
 * chosen points stay within the limit. A car with wrong data leads to a dialog that opens its edit
 * screen. Once the free detailed queries are used up, the screen shows either a reminder in place
 * of the list or a VIP prompt.
 */
package com.dorvaren.info.index.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvaren.info.R;
import com.dorvaren.info.index.CarsTest;
import com.dorvaren.info.main.model.Car;
import com.dorvaren.info.vip.activity.OpenVipActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WeiZhangActivityTest extends CarsTest {

    private static CheckBox tick(ListView list, int i) {
        // Clicks the box rather than setting its state, so the row's own click handling updates
        // the totals; the box is returned for later checks.
        CheckBox box = row(list, i).findViewById(R.id.is_check);
        box.performClick();
        return box;
    }

    /** Uses up the car's free detailed queries of the day. */
    private void useFreeQueries(Car car) throws Exception {
        // Three detailed queries use up the free allowance, so the next time the screen opens it
        // takes the used-up path.
        for (int i = 0; i < 3; i++) {
            post("/index/carserver/queryWz", "openid", user.getOpenId(), "id", car.getId());
        }
    }

    @Test
    public void listTotalsTickingAndTake() throws Exception {
        Car car = seed("京", "A12345", VIN, ENGINE, "2");
        WeiZhangActivity activity = open(WeiZhangActivity.class, car).get();
        ListView list = activity.findViewById(R.id.weizhang_list);
        // The list loads asynchronously, and the totals are checked once all four rows are
        // present: 750.00 in fines and 12 points.
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("京A12345", text(activity, R.id.carName));
        assertEquals("4", text(activity, R.id.wzts));
        assertEquals("750.00", text(activity, R.id.fkje));
        assertEquals("12", text(activity, R.id.kf));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_layout).getVisibility());
        click(activity, R.id.tips);
        // Building the tips screen from the started intent shows that the intent can actually
        // launch that screen.
        Robolectric.buildActivity(WeiZhangTipsActivity.class, started(activity, WeiZhangTipsActivity.class)).setup();

        click(activity, R.id.btn_take);
        // Taking with nothing ticked only shows a toast.
        assertEquals("请选择需要办理的违章!", toast());
        CheckBox first = tick(list, 0);
        assertEquals("1", text(activity, R.id.check_wzts));
        assertEquals("200.00", text(activity, R.id.check_fkje));
        assertEquals("3", text(activity, R.id.check_kf));
        // a recycled row shows its own violation's tick, not the one it showed before
        assertFalse(((CheckBox) list.getAdapter().getView(1, (View) first.getParent().getParent(), list).findViewById(R.id.is_check)).isChecked());
        // With all four rows ticked the points reach 12, which is over the 11-point limit per
        // handling, so take is refused and nothing starts.
        tick(list, 1);
        tick(list, 2);
        tick(list, 3);
        assertEquals("12", text(activity, R.id.check_kf));
        click(activity, R.id.btn_take);
        assertEquals("单次办理违章扣分不能超过11分!", toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Unticking the last row brings the points under the limit; the handling screen then gets
        // the car id and the chosen record numbers joined by commas.
        tick(list, 3);
        click(activity, R.id.btn_take);
        Intent take = started(activity, AddWeiZhangActivity.class);
        assertEquals(car.getId(), take.getStringExtra("carid"));
        assertEquals("100101,100102,100103", take.getStringExtra("clbhs"));
    }

    @Test
    public void wrongCarDataAsksToCorrectIt() throws Exception {
        // Only the frame number differs from the working cars, and the screen answers with the
        // correction dialog.
        Car car = seed("京", "A12345", "000000", ENGINE, "2");
        WeiZhangActivity activity = open(WeiZhangActivity.class, car).get();
        Dialog dialog = dialog(R.id.positive_button);
        assertEquals("车辆信息填写错误 ", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.positive_button).performClick();
        // Confirming opens the car edit screen for the same car and finishes this screen.
        assertEquals(car.getId(), ((Car) started(activity, EditCarActivity.class).getSerializableExtra("data")).getId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void usedUpFreeQueriesShowTheReminderOrTheVipPrompt() throws Exception {
        Car reminded = seed("京", "A12345", VIN, ENGINE, "2");
        useFreeQueries(reminded);
        WeiZhangActivity activity = open(WeiZhangActivity.class, reminded).get();
        // The first car still shows its count, but the list is replaced by a reminder built from
        // the format string with 4, 3 and 1.
        waitFor(() -> activity.findViewById(R.id.tip_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.weizhang_list).getVisibility());
        assertEquals("4", text(activity, R.id.wzts));
        assertEquals(activity.getString(R.string.activity_wei_zhang_1, "4", "3", "1"), text(activity, R.id.tips2));

        // A second car with different data gets the VIP dialog instead, and confirming it opens
        // the VIP screen and finishes this screen.
        Car quiet = seed("沪", "B67890", "3041188", "DKX905", "1");
        useFreeQueries(quiet);
        WeiZhangActivity other = open(WeiZhangActivity.class, quiet).get();
        Dialog dialog = dialog(R.id.positive_button);
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().contains("开通VIP"));
        dialog.findViewById(R.id.positive_button).performClick();
        started(other, OpenVipActivity.class);
        assertTrue(other.isFinishing());
    }
}
