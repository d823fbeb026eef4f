/*
 * Records uncaught exceptions, main-thread stalls and caller-supplied error reports as UTF-8 text
 * files in a private app directory, then gzips each file and POSTs it to a configured server. init
 * wraps the existing default uncaught-exception handler, prunes old files, queues up to two stored
 * files for upload and starts a watchdog. The watchdog compares a main-thread heartbeat against a
 * background polling loop. All three writers hand their file to the same bounded upload executor,
 * and uploads are throttled by success and failure timestamps kept in SharedPreferences. A failed
 * upload schedules a backoff retry on the main looper, and that retry rescans the whole directory
 * instead of resending one file.
 */
package cn.tellevel.qysdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import cn.tellevel.qysdk.QuYouSdk;
import cn.tellevel.qysdk.QuYouSdkConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPOutputStream;

/**
 * Final with a private constructor, so getInstance is the only way to obtain an instance, and
 * every caller shares its upload pool and watchdog state.
 */
public final class CrashLogger {

    private static final String TAG = "YQSDK";

    /**
     * Seven days in milliseconds (604,800,000); cleanupExpiredLogs deletes any file whose
     * last-modified time is older than this.
     */
    private static final long LOG_EXPIRATION_TIME = 7L * 24 * 60 * 60 * 1000;
    /**
     * Applies to the whole directory whatever the prefix (crash_, anr_, sdk_exception_); when
     * exceeded, the oldest files by modification time are deleted first.
     */
    private static final int MAX_LOG_FILES = 50;
    /**
     * Five minutes that must pass after the last successful upload, stored under KEY_LAST_UPLOAD,
     * before uploadCrashLog sends again.
     */
    private static final long UPLOAD_INTERVAL = 5 * 60 * 1000;
    /**
     * Used only to compute the next-batch time that retryUploadCrashLogsInternal writes to the
     * log.
     */
    private static final long BATCH_UPLOAD_INTERVAL = 10 * 60 * 1000;
    /**
     * Ten minutes serving two purposes: the cool-down after a failed upload in uploadCrashLog, and
     * the base delay of the retry backoff.
     */
    private static final long RETRY_INTERVAL = 10 * 60 * 1000;
    private static final long MAX_RETRY_DELAY = 30 * 60 * 1000;
    /**
     * Both timestamps are persisted here, so upload throttling still applies after the app
     * restarts.
     */
    private static final String PREF_NAME = "YQ_CrashLoggerPrefs";
    private static final String KEY_LAST_UPLOAD = "last_upload";
    private static final String KEY_LAST_FAIL = "last_fail";
    /**
     * Subdirectory of getFilesDir shared by every writer, the upload scan and all cleanup
     * routines.
     */
    private static final String LOG_DIR = "yq_crash_logs";

