/*
 * Holds integer resource ids as compile-time constants, grouped into Layout for layout files and
 * Id for view ids. AboutUsFragment passes Layout.about_us to LayoutInflater.inflate, and passes
 * Id.about_us_webview, Id.about_us_progressBar and Id.about_us_imgVw to findViewById. Each value
 * must equal the id that the packaged resources assign to that name. A layout id missing from the
 * resources makes inflate throw Resources.NotFoundException. A wrong view id makes findViewById
 * return null or a different view.
 */
package privaza.android.aboutus;

/**
 * Every member is a static final int with a literal value, so javac copies these numbers into the
 * classes that use them. After a value changes, those classes must be recompiled, or they keep the
 * old number.
 */
public final class ResourceIds {
    /**
     * The fragment imports this class as ResourceIds.Layout so that it can write Layout.about_us.
     */
    public static final class Layout {
        /**
         * Inflated by AboutUsFragment.onCreateView. The layout must contain the views that
         * loadContent casts: about_us_webview to WebView, about_us_progressBar to ProgressBar and
         * about_us_imgVw to ImageView. A view of another type there throws ClassCastException.
         */
        public static final int about_us = 2131427354;

        public static final int abc_action_bar_title_item = 2131427328;
        public static final int abc_action_bar_up_container = 2131427329;
        public static final int abc_action_menu_item_layout = 2131427330;
        public static final int abc_action_menu_layout = 2131427331;
        public static final int abc_action_mode_bar = 2131427332;
        public static final int abc_action_mode_close_item_material = 2131427333;
        public static final int abc_activity_chooser_view = 2131427334;
        public static final int abc_activity_chooser_view_list_item = 2131427335;
        public static final int abc_alert_dialog_button_bar_material = 2131427336;
        public static final int abc_alert_dialog_material = 2131427337;
        public static final int abc_alert_dialog_title_material = 2131427338;
        public static final int abc_dialog_title_material = 2131427339;
        public static final int abc_expanded_menu_layout = 2131427340;
        public static final int abc_list_menu_item_checkbox = 2131427341;
        public static final int abc_list_menu_item_icon = 2131427342;
        public static final int abc_list_menu_item_layout = 2131427343;
        public static final int abc_list_menu_item_radio = 2131427344;
        public static final int abc_popup_menu_header_item_layout = 2131427345;
        public static final int abc_popup_menu_item_layout = 2131427346;
        public static final int abc_screen_content_include = 2131427347;
        public static final int abc_screen_simple = 2131427348;
        public static final int abc_screen_simple_overlay_action_mode = 2131427349;
        public static final int abc_screen_toolbar = 2131427350;
        public static final int abc_search_dropdown_item_icons_2line = 2131427351;
        public static final int abc_search_view = 2131427352;
        public static final int abc_select_dialog_material = 2131427353;

        public static final int check_box = 2131427398;

        public static final int com_facebook_friendpickerfragment = 2131427399;
        public static final int com_facebook_login_activity_layout = 2131427400;
        public static final int com_facebook_picker_activity_circle_row = 2131427401;
        public static final int com_facebook_picker_checkbox = 2131427402;
        public static final int com_facebook_picker_image = 2131427403;
        public static final int com_facebook_picker_list_row = 2131427404;
        public static final int com_facebook_picker_list_section_header = 2131427405;
        public static final int com_facebook_picker_search_box = 2131427406;
        public static final int com_facebook_picker_title_bar = 2131427407;
        public static final int com_facebook_picker_title_bar_stub = 2131427408;
        public static final int com_facebook_placepickerfragment = 2131427409;
        public static final int com_facebook_placepickerfragment_list_row = 2131427410;
        public static final int com_facebook_search_bar_layout = 2131427411;
        public static final int com_facebook_tooltip_bubble = 2131427412;
        public static final int com_facebook_usersettingsfragment = 2131427413;

