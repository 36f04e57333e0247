package com.dorvaren.info.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dorvaren.info.AppTest;
import com.dorvaren.info.R;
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
        car(user.getOpenId(), "A12345");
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

    Intent opens(Class<?> screen, View root, int id) {
        return opens(screen, root.findViewById(id));
    }

    /** Clicks the view and checks which screen it started. */
    Intent opens(Class<?> screen, View view) {
        view.performClick();
        idle();
        return started(main, screen);
    }

    /** Clicks the phone number: the dialler opens on it. */
    void dials(View root) {
        root.findViewById(R.id.phone_number).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }
}
