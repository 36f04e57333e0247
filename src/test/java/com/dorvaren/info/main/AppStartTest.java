/*
 * Checks the splash screen's start-up paths. The splash requests five permissions, waits about
 * three seconds, and then either shows the agreement popup on a first launch or opens the main
 * screen directly. Accepting the agreement clears the first-enter preference and opens main;
 * refusing keeps the preference set and opens nothing. Backing out also opens nothing, and denied
 * permissions finish the splash. The tests wait out the delay with a real sleep followed by
 * running the main looper.
 */
package com.dorvaren.info.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dorvaren.info.AppTest;
import com.dorvaren.info.R;
import com.dorvaren.info.common.config.Preferences;
import com.dorvaren.info.main.activity.AppStartActivity;
import com.dorvaren.info.main.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class AppStartTest extends AppTest {
    /**
     * The splash's request must contain exactly this many permissions, and the same list is
     * granted to the application before a result is delivered.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};

    /** The splash asks for its permissions, the user grants them, and the splash runs its 3 s. */
    private AppStartActivity startGranted() throws InterruptedException {
        AppStartActivity activity = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        // The last permission request made by the splash supplies the request code and the names
        // passed back in the result.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PERMISSIONS.length, request.requestedPermissions.length);
        shadowOf(activity).getNextStartedActivity(); // the system's permission dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so this reports every
        // permission as granted.
        int[] granted = new int[PERMISSIONS.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // The delay passes in real time, so the thread sleeps past 3 s before the looper runs
        // whatever the delay posted.
        Thread.sleep(3300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void firstLaunchShowsAgreementAndAcceptingStoresIt() throws Exception {
        AppStartActivity activity = startGranted();
        popup().findViewById(R.id.btn_yes).performClick();
        // getFirstEnter takes a default, so reading false here means the acceptance was stored.
        assertFalse(Preferences.getFirstEnter(true));
        started(activity, MainActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusingTheAgreementClosesTheSplashAndAsksAgainNextTime() throws Exception {
        AppStartActivity activity = startGranted();
        popup().findViewById(R.id.btn_no).performClick();
        assertTrue(activity.isFinishing());
        // Nothing opens, and the flag stays true, so the agreement is offered again on the next
        // launch.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(Preferences.getFirstEnter(true));
    }

    @Test
    public void laterLaunchGoesStraightToMain() throws Exception {
        // Marks the agreement as accepted and grants the permissions in advance, so no permission
        // result has to be delivered.
        Preferences.saveFirstEnter(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        AppStartActivity activity = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        Thread.sleep(3300);
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        started(activity, MainActivity.class);
    }

    @Test
    public void backingOutOfTheSplashOpensNothing() throws Exception {
        Preferences.saveFirstEnter(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        AppStartActivity activity = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        // Backing out before the delay ends is expected to stop the pending move to the main
        // screen.
        activity.onBackPressed();
        Thread.sleep(3300);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionsCloseTheSplash() {
        AppStartActivity activity = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] denied = new int[PERMISSIONS.length];
        // The array is filled with PERMISSION_DENIED, because a zeroed array would read as all
        // granted.
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertTrue(activity.isFinishing());
    }
}
