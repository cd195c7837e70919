/*
 * Holds a flat table of named int identifiers, one public static final field per name, with no
 * methods and no instance state. Most fields are constant variables whose values the compiler
 * copies into each class that reads them, so a changed number here only reaches callers once those
 * callers are recompiled. Seven fields are instead declared blank and get their values in the
 * static block at the end. Those seven are read at run time, make this class initialize on first
 * access, and cannot serve as switch case labels or annotation arguments. No field's value depends
 * on another field.
 */
package com.ixneren.photosuite.colors;

/**
 * Being final, the class cannot be subclassed, so constants are always reached through this exact
 * name, for example DimenResIds.abc_switch_padding, and cannot be shadowed by a subclass field.
 */
public final class DimenResIds {
  /**
   * Values do not follow declaration order: this field is 2131361807 while the next is 2131361793,
   * fourteen lower, so no identifier can be worked out from a neighbour by adding or subtracting
   * an offset.
   */
  public static final int abc_action_bar_content_inset_material = 2131361807;
  
  public static final int abc_action_bar_default_height_material = 2131361793;
  
  public static final int abc_action_bar_default_padding_end_material = 2131361808;
  
  public static final int abc_action_bar_default_padding_start_material = 2131361809;
  
  public static final int abc_action_bar_icon_vertical_padding_material = 2131361854;
  
  public static final int abc_action_bar_overflow_padding_end_material = 2131361855;
  
  public static final int abc_action_bar_overflow_padding_start_material = 2131361856;
  
  public static final int abc_action_bar_progress_bar_size = 2131361794;
  
  public static final int abc_action_bar_stacked_max_height = 2131361857;
  
  public static final int abc_action_bar_stacked_tab_max_width = 2131361858;
  
  public static final int abc_action_bar_subtitle_bottom_margin_material = 2131361859;
  
  public static final int abc_action_bar_subtitle_top_margin_material = 2131361860;
  
  public static final int abc_action_button_min_height_material = 2131361861;
  
  public static final int abc_action_button_min_width_material = 2131361862;
  
  public static final int abc_action_button_min_width_overflow_material = 2131361863;
  
  /**
   * At 2131361792 this is the lowest value in the table, yet it sits in the middle of the abc_
   * block, which again shows that position in the file says nothing about the number.
   */
  public static final int abc_alert_dialog_button_bar_height = 2131361792;
  
  public static final int abc_button_inset_horizontal_material = 2131361864;
  
  public static final int abc_button_inset_vertical_material = 2131361865;
  
  public static final int abc_button_padding_horizontal_material = 2131361866;
  
  public static final int abc_button_padding_vertical_material = 2131361867;
  
  public static final int abc_config_prefDialogWidth = 2131361798;
  
  public static final int abc_control_corner_material = 2131361868;
  
  public static final int abc_control_inset_material = 2131361869;
  
  public static final int abc_control_padding_material = 2131361870;
  
  public static final int abc_dialog_fixed_height_major = 2131361799;
  
  public static final int abc_dialog_fixed_height_minor = 2131361800;
  
  public static final int abc_dialog_fixed_width_major = 2131361801;
  
  public static final int abc_dialog_fixed_width_minor = 2131361802;
  
  public static final int abc_dialog_list_padding_vertical_material = 2131361871;
  
  public static final int abc_dialog_min_width_major = 2131361803;
  
  public static final int abc_dialog_min_width_minor = 2131361804;
  
  public static final int abc_dialog_padding_material = 2131361872;
  
  public static final int abc_dialog_padding_top_material = 2131361873;
  
  /**
   * The abc_ and plain disabled_alpha_material fields further down are separate constants with
   * different values, 2131361874 here against 2131361952 there, so swapping one name for the other
   * changes which value a caller gets.
   */
  public static final int abc_disabled_alpha_material_dark = 2131361874;
  
  public static final int abc_disabled_alpha_material_light = 2131361875;
  
  public static final int abc_dropdownitem_icon_width = 2131361876;
  
  public static final int abc_dropdownitem_text_padding_left = 2131361877;
  
  public static final int abc_dropdownitem_text_padding_right = 2131361878;
  
  public static final int abc_edit_text_inset_bottom_material = 2131361879;
  
  public static final int abc_edit_text_inset_horizontal_material = 2131361880;
  
  public static final int abc_edit_text_inset_top_material = 2131361881;
  
  public static final int abc_floating_window_z = 2131361882;
  
  public static final int abc_list_item_padding_horizontal_material = 2131361883;
  
