/*
 * Maps string resource names to the int IDs that Android's resource APIs, such as
 * Resources.getString, take in order to return text. Each entry is a public static final int, so
 * the class holds only constants. It has no mutable state and needs no order of calls. The names
 * fall into prefix groups: abc_, supads_, tt_, plus a few single entries. The numeric order of the
 * IDs does not follow the alphabetical order of the fields, so every lookup has to go through the
 * named field.
 */
package com.dorderix.supads;

/**
 * The fields are compile-time constants, so javac copies their values into each class that reads
 * them. Changing a number here has no effect on callers until they are recompiled. Each value must
 * also match the resource table packaged with the app. A wrong ID either shows some other string
 * or makes getString throw Resources.NotFoundException. Because every field is a plain int, the
 * compiler will not stop one of these from being passed where some other kind of resource ID is
 * expected.
 */
public final class R$string {
    /**
     * The values run from 2131755011 to 2131755018 through abc_capital_on, one apart and in step
     * with the field order. The lowest value in the class is here and the highest is 2131756198,
     * so the whole table spans 1187 numbers.
     */
    public static final int abc_action_bar_home_description = 2131755011;
    public static final int abc_action_bar_up_description = 2131755012;
    public static final int abc_action_menu_overflow_description = 2131755013;
    public static final int abc_action_mode_done = 2131755014;
    public static final int abc_activity_chooser_view_see_all = 2131755015;
    public static final int abc_activitychooserview_choose_application = 2131755016;
    public static final int abc_capital_off = 2131755017;
    public static final int abc_capital_on = 2131755018;
    /**
     * The font-family names jump to 2131756081 and climb one per line to 2131756092. The next
     * field then falls back to 2131755019. A neighbour's ID plus an offset therefore does not give
     * a field's ID; read the field itself.
     */
    public static final int abc_font_family_body_1_material = 2131756081;
    public static final int abc_font_family_body_2_material = 2131756082;
    public static final int abc_font_family_button_material = 2131756083;
    public static final int abc_font_family_caption_material = 2131756084;
    public static final int abc_font_family_display_1_material = 2131756085;
    public static final int abc_font_family_display_2_material = 2131756086;
    public static final int abc_font_family_display_3_material = 2131756087;
    public static final int abc_font_family_display_4_material = 2131756088;
    public static final int abc_font_family_headline_material = 2131756089;
    public static final int abc_font_family_menu_material = 2131756090;
    public static final int abc_font_family_subhead_material = 2131756091;
    public static final int abc_font_family_title_material = 2131756092;
    /**
     * This picks up exactly where abc_capital_on stopped, at 2131755019. It continues one per line
     * to 2131755037 at abc_toolbar_collapse_description, so the abc_ names, font block aside, form
     * a single unbroken stretch.
     */
    public static final int abc_menu_alt_shortcut_label = 2131755019;
    public static final int abc_menu_ctrl_shortcut_label = 2131755020;
    public static final int abc_menu_delete_shortcut_label = 2131755021;
    public static final int abc_menu_enter_shortcut_label = 2131755022;
    public static final int abc_menu_function_shortcut_label = 2131755023;
    public static final int abc_menu_meta_shortcut_label = 2131755024;
    public static final int abc_menu_shift_shortcut_label = 2131755025;
    public static final int abc_menu_space_shortcut_label = 2131755026;
    public static final int abc_menu_sym_shortcut_label = 2131755027;
    public static final int abc_prepend_shortcut_label = 2131755028;
    public static final int abc_search_hint = 2131755029;
    public static final int abc_searchview_description_clear = 2131755030;
    public static final int abc_searchview_description_query = 2131755031;
    public static final int abc_searchview_description_search = 2131755032;
    public static final int abc_searchview_description_submit = 2131755033;
    public static final int abc_searchview_description_voice = 2131755034;
    public static final int abc_shareactionprovider_share_with = 2131755035;
    public static final int abc_shareactionprovider_share_with_application = 2131755036;
    public static final int abc_toolbar_collapse_description = 2131755037;
    /**
     * This value stands alone at 2131755066. It is not next to any other value in the class, so no
     * neighbouring field hints at it.
     */
    public static final int app_name = 2131755066;
    /**
     * This pair holds 2131756151 and 2131756152, right below tt_agg_page_close at 2131756153. By
     * number it sits with the later tt_ block, even though alphabetically it falls between
     * app_name and the supads_ names.
     */
    public static final int live_in_loading = 2131756151;
    public static final int live_in_loading_failed = 2131756152;
    /**
     * Like app_name, these two values are isolated: 2131755696 here and 2131755735 on the next
     * line. Neither lies in any run that other fields form.
     */
    public static final int search_menu_title = 2131755696;
    public static final int status_bar_notification_info_overflow = 2131755735;
    /**
     * The first supads_ stretch starts here at 2131755913 and goes up by one per line through
     * supads_string_agree at 2131755925. The same numeric run then continues from
     * supads_string_cancel on.
     */
    public static final int supads_confirm_exit = 2131755913;
    public static final int supads_string_5star = 2131755914;
    public static final int supads_string_5star_please = 2131755915;
    public static final int supads_string_about = 2131755916;
    public static final int supads_string_ad_expire = 2131755917;
    public static final int supads_string_ad_score = 2131755918;
    public static final int supads_string_adscore = 2131755919;
    public static final int supads_string_adscore_action = 2131755920;
    public static final int supads_string_adscore_consume_content = 2131755921;
    public static final int supads_string_adscore_consume_title = 2131755922;
    public static final int supads_string_adscore_need = 2131755923;
    public static final int supads_string_adscore_need_more = 2131755924;
    public static final int supads_string_agree = 2131755925;
    /**
     * This jumps to a second supads_ range that starts at 2131756093. Later fields such as
     * confirm_payment, enjoy, get_sms through my_vip, and the price and vip entries take values up
     * to 2131756147 from this range. Alphabetical order mixes the two ranges, so the values move
     * back and forth.
     */
    public static final int supads_string_agree_pp_ua = 2131756093;
    public static final int supads_string_are_you_sure_delete_account = 2131756094;
    /**
     * These two take 2131756148 and 2131756149, and supads_string_email_bird below takes
     * 2131756150. Together they are the three values right after supads_string_you_are_vip at
     * 2131756147.
     */
    public static final int supads_string_bird_copyright = 2131756148;
    public static final int supads_string_bird_slogan = 2131756149;
    /**
     * This returns to the first supads_ range at 2131755926, one more than supads_string_agree.
     * supads_string_comment follows at 2131755928. From there the first-range names climb again
     * toward 2131755966.
     */
    public static final int supads_string_cancel = 2131755926;
    public static final int supads_string_comment = 2131755928;
    public static final int supads_string_confirm = 2131755929;
    /**
     * Each of these three takes the next number in the second range: 2131756095, 2131756096 and
     * 2131756097. They follow supads_string_are_you_sure_delete_account at 2131756094.
     */
    public static final int supads_string_confirm_payment = 2131756095;
    public static final int supads_string_del_account = 2131756096;
    public static final int supads_string_detail_and_price_is = 2131756097;
    public static final int supads_string_disagree = 2131755930;
    public static final int supads_string_disconnected = 2131755931;
    public static final int supads_string_dots_copyright = 2131755932;
    public static final int supads_string_dots_slogan = 2131755933;
    public static final int supads_string_email_bird = 2131756150;
    public static final int supads_string_email_dots = 2131755934;
    public static final int supads_string_email_f2b = 2131755935;
    public static final int supads_string_email_niuniu = 2131755936;
    public static final int supads_string_email_noya = 2131755937;
    public static final int supads_string_email_rain = 2131755938;
    public static final int supads_string_email_show = 2131755939;
    public static final int supads_string_email_snowy = 2131755940;
    /**
     * This field takes 2131756098 from the second range. It sits between email_snowy at 2131755940
     * and f2b_copyright at 2131755941, which both come from the first range.
     */
    public static final int supads_string_enjoy = 2131756098;
    public static final int supads_string_f2b_copyright = 2131755941;
    public static final int supads_string_f2b_slogan = 2131755942;
    public static final int supads_string_feedback = 2131755943;
    public static final int supads_string_feedback_commit = 2131755944;
    public static final int supads_string_feedback_empty = 2131755945;
    public static final int supads_string_feedback_failed = 2131755946;
    public static final int supads_string_feedback_hint_contact = 2131755947;
    public static final int supads_string_feedback_hint_content = 2131755948;
    public static final int supads_string_feedback_succeed = 2131755949;
    /**
     * The values from supads_string_get_sms at 2131756099 through supads_string_my_vip at
     * 2131756114 form an unbroken run of sixteen, one per line.
     */
    public static final int supads_string_get_sms = 2131756099;
    public static final int supads_string_id_is = 2131756100;
    public static final int supads_string_input_mobile = 2131756101;
    public static final int supads_string_input_sms = 2131756102;
    public static final int supads_string_life_vip = 2131756103;
    public static final int supads_string_login = 2131756104;
    public static final int supads_string_login_space = 2131756105;
    public static final int supads_string_logout = 2131756106;
    public static final int supads_string_market_price_is = 2131756107;
    public static final int supads_string_market_price_lv0 = 2131756108;
    public static final int supads_string_market_price_lv1 = 2131756109;
    public static final int supads_string_market_price_lv2 = 2131756110;
    public static final int supads_string_mobile_login = 2131756111;
    public static final int supads_string_month_vip = 2131756112;
    public static final int supads_string_my_account = 2131756113;
    public static final int supads_string_my_vip = 2131756114;
    public static final int supads_string_niuniu_copyright = 2131755950;
    public static final int supads_string_niuniu_slogan = 2131755951;
    public static final int supads_string_no_vip = 2131756115;
    public static final int supads_string_noya_copyright = 2131755952;
    public static final int supads_string_noya_slogan = 2131755953;
    public static final int supads_string_open_vip = 2131756116;
    public static final int supads_string_pay_amount = 2131756117;
    public static final int supads_string_pay_detail = 2131756118;
    public static final int supads_string_pay_mode = 2131756119;
    public static final int supads_string_pay_now = 2131756120;
    public static final int supads_string_pay_right_now = 2131756121;
    public static final int supads_string_payment = 2131756122;
    public static final int supads_string_payment_succeed = 2131756123;
    /**
     * The three permission entries take 2131755954 to 2131755956. The personalize entries that
     * follow switch to the second range at 2131756124.
     */
    public static final int supads_string_permission = 2131755954;
    public static final int supads_string_permission_header = 2131755955;
    public static final int supads_string_permission_list = 2131755956;
    public static final int supads_string_personalize_ad = 2131756124;
    public static final int supads_string_personalize_setting = 2131756125;
    public static final int supads_string_personalize_summary = 2131756126;
    /**
     * supads_string_pp takes 2131755957 from the first range, while the price entries after it
     * take 2131756127 onward from the second range.
     */
    public static final int supads_string_pp = 2131755957;
    public static final int supads_string_price_is = 2131756127;
    public static final int supads_string_price_lv0 = 2131756128;
    public static final int supads_string_price_lv1 = 2131756129;
    public static final int supads_string_price_lv2 = 2131756130;
    public static final int supads_string_quick_login = 2131756131;
    public static final int supads_string_rain_copyright = 2131755958;
    public static final int supads_string_rain_slogan = 2131755959;
    public static final int supads_string_real_name = 2131756132;
    public static final int supads_string_recommend = 2131756133;
    public static final int supads_string_refuse = 2131756134;
    public static final int supads_string_renewal_confirm = 2131756135;
    public static final int supads_string_select_payment_method = 2131756136;
    public static final int supads_string_show_copyright = 2131755960;
    public static final int supads_string_show_slogan = 2131755961;
    public static final int supads_string_sms = 2131756137;
    public static final int supads_string_snowy_copyright = 2131755962;
    public static final int supads_string_snowy_slogan = 2131755963;
    /**
     * This name is used as it stands; its value, 2131756138, is one more than supads_string_sms at
     * 2131756137.
     */
    public static final int supads_string_string_long = 2131756138;
    public static final int supads_string_thank_use = 2131755964;
    public static final int supads_string_tips = 2131755965;
    /**
     * supads_string_ua ends the first supads_ stretch at 2131755966. The next number, 2131755967,
     * belongs to tt_00_00, so the supads_ and tt_ entries share one consecutive stretch of
     * numbers.
     */
    public static final int supads_string_ua = 2131755966;
    /**
     * The second-range values continue one per line from 2131756140. They end at
     * supads_string_you_are_vip with 2131756147, which is just below the bird pair.
     */
    public static final int supads_string_vip_account_is = 2131756140;
    public static final int supads_string_vip_expired_is = 2131756141;
    public static final int supads_string_vip_package = 2131756142;
    public static final int supads_string_vip_right = 2131756143;
    public static final int supads_string_wx_pay = 2131756144;
    public static final int supads_string_year_vip = 2131756145;
    public static final int supads_string_you_are_lifelong_vip = 2131756146;
    public static final int supads_string_you_are_vip = 2131756147;
    /**
     * The earlier tt_ stretch starts here at 2131755967 and runs to tt_will_play at 2131756080.
     * Fields in that stretch are alphabetical, but entries from the later tt_ block are mixed in
     * among them.
     */
    public static final int tt_00_00 = 2131755967;
    public static final int tt_ad = 2131755968;
    public static final int tt_ad_logo_txt = 2131755969;
    /**
     * tt_agg_page_close opens the later tt_ block at 2131756153. The block ends with
     * tt_text_privacy_development at 2131756198, and its members appear alphabetically among the
     * earlier-stretch fields.
     */
    public static final int tt_agg_page_close = 2131756153;
    public static final int tt_app_name = 2131755970;
    public static final int tt_app_privacy_dialog_title = 2131755971;
    /**
     * The tt_appdownloader_ entries form the longest unbroken run of field-order values, climbing
     * one per line from 2131755972 to 2131756020.
     */
    public static final int tt_appdownloader_button_cancel_download = 2131755972;
    public static final int tt_appdownloader_button_queue_for_wifi = 2131755973;
    public static final int tt_appdownloader_button_start_now = 2131755974;
    public static final int tt_appdownloader_download_percent = 2131755975;
    public static final int tt_appdownloader_download_remaining = 2131755976;
    public static final int tt_appdownloader_download_unknown_title = 2131755977;
    public static final int tt_appdownloader_duration_hours = 2131755978;
    public static final int tt_appdownloader_duration_minutes = 2131755979;
    public static final int tt_appdownloader_duration_seconds = 2131755980;
    public static final int tt_appdownloader_jump_unknown_source = 2131755981;
    public static final int tt_appdownloader_label_cancel = 2131755982;
    public static final int tt_appdownloader_label_cancel_directly = 2131755983;
    public static final int tt_appdownloader_label_ok = 2131755984;
    public static final int tt_appdownloader_label_reserve_wifi = 2131755985;
    public static final int tt_appdownloader_notification_download = 2131755986;
    public static final int tt_appdownloader_notification_download_complete_open = 2131755987;
    public static final int tt_appdownloader_notification_download_complete_with_install = 2131755988;
    public static final int tt_appdownloader_notification_download_complete_without_install = 2131755989;
    public static final int tt_appdownloader_notification_download_continue = 2131755990;
    public static final int tt_appdownloader_notification_download_delete = 2131755991;
    public static final int tt_appdownloader_notification_download_failed = 2131755992;
    public static final int tt_appdownloader_notification_download_install = 2131755993;
    public static final int tt_appdownloader_notification_download_open = 2131755994;
    public static final int tt_appdownloader_notification_download_pause = 2131755995;
    public static final int tt_appdownloader_notification_download_restart = 2131755996;
    public static final int tt_appdownloader_notification_download_resume = 2131755997;
    public static final int tt_appdownloader_notification_download_space_failed = 2131755998;
    public static final int tt_appdownloader_notification_download_waiting_net = 2131755999;
    public static final int tt_appdownloader_notification_download_waiting_wifi = 2131756000;
    public static final int tt_appdownloader_notification_downloading = 2131756001;
    public static final int tt_appdownloader_notification_install_finished_open = 2131756002;
    public static final int tt_appdownloader_notification_insufficient_space_error = 2131756003;
    public static final int tt_appdownloader_notification_need_wifi_for_size = 2131756004;
    public static final int tt_appdownloader_notification_no_internet_error = 2131756005;
    public static final int tt_appdownloader_notification_no_wifi_and_in_net = 2131756006;
    public static final int tt_appdownloader_notification_paused_in_background = 2131756007;
    public static final int tt_appdownloader_notification_pausing = 2131756008;
    public static final int tt_appdownloader_notification_prepare = 2131756009;
    public static final int tt_appdownloader_notification_request_btn_no = 2131756010;
    public static final int tt_appdownloader_notification_request_btn_yes = 2131756011;
    public static final int tt_appdownloader_notification_request_message = 2131756012;
    public static final int tt_appdownloader_notification_request_title = 2131756013;
    public static final int tt_appdownloader_notification_waiting_download_complete_handler = 2131756014;
    public static final int tt_appdownloader_resume_in_wifi = 2131756015;
    public static final int tt_appdownloader_tip = 2131756016;
    public static final int tt_appdownloader_wifi_recommended_body = 2131756017;
    public static final int tt_appdownloader_wifi_recommended_title = 2131756018;
    public static final int tt_appdownloader_wifi_required_body = 2131756019;
    public static final int tt_appdownloader_wifi_required_title = 2131756020;
    /**
     * tt_application_detail takes 2131756154 from the later block. Its neighbours
     * tt_appdownloader_wifi_required_title and tt_auto_play_cancel_text take 2131756020 and
     * 2131756021, so their numbers stay consecutive around it.
     */
    public static final int tt_application_detail = 2131756154;
    public static final int tt_auto_play_cancel_text = 2131756021;
    public static final int tt_cancel = 2131756022;
    public static final int tt_change_other = 2131756155;
    public static final int tt_click_replay = 2131756023;
    public static final int tt_comment_num = 2131756024;
    public static final int tt_comment_num_backup = 2131756025;
    public static final int tt_comment_score = 2131756026;
    public static final int tt_common_download_app_detail = 2131756027;
    public static final int tt_common_download_app_privacy = 2131756028;
    public static final int tt_common_download_cancel = 2131756029;
    public static final int tt_confirm_download = 2131756030;
    public static final int tt_confirm_download_have_app_name = 2131756031;
    public static final int tt_dislike_comment_hint = 2131756032;
    public static final int tt_dislike_feedback_repeat = 2131756033;
    public static final int tt_dislike_feedback_success = 2131756034;
    public static final int tt_dislike_header_tv_back = 2131756035;
    public static final int tt_dislike_header_tv_title = 2131756036;
    public static final int tt_dislike_other_suggest = 2131756037;
    public static final int tt_dislike_other_suggest_out = 2131756038;
    public static final int tt_dislike_submit = 2131756039;
    public static final int tt_download = 2131756040;
    public static final int tt_download_finish = 2131756041;
    /**
     * The three ecomm entries and tt_ensure_exit run 2131756156 to 2131756159. The later block
     * then resumes at tt_live_back_btn with 2131756160.
     */
    public static final int tt_ecomm_page_reward_acquire = 2131756156;
    public static final int tt_ecomm_page_reward_slide_tip = 2131756157;
    public static final int tt_ecomm_page_reward_tip = 2131756158;
    public static final int tt_ensure_exit = 2131756159;
    /**
     * tt_feedback goes back to the earlier stretch at 2131756042, one more than tt_download_finish
     * at 2131756041.
     */
    public static final int tt_feedback = 2131756042;
    public static final int tt_full_screen_skip_tx = 2131756043;
    public static final int tt_image_download_apk = 2131756044;
    public static final int tt_install = 2131756045;
    public static final int tt_label_cancel = 2131756046;
    public static final int tt_label_ok = 2131756047;
    /**
     * tt_live_back_btn through tt_logo_en run 2131756160 to 2131756170 without a break. They are
     * eleven of the later block's values and sit on consecutive lines.
     */
    public static final int tt_live_back_btn = 2131756160;
    public static final int tt_live_fans_text = 2131756161;
    public static final int tt_live_feed_btn = 2131756162;
    public static final int tt_live_feed_logo = 2131756163;
    public static final int tt_live_finish = 2131756164;
    public static final int tt_live_full_reward_btn = 2131756165;
    public static final int tt_live_loading_btn = 2131756166;
    public static final int tt_live_loading_text = 2131756167;
    public static final int tt_live_watch_text = 2131756168;
    public static final int tt_logo_cn = 2131756169;
    public static final int tt_logo_en = 2131756170;
    /**
     * These return to the earlier stretch, from tt_no_network at 2131756048 through
     * tt_permission_denied at 2131756055.
     */
    public static final int tt_no_network = 2131756048;
    public static final int tt_open_app_detail_developer = 2131756049;
    public static final int tt_open_app_detail_privacy = 2131756050;
    public static final int tt_open_app_detail_privacy_list = 2131756051;
    public static final int tt_open_app_name = 2131756052;
    public static final int tt_open_app_version = 2131756053;
    public static final int tt_open_landing_page_app_name = 2131756054;
    public static final int tt_permission_denied = 2131756055;
    /**
     * tt_permission_list through tt_privacy_start_download take 2131756171 to 2131756174. tt_quit
     * returns to the earlier stretch at 2131756057.
     */
    public static final int tt_permission_list = 2131756171;
    public static final int tt_privacy_back = 2131756172;
    public static final int tt_privacy_policy = 2131756173;
    public static final int tt_privacy_start_download = 2131756174;
    public static final int tt_quit = 2131756057;
    public static final int tt_request_permission_descript_external_storage = 2131756058;
    public static final int tt_request_permission_descript_location = 2131756059;
    public static final int tt_request_permission_descript_read_phone_state = 2131756060;
    /**
     * Here, the numbers from the two tt_ ranges alternate. For example, tt_reward_feedback at
     * 2131756061 sits between tt_reward_empty at 2131756177 and tt_reward_full_skip_count_down at
     * 2131756178.
     */
    public static final int tt_retain_tips_message = 2131756175;
    public static final int tt_reward_auto_jump_live = 2131756176;
    public static final int tt_reward_empty = 2131756177;
    public static final int tt_reward_feedback = 2131756061;
    public static final int tt_reward_full_skip_count_down = 2131756178;
    public static final int tt_reward_live_dialog_btn_text = 2131756179;
    public static final int tt_reward_live_dialog_cancel_count_down_text = 2131756180;
    public static final int tt_reward_live_dialog_cancel_text = 2131756181;
    public static final int tt_reward_live_grant = 2131756182;
    public static final int tt_reward_screen_skip_tx = 2131756062;
    public static final int tt_reward_slip_up_lp_tip = 2131756183;
    public static final int tt_reward_slip_up_tip = 2131756184;
    public static final int tt_reward_slip_up_tip2 = 2131756185;
    public static final int tt_slide_up_3d = 2131756186;
    /**
     * The splash entries mix both ranges. The backup_ad, click_bar and skip entries take earlier
     * values from 2131756063 to 2131756066, and the brush_mask, rock and wriggle entries take
     * later values from 2131756187 to 2131756196.
     */
    public static final int tt_splash_backup_ad_btn = 2131756063;
    public static final int tt_splash_backup_ad_title = 2131756064;
    public static final int tt_splash_brush_mask_hint = 2131756187;
    public static final int tt_splash_brush_mask_title = 2131756188;
    public static final int tt_splash_click_bar_text = 2131756065;
    public static final int tt_splash_default_click_shake = 2131756189;
    public static final int tt_splash_rock_desc = 2131756190;
    public static final int tt_splash_rock_text = 2131756191;
    public static final int tt_splash_rock_top = 2131756192;
    public static final int tt_splash_rock_top_text = 2131756193;
    public static final int tt_splash_skip_tv_text = 2131756066;
    public static final int tt_splash_wriggle_text = 2131756194;
    public static final int tt_splash_wriggle_top_text = 2131756195;
    public static final int tt_splash_wriggle_top_text_style_17 = 2131756196;
    /**
     * These two take the final values of the later block, 2131756197 and 2131756198. Nothing in
     * the class is higher.
     */
    public static final int tt_text_privacy_app_version = 2131756197;
    public static final int tt_text_privacy_development = 2131756198;
    public static final int tt_tip = 2131756067;
    public static final int tt_unlike = 2131756068;
    public static final int tt_video_bytesize = 2131756069;
    public static final int tt_video_bytesize_M = 2131756070;
    public static final int tt_video_bytesize_MB = 2131756071;
    public static final int tt_video_continue_play = 2131756072;
    public static final int tt_video_dial_phone = 2131756073;
    public static final int tt_video_dial_replay = 2131756074;
    public static final int tt_video_download_apk = 2131756075;
    public static final int tt_video_mobile_go_detail = 2131756076;
    public static final int tt_video_retry_des_txt = 2131756077;
    public static final int tt_video_without_wifi_tips = 2131756078;
    /**
     * tt_web_title_default and tt_will_play take 2131756079 and 2131756080. This ends the earlier
     * tt_ stretch one number below abc_font_family_body_1_material at 2131756081.
     */
    public static final int tt_web_title_default = 2131756079;
    public static final int tt_will_play = 2131756080;

    /**
     * An instance carries no state, because every value is reached statically through the class
     * name.
     */
    public R$string() {
    }
}
