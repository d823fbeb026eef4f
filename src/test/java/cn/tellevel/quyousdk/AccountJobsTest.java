/*
 * These Robolectric tests drive the demo app through DemoDriver against the SdkServer fixture held
 * in the app and server fields of SdkTestBase. Each tap, press or JS bridge call is followed by a
 * 200 ms settle, so its effects land before the next assert. Outcomes are read from the app's info
 * text, the uID in the userbean store, the ball's state, the open dialogs and counts of server
 * requests by path. Listener messages are collected in heard once listen() has been called.
 */
package cn.tellevel.quyousdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tellevel.qysdk.QuYouSdk;
import cn.tellevel.qysdk.QuYouSdkConfig;
import cn.tellevel.qysdk.adapter.DefIQYChannelAdapter;
import cn.tellevel.qysdk.bean.GameRoleBean;
import cn.tellevel.qysdk.bean.OrderBean;
import cn.tellevel.qysdk.dialogs.MenuDialog;
import cn.tellevel.qysdk.listener.GameRoleListener;
import cn.tellevel.qysdk.listener.PayListener;
import cn.tellevel.qysdk.utils.LwCommonUtils;
import cn.tellevel.sdkserver.SdkServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Login, role upload, pay, logout, exit, switch account and session restore (default channel). */
public class AccountJobsTest extends SdkTestBase {

    /**
     * A successful login answer with a numeric sid of 42 and token t1. The login tests expect uID
     * "42" and token t1 afterwards.
     */
    private static final String LOGIN_OK = "{\"code\":200,\"data\":{\"sid\":42,\"stoken\":\"t1\"}}";
    /**
     * Messages from the listeners, in the order they arrived. It stays empty unless listen() was
     * called.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Blocks for up to 15 s until the info text reports a successful init. Later taps depend on
     * the SDK being ready.
     */
    private void launch() {
        app.launch();
        DemoDriver.until(() -> app.info().startsWith("初始化成功"), 15000);
    }

    /**
     * Logs in, then waits for exactly one ws_roleUpload request. This way the role upload that
     * follows login has finished before the caller goes on.
     */
    private void login() throws Exception {
        launch();
        tap("yq_btn_login");
        js("loginSuccess", LOGIN_OK);
        DemoDriver.until(() -> count("ws_roleUpload") == 1, 15000);
    }

    private void tap(String id) {
        app.tap(id);
        DemoDriver.settle(200);
    }

    private void press(String button) {
        app.press(button);
        DemoDriver.settle(200);
    }

    /**
     * Calls the page's JS bridge method with the given arguments, the same way the page would.
     */
    private void js(String method, String... args) throws Exception {
        app.js(method, args);
        DemoDriver.settle(200);
    }

    /**
     * Counts every request the server logged that contains the text. It can match a path or a
     * query fragment such as "gameRoleID=1121121&level=12".
     */
    private long count(String path) {
        return server.requests().stream().filter(r -> r.contains(path)).count();
    }

    private String dialogs() throws Exception {
        return String.join("\n", DemoDriver.dialogLines());
    }

    private String uid() {
        // Reads the stored uID. It returns "" when no user is stored.
        return LwCommonUtils.getString("userbean", "uID", "");
    }

    /**
     * The role listener records "ok" on success and the message on failure. The pay listener
     * records failure messages only.
     */
    private void listen() {
        QuYouSdk.getInstance().setGameRoleListener(new GameRoleListener() {
            public void onSuccess() { heard.add("ok"); }
            public void onFailed(String m) { heard.add(m); }
        });
        QuYouSdk.getInstance().setPayListener(new PayListener() {
            public void onSuccess(String a, String b, String c) { }
            public void onFailed(String id, String m) { heard.add(m); }
            public void onCancel(String id) { }
        });
    }

