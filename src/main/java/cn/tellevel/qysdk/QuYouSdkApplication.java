/*
 * Application entry that registers the device identifier library, initializes the SDK and turns on
 * BstLog in onCreate, and forwards the earlier attachBaseContext call to the SDK.
 */
package cn.tellevel.qysdk;

import android.content.Context;

import com.bstsdk.usrcck.BstApp;
import com.bstsdk.usrcck.units.BstLog;

public class QuYouSdkApplication extends BstApp {
    @Override
    public void onCreate() {
        super.onCreate();
        QuYouDeviceAdapter quYouDeviceAdapter=new QuYouDeviceAdapter();
        quYouDeviceAdapter.register(this);
        QuYouSdk.getInstance().initApplication(this);
        BstLog.enable();//如果需要显示游戏内日志则打开
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        QuYouSdk.getInstance().attachBaseContext(base);
    }
}
