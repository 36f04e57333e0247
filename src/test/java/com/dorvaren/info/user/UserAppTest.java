package com.dorvaren.info.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.dorvaren.info.AppTest;
import com.dorvaren.info.R;
import com.dorvaren.info.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.dorvaren.info.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the user and vip screens' tests. It plays WeChat's part in paying: installed, WeChat takes
 * the pay request; then it answers.
 */
public abstract class UserAppTest extends AppTest {
    private static final String PACKAGE = "com.tencent.mm";
    private static final byte[] PHOTO = "photo".getBytes(); // Robolectric's pictures need no real image

    /** A WeChat the SDK can hand a pay request to (it reads the pay entry from WeChat's meta-data). */
    @Before
    public void installWeChat() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = PACKAGE;
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = PACKAGE;
        wx.applicationInfo.metaData = new Bundle();
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PACKAGE + ".PayUI");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    /** The pay request the activity sent to WeChat. */
    public static PayReq payRequest(Activity activity) {
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PACKAGE, sent.getComponent().getPackageName());
        PayReq req = new PayReq();
        req.fromBundle(sent.getExtras());
        return req;
    }

    /** The text of the latest toast (WinToast's own view). */
    public static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** A fine ticket taken in as the fines screen does: an unpaid order. */
    public static void fine(String openid, String fineCode) throws Exception {
        post("/index/carserver/ticket_confirm", "openid", openid, "fineAmount", "200", "fineDate", "2024-01-02",
                "fineCode", fineCode, "prefix", "京", "plateNumber", "A12345", "fineName", "张三",
                "mobile", "13800000000", "ticketImage", "uploads/1.jpg");
    }

    /** A car added as the add-car screen does (vin and engine those held for 京A12345). */
    public static String car(String openid, String plate) throws Exception {
        return post("/index/carserver/add", "openid", openid, "prefix", "京", "plateNumber", plate, "model", "小型汽车",
                "vin", "183456", "engine", "A83721", "mobile", "13800000000", "violationMsg", "1").getString("id");
    }

    /** Taps the image view and, in the picture popup, the given choice; returns the screen started. */
    private static Intent choose(Activity activity, int image, int choice) {
        activity.findViewById(image).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Picks a photo from the album (the picture chooser, one picture) for the image view. */
    public static void choosePhoto(Activity activity, int image) throws IOException {
        Intent chooser = choose(activity, image, R.id.photo_album);
        assertEquals(ChoosePictureActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals(1, chooser.getIntExtra("max", 0));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("data", new ArrayList<>(Collections.singletonList(
                        Files.write(Files.createTempFile("photo", ".png"), PHOTO).toString()))));
    }

    /** Takes a photo with the camera for the image view: the camera writes it to the given output. */
    public static void takePhoto(Activity activity, int image) throws IOException {
        Intent camera = choose(activity, image, R.id.take_picture);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(camera.getParcelableExtra("output"),
                () -> new ByteArrayInputStream(PHOTO));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** WeChat's answer to a pay request, as it starts the app's pay entry. */
    public static Intent weChatAnswer(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        resp.toBundle(b);
        int sdk = 638058496;
        return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", PACKAGE)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, sdk, PACKAGE));
    }
}
