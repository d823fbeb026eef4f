/*
 * Fallback device adapter that returns fixed values: empty strings for the Android ID and the
 * direct OAID lookup, and "1" for getSignCpid. register and the listener form of getOAID do
 * nothing.
 */
package cn.tellevel.qysdk.adapter;

import android.app.Activity;
import android.app.Application;

import cn.tellevel.qysdk.listener.DeviceListener;

public class DefDeviceAdapter implements IQYDeviceAdapter {
    @Override
    public void register(Application app) {

    }

    @Override
    public String getAndroidID(Activity activity) {
        return "";
    }

    @Override
    public void getOAID(Activity activity, DeviceListener listener) {
    }

    @Override
    public String getOAID(Activity activity) {
        return "";
    }

    @Override
    public String getSignCpid(Activity activity) {
        return "1";
    }
}
