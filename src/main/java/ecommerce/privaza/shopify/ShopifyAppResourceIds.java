/*
 * Maps names to int values in two nested holder classes, one of dimension-named fields and one of
 * string-named fields, plus a `string` subclass that exposes the string-named set under a second
 * name. Nothing here runs: each field is a public static final int set from a literal, so each is
 * a compile-time constant that the compiler copies into the code that reads it. Because of that
 * copying, a changed value here reaches callers only after they are recompiled, and the constants
 * can serve as switch case labels. Callers read the fields directly, either through a holder class
 * or through `string`, so there is no state, instance or call order to manage.
 */
package ecommerce.privaza.shopify;

/**
 * Final, so it can't be extended; it only groups the nested classes, and since every field in them
 * is static, reading a value never needs an instance of this class or of any nested class.
 */
public final class ShopifyAppResourceIds {

    /**
     * Final holder whose fields are declared in strictly rising value order, from 2131165184 at
     * the top to 2131165478 at the bottom. The values are not contiguous, so a field's value can't
     * be worked out from its position in the list.
     */
    public static final class ShopifyDimenResourceIds {
        /**
         * Lowest value in this class. The next 75 fields each add one, up to
         * activity_vertical_margin at 2131165259, so this opening run is unbroken: 2131165184 + 75
         * = 2131165259.
         */
        public static final int abc_action_bar_content_inset_material = 2131165184;
        /**
         * One above the field before it (2131165184 + 1 = 2131165185). The two names differ only
         * in their last word, so a caller that writes the wrong one still compiles and gets the
         * neighbouring number.
         */
        public static final int abc_action_bar_content_inset_with_nav = 2131165185;
        public static final int abc_action_bar_default_height_material = 2131165186;
        public static final int abc_action_bar_default_padding_end_material = 2131165187;
        public static final int abc_action_bar_default_padding_start_material = 2131165188;
        public static final int abc_action_bar_elevation_material = 2131165189;
        public static final int abc_action_bar_icon_vertical_padding_material = 2131165190;
        public static final int abc_action_bar_overflow_padding_end_material = 2131165191;
        public static final int abc_action_bar_overflow_padding_start_material = 2131165192;
        public static final int abc_action_bar_progress_bar_size = 2131165193;
        public static final int abc_action_bar_stacked_max_height = 2131165194;
        public static final int abc_action_bar_stacked_tab_max_width = 2131165195;
        public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165196;
        public static final int abc_action_bar_subtitle_top_margin_material = 2131165197;
        public static final int abc_action_button_min_height_material = 2131165198;
        public static final int abc_action_button_min_width_material = 2131165199;
        public static final int abc_action_button_min_width_overflow_material = 2131165200;
        public static final int abc_alert_dialog_button_bar_height = 2131165201;
        public static final int abc_button_inset_horizontal_material = 2131165202;
        public static final int abc_button_inset_vertical_material = 2131165203;
        public static final int abc_button_padding_horizontal_material = 2131165204;
        public static final int abc_button_padding_vertical_material = 2131165205;
        public static final int abc_cascading_menus_min_smallest_width = 2131165206;
        /**
         * The only mixed-case name in this class. Java names are case-sensitive, so a reference
         * has to match the capital D exactly or it will not compile.
         */
        public static final int abc_config_prefDialogWidth = 2131165207;
        public static final int abc_control_corner_material = 2131165208;
        public static final int abc_control_inset_material = 2131165209;
        public static final int abc_control_padding_material = 2131165210;
        public static final int abc_dialog_fixed_height_major = 2131165211;
        public static final int abc_dialog_fixed_height_minor = 2131165212;
        public static final int abc_dialog_fixed_width_major = 2131165213;
        public static final int abc_dialog_fixed_width_minor = 2131165214;
        public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165215;
        public static final int abc_dialog_list_padding_top_no_title = 2131165216;
        public static final int abc_dialog_min_width_major = 2131165217;
        public static final int abc_dialog_min_width_minor = 2131165218;
        public static final int abc_dialog_padding_material = 2131165219;
        public static final int abc_dialog_padding_top_material = 2131165220;
        public static final int abc_dialog_title_divider_material = 2131165221;
        /**
         * Though the name speaks of alpha, the field is an int id like its neighbours and holds
         * only 2131165222, not a fraction. The same holds for the size, height, width and radius
         * names throughout this class.
         */
        public static final int abc_disabled_alpha_material_dark = 2131165222;
        public static final int abc_disabled_alpha_material_light = 2131165223;
        public static final int abc_dropdownitem_icon_width = 2131165224;
        public static final int abc_dropdownitem_text_padding_left = 2131165225;
        public static final int abc_dropdownitem_text_padding_right = 2131165226;
        public static final int abc_edit_text_inset_bottom_material = 2131165227;
        public static final int abc_edit_text_inset_horizontal_material = 2131165228;
        public static final int abc_edit_text_inset_top_material = 2131165229;
        /**
         * Holds the id 2131165230, not a depth amount; names describing a measurement say nothing
         * about the number stored here.
         */
        public static final int abc_floating_window_z = 2131165230;
        public static final int abc_list_item_padding_horizontal_material = 2131165231;
        public static final int abc_panel_menu_list_width = 2131165232;
        public static final int abc_progress_bar_height_material = 2131165233;
        public static final int abc_search_view_preferred_height = 2131165234;
        public static final int abc_search_view_preferred_width = 2131165235;
        public static final int abc_seekbar_track_background_height_material = 2131165236;
        public static final int abc_seekbar_track_progress_height_material = 2131165237;
        public static final int abc_select_dialog_padding_start_material = 2131165238;
        public static final int abc_switch_padding = 2131165239;
        public static final int abc_text_size_body_1_material = 2131165240;
        public static final int abc_text_size_body_2_material = 2131165241;
        public static final int abc_text_size_button_material = 2131165242;
        public static final int abc_text_size_caption_material = 2131165243;
        public static final int abc_text_size_display_1_material = 2131165244;
        public static final int abc_text_size_display_2_material = 2131165245;
        public static final int abc_text_size_display_3_material = 2131165246;
        public static final int abc_text_size_display_4_material = 2131165247;
        public static final int abc_text_size_headline_material = 2131165248;
        public static final int abc_text_size_large_material = 2131165249;
        public static final int abc_text_size_medium_material = 2131165250;
        public static final int abc_text_size_menu_header_material = 2131165251;
        public static final int abc_text_size_menu_material = 2131165252;
        public static final int abc_text_size_small_material = 2131165253;
        public static final int abc_text_size_subhead_material = 2131165254;
        public static final int abc_text_size_subtitle_material_toolbar = 2131165255;
        public static final int abc_text_size_title_material = 2131165256;
        public static final int abc_text_size_title_material_toolbar = 2131165257;
        /**
         * The two margin fields carry no shared prefix, unlike the blocks around them, and close
         * the unbroken run that starts at 2131165184.
         */
        public static final int activity_horizontal_margin = 2131165258;
        public static final int activity_vertical_margin = 2131165259;
        /**
         * The value jumps by 7 here (2131165266 − 2131165259), so the six numbers in between
         * belong to no field of this class.
         */
        public static final int banner_circular_indicator = 2131165266;
        public static final int banner_circular_indicator_radius = 2131165267;
        public static final int cardview_compat_inset_shadow = 2131165268;
        public static final int cardview_default_elevation = 2131165269;
        public static final int cardview_default_radius = 2131165270;
        /**
         * Jumps by 2 from cardview_default_radius at 2131165270. From here, the fields sharing
         * this prefix run one apart up to 2131165287, sixteen fields in all.
         */
        public static final int com_facebook_auth_dialog_corner_radius = 2131165272;
        public static final int com_facebook_auth_dialog_corner_radius_oversized = 2131165273;
        public static final int com_facebook_button_corner_radius = 2131165274;
        public static final int com_facebook_button_login_corner_radius = 2131165275;
        public static final int com_facebook_likeboxcountview_border_radius = 2131165276;
        public static final int com_facebook_likeboxcountview_border_width = 2131165277;
        public static final int com_facebook_likeboxcountview_caret_height = 2131165278;
        public static final int com_facebook_likeboxcountview_caret_width = 2131165279;
        public static final int com_facebook_likeboxcountview_text_padding = 2131165280;
        public static final int com_facebook_likeboxcountview_text_size = 2131165281;
        public static final int com_facebook_likeview_edge_padding = 2131165282;
        public static final int com_facebook_likeview_internal_padding = 2131165283;
        public static final int com_facebook_likeview_text_size = 2131165284;
        /**
         * The three preset sizes are ordered large, normal, small, which is name order and not
         * size order; their values 2131165285, 2131165286 and 2131165287 follow that same name
         * order.
         */
        public static final int com_facebook_profilepictureview_preset_size_large = 2131165285;
        public static final int com_facebook_profilepictureview_preset_size_normal = 2131165286;
        public static final int com_facebook_profilepictureview_preset_size_small = 2131165287;
        /**
         * The compat_ fields continue directly from 2131165288 to 2131165292 with no jump after
         * the previous prefix, because the values here follow declaration order rather than prefix
         * boundaries.
         */
        public static final int compat_button_inset_horizontal_material = 2131165288;
        public static final int compat_button_inset_vertical_material = 2131165289;
        public static final int compat_button_padding_horizontal_material = 2131165290;
        public static final int compat_button_padding_vertical_material = 2131165291;
        public static final int compat_control_corner_material = 2131165292;
        /**
         * Jumps by 15 from compat_control_corner_material (2131165307 − 2131165292). An unbroken
         * run of 44 fields follows, ending at fav_item_divider with 2131165350.
         */
        public static final int design_appbar_elevation = 2131165307;
        public static final int design_bottom_navigation_active_item_max_width = 2131165308;
        public static final int design_bottom_navigation_active_text_size = 2131165309;
        public static final int design_bottom_navigation_elevation = 2131165310;
        public static final int design_bottom_navigation_height = 2131165311;
        public static final int design_bottom_navigation_item_max_width = 2131165312;
        public static final int design_bottom_navigation_item_min_width = 2131165313;
        public static final int design_bottom_navigation_margin = 2131165314;
        public static final int design_bottom_navigation_shadow_height = 2131165315;
        public static final int design_bottom_navigation_text_size = 2131165316;
        public static final int design_bottom_sheet_modal_elevation = 2131165317;
        public static final int design_bottom_sheet_peek_height_min = 2131165318;
        public static final int design_fab_border_width = 2131165319;
        public static final int design_fab_elevation = 2131165320;
        public static final int design_fab_image_size = 2131165321;
        public static final int design_fab_size_mini = 2131165322;
        public static final int design_fab_size_normal = 2131165323;
        public static final int design_fab_translation_z_pressed = 2131165324;
        public static final int design_navigation_elevation = 2131165325;
        public static final int design_navigation_icon_padding = 2131165326;
        public static final int design_navigation_icon_size = 2131165327;
        public static final int design_navigation_max_width = 2131165328;
        public static final int design_navigation_padding_bottom = 2131165329;
        public static final int design_navigation_separator_vertical_padding = 2131165330;
        public static final int design_snackbar_action_inline_max_width = 2131165331;
        public static final int design_snackbar_background_corner_radius = 2131165332;
        public static final int design_snackbar_elevation = 2131165333;
        public static final int design_snackbar_extra_spacing_horizontal = 2131165334;
        public static final int design_snackbar_max_width = 2131165335;
        public static final int design_snackbar_min_width = 2131165336;
        public static final int design_snackbar_padding_horizontal = 2131165337;
        public static final int design_snackbar_padding_vertical = 2131165338;
        /**
         * One above design_snackbar_padding_vertical (2131165338 + 1 = 2131165339). The digits in
         * the name are simply part of the identifier.
         */
        public static final int design_snackbar_padding_vertical_2lines = 2131165339;
        public static final int design_snackbar_text_size = 2131165340;
        public static final int design_tab_max_width = 2131165341;
        public static final int design_tab_scrollable_min_width = 2131165342;
        public static final int design_tab_text_size = 2131165343;
        public static final int design_tab_text_size_2line = 2131165344;
        /**
         * Shares its name tail with abc_disabled_alpha_material_dark but holds 2131165345 instead
         * of 2131165222. The two are separate fields, so the prefix a caller writes decides which
         * number it gets.
         */
        public static final int disabled_alpha_material_dark = 2131165345;
        public static final int disabled_alpha_material_light = 2131165346;
        public static final int fastscroll_default_thickness = 2131165347;
        public static final int fastscroll_margin = 2131165348;
        public static final int fastscroll_minimum_range = 2131165349;
        public static final int fav_item_divider = 2131165350;
        /**
         * Jumps by 6 from fav_item_divider at 2131165350. The next seven fields run one apart, up
         * to 2131165362.
         */
        public static final int highlight_alpha_material_colored = 2131165356;
        public static final int highlight_alpha_material_dark = 2131165357;
        public static final int highlight_alpha_material_light = 2131165358;
        public static final int hint_alpha_material_dark = 2131165359;
        public static final int hint_alpha_material_light = 2131165360;
        public static final int hint_pressed_alpha_material_dark = 2131165361;
        public static final int hint_pressed_alpha_material_light = 2131165362;
        /**
         * Jumps by 2 from hint_pressed_alpha_material_light at 2131165362, so 2131165363 belongs
         * to no field here.
         */
        public static final int home_layout_2_margin_bottom = 2131165364;
        public static final int home_page_item_height = 2131165365;
        /**
         * Jumps by 2 again from home_page_item_height at 2131165365. An unbroken run of 72 fields
         * starts here and ends at item_touch_helper_swipe_escape_velocity with 2131165438.
         */
        public static final int intercom_app_bar_shadow_height = 2131165367;
        public static final int intercom_article_dismiss_button_margin_bottom = 2131165368;
        public static final int intercom_article_dismiss_button_margin_top = 2131165369;
        public static final int intercom_article_margin_top = 2131165370;
        public static final int intercom_avatar_size = 2131165371;
        public static final int intercom_bottom_padding = 2131165372;
        public static final int intercom_cell_content_padding = 2131165373;
        public static final int intercom_cell_horizontal_padding = 2131165374;
        public static final int intercom_cell_padding_bottom = 2131165375;
        public static final int intercom_cell_padding_top = 2131165376;
        public static final int intercom_chat_bubble_bottom_margin = 2131165377;
        public static final int intercom_chat_full_top_margin = 2131165378;
        public static final int intercom_chat_head_bottom_margin = 2131165379;
        public static final int intercom_chat_overlay_padding_right = 2131165380;
        public static final int intercom_chat_overlay_text_margin_left = 2131165381;
        public static final int intercom_chat_overlay_text_padding_left = 2131165382;
        public static final int intercom_chat_overlay_text_padding_right = 2131165383;
        public static final int intercom_chat_overlay_width = 2131165384;
        public static final int intercom_composer_activity_margin = 2131165385;
        public static final int intercom_composer_article_lightbox_horizontal_padding = 2131165386;
        public static final int intercom_composer_article_lightbox_vertical_padding = 2131165387;
        public static final int intercom_composer_editable_text_input_option_padding = 2131165388;
        public static final int intercom_composer_editable_text_input_option_padding_bottom = 2131165389;
        public static final int intercom_composer_fab = 2131165390;
        public static final int intercom_composer_height = 2131165391;
        public static final int intercom_composer_icon_bar_height = 2131165392;
        public static final int intercom_composer_icon_bar_left_spacing = 2131165393;
        public static final int intercom_composer_keyboard_landscape_height = 2131165394;
        public static final int intercom_composer_keyboard_portrait_height = 2131165395;
        public static final int intercom_composer_lightbox_padding = 2131165396;
        public static final int intercom_composer_send_button_fading_background_width = 2131165397;
        public static final int intercom_composer_shadow_height = 2131165398;
        public static final int intercom_composer_toolbar_content_offset = 2131165399;
        public static final int intercom_composer_toolbar_height = 2131165400;
        public static final int intercom_composer_toolbar_with_status_bar_height = 2131165401;
        public static final int intercom_container_card_avatar_size = 2131165402;
        public static final int intercom_conversation_rating_size = 2131165403;
        public static final int intercom_conversation_row_icon_spacer = 2131165404;
        public static final int intercom_conversation_row_margin = 2131165405;
        public static final int intercom_group_conversations_banner_padding = 2131165406;
        public static final int intercom_image_rounded_corners = 2131165407;
        public static final int intercom_inbox_row_height = 2131165408;
        public static final int intercom_launcher_height = 2131165409;
        public static final int intercom_launcher_padding_bottom = 2131165410;
        public static final int intercom_launcher_padding_right = 2131165411;
        public static final int intercom_link_height = 2131165412;
        public static final int intercom_link_padding = 2131165413;
        public static final int intercom_link_reaction_height = 2131165414;
        public static final int intercom_list_indentation = 2131165415;
        public static final int intercom_local_image_upload_size = 2131165416;
        public static final int intercom_note_cell_padding = 2131165417;
        public static final int intercom_note_layout_margin = 2131165418;
        public static final int intercom_notification_preview_height = 2131165419;
        public static final int intercom_office_hours_height = 2131165420;
        public static final int intercom_overlay_pill_bottom_margin = 2131165421;
        public static final int intercom_post_cell_padding = 2131165422;
        public static final int intercom_preview_chathead_avatar_diameter = 2131165423;
        public static final int intercom_reaction_offset = 2131165424;
        public static final int intercom_reaction_size = 2131165425;
        public static final int intercom_social_button_dimen = 2131165426;
        public static final int intercom_team_profile_translation_y = 2131165427;
        public static final int intercom_teammate_active_state_size = 2131165428;
        public static final int intercom_teammate_avatar_size = 2131165429;
        public static final int intercom_teammate_avatar_size_with_boarder = 2131165430;
        public static final int intercom_toolbar_height = 2131165431;
        public static final int intercom_toolbar_image_background_alpha = 2131165432;
        /**
         * Like the other names that read as fractions, both percentage fields hold ids: 2131165433
         * and 2131165434. They differ by one and carry no ratio between them.
         */
        public static final int intercom_two_pane_conversation_percentage = 2131165433;
        public static final int intercom_two_pane_inbox_percentage = 2131165434;
        /**
         * Sits inside the unbroken run at 2131165435. Having no prefix does not change its place
         * in the value order.
         */
        public static final int item_margin = 2131165435;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165436;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165437;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165438;
        /**
         * Jumps by 6 from 2131165438. The 15 notification_ fields then run one apart, up to
         * notification_top_pad_large_text at 2131165458.
         */
        public static final int notification_action_icon_size = 2131165444;
        public static final int notification_action_text_size = 2131165445;
        public static final int notification_big_circle_margin = 2131165446;
        public static final int notification_content_margin_start = 2131165447;
        public static final int notification_large_icon_height = 2131165448;
        public static final int notification_large_icon_width = 2131165449;
        public static final int notification_main_column_padding_top = 2131165450;
        public static final int notification_media_narrow_margin = 2131165451;
        public static final int notification_right_icon_size = 2131165452;
        public static final int notification_right_side_padding_top = 2131165453;
        public static final int notification_small_icon_background_padding = 2131165454;
        public static final int notification_small_icon_size_as_large = 2131165455;
        public static final int notification_subtext_size = 2131165456;
        public static final int notification_top_pad = 2131165457;
        public static final int notification_top_pad_large_text = 2131165458;
        /**
         * Jumps by 2 from 2131165458, and this field stands alone between two jumps.
         */
        public static final int pdp_img_height = 2131165460;
        /**
         * Jumps by 11 from pdp_img_height (2131165471 − 2131165460). The last eight fields run one
         * apart.
         */
        public static final int tooltip_corner_radius = 2131165471;
        public static final int tooltip_horizontal_padding = 2131165472;
        public static final int tooltip_margin = 2131165473;
        public static final int tooltip_precise_anchor_extra_offset = 2131165474;
        public static final int tooltip_precise_anchor_threshold = 2131165475;
        public static final int tooltip_vertical_padding = 2131165476;
        public static final int tooltip_y_offset_non_touch = 2131165477;
        /**
         * Highest value in this class, 2131165478, so the class spans 294 numbers above
         * 2131165184. It is still far below the lowest value in the string holder, 2131755008, so
         * no dimension value can equal a string value.
         */
        public static final int tooltip_y_offset_touch = 2131165478;


    }

