/*
 * Holds fixed drawable resource ids as compile-time constants. ResizeTransformation decodes
 * icon_product_no_image from it as a fallback image.
 */
package ru.truba.touchgallery;

/**
 * Drawable resource ids used by the gallery.
 */
public final class GalleryResources {

    /**
     * These are static final ints, so Java copies each value into any class that uses it when that
     * class is compiled. After changing a value, recompile those classes too or they keep the old
     * one. Each value must equal the id of the drawable in the packaged resources. Otherwise a
     * lookup such as Resources-based decoding finds a different resource or throws
     * Resources.NotFoundException.
     */
    public static final class DrawableIds {

        
        public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080006;

        
        public static final int abc_action_bar_item_background_material = 0x7f080007;

        
        public static final int abc_btn_borderless_material = 0x7f080008;

        
        public static final int abc_btn_check_material = 0x7f080009;

        
        public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08000a;

        
        public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08000b;

        
        public static final int abc_btn_colored_material = 0x7f08000c;

        
        public static final int abc_btn_default_mtrl_shape = 0x7f08000d;

        
        public static final int abc_btn_radio_material = 0x7f08000e;

        
        public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08000f;

        
        public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080010;

        
        public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080011;

        
        public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080012;

        
        public static final int abc_cab_background_internal_bg = 0x7f080013;

        
        public static final int abc_cab_background_top_material = 0x7f080014;

        
        public static final int abc_cab_background_top_mtrl_alpha = 0x7f080015;

        
        public static final int abc_control_background_material = 0x7f080016;

        
        public static final int abc_dialog_material_background = 0x7f080017;

        
        public static final int abc_edit_text_material = 0x7f080018;

        
        public static final int abc_ic_ab_back_material = 0x7f080019;

        
        public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08001a;

        
        public static final int abc_ic_clear_material = 0x7f08001b;

        
        public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08001c;

        
        public static final int abc_ic_go_search_api_material = 0x7f08001d;

        
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08001e;

        
        public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f08001f;

        
        public static final int abc_ic_menu_overflow_material = 0x7f080020;

        
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080021;

        
        public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080022;

        
        public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080023;

        
        public static final int abc_ic_search_api_material = 0x7f080024;

        
        public static final int abc_ic_star_black_16dp = 0x7f080025;

        
        public static final int abc_ic_star_black_36dp = 0x7f080026;

        
        public static final int abc_ic_star_black_48dp = 0x7f080027;

        
        public static final int abc_ic_star_half_black_16dp = 0x7f080028;

        
        public static final int abc_ic_star_half_black_36dp = 0x7f080029;

        
        public static final int abc_ic_star_half_black_48dp = 0x7f08002a;

        
        public static final int abc_ic_voice_search_api_material = 0x7f08002b;

        
        public static final int abc_item_background_holo_dark = 0x7f08002c;

        
        public static final int abc_item_background_holo_light = 0x7f08002d;

        
        public static final int abc_list_divider_mtrl_alpha = 0x7f08002e;

        
        public static final int abc_list_focused_holo = 0x7f08002f;

        
        public static final int abc_list_longpressed_holo = 0x7f080030;

        
        public static final int abc_list_pressed_holo_dark = 0x7f080031;

        
        public static final int abc_list_pressed_holo_light = 0x7f080032;

        
        public static final int abc_list_selector_background_transition_holo_dark = 0x7f080033;

        
        public static final int abc_list_selector_background_transition_holo_light = 0x7f080034;

        
        public static final int abc_list_selector_disabled_holo_dark = 0x7f080035;

        
        public static final int abc_list_selector_disabled_holo_light = 0x7f080036;

        
        public static final int abc_list_selector_holo_dark = 0x7f080037;

        
        public static final int abc_list_selector_holo_light = 0x7f080038;

        
        public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080039;

        
        public static final int abc_popup_background_mtrl_mult = 0x7f08003a;

        
        public static final int abc_ratingbar_indicator_material = 0x7f08003b;

        
        public static final int abc_ratingbar_material = 0x7f08003c;

        
        public static final int abc_ratingbar_small_material = 0x7f08003d;

        
        public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08003e;

        
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08003f;

        
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080040;

        
        public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080041;

        
        public static final int abc_scrubber_track_mtrl_alpha = 0x7f080042;

        
        public static final int abc_seekbar_thumb_material = 0x7f080043;

        
        public static final int abc_seekbar_tick_mark_material = 0x7f080044;

        
        public static final int abc_seekbar_track_material = 0x7f080045;

        
        public static final int abc_spinner_mtrl_am_alpha = 0x7f080046;

        
        public static final int abc_spinner_textfield_background_material = 0x7f080047;

        
        public static final int abc_switch_thumb_material = 0x7f080048;

        
        public static final int abc_switch_track_mtrl_alpha = 0x7f080049;

        
        public static final int abc_tab_indicator_material = 0x7f08004a;

        
        public static final int abc_tab_indicator_mtrl_alpha = 0x7f08004b;

        
        public static final int abc_text_cursor_material = 0x7f08004c;

        
        public static final int abc_text_select_handle_left_mtrl_dark = 0x7f08004d;

        
        public static final int abc_text_select_handle_left_mtrl_light = 0x7f08004e;

        
        public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f08004f;

        
        public static final int abc_text_select_handle_middle_mtrl_light = 0x7f080050;

        
        public static final int abc_text_select_handle_right_mtrl_dark = 0x7f080051;

        
        public static final int abc_text_select_handle_right_mtrl_light = 0x7f080052;

        
        public static final int abc_textfield_activated_mtrl_alpha = 0x7f080053;

        
        public static final int abc_textfield_default_mtrl_alpha = 0x7f080054;

        
        public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080055;

        
        public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080056;

        
        public static final int abc_textfield_search_material = 0x7f080057;

        
        public static final int abc_vector_test = 0x7f080058;

        
        public static final int avd_hide_password = 0x7f08005d;

        
        public static final int avd_show_password = 0x7f08005e;

        
        public static final int com_facebook_auth_dialog_background = 0x7f08007d;

        
        public static final int com_facebook_auth_dialog_cancel_background = 0x7f08007e;

        
        public static final int com_facebook_auth_dialog_header_background = 0x7f08007f;

        
        public static final int com_facebook_button_background = 0x7f080080;

        
        public static final int com_facebook_button_icon = 0x7f080081;

        
        public static final int com_facebook_button_icon_blue = 0x7f080082;

        
        public static final int com_facebook_button_icon_white = 0x7f080083;

        
        public static final int com_facebook_button_like_background = 0x7f080084;

        
        public static final int com_facebook_button_like_icon_selected = 0x7f080085;

        
        public static final int com_facebook_button_login_background = 0x7f080086;

        
        public static final int com_facebook_button_login_logo = 0x7f080087;

        
        public static final int com_facebook_button_login_silver_background = 0x7f080088;

        
        public static final int com_facebook_button_send_background = 0x7f080089;

        
        public static final int com_facebook_button_send_icon_blue = 0x7f08008a;

        
        public static final int com_facebook_button_send_icon_white = 0x7f08008b;

        
        public static final int com_facebook_close = 0x7f08008c;

        
        public static final int com_facebook_favicon_blue = 0x7f08008d;

        
        public static final int com_facebook_profile_picture_blank_portrait = 0x7f08008e;

        
        public static final int com_facebook_profile_picture_blank_square = 0x7f08008f;

        
        public static final int com_facebook_send_button_icon = 0x7f080090;

        
        public static final int com_facebook_tooltip_black_background = 0x7f080091;

        
        public static final int com_facebook_tooltip_black_bottomnub = 0x7f080092;

        
        public static final int com_facebook_tooltip_black_topnub = 0x7f080093;

        
        public static final int com_facebook_tooltip_black_xout = 0x7f080094;

        
        public static final int com_facebook_tooltip_blue_background = 0x7f080095;

        
        public static final int com_facebook_tooltip_blue_bottomnub = 0x7f080096;

        
        public static final int com_facebook_tooltip_blue_topnub = 0x7f080097;

        
        public static final int com_facebook_tooltip_blue_xout = 0x7f080098;

        
        public static final int common_full_open_on_phone = 0x7f080099;

        
        public static final int common_google_signin_btn_icon_dark = 0x7f08009a;

        
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f08009b;

        
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f08009c;

        
        public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f08009d;

        
        public static final int common_google_signin_btn_icon_disabled = 0x7f08009e;

        
        public static final int common_google_signin_btn_icon_light = 0x7f08009f;

        
        public static final int common_google_signin_btn_icon_light_focused = 0x7f0800a0;

        
        public static final int common_google_signin_btn_icon_light_normal = 0x7f0800a1;

        
        public static final int common_google_signin_btn_icon_light_normal_background = 0x7f0800a2;

        
        public static final int common_google_signin_btn_text_dark = 0x7f0800a3;

        
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0800a4;

        
        public static final int common_google_signin_btn_text_dark_normal = 0x7f0800a5;

        
        public static final int common_google_signin_btn_text_dark_normal_background = 0x7f0800a6;

        
        public static final int common_google_signin_btn_text_disabled = 0x7f0800a7;

        
        public static final int common_google_signin_btn_text_light = 0x7f0800a8;

        
        public static final int common_google_signin_btn_text_light_focused = 0x7f0800a9;

        
        public static final int common_google_signin_btn_text_light_normal = 0x7f0800aa;

        
        public static final int common_google_signin_btn_text_light_normal_background = 0x7f0800ab;

        
        public static final int design_bottom_navigation_item_background = 0x7f0800b4;

        
        public static final int design_fab_background = 0x7f0800b5;

        
        public static final int design_ic_visibility = 0x7f0800b6;

        
        public static final int design_ic_visibility_off = 0x7f0800b7;

        
        public static final int design_password_eye = 0x7f0800b8;

        
        public static final int design_snackbar_background = 0x7f0800b9;

        
        public static final int googleg_disabled_color_18 = 0x7f0800c9;

        
        public static final int googleg_standard_color_18 = 0x7f0800ca;

        
        /**
         * ResizeTransformation decodes this drawable when scaling a downloaded bitmap fails.
         * Changing its value changes which image users see in that case.
         */
        public static final int icon_product_no_image = 0x7f0800e4;

        
        public static final int intercom_article_reaction_background = 0x7f0800eb;

        
        public static final int intercom_article_title_bar_background = 0x7f0800ec;

        
        public static final int intercom_back = 0x7f0800ed;

        
        public static final int intercom_border = 0x7f0800ee;

        
        public static final int intercom_bottom_shadow = 0x7f0800ef;

        
        public static final int intercom_bubble_background = 0x7f0800f0;

        
        public static final int intercom_chat_bubble = 0x7f0800f1;

        
        public static final int intercom_chat_icon = 0x7f0800f2;

        
        public static final int intercom_circular_shadow = 0x7f0800f3;

        
        public static final int intercom_close = 0x7f0800f4;

        
        public static final int intercom_compose = 0x7f0800f5;

        
        public static final int intercom_composer_circular_ripple = 0x7f0800f6;

        
        public static final int intercom_composer_close_icon = 0x7f0800f7;

        
        public static final int intercom_composer_dark_circle = 0x7f0800f8;

        
        public static final int intercom_composer_gallery_expand = 0x7f0800f9;

        
        public static final int intercom_composer_ic_send = 0x7f0800fa;

        
        public static final int intercom_composer_progress_wheel = 0x7f0800fb;

        
        public static final int intercom_composer_send_background = 0x7f0800fc;

        
        public static final int intercom_composer_send_icon = 0x7f0800fd;

        
        public static final int intercom_composer_undo_icon = 0x7f0800fe;

        
        public static final int intercom_composer_white_circle = 0x7f0800ff;

        
        public static final int intercom_conversation_card_background = 0x7f080100;

        
        public static final int intercom_default_avatar_icon = 0x7f080101;

        
        public static final int intercom_empty_state_fade = 0x7f080102;

        
        public static final int intercom_error = 0x7f080103;

        
        public static final int intercom_expand_arrow = 0x7f080104;

        
        public static final int intercom_icn_attachment = 0x7f080105;

        
        public static final int intercom_icn_fb = 0x7f080106;

        
        public static final int intercom_icn_twitter = 0x7f080107;

        
        public static final int intercom_input_gallery = 0x7f080108;

        
        public static final int intercom_input_gif = 0x7f080109;

        
        public static final int intercom_input_text = 0x7f08010a;

        
        public static final int intercom_is_typing_grey_dot = 0x7f08010b;

        
        public static final int intercom_launcher_icon = 0x7f08010c;

        
        public static final int intercom_link_bg = 0x7f08010d;

        
        public static final int intercom_linkedin = 0x7f08010e;

        
        public static final int intercom_logo = 0x7f08010f;

        
        public static final int intercom_message_error = 0x7f080110;

        
        public static final int intercom_note_background = 0x7f080111;

        
        public static final int intercom_open_help_center = 0x7f080112;

        
        public static final int intercom_part_fade_bottom = 0x7f080113;

        
        public static final int intercom_play_arrow = 0x7f080114;

        
        public static final int intercom_post_gradient = 0x7f080115;

        
        public static final int intercom_preview_pill = 0x7f080116;

        
        public static final int intercom_progress_wheel = 0x7f080117;

        
        public static final int intercom_push_icon = 0x7f080118;

        
        public static final int intercom_rounded_image_preview = 0x7f080119;

        
        public static final int intercom_rounded_rect = 0x7f08011a;

        
        public static final int intercom_rounded_toast = 0x7f08011b;

        
        public static final int intercom_search_icon = 0x7f08011c;

        
        public static final int intercom_search_rect = 0x7f08011d;

        
        public static final int intercom_shadow = 0x7f08011e;

        
        public static final int intercom_snooze = 0x7f08011f;

        
        public static final int intercom_solid_circle = 0x7f080120;

        
        public static final int intercom_top_shadow = 0x7f080121;

        
        public static final int intercom_twitter = 0x7f080122;

        
        public static final int intercom_unread_dot = 0x7f080123;

        
        public static final int intercom_video_thumbnail_fallback = 0x7f080124;

        
        public static final int intercom_white_cursor = 0x7f080125;

        
        public static final int messenger_bubble_large_blue = 0x7f080138;

        
        public static final int messenger_bubble_large_white = 0x7f080139;

        
        public static final int messenger_bubble_small_blue = 0x7f08013a;

        
        public static final int messenger_bubble_small_white = 0x7f08013b;

        
        public static final int messenger_button_blue_bg_round = 0x7f08013c;

        
        public static final int messenger_button_blue_bg_selector = 0x7f08013d;

        
        public static final int messenger_button_send_round_shadow = 0x7f08013e;

        
        public static final int messenger_button_white_bg_round = 0x7f08013f;

        
        public static final int messenger_button_white_bg_selector = 0x7f080140;

        
        public static final int navigation_empty_icon = 0x7f080146;

        
        public static final int notification_action_background = 0x7f080148;

        
        public static final int notification_bg = 0x7f080149;

        
        public static final int notification_bg_low = 0x7f08014a;

        
        public static final int notification_bg_low_normal = 0x7f08014b;

        
        public static final int notification_bg_low_pressed = 0x7f08014c;

        
        public static final int notification_bg_normal = 0x7f08014d;

        
        public static final int notification_bg_normal_pressed = 0x7f08014e;

        
        public static final int notification_icon_background = 0x7f08014f;

        
        public static final int notification_template_icon_bg = 0x7f080150;

        
        public static final int notification_template_icon_low_bg = 0x7f080151;

        
        public static final int notification_tile_bg = 0x7f080152;

        
        public static final int notify_panel_notification_icon_bg = 0x7f080153;

        
        public static final int tooltip_frame_dark = 0x7f080183;

        
        public static final int tooltip_frame_light = 0x7f080184;
    }
}
