package cn.tellevel.sdks_aiyimo;

public final class R {
    private R() {}
    public static final class drawable {
        public static final int lyyq_bg_shape_gradual_black=0x7f020004;
        public static final int lyyq_btn_shape_orange_line=0x7f020005;
        public static final int lyyq_btn_shape_orange_radian=0x7f020006;
        public static final int lyyq_btn_shape_orange_radian_deep=0x7f020007;
        public static final int lyyq_floatmsg_left=0x7f020008;
        public static final int lyyq_floatmsg_right=0x7f020009;
        public static final int lyyq_floatwindow_shake=0x7f02000a;
        public static final int lyyq_floatwindow_shake_1=0x7f02000b;
        public static final int lyyq_floatwindow_shake_2=0x7f02000c;
        public static final int lyyq_hidefloat_orange_icon=0x7f02000d;
        public static final int lyyq_hidefloat_white_icon=0x7f02000e;
        public static final int lyyq_selector_float_hint_cancel=0x7f02000f;
        public static final int lyyq_selector_float_hint_confirm=0x7f020010;
        public static final int yq_logo=0x7f020011;
        private drawable() {}
    }
    public static final class id {
        public static final int content_wrap=0x7f030000;
        public static final int float_liearLayout=0x7f030001;
        public static final int float_webview_new=0x7f030002;
        public static final int floating_menu_div=0x7f030003;
        public static final int lyyq_float_hide_confirm_view=0x7f030004;
        public static final int lyyq_float_hint_anim=0x7f030005;
        public static final int lyyq_float_hint_cancel=0x7f030006;
        public static final int lyyq_float_hint_confirm=0x7f030007;
        public static final int lyyq_float_hint_tv=0x7f030008;
        public static final int lyyq_float_image=0x7f030009;
        public static final int lyyq_float_msg_left=0x7f03000a;
        public static final int lyyq_float_msg_right=0x7f03000b;
        public static final int lyyq_float_msgview_left=0x7f03000c;
        public static final int lyyq_float_msgview_right=0x7f03000d;
        public static final int lyyq_hideView_close=0x7f03000e;
        public static final int lyyq_hideView_rl=0x7f03000f;
        public static final int lyyq_hideView_text=0x7f030010;
        private id() {}
    }
    public static final class layout {
        public static final int float_webview=0x7f040000;
        public static final int float_webview_new=0x7f040001;
        public static final int floating_menu=0x7f040002;
        public static final int lyyq_float_hide_confirm=0x7f040003;
        public static final int lyyq_float_hidetipsview=0x7f040004;
        public static final int lyyq_float_view=0x7f040005;
        private layout() {}
    }
    public static final class style {
        public static final int lw_dialog_style=0x7f070000;
        private style() {}
    }
}
