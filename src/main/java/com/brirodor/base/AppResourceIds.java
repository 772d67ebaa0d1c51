/*
 * Holds integer identifiers for strings, layouts, views, drawables and animations, grouped into
 * five static nested holder classes that are only read and never instantiated. Callers reach a
 * value through two levels of qualification, for example AppResourceIds.StringIds.confirm_ok, and
 * the holders share no state and need no call order. Each holder mixes two kinds of field: finals
 * given a literal on their declaration, and blank finals that are filled in by that holder's
 * static block. The two kinds read the same at a call site but differ in how the Java language
 * treats them, as the comments below explain.
 */
package com.brirodor.base;

/**
 * Acts purely as a namespace: the class is final and its only constructor is private, so it can be
 * neither subclassed nor created, and its five nested holders are reached through it by name.
 */
public final class AppResourceIds {
    /**
     * The empty private constructor replaces the implicit public one, so no instance of the outer
     * class can be made from outside; each nested holder repeats the same pattern.
     */
    private AppResourceIds() {
    }

    /**
     * Its values run from 2131623969 up to 2131625726, and down the list the values rise in step
     * with the alphabetical order of the names. The numbers skip between entries (2131624040 is
     * followed by 2131624066), so no field's value can be worked out from its position in the
     * list.
     */
    public static final class StringIds {
        /**
         * These four group fields, like every field below without an initializer, are blank finals
         * assigned in the static block. Because of that they are not compile-time constant
         * expressions: they cannot serve as case labels in a switch, and reading one makes the JVM
         * initialize StringIds first. Their values 2131623969 to 2131623972 are consecutive.
         */
        public static final int GROUP_COWORKERS;
        public static final int GROUP_FAMILY;
        public static final int GROUP_FRIENDS;
        public static final int GROUP_ICE;
        /**
         * A static final int with a literal initializer is a compile-time constant, so the Java
         * compiler copies its value into every class that reads it. If a number like this one
         * changes, any class compiled against the old value keeps the old number until it is
         * recompiled, which does not happen for the blank finals.
         */
        public static final int abc_action_bar_home_description = 2131624012;
        public static final int abc_action_bar_up_description = 2131624013;
        public static final int abc_action_menu_overflow_description = 2131624014;
        public static final int abc_action_mode_done = 2131624015;
        public static final int abc_activity_chooser_view_see_all = 2131624016;
        public static final int abc_activitychooserview_choose_application = 2131624017;
        public static final int abc_capital_off = 2131624018;
        public static final int abc_capital_on = 2131624019;
        public static final int abc_font_family_body_1_material = 2131624020;
        public static final int abc_font_family_body_2_material = 2131624021;
        public static final int abc_font_family_button_material = 2131624022;
        public static final int abc_font_family_caption_material = 2131624023;
        public static final int abc_font_family_display_1_material = 2131624024;
        public static final int abc_font_family_display_2_material = 2131624025;
        public static final int abc_font_family_display_3_material = 2131624026;
        public static final int abc_font_family_display_4_material = 2131624027;
        public static final int abc_font_family_headline_material = 2131624028;
        public static final int abc_font_family_menu_material = 2131624029;
        public static final int abc_font_family_subhead_material = 2131624030;
        public static final int abc_font_family_title_material = 2131624031;
        public static final int abc_search_hint = 2131624032;
        public static final int abc_searchview_description_clear = 2131624033;
        public static final int abc_searchview_description_query = 2131624034;
        public static final int abc_searchview_description_search = 2131624035;
        public static final int abc_searchview_description_submit = 2131624036;
        public static final int abc_searchview_description_voice = 2131624037;
        public static final int abc_shareactionprovider_share_with = 2131624038;
        public static final int abc_shareactionprovider_share_with_application = 2131624039;
        public static final int abc_toolbar_collapse_description = 2131624040;
        /**
         * app_name and appbar_scrolling_view_behavior are three apart (2131624066 and 2131624069),
         * another gap that rules out computing one identifier from another.
         */
        public static final int app_name = 2131624066;
        public static final int appbar_scrolling_view_behavior = 2131624069;
        /**
         * The three bad_param values are assigned the consecutive numbers 2131624122, 2131624123
         * and 2131624124 in the static block, in the same order as they are declared here.
         */
        public static final int bad_param_fromHourMin;
        public static final int bad_param_toHourMin;
        public static final int bad_param_weekdays;
        public static final int bottom_sheet_behavior = 2131624153;
        public static final int character_counter_pattern = 2131624168;
        /**
         * The two choose_contacts identifiers are assigned 2131624174 and 2131624175; the group
         * title comes first because the values follow name order.
         */
        public static final int choose_contacts_group_title;
        public static final int choose_contacts_title;
        /**
         * The seven confirm_ fields are not contiguous: confirm_cancel is 2131624192, confirm_ok
         * 2131624235 and confirm_title 2131624265, so code must name each one and cannot step from
         * one to the next.
         */
        public static final int confirm_cancel;
        public static final int confirm_delete_time_range;
        public static final int confirm_download;
        public static final int confirm_edit_time_range;
        public static final int confirm_forget_insert_timerange;
        public static final int confirm_ok;
        public static final int confirm_title;
        /**
         * del and deleteOk are different kinds of field: del is a literal constant (2131624295),
         * while deleteOk is a blank final set to 2131624304 in the static block.
         */
        public static final int del = 2131624295;
        public static final int deleteOk;
        public static final int download_failed = 2131624332;
        public static final int edit = 2131624335;
        /**
         * fromTime0 (2131624398) and toTime24 (2131625526) are far apart in value even though they
         * are read as a pair, because values follow name order rather than meaning.
         */
        public static final int fromTime0 = 2131624398;
        public static final int input_new_rule_TimeRange_hour = 2131624522;
        public static final int input_new_rule_TimeRange_weekday = 2131624523;
        public static final int insert_time_range = 2131624544;
        public static final int no_rule_TimeRanges = 2131624806;
        /**
         * not_forever_vip_yet (2131624819) and not_vip_yet (2131624840) are both blank finals, so
         * neither can be used as a switch case label.
         */
        public static final int not_forever_vip_yet;
        public static final int not_vip_yet;
        public static final int password_toggle_content_description = 2131624876;
        public static final int path_password_eye = 2131624877;
        public static final int path_password_eye_mask_strike_through = 2131624878;
        public static final int path_password_eye_mask_visible = 2131624879;
        public static final int path_password_strike_through = 2131624880;
        /**
         * permission_denied and permission_required hold the adjacent values 2131624881 and
         * 2131624882, but only permission_required is a compile-time constant.
         */
        public static final int permission_denied;
        public static final int permission_required = 2131624882;
        /**
         * save is 2131625033, while saveContactGroupSelections and saveContactSelections follow at
         * 2131625035 and 2131625036; the skipped 2131625034 means the three do not form one run.
         */
        public static final int save = 2131625033;
        public static final int saveContactGroupSelections = 2131625035;
        public static final int saveContactSelections = 2131625036;
        public static final int save_edit_rule_TimeRanges = 2131625044;
        public static final int search_menu_title = 2131625062;
        public static final int start_download = 2131625125;
        /**
         * start_download (2131625125) and start_edit_timerange (2131625126) are adjacent in value
         * but differ in kind, and only the latter is assigned in the static block.
         */
        public static final int start_edit_timerange;
        public static final int status_bar_notification_info_overflow = 2131625127;
        public static final int titleDownload = 2131625213;
        public static final int titleSelectAll = 2131625283;
        public static final int title_I_know = 2131625334;
        public static final int title_edit_rule_time_ranges;
        public static final int title_timerange_result = 2131625501;
        /**
         * The seven weekday titles are assigned the consecutive values 2131625516 to 2131625522,
         * so title_weekday1 plus (n minus 1) equals title_weekdayn for n from 1 to 7; for example
         * n equal to 4 gives 2131625519, which is title_weekday4. Changing any one of them breaks
         * that spacing.
         */
        public static final int title_weekday1;
        public static final int title_weekday2;
        public static final int title_weekday3;
        public static final int title_weekday4;
        public static final int title_weekday5;
        public static final int title_weekday6;
        public static final int title_weekday7;
        public static final int toTime24 = 2131625526;
        public static final int tvTitleFwdTimeRangeFrom = 2131625559;
        public static final int tvTitleFwdTimeRangeTo = 2131625560;
        /**
         * weekday7 (2131625725) is a separate identifier from title_weekday7 (2131625522) and is
         * not part of the consecutive weekday-title run.
         */
        public static final int weekday7 = 2131625725;
        public static final int weekday_prefix = 2131625726;

