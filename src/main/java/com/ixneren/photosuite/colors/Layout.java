/*
 * Holds a fixed table of named int constants, one per name, so other code can refer to each number
 * by its name. The class declares no methods and no mutable state. Every member is a public static
 * final int set from a literal, which makes it a compile-time constant that each referencing class
 * copies into its own bytecode. As a result, a changed value reaches a caller only after that
 * caller is recompiled. Values rise strictly in declaration order and no two are equal, so callers
 * can use them as switch labels or map keys without collisions.
 */
package com.ixneren.photosuite.colors;

/**
 * Being final, the class cannot be subclassed. It declares no constructor, so Java supplies a
 * public no-argument one, but an instance carries no state and every member is reached statically.
 */
public final class Layout {
    /**
     * This entry opens a run of 25 entries, ending at abc_select_dialog_material, that take
     * consecutive values 2130903040 through 2130903064. The count is 2130903064 − 2130903040 = 24
     * steps of one, plus the first value. Inserting a name inside the run without renumbering the
     * entries after it would repeat a value or break the one-step spacing.
     */
    public static final int abc_action_bar_title_item = 2130903040;

    public static final int abc_action_bar_up_container = 2130903041;

    public static final int abc_action_bar_view_list_nav_layout = 2130903042;

    public static final int abc_action_menu_item_layout = 2130903043;

    public static final int abc_action_menu_layout = 2130903044;

    public static final int abc_action_mode_bar = 2130903045;

    public static final int abc_action_mode_close_item_material = 2130903046;

    public static final int abc_activity_chooser_view = 2130903047;

    public static final int abc_activity_chooser_view_list_item = 2130903048;

    public static final int abc_alert_dialog_button_bar_material = 2130903049;

    public static final int abc_alert_dialog_material = 2130903050;

    public static final int abc_dialog_title_material = 2130903051;

    public static final int abc_expanded_menu_layout = 2130903052;

    public static final int abc_list_menu_item_checkbox = 2130903053;

    public static final int abc_list_menu_item_icon = 2130903054;

    public static final int abc_list_menu_item_layout = 2130903055;

    public static final int abc_list_menu_item_radio = 2130903056;

    public static final int abc_popup_menu_item_layout = 2130903057;

    public static final int abc_screen_content_include = 2130903058;

    public static final int abc_screen_simple = 2130903059;

    public static final int abc_screen_simple_overlay_action_mode = 2130903060;

    public static final int abc_screen_toolbar = 2130903061;

    public static final int abc_search_dropdown_item_icons_2line = 2130903062;

    public static final int abc_search_view = 2130903063;

    public static final int abc_select_dialog_material = 2130903064;

    /**
     * These two entries continue the previous run without a break, at 2130903065 and 2130903066.
     */
    public static final int activity_common_code_rate_app_dialog = 2130903065;

    public static final int activity_common_code_ixneren_share_activity = 2130903066;

    /**
     * The value jumps here from 2130903066 to 2130903068, so 2130903067 belongs to no name in this
     * class. Code that walks the values by counting up one at a time would hit that hole.
     */
    public static final int activity_filter_image = 2130903068;

    /**
     * A wider gap comes before this entry: 2130903068 is followed by 2130903075, leaving the six
     * values 2130903069 through 2130903074 unassigned. From here through
     * design_navigation_menu_item, 40 entries run without a break from 2130903075 to 2130903114.
     */
    public static final int adslib_activity_app_of_the_day = 2130903075;

    public static final int adslib_full_screen_offer_activity = 2130903076;

    public static final int adslib_incentivized_download_activity = 2130903077;

    public static final int adslib_offer_dialog_activity = 2130903078;

    public static final int adslib_offer_wall_activity = 2130903079;

    public static final int adslib_offer_wall_list_item = 2130903080;

    public static final int adslib_progress_dialog = 2130903081;

    public static final int adslib_test_activity = 2130903082;

