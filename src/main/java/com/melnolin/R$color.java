/*
 * Holds a fixed table of named int constants, one per colour entry, which other code reads by
 * static name; there are no methods, no mutable state and no required call order. Every field is a
 * compile-time constant, so javac copies its number into each class that references it, and
 * changing a value here has no effect on already-compiled callers until they are rebuilt. The
 * values rise down the file while the names run in ASCII order.
 */
package com.melnolin;

/**
 * Being final, the class cannot be subclassed, and its only constructor is private and empty, so
 * it is never instantiated from outside. The fields are reached statically, as in R$color.white.
 * Its first value is 2131099648 (0x7F060000) and its last is 2131100374 (0x7F0602D6). They differ
 * by 726, which is less than 65536, so every value shares the same upper 16 bits. The largest
 * value stays 16383273 below Integer.MAX_VALUE (2147483647), so none overflows an int.
 */
public final class R$color {
  /**
   * The eight uppercase names sit first because uppercase letters sort before lowercase in ASCII.
   * Their values climb by one from here: 2131099648, 2131099649, 2131099650, and so on. Moving an
   * entry would not change its number, because the number is written out in full on each line
   * rather than computed from position.
   */
  public static final int EDIT_PHOTO_LINE_COLOR = 2131099648;
  
  public static final int EDIT_PHOTO_MASK_COLOR = 2131099649;
  
  public static final int EDIT_PHOTO_UPRIGHT_LINE_COLOR = 2131099650;
  
  public static final int FEELING_WALL_BACKGROUND_COLOR = 2131099651;
  
  public static final int FEELING_WALL_PLAYER_BACKGROUND_COLOR = 2131099652;
  
  public static final int FEELING_WALL_PREVIEW_MASK_BACKGROUND_COLOR = 2131099653;
  
  /**
   * MASK_ORG_COLOR is 2131099655, not 2131099654. The sequence is not guaranteed to step by
   * exactly one between neighbours, so code must never compute one constant from another by adding
   * an offset.
   */
  public static final int MASK_ORG_COLOR = 2131099655;
  
  public static final int MASK_ZOOM_COLOR = 2131099656;
  
  /**
   * The abc_ block holds 25 fields, from 2131099657 down to abc_tint_switch_track at 2131099681.
   * That is 2131099681 - 2131099657 + 1 = 25, so its values run without a gap.
   */
  public static final int abc_background_cache_hint_selector_material_dark = 2131099657;
  
  public static final int abc_background_cache_hint_selector_material_light = 2131099658;
  
  public static final int abc_btn_colored_borderless_text_material = 2131099659;
  
  public static final int abc_btn_colored_text_material = 2131099660;
  
  public static final int abc_color_highlight_material = 2131099661;
  
  public static final int abc_decor_view_status_guard = 2131099662;
  
  public static final int abc_decor_view_status_guard_light = 2131099663;
  
  public static final int abc_hint_foreground_material_dark = 2131099664;
  
  public static final int abc_hint_foreground_material_light = 2131099665;
  
  public static final int abc_primary_text_disable_only_material_dark = 2131099666;
  
  public static final int abc_primary_text_disable_only_material_light = 2131099667;
  
  public static final int abc_primary_text_material_dark = 2131099668;
  
  public static final int abc_primary_text_material_light = 2131099669;
  
  public static final int abc_search_url_text = 2131099670;
  
  public static final int abc_search_url_text_normal = 2131099671;
  
  public static final int abc_search_url_text_pressed = 2131099672;
  
  public static final int abc_search_url_text_selected = 2131099673;
  
  public static final int abc_secondary_text_material_dark = 2131099674;
  
  public static final int abc_secondary_text_material_light = 2131099675;
  
  public static final int abc_tint_btn_checkable = 2131099676;
  
  public static final int abc_tint_default = 2131099677;
  
  public static final int abc_tint_edittext = 2131099678;
  
  public static final int abc_tint_seek_thumb = 2131099679;
  
  public static final int abc_tint_spinner = 2131099680;
  
  public static final int abc_tint_switch_track = 2131099681;
  
  public static final int accent_material_dark = 2131099682;
  
  public static final int accent_material_light = 2131099683;
  
  /**
   * Both androidx_core_ names sort after accent_ and before background_, which is why they sit
   * between those two groups.
   */
  public static final int androidx_core_ripple_material_light = 2131099684;
  
  public static final int androidx_core_secondary_text_default_material_light = 2131099685;
  
  public static final int background_floating_material_dark = 2131099687;
  
  public static final int background_floating_material_light = 2131099688;
  
  public static final int background_material_dark = 2131099689;
  
  public static final int background_material_light = 2131099690;
  
  /**
   * The stored number for black is 2131099691, an identifier and not an ARGB value. Passing it
   * straight to an API that expects a colour int would not give black, so it has to be resolved
   * through a resource lookup first.
   */
  public static final int black = 2131099691;
  
  public static final int blue_light = 2131099692;
  
  public static final int bright_foreground_disabled_material_dark = 2131099693;
  
  public static final int bright_foreground_disabled_material_light = 2131099694;
  
  public static final int bright_foreground_inverse_material_dark = 2131099695;
  
  public static final int bright_foreground_inverse_material_light = 2131099696;
  
  public static final int bright_foreground_material_dark = 2131099697;
  
  public static final int bright_foreground_material_light = 2131099698;
  
  public static final int browser_actions_bg_grey = 2131099699;
  
  public static final int browser_actions_divider_color = 2131099700;
  
  public static final int browser_actions_text_color = 2131099701;
  
  public static final int browser_actions_title_color = 2131099702;
  
  public static final int button_material_dark = 2131099703;
  
  public static final int button_material_light = 2131099704;
  
  /**
   * These four names use camelCase, yet they still sort here by their leading 'c'. carColorYellow
   * (2131099708) comes before cardview_ (2131099709) because 'C' (0x43) is lower than 'd' (0x64).
   */
  public static final int carColorBlue = 2131099705;
  
  public static final int carColorGreen = 2131099706;
  
  public static final int carColorRed = 2131099707;
  
  public static final int carColorYellow = 2131099708;
  
  public static final int cardview_dark_background = 2131099709;
  
  public static final int cardview_light_background = 2131099710;
  
  public static final int cardview_shadow_end_color = 2131099711;
  
  public static final int cardview_shadow_start_color = 2131099712;
  
  /**
   * The cast_ block runs from 2131099713 to 2131099733, which is 21 fields and matches the 21
   * names with no gap.
   */
  public static final int cast_expanded_controller_ad_break_marker_color = 2131099713;
  
  public static final int cast_expanded_controller_ad_container_white_stripe_color = 2131099714;
  
  public static final int cast_expanded_controller_ad_in_progress_text_color = 2131099715;
  
  public static final int cast_expanded_controller_ad_label_background_color = 2131099716;
  
  public static final int cast_expanded_controller_ad_label_text_color = 2131099717;
  
  public static final int cast_expanded_controller_background_color = 2131099718;
  
  public static final int cast_expanded_controller_live_indicator_color = 2131099719;
  
  public static final int cast_expanded_controller_loading_indicator_color = 2131099720;
  
  public static final int cast_expanded_controller_progress_text_color = 2131099721;
  
