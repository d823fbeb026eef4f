package cn.tellevel.quyousdk;

import cn.tellevel.sdkserver.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the stand-in server before each test, with the privacy consent of a relaunch stored, and
 * drops the SDK's singletons after it, since Robolectric keeps static fields between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected SdkServer server;
    protected DemoDriver app;

    /** Runs before the first test's Application, whose CrashLogger passes crashes on to it. */
    @BeforeClass
    public static void hostCrashHandler() {
        DemoDriver.installHostCrashHandler();
    }

    @Before
    public void startServer() {
        server = SdkServer.start(0);
        app = new DemoDriver(server);
        // The consent is stored before any test launches the app.
        DemoDriver.storeConsent();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // The singletons are dropped after the server stops, so the next test starts with none of
        // this one's SDK state.
        DemoDriver.resetSingletons();
    }
}
