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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvaren.info.AppTest;
import com.dorvaren.info.R;
import com.dorvaren.info.main.model.Card;
import com.dorvaren.info.user.activity.BhzOrderActivity;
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

public class HuanZhengOrderTest extends AppTest {
    private User user;
    private Card card;

    @Before
    public void userWithLicence() throws Exception {
        user = login("huanzheng-" + System.nanoTime());
        post("/index/carserver/addLicense", "unionid", user.getUnionId(), "type", "C1",
                "licensenumber", "110101199001011234", "realname", "张三", "startdate", "2015-06-01");
        JSONObject licences = post("/index/carserver/getMyLicenses", "unionid", user.getUnionId());
        card = new Gson().fromJson(licences.getJSONArray("data").getJSONObject(0).toString(), Card.class);
    }

    /** As the hub opens it for the licence of its banner, once the fee has come. */
    private ActivityController<AddHuanZhengActivity> open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddHuanZhengActivity.class).putExtra("data", card);
        ActivityController<AddHuanZhengActivity> controller = Robolectric.buildActivity(AddHuanZhengActivity.class, intent).setup();
        TextView price = controller.get().findViewById(R.id.nianjianprice);
        waitFor(() -> price.length() > 0);
        return controller;
    }

    private static String text(AddHuanZhengActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void replacementShowsEachSampleBeforeItsPhotoThenGoesToWeChatPayAndAfterPayingToTheOrderList() throws Exception {
        ActivityController<AddHuanZhengActivity> controller = open();
        AddHuanZhengActivity a = controller.get();
        assertEquals("110101199001011234", text(a, R.id.licensenumber));
        assertEquals("¥ 98.00", text(a, R.id.nianjianprice));
        assertEquals("(原价¥ 298.00)", text(a, R.id.nianjianprice1));
        a.findViewById(R.id.cartype).performClick();
        ((ViewGroup) popup().getContentView().findViewById(R.id.content_layout)).getChildAt(1).performClick();
        assertEquals("损毁换证/遗失补证", text(a, R.id.cartype));

        int[] photos = {R.id.photo_zm, R.id.photo_fm, R.id.xsz_zm, R.id.xsz_fm, R.id.clqzbxd_zp};
        String[] titles = {"身份证人像面", "身份证国徽面", "驾驶证正本", "驾驶证副本", "本人上半身照片"};
        int[] samples = {R.mipmap.sfz1, R.mipmap.sfz2, R.mipmap.yanglipic3, R.mipmap.jszfb, R.mipmap.ren};
        for (int i = 0; i < photos.length; i++) {
            View photo = a.findViewById(photos[i]);
            photo.performClick();
            View tip = popup().getContentView();
            assertEquals(titles[i], ((TextView) tip.findViewById(R.id.tips_title)).getText().toString());
            assertEquals(samples[i], shadowOf(((ImageView) tip.findViewById(R.id.tips_image_path)).getDrawable()).getCreatedFromResId());
            tip.findViewById(R.id.btn_sure).performClick();
            pickFromAlbum(a);
            waitFor(() -> photo.getTag() != null);
        }
        chooseArea(a.findViewById(R.id.area));
        ((TextView) a.findViewById(R.id.name)).setText("张三");
        ((TextView) a.findViewById(R.id.mobile)).setText("13800000000");
        ((TextView) a.findViewById(R.id.address)).setText("长安街1号");
        List<PayReq> pay = recordPay(a);
        a.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> !pay.isEmpty());

        JSONObject order = post("/index/carserver/license_ajaxorderlist", "openid", user.getOpenId(),
                "unionid", user.getUnionId()).getJSONArray("data").getJSONObject(0);
        assertEquals("2", order.getString("type"));
        assertEquals(a.findViewById(R.id.clqzbxd_zp).getTag(), order.getString("clqzbxd_zp"));
        assertEquals("北京市市辖区东城区东华门街道", order.getString("area"));
        assertEquals(order.getString("prepayid"), pay.get(0).prepayId);

        wechatAnswers(0);
        controller.pause().resume();
        assertEquals(BhzOrderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void formIsCheckedBeforeOrdering() throws Exception {
        AddHuanZhengActivity a = open().get();
        View pay = a.findViewById(R.id.btn_pay);
        pay.performClick();
        assertEquals("身份证人面像不能为空!", toast());
        for (int id : new int[]{R.id.photo_zm, R.id.photo_fm, R.id.xsz_zm, R.id.xsz_fm}) {
            a.findViewById(id).setTag("uploads/" + id + ".jpg");
        }
        pay.performClick();
        assertEquals("本人上半身照不能为空!", toast());
        a.findViewById(R.id.clqzbxd_zp).setTag("uploads/5.jpg");
        ((TextView) a.findViewById(R.id.name)).setText("张三");
        ((TextView) a.findViewById(R.id.mobile)).setText("13800000000");
        pay.performClick();
        assertEquals("请选择地区!", toast());
    }
}
