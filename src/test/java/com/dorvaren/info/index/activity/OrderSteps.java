package com.dorvaren.info.index.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvaren.info.R;
import com.dorvaren.info.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.dorvaren.info.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Steps the inspection and licence replacement orders share: popups, photos, the address, WeChat pay. */
final class OrderSteps {

    /** The popup shown once its 200 ms delay has passed. */
    static PopupWindow popup() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    /** With the picture popup showing: picks a photo from the album; the screen zips and uploads it. */
    static void pickFromAlbum(Activity activity) throws Exception {
        popup().getContentView().findViewById(R.id.photo_album).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Assert.assertEquals(ChoosePictureActivity.class.getName(), chooser.getComponent().getClassName());
        Assert.assertEquals(1, chooser.getIntExtra("max", 0));
        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", paths));
    }

    /** The text of the latest toast (WinToast shows its own view). */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** Takes the first region of each address wheel. */
    static void chooseArea(View area) {
        area.performClick();
        popup().getContentView().findViewById(R.id.btn_myinfo_sure).performClick();
    }

    /** Puts a recorder in place of the screen's WeChat api (WeChat isn't here); it keeps what is sent. */
    static List<PayReq> recordPay(Activity activity) throws Exception {
        List<PayReq> sent = new ArrayList<>();
        Field api = activity.getClass().getDeclaredField("api");
        api.setAccessible(true);
        api.set(activity, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((PayReq) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? true : null;
                }));
        return sent;
    }

    /** Plays WeChat's part: its pay answer arrives at WXPayEntryActivity as the SDK sends it. */
    static void wechatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
        Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
    }

    private OrderSteps() {
    }
}
