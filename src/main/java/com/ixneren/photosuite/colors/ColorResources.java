/*
 * Holds a fixed table of int color resource identifiers as public static final fields of one final
 * class, with no methods and no instance state. Most fields get their value from an initializer,
 * but nine are blank finals filled in by the static block at the end. Those nine are therefore not
 * compile-time constants: callers read them at run time instead of copying the numbers into their
 * own code. Every value shares the upper half 0x7f0d, and the values are pairwise distinct. The
 * order of the fields does not follow their numbers.
 */
package com.ixneren.photosuite.colors;

/**
 * Color resource identifiers.
 */
public final class ColorResources {
    /**
     * Field order does not track the numbers. This entry is 0x7f0d00ac, but
     * abc_input_method_navigation_guard three fields below is 0x7f0d0000, so no code may assume
     * that neighbouring fields hold neighbouring values.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 0x7f0d00ac;

    public static final int abc_background_cache_hint_selector_material_light = 0x7f0d00ad;

    public static final int abc_color_highlight_material = 0x7f0d00ae;

    /**
     * Holds the lowest value in the table, 0x7f0d0000. The block of values from 0x7f0d00ac to
     * 0x7f0d00bb is interleaved among the lower values rather than placed after them.
     */
    public static final int abc_input_method_navigation_guard = 0x7f0d0000;

    public static final int abc_primary_text_disable_only_material_dark = 0x7f0d00af;

    public static final int abc_primary_text_disable_only_material_light = 0x7f0d00b0;

    public static final int abc_primary_text_material_dark = 0x7f0d00b1;

    public static final int abc_primary_text_material_light = 0x7f0d00b2;

    /**
     * Valued 0x7f0d00b3, far above the three fields below that share its name stem, which take
     * 0x7f0d0001 to 0x7f0d0003. Each is a separate number, and none is derived from another.
     */
    public static final int abc_search_url_text = 0x7f0d00b3;

    public static final int abc_search_url_text_normal = 0x7f0d0001;

    public static final int abc_search_url_text_pressed = 0x7f0d0002;

    public static final int abc_search_url_text_selected = 0x7f0d0003;

    public static final int abc_secondary_text_material_dark = 0x7f0d00b4;

    public static final int abc_secondary_text_material_light = 0x7f0d00b5;

    /**
     * Blank final, declared without a value and given 0x7f0d0004 by the static block. Because of
     * that, it is not a constant variable and cannot be a switch case label. For example, case
     * ColorResources.accent fails to compile, while case ColorResources.accent_material_dark,
     * initialized inline to 0x7f0d0006, compiles.
     */
    public static final int accent;

    public static final int accent_material_dark = 0x7f0d0006;

    public static final int accent_material_light = 0x7f0d0007;

    public static final int background_actionbar_pressed = 0x7f0d0008;

    public static final int background_floating_material_dark = 0x7f0d000a;

    public static final int background_floating_material_light = 0x7f0d000b;

    public static final int background_material_dark = 0x7f0d000c;

    public static final int background_material_light = 0x7f0d000d;

    public static final int background_select_object_icon_normal = 0x7f0d000e;

    public static final int background_select_object_icon_pressed = 0x7f0d000f;

    public static final int background_toggle_button_checked = 0x7f0d0010;

    public static final int background_tool_palette = 0x7f0d0011;

    public static final int background_tool_palette_pressed = 0x7f0d0012;

    public static final int background_tool_palette_selected = 0x7f0d0013;

    public static final int background_toolbar = 0x7f0d0014;

    /**
     * Blank final set to 0x7f0d0015 in the static block, which fits between background_toolbar at
     * 0x7f0d0014 and the next field at 0x7f0d0016.
     */
    public static final int background_toolbar_selected;

    public static final int bright_foreground_disabled_material_dark = 0x7f0d0016;

    public static final int bright_foreground_disabled_material_light = 0x7f0d0017;

    public static final int bright_foreground_inverse_material_dark = 0x7f0d0018;

    public static final int bright_foreground_inverse_material_light = 0x7f0d0019;

    public static final int bright_foreground_material_dark = 0x7f0d001a;

    public static final int bright_foreground_material_light = 0x7f0d001b;

    public static final int button_material_dark = 0x7f0d001c;

    public static final int button_material_light = 0x7f0d001d;

    public static final int cardview_dark_background = 0x7f0d001e;

    public static final int cardview_light_background = 0x7f0d001f;

    public static final int cardview_shadow_end_color = 0x7f0d0020;