    /**
     * Unlike the dimension holder, this class is not final, and the `string` subclass at the end
     * of the outer class relies on that to extend it. Static fields are inherited, so string.cart
     * names the same constant 2131755181 as ShopifyStringResourceIds.cart. The fields above
     * abc_action_bar_home_description are not in value order.
     */
    public static class ShopifyStringResourceIds {
        /**
         * cart is 2131755181, and cartValid, declared much further down, is 2131755182. Declaring
         * the opening fields out of value order is allowed because each is its own literal with no
         * reference to another field.
         */
        public static final int cart = 2131755181;
        /**
         * Discount and discount are different fields because Java names are case-sensitive.
         * Discount is 2131755008, the lowest value in this class, while discount is 2131755361, so
         * writing the wrong case compiles and yields the other id.
         */
        public static final int Discount= 2131755008;
        /**
         * Two above Discount (2131755008 + 2 = 2131755010). Ok, declared far below at 2131755009,
         * holds the number between them.
         */
        public static final int What_New = 2131755010;

        /**
         * The address_ fields use 2131755103 to 2131755112, and other fields fill the numbers
         * between them. For example, address_list, declared in the later run, holds 2131755104,
         * and address holds 2131755101.
         */
        public static final int address_add_message = 2131755103;
        public static final int address_model = 2131755106;
        public static final int address_remove_msg = 2131755107;
        public static final int address_unable_add_message= 2131755109;
        public static final int address_unable_remove_msg = 2131755110;
        public static final int address_unable_update_msg = 2131755111;
        public static final int address_update_msg = 2131755112;



