/*
 * Runs the demo with the server's "union" plugin and checks what the demo does against
 * BstSDKManager, whose account, init-failure and paid flags are set per test and reset after.
 * channelCalls() reads the calls BstSDKManager logged under the tag BstSDK through Robolectric's
 * ShadowLog, and requests(path) counts the server requests under /prod-api/game/ for one path.
 * Most tests start with launchAndLogin, which waits for init success, taps login and waits until
 * the role info has reached the channel, so later steps run with a logged-in user.
 */
package cn.tellevel.quyousdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.tellevel.qysdk.dialogs.PayDialog;
import cn.tellevel.qysdk.utils.LwCommonUtils;

import com.bstsdk.usrcck.BstSDKManager;
import com.bstsdk.usrcck.units.BaseTools;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The union channel plugin, chosen by the server's code-300 init answer, driving the channel SDK. */
public class UnionChannelTest extends SdkTestBase {

    @Before
    public void unionChannel() {
        server.plugin("union");
        // The channel account that login reports; the demo's token ends with it and it is saved as
        // the stored account.
        BstSDKManager.setAccount("u9");
    }

    @After
    public void resetChannel() {
        // These flags are static, so they are reset to keep one test's channel state out of the
        // next.
        BstSDKManager.setAccount(null);
        BstSDKManager.setInitFail(false);
        BstSDKManager.setPaid(false);
    }