    public static final int cardview_shadow_start_color = 0x7f0d0021;

    /**
     * These thirteen fields share one name prefix and take the consecutive values 0x7f0d0022
     * through 0x7f0d002e in field order.
     */
    public static final int com_facebook_blue = 0x7f0d0022;

    public static final int com_facebook_button_background_color = 0x7f0d0023;

    public static final int com_facebook_button_background_color_disabled = 0x7f0d0024;

    public static final int com_facebook_button_background_color_pressed = 0x7f0d0025;

    public static final int com_facebook_button_like_background_color_selected = 0x7f0d0026;

    public static final int com_facebook_button_login_silver_background_color = 0x7f0d0027;

    public static final int com_facebook_button_login_silver_background_color_pressed = 0x7f0d0028;

    public static final int com_facebook_button_send_background_color = 0x7f0d0029;

    public static final int com_facebook_button_send_background_color_pressed = 0x7f0d002a;

    public static final int com_facebook_likeboxcountview_border_color = 0x7f0d002b;

    public static final int com_facebook_likeboxcountview_text_color = 0x7f0d002c;

    public static final int com_facebook_likeview_text_color = 0x7f0d002d;

    public static final int com_facebook_share_button_text_color = 0x7f0d002e;

    public static final int common_gallery_card_background = 0x7f0d002f;

    /**
     * Each name stem in this run has a base entry from the high block (this one is 0x7f0d00b6),
     * followed by four suffixed entries in the low range, here 0x7f0d0030 to 0x7f0d0033. The next
     * three stems repeat the pattern with bases 0x7f0d00b7 to 0x7f0d00b9 and low runs up to
     * 0x7f0d003f.
     */
    public static final int common_google_signin_btn_text_dark = 0x7f0d00b6;

    public static final int common_google_signin_btn_text_dark_default = 0x7f0d0030;

    public static final int common_google_signin_btn_text_dark_disabled = 0x7f0d0031;

    public static final int common_google_signin_btn_text_dark_focused = 0x7f0d0032;

    public static final int common_google_signin_btn_text_dark_pressed = 0x7f0d0033;

    public static final int common_google_signin_btn_text_light = 0x7f0d00b7;

    public static final int common_google_signin_btn_text_light_default = 0x7f0d0034;

    public static final int common_google_signin_btn_text_light_disabled = 0x7f0d0035;

    public static final int common_google_signin_btn_text_light_focused = 0x7f0d0036;

    public static final int common_google_signin_btn_text_light_pressed = 0x7f0d0037;

    public static final int common_plus_signin_btn_text_dark = 0x7f0d00b8;

    public static final int common_plus_signin_btn_text_dark_default = 0x7f0d0038;

    public static final int common_plus_signin_btn_text_dark_disabled = 0x7f0d0039;

    public static final int common_plus_signin_btn_text_dark_focused = 0x7f0d003a;

    public static final int common_plus_signin_btn_text_dark_pressed = 0x7f0d003b;

    public static final int common_plus_signin_btn_text_light = 0x7f0d00b9;

    public static final int common_plus_signin_btn_text_light_default = 0x7f0d003c;

    public static final int common_plus_signin_btn_text_light_disabled = 0x7f0d003d;

    public static final int common_plus_signin_btn_text_light_focused = 0x7f0d003e;

    public static final int common_plus_signin_btn_text_light_pressed = 0x7f0d003f;

    /**
     * Eleven fields with a shared prefix, valued 0x7f0d0040 through 0x7f0d004a in field order.
     */
    public static final int content_packs_lib_background_actionbar_pressed = 0x7f0d0040;

    public static final int content_packs_lib_background_button_card_disabled = 0x7f0d0041;

    public static final int content_packs_lib_background_button_card_normal = 0x7f0d0042;

    public static final int content_packs_lib_background_button_card_pressed = 0x7f0d0043;

    public static final int content_packs_lib_card_action_disabled = 0x7f0d0044;

    public static final int content_packs_lib_card_action_enabled = 0x7f0d0045;

    public static final int content_packs_lib_card_header_text = 0x7f0d0046;

    public static final int content_packs_lib_download_progress = 0x7f0d0047;

    public static final int content_packs_lib_download_progress_background = 0x7f0d0048;

    public static final int content_packs_lib_stickers_grid_background = 0x7f0d0049;

    public static final int content_packs_lib_stickers_grid_header_background = 0x7f0d004a;

