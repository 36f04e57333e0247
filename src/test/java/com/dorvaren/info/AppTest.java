package com.dorvaren.info;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvaren.info.common.utils.MD5;
import com.dorvaren.info.stub.StubServer;
import com.dorvaren.info.user.model.User;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests. Robolectric gives each test a new Application, but keeps static fields
 * within a run; the app's context singleton is pointed at the new Application before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static StubServer server;

    @Before
    public void freshAppContext() throws Exception {
        Field instance = DorvarenContext.class.getDeclaredField("mDemoContext");
        instance.setAccessible(true);
        instance.set(null, null);
        DorvarenContext.init(RuntimeEnvironment.getApplication());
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
}
