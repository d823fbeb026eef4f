package cn.tellevel.quyousdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.tellevel.qysdk.QuYouSdkApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends SdkTestBase {

    /** Before init has picked a channel, each SDK button reports the missing channel adapter. */
    @Test
    public void buttonsReachTheSdk() {
        // A refusing server makes init fail, so no channel adapter is ever chosen.
        server.stop();
        server = cn.tellevel.sdkserver.SdkServer.start(0, "9999");
        app = new DemoDriver(server);
        app.launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof QuYouSdkApplication);
        DemoDriver.until(() -> app.info().startsWith("初始化失败"), 5000);
        for (String button : new String[]{"yq_btn_login", "yq_btn_uploadUserInfo", "yq_btn_logout", "yq_btn_pay", "yq_btn_finish"}) {
            // Clearing the text means each assertion sees only the message from this button.
            app.infoView().setText("");
            app.tap(button);
            assertEquals(button, "初始化失败:初始化失败，IQYChannelAdapter为空", app.info());
        }
    }
}