  public static final int cast_expanded_controller_seek_bar_progress_background_tint_color = 2131099722;
  
  public static final int cast_expanded_controller_text_color = 2131099723;
  
  public static final int cast_intro_overlay_background_color = 2131099724;
  
  public static final int cast_intro_overlay_button_background_color = 2131099725;
  
  public static final int cast_libraries_material_featurehighlight_outer_highlight_default_color = 2131099726;
  
  public static final int cast_libraries_material_featurehighlight_text_body_color = 2131099727;
  
  public static final int cast_libraries_material_featurehighlight_text_header_color = 2131099728;
  
  public static final int cast_mini_controller_loading_indicator_color = 2131099729;
  
  public static final int cast_seekbar_progress_thumb_color = 2131099730;
  
  public static final int cast_seekbar_secondary_progress_color = 2131099731;
  
  public static final int cast_seekbar_tooltip_background_color = 2131099732;
  
  public static final int cast_seekbar_unseekable_progress_color = 2131099733;
  
  public static final int checkbox_themeable_attribute_color = 2131099734;
  
  /**
   * The com_facebook_ block holds 16 fields, from 2131099735 to 2131099750. com_smart_login_code
   * follows it at 2131099751 because 'f' sorts before 's'.
   */
  public static final int com_facebook_blue = 2131099735;
  
  public static final int com_facebook_button_background_color = 2131099736;
  
  public static final int com_facebook_button_background_color_disabled = 2131099737;
  
  public static final int com_facebook_button_background_color_pressed = 2131099738;
  
  public static final int com_facebook_button_send_background_color = 2131099739;
  
  public static final int com_facebook_button_send_background_color_pressed = 2131099740;
  
  public static final int com_facebook_button_text_color = 2131099741;
  
  public static final int com_facebook_device_auth_text = 2131099742;
  
  public static final int com_facebook_likeboxcountview_border_color = 2131099743;
  
  public static final int com_facebook_likeboxcountview_text_color = 2131099744;
  
  public static final int com_facebook_likeview_text_color = 2131099745;
  
  public static final int com_facebook_messenger_blue = 2131099746;
  
  public static final int com_facebook_primary_button_disabled_text_color = 2131099747;
  
  public static final int com_facebook_primary_button_pressed_text_color = 2131099748;
  
  public static final int com_facebook_primary_button_text_color = 2131099749;
  
  public static final int com_facebook_send_button_text_color = 2131099750;
  
  public static final int com_smart_login_code = 2131099751;
  
  /**
   * common_ sorts after com_ because '_' (0x5F) is lower than 'm' (0x6D). The 11
   * common_google_signin_ fields run from 2131099752 to 2131099762.
   */
  public static final int common_google_signin_btn_text_dark = 2131099752;
  
  public static final int common_google_signin_btn_text_dark_default = 2131099753;
  
  public static final int common_google_signin_btn_text_dark_disabled = 2131099754;
  
  public static final int common_google_signin_btn_text_dark_focused = 2131099755;
  
  public static final int common_google_signin_btn_text_dark_pressed = 2131099756;
  
  public static final int common_google_signin_btn_text_light = 2131099757;
  
  public static final int common_google_signin_btn_text_light_default = 2131099758;
  
  public static final int common_google_signin_btn_text_light_disabled = 2131099759;
  
  public static final int common_google_signin_btn_text_light_focused = 2131099760;
  
  public static final int common_google_signin_btn_text_light_pressed = 2131099761;
  
  public static final int common_google_signin_btn_tint = 2131099762;
  
  /**
   * The design_ block holds 38 fields, from 2131099763 through design_snackbar_background_color at
   * 2131099800. Its dark-theme names sort before the plain design_default_ names because "dark"
   * sorts before "default" (r < f).
   */
  public static final int design_bottom_navigation_shadow_color = 2131099763;
  
  public static final int design_box_stroke_color = 2131099764;
  
  public static final int design_dark_default_color_background = 2131099765;
  
  public static final int design_dark_default_color_error = 2131099766;
  
  public static final int design_dark_default_color_on_background = 2131099767;
  
  public static final int design_dark_default_color_on_error = 2131099768;
  
  public static final int design_dark_default_color_on_primary = 2131099769;
  
  public static final int design_dark_default_color_on_secondary = 2131099770;
  
  public static final int design_dark_default_color_on_surface = 2131099771;
  
  public static final int design_dark_default_color_primary = 2131099772;
  
  public static final int design_dark_default_color_primary_dark = 2131099773;
  
  public static final int design_dark_default_color_primary_variant = 2131099774;
  
  public static final int design_dark_default_color_secondary = 2131099775;
  
  public static final int design_dark_default_color_secondary_variant = 2131099776;
  
  public static final int design_dark_default_color_surface = 2131099777;
  
  public static final int design_default_color_background = 2131099778;
  
  public static final int design_default_color_error = 2131099779;
  
  public static final int design_default_color_on_background = 2131099780;
  
  public static final int design_default_color_on_error = 2131099781;
  
  public static final int design_default_color_on_primary = 2131099782;
  
  public static final int design_default_color_on_secondary = 2131099783;
  
  public static final int design_default_color_on_surface = 2131099784;
  
  public static final int design_default_color_primary = 2131099785;
  
  public static final int design_default_color_primary_dark = 2131099786;
  
  public static final int design_default_color_primary_variant = 2131099787;
  
  public static final int design_default_color_secondary = 2131099788;
  
  public static final int design_default_color_secondary_variant = 2131099789;
  
  public static final int design_default_color_surface = 2131099790;
  
  public static final int design_error = 2131099791;
  
  public static final int design_fab_shadow_end_color = 2131099792;
  
  public static final int design_fab_shadow_mid_color = 2131099793;
  
  public static final int design_fab_shadow_start_color = 2131099794;
  
  public static final int design_fab_stroke_end_inner_color = 2131099795;
  
  public static final int design_fab_stroke_end_outer_color = 2131099796;
  
  public static final int design_fab_stroke_top_inner_color = 2131099797;
  
  public static final int design_fab_stroke_top_outer_color = 2131099798;
  
  public static final int design_icon_tint = 2131099799;
  
  public static final int design_snackbar_background_color = 2131099800;
  
  public static final int dim_foreground_disabled_material_dark = 2131099801;
  
  public static final int dim_foreground_disabled_material_light = 2131099802;
  
  public static final int dim_foreground_material_dark = 2131099803;
  
  public static final int dim_foreground_material_light = 2131099804;
  
  /**
   * error_color_material_dark is 2131099814, while the dim_ entry just above it is 2131099804.
   * This is another place where neighbouring fields are not consecutive.
   */
  public static final int error_color_material_dark = 2131099814;
  
  public static final int error_color_material_light = 2131099815;
  
  /**
   * The exo_ block holds 8 fields, from 2131099816 to 2131099823.
   */
  public static final int exo_black_opacity_60 = 2131099816;
  
  public static final int exo_black_opacity_70 = 2131099817;
  
  public static final int exo_bottom_bar_background = 2131099818;
  
  public static final int exo_edit_mode_background_color = 2131099819;
  
  public static final int exo_error_message_background_color = 2131099820;
  
  public static final int exo_styled_error_message_background = 2131099821;
  