        /**
         * Private, so StringIds cannot be instantiated; its fields are read only through the class
         * name.
         */
        private StringIds() {
        }

        static {
            // Every blank final declared above must be assigned exactly once in this block, or the
            // class does not compile. The block runs once, on the first active use of StringIds,
            // such as reading GROUP_ICE; reading only a literal-initialized constant like save
            // does not trigger it, because that value has already been copied into the caller.
            GROUP_COWORKERS = 2131623969;
            GROUP_FAMILY = 2131623970;
            GROUP_FRIENDS = 2131623971;
            GROUP_ICE = 2131623972;
            bad_param_fromHourMin = 2131624122;
            bad_param_toHourMin = 2131624123;
            bad_param_weekdays = 2131624124;
            choose_contacts_group_title = 2131624174;
            choose_contacts_title = 2131624175;
            confirm_cancel = 2131624192;
            // The assignments follow declaration order, but because each right-hand side is a
            // literal the order inside the block does not change any result.
            confirm_delete_time_range = 2131624209;
            confirm_download = 2131624211;
            confirm_edit_time_range = 2131624214;
            confirm_forget_insert_timerange = 2131624217;
            confirm_ok = 2131624235;
            confirm_title = 2131624265;
            deleteOk = 2131624304;
            not_forever_vip_yet = 2131624819;
            not_vip_yet = 2131624840;
            permission_denied = 2131624881;
            start_edit_timerange = 2131625126;
            title_edit_rule_time_ranges = 2131625407;
            // These seven lines give the weekday titles consecutive numbers, which is what lets
            // title_weekday1 through title_weekday7 be related by simple offsets.
            title_weekday1 = 2131625516;
            title_weekday2 = 2131625517;
            title_weekday3 = 2131625518;
            title_weekday4 = 2131625519;
            title_weekday5 = 2131625520;
            title_weekday6 = 2131625521;
            title_weekday7 = 2131625522;
        }
    }

