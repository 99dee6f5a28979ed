package com.obririx.widget;

public final class R {
    private R() {}
    public static final class color {
        public static int black = 2131034145;
        public static int colorAccent = 2131034165;
        public static int colorPrimary = 2131034166;
        public static int colorPrimaryDark = 2131034167;
        public static int gray_989898 = 2131034231;
        public static int grey_700 = 2131034241;
        public static int text_color_weui_sure_btn = 2131034927;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165366;
        public static int ic_launcher_foreground = 2131165367;
        public static int shape_dialog_edit_bg = 2131165461;
        public static int weui_shape_dialog_bg = 2131165466;
        public static int weui_toast_loading_anim = 2131165467;

        private drawable() {}
    }

    public static final class id {
        public static int btn1 = 2131230816;
        public static int btn2 = 2131230817;
        public static int edit_content = 2131230889;
        public static int iv = 2131230958;
        public static int loadingview = 2131231039;
        public static int progressBar = 2131231149;
        public static int tv = 2131231287;
        public static int tv_content = 2131231297;
        public static int tv_tips = 2131231333;
        public static int tv_title = 2131231334;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 2131427371;
        public static int weui_dialog_edittext = 2131427465;
        public static int weui_dialog_message_style1 = 2131427466;
        public static int weui_dialog_message_style2 = 2131427467;
        public static int weui_loading_layout = 2131427468;
        public static int weui_toast_loading_view = 2131427469;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558431;
        public static int ic_launcher_round = 2131558432;
        public static int weui_toast_load = 2131558492;
        public static int weui_toast_load_fail = 2131558493;
        public static int weui_toast_load_success = 2131558494;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131689502;
        public static int title_tips = 2131689888;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131755019;

        private style() {}
    }

}
