package cn.tellevel.qysdk.http;

import android.os.Handler;
import android.os.Looper;

import cn.tellevel.qysdk.utils.LwCommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求: form POST off the main thread, the result handed back on the main thread.
 */
public class HttpUtils {
    private static HttpUtils httpUtils;
    // Daemon threads, so a pending request never keeps the process alive.
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "HttpUtils");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * synchronized, so threads racing on the first call share one instance and one thread pool.
     */
    public static synchronized HttpUtils getInstance() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        return httpUtils;
    }

    /**
     * Posts params as application/x-www-form-urlencoded (UTF-8). Values may be of any type; they
     * are sent as their string form. The listener gets exactly one onSuccess or onFail.
     */
    public void post(final String url, Map<String, ?> params, final HttpRespListener listener) {
        // The body is built here on the caller's thread. Changes made to params after post returns
        // do not reach the request.
        final String body = HttpParameter.toQuery(params);
        executor.execute(() -> {
            try {
                String result = request(url, body);
                // Posting to the main looper lets the listener touch UI. The boolean onSuccess
                // returns is ignored.
                new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
            } catch (IOException e) {
                // Some IOExceptions carry no message. toString then gives at least the class name.
                String error = e.getMessage() != null ? e.getMessage() : e.toString();
                new Handler(Looper.getMainLooper()).post(() -> listener.onFail(error));
            }
        });
    }

    private String request(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            // 10 s to connect and 15 s per read. A timeout is an IOException and ends in onFail.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // Any status outside 200..299 fails with text like "HTTP 404", and the error body is
            // not read.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream is = conn.getInputStream()) {
                return LwCommonUtils.readText(is);
            }
        } finally {
            // Runs on success and on every exception, so the connection is always released.
            conn.disconnect();
        }
    }
}