    /**
     * Its values lie between 2131427328 and 2131427485 and, like those of the other holders, rise
     * down the list. Most entries are literal constants, while the activity_, dialog_textview and
     * time_range_list_item fields are blank finals set in the static block.
     */
    public static final class LayoutIds {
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
        public static final int abc_tooltip = 2131427354;
        /**
         * The four contact-chooser identifiers are assigned 2131427358 through 2131427361 in a
         * row, while activity_edit_rule_time_ranges (2131427385) and the remaining activity_
         * fields are spread out.
         */
        public static final int activity_choose_contacts;
        public static final int activity_choose_contacts_group;
        public static final int activity_choose_contacts_group_row;
        public static final int activity_choose_contacts_row;
        public static final int activity_edit_rule_time_ranges;
        public static final int activity_settings_fwdtimerange_choose;
        public static final int activity_show_image;
        public static final int design_bottom_navigation_item = 2131427424;
        public static final int design_bottom_sheet_dialog = 2131427425;
        public static final int design_layout_snackbar = 2131427426;
        public static final int design_layout_snackbar_include = 2131427427;
        public static final int design_layout_tab_icon = 2131427428;
        public static final int design_layout_tab_text = 2131427429;
        public static final int design_menu_item_action_area = 2131427430;
        public static final int design_navigation_item = 2131427431;
        public static final int design_navigation_item_header = 2131427432;
        public static final int design_navigation_item_separator = 2131427433;
        public static final int design_navigation_item_subheader = 2131427434;
        public static final int design_navigation_menu = 2131427435;
        public static final int design_navigation_menu_item = 2131427436;
        public static final int design_text_input_password_icon = 2131427437;
        /**
         * dialog_textview is assigned 2131427439, which sits between the design_ constants (ending
         * at 2131427437) and notification_action (2131427455).
         */
        public static final int dialog_textview;
        public static final int notification_action = 2131427455;
        public static final int notification_action_tombstone = 2131427456;
        public static final int notification_media_action = 2131427457;
        public static final int notification_media_cancel_action = 2131427458;
        public static final int notification_template_big_media = 2131427459;
        public static final int notification_template_big_media_custom = 2131427460;
        public static final int notification_template_big_media_narrow = 2131427461;
        public static final int notification_template_big_media_narrow_custom = 2131427462;
        public static final int notification_template_custom_big = 2131427463;
        public static final int notification_template_icon_group = 2131427464;
        public static final int notification_template_lines_media = 2131427465;
        public static final int notification_template_media = 2131427466;
        public static final int notification_template_media_custom = 2131427467;
        public static final int notification_template_part_chronometer = 2131427468;
        public static final int notification_template_part_time = 2131427469;
        public static final int select_dialog_item_material = 2131427477;
        public static final int select_dialog_multichoice_material = 2131427478;
        public static final int select_dialog_singlechoice_material = 2131427479;
        public static final int support_simple_spinner_dropdown_item = 2131427484;
        /**
         * time_range_list_item receives 2131427485, the largest value in this holder, one above
         * support_simple_spinner_dropdown_item.
         */
        public static final int time_range_list_item;