    public static final int banner = 2130903083;

    public static final int banner_with_min_height = 2130903084;

    public static final int bottom_sheet = 2130903085;

    public static final int com_facebook_activity_layout = 2130903086;

    public static final int com_facebook_login_fragment = 2130903087;

    public static final int com_facebook_tooltip_bubble = 2130903088;

    public static final int common_code_item_save_to_gallery = 2130903089;

    public static final int common_code_item_ixneren_share = 2130903090;

    public static final int content_packs_lib_activity_dowload_packs_list_include_google_plus = 2130903091;

    public static final int content_packs_lib_activity_download_pack = 2130903092;

    public static final int content_packs_lib_activity_download_packs_cards = 2130903093;

    public static final int content_packs_lib_activity_download_packs_cards_actionbar_google_plus_one_button = 2130903094;

    public static final int content_packs_lib_card_download_ad_unit = 2130903095;

    public static final int content_packs_lib_card_download_app_of_the_day = 2130903096;

    public static final int content_packs_lib_card_download_packs = 2130903097;

    public static final int content_packs_lib_dialog_install_progress = 2130903098;

    public static final int content_packs_lib_stickers_grid_header_item = 2130903099;

    public static final int content_packs_lib_stickers_grid_header_item_labeled = 2130903100;

    public static final int content_packs_lib_stickers_grid_view = 2130903101;

    public static final int content_packs_lib_stickers_single_grid_view = 2130903102;

    /**
     * The design_ entries stay inside the same unbroken run, so any range check written against
     * the surrounding entries still covers them.
     */
    public static final int design_bottom_sheet_dialog = 2130903103;

    public static final int design_layout_snackbar = 2130903104;

    public static final int design_layout_snackbar_include = 2130903105;

    public static final int design_layout_tab_icon = 2130903106;

    public static final int design_layout_tab_text = 2130903107;

    public static final int design_menu_item_action_area = 2130903108;

    public static final int design_navigation_item = 2130903109;

    public static final int design_navigation_item_header = 2130903110;

    public static final int design_navigation_item_separator = 2130903111;

    public static final int design_navigation_item_subheader = 2130903112;

    public static final int design_navigation_menu = 2130903113;

    public static final int design_navigation_menu_item = 2130903114;

    /**
     * Four values, 2130903115 through 2130903118, are skipped before this entry. A range test such
     * as "between design_navigation_menu_item and gallery_contentgrid" therefore spans numbers
     * that belong to no name in this class.
     */
    public static final int gallery_contentgrid = 2130903119;

    public static final int gallery_dialog_feedback = 2130903120;

    public static final int gallery_dialog_rate_app = 2130903121;

    /**
     * One more value, 2130903122, is skipped here. From this entry to the end of the class, 124
     * entries run without a break from 2130903123 to 2130903246, because 2130903246 − 2130903123 =
     * 123.
     */
    public static final int gallery_row_document_card = 2130903123;

    public static final int gallery_row_document_card_action = 2130903124;

    public static final int gallery_row_empty = 2130903125;

    public static final int gallery_row_generic_layout = 2130903126;

    public static final int gallery_row_header = 2130903127;

    public static final int gallery_row_items = 2130903128;

    public static final int gallery_row_items_ad = 2130903129;

    public static final int gallery_row_items_annotated_image = 2130903130;

    public static final int gallery_row_items_button = 2130903131;

    public static final int gallery_row_items_extension = 2130903132;

    public static final int gallery_row_items_image = 2130903133;

    public static final int gallery_row_items_selectable_image = 2130903134;

    public static final int gallery_row_native_ad = 2130903135;

    public static final int gallery_row_promoted_app = 2130903136;

    public static final int gallery_row_rate = 2130903137;

    public static final int gallery_row_remove_ads_promotion = 2130903138;

    /**
     * The eleven help_plugin_ entries hold the consecutive values 2130903139 through 2130903149
     * and share one naming pattern with a trailing _1.
     */
    public static final int help_plugin_clone_1 = 2130903139;

