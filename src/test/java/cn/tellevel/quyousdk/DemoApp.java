package cn.tellevel.quyousdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import cn.tellevel.oaid.oaid.DeviceID;
import cn.tellevel.sdkserver.SdkServer;

import com.bstsdk.usrcck.BstSDKManager;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The demo app's start command: launches MainActivity under Robolectric against the stand-in
 * server, performs the steps given in -Ddemo.steps (separated by " ; ") and prints what the screen
 * shows after each one. Run it as the README says; it is not part of the test suite.
 * Steps: tap:ID_NAME, press:BUTTON_TEXT|positive|negative, js:METHOD[:ARG], back, grant, deny,
 * wait:MS (MS ms of real time and of the app's clock, so its timers run), png:FILE,
 * ball (taps the floating ball), drag-hide (drags the ball onto the hide area and lets go),
 * notice (taps the top notification), pause, resume (the activity's lifecycle),
 * channel:logout|relogin (the channel SDK's own UI sends sdk_logout or relogin), cycle (pause,
 * stop, restart with its start, resume, a new intent and an activity result); grant and deny
 * answer the pending system permission request for each permission it asks (a grant is kept by
 * the app), crash[:MESSAGE] (a worker thread throws an uncaught IllegalStateException).
 * relaunch (as after the process ended, preferences kept), recreate (a configuration change).
 * Each crash log the server stores is printed once, after the step in which it arrived.
 * Options: -Ddemo.gameIds=ID,ID (the game ids the server serves), -Ddemo.plugin=union,
 * -Ddemo.notice=true, -Ddemo.update=true, -Ddemo.firstRun=true (no stored privacy consent),
 * -Ddemo.oaid=OAID (the stand-in device's OAID), -Ddemo.push=1|2 (the heartbeat answer pushes
 * a message of that type), -Ddemo.rolePush=1|2 (the role upload's push), -Ddemo.noApps=true (no app on the stand-in device handles a link,
 * e.g. QQ or WeChat is not installed), -Ddemo.account=UID (the account the channel SDK's
 * stand-in signs in), -Ddemo.channelInitFail=true (the channel SDK's init fails),
 * -Ddemo.loginCheck=false (the server refuses the channel login check), -Ddemo.payCode=CODE (the
 * code of the server's channel order answer: 200, 300 or another).
 * Calls that reach the channel SDK's stand-in are printed after each step as "channel:".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class DemoApp {

    /** The channel SDK calls already printed. */
    private int channelCalls;

    /**
     * How many stored crash logs are already printed, so each prints once.
     */
    private int crashLogsShown;

    /**
     * Installed before the test so worker-thread crashes in any step reach the host handler.
     */
    @BeforeClass
    public static void hostCrashHandler() {
        DemoDriver.installHostCrashHandler();
    }

    @Test
    public void run() throws Exception {
        String ids = System.getProperty("demo.gameIds", "");
        // An empty demo.gameIds must become an empty array, since "".split(",") gives one empty
        // id.
        SdkServer server = SdkServer.start(0, ids.isEmpty() ? new String[0] : ids.split(","));
        server.plugin(System.getProperty("demo.plugin"));
        server.notice(Boolean.getBoolean("demo.notice"));
        server.update(Boolean.getBoolean("demo.update"));
        server.heartbeatPush(System.getProperty("demo.push"));
        server.rolePush(System.getProperty("demo.rolePush"));
        DeviceID.setProvidedOaid(System.getProperty("demo.oaid"));
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(Boolean.getBoolean("demo.noApps"));
        BstSDKManager.setAccount(System.getProperty("demo.account"));
        BstSDKManager.setInitFail(Boolean.getBoolean("demo.channelInitFail"));
        // Login check passes unless the property is exactly "false".
        server.loginCheck(!"false".equals(System.getProperty("demo.loginCheck")));
        server.payCode(Integer.getInteger("demo.payCode", 200));
        try {
            DemoDriver driver = new DemoDriver(server);
            // Consent is stored before launch unless the run imitates a first start.
            if (!Boolean.getBoolean("demo.firstRun")) {
                DemoDriver.storeConsent();
            }
            driver.launch();
            DemoDriver.settle(700);
            show(driver, "launch");
            // Steps are separated by " ; ". Blank steps are skipped.
            for (String step : System.getProperty("demo.steps", "").split(" ; ")) {
                if (!step.trim().isEmpty()) {
                    perform(driver, step.trim());
                    show(driver, step.trim());
                }
            }
        } finally {
            server.stop();
        }
    }

    private void perform(DemoDriver driver, String step) throws Exception {
        // The limit of 3 keeps colons inside the argument: "js:copy:a:b" gives method "copy" with
        // argument "a:b".
        String[] parts = step.split(":", 3);
        switch (parts[0]) {
            case "tap":
                driver.tap(parts[1]);
                break;
            case "press":
                driver.press(parts[1]);
                break;
            case "js":
                // Arguments are split on "|". The -1 keeps trailing empties: "x|" gives "x" and
                // "".
                Object result = parts.length > 2 ? driver.js(parts[1], parts[2].split("\\|", -1)) : driver.js(parts[1]);
                if (result != null) {
                    System.out.println("  " + parts[1] + " returned: " + result);
                }
                break;
            case "relaunch":
                driver.relaunch();
                break;
            case "recreate":
                driver.controller.recreate();
                // recreate builds a new activity instance, and the driver must point at it.
                driver.activity = driver.controller.get();
                break;
            case "back":
                driver.back();
                break;
            case "grant":
            case "deny":
                driver.answerPermissions(parts[0].equals("grant"));
                break;
            case "wait":
                DemoDriver.settle(Long.parseLong(parts[1]));
                // Real time passes first, then the looper's clock is moved by the same amount so
                // timers run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(parts[1])));
                break;
            case "ball":
                DemoDriver.tapBall();
                break;
            case "drag-hide":
                DemoDriver.dragBallToHide();
                break;
            case "notice":
                List<ViewGroup> notices = DemoDriver.notices();
                // The newest notice is tapped. This throws when none is showing.
                notices.get(notices.size() - 1).performClick();
                break;
            case "pause":
                driver.controller.pause();
                break;
            case "resume":
                driver.controller.resume();
                break;
            case "png":
                savePng(driver, parts[1]);
                break;
            case "channel":
                BstSDKManager.sendUiEvent(parts[1]);
                break;
            case "cycle":
                // Order matters: pause, stop, restart, resume, then a new intent, and finally an
                // activity result with request code 1.
                driver.controller.pause().stop().restart().resume().newIntent(new Intent());
                shadowOf(driver.activity).callOnActivityResult(1, Activity.RESULT_OK, new Intent());
                break;
            case "crash":
                Thread worker = new Thread(() -> {
                    // "crash:" gives an empty message; a bare "crash" gives "demo crash".
                    throw new IllegalStateException(parts.length > 1 ? parts[1] : "demo crash");
                }, "GameWorker");
                worker.start();
                worker.join();
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        // Every step gets 700 ms for its effects before the screen is printed.
        DemoDriver.settle(700);
    }

    private void show(DemoDriver driver, String step) throws Exception {
        System.out.println("== " + step);
        System.out.println("  info:   " + driver.info().replace("\n\r", " | "));
        for (String dialog : DemoDriver.dialogLines()) {
            System.out.println("  dialog: " + dialog);
        }
        if (driver.pendingPermissions() != null) {
            System.out.println("  permission request: " + String.join(", ", driver.pendingPermissions()));
        }
        if (org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid())) {
            System.out.println("  process: killed");
        }
        System.out.println("  toast:  " + DemoDriver.toast());
        // Drains every started intent, so each prints once.
        for (android.content.Intent i; (i = org.robolectric.Shadows.shadowOf(driver.activity).getNextStartedActivity()) != null; ) {
            System.out.println("  intent: " + i.getAction() + " " + i.getData());
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BstSDK");
        List<String> calls = new ArrayList<>();
        // channelCalls advances past each BstSDK log printed, so later steps show only new calls.
        for (; channelCalls < logs.size(); channelCalls++) {
            calls.add(logs.get(channelCalls).msg);
        }
        if (!calls.isEmpty()) {
            System.out.println("  channel: " + String.join(", ", calls));
        }
        for (ViewGroup notice : DemoDriver.notices()) {
            System.out.println("  notice: " + DemoDriver.noticeText(notice));
        }
        System.out.println("  ball:   " + DemoDriver.ball());
        System.out.println("  polling: " + driver.polling());
        System.out.println("  finishing: " + driver.activity.isFinishing());
        List<String> crashLogs = driver.server.crashLogs();
        for (String log : crashLogs.subList(crashLogsShown, crashLogs.size())) {
            System.out.println("  crashlog: " + log.trim().replace("\n", "\n    "));
        }
        crashLogsShown = crashLogs.size();
    }

    /**
     * Draws the activity's window, then each window over it (dialogs, the floating ball, the top
     * notification), placed by its gravity and offsets, into a PNG.
     */
    private void savePng(DemoDriver driver, String file) throws Exception {
        View root = driver.activity.getWindow().getDecorView();
        // The image has the decor view's size; windows beyond it are clipped.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
            // Invisible windows are skipped.
            if (window.getVisibility() != View.VISIBLE) {
                continue;
            }
            Rect at = new Rect();
            // Gravity 0 is treated as CENTER when placing the window.
            Gravity.apply(lp.gravity == 0 ? Gravity.CENTER : lp.gravity, window.getWidth(), window.getHeight(),
                    new Rect(0, 0, root.getWidth(), root.getHeight()), lp.x, lp.y, at);
            // Each window is drawn at its own alpha: an alpha of 0.5 becomes layer alpha 127.
            canvas.saveLayerAlpha(null, (int) (255 * lp.alpha));
            // The activity's own decor view is drawn at the origin; every other window is drawn
            // where its gravity and offsets put it.
            canvas.translate(window == root ? 0 : at.left, window == root ? 0 : at.top);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }
}
