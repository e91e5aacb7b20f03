package com.example.letvaccountauthsdk;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int brown=0x7f040001;
        public static final int color_focused=0x7f040006;
        public static final int deadline_focused=0x7f040009;
        public static final int edit_text_focused=0x7f040007;
        public static final int focused_disable=0x7f040004;
        public static final int grey=0x7f040002;
        public static final int orange=0x7f040000;
        public static final int orange_no2=0x7f04000a;
        public static final int transperent=0x7f040008;
        public static final int unfocused_disable=0x7f040005;
        public static final int unfocused_enable=0x7f040003;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int full_background=0x7f020005;
        public static final int ic_account_login_qrcode_loading=0x7f020000;
        public static final int ic_account_return=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int pic_account_erweima_bg=0x7f020003;
        public static final int pic_erweima_logo=0x7f020004;
    }
    public static final class id {
        public static final int action_settings=0x7f090005;
        public static final int container=0x7f090000;
        public static final int qrcode_login_account=0x7f090001;
        public static final int text_title=0x7f090002;
        public static final int title_line=0x7f090003;
        public static final int html5_qrcode_image=0x7f090004;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int fragment_main=0x7f030001;
        public static final int qrcode_login=0x7f030002;
    }
    public static final class menu {
        public static final int main=0x7f080000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060001;
        public static final int action_settings=0x7f060002;
        public static final int qrcode_login_title=0x7f060003;
        public static final int letv_html_qrcode_login=0x7f060004;
        public static final int toast_qrcode_update=0x7f060005;
        public static final int toast_qrcode_create_failed=0x7f060006;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
