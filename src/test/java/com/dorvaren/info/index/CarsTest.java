package com.dorvaren.info.index;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dorvaren.info.AppTest;
import com.dorvaren.info.R;
import com.dorvaren.info.main.model.Car;
import com.dorvaren.info.main.model.Card;
import com.dorvaren.info.user.model.User;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The index screens' tests (cars, violations, inspection, licences): each signs in a new user of the
 * server stand-in.
 */
public abstract class CarsTest extends AppTest {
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

    /** Adds a licence through the server, as the add-licence screen does, and reads it back. */
    protected Card addLicence() throws Exception {
        post("/index/carserver/addLicense", "unionid", user.getUnionId(), "type", "C1",
                "licensenumber", "110101199001011234", "realname", "张三", "startdate", "2015-06-01");
        return new Gson().fromJson(licences().getJSONObject(0).toString(), Card.class);
    }

    protected JSONArray licences() throws Exception {
        return post("/index/carserver/getMyLicenses", "unionid", user.getUnionId()).getJSONArray("data");
    }

    /** Starts the screen as the app does for a car or licence (its "data"). */
    protected static <T extends Activity> ActivityController<T> open(Class<T> screen, Serializable data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("data", data);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** An order screen started for a car or licence, once its fee has come. */
    protected static <T extends Activity> ActivityController<T> openOrder(Class<T> screen, Serializable data) throws InterruptedException {
        ActivityController<T> controller = open(screen, data);
        waitFor(() -> !text(controller.get(), R.id.nianjianprice).isEmpty());
        return controller;
    }

    /** Takes the first region of each address wheel. */
    protected static void chooseArea(View area) {
        area.performClick();
        popup().findViewById(R.id.btn_myinfo_sure).performClick();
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
}