        /**
         * The private constructor prevents instances of LayoutIds, matching the other holders.
         */
        private LayoutIds() {
        }

        static {
            // This block gives each blank final in LayoutIds its value exactly once; it runs when
            // one of those fields is first read, not when only the literal constants are used.
            activity_choose_contacts = 2131427358;
            activity_choose_contacts_group = 2131427359;
            activity_choose_contacts_group_row = 2131427360;
            activity_choose_contacts_row = 2131427361;
            activity_edit_rule_time_ranges = 2131427385;
            activity_settings_fwdtimerange_choose = 2131427408;
            activity_show_image = 2131427418;
            dialog_textview = 2131427439;
            time_range_list_item = 2131427485;
        }
    }

    /**
     * Its values lie between 2131296258 and 2131297633. Some names here also appear in LayoutIds
     * with a different number, so callers need the holder name to pick the right one.
     */
    public static final class ViewIds {
        /**
         * CheckBox01 and CheckBox02 are blank finals set to the adjacent values 2131296258 and
         * 2131296259, the lowest in this holder.
         */
        public static final int CheckBox01;
        public static final int CheckBox02;
        public static final int action0 = 2131296265;
        public static final int action_bar = 2131296266;
        public static final int action_bar_activity_content = 2131296267;
        public static final int action_bar_container = 2131296268;
        public static final int action_bar_root = 2131296269;
        public static final int action_bar_spinner = 2131296270;
        public static final int action_bar_subtitle = 2131296271;
        public static final int action_bar_title = 2131296272;
        public static final int action_container = 2131296273;
        public static final int action_context_bar = 2131296274;
        public static final int action_divider = 2131296275;
        public static final int action_image = 2131296276;
        public static final int action_menu_divider = 2131296281;
        public static final int action_menu_presenter = 2131296282;
        public static final int action_mode_bar = 2131296283;
        public static final int action_mode_bar_stub = 2131296284;
        public static final int action_mode_close_button = 2131296285;
        public static final int action_text = 2131296286;
        public static final int actions = 2131296287;
        public static final int activity_chooser_view_content = 2131296288;
        public static final int add = 2131296289;
        public static final int alertTitle = 2131296290;
        public static final int appBarLayout = 2131296293;
        public static final int async = 2131296294;
        public static final int auto = 2131296295;
        public static final int blocking = 2131296299;
        public static final int bottom = 2131296300;
        /**
         * The delete and edit buttons are assigned 2131296327 and 2131296336, nine apart, while
         * btnSaveTimePicker and btnSelectAll nearby are literal constants.
         */
        public static final int btnDeleteTimeRange;
        public static final int btnEditTimeRange;
        public static final int btnSaveTimePicker = 2131296402;
        public static final int btnSelectAll = 2131296407;
        public static final int buttonPanel = 2131296434;
        public static final int cancel_action = 2131296435;
        /**
         * The seven weekday checkbox identifiers are assigned 2131296547 through 2131296553 in
         * order, so cbWeekday1 plus (n minus 1) gives cbWeekdayn; for example cbWeekday3 minus
         * cbWeekday1 is 2. This mirrors the run of title_weekday values in StringIds, though the
         * two runs start from different numbers.
         */
        public static final int cbWeekday1;
        public static final int cbWeekday2;
        public static final int cbWeekday3;
        public static final int cbWeekday4;
        public static final int cbWeekday5;
        public static final int cbWeekday6;
        public static final int cbWeekday7;
        public static final int center = 2131296555;
        public static final int checkbox = 2131296559;
        public static final int chronometer = 2131296560;
        public static final int container = 2131296564;
        public static final int contentPanel = 2131296566;
        public static final int coordinator = 2131296567;
        public static final int custom = 2131296568;
        public static final int customPanel = 2131296569;
        public static final int decor_content_parent = 2131296570;
        public static final int default_activity_button = 2131296571;
        public static final int design_bottom_sheet = 2131296572;
        /**
         * Same name as LayoutIds.design_menu_item_action_area, but a different value: 2131296573
         * here against 2131427430 there, so an unqualified name cannot tell the two apart.
         */
        public static final int design_menu_item_action_area = 2131296573;
        public static final int design_menu_item_action_area_stub = 2131296574;
        public static final int design_menu_item_text = 2131296575;
        public static final int design_navigation_view = 2131296576;
        public static final int edit_query = 2131296583;
        public static final int end = 2131296585;
        public static final int end_padder = 2131296586;
        public static final int expand_activities_button = 2131296682;
        public static final int expanded_menu = 2131296683;
        public static final int fill = 2131296686;
        public static final int fixed = 2131296690;
        public static final int forever = 2131296704;
        public static final int ghost_view = 2131296706;
        public static final int home = 2131296709;
        public static final int icon = 2131296711;
        public static final int icon_group = 2131296712;
        public static final int image = 2131296714;
        public static final int info = 2131296715;
        public static final int italic = 2131296717;
        public static final int item_touch_helper_previous_elevation = 2131296718;
        /**
         * ivToShow is a blank final assigned 2131296765, which places it between
         * item_touch_helper_previous_elevation and largeLabel in value as well as in name.
         */
        public static final int ivToShow;
        public static final int largeLabel = 2131296771;
        public static final int left = 2131296772;
        public static final int line1 = 2131296773;
        public static final int line3 = 2131296774;
        public static final int listMode = 2131296775;
        public static final int list_item = 2131296776;
        public static final int llInputNewTimeRangeWeekDay = 2131296807;
        /**
         * The three list identifiers are assigned 2131296852, 2131296853 and 2131296859; the first
         * two are adjacent, but lvRuleTimeRanges does not continue their run.
         */
        public static final int lvContactGroups;
        public static final int lvContacts;
        public static final int lvRuleTimeRanges;
        public static final int masked = 2131296869;
        public static final int media_actions = 2131296870;
        public static final int message = 2131296874;
        public static final int mini = 2131296877;
        public static final int multiply = 2131296878;
        public static final int navigation_header_container = 2131296890;
        public static final int none = 2131296895;
        public static final int normal = 2131296896;
        public static final int notification_background = 2131296900;
        public static final int notification_main_column = 2131296902;
        public static final int notification_main_column_container = 2131296903;
        public static final int parallax = 2131296908;
        public static final int parentPanel = 2131296910;
        public static final int parent_matrix = 2131296911;
        public static final int pin = 2131296913;
        public static final int progress_circular = 2131296914;
        public static final int progress_horizontal = 2131296915;
        public static final int radio = 2131296916;
        public static final int right = 2131296924;
        public static final int right_icon = 2131296925;
        public static final int right_side = 2131296926;
        public static final int rlEditRuleTimeRanges = 2131296941;
        public static final int rlEditRuleTimeRangesChoose = 2131296942;
        public static final int rlInputNewTimeRangeHour = 2131296963;
        public static final int rlLeft = 2131296968;
        public static final int rlTimeRangeList = 2131297079;
        /**
         * The row identifiers are assigned 2131297093, 2131297095 and 2131297096; the gap after
         * rowPhoneNumberView means they cannot be reached from one another by a fixed step.
         */
        public static final int rowPhoneNumberView;
        public static final int rowUserGroupNameView;
        public static final int rowUserNameView;
        public static final int save_image_matrix = 2131297098;
        public static final int save_non_transition_alpha = 2131297099;
        public static final int save_scale_type = 2131297100;
        public static final int screen = 2131297101;
        public static final int scrollIndicatorDown = 2131297103;
        public static final int scrollIndicatorUp = 2131297104;
        public static final int scrollView = 2131297105;
        public static final int scrollable = 2131297106;
        public static final int search_badge = 2131297107;
        public static final int search_bar = 2131297108;
        public static final int search_button = 2131297109;
        public static final int search_close_btn = 2131297110;
        public static final int search_edit_frame = 2131297111;
        public static final int search_go_btn = 2131297112;
        public static final int search_mag_icon = 2131297113;
        public static final int search_plate = 2131297114;
        public static final int search_src_text = 2131297115;
        public static final int search_voice_btn = 2131297116;
        public static final int select_dialog_listview = 2131297117;
        public static final int shortcut = 2131297118;
        public static final int smallLabel = 2131297123;
        public static final int snackbar_action = 2131297124;
        public static final int snackbar_text = 2131297125;
        public static final int spacer = 2131297129;
        public static final int split_action_bar = 2131297134;
        public static final int src_atop = 2131297137;
        public static final int src_in = 2131297138;
        public static final int src_over = 2131297139;
        public static final int start = 2131297141;
        public static final int status_bar_latest_event_content = 2131297142;
        public static final int submenuarrow = 2131297144;
        public static final int submit_area = 2131297145;
        public static final int tabMode = 2131297146;
        public static final int tag_transition_group = 2131297147;
        public static final int text = 2131297148;
        public static final int text2 = 2131297149;
        public static final int textSpacerNoButtons = 2131297150;
        public static final int textSpacerNoTitle = 2131297151;
        public static final int text_input_password_toggle = 2131297152;
        public static final int textinput_counter = 2131297153;
        public static final int textinput_error = 2131297154;
        public static final int time = 2131297156;
        /**
         * timeRangeFrom and timeRangeTo are assigned the adjacent values 2131297157 and
         * 2131297158, between time (2131297156) and title (2131297159).
         */
        public static final int timeRangeFrom;
        public static final int timeRangeTo;
        public static final int title = 2131297159;
        public static final int titleDividerNoCustom = 2131297160;
        public static final int title_template = 2131297161;
        /**
         * toolbar is a blank final set to 2131297162, while the neighbouring title_template and
         * top are literal constants at 2131297161 and 2131297163.
         */
        public static final int toolbar;
        public static final int top = 2131297163;
        public static final int topPanel = 2131297164;
        public static final int touch_outside = 2131297166;
        public static final int tp;
        public static final int transition_current_scene = 2131297168;
        public static final int transition_layout_save = 2131297169;
        public static final int transition_position = 2131297170;
        public static final int transition_scene_layoutid_cache = 2131297171;
        public static final int transition_transform = 2131297172;
        /**
         * tvAutoEmptyRuleTimeRanges, tvDialogContent, tvDownload, tvTimeRange and tvToShow are
         * blank finals, while the other tv fields in this holder have literal values, so only the
         * latter are usable as switch case labels.
         */
        public static final int tvAutoEmptyRuleTimeRanges;
        public static final int tvBtnSaveGroupSelections = 2131297203;
        public static final int tvBtnSaveSelections = 2131297205;
        public static final int tvDialogContent;
        public static final int tvDownload;
        public static final int tvInsertTimeRange = 2131297273;
        public static final int tvSaveRuleTimeRanges = 2131297465;
        public static final int tvTimeRange;
        public static final int tvTitleNewTimeRangeHour = 2131297530;
        public static final int tvTitleNewTimeRangeWeekDay = 2131297531;
        public static final int tvTitleTimeRangeResult = 2131297573;
        public static final int tvToShow;
        public static final int uniform = 2131297624;
        public static final int up = 2131297625;
        public static final int view_offset_helper = 2131297628;
        public static final int visible = 2131297629;
        public static final int wrap_content = 2131297633;