  public static final int exo_white = 2131099822;
  
  public static final int exo_white_opacity_70 = 2131099823;
  
  public static final int foreground_material_dark = 2131099824;
  
  public static final int foreground_material_light = 2131099825;
  
  /**
   * gray, gray_light and gray_mid take 2131099826 to 2131099828. The shorter name sorts first
   * because a prefix orders before any longer string that extends it.
   */
  public static final int gray = 2131099826;
  
  public static final int gray_light = 2131099827;
  
  public static final int gray_mid = 2131099828;
  
  public static final int highlighted_text_material_dark = 2131099830;
  
  public static final int highlighted_text_material_light = 2131099831;
  
  public static final int item_decoration_line = 2131099832;
  
  /**
   * loading_dialog is 2131099841. It is followed directly by the m3_ block, which starts at
   * 2131099842.
   */
  public static final int loading_dialog = 2131099841;
  
  /**
   * The m3_ block is the largest run here. It holds 318 fields, from 2131099842 to
   * m3_tonal_button_ripple_color_selector at 2131100159. The digit '3' (0x33) sorts before 'a', so
   * this block comes before every material_ entry.
   */
  public static final int m3_appbar_overlay_color = 2131099842;
  
  public static final int m3_assist_chip_icon_tint_color = 2131099843;
  
  public static final int m3_assist_chip_stroke_color = 2131099844;
  
  public static final int m3_button_background_color_selector = 2131099845;
  
  public static final int m3_button_foreground_color_selector = 2131099846;
  
  public static final int m3_button_outline_color_selector = 2131099847;
  
  public static final int m3_button_ripple_color = 2131099848;
  
  public static final int m3_button_ripple_color_selector = 2131099849;
  
  public static final int m3_calendar_item_disabled_text = 2131099850;
  
  public static final int m3_calendar_item_stroke_color = 2131099851;
  
  public static final int m3_card_foreground_color = 2131099852;
  
  public static final int m3_card_ripple_color = 2131099853;
  
  public static final int m3_card_stroke_color = 2131099854;
  
  public static final int m3_chip_assist_text_color = 2131099855;
  
  public static final int m3_chip_background_color = 2131099856;
  
  public static final int m3_chip_ripple_color = 2131099857;
  
  public static final int m3_chip_stroke_color = 2131099858;
  
  public static final int m3_chip_text_color = 2131099859;
  
  public static final int m3_dark_default_color_primary_text = 2131099860;
  
  public static final int m3_dark_default_color_secondary_text = 2131099861;
  
  public static final int m3_dark_highlighted_text = 2131099862;
  
  public static final int m3_dark_hint_foreground = 2131099863;
  
  public static final int m3_dark_primary_text_disable_only = 2131099864;
  
  public static final int m3_default_color_primary_text = 2131099865;
  
  public static final int m3_default_color_secondary_text = 2131099866;
  
  public static final int m3_dynamic_dark_default_color_primary_text = 2131099867;
  
  public static final int m3_dynamic_dark_default_color_secondary_text = 2131099868;
  
  public static final int m3_dynamic_dark_highlighted_text = 2131099869;
  
  public static final int m3_dynamic_dark_hint_foreground = 2131099870;
  
  public static final int m3_dynamic_dark_primary_text_disable_only = 2131099871;
  
  public static final int m3_dynamic_default_color_primary_text = 2131099872;
  
  public static final int m3_dynamic_default_color_secondary_text = 2131099873;
  
  public static final int m3_dynamic_highlighted_text = 2131099874;
  
  public static final int m3_dynamic_hint_foreground = 2131099875;
  
  public static final int m3_dynamic_primary_text_disable_only = 2131099876;
  
  public static final int m3_elevated_chip_background_color = 2131099877;
  
  public static final int m3_highlighted_text = 2131099878;
  
  public static final int m3_hint_foreground = 2131099879;
  
  public static final int m3_navigation_bar_item_with_indicator_icon_tint = 2131099880;
  
  public static final int m3_navigation_bar_item_with_indicator_label_tint = 2131099881;
  
  public static final int m3_navigation_bar_ripple_color_selector = 2131099882;
  
  public static final int m3_navigation_item_background_color = 2131099883;
  
  public static final int m3_navigation_item_icon_tint = 2131099884;
  
  public static final int m3_navigation_item_ripple_color = 2131099885;
  
  public static final int m3_navigation_item_text_color = 2131099886;
  
  public static final int m3_popupmenu_overlay_color = 2131099887;
  
  public static final int m3_primary_text_disable_only = 2131099888;
  
  public static final int m3_radiobutton_ripple_tint = 2131099889;
  
  /**
   * The 145 m3_ref_palette_ fields run from 2131099890 to 2131100034. Within each tone family the
   * suffixes sort as text, not as numbers: 0, 10, 100, 20, 30, and so on up to 99.
   */
  public static final int m3_ref_palette_black = 2131099890;
  
  public static final int m3_ref_palette_dynamic_neutral0 = 2131099891;
  
  public static final int m3_ref_palette_dynamic_neutral10 = 2131099892;
  
  /**
   * neutral100 is 2131099893, which falls between neutral10 (2131099892) and neutral20
   * (2131099894). A numeric suffix therefore does not predict a field's position or value.
   */
  public static final int m3_ref_palette_dynamic_neutral100 = 2131099893;
  
  public static final int m3_ref_palette_dynamic_neutral20 = 2131099894;
  
  public static final int m3_ref_palette_dynamic_neutral30 = 2131099895;
  
  public static final int m3_ref_palette_dynamic_neutral40 = 2131099896;
  
  public static final int m3_ref_palette_dynamic_neutral50 = 2131099897;
  
  public static final int m3_ref_palette_dynamic_neutral60 = 2131099898;
  
  public static final int m3_ref_palette_dynamic_neutral70 = 2131099899;
  
  public static final int m3_ref_palette_dynamic_neutral80 = 2131099900;
  
  public static final int m3_ref_palette_dynamic_neutral90 = 2131099901;
  
  public static final int m3_ref_palette_dynamic_neutral95 = 2131099902;
  
  public static final int m3_ref_palette_dynamic_neutral99 = 2131099903;
  
  public static final int m3_ref_palette_dynamic_neutral_variant0 = 2131099904;
  
  public static final int m3_ref_palette_dynamic_neutral_variant10 = 2131099905;
  
  public static final int m3_ref_palette_dynamic_neutral_variant100 = 2131099906;
  
  public static final int m3_ref_palette_dynamic_neutral_variant20 = 2131099907;
  
  public static final int m3_ref_palette_dynamic_neutral_variant30 = 2131099908;
  
  public static final int m3_ref_palette_dynamic_neutral_variant40 = 2131099909;
  
  public static final int m3_ref_palette_dynamic_neutral_variant50 = 2131099910;
  
  public static final int m3_ref_palette_dynamic_neutral_variant60 = 2131099911;
  
  public static final int m3_ref_palette_dynamic_neutral_variant70 = 2131099912;
  
  public static final int m3_ref_palette_dynamic_neutral_variant80 = 2131099913;
  
  public static final int m3_ref_palette_dynamic_neutral_variant90 = 2131099914;
  
  public static final int m3_ref_palette_dynamic_neutral_variant95 = 2131099915;
  
