/*
 * Walks the AddBaoXianActivity form through each of its validation toasts in order, filling one
 * field at a time. The save that finally succeeds finishes the form and starts BxOrderActivity.
 * The test then reads the stored request back from insurelist and checks its row in a freshly
 * built order list.
 */
package com.dorvaren.info.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvaren.info.AppTest;
import com.dorvaren.info.R;
import com.dorvaren.info.user.activity.AddBaoXianActivity;
import com.dorvaren.info.user.activity.BxOrderActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The me tab's car insurance quote: the form, its checks, the request stored and listed. */
public class InsuranceQuoteTest extends AppTest {

    /**
     * Clicks save and expects the latest toast to match, so each call names the next field the
     * form checks.
     */
    private static void save(AddBaoXianActivity activity, String toast) {
        click(activity, R.id.btn_save);
        assertEquals(toast, toast());
    }

    @Test
    public void quoteFormCheckedStoredAndListed() throws Exception {
        String openid = login("insure").getOpenId();
        AddBaoXianActivity activity = Robolectric.buildActivity(AddBaoXianActivity.class).setup().get();
        save(activity, "车牌号码不能为空!");

        // The plate is the first field checked on an empty form.
        click(activity, R.id.prefix_layout); // the plate keyboard: province, then the number
        View keyboard = popup();
        // Each key's tag pairs its province label with its character label. The first press picks
        // 京 as the prefix, and the next four give A, 1, 2 and 3, so the server stores A123 and the
        // list shows 京A123.
        for (String key : new String[]{"京/1", "甘/A", "京/1", "津/2", "沪/3"}) {
            keyboard.findViewWithTag(key).performClick();
        }
        save(activity, "车主姓名不能为空!");
        type(activity, R.id.name, "张三");
        // A six-digit mobile number is refused, while the eleven-digit one below passes on to the
        // licence photo checks.
        type(activity, R.id.mobile, "138000");
        save(activity, "手机号格式不正确!");
        type(activity, R.id.mobile, "13800000000");
        save(activity, "行驶证正本不能为空!");
        // The front photo is chosen from the gallery and the back is taken with the camera. Each
        // view's tag is set only once its upload has finished, so the test waits for the tags
        // before saving.
        choosePhoto(activity, R.id.photo_zm);
        waitFor(() -> activity.findViewById(R.id.photo_zm).getTag() != null);
        save(activity, "行驶证副本不能为空!");
        takePhoto(activity, R.id.photo_fm);
        waitFor(() -> activity.findViewById(R.id.photo_fm).getTag() != null);

        click(activity, R.id.btn_save);
        waitFor(activity::isFinishing);
        started(activity, BxOrderActivity.class);
        // The first stored request holds the bare plate, the front photo path from the view's tag,
        // and a back photo path the server placed under uploads/.
        JSONObject stored = post("/index/carserver/insurelist", "openid", openid).getJSONArray("list").getJSONObject(0);
        assertEquals("A123", stored.getString("plateNumber"));
        assertEquals(activity.findViewById(R.id.photo_zm).getTag(), stored.getString("photo_zm"));
        assertTrue(stored.getString("photo_fm").startsWith("uploads/"));

        ListView list = Robolectric.buildActivity(BxOrderActivity.class).setup().get().findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = row(list, 0);
        assertEquals("京A123", ((TextView) row.findViewById(R.id.canName)).getText().toString());
        assertEquals("张三", ((TextView) row.findViewById(R.id.name)).getText().toString());
    }
}
