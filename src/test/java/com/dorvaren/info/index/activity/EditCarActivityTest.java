/*
 * Checks the edit-car screen, opened with a car read back from the server. It shows the stored
 * fields, lets the type, switch, dates and mobile change, and saves them with a toast and a list
 * refresh. Dates are shown as yyyy-MM-dd, but the server returns register_time as epoch seconds,
 * which the final check converts. The second test deletes the car after confirming.
 */
package com.dorvaren.info.index.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorvaren.info.R;
import com.dorvaren.info.index.CarsTest;

import java.time.LocalDate;
import java.time.ZoneId;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class EditCarActivityTest extends CarsTest {

    @Test
    public void prefilledThenPickedAndSaved() throws Exception {
        EditCarActivity activity = open(EditCarActivity.class,
                seed("京", "A12345", VIN, ENGINE, "2", "register_time", "2020-05-06", "examine_time", "2025-05-06")).get();
        assertEquals("京A12345", text(activity, R.id.carName));
        assertEquals("大型汽车", text(activity, R.id.car_type));
        assertEquals(VIN, text(activity, R.id.vin));
        assertEquals(ENGINE, text(activity, R.id.engine));
        assertEquals("13800000000", text(activity, R.id.mobile));
        assertEquals("2020-05-06", text(activity, R.id.register_time));
        assertEquals("2025-05-06", text(activity, R.id.examine_time));
        EditText vin = activity.findViewById(R.id.vin);
        // For 京 the hint asks for the last 6 vin digits, while for 川 it asks for 4.
        waitFor(() -> "输入车架号后6位".equals(String.valueOf(vin.getHint())));

        click(activity, R.id.car_type);
        ((ViewGroup) popup().findViewById(R.id.content_layout)).getChildAt(2).findViewById(R.id.msg).performClick();
        // The third type is saved as model 52, and the switch, seeded as 2, is flipped to 1.
        click(activity, R.id.violationMsg);
        click(activity, R.id.register_time);
        View dates = popup();
        // Stepping the year back once and pressing sure gives today's date a year earlier;
        // pressing sure alone on the next picker gives today.
        dates.findViewById(R.id.year_reduce).performClick();
        dates.findViewById(R.id.sure).performClick();
        LocalDate lastYear = LocalDate.now().minusYears(1);
        assertEquals(lastYear.toString(), text(activity, R.id.register_time));
        click(activity, R.id.examine_time);
        popup().findViewById(R.id.sure).performClick();
        assertEquals(LocalDate.now().toString(), text(activity, R.id.examine_time));
        type(activity, R.id.mobile, "13900000000");
        click(activity, R.id.btn_save);
        waitFor(activity::isFinishing);
        assertEquals("车辆修改成功", toast());
        assertListsRefreshed();
        JSONObject car = cars().getJSONObject(0);
        assertEquals("52", car.getString("model"));
        assertEquals("1", car.getString("violationMsg"));
        // A picked day comes back as the seconds at its local start, that is, that day at 00:00 in
        // the default zone.
        assertEquals(String.valueOf(lastYear.atStartOfDay(ZoneId.systemDefault()).toEpochSecond()), car.getString("register_time"));
        assertTrue(car.getString("examine_lang").contains(LocalDate.now().toString()));
    }

    @Test
    public void deleteAfterConfirmation() throws Exception {
        EditCarActivity activity = open(EditCarActivity.class, seed("京", "A12345", VIN, ENGINE, "1")).get();
        click(activity, R.id.btn_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        waitFor(activity::isFinishing);
        assertEquals("删除成功", toast());
        assertEquals(0, cars().length());
    }
}
