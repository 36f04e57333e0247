package com.dorvaren.info;

import java.lang.reflect.Field;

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
}
