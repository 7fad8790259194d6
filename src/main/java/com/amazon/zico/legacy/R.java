package com.amazon.zico.legacy;

public final class R {
    public static final class style {
        public static final int FtueTopicLink = 2131427328;
        public static final int FtueTopicLink_Inline = 2131427329;
        public static final int ListView = 2131427330;
        public static final int ListView_Impl = 2131427331;
        public static final int ProgressBar = 2131427332;
        public static final int TextAppearance_BodyText = 2131427333;
        public static final int TextAppearance_BodyText_Impl = 2131427334;
        public static final int TextAppearance_DocsHeader = 2131427335;
        public static final int TextAppearance_DocsHeader_Impl = 2131427336;
        public static final int TextAppearance_Light_Regular = 2131427337;
        public static final int TextAppearance_Light_Small = 2131427338;
        public static final int Theme_Dialog_Alert = 2131427339;
        public static final int Zico_Theme = 2131427340;
        public static final int Zico_Theme_Impl = 2131427341;
        public static final int Zico_Theme_Translucent = 2131427342;
    }


    public static final class styleable {
        public static final int BoundedHeightLinearLayout_maxHeight = 0x00000000;
        public static final int DukeFtueTopicLink_android_singleLine = 0x00000001;
        public static final int DukeFtueTopicLink_android_text = 0x00000000;
        public static final int DukeFtueTopicLink_scene = 0x00000003;
        public static final int DukeFtueTopicLink_topic = 0x00000004;
        public static final int DukeFtueTopicLink_vbl = 0x00000002;
        public static final int FtueTopicLink_arrow = 0x00000000;
        public static final int FtueTopicLink_icon = 0x00000001;
        public static final int FtueTopicLink_inline = 0x00000002;
        public static final int FtueTopicLink_topic = 0x00000003;
        public static final int Zico_Theme_dukeFtueTopicLinkStyle = 0x00000001;
        public static final int Zico_Theme_ftueTopicLinkStyle = 0x00000000;
        public static final int[] BoundedHeightLinearLayout = new int[]{2130771968};
        public static final int[] DukeFtueTopicLink = new int[]{android.R.attr.text, android.R.attr.singleLine, 2130771969, 2130771970, 2130771974};
        public static final int[] FtueTopicLink = new int[]{2130771971, 2130771972, 2130771973, 2130771974};
        public static final int[] Zico_Theme = new int[]{2130771975, 2130771976};
    }


    public static final class id {
        public static final int add_button = 2131230768;
        public static final int auto_save_ftue_accept_button = 2131230753;
        public static final int auto_save_ftue_decline_link = 2131230752;
        public static final int auto_save_ftue_text = 2131230751;
        public static final int bottom_list_divider = 2131230748;
        public static final int collection_button = 2131230798;
        public static final int confirm_button = 2131230750;
        public static final int cancel_button = 2131230749;
        public static final int collection_dialog = 2131230744;
        public static final int collection_item = 2131230758;
        public static final int collection_list = 2131230747;

        public static final int register = 2131230724;
        public static final int transfer = 2131230726;
        public static final int sync = 2131230725;
        public static final int email = 2131230723;
        public static final int clip = 2131230722;

        public static final int browseDevice = 2131230721;
        public static final int browseCloud = 2131230720;

        public static final int docs_view = 2131230728;
        public static final int side_panel_layout = 2131230727;

        public static final int file_open_tile = 2131230729;
        public static final int file_open_progress_bar = 2131230730;
        public static final int file_open_progress_text = 2131230731;
        public static final int ftue_close = 2131230732;
        public static final int ftue_icon_image = 2131230733;
        public static final int ftue_icon_title = 2131230780;
        public static final int ftue_send_button = 2131230736;
        public static final int ftue_title = 2131230734;

        public static final int ftue_description = 2131230735;

        public static final int ftue_divider_line = 2131230737;
        public static final int ftue_full = 2131230777;
        public static final int ftue_inline = 2131230781;
        public static final int ftue_unregistered = 2131230783;
        public static final int ftue_or = 2131230786;

        public static final int ftue_view_container = 2131230738;

        public static final int action_bar = 2131230739;

