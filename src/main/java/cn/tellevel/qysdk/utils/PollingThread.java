/*
 * Sends a heartbeat to the server about once a minute on a background thread, but only while a
 * user bean is present. startPolling creates and starts the thread only when none is held.
 * stopPolling clears the loop flag, interrupts the thread and drops the reference, so a later
 * start builds a new one. Both methods are synchronized, so start and stop never interleave on the
 * thread field.
 */
package cn.tellevel.qysdk.utils;

import cn.tellevel.qysdk.QuYouSdkConfig;
import cn.tellevel.qysdk.http.HttpParameter;
import cn.tellevel.qysdk.http.HttpRespListener;
import cn.tellevel.qysdk.http.HttpUtils;

import org.json.JSONObject;

public class PollingThread {

    private Thread thread;
    /**
     * Cleared by stopPolling; the worker checks it in both the outer loop and the one-second wait
     * loop.
     */
    private boolean isLoop = true;

    private void initThread() {
        thread = new Thread(() -> {
            while (this.isLoop && !Thread.currentThread().isInterrupted()) {
                // With no user bean the heartbeat is skipped, but the thread keeps waiting and
                // checking on every cycle.
                if (QuYouSdkConfig.getInstance().getUserBean() != null) {
                    upDateStatus();
                }
                try {
                    // 每秒检查标志位,以优雅停止轮询
                    for (int i = 0; i < 60 && this.isLoop && !Thread.currentThread().isInterrupted(); i++) {
                        // Sixty sleeps of 1 s give a period of about 60 s plus the request time,
                        // while a stop is noticed within about a second.
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    // Sleep clears the interrupt status, so it is set again before leaving the
                    // outer loop.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            FLogUtils.getInstance().e("PollingThread安全退出");
        });
        thread.setName("PollingThread");
    }

    public synchronized void startPolling() {
        if (thread == null) {
            this.isLoop = true;
            initThread();
            thread.start();
        }
    }

    public synchronized void stopPolling() {
        this.isLoop = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    public boolean getPlollingState() {
        return isLoop;
    }

    /**
     * 心跳上报
     */
    private void upDateStatus() {
        HttpUtils.getInstance().post(QuYouSdkConfig.getInstance().getUpDateStatusUrl(), HttpParameter.upDateStatus(), new HttpRespListener() {
            @Override
            public boolean onSuccess(String result) {
                // Checked on the answer's code, not on the digits anywhere in its text.
                JSONObject resp = JsonParser.stringToJsonObject(result);
                // A body that does not parse counts as code 0. Like any code other than 200 and
                // 500, it is ignored.
                int code = resp == null ? 0 : resp.optInt("code");
                if (code == 500) {
                    FLogUtils.getInstance().e("心跳返回500，忽略此次结果");
                } else if (code == 200) {
                    DealRespData.dealHeartbeatData(result);
                }
                return false;
            }

            @Override
            public void onFail(String error) {
                FLogUtils.getInstance().e("心跳异常: " + error);
            }
        });
    }
}