    public static final int help_plugin_crop_1 = 2130903140;

    public static final int help_plugin_draw_1 = 2130903141;

    public static final int help_plugin_focus_1 = 2130903142;

    public static final int help_plugin_makeup_1 = 2130903143;

    public static final int help_plugin_mix_1 = 2130903144;

    public static final int help_plugin_reshape_1 = 2130903145;

    public static final int help_plugin_smooth_1 = 2130903146;

    public static final int help_plugin_stickers_1 = 2130903147;

    public static final int help_plugin_text_1 = 2130903148;

    public static final int help_plugin_whiten_1 = 2130903149;

    public static final int messenger_button_send_blue_large = 2130903150;

    public static final int messenger_button_send_blue_round = 2130903151;

    public static final int messenger_button_send_blue_small = 2130903152;

    public static final int messenger_button_send_white_large = 2130903153;

    public static final int messenger_button_send_white_round = 2130903154;

    public static final int messenger_button_send_white_small = 2130903155;

    public static final int notification_media_action = 2130903156;

    public static final int notification_media_cancel_action = 2130903157;

    public static final int notification_template_big_media = 2130903158;

    public static final int notification_template_big_media_narrow = 2130903159;

    public static final int notification_template_lines = 2130903160;

    public static final int notification_template_media = 2130903161;

    public static final int notification_template_part_chronometer = 2130903162;

    public static final int notification_template_part_time = 2130903163;

    /**
     * The onboard_ and overlay_ entries continue the same unbroken sequence, 2130903164 through
     * 2130903167.
     */
    public static final int onboard_draw = 2130903164;

    public static final int onboard_mix_erase = 2130903165;

    public static final int onboard_mix_wand = 2130903166;

    public static final int overlay_tip_button_ok = 2130903167;

    public static final int photopicker_activity_photopicker = 2130903168;

    public static final int photopicker_fragment_facebook = 2130903169;

    public static final int photopicker_fragment_gallery = 2130903170;

    public static final int photopicker_fragment_instagram = 2130903171;

    public static final int photopicker_fragment_search = 2130903172;

    public static final int photopicker_google_photos_button = 2130903173;

    public static final int photopicker_item_grid_image = 2130903174;

    public static final int photopicker_item_section_header = 2130903175;

    /**
     * The photosuite_ entries, from here through photosuite_share_with_ixneren_dialog, occupy
     * 2130903176 through 2130903203 in declaration order.
     */
    public static final int photosuite_activity_face_changer_2_promo = 2130903176;

    public static final int photosuite_activity_face_editor_promo = 2130903177;

    public static final int photosuite_activity_photo_collage_maker_promo = 2130903178;

    public static final int photosuite_diffgame = 2130903179;

    public static final int photosuite_diffgame_activity = 2130903180;

    public static final int photosuite_diffgame_card = 2130903181;

    public static final int photosuite_drawer_header = 2130903182;

    public static final int photosuite_editor_activity_about = 2130903183;

    public static final int photosuite_editor_activity_about_header = 2130903184;

    public static final int photosuite_editor_activity_credits = 2130903185;

    public static final int photosuite_editor_activity_main = 2130903186;

    public static final int photosuite_editor_activity_settings = 2130903187;

    public static final int photosuite_editor_activity_terms = 2130903188;

    public static final int photosuite_editor_fragment_discover = 2130903189;

    public static final int photosuite_editor_fragment_editor = 2130903190;

    public static final int photosuite_editor_fragment_gallery = 2130903191;

    public static final int photosuite_editor_help_editor_1 = 2130903192;

    public static final int photosuite_editor_help_gallery_1 = 2130903193;

    public static final int photosuite_editor_help_video_view = 2130903194;

    public static final int photosuite_editor_main_toolbar_button = 2130903195;

    public static final int photosuite_editor_onboard_video = 2130903196;

