package com.sylavia.xwifi.mcdonalds;

public final class R {

    public static final class anim {
        public static final int scan = 2130968576;
    }

    public static final class attr {
        public static final int barColor = 2130771971;
        public static final int barLength = 2130771979;
        public static final int barWidth = 2130771978;
        public static final int circleColor = 2130771976;
        public static final int delayMillis = 2130771975;
        public static final int radius = 2130771977;
        public static final int rimColor = 2130771972;
        public static final int rimWidth = 2130771973;
        public static final int spinSpeed = 2130771974;
        public static final int text = 2130771968;
        public static final int textColor = 2130771969;
        public static final int textSize = 2130771970;
    }

    public static final class color {
        public static final int btn = 2131296263;
        public static final int btn_click = 2131296264;
        public static final int cmn_des = 2131296260;
        public static final int cmn_explain = 2131296261;
        public static final int fail_no_found_hotspot = 2131296269;
        public static final int hint = 2131296256;
        public static final int link_status = 2131296262;
        public static final int setting_bg = 2131296266;
        public static final int setting_blog_bg = 2131296270;
        public static final int setting_fun_bg = 2131296267;
        public static final int setting_line = 2131296265;
        public static final int ssid_des = 2131296258;
        public static final int ssid_speed_des = 2131296259;
        public static final int title_gb = 2131296257;
        public static final int widget_line = 2131296268;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
    }

    public static final class drawable {
        public static final int app_logo = 2130837504;
        public static final int edit_bg = 2130837505;
        public static final int fail_not_found_hotspot = 2130837506;
        public static final int fail_prompt = 2130837507;
        public static final int hand_drawing_waiting = 2130837508;
        public static final int ic_launcher = 2130837509;
        public static final int ic_phone_number_input_bg = 2130837510;
        public static final int ic_scan1 = 2130837511;
        public static final int ic_scan2 = 2130837512;
        public static final int ic_scan3 = 2130837513;
        public static final int ic_scan4 = 2130837514;
        public static final int ic_signal_level_0 = 2130837515;
        public static final int ic_signal_level_1 = 2130837516;
        public static final int ic_signal_level_2 = 2130837517;
        public static final int ic_signal_level_3 = 2130837518;
        public static final int ic_signal_level_4 = 2130837519;
        public static final int input_icon = 2130837520;
        public static final int loading = 2130837521;
        public static final int logo = 2130837522;
        public static final int logo_version = 2130837523;
        public static final int notification_left = 2130837524;
        public static final int phone_number = 2130837525;
        public static final int ptr_pulltorefresh_arrow = 2130837526;
        public static final int search_hot_spot = 2130837527;
        public static final int select_btn_gray = 2130837528;
        public static final int select_btn_gray_click = 2130837529;
        public static final int select_btn_gray_unclick = 2130837530;
        public static final int select_btn_red = 2130837531;
        public static final int select_btn_red_click = 2130837532;
        public static final int select_btn_red_unclick = 2130837533;
        public static final int setting = 2130837534;
        public static final int setting_blog_bg = 2130837535;
        public static final int setting_click = 2130837536;
        public static final int setting_feedback = 2130837537;
        public static final int setting_help = 2130837538;
        public static final int setting_reddot = 2130837539;
        public static final int setting_unclick = 2130837540;
        public static final int setting_update = 2130837541;
        public static final int sliding_view_left_shade = 2130837542;
        public static final int sliding_view_right_shade = 2130837543;
        public static final int title_setting = 2130837544;
        public static final int title_setting_click = 2130837545;
        public static final int title_setting_unclick = 2130837546;
        public static final int transparent = 2130837547;
    }

    public static final class id {
        public static final int action_settings = 2131427342;
        public static final int activity_layout = 2131427328;
        public static final int countdown_half_hour_cricle_progress = 2131427329;
        public static final int menu_settings = 2131427341;
        public static final int notification_left = 2131427330;
        public static final int notification_remainder_time = 2131427331;
        public static final int notification_request_remain_time = 2131427332;
        public static final int notification_signal = 2131427333;
        public static final int notification_speed = 2131427334;
        public static final int ptr_id_header = 2131427335;
        public static final int ptr_id_image = 2131427336;
        public static final int ptr_id_last_updated = 2131427340;
        public static final int ptr_id_spinner = 2131427337;
        public static final int ptr_id_text = 2131427339;
        public static final int ptr_id_textwrapper = 2131427338;
    }

    public static final class layout {
        public static final int activity_home = 2130903040;
        public static final int cricle_progress_bar = 2130903041;
        public static final int notification_view = 2130903042;
        public static final int ptr_header = 2130903043;
    }

    public static final class menu {
        public static final int activity_home = 2131361792;
        public static final int main = 2131361793;
        public static final int test = 2131361794;
        public static final int web = 2131361795;
    }