        public static final int preference_fragment = 2131230740;
        public static final int new_folder_name_edit_text = 2131230741;
        public static final int new_folder_dialog_cancel_btn = 2131230742;
        public static final int new_folder_dialog_ok_btn = 2131230743;

        public static final int create_collection = 2131230745;
        public static final int top_list_divider = 2131230746;

        public static final int creation_error = 2131230765;
        public static final int collection_name = 2131230766;
        public static final int collection_pronunciation = 2131230767;
        public static final int create_doc = 2131230762;
        public static final int format = 2131230760;
        public static final int create_title = 2131230761;
        public static final int create_xls = 2131230763;
        public static final int create_ppt = 2131230764;
        public static final int header_view_container = 2131230769;

        public static final int source_name = 2131230800;
        public static final int name_button = 2131230797;
        public static final int source_button = 2131230796;
        public static final int time_button = 2131230799;

        public static final int list_view_row_lvi = 2131230775;
        public static final int lvi_checkbox = 2131230774;

        public static final int ftue_inline_stub = 2131230771;
        public static final int ftue_full_stub = 2131230772;
        public static final int ftue_unregistered_stub = 2131230773;

        public static final int icon_image = 2131230787;
        public static final int icon_title = 2131230788;
        public static final int ftue_item_group = 2131230779;
        public static final int ftue_add_docs_text = 2131230782;
        public static final int ftue_instruction = 2131230778;

        public static final int ftue_registered_title = 2131230784;
        public static final int ftue_register_description = 2131230785;
        public static final int ftue_register_button = 2131230776;

        public static final int loading_progress_spinner = 2131230791;
        public static final int loading_bar_text = 2131230792;

        public static final int menu_container = 2131230790;
        public static final int header_container = 2131230789;

        public static final int icon = 2131230759;

        public static final int edit_docs_btn = 2131230757;
        public static final int docs_select_all_checkbox = 2131230754;
        public static final int docs_select_all_checkbox_hidden = 2131230755;

        public static final int create_new_folder_btn = 2131230756;

        public static final int notification_upload_status_icon = 2131230793;
        public static final int notification_upload_status_text = 2131230794;
        public static final int notification_upload_status_progress = 2131230795;

        public static final int menu_bulk_select = 2131230803;
        public static final int menu_cloud_device = 2131230801;
        public static final int menu_create_document = 2131230802;
        public static final int action_cancel_download = 2131230806;
        public static final int action_download = 2131230805;
        public static final int action_delete = 2131230804;
        public static final int action_add_to_favorites = 2131230807;
        public static final int action_email = 2131230808;
        public static final int action_print = 2131230809;
        public static final int action_upload = 2131230810;
        public static final int action_add_to_collections = 2131230811;
        public static final int menu_search = 2131230812;

        public static final int sort_by_name = 2131230813;
        public static final int sort_by_type = 2131230814;
        public static final int sort_by_recent = 2131230815;
        public static final int sort_by_folder = 2131230816;
        public static final int smart_tabs_toolbar = 2131230770;
    }


    public static final class drawable {
        public static final int add_icon_selector = 2130837504;
        public static final int bg_focusable = 2130837505;
        public static final int bulk_select_icon_selector = 2130837506;
        public static final int docs_icon_large = 2130837507;
        public static final int docs_icon_small = 2130837508;
        public static final int focused_border_background = 2130837509;

        public static final int progress_bar = 2130837579;
        public static final int ftue_close = 2130837510;
        public static final int ic_folder = 2130837571;
    public static final int ic_email_folder = 2130837558;
        public static final int ic_download_folder = 2130837554;
        public static final int ic_arrow_list_amzn = 2130837514;
        public static final int ic_badge_list_new_amzn = 2130837515;
        public static final int ic_add_dark = 2130837512;
        public static final int ic_add_active = 2130837511;
        public static final int ic_add_light = 2130837513;
        public static final int ic_navigation_arrow_amazon_dark = 2130837573;

