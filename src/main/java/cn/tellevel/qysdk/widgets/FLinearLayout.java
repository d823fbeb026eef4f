package cn.tellevel.qysdk.widgets;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Root layout of an SDK dialog: the web view with the error view below it.
 */
public class FLinearLayout extends LinearLayout {

    /**
     * Only the one-argument constructor exists, so this layout can't be inflated from XML.
     */
    public FLinearLayout(Context context) {
        super(context);
    }
}
