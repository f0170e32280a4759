package com.melnolin;

/**
 * Holds one int constant per string name, read as plain static fields; nothing else lives here.
 * Each field is static final with a literal value, so the Java compiler copies the number into
 * every class that reads it, and a class compiled against an older value keeps that old number
 * until it is recompiled too. Names appear in character-code order, uppercase letters sorting
 * before lowercase ones and digits before underscore, and the values rise strictly down the list,
 * so no two names share a value.
 */
public final class R$string {
   /**
    * The first two entries are one apart, 2131886092 then 2131886093, following their names, since
    * 'R' in Repeat sorts before 'S' in Shuffle.
    */
   public static final int AutoSetRepeatMode = 2131886092;
   public static final int AutoSetShuffleMode = 2131886093;
   /**
    * DELETE comes after both AutoSet names because 'D' sorts after 'A', and its value 2131886102
    * is higher than both.
    */
   public static final int DELETE = 2131886102;
   /**
    * This name comes before the NAME_ entries because 'M' (code 0x4D) sorts before 'N' (0x4E),
    * even though "More" is mixed case. The nine NAME_ entries that follow run from 2131886122 to
    * 2131886130 in steps of one: Classical, Dance, Folk, Heavy_Metal, Hip_Hop, Jazz, Normal, Pop,
    * Rock.
    */
   public static final int EQUALIZER_DISPLAY_More_Basses = 2131886121;
   public static final int EQUALIZER_DISPLAY_NAME_Classical = 2131886122;
   public static final int EQUALIZER_DISPLAY_NAME_Dance = 2131886123;
   public static final int EQUALIZER_DISPLAY_NAME_Folk = 2131886124;
   public static final int EQUALIZER_DISPLAY_NAME_Heavy_Metal = 2131886125;
   public static final int EQUALIZER_DISPLAY_NAME_Hip_Hop = 2131886126;
   public static final int EQUALIZER_DISPLAY_NAME_Jazz = 2131886127;
   public static final int EQUALIZER_DISPLAY_NAME_Normal = 2131886128;
   public static final int EQUALIZER_DISPLAY_NAME_Pop = 2131886129;
   public static final int EQUALIZER_DISPLAY_NAME_Rock = 2131886130;
   /**
    * The Error_ names come after every EQUALIZER_ name because their second characters differ:
    * uppercase 'Q' (0x51) sorts before lowercase 'r' (0x72). The five Error_ entries take
    * 2131886134 through 2131886138.
    */
   public static final int Error_Customer_Service = 2131886134;
   public static final int Error_Google_Play_Service = 2131886135;
   public static final int Error_Have_Other_Product = 2131886136;
   public static final int Error_Retry_Upload_Purchases_Token = 2131886137;
   public static final int Error_User_Cancel = 2131886138;
   /**
    * The nine FILTER_NAME_ entries run from 2131886167 to 2131886175 with no skipped value. Normal
    * falls between Kuwahara and Pixelation by its letter, not by any meaning of the name.
    */
   public static final int FILTER_NAME_Contrast = 2131886167;
   public static final int FILTER_NAME_Emboss = 2131886168;
   public static final int FILTER_NAME_Grayscale = 2131886169;
   public static final int FILTER_NAME_Invert = 2131886170;
   public static final int FILTER_NAME_Kuwahara = 2131886171;
   public static final int FILTER_NAME_Normal = 2131886172;
   public static final int FILTER_NAME_Pixelation = 2131886173;
   public static final int FILTER_NAME_Sketch = 2131886174;
   public static final int FILTER_NAME_Vignette = 2131886175;
   /**
    * Has_Purchase (2131886182) and No_Purchase (2131886252) are separate constants with separate
    * values. One is not derived from the other.
    */
   public static final int Has_Purchase = 2131886182;
   /**
    * The three MPS_ entries run 2131886227 to 2131886229 in the order Close, Processing, Welcome.
    */
   public static final int MPS_Close = 2131886227;
   public static final int MPS_Processing = 2131886228;
   public static final int MPS_Welcome = 2131886229;
   public static final int No_Purchase = 2131886252;
   /**
    * The four ONC_Title_ entries run 2131886254 to 2131886257. Default precedes Download because
    * 'e' sorts before 'o' at the second letter.
    */
   public static final int ONC_Title_Default = 2131886254;
   public static final int ONC_Title_Download = 2131886255;
   public static final int ONC_Title_MusicRecognize = 2131886256;
   public static final int ONC_Title_Player = 2131886257;
   public static final int Purchases_Success = 2131886277;
   public static final int Restore_Seek_Time = 2131886289;
   /**
    * From here to the end of the list every name starts with a lowercase letter, and all of them
    * follow every uppercase-initial name, since uppercase codes are lower. The abc_ group has 27
    * entries from 2131886343 to 2131886369: 369 − 343 = 26, plus one.
    */
   public static final int abc_action_bar_home_description = 2131886343;
   public static final int abc_action_bar_up_description = 2131886344;
   public static final int abc_action_menu_overflow_description = 2131886345;
   public static final int abc_action_mode_done = 2131886346;
   public static final int abc_activity_chooser_view_see_all = 2131886347;
   public static final int abc_activitychooserview_choose_application = 2131886348;
   public static final int abc_capital_off = 2131886349;
   public static final int abc_capital_on = 2131886350;
   public static final int abc_menu_alt_shortcut_label = 2131886351;
   public static final int abc_menu_ctrl_shortcut_label = 2131886352;
   public static final int abc_menu_delete_shortcut_label = 2131886353;
   public static final int abc_menu_enter_shortcut_label = 2131886354;
   public static final int abc_menu_function_shortcut_label = 2131886355;
   public static final int abc_menu_meta_shortcut_label = 2131886356;
   public static final int abc_menu_shift_shortcut_label = 2131886357;
   public static final int abc_menu_space_shortcut_label = 2131886358;
   public static final int abc_menu_sym_shortcut_label = 2131886359;
   public static final int abc_prepend_shortcut_label = 2131886360;
   public static final int abc_search_hint = 2131886361;
   public static final int abc_searchview_description_clear = 2131886362;
   public static final int abc_searchview_description_query = 2131886363;
   public static final int abc_searchview_description_search = 2131886364;
   public static final int abc_searchview_description_submit = 2131886365;
   public static final int abc_searchview_description_voice = 2131886366;
   public static final int abc_shareactionprovider_share_with = 2131886367;
   public static final int abc_shareactionprovider_share_with_application = 2131886368;
   public static final int abc_toolbar_collapse_description = 2131886369;
   /**
    * app_name (2131886374) precedes appbar_scrolling_view_behavior (2131886376) because underscore
    * (0x5F) sorts before 'b' (0x62).
    */
   public static final int app_name = 2131886374;
   public static final int appbar_scrolling_view_behavior = 2131886376;
   /**
    * bottom_sheet_behavior comes before bottomsheet_action_expand_halfway for the same reason:
    * underscore sorts before 's'.
    */
   public static final int bottom_sheet_behavior = 2131886386;
   public static final int bottomsheet_action_expand_halfway = 2131886387;
   public static final int car_app_library_version = 2131886389;
   /**
    * The cast_ group is 45 consecutive values, 2131886390 to 2131886434. A name that is a prefix
    * of another sorts first, so cast_forward precedes cast_forward_10, which precedes
    * cast_forward_30.
    */
   public static final int cast_ad_label = 2131886390;
   public static final int cast_casting_to_device = 2131886391;
   public static final int cast_closed_captions = 2131886392;
   public static final int cast_closed_captions_unavailable = 2131886393;
   public static final int cast_connecting_to_device = 2131886394;
   public static final int cast_disconnect = 2131886395;
   public static final int cast_dynamic_group_name_format = 2131886396;
   public static final int cast_expanded_controller_ad_image_description = 2131886397;
   public static final int cast_expanded_controller_ad_in_progress = 2131886398;
   public static final int cast_expanded_controller_background_image = 2131886399;
   public static final int cast_expanded_controller_live_head_description = 2131886400;
   public static final int cast_expanded_controller_live_stream_indicator = 2131886401;
   public static final int cast_expanded_controller_loading = 2131886402;
   public static final int cast_expanded_controller_skip_ad_label = 2131886403;
   public static final int cast_expanded_controller_skip_ad_text = 2131886404;
   public static final int cast_forward = 2131886405;
   public static final int cast_forward_10 = 2131886406;
   public static final int cast_forward_30 = 2131886407;
   public static final int cast_intro_overlay_button_text = 2131886408;
   public static final int cast_invalid_stream_duration_text = 2131886409;
   public static final int cast_invalid_stream_position_text = 2131886410;
   public static final int cast_live_label = 2131886411;
   public static final int cast_mute = 2131886412;
   public static final int cast_notification_connected_message = 2131886413;
   public static final int cast_notification_connecting_message = 2131886414;
   public static final int cast_notification_default_channel_name = 2131886415;
   public static final int cast_notification_disconnect = 2131886416;
   public static final int cast_pause = 2131886417;
   public static final int cast_play = 2131886418;
   public static final int cast_rewind = 2131886419;
   public static final int cast_rewind_10 = 2131886420;
   public static final int cast_rewind_30 = 2131886421;
   public static final int cast_seek_bar = 2131886422;
   public static final int cast_skip_next = 2131886423;
   public static final int cast_skip_prev = 2131886424;
   public static final int cast_stop = 2131886425;
   public static final int cast_stop_live_stream = 2131886426;
   public static final int cast_tracks_chooser_dialog_audio = 2131886427;
   public static final int cast_tracks_chooser_dialog_cancel = 2131886428;
   public static final int cast_tracks_chooser_dialog_closed_captions = 2131886429;
   public static final int cast_tracks_chooser_dialog_default_track_name = 2131886430;
   public static final int cast_tracks_chooser_dialog_none = 2131886431;
   public static final int cast_tracks_chooser_dialog_ok = 2131886432;
   public static final int cast_tracks_chooser_dialog_subtitles = 2131886433;
   public static final int cast_unmute = 2131886434;
   /**
    * The three character_counter_ entries are consecutive, 2131886437 to 2131886439. The word
    * "overflowed" lands between content_description and pattern by letter order.
    */
   public static final int character_counter_content_description = 2131886437;
   public static final int character_counter_overflowed_content_description = 2131886438;
   public static final int character_counter_pattern = 2131886439;
   public static final int chip_text = 2131886442;
   public static final int chromecast_double_control = 2131886443;
   public static final int chromecast_error_cannot_play = 2131886444;
   public static final int chromecast_error_connected = 2131886445;
   public static final int chromecast_error_phone_disconnected = 2131886446;
   public static final int chromecast_introducing_cast = 2131886447;
   public static final int chromecast_notice_limit_song_size = 2131886448;
   public static final int clear_text_end_icon_content_description = 2131886452;
   public static final int com_facebook_device_auth_instructions = 2131886453;
   public static final int com_facebook_image_download_unknown_error = 2131886454;
   public static final int com_facebook_internet_permission_error_message = 2131886455;
   public static final int com_facebook_internet_permission_error_title = 2131886456;
   public static final int com_facebook_like_button_liked = 2131886457;
   public static final int com_facebook_like_button_not_liked = 2131886458;
   public static final int com_facebook_loading = 2131886459;
   public static final int com_facebook_loginview_cancel_action = 2131886460;
   public static final int com_facebook_loginview_log_in_button = 2131886461;
   public static final int com_facebook_loginview_log_in_button_continue = 2131886462;
   public static final int com_facebook_loginview_log_in_button_long = 2131886463;
   public static final int com_facebook_loginview_log_out_action = 2131886464;
   public static final int com_facebook_loginview_log_out_button = 2131886465;
   public static final int com_facebook_loginview_logged_in_as = 2131886466;
   public static final int com_facebook_loginview_logged_in_using_facebook = 2131886467;
   public static final int com_facebook_send_button_text = 2131886468;
   public static final int com_facebook_share_button_text = 2131886469;
   public static final int com_facebook_smart_device_instructions = 2131886470;
   public static final int com_facebook_smart_device_instructions_or = 2131886471;
   public static final int com_facebook_smart_login_confirmation_cancel = 2131886472;
   public static final int com_facebook_smart_login_confirmation_continue_as = 2131886473;
   public static final int com_facebook_smart_login_confirmation_title = 2131886474;
   public static final int com_facebook_tooltip_default = 2131886475;
   public static final int common_google_play_services_enable_button = 2131886477;
   public static final int common_google_play_services_enable_text = 2131886478;
   public static final int common_google_play_services_enable_title = 2131886479;
   public static final int common_google_play_services_install_button = 2131886480;
   public static final int common_google_play_services_install_text = 2131886481;
   public static final int common_google_play_services_install_title = 2131886482;
   public static final int common_google_play_services_notification_channel_name = 2131886483;
   public static final int common_google_play_services_notification_ticker = 2131886484;
   public static final int common_google_play_services_unknown_issue = 2131886485;
   public static final int common_google_play_services_unsupported_text = 2131886486;
   public static final int common_google_play_services_update_button = 2131886487;
   public static final int common_google_play_services_update_text = 2131886488;
   public static final int common_google_play_services_update_title = 2131886489;
   public static final int common_google_play_services_updating_text = 2131886490;
   public static final int common_google_play_services_wear_update_text = 2131886491;
   public static final int common_open_on_phone = 2131886492;
   public static final int common_signin_button_text = 2131886493;
   public static final int common_signin_button_text_long = 2131886494;
   public static final int copy_toast_msg = 2131886497;
   /**
    * error1_01 precedes error_album_file_not_found because the digit '1' (0x31) sorts before
    * underscore (0x5F). It gets the lower value, 2131886508 against 2131886509.
    */
   public static final int error1_01 = 2131886508;
   public static final int error_album_file_not_found = 2131886509;
   public static final int error_album_no_right = 2131886510;
   public static final int error_file_broken = 2131886511;
   public static final int error_icon_content_description = 2131886512;
   public static final int error_login_fail = 2131886514;
   public static final int error_media_player_file_not_found = 2131886515;
   public static final int error_media_player_unknown = 2131886516;
   public static final int error_no_any_song_right = 2131886517;
   public static final int error_no_any_song_select = 2131886518;
   public static final int error_play_from_internet = 2131886521;
   public static final int error_set_equalizer = 2131886523;
   public static final int error_song_no_right = 2131886524;
   /**
    * The exo_ group is 53 consecutive values, 2131886527 to 2131886579: 579 − 527 = 52, plus one.
    * Within it, the controls, download, item and track names keep their own letter order.
    */
   public static final int exo_controls_cc_disabled_description = 2131886527;
   public static final int exo_controls_cc_enabled_description = 2131886528;
   public static final int exo_controls_custom_playback_speed = 2131886529;
   public static final int exo_controls_fastforward_description = 2131886530;
   public static final int exo_controls_fullscreen_enter_description = 2131886531;
   public static final int exo_controls_fullscreen_exit_description = 2131886532;
   public static final int exo_controls_hide = 2131886533;
   public static final int exo_controls_next_description = 2131886534;
   public static final int exo_controls_overflow_hide_description = 2131886535;
   public static final int exo_controls_overflow_show_description = 2131886536;
   public static final int exo_controls_pause_description = 2131886537;
   public static final int exo_controls_play_description = 2131886538;
   public static final int exo_controls_playback_speed = 2131886539;
   public static final int exo_controls_previous_description = 2131886540;
   /**
    * The three repeat entries (all, off, one) sit one apart, 2131886541 to 2131886543, in letter
    * order of their last word.
    */
   public static final int exo_controls_repeat_all_description = 2131886541;
   public static final int exo_controls_repeat_off_description = 2131886542;
   public static final int exo_controls_repeat_one_description = 2131886543;
   public static final int exo_controls_rewind_description = 2131886544;
   public static final int exo_controls_seek_bar_description = 2131886545;
   public static final int exo_controls_settings_description = 2131886546;
   public static final int exo_controls_show = 2131886547;
   public static final int exo_controls_shuffle_off_description = 2131886548;
   public static final int exo_controls_shuffle_on_description = 2131886549;
   public static final int exo_controls_stop_description = 2131886550;
   public static final int exo_controls_time_placeholder = 2131886551;
   public static final int exo_controls_vr_description = 2131886552;
   public static final int exo_download_completed = 2131886553;
   public static final int exo_download_description = 2131886554;
   public static final int exo_download_downloading = 2131886555;
   public static final int exo_download_failed = 2131886556;
   public static final int exo_download_notification_channel_name = 2131886557;
   public static final int exo_download_paused = 2131886558;
   public static final int exo_download_paused_for_network = 2131886559;
   public static final int exo_download_paused_for_wifi = 2131886560;
   public static final int exo_download_removing = 2131886561;
   public static final int exo_item_list = 2131886562;
   public static final int exo_track_bitrate = 2131886563;
   public static final int exo_track_mono = 2131886564;
   public static final int exo_track_resolution = 2131886565;
   public static final int exo_track_role_alternate = 2131886566;
   public static final int exo_track_role_closed_captions = 2131886567;
   public static final int exo_track_role_commentary = 2131886568;
   public static final int exo_track_role_supplementary = 2131886569;
   public static final int exo_track_selection_auto = 2131886570;
   public static final int exo_track_selection_none = 2131886571;
   public static final int exo_track_selection_title_audio = 2131886572;
   public static final int exo_track_selection_title_text = 2131886573;
   public static final int exo_track_selection_title_video = 2131886574;
   public static final int exo_track_stereo = 2131886575;
   public static final int exo_track_surround = 2131886576;
   /**
    * exo_track_surround (2131886576) precedes its longer forms _5_point_1 and _7_point_1 because a
    * prefix sorts first. The digit after the underscore then orders those two.
    */
   public static final int exo_track_surround_5_point_1 = 2131886577;
   public static final int exo_track_surround_7_point_1 = 2131886578;
   public static final int exo_track_unknown = 2131886579;
   public static final int exposed_dropdown_menu_content_description = 2131886580;
   public static final int fab_transformation_scrim_behavior = 2131886581;
   public static final int fab_transformation_sheet_behavior = 2131886582;
   public static final int fallback_menu_item_copy_link = 2131886586;
   public static final int fallback_menu_item_open_in_browser = 2131886587;
   public static final int fallback_menu_item_share_link = 2131886588;
   public static final int hide_bottom_view_on_scroll_behavior = 2131886600;
   public static final int icon_content_description = 2131886603;
   public static final int item_view_role_description = 2131886606;
   public static final int label = 2131886607;
   public static final int loading = 2131886609;
   /**
    * The m3_ names precede m9_ and material_ because '3' and '9' sort before 'a'. The m3_ group
    * has 15 entries, 2131886612 to 2131886626.
    */
   public static final int m3_ref_typeface_brand_medium = 2131886612;
   public static final int m3_ref_typeface_brand_regular = 2131886613;
   public static final int m3_ref_typeface_plain_medium = 2131886614;
   public static final int m3_ref_typeface_plain_regular = 2131886615;
   public static final int m3_sys_motion_easing_emphasized = 2131886616;
   public static final int m3_sys_motion_easing_emphasized_accelerate = 2131886617;
   public static final int m3_sys_motion_easing_emphasized_decelerate = 2131886618;
   public static final int m3_sys_motion_easing_emphasized_path_data = 2131886619;
   public static final int m3_sys_motion_easing_legacy = 2131886620;
   public static final int m3_sys_motion_easing_legacy_accelerate = 2131886621;
   public static final int m3_sys_motion_easing_legacy_decelerate = 2131886622;
   public static final int m3_sys_motion_easing_linear = 2131886623;
   public static final int m3_sys_motion_easing_standard = 2131886624;
   public static final int m3_sys_motion_easing_standard_accelerate = 2131886625;
   public static final int m3_sys_motion_easing_standard_decelerate = 2131886626;
   /**
    * The m9_ group has 34 entries, 2131886627 to 2131886660, ordered by character code rather than
    * by the numbers in the names. For example, m9_1_16 (2131886631) comes before m9_1_1_1
    * (2131886632) because '6' (0x36) sorts before underscore (0x5F) at the sixth character.
    */
   public static final int m9_1_10 = 2131886627;
   public static final int m9_1_12 = 2131886628;
   public static final int m9_1_13 = 2131886629;
   public static final int m9_1_14 = 2131886630;
   public static final int m9_1_16 = 2131886631;
   public static final int m9_1_1_1 = 2131886632;
   public static final int m9_1_1_3 = 2131886633;
   public static final int m9_1_3_4 = 2131886634;
   public static final int m9_1_4 = 2131886635;
   public static final int m9_1_5 = 2131886636;
   public static final int m9_1_6 = 2131886637;
   public static final int m9_1_7 = 2131886638;
   public static final int m9_1_8 = 2131886639;
   public static final int m9_1_9 = 2131886640;
   public static final int m9_2_10 = 2131886641;
   public static final int m9_2_11 = 2131886642;
   public static final int m9_2_12 = 2131886643;
   public static final int m9_2_3 = 2131886644;
   public static final int m9_2_5 = 2131886645;
   public static final int m9_2_6 = 2131886646;
   public static final int m9_3_1 = 2131886647;
   public static final int m9_3_2 = 2131886648;
   public static final int m9_5_10 = 2131886649;
   public static final int m9_5_11 = 2131886650;
   public static final int m9_5_13 = 2131886651;
   public static final int m9_5_14 = 2131886652;
   /**
    * The same rule places m9_5_19 (2131886653) ahead of m9_5_1_1 (2131886654). m9_5_2 (2131886656)
    * comes before m9_5_21 (2131886657) because the shorter name is a prefix of the longer.
    */
   public static final int m9_5_19 = 2131886653;
   public static final int m9_5_1_1 = 2131886654;
   public static final int m9_5_1_2 = 2131886655;
   public static final int m9_5_2 = 2131886656;
   public static final int m9_5_21 = 2131886657;
   public static final int m9_5_22 = 2131886658;
   public static final int m9_5_6 = 2131886659;
   public static final int m9_5_8 = 2131886660;
   /**
    * The material_ group has 20 consecutive entries, 2131886661 to 2131886680. clock precedes
    * hour, minute, motion, slider and timepicker in letter order.
    */
   public static final int material_clock_display_divider = 2131886661;
   public static final int material_clock_toggle_content_description = 2131886662;
   public static final int material_hour_selection = 2131886663;
   public static final int material_hour_suffix = 2131886664;
   public static final int material_minute_selection = 2131886665;
   public static final int material_minute_suffix = 2131886666;
   public static final int material_motion_easing_accelerated = 2131886667;
   public static final int material_motion_easing_decelerated = 2131886668;
   public static final int material_motion_easing_emphasized = 2131886669;
   public static final int material_motion_easing_linear = 2131886670;
   public static final int material_motion_easing_standard = 2131886671;
   public static final int material_slider_range_end = 2131886672;
   public static final int material_slider_range_start = 2131886673;
   public static final int material_timepicker_am = 2131886674;
   public static final int material_timepicker_clock_mode_description = 2131886675;
   public static final int material_timepicker_hour = 2131886676;
   public static final int material_timepicker_minute = 2131886677;
   public static final int material_timepicker_pm = 2131886678;
   public static final int material_timepicker_select_time = 2131886679;
   public static final int material_timepicker_text_input_mode_description = 2131886680;
   public static final int messenger_send_button_text = 2131886702;
   /**
    * The mr_ group has 25 consecutive entries, 2131886703 to 2131886727. mr_button sorts before
    * mr_cast, and mr_controller before mr_dialog.
    */
   public static final int mr_button_content_description = 2131886703;
   public static final int mr_cast_button_connected = 2131886704;
   public static final int mr_cast_button_connecting = 2131886705;
   public static final int mr_cast_button_disconnected = 2131886706;
   public static final int mr_cast_dialog_title_view_placeholder = 2131886707;
   public static final int mr_chooser_searching = 2131886708;
   public static final int mr_chooser_title = 2131886709;
   public static final int mr_controller_album_art = 2131886710;
   public static final int mr_controller_casting_screen = 2131886711;
   public static final int mr_controller_close_description = 2131886712;
   public static final int mr_controller_collapse_group = 2131886713;
   public static final int mr_controller_disconnect = 2131886714;
   public static final int mr_controller_expand_group = 2131886715;
   public static final int mr_controller_no_info_available = 2131886716;
   public static final int mr_controller_no_media_selected = 2131886717;
   public static final int mr_controller_pause = 2131886718;
   public static final int mr_controller_play = 2131886719;
   public static final int mr_controller_stop = 2131886720;
   public static final int mr_controller_stop_casting = 2131886721;
   public static final int mr_controller_volume_slider = 2131886722;
   public static final int mr_dialog_default_group_name = 2131886723;
   public static final int mr_dialog_groupable_header = 2131886724;
   public static final int mr_dialog_transferable_header = 2131886725;
   public static final int mr_system_route_name = 2131886726;
   public static final int mr_user_route_category_name = 2131886727;
   /**
    * The mtrl_ group has 36 consecutive entries, 2131886728 to 2131886763: 763 − 728 = 35, plus
    * one. The picker names within it keep letter order, so a11y comes first and toggle last.
    */
   public static final int mtrl_badge_numberless_content_description = 2131886728;
   public static final int mtrl_chip_close_icon_content_description = 2131886729;
   public static final int mtrl_exceed_max_badge_number_content_description = 2131886730;
   public static final int mtrl_exceed_max_badge_number_suffix = 2131886731;
   public static final int mtrl_picker_a11y_next_month = 2131886732;
   public static final int mtrl_picker_a11y_prev_month = 2131886733;
   public static final int mtrl_picker_announce_current_selection = 2131886734;
   public static final int mtrl_picker_cancel = 2131886735;
   public static final int mtrl_picker_confirm = 2131886736;
   public static final int mtrl_picker_date_header_selected = 2131886737;
   public static final int mtrl_picker_date_header_title = 2131886738;
   public static final int mtrl_picker_date_header_unselected = 2131886739;
   public static final int mtrl_picker_day_of_week_column_header = 2131886740;
   public static final int mtrl_picker_invalid_format = 2131886741;
   public static final int mtrl_picker_invalid_format_example = 2131886742;
   public static final int mtrl_picker_invalid_format_use = 2131886743;
   public static final int mtrl_picker_invalid_range = 2131886744;
   public static final int mtrl_picker_navigate_to_year_description = 2131886745;
   public static final int mtrl_picker_out_of_range = 2131886746;
   public static final int mtrl_picker_range_header_only_end_selected = 2131886747;
   public static final int mtrl_picker_range_header_only_start_selected = 2131886748;
   public static final int mtrl_picker_range_header_selected = 2131886749;
   public static final int mtrl_picker_range_header_title = 2131886750;
   public static final int mtrl_picker_range_header_unselected = 2131886751;
   public static final int mtrl_picker_save = 2131886752;
   public static final int mtrl_picker_text_input_date_hint = 2131886753;
   public static final int mtrl_picker_text_input_date_range_end_hint = 2131886754;
   public static final int mtrl_picker_text_input_date_range_start_hint = 2131886755;
   public static final int mtrl_picker_text_input_day_abbr = 2131886756;
   public static final int mtrl_picker_text_input_month_abbr = 2131886757;
   public static final int mtrl_picker_text_input_year_abbr = 2131886758;
   public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131886759;
   public static final int mtrl_picker_toggle_to_day_selection = 2131886760;
   public static final int mtrl_picker_toggle_to_text_input_mode = 2131886761;
   public static final int mtrl_picker_toggle_to_year_selection = 2131886762;
   public static final int mtrl_timepicker_confirm = 2131886763;
   public static final int ok = 2131886788;
   /**
    * password_toggle_content_description (2131886796) precedes the path_password_ entries because
    * 's' sorts before 't' at the third letter.
    */
   public static final int password_toggle_content_description = 2131886796;
   /**
    * path_password_eye comes first as a prefix of the two eye_mask names.
    * path_password_strike_through comes last (2131886800) because 's' sorts after 'e'.
    */
   public static final int path_password_eye = 2131886797;
   public static final int path_password_eye_mask_strike_through = 2131886798;
   public static final int path_password_eye_mask_visible = 2131886799;
   public static final int path_password_strike_through = 2131886800;
   /**
    * The remaining names follow plain letter order, p, r, s, u, with values rising from 2131886808
    * to 2131886837.
    */
   public static final int playing = 2131886808;
   public static final int require_full_member = 2131886815;
   public static final int search_menu_title = 2131886819;
   /**
    * status_bar_notification_info_overflow (2131886827) precedes streaming_finished (2131886829)
    * because 'a' sorts before 'r' at the third letter.
    */
   public static final int status_bar_notification_info_overflow = 2131886827;
   public static final int streaming_finished = 2131886829;
   /**
    * The last entry holds the highest value in the list, 2131886837, still well below the int
    * maximum of 2147483647.
    */
   public static final int unpaid_user_offline = 2131886837;

   /**
    * This is the only constructor and it is private, so no code outside the class can create an
    * instance, and the class itself never does. Readers only ever touch the static fields.
    */
   private R$string() {
   }
}