  public static final int abc_panel_menu_list_width = 2131361884;
  
  public static final int abc_search_view_preferred_width = 2131361885;
  
  public static final int abc_search_view_text_min_width = 2131361805;
  
  public static final int abc_seekbar_track_background_height_material = 2131361886;
  
  public static final int abc_seekbar_track_progress_height_material = 2131361887;
  
  public static final int abc_select_dialog_padding_start_material = 2131361888;
  
  public static final int abc_switch_padding = 2131361853;
  
  public static final int abc_text_size_body_1_material = 2131361889;
  
  public static final int abc_text_size_body_2_material = 2131361890;
  
  public static final int abc_text_size_button_material = 2131361891;
  
  public static final int abc_text_size_caption_material = 2131361892;
  
  public static final int abc_text_size_display_1_material = 2131361893;
  
  public static final int abc_text_size_display_2_material = 2131361894;
  
  public static final int abc_text_size_display_3_material = 2131361895;
  
  public static final int abc_text_size_display_4_material = 2131361896;
  
  public static final int abc_text_size_headline_material = 2131361897;
  
  public static final int abc_text_size_large_material = 2131361898;
  
  public static final int abc_text_size_medium_material = 2131361899;
  
  public static final int abc_text_size_menu_material = 2131361900;
  
  public static final int abc_text_size_small_material = 2131361901;
  
  public static final int abc_text_size_subhead_material = 2131361902;
  
  public static final int abc_text_size_subtitle_material_toolbar = 2131361795;
  
  public static final int abc_text_size_title_material = 2131361903;
  
  public static final int abc_text_size_title_material_toolbar = 2131361796;
  
  /**
   * These two margins hold adjacent values, 2131361851 and 2131361852, but adjacency is incidental
   * and is not used anywhere in this class.
   */
  public static final int activity_horizontal_margin = 2131361851;
  
  public static final int activity_vertical_margin = 2131361852;
  
  public static final int adslib_back_button_margin = 2131361813;
  
  public static final int adslib_back_button_text_size = 2131361814;
  
  public static final int banner_margin_top = 2131361815;
  
  /**
   * Declared without a value and assigned 2131361816 in the static block, so this is not a
   * constant expression: each read fetches it at run time, and a read from another class first
   * triggers initialization of this class.
   */
  public static final int banner_min_height;
  
  public static final int cardview_compat_inset_shadow = 2131361904;
  
  public static final int cardview_default_elevation = 2131361905;
  
  public static final int cardview_default_radius = 2131361906;
  
  /**
   * The com_facebook_ values run upward from 2131361907 but are broken by the picker divider width
   * at 2131361806 before resuming at 2131361916, so the group cannot be treated as one contiguous
   * numeric range.
   */
  public static final int com_facebook_likeboxcountview_border_radius = 2131361907;
  
  public static final int com_facebook_likeboxcountview_border_width = 2131361908;
  
  public static final int com_facebook_likeboxcountview_caret_height = 2131361909;
  
  public static final int com_facebook_likeboxcountview_caret_width = 2131361910;
  
  public static final int com_facebook_likeboxcountview_text_padding = 2131361911;
  
  public static final int com_facebook_likeboxcountview_text_size = 2131361912;
  
  public static final int com_facebook_likeview_edge_padding = 2131361913;
  
  public static final int com_facebook_likeview_internal_padding = 2131361914;
  
  public static final int com_facebook_likeview_text_size = 2131361915;
  
  public static final int com_facebook_picker_divider_width = 2131361806;
  
  public static final int com_facebook_profilepictureview_preset_size_large = 2131361916;
  
  public static final int com_facebook_profilepictureview_preset_size_normal = 2131361917;
  
  public static final int com_facebook_profilepictureview_preset_size_small = 2131361918;
  
  public static final int com_facebook_share_button_compound_drawable_padding = 2131361919;
  
  public static final int com_facebook_share_button_padding_bottom = 2131361920;
  
  public static final int com_facebook_share_button_padding_left = 2131361921;
  
  public static final int com_facebook_share_button_padding_right = 2131361922;
  
  public static final int com_facebook_share_button_padding_top = 2131361923;
  
  public static final int com_facebook_share_button_text_size = 2131361924;
  
  public static final int com_facebook_tooltip_horizontal_padding = 2131361925;
  
  /**
   * Each name here is fixed at compile time; renaming a field breaks every caller that refers to
   * it by that name, while changing only the number leaves recompiled callers working.
   */
  public static final int content_packs_lib_card_action_text_size = 2131361926;
  
