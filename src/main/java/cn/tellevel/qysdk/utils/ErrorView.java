/*
 * Builds a full-size, centered text view showing a network error and a refresh prompt.
 */
package cn.tellevel.qysdk.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ErrorView {
    private Context context;

    public ErrorView(Context context) {
        this.context = context;
    }

    /**
     * Each call creates a new TextView sized with RelativeLayout params to fill its parent. The
     * text size of 14 is in sp.
     */
    public View creatErrView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        TextView textView = new TextView(context);
        textView.setText("网络出现异常\n点击刷新");
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(14);
        textView.setLayoutParams(params);
        return textView;
    }
}
