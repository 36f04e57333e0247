package com.dorvaren.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvaren.info.common.utils.MD5;
import com.dorvaren.info.stub.StubServer;
import com.dorvaren.info.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.dorvaren.info.user.model.User;
import com.dorvaren.info.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests. Robolectric gives each test a new Application, but keeps static fields
 * within a run; the app's context singleton is pointed at the new Application before each test.
 * WeChat is installed, so the SDK hands it the app's requests; the tests play its answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final String WECHAT = "com.tencent.mm";
    private static StubServer server;

    @Before
    public void freshAppContext() throws Exception {
        Field instance = DorvarenContext.class.getDeclaredField("mDemoContext");
        instance.setAccessible(true);
        instance.set(null, null);
        DorvarenContext.init(RuntimeEnvironment.getApplication());
    }

    /** A WeChat the SDK can hand a request to (it reads the pay entry from WeChat's meta-data). */
    @Before
    public void installWeChat() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = WECHAT;
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = WECHAT;
        wx.applicationInfo.metaData = new Bundle();
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WECHAT + ".PayUI");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    /** Idles the main looper until done holds (xUtils answers on its own threads), at most 10 s. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Starts the server stand-in once, on loopback, and points the app at it. */
    protected static void useServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("dorvaren.server", server.url());
    }

    /** Signs a user in with the server's getOpenid and stores it as LoginActivity does. */
    protected static User login(String code) throws Exception {
        String data = post("/index/carserver/getOpenid", "code", code).getString("data");
        User user = new Gson().fromJson(data, User.class);
        user.setCode(code);
        DorvarenContext.getInstance().setCurrentUser(user, new Gson().toJson(user));
        return user;
    }

    /** Form-posts to the server stand-in, t and sign added, as another screen would. */
    protected static JSONObject post(String path, String... keyValues) throws Exception {
        useServer();
        String t = String.valueOf(System.currentTimeMillis());
        StringBuilder body = new StringBuilder("t=" + t + "&sign=" + MD5.hexMD5(t));
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append('&').append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8.name()));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A fine ticket taken in as the fines screen does: an unpaid order. */
    protected static void fine(String openid, String fineCode) throws Exception {
        post("/index/carserver/ticket_confirm", "openid", openid, "fineAmount", "200", "fineDate", "2024-01-02",
                "fineCode", fineCode, "prefix", "京", "plateNumber", "A12345", "fineName", "张三",
                "mobile", "13800000000", "ticketImage", "uploads/1.jpg");
    }

    /** A car added as the add-car screen does (vin and engine those held for 京A12345). */
    protected static String car(String openid, String plate) throws Exception {
        return post("/index/carserver/add", "openid", openid, "prefix", "京", "plateNumber", plate, "model", "小型汽车",
                "vin", "183456", "engine", "A83721", "mobile", "13800000000", "violationMsg", "1").getString("id");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Row i of a list, as the list's adapter draws it. */
    protected static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** The latest toast's text (WinToast shows its own view), "" before any. */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** The content of the popup shown once its 200 ms delay has passed. */
    protected static View popup() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** Checks the screen the activity started next and returns its intent. */
    protected static Intent started(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A 40x30 picture, as the camera or the album gives it. */
    protected static byte[] picture() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The picture in a file, as the album holds it. */
    protected static String photoFile() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        return Files.write(file.toPath(), picture()).toString();
    }

    /** With the picture popup showing: picks a photo from the album (the picture chooser, one picture). */
    protected static void pickFromAlbum(Activity activity) throws IOException {
        popup().findViewById(R.id.photo_album).performClick();
        Intent chooser = started(activity, ChoosePictureActivity.class);
        assertEquals(1, chooser.getIntExtra("max", 0));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("data", new ArrayList<>(Collections.singletonList(photoFile()))));
    }

    /** Taps the image view and picks a photo from the album for it. */
    protected static void choosePhoto(Activity activity, int image) throws IOException {
        click(activity, image);
        pickFromAlbum(activity);
    }

    /** Taps the image view and takes a photo with the camera: the camera writes it to the given output. */
    protected static void takePhoto(Activity activity, int image) {
        click(activity, image);
        popup().findViewById(R.id.take_picture).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                () -> new ByteArrayInputStream(picture()));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** The pay request the screen handed WeChat through the SDK, once the server has answered. */
    protected static PayReq payRequest(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WECHAT, sent.getComponent().getPackageName());
        PayReq req = new PayReq();
        req.fromBundle(sent.getExtras());
        return req;
    }

    /** WeChat's answer as it starts the app's entry screen: the response's bundle and the extras the SDK checks. */
    protected static Intent weChatAnswer(Class<? extends Activity> entry, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return new Intent(RuntimeEnvironment.getApplication(), entry).putExtras(bundle)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT).putExtra(ConstantsAPI.APP_PACKAGE, WECHAT)
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(null, Build.SDK_INT, WECHAT));
    }

    /** WeChat's answer to a pay request, given to WXPayEntryActivity; returns that screen. */
    protected static Activity payAnswer(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return Robolectric.buildActivity(WXPayEntryActivity.class, weChatAnswer(WXPayEntryActivity.class, resp)).setup().get();
    }

    /** WeChat pays while the screen waits below it; back on top, the screen opens its order list and closes. */
    protected static void paidOpens(ActivityController<? extends Activity> controller, Class<?> orders) {
        controller.pause();
        payAnswer(BaseResp.ErrCode.ERR_OK);
        assertEquals("支付成功!", toast());
        controller.resume();
        started(controller.get(), orders);
        assertTrue(controller.get().isFinishing());
    }
}
