package com.dorvaren.info.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvaren.info.R;
import com.dorvaren.info.user.activity.AddBaoXianActivity;
import com.dorvaren.info.user.activity.BxOrderActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The me tab's car insurance quote: the form, its checks, the request stored and listed. */
public class InsuranceQuoteTest extends UserAppTest {

    private static void save(AddBaoXianActivity activity, String toast) {
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(toast, toast());
    }

    @Test
    public void quoteFormCheckedStoredAndListed() throws Exception {
        String openid = login("insure").getOpenId();
        AddBaoXianActivity activity = Robolectric.buildActivity(AddBaoXianActivity.class).setup().get();
        save(activity, "车牌号码不能为空!");

        activity.findViewById(R.id.prefix_layout).performClick(); // the plate keyboard: province, then the number
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (String key : new String[]{"京/1", "甘/A", "京/1", "津/2", "沪/3"}) {
            keyboard.findViewWithTag(key).performClick();
        }
        save(activity, "车主姓名不能为空!");
        ((EditText) activity.findViewById(R.id.name)).setText("张三");
        ((EditText) activity.findViewById(R.id.mobile)).setText("138000");
        save(activity, "手机号格式不正确!");
        ((EditText) activity.findViewById(R.id.mobile)).setText("13800000000");
        save(activity, "行驶证正本不能为空!");
        choosePhoto(activity, R.id.photo_zm);
        waitFor(() -> activity.findViewById(R.id.photo_zm).getTag() != null);
        save(activity, "行驶证副本不能为空!");
        takePhoto(activity, R.id.photo_fm);
        waitFor(() -> activity.findViewById(R.id.photo_fm).getTag() != null);

        activity.findViewById(R.id.btn_save).performClick();
        waitFor(activity::isFinishing);
        assertEquals(BxOrderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        JSONObject stored = post("/index/carserver/insurelist", "openid", openid).getJSONArray("list").getJSONObject(0);
        assertEquals("A123", stored.getString("plateNumber"));
        assertEquals(activity.findViewById(R.id.photo_zm).getTag(), stored.getString("photo_zm"));
        assertTrue(stored.getString("photo_fm").startsWith("uploads/"));

        ListView list = Robolectric.buildActivity(BxOrderActivity.class).setup().get().findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("京A123", ((TextView) row.findViewById(R.id.canName)).getText().toString());
        assertEquals("张三", ((TextView) row.findViewById(R.id.name)).getText().toString());
    }
}