  public static final int m3_ref_palette_dynamic_neutral_variant99 = 2131099916;
  
  /**
   * The dynamic_primary family holds 13 fields, 2131099917 to 2131099929, in the same text order
   * as every other tone family: 0, 10, 100, 20 ... 99.
   */
  public static final int m3_ref_palette_dynamic_primary0 = 2131099917;
  
  public static final int m3_ref_palette_dynamic_primary10 = 2131099918;
  
  public static final int m3_ref_palette_dynamic_primary100 = 2131099919;
  
  public static final int m3_ref_palette_dynamic_primary20 = 2131099920;
  
  public static final int m3_ref_palette_dynamic_primary30 = 2131099921;
  
  public static final int m3_ref_palette_dynamic_primary40 = 2131099922;
  
  public static final int m3_ref_palette_dynamic_primary50 = 2131099923;
  
  public static final int m3_ref_palette_dynamic_primary60 = 2131099924;
  
  public static final int m3_ref_palette_dynamic_primary70 = 2131099925;
  
  public static final int m3_ref_palette_dynamic_primary80 = 2131099926;
  
  public static final int m3_ref_palette_dynamic_primary90 = 2131099927;
  
  public static final int m3_ref_palette_dynamic_primary95 = 2131099928;
  
  public static final int m3_ref_palette_dynamic_primary99 = 2131099929;
  
  public static final int m3_ref_palette_dynamic_secondary0 = 2131099930;
  
  public static final int m3_ref_palette_dynamic_secondary10 = 2131099931;
  
  public static final int m3_ref_palette_dynamic_secondary100 = 2131099932;
  
  public static final int m3_ref_palette_dynamic_secondary20 = 2131099933;
  
  public static final int m3_ref_palette_dynamic_secondary30 = 2131099934;
  
  public static final int m3_ref_palette_dynamic_secondary40 = 2131099935;
  
  public static final int m3_ref_palette_dynamic_secondary50 = 2131099936;
  
  public static final int m3_ref_palette_dynamic_secondary60 = 2131099937;
  
  public static final int m3_ref_palette_dynamic_secondary70 = 2131099938;
  
  public static final int m3_ref_palette_dynamic_secondary80 = 2131099939;
  
  public static final int m3_ref_palette_dynamic_secondary90 = 2131099940;
  
  public static final int m3_ref_palette_dynamic_secondary95 = 2131099941;
  
  public static final int m3_ref_palette_dynamic_secondary99 = 2131099942;
  
  public static final int m3_ref_palette_dynamic_tertiary0 = 2131099943;
  
  public static final int m3_ref_palette_dynamic_tertiary10 = 2131099944;
  
  public static final int m3_ref_palette_dynamic_tertiary100 = 2131099945;
  
  public static final int m3_ref_palette_dynamic_tertiary20 = 2131099946;
  
  public static final int m3_ref_palette_dynamic_tertiary30 = 2131099947;
  
  public static final int m3_ref_palette_dynamic_tertiary40 = 2131099948;
  
  public static final int m3_ref_palette_dynamic_tertiary50 = 2131099949;
  
  public static final int m3_ref_palette_dynamic_tertiary60 = 2131099950;
  
  public static final int m3_ref_palette_dynamic_tertiary70 = 2131099951;
  
  public static final int m3_ref_palette_dynamic_tertiary80 = 2131099952;
  
  public static final int m3_ref_palette_dynamic_tertiary90 = 2131099953;
  
  public static final int m3_ref_palette_dynamic_tertiary95 = 2131099954;
  
  public static final int m3_ref_palette_dynamic_tertiary99 = 2131099955;
  
  /**
   * The error tone family holds 13 fields, 2131099956 to 2131099968. Unlike the neutral, primary,
   * secondary and tertiary families, it has no dynamic_ counterpart in this block.
   */
  public static final int m3_ref_palette_error0 = 2131099956;
  
  public static final int m3_ref_palette_error10 = 2131099957;
  
  public static final int m3_ref_palette_error100 = 2131099958;
  
  public static final int m3_ref_palette_error20 = 2131099959;
  
  public static final int m3_ref_palette_error30 = 2131099960;
  
  public static final int m3_ref_palette_error40 = 2131099961;
  
  public static final int m3_ref_palette_error50 = 2131099962;
  
  public static final int m3_ref_palette_error60 = 2131099963;
  
  public static final int m3_ref_palette_error70 = 2131099964;
  
  public static final int m3_ref_palette_error80 = 2131099965;
  
  public static final int m3_ref_palette_error90 = 2131099966;
  
  public static final int m3_ref_palette_error95 = 2131099967;
  
  public static final int m3_ref_palette_error99 = 2131099968;
  
  public static final int m3_ref_palette_neutral0 = 2131099969;
  
  public static final int m3_ref_palette_neutral10 = 2131099970;
  
  public static final int m3_ref_palette_neutral100 = 2131099971;
  
  public static final int m3_ref_palette_neutral20 = 2131099972;
  
  public static final int m3_ref_palette_neutral30 = 2131099973;
  
  public static final int m3_ref_palette_neutral40 = 2131099974;
  
  public static final int m3_ref_palette_neutral50 = 2131099975;
  
  public static final int m3_ref_palette_neutral60 = 2131099976;
  
  public static final int m3_ref_palette_neutral70 = 2131099977;
  
  public static final int m3_ref_palette_neutral80 = 2131099978;
  
  public static final int m3_ref_palette_neutral90 = 2131099979;
  
  public static final int m3_ref_palette_neutral95 = 2131099980;
  
  public static final int m3_ref_palette_neutral99 = 2131099981;
  
  public static final int m3_ref_palette_neutral_variant0 = 2131099982;
  
  public static final int m3_ref_palette_neutral_variant10 = 2131099983;
  
  public static final int m3_ref_palette_neutral_variant100 = 2131099984;
  
  public static final int m3_ref_palette_neutral_variant20 = 2131099985;
  
  public static final int m3_ref_palette_neutral_variant30 = 2131099986;
  
  public static final int m3_ref_palette_neutral_variant40 = 2131099987;
  
  public static final int m3_ref_palette_neutral_variant50 = 2131099988;
  
  public static final int m3_ref_palette_neutral_variant60 = 2131099989;
  
  public static final int m3_ref_palette_neutral_variant70 = 2131099990;
  
  public static final int m3_ref_palette_neutral_variant80 = 2131099991;
  
  public static final int m3_ref_palette_neutral_variant90 = 2131099992;
  
  public static final int m3_ref_palette_neutral_variant95 = 2131099993;
  
  public static final int m3_ref_palette_neutral_variant99 = 2131099994;
  
  public static final int m3_ref_palette_primary0 = 2131099995;
  
  public static final int m3_ref_palette_primary10 = 2131099996;
  
  public static final int m3_ref_palette_primary100 = 2131099997;
  
  public static final int m3_ref_palette_primary20 = 2131099998;
  
  public static final int m3_ref_palette_primary30 = 2131099999;
  
  public static final int m3_ref_palette_primary40 = 2131100000;
  
  public static final int m3_ref_palette_primary50 = 2131100001;
  
  public static final int m3_ref_palette_primary60 = 2131100002;
  