    // One formatter per thread: the watchdog, crash, caller and upload threads all format times.
    private static final ThreadLocal<SimpleDateFormat> FILE_TS_FMT = ThreadLocal.withInitial(() ->
            new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()));
    /**
     * Used for timestamps inside log bodies and in scheduling messages; file names use FILE_TS_FMT
     * instead.
     */
    private static final ThreadLocal<SimpleDateFormat> HUMAN_TS_FMT = ThreadLocal.withInitial(() ->
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()));

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile CrashLogger sInstance;
    private final Context context;
    private volatile boolean isInitialized = false;

    /**
     * Static crash de-duplication mark; saveCrashLog drops any crash within CRASH_DUP_INTERVAL of
     * it.
     */
    private static long sLastCrashTs = 0;
    /**
     * Time the last ANR file was saved; compared against ANR_KEEP_ONE_WINDOW.
     */
    private static long sLastAnrTs = 0;
    /**
     * Read and written only inside the CrashLogger.class lock in init.
     */
    private static long sLastInitTs = 0;
    private static long sLastSkipWarnTs = 0;

    private HandlerThread watchdogThread;
    private Runnable pingRunnable;
    private volatile boolean isWatching = false;
    /**
     * Written by pingRunnable on the main thread and read by the watchdog thread, hence atomic. It
     * starts at construction time so the first check does not see a huge gap.
     */
    private final AtomicLong lastResponseTime = new AtomicLong(System.currentTimeMillis());
    /**
     * A heartbeat older than five seconds counts as a stalled main thread.
     */
    private final long ANR_THRESHOLD = 5_000;
    /**
     * Both the heartbeat repost period and the watchdog's sleep between checks.
     */
    private final long ANR_CHECK_INTERVAL = 500;

    /**
     * 180,000 ms, i.e. three minutes: at most one ANR file is written per window.
     */
    private final long ANR_KEEP_ONE_WINDOW = 180_000;

    /**
     * Crashes reported within three seconds of the last saved one are dropped.
     */
    private final long CRASH_DUP_INTERVAL = 3_000;
    private final long INIT_COOL_DOWN = 3_000;

    /**
     * Retries scheduled since the last successful upload, capped at five; guarded by this
     * instance's monitor.
     */
    private int retryAttempt = 0;
    /**
     * Set by scheduleRetryUpload and read only for its log message.
     */
    private long nextRetryAt = 0;

    /**
     * One core thread plus a 16-slot queue. A second thread starts only when the queue is full,
     * and tasks beyond that are logged and dropped by the rejection handler. A dropped task's file
     * stays on disk for a later directory scan.
     */
    private final java.util.concurrent.ThreadPoolExecutor uploadExecutor =
            new java.util.concurrent.ThreadPoolExecutor(
                    1, 2, 30L, TimeUnit.SECONDS,
                    new java.util.concurrent.LinkedBlockingQueue<>(16),
                    r -> {
                        Thread t = new Thread(r, "YQ_CrashUploader");
                        // Daemon, so pending uploads do not keep the JVM alive.
                        t.setDaemon(true);
                        return t;
                    },
                    (r, executor) -> Log.w(TAG, "上传任务过多，已丢弃一个排队任务")
            );

    private CrashLogger(Context context) {
        this.context = context;
    }

    /**
     * The application context is stored so no Activity is retained. Any context passed after the
     * first call is ignored.
     */
    public static CrashLogger getInstance(Context context) {
        if (sInstance == null) {
            synchronized (CrashLogger.class) {
                if (sInstance == null) {
                    sInstance = new CrashLogger(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public void init() {
        // In a secondary process nothing is installed, so crashes there are neither saved nor
        // uploaded.
        if (!isMainProcess(context)) {
            Log.w(TAG, "非主进程，跳过 CrashLogger 初始化");
            return;
        }

        synchronized (CrashLogger.class) {
            long now = System.currentTimeMillis();
            // A second call within three seconds returns silently, even if the first call did not
            // finish setting up.
            if (now - sLastInitTs < INIT_COOL_DOWN) return;
            sLastInitTs = now;

            // A later init installs a fresh handler that wraps whatever is default at that point,
            // which may be the previous CrashLogger handler. A crash then passes through both, and
            // the second saveCrashLog is dropped by the three-second de-duplication.
            if (isInitialized) {
                Log.w(TAG, "检测到重复初始化请求，正在安全重启 ANR 监控线程...");
                stopANRWatchDogInternal();
                isInitialized = false;
            }

            Log.i(TAG, "异常监控模块初始化中...");
            // Captured before replacement so the crash can still be passed on to the platform or
            // the host app.
            Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
                Log.e(TAG, "捕获到未处理异常", throwable);
                // The file is written synchronously on the crashing thread before the crash is
                // handed on. Only the upload runs asynchronously, and it may not finish before the
                // process dies.
                saveCrashLog(throwable);
                // A short pause that gives the queued upload a brief head start before the
                // previous handler runs.
                try { Thread.sleep(100); } catch (InterruptedException ignored) {}

                if (defaultHandler != null) {
                    // If the previous handler throws, the process is still ended through
                    // forceExitSafely.
                    try { defaultHandler.uncaughtException(thread, throwable); }
                    catch (Throwable ignored) { forceExitSafely(); }
                } else {
                    forceExitSafely();
                }
            });

            // Cleanup runs first so expired or surplus files are not queued for upload; the
            // watchdog starts last.
            cleanupExpiredLogs();
            retryUploadCrashLogsInternal(true);
            startANRWatchDogInternal();
            isInitialized = true;
            Log.i(TAG, "YQ_CrashLogger 初始化完成");
        }
    }

    private void startANRWatchDogInternal() {
        // The isWatching guard keeps a second start from spawning another watchdog thread and
        // another heartbeat chain.
        if (isWatching) return;
        isWatching = true;

        // Heartbeat on the main thread; a stale timestamp means the main thread is blocked
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // The runnable reposts itself every 500 ms while isWatching is true; stopping clears the
        // flag and removes the pending post.
        pingRunnable = new Runnable() {
            @Override
            public void run() {
                lastResponseTime.set(System.currentTimeMillis());
                if (isWatching) mainHandler.postDelayed(this, ANR_CHECK_INTERVAL);
            }
        };

        // The polling loop below is posted as a single task that does not return until it is
        // stopped, so it occupies this thread's looper for the watchdog's whole life.
        watchdogThread = new HandlerThread("YQ_ANRWatchDog");
        watchdogThread.setDaemon(true);
        watchdogThread.start();

        Handler watchdogHandler = new Handler(watchdogThread.getLooper());
        watchdogHandler.post(() -> {
            // The loop ends when isWatching is cleared, or when the thread is interrupted,
            // including during the sleep.
            while (isWatching && !Thread.interrupted()) {
                try {
                    Thread.sleep(ANR_CHECK_INTERVAL);

                    // Example: with the last heartbeat at t and the check at t+5600, blocked is
                    // 5600, which exceeds the 5000 ms threshold.
                    long blocked = System.currentTimeMillis() - lastResponseTime.get();
                    // Stalls are reported only while the app is in the foreground and the screen
                    // appears on.
                    if (isAppInForeground(context) && isScreenOn(context) && blocked > ANR_THRESHOLD) {
                        long now = System.currentTimeMillis();

                        if (now - sLastAnrTs >= ANR_KEEP_ONE_WINDOW) {
                            StringBuilder sb = new StringBuilder();
                            // Captures the main thread's stack at detection time, which may be
                            // after the blocking call has already moved on.
                            Thread mainThread = Looper.getMainLooper().getThread();
                            sb.append("主线程阻塞时长: ").append(blocked).append(" ms\n\n");
                            for (StackTraceElement el : mainThread.getStackTrace())
                                sb.append(el).append("\n");

                            saveANRLog(sb.toString());
                            sLastAnrTs = now;

                            // After each save only the newest anr_ file is kept.
                            cleanupOldAnrFilesKeepLatestOne();

                        } else {
                            Log.w(TAG, "ANR 短期抑制：3 分钟内仅保留一份 ANR 日志");
                        }
                        // Resetting the heartbeat stops the same stall from matching again on the
                        // next 500 ms tick; a new report needs another gap over five seconds and
                        // the three-minute window.
                        lastResponseTime.set(System.currentTimeMillis());
                    }
                } catch (InterruptedException ignored) {
                    break;
                } catch (Throwable t) {
                    Log.e(TAG, "ANR WatchDog loop error", t);
                }
            }
        });

        // Starts the heartbeat chain; until it first runs, the constructor's timestamp stands in
        // for it.
        new Handler(Looper.getMainLooper()).post(pingRunnable);
    }

    /**
     * Called from init while the class lock is held; also takes the instance monitor.
     */
    private synchronized void stopANRWatchDogInternal() {
        if (!isWatching && watchdogThread == null) return;
        isWatching = false;

        if (pingRunnable != null) {
            new Handler(Looper.getMainLooper()).removeCallbacks(pingRunnable);
            pingRunnable = null;
        }

        if (watchdogThread != null) {
            try {
                // The interrupt wakes the sleeping loop so it can break; quitSafely then ends the
                // looper once that task returns.
                watchdogThread.interrupt();
                watchdogThread.quitSafely();
            } catch (Throwable ignored) {}
            watchdogThread = null;
        }
        Log.i(TAG, "ANR 监控线程已安全停止");
    }

    /**
     * Kills the process from a separate thread after 300 ms.
     */
    private void forceExitSafely() {
        new Thread(() -> {
            try { Thread.sleep(300); } catch (InterruptedException ignored) {}
            android.os.Process.killProcess(android.os.Process.myPid());
            // Exit code 10 is reached only if killProcess returns.
            System.exit(10);
        }).start();
    }

    private void saveCrashLog(Throwable throwable) {
        long now = System.currentTimeMillis();
        // Not synchronized; relies on the static timestamp alone for de-duplication.
        if (now - sLastCrashTs < CRASH_DUP_INTERVAL) return;
        sLastCrashTs = now;

        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        String stackTrace = sw.toString();

        StringBuilder sb = new StringBuilder();
        // If collecting metadata throws, the stack trace is still written, preceded by the error
        // message.
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = context.getApplicationInfo();
            String appName = pm.getApplicationLabel(appInfo).toString();

            sb.append("时间: ").append(HUMAN_TS_FMT.get().format(new Date())).append("\n");
            sb.append("应用名称: ").append(appName).append("\n");
            sb.append("包名: ").append(context.getPackageName()).append("\n");
            sb.append("游戏ID: ").append(safeStr(QuYouSdkConfig.getInstance().getGameId())).append("\n");
            String uid = null;
            // Any failure while reading the user id, such as a missing user bean, leaves uid null,
            // which safeStr turns into Unknown.
            try { uid = QuYouSdkConfig.getInstance().getUserBean().getuID(); } catch (Throwable ignored) {}
            sb.append("玩家ID: ").append(safeStr(uid)).append("\n");
            sb.append("设备OAID: ").append(safeStr(QuYouSdkConfig.getInstance().getOaid())).append("\n");
            sb.append("手机品牌: ").append(Build.BRAND).append("\n");
            sb.append("设备型号: ").append(Build.MODEL).append("\n");
            sb.append("系统版本: ").append(Build.VERSION.RELEASE).append("\n");
            sb.append("应用版本: ").append(getVersionName()).append("\n");
            sb.append("网络类型: ").append(getNetworkType()).append("\n");
            sb.append("IP地址: ").append(getLocalIpAddress()).append("\n\n");
            sb.append("---- 崩溃堆栈 ----\n").append(stackTrace);
        } catch (Throwable err) {
            sb.append("\n[采集信息异常] ").append(err.getMessage())
                    .append("\n\n---- 崩溃堆栈 ----\n").append(stackTrace);
        }
        saveLogToFile("crash_", sb.toString());
    }

    private void saveANRLog(String stackInfo) {
        String msg = "时间: " + HUMAN_TS_FMT.get().format(new Date()) + "\n" +
                "包名: " + context.getPackageName() + "\n\n" +
                "---- ANR 详情 ----\n" + stackInfo;
        saveLogToFile("anr_", msg);
    }

    /**
     * File names have one-second resolution, so two logs with the same prefix in the same second
     * share a name, and the later write truncates the earlier file.
     */
    private void saveLogToFile(String prefix, String logContent) {
        try {
            File logDir = new File(context.getFilesDir(), LOG_DIR);
            if (!logDir.exists()) logDir.mkdirs();
            File logFile = new File(logDir, prefix + FILE_TS_FMT.get().format(new Date()) + ".log");

            try (FileOutputStream fos = new FileOutputStream(logFile)) {
                fos.write(logContent.getBytes(StandardCharsets.UTF_8));
            }

            Log.i(TAG, "日志已保存: " + logFile.getAbsolutePath());
            // Pruning runs before queuing, so the new file, being the newest, survives the count
            // limit.
            limitLogFileCount(logDir);
            uploadExecutor.execute(() -> uploadCrashLog(logFile));
        } catch (Throwable e) {
            Log.e(TAG, "写入日志失败", e);
        }
    }


    /**
     * Uploads one file, deleting it only when the response body indicates success; every other
     * outcome records a failure time and schedules a retry.
     */
    private void uploadCrashLog(File logFile) {
        final SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        final long now = System.currentTimeMillis();
        final long lastSuccess = sp.getLong(KEY_LAST_UPLOAD, 0);
        final long lastFail = sp.getLong(KEY_LAST_FAIL, 0);

        // Example: a failure four minutes ago is under the ten-minute RETRY_INTERVAL, so the
        // upload is skipped and the file stays on disk for a later scan.
        if (now - lastSuccess < UPLOAD_INTERVAL || now - lastFail < RETRY_INTERVAL) {
            Log.w(TAG, "因上传间隔限制，跳过本次上传");
            return;
        }

        final String url = QuYouSdkConfig.getInstance().getCrashLoggerServerUrl();
        if (url == null || url.isEmpty()) {
            Log.e(TAG, "上传跳过：未配置服务器地址");
            return;
        }

        HttpURLConnection conn = null;
        try {
            // The whole file is read into memory and compressed; the Content-Encoding header tells
            // the server the body is gzip.
            byte[] rawLog = readAllBytes(logFile);
            byte[] gzipData = gzipBytes(rawLog);

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestProperty("Content-Encoding", "gzip");
            conn.setRequestProperty("X-App-Package", context.getPackageName());
            conn.setRequestProperty("X-App-Oaid", QuYouSdkConfig.getInstance().getOaid());
            // The game id comes from manifest meta-data through the SDK's own context, unlike the
            // log body, which uses the config getter.
            conn.setRequestProperty("X-Game-Id", LwCommonUtils.getMetaData(QuYouSdk.getInstance().getContext(), "QY_GAMEID"));
            conn.setRequestProperty("X-App-Version", getVersionName());

            try (OutputStream os = conn.getOutputStream()) {
                os.write(gzipData);
                os.flush();
            }

            // Success is judged from the response body text, not the HTTP status code.
            String responseContent = readResponse(conn);
            Log.i(TAG, "服务器响应内容: " + responseContent);

            if (isUploadSuccess(responseContent)) {
                sp.edit().putLong(KEY_LAST_UPLOAD, now).apply();
                // A success resets the backoff, so the next failure starts again at ten minutes.
                synchronized (this) { retryAttempt = 0; }
                logFile.delete();
                Log.i(TAG, "崩溃日志上传成功并已删除本地文件");
            } else {
                sp.edit().putLong(KEY_LAST_FAIL, now).apply();
                Log.e(TAG, "上传失败，服务端返回内容: " + responseContent);
                scheduleRetryUpload();
            }
        } catch (Throwable e) {
            sp.edit().putLong(KEY_LAST_FAIL, System.currentTimeMillis()).apply();
            Log.e(TAG, "上传异常", e);
            scheduleRetryUpload();
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * getInputStream throws for error statuses, so the error stream is read instead, letting a
     * server message still be logged; an empty string is returned when neither stream can be read.
     */
    private String readResponse(HttpURLConnection conn) {
        try (InputStream is = conn.getInputStream()) {
            return readStreamToString(is);
        } catch (IOException e) {
            try (InputStream es = conn.getErrorStream()) {
                if (es != null) return readStreamToString(es);
            } catch (Throwable ignored) {}
            return "";
        }
    }

    private String readStreamToString(InputStream is) {
        if (is == null) return "";
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        try {
            while ((n = is.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
            // Decodes the collected bytes as UTF-8 only after the whole stream has been read, so
            // multibyte characters split across buffers are kept intact.
            return bos.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            return "";
        } finally {
            try { is.close(); } catch (IOException ignored) {}
            try { bos.close(); } catch (IOException ignored) {}
        }
    }

    /**
     * Case-insensitive substring checks: {"code":200,"msg":"x"} matches, but {"code": 200} with a
     * space does not. Bare ok or success must be the entire trimmed body.
     */
    private boolean isUploadSuccess(String response) {
        if (response == null) return false;
        String lower = response.trim().toLowerCase();
        return lower.contains("\"code\":200") ||
                lower.contains("\"status\":\"ok\"") ||
                lower.contains("\"success\":true") ||
                lower.equals("ok") ||
                lower.equals("success");
    }

    private synchronized void scheduleRetryUpload() {
        // After five scheduled retries with no success in between, no more are scheduled; the
        // count resets only after a successful upload.
        if (retryAttempt >= 5) {
            Log.w(TAG, "已达到最大重试次数，停止重试");
            return;
        }
        // Exponential backoff starting at RETRY_INTERVAL, so the retry passes the failure interval
        // that uploadCrashLog checks; capped at MAX_RETRY_DELAY
        long delay = Math.min((1L << retryAttempt) * RETRY_INTERVAL, MAX_RETRY_DELAY);
        // Worked delays for attempts 0 to 4: 10, 20, 30, 30 and 30 minutes, since 40 is capped to
        // 30.
        retryAttempt++;
        nextRetryAt = System.currentTimeMillis() + delay;

        Log.w(TAG, "第 " + retryAttempt + " 次重试计划于 " +
                HUMAN_TS_FMT.get().format(new Date(nextRetryAt)) + " 进行 (延迟 " + (delay / 1000) + " 秒)");

        // The wait is a delayed post, so no upload worker is held for the delay.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // Runs on the main thread after the delay; retryAttempt already holds the incremented
            // count.
            Log.i(TAG, "开始执行第 " + retryAttempt + " 次重试上传...");
            // Rescans the directory rather than retrying one specific file, so whichever files are
            // oldest at that moment are sent.
            retryUploadCrashLogsInternal(false);
        }, delay);
    }

    private void retryUploadCrashLogsInternal(boolean firstStartup) {
        File logDir = new File(context.getFilesDir(), LOG_DIR);
        if (!logDir.exists()) return;
        File[] files = logDir.listFiles();
        if (files == null || files.length == 0) return;
        // Oldest first, so the longest-waiting files are uploaded first.
        Arrays.sort(files, (f1, f2) -> Long.compare(f1.lastModified(), f2.lastModified()));

        int maxBatch = 2;
        // At most two files per call: with seven stored files, only the two oldest are queued.
        int count = Math.min(files.length, maxBatch);

        Log.i(TAG, "触发批量上传任务：共 " + files.length + " 条日志，当前上传 " + count + " 条");

        for (int i = 0; i < count; i++) {
            File f = files[i];
            // Each task applies the throttle on its own, so once the first one records a success
            // or failure time, the next task reads it and skips.
            uploadExecutor.execute(() -> uploadCrashLog(f));
        }


        // The computed time is only logged.
        long nextBatchTime = System.currentTimeMillis() + BATCH_UPLOAD_INTERVAL;
        Log.i(TAG, "下次计划上传时间：" + HUMAN_TS_FMT.get().format(new Date(nextBatchTime)) +
                " (+" + (BATCH_UPLOAD_INTERVAL / 1000) + " 秒)");
    }

    /**
     * Example: with 53 files, the 3 oldest by modification time are deleted, leaving 50.
     */
    private void limitLogFileCount(File logDir) {
        File[] files = logDir.listFiles();
        if (files != null && files.length > MAX_LOG_FILES) {
            Arrays.sort(files, (f1, f2) -> Long.compare(f1.lastModified(), f2.lastModified()));
            for (int i = 0; i < files.length - MAX_LOG_FILES; i++) files[i].delete();
        }
    }

    private void cleanupExpiredLogs() {
        File logDir = new File(context.getFilesDir(), LOG_DIR);
        if (!logDir.exists()) return;
        long now = System.currentTimeMillis();
        File[] files = logDir.listFiles();
        if (files == null) return;
        for (File f : files)
            if (now - f.lastModified() > LOG_EXPIRATION_TIME) f.delete();
        limitLogFileCount(logDir);
    }

    /**
     * Keeps only the most recently modified anr_ file and deletes every older one.
     */
    private void cleanupOldAnrFilesKeepLatestOne() {
        File logDir = new File(context.getFilesDir(), LOG_DIR);
        if (!logDir.exists()) return;
        File[] files = logDir.listFiles();
        if (files == null) return;

        List<File> anrFiles = new ArrayList<>();
        for (File f : files) if (f.getName().startsWith("anr_")) anrFiles.add(f);
        if (anrFiles.size() <= 1) return;
        Collections.sort(anrFiles, (f1, f2) -> Long.compare(f1.lastModified(), f2.lastModified()));
        for (int i = 0; i < anrFiles.size() - 1; i++) anrFiles.get(i).delete();
    }

    private String getVersionName() {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (Throwable e) {
            // Also covers a null package manager or a missing package.
            return "Unknown";
        }
    }

    /**
     * The buffer's initial capacity is capped at 1 MiB; larger files still read fully as the
     * buffer grows.
     */
    private static byte[] readAllBytes(File file) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream((int) Math.min(file.length(), 1024 * 1024));
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = fis.read(buf)) != -1) bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }


    private static byte[] gzipBytes(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer, so the bytes are taken only after the try
        // block ends.
        try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
            gz.write(data);
        }
        return bos.toByteArray();
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, or Unknown if
     * there is none or an error occurs.
     */
    private String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> e2 = intf.getInetAddresses(); e2.hasMoreElements(); ) {
                    InetAddress addr = e2.nextElement();
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address)
                        return addr.getHostAddress();
                }
            }
        } catch (Throwable ignored) {}
        return "Unknown";
    }

    private String getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // None means no active network; Unknown means the query itself failed.
            return ni != null ? ni.getTypeName() : "None";
        } catch (Throwable e) { return "Unknown"; }
    }

    /**
     * Null and empty values are both written as Unknown.
     */
    private String safeStr(String s) { return s == null || s.isEmpty() ? "Unknown" : s; }

    /**
     * True only if a process named exactly like the package reports foreground importance; a null
     * list or any error counts as background.
     */
    private boolean isAppInForeground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            if (list == null) return false;
            String pkg = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo p : list)
                if (p.processName.equals(pkg) && p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                    return true;
        } catch (Throwable ignored) {}
        return false;
    }

    private boolean isScreenOn(Context context) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Falls back to true when power state is unavailable, so the ANR check then rests on
            // foreground state alone.
            return pm != null ? pm.isInteractive() : true;
        } catch (Throwable e) { return true; }
    }

    /**
     * The main process is the one whose name equals the package name. When the process list is
     * unavailable or the pid is not found, the method returns true so initialization still
     * proceeds.
     */
    private boolean isMainProcess(Context context) {
        try {
            int pid = android.os.Process.myPid();
            String pkg = context.getPackageName();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            if (list == null) return true;
            for (ActivityManager.RunningAppProcessInfo p : list)
                if (p.pid == pid) return pkg.equals(p.processName);
        } catch (Throwable ignored) {}
        return true;
    }

    /**
     * Writes a caller-supplied report with no de-duplication or cool-down. A null exceptionType
     * throws inside the try and is only logged.
     */
    public void saveCustomExceptionLog(String logContent, String exceptionType) {
        try {
            File logDir = new File(context.getFilesDir(), LOG_DIR);
            // Unlike saveLogToFile, this method stops early when the directory cannot be created.
            if (!logDir.exists() && !logDir.mkdirs()) {
                Log.e(TAG, "创建日志目录失败");
                return;
            }
            String timeStamp = FILE_TS_FMT.get().format(new Date());
            String fileName = String.format("sdk_exception_%s_%s.log",
                    timeStamp, exceptionType.replaceAll("[^a-zA-Z0-9]", "_"));
            File logFile = new File(logDir, fileName);
            StringBuilder logBuilder = new StringBuilder()
                    .append("=== SDK自定义异常报告 ===\n")
                    .append("报告时间: ").append(HUMAN_TS_FMT.get().format(new Date())).append("\n")
                    .append("异常类型: ").append(exceptionType).append("\n")
                    .append("应用版本: ").append(getVersionName()).append("\n")
                    .append("设备IP: ").append(getLocalIpAddress()).append("\n")
                    .append("网络类型: ").append(getNetworkType()).append("\n\n")
                    .append(logContent);
            try (FileOutputStream fos = new FileOutputStream(logFile)) {
                fos.write(logBuilder.toString().getBytes(StandardCharsets.UTF_8));
            }
            Log.i(TAG, "自定义异常日志已保存: " + logFile.getAbsolutePath());
            limitLogFileCount(logDir);
            // Uses the same upload path and throttling as crash and ANR files.
            uploadExecutor.execute(() -> uploadCrashLog(logFile));
        } catch (Throwable e) {
            Log.e(TAG, "保存自定义异常日志失败", e);
        }
    }
}
