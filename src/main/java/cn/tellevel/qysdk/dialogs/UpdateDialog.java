/*
 * Shows the update notice in the same way as the privacy dialog. The window is centered and sized
 * from dip2px of 300, and the webView loads once the base setup and scroll changes are done. The
 * query sends the game id, the cp id and the version code and name from the SDK config, so the
 * page can judge the installed version.
 */
package cn.tellevel.qysdk.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.tellevel.qysdk.QuYouSdkConfig;
import cn.tellevel.qysdk.utils.FLogUtils;
import cn.tellevel.qysdk.utils.LwCommonUtils;

/**
 * 更新弹窗类
 * 用于显示更新公告
 */
public class UpdateDialog extends BaseDialog {

    /**
     * 构造方法
     * @param context 上下文
     */
    public UpdateDialog(Context context) {
        super(context);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // webView is used below, so the base onCreate has to have created it before this method
        // goes on.
        super.onCreate(savedInstanceState);
        
        // 设置WebView特殊属性
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        
        // 加载URL
        loadUrl();
    }
    
    /**
     * 设置对话框属性
     * @param window 窗口
     */
    @Override
    protected void setDialog(Window window) {
        // 设置布局属性
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // The result is stored in the inherited width and height fields, so the base dialog can
        // read the size that was applied.
        width = LwCommonUtils.dip2px(getContext(), 300);
        height = LwCommonUtils.dip2px(getContext(), 300);
        params.width = width;
        params.height = height;
        window.setAttributes(params);
    }
    
    /**
     * 加载URL
     */
    @Override
    protected void loadUrl() {
        String gameId = QuYouSdkConfig.getInstance().getGameId();
        String cpId = QuYouSdkConfig.getInstance().getCpid();
        String versionCode = QuYouSdkConfig.getInstance().getVersioncode();
        String versionName = QuYouSdkConfig.getInstance().getVersionname();
        // The four parameters go in a fixed order. With ids 7 and 3, code 12 and name 1.2, the
        // tail is ?gid=7&cid=3&versionCode=12&versionName=1.2. Values are appended as-is, so a
        // null becomes the text null.
        String url = QuYouSdkConfig.getInstance().getUpdateUrl() + "?gid=" + gameId + "&cid=" + cpId+
                "&versionCode="+versionCode +"&versionName="+versionName;
        // The full URL is logged at debug level before loading, so the exact request can be
        // checked in the logs.
        FLogUtils.getInstance().d("更新的网址="+url);
        webView.loadUrl(url);
    }

}
