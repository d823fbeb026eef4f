/*
 * Drives the QuickSDK channel adapters (SdkAdapter, UserAdapter, PayAdapter, ExtendAdapter) the
 * way a host game would, over the demo app and SdkServer that SdkTestBase prepares. The notifiers
 * set before each test record every callback as a string in the shared calls list. next() waits
 * for the oldest entry and removes it, so the assertions read callbacks in the order they arrived.
 * login() runs init() and consumes its callback first, and the role and pay tests run login()
 * before anything else. After each test the notifiers and the real-name state in Connect are
 * cleared so they don't carry over.
 */
package cn.tellevel.quyousdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.tellevel.qysdk.QuYouSdkConfig;
import cn.tellevel.sdkserver.SdkServer;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.dayouximengzhu.ExtendAdapter;
import com.quicksdk.apiadapter.dayouximengzhu.PayAdapter;
import com.quicksdk.apiadapter.dayouximengzhu.SdkAdapter;
import com.quicksdk.apiadapter.dayouximengzhu.UserAdapter;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.net.Connect;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.PayNotifier;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The QuickSDK channel adapter called as its host calls it (QuickSdkHostExample), over MainActivity. */
public class QuickSdkAdapterTest extends SdkTestBase {

    /**
     * Callbacks append here, possibly from other threads than the test's, while next() polls and
     * removes entries; a copy-on-write list keeps those concurrent reads and writes consistent.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void setNotifiers() {
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            public void onSuccess() {
                calls.add("init");
            }

            // Only the message is recorded, not the trace, so the assertions can match "initFailed
            // <message>" exactly.
            public void onFailed(String message, String trace) {
                calls.add("initFailed " + message);
            }
        });
        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
            public void onCancel() {
                calls.add("loginCancel");
            }

            public void onFailed(String message, String trace) {
                calls.add("loginFailed " + message);
            }

            public void onSuccess(UserInfo user) {
                // Missing values print as "null": with no real-name state set, a login for sid 42
                // and stoken t1 records "login 42 t1 null null".
                calls.add("login " + user.getUID() + " " + user.getToken() + " " + user.getRealName() + " " + user.getAge());
            }
        });
        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
            public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                calls.add("paid " + sdkOrderID + " " + cpOrderID + " " + extrasParams);
            }

            public void onCancel(String cpOrderID) {
                calls.add("payCancel " + cpOrderID);
            }

            // The failure message follows the order id, so the pay test only checks the "payFailed
            // cp9001" prefix.
            public void onFailed(String cpOrderID, String message, String trace) {
                calls.add("payFailed " + cpOrderID + " " + message);
            }
        });
    }

    @After
    public void dropNotifiers() {
        QuickSDK.getInstance().setInitNotifier(null);
        QuickSDK.getInstance().setLoginNotifier(null);
        QuickSDK.getInstance().setPayNotifier(null);
        // Clears the real-name state and age that ageAndRealNameRules sets, so the next test's
        // login again reports null for both.
        Connect.setRealName(null, null);
    }

    private String next() {
        // If the list is still empty when the 5000 ms wait ends, remove(0) throws
        // IndexOutOfBoundsException and the test fails there.
        DemoDriver.until(() -> !calls.isEmpty(), 5000);
        return calls.remove(0);
    }

    private void init() {
        app.launch();
        // The demo's own startup must have reported its init result, a text starting with "初始化",
        // before the adapter's init runs.
        DemoDriver.until(() -> app.info().startsWith("初始化"), 5000);
        SdkAdapter.getInstance().init(app.activity);
    }

    private void login() throws Exception {
        init();
        assertEquals("init", next());
        UserAdapter.getInstance().login(app.activity);
        // Plays the login page's answer; the adapter reports sid as the UID and stoken as the
        // token.
        app.js("loginSuccess", "{\"code\":200,\"data\":{\"sid\":42,\"stoken\":\"t1\"}}");
        assertEquals("login 42 t1 null null", next());
    }

    /** A server that serves the game answers onSuccess; one that refuses it gives its message. */
    @Test
    public void initReachesTheInitNotifier() {
        init();
        assertEquals("init", next());
        // A second server that refuses the demo's game; pointing the config's base URL at it makes
        // the repeated init answer onFailed with the server's message.
        SdkServer refusing = SdkServer.start(0, "9999");
        try {
            QuYouSdkConfig.getInstance().setBaseUrl(refusing.initUrl());
            SdkAdapter.getInstance().init(app.activity);
            assertEquals("initFailed 游戏ID未开通: 1001", next());
        } finally {
            // Stopped in finally so the refusing server goes away even when the assertion fails.
            refusing.stop();
        }
    }

