/*
 * Shows the notice page in a centered 300dp square that keeps BaseDialog's non-cancelable
 * behavior, and stores that size in width and height for the page's getWindow call.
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

public class InitDialog extends BaseDialog{
    public InitDialog(Context context) {
        super(context);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scroll bars are hidden, and the overscroll effect appears only when the page is larger
        // than the dialog.
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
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
        webView.loadUrl(QuYouSdkConfig.getInstance().getNoticeUrl());
    }
}