        public static final int avail_soting_type_list =2131755145;


        /**
         * The two bundle_ fields here hold 2131755168 and 2131755169. They follow directly after
         * bundle_info and bundle_more (2131755166 and 2131755167), which are declared in the later
         * run.
         */
        public static final int bundle_page_container = 2131755168;
        public static final int bundle_pdp_desc = 2131755169;



        /**
         * Sits between cart_item at 2131755186 and cart_product_validate_fail_message at
         * 2131755190. Related cart fields are spread across the class but share a narrow number
         * band.
         */
        public static final int cart_order_details = 2131755187;




        /**
         * Four validation-named fields hold four different values: cartValid 2131755182,
         * cart_product_validate_fail_message 2131755190, cart_valiaton_failed 2131755193 and this
         * one at 2131755194. Similar names are no guide to which one a caller needs.
         */
        public static final int cart_validate_fail_message = 2131755194;


        /**
         * The category-named fields are scattered through the class but sit close together in
         * value. category is 2131755198, this one 2131755201, category_main_menu 2131755204 and
         * categorymodel 2131755215.
         */
        public static final int category_custom_categories = 2131755201;



        /**
         * Four fields about connectivity are separate ids: check_internet 2131755219,
         * internet_unavailble 2131755550, no_internet 2131755688 and tag_no_internet 2131756126.
         * Swapping one for another compiles without complaint.
         */
        public static final int check_internet = 2131755219;
        public static final int checkout_backpress = 2131755221;
        /**
         * cities, countries and states are each independent constants (2131755228, 2131755317,
         * 2131755953). country_list, two above countries at 2131755319, is another separate field.
         */
        public static final int cities = 2131755228;


        /**
         * The config_shop_ fields form the unbroken run 2131755299 to 2131755303, but they are
         * declared in three different places: cart here, categories and more further down, and
         * home and profile in the later run.
         */
        public static final int config_shop_cart = 2131755299;



        /**
         * 2131755310 and 2131755311 sit just above confirm_noted_bank_details at 2131755309, which
         * is declared in the later run.
         */
        public static final int contact_address = 2131755310;
        public static final int contact_number = 2131755311;



        public static final int countries = 2131755317;






        /**
         * From 2131755336 to 2131755341, six consecutive values are split across this line,
         * customer_account, customer_details and three fields in the later run (custom_collection,
         * customer_account_detail_fail, customtabview).
         */
        public static final int custom_banner_response = 2131755336;
        public static final int customer_account = 2131755338;






        public static final int customer_details = 2131755340;



        public static final int delivery_time_slots = 2131755354;



        /**
         * discount (2131755361) and discount_model (2131755362, declared in the later run) are
         * adjacent in value, but neither is related to the capitalised Discount at the top.
         */
        public static final int discount = 2131755361;



        /**
         * The four encode_ fields run one apart, 2131755371 to 2131755374, directly above
         * enable_camera_permission at 2131755370.
         */
        public static final int encode_collection_id = 2131755371;
        public static final int encode_customer_id = 2131755372;
        public static final int encode_product_id = 2131755373;
        public static final int encode_product_variant = 2131755374;



        public static final int filter = 2131755404;





        /**
         * The get_ run uses 2131755418 to 2131755420. get_banners, one below at 2131755417, is
         * declared in the later run.
         */
        public static final int get_featured_title = 2131755418;
        public static final int get_url = 2131755419;
        public static final int get_view_type = 2131755420;






        /**
         * Sits between get_view_type (2131755420) and guest_email (2131755423) in value, but it is
         * declared apart from both.
         */
        public static final int graph_ql_http_fail = 2131755422;



        /**
         * The three guest_ fields run one apart, 2131755423 to 2131755425. The last one, despite
         * its name ending in json, is an int like the rest.
         */
        public static final int guest_email = 2131755423;
        public static final int guest_login = 2131755424;
        public static final int guest_login_form_json = 2131755425;




        /**
         * has_discount_coupon and has_gift_card take 2131755428 and 2131755429.
         * has_camera_permission, one below at 2131755427, is declared in the later run.
         */
        public static final int has_discount_coupon = 2131755428;
        public static final int has_gift_card = 2131755429;




        /**
         * high_to_low (2131755437) and low_to_high (2131755593) are far apart numerically.
         * Sort-related constants carry no numeric relation to each other.
         */
        public static final int high_to_low = 2131755437;




        /**
         * The two cached-list fields (2131755440, 2131755441) are followed in value by home_tab at
         * 2131755442 and hours at 2131755443.
         */
        public static final int home_product_cached_list_is_featured = 2131755440;
        public static final int home_product_cached_list_json = 2131755441;
        public static final int home_tab = 2131755442;



        public static final int init = 2131755456;







        public static final int integrations = 2131755462;





        /**
         * One below is_contact_us (2131755551), so this field and the is_ fields that follow share
         * one band of values.
         */
        public static final int internet_unavailble = 2131755550;
        /**
         * The values 2131755551 to 2131755560 are held by ten is_ fields declared in three places.
         * is_guest_login (2131755553) and is_help_showed (2131755554) are the two declared further
         * down. Names that read as yes/no flags still hold ints here.
         */
        public static final int is_contact_us = 2131755551;
        public static final int is_desc_url = 2131755552;
        /**
         * Declared before is_login_btn_req although its value, 2131755556, is one higher.
         * Declaration order has no effect on compile-time constants.
         */
        public static final int is_more_section = 2131755556;


        public static final int is_login_btn_req = 2131755555;
        public static final int is_myaccount_avail = 2131755557;

        public static final int is_pagination = 2131755558;
        public static final int is_show_your_love = 2131755559;
        /**
         * Top of the is_ band at 2131755560, so the ten is_ values span exactly 2131755560 −
         * 2131755551 + 1 = 10 numbers.
         */
        public static final int is_user_loged_in = 2131755560;
        /**
         * json_key_show_out_of_stock_products, declared beside the show_ fields, holds 2131755567,
         * one below this value.
         */
        public static final int keywords = 2131755568;


        /**
         * line_item_model, declared further down, holds 2131755578, one below list.
         */
        public static final int list = 2131755579;
        public static final int login = 2131755585;
        public static final int login_success = 2131755588;
        public static final int low_to_high = 2131755593;

        /**
         * One below menu_type_1 at 2131755598, although the two are declared far apart.
         */
        public static final int max_request_limit_exceeded = 2131755597;

        public static final int message = 2131755607;


        /**
         * more_page at 2131755616 sits between more (2131755614) and more_page_title (2131755617).
         * more_tab, at 2131755618, is a fourth separate field.
         */
        public static final int more_page = 2131755616;


        public static final int msg_forgot_pass_api_success = 2131755634;
        public static final int msg_reset_password_invalid_account = 2131755649;

        public static final int my_address_edit_avail = 2131755662;
        public static final int my_address_remove_avail = 2131755663;


        public static final int no_link = 2131755689;



        /**
         * no_quantity (2131755693) is declared before no_prod_for_category (2131755691).
         * no_prod_for_filter, at 2131755692 in the later run, holds the value between them.
         */
        public static final int no_quantity = 2131755693;
        public static final int no_prod_for_category = 2131755691;