    /** The login page's answer, checked by the host, reaches the login notifier; cancel too. */
    @Test
    public void loginReachesTheLoginNotifier() throws Exception {
        login();
        // The adapter keeps the logged-in user, so getUserInfo returns the UID from the page's
        // answer.
        assertEquals("42", UserAdapter.getInstance().getUserInfo(app.activity).getUID());
        UserAdapter.getInstance().login(app.activity);
        app.js("loginCancel");
        assertEquals("loginCancel", next());
    }

    /** Only realName "1" is adult; a numeric age is kept, anything else counts as 0. */
    @Test
    public void ageAndRealNameRules() {
        // Each row is the real-name state, the age, the expected isAdultChannel and the expected
        // age. For example, {"2", "abc"} gives not adult and age "0", while the notifier still
        // receives the raw "2 abc".
        String[][] cases = {{"1", "20", "true", "20"}, {"2", "abc", "false", "0"}, {null, "null", "false", "0"}};
        for (String[] c : cases) {
            Connect.setRealName(c[0], c[1]);
            // Calls the success path directly with a null activity, without the login page; the
            // UID 42 and token t1 show up in the notification.
            UserAdapter.getInstance().loginSuccessed(null, "42", "ann", "t1");
            assertEquals("login 42 t1 " + c[0] + " " + c[1], next());
            // Concatenating with "" turns the boolean into "true" or "false" so it compares with
            // the table's strings.
            assertEquals(c[2], "" + ExtendAdapter.getInstance().isAdultChannel());
            assertEquals(c[3], "" + ExtendAdapter.getInstance().getAgeChannel());
            assertEquals(c[3], UserAdapter.getInstance().getUserInfo(null).getAge());
        }
    }

    /** The host's role reaches the server through CheckGameRoleInfo, level from the user level. */
    @Test
    public void roleReachesTheServer() throws Exception {
        login();
        UserAdapter.getInstance().setGameRoleInfo(app.activity, QuickSdkHostExample.role(), true);
        // The role upload is sent in the background, so the test waits until the server has
        // recorded a ws_roleUpload request.
        DemoDriver.until(() -> server.requests().stream().anyMatch(r -> r.contains("ws_roleUpload")), 5000);
        String upload = server.requests().stream().filter(r -> r.contains("ws_roleUpload")).findFirst().get();
        // The level=35 comes from the role's game user level. The & on both sides of each expected
        // run makes it match whole parameters, so partyId=66 can't match partyId=660.
        assertTrue(upload, upload.contains("&serverID=7&serverName=%E9%A3%8E%E4%BA%91%E6%9C%8D&gameRoleName=%E9%9D%92%E9%94%8B"
                + "&gameRoleID=r2024&level=35&vipLevel=2&gameBalance=880&") && upload.contains("&partyId=66&"));
    }

    /** The pay page opens with the order; its answers reach the pay notifier for the stored order. */
    @Test
    public void payReachesThePayNotifier() throws Exception {
        login();
        UserAdapter.getInstance().setGameRoleInfo(app.activity, QuickSdkHostExample.role(), true);
        OrderInfo order = QuickSdkHostExample.order();
        // Each row is the page call to make and the prefix of the callback it must produce. The
        // callbacks carry cp9001 and ext-9001 from the OrderInfo, although the page only sends
        // gameOrderId qk5001.
        String[][] answers = {{"paySuccess", "paid qk5001 cp9001 ext-9001"}, {"payFail", "payFailed cp9001"}, {"payCancel", "payCancel cp9001"}};
        for (String[] a : answers) {
            // The pay page is opened afresh for each answer, with qk5001 as the game order id.
            PayAdapter.getInstance().pay(app.activity, "qk5001", "ch7001", order, QuickSdkHostExample.role());
            DemoDriver.settle(100);
            // The newest dialog line is the pay page just opened. amount=6.0 and goodsCount=60
            // come from order(), and gameRoleID from role().
            String url = DemoDriver.dialogLines().get(DemoDriver.dialogLines().size() - 1);
            assertTrue(url, url.startsWith("PayDialog ") && url.contains("&amount=6.0&gameOrderId=qk5001&")
                    && url.contains("&goodsCount=60&") && url.contains("&gameRoleID=r2024&"));
            app.js(a[0], "{\"pullState\":false,\"gameOrderId\":\"qk5001\"}");
            String call = next();
            assertTrue(call, call.startsWith(a[1]));
        }
        // Without an OrderInfo the adapter reports payFailed with the message 没有订单信息; the
        // remaining calls serve as the failure message.
        PayAdapter.getInstance().pay(app.activity, "qk5002", "ch7002", null, QuickSdkHostExample.role());
        assertTrue(calls.toString(), next().endsWith(" 没有订单信息"));
    }
}
