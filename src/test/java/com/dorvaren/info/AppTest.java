package com.dorvaren.info;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests. Robolectric gives each test a new Application, but keeps static fields
 * within a run; the app's context singleton is pointed at the new Application before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshAppContext() throws Exception {
        Field instance = DorvarenContext.class.getDeclaredField("mDemoContext");
        instance.setAccessible(true);
        instance.set(null, null);
        DorvarenContext.init(RuntimeEnvironment.getApplication());
    }

    /** Idles the main looper until done holds (xUtils answers on its own threads), at most 10 s. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
