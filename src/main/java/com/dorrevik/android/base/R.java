package com.dorrevik.android.base;

public final class R {
    public static final class styleable {
        public static final int[] ProgressWheel = { 0x7f010000,
                0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
                0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
                0x7f01000b };
        public static final int ProgressWheel_barColor = 3;
        public static final int ProgressWheel_barLength = 11;
        public static final int ProgressWheel_barWidth = 10;
        public static final int ProgressWheel_circleColor = 8;
        public static final int ProgressWheel_delayMillis = 7;
        public static final int ProgressWheel_radius = 9;
        public static final int ProgressWheel_rimColor = 4;
        public static final int ProgressWheel_rimWidth = 5;
        public static final int ProgressWheel_spinSpeed = 6;
        public static final int ProgressWheel_text = 0;
        public static final int ProgressWheel_textColor = 1;
        public static final int ProgressWheel_textSize = 2;
    }
    public static final class id {

        public static final int action_settings=0x7f0b000e;
        public static final int menu_settings=0x7f0b000d;

        public static final int notification_remainder_time=0x7f0b0003;
        public static final int notification_signal=0x7f0b0005;
        public static final int notification_left=0x7f0b0002;
        public static final int notification_speed=0x7f0b0006;
        public static final int notification_request_remain_time=0x7f0b0004;

        public static final int countdown_half_hour_cricle_progress=0x7f0b0001;
        public static final int activity_layout=0x7f0b0000;
        public static final int ptr_id_header=0x7f0b0007;
        public static final int ptr_id_image=0x7f0b0008;
        public static final int ptr_id_spinner=0x7f0b0009;
        public static final int ptr_id_text=0x7f0b000b;
        public static final int ptr_id_last_updated=0x7f0b000c;
        public static final int ptr_id_textwrapper=0x7f0b000a;

    }
    public static final class raw {

        public static final int music=0x7f050000;

    }
    public static final class attr {
        public static final int text = 0x7f010000;
        public static final int textColor = 0x7f010001;
        public static final int textSize = 0x7f010002;
        public static final int barColor = 0x7f010003;
        public static final int rimColor = 0x7f010004;
        public static final int rimWidth = 0x7f010005;
        public static final int spinSpeed = 0x7f010006;
        public static final int delayMillis = 0x7f010007;
        public static final int circleColor = 0x7f010008;
        public static final int radius = 0x7f010009;
        public static final int barWidth = 0x7f01000a;
        public static final int barLength = 0x7f01000b;
    }
    public static final class drawable {
        public static final int ic_scan1=0x7f020007;
        public static final int ic_scan2=0x7f020008;
        public static final int ic_scan3=0x7f020009;
        public static final int ic_scan4=0x7f02000a;

        public static final int ic_signal_level_0=0x7f02000b;
        public static final int ic_signal_level_1=0x7f02000c;
        public static final int ic_signal_level_2=0x7f02000d;
        public static final int ic_signal_level_3=0x7f02000e;
        public static final int ic_signal_level_4=0x7f02000f;

        public static final int notification_left=0x7f020014;

        public static final int ic_launcher=0x7f020005;
        public static final int input_icon=0x7f020010;
        public static final int sliding_view_left_shade=0x7f020026;
        public static final int loading=0x7f020011;
        public static final int phone_number=0x7f020015;
        public static final int setting_blog_bg=0x7f02001f;

        public static final int select_btn_gray=0x7f020018;
        public static final int select_btn_gray_click=0x7f020019;
        public static final int select_btn_gray_unclick=0x7f02001a;

        public static final int title_setting=0x7f020028;
        public static final int title_setting_click=0x7f020029;
        public static final int title_setting_unclick=0x7f02002a;

        public static final int select_btn_red=0x7f02001b;
        public static final int select_btn_red_click=0x7f02001c;
        public static final int select_btn_red_unclick=0x7f02001d;