    public static final class raw {
        public static final int music = 2131034112;
    }

    public static final class string {
        public static final int app_key = 2131230726;
        public static final int app_name = 2131230720;
        public static final int channel_id = 2131230725;
        public static final int conncet_again = 2131230761;
        public static final int current_wifi_info = 2131230745;
        public static final int detail_info_when_occur_error = 2131230752;
        public static final int dialog_btn_cancel = 2131230794;
        public static final int dialog_btn_ok = 2131230793;
        public static final int dialog_message = 2131230796;
        public static final int dialog_title = 2131230795;
        public static final int err_cant_connect_to_mcd_hotspot = 2131230780;
        public static final int err_dns_exception = 2131230783;
        public static final int err_io_exception = 2131230782;
        public static final int err_js_exception_prompt = 2131230786;
        public static final int err_send_sms_failed = 2131230784;
        public static final int err_unknown = 2131230787;
        public static final int err_use_disable_wifi = 2131230785;
        public static final int err_web_interactivity_timeout = 2131230781;
        public static final int expire_timestamp_prompt = 2131230788;
        public static final int fail_no_found_hotspot = 2131230779;
        public static final int find_new_version = 2131230792;
        public static final int fix = 2131230747;
        public static final int input_error_detail = 2131230762;
        public static final int link_speed = 2131230751;
        public static final int msg_check_captive_portal = 2131230737;
        public static final int msg_complete_auto_form_workflow = 2131230739;
        public static final int msg_connected_mcdonalds_hotspot = 2131230733;
        public static final int msg_found_mcdonalds_hotspot = 2131230734;
        public static final int msg_found_mcdonalds_hotspot_ssid = 2131230735;
        public static final int msg_get_expire_timestamp_cookie = 2131230740;
        public static final int msg_not_found_mcdonalds_hotspot = 2131230736;
        public static final int msg_scanning = 2131230731;
        public static final int msg_start_auto_form_workflow = 2131230738;
        public static final int msg_start_auto_form_workflow_debug = 2131230741;
        public static final int msg_start_auto_form_workflow_seq = 2131230742;
        public static final int msg_start_connect_to_mcdonalds_hotspot = 2131230732;
        public static final int msg_wifi_disabled = 2131230727;
        public static final int msg_wifi_disabling = 2131230729;
        public static final int msg_wifi_enabled = 2131230728;
        public static final int msg_wifi_enabling = 2131230730;
        public static final int ohter_ssid_connected = 2131230771;
        public static final int ok = 2131230746;
        public static final int plz_input_correct_mobile_number = 2131230743;
        public static final int plz_input_this_phone_number = 2131230744;
        public static final int ptr_last_updated = 2131230724;
        public static final int ptr_pull_to_refresh = 2131230721;
        public static final int ptr_refreshing = 2131230723;
        public static final int ptr_release_to_refresh = 2131230722;
        public static final int pw_default_remainder_time = 2131230757;
        public static final int pw_half_hour = 2131230756;
        public static final int remainder_time = 2131230755;
        public static final int request_remaining_time = 2131230758;
        public static final int retry = 2131230754;
        public static final int send_error_report = 2131230753;
        public static final int setting = 2131230763;
        public static final int setting_blog_qq = 2131230789;
        public static final int setting_blog_sina = 2131230790;
        public static final int setting_blog_tencent = 2131230791;
        public static final int setting_current_user = 2131230769;
        public static final int setting_feedback = 2131230764;
        public static final int setting_has_check_update_version = 2131230776;
        public static final int setting_help = 2131230765;
        public static final int setting_notification = 2131230767;
        public static final int setting_prompt = 2131230768;
        public static final int setting_update = 2131230766;
        public static final int setting_update_version = 2131230775;
        public static final int ssid_connect_success = 2131230759;
        public static final int ssid_no_find = 2131230760;
        public static final int start_connect = 2131230772;
        public static final int switch_to_mcd = 2131230770;
        public static final int toast_exit = 2131230773;
        public static final int upgrade_find_new_verison = 2131230778;
        public static final int upgrade_unfind_new_verison = 2131230777;
        public static final int why_need_mobile_number1 = 2131230748;
        public static final int why_need_mobile_number2 = 2131230749;
        public static final int why_need_mobile_number3 = 2131230750;
        public static final int why_need_mobile_number_explain = 2131230774;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165191;
        public static final int AppTheme = 2131165192;
        public static final int ptr_arrow = 2131165186;
        public static final int ptr_header = 2131165185;
        public static final int ptr_headerContainer = 2131165184;
        public static final int ptr_last_updated = 2131165190;
        public static final int ptr_spinner = 2131165187;
        public static final int ptr_text = 2131165189;
        public static final int ptr_textwrapper = 2131165188;
        public static final int testStyle = 2131165193;
    }

    public static final class styleable {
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
        public static final int[] ProgressWheel = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979};
    }
}
