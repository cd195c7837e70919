/*
 * Gives names to a fixed set of int identifiers that other code can pass around instead of bare
 * numbers. There are no methods, no constructor logic and no mutable state: every member is a
 * public static final int with a literal hexadecimal initializer, so each one is a compile-time
 * constant. The Java compiler copies such constants into every class that reads them. Changing a
 * value here therefore reaches a caller only after that caller is recompiled too. All values share
 * the same 0x7f07 upper half and differ only in the lower 16 bits.
 */
package com.ixneren.photosuite.colors;

/**
 * The class is final, so it cannot be subclassed, and it offers nothing but static fields. Because
 * every field is a constant variable, reading one does not trigger initialization of this class.
 * Since the fields are plain ints, the type system does not tie a field to any kind of value, and
 * any int is accepted wherever one of these is expected.
 */
public final class StringIds {
  /**
   * Declarations mostly follow name order, but their values do not. These first 19 names, through
   * abc_toolbar_collapse_description, take the consecutive values 0x7f070000 to 0x7f070012.
   * 0x7f070000 is 2131165184 in decimal, so every value in the class is a positive int well below
   * Integer.MAX_VALUE.
   */
  public static final int abc_action_bar_home_description = 0x7f070000;
  public static final int abc_action_bar_home_description_format = 0x7f070001;
  public static final int abc_action_bar_home_subtitle_description_format = 0x7f070002;
  public static final int abc_action_bar_up_description = 0x7f070003;
  public static final int abc_action_menu_overflow_description = 0x7f070004;
  public static final int abc_action_mode_done = 0x7f070005;
  public static final int abc_activity_chooser_view_see_all = 0x7f070006;
  public static final int abc_activitychooserview_choose_application = 0x7f070007;
  public static final int abc_capital_off = 0x7f070008;
  public static final int abc_capital_on = 0x7f070009;
  public static final int abc_search_hint = 0x7f07000a;
  public static final int abc_searchview_description_clear = 0x7f07000b;
  public static final int abc_searchview_description_query = 0x7f07000c;
  public static final int abc_searchview_description_search = 0x7f07000d;
  public static final int abc_searchview_description_submit = 0x7f07000e;
  public static final int abc_searchview_description_voice = 0x7f07000f;
  public static final int abc_shareactionprovider_share_with = 0x7f070010;
  public static final int abc_shareactionprovider_share_with_application = 0x7f070011;
  public static final int abc_toolbar_collapse_description = 0x7f070012;
  /**
   * about (0x7f07004b) is followed by accept (0x7f070013), which shows how far neighbouring names
   * can be apart in value. The number to use for a new name cannot be read from the lines around
   * it. Check the whole class so that no value is reused, because duplicate values compile without
   * error here and would only clash, for example, as two equal case labels in a switch.
   */
  public static final int about = 0x7f07004b;
  public static final int accept = 0x7f070013;
  public static final int action_share = 0x7f07004c;
  public static final int ad = 0x7f07004d;
  /**
   * No field has 0x7f07004e, so ads_removed_successfully at 0x7f07004f sits after a gap. The four
   * adslib_ names that follow then run on without a break, from 0x7f070050 to 0x7f070053.
   */
  public static final int ads_removed_successfully = 0x7f07004f;
  public static final int adslib_like_this_app = 0x7f070050;
  public static final int adslib_please_plus_one = 0x7f070051;
  public static final int adslib_please_support_our_team = 0x7f070052;
  public static final int adslib_plus_one_us = 0x7f070053;
  public static final int afternoon = 0x7f070054;
  /**
   * app_name takes 0x7f070055, directly after adslib_plus_one_us (0x53) and afternoon (0x54). In
   * this stretch, name order and value order happen to agree.
   */
  public static final int app_name = 0x7f070055;
  /**
   * This is one of a small group of names, along with bottom_sheet_behavior and
   * character_counter_pattern below, whose values lie in the top band from 0x7f070211 to
   * 0x7f070228, far above those of their alphabetical neighbours. Here 0x7f070215 sits between
   * back (0x56) and background (0x57).
   */
  public static final int appbar_scrolling_view_behavior = 0x7f070215;
  public static final int back = 0x7f070056;
  public static final int background = 0x7f070057;
  public static final int bottom_sheet_behavior = 0x7f070216;
  public static final int brightness = 0x7f070058;
  public static final int brush = 0x7f070059;
  public static final int brush_shape = 0x7f07005a;
  public static final int camera_not_available = 0x7f07005b;
  public static final int center = 0x7f07005c;
  public static final int character_counter_pattern = 0x7f070217;
  /**
   * clean (0x5e) and clear (0x60) skip 0x5f, and center (0x5c) to clean skips 0x5d. No field in
   * this class holds either skipped value.
   */
  public static final int clean = 0x7f07005e;
  public static final int clear = 0x7f070060;
  public static final int click_to_download_from_google_play_market = 0x7f070061;
  public static final int clone = 0x7f070062;
  public static final int cm_needs_upgrade = 0x7f070063;
  public static final int color = 0x7f070064;
  /**
   * The 16 com_facebook_ names take 0x7f070014 through 0x7f070023 without a gap. They continue the
   * low run that abc_ started, and accept's 0x7f070013 sits between the two runs.
   */
  public static final int com_facebook_image_download_unknown_error = 0x7f070014;
  public static final int com_facebook_internet_permission_error_message = 0x7f070015;
  public static final int com_facebook_internet_permission_error_title = 0x7f070016;
  public static final int com_facebook_like_button_liked = 0x7f070017;
  public static final int com_facebook_like_button_not_liked = 0x7f070018;
  public static final int com_facebook_loading = 0x7f070019;
  public static final int com_facebook_loginview_cancel_action = 0x7f07001a;
  public static final int com_facebook_loginview_log_in_button = 0x7f07001b;
  public static final int com_facebook_loginview_log_in_button_long = 0x7f07001c;
  public static final int com_facebook_loginview_log_out_action = 0x7f07001d;
  public static final int com_facebook_loginview_log_out_button = 0x7f07001e;
  public static final int com_facebook_loginview_logged_in_as = 0x7f07001f;
  public static final int com_facebook_loginview_logged_in_using_facebook = 0x7f070020;
  public static final int com_facebook_send_button_text = 0x7f070021;
  public static final int com_facebook_share_button_text = 0x7f070022;
  public static final int com_facebook_tooltip_default = 0x7f070023;
  /**
   * common_code_share (0x65) shares its prefix with the common_google_play_services_ names below
   * but not their value band. It falls between color (0x64) and confirm (0x66).
   */
  public static final int common_code_share = 0x7f070065;
  /**
   * These 28 common_google_play_services_ names run from 0x7f070024 to 0x7f07003f in declaration
   * order, one step each, and so keep the low run going from where com_facebook_ ended.
   */
  public static final int common_google_play_services_api_unavailable_text = 0x7f070024;
  public static final int common_google_play_services_enable_button = 0x7f070025;
  public static final int common_google_play_services_enable_text = 0x7f070026;
  public static final int common_google_play_services_enable_title = 0x7f070027;
  public static final int common_google_play_services_install_button = 0x7f070028;
  public static final int common_google_play_services_install_text_phone = 0x7f070029;
  public static final int common_google_play_services_install_text_tablet = 0x7f07002a;
  public static final int common_google_play_services_install_title = 0x7f07002b;
  public static final int common_google_play_services_invalid_account_text = 0x7f07002c;
  public static final int common_google_play_services_invalid_account_title = 0x7f07002d;
  public static final int common_google_play_services_network_error_text = 0x7f07002e;
  public static final int common_google_play_services_network_error_title = 0x7f07002f;
  public static final int common_google_play_services_notification_ticker = 0x7f070030;
  public static final int common_google_play_services_resolution_required_text = 0x7f070031;
  public static final int common_google_play_services_resolution_required_title = 0x7f070032;
  public static final int common_google_play_services_restricted_profile_text = 0x7f070033;
  public static final int common_google_play_services_restricted_profile_title = 0x7f070034;
  public static final int common_google_play_services_sign_in_failed_text = 0x7f070035;
  public static final int common_google_play_services_sign_in_failed_title = 0x7f070036;
  public static final int common_google_play_services_unknown_issue = 0x7f070037;
  public static final int common_google_play_services_unsupported_text = 0x7f070038;
  public static final int common_google_play_services_unsupported_title = 0x7f070039;
  public static final int common_google_play_services_update_button = 0x7f07003a;
  public static final int common_google_play_services_update_text = 0x7f07003b;
  public static final int common_google_play_services_update_title = 0x7f07003c;
  public static final int common_google_play_services_updating_text = 0x7f07003d;
  public static final int common_google_play_services_updating_title = 0x7f07003e;
  public static final int common_google_play_services_wear_update_text = 0x7f07003f;
  /**
   * common_open_on_phone (0x40) and the two common_signin_ names (0x41, 0x42) carry the same low
   * run on. The run then continues through create_calendar_ and decline farther down.
   */
  public static final int common_open_on_phone = 0x7f070040;
  public static final int common_signin_button_text = 0x7f070041;
  public static final int common_signin_button_text_long = 0x7f070042;
  public static final int confirm = 0x7f070066;
  /**
   * The 19 content_packs_lib_ names occupy 0x7f070067 to 0x7f070079 consecutively. Tracing one
   * case: content_packs_lib_all_packs at 0x67 plus 18 steps gives 0x79 for
   * content_packs_lib_unlocked_pack_title.
   */
  public static final int content_packs_lib_all_packs = 0x7f070067;
  public static final int content_packs_lib_already_installed = 0x7f070068;
  public static final int content_packs_lib_download = 0x7f070069;
  public static final int content_packs_lib_download_success = 0x7f07006a;
  public static final int content_packs_lib_downloading = 0x7f07006b;
  public static final int content_packs_lib_error = 0x7f07006c;
  public static final int content_packs_lib_error_downloading_pack = 0x7f07006d;
  public static final int content_packs_lib_get_more_stickers = 0x7f07006e;
  public static final int content_packs_lib_installed = 0x7f07006f;
  public static final int content_packs_lib_later = 0x7f070070;
  public static final int content_packs_lib_new_pack_available = 0x7f070071;
  public static final int content_packs_lib_notifications = 0x7f070072;
  public static final int content_packs_lib_notify_me_when_there_are_new_packs = 0x7f070073;
  public static final int content_packs_lib_please_plus_one = 0x7f070074;
  public static final int content_packs_lib_recent_packs = 0x7f070075;
  public static final int content_packs_lib_retry = 0x7f070076;
  public static final int content_packs_lib_show = 0x7f070077;
  public static final int content_packs_lib_unlocked_pack_message = 0x7f070078;
  public static final int content_packs_lib_unlocked_pack_title = 0x7f070079;
  public static final int contrast = 0x7f07007a;
  public static final int copyright = 0x7f07007b;
  public static final int couldnt_open_photo = 0x7f07007c;
  public static final int create_calendar_message = 0x7f070043;
  public static final int create_calendar_title = 0x7f070044;
  /**
   * credit_bangers_font and credit_diffgame_sounds take 0x219 and 0x21a in the top band. credits
   * just after them is 0x7e, and 0x7d is held by no field.
   */
  public static final int credit_bangers_font = 0x7f070219;
  public static final int credit_diffgame_sounds = 0x7f07021a;
  public static final int credits = 0x7f07007e;
  public static final int crop = 0x7f07007f;
  public static final int decline = 0x7f070045;
  public static final int delete = 0x7f070080;
  /**
   * delete_X_documents_confirm is 0x81 and delete_document_confirm is 0x83, while no field in this
   * class holds 0x82 or 0x84. Consecutive declarations therefore need not differ by one.
   */
  public static final int delete_X_documents_confirm = 0x7f070081;
  public static final int delete_document_confirm = 0x7f070083;
  public static final int delete_tip = 0x7f070085;
  public static final int demo_photos_photo_picker_tab_name = 0x7f070086;
  public static final int diet = 0x7f070087;
  public static final int diet_slim = 0x7f070088;
  public static final int diet_tall = 0x7f070089;
  public static final int dont_want_to_buy = 0x7f07008b;
  public static final int download = 0x7f07008c;
  public static final int download_free_app_to_get_goods = 0x7f07008d;
  public static final int draw = 0x7f07008e;
  public static final int editor_error_opening_document = 0x7f07008f;
  public static final int editor_touch_to_select_color = 0x7f070090;
  public static final int enlarge = 0x7f070091;
  public static final int enter_your_feedback_here = 0x7f070092;
  public static final int erase = 0x7f070093;
  /**
   * The error_ names take 0x97 to 0x9a and then 0x9e and 0x9f. The three values in between are
   * held by no field here.
   */
  public static final int error_loading_game = 0x7f070097;
  public static final int error_loading_game_description = 0x7f070098;
  public static final int error_no_space_error = 0x7f070099;
  public static final int error_no_storage = 0x7f07009a;
  public static final int error_saving_to_gallery = 0x7f07009e;
  public static final int error_storage_should_be_available = 0x7f07009f;
  public static final int evening = 0x7f0700a0;
  public static final int exit = 0x7f0700a1;
  public static final int eye_shadow = 0x7f0700a2;
  public static final int face_changer_games = 0x7f0700a3;
  /**
   * facebook_deeplink_url (0x21d) is another top-band value placed by name among entries near
   * 0xa4.
   */
  public static final int facebook_deeplink_url = 0x7f07021d;
  public static final int facebook_error = 0x7f0700a4;
  public static final int failed_to_load_photo = 0x7f0700a5;
  public static final int faq = 0x7f0700a6;
  public static final int fc2_name = 0x7f0700a7;
  public static final int fc2_promo_slogan = 0x7f0700a8;
  public static final int fc_name = 0x7f0700a9;
  public static final int fe_name = 0x7f0700aa;
  public static final int fe_needs_upgrade = 0x7f0700ab;
  public static final int fe_promo_slogan = 0x7f0700ac;
  public static final int feedback = 0x7f0700ad;
  public static final int feedback_bug = 0x7f0700ae;
  public static final int feedback_idea = 0x7f0700af;
  public static final int feedback_love = 0x7f0700b0;
  public static final int feedback_please_rate = 0x7f0700b1;
  public static final int feedback_sent = 0x7f0700b2;
  public static final int filter = 0x7f0700b3;
  public static final int focus = 0x7f0700b5;
  public static final int frame = 0x7f0700b6;
  public static final int free = 0x7f0700b7;
  public static final int free_extensions = 0x7f0700b8;
  public static final int fuse = 0x7f0700bb;
  public static final int gallery_X_selected = 0x7f0700bd;
  public static final int gallery_documents_header = 0x7f0700be;
  public static final int get_it_free = 0x7f0700bf;
  public static final int get_more_photos = 0x7f0700c0;
  public static final int get_support = 0x7f0700c2;
  public static final int give_feedback = 0x7f0700c3;
  public static final int got_it = 0x7f0700c4;
  public static final int grant_access = 0x7f0700c5;
  public static final int have_some_fun = 0x7f0700c6;
  /**
   * help and the 41 help_ names after it run without a gap from 0x7f0700c7 to 0x7f0700f0. That is
   * the longest unbroken stretch in the class where name order and value order agree.
   */
  public static final int help = 0x7f0700c7;
  public static final int help_click_photo_to_open = 0x7f0700c8;
  public static final int help_click_to_enter_text = 0x7f0700c9;
  public static final int help_clone_dest = 0x7f0700ca;
  public static final int help_clone_size = 0x7f0700cb;
  public static final int help_clone_source = 0x7f0700cc;
  public static final int help_compare_before_after = 0x7f0700cd;
  public static final int help_drag_corner_handle = 0x7f0700ce;
  public static final int help_focus_drag = 0x7f0700cf;
  public static final int help_focus_intensity = 0x7f0700d0;
  public static final int help_focus_scale = 0x7f0700d1;
  public static final int help_handle = 0x7f0700d2;
  public static final int help_long_click = 0x7f0700d3;
  public static final int help_mix_background = 0x7f0700d4;
  public static final int help_mix_erase = 0x7f0700d5;
  public static final int help_mix_erase_tip = 0x7f0700d6;
  public static final int help_mix_move = 0x7f0700d7;
  public static final int help_mix_opacity = 0x7f0700d8;
  public static final int help_mix_restore = 0x7f0700d9;
  public static final int help_mix_wand = 0x7f0700da;
  public static final int help_mix_wand_tip = 0x7f0700db;
  public static final int help_move = 0x7f0700dc;
  public static final int help_one_finger_apply = 0x7f0700dd;
  public static final int help_one_finger_draw = 0x7f0700de;
  public static final int help_reshape_enlarge = 0x7f0700df;
  public static final int help_reshape_slider = 0x7f0700e0;
  public static final int help_reshape_smudge = 0x7f0700e1;
  public static final int help_rotate = 0x7f0700e2;
  public static final int help_rotate_straighten = 0x7f0700e3;
  public static final int help_select_color = 0x7f0700e4;
  public static final int help_select_photo_color = 0x7f0700e5;
  public static final int help_smooth = 0x7f0700e6;
  public static final int help_smudge = 0x7f0700e7;
  public static final int help_sticker_color = 0x7f0700e8;
  public static final int help_sticker_drag = 0x7f0700e9;
  public static final int help_text_drag = 0x7f0700ea;
  public static final int help_text_edit = 0x7f0700eb;
  public static final int help_two_fingers_move = 0x7f0700ec;
  public static final int help_undo_redo = 0x7f0700ed;
  public static final int help_video_unavaliable_msg = 0x7f0700ee;
  public static final int help_whiten = 0x7f0700ef;
  public static final int help_zoom = 0x7f0700f0;
  /**
   * The image_filter_name_ entries step by one from 0xf2 (andy) to 0x10a (yolk). The one exception
   * is image_filter_name_lofi, whose value does not fit that sequence.
   */
  public static final int image_filter_name_andy = 0x7f0700f2;
  public static final int image_filter_name_binary = 0x7f0700f3;
  public static final int image_filter_name_bloom = 0x7f0700f4;
  public static final int image_filter_name_bluish = 0x7f0700f5;
  public static final int image_filter_name_bw = 0x7f0700f6;
  public static final int image_filter_name_champaign = 0x7f0700f7;
  public static final int image_filter_name_cool = 0x7f0700f8;
  public static final int image_filter_name_darky = 0x7f0700f9;
  public static final int image_filter_name_fresh = 0x7f0700fa;
  public static final int image_filter_name_grey = 0x7f0700fb;
  public static final int image_filter_name_grinnish = 0x7f0700fc;
  /**
   * lofi is placed where its name sorts, but its value 0x7f070213 is in the top band. lomo, next
   * to it, resumes the sequence at 0xfd right after grinnish's 0xfc.
   */
  public static final int image_filter_name_lofi = 0x7f070213;
  public static final int image_filter_name_lomo = 0x7f0700fd;
  public static final int image_filter_name_negative = 0x7f0700fe;
  public static final int image_filter_name_none = 0x7f0700ff;
  public static final int image_filter_name_pinhole = 0x7f070100;
  public static final int image_filter_name_rainbow = 0x7f070101;
  public static final int image_filter_name_reddish = 0x7f070102;
  public static final int image_filter_name_rgb = 0x7f070103;
  public static final int image_filter_name_sepia = 0x7f070104;
  public static final int image_filter_name_shadow = 0x7f070105;
  public static final int image_filter_name_soft = 0x7f070106;
  public static final int image_filter_name_tv_pro = 0x7f070107;
  public static final int image_filter_name_vintage = 0x7f070108;
  public static final int image_filter_name_worn = 0x7f070109;
  public static final int image_filter_name_yolk = 0x7f07010a;
  /**
   * The four image_filters_lib_ names continue straight on from yolk's 0x10a, taking 0x10b to
   * 0x10e.
   */
  public static final int image_filters_lib_applying_filter = 0x7f07010b;
  public static final int image_filters_lib_error_applying_filter = 0x7f07010c;
  public static final int image_filters_lib_filter_image = 0x7f07010d;
  public static final int image_filters_lib_save_failed = 0x7f07010e;
  public static final int include_my_email = 0x7f070110;
  public static final int informal_confirm = 0x7f070111;
  public static final int install = 0x7f070112;
  public static final int later = 0x7f070113;
  public static final int left = 0x7f070114;
  public static final int lighting = 0x7f070115;
  public static final int like_this_app = 0x7f070116;
  public static final int linear = 0x7f070117;
  public static final int lipstick = 0x7f070118;
  public static final int loading = 0x7f070119;
  public static final int makeup = 0x7f07011c;
  /**
   * market_link_quiz_referrer (0x225) is in the top band, while its neighbours makeup and
   * message_reset_to_original_many_confirm are 0x11c and 0x11d.
   */
  public static final int market_link_quiz_referrer = 0x7f070225;
  public static final int message_reset_to_original_many_confirm = 0x7f07011d;
  public static final int message_reset_to_original_single_confirm = 0x7f07011e;
  /**
   * messenger_send_button_text (0x46) is part of the low run, together with
   * status_bar_notification_info_overflow (0x47) and the two store_picture_ names (0x48, 0x49).
   * They are the last values of that run before about's 0x4b.
   */
  public static final int messenger_send_button_text = 0x7f070046;
  public static final int mirror_horizontally = 0x7f070120;
  public static final int mirror_vertically = 0x7f070121;
  public static final int mix = 0x7f070122;
  public static final int mix_select_background_message = 0x7f070123;
  public static final int mix_wand_message = 0x7f070124;
  public static final int more = 0x7f070125;
  public static final int more_apps_list = 0x7f070126;
  public static final int morning = 0x7f070127;
  public static final int move = 0x7f070129;
  public static final int movie_render_setting_description = 0x7f07012a;
  public static final int movie_render_setting_title = 0x7f07012b;
  public static final int new_autogenerated_slideshow = 0x7f07012c;
  public static final int night = 0x7f07012d;
  public static final int no = 0x7f07012e;
  public static final int no_thanks = 0x7f07012f;
  public static final int none = 0x7f070130;
  public static final int noon = 0x7f070131;
  public static final int not_now = 0x7f070132;
  public static final int opacity = 0x7f070135;
  public static final int partial_error_saving_to_gallery = 0x7f070136;
  public static final int pcm_name = 0x7f070137;
  public static final int pcm_promo_slogan = 0x7f070138;
  /**
   * The two permission_explain_ names are far apart in value: mandatory_storage is 0x226 in the
   * top band, and read_external_storage is 0x139.
   */
  public static final int permission_explain_mandatory_storage = 0x7f070226;
  public static final int permission_explain_read_external_storage = 0x7f070139;
  /**
   * photography_suite holds 0x7f070211, the lowest value in the top band. threshold (0x212) and
   * image_filter_name_lofi (0x213) come right after it in value but are declared elsewhere by
   * name.
   */
  public static final int photography_suite = 0x7f070211;
  /**
   * The 29 photopicker_ names run from 0x13b to 0x157 in one unbroken sequence. The 22 photosuite_
   * names then continue from 0x158 to 0x16d.
   */
  public static final int photopicker_action_different_gallery = 0x7f07013b;
  public static final int photopicker_action_take_photo = 0x7f07013c;
  public static final int photopicker_activate_google_photos = 0x7f07013d;
  public static final int photopicker_album = 0x7f07013e;
  public static final int photopicker_enter_image_search = 0x7f07013f;
  public static final int photopicker_error = 0x7f070140;
  public static final int photopicker_error_cant_access_storage_device = 0x7f070141;
  public static final int photopicker_error_cant_load_images = 0x7f070142;
  public static final int photopicker_error_facebook_login = 0x7f070143;
  public static final int photopicker_error_listing_gallery_albums = 0x7f070144;
  public static final int photopicker_error_loading_instagram_images = 0x7f070145;
  public static final int photopicker_facebook_error = 0x7f070146;
  public static final int photopicker_facebook_tab_label = 0x7f070147;
  public static final int photopicker_faces_tab_label = 0x7f070148;
  public static final int photopicker_gallery_tab_label = 0x7f070149;
  public static final int photopicker_imagesearch_error = 0x7f07014a;
  public static final int photopicker_instagram_tab_label = 0x7f07014b;
  public static final int photopicker_login_to_instagram = 0x7f07014c;
  public static final int photopicker_max_images = 0x7f07014d;
  public static final int photopicker_min_images = 0x7f07014e;
  public static final int photopicker_no_instagram_images = 0x7f07014f;
  public static final int photopicker_nothing_selected = 0x7f070150;
  public static final int photopicker_search_err_no_matches = 0x7f070151;
  public static final int photopicker_search_err_not_connected = 0x7f070152;
  public static final int photopicker_search_tab_label = 0x7f070153;
  public static final int photopicker_stock_photos_error = 0x7f070154;
  public static final int photopicker_warning_some_images_could_not_be_loaded = 0x7f070155;
  public static final int photopicker_zoom_in_cancel = 0x7f070156;
  public static final int photopicker_zoom_in_select = 0x7f070157;
  public static final int photosuite_diffgame_share_title = 0x7f070158;
  public static final int photosuite_download = 0x7f070159;
  public static final int photosuite_game_play_next = 0x7f07015a;
  public static final int photosuite_game_promotion_dialog_text = 0x7f07015b;
  public static final int photosuite_post_share_wall_continue_editing = 0x7f07015c;
  public static final int photosuite_post_share_wall_extensions_header = 0x7f07015d;
  public static final int photosuite_post_share_wall_recommended_for_you = 0x7f07015e;
  public static final int photosuite_post_share_wall_sponsored = 0x7f07015f;
  public static final int photosuite_quiz_not_shared = 0x7f070160;
  public static final int photosuite_quiz_score = 0x7f070161;
  public static final int photosuite_quiz_score_bad = 0x7f070162;
  public static final int photosuite_quiz_score_high = 0x7f070163;
  public static final int photosuite_quiz_score_low = 0x7f070164;
  public static final int photosuite_quiz_score_perfect = 0x7f070165;
  public static final int photosuite_quiz_share_call_for_action = 0x7f070166;
  public static final int photosuite_quiz_share_fb_title = 0x7f070167;
  public static final int photosuite_quiz_share_message = 0x7f070168;
  public static final int photosuite_quiz_share_results = 0x7f070169;
  public static final int photosuite_quiz_share_title = 0x7f07016a;
  public static final int photosuite_quiz_shared_with = 0x7f07016b;
  public static final int photosuite_quiz_try_again = 0x7f07016c;
  public static final int photosuite_score = 0x7f07016d;
  public static final int please_rate = 0x7f07016f;
  public static final int please_rate_app = 0x7f070170;
  public static final int plus_one_us = 0x7f070171;
  public static final int powder = 0x7f070173;
  public static final int preparing_file = 0x7f070174;
  public static final int preparing_file_X = 0x7f070175;
  public static final int preview = 0x7f070179;
  public static final int radial = 0x7f070180;
  public static final int rate = 0x7f070181;
  public static final int rate_bad = 0x7f070182;
  public static final int rate_dialog_title = 0x7f070183;
  public static final int rate_good = 0x7f070184;
  public static final int rate_neutral = 0x7f070185;
  public static final int rate_us = 0x7f070186;
  /**
   * Declaration order breaks name order here, since reload and remote_url_base come before redeye.
   * Alphabetical placement is a habit of the file, not a rule it keeps.
   */
  public static final int reload = 0x7f07018c;
  /**
   * remote_url_base is 0x227, the second-highest value in the class, and it is declared between
   * reload (0x18c) and redeye (0x189).
   */
  public static final int remote_url_base = 0x7f070227;
  public static final int redeye = 0x7f070189;
  public static final int redeye_tip_text = 0x7f07018a;
  public static final int remove_ads = 0x7f07018d;
  public static final int remove_ads_message = 0x7f07018e;
  public static final int remove_ads_to_enable = 0x7f07018f;
  public static final int remove_all_ads = 0x7f070190;
  public static final int replay = 0x7f070192;
  public static final int reset = 0x7f070193;
  public static final int reset_to_original = 0x7f070194;
  public static final int reshape = 0x7f070195;
  public static final int restore = 0x7f070196;
  public static final int right = 0x7f070197;
  public static final int rotate = 0x7f070198;
  public static final int saturation = 0x7f070199;
  public static final int save_to_gallery = 0x7f07019c;
  public static final int saved_to_gallery = 0x7f07019d;
  public static final int saved_to_gallery_plural = 0x7f07019e;
  public static final int saved_to_gallery_short = 0x7f07019f;
  public static final int saving_to_gallery = 0x7f0701a0;
  /**
   * The ixneren_facebook_ names are placed by value, not by name. They follow saving_to_gallery
   * (0x1a0) and take 0x1a1 to 0x1a9, ahead of select_facepart_message at 0x1ad.
   */
  public static final int ixneren_facebook_error = 0x7f0701a1;
  public static final int ixneren_facebook_friend_has_no_photos = 0x7f0701a2;
  public static final int ixneren_facebook_loading_friends = 0x7f0701a3;
  public static final int ixneren_facebook_loading_images = 0x7f0701a4;
  public static final int ixneren_facebook_my_photos = 0x7f0701a5;
  public static final int ixneren_facebook_network_error = 0x7f0701a6;
  public static final int ixneren_facebook_no_friends_message = 0x7f0701a7;
  public static final int ixneren_facebook_select_friend = 0x7f0701a8;
  public static final int ixneren_facebook_select_image = 0x7f0701a9;
  public static final int select_facepart_message = 0x7f0701ad;
  public static final int select_photo_to_edit = 0x7f0701b0;
  public static final int select_sticker_message = 0x7f0701b1;
  public static final int send = 0x7f0701b2;
  public static final int send_feedback = 0x7f0701b3;
  public static final int sensitivity = 0x7f0701b4;
  public static final int settings = 0x7f0701b5;
  public static final int shape = 0x7f0701b6;
  public static final int share_drawing = 0x7f0701b8;
  public static final int share_size_full = 0x7f0701ba;
  public static final int share_size_medium = 0x7f0701bb;
  public static final int share_size_small = 0x7f0701bc;
  public static final int share_text = 0x7f0701bd;
  /**
   * share_with_ixneren_dialog_text holds 0x7f070228, or 2131165736, the highest value in the
   * class. Its siblings below take 0x1bf to 0x1c1, and share_text just above is 0x1bd, with 0x1be
   * held by no field.
   */
  public static final int share_with_ixneren_dialog_text = 0x7f070228;
  public static final int share_with_ixneren_email_body = 0x7f0701bf;
  public static final int share_with_ixneren_email_subject = 0x7f0701c0;
  public static final int share_with_ixneren_title = 0x7f0701c1;
  public static final int show_app_logo_description = 0x7f0701c2;
  public static final int show_app_logo_title = 0x7f0701c3;
  public static final int shrink = 0x7f0701c5;
  public static final int size = 0x7f0701c6;
  public static final int sm_name = 0x7f0701c7;
  public static final int smooth = 0x7f0701c8;
  public static final int smooth_soft = 0x7f0701c9;
  public static final int smooth_strong = 0x7f0701ca;
  public static final int smudge = 0x7f0701cb;
  public static final int sponsored = 0x7f0701cd;
  public static final int spot_the_difference = 0x7f0701ce;
  public static final int status_bar_notification_info_overflow = 0x7f070047;
  public static final int sticker = 0x7f0701cf;
  public static final int sticker_colorize = 0x7f0701d0;
  public static final int stock_backgrounds_tab_name = 0x7f0701d1;
  public static final int store_picture_message = 0x7f070048;
  public static final int store_picture_title = 0x7f070049;
  public static final int strength = 0x7f0701d3;
  public static final int support_request = 0x7f0701d4;
  public static final int sure = 0x7f0701d5;
  public static final int take_photo = 0x7f0701d6;
  public static final int terms_and_privacy = 0x7f0701d8;
  public static final int text = 0x7f0701d9;
  public static final int text_align = 0x7f0701da;
  public static final int text_bubble = 0x7f0701db;
  public static final int text_color = 0x7f0701dc;
  public static final int text_edit = 0x7f0701dd;
  public static final int text_fill_color = 0x7f0701de;
  public static final int text_font = 0x7f0701df;
  public static final int text_opacity = 0x7f0701e0;
  public static final int text_stroke_color = 0x7f0701e1;
  public static final int text_stroke_width = 0x7f0701e2;
  /**
   * The 16 textpicker_ names step by one from 0x1e3 to 0x1f2. tf_name then continues at 0x1f3.
   */
  public static final int textpicker_action_align = 0x7f0701e3;
  public static final int textpicker_action_cancel = 0x7f0701e4;
  public static final int textpicker_action_color = 0x7f0701e5;
  public static final int textpicker_action_done = 0x7f0701e6;
  public static final int textpicker_action_edit = 0x7f0701e7;
  public static final int textpicker_action_font = 0x7f0701e8;
  public static final int textpicker_align_center = 0x7f0701e9;
  public static final int textpicker_align_left = 0x7f0701ea;
  public static final int textpicker_align_right = 0x7f0701eb;
  public static final int textpicker_bubble = 0x7f0701ec;
  public static final int textpicker_bubbles_cancel = 0x7f0701ed;
  public static final int textpicker_bubbles_none = 0x7f0701ee;
  public static final int textpicker_outline = 0x7f0701ef;
  public static final int textpicker_outline_width = 0x7f0701f0;
  public static final int textpicker_text = 0x7f0701f1;
  public static final int textpicker_your_text_here = 0x7f0701f2;
  public static final int tf_name = 0x7f0701f3;
  public static final int thank_you = 0x7f0701f4;
  public static final int thank_you_for_using_our_app_ = 0x7f0701f5;
  /**
   * threshold's 0x212 is in the top band, between thank_you_for_using_our_app_ (0x1f5) and
   * tip_actionbar_help (0x1f6).
   */
  public static final int threshold = 0x7f070212;
  /**
   * The tip_ names take 0x1f6 to 0x1f9 and then 0x1fb for tip_undo. No field holds 0x1fa.
   */
  public static final int tip_actionbar_help = 0x7f0701f6;
  public static final int tip_actionbar_share = 0x7f0701f7;
  public static final int tip_compare_before_after = 0x7f0701f8;
  public static final int tip_fab = 0x7f0701f9;
  public static final int tip_undo = 0x7f0701fb;
  public static final int title_feedback = 0x7f0701fc;
  public static final int title_reset_to_original = 0x7f0701fd;
  public static final int try_our_new_app = 0x7f0701fe;
  public static final int try_our_popular_app = 0x7f0701ff;
  public static final int undo = 0x7f070200;
  public static final int vcm_name = 0x7f070202;
  public static final int version = 0x7f070203;
  public static final int wait_for_iap = 0x7f070209;
  public static final int what_is_wrong = 0x7f07020a;
  public static final int what_is_your_idea = 0x7f07020b;
  public static final int whiten = 0x7f07020c;
  public static final int will_you_rate_us_on_google_play = 0x7f07020d;
  public static final int would_you_like_more_of_our_apps_ = 0x7f07020e;
  /**
   * yes_ is declared last but does not hold the highest value: its 0x210 is below the whole top
   * band. The extremes are abc_action_bar_home_description at 0x7f070000 and
   * share_with_ixneren_dialog_text at 0x7f070228.
   */
  public static final int yes_ = 0x7f070210;
}
