/*
 * Tests the profile screen, UserInfoActivity. open signs in a new user, optionally stores a
 * complete profile through updateUserinfo, and waits for the screen to show it. The tests cover a
 * gallery avatar followed by a save, which broadcasts the refresh that the me tab listens for.
 * They also cover a camera avatar, and the order in which fields are checked for an unseeded user,
 * with nothing reaching the server.
 */
package com.dorvaren.info.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.dorvaren.info.AppTest;
import com.dorvaren.info.R;
import com.dorvaren.info.user.activity.UserInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The me tab's profile: shown from the server, the avatar taken or chosen and uploaded, checked, saved. */
public class ProfileTest extends AppTest {
    /**
     * Set by open and read back by the tests when they query getUserinfo.
     */
    private String openid;

    /**
     * A null nikename skips seeding, so the user has no avatar, mobile or address. The wait for
     * the nickname field still needs the server's answer to put some text there.
     */
    private UserInfoActivity open(String code, String nikename) throws Exception {
        openid = login(code).getOpenId();
        if (nikename != null) {
            post("/index/carserver/updateUserinfo", "openid", openid, "headerimg", "uploads/old.jpg", "name", "张三",
                    "nikename", nikename, "mobile", "13800000000", "addrStreet", "建国路1号");
        }
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        EditText shown = activity.findViewById(R.id.nikename);
        waitFor(() -> shown.length() > 0);
        return activity;
    }

    @Test
    public void profileShownAvatarChosenAndSaved() throws Exception {
        UserInfoActivity activity = open("profile", "老张");
        assertEquals("老张", text(activity, R.id.nikename));
        assertEquals("张三", text(activity, R.id.name));
        assertEquals("13800000000", text(activity, R.id.mobile));
        View headerimg = activity.findViewById(R.id.headerimg);
        // The avatar view's tag holds the stored path rather than an image.
        assertEquals("uploads/old.jpg", headerimg.getTag());

        choosePhoto(activity, R.id.headerimg);
        // Choosing a picture uploads it, and the upload's path replaces the tag.
        waitFor(() -> !"uploads/old.jpg".equals(headerimg.getTag()));

        type(activity, R.id.mobile, "13900000000");
        click(activity, R.id.btn_save);
        waitFor(activity::isFinishing);
        assertEquals("信息修改成功", toast());
        // The save broadcasts the same action that MyFragmentTest sends to make the me tab reload.
        assertEquals("action_message_refresh_login", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        JSONObject saved = post("/index/carserver/getUserinfo", "openid", openid).getJSONObject("user");
        assertEquals(headerimg.getTag(), saved.getString("headerimg"));
        assertEquals("13900000000", saved.getString("mobile"));
    }

    @Test
    public void avatarTakenWithTheCamera() throws Exception {
        UserInfoActivity activity = open("profile-camera", "老李");
        takePhoto(activity, R.id.headerimg);
        View headerimg = activity.findViewById(R.id.headerimg);
        // The new tag must look like a fresh upload: digits, then word characters, then .jpg, for
        // example uploads/42ab.jpg.
        waitFor(() -> String.valueOf(headerimg.getTag()).matches("uploads/\\d+\\w+\\.jpg"));
    }

    /**
     * Types the value, saves, and expects this toast as the first failing check.
     */
    private static void save(UserInfoActivity activity, int field, String value, String toast) {
        type(activity, field, value);
        click(activity, R.id.btn_save);
        assertEquals(toast, toast());
    }

    @Test
    public void fieldsCheckedBeforeSaving() throws Exception {
        UserInfoActivity activity = open("profile-checks", null); // a new user has no avatar yet
        // Even with the name blank, the missing avatar is reported first.
        save(activity, R.id.name, "", "头像不能为空!");
        // Setting the tag directly passes the avatar check without an upload.
        activity.findViewById(R.id.headerimg).setTag("uploads/old.jpg");
        save(activity, R.id.nikename, "", "昵称不能为空!");
        type(activity, R.id.nikename, "老王");
        // Seven digits are refused. The eleven-digit number then passes, which brings up the empty
        // address of the unseeded user.
        save(activity, R.id.mobile, "1380000", "手机号格式不正确!");
        save(activity, R.id.mobile, "13800000000", "地址不能为空!");
        assertFalse(activity.isFinishing());
        // The screen stays open, and the server still holds an empty mobile, so no failed save
        // reached it.
        assertTrue(post("/index/carserver/getUserinfo", "openid", openid).getJSONObject("user").getString("mobile").isEmpty());
    }
}