        public static final int design_bottom_navigation_item = 2131427416;
        public static final int design_bottom_sheet_dialog = 2131427417;
        public static final int design_layout_snackbar = 2131427418;
        public static final int design_layout_snackbar_include = 2131427419;
        public static final int design_layout_tab_icon = 2131427420;
        public static final int design_layout_tab_text = 2131427421;
        public static final int design_menu_item_action_area = 2131427422;
        public static final int design_navigation_item = 2131427423;
        public static final int design_navigation_item_header = 2131427424;
        public static final int design_navigation_item_separator = 2131427425;
        public static final int design_navigation_item_subheader = 2131427426;
        public static final int design_navigation_menu = 2131427427;
        public static final int design_navigation_menu_item = 2131427428;
        public static final int design_text_input_password_icon = 2131427429;

        public static final int exception_handle = 2131427435;

        public static final int google_map_list_item = 2131427455;

        public static final int load_more_footer = 2131427465;

        public static final int main = 2131427468;

        public static final int notification_action = 2131427477;
        public static final int notification_action_tombstone = 2131427478;
        public static final int notification_media_action = 2131427479;
        public static final int notification_media_cancel_action = 2131427480;
        public static final int notification_template_big_media = 2131427481;
        public static final int notification_template_big_media_custom = 2131427482;
        public static final int notification_template_big_media_narrow = 2131427483;
        public static final int notification_template_big_media_narrow_custom = 2131427484;
        public static final int notification_template_custom_big = 2131427485;
        public static final int notification_template_icon_group = 2131427486;
        public static final int notification_template_lines_media = 2131427487;
        public static final int notification_template_media = 2131427488;
        public static final int notification_template_media_custom = 2131427489;
        public static final int notification_template_part_chronometer = 2131427490;
        public static final int notification_template_part_time = 2131427491;

        public static final int select_dialog_item_material = 2131427507;
        public static final int select_dialog_multichoice_material = 2131427508;
        public static final int select_dialog_singlechoice_material = 2131427509;
        public static final int support_simple_spinner_dropdown_item = 2131427521;

        public static final int tooltip = 2131427528;

        public static final int ui_toolbar = 2131427547;
    }


    /**
     * View ids for findViewById. Like the Layout ids they are constant expressions, so they can
     * also serve as switch case labels.
     */
    public static final class Id {
        /**
         * Looked up as an ImageView and handed to Picasso as the target for the image.
         */
        public static final int about_us_imgVw = 2131296263;
        /**
         * Looked up as a ProgressBar. The Picasso success callback sets it to GONE.
         */
        public static final int about_us_progressBar = 2131296264;
        public static final int about_us_scrollView = 2131296265;
        /**
         * Looked up as a WebView, which receives the generated HTML page.
         */
        public static final int about_us_webview = 2131296266;

        public static final int action0 = 2131296267;

        public static final int action_bar = 2131296269;
        public static final int action_bar_activity_content = 2131296270;
        public static final int action_bar_container = 2131296271;
        public static final int action_bar_root = 2131296272;
        public static final int action_bar_spinner = 2131296273;
        public static final int action_bar_subtitle = 2131296274;
        public static final int action_bar_title = 2131296275;

        public static final int action_container = 2131296277;
        public static final int action_context_bar = 2131296278;
        public static final int action_divider = 2131296279;
        public static final int action_image = 2131296280;
        public static final int action_menu_divider = 2131296281;
        public static final int action_menu_presenter = 2131296282;
        public static final int action_mode_bar = 2131296283;
        public static final int action_mode_bar_stub = 2131296284;
        public static final int action_mode_close_button = 2131296285;
        public static final int action_text = 2131296293;

        public static final int actions = 2131296294;

        public static final int activity_chooser_view_content = 2131296295;

        public static final int add = 2131296302;

        public static final int adjust_height = 2131296312;
        public static final int adjust_width = 2131296313;
        public static final int alertTitle = 2131296314;

        public static final int async = 2131296328;

        public static final int auto = 2131296329;

        public static final int blocking = 2131296332;
        public static final int bottom = 2131296333;

