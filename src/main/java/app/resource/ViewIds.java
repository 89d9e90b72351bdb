package app.resource;

/**
 * These are compile-time constants, so callers hold copies that change only on recompilation. The
 * values are distinct and ascending, from 2131230726 to 2131231254. None equals a DrawableIds
 * value, since every value here is above 2131230000 and every drawable value is below 2131165400.
 */
public final class ViewIds {
  /**
   * actionBarView and action_bar hold different values, 2131230726 and 2131230727, so one cannot
   * replace the other.
   */
  public static final int actionBarView = 2131230726;
  public static final int action_bar = 2131230727;
  public static final int action_bar_activity_content = 2131230728;
  public static final int action_bar_container = 2131230729;
  public static final int action_bar_root = 2131230730;
  public static final int action_bar_spinner = 2131230731;
  public static final int action_bar_subtitle = 2131230732;
  public static final int action_bar_title = 2131230733;
  public static final int action_container = 2131230734;
  public static final int action_context_bar = 2131230735;
  public static final int action_divider = 2131230736;
  public static final int action_image = 2131230737;
  public static final int action_menu_divider = 2131230738;
  public static final int action_menu_presenter = 2131230739;
  public static final int action_mode_bar = 2131230740;
  public static final int action_mode_bar_stub = 2131230741;
  public static final int action_mode_close_button = 2131230742;
  public static final int action_text = 2131230743;
  public static final int actions = 2131230744;
  public static final int activity_chooser_view_content = 2131230745;
  public static final int add = 2131230746;
  public static final int alertTitle = 2131230748;
  public static final int async = 2131230756;
  public static final int blocking = 2131230763;
  public static final int bottom = 2131230764;
  public static final int buttonPanel = 2131230765;
  public static final int checkbox = 2131230778;
  public static final int chronometer = 2131230779;
  public static final int circle = 2131230780;
  public static final int content = 2131230788;
  public static final int contentPanel = 2131230789;
  public static final int custom = 2131230792;
  public static final int customPanel = 2131230793;
  public static final int decor_content_parent = 2131230794;
  public static final int default_activity_button = 2131230795;
  public static final int edit_query = 2131230805;
  public static final int end = 2131230810;
  public static final int expand_activities_button = 2131230814;
  public static final int expanded_menu = 2131230815;
  public static final int forever = 2131230826;
  public static final int glide_custom_view_target_tag = 2131230828;
  public static final int group_divider = 2131230831;
  public static final int home = 2131230838;
  public static final int icon = 2131230840;
  public static final int icon_group = 2131230841;
  public static final int image = 2131230843;
  /**
   * info jumps to 2131230910 from image at 2131230843, a gap of 67 values that no name here uses.
   */
  public static final int info = 2131230910;
  public static final int italic = 2131230913;
  public static final int left = 2131230922;
  /**
   * There is no line2 in this class. line1 is 2131230924 and line3 is 2131230926, so 2131230925 is
   * unnamed.
   */
  public static final int line1 = 2131230924;
  public static final int line3 = 2131230926;
  public static final int listMode = 2131230954;
  public static final int list_item = 2131230956;
  public static final int message = 2131230960;
  public static final int multiply = 2131230966;
  public static final int none = 2131230971;
  public static final int normal = 2131230972;
  public static final int notification_background = 2131230976;
  public static final int notification_main_column = 2131230977;
  public static final int notification_main_column_container = 2131230978;
  public static final int parentPanel = 2131230983;
  public static final int progress_circular = 2131231002;
  public static final int progress_horizontal = 2131231003;
  public static final int radio = 2131231004;
  public static final int right = 2131231017;
  public static final int right_icon = 2131231018;
  public static final int right_side = 2131231019;
  public static final int rootView = 2131231026;
  public static final int round = 2131231027;
  public static final int round_bottom_left = 2131231028;
  public static final int round_bottom_right = 2131231029;
  public static final int round_top_left = 2131231030;
  public static final int round_top_right = 2131231031;
  public static final int screen = 2131231035;
  public static final int scrollIndicatorDown = 2131231037;
  public static final int scrollIndicatorUp = 2131231038;
  public static final int scrollView = 2131231040;
  public static final int search_badge = 2131231042;
  public static final int search_bar = 2131231043;
  public static final int search_button = 2131231044;
  public static final int search_close_btn = 2131231045;
  public static final int search_edit_frame = 2131231046;
  public static final int search_go_btn = 2131231047;
  public static final int search_mag_icon = 2131231048;
  public static final int search_plate = 2131231049;
  public static final int search_src_text = 2131231050;
  public static final int search_voice_btn = 2131231051;
  public static final int select_dialog_listview = 2131231052;
  public static final int selector_address = 2131231054;
  public static final int shortcut = 2131231056;
  public static final int spacer = 2131231065;
  public static final int split_action_bar = 2131231066;
  public static final int src_atop = 2131231069;
  public static final int src_in = 2131231070;
  public static final int src_over = 2131231071;
  public static final int start = 2131231073;
  public static final int submenuarrow = 2131231075;
  public static final int submit_area = 2131231076;
  public static final int tabMode = 2131231078;
  public static final int tag_transition_group = 2131231087;
  public static final int tag_unhandled_key_event_manager = 2131231088;
  public static final int tag_unhandled_key_listeners = 2131231089;
  public static final int text = 2131231091;
  public static final int text2 = 2131231092;
  public static final int textSpacerNoButtons = 2131231093;
  public static final int textSpacerNoTitle = 2131231094;
  /**
   * time at 2131231213 follows textSpacerNoTitle at 2131231094, a gap of 119 values and the widest
   * in this class.
   */
  public static final int time = 2131231213;
  public static final int title = 2131231214;
  public static final int titleDividerNoCustom = 2131231215;
  public static final int title_template = 2131231222;
  public static final int top = 2131231223;
  public static final int topPanel = 2131231224;
  public static final int uniform = 2131231233;
  public static final int up = 2131231235;
  public static final int wrap_content = 2131231254;
}