        /**
         * Keeps ViewIds non-instantiable, like the outer class and the other holders.
         */
        private ViewIds() {
        }

        static {
            // Assigns every blank final of ViewIds once, in declaration order; the run from
            // cbWeekday1 to cbWeekday7 is what gives the checkbox identifiers their consecutive
            // spacing.
            CheckBox01 = 2131296258;
            CheckBox02 = 2131296259;
            btnDeleteTimeRange = 2131296327;
            btnEditTimeRange = 2131296336;
            cbWeekday1 = 2131296547;
            cbWeekday2 = 2131296548;
            cbWeekday3 = 2131296549;
            cbWeekday4 = 2131296550;
            cbWeekday5 = 2131296551;
            cbWeekday6 = 2131296552;
            cbWeekday7 = 2131296553;
            ivToShow = 2131296765;
            lvContactGroups = 2131296852;
            lvContacts = 2131296853;
            lvRuleTimeRanges = 2131296859;
            rowPhoneNumberView = 2131297093;
            rowUserGroupNameView = 2131297095;
            rowUserNameView = 2131297096;
            timeRangeFrom = 2131297157;
            timeRangeTo = 2131297158;
            toolbar = 2131297162;
            tp = 2131297167;
            tvAutoEmptyRuleTimeRanges = 2131297181;
            tvDialogContent = 2131297219;
            tvDownload = 2131297220;
            tvTimeRange = 2131297484;
            tvToShow = 2131297590;
        }
    }