        public static final int app_logo=0x7f020000;
        public static final int edit_bg=0x7f020001;
        public static final int fail_not_found_hotspot=0x7f020002;
        public static final int fail_prompt=0x7f020003;
        public static final int ic_phone_number_input_bg=0x7f020006;

        public static final int ptr_pulltorefresh_arrow=0x7f020016;

        public static final int logo=0x7f020012;
        public static final int logo_version=0x7f020013;
        public static final int search_hot_spot=0x7f020017;
        public static final int sliding_view_right_shade=0x7f020027;

        public static final int hand_drawing_waiting=0x7f020004;
        public static final int transparent=0x7f02002b;


        public static final int setting=0x7f02001e;
        public static final int setting_click=0x7f020020;
        public static final int setting_unclick=0x7f020024;

        public static final int setting_feedback=0x7f020021;
        public static final int setting_help=0x7f020022;
        public static final int setting_update=0x7f020025;
        public static final int setting_reddot=0x7f020023;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int msg_wifi_disabled=0x7f080007;
        public static final int msg_wifi_enabled=0x7f080008;
        public static final int msg_wifi_disabling=0x7f080009;
        public static final int msg_wifi_enabling=0x7f08000a;
        public static final int msg_scanning=0x7f08000b;

        public static final int msg_start_connect_to_mcdonalds_hotspot=0x7f08000c;
        public static final int msg_connected_mcdonalds_hotspot=0x7f08000d;
        public static final int msg_found_mcdonalds_hotspot=0x7f08000e;

        public static final int msg_found_mcdonalds_hotspot_ssid=0x7f08000f;
        public static final int msg_not_found_mcdonalds_hotspot=0x7f080010;
        public static final int msg_check_captive_portal=0x7f080011;
        public static final int msg_start_auto_form_workflow=0x7f080012;
        public static final int msg_complete_auto_form_workflow=0x7f080013;
        public static final int msg_get_expire_timestamp_cookie=0x7f080014;
        public static final int msg_start_auto_form_workflow_debug=0x7f080015;
        public static final int msg_start_auto_form_workflow_seq=0x7f080016;
        public static final int plz_input_correct_mobile_number=0x7f080017;
        public static final int plz_input_this_phone_number=0x7f080018;
        public static final int current_wifi_info=0x7f080019;

        public static final int why_need_mobile_number1=0x7f08001c;
        public static final int why_need_mobile_number2=0x7f08001d;
        public static final int why_need_mobile_number3=0x7f08001e;
        public static final int why_need_mobile_number_explain=0x7f080036;
        public static final int fix=0x7f08001b;

        public static final int detail_info_when_occur_error=0x7f080020;
        public static final int send_error_report=0x7f080021;
        public static final int link_speed=0x7f08001f;

        public static final int retry=0x7f080022;
        public static final int remainder_time=0x7f080023;
        public static final int pw_half_hour=0x7f080024;//剩余时间：半小时
        public static final int pw_default_remainder_time=0x7f080025;
        public static final int request_remaining_time=0x7f080026;
        public static final int ssid_connect_success=0x7f080027;//SSID连接成功提示信息
        public static final int ssid_no_find=0x7f080028;
        public static final int conncet_again=0x7f080029;
        public static final int input_error_detail=0x7f08002a;
        public static final int setting=0x7f08002b;//设置页面标题
        public static final int setting_feedback=0x7f08002c;//设置页面反馈
        public static final int setting_help=0x7f08002d;//设置页面帮助
        public static final int setting_update=0x7f08002e;//设置页面升级版本
        public static final int setting_notification=0x7f08002f;//设置页面发送通知
        public static final int setting_prompt=0x7f080030;//设置页面分享到
        public static final int setting_current_user=0x7f080031;//设置页面当前使用帐号
        public static final int switch_to_mcd=0x7f080032;//当前wifi切换为麦当劳wifi
        public static final int ohter_ssid_connected=0x7f080033;//当前正在连接的ssid
        public static final int start_connect=0x7f080034;//麦当劳popwindow开始连接
        public static final int toast_exit=0x7f080035;//连续二次按返回键app将退出 用户提示信息
        public static final int channel_id=0x7f080005;//渠道编号
        public static final int app_key=0x7f080006;//app key
        public static final int setting_update_version=0x7f080037;//查看当前申请升级版本
        public static final int setting_has_check_update_version=0x7f080038;
        public static final int upgrade_unfind_new_verison=0x7f080039;//当前已经最新版本
        public static final int upgrade_find_new_verison=0x7f08003a;//当前已经有新版本
        public static final int fail_no_found_hotspot=0x7f08003b;//发现麦当劳网络失败