        public static final int button = 2131296365;
        public static final int buttonPanel = 2131296366;

        public static final int cancel_action = 2131296369;

        public static final int center = 2131296377;

        public static final int checkbox = 2131296381;

        public static final int chronometer = 2131296385;

        public static final int com_facebook_body_frame = 2131296390;
        public static final int com_facebook_button_xout = 2131296391;
        public static final int com_facebook_login_activity_progress_bar = 2131296392;
        public static final int com_facebook_picker_activity_circle = 2131296393;
        public static final int com_facebook_picker_checkbox = 2131296394;
        public static final int com_facebook_picker_checkbox_stub = 2131296395;
        public static final int com_facebook_picker_divider = 2131296396;
        public static final int com_facebook_picker_done_button = 2131296397;
        public static final int com_facebook_picker_image = 2131296398;
        public static final int com_facebook_picker_list_section_header = 2131296399;
        public static final int com_facebook_picker_list_view = 2131296400;
        public static final int com_facebook_picker_profile_pic_stub = 2131296401;
        public static final int com_facebook_picker_row_activity_circle = 2131296402;
        public static final int com_facebook_picker_search_text = 2131296403;
        public static final int com_facebook_picker_title = 2131296404;
        public static final int com_facebook_picker_title_bar = 2131296405;
        public static final int com_facebook_picker_title_bar_stub = 2131296406;
        public static final int com_facebook_picker_top_bar = 2131296407;
        public static final int com_facebook_search_bar_view = 2131296408;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131296409;
        public static final int com_facebook_tooltip_bubble_view_text_body = 2131296410;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131296411;
        public static final int com_facebook_usersettingsfragment_login_button = 2131296412;
        public static final int com_facebook_usersettingsfragment_logo_image = 2131296413;
        public static final int com_facebook_usersettingsfragment_profile_name = 2131296414;

        public static final int container = 2131296417;
        public static final int contentPanel = 2131296418;

        public static final int coordinator = 2131296419;

        public static final int custom = 2131296420;
        public static final int customPanel = 2131296421;

        public static final int dark = 2131296422;

        public static final int decor_content_parent = 2131296423;

        public static final int default_activity_button = 2131296424;

        public static final int design_bottom_sheet = 2131296427;

        public static final int design_menu_item_action_area = 2131296428;
        public static final int design_menu_item_action_area_stub = 2131296429;
        public static final int design_menu_item_text = 2131296430;
        public static final int design_navigation_view = 2131296431;

        public static final int edit_query = 2131296446;

        public static final int end = 2131296461;

        public static final int end_padder = 2131296462;

        public static final int error = 2131296469;

        public static final int expand_activities_button = 2131296481;

        public static final int expanded_menu = 2131296482;

        public static final int fill = 2131296553;

        public static final int fixed = 2131296567;

        public static final int forever = 2131296569;

        public static final int ghost_view = 2131296604;

        public static final int google_map_address_textView = 2131296605;
        public static final int google_map_direction_imageView = 2131296606;
        public static final int google_map_divider_textview = 2131296607;
        public static final int google_map_item_relativeLayout = 2131296608;
        public static final int google_map_name_textView = 2131296609;

        public static final int home = 2131296614;

        public static final int hybrid = 2131296640;

        public static final int icon = 2131296641;
        public static final int icon_group = 2131296642;
        public static final int icon_only = 2131296643;

        public static final int image = 2131296645;

        public static final int info = 2131296681;
        public static final int italic = 2131296682;

        public static final int item_touch_helper_previous_elevation = 2131296685;

        public static final int large = 2131296693;
        public static final int largeLabel = 2131296694;

        public static final int left = 2131296800;

        public static final int light = 2131296802;

        public static final int line1 = 2131296803;

        public static final int line3 = 2131296804;

        public static final int listMode = 2131296833;

        public static final int list_item = 2131296836;

        public static final int load_more_footer = 2131296838;
        public static final int load_more_progressBar = 2131296839;

