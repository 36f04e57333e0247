package com.dorvaren.info.index.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvaren.info.R;
import com.dorvaren.info.index.CarsTest;
import com.dorvaren.info.main.model.Car;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class CarListActivityTest extends CarsTest {

    @Test
    public void rowsEditModeDeleteAndQuery() throws Exception {
        Car good = seed("京", "A12345", VIN, ENGINE, "2");
        seed("沪", "B67890", "000000", "X", "2"); // not the plate's vin and engine
        CarListActivity activity = Robolectric.buildActivity(CarListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.car_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        View first = row(list, 0), second = row(list, 1);
        assertEquals("京A12345", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals("违章4条 扣12分 罚款750元", ((TextView) first.findViewById(R.id.tips)).getText().toString());
        TextView failed = second.findViewById(R.id.tips);
        assertEquals("车辆信息有误,请核对车架号和发动机号", failed.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.red), failed.getCurrentTextColor());

        first.findViewById(R.id.btn_search).performClick();
        assertEquals(good.getId(), ((Car) started(activity, WeiZhangActivity.class).getSerializableExtra("data")).getId());
        ((View) activity.findViewById(R.id.btn_add_car).getParent()).performClick();
        assertEquals(111, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        ((View) activity.findViewById(R.id.btn_edit_car).getParent()).performClick();
        assertEquals("取消编辑", text(activity, R.id.btn_edit_car));
        first = row(list, 0);
        assertEquals(View.GONE, first.findViewById(R.id.btn_search).getVisibility());
        first.findViewById(R.id.btn_edit).performClick();
        assertEquals(good.getId(), ((Car) started(activity, EditCarActivity.class).getSerializableExtra("data")).getId());
        row(list, 1).findViewById(R.id.btn_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定删除此车辆吗?", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.findViewById(R.id.positive_button).performClick();
        waitFor(() -> "删除成功".equals(toast()));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, cars().length());
        assertEquals("action_message_refresh_car_list",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        ((View) activity.findViewById(R.id.btn_edit_car).getParent()).performClick();
        assertEquals("编辑车辆", text(activity, R.id.btn_edit_car));
    }

    @Test
    public void listEmptiedElsewhereIsClearedOnReturn() throws Exception {
        Car car = seed("京", "A12345", VIN, ENGINE, "2");
        ActivityController<CarListActivity> controller = Robolectric.buildActivity(CarListActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.car_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        post("/index/carserver/del", "unionid", user.getUnionId(), "id", car.getId()); // deleted on the edit screen
        controller.pause().stop().restart();
        waitFor(() -> list.getAdapter().getCount() == 0);
    }
}
