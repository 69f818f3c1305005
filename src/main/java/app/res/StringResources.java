/*
 * Declares named int identifiers as public static final fields of a final class; every value
 * begins with 0x7f0f and values strictly increase in declaration order, the static-block values
 * included. Four fields are blank finals assigned in the static block, so unlike the others they
 * are not copied into readers at compile time and cannot be switch case labels.
 */
package app.res;

public final class StringResources {

    /**
     * Each line through abc_font_family_title_material adds one, from 0x7f0f0002 to 0x7f0f0015 (20
     * fields). The next field, abc_search_hint, jumps to 0x7f0f0020.
     */
    public static final int abc_action_bar_home_description = 0x7f0f0002;
    public static final int abc_action_bar_up_description = 0x7f0f0003;
    public static final int abc_action_menu_overflow_description = 0x7f0f0004;
    public static final int abc_action_mode_done = 0x7f0f0005;
    public static final int abc_activity_chooser_view_see_all = 0x7f0f0006;
    public static final int abc_activitychooserview_choose_application = 0x7f0f0007;
    public static final int abc_capital_off = 0x7f0f0008;
    public static final int abc_capital_on = 0x7f0f0009;
    public static final int abc_font_family_body_1_material = 0x7f0f000a;
    public static final int abc_font_family_body_2_material = 0x7f0f000b;
    public static final int abc_font_family_button_material = 0x7f0f000c;
    public static final int abc_font_family_caption_material = 0x7f0f000d;
    public static final int abc_font_family_display_1_material = 0x7f0f000e;
    public static final int abc_font_family_display_2_material = 0x7f0f000f;
    public static final int abc_font_family_display_3_material = 0x7f0f0010;
    public static final int abc_font_family_display_4_material = 0x7f0f0011;
    public static final int abc_font_family_headline_material = 0x7f0f0012;
    public static final int abc_font_family_menu_material = 0x7f0f0013;
    public static final int abc_font_family_subhead_material = 0x7f0f0014;
    public static final int abc_font_family_title_material = 0x7f0f0015;
    public static final int abc_search_hint = 0x7f0f0020;
    public static final int abc_searchview_description_clear = 0x7f0f0021;
    public static final int abc_searchview_description_query = 0x7f0f0022;
    public static final int abc_searchview_description_search = 0x7f0f0023;
    public static final int abc_searchview_description_submit = 0x7f0f0024;
    public static final int abc_searchview_description_voice = 0x7f0f0025;
    public static final int abc_shareactionprovider_share_with = 0x7f0f0026;
    public static final int abc_shareactionprovider_share_with_application = 0x7f0f0027;
    public static final int abc_toolbar_collapse_description = 0x7f0f0028;
    /**
     * Counting the four static-block fields, the mr_ block runs without a gap from 0x7f0f008c to
     * 0x7f0f009f. 0x7f0f0095 and 0x7f0f0097 sit between close_description (0x7f0f0094), disconnect
     * (0x7f0f0096) and no_info_available (0x7f0f0098). 0x7f0f009e and 0x7f0f009f follow
     * volume_slider at 0x7f0f009d.
     */
    public static final int mr_button_content_description = 0x7f0f008c;
    public static final int mr_cast_button_connected = 0x7f0f008d;
    public static final int mr_cast_button_connecting = 0x7f0f008e;
    public static final int mr_cast_button_disconnected = 0x7f0f008f;
    public static final int mr_chooser_searching = 0x7f0f0090;
    public static final int mr_chooser_title = 0x7f0f0091;
    public static final int mr_controller_album_art = 0x7f0f0092;
    public static final int mr_controller_casting_screen = 0x7f0f0093;
    public static final int mr_controller_close_description = 0x7f0f0094;
    public static final int mr_controller_collapse_group;
    public static final int mr_controller_disconnect = 0x7f0f0096;
    public static final int mr_controller_expand_group;
    public static final int mr_controller_no_info_available = 0x7f0f0098;
    public static final int mr_controller_no_media_selected = 0x7f0f0099;
    public static final int mr_controller_pause = 0x7f0f009a;
    public static final int mr_controller_play = 0x7f0f009b;
    public static final int mr_controller_stop = 0x7f0f009c;
    public static final int mr_controller_volume_slider = 0x7f0f009d;
    /**
     * Like the other blank finals here, this field gets its value only in the static block, which
     * must assign it exactly once for the class to compile.
     */
    public static final int mr_system_route_name;
    public static final int mr_user_route_category_name;
    public static final int search_menu_title = 0x7f0f00c6;
    /**
     * Highest value in the class, 0x7f0f00d5, reached by a jump from search_menu_title at
     * 0x7f0f00c6.
     */
    public static final int status_bar_notification_info_overflow = 0x7f0f00d5;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        // Each assignment runs once at class initialization and none depends on another, so their
        // order is free. Removing any one leaves a blank final unassigned, and the class no longer
        // compiles.
        mr_controller_collapse_group = 0x7f0f0095;
        mr_controller_expand_group = 0x7f0f0097;
        mr_system_route_name = 0x7f0f009e;
        mr_user_route_category_name = 0x7f0f009f;
    }
}