        public static final int main_menu_1_toolbar = 2131296861;

        public static final int masked = 2131296864;
        public static final int media_actions = 2131296865;
        public static final int message = 2131296866;

        public static final int mini = 2131296868;

        public static final int multiply = 2131296882;

        public static final int navigation_header_container = 2131296908;

        public static final int none = 2131296911;

        public static final int normal = 2131296912;

        public static final int notification_background = 2131296924;
        public static final int notification_main_column = 2131296925;
        public static final int notification_main_column_container = 2131296926;

        public static final int parallax = 2131296938;
        public static final int parentPanel = 2131296939;
        public static final int parent_matrix = 2131296940;

        public static final int picker_subtitle = 2131296945;

        public static final int pin = 2131296946;

        public static final int progress_circular = 2131296971;
        public static final int progress_horizontal = 2131296972;

        public static final int radio = 2131296973;

        public static final int right = 2131297014;
        public static final int right_icon = 2131297015;
        public static final int right_side = 2131297016;

        public static final int satellite = 2131297019;

        public static final int save_image_matrix = 2131297020;
        public static final int save_non_transition_alpha = 2131297021;
        public static final int save_scale_type = 2131297022;

        public static final int screen = 2131297023;
        public static final int scrollIndicatorDown = 2131297025;
        public static final int scrollIndicatorUp = 2131297026;
        public static final int scrollView = 2131297027;

        public static final int scrollable = 2131297030;

        public static final int search_badge = 2131297034;
        public static final int search_bar = 2131297035;
        public static final int search_button = 2131297037;
        public static final int search_close_btn = 2131297039;
        public static final int search_edit_frame = 2131297040;
        public static final int search_go_btn = 2131297041;
        public static final int search_mag_icon = 2131297042;
        public static final int search_plate = 2131297043;
        public static final int search_src_text = 2131297052;
        public static final int search_voice_btn = 2131297054;

        public static final int select_dialog_listview = 2131297055;

        public static final int shortcut = 2131297088;
        public static final int small = 2131297111;
        public static final int smallLabel = 2131297112;
        public static final int snackbar_action = 2131297113;
        public static final int snackbar_text = 2131297114;

        public static final int spacer = 2131297116;

        public static final int split_action_bar = 2131297124;

        public static final int src_atop = 2131297125;
        public static final int src_in = 2131297126;
        public static final int src_over = 2131297127;

        public static final int standard = 2131297128;
        public static final int start = 2131297129;

        public static final int status_bar_latest_event_content = 2131297130;

        public static final int submenuarrow = 2131297131;
        public static final int submit_area = 2131297132;

        public static final int tabMode = 2131297134;

        public static final int tag_transition_group = 2131297136;

        public static final int terrain = 2131297137;

        public static final int text = 2131297154;
        public static final int text2 = 2131297155;

        public static final int textSpacerNoButtons = 2131297156;
        public static final int textSpacerNoTitle = 2131297157;
        public static final int text_input_password_toggle = 2131297175;
        public static final int textinput_counter = 2131297176;

        public static final int textinput_error = 2131297177;

        public static final int time = 2131297188;
        public static final int title = 2131297189;

        public static final int titleDividerNoCustom = 2131297190;
        public static final int title_template = 2131297191;

        public static final int toolbar = 2131297192;

        public static final int top = 2131297194;
        public static final int topPanel = 2131297195;

        public static final int touch_outside = 2131297196;

        public static final int transition_current_scene = 2131297197;
        public static final int transition_layout_save = 2131297198;
        public static final int transition_position = 2131297199;
        public static final int transition_scene_layoutid_cache = 2131297200;
        public static final int transition_transform = 2131297201;

        public static final int uniform = 2131297366;

        public static final int up = 2131297367;

        public static final int view_offset_helper = 2131297375;

        public static final int visible = 2131297379;

        public static final int wide = 2131297413;

        public static final int wrap_content = 2131297415;
    }

}
