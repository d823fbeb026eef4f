/*
 * A runnable walk-through with no assertions. run() starts an SdkServer, launches the demo through
 * DemoDriver, registers notifiers that print what they receive, and performs each host call
 * through step(). step() prints the step name, runs the call, lets the app settle and prints every
 * dialog then showing. The order matters: login comes after init, and the role upload and pay
 * follow the login page's answer. role() and order() build the fixed GameRoleInfo and OrderInfo
 * that QuickSdkAdapterTest reuses to check the role upload and the pay URL.
 */
package cn.tellevel.quyousdk;

import android.app.Activity;

import cn.tellevel.sdkserver.SdkServer;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.dayouximengzhu.ExtendAdapter;
import com.quicksdk.apiadapter.dayouximengzhu.PayAdapter;
import com.quicksdk.apiadapter.dayouximengzhu.SdkAdapter;
import com.quicksdk.apiadapter.dayouximengzhu.UserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.net.Connect;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The QuickSDK host's part for the channel adapter com.quicksdk.apiadapter.dayouximengzhu: launches
 * the demo's MainActivity as the host activity against the stand-in server, sets the six notifiers
 * to print what they receive, then calls init, login (the login page answers loginSuccess), the
 * role, pay (the pay page answers), logout and exit (pressing their confirmations). Run it as the
 * README says; it is not part of the test suite.
 * Options: -Dquick.login=JSON (the login page's loginSuccess answer),
 * -Dquick.pay=payFail|paySuccess|payCancel (the pay page's answer),
 * -Dquick.realName=STATE and -Dquick.age=AGE (what the host's login check reports).
 */
@RunWith(RobolectricTestRunner.class)
public class QuickSdkHostExample {

    /**
     * The result is the printed trace: step names, notifier calls, recorded role uploads and
     * dialogs.
     */
    @Test
    public void run() throws Exception {
        SdkServer server = SdkServer.start(0);
        // System.getProperty gives null for an unset option, so without -Dquick.realName or
        // -Dquick.age the login check reports no real-name state. The finally block resets it,
        // because Connect keeps it in static state.
        Connect.setRealName(System.getProperty("quick.realName"), System.getProperty("quick.age"));
        try {
            DemoDriver driver = new DemoDriver(server);
            // The privacy consent is stored before launch, so the app starts as it would on a
            // relaunch.
            DemoDriver.storeConsent();
            Activity activity = driver.launch();
            // Waits for the demo's own init result before the notifiers are set and the adapter is
            // called.
            DemoDriver.until(() -> driver.info().startsWith("初始化"), 5000);
            setNotifiers();
            GameRoleInfo role = role();
            OrderInfo order = order();
            // Without -Dquick.pay the pay page answers payFail.
            String payAnswer = System.getProperty("quick.pay", "payFail");

            step("SdkAdapter.init", () -> SdkAdapter.getInstance().init(activity));
            step("UserAdapter.login", () -> UserAdapter.getInstance().login(activity));
            // The default answer is the same sid 42 and stoken t1 that QuickSdkAdapterTest uses.
            step("page loginSuccess", () -> driver.js("loginSuccess",
                    System.getProperty("quick.login", "{\"code\":200,\"data\":{\"sid\":42,\"stoken\":\"t1\"}}")));
            // May be null, for example when the chosen login answer doesn't produce a user, so the
            // print below guards against it.
            UserInfo user = UserAdapter.getInstance().getUserInfo(activity);
            System.out.println("  getUserInfo: " + (user == null ? "null" : "uid=" + user.getUID() + " age=" + user.getAge()
                    + " realName=" + user.getRealName()) + "; ExtendAdapter adult=" + ExtendAdapter.getInstance().isAdultChannel() + " age=" + ExtendAdapter.getInstance().getAgeChannel());
            step("UserAdapter.setGameRoleInfo", () -> UserAdapter.getInstance().setGameRoleInfo(activity, role, true));
            // Prints only the role uploads among all recorded requests, showing exactly which
            // fields the adapter sent.
            for (String request : server.requests()) {
                if (request.contains("ws_roleUpload")) {
                    System.out.println("  server got: " + request);
                }
            }
            step("PayAdapter.pay", () -> PayAdapter.getInstance().pay(activity, "qk5001", "ch7001", order, role));
            // The page's answer names gameOrderId qk5001, the order id that was just passed to
            // pay.
            step("page " + payAnswer, () -> driver.js(payAnswer, "{\"pullState\":false,\"gameOrderId\":\"qk5001\"}"));
            step("UserAdapter.logout", () -> UserAdapter.getInstance().logout(activity));
            // Confirms the dialog the logout call shows; without pressing it the logout doesn't go
            // through.
            step("press 确定", () -> driver.press("确定"));
            step("SdkAdapter.exit", () -> SdkAdapter.getInstance().exit(activity));
            // Confirms the exit dialog in the same way.
            step("press 确定", () -> driver.press("确定"));
        } finally {
            // Runs even when a step throws, so neither the real-name state nor the server outlives
            // the run.
            Connect.setRealName(null, null);
            server.stop();
        }
    }

    /**
     * Unlike Runnable, run() may throw checked exceptions, such as those from driver.js, and
     * step() passes them on to run()'s caller.
     */
    private interface Step {
        void run() throws Exception;
    }

    /** Performs one host call or page answer, lets the app settle and prints the dialogs showing. */
    private static void step(String name, Step step) throws Exception {
        System.out.println("== " + name);
        step.run();
        // The 700 ms lets posted UI work and server replies finish. dialogLines lists every dialog
        // still showing, so a dialog left open is printed again after later steps.
        DemoDriver.settle(700);
        for (String dialog : DemoDriver.dialogLines()) {
            System.out.println("  dialog: " + dialog);
        }
    }

    /**
     * serverID 7, gameRoleID r2024, gameUserLevel 35, vipLevel 2, gameBalance 880 and partyId 66
     * are the values roleReachesTheServer looks for in the upload. The remaining fields are set
     * but not checked there.
     */
    static GameRoleInfo role() {
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID("7");
        role.setServerName("风云服");
        role.setGameRoleName("青锋");
        role.setGameRoleID("r2024");
        role.setGameUserLevel("35");
        role.setVipLevel("2");
        role.setGameBalance("880");
        role.setPartyName("天下会");
        role.setRoleCreateTime("1700000000");
        role.setPartyId("66");
        role.setGameRoleGender("女");
        role.setGameRolePower("12000");
        role.setPartyRoleId("3");
        role.setPartyRoleName("长老");
        role.setProfessionId("5");
        role.setProfession("剑客");
        role.setFriendlist("无");
        return role;
    }

    /**
     * setCount(60) and setAmount(6.0) appear in the pay URL as goodsCount=60 and amount=6.0, and
     * cp9001 and ext-9001 come back through PayNotifier.
     */
    static OrderInfo order() {
        OrderInfo order = new OrderInfo();
        order.setCpOrderID("cp9001");
        order.setGoodsID("301");
        order.setGoodsName("元宝");
        order.setGoodsDesc("60元宝");
        order.setCount(60);
        order.setAmount(6.0);
        order.setExtrasParams("ext-9001");
        return order;
    }

    /**
     * Sets all six notifiers, each printing its method and arguments, including the trace on
     * failures.
     */
    private static void setNotifiers() {
        QuickSDK quick = QuickSDK.getInstance();
        quick.setInitNotifier(new InitNotifier() {
            public void onSuccess() {
                say("InitNotifier.onSuccess()");
            }

            public void onFailed(String message, String trace) {
                say("InitNotifier.onFailed(" + message + ", " + trace + ")");
            }
        });
        quick.setLoginNotifier(new LoginNotifier() {
            public void onCancel() {
                say("LoginNotifier.onCancel()");
            }

            public void onFailed(String message, String trace) {
                say("LoginNotifier.onFailed(" + message + ", " + trace + ")");
            }

            public void onSuccess(UserInfo user) {
                // Also prints the user name, which QuickSdkAdapterTest's notifier leaves out.
                say("LoginNotifier.onSuccess(uid=" + user.getUID() + ", userName=" + user.getUserName()
                        + ", token=" + user.getToken() + ", realName=" + user.getRealName() + ", age=" + user.getAge() + ")");
            }
        });
        quick.setSwitchAccountNotifier(new SwitchAccountNotifier() {
            public void onCancel() {
                say("SwitchAccountNotifier.onCancel()");
            }

            public void onFailed(String message, String trace) {
                say("SwitchAccountNotifier.onFailed(" + message + ", " + trace + ")");
            }

            public void onSuccess(UserInfo user) {
                say("SwitchAccountNotifier.onSuccess(uid=" + user.getUID() + ")");
            }
        });
        quick.setLogoutNotifier(new LogoutNotifier() {
            public void onSuccess() {
                say("LogoutNotifier.onSuccess()");
            }

            public void onFailed(String message, String trace) {
                say("LogoutNotifier.onFailed(" + message + ", " + trace + ")");
            }
        });
        quick.setPayNotifier(new PayNotifier() {
            public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                say("PayNotifier.onSuccess(" + sdkOrderID + ", " + cpOrderID + ", " + extrasParams + ")");
            }

            public void onCancel(String cpOrderID) {
                say("PayNotifier.onCancel(" + cpOrderID + ")");
            }

            public void onFailed(String cpOrderID, String message, String trace) {
                say("PayNotifier.onFailed(" + cpOrderID + ", " + message + ", " + trace + ")");
            }
        });
        quick.setExitNotifier(new ExitNotifier() {
            public void onSuccess() {
                say("ExitNotifier.onSuccess()");
            }

            public void onFailed(String message, String trace) {
                say("ExitNotifier.onFailed(" + message + ", " + trace + ")");
            }
        });
    }

    /**
     * The two-space indent places each callback under the "== step" line that caused it.
     */
    private static void say(String call) {
        System.out.println("  " + call);
    }
}
