/*
 * Maps drawable names to fixed int identifiers through public static final int fields, and does
 * nothing else: there are no methods, no mutable state and no required call order. Each
 * initializer is a compile-time constant, so code elsewhere reads a value as R$drawable.name with
 * no instance. Java copies such constants into every class that references them when that class is
 * compiled. Fields are ordered by name, not by value, so values jump up and down through the list.
 */
package com.dorderix.supads;

/**
 * The class is final, so it cannot be subclassed. Every member is static, so nothing here needs an
 * instance; the implicit no-argument constructor is the only way one could be made. The dollar
 * sign is an ordinary character in a Java identifier, so source must refer to the class as
 * R$drawable exactly. Because the constants are copied into callers at compile time, editing a
 * value here changes only those classes that are recompiled against it.
 */
public final class R$drawable {
        /**
         * The abc_ fields run from here to abc_vector_test and hold values from 0x7f07005e to
         * 0x7f0700b3. That span covers 86 values but has 84 fields: 0x7f070062 and 0x7f070068 are
         * assigned to no name in this class. Each value is a constant expression, so any of these
         * fields can serve as a case label in a switch. Two fields with equal values in the same
         * switch would be a compile error.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 0x7f07005e;
        public static final int abc_action_bar_item_background_material = 0x7f07005f;
        public static final int abc_btn_borderless_material = 0x7f070060;
        public static final int abc_btn_check_material = 0x7f070061;
        /**
         * First hole in the abc_ run: abc_btn_check_material holds 0x7f070061 and this field holds
         * 0x7f070063, a step of 2. Neighbouring lines therefore cannot be assumed to differ by
         * one. Read a value by its name, never by adding an offset to a neighbour's value.
         */
        public static final int abc_btn_check_to_on_mtrl_000 = 0x7f070063;
        public static final int abc_btn_check_to_on_mtrl_015 = 0x7f070064;
        public static final int abc_btn_colored_material = 0x7f070065;
        public static final int abc_btn_default_mtrl_shape = 0x7f070066;
        public static final int abc_btn_radio_material = 0x7f070067;
        /**
         * Second hole: abc_btn_radio_material is 0x7f070067 and this field is 0x7f070069. From
         * here to abc_vector_test there are 74 steps across 74 fields, from 0x7f070069 to
         * 0x7f0700b3 (0x69 + 0x4a = 0xb3), so that stretch has no further holes.
         */
        public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070069;
        public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f07006a;
        /**
         * The numeric suffixes 00001 and 00012 are only part of the names. The values are the
         * consecutive 0x7f07006b and 0x7f07006c, so a number inside a name has no arithmetic link
         * to the field's value.
         */
        public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f07006b;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f07006c;
        public static final int abc_cab_background_internal_bg = 0x7f07006d;
        public static final int abc_cab_background_top_material = 0x7f07006e;
        public static final int abc_cab_background_top_mtrl_alpha = 0x7f07006f;
        public static final int abc_control_background_material = 0x7f070070;
        public static final int abc_dialog_material_background = 0x7f070071;
        public static final int abc_edit_text_material = 0x7f070072;
        public static final int abc_ic_ab_back_material = 0x7f070073;
        public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f070074;
        public static final int abc_ic_clear_material = 0x7f070075;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f070076;
        public static final int abc_ic_go_search_api_material = 0x7f070077;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070078;
        public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070079;
        public static final int abc_ic_menu_overflow_material = 0x7f07007a;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f07007b;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f07007c;
        public static final int abc_ic_menu_share_mtrl_alpha = 0x7f07007d;
        public static final int abc_ic_search_api_material = 0x7f07007e;
        public static final int abc_ic_star_black_16dp = 0x7f07007f;
        public static final int abc_ic_star_black_36dp = 0x7f070080;
        public static final int abc_ic_star_black_48dp = 0x7f070081;
        public static final int abc_ic_star_half_black_16dp = 0x7f070082;
        public static final int abc_ic_star_half_black_36dp = 0x7f070083;
        public static final int abc_ic_star_half_black_48dp = 0x7f070084;
        public static final int abc_ic_voice_search_api_material = 0x7f070085;
        public static final int abc_item_background_holo_dark = 0x7f070086;
        public static final int abc_item_background_holo_light = 0x7f070087;
        public static final int abc_list_divider_material = 0x7f070088;
        public static final int abc_list_divider_mtrl_alpha = 0x7f070089;
        public static final int abc_list_focused_holo = 0x7f07008a;
        public static final int abc_list_longpressed_holo = 0x7f07008b;
        public static final int abc_list_pressed_holo_dark = 0x7f07008c;
        public static final int abc_list_pressed_holo_light = 0x7f07008d;
        public static final int abc_list_selector_background_transition_holo_dark = 0x7f07008e;
        public static final int abc_list_selector_background_transition_holo_light = 0x7f07008f;
        public static final int abc_list_selector_disabled_holo_dark = 0x7f070090;
        public static final int abc_list_selector_disabled_holo_light = 0x7f070091;
        public static final int abc_list_selector_holo_dark = 0x7f070092;
        public static final int abc_list_selector_holo_light = 0x7f070093;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070094;
        public static final int abc_popup_background_mtrl_mult = 0x7f070095;
        public static final int abc_ratingbar_indicator_material = 0x7f070096;
        public static final int abc_ratingbar_material = 0x7f070097;
        public static final int abc_ratingbar_small_material = 0x7f070098;
        public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070099;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07009a;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07009b;
        public static final int abc_scrubber_primary_mtrl_alpha = 0x7f07009c;
        public static final int abc_scrubber_track_mtrl_alpha = 0x7f07009d;
        public static final int abc_seekbar_thumb_material = 0x7f07009e;
        public static final int abc_seekbar_tick_mark_material = 0x7f07009f;
        public static final int abc_seekbar_track_material = 0x7f0700a0;
        public static final int abc_spinner_mtrl_am_alpha = 0x7f0700a1;
        public static final int abc_spinner_textfield_background_material = 0x7f0700a2;
        public static final int abc_switch_thumb_material = 0x7f0700a3;
        public static final int abc_switch_track_mtrl_alpha = 0x7f0700a4;
        public static final int abc_tab_indicator_material = 0x7f0700a5;
        public static final int abc_tab_indicator_mtrl_alpha = 0x7f0700a6;
        public static final int abc_text_cursor_material = 0x7f0700a7;
        public static final int abc_text_select_handle_left_mtrl_dark = 0x7f0700a8;
        public static final int abc_text_select_handle_left_mtrl_light = 0x7f0700a9;
        public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f0700aa;
        public static final int abc_text_select_handle_middle_mtrl_light = 0x7f0700ab;
        public static final int abc_text_select_handle_right_mtrl_dark = 0x7f0700ac;
        public static final int abc_text_select_handle_right_mtrl_light = 0x7f0700ad;
        public static final int abc_textfield_activated_mtrl_alpha = 0x7f0700ae;
        public static final int abc_textfield_default_mtrl_alpha = 0x7f0700af;
        public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f0700b0;
        public static final int abc_textfield_search_default_mtrl_alpha = 0x7f0700b1;
        public static final int abc_textfield_search_material = 0x7f0700b2;
        /**
         * This field ends the abc_ run at 0x7f0700b3. The next line jumps to 0x7f070290, because
         * fields follow alphabetical order, not numeric order.
         */
        public static final int abc_vector_test = 0x7f0700b3;
        /**
         * The two gdt_ values, 0x7f070290 and 0x7f070291, come straight before tt_ad_logo's
         * 0x7f070292. By value they lie among the tt_ fields, but by name they come ahead of ic_,
         * live_ and the rest. Sorting these fields by value gives a very different sequence from
         * reading them top to bottom.
         */
        public static final int gdt_ic_express_pause = 0x7f070290;
        public static final int gdt_ic_express_play = 0x7f070291;
        /**
         * Only the two ic_launcher_ fields begin with 0x7f06 instead of 0x7f07, and they are the
         * lowest values in the class. A test such as (id & 0xffff0000) == 0x7f070000 rejects them
         * even though they are fields here: 0x7f060057 & 0xffff0000 gives 0x7f060000. Membership
         * in this class can be judged only by name.
         */
        public static final int ic_launcher_background = 0x7f060057;
        public static final int ic_launcher_foreground = 0x7f060058;
        /**
         * The live_loading_ pair holds 0x7f070211 and 0x7f070212, and the supads_ run starts at
         * 0x7f070213. Between tooltip_frame_light at 0x7f07020c and this field, the four values
         * 0x7f07020d to 0x7f070210 belong to no field in this class.
         */
        public static final int live_loading_anim = 0x7f070211;
        public static final int live_loading_background = 0x7f070212;
        /**
         * The twelve notification_ and notify_ fields take 0x7f0701ed through 0x7f0701f8 with no
         * holes, since 0x1f8 - 0x1ed = 11 steps for 12 fields. A field's place in the list says
         * nothing about its value, so a new name inserted alphabetically leaves every other value
         * unchanged.
         */
        public static final int notification_action_background = 0x7f0701ed;
        public static final int notification_bg = 0x7f0701ee;
        public static final int notification_bg_low = 0x7f0701ef;
        public static final int notification_bg_low_normal = 0x7f0701f0;
        public static final int notification_bg_low_pressed = 0x7f0701f1;
        public static final int notification_bg_normal = 0x7f0701f2;
        public static final int notification_bg_normal_pressed = 0x7f0701f3;
        public static final int notification_icon_background = 0x7f0701f4;
        public static final int notification_template_icon_bg = 0x7f0701f5;
        public static final int notification_template_icon_low_bg = 0x7f0701f6;
        public static final int notification_tile_bg = 0x7f0701f7;
        public static final int notify_panel_notification_icon_bg = 0x7f0701f8;
        /**
         * Apart from the four supads_ic_exchange_ fields, the supads_ fields form one unbroken
         * block from 0x7f070213 to 0x7f07025a. That block is 72 values: 25 fields up to
         * supads_ic_del_account (0x213 to 0x22b) and 47 from supads_ic_feedback onward (0x22c to
         * 0x25a).
         */
        public static final int supads_check_agree_pp_ua_selector = 0x7f070213;
        /**
         * The plain comment_header field is followed by seven suffixed variants: bird, dots,
         * niuniu, noya, rain, show and snowy. The supads_round_button_5star_ group below uses the
         * same seven suffixes. The pairing exists only in the names; no code here ties a header
         * value to its button value.
         */
        public static final int supads_comment_header = 0x7f070214;
        public static final int supads_comment_header_bird = 0x7f070215;
        public static final int supads_comment_header_dots = 0x7f070216;
        public static final int supads_comment_header_niuniu = 0x7f070217;
        public static final int supads_comment_header_noya = 0x7f070218;
        public static final int supads_comment_header_rain = 0x7f070219;
        public static final int supads_comment_header_show = 0x7f07021a;
        public static final int supads_comment_header_snowy = 0x7f07021b;
        public static final int supads_edittext_bottom_line = 0x7f07021c;
        public static final int supads_enjoy_vip_open = 0x7f07021d;
        public static final int supads_ic_about = 0x7f07021e;
        public static final int supads_ic_adscore = 0x7f07021f;
        public static final int supads_ic_backward = 0x7f070220;
        public static final int supads_ic_check_circle = 0x7f070221;
        public static final int supads_ic_check_circle_blue_checked = 0x7f070222;
        public static final int supads_ic_check_circle_blue_unchecked = 0x7f070223;
        public static final int supads_ic_check_circle_green = 0x7f070224;
        public static final int supads_ic_close = 0x7f070225;
        public static final int supads_ic_close_circle = 0x7f070226;
        public static final int supads_ic_comment = 0x7f070227;
        public static final int supads_ic_crown = 0x7f070228;
        public static final int supads_ic_crown_black_16 = 0x7f070229;
        public static final int supads_ic_crown_gold_16 = 0x7f07022a;
        public static final int supads_ic_del_account = 0x7f07022b;
        /**
         * The four exchange fields hold 0x7f0702f9 to 0x7f0702fc, far from their supads_
         * neighbours. supads_ic_del_account at 0x7f07022b and supads_ic_feedback at 0x7f07022c are
         * consecutive, so these four stand outside that block. They continue directly after
         * tt_white_slide_up at 0x7f0702f8, and supads_ic_exchange_4 is the largest value in the
         * class.
         */
        public static final int supads_ic_exchange_1 = 0x7f0702f9;
        public static final int supads_ic_exchange_2 = 0x7f0702fa;
        public static final int supads_ic_exchange_3 = 0x7f0702fb;
        public static final int supads_ic_exchange_4 = 0x7f0702fc;
        public static final int supads_ic_feedback = 0x7f07022c;
        public static final int supads_ic_permission = 0x7f07022d;
        public static final int supads_ic_personalize = 0x7f07022e;
        public static final int supads_ic_pp = 0x7f07022f;
        public static final int supads_ic_sdk_collect = 0x7f070230;
        public static final int supads_ic_ua = 0x7f070231;
        public static final int supads_ic_user = 0x7f070232;
        public static final int supads_ic_user_collect = 0x7f070233;
        public static final int supads_ic_vertical_block = 0x7f070234;
        public static final int supads_ic_wxpay = 0x7f070235;
        public static final int supads_image_account_avatar = 0x7f070236;
        public static final int supads_image_account_fit_avatar = 0x7f070237;
        public static final int supads_image_account_header = 0x7f070238;
        public static final int supads_image_account_header2 = 0x7f070239;
        public static final int supads_image_vip_right_items = 0x7f07023a;
        public static final int supads_pic_vipicon = 0x7f07023b;
        public static final int supads_radio_vip_selector = 0x7f07023c;
        /**
         * This group holds 0x7f07023d to 0x7f070244, eight consecutive values matching the eight
         * comment_header fields at 0x7f070214 to 0x7f07021b. Each same-suffix pair differs by
         * 0x29. For example, _bird is 0x7f07023e here and 0x7f070215 there, and 0x215 + 0x29 =
         * 0x23e. That gap comes from both groups sitting in one sorted block and is not a rule any
         * code checks.
         */
        public static final int supads_round_button_5star = 0x7f07023d;
        public static final int supads_round_button_5star_bird = 0x7f07023e;
        public static final int supads_round_button_5star_dots = 0x7f07023f;
        public static final int supads_round_button_5star_niuniu = 0x7f070240;
        public static final int supads_round_button_5star_noya = 0x7f070241;
        public static final int supads_round_button_5star_rain = 0x7f070242;
        public static final int supads_round_button_5star_show = 0x7f070243;
        public static final int supads_round_button_5star_snowy = 0x7f070244;
        public static final int supads_round_button_adscore = 0x7f070245;
        public static final int supads_round_button_agree = 0x7f070246;
        public static final int supads_round_button_commit = 0x7f070247;
        public static final int supads_round_button_disagree = 0x7f070248;
        public static final int supads_round_button_pay = 0x7f070249;
        public static final int supads_round_button_prime = 0x7f07024a;
        public static final int supads_round_button_white = 0x7f07024b;
        public static final int supads_round_colors = 0x7f07024c;
        public static final int supads_round_dialog_adscore = 0x7f07024d;
        public static final int supads_round_dialog_adscore_item = 0x7f07024e;
        public static final int supads_round_dialog_comment = 0x7f07024f;
        public static final int supads_round_dialog_exit = 0x7f070250;
        public static final int supads_round_dialog_login = 0x7f070251;
        public static final int supads_round_gray5 = 0x7f070252;
        public static final int supads_round_gray_10 = 0x7f070253;
        public static final int supads_round_logout = 0x7f070254;
        public static final int supads_round_orange = 0x7f070255;
        public static final int supads_round_transparent = 0x7f070256;
        public static final int supads_round_transparent_20 = 0x7f070257;
        public static final int supads_round_yellow_10 = 0x7f070258;
        public static final int supads_round_yellow_20 = 0x7f070259;
        public static final int supads_vip_header = 0x7f07025a;
        /**
         * The tooltip_frame_ pair sorts by name between the supads_ and tt_ fields. By value, at
         * 0x7f07020b and 0x7f07020c, it lies below both live_loading_ and the whole supads_ block.
         */
        public static final int tooltip_frame_dark = 0x7f07020b;
        public static final int tooltip_frame_light = 0x7f07020c;
        /**
         * The tt_ fields mix two value ranges. One starts at this field's 0x7f07025b and reaches
         * 0x7f070284 at tt_wriggle_union_white. The other runs from tt_ad_logo's 0x7f070292 to
         * tt_white_slide_up's 0x7f0702f8. Neighbouring names can fall in different ranges: this
         * field and tt_ad_logo are adjacent by name but 0x37 apart by value.
         */
        public static final int tt_ad_download_progress_bar_horizontal = 0x7f07025b;
        public static final int tt_ad_logo = 0x7f070292;
        public static final int tt_ad_logo_backup = 0x7f070293;
        public static final int tt_ad_logo_new = 0x7f070294;
        public static final int tt_ad_logo_small = 0x7f070295;
        public static final int tt_ad_skip_btn_bg = 0x7f07025c;
        public static final int tt_adapter_baidu_logo = 0x7f070296;
        public static final int tt_adapter_gdt_logo = 0x7f070297;
        public static final int tt_adapter_ks_logo = 0x7f070298;
        public static final int tt_adl_action_bg = 0x7f07025d;
        public static final int tt_adl_action_new_bg = 0x7f07025e;
        public static final int tt_adl_download_progress_bar_horizontal = 0x7f07025f;
        public static final int tt_adl_download_progress_bar_horizontal_new = 0x7f070260;
        public static final int tt_adl_install_action_bg = 0x7f070261;
        public static final int tt_app_detail_back_btn = 0x7f070299;
        public static final int tt_app_detail_black = 0x7f07029a;
        public static final int tt_app_detail_info = 0x7f07029b;
        public static final int tt_appdownloader_action_bg = 0x7f070262;
        public static final int tt_appdownloader_action_new_bg = 0x7f070263;
        public static final int tt_appdownloader_ad_detail_download_progress = 0x7f070264;
        public static final int tt_appdownloader_detail_download_success_bg = 0x7f070265;
        public static final int tt_appdownloader_download_progress_bar_horizontal = 0x7f070266;
        public static final int tt_appdownloader_download_progress_bar_horizontal_new = 0x7f070267;
        public static final int tt_appdownloader_download_progress_bar_horizontal_night = 0x7f070268;
        public static final int tt_arrow_down = 0x7f07029c;
        public static final int tt_arrow_left = 0x7f07029d;
        public static final int tt_arrow_right = 0x7f07029e;
        public static final int tt_arrow_up = 0x7f07029f;
        public static final int tt_back_video = 0x7f0702a0;
        public static final int tt_blue_hand = 0x7f0702a1;
        public static final int tt_browser_progress_style = 0x7f070269;
        public static final int tt_close_btn = 0x7f0702a2;
        public static final int tt_close_move_details_normal = 0x7f0702a3;
        public static final int tt_copy_privacy_url_btn = 0x7f0702a4;
        public static final int tt_coupon_bg = 0x7f0702a5;
        public static final int tt_dislike_icon = 0x7f0702a6;
        public static final int tt_dislike_icon2 = 0x7f0702a7;
        public static final int tt_dislike_icon_inter_night = 0x7f0702a8;
        public static final int tt_dislike_icon_night = 0x7f0702a9;
        public static final int tt_download_btn_bg = 0x7f0702aa;
        public static final int tt_download_dialog_btn_bg = 0x7f0702ab;
        public static final int tt_ecomm_page_backup_img = 0x7f0702ac;
        public static final int tt_ecomm_page_btn_bg = 0x7f0702ad;
        public static final int tt_ecomm_page_line = 0x7f0702ae;
        public static final int tt_enlarge_video = 0x7f0702af;
        public static final int tt_forward_video = 0x7f0702b0;
        public static final int tt_ic_back_light = 0x7f07026a;
        public static final int tt_ic_top_again_bg = 0x7f07026b;
        public static final int tt_ic_top_arrow_right = 0x7f07026c;
        public static final int tt_icon_live_video = 0x7f0702b1;
        public static final int tt_im_fs_handle = 0x7f0702b2;
        public static final int tt_im_fs_tip = 0x7f0702b3;
        public static final int tt_live_ad_loading_btn_status = 0x7f0702b4;
        public static final int tt_live_ad_status_icon = 0x7f0702b5;
        public static final int tt_live_avatar_bg = 0x7f0702b6;
        public static final int tt_live_feed_status_icon = 0x7f0702b7;
        public static final int tt_live_icon_red = 0x7f0702b8;
        public static final int tt_live_loading = 0x7f0702b9;
        /**
         * An example of the two ranges interleaving: tt_live_loading above holds 0x7f0702b9, while
         * this field holds 0x7f07026d. Names that share the prefix tt_live_ therefore do not share
         * a value range.
         */
        public static final int tt_live_video_loading_progress = 0x7f07026d;
        public static final int tt_lu_backup_img = 0x7f0702ba;
        public static final int tt_mute = 0x7f0702bb;
        public static final int tt_new_pause_video = 0x7f0702bc;
        public static final int tt_new_play_video = 0x7f0702bd;
        public static final int tt_normalscreen_loading = 0x7f0702be;
        public static final int tt_open_app_detail_download_btn_bg = 0x7f0702bf;
        public static final int tt_open_app_detail_list_item = 0x7f0702c0;
        public static final int tt_play_movebar_textpage = 0x7f07026e;
        public static final int tt_playable_btn_bk = 0x7f07026f;
        public static final int tt_playable_game_icon = 0x7f0702c1;
        public static final int tt_ratingbar_empty_star2 = 0x7f0702c2;
        public static final int tt_ratingbar_full_star2 = 0x7f0702c3;
        public static final int tt_refreshing_video_textpage = 0x7f070270;
        public static final int tt_refreshing_video_textpage_normal = 0x7f0702c4;
        public static final int tt_refreshing_video_textpage_pressed = 0x7f0702c5;
        public static final int tt_retain_gift = 0x7f0702c6;
        public static final int tt_reward_auth_gold_icon = 0x7f070271;
        public static final int tt_reward_box_time_bg = 0x7f0702c7;
        public static final int tt_reward_browse_multi_icon = 0x7f0702c8;
        public static final int tt_reward_chest_box = 0x7f0702c9;
        public static final int tt_reward_chest_btn_bg = 0x7f070272;
        public static final int tt_reward_chest_gift2 = 0x7f0702ca;
        public static final int tt_reward_chest_gift_open2 = 0x7f0702cb;
        public static final int tt_reward_chest_tip = 0x7f070273;
        public static final int tt_reward_coin = 0x7f0702cc;
        public static final int tt_reward_dislike_icon = 0x7f0702cd;
        public static final int tt_reward_full_feedback = 0x7f0702ce;
        public static final int tt_reward_full_mute = 0x7f0702cf;
        public static final int tt_reward_full_unmute = 0x7f0702d0;
        public static final int tt_right_arrow = 0x7f0702d1;
        public static final int tt_saas_close = 0x7f0702d2;
        public static final int tt_shadow_fullscreen_top = 0x7f0702d3;
        public static final int tt_shop_page_red_bag = 0x7f0702d4;
        public static final int tt_shop_page_return = 0x7f0702d5;
        public static final int tt_shrink_fullscreen = 0x7f0702d6;
        public static final int tt_shrink_video = 0x7f0702d7;
        public static final int tt_skip_btn = 0x7f0702d8;
        public static final int tt_splash_ad_backup_bg = 0x7f070274;
        public static final int tt_splash_ad_backup_btn_bg = 0x7f070275;
        public static final int tt_splash_arrow = 0x7f070276;
        public static final int tt_splash_card_btn_bg = 0x7f070277;
        public static final int tt_splash_card_close = 0x7f070278;
        public static final int tt_splash_card_feedback_bg = 0x7f070279;
        public static final int tt_splash_card_shake = 0x7f07027a;
        public static final int tt_splash_click_bar_go = 0x7f0702d9;
        public static final int tt_splash_hand = 0x7f0702da;
        public static final int tt_splash_hand2 = 0x7f0702db;
        public static final int tt_splash_hand3 = 0x7f0702dc;
        public static final int tt_splash_mute = 0x7f0702dd;
        public static final int tt_splash_rock = 0x7f0702de;
        public static final int tt_splash_shake_hand = 0x7f0702df;
        public static final int tt_splash_slide_right_bg = 0x7f0702e0;
        public static final int tt_splash_slide_right_circle = 0x7f0702e1;
        public static final int tt_splash_slide_up_10 = 0x7f0702e2;
        public static final int tt_splash_slide_up_arrow = 0x7f0702e3;
        public static final int tt_splash_slide_up_bg = 0x7f0702e4;
        public static final int tt_splash_slide_up_circle = 0x7f0702e5;
        public static final int tt_splash_slide_up_finger = 0x7f0702e6;
        public static final int tt_splash_twist = 0x7f0702e7;
        public static final int tt_splash_unlock_btn_bg = 0x7f0702e8;
        public static final int tt_splash_unlock_icon_empty = 0x7f0702e9;
        public static final int tt_splash_unlock_image_arrow = 0x7f0702ea;
        public static final int tt_splash_unlock_image_go = 0x7f0702eb;
        public static final int tt_splash_unmute = 0x7f0702ec;
        public static final int tt_star = 0x7f0702ed;
        public static final int tt_star_empty_bg = 0x7f0702ee;
        public static final int tt_star_full_bg = 0x7f0702ef;
        public static final int tt_star_thick = 0x7f0702f0;
        /**
         * tt_stop_movebar_textpage takes 0x7f07027b, the next value after
         * tt_splash_unlock_btn_bg's 0x7f07027a. It follows the lower range even though the
         * neighbouring tt_star_ fields come from the upper one.
         */
        public static final int tt_stop_movebar_textpage = 0x7f07027b;
        public static final int tt_suggestion_logo = 0x7f0702f1;
        public static final int tt_tooltip_people = 0x7f0702f2;
        public static final int tt_ugen_back = 0x7f07027c;
        public static final int tt_ugen_close = 0x7f07027d;
        public static final int tt_ugen_logo = 0x7f07027e;
        public static final int tt_ugen_muted = 0x7f07027f;
        public static final int tt_ugen_rating_star = 0x7f070280;
        public static final int tt_ugen_unmuted = 0x7f070281;
        public static final int tt_unmute = 0x7f0702f3;
        public static final int tt_user = 0x7f0702f4;
        public static final int tt_video_close_drawable = 0x7f0702f5;
        public static final int tt_video_loading_progress_bar = 0x7f070282;
        public static final int tt_white_hand = 0x7f0702f6;
        public static final int tt_white_righterbackicon_titlebar = 0x7f0702f7;
        public static final int tt_white_slide_up = 0x7f0702f8;
        public static final int tt_wriggle_union = 0x7f070283;
        public static final int tt_wriggle_union_white = 0x7f070284;
        /**
         * The eleven ttdownloader_ fields hold 0x7f070285 to 0x7f07028f with no holes (0x28f -
         * 0x285 = 10 steps). They extend the lower tt_ range right after tt_wriggle_union_white at
         * 0x7f070284. The gdt_ pair at 0x7f070290 follows them by value but not by name.
         */
        public static final int ttdownloader_bg_appinfo_btn = 0x7f070285;
        public static final int ttdownloader_bg_appinfo_dialog = 0x7f070286;
        public static final int ttdownloader_bg_button_blue_corner = 0x7f070287;
        public static final int ttdownloader_bg_kllk_btn1 = 0x7f070288;
        public static final int ttdownloader_bg_kllk_btn2 = 0x7f070289;
        public static final int ttdownloader_bg_transparent = 0x7f07028a;
        public static final int ttdownloader_bg_white_corner = 0x7f07028b;
        public static final int ttdownloader_dash_line = 0x7f07028c;
        public static final int ttdownloader_icon_back_arrow = 0x7f07028d;
        public static final int ttdownloader_icon_download = 0x7f07028e;
        /**
         * This last field holds 0x7f07028f, which is not the class's largest value;
         * supads_ic_exchange_4 at 0x7f0702fc is. The bottom line of the list therefore cannot show
         * which number comes after every value already taken.
         */
        public static final int ttdownloader_icon_yes = 0x7f07028f;
    }
