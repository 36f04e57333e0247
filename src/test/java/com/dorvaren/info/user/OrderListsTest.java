/*
 * Tests four order lists: violations, fines, inspections and licence replacements. Each test
 * creates one unpaid order on the server by posting what another screen would send, or by calling
 * fine. openAndPay then opens the list, switches its state tabs, and pays the order. The request
 * handed to WeChat must carry the prepay id that the server's own listing holds for that order.
 * The inspection test also shows how a row looks once its order has been sent with a courier.
 */
package com.dorvaren.info.user;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvaren.info.AppTest;
import com.dorvaren.info.R;
import com.dorvaren.info.user.activity.BhzOrderActivity;
import com.dorvaren.info.user.activity.FkOrderActivity;
import com.dorvaren.info.user.activity.NjOrderActivity;
import com.dorvaren.info.user.activity.WzOrderActivity;
import com.dorvaren.info.user.adapter.NjOrderAdapter;
import com.dorvaren.info.user.model.NjOrder;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The me tab's order lists: an order another screen made shows under its tabs and is paid again. */
public class OrderListsTest extends AppTest {
    /**
     * Each test sets the openid before calling openAndPay, which uses it to query the server's
     * order list.
     */
    private String openid;

    /** Opens the list, checks its tabs, pays the unpaid order; returns the list on the unpaid tab. */
    private ListView openAndPay(Class<? extends Activity> screen, String listPath, String listKey) throws Exception {
        // The first tab shows the single order, state_2 shows none, and state_1 shows it again, so
        // the one order counts as unpaid.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        activity.findViewById(R.id.state_2).performClick(); // in progress: none
        waitFor(() -> list.getAdapter().getCount() == 0);
        activity.findViewById(R.id.state_1).performClick(); // unpaid
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = row(list, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.pay).getVisibility());
        row.findViewById(R.id.pay).performClick();
        // Clicking pay builds a WeChat PayReq, which payRequest returns.
        PayReq req = payRequest(activity);
        // type "0" lists the orders. The first order's prepayid must match the request, and
        // "Sign=WXPay" is the fixed package value of WeChat app payments.
        JSONObject order = post(listPath, "openid", openid, "type", "0").getJSONArray(listKey).getJSONObject(0);
        assertEquals(order.getString("prepayid"), req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        // The list is returned still on the unpaid tab, where every caller reads its first row.
        return list;
    }

    /**
     * Always reads from row 0, the single order each test creates.
     */
    private static String text(ListView list, int id) {
        return ((TextView) row(list, 0).findViewById(id)).getText().toString();
    }

    @Test
    public void violationOrders() throws Exception {
        openid = login("orders-wz").getOpenId();
        String carid = car(openid, "A12345");
        // Posting to paydo with the car's id creates the violation order the list then shows, with
        // a payable amount of 170.00.
        post("/index/carserver/paydo", "openid", openid, "carid", carid, "clbhs", "100102", "xszzp", "uploads/1.jpg",
                "jszzp", "uploads/2.jpg", "licenceNumber", "110101199001011234", "licenceCode", "123456789012",
                "name", "张三", "mobile", "13800000000");
        ListView list = openAndPay(WzOrderActivity.class, "/index/carserver/orderlist", "list");
        assertEquals("京A12345", text(list, R.id.carName));
        assertEquals("170.00", text(list, R.id.payAmount));
    }

    @Test
    public void fineOrders() throws Exception {
        openid = login("orders-fk").getOpenId();
        // The fine helper creates the order itself. Its 16-character decision code is listed with
        // status 待支付.
        fine(openid, "1100001234567890");
        ListView list = openAndPay(FkOrderActivity.class, "/index/carserver/ticketOrderlist", "list");
        assertEquals("1100001234567890", text(list, R.id.fineCode));
        assertEquals("待支付", text(list, R.id.paystatus));
    }

    @Test
    public void inspectionOrdersAndTheCourierOfASentOne() throws Exception {
        openid = login("orders-nj").getOpenId();
        String carid = car(openid, "A12345");
        post("/index/carserver/examine", "openid", openid, "carid", carid, "cartype", "1", "xsz_zm", "uploads/1.jpg",
                "xsz_fm", "uploads/2.jpg", "clqzbxd_zp", "uploads/3.jpg", "name", "张三", "mobile", "13800000000",
                "area", "北京市朝阳区", "address", "建国路1号");
        ListView list = openAndPay(NjOrderActivity.class, "/index/carserver/examineOrderlist", "list");
        assertEquals("京A12345", text(list, R.id.canName));
        NjOrderAdapter adapter = (NjOrderAdapter) list.getAdapter();
        // The courier line's parent stays hidden for an unpaid order.
        assertEquals(View.GONE, ((View) row(list, 0).findViewById(R.id.kuaidi).getParent()).getVisibility());

        // the server lists a sent order with ispay 8 and its courier
        adapter.getList().add(new Gson().fromJson("{\"ispay\":\"8\",\"kuaidi\":\"顺丰 SF1001\"}", NjOrder.class));
        View sent = row(list, 1);
        TextView kuaidi = sent.findViewById(R.id.kuaidi);
        assertEquals(View.VISIBLE, ((View) kuaidi.getParent()).getVisibility());
        assertEquals("顺丰 SF1001", kuaidi.getText().toString());
        assertEquals(View.GONE, sent.findViewById(R.id.pay).getVisibility());
    }

    @Test
    public void licenceOrders() throws Exception {
        openid = login("orders-bhz").getOpenId();
        // The licence is recorded first with its start date, which the replacement order's row
        // then shows.
        post("/index/carserver/addLicense", "openid", openid, "type", "1", "licensenumber", "110101199001011234",
                "realname", "张三", "startdate", "2015-03-01");
        post("/index/carserver/savehuanzheng", "openid", openid, "type", "1", "licensenumber", "110101199001011234",
                "photo_zm", "uploads/1.jpg", "photo_fm", "uploads/2.jpg", "xsz_zm", "uploads/3.jpg", "xsz_fm", "uploads/4.jpg",
                "clqzbxd_zp", "uploads/5.jpg", "name", "张三", "mobile", "13800000000", "area", "北京市朝阳区", "address", "建国路1号");
        // This listing returns its orders under "data" rather than "list".
        ListView list = openAndPay(BhzOrderActivity.class, "/index/carserver/license_ajaxorderlist", "data");
        assertEquals("110101199001011234", text(list, R.id.licensenumber));
        assertEquals("2015-03-01", text(list, R.id.startdate));
    }
}