        public static final int ic_download_amazon_active = 2130837551;
        public static final int ic_download_amazon_dark = 2130837552;
        public static final int ic_download_amazon_light = 2130837553;
        public static final int ic_cant_download_amazon_active = 2130837519;
        public static final int ic_cant_download_amazon_dark = 2130837520;
        public static final int ic_cant_download_amazon_light = 2130837521;
        public static final int ic_delete_amazon_active = 2130837525;
        public static final int ic_delete_amazon_dark = 2130837526;
        public static final int ic_delete_amazon_light = 2130837527;
        public static final int ic_email_amazon_active = 2130837555;
        public static final int ic_email_amazon_dark = 2130837556;
        public static final int ic_email_amazon_light = 2130837557;
        public static final int ic_print_amazon_active = 2130837574;
        public static final int ic_print_amazon_dark = 2130837575;
        public static final int ic_print_amazon_light = 2130837576;
        public static final int ic_cloud_upload_amazon_active = 2130837522;
        public static final int ic_cloud_upload_amazon_dark = 2130837523;
        public static final int ic_cloud_upload_amazon_light = 2130837524;

        public static final int ic_bulk_select_active = 2130837516;
        public static final int ic_bulk_select_dark = 2130837517;
        public static final int ic_bulk_select_disabled = 2130837518;

        public static final int ic_docs_delete_amazon_dark = 2130837528;
        public static final int ic_docs_email_amazon_dark = 2130837529;

        public static final int ic_welcome = 2130837577;
        public static final int ic_empty_libraries_mail_lrg_amazon_dark = 2130837563;
        public static final int ic_empty_libraries_mail_medium_amazon_dark = 2130837564;
        public static final int ic_empty_libraries_usb_lrg_amazon_dark = 2130837567;
        public static final int ic_empty_libraries_usb_medium_amazon_dark = 2130837568;
        public static final int ic_empty_libraries_web_lrg_amazon_dark = 2130837569;
        public static final int ic_empty_libraries_web_medium_amazon_dark = 2130837570;
        public static final int ic_empty_libraries_cloud_lrg_amazon_dark = 2130837561;
        public static final int ic_empty_libraries_cloud_medium_amazon_dark = 2130837562;
        public static final int ic_empty_libraries_saved_lrg_amazon_dark = 2130837565;
        public static final int ic_empty_libraries_saved_medium_amazon_dark = 2130837566;

        public static final int ic_empty_libraries_close_amazon_active = 2130837559;
        public static final int ic_empty_libraries_close_amazon_dark = 2130837560;

        // Type icons
        public static final int ic_docs_large_cms_doc = 2130837530;
        public static final int ic_docs_large_cms_html = 2130837531;
        public static final int ic_docs_large_cms_kindle = 2130837532;
        public static final int ic_docs_large_cms_pdf = 2130837533;
        public static final int ic_docs_large_cms_ppt = 2130837534;
        public static final int ic_docs_large_cms_txt = 2130837535;
        public static final int ic_docs_large_cms_xls = 2130837536;
        public static final int ic_docs_small_cms_doc = 2130837537;
        public static final int ic_docs_small_cms_html = 2130837538;
        public static final int ic_docs_small_cms_kindle = 2130837539;
        public static final int ic_docs_small_cms_pdf = 2130837540;
        public static final int ic_docs_small_cms_ppt = 2130837541;
        public static final int ic_docs_small_cms_txt = 2130837542;
        public static final int ic_docs_small_cms_xls = 2130837543;
        public static final int ic_docs_small_library_doc = 2130837544;
        public static final int ic_docs_small_library_html = 2130837545;
        public static final int ic_docs_small_library_kindle = 2130837546;
        public static final int ic_docs_small_library_pdf = 2130837547;
        public static final int ic_docs_small_library_ppt = 2130837548;
        public static final int ic_docs_small_library_txt = 2130837549;
        public static final int ic_docs_small_library_xls = 2130837550;

        public static final int ic_kindle_folder = 2130837572;

        public static final int icon = 2130837578;

        public static final int stat_sys_download = 2130837580;
        public static final int stat_sys_download_anim0 = 2130837581;
        public static final int stat_sys_download_anim1 = 2130837582;
        public static final int stat_sys_download_anim2 = 2130837583;
        public static final int stat_sys_download_anim3 = 2130837584;
        public static final int stat_sys_download_anim4 = 2130837585;
        public static final int stat_sys_download_anim5 = 2130837586;

