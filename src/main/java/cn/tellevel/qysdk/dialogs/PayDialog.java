/*
 * Shows the payment page for one order in a centered 300dp square. setData must come before show,
 * because onCreate loads the pay URL from the query string that setData stores; without it the
 * query is empty.
 */
package cn.tellevel.qysdk.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import cn.tellevel.qysdk.QuYouSdkConfig;
import cn.tellevel.qysdk.bean.GameRoleBean;
import cn.tellevel.qysdk.bean.OrderBean;
import cn.tellevel.qysdk.http.HttpParameter;
import cn.tellevel.qysdk.utils.LwCommonUtils;

public class PayDialog extends BaseDialog {
    private String payParameter = "";
    private OrderBean orderBean;
    private GameRoleBean gameRoleBean;
    public PayDialog(Context context) {
        super(context);
    }

    /**
     * Keeps the order and role and turns them into the query string that HttpParameter builds.
     */
    public void setData(OrderBean orderBean, GameRoleBean gameRoleBean){
        this.orderBean = orderBean;
        this.gameRoleBean = gameRoleBean;
        payParameter = HttpParameter.payParameter(orderBean,gameRoleBean);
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
        // The pay URL is joined with a literal ?, so an empty payParameter leaves a URL ending in
        // ?.
        webView.loadUrl(QuYouSdkConfig.getInstance().getPayUrl()+"?"+payParameter);
    }
}