    /**
     * Its values lie between 2131230727 and 2131230921, and ic_search is its only blank final;
     * every other drawable identifier is a literal constant.
     */
    public static final class DrawableIds {
        public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;
        public static final int abc_action_bar_item_background_material = 2131230728;
        public static final int abc_btn_borderless_material = 2131230729;
        public static final int abc_btn_check_material = 2131230730;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131230731;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131230732;
        public static final int abc_btn_colored_material = 2131230733;
        public static final int abc_btn_default_mtrl_shape = 2131230734;
        public static final int abc_btn_radio_material = 2131230735;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131230736;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131230737;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230738;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230739;
        public static final int abc_cab_background_internal_bg = 2131230740;
        public static final int abc_cab_background_top_material = 2131230741;
        public static final int abc_cab_background_top_mtrl_alpha = 2131230742;
        public static final int abc_control_background_material = 2131230743;
        public static final int abc_dialog_material_background = 2131230744;
        public static final int abc_edit_text_material = 2131230745;
        public static final int abc_ic_ab_back_material = 2131230746;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131230747;
        public static final int abc_ic_clear_material = 2131230748;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230749;
        public static final int abc_ic_go_search_api_material = 2131230750;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230751;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131230752;
        public static final int abc_ic_menu_overflow_material = 2131230753;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230754;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230755;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131230756;
        public static final int abc_ic_search_api_material = 2131230757;
        public static final int abc_ic_star_black_16dp = 2131230758;
        public static final int abc_ic_star_black_36dp = 2131230759;
        public static final int abc_ic_star_black_48dp = 2131230760;
        public static final int abc_ic_star_half_black_16dp = 2131230761;
        public static final int abc_ic_star_half_black_36dp = 2131230762;
        public static final int abc_ic_star_half_black_48dp = 2131230763;
        public static final int abc_ic_voice_search_api_material = 2131230764;
        public static final int abc_item_background_holo_dark = 2131230765;
        public static final int abc_item_background_holo_light = 2131230766;
        public static final int abc_list_divider_mtrl_alpha = 2131230767;
        public static final int abc_list_focused_holo = 2131230768;
        public static final int abc_list_longpressed_holo = 2131230769;
        public static final int abc_list_pressed_holo_dark = 2131230770;
        public static final int abc_list_pressed_holo_light = 2131230771;
        public static final int abc_list_selector_background_transition_holo_dark = 2131230772;
        public static final int abc_list_selector_background_transition_holo_light = 2131230773;
        public static final int abc_list_selector_disabled_holo_dark = 2131230774;
        public static final int abc_list_selector_disabled_holo_light = 2131230775;
        public static final int abc_list_selector_holo_dark = 2131230776;
        public static final int abc_list_selector_holo_light = 2131230777;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230778;
        public static final int abc_popup_background_mtrl_mult = 2131230779;
        public static final int abc_ratingbar_indicator_material = 2131230780;
        public static final int abc_ratingbar_material = 2131230781;
        public static final int abc_ratingbar_small_material = 2131230782;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131230783;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230784;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230785;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131230786;
        public static final int abc_scrubber_track_mtrl_alpha = 2131230787;
        public static final int abc_seekbar_thumb_material = 2131230788;
        public static final int abc_seekbar_tick_mark_material = 2131230789;
        public static final int abc_seekbar_track_material = 2131230790;
        public static final int abc_spinner_mtrl_am_alpha = 2131230791;
        public static final int abc_spinner_textfield_background_material = 2131230792;
        public static final int abc_switch_thumb_material = 2131230793;
        public static final int abc_switch_track_mtrl_alpha = 2131230794;
        public static final int abc_tab_indicator_material = 2131230795;
        public static final int abc_tab_indicator_mtrl_alpha = 2131230796;
        public static final int abc_text_cursor_material = 2131230797;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131230798;
        public static final int abc_text_select_handle_left_mtrl_light = 2131230799;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131230800;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131230801;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131230802;
        public static final int abc_text_select_handle_right_mtrl_light = 2131230803;
        public static final int abc_textfield_activated_mtrl_alpha = 2131230804;
        public static final int abc_textfield_default_mtrl_alpha = 2131230805;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131230806;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131230807;
        public static final int abc_textfield_search_material = 2131230808;
        public static final int abc_vector_test = 2131230809;
        public static final int avd_hide_password = 2131230810;
        public static final int avd_show_password = 2131230811;
        public static final int custom_btn_1 = 2131230823;
        public static final int design_bottom_navigation_item_background = 2131230828;
        public static final int design_fab_background = 2131230829;
        public static final int design_ic_visibility = 2131230830;
        public static final int design_ic_visibility_off = 2131230831;
        public static final int design_password_eye = 2131230832;
        public static final int design_snackbar_background = 2131230833;
        public static final int edit_text_cursor = 2131230835;
        public static final int green_btn_bg = 2131230841;
        /**
         * ic_search has no initializer here and receives 2131230876 in the static block, so unlike
         * its neighbours it is not a compile-time constant.
         */
        public static final int ic_search;
        public static final int layout_background_green = 2131230882;
        public static final int layout_background_white = 2131230884;
        public static final int layout_border = 2131230885;
        public static final int navigation_empty_icon = 2131230887;
        public static final int notification_action_background = 2131230888;
        public static final int notification_bg = 2131230889;
        public static final int notification_bg_low = 2131230890;
        public static final int notification_bg_low_normal = 2131230891;
        public static final int notification_bg_low_pressed = 2131230892;
        public static final int notification_bg_normal = 2131230893;
        public static final int notification_bg_normal_pressed = 2131230894;
        public static final int notification_icon_background = 2131230895;
        public static final int notification_template_icon_bg = 2131230896;
        public static final int notification_template_icon_low_bg = 2131230897;
        public static final int notification_tile_bg = 2131230898;
        public static final int notify_panel_notification_icon_bg = 2131230899;
        public static final int tooltip_frame_dark = 2131230916;
        public static final int tooltip_frame_light = 2131230917;
        public static final int transparent_withborder_selector = 2131230918;
        public static final int white_btn_bg = 2131230920;
        public static final int white_btn_bg_clicked = 2131230921;

