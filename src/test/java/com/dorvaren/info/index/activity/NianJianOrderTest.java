/*
 * Exercises the annual inspection order screen for a seeded car. Choosing the company car type
 * reveals an extra photo slot, and a complete form leads to a WeChat pay request whose prepay id
 * matches the stored order. An earlier order placed on the server pre-fills the form and keeps its
 * car type on the next order, and an incomplete form reports the first missing or malformed field.
 * lastOrder reads the first inspection order back from the server, so each test compares the
 * screen with the stored state.
 */
package com.dorvaren.info.index.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvaren.info.R;
import com.dorvaren.info.index.CarsTest;
import com.dorvaren.info.main.model.Car;
import com.dorvaren.info.user.activity.NjOrderActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class NianJianOrderTest extends CarsTest {
    private Car car;

    @Before
    public void userWithCar() throws Exception {
        // Each test starts with one car, which is the subject passed to the order screen.
        car = seed("京", "A12345", "123456", "654321", "1");
    }

    private JSONObject lastOrder() throws Exception {
        // The inspection order list keeps its entries under list, while the replacement order list
        // keeps them under data.
        return post("/index/carserver/examineOrderlist", "openid", user.getOpenId(), "unionid", user.getUnionId())
                .getJSONArray("list").getJSONObject(0);
    }

    @Test
    public void companyCarOrderGoesToWeChatPayAndAfterPayingToTheOrderList() throws Exception {
        ActivityController<AddNianJianActivity> controller = openOrder(AddNianJianActivity.class, car);
        AddNianJianActivity a = controller.get();
        assertEquals("京A12345", text(a, R.id.carName));
        assertEquals("¥ 199.00", text(a, R.id.nianjianprice));
        assertEquals("(原价¥ 299.00)", text(a, R.id.nianjianprice1));
        // The original price is shown struck through, and the check masks out only that paint
        // flag.
        assertTrue((((TextView) a.findViewById(R.id.nianjianprice1)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // The company photo slot's parent row is the view that is hidden or shown, and INVISIBLE
        // keeps its space while the personal type is chosen.
        View company = (View) a.findViewById(R.id.dwzzjg_zp).getParent();
        assertEquals(View.INVISIBLE, company.getVisibility());

        // Child 1 is the company car option, and picking it makes the organisation code photo row
        // visible.
        a.findViewById(R.id.cartype).performClick();
        ((ViewGroup) popup().findViewById(R.id.content_layout)).getChildAt(1).performClick();
        assertEquals("单位车辆", text(a, R.id.cartype));
        assertEquals(View.VISIBLE, company.getVisibility());

        // All four slots, including the company one, get a tag before paying, and each pick is
        // waited on before the next one starts.
        for (int id : new int[]{R.id.xsz_zm, R.id.xsz_fm, R.id.clqzbxd_zp, R.id.dwzzjg_zp}) {
            choosePhoto(a, id);
            waitFor(() -> a.findViewById(id).getTag() != null);
        }
        chooseArea(a.findViewById(R.id.area));
        assertEquals("北京市市辖区东城区东华门街道", text(a, R.id.area));
        type(a, R.id.name, "张三");
        type(a, R.id.mobile, "13800000000");
        type(a, R.id.address, "长安街1号");
        a.findViewById(R.id.btn_pay).performClick();
        PayReq pay = payRequest(a);

        JSONObject order = lastOrder();
        // Company cars are stored as cartype 2, and ispay is still 0 right after the pay request.
        assertEquals("2", order.getString("cartype"));
        assertEquals(a.findViewById(R.id.dwzzjg_zp).getTag(), order.getString("dwzzjg_zp"));
        assertEquals(order.getString("prepayid"), pay.prepayId);
        // Sign=WXPay is the fixed package value of a WeChat app payment request.
        assertEquals("Sign=WXPay", pay.packageValue);
        assertEquals("0", order.getString("ispay"));

        paidOpens(controller, NjOrderActivity.class);
    }

    @Test
    public void earlierOrderFillsTheFormAndKeepsItsType() throws Exception {
        // Places an order directly on the server, so the screen opens with an earlier company
        // order to copy from.
        post("/index/carserver/examine", "openid", user.getOpenId(), "unionid", user.getUnionId(), "carid", car.getId(),
                "cartype", "2", "xsz_zm", "uploads/1.jpg", "xsz_fm", "uploads/2.jpg", "clqzbxd_zp", "uploads/3.jpg",
                "dwzzjg_zp", "uploads/4.jpg", "name", "李四", "mobile", "13900000000", "area", "北京市", "address", "一号");
        AddNianJianActivity a = openOrder(AddNianJianActivity.class, car).get();
        assertEquals("单位车辆", text(a, R.id.cartype));
        assertEquals("李四", text(a, R.id.name));
        assertEquals(View.VISIBLE, ((View) a.findViewById(R.id.dwzzjg_zp).getParent()).getVisibility());

        // Paying without touching the form shows that the copied fields, including the company
        // photo, are enough for a new order of the same type.
        a.findViewById(R.id.btn_pay).performClick();
        payRequest(a);
        assertEquals("2", lastOrder().getString("cartype"));
        assertEquals("uploads/4.jpg", lastOrder().getString("dwzzjg_zp"));
    }

    @Test
    public void formIsCheckedBeforeOrdering() throws Exception {
        AddNianJianActivity a = openOrder(AddNianJianActivity.class, car).get();
        View pay = a.findViewById(R.id.btn_pay);
        pay.performClick();
        assertEquals("行驶证正本不能为空!", toast());
        for (int id : new int[]{R.id.xsz_zm, R.id.xsz_fm, R.id.clqzbxd_zp}) {
            a.findViewById(id).setTag("uploads/" + id + ".jpg");
        }
        // Only the type text is set here, and that alone is enough for the validation to require
        // the company photo.
        type(a, R.id.cartype, "单位车辆");
        pay.performClick();
        assertEquals("组织结构代码不能为空!", toast());
        type(a, R.id.cartype, "个人车辆");
        type(a, R.id.name, "张三");
        // This number has ten digits, one fewer than the number used elsewhere in these tests, so
        // the format check fails.
        type(a, R.id.mobile, "1380000000");
        pay.performClick();
        assertEquals("手机号格式不正确!", toast());
    }
}
