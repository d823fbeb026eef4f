package cn.tellevel.quyousdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import cn.tellevel.oaid.oaid.DeviceID;
import cn.tellevel.sdkserver.SdkServer;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Init from MainActivity.onCreate: the text the server's answer produces, its failures, its dialogs. */
public class InitTest extends SdkTestBase {

    @Test
    public void initShowsTheServersCpidAndTheDevicesOaid() {
        // The provided OAID is static, so it is cleared in finally to keep it out of later tests.
        DeviceID.setProvidedOaid("OA-1");
        try {
            app.launch();
            DemoDriver.until(() -> !app.info().isEmpty(), 5000);
        } finally {
            DeviceID.setProvidedOaid(null);
        }
        // The text is the success prefix, the cpid from the server's answer, "_" and the OAID:
        // cp1001 + "_" + OA-1.
        assertEquals("初始化成功cp1001_OA-1", app.info());
        // The request carried the ini's cpid and the device ids; the ids stay where initDevice reads them.
        assertTrue(server.requests().get(0), server.requests().get(0).contains("gid=1001&cid=cp_demo&oaid=OA-1&"));
        assertEquals("OA-1", RuntimeEnvironment.getApplication().getSharedPreferences("initxml", 0).getString("oaid", ""));
        assertEquals("cp1001", RuntimeEnvironment.getApplication().getSharedPreferences("initxml", 0).getString("cpid", ""));
    }

    @Test
    public void aServerRefusalShowsItsMessage() {
        server.stop();
        // Replaced by a server whose init answer refuses; the driver is rebuilt so launch points
        // at the new server.
        server = SdkServer.start(0, "9999");
        app = new DemoDriver(server);
        app.launch();
        DemoDriver.until(() -> !app.info().isEmpty(), 5000);
        assertEquals("初始化失败:游戏ID未开通: 1001", app.info());
    }

    @Test
    public void withoutQyGameIdInitFailsBeforeAnyRequest() {
        Application context = RuntimeEnvironment.getApplication();
        // The metadata is removed from the package's own info, so init fails before it sends any
        // request.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.remove("QY_GAMEID");
        app.launch();
        assertEquals("初始化失败:gameId配置出错", app.info());
        assertEquals(List.of(), server.requests());
    }

    @Test
    public void noticeAndUpdateDialogsOpenOnTheirUrls() throws Exception {
        server.notice(true).update(true);
        app.launch();
        DemoDriver.until(() -> !app.info().isEmpty(), 5000);
        // With no OAID provided, the text ends right after "_".
        assertEquals("初始化成功cp_demo_", app.info());
        List<String> dialogs = DemoDriver.dialogLines();
        assertEquals(2, dialogs.size());
        assertTrue(dialogs.get(0), dialogs.get(0).startsWith("InitDialog " + server.url("/page/notice?gid=1001&")));
        assertTrue(dialogs.get(1), dialogs.get(1).startsWith("UpdateDialog " + server.url("/page/update?gid=1001&")));
    }
}
