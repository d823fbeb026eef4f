/*
 * Checks crash reporting end to end: uncaught exceptions and ExceptionHandler.safeExecute write a
 * report under files/yq_crash_logs. The report is uploaded to the server and the file is removed
 * once the upload succeeds. A report that arrives inside the upload interval, or whose upload
 * fails, stays on disk, and the SDK logs what it deferred under the tag YQSDK, which logged()
 * searches. screenOff runs before every test so the watchdog adds no reports of its own.
 */
package cn.tellevel.quyousdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;

import cn.tellevel.qysdk.exception.ExceptionHandler;
import cn.tellevel.qysdk.exception.ExceptionHandlingExample;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class CrashReportTest extends SdkTestBase {

    /**
     * The ANR watchdog reports only while the screen is interactive. Off, it cannot spend the
     * 5-minute upload interval on the stall its ping sees under the paused main looper.
     */
    @Before
    public void screenOff() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager.class)).setIsInteractive(false);
    }

    private void launchAndInit() {
        app.launch();
        DemoDriver.until(() -> app.info().startsWith("初始化成功"), 10000);
    }

    /**
     * The worker throws on its own thread, and join waits for that thread to end, so the
     * uncaught-exception handlers have run before the caller goes on.
     */
    private static void crashOnWorker(String message) throws InterruptedException {
        Thread worker = new Thread(() -> {
            throw new IllegalStateException(message);
        }, "GameWorker");
        worker.start();
        worker.join();
    }

    /**
     * Keeps only the server's stored crash logs that contain the marker, so each test looks at its
     * own report.
     */
    private List<String> storedLogs(String marker) {
        return server.crashLogs().stream().filter(log -> log.contains(marker)).collect(Collectors.toList());
    }

    private static File[] logFiles() {
        // listFiles returns null when the directory does not exist; that case becomes an empty
        // array.
        File[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "yq_crash_logs").listFiles();
        return files == null ? new File[0] : files;
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("YQSDK").stream().anyMatch(item -> item.msg.contains(text));
    }

    /** An uncaught exception reaches the server's packLogUrl as the crash log, and is passed on. */
    @Test
    public void crashReachesServer() throws Exception {
        launchAndInit();
        crashOnWorker("boom on worker");
        DemoDriver.until(() -> !storedLogs("boom on worker").isEmpty(), 10000);
        String log = storedLogs("boom on worker").get(0);
        // Each entry is a header label or a stack fragment the report must contain. The player ID
        // and OAID entries are checked for their labels only.
        for (String line : new String[]{"包名: cn.tellevel.quyousdk", "游戏ID: 1001", "玩家ID: ", "设备OAID: ",
                "设备型号: ", "---- 崩溃堆栈 ----\njava.lang.IllegalStateException: boom on worker",
                "at cn.tellevel.quyousdk.CrashReportTest"}) {
            assertTrue(line + " in " + log, log.contains(line));
        }
        // The upload is a request to packLogReport that carries the game id 1001 in X-Game-Id.
        assertTrue(server.requests().contains("/prod-api/game/packLogReport X-Game-Id=1001"));
        DemoDriver.until(() -> logFiles().length == 0, 5000);
        assertEquals("boom on worker", DemoDriver.uncaught.get(0).getMessage());
    }

    /**
     * safeExecute logs and reports through CrashLogger; a second report inside the upload interval
     * (ExceptionHandlingExample's SdkException, with its error code) stays on disk.
     */
    @Test
    public void safeExecuteReports() throws Exception {
        launchAndInit();
        // The task throws an IOException, and safeExecute returns null instead of rethrowing it.
        Object result = ExceptionHandler.getInstance().safeExecute(() -> {
            throw new IOException("存档损坏");
        }, ExceptionHandler.ERROR_IO, "读取存档");
        assertNull(result);
        DemoDriver.until(() -> !storedLogs("存档损坏").isEmpty(), 10000);
        String log = storedLogs("存档损坏").get(0);
        // The report carries the IO category label, the code 1001 and the context string given to
        // safeExecute.
        for (String line : new String[]{"异常类型: IO错误", "错误码: 1001", "上下文: 读取存档", "异常类: java.io.IOException"}) {
            assertTrue(line + " in " + log, log.contains(line));
        }

        // The example's SdkException comes right after the first upload, so the upload interval
        // holds it back. The deferral log line is awaited before checking that the server got
        // nothing and exactly one file remains.
        new ExceptionHandlingExample().customExceptionUsage();
        DemoDriver.until(() -> logged("因上传间隔限制"), 5000);
        assertTrue(storedLogs("自定义异常处理示例").isEmpty());
        File[] kept = logFiles();
        assertEquals(1, kept.length);
        String report = new String(Files.readAllBytes(kept[0].toPath()), "UTF-8");
        // The kept report holds code 1006, its category, the exception class and message, and the
        // cause chain.
        assertTrue(report, report.contains("错误码: 1006\n错误类型: 业务逻辑错误")
                && report.contains("异常类: cn.tellevel.qysdk.exception.SdkException\n异常信息: 业务逻辑执行失败")
                && report.contains("Caused by: java.lang.Exception: 业务逻辑执行异常"));
    }

    /** A failed upload keeps the log, and its retry comes once the 10-minute failure interval has passed. */
    @Test
    public void failedUploadIsKeptForRetry() throws Exception {
        launchAndInit();
        // With the server stopped the upload fails. Retry 1 is planned 600 s (ten minutes) later,
        // and the single report stays on disk.
        server.stop();
        crashOnWorker("kept for retry");
        DemoDriver.until(() -> logged("次重试计划于"), 10000);
        assertTrue(logged("第 1 次重试计划于") && logged("(延迟 600 秒)"));
        assertEquals(1, logFiles().length);
    }
}