    /** Whether a window the activity's window manager holds shows this text (the top notification). */
    private boolean onTop(String text) {
        // The views are copied into a new list so the walk can append to it without touching the
        // shadow's own list.
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(app.activity.getWindowManager())).getViews());
        // The walk goes breadth first. Children are appended while iterating by index, so they are
        // visited too, and the size check grows with the list.
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            // contentEquals compares the text as a CharSequence, so styled text with the same
            // characters also matches.
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
            for (int c = 0; v instanceof ViewGroup && c < ((ViewGroup) v).getChildCount(); c++) {
                views.add(((ViewGroup) v).getChildAt(c));
            }
        }
        return false;
    }

    /**
     * Builds a role with only its ID set. The other fields keep GameRoleBean's defaults.
     */
    private static GameRoleBean role(String id) {
        GameRoleBean role = new GameRoleBean();
        role.setGameRoleID(id);
        return role;
    }

    @Test
    public void loginStoresUserShowsBallUploadsRoleAndPolls() throws Exception {
        launch();
        tap("yq_btn_login");
        // The login dialog opens the server's login page, with the game and channel ids in the
        // query.
        assertTrue(dialogs(), dialogs().startsWith("LoginDialog " + server.url("/page/login") + "?gid=1001&cid=cp1001"));
        js("loginSuccess", LOGIN_OK);
        assertEquals("登陆成功\n\rUserID:  42\n\rToken:  t1", app.info());
        assertEquals("42", uid());
        // After login the ball appears docked at x 0, y 50.
        assertEquals("shown at 0,50", DemoDriver.ball());
        // The automatic role upload carries the demo role's ID and level, and heartbeats follow
        // it.
        DemoDriver.until(() -> count("gameRoleID=1121121&level=12") == 1 && count("ws_heartbeat") > 0, 15000);
    }

    /** DealRespData.dealLoginData and the page's fail and cancel calls. */
    @Test
    public void loginFailures() throws Exception {
        launch();
        // Each row gives the JS method, its argument (null for none) and the info text expected
        // after it.
        String[][] cases = {{"loginFail", "x", "登陆失败:登录失败!"}, {"loginCancel", null, "取消登陆"},
                {"loginSuccess", "{\"code\":401,\"msg\":\"密码错误\"}", "登陆失败:密码错误"},
                {"loginSuccess", "not json", "登陆失败:数据解析出错"},
                {"loginSuccess", "{\"code\":200,\"data\":{\"sid\":\"x\",\"stoken\":\"t\"}}", "登陆失败:数据解析出错"}};
        for (String[] c : cases) {
            tap("yq_btn_login");
            // A null argument means the method is called without arguments.
            if (c[1] == null) js(c[0]); else js(c[0], c[1]);
            assertEquals(c[2], app.info());
        }
        // After all five failures no user is held in memory or in the store.
        assertNull(QuYouSdkConfig.getInstance().getUserBean());
        assertEquals("", uid());
    }

    /** The role upload's answer: createRole the first time only, push type 2 on the ball, failures. */
    @Test
    public void roleUploadAnswers() throws Exception {
        launch();
        listen();
        tap("yq_btn_uploadUserInfo");
        // Before login the upload fails at once with the login prompt, and no request is needed.
        assertEquals("[请登录]", heard.toString());
        tap("yq_btn_login");
        js("loginSuccess", LOGIN_OK);
        // The two entries are the earlier failure and the "ok" from the upload that login
        // triggers.
        DemoDriver.until(() -> heard.size() == 2, 15000);
        // The server's answer to the next upload carries push type 1, which shows as a
        // notification at the top of the window.
        server.rolePush("1");
        GameRoleBean first = role("r9"), again = role("r9");
        QuYouSdk.getInstance().setGameRole(app.activity, first);
        DemoDriver.until(() -> heard.size() == 3, 15000);
        assertTrue(onTop("角色r9有新消息"));
        assertEquals("shown at 0,50", DemoDriver.ball());
        server.rolePush("2");
        QuYouSdk.getInstance().setGameRole(app.activity, again);
        DemoDriver.until(() -> heard.size() == 4, 15000);
        // The first upload of r9 is marked createRole=true. Uploading the same ID again is marked
        // false.
        assertTrue(first.toString().contains("createRole=true"));
        assertTrue(again.toString().contains("createRole=false"));
        // The ball shows its message half a second after the push.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(DemoDriver.ball(), DemoDriver.ball().contains(", message: "));
        // An empty role ID fails at once, reports to the listener and also opens a setup-hint
        // alert.
        QuYouSdk.getInstance().setGameRole(app.activity, role(""));
        assertEquals("[请登录, ok, ok, ok, 角色ID为空，请检查]", heard.toString());
        assertTrue(dialogs(), dialogs().endsWith("AlertDialog SDK 对接提示: setGameRole:角色ID为空，请检查"));
    }

    /** QuYouSdk.pay's checks, each in its turn, then the pay page with the order. */
    @Test
    public void payChecksInOrder() throws Exception {
        launch();
        listen();
        QuYouSdk sdk = QuYouSdk.getInstance();
        OrderBean order = new OrderBean();
        order.setGameOrderId("o1");
        // These five calls come before login. The assert below expects six failure messages in
        // this exact order, which fixes the order of pay's checks.
        sdk.pay(app.activity, null, null);
        sdk.pay(app.activity, order, null);
        sdk.pay(app.activity, order, role(""));
        sdk.pay(app.activity, order, role(""));
        sdk.pay(app.activity, order, role("1121121"));
        assertEquals("[订单对象为空, 角色对象为空, 未调用角色上报接口, 请登录, 角色ID为空, 角色ID不匹配]", heard.toString());
        tap("yq_btn_login");
        js("loginSuccess", LOGIN_OK);
        // After login, role 7 does not match the uploaded role 1121121, so pay is refused.
        sdk.pay(app.activity, order, role("7"));
        assertEquals("角色ID不匹配", heard.get(heard.size() - 1));
        // The demo's own pay button opens the pay page. The query carries the login's uid and
        // token, the goods fields with a URL-encoded name, and the uploaded role's values.
        tap("yq_btn_pay");
        assertTrue(dialogs(), dialogs().contains("PayDialog " + server.url("/page/pay") + "?gid=1001"));
        assertTrue(dialogs(), dialogs().contains("&uid=42&token=t1&amount=1&gameOrderId="));
        assertTrue(dialogs(), dialogs().contains("&goodsID=101&goodsName=%E5%85%83%E5%AE%9D&goodsCount=1"));
        assertTrue(dialogs(), dialogs().contains("&gameRoleID=1121121&level=12&vipLevel=1&gameBalance=-1"));
    }

    @Test
    public void payPageResults() throws Exception {
        login();
        tap("yq_btn_pay");
        // Each page result is reported in the info text. The info text has no SDK order id here.
        js("paySuccess", "{\"gameOrderId\":\"g1\"}");
        assertEquals("支付成功，sdkOrderID:,cpOrderID:g1", app.info());
        tap("yq_btn_pay");
        js("payCancel", "{\"gameOrderId\":\"g2\",\"pullState\":true}");
        assertEquals("支付取消，cpOrderID:取消支付!", app.info());
        tap("yq_btn_pay");
        js("payFail", "{\"gameOrderId\":\"g3\",\"pullState\":false}");
        assertTrue(app.info(), app.info().startsWith("支付失败:pay failed,cpOrderID:{\"gameOrderId\":\"g3\""));
        // None of the three results leaves a pay dialog open.
        assertFalse(dialogs(), dialogs().contains("PayDialog"));
    }

    @Test
    public void logoutAsksThenClearsAndReopensLogin() throws Exception {
        login();
        tap("yq_btn_logout");
        // Cancelling the logout prompt keeps both the user and the ball.
        press("取消");
        assertEquals("42", uid());
        assertEquals("shown at 0,50", DemoDriver.ball());
        tap("yq_btn_logout");
        assertTrue(dialogs(), dialogs().contains("AlertDialog 注销: 是否退出当前账号?"));
        // Confirming clears the user from memory and the store, hides the ball and opens the login
        // page again with an empty uid and token.
        press("确定");
        assertEquals("注销成功", app.info());
        assertNull(QuYouSdkConfig.getInstance().getUserBean());
        assertEquals("", uid());
        assertEquals("hidden", DemoDriver.ball());
        assertTrue(dialogs(), dialogs().endsWith("&uid=&token="));
    }

    @Test
    public void exitAsksThenFinishes() throws Exception {
        // An accelerometer is registered so the ball's shake listener can register, and the test
        // can later check that it was removed.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        login();
        // push 1's logo can't be fetched here, so the ball falls back to its own lw_logo
        tap("yq_btn_push_msg1");
        ImageView logo = DemoDriver.ballView().findViewById(app.activity.getResId("lyyq_float_image", "id"));
        // Waits until the ball's logo bitmap is no longer 64 px wide, which shows the fallback
        // logo has been set.
        DemoDriver.until(() -> ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() != 64, 15000);
        tap("yq_btn_finish");
        press("取消");
        assertFalse(app.activity.isFinishing());
        // The back key opens the same exit prompt as the exit button.
        app.activity.onBackPressed();
        DemoDriver.settle(200);
        assertTrue(dialogs(), dialogs().contains("AlertDialog 退出: 是否退出游戏?"));
        press("确定");
        assertTrue(app.activity.isFinishing());
        // After exit the ball is destroyed, the stored user is cleared and its shake listener is
        // unregistered.
        assertEquals("destroyed", DemoDriver.ball());
        assertEquals("", uid());
        Object shake = DemoDriver.value(QuYouSdkConfig.getInstance().getLwFloatMenu(), "accelerometerListener");
        assertFalse(shadowOf(sensors).hasListener((SensorEventListener) shake));
        // The shared lw_logo drawable is loaded again after the ball's teardown and must still
        // hold a usable bitmap.
        Drawable lwLogo = app.activity.getDrawable(app.activity.getResId("lw_logo", "drawable"));
        assertFalse(((BitmapDrawable) lwLogo).getBitmap().isRecycled());
    }

    /** Exit confirmed before init built the ball still ends the game. */
    @Test
    public void exitBeforeInitSucceededEnds() throws Exception {
        // Starts a new server with a different setting so that init fails, as the wait below
        // checks.
        server.stop();
        server = SdkServer.start(0, "9999");
        app = new DemoDriver(server);
        app.launch();
        DemoDriver.until(() -> app.info().startsWith("初始化失败"), 5000);
        // Calls exit on the default channel adapter directly, because the demo's own flow is not
        // needed here.
        new DefIQYChannelAdapter().exit(app.activity);
        press("确定");
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void switchAccountOpensLoginOnTheGivenUrl() throws Exception {
        login();
        new MenuDialog(app.activity).show();
        String url = server.url("/page/login?switch=1");
        // The menu page asks to switch accounts with a login URL of its own choosing.
        js("switchAccount", url);
        // Only the login dialog on that URL is left open. The ball is hidden and the stored user
        // is cleared.
        assertEquals("[LoginDialog " + url + "]", DemoDriver.dialogLines().toString());
        assertEquals("hidden", DemoDriver.ball());
        assertEquals("", uid());
    }

    /** A relaunch after login finds the user in the userbean store; pay then asks for the role. */
    @Test
    public void relaunchRestoresTheSession() throws Exception {
        login();
        app.relaunch();
        // The relaunch sends a second ws_init and restores the user from the store without a new
        // login.
        DemoDriver.until(() -> count("ws_init") == 2 && app.info().startsWith("初始化成功"), 15000);
        assertEquals("42", QuYouSdkConfig.getInstance().getUserBean().getuID());
        listen();
        tap("yq_btn_pay");
        DemoDriver.until(() -> heard.size() == 2, 15000);
        // Pay fails first because no role was uploaded in this run. The "ok" comes from the role
        // upload that the restored session triggers.
        assertEquals("[未调用角色上报接口, ok]", heard.toString());
    }

    /** QuYouSdk.init's second call in a process: it re-inits for a new Activity or no user only. */
    @Test
    public void secondInitReinitsOnlyWhenNeeded() throws Exception {
        login();
        // A second init with the same activity and a user already present sends no new ws_init.
        QuYouSdk.getInstance().init(app.activity);
        DemoDriver.settle(500);
        assertEquals(1, count("ws_init"));
        assertTrue(QuYouSdkConfig.getInstance().isRoleupInterfaceCall());
        // A recreated activity is a new Activity, so init runs again and sends a second ws_init.
        app.controller.recreate();
        app.activity = app.controller.get();
        DemoDriver.until(() -> count("ws_init") == 2, 15000);
        // With the user cleared, init with the same activity runs again and sends a third ws_init.
        QuYouSdkConfig.getInstance().setUserBean(null);
        QuYouSdk.getInstance().init(app.activity);
        DemoDriver.until(() -> count("ws_init") == 3, 15000);
    }
}