  public static final int m3_ref_palette_primary70 = 2131100003;
  
  public static final int m3_ref_palette_primary80 = 2131100004;
  
  public static final int m3_ref_palette_primary90 = 2131100005;
  
  public static final int m3_ref_palette_primary95 = 2131100006;
  
  public static final int m3_ref_palette_primary99 = 2131100007;
  
  public static final int m3_ref_palette_secondary0 = 2131100008;
  
  public static final int m3_ref_palette_secondary10 = 2131100009;
  
  public static final int m3_ref_palette_secondary100 = 2131100010;
  
  public static final int m3_ref_palette_secondary20 = 2131100011;
  
  public static final int m3_ref_palette_secondary30 = 2131100012;
  
  public static final int m3_ref_palette_secondary40 = 2131100013;
  
  public static final int m3_ref_palette_secondary50 = 2131100014;
  
  public static final int m3_ref_palette_secondary60 = 2131100015;
  
  public static final int m3_ref_palette_secondary70 = 2131100016;
  
  public static final int m3_ref_palette_secondary80 = 2131100017;
  
  public static final int m3_ref_palette_secondary90 = 2131100018;
  
  public static final int m3_ref_palette_secondary95 = 2131100019;
  
  public static final int m3_ref_palette_secondary99 = 2131100020;
  
  public static final int m3_ref_palette_tertiary0 = 2131100021;
  
  public static final int m3_ref_palette_tertiary10 = 2131100022;
  
  public static final int m3_ref_palette_tertiary100 = 2131100023;
  
  public static final int m3_ref_palette_tertiary20 = 2131100024;
  
  public static final int m3_ref_palette_tertiary30 = 2131100025;
  
  public static final int m3_ref_palette_tertiary40 = 2131100026;
  
  public static final int m3_ref_palette_tertiary50 = 2131100027;
  
  public static final int m3_ref_palette_tertiary60 = 2131100028;
  
  public static final int m3_ref_palette_tertiary70 = 2131100029;
  
  public static final int m3_ref_palette_tertiary80 = 2131100030;
  
  public static final int m3_ref_palette_tertiary90 = 2131100031;
  
  public static final int m3_ref_palette_tertiary95 = 2131100032;
  
  public static final int m3_ref_palette_tertiary99 = 2131100033;
  
  /**
   * m3_ref_palette_white (2131100034) closes the palette run. It sorts after every tone family
   * because 'w' is the highest leading letter among them.
   */
  public static final int m3_ref_palette_white = 2131100034;
  
  public static final int m3_selection_control_button_tint = 2131100035;
  
  public static final int m3_selection_control_ripple_color_selector = 2131100036;
  
  public static final int m3_slider_active_track_color = 2131100037;
  
  public static final int m3_slider_halo_color = 2131100038;
  
  public static final int m3_slider_inactive_track_color = 2131100039;
  
  public static final int m3_slider_thumb_color = 2131100040;
  
  public static final int m3_switch_thumb_tint = 2131100041;
  
  public static final int m3_switch_track_tint = 2131100042;
  
  /**
   * The m3_sys_color_ block holds 96 fields, from 2131100043 to 2131100138. The dark,
   * dynamic_dark, dynamic_light and light sets follow one another in text order.
   */
  public static final int m3_sys_color_dark_background = 2131100043;
  
  public static final int m3_sys_color_dark_error = 2131100044;
  
  public static final int m3_sys_color_dark_error_container = 2131100045;
  
  public static final int m3_sys_color_dark_inverse_on_surface = 2131100046;
  
  public static final int m3_sys_color_dark_inverse_primary = 2131100047;
  
  public static final int m3_sys_color_dark_inverse_surface = 2131100048;
  
  public static final int m3_sys_color_dark_on_background = 2131100049;
  
  public static final int m3_sys_color_dark_on_error = 2131100050;
  
  public static final int m3_sys_color_dark_on_error_container = 2131100051;
  
  public static final int m3_sys_color_dark_on_primary = 2131100052;
  
  public static final int m3_sys_color_dark_on_primary_container = 2131100053;
  
  public static final int m3_sys_color_dark_on_secondary = 2131100054;
  
  public static final int m3_sys_color_dark_on_secondary_container = 2131100055;
  
  public static final int m3_sys_color_dark_on_surface = 2131100056;
  
  public static final int m3_sys_color_dark_on_surface_variant = 2131100057;
  
  public static final int m3_sys_color_dark_on_tertiary = 2131100058;
  
  public static final int m3_sys_color_dark_on_tertiary_container = 2131100059;
  
  public static final int m3_sys_color_dark_outline = 2131100060;
  
  public static final int m3_sys_color_dark_primary = 2131100061;
  
  public static final int m3_sys_color_dark_primary_container = 2131100062;
  
  public static final int m3_sys_color_dark_secondary = 2131100063;
  
  public static final int m3_sys_color_dark_secondary_container = 2131100064;
  
  public static final int m3_sys_color_dark_surface = 2131100065;
  
  public static final int m3_sys_color_dark_surface_variant = 2131100066;
  
  public static final int m3_sys_color_dark_tertiary = 2131100067;
  
  public static final int m3_sys_color_dark_tertiary_container = 2131100068;
  
  /**
   * The dynamic_dark set here has no error, on_error or error_container names, so it is shorter
   * than the plain dark set above it.
   */
  public static final int m3_sys_color_dynamic_dark_background = 2131100069;
  
  public static final int m3_sys_color_dynamic_dark_inverse_on_surface = 2131100070;
  
  public static final int m3_sys_color_dynamic_dark_inverse_primary = 2131100071;
  
  public static final int m3_sys_color_dynamic_dark_inverse_surface = 2131100072;
  
  public static final int m3_sys_color_dynamic_dark_on_background = 2131100073;
  
  public static final int m3_sys_color_dynamic_dark_on_primary = 2131100074;
  
  public static final int m3_sys_color_dynamic_dark_on_primary_container = 2131100075;
  
  public static final int m3_sys_color_dynamic_dark_on_secondary = 2131100076;
  
  public static final int m3_sys_color_dynamic_dark_on_secondary_container = 2131100077;
  
  public static final int m3_sys_color_dynamic_dark_on_surface = 2131100078;
  
  public static final int m3_sys_color_dynamic_dark_on_surface_variant = 2131100079;
  
  public static final int m3_sys_color_dynamic_dark_on_tertiary = 2131100080;
  
  public static final int m3_sys_color_dynamic_dark_on_tertiary_container = 2131100081;
  
  public static final int m3_sys_color_dynamic_dark_outline = 2131100082;
  
  public static final int m3_sys_color_dynamic_dark_primary = 2131100083;
  
  public static final int m3_sys_color_dynamic_dark_primary_container = 2131100084;
  
  public static final int m3_sys_color_dynamic_dark_secondary = 2131100085;
  
  public static final int m3_sys_color_dynamic_dark_secondary_container = 2131100086;
  
  public static final int m3_sys_color_dynamic_dark_surface = 2131100087;
  
  public static final int m3_sys_color_dynamic_dark_surface_variant = 2131100088;
  
  public static final int m3_sys_color_dynamic_dark_tertiary = 2131100089;
  
  public static final int m3_sys_color_dynamic_dark_tertiary_container = 2131100090;
  
