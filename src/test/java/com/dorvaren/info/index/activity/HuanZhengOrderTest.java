/*
 * Drives the licence replacement order screen under Robolectric for a user who has one licence.
 * One test fills every photo slot, the area and the contact fields, pays, and then reads the
 * stored order back from the server to compare it with the screen and the WeChat pay request. The
 * other test taps pay on an incomplete form and reads the validation toast after each added field.
 */
package com.dorvaren.info.index.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvaren.info.R;
import com.dorvaren.info.index.CarsTest;
import com.dorvaren.info.main.model.Card;
import com.dorvaren.info.user.activity.BhzOrderActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class HuanZhengOrderTest extends CarsTest {
    private Card card;

    /**
     * Runs before each test, so both tests start with one licence on the account, and card is the
     * subject handed to the order screen.
     */
    @Before
    public void userWithLicence() throws Exception {
        card = addLicence();
    }

    @Test
    public void replacementShowsEachSampleBeforeItsPhotoThenGoesToWeChatPayAndAfterPayingToTheOrderList() throws Exception {
        ActivityController<AddHuanZhengActivity> controller = openOrder(AddHuanZhengActivity.class, card);
        AddHuanZhengActivity a = controller.get();
        assertEquals("110101199001011234", text(a, R.id.licensenumber));
        assertEquals("¥ 98.00", text(a, R.id.nianjianprice));
        assertEquals("(原价¥ 298.00)", text(a, R.id.nianjianprice1));
        // Child 1 of the popup list is the second option, and choosing it is expected to set the
        // type text to the damaged/lost replacement label.
        a.findViewById(R.id.cartype).performClick();
        ((ViewGroup) popup().findViewById(R.id.content_layout)).getChildAt(1).performClick();
        assertEquals("损毁换证/遗失补证", text(a, R.id.cartype));

        // These three arrays are parallel: index i pairs a photo slot with the tip title and
        // sample image it must show, so their orders have to stay in step.
        int[] photos = {R.id.photo_zm, R.id.photo_fm, R.id.xsz_zm, R.id.xsz_fm, R.id.clqzbxd_zp};
        String[] titles = {"身份证人像面", "身份证国徽面", "驾驶证正本", "驾驶证副本", "本人上半身照片"};
        int[] samples = {R.mipmap.sfz1, R.mipmap.sfz2, R.mipmap.yanglipic3, R.mipmap.jszfb, R.mipmap.ren};
        for (int i = 0; i < photos.length; i++) {
            View photo = a.findViewById(photos[i]);
            photo.performClick();
            View tip = popup();
            assertEquals(titles[i], ((TextView) tip.findViewById(R.id.tips_title)).getText().toString());
            // Compares resource ids, because the shadow records which resource the drawable was
            // created from.
            assertEquals(samples[i], shadowOf(((ImageView) tip.findViewById(R.id.tips_image_path)).getDrawable()).getCreatedFromResId());
            tip.findViewById(R.id.btn_sure).performClick();
            pickFromAlbum(a);
            // A non-null tag marks the slot as filled, and waiting here keeps the next slot's tip
            // popup from opening before this pick is done.
            waitFor(() -> photo.getTag() != null);
        }
        chooseArea(a.findViewById(R.id.area));
        type(a, R.id.name, "张三");
        type(a, R.id.mobile, "13800000000");
        type(a, R.id.address, "长安街1号");
        a.findViewById(R.id.btn_pay).performClick();
        PayReq pay = payRequest(a);

        // Reads the first entry of the user's replacement order list from the server, which must
        // hold type 2, the last slot's tag as its path, the chosen area text and the prepay id the
        // pay request carried.
        JSONObject order = post("/index/carserver/license_ajaxorderlist", "openid", user.getOpenId(),
                "unionid", user.getUnionId()).getJSONArray("data").getJSONObject(0);
        assertEquals("2", order.getString("type"));
        assertEquals(a.findViewById(R.id.clqzbxd_zp).getTag(), order.getString("clqzbxd_zp"));
        assertEquals("北京市市辖区东城区东华门街道", order.getString("area"));
        assertEquals(order.getString("prepayid"), pay.prepayId);

        // After payment, the screen held by the controller is expected to lead to the replacement
        // order list screen.
        paidOpens(controller, BhzOrderActivity.class);
    }

    @Test
    public void formIsCheckedBeforeOrdering() throws Exception {
        AddHuanZhengActivity a = openOrder(AddHuanZhengActivity.class, card).get();
        View pay = a.findViewById(R.id.btn_pay);
        pay.performClick();
        assertEquals("身份证人面像不能为空!", toast());
        // Filling the first four slots by tag moves the validation on to the fifth slot, the
        // upper-body photo.
        for (int id : new int[]{R.id.photo_zm, R.id.photo_fm, R.id.xsz_zm, R.id.xsz_fm}) {
            a.findViewById(id).setTag("uploads/" + id + ".jpg");
        }
        pay.performClick();
        assertEquals("本人上半身照不能为空!", toast());
        a.findViewById(R.id.clqzbxd_zp).setTag("uploads/5.jpg");
        // With all photos, a name and a mobile set but no area, the area choice is the next check
        // to fail.
        type(a, R.id.name, "张三");
        type(a, R.id.mobile, "13800000000");
        pay.performClick();
        assertEquals("请选择地区!", toast());
    }
}
