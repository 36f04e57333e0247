package com.dorvaren.info.index.activity;

import static com.dorvaren.info.index.activity.OrderSteps.chooseArea;
import static com.dorvaren.info.index.activity.OrderSteps.pickFromAlbum;
import static com.dorvaren.info.index.activity.OrderSteps.popup;
import static com.dorvaren.info.index.activity.OrderSteps.recordPay;
import static com.dorvaren.info.index.activity.OrderSteps.toast;
import static com.dorvaren.info.index.activity.OrderSteps.wechatAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvaren.info.AppTest;
import com.dorvaren.info.R;
import com.dorvaren.info.main.model.Car;
import com.dorvaren.info.user.activity.NjOrderActivity;
import com.dorvaren.info.user.model.User;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class NianJianOrderTest extends AppTest {
    private User user;
    private Car car;

    @Before
    public void userWithCar() throws Exception {
        user = login("nianjian-" + System.nanoTime());
        post("/index/carserver/add", "openid", user.getOpenId(), "unionid", user.getUnionId(), "prefix", "京",
                "plateNumber", "A12345", "model", "02", "vin", "123456", "engine", "654321", "mobile", "13800000000",
                "violationMsg", "1");
        JSONObject cars = post("/index/carserver/getcarlist", "openid", user.getOpenId(), "unionid", user.getUnionId());
        car = new Gson().fromJson(cars.getJSONArray("cars").getJSONObject(0).toString(), Car.class);
    }

    /** As the inspection tab opens it for the car of its banner, once the price has come. */
    private ActivityController<AddNianJianActivity> open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddNianJianActivity.class).putExtra("data", car);
        ActivityController<AddNianJianActivity> controller = Robolectric.buildActivity(AddNianJianActivity.class, intent).setup();
        TextView price = controller.get().findViewById(R.id.nianjianprice);
        waitFor(() -> price.length() > 0);
        return controller;
    }

    private static String text(AddNianJianActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private JSONObject lastOrder() throws Exception {
        return post("/index/carserver/examineOrderlist", "openid", user.getOpenId(), "unionid", user.getUnionId())
                .getJSONArray("list").getJSONObject(0);
    }

    @Test
    public void companyCarOrderGoesToWeChatPayAndAfterPayingToTheOrderList() throws Exception {
        ActivityController<AddNianJianActivity> controller = open();
        AddNianJianActivity a = controller.get();
        assertEquals("京A12345", text(a, R.id.carName));
        assertEquals("¥ 199.00", text(a, R.id.nianjianprice));
        assertEquals("(原价¥ 299.00)", text(a, R.id.nianjianprice1));
        assertTrue((((TextView) a.findViewById(R.id.nianjianprice1)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        View company = (View) a.findViewById(R.id.dwzzjg_zp).getParent();
        assertEquals(View.INVISIBLE, company.getVisibility());

        a.findViewById(R.id.cartype).performClick();
        ((ViewGroup) popup().getContentView().findViewById(R.id.content_layout)).getChildAt(1).performClick();
        assertEquals("单位车辆", text(a, R.id.cartype));
        assertEquals(View.VISIBLE, company.getVisibility());

        for (int id : new int[]{R.id.xsz_zm, R.id.xsz_fm, R.id.clqzbxd_zp, R.id.dwzzjg_zp}) {
            View photo = a.findViewById(id);
            photo.performClick();
            pickFromAlbum(a);
            waitFor(() -> photo.getTag() != null);
        }
        chooseArea(a.findViewById(R.id.area));
        assertEquals("北京市市辖区东城区东华门街道", text(a, R.id.area));
        ((TextView) a.findViewById(R.id.name)).setText("张三");
        ((TextView) a.findViewById(R.id.mobile)).setText("13800000000");
        ((TextView) a.findViewById(R.id.address)).setText("长安街1号");
        List<PayReq> pay = recordPay(a);
        a.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> !pay.isEmpty());

        JSONObject order = lastOrder();
        assertEquals("2", order.getString("cartype"));
        assertEquals(a.findViewById(R.id.dwzzjg_zp).getTag(), order.getString("dwzzjg_zp"));
        assertEquals(order.getString("prepayid"), pay.get(0).prepayId);
        assertEquals("Sign=WXPay", pay.get(0).packageValue);
        assertEquals("0", order.getString("ispay"));

        wechatAnswers(0);
        controller.pause().resume();
        assertEquals(NjOrderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void earlierOrderFillsTheFormAndKeepsItsType() throws Exception {
        post("/index/carserver/examine", "openid", user.getOpenId(), "unionid", user.getUnionId(), "carid", car.getId(),
                "cartype", "2", "xsz_zm", "uploads/1.jpg", "xsz_fm", "uploads/2.jpg", "clqzbxd_zp", "uploads/3.jpg",
                "dwzzjg_zp", "uploads/4.jpg", "name", "李四", "mobile", "13900000000", "area", "北京市", "address", "一号");
        AddNianJianActivity a = open().get();
        assertEquals("单位车辆", text(a, R.id.cartype));
        assertEquals("李四", text(a, R.id.name));
        assertEquals(View.VISIBLE, ((View) a.findViewById(R.id.dwzzjg_zp).getParent()).getVisibility());

        List<PayReq> pay = recordPay(a);
        a.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> !pay.isEmpty());
        assertEquals("2", lastOrder().getString("cartype"));
        assertEquals("uploads/4.jpg", lastOrder().getString("dwzzjg_zp"));
    }

    @Test
    public void formIsCheckedBeforeOrdering() throws Exception {
        AddNianJianActivity a = open().get();
        View pay = a.findViewById(R.id.btn_pay);
        pay.performClick();
        assertEquals("行驶证正本不能为空!", toast());
        for (int id : new int[]{R.id.xsz_zm, R.id.xsz_fm, R.id.clqzbxd_zp}) {
            a.findViewById(id).setTag("uploads/" + id + ".jpg");
        }
        ((TextView) a.findViewById(R.id.cartype)).setText("单位车辆");
        pay.performClick();
        assertEquals("组织结构代码不能为空!", toast());
        ((TextView) a.findViewById(R.id.cartype)).setText("个人车辆");
        ((TextView) a.findViewById(R.id.name)).setText("张三");
        ((TextView) a.findViewById(R.id.mobile)).setText("1380000000");
        pay.performClick();
        assertEquals("手机号格式不正确!", toast());
    }
}
