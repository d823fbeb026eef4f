/*
 * Shows a draggable floating logo over one host Activity, as an application window added through
 * that Activity's WindowManager. The logo docks to the left or right edge, fades and slides partly
 * off screen when idle, and can show a message bubble. A tap opens a menu dialog. Dropping the
 * logo on a bottom hide zone asks to hide it, and shaking the device brings a hidden logo back.
 * Public call* methods, download threads and timers post codes to a main-looper handler, and
 * handleMessage runs them. Touch, timers and lifecycle callbacks all share wmParams, isHide,
 * showMenu, ismove and defPositionShow. showFloat or showFloatMsg must run before any path that
 * uses logoCountDownTimer, because they are what create it.
 */
package cn.tellevel.qysdk.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tellevel.qysdk.QuYouSdkConfig;
import cn.tellevel.qysdk.dialogs.MenuDialog;
import cn.tellevel.qysdk.widgets.badgeview.Badge;
import cn.tellevel.qysdk.widgets.badgeview.QBadgeView;
import cn.tellevel.qysdk.widgets.floatview.FloatHintDialog;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class LwFloatMenu {


    //////////////////////////////////////一.不可变常量/////////////////////////////////////////////

    private static final int MSG_UPDATE_VIEW = 1;
    /**
     * Codes for mHandler messages. handleMessage switches on msg.what, so each value must stay
     * distinct.
     */
    private static final int MSG_SHOW_FLOAT = 2;
    private static final int MSG_HIDE_FLOAT = 3;
    private static final int MSG_SHOW_FLOAT_MSG = 4;
    private static final int MSG_HIDE_FLOAT_MSG = 5;
    private static final int MSG_LOAD_BITMAP = 6; // Bitmap 加载完成消息
    private static final int MSG_SHOW_DEFAULT_LOGO = 7; // 显示默认 Logo 消息
    private static final int MSG_SHOW_MSG_DIALOG = 8; // 显示消息提示
    private static final int MSG_CONTINUE_HIDE = 9; // 继续隐藏动画消息
    /**
     * Used by the shake listener as the minimum gap in milliseconds between two processed sensor
     * samples. Samples that arrive sooner are dropped.
     */
    private static final int UPTATE_INTERVAL_TIME = 100;//刷新间隔（毫秒）

    /**
     * Values of defPositionShow, the edge the logo is docked to. The edge decides which way the
     * idle logo slides off and which side the message bubble opens on.
     */
    public static final int SHOW_LEFT = 1;
    public static final int SHOW_RIGHT = 2;

    /**
     * Host activity. Its WindowManager holds the floating window, and its lifecycle callbacks
     * drive hide, show and destroy.
     */
    private Activity mActivity;

    private WindowManager wManager;
    /**
     * Layout params shared by every path that moves or fades the window. With START|TOP gravity, x
     * and y are pixel offsets from the top-left corner. Changes reach the screen only when
     * updateViewLayout hands them to the window manager.
     */
    private WindowManager.LayoutParams wmParams;

    /**
     * Root view that is added to and removed from the window manager. Its scrollX shifts the logo
     * partly off screen while it is idle.
     */
    private View logoLay;

    /**
     * SafeHandler on the main looper. Every call* method, download thread and delayed step goes
     * through it.
     */
    private Handler mHandler;
    private LwFloatMenuBuilder lwFloatMenuBuilder;
    private MenuDialog menuDialog;

    //////////////////////////////////////二.动态变量/////////////////////////////////////////////
    //是否是左右显示 默认左显示
    public boolean menuLeft = true;
    //屏幕宽高
    private int screenWidth = 0;
    /**
     * Height captured in createView and refreshed by updateScreenDimensions. It bounds the hide
     * zone and the y clamp on release.
     */
    private int screenHeight = 0;
    //悬浮窗起始位置
    private int oldX = 0;
    /**
     * Raw coordinates of the last ACTION_DOWN. eventUp treats a release that stays within 10 px of
     * them on both axes as a tap.
     */
    private int oldY = 0;
    //参数控制
    //是否已经显示菜单
    private boolean showMenu = false;
    //显示 消息
    private boolean showMsg = false;

    /**
     * Once true, handleMessage drops every message, showFloat and hideFloat do nothing, and no new
     * download starts.
     */
    private boolean isDestroy = false;//是否悬浮窗销毁
    //当前显示还是隐藏
    private boolean isHide = true;
    //是否因 Activity 暂停而隐藏（恢复时重新显示）
    private boolean hideOnPause = false;
    //手指移动中 开始刷新的次数
    private int updataViewTime = 0;

    //默认悬浮窗位置
    private int defPositionShow = SHOW_LEFT;
    //默认悬浮窗重现标题y距离
    private int defOffsetY = 70;
    //悬浮窗Alpha值
    private float viewAlpha = 1.0f;
    //闲置几秒后隐藏
    private int millisInFuture = 6;
    //手指是否移动
    private boolean ismove = false;
    //Logo是否旋转

    private boolean rotateLogo = false;
    //是否是旋转状态  开启和关闭
    private boolean hasAnimation = false;

    //是否中心点在Logo中心
    private boolean centerInLogo = true;


    /**
     * Message bubble views. The right-hand bubble is used when the logo is docked left and the
     * left-hand one when it is docked right, so the bubble always opens toward the screen centre.
     */
    private TextView lyyq_float_msg_right;
    private TextView lyyq_float_msg_left;
    private ImageView floatlogo;
    private LinearLayout lyyq_float_msgview_left;
    private LinearLayout lyyq_float_msgview_right;

    /**
     * Idle timer. setTimer creates it once, and callers restart it with cancel() then start(). It
     * stays null until showFloat or showFloatMsg runs.
     */
    private CountDownTimer logoCountDownTimer;
    //网络加载的 Logo 图片（资源图片由 Resources 缓存共享，不可回收）
    private Bitmap httpBitmap;
    /**
     * Three-second bubble timer. Each new message restarts it.
     */
    private CountDownTimer msgCountDownTimer;

    /**
     * Built only when rotateLogo is set. rotateLogo() starts it during a drag and eventUp clears
     * it.
     */
    private RotateAnimation rotateAnimation;
    /**
     * Badge drawn on the logo. isBadgeShow gates the gravity change on release and the hiding on
     * tap.
     */
    private Badge badge;
    private boolean isBadgeShow = false;
    /**
     * Drag-to-hide zone added to the activity's content. It is visible only between ACTION_DOWN
     * and ACTION_UP.
     */
    private View HideFloatView;
    private TextView hideFloatTipsTextView;
    private ImageView mHintTipsCloseView;
    /**
     * Confirmation dialog shown when the logo is released over the hide zone.
     */
    private FloatHintDialog mFloatHintDialog;

    /**
     * Hide-zone box, recomputed on every touch event: centred horizontally, centred vertically 80
     * px above the bottom, and sized by the tip text. Example: screenWidth 1080 and text 300 px
     * wide give startX 390 and destinationX 690.
     */
    private int startX; //消失 区域左距离
    private int destinationX; //消失 区域右距离
    private int startY; //消失 区域上距离
    private int destinationY; //消失 区域底距离

    /**
     * Default threshold for the scaled speed that onSensorChanged computes.
     */
    public static final int DEFAULT_SHAKE_SPEED = 1500;  // 加速度阈值 需要摇晃的摇晃程度
    private int mSpeedShreshold = DEFAULT_SHAKE_SPEED; // 摇晃速度阈值
    /**
     * Set to true in createView only when the device reports an accelerometer.
     */
    private boolean isStart = false; // 是否已获取到加速度传感器
    Sensor accelerometer;  //加速度
    private SensorManager mSensorManager; // 加速度感应器管理
    WindowManager.LayoutParams tipWindowParams;

    /**
     * Pending message: logo URL, title and target URL. callShowFloatMsg sets them, and the next
     * tap in showMenu uses tipsUrl once and then clears all three.
     */
    private String tipsLogo;
    private String tipsTitle;
    private String tipsUrl;
    /**
     * Pixels the logo is scrolled off screen while idle.
     */
    private int logoScrollX;
    /**
     * Screen width used for docking and for choosing a side. The hide zone uses screenWidth, which
     * is captured separately.
     */
    private int mScreenWidth; // 屏幕宽度

    // 传感器晃动检测的记录变量
    private long mLastUpdateTime = 0;
    // 上一次的加速度值
    private float mLastX = 0, mLastY = 0, mLastZ = 0;

    //////////////////////////////////////三.构造函数和初始化/////////////////////////////////////////////
    public LwFloatMenu(final LwFloatMenuBuilder lwFloatMenuBuilder) {

        // Configuration is copied before createView runs, because createView already reads
        // rotateLogo.
        this.lwFloatMenuBuilder = lwFloatMenuBuilder;
        this.mActivity = lwFloatMenuBuilder.getmActivity();

        this.defPositionShow = this.lwFloatMenuBuilder.getDefPositionShow();
        this.defOffsetY = this.lwFloatMenuBuilder.getDefOffsetY();

        this.viewAlpha = this.lwFloatMenuBuilder.getViewAlpha();

        this.rotateLogo = this.lwFloatMenuBuilder.isRotateLogo();
        this.centerInLogo = this.lwFloatMenuBuilder.isCenterInLogo();
        this.millisInFuture = this.lwFloatMenuBuilder.getMillisInFuture();

        // A positive hide size is converted from dp to px. Otherwise half the logo width is used.
        // Example: a 50 dp logo that dip2px turns into 100 px gives 50, so half the logo stays
        // visible.
        this.logoScrollX = lwFloatMenuBuilder.getHideLogoSize() > 0 ?
                LwCommonUtils.dip2px(this.mActivity, lwFloatMenuBuilder.getHideLogoSize()) :
                LwCommonUtils.dip2px(this.mActivity, lwFloatMenuBuilder.getLogoWdith()) / 2;
        // The handler must exist before createView, because the logo download that createView may
        // start posts its result to mHandler.
        mHandler = new SafeHandler(this);
        createView();
        // Creates wManager and wmParams, which showFloat, the timers and the touch handlers all
        // need.
        initFloatWindow();

        // 注册 Activity 生命周期回调，自动隐藏/显示悬浮窗
        if (mActivity != null && mActivity.getApplication() != null) {
            // destroyFloat unregisters this callback again.
            mActivity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
    }

    //////////////////////////////////////四. 布局和弹框 初始化/////////////////////////////////////////////
    private void createView() {

        // Views are looked up by resource name through LwCommonUtils.getResourcesID rather than
        // through R fields.
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        logoLay = inflater.inflate(LwCommonUtils.getResourcesID("lyyq_float_view", "layout", mActivity), null);
        floatlogo = logoLay.findViewById(LwCommonUtils.getResourcesID("lyyq_float_image", "id", mActivity));
        lyyq_float_msgview_left = logoLay.findViewById(LwCommonUtils.getResourcesID("lyyq_float_msgview_left", "id", mActivity));
        lyyq_float_msgview_right = logoLay.findViewById(LwCommonUtils.getResourcesID("lyyq_float_msgview_right", "id", mActivity));
        lyyq_float_msg_left = logoLay.findViewById(LwCommonUtils.getResourcesID("lyyq_float_msg_left", "id", mActivity));
        lyyq_float_msg_right = logoLay.findViewById(LwCommonUtils.getResourcesID("lyyq_float_msg_right", "id", mActivity));
        lyyq_float_msgview_left.setVisibility(View.GONE);
        lyyq_float_msgview_right.setVisibility(View.GONE);

        // With a configured URL the logo is downloaded off the main thread and arrives as
        // MSG_LOAD_BITMAP, or as MSG_SHOW_DEFAULT_LOGO on failure. Without one, the builder's
        // resource is set at once.
        if (!TextUtils.isEmpty(QuYouSdkConfig.getInstance().getLevitationUrl())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getHttpBitmap(QuYouSdkConfig.getInstance().getLevitationUrl());
                }
            }).start();
        } else {
            floatlogo.setImageResource(lwFloatMenuBuilder.getLogoRes());
        }
        // The listener sits on the whole root, so dragging the bubble area moves the window too.
        logoLay.setOnTouchListener(touchListener);


        //加载旋转动画
        if (rotateLogo) {
            // One full turn per second about the view centre, repeated forever with a linear
            // interpolator so the speed stays constant.
            rotateAnimation = new RotateAnimation(0f, 359f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
        }

        //屏幕宽高
        screenWidth = getWindowWidth(mActivity);
        // Only height is kept here. mScreenWidth is filled in later by initFloatWindow.
        screenHeight = getWindowHeight(mActivity);
        //隐藏区域
        HideFloatView = LayoutInflater.from(mActivity).inflate(mActivity.getResources().getIdentifier("lyyq_float_hidetipsview", "layout", mActivity.getPackageName()), null);
        // The tip text's size defines the hide-zone box, and the close icon switches between its
        // white and orange drawables during a drag.
        hideFloatTipsTextView = HideFloatView.findViewById(LwCommonUtils.getResourcesID("lyyq_hideView_text", "id", mActivity));
        mHintTipsCloseView = HideFloatView.findViewById(LwCommonUtils.getResourcesID("lyyq_hideView_close", "id", mActivity));
        // The dialog theme is also resolved by resource name.
        mFloatHintDialog = new FloatHintDialog(mActivity, LwCommonUtils.getResourcesID("lyyq_dialog_style", "style", mActivity));
        mFloatHintDialog.setOnClickFloatHintDialogListener(new FloatHintDialog.onClickFloatHintDialogListener() {
            @Override
            public void onClickConfirm() {
                // Confirm posts MSG_HIDE_FLOAT rather than hiding directly, so the hide runs as a
                // handler step. hideOnPause stays false, so a later resume does not bring the logo
                // back.
                callHideFloat();
                mFloatHintDialog.dismiss();
            }

            @Override
            public void onClickCancel() {
                mFloatHintDialog.dismiss();
            }
        });


        //添加到主界面最上边
        mActivity.addContentView(HideFloatView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The zone stays hidden until a finger goes down on the logo.
        HideFloatView.setVisibility(View.GONE);
        // The badge view is created here.
        badge = new QBadgeView(mActivity);

        // The sensor manager and accelerometer are only looked up here. The listener is registered
        // later, while the logo is hidden.
        if (!isStart) {
            // 获取传感器管理对象
            mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
            // 获取加速度传感器
            accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Without an accelerometer, registerSensorListener does nothing, so shake-to-show is
            // unavailable.
            if (accelerometer != null) isStart = true;

        }
    }


    //定时器
    private void setTimer() {

        // At most one idle timer per instance: later calls return, and the existing timer is
        // reused.
        if (logoCountDownTimer != null) {
            return;
        }
        // Runs for millisInFuture seconds and ticks once per second.
        logoCountDownTimer = new CountDownTimer(1000 * millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // A drag or an open menu aborts the countdown and puts the logo back on screen at
                // full opacity through timeCancel.
                if (ismove || showMenu) {
                    timeCancel();
                    return;
                }

                // With full opacity configured there is nothing to fade, but onFinish still slides
                // the logo off.
                if (viewAlpha == 1.0f) {
                    return;
                }
                // The fade is applied when the whole seconds left, by integer division, equal half
                // the duration. Example: with 6 s, the tick whose millisUntilFinished is in the
                // 3000–3999 range sets alpha. With 5 s, the check is against 2.
                if (millisUntilFinished / 1000 == millisInFuture / 2) {
                    //设置 透明度
                    wmParams.alpha = viewAlpha;
                    //更新悬浮窗控件布局
                    mHandler.sendEmptyMessage(MSG_UPDATE_VIEW);
                }
            }

            @Override
            public void onFinish() {
                // The slide is applied only if nothing started in the meantime.
                if (!ismove && !showMenu) {
                    // Positive scrollX moves the content left, so a left-docked logo slides off
                    // the left edge by logoScrollX, and a right-docked one slides off the right
                    // edge by the negative amount.
                    if (defPositionShow == SHOW_LEFT) {
                        //设置移动到屏幕外
                        logoLay.setScrollX(1 * logoScrollX);
                    } else {
                        logoLay.setScrollX(-logoScrollX);//必须移动到距离范围外才行
                    }
                    // wmParams are pushed to the window manager through the handler.
                    callUpdateViewLayout();
                } else {
                    // A drag or open menu at finish time just stops the timer.
                    logoCountDownTimer.cancel();
                }
            }
        };
        logoCountDownTimer.start();
    }

    //定时器 取消 并重置
    private void timeCancel() {
        // Stops the idle countdown and undoes both idle effects. A positive or negative scroll
        // goes back to 0 and alpha to 1. The new alpha reaches the window only at the next
        // updateViewLayout. logoCountDownTimer must already exist.
        logoCountDownTimer.cancel();
        //如果已经移动到屏幕外了(因为设置了负数，负数的情况下，ScrollX并不等于0)
        logoLay.setScrollX(0);
        wmParams.alpha = 1f;
    }

    //定时器 显示消息时使用
    private void setMsgTimer() {

        // A timer that already exists is restarted, so each new message shows the bubble for a
        // fresh 3 seconds.
        if (msgCountDownTimer != null) {
            msgCountDownTimer.start();
            return;
        }

        // Ticks are ignored; only the finish matters.
        msgCountDownTimer = new CountDownTimer(1000 * 3, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Closes the bubble on the side it was opened on and refreshes the window. 500 ms
                // later, MSG_CONTINUE_HIDE slides the logo back off screen.
                showMsg = false;
                //从右边关闭
                if (defPositionShow == SHOW_LEFT) {

                    lyyq_float_msgview_right.setVisibility(View.GONE);
                } else {// 从左边关闭
                    lyyq_float_msgview_left.setVisibility(View.INVISIBLE);
                }
                //更新悬浮窗UI
                updateViewLayout();
                //开始闲置 计时器
                mHandler.sendEmptyMessageDelayed(MSG_CONTINUE_HIDE, 500);
            }
        };
        msgCountDownTimer.start();
    }

    //消息取消 并重置
    private void msgTimeCancel() {
        // Hides both bubble containers without touching either timer.
        lyyq_float_msgview_left.setVisibility(View.GONE);
        lyyq_float_msgview_right.setVisibility(View.GONE);
    }


    //////////////////////////////////////四.触摸事件的处理/////////////////////////////////////////////
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The box is recomputed on every event from the tip text's current measured size,
            // which reads 0 until the zone has been laid out once.
            startX = (screenWidth / 2) - (hideFloatTipsTextView.getWidth() / 2);
            startY = screenHeight - 80 - (hideFloatTipsTextView.getHeight() / 2);
            destinationX = (screenWidth / 2) + (hideFloatTipsTextView.getWidth() / 2);
            destinationY = screenHeight - 80 + (hideFloatTipsTextView.getHeight() / 2);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // While the finger is down, the activity window below is made untouchable so
                    // the drag does not reach it.
                    eventDown(event);
                    // 按下时禁用父容器触摸事件
                    disableParentTouchEvents();
                    break;
                case MotionEvent.ACTION_MOVE:
                    enentMove(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // UP and CANCEL share the release path, so an interrupted gesture still docks
                    // the logo and restores touch handling.
                    eventUp(event);
                    // 释放时恢复父容器触摸事件
                    enableParentTouchEvents();
                    break;
            }
            // Returning true from ACTION_DOWN is what keeps the following MOVE and UP events
            // coming to this listener.
            return true;
        }
    };

    private float xInView;
    private float yInView;
    /**
     * Last known finger position. It is updated on press and on each move while no menu is open,
     * and eventUp tests it against the hide zone.
     */
    private float xInScreen;
    private float xDownInScreen;
    private float yInScreen;
    private float yDownInScreen;

    //手指按下
    private void eventDown(MotionEvent event) {
        if (yInScreen > startY - 200 && yInScreen < (destinationY + 100)) {
            mHintTipsCloseView.setImageResource(LwCommonUtils.getResourcesID("lyyq_hidefloat_white_icon", "drawable", mActivity));
        }
        // The hide zone is visible during a drag.
        HideFloatView.setVisibility(View.VISIBLE);
        xInView = event.getX();
        yInView = event.getY();
        xInScreen = event.getRawX();
        yInScreen = event.getRawY();

        // 手指按下的X,Y轴位置
        xDownInScreen = event.getRawX();
        yDownInScreen = event.getRawY();

        // Press origin for tap detection. If the logo was idle, possibly faded and slid off, it
        // comes back fully on screen and opaque. ismove then stays true until release or hideMenu,
        // which is what makes the idle timer's ticks abort.
        oldX = (int) event.getRawX();
        oldY = (int) event.getRawY();

        //开始触摸时重置viewAlpha状态
        if (!ismove) {
            // 当前移动后的位置归零
            logoLay.setScrollX(0);//这个是view内的定位
            //设置透明度
            wmParams.alpha = 1.0f;
            //更新控件状态
            callUpdateViewLayout();
        }
        //标记为移动中
        ismove = true;
    }

    //手指移动
    private void enentMove(MotionEvent event) {


        // Dragging is ignored while the menu is open. The window is moved only on every third move
        // event: the counter goes 1, 2, skips, then 3 moves it and resets to 0. This cuts window
        // manager updates.
        if (!showMenu) {
            // 每3次刷新界面
            if (++updataViewTime > 2) {
                // 移动悬浮窗 || 手指移动中的坐标

                int logoSize = logoLay.getWidth();
                // With centerInLogo the logo centre follows the finger, otherwise its bottom-right
                // corner does. The width serves for both axes. Example: raw (500, 800) with a 100
                // px logo gives (450, 750) centred or (400, 700) otherwise.
                wmParams.x = centerInLogo ? ((int) event.getRawX() - logoSize / 2) : (int) event.getRawX() - logoSize;
                wmParams.y = centerInLogo ? ((int) event.getRawY() - logoSize / 2) : (int) event.getRawY() - logoSize;

                // 更新悬浮窗控件布局
                callUpdateViewLayout();

                // 重置计数
                updataViewTime = 0;
            }

            // 手指移动中
            ismove = true;

            // 是否旋转Logo
            rotateLogo();
            // 手指移动时返回X,Y轴坐标
            xInScreen = event.getRawX();
            yInScreen = event.getRawY();
            // The close icon turns orange while the finger is inside the zone, widened 200 px
            // above and 100 px below the text. It is white everywhere else.
            if (xInScreen > startX && xInScreen < destinationX) {
                if (yInScreen > startY - 200 && yInScreen < (destinationY + 100)) {
                    mHintTipsCloseView.setImageResource(LwCommonUtils.getResourcesID("lyyq_hidefloat_orange_icon", "drawable", mActivity));
                } else {
                    mHintTipsCloseView.setImageResource(LwCommonUtils.getResourcesID("lyyq_hidefloat_white_icon", "drawable", mActivity));
                }
            } else {
                mHintTipsCloseView.setImageResource(LwCommonUtils.getResourcesID("lyyq_hidefloat_white_icon", "drawable", mActivity));
            }

        }

    }

    //手指离开的事件  //释放时 更改方向
    private void eventUp(MotionEvent event) {

        // Uses the last move coordinates, not this event's, against the same widened box. The
        // dialog opens, but docking below still runs.
        HideFloatView.setVisibility(View.GONE);
        if (xInScreen > startX && xInScreen < destinationX) {
            if (yInScreen > startY - 200 && yInScreen < (destinationY + 100)) {
                mFloatHintDialog.show();
            }
        }
        // 是否旋转Logo
        if (rotateLogo) {
            // hasAnimation is reset so the next drag starts the spin again.
            hasAnimation = false;
            //清理掉Animation
            floatlogo.clearAnimation();
        }
        // 获取手指释放时X,Y坐标
        if (event.getRawX() > (mScreenWidth / 2)) {
            //横屏状态下 修正 靠边问题
            int w = floatlogo.getWidth();// 获得悬浮球的宽度
            // Before the logo is measured, its width falls back to the builder size in px.
            if (w <= 0) {
                w = LwCommonUtils.dip2px(mActivity, lwFloatMenuBuilder.getLogoWdith());
            }
            // x is the screen width minus the logo, so the window sits against the right edge;
            // with FLAG_LAYOUT_NO_LIMITS a larger x would put it off screen.
            wmParams.x = mScreenWidth - w;
            // The side is recorded for the idle slide and the bubble. The badge moves to the top
            // corner that faces the screen centre.
            defPositionShow = SHOW_RIGHT;

            if (isBadgeShow) badge.setBadgeGravity(Gravity.START | Gravity.TOP);
        } else {
            // A release at or left of the middle docks at x 0.
            wmParams.x = 0;
            defPositionShow = SHOW_LEFT;

            if (isBadgeShow) badge.setBadgeGravity(Gravity.END | Gravity.TOP);
        }
        //保证悬浮球移动范围边界
        int height = floatlogo.getHeight();// 获得悬浮球的高度
        // With no measured height, the builder's width is used, so a square logo is assumed.
        if (height <= 0) {
            height = LwCommonUtils.dip2px(mActivity, lwFloatMenuBuilder.getLogoWdith());
        }

        // 状态栏高度
        int statusBarHeight = getStatusBarHeightSafe();
        // y is clamped between the status bar height and screenHeight minus the logo. Example: a
        // 1920 px screen and a 100 px logo give maxY 1820, and y 50 with a 72 px status bar
        // becomes 72.
        int maxY = screenHeight - height;

        if (wmParams.y < statusBarHeight) {
            wmParams.y = statusBarHeight;
        } else if (wmParams.y > maxY) {
            wmParams.y = maxY;
        }


        //是否是点击事件
        if (Math.abs((int) event.getRawX() - oldX) < 10
                && Math.abs((int) event.getRawY() - oldY) < 10) {
            // Less than 10 px of travel on both axes counts as a tap: the menu opens and any badge
            // shown is hidden.
            showMenu(); //显示菜单

            if (isBadgeShow) {

                isBadgeShow = false;
                badge.hide(false);
            }

        } else {
            // After a real drag with no menu open, the final position is applied, ismove is
            // cleared and the idle countdown restarts from its full length.
            if (!showMenu) {//如果不为显示状态  更新
                if (!LwCommonUtils.isFullScreen(mActivity)) {
                    int statusBarHeight1 = getStatusBarHeightSafe();
                    if (wmParams.y < statusBarHeight1) {
                        wmParams.y = statusBarHeight1;
                    }
                }
                //更新悬浮窗控件布局
                callUpdateViewLayout();
                //手指移动归位
                ismove = false;
                // 归零动画timer 启动
                logoCountDownTimer.cancel();
                logoCountDownTimer.start();
            }
        }
    }

    //是否旋转Logo
    public void rotateLogo() {
        //是否旋转Logo
        if (rotateLogo) {
            //看是否已经包含这个动画
            if (!hasAnimation) {
                // 开启一个动画
                floatlogo.startAnimation(rotateAnimation);
                // hasAnimation keeps startAnimation from restarting the spin on every move event.
                hasAnimation = true;
            }
        }
    }


    //显示菜单
    public void showMenu() {
        // The side is taken from the current x, which after docking is either 0 or mScreenWidth
        // minus the logo width.
        boolean isRightSide = wmParams.x > (mScreenWidth / 2);
        if (isRightSide) {
            defPositionShow = SHOW_RIGHT;
            menuLeft = false; // 设置为右侧显示菜单
        } else {
            defPositionShow = SHOW_LEFT;
            menuLeft = true;  // 设置为左侧显示菜单
        }
        // A pending message URL is handed to the dialog once, then all message fields are cleared.
        // updateFloatLogo, now with an empty tipsLogo, restores the default logo after 1 s.
        if (!TextUtils.isEmpty(tipsUrl)) {
            menuDialog = new MenuDialog(mActivity);
            menuDialog.setObjUrl(tipsUrl);
            menuDialog.show();
            tipsUrl = "";
            tipsLogo = "";
            tipsTitle = "";
            updateFloatLogo();
        } else {
            menuDialog = new MenuDialog(mActivity);
            menuDialog.show();
        }
        // showMenu blocks dragging and stops the idle timer. ismove also makes any running tick
        // abort.
        showMenu = true;
        ismove = true;

        //悬浮窗计时器 取消！！！
        logoCountDownTimer.cancel();
    }

    //隐藏菜单
    public void hideMenu() {
        // Only acts while the menu is open. It clears the flags and restarts the idle countdown
        // from its full length.
        if (showMenu) {
            //更新悬浮窗控件布局
            callUpdateViewLayout();
            showMenu = false;
            ismove = false;
            //悬浮窗计时器 开始
            logoCountDownTimer.cancel();
            logoCountDownTimer.start();
        }
    }


    //更新悬浮框控件 布局
    private void callUpdateViewLayout() {
        // Posting keeps window manager calls on the main thread whatever thread calls this.
        mHandler.sendEmptyMessage(MSG_UPDATE_VIEW);
    }

    //更新悬浮框控件布局
    private void updateViewLayout() {
        // The update happens only while the logo is attached, because the window manager rejects
        // updates for views it does not hold. Failures are logged.
        try {
            if (logoLay != null && logoLay.isAttachedToWindow() && wManager != null) {
                wManager.updateViewLayout(logoLay, wmParams);
            }
        } catch (Exception e) {
            // 记录错误但不崩溃
            FLogUtils.getInstance().e(e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Public entry points post to the handler, so they can be called from any thread.
     * handleMessage drops them once the activity is finishing or destroyed.
     */
    public void callShowFloat() {
        mHandler.sendEmptyMessage(MSG_SHOW_FLOAT);
    }

    public void callHideFloat() {
        mHandler.sendEmptyMessage(MSG_HIDE_FLOAT);
    }

    //显示消息 给外面调用，配合 showFloatMsg() 使用
    public void callShowFloatMsg(String tipsLogo, String tipsTitle, String tipsUrl) {
        // The fields are stored before posting so that showFloatMsg and the later
        // MSG_SHOW_MSG_DIALOG read them on the main thread. An empty tipsLogo leads to the default
        // logo.
        this.tipsUrl = tipsUrl;
        this.tipsTitle = tipsTitle;
        this.tipsLogo = tipsLogo;
        mHandler.sendEmptyMessage(MSG_SHOW_FLOAT_MSG);
    }

    //隐藏提示消息
    public void callHideFloatMsg() {
        mHandler.sendEmptyMessage(MSG_HIDE_FLOAT_MSG);
    }

    //显示提示消息
    public void showFloatMsg() {
        System.out.println("悬浮球的消息推送1");
        //定时器初始化（消息可能先于 showFloat 显示悬浮球）
        setTimer();
        // When hidden, the window is added here directly at its last wmParams x and y, without the
        // edge docking showFloat does.
        if (isHide && !isDestroy) {

            try {
                wManager.addView(logoLay, wmParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

            showMenu = false;
            isHide = false;
        }
        // 重新启动消息显示的倒计时
        setMsgTimer();

        //实时更新logo
        updateFloatLogo();
        //消息不需要透明
        wmParams.alpha = 1.0f;
        //更新控件状态
        callUpdateViewLayout();
        //移回屏幕内
        logoLay.setScrollX(0);
        //更新控件状态
        callUpdateViewLayout();

        //延迟0.5秒后显示消息
        if (defPositionShow == SHOW_LEFT) {
            // The bubble is put on the inward side as INVISIBLE, so it takes up layout space now.
            // MSG_SHOW_MSG_DIALOG makes it VISIBLE 500 ms later.
            lyyq_float_msg_right.setText(tipsTitle);
            lyyq_float_msgview_left.setVisibility(View.GONE);
            lyyq_float_msgview_right.setVisibility(View.INVISIBLE);
        } else {
            lyyq_float_msg_left.setText(tipsTitle);
            lyyq_float_msgview_left.setVisibility(View.INVISIBLE);
            lyyq_float_msgview_right.setVisibility(View.GONE);
        }

        mHandler.sendEmptyMessageDelayed(MSG_SHOW_MSG_DIALOG, 500);

        showMsg = true;
    }

    // 实时更新logo
    public void updateFloatLogo() {
        // A non-empty tipsLogo is downloaded. Otherwise the builder's default logo is restored
        // after a 1 s delay.
        if (!TextUtils.isEmpty(tipsLogo)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getHttpBitmap(tipsLogo);
                }
            }).start();
        } else {
            // 延迟更新为默认 Logo
            mHandler.sendEmptyMessageDelayed(MSG_SHOW_DEFAULT_LOGO, 1000);
        }

    }


    //显示
    public void showFloat() {
        //定时器初始化及启动
        setTimer();

        // Only acts from the hidden state. It resets the idle state, refreshes the screen size,
        // docks at the recorded edge, adds the window, starts the idle countdown and stops shake
        // detection.
        if (!isDestroy && isHide) {
            try {
                //展示悬浮球时重置计时器和位置
                timeCancel();
                updateScreenDimensions();

                if (defPositionShow == SHOW_RIGHT) {
                    int w = logoLay.getWidth();
                    if (w <= 0) {
                        w = LwCommonUtils.dip2px(mActivity, lwFloatMenuBuilder.getLogoWdith());
                    }
                    wmParams.x = mScreenWidth - w;
                } else {
                    wmParams.x = 0;
                }

                // Adding a view that is already attached throws. The isHide gate prevents that
                // here, and failures are caught.
                wManager.addView(logoLay, wmParams);
                logoCountDownTimer.start();

                // 显示悬浮球时注销传感器监听
                unregisterSensorListener();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The flags are updated even if addView threw.
            showMenu = false;
            isHide = false;
        }
    }

    //隐藏
    public void hideFloat() {
        // Only acts while shown. The window is removed unless the menu is open, but isHide is set
        // either way.
        if (!isDestroy && !isHide) {
            try {

                logoCountDownTimer.cancel();
                if (!showMenu) {//如果当前状态不是显示状态 就移除悬浮窗布局  否则  show不能用
                    wManager.removeViewImmediate(logoLay);
                }

                // 开启加速度传感器监听，摇一摇重新显示
                registerSensorListener();
                // Samples in the first 100 ms after hiding fall under the throttle and are
                // skipped.
                mLastUpdateTime = System.currentTimeMillis();

            } catch (Exception e) {
                FLogUtils.getInstance().e(e.getMessage());
                e.printStackTrace();
            }
            isHide = true;
        }
    }

    //activity生命周期监听器   自动隐藏/显示
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
            // 延迟更新
            // 处理屏幕旋转后的状态恢复
            if (activity == mActivity) {
                // For the host activity only, after 200 ms: re-reads the window manager and screen
                // size, then calls showFloat when isHide is false. showFloat itself adds the
                // window only when isHide is true.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy || mActivity == null || mActivity.isFinishing()) {
                            return;
                        }
                        try {
                            // 重新获取WindowManager，防止屏幕旋转后引用失效
                            wManager = mActivity.getWindowManager();
                            updateScreenDimensions();

                            // 恢复状态
                            if (!isHide) {
                                showFloat();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 200); // 延迟200ms
            }
        }

        //回到前台
        @Override
        public void onActivityResumed(Activity activity) {

            // Only a float that onActivityPaused hid is shown again.
            if (activity == mActivity && hideOnPause && !isDestroy && !showMenu) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 再次检查状态，防止延迟期间状态发生变化
                        if (isHide && hideOnPause && !isDestroy && !showMenu) {
                            // hideOnPause is cleared before showing, so a later resume cannot show
                            // the logo a second time.
                            hideOnPause = false;
                            try {
                                // 确保WindowManager是最新的
                                wManager = mActivity.getWindowManager();
                                updateScreenDimensions();
                                showFloat();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 100);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        //从前台移除
        @Override
        public void onActivityPaused(Activity activity) {
            // Pausing the host hides the float and arms the shake listener; resume shows it again.
            if (activity == mActivity && !isHide && !isDestroy) {
                hideFloat();
                // Marks this hide as caused by the pause. A hide made through the confirm dialog
                // leaves the flag false, so resume does not undo it.
                hideOnPause = true;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }


        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // Records the hidden flag, the side and the window position under these keys in the
            // activity's saved state.
            if (activity == mActivity && outState != null) {
                // 保存悬浮窗状态
                outState.putBoolean("lw_float_is_hide", isHide);
                outState.putInt("lw_float_position", defPositionShow);
                outState.putInt("lw_float_x", wmParams.x);
                outState.putInt("lw_float_y", wmParams.y);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Destroying the host activity tears everything down.
            if (activity == mActivity) {
                destroyFloat();
            }
        }
    };


    private void handleMessage(Message msg) {

        // 检查Activity状态，防止在Activity销毁后还执行UI操作
        if (!isActivityValid()) {
            return;
        }
        // Runs on the main looper through SafeHandler. Messages that arrive after the activity
        // finishes or destroyFloat runs are dropped by the check above.
        switch (msg.what) {
            //更新View的位置
            case MSG_UPDATE_VIEW:
                updateViewLayout();
                break;
            //显示Logo
            case MSG_SHOW_FLOAT:
                showFloat();
                break;
            //隐藏Logo
            case MSG_HIDE_FLOAT:
                hideFloat();
                break;

            //显示提示消息
            case MSG_SHOW_FLOAT_MSG:
                showFloatMsg();
                break;

            // 更新Logo图片
            case MSG_LOAD_BITMAP:
                // The downloaded bitmap is kept so that destroyFloat recycles only this one and
                // never a resource bitmap.
                if (msg.obj instanceof Bitmap) {
                    httpBitmap = (Bitmap) msg.obj;
                    floatlogo.setImageBitmap(httpBitmap);
                }
                break;

            // 设置默认 Logo
            case MSG_SHOW_DEFAULT_LOGO:
                floatlogo.setImageResource(lwFloatMenuBuilder.getLogoRes());
                break;


            // 设置消息提示
            case MSG_SHOW_MSG_DIALOG:

                // Second step of showFloatMsg: the bubble becomes visible on the inward side with
                // the current title.
                if (defPositionShow == SHOW_LEFT) {
                    lyyq_float_msg_right.setText(tipsTitle);
                    lyyq_float_msgview_left.setVisibility(View.GONE);
                    lyyq_float_msgview_right.setVisibility(View.VISIBLE);
                } else {
                    lyyq_float_msg_left.setText(tipsTitle);
                    lyyq_float_msgview_left.setVisibility(View.VISIBLE);
                    lyyq_float_msgview_right.setVisibility(View.GONE);
                }
                break;

            // 消息结束后继续隐藏悬浮球
            case MSG_CONTINUE_HIDE:
                // Docked left, only the scroll is applied. Docked right, the scroll, the idle
                // alpha and a window update are applied, and the window is added first if it is
                // not attached.
                if (defPositionShow == SHOW_LEFT) {
                    //设置移动到屏幕外  //必须移动到距离范围外才行
                    logoLay.setScrollX(1 * logoScrollX);
                } else {
                    // 检查view是否真正添加到窗口中
                    try {
                        if (logoLay != null && logoLay.isAttachedToWindow()) {
                            logoLay.setScrollX(-logoScrollX);
                            wmParams.alpha = viewAlpha;
                            updateViewLayout();
                        } else {
                            // view没有attached，先添加再设置位置
                            lyyq_float_msgview_left.setVisibility(View.GONE);
                            wManager.addView(logoLay, wmParams);
                            logoLay.setScrollX(-logoScrollX);
                            wmParams.alpha = viewAlpha;
                            updateViewLayout();
                        }
                    } catch (Exception e) {
                        Log.e("LwFloatMenu", "Continue hide error: " + e.getMessage());
                    }
                }
                break;

        }
    }

    // 检查Activity是否有效
    private boolean isActivityValid() {
        // Every handler message passes through this gate.
        return mActivity != null &&
                !mActivity.isFinishing() &&
                !mActivity.isDestroyed() &&
                !isDestroy;
    }

    public void destroyFloat() {
        try {
            // Safe to call more than once; later calls return at once.
            if (isDestroy) {
                return; // 已经销毁过了，避免重复销毁
            }

            // 先清理 Handler 消息，防止内存泄漏
            if (mHandler != null) {
                // Clears pending messages, including the delayed lifecycle, bubble and logo steps.
                mHandler.removeCallbacksAndMessages(null);
            }

            // 取消 Activity 生命周期监听
            if (mActivity != null && mActivity.getApplication() != null) {
                mActivity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
            }

            // 取消计时器
            if (logoCountDownTimer != null) {
                // Either timer may still be null if it never started.
                logoCountDownTimer.cancel();
            }
            if (msgCountDownTimer != null) {
                msgCountDownTimer.cancel();
            }

            // 清理动画
            if (rotateAnimation != null && floatlogo != null) {
                floatlogo.clearAnimation();
            }

            // 关闭菜单对话框
            if (wManager != null) {
                // The menu is dismissed and showMenu cleared first, because hideFloat keeps the
                // window attached while showMenu is true.
                if (showMenu) {
                    menuDialog.dismiss();
                    showMenu = false;
                }

                // 移除悬浮窗
                hideFloat();
                // hideFloat has already run, while isDestroy was still false.
                wManager = null;
            }

            // 注销传感器监听器（在 hideFloat 之后，它会重新注册）
            unregisterSensorListener();

            // 清理 Bitmap 资源，防止内存溢出
            if (floatlogo != null) {
                // A logo bitmap loaded from the network is recycled here, so the ImageView must not
                // draw again after destroy. The resource logo's bitmap is shared and left alone.
                Drawable drawable = floatlogo.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null && bitmap == httpBitmap && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }

            // Set last, so that hideFloat above was not blocked by its own isDestroy check.
            isDestroy = true;

        } catch (Exception e) {
            Log.e("LwFloatMenu", "destroyFloat error: " + e.getMessage());
        }
    }

    // 添加获取方法
    public WindowManager.LayoutParams getLayoutParams() {
        // Returns the live params object, not a copy.
        return wmParams;
    }

    // 获取视图宽度的方法
    public int getViewWidth() {
        // Measured width when laid out, otherwise the builder width in px. Returns 0 if that
        // conversion throws.
        if (logoLay != null && logoLay.getWidth() > 0) {
            return logoLay.getWidth();
        }
        try {
            return LwCommonUtils.dip2px(mActivity, lwFloatMenuBuilder.getLogoWdith());
        } catch (Exception e) {
            return 0;
        }
    }

    // 测试摇一摇功能的方法（用于调试）
    public void testShakeFunction() {
        // Shows a hidden logo after 1 s without going through the sensor.
        if (isHide) {
            // 如果悬浮窗是隐藏的，1秒后显示
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showFloat();
                }
            }, 1000);
        }
    }

    // 加载网络图片
    public void getHttpBitmap(final String url) {
        // 检查参数有效性
        if (TextUtils.isEmpty(url) || isDestroy) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream in = null;
                try {
                    URL pictureUrl = new URL(url);
                    conn = (HttpURLConnection) pictureUrl.openConnection();
                    // Connect and read are each limited to 10 s.
                    conn.setConnectTimeout(10000); // 10秒连接超时
                    conn.setReadTimeout(10000);    // 10秒读取超时
                    conn.setDoInput(true);
                    conn.setUseCaches(true);

                    // Only a 200 response is decoded. Any other code or an exception posts the
                    // default logo instead.
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        in = conn.getInputStream();
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        // decodeStream returns null for undecodable data, in which case nothing is
                        // posted. isDestroy is checked again after the slow download.
                        if (bitmap != null && !isDestroy) {
                            Message msg = new Message();
                            msg.what = MSG_LOAD_BITMAP;
                            msg.obj = bitmap;
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        Log.e("LwFloatMenu", "HTTP error: " + code);
                        // 加载失败时使用默认图片
                        mHandler.sendEmptyMessage(MSG_SHOW_DEFAULT_LOGO);
                    }
                } catch (Exception e) {
                    Log.e("LwFloatMenu", "Load bitmap error: " + e.getMessage());
                    // 加载异常时使用默认图片
                    mHandler.sendEmptyMessage(MSG_SHOW_DEFAULT_LOGO);
                } finally {
                    try {
                        // The stream and connection are released on every path.
                        if (in != null) in.close();
                        if (conn != null) conn.disconnect();
                    } catch (Exception e) {
                        Log.e("LwFloatMenu", "Close stream error: " + e.getMessage());
                    }
                }
            }
        }).start();
    }

    // Handler 内部类，避免内存泄漏
    private static class SafeHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep the menu alive. Once it is collected,
         * messages are ignored.
         */
        private final WeakReference<LwFloatMenu> floatMenuRef;

        public SafeHandler(LwFloatMenu floatMenu) {
            // The main looper means handleMessage always runs on the UI thread, whatever thread
            // built the menu.
            super(Looper.getMainLooper());
            floatMenuRef = new WeakReference<>(floatMenu);
        }

        @Override
        public void handleMessage(Message msg) {
            LwFloatMenu floatMenu = floatMenuRef.get();
            if (floatMenu != null) {
                floatMenu.handleMessage(msg);
            }
        }
    }


    /**
     * Height of the default display reported through the activity's window manager.
     */
    public int getWindowHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Width of the same display.
     */
    public int getWindowWidth(Activity activity) {

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm.widthPixels;
    }

    // 确保 Logo 不会贴着状态栏
    private int getStatusBarHeightSafe() {
        // Reads the platform status bar dimension by name. If it is missing or zero, or the lookup
        // throws, it falls back to 70 dp.
        try {
            // 首先尝试获取系统状态栏高度
            int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                int systemStatusBarHeight = mActivity.getResources().getDimensionPixelSize(resourceId);
                if (systemStatusBarHeight > 0) {
                    return systemStatusBarHeight;
                }
            }

            // 备用方案：使用默认值
            return LwCommonUtils.dip2px(mActivity, 70); // 70dp 作为默认值

        } catch (Exception e) {
            // 发生异常时返回默认值
            return LwCommonUtils.dip2px(mActivity, 70);
        }
    }

    // 更新屏幕尺寸（屏幕旋转后调用）
    private void updateScreenDimensions() {
        // Refreshes mScreenWidth and screenHeight; screenWidth is left unchanged. A right-docked
        // logo is moved to the new right edge. Example: after a change to 2340 px wide with a 100
        // px logo, x becomes 2240. wManager must not be null.
        DisplayMetrics dm = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(dm);
        this.mScreenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;

        // 靠右显示时更新位置
        if (defPositionShow == SHOW_RIGHT) {
            int w = logoLay.getWidth();
            if (w <= 0) {
                w = LwCommonUtils.dip2px(mActivity, lwFloatMenuBuilder.getLogoWdith());
            }
            wmParams.x = mScreenWidth - w;
        }
    }

    private void initFloatWindow() {
        // TYPE_APPLICATION ties the window to this activity. Not focusable lets keys stay with the
        // activity, not touch modal lets outside touches pass through, and no limits lets the
        // window sit partly off screen. RGBA_8888 allows translucency.
        wManager = mActivity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(dm);
        this.mScreenWidth = dm.widthPixels;

        wmParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.RGBA_8888);

        // With this gravity, x and y are offsets from the top-left corner.
        wmParams.gravity = Gravity.START | Gravity.TOP;

        // Both branches start at x 0. showFloat and updateScreenDimensions later set the
        // right-edge position.
        if (defPositionShow == SHOW_LEFT) {
            wmParams.x = 0;
        } else if (defPositionShow == SHOW_RIGHT) {
            wmParams.x = 0;
        }

        // The starting y is defOffsetY converted from dp.
        wmParams.y = LwCommonUtils.dip2px(mActivity, defOffsetY);
    }


    // 加速度监听器 - 晃动检测
    private SensorEventListener accelerometerListener = new SensorEventListener() {
        // Two qualifying samples within one second count as a shake.
        private static final int REQUIRED_SHAKE_COUNT = 2;  // 需要摇晃的次数
        private static final long SHAKE_TIME_WINDOW = 1000; // 摇晃时间窗口：1秒内要达到指定次数
        private int shakeCount = 0;                         // 晃动计数
        private long lastShakeTime = 0;                     // 上次晃动时间

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Samples are ignored while the logo is shown.
            if (!isHide) return; // 只在隐藏时检测摇晃

            long currentTime = System.currentTimeMillis();
            long timeDiff = currentTime - mLastUpdateTime;

            // 限制检测频率为每100ms一次
            if (timeDiff < UPTATE_INTERVAL_TIME) {
                return;
            }

            mLastUpdateTime = currentTime;

            // Raw acceleration on the three device axes, in m/s².
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // 计算变化量
            float deltaX = x - mLastX;
            float deltaY = y - mLastY;
            float deltaZ = z - mLastZ;

            // 更新传感器值
            mLastX = x;
            mLastY = y;
            mLastZ = z;

            // 计算加速度变化量
            double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeDiff * 10000;

            // 检查时间窗口，如果超过时间窗口则重置计数
            if (lastShakeTime > 0 && (currentTime - lastShakeTime) > SHAKE_TIME_WINDOW) {
                // A first qualifying sample older than one second no longer counts.
                shakeCount = 0;
            }

            // 检测到晃动 - 只需满足速度阈值
            if (speed >= mSpeedShreshold) {
                // 记录第一次晃动时间
                if (shakeCount == 0) {
                    // The first qualifying sample opens the one-second window.
                    lastShakeTime = currentTime;
                }

                shakeCount++;

                // 检查是否达到需要的晃动次数
                if (shakeCount >= REQUIRED_SHAKE_COUNT) {
                    // 重置计数
                    shakeCount = 0;
                    // The count is reset so the next shake must qualify twice again.
                    lastShakeTime = 0;

                    // 立即执行展示
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread: stops listening, vibrates for 200 ms when
                            // hardware is present, then shows the logo.
                            try {
                                // 立即注销传感器监听
                                unregisterSensorListener();

                                // 震动反馈
                                Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
                                if (vibrator != null && vibrator.hasVibrator()) {
                                    vibrator.vibrate(200);
                                }

                                // 立即显示悬浮球
                                showFloat();

                            } catch (Exception e) {
                                Log.e("LwFloatMenu", "摇一摇显示悬浮球失败: " + e.getMessage());
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    // 注册传感器监听 - 只注册加速度传感器
    private void registerSensorListener() {
        try {
            // Removing the listener first keeps repeated hides from stacking registrations.
            // Samples come at SENSOR_DELAY_NORMAL.
            if (mSensorManager != null && accelerometerListener != null && accelerometer != null) {
                // 移除旧的监听器，避免重复注册
                mSensorManager.unregisterListener(accelerometerListener);

                // 只注册加速度传感器，使用NORMAL采样频率
                mSensorManager.registerListener(accelerometerListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
            Log.e("LwFloatMenu", "注册传感器监听器失败: " + e.getMessage());
        }
    }

    // 注销传感器监听
    private void unregisterSensorListener() {
        try {
            // Called both on show and on destroy.
            if (mSensorManager != null && accelerometerListener != null) {
                mSensorManager.unregisterListener(accelerometerListener);
            }
        } catch (Exception e) {
            Log.e("LwFloatMenu", "注销传感器监听器失败: " + e.getMessage());
        }
    }


    /**
     * 漂浮球模式下防止父容器滑动冲突
     */
    private void disableParentTouchEvents() {
        // For the length of a drag: the logo's parent view, if any, consumes touches, the activity
        // window is made untouchable, and the system bars are hidden. enableParentTouchEvents
        // restores the parent listener and the touchable flag, but not the system UI flags.
        try {
            // 方法1：临时拦截父容器的触摸事件
            ViewParent parent = logoLay.getParent();
            if (parent instanceof View) {
                View parentView = (View) parent;
                parentView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true; // 消费事件，阻止向上传递
                    }
                });
            }

            // 方法2：Activity窗口暂时不接收触摸
            if (mActivity == null || mActivity.getWindow() == null) return;
            mActivity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            );

            // 方法3：进入沉浸模式
            mActivity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );

            // 方法4：禁用系统边缘手势
            disableSystemEdgeGesture();
        } catch (Exception e) {
            Log.e("LwFloatMenu", "禁用父容器触摸事件失败: " + e.getMessage());
        }
    }

    /**
     * 禁用系统边缘手势
     */
    private void disableSystemEdgeGesture() {
        try {
            // On Android 10 and later, the decor view is switched to a full-screen,
            // immersive-sticky layout.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                // Android 10+ 禁用系统边缘手势
                View decorView = mActivity.getWindow().getDecorView();
                if (decorView != null) {
                    decorView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    );
                }
            }

            // 调整悬浮窗的触摸和布局标志
            if (wmParams != null) {
                // These flags stay in wmParams for every later layout update.
                wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                wmParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                wmParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

                // 更新窗口布局
                if (wManager != null && logoLay != null && logoLay.isAttachedToWindow()) {
                    // Applied at once only while the logo is attached.
                    wManager.updateViewLayout(logoLay, wmParams);
                }
            }
        } catch (Exception e) {
            Log.e("LwFloatMenu", "禁用系统边缘手势失败: " + e.getMessage());
        }
    }

    /**
     * 恢复父容器的触摸事件
     */
    private void enableParentTouchEvents() {
        // Reverses the first two steps of disableParentTouchEvents.
        try {
            // 恢复父容器的触摸事件
            ViewParent parent = logoLay.getParent();
            if (parent instanceof View) {
                View parentView = (View) parent;
                parentView.setOnTouchListener(null);
            }

            // 恢复Activity的触摸设置
            if (mActivity != null && mActivity.getWindow() != null) {
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 禁用父容器的滑动返回
    private void disableParentSwipeBack(View floatView) {
        // For the given view, its parent view consumes all touches and the activity window is made
        // untouchable.
        try {
            ViewParent parent = floatView.getParent();
            if (parent instanceof View) {
                View parentView = (View) parent;
                parentView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true; // 消费事件，阻止向上传递
                    }
                });
            }

            // 禁用系统边缘滑动返回
            disableSystemSwipeBack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 恢复父容器的滑动返回
    private void enableParentSwipeBack(View floatView) {
        // Reverses disableParentSwipeBack for the given view.
        try {
            ViewParent parent = floatView.getParent();
            if (parent instanceof View) {
                View parentView = (View) parent;
                parentView.setOnTouchListener(null);
            }

            // 恢复系统边缘滑动返回
            enableSystemSwipeBack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 禁用系统边缘滑动返回
    private void disableSystemSwipeBack() {
        try {
            // FLAG_NOT_TOUCHABLE makes touches on the activity window go to whatever window lies
            // below it.
            if (mActivity != null && mActivity.getWindow() != null) {
                mActivity.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                );
            }
        } catch (Exception e) {
            Log.e("LwFloatMenu", "禁用系统边缘滑动返回失败: " + e.getMessage());
        }
    }

    // 启用系统边缘滑动返回
    private void enableSystemSwipeBack() {
        try {
            // Clears the flag set by disableSystemSwipeBack or disableParentTouchEvents.
            if (mActivity != null && mActivity.getWindow() != null) {
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        } catch (Exception e) {
            Log.e("LwFloatMenu", "启用系统边缘滑动返回失败: " + e.getMessage());
        }
    }
}
