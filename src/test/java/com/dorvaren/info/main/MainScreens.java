package com.dorvaren.info.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dorvaren.info.AppTest;
import com.dorvaren.info.main.activity.MainActivity;
import com.dorvaren.info.user.model.User;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the main screen's tests share: a user with a car, the started screen, its pages. */
abstract class MainScreens extends AppTest {
    ActivityController<MainActivity> controller;
    MainActivity main;

    /** Signs a new user in with one car whose plate the server holds four violations for. */
    static User userWithCar(String code) throws Exception {
        User user = login(code);
        post("/index/carserver/add", "openid", user.getOpenId(), "unionid", user.getUnionId(), "prefix", "京",
                "plateNumber", "A12345", "model", "小型汽车", "vin", "183456", "engine", "A83721",
                "mobile", "13800000000", "violationMsg", "0");
        return user;
    }

    MainActivity startMain() throws Exception {
        useServer();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        return main;
    }

    /** The view of the page TabsFragment added under this tag. */
    View page(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent opens(Class<?> screen, View root, int id) {
        return opens(screen, root.findViewById(id));
    }

    /** Clicks the view and checks which screen it started. */
    Intent opens(Class<?> screen, View view) {
        view.performClick();
        idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }
}