        public static final int stat_sys_upload = 2130837587;
        public static final int stat_sys_upload_anim0 = 2130837588;
        public static final int stat_sys_upload_anim1 = 2130837589;
        public static final int stat_sys_upload_anim2 = 2130837590;
        public static final int stat_sys_upload_anim3 = 2130837591;
        public static final int stat_sys_upload_anim4 = 2130837592;
        public static final int stat_sys_upload_anim5 = 2130837593;
    }


    public static final class layout {
        public static final int activity_docs = 2130903040;
        public static final int activity_file_open_dialog = 2130903041;
        public static final int activity_settings = 2130903044;
        public static final int activity_settings_content = 2130903045;
        public static final int add_new_folder_dialog = 2130903046;
        public static final int auto_save_ftue_dialog = 2130903048;

        public static final int add_to_collection_dialog = 2130903047;
        public static final int divider = 2130903054;

        public static final int create_document_item = 2130903051;
        public static final int create_document_popup = 2130903052;
        public static final int left_panel = 2130903065;
        public static final int activity_ftue = 2130903042;
        public static final int activity_ftue_again = 2130903043;

        public static final int ftue_full = 2130903058;
        public static final int ftue_full_item = 2130903059;
        public static final int ftue_inline = 2130903060;
        public static final int ftue_inline_item = 2130903061;
        public static final int ftue_topics_full = 2130903062;
        public static final int ftue_unregistered = 2130903063;
        public static final int docs_view = 2130903055;
        public static final int documents_list_row = 2130903056;
        public static final int dummy = 2130903057;
        public static final int collection_item = 2130903050;
        public static final int create_new_collection = 2130903053;

        public static final int library_header_fragment = 2130903066;
        public static final int cloud_options_bar = 2130903049;
        public static final int smart_tabs_toolbar = 2130903073;

        public static final int small_library_icon = 2130903072;
        public static final int large_cms_icon = 2130903064;
        public static final int small_cms_icon = 2130903071;

        public static final int loading_progress_row = 2130903067;

        public static final int notification_bar = 2130903068;
        public static final int notification_upload = 2130903069;
        public static final int notification_upload_complete = 2130903070;
        public static final int smart_view_list_group = 2130903074;
    }


    public static final class string {
        public static final int about = 2131361792;
        public static final int activity_label_docs = 2131361793;
        public static final int activity_label_error = 2131361794;
        public static final int activity_label_ftue = 2131361795;
        public static final int activity_label_settings = 2131361796;
        public static final int all_docs = 2131361797;
        public static final int also_delete_from_cloud_chk_text = 2131361798;
        public static final int also_delete_from_device_chk_text = 2131361799;
        public static final int app_name = 2131361800;
        public static final int app_not_found = 2131361801;
        public static final int auto_save_ftue_details = 2131361802;
        public static final int auto_save_ftue_no_thanks = 2131361803;
        public static final int auto_save_ftue_title = 2131361804;
        public static final int btn_label_cancel_pin = 2131361805;
        public static final int btn_label_collection = 2131361806;
        public static final int btn_label_delete = 2131361807;
        public static final int btn_label_email = 2131361808;
        public static final int btn_label_favorite = 2131361809;
        public static final int btn_label_home = 2131361810;
        public static final int btn_label_pin = 2131361811;
        public static final int btn_move_to_folder = 2131361812;
        public static final int btn_new_folder_dialog_ok = 2131361813;
        public static final int bulk_edit_select_all = 2131361814;
        public static final int cancel = 2131361815;

    public static final int error_dialog_button_turn_wireless_on = 2131361852;