  public static final int m3_sys_color_dynamic_light_background = 2131100091;
  
  public static final int m3_sys_color_dynamic_light_inverse_on_surface = 2131100092;
  
  public static final int m3_sys_color_dynamic_light_inverse_primary = 2131100093;
  
  public static final int m3_sys_color_dynamic_light_inverse_surface = 2131100094;
  
  public static final int m3_sys_color_dynamic_light_on_background = 2131100095;
  
  public static final int m3_sys_color_dynamic_light_on_primary = 2131100096;
  
  public static final int m3_sys_color_dynamic_light_on_primary_container = 2131100097;
  
  public static final int m3_sys_color_dynamic_light_on_secondary = 2131100098;
  
  public static final int m3_sys_color_dynamic_light_on_secondary_container = 2131100099;
  
  public static final int m3_sys_color_dynamic_light_on_surface = 2131100100;
  
  public static final int m3_sys_color_dynamic_light_on_surface_variant = 2131100101;
  
  public static final int m3_sys_color_dynamic_light_on_tertiary = 2131100102;
  
  public static final int m3_sys_color_dynamic_light_on_tertiary_container = 2131100103;
  
  public static final int m3_sys_color_dynamic_light_outline = 2131100104;
  
  public static final int m3_sys_color_dynamic_light_primary = 2131100105;
  
  public static final int m3_sys_color_dynamic_light_primary_container = 2131100106;
  
  public static final int m3_sys_color_dynamic_light_secondary = 2131100107;
  
  public static final int m3_sys_color_dynamic_light_secondary_container = 2131100108;
  
  public static final int m3_sys_color_dynamic_light_surface = 2131100109;
  
  public static final int m3_sys_color_dynamic_light_surface_variant = 2131100110;
  
  public static final int m3_sys_color_dynamic_light_tertiary = 2131100111;
  
  public static final int m3_sys_color_dynamic_light_tertiary_container = 2131100112;
  
  /**
   * The plain light set again includes the error entries. It runs from 2131100113 to 2131100138.
   */
  public static final int m3_sys_color_light_background = 2131100113;
  
  public static final int m3_sys_color_light_error = 2131100114;
  
  public static final int m3_sys_color_light_error_container = 2131100115;
  
  public static final int m3_sys_color_light_inverse_on_surface = 2131100116;
  
  public static final int m3_sys_color_light_inverse_primary = 2131100117;
  
  public static final int m3_sys_color_light_inverse_surface = 2131100118;
  
  public static final int m3_sys_color_light_on_background = 2131100119;
  
  public static final int m3_sys_color_light_on_error = 2131100120;
  
  public static final int m3_sys_color_light_on_error_container = 2131100121;
  
  public static final int m3_sys_color_light_on_primary = 2131100122;
  
  public static final int m3_sys_color_light_on_primary_container = 2131100123;
  
  public static final int m3_sys_color_light_on_secondary = 2131100124;
  
  public static final int m3_sys_color_light_on_secondary_container = 2131100125;
  
  public static final int m3_sys_color_light_on_surface = 2131100126;
  
  public static final int m3_sys_color_light_on_surface_variant = 2131100127;
  
  public static final int m3_sys_color_light_on_tertiary = 2131100128;
  
  public static final int m3_sys_color_light_on_tertiary_container = 2131100129;
  
  public static final int m3_sys_color_light_outline = 2131100130;
  
  public static final int m3_sys_color_light_primary = 2131100131;
  
  public static final int m3_sys_color_light_primary_container = 2131100132;
  
  public static final int m3_sys_color_light_secondary = 2131100133;
  
  public static final int m3_sys_color_light_secondary_container = 2131100134;
  
  public static final int m3_sys_color_light_surface = 2131100135;
  
  public static final int m3_sys_color_light_surface_variant = 2131100136;
  
  public static final int m3_sys_color_light_tertiary = 2131100137;
  
  public static final int m3_sys_color_light_tertiary_container = 2131100138;
  
  public static final int m3_tabs_icon_color = 2131100139;
  
  public static final int m3_tabs_ripple_color = 2131100140;
  
  public static final int m3_text_button_background_color_selector = 2131100141;
  
  public static final int m3_text_button_foreground_color_selector = 2131100142;
  
  public static final int m3_text_button_ripple_color_selector = 2131100143;
  
  public static final int m3_textfield_filled_background_color = 2131100144;
  
  public static final int m3_textfield_indicator_text_color = 2131100145;
  
  public static final int m3_textfield_input_text_color = 2131100146;
  
  public static final int m3_textfield_label_color = 2131100147;
  
  public static final int m3_textfield_stroke_color = 2131100148;
  
  public static final int m3_timepicker_button_background_color = 2131100149;
  
  public static final int m3_timepicker_button_ripple_color = 2131100150;
  
  public static final int m3_timepicker_button_text_color = 2131100151;
  
  public static final int m3_timepicker_clock_text_color = 2131100152;
  
  public static final int m3_timepicker_display_background_color = 2131100153;
  
  public static final int m3_timepicker_display_ripple_color = 2131100154;
  
  public static final int m3_timepicker_display_stroke_color = 2131100155;
  
  public static final int m3_timepicker_display_text_color = 2131100156;
  
  public static final int m3_timepicker_secondary_text_button_ripple_color = 2131100157;
  
  public static final int m3_timepicker_secondary_text_button_text_color = 2131100158;
  
  public static final int m3_tonal_button_ripple_color_selector = 2131100159;
  
  public static final int material_blue_grey_800 = 2131100160;
  
  public static final int material_blue_grey_900 = 2131100161;
  
  public static final int material_blue_grey_950 = 2131100162;
  
  public static final int material_cursor_color = 2131100163;
  
  public static final int material_deep_teal_200 = 2131100164;
  
  public static final int material_deep_teal_500 = 2131100165;
  
  public static final int material_divider_color = 2131100166;
  
  /**
   * The material_dynamic_ block holds 65 fields, 2131100167 to 2131100231. That is five families
   * of 13 tones, each ordered by text, so 100 sits after 10.
   */
  public static final int material_dynamic_neutral0 = 2131100167;
  
  public static final int material_dynamic_neutral10 = 2131100168;
  
  public static final int material_dynamic_neutral100 = 2131100169;
  
  public static final int material_dynamic_neutral20 = 2131100170;
  
  public static final int material_dynamic_neutral30 = 2131100171;
  
  public static final int material_dynamic_neutral40 = 2131100172;
  
  public static final int material_dynamic_neutral50 = 2131100173;
  
  public static final int material_dynamic_neutral60 = 2131100174;
  
  public static final int material_dynamic_neutral70 = 2131100175;
  
  public static final int material_dynamic_neutral80 = 2131100176;
  
  public static final int material_dynamic_neutral90 = 2131100177;
  
  public static final int material_dynamic_neutral95 = 2131100178;
  
  public static final int material_dynamic_neutral99 = 2131100179;
  
  public static final int material_dynamic_neutral_variant0 = 2131100180;
  
  public static final int material_dynamic_neutral_variant10 = 2131100181;
  
  public static final int material_dynamic_neutral_variant100 = 2131100182;
  
  public static final int material_dynamic_neutral_variant20 = 2131100183;
  