    public static final int photosuite_post_share_wall_activity = 2130903197;

    public static final int photosuite_post_share_wall_go_back_row = 2130903198;

    public static final int photosuite_post_share_wall_recommended_apps_row_item = 2130903199;

    public static final int photosuite_quiz = 2130903200;

    public static final int photosuite_quiz_activity = 2130903201;

    public static final int photosuite_quiz_gallery_row = 2130903202;

    public static final int photosuite_share_with_ixneren_dialog = 2130903203;

    /**
     * Most plugin_ names come as a base and a _secondary partner one value apart, for example
     * plugin_brightness 2130903204 and plugin_brightness_secondary 2130903205. The one-apart
     * spacing does not hold everywhere, so each partner should be looked up by name rather than
     * derived by adding one.
     */
    public static final int plugin_brightness = 2130903204;

    public static final int plugin_brightness_secondary = 2130903205;

    public static final int plugin_clone = 2130903206;

    public static final int plugin_clone_secondary = 2130903207;

    public static final int plugin_crop = 2130903208;

    public static final int plugin_diet = 2130903209;

    public static final int plugin_diet_secondary = 2130903210;

    public static final int plugin_draw = 2130903211;

    public static final int plugin_draw_secondary = 2130903212;

    public static final int plugin_filter = 2130903213;

    public static final int plugin_filter_secondary = 2130903214;

    public static final int plugin_focus = 2130903215;

    public static final int plugin_focus_secondary = 2130903216;

    public static final int plugin_frame = 2130903217;

    public static final int plugin_makeup = 2130903218;

    public static final int plugin_makeup_secondary = 2130903219;

    public static final int plugin_mix = 2130903220;

    public static final int plugin_mix_secondary = 2130903221;

    public static final int plugin_redeye = 2130903222;

    public static final int plugin_reshape = 2130903223;

    public static final int plugin_reshape_secondary = 2130903224;

    public static final int plugin_rotate = 2130903225;

    public static final int plugin_smooth = 2130903226;

    /**
     * Here the partners are not adjacent, because plugin_sticker_grid sits between them. That puts
     * plugin_sticker at 2130903227 and plugin_sticker_secondary at 2130903229, two apart.
     */
    public static final int plugin_sticker = 2130903227;

    public static final int plugin_sticker_grid = 2130903228;

    public static final int plugin_sticker_secondary = 2130903229;

    /**
     * Four entries separate plugin_text, at 2130903230, from plugin_text_secondary, at 2130903234.
     */
    public static final int plugin_text = 2130903230;

    public static final int plugin_text_dialog_input = 2130903231;

    public static final int plugin_text_font_list_view_row = 2130903232;

    public static final int plugin_text_menu_fonts = 2130903233;

    public static final int plugin_text_secondary = 2130903234;

    public static final int plugin_whiten = 2130903235;

    public static final int ixneren_facebook_friend_list = 2130903236;

    public static final int ixneren_facebook_friend_list_item = 2130903237;

    public static final int ixneren_facebook_friend_photo_selection = 2130903238;

    /**
     * The select_dialog_ and spinner entries keep the one-step spacing, holding 2130903239 through
     * 2130903242.
     */
    public static final int select_dialog_item_material = 2130903239;

    public static final int select_dialog_multichoice_material = 2130903240;

    public static final int select_dialog_singlechoice_material = 2130903241;

    public static final int support_simple_spinner_dropdown_item = 2130903242;

    public static final int textpicker_activity_textpicker = 2130903243;

    public static final int textpicker_dialog_bubbles = 2130903244;

    public static final int textpicker_dialog_edit_text = 2130903245;

    /**
     * This is the highest value in the class. A new entry placed after it keeps the ascending
     * order only if it is given a larger number. Even that larger number stays well below
     * 2131689475, the smallest value in Menu2, so the two tables never overlap.
     */
    public static final int textpicker_font_list_view_row = 2130903246;
  }