        /**
         * The order_ fields hold 2131755721, 2131755722, 2131755723 and 2131755735.
         * order_not_accepted_error, declared further down, holds 2131755726 inside that span.
         */
        public static final int order_history = 2131755721;
        public static final int order_id = 2131755722;
        public static final int order_list = 2131755723;
        public static final int order_total = 2131755735;

        /**
         * The only camel-case name in this block; a reference must match the capital S exactly.
         * others_web, declared further down, holds 2131755739, one below.
         */
        public static final int outOfStock = 2131755740;

        /**
         * Between param (2131755742) and password_toggle_content_description (2131755744), both
         * declared in the later run.
         */
        public static final int password = 2131755743;

        /**
         * payment_fail (2131755751) is declared above payment_due (2131755750), so reading the
         * declarations top to bottom does not give ascending values.
         */
        public static final int payment_fail = 2131755751;
        public static final int payment_due = 2131755750;
        public static final int payment_success = 2131755755;

        /**
         * product is 2131755817. The product_action_ fields, declared in the later run, hold
         * 2131755818 to 2131755820, and the product_actions fields continue from 2131755821 to
         * 2131755824.
         */
        public static final int product = 2131755817;
        public static final int product_actions = 2131755821;
        public static final int product_actions_home = 2131755822;
        public static final int product_actions_plp = 2131755823;
        public static final int product_actions_search = 2131755824;
        /**
         * The two currency-format fields hold 2131755805 and 2131755806. popular_product_end_error
         * follows at 2131755807.
         */
        public static final int plobal_currency_format = 2131755805;
        public static final int plobal_currency_format_integer = 2131755806;
        public static final int product_fetch_fail = 2131755829;
        public static final int product_list = 2131755833;

        /**
         * register (2131755858) and register_form_json (2131755860) surround register_confirm_pass
         * at 2131755859. register_success (2131755862) sits just below register_tos at 2131755863.
         */
        public static final int register = 2131755858;
        public static final int register_success = 2131755862;
        public static final int register_form_json = 2131755860;

        /**
         * remove (2131755865) and remove_from_wishlist (2131755866) are adjacent; required follows
         * at 2131755867.
         */
        public static final int remove = 2131755865;
        public static final int required = 2131755867;

        public static final int search = 2131755888;

        /**
         * One above select_varient (2131755902), which is declared in the later run.
         */
        public static final int send_remove_from_cart_analytics = 2131755903;

        /**
         * The shipping fields fill 2131755911 to 2131755918 between two declaration sites. For
         * example, shipping_charge_list at 2131755914 sits between shipping_charge_id (2131755913)
         * and shipping_charge_req (2131755915).
         */
        public static final int shipping_charge = 2131755912;
        public static final int shipping_charge_id = 2131755913;
        public static final int shipping_charge_req = 2131755915;
        public static final int shipping_invalid_msg = 2131755917;
        public static final int show_buy_now =2131755927;



        /**
         * One above session_expire at 2131755904. Names starting with set_ are still plain int
         * constants here, not setters.
         */
        public static final int set_shipping_charge = 2131755905;

        public static final int share_app = 2131755908;

        /**
         * The five show_out_of_stock fields are declared in the order account, plp, home, search,
         * pdp. Their values run 931, 934, 932, 935, 933 above 2131755000, so value order is
         * account, home, pdp, plp, search.
         */
        public static final int show_out_of_stock_products_account = 2131755931;
        public static final int show_out_of_stock_products_plp = 2131755934;
        public static final int show_out_of_stock_products_home = 2131755932;
        public static final int show_out_of_stock_products_search = 2131755935;
        public static final int show_out_of_stock_products_pdp = 2131755933;
        /**
         * Declared with the show_ fields but holds 2131755567, nearly 400 below them, so it is not
         * part of their run.
         */
        public static final int json_key_show_out_of_stock_products = 2131755567;

        /**
         * smart_collection, declared in the later run, holds 2131755938, one above this field.
         */
        public static final int smart_banner_response = 2131755937;
        /**
         * The source_screen_ fields hold 2131755941, 2131755942, 2131755944 and 2131755945.
         * source_screen_other, declared in the later run, holds 2131755943 between them.
         */
        public static final int source_screen_account = 2131755941;
        public static final int source_screen_home = 2131755942;
        public static final int source_screen_plp = 2131755944;
        public static final int source_screen_search = 2131755945;

        /**
         * states (2131755953) and status (2131755954) are followed in value by
         * status_bar_notification_info_overflow at 2131755955.
         */
        public static final int states = 2131755953;
        public static final int status = 2131755954;
        /**
         * sub_categories (2131755957), sub_total (2131755958, later run) and sub_total_text
         * (2131755959) are consecutive.
         */
        public static final int sub_categories = 2131755957;
        public static final int sub_total_text = 2131755959;
        /**
         * The four tag_ fields here run from 2131755966 to 2131755969. tag_all_product_label
         * (2131755970) and tag_all_products (2131755971) continue the sequence from elsewhere in
         * the class.
         */
        public static final int tag_access_denied = 2131755966;
        public static final int tag_admin = 2131755967;
        public static final int tag_all_countries_api = 2131755968;
        public static final int tag_all_countries_response= 2131755969;
        /**
         * Declared among the tag_ fields but holds 2131755047, one above action_add_to_cart
         * (2131755046), so its neighbours by value are elsewhere.
         */
        public static final int action_add_to_favorite = 2131755047;

        /**
         * One above tag_analytics_about_us (2131755972). The tag_analytics_ names are split
         * between this block and the later run, and their values interleave.
         */
        public static final int tag_analytics_action = 2131755973;
        public static final int tag_analytics_cart = 2131755977;
        public static final int tag_analytics_feature_name = 2131755985;
        /**
         * tag_analytics_macro_action is 2131755990 and tag_analytics_macro_amount_used is
         * 2131755992. tag_analytics_macro_address, in the later run, holds 2131755991 between
         * them.
         */
        public static final int tag_analytics_macro_action = 2131755990;
        public static final int tag_analytics_macro_amount_used = 2131755992;
        public static final int tag_analytics_macro_balance = 2131755994;
        public static final int tag_analytics_macro_cart_amount = 2131756003;
        public static final int tag_analytics_macro_coupon_code_price = 2131756010;
        public static final int tag_analytics_macro_coupon_discount_price = 2131756011;
        public static final int tag_analytics_macro_cust_email = 2131756013;
        public static final int tag_analytics_macro_cust_id = 2131756014;
        public static final int tag_analytics_macro_cust_name = 2131756015;
        public static final int tag_analytics_macro_discount_code = 2131756016;
        public static final int tag_analytics_macro_ecom_platform = 2131756017;
        public static final int tag_analytics_macro_gift_card_code = 2131756020;
        public static final int tag_analytics_macro_gift_card_price = 2131756021;
        public static final int tag_analytics_macro_new_quantity = 2131756026;
        public static final int tag_analytics_macro_platform = 2131756032;
        public static final int tag_analytics_macro_previous_quantity = 2131756033;
        public static final int tag_analytics_macro_product_id = 2131756035;
        public static final int tag_analytics_macro_product_price = 2131756036;
        public static final int tag_analytics_macro_product_title = 2131756037;
        public static final int tag_analytics_macro_quantity = 2131756039;
        public static final int tag_analytics_macro_source_screen = 2131756045;
        public static final int tag_analytics_macro_value_ecom_platform = 2131756050;
        public static final int tag_analytics_macro_value_platform = 2131756051;
        public static final int tag_analytics_macro_variant_id = 2131756052;
        public static final int tag_analytics_macro_variant_name = 2131756053;
        public static final int tag_analytics_more = 2131756055;
        public static final int tag_analytics_my_profile = 2131756056;
        public static final int tag_analytics_payment = 2131756058;
        public static final int tag_analytics_pdp = 2131756060;
        /**
         * Sits between tag_analytics_select_address (2131756066) and tag_analytics_shipping
         * (2131756068), both declared in the later run.
         */
        public static final int tag_analytics_send_ga = 2131756067;
        public static final int tag_apply = 2131756079;
        public static final int tag_banner_limit = 2131756080;
        /**
         * tag_buy_now (2131756081), action_buy_now (2131755054) and show_buy_now (2131755927) are
         * three distinct ids. tag_buy_now_model, one above at 2131756082, is a fourth.
         */
        public static final int tag_buy_now =2131756081;
        public static final int tag_buy_now_model = 2131756082;
        public static final int tag_cart_checkout_url = 2131756083;
        public static final int tag_code = 2131756091;
        public static final int tag_description = 2131756094;
        public static final int tag_discount_coupon = 2131756096;
        public static final int tag_displayShppingCharges = 2131756097;
        public static final int tag_favourites = 2131756099;
        public static final int tag_feature_collection_id = 2131756101;
        public static final int tag_feature_collection_sort_type = 2131756102;
        public static final int tag_feature_product_label = 2131756103;
        public static final int tag_featured_products = 2131756104;
        public static final int tag_gift_card = 2131756105;
        public static final int tag_info = 2131756108;
        public static final int tag_info_title = 2131756109;
        /**
         * The four tag_isNative fields run one apart, 2131756111 to 2131756114, just above
         * tag_intercom_analytics at 2131756110.
         */
        public static final int tag_isNativeBuyNow = 2131756111;
        public static final int tag_isNativeCheckout = 2131756112;
        public static final int tag_isNativeLogin = 2131756113;
        public static final int tag_isNativeMyProfile = 2131756114;
        public static final int tag_is_category = 2131756115;
        public static final int tag_is_category_banner = 2131756116;
        public static final int tag_is_from_buy_now = 2131756117;
        public static final int tag_is_nlevel_category = 2131756118;
        public static final int tag_mobile_discount = 2131756119;
        public static final int tag_model_json = 2131756120;
        public static final int tag_more = 2131756121;
        public static final int tag_moreInfoFromPDP = 2131756122;
        public static final int tag_more_title = 2131756123;
        public static final int tag_my_account_show = 2131756125;
        public static final int tag_no_internet = 2131756126;
        /**
         * Separate from is_pagination (2131755558); the two names share a word but hold unrelated
         * values.
         */
        public static final int tag_pagination = 2131756128;
        public static final int tag_payment_failure = 2131756129;
        public static final int tag_payment_options = 2131756131;
        public static final int tag_position = 2131756133;
        public static final int tag_privacy_url = 2131756134;
        public static final int tag_showContactUs = 2131756138;
        public static final int tag_showContactUs_title = 2131756139;
        public static final int tag_showTrackOrder = 2131756140;
        /**
         * Declared after tag_showTrackOrder (2131756140) but holds 2131756137. tag_promo_limit
         * (2131756135) and tag_screen_name (2131756136) fill the numbers just below it.
         */
        public static final int tag_shipping_rate = 2131756137;
        public static final int tag_promo_limit = 2131756135;
        public static final int tag_show_banner_images_on_home = 2131756141;
        public static final int tag_show_love = 2131756142;
        public static final int tag_show_love_title = 2131756143;
        public static final int tag_show_promo_images_on_home = 2131756144;
        /**
         * Holds 2131756150, which falls between tag_source_screen_my_orders (2131756149) and
         * tag_source_screen_orders (2131756151) in the later run.
         */
        public static final int tag_source_screen_my_profile = 2131756150;
        /**
         * The extra spaces before the literal have no effect; the value is 2131756154.
         */
        public static final int tag_tos_url =        2131756154;
        public static final int tag_update = 2131756159;
        public static final int tag_user_addresses = 2131756160;
        public static final int tax_title = 2131756162;
        /**
         * title is 2131756166, title_asc 2131756171 and title_desc 2131756178. title_checkout, in
         * the later run at 2131756176, falls between the last two.
         */
        public static final int title = 2131756166;
        public static final int title_payment_fail = 2131756191;
        public static final int title_shipping_charge = 2131756196;
        public static final int title_thank_you = 2131756198;
        /**
         * total_price and total_quantity are adjacent, at 2131756201 and 2131756202.
         */
        public static final int total_price = 2131756201;
        public static final int total_quantity = 2131756202;
        public static final int type = 2131756210;



