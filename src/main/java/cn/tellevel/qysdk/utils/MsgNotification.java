/*
 * Shows short slide-in text notices at the top of the screen in a full-width overlay window. The
 * constructor creates a RelativeLayout host and attaches it to the WindowManager, and each show()
 * builds a NiftyNotificationView inside that host with a fixed style. A hierarchy listener removes
 * the host window once its last child leaves. show() attaches the host again when it has no
 * parent. Call setMessageText before show() to supply the text; setOnClickListener decides what a
 * tap on the notice does.
 */
package cn.tellevel.qysdk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.tellevel.qysdk.widgets.niftynotification.Configuration;
import cn.tellevel.qysdk.widgets.niftynotification.Effects;
import cn.tellevel.qysdk.widgets.niftynotification.NiftyNotificationView;

public class MsgNotification {
    /**
     * The host for every notice; its parent is non-null exactly while it is attached to the
     * WindowManager.
     */
    RelativeLayout relativeLayout;
    private String tipString;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Context context;
    private TipsOnClickListener clickListener;

    public MsgNotification(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Overlay window types need the draw-over-other-apps permission. API 26 and later require
        // TYPE_APPLICATION_OVERLAY, and older releases use TYPE_PHONE.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        // Anchors the window to the top centre. MATCH_PARENT width makes it span the screen, while
        // the height wraps its notices.
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(rl);
        // The host is attached here, removed once its last message has gone, and attached
        // again by a later show().
        windowManager.addView(relativeLayout, layoutParams);
        relativeLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                // The parent check stops removal of a host that is already detached, which would
                // throw.
                if (relativeLayout.getChildCount() == 0 && relativeLayout.getParent() != null) {
                    // Immediate removal detaches synchronously, so a show() that follows sees a
                    // null parent and attaches the host again.
                    windowManager.removeViewImmediate(relativeLayout);
                }
            }
        });
    }

    public void setMessageText(String text) {
        tipString = text;
    }

    public void show() {
        // A new style is built on every call, so all notices share these fixed values.
        Configuration mCustomConfiguration = new Configuration.Builder()
                .setAnimDuration(700)
                .setDispalyDuration(3000)
                .setBackgroundColor("#FFBDC3C7")
                .setTextColor("#FF444444")
                .setIconBackgroundColor("#FFFFFFFF")
                .setTextPadding(10)
                .setViewHeight(50)
                .setTextLines(2)
                .setTextGravity(Gravity.CENTER)
                .build();

        if (relativeLayout.getParent() == null) {
            windowManager.addView(relativeLayout, layoutParams);
        }
        // The cast requires the Context given to the constructor to be an Activity; any other
        // Context fails here with a ClassCastException.
        NiftyNotificationView.build((Activity) context, tipString, Effects.slideIn, relativeLayout, mCustomConfiguration)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap before setOnClickListener was called does nothing.
                        if (clickListener != null) {
                            clickListener.onClick();
                        }
                    }
                }).show();
    }

    public void setOnClickListener(TipsOnClickListener listener) {
        this.clickListener = listener;
    }

    public interface TipsOnClickListener {
        void onClick();
    }
}
