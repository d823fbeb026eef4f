/*
 * Shows the login page in a centered 300dp square that only page actions can close. onCreate loads
 * the page once the base class has built the WebView, and a tap on the error view loads it again.
 */
package cn.tellevel.qysdk.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import cn.tellevel.qysdk.QuYouSdkConfig;
import cn.tellevel.qysdk.utils.FLogUtils;
import cn.tellevel.qysdk.utils.LwCommonUtils;

public class LoginDialog extends BaseDialog {
    public LoginDialog(Context context) {
        super(context);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl();
    }

    @Override
    protected void setDialog(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        width = lp.width = LwCommonUtils.dip2px(getContext(), 300f);
        height = lp.height = LwCommonUtils.dip2px(getContext(), 300f);
        window.setAttributes(lp);
    }

    @Override
    protected void loadUrl() {
        FLogUtils.getInstance().e("LoginDialog: loadUrl" +QuYouSdkConfig.getInstance().getLoginUrl());
        // The URL is read from the config on each call, so a retry picks up any later change.
        webView.loadUrl(QuYouSdkConfig.getInstance().getLoginUrl());
    }
}
