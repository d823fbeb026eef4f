/*
 * Drives MainActivity through the DemoDriver helpers and the test server to check heartbeat
 * polling, the floating ball and pushed messages. Most tests begin with login(), which waits for
 * init, taps login and answers the login page with a loginSuccess bridge call. Time moves in two
 * ways: DemoDriver.until and settle spend real time, while pass() advances only the paused main
 * looper's clock. That looper time is what fires the ball's idle timers, animations and notice
 * dismissals. The ball and the notifications are read back as text through DemoDriver.ball(),
 * notices() and noticeText().
 */
package cn.tellevel.quyousdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;

import cn.tellevel.qysdk.QuYouSdkConfig;
import cn.tellevel.qysdk.widgets.floatview.FloatHintDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Heartbeat polling, the floating ball and pushed messages, through MainActivity. */
public class BallAndPollingTest extends SdkTestBase {

    /**
     * The page a type-1 push opens: both push buttons and the pre-login push must bring up the
     * menu dialog with exactly this URL.
     */
    private static final String PUSH_URL = "https://notice.demo-game.example/gameNoticeDetails?token=YOUR_TOKEN&gid=YOUR_GAME_ID&pushId=38";

    /**
     * Signs in the way a player does: launch, wait up to 5 s for the init-success text, tap login,
     * then send loginSuccess with sid 42 to the page. The final 300 ms settle lets the work that
     * login starts run before the caller asserts.
     */
    private void login() throws Exception {
        app.launch();
        DemoDriver.until(() -> app.info().startsWith("初始化成功"), 5000);
        app.tap("yq_btn_login");
        app.js("loginSuccess", "{\"code\":200,\"data\":{\"sid\":42,\"stoken\":\"t1\"}}");
        DemoDriver.until(() -> app.info().startsWith("登陆成功"), 5000);
        DemoDriver.settle(300);
    }

    /**
     * Returns the last entry of DemoDriver's dialog list, the most recently shown dialog; with no
     * dialog, get(-1) throws IndexOutOfBoundsException.
     */
    private String lastDialog() throws Exception {
        return DemoDriver.dialogLines().get(DemoDriver.dialogLines().size() - 1);
    }

    /**
     * Advances only the main looper's clock by ms and runs every callback that falls due in that
     * span; no real time passes.
     */
    private static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void pollingStartsStopsAndShowsTheHeartbeatPush() throws Exception {
        // The heartbeat answer carries a type-1 push, which the app shows as a top notification.
        server.heartbeatPush("1");
        app.launch();
        DemoDriver.until(() -> app.info().startsWith("初始化成功"), 5000);
        // Tapping start before login leaves polling off; it turns on only once login() has run.
        app.tap("yq_btn_start_polling");
        assertTrue(app.polling(), app.polling().startsWith("off"));
        login();
        DemoDriver.until(() -> !DemoDriver.notices().isEmpty(), 5000);
        // Exactly one heartbeat has been posted by the time the pushed notice appears.
        assertEquals("on, heartbeats posted: 1", app.polling());
        assertEquals("您有一条新消息", DemoDriver.noticeText(DemoDriver.notices().get(0)));
        // Stopping keeps the posted count, so the restart below waits for the count to reach 2.
        app.tap("yq_btn_stop_polling");
        assertEquals("off, heartbeats posted: 1", app.polling());
        app.tap("yq_btn_start_polling");
        DemoDriver.until(() -> app.polling().equals("on, heartbeats posted: 2"), 5000);
        // Pausing the activity turns polling off and hides the ball. Resuming posts the third
        // heartbeat, and the ball shows again only after 200 ms of looper time.
        app.controller.pause();
        assertTrue(app.polling(), app.polling().startsWith("off"));
        assertEquals("hidden", DemoDriver.ball());
        app.controller.resume();
        DemoDriver.until(() -> app.polling().equals("on, heartbeats posted: 3"), 5000);
        pass(200);
        assertTrue(DemoDriver.ball(), DemoDriver.ball().startsWith("shown"));
    }