        /**
         * Private for the same reason as in the other holders: DrawableIds exists only to be read
         * by name.
         */
        private DrawableIds() {
        }

        static {
            // The only assignment in this block, so the first read of ic_search is the one access
            // in DrawableIds that causes class initialization.
            ic_search = 2131230876;
        }
    }

    /**
     * Its values start at 2130771968, the lowest range of the five holders, and in order from
     * lowest to highest the holders are animations, drawables, views, layouts and strings, with no
     * overlap between them.
     */
    public static final class AnimIds {
        public static final int abc_fade_in = 2130771968;
        public static final int abc_fade_out = 2130771969;
        public static final int abc_grow_fade_in_from_bottom = 2130771970;
        public static final int abc_popup_enter = 2130771971;
        public static final int abc_popup_exit = 2130771972;
        public static final int abc_shrink_fade_out_from_bottom = 2130771973;
        public static final int abc_slide_in_bottom = 2130771974;
        public static final int abc_slide_in_top = 2130771975;
        public static final int abc_slide_out_bottom = 2130771976;
        public static final int abc_slide_out_top = 2130771977;
        public static final int abc_tooltip_enter = 2130771978;
        public static final int abc_tooltip_exit = 2130771979;
        public static final int decelerate_quint = 2130771980;
        public static final int design_bottom_sheet_slide_in = 2130771981;
        public static final int design_bottom_sheet_slide_out = 2130771982;
        public static final int design_snackbar_in = 2130771983;
        public static final int design_snackbar_out = 2130771984;
        /**
         * Taken together with slide_out and stay_x, the fields from slide_in to stay_x hold the
         * six consecutive values 2130771985 to 2130771990. The run is split between the two kinds
         * of field: slide_out and stay_x are literals, while slide_in, slide_in_up, slide_out_up
         * and stay are assigned in the static block.
         */
        public static final int slide_in;
        public static final int slide_in_up;
        public static final int slide_out = 2130771987;
        public static final int slide_out_up;
        public static final int stay;
        public static final int stay_x = 2130771990;

        /**
         * Prevents instances of AnimIds; its constants are reached only as static fields.
         */
        private AnimIds() {
        }

        static {
            // Fills in slide_in, slide_in_up, slide_out_up and stay; together with the literal
            // slide_out (2130771987) and stay_x (2130771990) they complete the consecutive run
            // from 2130771985 to 2130771990.
            slide_in = 2130771985;
            slide_in_up = 2130771986;
            slide_out_up = 2130771988;
            stay = 2130771989;
        }
    }
}
