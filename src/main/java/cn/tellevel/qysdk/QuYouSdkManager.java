/*
 * Loads plugin descriptions from JSON asset files found through "qy_plugin", creates each plugin's
 * lifecycle adapter by reflection, and relays every lifecycle callback to all adapters in list
 * order, with the default adapter first. getChannelAdapter picks a channel class by plugin name
 * and falls back to the default channel adapter. Building the singleton reads assets through
 * QuYouSdk's context, so that context must exist before the first getInstance call.
 */
package cn.tellevel.qysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cn.tellevel.qysdk.adapter.DefActivityAdapter;
import cn.tellevel.qysdk.adapter.DefIQYChannelAdapter;
import cn.tellevel.qysdk.adapter.IQYActivityAdapter;
import cn.tellevel.qysdk.adapter.IQYChannelAdapter;
import cn.tellevel.qysdk.bean.PluginBean;
import cn.tellevel.qysdk.utils.CrashLogger;
import cn.tellevel.qysdk.utils.EdgeSwipeUtils;
import cn.tellevel.qysdk.utils.LwCommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生命周期随 activity 一一调用
 */

public final class QuYouSdkManager {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile QuYouSdkManager quYouSdkManager;
    private IQYChannelAdapter iqyChannelAdapter;

    private List<PluginBean> pluginBeans = new ArrayList<>();
    private List<IQYActivityAdapter> iqyActivityAdapters = new ArrayList<>();
    //每个生命周期适配器对应插件的 expand 配置
    private List<String> adapterExpands = new ArrayList<>();

    public static QuYouSdkManager getInstance() {

        if (quYouSdkManager == null) {
            synchronized (QuYouSdkManager.class) {
                if (quYouSdkManager == null) {
                    quYouSdkManager = new QuYouSdkManager();
                }
            }
        }
        return quYouSdkManager;
    }

    /**
     * init must run before getPlugins, because getPlugins reads the pluginBeans list that init
     * fills.
     */
    private QuYouSdkManager() {
        init();
        getPlugins();
    }