  public static final int material_dynamic_neutral_variant30 = 2131100184;
  
  public static final int material_dynamic_neutral_variant40 = 2131100185;
  
  public static final int material_dynamic_neutral_variant50 = 2131100186;
  
  public static final int material_dynamic_neutral_variant60 = 2131100187;
  
  public static final int material_dynamic_neutral_variant70 = 2131100188;
  
  public static final int material_dynamic_neutral_variant80 = 2131100189;
  
  public static final int material_dynamic_neutral_variant90 = 2131100190;
  
  public static final int material_dynamic_neutral_variant95 = 2131100191;
  
  public static final int material_dynamic_neutral_variant99 = 2131100192;
  
  public static final int material_dynamic_primary0 = 2131100193;
  
  public static final int material_dynamic_primary10 = 2131100194;
  
  public static final int material_dynamic_primary100 = 2131100195;
  
  public static final int material_dynamic_primary20 = 2131100196;
  
  public static final int material_dynamic_primary30 = 2131100197;
  
  public static final int material_dynamic_primary40 = 2131100198;
  
  public static final int material_dynamic_primary50 = 2131100199;
  
  public static final int material_dynamic_primary60 = 2131100200;
  
  public static final int material_dynamic_primary70 = 2131100201;
  
  public static final int material_dynamic_primary80 = 2131100202;
  
  public static final int material_dynamic_primary90 = 2131100203;
  
  public static final int material_dynamic_primary95 = 2131100204;
  
  public static final int material_dynamic_primary99 = 2131100205;
  
  public static final int material_dynamic_secondary0 = 2131100206;
  
  public static final int material_dynamic_secondary10 = 2131100207;
  
  public static final int material_dynamic_secondary100 = 2131100208;
  
  public static final int material_dynamic_secondary20 = 2131100209;
  
  public static final int material_dynamic_secondary30 = 2131100210;
  
  public static final int material_dynamic_secondary40 = 2131100211;
  
  public static final int material_dynamic_secondary50 = 2131100212;
  
  public static final int material_dynamic_secondary60 = 2131100213;
  
  public static final int material_dynamic_secondary70 = 2131100214;
  
  public static final int material_dynamic_secondary80 = 2131100215;
  
  public static final int material_dynamic_secondary90 = 2131100216;
  
  public static final int material_dynamic_secondary95 = 2131100217;
  
  public static final int material_dynamic_secondary99 = 2131100218;
  
  public static final int material_dynamic_tertiary0 = 2131100219;
  
  public static final int material_dynamic_tertiary10 = 2131100220;
  
  public static final int material_dynamic_tertiary100 = 2131100221;
  
  public static final int material_dynamic_tertiary20 = 2131100222;
  
  public static final int material_dynamic_tertiary30 = 2131100223;
  
  public static final int material_dynamic_tertiary40 = 2131100224;
  
  public static final int material_dynamic_tertiary50 = 2131100225;
  
  public static final int material_dynamic_tertiary60 = 2131100226;
  
  public static final int material_dynamic_tertiary70 = 2131100227;
  
  public static final int material_dynamic_tertiary80 = 2131100228;
  
  public static final int material_dynamic_tertiary90 = 2131100229;
  
  public static final int material_dynamic_tertiary95 = 2131100230;
  
  public static final int material_dynamic_tertiary99 = 2131100231;
  
  /**
   * The grey shades also sort as text: 100, 300, 50, 600, 800, 850, 900. So material_grey_50
   * (2131100234) has a higher value than material_grey_300 (2131100233).
   */
  public static final int material_grey_100 = 2131100232;
  
  public static final int material_grey_300 = 2131100233;
  
  public static final int material_grey_50 = 2131100234;
  
  public static final int material_grey_600 = 2131100235;
  
  public static final int material_grey_800 = 2131100236;
  
  public static final int material_grey_850 = 2131100237;
  
  public static final int material_grey_900 = 2131100238;
  
  public static final int material_harmonized_color_error = 2131100239;
  
  public static final int material_harmonized_color_error_container = 2131100240;
  
  public static final int material_harmonized_color_on_error = 2131100241;
  
  public static final int material_harmonized_color_on_error_container = 2131100242;
  
  public static final int material_on_background_disabled = 2131100243;
  
  public static final int material_on_background_emphasis_high_type = 2131100244;
  
  public static final int material_on_background_emphasis_medium = 2131100245;
  
  public static final int material_on_primary_disabled = 2131100246;
  
  public static final int material_on_primary_emphasis_high_type = 2131100247;
  
  public static final int material_on_primary_emphasis_medium = 2131100248;
  
  public static final int material_on_surface_disabled = 2131100249;
  
  public static final int material_on_surface_emphasis_high_type = 2131100250;
  
  public static final int material_on_surface_emphasis_medium = 2131100251;
  
  public static final int material_on_surface_stroke = 2131100252;
  
  /**
   * The four material_purple names take 2131100253 to 2131100256. The bare name comes first as a
   * prefix of the others.
   */
  public static final int material_purple = 2131100253;
  
  public static final int material_purple_light = 2131100254;
  
  public static final int material_purple_middle_light = 2131100255;
  
  public static final int material_purple_super_light = 2131100256;
  
  public static final int material_slider_active_tick_marks_color = 2131100257;
  
  public static final int material_slider_active_track_color = 2131100258;
  
  public static final int material_slider_halo_color = 2131100259;
  
  public static final int material_slider_inactive_tick_marks_color = 2131100260;
  
  public static final int material_slider_inactive_track_color = 2131100261;
  
  public static final int material_slider_thumb_color = 2131100262;
  
  public static final int material_timepicker_button_background = 2131100263;
  
  public static final int material_timepicker_button_stroke = 2131100264;
  
  public static final int material_timepicker_clock_text_color = 2131100265;
  
  public static final int material_timepicker_clockface = 2131100266;
  
  public static final int material_timepicker_modebutton_tint = 2131100267;
  
  /**
   * The mr_ block holds 17 fields, from 2131100268 to 2131100284.
   */
  public static final int mr_cast_meta_black_scrim = 2131100268;
  
  public static final int mr_cast_meta_default_background = 2131100269;
  
  public static final int mr_cast_meta_default_text_color = 2131100270;
  
  public static final int mr_cast_progressbar_background_dark = 2131100271;
  
  public static final int mr_cast_progressbar_background_light = 2131100272;
  
  public static final int mr_cast_progressbar_progress_and_thumb_dark = 2131100273;
  
  public static final int mr_cast_progressbar_progress_and_thumb_light = 2131100274;
  
  public static final int mr_cast_route_divider_dark = 2131100275;
  
  public static final int mr_cast_route_divider_light = 2131100276;
  
  public static final int mr_dynamic_dialog_background_dark = 2131100277;
  
  public static final int mr_dynamic_dialog_background_light = 2131100278;
  
  public static final int mr_dynamic_dialog_header_text_color_dark = 2131100279;
  
  public static final int mr_dynamic_dialog_header_text_color_light = 2131100280;
  
  public static final int mr_dynamic_dialog_icon_dark = 2131100281;
  
  public static final int mr_dynamic_dialog_icon_light = 2131100282;
  
  public static final int mr_dynamic_dialog_route_text_color_dark = 2131100283;
  
