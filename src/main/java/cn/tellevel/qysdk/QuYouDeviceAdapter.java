/*
 * Implements the device adapter by passing each call to the DeviceIdentifier and DeviceID classes.
 * The async OAID lookup writes the result under key "oaid" in both the "initxml" and "data" stores
 * before it calls the listener. A failed lookup falls back to the synchronous DeviceIdentifier
 * value. getSignCpid returns null.
 */
package cn.tellevel.qysdk;

import android.app.Activity;
import android.app.Application;

import cn.tellevel.oaid.oaid.DeviceID;
import cn.tellevel.oaid.oaid.DeviceIdentifier;
import cn.tellevel.oaid.oaid.IGetter;
import cn.tellevel.qysdk.adapter.IQYDeviceAdapter;
import cn.tellevel.qysdk.listener.DeviceListener;
import cn.tellevel.qysdk.utils.FLogUtils;
import cn.tellevel.qysdk.utils.LwCommonUtils;

public class QuYouDeviceAdapter implements IQYDeviceAdapter {

    @Override
    public void register(Application application) {
        DeviceIdentifier.register(application);
    }

    @Override
    public String getOAID(Activity activity) {
        return DeviceIdentifier.getOAID(activity);
    }

    @Override
    public void getOAID(Activity activity, DeviceListener deviceListener) {
        DeviceID.getOAID(activity, new IGetter() {
            @Override
            public void onOAIDGetComplete(String result) {
                LwCommonUtils.putString("initxml", "oaid", result);
                LwCommonUtils.putString("data", "oaid", result);
                FLogUtils.getInstance().e("--------QuYouDeviceAdapter------设备码: " + result + "------------");
                deviceListener.onSuccess(result);
            }

            @Override
            public void onOAIDGetError(Exception error) {
                error.printStackTrace();
                // Fallback read: this value is written only to the "data" store and not to
                // "initxml", so QuYouSdkConfig.initDevice finds no cached OAID and asks again on
                // the next run.
                String oaid = DeviceIdentifier.getOAID(activity);
                if (!oaid.equals("")) {
                    LwCommonUtils.putString("data", "oaid", oaid);
                    deviceListener.onSuccess(oaid);
                } else {
                    deviceListener.onFailed(error, "获取 oaid 失败");
                }
                FLogUtils.getInstance().e("-------QuYouDeviceAdapter-------获取OAID失败 ------------");
            }
        });
    }

    @Override

    public String getAndroidID(Activity activity) {
        return DeviceIdentifier.getAndroidID(activity);
    }

    @Override
    public String getSignCpid(Activity activity) {
        // A null here makes QuYouSdkConfig.initCPid skip the signed value and read the CPID from
        // the assets config.
        return null;
    }
}