    /** PollingThread hands an answer whose code is 200 to DealRespData, whatever digits its text holds. */
    @Test
    public void heartbeatAnswers() throws Exception {
        // A one-element array lets the server's handler lambda read whichever body the loop has
        // set for the current case.
        String[] body = {""};
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // heartbeat URL is built.
        HttpServer beat = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        beat.createContext("/", ex -> {
            byte[] b = body[0].getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        beat.start();
        try {
            login();
            // Setting the heartbeat URL after login makes every restart below post to this server.
            QuYouSdkConfig.getInstance().setUpDateStatusUrl("http://127.0.0.1:" + beat.getAddress().getPort() + "/");
            // Each case holds the answer body, the ball's expected message text and the expected
            // notice count. A 200 with digits in its msg still shows its push, and a 403 shows
            // nothing. A type-2 push goes to the ball; a type-1 push becomes a top notice.
            String[][] cases = {
                    {"{\"code\":200,\"msg\":\"busy 500\",\"data\":{\"pushType\":\"2\",\"pushTitle\":\"A\"}}", "A", "0"},
                    {"{\"code\":403,\"msg\":\"no\",\"data\":{\"pushType\":\"2\",\"pushTitle\":\"A\"}}", "", "0"},
                    {"{\"code\":200,\"data\":{\"pushType\":\"2\",\"pushTitle\":\"B\"}}", "B", "0"},
                    {"{\"code\":200,\"data\":{\"pushType\":\"1\",\"pushTitle\":\"C\",\"pushUrl\":\"" + server.url("/page/c") + "\"}}", "", "1"}};
            for (String[] c : cases) {
                body[0] = c[0];
                // Stop, then start, forces a fresh heartbeat for the new body. The real-time
                // settle lets the request finish, and the looper time lets the ball's message
                // appear.
                app.tap("yq_btn_stop_polling");
                app.tap("yq_btn_start_polling");
                DemoDriver.settle(500);
                pass(600);
                // The regex removes everything up to the first colon and one space. "shown at
                // 0,50, message: A" leaves "A"; "shown at 0,50" has no colon, so [^:]* takes it
                // all and leaves "".
                assertEquals(c[0], c[1], DemoDriver.ball().replaceAll("^[^:]*:? ?", ""));
                assertEquals(c[0], Integer.parseInt(c[2]), DemoDriver.notices().size());
                // Lets 4 s of looper time pass, so timers started by this case run out before the
                // next body is served.
                pass(4000);
            }
        } finally {
            // A delay of 0 stops the server and frees the port at once, also when an assertion has
            // failed.
            beat.stop(0);
        }
    }

    @Test
    public void ballShowsOpensTheMenuAndHidesOnTheHideArea() throws Exception {
        login();
        // The ball's image view is found by resource name through the activity's getResId.
        ImageView logo = DemoDriver.ballView().findViewById(app.activity.getResId("lyyq_float_image", "id"));
        // Waits until the logo has loaded as a 64-pixel-wide bitmap, so the later position checks
        // see the ball fully drawn.
        DemoDriver.until(() -> logo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 64, 5000);
        assertEquals("shown at 0,50", DemoDriver.ball());
        DemoDriver.tapBall();
        // The ball rests at x 0, and tapping it opens the menu URL with menuLeft=true appended.
        assertEquals("MenuDialog " + QuYouSdkConfig.getInstance().getMenuUrl() + "&menuLeft=true", lastDialog());
        assertEquals("shown at 0,50, menu open", DemoDriver.ball());
        // The page's close call shuts the menu, and the ball's state drops its menu flag.
        app.js("close");
        assertEquals("shown at 0,50", DemoDriver.ball());
        // Dropping the ball on the hide area asks first. Cancel keeps the ball shown; confirm
        // hides it and detaches its view from the window.
        DemoDriver.dragBallToHide();
        assertEquals("FloatHintDialog", lastDialog());
        app.tap("lyyq_float_hint_cancel");
        assertTrue(DemoDriver.ball(), DemoDriver.ball().startsWith("shown"));
        DemoDriver.dragBallToHide();
        app.tap("lyyq_float_hint_confirm");
        DemoDriver.settle(50);
        assertEquals("hidden", DemoDriver.ball());
        assertFalse(DemoDriver.ballView().isAttachedToWindow());
    }

    /** Dims at half the 6 s idle time, slides to the edge at its end; a touch or an open menu undoes or stops it. */
    @Test
    public void idleTimerRules() throws Exception {
        login();
        // 3.1 s is past half of the 6 s idle time, so the ball dims. 3 s more reaches the end, and
        // the ball slides to the edge.
        pass(3100);
        assertEquals("shown at 0,50, dimmed", DemoDriver.ball());
        pass(3000);
        assertEquals("shown at 0,50, slid to the edge, dimmed", DemoDriver.ball());
        // A tap restores the ball and opens the menu; 7 s with the menu open then changes nothing.
        DemoDriver.tapBall();
        assertEquals("shown at 0,50, menu open", DemoDriver.ball());
        pass(7000);
        assertEquals("shown at 0,50, menu open", DemoDriver.ball());
        app.js("close");
        // After close, one full 6 s idle period dims the ball and slides it to the edge again.
        pass(6000);
        assertEquals("shown at 0,50, slid to the edge, dimmed", DemoDriver.ball());
    }

    @Test
    public void pushButtonsShowTheirMessagesAndOpenTheUrl() throws Exception {
        login();
        // Push button 1 puts its message on the ball, and tapping the ball then opens PUSH_URL.
        app.tap("yq_btn_push_msg1");
        DemoDriver.settle(300);
        pass(600);
        assertEquals("shown at 0,50, message: 充值奖励已达标，请查收", DemoDriver.ball());
        DemoDriver.tapBall();
        assertEquals("MenuDialog " + PUSH_URL, lastDialog());
        app.js("close");
        // Push button 2 shows the same message as a top notice instead.
        app.tap("yq_btn_push_msg2");
        assertEquals("充值奖励已达标，请查收", DemoDriver.noticeText(DemoDriver.notices().get(0)));
        View notice = DemoDriver.notices().get(0);
        // After 700 ms of looper time the notice has slid in and rests at translationY 0.
        pass(700);
        assertEquals(0f, notice.getTranslationY(), 0f);
        // Clicking the notice also opens PUSH_URL; 4 s later no notice remains.
        notice.performClick();
        assertEquals("MenuDialog " + PUSH_URL, lastDialog());
        pass(4000);
        assertTrue(DemoDriver.notices().isEmpty());
        // the notification's overlay window goes with its last message
        assertFalse(WindowManagerGlobal.getInstance().getWindowViews().stream().anyMatch(v ->
                ((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY));
    }

    /** Push 1 before login shows the ball with its message; a tap opens the push's page. */
    @Test
    public void pushBeforeLoginOpensItsUrl() throws Exception {
        app.launch();
        DemoDriver.until(() -> app.info().startsWith("初始化成功"), 5000);
        app.tap("yq_btn_push_msg1");
        pass(600);
        assertEquals("shown at 0,50, message: 充值奖励已达标，请查收", DemoDriver.ball());
        DemoDriver.tapBall();
        assertEquals("MenuDialog " + PUSH_URL, lastDialog());
    }

    /** Let go in the right half, the ball docks inside the right edge, in landscape too. */
    @Test
    @Config(qualifiers = "land")
    public void ballDocksInsideTheRightEdgeInLandscape() throws Exception {
        login();
        // The ball's live layout params; x is read after the drag to see where the ball docked.
        WindowManager.LayoutParams lp = QuYouSdkConfig.getInstance().getLwFloatMenu().getLayoutParams();
        // y is 20 px below the ball's top, so every touch stays on the ball's row.
        int width = app.activity.getResources().getDisplayMetrics().widthPixels, y = lp.y + 20;
        DemoDriver.touch(MotionEvent.ACTION_DOWN, 20, y);
        // Three moves cross the screen. For a width of 1000, x goes 20+940/3=333, then
        // 20+1880/3=646, then 960, which is also where the finger lifts (width − 40).
        for (int i = 1; i <= 3; i++) {
            DemoDriver.touch(MotionEvent.ACTION_MOVE, 20 + (width - 60) * i / 3, y);
        }
        DemoDriver.touch(MotionEvent.ACTION_UP, width - 40, y);
        View logo = DemoDriver.ballView().findViewById(app.activity.getResId("lyyq_float_image", "id"));
        // Docked inside the edge means the logo's right side meets the screen's right side: x
        // equals width minus the logo's width.
        assertEquals(width - logo.getWidth(), lp.x);
    }
}
