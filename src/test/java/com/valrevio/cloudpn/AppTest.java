/*
 * Every test class extends this to run under Robolectric against the stub API server. The app
 * keeps much of its state in statics and singletons that outlive a single test in the same JVM, so
 * the @After method resets each of them by hand before the next test starts.
 */
package com.valrevio.cloudpn;

import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.ui.fragment.HomeFragment;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.AppProxyManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ApiServer;
import stubs.Stubs;

/**
 * Base of the app's tests: the stubs run for the whole JVM, and the app's static state is
 * cleared after each test, as a new process would start with none.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static ApiServer server;

    @BeforeClass
    public static void startStubs() throws Exception {
        server = Stubs.start();
    }

    @After
    public void clearProcessState() throws Exception {
        server.reset();
        // AppConfig.instance is the same object in every test, so each field a test can change is
        // set back here.
        AppConfig config = AppConfig.instance;
        config.setApi(null);
        config.setSocksList(null);
        config.setUserData(null);
        config.setSelectIndex(-1);
        config.setV2ray(null);
        MainActivity.isRunning = false;
        MainActivity.versionInfo = null;
        MainActivity.notices = null;
        AppProxyManager.Instance = null;
        stubs.Host.shown = null;
        stubs.Host.services.clear();
        // Every nested class of HomeFragment that has a static field named "fragment" gets it set
        // to null by reflection, so no fragment carries over into the next test. Classes without
        // that field are skipped.
        for (Class<?> page : HomeFragment.class.getDeclaredClasses()) {
            try {
                java.lang.reflect.Field single = page.getDeclaredField("fragment");
                single.setAccessible(true);
                single.set(null, null);
            } catch (NoSuchFieldException ignored) {
            }
        }
    }
}
