package com.dorvaren.info.common.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dorvaren.info.AppTest;
import com.dorvaren.info.common.config.ServerConfig;
import com.dorvaren.info.common.constant.ServerConstant;
import com.dorvaren.info.common.utils.MD5;
import com.dorvaren.info.user.model.User;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

/** The app's requests go to the server that ServerConfig points at. */
public class ServerTest extends AppTest {

    @Test
    public void signedPostsAndUploadsGoToTheServerSetInServerConfig() throws Exception {
        useServer();
        User user = login("http-classes");
        JSONObject[] got = new JSONObject[2];
        String t = String.valueOf(System.currentTimeMillis());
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
        try (InputStream in = new URL(ServerConfig.url(ServerConstant.HOST_IMAGE + got[1].getString("url"))).openStream()) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
    }
}
