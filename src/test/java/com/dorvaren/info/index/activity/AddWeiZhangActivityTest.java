package com.dorvaren.info.index.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvaren.info.R;
import com.dorvaren.info.index.CarsTest;
import com.dorvaren.info.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.dorvaren.info.user.activity.WzOrderActivity;
import com.dorvaren.info.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class AddWeiZhangActivityTest extends CarsTest {

    private String carid;

    /** The order screen of the given violations of the user's car, as the query screen starts it. */
    private ActivityController<AddWeiZhangActivity> order(String clbhs) throws Exception {
        carid = carid != null ? carid : seed("京", "A12345", VIN, ENGINE, "2").getId();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddWeiZhangActivity.class)
                .putExtra("carid", carid).putExtra("clbhs", clbhs);
        ActivityController<AddWeiZhangActivity> controller = Robolectric.buildActivity(AddWeiZhangActivity.class, intent).setup();
        ListView list = controller.get().findViewById(R.id.illegals_list);
        waitFor(() -> list.getAdapter().getCount() == clbhs.split(",").length);
        return controller;
    }

    private static void fill(Activity activity) {
        int[] ids = {R.id.licenceNumber, R.id.licenceCode, R.id.name, R.id.mobile};
        String[] values = {"110101199001011234", "110100123456", "张三", "13800000000"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        }
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** WeChat installed: its manifest names the entry that takes pay requests. */
    @Before
    public void weChatInstalled() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** The PayReq the screen handed to WeChat's SDK, read back from the intent the SDK sent WeChat. */
    private static PayReq sentToWeChat() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        PayReq req = new PayReq();
        req.fromBundle(intent.getExtras());
        return req;
    }

    /** WeChat's answer to the app: the response's fields in the intent, as WeChat sends them. */
    private static void weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
    }

    @Test
    public void photosFormPayAndOrderList() throws Exception {
        ActivityController<AddWeiZhangActivity> controller = order("100101,100102");
        AddWeiZhangActivity activity = controller.get();
        assertEquals("京A12345", text(activity, R.id.carName));
        assertEquals("¥350.00", text(activity, R.id.fkje));
        assertEquals("¥50.00", text(activity, R.id.fwf));
        assertEquals("¥400.00", text(activity, R.id.heji2));
        assertEquals("(2)", text(activity, R.id.length));
        fill(activity);
        click(activity, R.id.btn_take);
        assertEquals("行驶证正面照片不能为空!", toast());

        click(activity, R.id.xszzp); // chosen from the album
        popup().findViewById(R.id.photo_album).performClick();
        Intent choose = started(activity, ChoosePictureActivity.class);
        assertEquals(1, choose.getIntExtra("max", 0));
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "licence.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(png());
        }
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(photo.getPath());
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", chosen));
        waitFor(() -> activity.findViewById(R.id.xszzp).getTag() != null);

        click(activity, R.id.jszzp); // taken with the camera
        popup().findViewById(R.id.take_picture).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(output, () -> new ByteArrayInputStream(png()));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> activity.findViewById(R.id.jszzp).getTag() != null);
        assertTrue(activity.findViewById(R.id.jszzp).getTag().toString().startsWith("uploads/"));

        click(activity, R.id.btn_take); // the server tells of the points first
        Dialog notice = dialog(R.id.sure);
        assertEquals("办理后将扣除驾驶证3分,确认后支付", ((TextView) notice.findViewById(R.id.message)).getText().toString());
        notice.findViewById(R.id.sure).performClick();
        PayReq req = sentToWeChat();
        assertEquals("YOUR_WECHAT_APP_ID", req.appId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertTrue(req.prepayId.startsWith("wx") && !req.sign.isEmpty());

        controller.pause();
        weChatAnswers(PayResp.ErrCode.ERR_OK);
        assertEquals("支付成功!", toast());
        controller.resume();
        started(activity, WzOrderActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverAnswersPayAtOnceSendToOrdersOrRefuse() throws Exception {
        AddWeiZhangActivity activity = order("100102").get(); // no points: straight to WeChat
        activity.findViewById(R.id.xszzp).setTag("uploads/a.jpg"); // as the uploads leave them
        activity.findViewById(R.id.jszzp).setTag("uploads/b.jpg");
        fill(activity);
        click(activity, R.id.btn_take);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("YOUR_WECHAT_APP_ID", sentToWeChat().appId);

        click(activity, R.id.btn_take); // already ordered and not paid
        dialog(R.id.sure).findViewById(R.id.sure).performClick();
        started(activity, WzOrderActivity.class);
        assertTrue(activity.isFinishing());

        AddWeiZhangActivity other = order("100104").get(); // not handled online
        other.findViewById(R.id.xszzp).setTag("uploads/a.jpg");
        other.findViewById(R.id.jszzp).setTag("uploads/b.jpg");
        fill(other);
        click(other, R.id.btn_take);
        waitFor(() -> "所选违章暂不支持代办,请联系客服".equals(toast()));
    }
}