        public static final int ptr_pull_to_refresh=0x7f080001;
        public static final int ptr_release_to_refresh=0x7f080002;
        public static final int ptr_refreshing=0x7f080003;
        public static final int ptr_last_updated=0x7f080004;

        public static final int err_cant_connect_to_mcd_hotspot=0x7f08003c;//app error code
        public static final int err_web_interactivity_timeout=0x7f08003d;//app error code
        public static final int err_io_exception=0x7f08003e;//app error code
        public static final int err_dns_exception=0x7f08003f;//app error code
        public static final int err_send_sms_failed=0x7f080040;//app error code
        public static final int err_use_disable_wifi=0x7f080041;//app error code
        public static final int err_js_exception_prompt=0x7f080042;
        public static final int err_unknown=0x7f080043;
        public static final int expire_timestamp_prompt=0x7f080044;
        public static final int dialog_btn_ok=0x7f080049;
        public static final int dialog_btn_cancel=0x7f08004a;

        public static final int dialog_title=0x7f08004b;
        public static final int dialog_message=0x7f08004c;
        
        public static final int find_new_version=0x7f080048;

        public static final int setting_blog_qq=0x7f080045;
        public static final int setting_blog_sina=0x7f080046;
        public static final int setting_blog_tencent=0x7f080047;
        
        public static final int ok=0x7f08001a;

    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070007;
        public static final int AppTheme=0x7f070008;
        public static final int testStyle=0x7f070009;

        public static final int ptr_headerContainer=0x7f070000;
        public static final int ptr_header=0x7f070001;
        public static final int ptr_arrow=0x7f070002;
        public static final int ptr_spinner=0x7f070003;
        public static final int ptr_textwrapper=0x7f070004;
        public static final int ptr_text=0x7f070005;
        public static final int ptr_last_updated=0x7f070006;

    }
    public static final class layout {

        public static final int activity_home=0x7f030000;
        public static final int cricle_progress_bar=0x7f030001;
        public static final int notification_view=0x7f030002;
        public static final int ptr_header=0x7f030003;
    }
    public static final class menu {
        public static final int test=0x7f0a0002;
        public static final int web=0x7f0a0003;
        public static final int main=0x7f0a0001;
        public static final int activity_home=0x7f0a0000;
    }
    public static final class anim {
        public static final int scan=0x7f040000;
    }
    public static final class color {
        public static final int widget_line=0x7f09000c;

        public static final int hint=0x7f090000;
        public static final int title_gb=0x7f090001;
        public static final int ssid_des=0x7f090002;
        public static final int ssid_speed_des=0x7f090003;
        public static final int cmn_des=0x7f090004;
        public static final int cmn_explain=0x7f090005;
        public static final int link_status=0x7f090006;
        public static final int btn=0x7f090007;
        public static final int btn_click=0x7f090008;
        public static final int setting_line=0x7f090009;
        public static final int setting_bg=0x7f09000a;
        public static final int setting_fun_bg=0x7f09000b;

        public static final int setting_blog_bg=0x7f09000e;

        public static final int fail_no_found_hotspot=0x7f09000d;

    }
}