        /**
         * Between verify_login (2131756225) and view_less (2131756227), both in the later run.
         */
        public static final int version_liquid = 2131756226;


        /**
         * action_discount (2131755056), action_edit_from_cart (2131755057, later run) and
         * action_gift_card (2131755058) are consecutive, despite being declared in reverse order
         * here.
         */
        public static final int action_gift_card = 2131755058;
        public static final int action_discount = 2131755056;
        /**
         * coupon is 2131755322 and coupon_discount is 2131755324; the two are declared apart.
         */
        public static final int coupon = 2131755322;

        /**
         * config is 2131755282, with config_about_plobal_apps at 2131755283 and config_aboutus at
         * 2131755284 right after it.
         */
        public static final int config = 2131755282;
        public static final int messenger_send_button_text = 2131755608;

        public static final int category = 2131755198;
        public static final int is_help_showed= 2131755554;
        public static final int categorymodel= 2131755215;
        /**
         * all_products (2131755115), tag_all_products (2131755971) and tag_all_product_label
         * (2131755970) are three separate ids. all_product_list_title_zeppo, one below at
         * 2131755114, is a fourth.
         */
        public static final int all_products= 2131755115;
        public static final int tag_all_products= 2131755971;
        public static final int clear_list = 2131755234;


        public static final int config_shop_categories = 2131755300;
        public static final int config_shop_more = 2131755302;

        public static final int line_item_model = 2131755578;
        /**
         * delete (2131755350) sits one above default_title (2131755349) in the later run.
         */
        public static final int delete = 2131755350;

        /**
         * The sort-named fields have no numeric pattern between them: title_asc 2131756171,
         * title_desc 2131756178, created_asc 2131755327, created_desc 2131755328, price_asc
         * 2131755813, manual_asc 2131755596. Each choice needs its own field.
         */
        public static final int title_asc = 2131756171;
        public static final int title_desc = 2131756178;
        public static final int created_asc = 2131755327;
        public static final int order_not_accepted_error = 2131755726;


        public static final int coupon_discount = 2131755324;
        public static final int others_web = 2131755739;

        public static final int address = 2131755101;
        /**
         * One above id_error_msg (2131755445) in the later run.
         */
        public static final int id_phone = 2131755446;
        /**
         * sync_cart_list (2131755965) and tag_sync_list (2131756153) are separate ids with similar
         * names.
         */
        public static final int sync_cart_list = 2131755965;
        public static final int category_mobile_categories = 2131755205;
        /**
         * app_name (2131755137), app_share_message1 (2131755138) and
         * appbar_scrolling_view_behavior (2131755139) are consecutive although declared in two
         * places.
         */
        public static final int app_name = 2131755137;
        public static final int appbar_scrolling_view_behavior = 2131755139;
        /**
         * favorite is 2131755401 and favorite_tab is 2131755402. tag_favourites, spelled
         * differently, holds 2131756099.
         */
        public static final int favorite = 2131755401;
        public static final int call_conformation = 2131755173;
        /**
         * The four tab fields, cart_tab, category_tab, more_tab and home_tab, hold 2131755191,
         * 2131755214, 2131755618 and 2131755442, so no tab index can be derived from their values.
         */
        public static final int cart_tab = 2131755191;
        public static final int category_tab = 2131755214;
        public static final int more_tab = 2131755618;
        /**
         * Together with the config_ fields around them, config_location (2131755290), config_login
         * (2131755291) and config_loyalty (2131755292) run one apart.
         */
        public static final int config_loyalty = 2131755292;
        public static final int config_location = 2131755290;
        public static final int config_privacy_policy = 2131755294;

        public static final int config_about_plobal_apps = 2131755283;

        public static final int product_shipping_charges = 2131755842;

        /**
         * One below action_remove_from_cart_out_of_stock (2131755077) in the later run.
         */
        public static final int action_remove_from_cart = 2131755076;
        public static final int add_all = 2131755089;
        /**
         * menu_type_1 through menu_type_7 run from 2131755598 to 2131755604, one apart.
         */
        public static final int menu_type_1 = 2131755598;
        public static final int menu_type_2 = 2131755599;
        public static final int menu_type_3 = 2131755600;
        public static final int menu_type_4 = 2131755601;
        public static final int menu_type_5 = 2131755602;
        public static final int menu_type_6 = 2131755603;
        public static final int menu_type_7 = 2131755604;
        /**
         * Holds 2131755605, only one above menu_type_7. The numeral in the name is not an offset
         * into the values.
         */
        public static final int menu_type_9 = 2131755605;


        public static final int category_main_menu = 2131755204;
        public static final int category_product = 2131755209;
        public static final int category_smart_categories = 2131755213;


        public static final int is_guest_login = 2131755553;

        /**
         * The rating-related fields are btn_rate 2131755163, rate_our_app 2131755849,
         * rate_us_dontshow 2131755850, rate_us_message 2131755851 and rate_us_visit 2131755852.
         * btn_rate sits between btn_no and btn_retry in value.
         */
        public static final int btn_rate = 2131755163;
        public static final int rate_our_app = 2131755849;
        public static final int rate_us_message = 2131755851;
        public static final int rate_us_visit = 2131755852;
        /**
         * One above created_desc (2131755328) in the later run.
         */
        public static final int credit_card = 2131755329;
        public static final int config_login = 2131755291;

        //Intercom App Id And API Key
        public static final int intercom_app_id = 2131755475;
        /**
         * Both fields just above hold int ids, 2131755475 and 2131755474, not key text. They also
         * fill the two values that the run of intercom_ fields in the later block steps over.
         */
        public static final int intercom_api_key = 2131755474;

        /**
         * One below action_discount (2131755056). Buy-now names appear across three prefixes with
         * unrelated values.
         */
        public static final int action_buy_now = 2131755054;

        public static final int sale_ends_in = 2131755883;

        /**
         * app_share_message1 (2131755138) and product_share_message1 (2131755841) are separate.
         * The trailing digit belongs to each name.
         */
        public static final int app_share_message1 = 2131755138;
        public static final int product_share_message1 = 2131755841;

        /**
         * Ok is 2131755009, between Discount and What_New at the top of the class.
         */
        public static final int Ok = 2131755009;
        public static final int alert_payment_option = 2131755113;

        /**
         * The failure messages use 2131755646, 2131755623 and 2131755647. msg_removing, one above
         * at 2131755648, is declared in the later run.
         */
        public static final int msg_remove_coupon_failure = 2131755646;
        public static final int msg_apply_coupon_failure = 2131755623;
        public static final int msg_remove_giftcard_failure = 2131755647;

        /**
         * validate (2131756218) and validate_list (2131756219) are adjacent. cartValid just below
         * is unrelated in value, at 2131755182.
         */
        public static final int validate = 2131756218;
        public static final int cartValid = 2131755182;