    /**
     * Stands apart from lighter, which is further down at 0x7f0d0064; the field order does not
     * group the two.
     */
    public static final int darker = 0x7f0d004b;

    public static final int design_fab_shadow_end_color = 0x7f0d004c;

    public static final int design_fab_shadow_mid_color = 0x7f0d004d;

    public static final int design_fab_shadow_start_color = 0x7f0d004e;

    public static final int design_fab_stroke_end_inner_color = 0x7f0d004f;

    public static final int design_fab_stroke_end_outer_color = 0x7f0d0050;

    public static final int design_fab_stroke_top_inner_color = 0x7f0d0051;

    public static final int design_fab_stroke_top_outer_color = 0x7f0d0052;

    public static final int design_snackbar_background_color = 0x7f0d0053;

    public static final int design_textinput_error_color_dark = 0x7f0d0054;

    public static final int design_textinput_error_color_light = 0x7f0d0055;

    public static final int dim_foreground_disabled_material_dark = 0x7f0d0056;

    public static final int dim_foreground_disabled_material_light = 0x7f0d0057;

    public static final int dim_foreground_material_dark = 0x7f0d0058;

    public static final int dim_foreground_material_light = 0x7f0d0059;

    public static final int foreground_material_dark = 0x7f0d005a;

    public static final int foreground_material_light = 0x7f0d005b;

    public static final int highlighted_text_material_dark = 0x7f0d005d;

    public static final int highlighted_text_material_light = 0x7f0d005e;

    public static final int hint_foreground_material_dark = 0x7f0d005f;

    public static final int hint_foreground_material_light = 0x7f0d0060;

    public static final int image_filters_lib_background_actionbar_pressed = 0x7f0d0063;

    public static final int lighter = 0x7f0d0064;

    /**
     * The material_ run keeps its numeric suffixes as written. Its values rise from 0x7f0d0065 to
     * 0x7f0d0070 in field order, even though grey_50 follows grey_300.
     */
    public static final int material_blue_grey_800 = 0x7f0d0065;

    public static final int material_blue_grey_900 = 0x7f0d0066;

    public static final int material_blue_grey_950 = 0x7f0d0067;

    public static final int material_deep_teal_200 = 0x7f0d0068;

    public static final int material_deep_teal_500 = 0x7f0d0069;

    public static final int material_grey_100 = 0x7f0d006a;

    public static final int material_grey_300 = 0x7f0d006b;

    public static final int material_grey_50 = 0x7f0d006c;

    public static final int material_grey_600 = 0x7f0d006d;

    public static final int material_grey_800 = 0x7f0d006e;

    public static final int material_grey_850 = 0x7f0d006f;

    public static final int material_grey_900 = 0x7f0d0070;

    /**
     * Eight fields, 0x7f0d0071 to 0x7f0d0078, numbered in field order.
     */
    public static final int photopicker_background_button_google_photos = 0x7f0d0071;

    public static final int photopicker_background_button_normal = 0x7f0d0072;

    public static final int photopicker_background_button_pressed = 0x7f0d0073;

    public static final int photopicker_background_button_select_friend_normal = 0x7f0d0074;

    public static final int photopicker_background_section_header_normal = 0x7f0d0075;

    public static final int photopicker_background_section_header_pressed = 0x7f0d0076;

    public static final int photopicker_background_selected_bar = 0x7f0d0077;

    public static final int photopicker_image_pressed = 0x7f0d0078;

    /**
     * The photosuite_editor_ run spans 0x7f0d0079 to 0x7f0d0087. Four of its fields are blank
     * finals, so their numbers appear only in the static block.
     */
    public static final int photosuite_editor_background_actionmode = 0x7f0d0079;

    public static final int photosuite_editor_background_button_light_pressed = 0x7f0d007a;

    /**
     * Blank final set to 0x7f0d007b in the static block. Like the other blank finals in this run,
     * reading it from another class first triggers initialization of ColorResources, whereas
     * reading an inline-initialized neighbour is folded in at compile time.
     */
    public static final int photosuite_editor_background_dimmed_progress;

    public static final int photosuite_editor_background_editview;

    public static final int photosuite_editor_background_gallery;

    public static final int photosuite_editor_background_main_toolbar = 0x7f0d007e;

    /**
     * Set to 0x7f0d007f in the static block, between the initialized values 0x7f0d007e above and
     * 0x7f0d0080 below.
     */
    public static final int photosuite_editor_background_secondary_toolbar;

    public static final int photosuite_editor_background_toolbar = 0x7f0d0080;

