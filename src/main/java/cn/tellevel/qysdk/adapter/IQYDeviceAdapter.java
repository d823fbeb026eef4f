/*
 * Declares device identifier lookups, with OAID offered both as a direct return and through a
 * DeviceListener; DefDeviceAdapter returns fixed values.
 */
package cn.tellevel.qysdk.adapter;

import android.app.Activity;
import android.app.Application;

import cn.tellevel.qysdk.listener.DeviceListener;

public interface IQYDeviceAdapter {
    void register(Application app);

    String getAndroidID(Activity activity);

    void getOAID(Activity activity, DeviceListener listener);

    String getOAID(Activity activity);

    String getSignCpid(Activity activity);

}
