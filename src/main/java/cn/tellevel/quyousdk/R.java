package cn.tellevel.quyousdk;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int colorAccent = 0x7f010000;
        public static final int colorPrimary = 0x7f010001;
        public static final int colorPrimaryDark = 0x7f010002;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher = 0x7f020001;
        public static final int ic_launcher_background = 0x7f020002;
        public static final int ic_launcher_foreground = 0x7f020003;
        public static final int lyyq_bg_shape_gradual_black = 0x7f020004;
        public static final int lyyq_btn_shape_orange_line = 0x7f020005;
        public static final int lyyq_btn_shape_orange_radian = 0x7f020006;
        public static final int lyyq_btn_shape_orange_radian_deep = 0x7f020007;
        public static final int lyyq_floatmsg_left = 0x7f020008;
        public static final int lyyq_floatmsg_right = 0x7f020009;
        public static final int lyyq_floatwindow_shake = 0x7f02000a;
        public static final int lyyq_floatwindow_shake_1 = 0x7f02000b;
        public static final int lyyq_floatwindow_shake_2 = 0x7f02000c;
        public static final int lyyq_hidefloat_orange_icon = 0x7f02000d;
        public static final int lyyq_hidefloat_white_icon = 0x7f02000e;
        public static final int lyyq_selector_float_hint_cancel = 0x7f02000f;
        public static final int lyyq_selector_float_hint_confirm = 0x7f020010;
        public static final int yq_logo = 0x7f020011;

        private drawable() {
        }
    }

    public static final class id {
        public static final int content_wrap = 0x7f030000;
        public static final int float_liearLayout = 0x7f030001;
        public static final int float_webview_new = 0x7f030002;
        public static final int floating_menu_div = 0x7f030003;
        public static final int lyyq_float_hide_confirm_view = 0x7f030004;
        public static final int lyyq_float_hint_anim = 0x7f030005;
        public static final int lyyq_float_hint_cancel = 0x7f030006;
        public static final int lyyq_float_hint_confirm = 0x7f030007;
        public static final int lyyq_float_hint_tv = 0x7f030008;
        public static final int lyyq_float_image = 0x7f030009;
        public static final int lyyq_float_msg_left = 0x7f03000a;
        public static final int lyyq_float_msg_right = 0x7f03000b;
        public static final int lyyq_float_msgview_left = 0x7f03000c;
        public static final int lyyq_float_msgview_right = 0x7f03000d;
        public static final int lyyq_hideView_close = 0x7f03000e;
        public static final int lyyq_hideView_rl = 0x7f03000f;
        public static final int lyyq_hideView_text = 0x7f030010;
        public static final int yq_btn_finish = 0x7f030011;
        public static final int yq_btn_login = 0x7f030012;
        public static final int yq_btn_logout = 0x7f030013;
        public static final int yq_btn_pay = 0x7f030014;
        public static final int yq_btn_push_msg1 = 0x7f030015;
        public static final int yq_btn_push_msg2 = 0x7f030016;
        public static final int yq_btn_start_polling = 0x7f030017;
        public static final int yq_btn_stop_polling = 0x7f030018;
        public static final int yq_btn_uploadUserInfo = 0x7f030019;
        public static final int yq_tool_bar = 0x7f03001a;
        public static final int yq_tv_userInfo = 0x7f03001b;

        private id() {
        }
    }

    public static final class layout {
        public static final int float_webview = 0x7f040000;
        public static final int float_webview_new = 0x7f040001;
        public static final int floating_menu = 0x7f040002;
        public static final int lyyq_float_hide_confirm = 0x7f040003;
        public static final int lyyq_float_hidetipsview = 0x7f040004;
        public static final int lyyq_float_view = 0x7f040005;
        public static final int yq_activity_main = 0x7f040006;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int demo_ic_launcher = 0x7f050000;
        public static final int demo_ic_launcher_round = 0x7f050001;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int demo_app_name = 0x7f060000;

        private string() {
        }
    }

    public static final class style {
        public static final int lw_dialog_style = 0x7f070000;

        private style() {
        }
    }

}
