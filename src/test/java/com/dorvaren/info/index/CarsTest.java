package com.dorvaren.info.index;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvaren.info.AppTest;
import com.dorvaren.info.main.model.Car;
import com.dorvaren.info.user.model.User;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The car and violation screens' tests: each signs in a new user of the server stand-in. */
public abstract class CarsTest extends AppTest {
    private static final AtomicInteger users = new AtomicInteger();
    /** 京A12345's vin and engine as the server holds them: 4 violations, 12 points, 750 yuan. */
    protected static final String VIN = "2183456", ENGINE = "A83721";
    protected User user;

    @Before
    public void signIn() throws Exception {
        useServer();
        user = login("cars-" + users.incrementAndGet() + "-" + System.nanoTime());
    }

    /** Adds a car through the server, as the add screens do, and reads it back from the car list. */
    protected Car seed(String prefix, String plate, String vin, String engine, String violationMsg, String... more) throws Exception {
        String[] kv = {"openid", user.getOpenId(), "unionid", user.getUnionId(), "prefix", prefix, "plateNumber", plate,
                "model", "01", "vin", vin, "engine", engine, "mobile", "13800000000", "violationMsg", violationMsg, "carid", "0"};
        String[] all = new String[kv.length + more.length];
        System.arraycopy(kv, 0, all, 0, kv.length);
        System.arraycopy(more, 0, all, kv.length, more.length);
        String id = post("/index/carserver/add", all).getString("id");
        JSONArray cars = cars();
        for (int i = 0; i < cars.length(); i++) {
            if (id.equals(cars.getJSONObject(i).getString("id"))) {
                return new Gson().fromJson(cars.getJSONObject(i).toString(), Car.class);
            }
        }
        throw new AssertionError("car not added");
    }

    protected JSONArray cars() throws Exception {
        return post("/index/carserver/getcarlist", "openid", user.getOpenId(), "unionid", user.getUnionId()).getJSONArray("cars");
    }

    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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

    /** Checks the screen the activity started next and returns its intent. */
    protected static Intent started(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
