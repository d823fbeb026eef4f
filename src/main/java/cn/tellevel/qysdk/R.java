package cn.tellevel.qysdk;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int lyyq_bg_shape_gradual_black = 2130837508;
        public static final int lyyq_btn_shape_orange_line = 2130837509;
        public static final int lyyq_btn_shape_orange_radian = 2130837510;
        public static final int lyyq_btn_shape_orange_radian_deep = 2130837511;
        public static final int lyyq_floatmsg_left = 2130837512;
        public static final int lyyq_floatmsg_right = 2130837513;
        public static final int lyyq_floatwindow_shake = 2130837514;
        public static final int lyyq_floatwindow_shake_1 = 2130837515;
        public static final int lyyq_floatwindow_shake_2 = 2130837516;
        public static final int lyyq_hidefloat_orange_icon = 2130837517;
        public static final int lyyq_hidefloat_white_icon = 2130837518;
        public static final int lyyq_selector_float_hint_cancel = 2130837519;
        public static final int lyyq_selector_float_hint_confirm = 2130837520;
        public static final int yq_logo = 2130837521;
    }

    public static final class id {
        private id() {
        }

        public static final int lyyq_float_hide_confirm_view = 2130903044;
        public static final int lyyq_float_hint_anim = 2130903045;
        public static final int lyyq_float_hint_cancel = 2130903046;
        public static final int lyyq_float_hint_confirm = 2130903047;
        public static final int lyyq_float_hint_tv = 2130903048;
        public static final int lyyq_float_image = 2130903049;
        public static final int lyyq_float_msg_left = 2130903050;
        public static final int lyyq_float_msg_right = 2130903051;
        public static final int lyyq_float_msgview_left = 2130903052;
        public static final int lyyq_float_msgview_right = 2130903053;
        public static final int lyyq_hideView_close = 2130903054;
        public static final int lyyq_hideView_rl = 2130903055;
        public static final int lyyq_hideView_text = 2130903056;
    }

    public static final class layout {
        private layout() {
        }

        public static final int lyyq_float_hide_confirm = 2130968579;
        public static final int lyyq_float_hidetipsview = 2130968580;
        public static final int lyyq_float_view = 2130968581;
    }

    public static final class style {
        private style() {
        }

        public static final int lw_dialog_style = 2131165184;
    }
}
