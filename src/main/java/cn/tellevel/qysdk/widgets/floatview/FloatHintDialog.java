/*
 * Shows a themed hint dialog for the float icon, with a frame-animated image and cancel and
 * confirm buttons whose clicks go to a listener the caller sets. The screen size is read once in
 * the constructor, and the dialog box is sized from the screen width. onCreate applies the theme,
 * inflates the layout, finds and sizes the views, starts the animation and wires the buttons, in
 * that order. The animation is stopped when the dialog leaves its window.
 */
package cn.tellevel.qysdk.widgets.floatview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tellevel.qysdk.utils.LwCommonUtils;

/**
 * 浮标使用提示弹框
 */
public class FloatHintDialog extends Dialog {

    private Context mContext;
    private int mThemeResId;
    private int mScreenWidth;
    private int mScreenHeight;

    private RelativeLayout mDialogFloatwindow;
    private ImageView mFloatHintAnim;
    private TextView mFloatHintCancel;
    private TextView mFloatHintConfirm;

    private AnimationDrawable mAnimationDrawable;

    public FloatHintDialog(Context context) {
        // The default style is looked up by resource name at runtime through LwCommonUtils.
        this(context, LwCommonUtils.getResourcesID("lyyq_dialog_style", "style", context));
    }

    public FloatHintDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        mThemeResId = themeResId;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(mThemeResId);
        setContentView(LwCommonUtils.getResourcesID("lyyq_float_hide_confirm", "layout", mContext));
        // initViews must run first, because initAnim reads mFloatHintAnim and intiEvent needs both
        // button views.
        initViews();
        initAnim();
        intiEvent();
    }

    private void intiEvent() {
        mFloatHintCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set through setOnClickFloatHintDialogListener before either
                // button can be clicked.
                listener.onClickCancel();
            }
        });

        mFloatHintConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickConfirm();
            }
        });
    }

    private void initAnim() {
        if (mFloatHintAnim != null) {
            //因为使用了动画序列帧所以需要AnimationDrawable
            mAnimationDrawable = (AnimationDrawable) mFloatHintAnim.getBackground();
            //开始动画
            mAnimationDrawable.start();
        }
    }

    private void initViews() {
        mDialogFloatwindow = findViewById(LwCommonUtils.getResourcesID("lyyq_float_hide_confirm_view", "id", mContext));
        //根据屏幕动态调整弹框尺寸
        FrameLayout.LayoutParams layoutParams;
        if(LwCommonUtils.isScreenLandscape(mContext)){
            // Both width and height come from the screen width, so the box keeps a fixed shape. A
            // 2000 px wide landscape screen gives 1000 x 700, and a 1080 px portrait screen gives
            // 756 x 680.
            layoutParams = new FrameLayout.LayoutParams((int) (mScreenWidth * 0.5), (int) (mScreenWidth * 0.5 * 0.7));
        }else{
            layoutParams = new FrameLayout.LayoutParams((int) (mScreenWidth * 0.7), (int) (mScreenWidth * 0.7 * 0.9));
        }
        layoutParams.gravity = Gravity.CENTER;
        // FrameLayout params are used with Gravity.CENTER so the box is centered in its parent.
        mDialogFloatwindow.setLayoutParams(layoutParams);
        mFloatHintAnim = findViewById(LwCommonUtils.getResourcesID("lyyq_float_hint_anim", "id", mContext));
        mFloatHintCancel = findViewById(LwCommonUtils.getResourcesID("lyyq_float_hint_cancel", "id", mContext));
        mFloatHintConfirm = findViewById(LwCommonUtils.getResourcesID("lyyq_float_hint_confirm", "id", mContext));


    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
            // Stopping here keeps the frame animation from running once the dialog is gone.
            mAnimationDrawable.stop();
        }
    }

    /**
     * Only one listener is held, and each call to the setter replaces the previous one.
     */
    private onClickFloatHintDialogListener listener;

    public void setOnClickFloatHintDialogListener(onClickFloatHintDialogListener listener) {
        this.listener = listener;
    }

    //内部回调接口
    public interface onClickFloatHintDialogListener {
        //cancel按钮点击事件
        public void onClickCancel();

        //confirm按钮点击事件
        public void onClickConfirm();
    }
}
