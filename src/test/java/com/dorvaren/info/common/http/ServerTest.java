/*
 * Checks the HTTP layer against the test server selected through ServerConfig. It sends a signed
 * post and a file upload through HttpManager, and a synchronous post whose answer is compared with
 * the login for the same code. It also checks ResultCallback2 when its own handler throws, and
 * ServerConfig falling back to the app cache folder when the external folder cannot be created.
 * The answers of the two asynchronous calls are gathered into one array, and the test waits until
 * both have arrived.
 */
package com.dorvaren.info.common.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Environment;

import com.dorvaren.info.AppTest;
import com.dorvaren.info.R;
import com.dorvaren.info.common.config.ServerConfig;
import com.dorvaren.info.common.constant.ServerConstant;
import com.dorvaren.info.common.utils.MD5;
import com.dorvaren.info.user.model.User;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.xutils.http.RequestParams;

/** The app's requests go to the server that ServerConfig points at, and their answers to the screens. */
public class ServerTest extends AppTest {

    @Test
    public void signedPostsAndUploadsGoToTheServerSetInServerConfig() throws Exception {
        useServer();
        User user = login("http-classes");
        // Slot 0 takes the vinlen answer and slot 1 the upload answer; both requests are in flight
        // together, so the test waits for both slots.
        JSONObject[] got = new JSONObject[2];
        String t = String.valueOf(System.currentTimeMillis());
        // The signature passed with the timestamp is the MD5 hex of that same timestamp.
        HttpManager.IndexHttp().getVinlen("川A24680", t, MD5.hexMD5(t), new ResultCallback(null) {
            @Override
            public void onSuccess(JSONObject result) {
                got[0] = result;
            }
        });
        File file = File.createTempFile("pic", ".jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        HttpManager.IndexHttp().upload(user.getOpenId(), user.getUnionId(), file.getPath(), new ResultCallback(null) {
            @Override
            public void onSuccess(JSONObject result) {
                got[1] = result;
            }
        });
        waitFor(() -> got[0] != null && got[1] != null);
        assertEquals(4, got[0].getInt("vinlen"));
        // The upload answer holds a relative path; HOST_IMAGE plus that path, resolved through
        // ServerConfig.url, must serve back the three bytes written.
        try (InputStream in = new URL(ServerConfig.url(ServerConstant.HOST_IMAGE + got[1].getString("url"))).openStream()) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
    }

    @Test
    public void syncPostSendsItsParametersAsThePostDoes() throws Exception {
        useServer();
        Map<String, String> entity = new HashMap<>();
        entity.put("code", "sync-post");
        String answer = new Http().postSync(new RequestParams("https://app.vehicleinfo.example/index/carserver/getOpenid"), entity);
        // The answer's data parses as a User, whose openId must match what login gives for the
        // same code, showing the code parameter reached the server.
        User user = new Gson().fromJson(new JSONObject(answer).getString("data"), User.class);
        assertEquals(login("sync-post").getOpenId(), user.getOpenId());
    }

    @Test
    public void loginCheckingCallbackHandsAResponseOnOnceEvenWhenItsHandlerThrows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] calls = {0};
        // onSuccess(String) is fed a status 0 body directly; the JSON handler runs once and
        // throws, and the callback must catch that, toast the data-error text and not call the
        // handler again.
        new ResultCallback2(activity) {
            @Override
            public void onSuccess(JSONObject result) {
                calls[0]++;
                throw new IllegalStateException("unexpected row");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        }.onSuccess("{\"status\":\"0\"}");
        assertEquals(1, calls[0]);
        assertEquals(activity.getString(R.string.system_reponse_data_error), toast());
    }

    @Test
    public void filesGoToTheCacheDirWhenExternalStorageCantBeWritten() throws Exception {
        String external = ServerConfig.FILE_SYS_DIR;
        // With storage reported as mounted, init tries FILE_SYS_DIR; putting that folder under a
        // regular file makes it impossible to create, so init must fall back to the cache
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ServerConfig.FILE_SYS_DIR = new File(File.createTempFile("not-a-folder", ""), "com.dorvaren.info").getPath();
        try {
            ServerConfig.init(RuntimeEnvironment.getApplication());
            assertEquals(RuntimeEnvironment.getApplication().getCacheDir().getPath(), ServerConfig.FILE_SYS_DIR);
        } finally {
            // The static field is restored so later tests keep the original folder.
            ServerConfig.FILE_SYS_DIR = external;
        }
    }
}