  public static final int content_packs_lib_card_header_text_size = 2131361927;
  
  public static final int content_packs_lib_pack_image_height = 2131361817;
  
  public static final int content_packs_lib_pack_image_width = 2131361818;
  
  /**
   * These three use the prefix contetnt_, which differs from the content_ prefix just above, so
   * code that refers to them must use this exact spelling to resolve.
   */
  public static final int contetnt_packs_lib_facepart_grid_item_width = 2131361928;
  
  public static final int contetnt_packs_lib_sticker_grid_header_item_width = 2131361929;
  
  public static final int contetnt_packs_lib_sticker_grid_item_width = 2131361819;
  
  public static final int delete_tip_text_size = 2131361930;
  
  public static final int design_appbar_elevation = 2131361931;
  
  public static final int design_bottom_sheet_modal_elevation = 2131361932;
  
  public static final int design_bottom_sheet_modal_peek_height = 2131361933;
  
  public static final int design_fab_border_width = 2131361934;
  
  public static final int design_fab_elevation = 2131361935;
  
  public static final int design_fab_image_size = 2131361936;
  
  public static final int design_fab_size_mini = 2131361937;
  
  public static final int design_fab_size_normal = 2131361938;
  
  public static final int design_fab_translation_z_pressed = 2131361939;
  
  public static final int design_navigation_elevation = 2131361940;
  
  public static final int design_navigation_icon_padding = 2131361941;
  
  public static final int design_navigation_icon_size = 2131361942;
  
  public static final int design_navigation_max_width = 2131361820;
  
  public static final int design_navigation_padding_bottom = 2131361943;
  
  public static final int design_navigation_separator_vertical_padding = 2131361944;
  
  public static final int design_snackbar_action_inline_max_width = 2131361821;
  
  public static final int design_snackbar_background_corner_radius = 2131361822;
  
  public static final int design_snackbar_elevation = 2131361945;
  
  public static final int design_snackbar_extra_spacing_horizontal = 2131361823;
  
  public static final int design_snackbar_max_width = 2131361824;
  
  public static final int design_snackbar_min_width = 2131361825;
  
  public static final int design_snackbar_padding_horizontal = 2131361946;
  
  public static final int design_snackbar_padding_vertical = 2131361947;
  
  public static final int design_snackbar_padding_vertical_2lines = 2131361826;
  
  public static final int design_snackbar_text_size = 2131361948;
  
  public static final int design_tab_max_width = 2131361949;
  
  public static final int design_tab_scrollable_min_width = 2131361827;
  
  public static final int design_tab_text_size = 2131361950;
  
  public static final int design_tab_text_size_2line = 2131361951;
  
  public static final int disabled_alpha_material_dark = 2131361952;
  
  public static final int disabled_alpha_material_light = 2131361953;
  
  public static final int fab_edge_distance = 2131361828;
  
  public static final int gallery_row_document_card_image_size = 2131361954;
  
  /**
   * Blank like the banner height above, this field must be assigned exactly once in the static
   * block; leaving out that assignment or adding a second one is a compile error.
   */
  public static final int gallery_thumbnail_size;
  
  public static final int highlight_alpha_material_colored = 2131361955;
  
  public static final int highlight_alpha_material_dark = 2131361956;
  
  public static final int highlight_alpha_material_light = 2131361957;
  
  public static final int item_touch_helper_max_drag_scroll_per_frame = 2131361958;
  
  public static final int item_touch_helper_swipe_escape_max_velocity = 2131361959;
  
  public static final int item_touch_helper_swipe_escape_velocity = 2131361960;
  
  public static final int notification_large_icon_height = 2131361961;
  
  public static final int notification_large_icon_width = 2131361962;
  
  public static final int notification_subtext_size = 2131361963;
  
  /**
   * The photopicker values jump from 2131361834 for the selected bar spacing to 2131361967 for the
   * first margin, so the group spans two separate numeric ranges.
   */
  public static final int photopicker_grid_item_size = 2131361832;
  
  public static final int photopicker_margin_1 = 2131361967;
  
  public static final int photopicker_margin_2 = 2131361968;
  
  public static final int photopicker_margin_4 = 2131361969;
  
  public static final int photopicker_selected_bar_height = 2131361833;
  
  public static final int photopicker_selected_bar_spacing = 2131361834;
  
  public static final int photopicker_zoom_in_tip_swipe = 2131361970;
  
  public static final int photopicker_zoom_in_x_margin = 2131361971;
  
  public static final int photosuite_editor_elevation_high = 2131361972;
  
  public static final int photosuite_editor_elevation_low = 2131361973;
  
