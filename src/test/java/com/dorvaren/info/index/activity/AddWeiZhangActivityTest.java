package com.dorvaren.info.index.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class AddWeiZhangActivityTest extends CarsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String carid;

    /** WeChat installed: its manifest names the entry that takes pay requests. */
    @Before
    public void weChatInstalled() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /** The order screen of the given violations of the user's car, filled in but for the photos. */
    private ActivityController<AddWeiZhangActivity> order(String clbhs) throws Exception {
        carid = carid != null ? carid : seed("京", "A12345", VIN, ENGINE, "2").getId();
        Intent intent = new Intent(app, AddWeiZhangActivity.class).putExtra("carid", carid).putExtra("clbhs", clbhs);
        ActivityController<AddWeiZhangActivity> controller = Robolectric.buildActivity(AddWeiZhangActivity.class, intent).setup();
        Activity activity = controller.get();
        ListView list = activity.findViewById(R.id.illegals_list);
        waitFor(() -> list.getAdapter().getCount() == clbhs.split(",").length);
        type(activity, R.id.licenceNumber, "110101199001011234");
        type(activity, R.id.licenceCode, "110100123456");
        type(activity, R.id.name, "张三");
        type(activity, R.id.mobile, "13800000000");
        return controller;
    }

    /** As the two uploads leave the photo views. */
    private static AddWeiZhangActivity uploaded(AddWeiZhangActivity activity) {
        activity.findViewById(R.id.xszzp).setTag("uploads/a.jpg");
        activity.findViewById(R.id.jszzp).setTag("uploads/b.jpg");
        return activity;
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The PayReq the screen handed to WeChat's SDK, read back from the intent the SDK sent WeChat. */
    private PayReq sentToWeChat() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        PayReq req = new PayReq();
        req.fromBundle(intent.getExtras());
        return req;
    }

    /** WeChat's answer: the response's fields in the intent, sent the way WeChat's side of the SDK sends them. */
    private void weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        MMessageActV2.send(app, args);
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    @Test
    public void photosFormPayAndOrderList() throws Exception {
        ActivityController<AddWeiZhangActivity> controller = order("100101,100102");
        AddWeiZhangActivity activity = controller.get();
        assertEquals("京A12345", text(activity, R.id.carName));
        assertEquals("¥350.00", text(activity, R.id.fkje));
        assertEquals("¥400.00", text(activity, R.id.heji2));
        assertEquals("(2)", text(activity, R.id.length));
        click(activity, R.id.btn_take);
        assertEquals("行驶证正面照片不能为空!", toast());

        click(activity, R.id.xszzp); // chosen from the album
        popup().findViewById(R.id.photo_album).performClick();
        Intent choose = started(activity, ChoosePictureActivity.class);
        assertEquals(1, choose.getIntExtra("max", 0));
        File photo = new File(app.getCacheDir(), "licence.png");
        Files.write(photo.toPath(), png());
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("data", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        waitFor(() -> activity.findViewById(R.id.xszzp).getTag() != null);
        click(activity, R.id.jszzp); // taken with the camera
        popup().findViewById(R.id.take_picture).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(output, () -> new ByteArrayInputStream(png()));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> activity.findViewById(R.id.jszzp).getTag() != null);

        click(activity, R.id.btn_take); // the server tells of the points first, then the screen pays
        TextView notice = dialog(R.id.sure).findViewById(R.id.message);
        assertEquals("办理后将扣除驾驶证3分,确认后支付", notice.getText().toString());
        dialog(R.id.sure).findViewById(R.id.sure).performClick();
        PayReq req = sentToWeChat();
        assertEquals("YOUR_WECHAT_APP_ID", req.appId);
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
        AddWeiZhangActivity activity = uploaded(order("100102").get()); // no points: straight to WeChat
        click(activity, R.id.btn_take);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("YOUR_WECHAT_APP_ID", sentToWeChat().appId);
        click(activity, R.id.btn_take); // already ordered and not paid
        dialog(R.id.sure).findViewById(R.id.sure).performClick();
        started(activity, WzOrderActivity.class);
        assertTrue(activity.isFinishing());

        click(uploaded(order("100104").get()), R.id.btn_take); // not handled online
        waitFor(() -> "所选违章暂不支持代办,请联系客服".equals(toast()));
    }
}
