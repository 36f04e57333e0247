package com.dorvaren.info.index;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvaren.info.main.model.Car;
import com.dorvaren.info.user.UserAppTest;
import com.dorvaren.info.user.model.User;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The car and violation screens' tests: each signs in a new user of the server stand-in. WeChat's part
 * in paying is played as in the user screens' tests.
 */
public abstract class CarsTest extends UserAppTest {
    /** 京A12345's vin and engine as the server holds them: 4 violations, 12 points, 750 yuan. */
    protected static final String VIN = "2183456", ENGINE = "A83721";
    protected User user;

    @Before
    public void signIn() throws Exception {
        useServer();
        user = login("cars-" + System.nanoTime());
    }

    /** Adds a car through the server, as the add screens do, and reads it back from the car list. */
    protected Car seed(String prefix, String plate, String vin, String engine, String violationMsg, String... more) throws Exception {
        List<String> kv = new ArrayList<>(Arrays.asList("openid", user.getOpenId(), "unionid", user.getUnionId(), "prefix", prefix,
                "plateNumber", plate, "model", "01", "vin", vin, "engine", engine, "mobile", "13800000000", "violationMsg", violationMsg));
        kv.addAll(Arrays.asList(more));
        assertEquals("0", post("/index/carserver/add", kv.toArray(new String[0])).getString("code"));
        JSONArray cars = cars();
        return new Gson().fromJson(cars.getJSONObject(cars.length() - 1).toString(), Car.class);
    }

    protected JSONArray cars() throws Exception {
        return post("/index/carserver/getcarlist", "openid", user.getOpenId(), "unionid", user.getUnionId()).getJSONArray("cars");
    }

    /** The latest toast's text, null before any. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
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

    /** The popups show 200 ms after they are asked for. */
    protected static View popup() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.isShowing() ? popup.getContentView() : null;
    }

    /** Waits for the dialog the server's answer opens (the one that has the given view). */
    protected static Dialog dialog(int viewId) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The home and me tabs were told to reload their car lists. */
    protected static void assertListsRefreshed() {
        assertEquals("action_message_refresh_car_list",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    /** Checks the screen the activity started next and returns its intent. */
    protected static Intent started(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
