/*
 * Shows the privacy agreement in a centered web-page dialog. onCreate lets the base dialog set
 * itself up, turns off the inherited webView's scroll bars and then loads the page. setDialog
 * sizes the window from dip2px of 300 on both sides. loadUrl appends the game and cp ids from the
 * SDK config to the privacy URL.
 */
package cn.tellevel.qysdk.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.tellevel.qysdk.QuYouSdkConfig;
import cn.tellevel.qysdk.utils.LwCommonUtils;

/**
 * 隐私协议弹窗类
 * 用于显示隐私协议
 */
public class PrivacyDialog extends BaseDialog {

    /**
     * 构造方法
     * @param context 上下文
     */
    public PrivacyDialog(Context context) {
        super(context);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This must run first, because webView is used right after it and has to be non-null once
        // the base onCreate returns.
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
        // The converted size is kept in the inherited width and height fields as well as in the
        // window params.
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
        // The ids are appended as-is, so a gameId of 7 and a cpId of 3 give a URL ending in
        // ?gid=7&cid=3, and a null id appears as the text null.
        String url = QuYouSdkConfig.getInstance().getPrivacyUrl() + "?gid=" + gameId + "&cid=" + cpId;
        webView.loadUrl(url);
    }

}