        /**
         * From here to wish_list at the end, each value is higher than the one above it. The
         * numbers this run steps over are held by fields declared earlier; for example, btn_rate's
         * 2131755163 lies between btn_no and btn_retry.
         */
        public static final int abc_action_bar_home_description = 2131755011;
        public static final int abc_action_bar_up_description = 2131755012;
        public static final int abc_action_menu_overflow_description = 2131755013;
        public static final int abc_action_mode_done = 2131755014;
        public static final int abc_activity_chooser_view_see_all = 2131755015;
        public static final int abc_activitychooserview_choose_application = 2131755016;
        public static final int abc_capital_off = 2131755017;
        public static final int abc_capital_on = 2131755018;
        public static final int abc_font_family_body_1_material = 2131755019;
        public static final int abc_font_family_body_2_material = 2131755020;
        public static final int abc_font_family_button_material = 2131755021;
        public static final int abc_font_family_caption_material = 2131755022;
        public static final int abc_font_family_display_1_material = 2131755023;
        public static final int abc_font_family_display_2_material = 2131755024;
        public static final int abc_font_family_display_3_material = 2131755025;
        public static final int abc_font_family_display_4_material = 2131755026;
        public static final int abc_font_family_headline_material = 2131755027;
        public static final int abc_font_family_menu_material = 2131755028;
        public static final int abc_font_family_subhead_material = 2131755029;
        public static final int abc_font_family_title_material = 2131755030;
        public static final int abc_search_hint = 2131755031;
        public static final int abc_searchview_description_clear = 2131755032;
        public static final int abc_searchview_description_query = 2131755033;
        public static final int abc_searchview_description_search = 2131755034;
        public static final int abc_searchview_description_submit = 2131755035;
        public static final int abc_searchview_description_voice = 2131755036;
        public static final int abc_shareactionprovider_share_with = 2131755037;
        public static final int abc_shareactionprovider_share_with_application = 2131755038;
        public static final int abc_toolbar_collapse_description = 2131755039;
        /**
         * One below action_add_to_favorite (2131755047), which is declared among the tag_ fields.
         */
        public static final int action_add_to_cart = 2131755046;
        public static final int action_edit_from_cart = 2131755057;
        public static final int action_logout = 2131755061;
        public static final int action_remove_from_cart_out_of_stock = 2131755077;
        public static final int action_settings = 2131755081;
        public static final int add = 2131755087;
        public static final int add_gift_card_code = 2131755091;
        public static final int added_to_your_bag = 2131755096;
        public static final int adding_address = 2131755097;
        public static final int adding_to_wishlist = 2131755098;
        public static final int address_list = 2131755104;
        public static final int all_product_list_title_zeppo = 2131755114;
        public static final int amount_no_decimals = 2131755116;
        /**
         * The twelve analyticstxt_ fields run one apart, 2131755117 to 2131755128.
         */
        public static final int analyticstxt_address_click = 2131755117;
        public static final int analyticstxt_call_click = 2131755118;
        public static final int analyticstxt_direction_click = 2131755119;
        public static final int analyticstxt_failure = 2131755120;
        public static final int analyticstxt_plobalaboutus_email_click = 2131755121;
        public static final int analyticstxt_push_notification = 2131755122;
        public static final int analyticstxt_scan_click = 2131755123;
        public static final int analyticstxt_share_click = 2131755124;
        public static final int analyticstxt_sms_click = 2131755125;
        public static final int analyticstxt_submit_click = 2131755126;
        public static final int analyticstxt_success = 2131755127;
        public static final int analyticstxt_website_click = 2131755128;
        public static final int and = 2131755129;
        public static final int android_pay = 2131755130;
        public static final int api_not_available = 2131755133;
        public static final int app_inactive_message = 2131755136;
        public static final int apple_pay = 2131755140;
        public static final int bank_deposit = 2131755147;
        public static final int barcode_scanner = 2131755153;
        public static final int base_url_failure = 2131755154;
        public static final int best_selling_desc = 2131755155;
        public static final int bnt_yes_proceed = 2131755157;
        public static final int bottom_sheet_behavior = 2131755158;
        public static final int btn_back = 2131755159;
        public static final int btn_change = 2131755160;
        public static final int btn_close = 2131755161;
        public static final int btn_no = 2131755162;
        public static final int btn_retry = 2131755164;
        public static final int btn_submit_feedback = 2131755165;
        public static final int bundle_info = 2131755166;
        public static final int bundle_more = 2131755167;
        public static final int buy_with_googlepay_button_content_description = 2131755171;
        public static final int call_back = 2131755172;
        public static final int caller_info = 2131755175;
        public static final int caller_more = 2131755176;
        public static final int camera = 2131755178;
        public static final int cancel_btn = 2131755179;
        public static final int cart_edit_quantity = 2131755184;
        public static final int cart_edit_quantity_empty = 2131755185;
        public static final int cart_item = 2131755186;
        public static final int cart_product_validate_fail_message = 2131755190;
        public static final int cart_valiaton_failed = 2131755193;
        public static final int character_counter_pattern = 2131755217;
        public static final int check_pincode = 2131755220;
        /**
         * The 23 fields with this prefix run one apart, from 2131755240 to 2131755262.
         */
        public static final int com_facebook_device_auth_instructions = 2131755240;
        public static final int com_facebook_image_download_unknown_error = 2131755241;
        public static final int com_facebook_internet_permission_error_message = 2131755242;
        public static final int com_facebook_internet_permission_error_title = 2131755243;
        public static final int com_facebook_like_button_liked = 2131755244;
        public static final int com_facebook_like_button_not_liked = 2131755245;
        public static final int com_facebook_loading = 2131755246;
        public static final int com_facebook_loginview_cancel_action = 2131755247;
        public static final int com_facebook_loginview_log_in_button = 2131755248;
        public static final int com_facebook_loginview_log_in_button_continue = 2131755249;
        public static final int com_facebook_loginview_log_in_button_long = 2131755250;
        public static final int com_facebook_loginview_log_out_action = 2131755251;
        public static final int com_facebook_loginview_log_out_button = 2131755252;
        public static final int com_facebook_loginview_logged_in_as = 2131755253;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131755254;
        public static final int com_facebook_send_button_text = 2131755255;
        public static final int com_facebook_share_button_text = 2131755256;
        public static final int com_facebook_smart_device_instructions = 2131755257;
        public static final int com_facebook_smart_device_instructions_or = 2131755258;
        public static final int com_facebook_smart_login_confirmation_cancel = 2131755259;
        public static final int com_facebook_smart_login_confirmation_continue_as = 2131755260;
        public static final int com_facebook_smart_login_confirmation_title = 2131755261;
        public static final int com_facebook_tooltip_default = 2131755262;
        /**
         * The 17 common_ fields continue straight on from 2131755263 to 2131755279.
         */
        public static final int common_google_play_services_enable_button = 2131755263;
        public static final int common_google_play_services_enable_text = 2131755264;
        public static final int common_google_play_services_enable_title = 2131755265;
        public static final int common_google_play_services_install_button = 2131755266;
        public static final int common_google_play_services_install_text = 2131755267;
        public static final int common_google_play_services_install_title = 2131755268;
        public static final int common_google_play_services_notification_ticker = 2131755269;
        public static final int common_google_play_services_unknown_issue = 2131755270;
        public static final int common_google_play_services_unsupported_text = 2131755271;
        public static final int common_google_play_services_update_button = 2131755272;
        public static final int common_google_play_services_update_text = 2131755273;
        public static final int common_google_play_services_update_title = 2131755274;
        public static final int common_google_play_services_updating_text = 2131755275;
        public static final int common_google_play_services_wear_update_text = 2131755276;
        public static final int common_open_on_phone = 2131755277;
        public static final int common_signin_button_text = 2131755278;
        public static final int common_signin_button_text_long = 2131755279;
        /**
         * The config_ fields here rise from 2131755284 to 2131755306. The numbers they step over,
         * such as 2131755290 to 2131755292, belong to config_ fields declared earlier.
         */
        public static final int config_aboutus = 2131755284;
        public static final int config_enquries = 2131755285;
        public static final int config_events = 2131755286;
        public static final int config_feedback = 2131755287;
        public static final int config_feeds = 2131755288;
        public static final int config_gallery = 2131755289;
        public static final int config_notification = 2131755293;
        public static final int config_private_wall = 2131755295;
        public static final int config_reservation = 2131755296;
        public static final int config_review = 2131755297;
        public static final int config_settings = 2131755298;
        public static final int config_shop_home = 2131755301;
        public static final int config_shop_profile = 2131755303;
        public static final int config_testimonials = 2131755304;
        public static final int config_wall = 2131755305;
        public static final int config_webview = 2131755306;
        public static final int confirm_noted_bank_details = 2131755309;
        public static final int country_list = 2131755319;
        public static final int create_account = 2131755326;
        public static final int created_desc = 2131755328;
        public static final int current_category_displayed_from = 2131755334;
        public static final int custom_collection = 2131755337;
        public static final int customer_account_detail_fail = 2131755339;
        public static final int customtabview = 2131755341;
        public static final int days = 2131755343;
        public static final int deeplink_referrer_url = 2131755348;
        public static final int default_title = 2131755349;
        public static final int dialog_logout_message = 2131755357;
        public static final int disabled = 2131755360;
        public static final int discount_model = 2131755362;
        public static final int dont_show = 2131755364;
        public static final int edit = 2131755365;
        public static final int email = 2131755368;
        public static final int email_password_error = 2131755369;
        public static final int enable_camera_permission = 2131755370;
        public static final int error = 2131755382;
        public static final int error_code = 2131755383;
        public static final int error_msg = 2131755384;
        public static final int exceeded_limit = 2131755385;
        public static final int external_webview = 2131755391;
        public static final int favorite_tab = 2131755402;
        public static final int ga_currency = 2131755412;
        public static final int gallery = 2131755413;
        public static final int gcm_fallback_notification_channel_label = 2131755414;
        public static final int get_banners = 2131755417;
        public static final int has_camera_permission = 2131755427;
        public static final int hello_world = 2131755431;
        public static final int hours = 2131755443;
        public static final int id_error_msg = 2131755445;
        public static final int info = 2131755450;
        public static final int input_type_email = 2131755457;
        public static final int input_type_star_rate = 2131755458;
        public static final int input_type_submit = 2131755459;
        public static final int input_type_text = 2131755460;
        /**
         * The intercom_ run goes from 2131755463 to 2131755549 but steps from 2131755473 to
         * 2131755476. The two numbers it skips belong to intercom_api_key and intercom_app_id,
         * declared earlier.
         */
        public static final int intercom_access_photos = 2131755463;
        public static final int intercom_active_15m_ago = 2131755464;
        public static final int intercom_active_day_ago = 2131755465;
        public static final int intercom_active_hour_ago = 2131755466;
        public static final int intercom_active_minute_ago = 2131755467;
        public static final int intercom_active_state = 2131755468;
        public static final int intercom_active_week_ago = 2131755469;
        public static final int intercom_allow_access = 2131755470;
        public static final int intercom_allow_storage_access = 2131755471;
        public static final int intercom_also_in_this_conversation = 2131755472;
        public static final int intercom_android_activated_message = 2131755473;
        public static final int intercom_app_settings = 2131755476;
        public static final int intercom_article_load_error = 2131755477;
        public static final int intercom_article_question = 2131755478;
        public static final int intercom_article_response = 2131755479;
        public static final int intercom_asked_about = 2131755480;
        public static final int intercom_away_state = 2131755481;
        public static final int intercom_cancel = 2131755482;
        public static final int intercom_close = 2131755483;
        public static final int intercom_composer_send = 2131755484;
        public static final int intercom_composer_send_button_content_description = 2131755485;
        public static final int intercom_composer_tap_to_send = 2131755486;
        public static final int intercom_congratulations = 2131755487;
        public static final int intercom_connected = 2131755488;
        public static final int intercom_conversations = 2131755489;
        public static final int intercom_conversations_with_app = 2131755490;
        public static final int intercom_copied_to_clipboard = 2131755491;
        public static final int intercom_delivered = 2131755492;
        public static final int intercom_dismiss = 2131755493;
        public static final int intercom_empty_conversations = 2131755494;
        public static final int intercom_error_loading_conversation = 2131755495;
        public static final int intercom_facebook_like = 2131755496;
        public static final int intercom_failed_delivery = 2131755497;
        public static final int intercom_failed_to_load_conversation = 2131755498;
        public static final int intercom_failed_to_send = 2131755499;
        public static final int intercom_file_access_failed = 2131755500;
        public static final int intercom_file_too_big = 2131755501;
        /**
         * Despite its name, the field holds only the int 2131755502.
         */
        public static final int intercom_gcm_sender_id = 2131755502;
        public static final int intercom_gif_attribution = 2131755503;
        public static final int intercom_gifs_load_error = 2131755504;
        public static final int intercom_go_to_device_settings = 2131755505;
        public static final int intercom_image_attached = 2131755506;
        public static final int intercom_inbox_error_state_title = 2131755507;
        public static final int intercom_message_failed_try_again = 2131755508;
        public static final int intercom_message_seen = 2131755509;
        public static final int intercom_message_state_sending = 2131755510;
        public static final int intercom_message_unseen = 2131755511;
        public static final int intercom_name_and_1_other = 2131755512;
        public static final int intercom_name_and_x_others = 2131755513;
        public static final int intercom_new_message = 2131755514;
        public static final int intercom_new_messages = 2131755515;
        public static final int intercom_new_notifications = 2131755516;
        public static final int intercom_no_conversations = 2131755517;
        public static final int intercom_no_gifs_found = 2131755518;
        public static final int intercom_no_gifs_matching_query = 2131755519;
        public static final int intercom_no_network_connection = 2131755520;
        public static final int intercom_no_photos = 2131755521;
        public static final int intercom_no_photos_on_device = 2131755522;
        public static final int intercom_not_now = 2131755523;
        public static final int intercom_one_new_message = 2131755524;
        public static final int intercom_photo_access_denied = 2131755525;
        public static final int intercom_plus_x_more = 2131755526;
        public static final int intercom_profile_location = 2131755527;
        public static final int intercom_rate_your_conversation = 2131755528;
        public static final int intercom_reply_from_admin = 2131755529;
        public static final int intercom_reply_to_conversation = 2131755530;
        public static final int intercom_retry = 2131755531;
        public static final int intercom_search_gif = 2131755532;
        public static final int intercom_send = 2131755533;
        public static final int intercom_start_conversation = 2131755534;
        public static final int intercom_storage_access_request = 2131755535;
        public static final int intercom_tap_to_send_image = 2131755536;
        public static final int intercom_teammate_from_company = 2131755537;
        public static final int intercom_tell_us_more = 2131755538;
        public static final int intercom_thanks_for_letting_us_know = 2131755539;
        public static final int intercom_time_day_ago = 2131755540;
        public static final int intercom_time_hour_ago = 2131755541;
        public static final int intercom_time_just_now = 2131755542;
        public static final int intercom_time_minute_ago = 2131755543;
        public static final int intercom_time_week_ago = 2131755544;
        public static final int intercom_try_again_minute = 2131755545;
        public static final int intercom_twitter_follow = 2131755546;
        public static final int intercom_we_run_on_intercom = 2131755547;
        public static final int intercom_you = 2131755548;
        public static final int intercom_you_rated_the_conversation = 2131755549;
        public static final int joda_time_android_date_time = 2131755563;
        public static final int joda_time_android_preposition_for_date = 2131755564;
        public static final int joda_time_android_preposition_for_time = 2131755565;
        public static final int joda_time_android_relative_time = 2131755566;
        public static final int kor = 2131755569;
        /**
         * Both fields are members of the string holder. layout_id_home_1 and layout_id_home_2 hold
         * 2131755576 and 2131755577.
         */
        public static final int layout_id_home_1 = 2131755576;
        public static final int layout_id_home_2 = 2131755577;
        public static final int loading_payment_options = 2131755582;
        public static final int logo_rectangle = 2131755589;
        public static final int logo_square = 2131755590;
        public static final int logout = 2131755591;
        public static final int low_storage_error = 2131755592;
        public static final int manual_asc = 2131755596;
        public static final int merge = 2131755606;
        public static final int mins = 2131755609;
        public static final int more = 2131755614;
        public static final int more_page_title = 2131755617;
        public static final int msg_android_pay_service_unavailable = 2131755621;
        public static final int msg_dont_offer_shipping_to_selected_address = 2131755632;
        public static final int msg_offer_title_gift = 2131755641;
        public static final int msg_removing = 2131755648;
        public static final int msg_sorry = 2131755651;
        public static final int my_currency_unit = 2131755666;
        public static final int native_useragent = 2131755675;
        public static final int nextline = 2131755676;
        public static final int no_address_added = 2131755677;
        public static final int no_camera_permission = 2131755680;
        public static final int no_categories = 2131755681;
        public static final int no_category = 2131755682;
        public static final int no_category_search = 2131755683;
        public static final int no_category_store = 2131755684;
        public static final int no_data_msg = 2131755685;
        public static final int no_filter_msg = 2131755687;
        public static final int no_internet = 2131755688;
        public static final int no_prod_for_filter = 2131755692;
        /**
         * notification_channel_default (2131755699) and notification_channel_id (2131755700) are
         * adjacent string-holder ints.
         */
        public static final int notification_channel_default = 2131755699;
        public static final int notification_channel_id = 2131755700;
        public static final int notification_check = 2131755701;
        public static final int optional = 2131755713;
        public static final int param = 2131755742;
        public static final int password_toggle_content_description = 2131755744;
        /**
         * The four path_password fields run one apart, from 2131755745 to 2131755748.
         */
        public static final int path_password_eye = 2131755745;
        public static final int path_password_eye_mask_strike_through = 2131755746;
        public static final int path_password_eye_mask_visible = 2131755747;
        public static final int path_password_strike_through = 2131755748;
        public static final int permission_camera_rationale = 2131755758;
        public static final int permission_dialog_message = 2131755759;
        public static final int pincode = 2131755760;
        public static final int pincode_not_valid = 2131755762;
        public static final int pl_add_address_msg = 2131755763;
        public static final int play_store_base = 2131755769;
        /**
         * The please_enter fields are not contiguous: values such as 2131755772, 2131755776 and
         * 2131755779 leave numbers between them that no field in this run holds.
         */
        public static final int please_enter = 2131755771;
        public static final int please_enter_address = 2131755772;
        public static final int please_enter_city = 2131755776;
        public static final int please_enter_country = 2131755779;
        public static final int please_enter_mobile_number = 2131755784;
        public static final int please_enter_name = 2131755785;
        public static final int please_enter_pincode = 2131755787;
        public static final int please_enter_pincode_address = 2131755788;
        public static final int please_enter_state = 2131755789;
        public static final int please_enter_valid_mobile = 2131755794;
        public static final int please_select = 2131755798;
        public static final int please_try_again = 2131755802;
        public static final int please_wait = 2131755803;
        public static final int popular_product_end_error = 2131755807;
        public static final int preview_activity_preview_code = 2131755808;
        public static final int preview_fail_msg = 2131755809;
        public static final int preview_force_update = 2131755810;
        /**
         * price_asc (2131755813) and price_desc (2131755814) are adjacent; privacy_policy follows
         * at 2131755815.
         */
        public static final int price_asc = 2131755813;
        public static final int price_desc = 2131755814;
        public static final int privacy_policy = 2131755815;
        public static final int product_action_addtocart = 2131755818;
        public static final int product_action_fav = 2131755819;
        public static final int product_action_share = 2131755820;
        public static final int product_list_end = 2131755834;
        public static final int product_list_title = 2131755835;
        /**
         * The product_list_title names run one apart from 2131755835 to 2131755837, so the suffix
         * is the only thing a caller has to choose by.
         */
        public static final int product_list_title_shoppify = 2131755836;
        public static final int product_list_title_zeppo = 2131755837;
        public static final int product_update_to_cart = 2131755845;
        public static final int quantity_difference = 2131755848;
        public static final int rate_us_dontshow = 2131755850;
        public static final int register_confirm_pass = 2131755859;
        public static final int register_tos = 2131755863;
        public static final int register_tos_error = 2131755864;
        public static final int remove_from_wishlist = 2131755866;
        public static final int review_client_details = 2131755881;
        public static final int sale_start_in = 2131755884;
        public static final int scan_product = 2131755887;
        public static final int search_menu_title = 2131755890;
        public static final int secs = 2131755894;
        public static final int select_date_text = 2131755895;
        public static final int select_payment_mode = 2131755898;
        public static final int select_shipping_charge = 2131755900;
        public static final int select_time_text = 2131755901;
        public static final int select_varient = 2131755902;
        public static final int session_expire = 2131755904;
        public static final int shipping_applicable = 2131755911;
        public static final int shipping_charge_list = 2131755914;
        public static final int shipping_charges = 2131755916;
        public static final int shipping_rate_model = 2131755918;
        public static final int shopify_msg_email = 2131755920;
        public static final int should_remove_address = 2131755924;
        public static final int smart_collection = 2131755938;
        public static final int sort = 2131755940;
        public static final int source_screen_other = 2131755943;
        public static final int status_bar_notification_info_overflow = 2131755955;
        public static final int sub_total = 2131755958;
        public static final int tag_all_product_label = 2131755970;
        public static final int tag_analytics_about_us = 2131755972;
        public static final int tag_analytics_add_edit_address = 2131755974;
        public static final int tag_analytics_address = 2131755975;
        public static final int tag_analytics_bank_deposit = 2131755976;
        public static final int tag_analytics_category = 2131755978;
        public static final int tag_analytics_checkout = 2131755979;
        public static final int tag_analytics_checkout_fail = 2131755980;
        public static final int tag_analytics_contact_us = 2131755981;
        public static final int tag_analytics_credit_card = 2131755982;
        public static final int tag_analytics_faq = 2131755983;
        public static final int tag_analytics_favorite = 2131755984;
        public static final int tag_analytics_filter = 2131755986;
        public static final int tag_analytics_guest_login = 2131755987;
        public static final int tag_analytics_home = 2131755988;
        public static final int tag_analytics_login = 2131755989;
        /**
         * tag_analytics_macro_address is 2131755991. It falls between tag_analytics_macro_action
         * (2131755990) and tag_analytics_macro_amount_used (2131755992), which are declared
         * earlier, so the macro names interleave across both blocks.
         */
        public static final int tag_analytics_macro_address = 2131755991;
        public static final int tag_analytics_macro_app_name = 2131755993;
        public static final int tag_analytics_macro_banner_id = 2131755995;
        public static final int tag_analytics_macro_banner_name = 2131755996;
        public static final int tag_analytics_macro_banner_position = 2131755997;
        public static final int tag_analytics_macro_camp_content = 2131755998;
        public static final int tag_analytics_macro_camp_medium = 2131755999;
        public static final int tag_analytics_macro_camp_name = 2131756000;
        public static final int tag_analytics_macro_camp_source = 2131756001;
        public static final int tag_analytics_macro_camp_term = 2131756002;
        public static final int tag_analytics_macro_category_id = 2131756004;
        public static final int tag_analytics_macro_category_name = 2131756005;
        public static final int tag_analytics_macro_charged_id = 2131756006;
        public static final int tag_analytics_macro_city = 2131756007;
        public static final int tag_analytics_macro_company = 2131756008;
        public static final int tag_analytics_macro_country = 2131756009;
        public static final int tag_analytics_macro_currency = 2131756012;
        public static final int tag_analytics_macro_entity_name = 2131756018;
        public static final int tag_analytics_macro_entity_type = 2131756019;
        public static final int tag_analytics_macro_keyword = 2131756022;
        public static final int tag_analytics_macro_link_type = 2131756023;
        public static final int tag_analytics_macro_mobile_no = 2131756024;
        public static final int tag_analytics_macro_name = 2131756025;
        public static final int tag_analytics_macro_no_of_products = 2131756027;
        public static final int tag_analytics_macro_no_require_shipping = 2131756028;
        public static final int tag_analytics_macro_order_id = 2131756029;
        public static final int tag_analytics_macro_page_name = 2131756030;
        public static final int tag_analytics_macro_payment_mode = 2131756031;
        public static final int tag_analytics_macro_price = 2131756034;
        public static final int tag_analytics_macro_province = 2131756038;
        public static final int tag_analytics_macro_require_shipping = 2131756040;
        public static final int tag_analytics_macro_screen_name = 2131756041;
        public static final int tag_analytics_macro_send_nothing = 2131756042;
        public static final int tag_analytics_macro_shipping = 2131756043;
        public static final int tag_analytics_macro_sorting_option = 2131756044;
        public static final int tag_analytics_macro_sub_category = 2131756046;
        public static final int tag_analytics_macro_sub_category_id = 2131756047;
        public static final int tag_analytics_macro_sub_category_name = 2131756048;
        public static final int tag_analytics_macro_title = 2131756049;
        public static final int tag_analytics_macro_zipcode = 2131756054;
        public static final int tag_analytics_order_confirmation = 2131756057;
        public static final int tag_analytics_payment_option = 2131756059;
        public static final int tag_analytics_preview_app = 2131756061;
        public static final int tag_analytics_productlisting = 2131756062;
        public static final int tag_analytics_register = 2131756063;
        public static final int tag_analytics_screens = 2131756064;
        public static final int tag_analytics_search = 2131756065;
        public static final int tag_analytics_select_address = 2131756066;
        public static final int tag_analytics_shipping = 2131756068;
        public static final int tag_analytics_trackorder = 2131756069;
        public static final int tag_analytics_value_more_pages = 2131756070;
        public static final int tag_analytics_value_my_profile = 2131756071;
        public static final int tag_analytics_webview = 2131756072;
        public static final int tag_analytics_webview_checkout = 2131756073;
        public static final int tag_app_logo_cart = 2131756074;
        public static final int tag_app_logo_category = 2131756075;
        public static final int tag_app_logo_home = 2131756076;
        public static final int tag_app_logo_more = 2131756077;
        public static final int tag_app_logo_profile = 2131756078;
        public static final int tag_checkout_failure = 2131756084;
        public static final int tag_checkout_model = 2131756085;
        /**
         * The five fields sharing this prefix run one apart, 2131756086 to 2131756090.
         */
        public static final int tag_clever_tap_favourite_added = 2131756086;
        public static final int tag_clever_tap_favourite_removed = 2131756087;
        public static final int tag_clever_tap_products_list = 2131756088;
        public static final int tag_clever_tap_quantity_decrease = 2131756089;
        public static final int tag_clever_tap_quantity_increase = 2131756090;
        public static final int tag_coupon = 2131756092;
        public static final int tag_credit_card_error = 2131756093;
        public static final int tag_details = 2131756095;
        public static final int tag_error_message = 2131756098;
        public static final int tag_favourites_subtab = 2131756100;
        public static final int tag_google_analytics = 2131756106;
        public static final int tag_intercom_analytics = 2131756110;
        public static final int tag_myAccount = 2131756124;
        public static final int tag_page_info = 2131756127;
        public static final int tag_payment_model = 2131756130;
        public static final int tag_policy_info = 2131756132;
        public static final int tag_screen_name = 2131756136;
        /**
         * The tag_source_screen_ fields run from 2131756145 to 2131756152, except 2131756150,
         * which is tag_source_screen_my_profile, declared earlier.
         */
        public static final int tag_source_screen_addresses = 2131756145;
        public static final int tag_source_screen_buy_now = 2131756146;
        public static final int tag_source_screen_favorites = 2131756147;
        public static final int tag_source_screen_more = 2131756148;
        public static final int tag_source_screen_my_orders = 2131756149;
        public static final int tag_source_screen_orders = 2131756151;
        public static final int tag_source_screen_place_order = 2131756152;
        public static final int tag_sync_list = 2131756153;
        /**
         * The four tag_type_ fields run one apart, from 2131756155 to 2131756158.
         */
        public static final int tag_type_announcement = 2131756155;
        public static final int tag_type_banner = 2131756156;
        public static final int tag_type_promo = 2131756157;
        public static final int tag_type_staggered = 2131756158;
        public static final int terms_of_service = 2131756163;
        public static final int title_checkout = 2131756176;
        public static final int title_payment_options = 2131756193;
        public static final int title_subcategory = 2131756197;
        public static final int track_order_status = 2131756206;
        public static final int transaction_message = 2131756207;
        public static final int tryagain = 2131756208;
        public static final int unable_log_out = 2131756211;
        public static final int unexpected_error = 2131756212;
        public static final int unidentified_customer = 2131756213;
        public static final int validate_list = 2131756219;
        public static final int variant_image = 2131756223;
        public static final int verify_login = 2131756225;
        public static final int view_less = 2131756227;
        public static final int view_more = 2131756228;
        public static final int wallet_buy_button_place_holder = 2131756231;
        public static final int website_checkout = 2131756232;
        public static final int webview = 2131756233;
        /**
         * Highest value in the string holder. At 2131756235 it is 15727412 below Integer.MAX_VALUE
         * (2147483647), so every literal here fits an int without overflow.
         */
        public static final int wish_list = 2131756235;
    }

    // RequestHandler reads these ids as ShopifyAppResourceIds.string
    public static final class string extends ShopifyStringResourceIds {
    }
}