        public static final int cd_select_button = 2131361818;
        public static final int collection_name_hint = 2131361819;
        public static final int collection_pronunciation_hint = 2131361820;
        public static final int collections = 2131361821;
        public static final int collections_add_button = 2131361822;
        public static final int collections_add_to_collection_dialog_title = 2131361823;
        public static final int collections_add_to_collection_menu_item = 2131361824;
        public static final int collections_add_to_new_collection_dialog_title = 2131361825;
        public static final int collections_add_to_new_collection_menu = 2131361826;
        public static final int collections_duplicate_name = 2131361827;
        public static final int context_menu_print = 2131361828;
        public static final int context_menu_title_cloud_drive = 2131361829;
        public static final int context_menu_upload = 2131361830;
        public static final int create_doc = 2131361831;
        public static final int create_document = 2131361832;
        public static final int create_new_folder_dialog_title = 2131361833;
        public static final int create_ppt = 2131361834;
        public static final int create_xls = 2131361835;
        public static final int delete_from_cloud_and_device_dialog_warning = 2131361836;
        public static final int delete_from_cloud_dialog_title = 2131361837;
        public static final int delete_from_cloud_dialog_warning = 2131361838;
        public static final int delete_from_device_dialog_title = 2131361839;
        public static final int delete_from_device_dialog_warning = 2131361840;
        public static final int delete_n_from_cloud_and_device_dialog_warning = 2131361841;
        public static final int delete_n_from_cloud_dialog_warning = 2131361842;
        public static final int delete_n_from_device_dialog_warning = 2131361843;
        public static final int demo_mode_notify = 2131361844;
        public static final int doc_settings = 2131361845;
        public static final int docs_library_name = 2131361846;
        public static final int email_attachments = 2131361848;

        public static final int error_dialog_button_clear = 2131361849;
        public static final int error_dialog_button_ok = 2131361850;
        public static final int error_dialog_button_retry = 2131361851;
    public static final int error_dialog_cloud_drive_download_limit_reached_message = 2131361853;
    public static final int error_dialog_cloud_drive_download_limit_reached_title = 2131361854;
        public static final int error_dialog_cloud_drive_object_recycled_message = 2131361855;
        public static final int error_dialog_cloud_drive_object_recycled_title = 2131361856;
        public static final int error_dialog_cloud_drive_unavailable_message = 2131361857;
        public static final int error_dialog_cloud_drive_unavailable_title = 2131361858;
    public static final int error_dialog_network_unavailable = 2131361859;
        public static final int folder_already_present_notify_text = 2131361860;
        public static final int folder_name_rules_text = 2131361861;
        public static final int folder_not_added_network_unavailable_notify_text = 2131361862;
        public static final int ftue_add_docs = 2131361863;
        public static final int ftue_browse_device = 2131361864;
        public static final int ftue_browser_description = 2131361865;
        public static final int ftue_browser_long = 2131361866;
        public static final int ftue_browser_short = 2131361867;
        public static final int ftue_close = 2131361868;
        public static final int ftue_cloud_drive_description = 2131361869;
        public static final int ftue_cloud_drive_long = 2131361870;
        public static final int ftue_cloud_drive_short = 2131361871;
        public static final int ftue_download_from_cloud = 2131361872;
        public static final int ftue_email_description = 2131361873;
        public static final int ftue_email_description_with_device_email = 2131361874;
        public static final int ftue_email_failed = 2131361875;
        public static final int ftue_email_long = 2131361876;
        public static final int ftue_email_long_with_device_email = 2131361877;
        public static final int ftue_email_sent = 2131361878;
        public static final int ftue_email_short = 2131361879;
        public static final int ftue_full_add_docs = 2131361880;
        public static final int ftue_full_cloud_empty = 2131361881;
        public static final int ftue_full_device_empty = 2131361882;
        public static final int ftue_full_library_empty = 2131361883;
        public static final int ftue_no_docs_on_cloud = 2131361884;
        public static final int ftue_no_docs_on_device = 2131361885;
        public static final int ftue_or = 2131361886;
        public static final int ftue_register = 2131361887;
        public static final int ftue_register_button = 2131361888;
        public static final int ftue_register_description = 2131361889;
        public static final int ftue_send_email = 2131361890;
        public static final int ftue_sending_email = 2131361891;
        public static final int ftue_sideload_description = 2131361892;
        public static final int ftue_sideload_long = 2131361893;
        public static final int ftue_sideload_short = 2131361894;
        public static final int help = 2131361895;
        public static final int library = 2131361896;
        public static final int most_recent = 2131361898;
        public static final int most_recent_document = 2131361899;
        public static final int most_recent_documents = 2131361900;
        public static final int move_done_notify_text = 2131361901;
        public static final int move_not_done_network_unavailable_notify_text = 2131361902;
        public static final int move_not_done_unknown_error_notify_text = 2131361903;
        public static final int move_request_received_notify_text = 2131361904;
        public static final int my_s2k_docs = 2131361905;
        public static final int notification_pin_foreground_title = 2131361906;
        public static final int number_selected = 2131361908;
        public static final int opening = 2131361909;
        public static final int pref_autoupload = 2131361912;
        public static final int pref_autoupload_description = 2131361913;
        public static final int pref_title_device_email_address = 2131361914;
        public static final int pref_title_smart_views_toggle = 2131361915;
        public static final int product_name = 2131361916;
        public static final int product_name_code = 2131361917;
        public static final int progress_zero_percent = 2131361918;
        public static final int select_all_checkbox_text = 2131361920;
        public static final int selection = 2131361921;
        public static final int send_pdocs_to = 2131361922;
        public static final int settings = 2131361923;
        public static final int sort = 2131361930;
        public static final int sort_alphabet = 2131361931;
        public static final int sort_by_folder = 2131361932;
        public static final int sort_by_name = 2131361933;
        public static final int sort_by_recent = 2131361934;
        public static final int sort_by_type = 2131361935;
        public static final int tab_collection = 2131361936;
        public static final int tab_name = 2131361937;
        public static final int tab_source = 2131361938;
        public static final int tab_time = 2131361939;
        public static final int web_downloads = 2131361940;