    public static final int photosuite_editor_background_undo_redo_button = 0x7f0d0081;

    public static final int photosuite_editor_background_undo_redo_button_disabled = 0x7f0d0082;

    public static final int photosuite_editor_background_undo_redo_button_pressed = 0x7f0d0083;

    public static final int photosuite_editor_help_scrollbar_color = 0x7f0d0084;

    public static final int photosuite_editor_indicator_color = 0x7f0d0085;

    public static final int photosuite_editor_indicator_color_secondary = 0x7f0d0086;

    public static final int photosuite_editor_toolbar_icon_text = 0x7f0d0087;

    public static final int photosuite_post_share_wall_cta_primary = 0x7f0d0088;

    public static final int photosuite_post_share_wall_featured_background = 0x7f0d0089;

    /**
     * Both quiz answer fields are blank finals, given 0x7f0d008a and 0x7f0d008b by the static
     * block.
     */
    public static final int photosuite_quiz_answer_correct;

    public static final int photosuite_quiz_answer_wrong;

    /**
     * Blank final set to 0x7f0d008c. The static block must assign it exactly once, or the class
     * fails to compile.
     */
    public static final int primary;

    public static final int primary_dark = 0x7f0d008d;

    public static final int primary_dark_material_dark = 0x7f0d008e;

    public static final int primary_dark_material_light = 0x7f0d008f;

    public static final int primary_material_dark = 0x7f0d0090;

    public static final int primary_material_light = 0x7f0d0091;

    public static final int primary_text_default_material_dark = 0x7f0d0092;

    public static final int primary_text_default_material_light = 0x7f0d0093;

    public static final int primary_text_disabled_material_dark = 0x7f0d0094;

    public static final int primary_text_disabled_material_light = 0x7f0d0095;

    public static final int ripple_material_dark = 0x7f0d0096;

    public static final int ripple_material_light = 0x7f0d0097;

    /**
     * Sits between the ripple_ and secondary_ fields, and its value 0x7f0d0098 follows
     * ripple_material_light at 0x7f0d0097.
     */
    public static final int ixneren_facebook_text = 0x7f0d0098;

    public static final int secondary_text_default_material_dark = 0x7f0d0099;

    public static final int secondary_text_default_material_light = 0x7f0d009a;

    public static final int secondary_text_disabled_material_dark = 0x7f0d009b;

    public static final int secondary_text_disabled_material_light = 0x7f0d009c;

    public static final int selectable_item_background = 0x7f0d009d;

    public static final int switch_thumb_disabled_material_dark = 0x7f0d009e;

    public static final int switch_thumb_disabled_material_light = 0x7f0d009f;

    /**
     * These two come from the high block, 0x7f0d00ba and 0x7f0d00bb. The disabled and normal
     * variants around them use 0x7f0d009e to 0x7f0d00a1.
     */
    public static final int switch_thumb_material_dark = 0x7f0d00ba;

    public static final int switch_thumb_material_light = 0x7f0d00bb;

    public static final int switch_thumb_normal_material_dark = 0x7f0d00a0;

    public static final int switch_thumb_normal_material_light = 0x7f0d00a1;

    /**
     * The last three fields take 0x7f0d00a5 to 0x7f0d00a7, and only the static block follows them.
     */
    public static final int textpicker_background_button_pressed = 0x7f0d00a5;

    public static final int textpicker_background_toolbar = 0x7f0d00a6;

    public static final int textpicker_background_toolbar_pressed = 0x7f0d00a7;

    static {
        // Assigns all nine blank finals declared above, each exactly once. Java requires a static
        // final without an initializer to be definitely assigned here, so deleting any of these
        // lines is a compile error. Giving one of these fields an initializer while keeping its
        // line here is also a compile error. The block runs once, during class initialization,
        // before other classes can read these fields.
        accent = 0x7f0d0004;
        background_toolbar_selected = 0x7f0d0015;
        photosuite_editor_background_dimmed_progress = 0x7f0d007b;
        photosuite_editor_background_editview = 0x7f0d007c;
        photosuite_editor_background_gallery = 0x7f0d007d;
        photosuite_editor_background_secondary_toolbar = 0x7f0d007f;
        photosuite_quiz_answer_correct = 0x7f0d008a;
        photosuite_quiz_answer_wrong = 0x7f0d008b;
        // None of these assignments reads another field, so their order within the block does not
        // affect the values.
        primary = 0x7f0d008c;
    }

}
