/*
 * Runs the launch scenario outside a test runner. main makes sure dorvaren.server is set, runs
 * Start through RobolectricTestRunner with a listener that records failures, and exits with status
 * 1 if any failure occurred. Start grants the permissions and builds the launcher activity. It
 * then waits for the splash and prints its view tree. If the agreement popup is showing, it
 * presses yes, follows each newly started activity in turn and prints the final screen.
 */
package com.dorvaren.info;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvaren.info.stub.StubServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.junit.runner.notification.RunNotifier;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric (a plain JVM can't run Android code): the manifest's application
 * and launcher activity, the splash's course; prints what the screen holds, accepts the agreement on a
 * first run and prints the screen it leads to.
 * The server stand-in starts with it, on loopback, unless -Ddorvaren.server points elsewhere.
 * Run: mvn -q test-compile exec:exec
 */
public class AppLauncher {

    public static void main(String[] args) throws Exception {
        // An unset or empty property starts StubServer on port 0, meaning any free port, and
        // points the property at its url. A non-empty value is kept as given.
        if (System.getProperty("dorvaren.server", "").isEmpty()) {
            System.setProperty("dorvaren.server", StubServer.start(0).url());
        }
        RunNotifier notifier = new RunNotifier();
        // A one-element array lets the anonymous listener set the flag, since a captured local
        // must be effectively final.
        final boolean[] failed = {false};
        notifier.addListener(new RunListener() {
            @Override
            public void testFailure(Failure failure) {
                failed[0] = true;
                System.err.println(failure.getTrace());
            }
        });
        // The run blocks until the test ends. The explicit exit turns a recorded failure into
        // status 1 and success into 0.
        new RobolectricTestRunner(Start.class).run(notifier);
        System.exit(failed[0] ? 1 : 0);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Start {
        @Test
        public void start() throws Exception {
            // the user grants the permissions that the splash asks for
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                    Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
            // The package manager resolves the launcher activity declared in the manifest. Its
            // class is loaded by name, and setup drives it through create, start and resume.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // The real sleep lets work on other threads proceed. idleFor then advances the paused
            // main looper's clock by 1 s so delayed main-thread messages run.
            Thread.sleep(3500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            show(activity);
            // This is the latest popup for the whole application. It is clicked only while still
            // showing, so a run with no agreement shown skips straight on.
            PopupWindow agreement = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (agreement != null && agreement.isShowing()) { // first run: the user accepts the agreement
                agreement.getContentView().findViewById(R.id.btn_yes).performClick();
            }
            Intent next;
            // getNextStartedActivity removes the intent it returns, and the loop then reads from
            // the newly built activity. Only the first start of each screen is followed, until a
            // screen starts nothing.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            show(activity);
        }

        /**
         * Prints the class name and the visible view tree, then the latest popup's content if that
         * popup is showing.
         */
        private static void show(Activity activity) {
            System.out.println("Screen: " + activity.getClass().getName());
            print(activity.getWindow().getDecorView(), "  ");
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (popup != null && popup.isShowing()) {
                System.out.println("Popup:");
                print(popup.getContentView(), "  ");
            }
        }

        private static void print(View view, String indent) {
            // Hidden and gone views are skipped together with their children.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            // Every TextView subclass, including buttons and edit fields, shows its text. For
            // example, a LinearLayout holding a TextView "OK" prints "LinearLayout", then
            // "TextView "OK"" indented two more spaces.
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + text);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