        public static final int ftue_sign_in_to_amazon = 2131361946;
        public static final int ftue_sign_in_to_see = 2131361947;
        public static final int ftue_splash_instructions = 2131361948;
        public static final int ftue_from_your_pc_or_mac = 2131361945;
        public static final int ftue_fingertips = 2131361944;
        public static final int read_progress = 2131361919;

        public static final int others = 2131361910;
        public static final int plus_more = 2131361911;

        public static final int notification_upload_ping = 2131361907;
        public static final int cd_ftue_dismiss_button = 2131361817;
        public static final int cd_create_button = 2131361816;
        public static final int cd_add_folder_button = 2131361941;
        public static final int cd_folder =  2131361942;
        public static final int loading_elipsis = 2131361897;

        public static final int downloading_elipsis = 2131361847;

        public static final int cd_ftue = 2131361943;

        public static final int smart_view_today = 2131361928;
        public static final int smart_view_yesterday = 2131361929;
        public static final int smart_view_this_week = 2131361926;
        public static final int smart_view_this_month = 2131361925;
        public static final int smart_view_this_year = 2131361927;
        public static final int smart_view_last_year = 2131361924;
    }

    public static final class dimen {
        public static final int badge_layout_height = 2131296256;
        public static final int badge_layout_width = 2131296257;
        public static final int bulk_edit_checkbox_margin_left = 2131296258;
        public static final int bulk_edit_checkbox_scale = 2131296259;
        public static final int bulk_edit_icon_font_size = 2131296260;
        public static final int bulk_edit_select_all_text_margin_left = 2131296261;
        public static final int checkbox_height = 2131296262;
        public static final int checkbox_horizontal_left_margin = 2131296263;
        public static final int checkbox_horizontal_right_margin = 2131296264;
        public static final int checkbox_margin_left = 2131296265;
        public static final int checkbox_width = 2131296266;
        public static final int collections_button_bottom_padding = 2131296267;
        public static final int collections_button_left_right_padding = 2131296268;
        public static final int collections_button_top_padding = 2131296269;
        public static final int collections_dialog_max_height = 2131296270;
        public static final int collections_dialog_padding = 2131296271;
        public static final int collections_dialog_text_height = 2131296272;
        public static final int collections_divider_height = 2131296273;
        public static final int collections_list_badge_padding_sides = 2131296274;
        public static final int collections_list_fading_edge_length = 2131296275;
        public static final int collections_new_collection_edit_margin_top = 2131296276;
        public static final int collections_new_item_text_height = 2131296277;
        public static final int context_menu_item_height = 2131296278;
        public static final int context_menu_side_margin = 2131296279;
        public static final int context_menu_title_height = 2131296280;
        public static final int delete_dialog_checkbox_margin_left = 2131296281;
        public static final int docs_library_name_left_margin = 2131296282;
        public static final int docs_library_name_text_size = 2131296283;
        public static final int docs_library_options_bar_height = 2131296284;
        public static final int docs_library_sort_height = 2131296285;
        public static final int docs_library_sort_margin = 2131296286;
        public static final int docs_library_sort_margin_top = 2131296287;
        public static final int docs_name_text_size = 2131296288;
        public static final int ftue_divider_line_height = 2131296289;
        public static final int ftue_item_group_margin_left = 2131296290;
        public static final int ftue_item_group_margin_right = 2131296291;
        public static final int ftue_register_description_height = 2131296292;
        public static final int ftue_register_layout_width = 2131296293;
        public static final int ftue_register_margin_left = 2131296294;
        public static final int ftue_register_margin_right = 2131296295;
        public static final int ftue_register_or_text_height = 2131296296;
        public static final int ftue_text_size = 2131296297;
        public static final int ftue_title_text_size = 2131296298;
        public static final int header_bar_height = 2131296299;
        public static final int header_bar_margin_top = 2131296300;
        public static final int icon_right_margin = 2131296301;
        public static final int icon_side = 2131296302;
        public static final int icon_vertical_margin = 2131296303;
        public static final int lib_icon_height = 2131296304;
        public static final int lib_icon_width = 2131296305;
        public static final int list_loading_bar_height = 2131296306;
        public static final int list_loading_spinner = 2131296307;
        public static final int list_loading_spinner_name_padding = 2131296308;
        public static final int list_loading_spinner_top_padding = 2131296309;
        public static final int location_bar_height = 2131296310;
        public static final int make_new_folder_btn_height = 2131296311;
        public static final int make_new_folder_btn_margin_right = 2131296312;
        public static final int make_new_folder_btn_width = 2131296313;
        public static final int make_new_folder_cancel_btn_width = 2131296314;
        public static final int make_new_folder_edittext_margin_left = 2131296315;
        public static final int make_new_folder_edittext_margin_right = 2131296316;
        public static final int make_new_folder_edittext_width = 2131296317;
        public static final int make_new_folder_ok_btn_width = 2131296318;
        public static final int menu_bar_margin_height = 2131296319;
        public static final int menu_bar_separator_height = 2131296320;
        public static final int new_badge_height = 2131296321;
        public static final int new_badge_padding = 2131296322;
        public static final int new_badge_padding_bottom = 2131296323;
        public static final int new_badge_padding_top = 2131296324;
        public static final int new_badge_text_size = 2131296325;
        public static final int new_doc_icon_height = 2131296326;
        public static final int new_doc_icon_width = 2131296327;
        public static final int new_doc_popup_divider_height = 2131296328;
        public static final int new_doc_popup_header_padding = 2131296329;
        public static final int new_doc_popup_padding = 2131296330;
        public static final int new_doc_popup_width = 2131296331;
        public static final int progress_bar_height = 2131296332;
        public static final int progress_bar_top_margin = 2131296333;
        public static final int row_height = 2131296334;
        public static final int row_horizontal_left_margin = 2131296335;
        public static final int row_horizontal_right_margin = 2131296336;
        public static final int select_all_checkbox_width = 2131296337;
        public static final int select_all_hidden_checkbox_width = 2131296338;
        public static final int send_to_height = 2131296339;
        public static final int sort_spinner_margin_left = 2131296340;
        public static final int sort_spinner_width = 2131296341;
        public static final int touch_border = 2131296342;

        public static final int large_cms_icon_height = 2131296343;
        public static final int large_cms_icon_title_text_height = 2131296344;
        public static final int large_cms_icon_title_text_margin_bottom = 2131296345;
        public static final int large_cms_icon_title_text_size = 2131296346;
        public static final int large_cms_icon_title_text_width = 2131296347;
        public static final int large_cms_icon_width = 2131296348;

        public static final int small_cms_icon_height = 2131296349;
        public static final int small_cms_icon_title_text_height = 2131296350;
        public static final int small_cms_icon_title_text_margin_bottom = 2131296351;
        public static final int small_cms_icon_title_text_size = 2131296352;
        public static final int small_cms_icon_title_text_width = 2131296353;
        public static final int small_cms_icon_width = 2131296354;

        public static final int small_library_icon_height = 2131296355;
        public static final int small_library_icon_width = 2131296356;
    }

    public static final class raw {
        public static final int btn_edit = 2131034112;
        public static final int btn_plus = 2131034113;
        public static final int configuration = 2131034114;
        public static final int move_to_folder_dialog_back_btn = 2131034115;
    }
}
