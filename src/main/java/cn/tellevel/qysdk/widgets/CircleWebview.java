package cn.tellevel.qysdk.widgets;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view every SDK dialog shows its page in.
 */
public class CircleWebview extends WebView {

    /**
     * Only the one-argument constructor exists, so this view can't be inflated from XML.
     */
    public CircleWebview(Context context) {
        super(context);
    }
}