    private static List<String> channelCalls() {
        List<String> calls = new ArrayList<>();
        // Messages come back in the order they were logged, one per channel call.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BstSDK")) {
            calls.add(item.msg);
        }
        return calls;
    }

    private long requests(String path) {
        // Matches by path prefix, so requests("ws_checkUser") counts every login check whatever
        // its query.
        return server.requests().stream().filter(r -> r.startsWith("/prod-api/game/" + path)).count();
    }

    private void launchAndLogin() {
        app.launch();
        DemoDriver.until(() -> app.info().startsWith("初始化成功"), 5000);
        // Launching alone must have reached the channel's onCreate and init.
        assertTrue(channelCalls().containsAll(List.of("onCreate", "init")));
        app.tap("yq_btn_login");
        DemoDriver.until(() -> app.info().startsWith("登陆成功"), 5000);
        // The role upload is the last channel call of the login flow; waiting for it means login
        // has fully finished.
        DemoDriver.until(() -> channelCalls().contains("SdkUploadGameRoleInfo"), 5000);
    }

    @Test
    public void initFailsWhenTheChannelSdkCannotInit() {
        BstSDKManager.setInitFail(true);
        app.launch();
        // The exact text includes the channel's own init-failure message.
        DemoDriver.until(() -> app.info().equals("初始化失败:联运SDK初始化失败！"), 5000);
    }

    /** Login is checked with the server; a second login reports the user again without the channel. */
    @Test
    public void loginThroughTheChannel() {
        launchAndLogin();
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("/prod-api/game/ws_checkUser") && r.contains("uid=u9")));
        // The UserID digits are captured and the token must be "st", the same digits, then u9. For
        // example, UserID 17 requires the token st17u9.
        assertTrue(app.info(), app.info().matches("登陆成功\n\rUserID:  (\\d+)\n\rToken:  st\\1u9"));
        assertEquals("u9", LwCommonUtils.getString("data", "account", ""));
        // The info view is cleared so the text the second login writes can be seen to be new.
        app.infoView().setText("");
        app.tap("yq_btn_login");
        // No wait is needed here. The counts below show the second login made no new ws_checkUser
        // request and no new SdkShowLogin call.
        assertTrue(app.info().startsWith("登陆成功"));
        assertEquals(1, requests("ws_checkUser"));
        assertEquals(1, channelCalls().stream().filter("SdkShowLogin"::equals).count());
    }

    /**
     * Without a channel account the channel's toast shows; a refused check shows its code and msg,
     * the channel's switch account still reaches the LogoutListener, and a retry checks again.
     */
    @Test
    public void loginFailures() {
        BstSDKManager.setAccount(null);
        // The server now refuses the login check, which the demo reports as state=401 with the
        // server's message.
        server.loginCheck(false);
        app.launch();
        DemoDriver.until(() -> app.info().startsWith("初始化成功"), 5000);
        app.tap("yq_btn_login");
        DemoDriver.settle(100);
        assertEquals("登录失败：没有可登录的账号", DemoDriver.toast());
        BstSDKManager.setAccount("u9");
        app.tap("yq_btn_login");
        // With the account set again, the login reaches the server check and shows the refusal.
        DemoDriver.until(() -> app.info().equals("登陆失败:请求失败,state=401提示:账号校验失败: u9"), 5000);
        BstSDKManager.sendUiEvent("relogin");
        // runOneTask runs only the first posted task, so "注销成功" can be seen before the sign-in
        // that follows the switch overwrites it.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("注销成功", app.info());
        DemoDriver.until(() -> app.info().startsWith("登陆失败"), 5000);
        server.loginCheck(true);
        app.tap("yq_btn_login");
        DemoDriver.until(() -> app.info().startsWith("登陆成功"), 5000);
        assertEquals(3, channelCalls().stream().filter("SdkShowLogin"::equals).count());
    }

    @Test
    public void payCode200SignsTheRecharge() {
        launchAndLogin();
        app.tap("yq_btn_pay");
        DemoDriver.until(() -> channelCalls().stream().anyMatch(c -> c.startsWith("SdkShowRecharge")), 5000);
        String order = server.requests().stream().filter(r -> r.startsWith("/prod-api/game/ws_createPay"))
                .findFirst().get().replaceAll(".*gameOrderId=([0-9a-f]+).*", "$1");
        BstSDKManager channel = BstSDKManager.getInstance();
        assertEquals(order, channel.getOrder().getCpOrderID());
        // The sign is md5 over the parameters in alphabetical order (amount, app_id, cporder,
        // timestamp, uid) with the key appended directly after the uid value, with no separator.
        assertEquals(BaseTools.md5("amount=100&app_id=10001&cporder=" + order + "&timestamp=" + channel.getTimestamp()
                + "&uid=u9demo_ym_key"), channel.getSign());
    }

    @Test
    public void payCode300OpensThePayPage() throws Exception {
        // With pay code 300 the demo opens its own pay page instead of the channel's recharge.
        server.payCode(300);
        launchAndLogin();
        app.tap("yq_btn_pay");
        DemoDriver.until(() -> DemoDriver.showingDialogs().stream().anyMatch(d -> d instanceof PayDialog), 5000);
        assertTrue(DemoDriver.dialogLines().get(0).startsWith("PayDialog " + server.url("/page/pay") + "?"));
        app.js("paySuccess", "{\"gameOrderId\":\"g1\"}");
        // idle runs every posted task, so the pay answer has reached the info view before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        // The pay page's answer has no sdk order id, so that part of the text is empty.
        assertEquals("支付成功，sdkOrderID:,cpOrderID:g1", app.info());
    }

    /**
     * The channel's own switch account and logout reach the LogoutListener, switch account signs in
     * again; the activity's lifecycle reaches the channel SDK.
     */
    @Test
    public void channelLogoutReloginAndLifecycle() {
        launchAndLogin();
        BstSDKManager.sendUiEvent("relogin");
        // Same single step as in loginFailures, to see the logout text before the switch's
        // automatic sign-in.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("注销成功", app.info());
        DemoDriver.until(() -> app.info().startsWith("登陆成功"), 5000);
        BstSDKManager.sendUiEvent("logout");
        // Plain logout is not followed by a sign-in, so running everything queued still leaves
        // "注销成功".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("注销成功", app.info());
        // restart() brings the onRestart and onStart calls that the channel must also see.
        app.controller.pause().stop().restart().resume().newIntent(new Intent());
        // Request code 7 with RESULT_OK, whose value is -1, is logged by the channel as
        // "onActivityResult 7 -1".
        shadowOf(app.activity).callOnActivityResult(7, Activity.RESULT_OK, null);
        assertTrue(channelCalls().containsAll(List.of("onPause", "onStop", "onRestart", "onStart", "onResume",
                "onNewIntent", "onActivityResult 7 -1")));
    }
}
