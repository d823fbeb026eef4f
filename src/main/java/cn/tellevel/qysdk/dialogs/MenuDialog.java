/*
 * Shows the in-game menu page as a side panel in landscape or a bottom sheet in portrait, placed
 * by where the floating menu button sits. Unlike the other dialogs, Back or an outside tap can
 * close it, and both dismiss and cancel hide the floating menu first. A non-empty URL passed to
 * setObjUrl before the page loads replaces the default menu page.
 */
package cn.tellevel.qysdk.dialogs;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.tellevel.qysdk.QuYouSdkConfig;
import cn.tellevel.qysdk.utils.LwCommonUtils;

public class MenuDialog extends BaseDialog {
    private String objUrl = "";
    public MenuDialog(Context context) {
        super(context);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        loadUrl();
    }

    @Override
    protected void setDialog(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        int WM = getContext().getResources().getDisplayMetrics().widthPixels;
        int HM = getContext().getResources().getDisplayMetrics().heightPixels;
        boolean isLandScape = WM > HM;
        // Stays left when the float menu lookup throws.
        boolean isLeft = true;
        try {
            int[] wh = LwCommonUtils.getScreen(getContext());
            // The button counts as left when its center lies left of mid-screen: x 100 and width
            // 120 give 160, which is left of 1000 on a 2000-pixel screen.
            isLeft = (QuYouSdkConfig.getInstance().getLwFloatMenu().getLayoutParams().x + QuYouSdkConfig.getInstance().getLwFloatMenu().getViewWidth()/2 < (1.0f*wh[0]/2));
        }catch(Exception e){
        }
        if(isLandScape){
            lp.gravity = isLeft?Gravity.START:Gravity.END;
        }else{
            lp.gravity =  Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        }
        int[] wh = LwCommonUtils.getScreen(getContext());
        // Landscape takes half the width and the full height; portrait takes the full width and
        // the height divided by 1.2, so 1920 becomes 1600.
        lp.width = isLandScape?wh[0]/2:wh[0];
        lp.height = isLandScape?wh[1]:(int) (wh[1]/1.2);
        // On API 28 and later, the window may extend into a display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.setAttributes(lp);
    }

    @Override
    protected void loadUrl() {
        if (TextUtils.isEmpty(objUrl)) {
            String url = QuYouSdkConfig.getInstance().getMenuUrl();
            try {
                int WM = getContext().getResources().getDisplayMetrics().widthPixels;
                // Tells the page which side the panel is on, using the same center test as
                // setDialog against the display-metrics width. The value is appended with &, and
                // true is sent if the lookup throws.
                boolean isLeft = (QuYouSdkConfig.getInstance().getLwFloatMenu().getLayoutParams().x + QuYouSdkConfig.getInstance().getLwFloatMenu().getViewWidth()/2 < (1.0f*WM/2));
              url +="&menuLeft="+isLeft;
            }catch(Exception e){
                url+="&menuLeft=true";
            }
            webView.loadUrl(url);
        } else {
            webView.loadUrl(objUrl);
        }
    }

    public void setObjUrl(String url) {
        this.objUrl = url;
    }

    @Override
    public void dismiss() {
        QuYouSdkConfig.getInstance().getLwFloatMenu().hideMenu();
        super.dismiss();
    }

    @Override
    public void cancel() {
        QuYouSdkConfig.getInstance().getLwFloatMenu().hideMenu();
        super.cancel();
    }
}
