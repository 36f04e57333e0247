/*
 * Drives the two-step add-car flow against the server. The plate screen collects prefix and number
 * with a pop-up keyboard, then hands them by intent to the save screen. The save screen fetches
 * the vin length for the prefix, offers car types and a sample picture, and posts the car. The
 * second test checks the refusals in order: a short plate stops on the first screen, then each
 * missing or bad field, and finally a plate already on the account, stops the save screen.
 */
package com.dorvaren.info.index.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvaren.info.R;
import com.dorvaren.info.common.activity.BigViewListActivity;
import com.dorvaren.info.index.CarsTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AddCarActivityTest extends CarsTest {

    /** Types on the plate keyboard the key whose tag is given. */
    private static void key(View keyboard, String tag) {
        // Keys are found by their tag, so each tag given must match the keyboard's own exactly.
        keyboard.findViewWithTag(tag).performClick();
    }

    @Test
    public void plateKeyboardThenSaveAddsTheCar() throws Exception {
        AddCarActivity add = Robolectric.buildActivity(AddCarActivity.class).setup().get();
        click(add, R.id.prefix_layout);
        View keyboard = popup();
        key(keyboard, "川/X"); // the first key is the province, the rest go to the number
        // After the province key, each key adds only the part after its slash, which is how these
        // six keys build A24680.
        for (String tag : new String[]{"甘/A", "津/2", "渝/4", "豫/6", "辽/8", "湘/0"}) {
            key(keyboard, tag);
        }
        click(add, R.id.add_car);
        Intent next = started(add, SaveCarActivity.class);
        assertEquals("川", next.getStringExtra("prefix"));
        assertEquals("A24680", next.getStringExtra("plateNumber"));
        // The plate screen closes itself once it hands over to the save screen.
        assertTrue(add.isFinishing());

        SaveCarActivity save = Robolectric.buildActivity(SaveCarActivity.class, next).setup().get();
        TextView vin = save.findViewById(R.id.vin);
        waitFor(() -> "输入车架号后4位".equals(String.valueOf(vin.getHint()))); // the server's length for 川
        click(save, R.id.car_type);
        ViewGroup types = popup().findViewById(R.id.content_layout);
        // The second entry of the type list is 大型汽车, which is stored as model 01, as the check at
        // the end confirms.
        types.getChildAt(1).findViewById(R.id.msg).performClick();
        assertEquals("大型汽车", text(save, R.id.car_type));
        click(save, R.id.violationMsg);
        click(save, R.id.tips1);
        Intent sample = started(save, BigViewListActivity.class);
        assertTrue(sample.getStringArrayExtra("bigPics")[0].endsWith("static/index/com/img/img3.png"));
        BigViewListActivity viewer = Robolectric.buildActivity(BigViewListActivity.class, sample).setup().get();
        ImageView picture = (ImageView) ((ViewGroup) viewer.findViewById(R.id.view_pager)).getChildAt(0);
        waitFor(() -> picture.getDrawable() != null); // the image host serves the sample

        type(save, R.id.vin, "203579");
        type(save, R.id.engine, "F57312");
        type(save, R.id.mobile, "13800000000");
        click(save, R.id.btn_save);
        // Saving is asynchronous, and the screen finishing is the sign that the server accepted
        // the car.
        waitFor(save::isFinishing);
        assertEquals("新增车辆成功", toast());
        assertListsRefreshed();
        JSONObject car = cars().getJSONObject(0);
        assertEquals("川A24680", car.getString("prefix") + car.getString("plateNumber"));
        assertEquals("01", car.getString("model"));
        assertEquals("1", car.getString("violationMsg")); // the switch starts on and was turned off
    }

    @Test
    public void shortPlateMissingFieldsBadMobileAndKnownPlateAreRefused() throws Exception {
        AddCarActivity add = Robolectric.buildActivity(AddCarActivity.class).setup().get();
        type(add, R.id.plateNumber, "A123");
        click(add, R.id.add_car);
        assertEquals("请输入正确的车牌号码!", toast());
        assertNull(shadowOf(add).getNextStartedActivity());

        // The same plate is put on the account first, so the last case reaches the server's
        // duplicate check.
        seed("京", "A12345", VIN, ENGINE, "2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveCarActivity.class)
                .putExtra("prefix", "京").putExtra("plateNumber", "A12345");
        SaveCarActivity save = Robolectric.buildActivity(SaveCarActivity.class, intent).setup().get();
        String[][] cases = {{"", "", "", "车架号不能为空!"}, {VIN, "", "", "发动机号不能为空!"},
                {VIN, ENGINE, "1380000000", "手机号格式不正确!"}, {VIN, ENGINE, "13800000000", "该车辆已添加"}};
        // Each case sets all three fields, saves and waits for its toast; the checks come in the
        // order vin, engine, mobile, then the server.
        for (String[] c : cases) {
            type(save, R.id.vin, c[0]);
            type(save, R.id.engine, c[1]);
            type(save, R.id.mobile, c[2]);
            click(save, R.id.btn_save);
            waitFor(() -> c[3].equals(toast()));
        }
        // After every refusal the screen stays open and the server still holds only the seeded
        // car.
        assertFalse(save.isFinishing());
        assertEquals(1, cars().length());
    }
}
