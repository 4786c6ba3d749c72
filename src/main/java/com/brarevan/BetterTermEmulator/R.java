package com.brarevan.BetterTermEmulator;

public final class R {

    public static final class array {
        public static final int entries_color_preference = 2131034114;
        public static final int entries_column_preference = 2131034118;
        public static final int entries_controlkey_preference = 2131034120;
        public static final int entries_enhshell_preference = 2131034128;
        public static final int entries_fontsize_preference = 2131034112;
        public static final int entries_ime_preference = 2131034122;
        public static final int entries_logging_mode_preference = 2131034126;
        public static final int entries_newline_mode_preference = 2131034124;
        public static final int entries_orientation_preference = 2131034116;
        public static final int entryvalues_color_preference = 2131034115;
        public static final int entryvalues_column_preference = 2131034119;
        public static final int entryvalues_controlkey_preference = 2131034121;
        public static final int entryvalues_enhshell_preference = 2131034129;
        public static final int entryvalues_fontsize_preference = 2131034113;
        public static final int entryvalues_ime_preference = 2131034123;
        public static final int entryvalues_logging_mode_preference = 2131034127;
        public static final int entryvalues_newline_mode_preference = 2131034125;
        public static final int entryvalues_orientation_preference = 2131034117;
    }

    public static final class attr {
    }

    public static final class drawable {
        public static final int bettertermmagic = 2130837504;
        public static final int bettertermpro = 2130837505;
        public static final int bettertermpro48 = 2130837506;
        public static final int bettertermpro72 = 2130837507;
        public static final int bettertermpro_statusbar = 2130837508;
        public static final int btepssh = 2130837509;
        public static final int bteptelnet = 2130837510;
        public static final int btn_close = 2130837511;
        public static final int btn_close_normal = 2130837512;
        public static final int btn_close_pressed = 2130837513;
        public static final int btn_close_selected = 2130837514;
        public static final int btn_close_window = 2130837515;
        public static final int btn_keyboard_key_trans = 2130837516;
        public static final int btn_keyboard_key_trans_normal = 2130837517;
        public static final int btn_keyboard_key_trans_pressed = 2130837518;
        public static final int btn_keyboard_key_trans_selected = 2130837519;
        public static final int close_background = 2130837520;
        public static final int ic_menu_add = 2130837521;
        public static final int ic_menu_back = 2130837522;
        public static final int ic_menu_close_clear_cancel = 2130837523;
        public static final int ic_menu_forward = 2130837524;
        public static final int ic_menu_preferences = 2130837525;
        public static final int ic_menu_windows = 2130837526;
        public static final int list_bar = 2130837527;
    }

    public static final class id {
        public static final int Cancel = 2131296291;
        public static final int CancelSshShortcut = 2131296282;
        public static final int CreateShortcut = 2131296290;
        public static final int CreateSshShortcut = 2131296283;
        public static final int DefaultWorkingDir = 2131296288;
        public static final int Help = 2131296284;
        public static final int Identity = 2131296280;
        public static final int Protocol = 2131296266;
        public static final int ProtocolFtp = 2131296270;
        public static final int ProtocolLocal = 2131296267;
        public static final int ProtocolSsh = 2131296268;
        public static final int ProtocolTelnet = 2131296269;
        public static final int ShortcutName = 2131296272;
        public static final int SshIdentity = 2131296281;
        public static final int SshShortcutName = 2131296273;
        public static final int StartSshSession = 2131296271;
        public static final int cancel = 2131296262;
        public static final int characterPicker = 2131296263;
        public static final int cmdlineargs = 2131296287;
        public static final int customText = 2131296259;
        public static final int emulatorView = 2131296286;
        public static final int host = 2131296274;
        public static final int menu_close_window = 2131296298;
        public static final int menu_help = 2131296302;
        public static final int menu_new_window = 2131296297;
        public static final int menu_preferences = 2131296300;
        public static final int menu_send_email = 2131296301;
        public static final int menu_shortcut_keys = 2131296304;
        public static final int menu_special_keys = 2131296303;
        public static final int menu_toggle_wakelock = 2131296295;
        public static final int menu_toggle_wifilock = 2131296296;
        public static final int menu_window_list = 2131296299;
        public static final int port = 2131296276;
        public static final int progress = 2131296260;
        public static final int scmenu_exit = 2131296306;
        public static final int scmenu_help = 2131296305;
        public static final int scrollview = 2131296265;
        public static final int shelldownloader_iv = 2131296264;
        public static final int sshhost = 2131296275;
        public static final int sshport = 2131296277;
        public static final int sshusername = 2131296279;
        public static final int time_remaining = 2131296261;
        public static final int username = 2131296278;
        public static final int view_flipper = 2131296285;
        public static final int welcome_about = 2131296257;
        public static final int welcome_read_later = 2131296258;
        public static final int welcome_web = 2131296256;
        public static final int window_list_close = 2131296294;
        public static final int window_list_label = 2131296292;
        public static final int window_list_separator = 2131296293;
        public static final int workingdir = 2131296289;
    }