    private void init() {
        // Index 0 is a placeholder for the default adapter, so real plugins start at index 1. A
        // plugin file that is unreadable, or lacks any of the required keys or the expand object,
        // is skipped.
        pluginBeans.add(new PluginBean());//占位
        List<String> fileList = LwCommonUtils.getAssets(QuYouSdk.getInstance().getContext(), "qy_plugin");
        for (String fileName : fileList) {
            String pluginStr = LwCommonUtils.getAssetsToString(QuYouSdk.getInstance().getContext(), fileName);
            if (pluginStr == null) continue;
            try {
                JSONObject jsonObject = new JSONObject(pluginStr);
                PluginBean pluginBean = new PluginBean();
                pluginBean.setPlugin_name(jsonObject.getString("plugin_name"));
                pluginBean.setLifecycle_c_name(jsonObject.getString("lifecycle_c_name"));
                pluginBean.setSdk_c_name(jsonObject.getString("sdk_c_name"));
                pluginBean.setVersion(jsonObject.getString("version"));
                pluginBean.setDescription(jsonObject.getString("description"));
                pluginBean.setExpand(jsonObject.getJSONObject("expand").toString());
                pluginBeans.add(pluginBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void getPlugins() {
        iqyActivityAdapters.add(new DefActivityAdapter());
        adapterExpands.add(pluginBeans.get(0).getExpand());
        // Starts at 1 to skip the placeholder. On a failed class load, neither the adapter nor its
        // expand is added, so the two lists stay aligned. Example: with plugins [placeholder, A,
        // B] where A fails, the adapters become [Def, B] and the expands [placeholder's, B's].
        for (int i = 1; i < pluginBeans.size(); i++) {
            try {
                IQYActivityAdapter iqyActivityAdapter = (IQYActivityAdapter) Class.forName(pluginBeans.get(i).getLifecycle_c_name()).newInstance();
                iqyActivityAdapters.add(iqyActivityAdapter);
                adapterExpands.add(pluginBeans.get(i).getExpand());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans all plugins, and the last one whose name matches supplies the class name. With no
     * match, or if creating the class fails, the default channel adapter is used. The chosen
     * adapter is also kept in iqyChannelAdapter.
     */
    protected IQYChannelAdapter getChannelAdapter(String name) {
        String sdk_c_name = "";
        for (PluginBean bean : pluginBeans) {
            if (bean.getPlugin_name().equals(name)) {
                sdk_c_name = bean.getSdk_c_name();
            }
        }
        if (!sdk_c_name.isEmpty()) {
            try {
                iqyChannelAdapter = (IQYChannelAdapter) Class.forName(sdk_c_name).newInstance();
                return iqyChannelAdapter;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        iqyChannelAdapter = new DefIQYChannelAdapter();
        return iqyChannelAdapter;
    }

    /**
     * Walks by index so each adapter gets its own plugin's expand from the parallel list.
     */
    protected void init(Activity activity) {
        for (int i = 0; i < iqyActivityAdapters.size(); i++) {
            String expand = adapterExpands.get(i);
            iqyActivityAdapters.get(i).init(activity, expand);
        }
    }

    /**
     * The crash logger is set up before any adapter runs, so errors thrown by the adapters' setup
     * are covered. Edge swipe is disabled only when the context passed in is an Activity.
     */
    protected void onInitApplication(Context app) {
        CrashLogger.getInstance(app).init(); //错误捕获
        for (IQYActivityAdapter iqyActivityAdapter : iqyActivityAdapters) {
            iqyActivityAdapter.onInitApplication(app);
        }
        if (app instanceof Activity) {
            Activity activity = (Activity) app;
            EdgeSwipeUtils.disableEdgeSwipeBack(activity,true);
        }
    }

    protected void attachBaseContext(Context base) {
        for (IQYActivityAdapter iqyActivityAdapter : iqyActivityAdapters) {
            iqyActivityAdapter.attachBaseContext(base);
        }

    }

    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (IQYActivityAdapter iqyActivityAdapter : iqyActivityAdapters) {
            iqyActivityAdapter.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * The immersive flags and the back-key block are set before the adapters' onCreate, so
     * adapters start with them in place.
     */
    protected void onCreate(Activity activity, boolean hasSavedInstanceState) {
        // 设置为沉浸式体验模式
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        
        // 屏蔽返回键
        disableBackPress(activity);
        
        for (IQYActivityAdapter iqyActivityAdapter : iqyActivityAdapters) {
            iqyActivityAdapter.onCreate(activity, hasSavedInstanceState);
        }
    }
    
    /**
     * 屏蔽返回键
     * @param activity 当前Activity
     */
    private void disableBackPress(Activity activity) {
        // Consumes every BACK key event on the decor view, both press and release. Other keys
        // return false and get normal handling.
        activity.getWindow().getDecorView().setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // 返回true表示拦截返回键事件
                Log.d("QuYouSdk", "Back press disabled");
                return true;
            }
            return false;
        });
    }

    /**
     * Like the other forwarders, calls adapters in list order, default first, with no error
     * handling, so an exception in one adapter stops the rest.
     */
    protected void onDestroy(Activity activity) {
        for (IQYActivityAdapter iqyActivityAdapter : iqyActivityAdapters) {
            iqyActivityAdapter.onDestroy(activity);
        }
    }

    protected void onNewIntent(Intent intent) {
        for (IQYActivityAdapter iqyActivityAdapter : iqyActivityAdapters) {
            iqyActivityAdapter.onNewIntent(intent);
        }
    }

    protected void onPause(Activity activity) {
        for (IQYActivityAdapter iqyActivityAdapter : iqyActivityAdapters) {
            iqyActivityAdapter.onPause(activity);
        }
    }

    protected void onStart(Activity activity) {
        for (IQYActivityAdapter iqyActivityAdapter : iqyActivityAdapters) {
            iqyActivityAdapter.onStart(activity);
        }
    }

    protected void onRestart(Activity activity) {
        for (IQYActivityAdapter iqyActivityAdapter : iqyActivityAdapters) {
            iqyActivityAdapter.onRestart(activity);
        }
    }

    protected void onResume(Activity activity) {
        for (IQYActivityAdapter iqyActivityAdapter : iqyActivityAdapters) {
            iqyActivityAdapter.onResume(activity);
        }
    }

    protected void onStop(Activity activity) {
        for (IQYActivityAdapter iqyActivityAdapter : iqyActivityAdapters) {
            iqyActivityAdapter.onStop(activity);
        }
    }
}