  public static final int photosuite_editor_fab_compat_margin = 2131361974;
  
  /**
   * Both FAB margin fields are blank and receive consecutive values, 2131361975 and 2131361976,
   * from the static block. Because they are not constant expressions, a switch statement cannot
   * use them as case labels.
   */
  public static final int photosuite_editor_fab_margin;
  
  public static final int photosuite_editor_fab_mini_margin;
  
  public static final int photosuite_editor_gallery_item_size_large = 2131361835;
  
  public static final int photosuite_editor_gallery_item_size_medium = 2131361836;
  
  public static final int photosuite_editor_gallery_item_size_small = 2131361837;
  
  public static final int photosuite_editor_help_video_size = 2131361838;
  
  public static final int photosuite_editor_progress_bar_size = 2131361839;
  
  public static final int photosuite_editor_spacing_large = 2131361977;
  
  public static final int photosuite_editor_spacing_medium = 2131361978;
  
  public static final int photosuite_editor_spacing_xlarge = 2131361979;
  
  public static final int photosuite_editor_spacing_xsmall = 2131361980;
  
  public static final int photosuite_editor_status_bar_height = 2131361981;
  
  /**
   * Also blank, receiving 2131361982. Its neighbours at 2131361981 and 2131361983 are plain
   * constants, so only this one in the run is read at run time rather than inlined.
   */
  public static final int photosuite_editor_toolbar_height;
  
  public static final int photosuite_editor_toolbar_secondary_large = 2131361983;
  
  public static final int photosuite_editor_toolbar_secondary_medium = 2131361984;
  
  public static final int photosuite_editor_toolbar_secondary_small = 2131361985;
  
  public static final int photosuite_editor_toolbar_top_shadow_height = 2131361986;
  
  /**
   * Blank, receiving 2131361987. A caller that compares it with ==, or stores it in a map, works
   * the same as with the inlined constants; only inlining and switch use differ.
   */
  public static final int photosuite_editor_undo_redo_margin_bottom;
  
  public static final int photosuite_pcm_promo_sample_size = 2131361840;
  
  public static final int photosuite_post_share_wall_gallery_padding = 2131361988;
  
  public static final int photosuite_post_share_wall_item_margin = 2131361841;
  
  /**
   * Last of the blank fields, assigned 2131361842 in the static block. Its sibling item margin at
   * 2131361841 is an ordinary constant.
   */
  public static final int photosuite_post_share_wall_item_size;
  
  /**
   * These two names break the otherwise alphabetical run, sitting between the photosuite_ and
   * seekbar_ fields, so a search that scans names in alphabetical order can miss them.
   */
  public static final int ixneren_facebook_photo_grid_item_width = 2131361843;
  
  public static final int ixneren_facebook_search_result_width = 2131361844;
  
  public static final int seekbar_and_label_height = 2131361989;
  
  public static final int seekbar_height = 2131361990;
  
  public static final int seekbar_width = 2131361991;
  
  public static final int side_margin = 2131361846;
  
  public static final int sticker_grid_item_width = 2131361847;
  
  public static final int text_fontlist_font_size = 2131361992;
  
  public static final int text_fonts_popup_height = 2131361993;
  
  public static final int text_fonts_popup_width = 2131361994;
  
  public static final int textpicker_bubbles_grid_item_size = 2131361995;
  
  public static final int textpicker_bubbles_grid_padding = 2131361996;
  
  public static final int textpicker_font_listview_margin_top = 2131361797;
  
  public static final int textpicker_toolbar_height = 2131361997;
  
  public static final int toolbar_button_height = 2131361998;
  
  public static final int toolbar_double_height = 2131361999;
  
  public static final int toolbar_small_text_size = 2131362000;
  
  /**
   * Holds 2131361850, well below its toolbar_ neighbours, the highest of which is 2131362000 just
   * above, so numeric order and name grouping diverge here as well.
   */
  public static final int toolbar_text_size = 2131361850;
  
  static {
    // These seven assignments need not match declaration order, since none reads another field.
    // All of them run once, when the class is initialized, after which the values stay fixed for
    // the life of the class.
    photosuite_editor_undo_redo_margin_bottom = 2131361987;
    banner_min_height = 2131361816;
    photosuite_post_share_wall_item_size = 2131361842;
    gallery_thumbnail_size = 2131361829;
    photosuite_editor_toolbar_height = 2131361982;
    photosuite_editor_fab_margin = 2131361975;
    photosuite_editor_fab_mini_margin = 2131361976;
  }
}