    public static final class layout {
        public static final int betterterm = 2130903040;
        public static final int character_picker_button = 2130903041;
        public static final int downloader = 2130903042;
        public static final int lib_character_picker = 2130903043;
        public static final int shelldownloader_activity = 2130903044;
        public static final int sshclient = 2130903045;
        public static final int term_activity = 2130903046;
        public static final int term_window = 2130903047;
        public static final int termshortcut = 2130903048;
        public static final int window_list_item = 2130903049;
        public static final int window_list_new_window = 2130903050;
    }

    public static final class menu {
        public static final int main = 2131230720;
        public static final int shortcutmenu = 2131230721;
    }

    public static final class string {
        public static final int additional_component_message = 2131099808;
        public static final int app_desc = 2131099743;
        public static final int app_name = 2131099742;
        public static final int args = 2131099797;
        public static final int background_color_preference = 2131099657;
        public static final int buy_pro = 2131099811;
        public static final int cannot_start_as_root_toast = 2131099805;
        public static final int choose_launcher_mode = 2131099807;
        public static final int close_window = 2131099746;
        public static final int could_not_open_terminal_emulator = 2131099806;
        public static final int cwd = 2131099798;
        public static final int debug_preferences = 2131099725;
        public static final int default_value_color_preference = 2131099735;
        public static final int default_value_column_preference = 2131099737;
        public static final int default_value_controlkey_preference = 2131099738;
        public static final int default_value_fontsize_preference = 2131099734;
        public static final int default_value_ime_preference = 2131099739;
        public static final int default_value_initialcommand_preference = 2131099773;
        public static final int default_value_logging_mode_preference = 2131099741;
        public static final int default_value_newline_mode_preference = 2131099740;
        public static final int default_value_orientation_preference = 2131099736;
        public static final int default_value_shell_preference = 2131099769;
        public static final int dialog_title_answerback_message = 2131099714;
        public static final int dialog_title_color_preference = 2131099654;
        public static final int dialog_title_column_preference = 2131099662;
        public static final int dialog_title_controlkey_preference = 2131099675;
        public static final int dialog_title_enhshell_preference = 2131099776;
        public static final int dialog_title_fontsize_preference = 2131099651;
        public static final int dialog_title_ime_preference = 2131099678;
        public static final int dialog_title_initialcommand_preference = 2131099772;
        public static final int dialog_title_logging_filename = 2131099730;
        public static final int dialog_title_logging_mode_preference = 2131099733;
        public static final int dialog_title_newline_mode_preference = 2131099717;
        public static final int dialog_title_orientation_preference = 2131099671;
        public static final int dialog_title_shell_preference = 2131099768;
        public static final int dialog_title_shortcut_back_preference = 2131099698;
        public static final int dialog_title_shortcut_camera_preference = 2131099706;
        public static final int dialog_title_shortcut_focus_preference = 2131099710;
        public static final int dialog_title_shortcut_search_preference = 2131099702;
        public static final int dialog_title_shortcut_vol_down_preference = 2131099694;
        public static final int dialog_title_shortcut_vol_up_preference = 2131099690;
        public static final int disable_wakelock = 2131099722;
        public static final int disable_wifilock = 2131099724;
        public static final int display_preferences = 2131099659;
        public static final int download_again = 2131099782;
        public static final int download_activity_cancel = 2131099784;
        public static final int download_activity_download_stopped = 2131099793;
        public static final int download_activity_progress = 2131099785;
        public static final int download_activity_quit = 2131099795;
        public static final int download_activity_retry = 2131099794;
        public static final int download_activity_time_remaining = 2131099787;
        public static final int download_activity_time_remaining_days = 2131099792;
        public static final int download_activity_time_remaining_hours = 2131099791;
        public static final int download_activity_time_remaining_minutes = 2131099789;
        public static final int download_activity_time_remaining_seconds = 2131099790;
        public static final int download_activity_time_remaining_unknown = 2131099788;
        public static final int download_activity_title = 2131099783;
        public static final int download_activity_verifying = 2131099786;
        public static final int edit_text = 2131099756;
        public static final int emulation_preferences = 2131099711;
        public static final int enable_additional_functionality = 2131099809;
        public static final int enable_wakelock = 2131099721;
        public static final int enable_wifilock = 2131099723;
        public static final int focus = 2131099754;
        public static final int foreground_color_preference = 2131099655;
        public static final int fullscreen_mode_preference = 2131099666;
        public static final int help = 2131099750;
        public static final int installing_shell = 2131099804;
        public static final int keepscreenon_preference = 2131099667;
        public static final int keyboard_preferences = 2131099672;
        public static final int local_echo_preference = 2131099718;
        public static final int logging_preferences = 2131099727;
        public static final int menu_exit = 2131099755;
        public static final int new_window = 2131099745;
        public static final int next_window = 2131099749;
        public static final int not_now = 2131099810;
        public static final int power_management_preferences = 2131099720;
        public static final int preferences = 2131099744;
        public static final int prev_window = 2131099748;
        public static final int scname = 2131099799;
        public static final int send_email = 2131099751;
        public static final int service_notify_text = 2131099757;
        public static final int shell_preferences = 2131099765;
        public static final int shortcut_keys = 2131099753;
        public static final int shortcut_preferences = 2131099686;
        public static final int special_keys = 2131099752;
        public static final int ssh_name = 2131099796;
        public static final int sshhost = 2131099802;
        public static final int sshidentity = 2131099800;
        public static final int sshport = 2131099803;
        public static final int sshusername = 2131099801;
        public static final int startasroot_mode_preference = 2131099780;
        public static final int startnewwindow_preference = 2131099764;
        public static final int startsshclient_preference = 2131099761;
        public static final int startup_preferences = 2131099758;
        public static final int success = 2131099781;
        public static final int summary_answerback_message = 2131099713;
        public static final int summary_background_color_preference = 2131099658;
        public static final int summary_color_preference = 2131099653;
        public static final int summary_column_preference = 2131099661;
        public static final int summary_controlkey_preference = 2131099674;
        public static final int summary_enhshell_preference = 2131099775;
        public static final int summary_fontsize_preference = 2131099650;
        public static final int summary_foreground_color_preference = 2131099656;
        public static final int summary_fullscreen_off_preferences = 2131099665;
        public static final int summary_fullscreen_on_preferences = 2131099664;
        public static final int summary_fullscreen_preferences = 2131099663;
        public static final int summary_ime_preference = 2131099677;
        public static final int summary_initialcommand_preference = 2131099771;
        public static final int summary_keepscreenon_preferences = 2131099668;
        public static final int summary_local_echo_preference = 2131099719;
        public static final int summary_logging_filename = 2131099729;
        public static final int summary_logging_mode_preference = 2131099732;
        public static final int summary_newline_mode_preference = 2131099716;
        public static final int summary_orientation_preference = 2131099670;
        public static final int summary_shell_preference = 2131099767;
        public static final int summary_shortcut_back_preference = 2131099697;
        public static final int summary_shortcut_camera_preference = 2131099705;
        public static final int summary_shortcut_focus_preference = 2131099709;
        public static final int summary_shortcut_search_preference = 2131099701;
        public static final int summary_shortcut_vol_down_preference = 2131099693;
        public static final int summary_shortcut_vol_up_preference = 2131099689;
        public static final int summary_startasroot_off_preferences = 2131099779;
        public static final int summary_startasroot_on_preferences = 2131099778;
        public static final int summary_startasroot_preferences = 2131099777;
        public static final int summary_startnewwindow_off_preferences = 2131099763;
        public static final int summary_startnewwindow_on_preferences = 2131099762;
        public static final int summary_startsshclient_off_preferences = 2131099760;
        public static final int summary_startsshclient_on_preferences = 2131099759;
        public static final int text_preferences = 2131099648;
        public static final int title_alt_key_locking = 2131099682;
        public static final int title_answerback_message = 2131099712;
        public static final int title_caps_key_locking = 2131099683;
        public static final int title_color_preference = 2131099652;
        public static final int title_column_preference = 2131099660;
        public static final int title_controlkey_preference = 2131099673;
        public static final int title_ctrl_key_locking = 2131099684;
        public static final int title_debug_ime = 2131099726;
        public static final int title_enable_shortcut_back = 2131099695;
        public static final int title_enable_shortcut_camera = 2131099703;
        public static final int title_enable_shortcut_focus = 2131099707;
        public static final int title_enable_shortcut_search = 2131099699;
        public static final int title_enable_shortcut_vol_down = 2131099691;
        public static final int title_enable_shortcut_vol_up = 2131099687;
        public static final int title_enhshell_preference = 2131099774;
        public static final int title_fontsize_preference = 2131099649;
        public static final int title_ime_preference = 2131099676;
        public static final int title_initialcommand_preference = 2131099770;
        public static final int title_logging_filename = 2131099728;
        public static final int title_logging_mode_preference = 2131099731;
        public static final int title_newline_mode_preference = 2131099715;
        public static final int title_orientation_preference = 2131099669;
        public static final int title_rightaltmenu = 2131099685;
        public static final int title_shell_preference = 2131099766;
        public static final int title_shortcut_back_preference = 2131099696;
        public static final int title_shortcut_camera_preference = 2131099704;
        public static final int title_shortcut_focus_preference = 2131099708;
        public static final int title_shortcut_search_preference = 2131099700;
        public static final int title_shortcut_vol_down_preference = 2131099692;
        public static final int title_shortcut_vol_up_preference = 2131099688;
        public static final int title_sticky_modifier_keys = 2131099681;
        public static final int title_vibrate_arrows = 2131099679;
        public static final int title_virtual_dpad = 2131099680;
        public static final int window_list = 2131099747;
    }

    public static final class style {
        public static final int BtepStyle = 2131165184;
        public static final int Theme = 2131165185;
        public static final int ThemeSelector = 2131165186;
    }

    public static final class styleable {
        public static final int[] EmulatorView = new int[0];
    }

    public static final class xml {
        public static final int bettertermpro_preferences = 2130968576;
        public static final int preferences = 2130968577;
    }
}
