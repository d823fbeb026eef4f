/*
 * Builds a small white panel and shows it as a draggable window over the host activity, through
 * the activity's WindowManager. The constructor creates the view tree and the window layout
 * params, so both exist before any show, hide or move call. Changes that come from the call*
 * methods or from dragging are posted to a Handler on the main looper, and the message code picks
 * the action: 1 updates the layout, 2 adds the view, and any other code removes it. Touch down
 * records the start point, and every third move event recentres the window on the finger.
 */
package cn.tellevel.qysdk.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 视频 浮动悬窗
 */
public class LwVideoFloatMenu {
    /**
     * Obtained from the activity in initFloatWindow; destroyFloat sets it to null, and nothing
     * assigns it again.
     */
    private WindowManager wManager;
    /**
     * Shared by add and update calls, so the drag code only rewrites x and y here and then posts
     * an update.
     */
    private WindowManager.LayoutParams wmParams;
    private int mScreenWidth;
    private LinearLayout videoLay;
    private Activity mActivity;
    private Handler mHandler;
    private int oldX = 0;
    private int oldY = 0;
    private boolean isDestroy = false;
    /**
     * Counts move events since the last window update and is reset to 0 after each one. It is not
     * reset on touch down, so the count carries across gestures.
     */
    private int updataViewTime = 0;//更新显示ui频率
    private int defOffsetY = 70;//上距离默认距离 70dp
    private boolean ismove = false;
    private String mVideoUrl = "";

    public LwVideoFloatMenu(Activity activity, String mVideoUrl) {
        this.mActivity = activity;
        this.mVideoUrl = mVideoUrl;
        // Bound to the main looper so that window calls run on the UI thread, even when
        // callShowFloat, callHideFloat or a drag update is requested from elsewhere.
        mHandler = new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    updateViewLayout();
                } else if (msg.what == 2) {
                    showFloat();
                } else {
                    // callHideFloat sends 3, which reaches this branch because only 1 and 2 have
                    // their own cases.
                    hideFloat();
                }
            }
        };
        // touchListener is a field initializer, so it is already assigned when creatView attaches
        // it to the panel here.
        creatView();
        initFloatWindow();
    }

    private void creatView() {
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        //预览容器
        LinearLayout.LayoutParams mvParams = new LinearLayout.LayoutParams(LwCommonUtils.dip2px(mActivity, 220), LwCommonUtils.dip2px(mActivity, 124));

        // The outer container is the view added to the window and the one that receives touches;
        // its size wraps the inner box.
        videoLay = new LinearLayout(mActivity);
        videoLay.setBackgroundColor(Color.rgb(255, 255, 255));
        LinearLayout videoLay1 = new LinearLayout(mActivity);

        videoLay.setOrientation(LinearLayout.VERTICAL);
        videoLay.setLayoutParams(mParams);
        videoLay.setOnTouchListener(touchListener);


        // The inner box is fixed at 220 by 124 dp, converted to pixels by dip2px, and holds a
        // single text label.
        videoLay1.setLayoutParams(mvParams);
        TextView videoView = new TextView(mActivity);
        videoView.setText("ssssssss");
        videoLay1.addView(videoView);

        videoLay.addView(videoLay1);
    }

    /**
     * TYPE_APPLICATION attaches the window to the activity rather than to the system.
     * FLAG_NOT_FOCUSABLE leaves key input with the activity underneath.
     */
    private void initFloatWindow() {
        wManager = mActivity.getWindowManager();
        //得到屏幕宽度
        Display display = wManager.getDefaultDisplay();
        // Width is stored here but never read.
        mScreenWidth = display.getWidth();

        //设置WindowManager.LayoutParams参数
        wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.RGBA_8888);
        // With TOP|START gravity, x and y are offsets from the top-left corner, so the panel
        // starts 12 dp from the left and defOffsetY dp from the top.
        wmParams.gravity = Gravity.TOP | Gravity.START;
        wmParams.x = LwCommonUtils.dip2px(mActivity, 12);
        wmParams.y = LwCommonUtils.dip2px(mActivity, defOffsetY);
    }

    private void eventDown(MotionEvent event) {
        //获取手指触摸的起始坐标
        oldX = (int) event.getRawX();
        oldY = (int) event.getRawY();


        ismove = true;
    }

    /**
     * Raw coordinates are screen-based, so subtracting half the panel size centres it under the
     * finger. For example, a 600x340 px panel touched at raw (500, 800) moves to x=200, y=630.
     */
    private void enentMove(MotionEvent event) {
        //移动图标  并计算最终坐标
        updataViewTime++;
        if (updataViewTime > 2) {
            wmParams.x = (int) event.getRawX() - videoLay.getWidth() / 2;
            wmParams.y = (int) event.getRawY() - videoLay.getHeight() / 2;
            callUpdateViewLayout();
            updataViewTime = 0;
        }

        ismove = true;

    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // Only down and move are handled; on up the panel stays where the last posted update
            // left it.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    eventDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    enentMove(event);
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                default:
                    break;
            }
            //如果为true  则会影响到自身长按事件的触发
            return true;
        }
    };

    private void callUpdateViewLayout() {
        mHandler.sendEmptyMessage(1);
    }


    /**
     * Runs on the main thread via the handler. A failure, such as updating a view that is not
     * attached, is logged and swallowed.
     */
    private void updateViewLayout() {
        try {
            wManager.updateViewLayout(videoLay, wmParams);
        } catch (Exception e) {
            FLogUtils.getInstance().e(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 显示浮动窗
     */
    public void callShowFloat() {
        mHandler.sendEmptyMessage(2);
    }

    /**
     * 隐藏浮动窗显示
     */
    public void callHideFloat() {
        mHandler.sendEmptyMessage(3);
    }

    /**
     * Unlike callShowFloat, this adds the view directly on the caller's thread. Adding a view that
     * is already attached throws, and the exception is only printed.
     */
    public void showFloat() {
        try {
            wManager.addView(videoLay, wmParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideFloat() {
        try {
            wManager.removeView(videoLay);
        } catch (Exception e) {
            FLogUtils.getInstance().e(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The null check on wManager makes a second call do nothing, because the first call clears the
     * manager after removing the panel.
     */
    public void destroyFloat() {
        try {
            if (!isDestroy && wManager != null) {
                hideFloat();
                wManager = null;
            }
        } catch (Exception e) {
            FLogUtils.getInstance().e(e.getMessage());
            e.printStackTrace();
        }
    }

    //WebViewInterface类
    class AndroidJavascript {

        // 点击关闭
        @JavascriptInterface
        public void close() {

        }

        // 显示提示
        @JavascriptInterface
        public void toast(String message) {
            LwToastUtils.init().show(message);
        }
    }
}