  public static final int mr_dynamic_dialog_route_text_color_light = 2131100284;
  
  /**
   * The mtrl_ block holds 51 fields, from 2131100285 to mtrl_textinput_hovered_box_stroke_color at
   * 2131100335.
   */
  public static final int mtrl_btn_bg_color_selector = 2131100285;
  
  public static final int mtrl_btn_ripple_color = 2131100286;
  
  public static final int mtrl_btn_stroke_color_selector = 2131100287;
  
  public static final int mtrl_btn_text_btn_bg_color_selector = 2131100288;
  
  public static final int mtrl_btn_text_btn_ripple_color = 2131100289;
  
  public static final int mtrl_btn_text_color_disabled = 2131100290;
  
  public static final int mtrl_btn_text_color_selector = 2131100291;
  
  public static final int mtrl_btn_transparent_bg_color = 2131100292;
  
  public static final int mtrl_calendar_item_stroke_color = 2131100293;
  
  public static final int mtrl_calendar_selected_range = 2131100294;
  
  public static final int mtrl_card_view_foreground = 2131100295;
  
  public static final int mtrl_card_view_ripple = 2131100296;
  
  public static final int mtrl_chip_background_color = 2131100297;
  
  public static final int mtrl_chip_close_icon_tint = 2131100298;
  
  public static final int mtrl_chip_surface_color = 2131100299;
  
  public static final int mtrl_chip_text_color = 2131100300;
  
  public static final int mtrl_choice_chip_background_color = 2131100301;
  
  public static final int mtrl_choice_chip_ripple_color = 2131100302;
  
  public static final int mtrl_choice_chip_text_color = 2131100303;
  
  public static final int mtrl_error = 2131100304;
  
  public static final int mtrl_fab_bg_color_selector = 2131100305;
  
  public static final int mtrl_fab_icon_text_color_selector = 2131100306;
  
  public static final int mtrl_fab_ripple_color = 2131100307;
  
  public static final int mtrl_filled_background_color = 2131100308;
  
  public static final int mtrl_filled_icon_tint = 2131100309;
  
  public static final int mtrl_filled_stroke_color = 2131100310;
  
  public static final int mtrl_indicator_text_color = 2131100311;
  
  public static final int mtrl_navigation_bar_colored_item_tint = 2131100312;
  
  public static final int mtrl_navigation_bar_colored_ripple_color = 2131100313;
  
  public static final int mtrl_navigation_bar_item_tint = 2131100314;
  
  public static final int mtrl_navigation_bar_ripple_color = 2131100315;
  
  public static final int mtrl_navigation_item_background_color = 2131100316;
  
  public static final int mtrl_navigation_item_icon_tint = 2131100317;
  
  public static final int mtrl_navigation_item_text_color = 2131100318;
  
  public static final int mtrl_on_primary_text_btn_text_color_selector = 2131100319;
  
  public static final int mtrl_on_surface_ripple_color = 2131100320;
  
  public static final int mtrl_outlined_icon_tint = 2131100321;
  
  public static final int mtrl_outlined_stroke_color = 2131100322;
  
  public static final int mtrl_popupmenu_overlay_color = 2131100323;
  
  public static final int mtrl_scrim_color = 2131100324;
  
  public static final int mtrl_tabs_colored_ripple_color = 2131100325;
  
  public static final int mtrl_tabs_icon_color_selector = 2131100326;
  
  public static final int mtrl_tabs_icon_color_selector_colored = 2131100327;
  
  public static final int mtrl_tabs_legacy_text_color_selector = 2131100328;
  
  public static final int mtrl_tabs_ripple_color = 2131100329;
  
  public static final int mtrl_text_btn_text_color_selector = 2131100330;
  
  public static final int mtrl_textinput_default_box_stroke_color = 2131100331;
  
  public static final int mtrl_textinput_disabled_color = 2131100332;
  
  public static final int mtrl_textinput_filled_box_default_background_color = 2131100333;
  
  public static final int mtrl_textinput_focused_box_stroke_color = 2131100334;
  
  public static final int mtrl_textinput_hovered_box_stroke_color = 2131100335;
  
  public static final int notification_action_color_filter = 2131100336;
  
  public static final int notification_icon_bg_color = 2131100337;
  
  public static final int notification_material_background_media_default_color = 2131100338;
  
  /**
   * playerView_Playing_Gray mixes case, but it still sorts by its leading "pl". That places it
   * between notification_ (2131100338) and primary_ (2131100340).
   */
  public static final int playerView_Playing_Gray = 2131100339;
  
  public static final int primary_dark_material_dark = 2131100340;
  
  public static final int primary_dark_material_light = 2131100341;
  
  public static final int primary_material_dark = 2131100342;
  
  public static final int primary_material_light = 2131100343;
  
  public static final int primary_text_default_material_dark = 2131100344;
  
  public static final int primary_text_default_material_light = 2131100345;
  
  public static final int primary_text_disabled_material_dark = 2131100346;
  
  public static final int primary_text_disabled_material_light = 2131100347;
  
  /**
   * purple sits after every primary_ name because 'u' sorts after 'r'.
   */
  public static final int purple = 2131100348;
  
  public static final int radiobutton_themeable_attribute_color = 2131100349;
  
  public static final int radius_border_color = 2131100350;
  
  public static final int red = 2131100351;
  
  public static final int red_dark = 2131100352;
  
  public static final int ripple_material_dark = 2131100353;
  
  public static final int ripple_material_light = 2131100354;
  
  public static final int secondary_text_default_material_dark = 2131100355;
  
  public static final int secondary_text_default_material_light = 2131100356;
  
  public static final int secondary_text_disabled_material_dark = 2131100357;
  
  public static final int secondary_text_disabled_material_light = 2131100358;
  
  public static final int switch_thumb_disabled_material_dark = 2131100359;
  
  public static final int switch_thumb_disabled_material_light = 2131100360;
  
  public static final int switch_thumb_material_dark = 2131100361;
  
  public static final int switch_thumb_material_light = 2131100362;
  
  public static final int switch_thumb_normal_material_dark = 2131100363;
  
  public static final int switch_thumb_normal_material_light = 2131100364;
  
  /**
   * test_color is 2131100366, and the switch_ field just before it is 2131100364, so this is one
   * more non-consecutive step.
   */
  public static final int test_color = 2131100366;
  
  public static final int test_mtrl_calendar_day = 2131100367;
  
  public static final int test_mtrl_calendar_day_selected = 2131100368;
  
  public static final int tooltip_background_dark = 2131100369;
  
  public static final int tooltip_background_light = 2131100370;
  
  /**
   * translucent, translucent_black and transparent take 2131100371 to 2131100373. The prefix
   * "translucent" sorts before its longer form, and both sort before "transparent" because 'l'
   * comes before 'p'.
   */
  public static final int translucent = 2131100371;
  
  public static final int translucent_black = 2131100372;
  
  public static final int transparent = 2131100373;
  
  /**
   * white holds the highest value in the table, 2131100374, because it sorts last.
   */
  public static final int white = 2131100374;
  
  /**
   * The empty private constructor blocks instantiation by any code outside this class, and nothing
   * inside the class calls it.
   */
  private R$color() {}
}
