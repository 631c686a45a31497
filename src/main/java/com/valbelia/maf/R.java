package com.valbelia.maf;

public final class R {
    public static final class attr {
        public static final int adSize=0x7f010000;
        public static final int adSizes=0x7f010001;
        public static final int adUnitId=0x7f010002;
        /** The initial camera heading */
        public static final int cameraBearing=0x7f010004;
        /** The position of the camera target's desired latitude */
        public static final int cameraTargetLat=0x7f010005;
        /** The position of the camera target's desired longitude */
        public static final int cameraTargetLng=0x7f010006;
        /** The initial camera tilt */
        public static final int cameraTilt=0x7f010007;
        /** The initial camera zoom level */
        public static final int cameraZoom=0x7f010008;
        /** The drawable to draw at the center of the button */
        public static final int drawableCenter=0x7f010011;
        /** The type of map to display */
        public static final int mapType=0x7f010003;
        /** Turns on/off the compass */
        public static final int uiCompass=0x7f010009;
        /** Turns on/off rotate gestures */
        public static final int uiRotateGestures=0x7f01000a;
        /** Turns on/off scroll gestures */
        public static final int uiScrollGestures=0x7f01000b;
        /** Turns on/off tilt gestures */
        public static final int uiTiltGestures=0x7f01000c;
        /** Turns on/off the zoom controls */
        public static final int uiZoomControls=0x7f01000d;
        /** Turns on/off zoom gestures */
        public static final int uiZoomGestures=0x7f01000e;
        /** Whether view lifecycle should be used instead of activity lifecycle. */
        public static final int useViewLifecycle=0x7f01000f;
        /** The depth/z-index of the map */
        public static final int zOrderOnTop=0x7f010010;
    }
    public static final class bool {
        public static final int isTablet=0x7f080000;
    }
    public static final class color {
        public static final int common_action_bar_splitter=0x7f060009;
        public static final int common_signin_btn_dark_text_default=0x7f060000;
        public static final int common_signin_btn_dark_text_disabled=0x7f060002;
        public static final int common_signin_btn_dark_text_focused=0x7f060003;
        public static final int common_signin_btn_dark_text_pressed=0x7f060001;
        public static final int common_signin_btn_default_background=0x7f060008;
        public static final int common_signin_btn_light_text_default=0x7f060004;
        public static final int common_signin_btn_light_text_disabled=0x7f060006;
        public static final int common_signin_btn_light_text_focused=0x7f060007;
        public static final int common_signin_btn_light_text_pressed=0x7f060005;
        public static final int common_signin_btn_text_dark=0x7f06000a;
        public static final int common_signin_btn_text_light=0x7f06000b;
    }
    public static final class drawable {
        public static final int button_bg=0x7f02000a;
        public static final int button_bg_checked=0x7f02000b;
        public static final int button_bg_disabled=0x7f02000c;
        public static final int button_bg_normal=0x7f02000d;
        public static final int button_bg_pressed=0x7f02000e;
        public static final int common_signin_btn_icon_dark=0x7f020012;
        public static final int common_signin_btn_icon_disabled_dark=0x7f020013;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020014;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f020015;
        public static final int common_signin_btn_icon_disabled_light=0x7f020016;
        public static final int common_signin_btn_icon_focus_dark=0x7f020017;
        public static final int common_signin_btn_icon_focus_light=0x7f020018;
        public static final int common_signin_btn_icon_light=0x7f020019;
        public static final int common_signin_btn_icon_normal_dark=0x7f02001a;
        public static final int common_signin_btn_icon_normal_light=0x7f02001b;
        public static final int common_signin_btn_icon_pressed_dark=0x7f02001c;
        public static final int common_signin_btn_icon_pressed_light=0x7f02001d;
        public static final int common_signin_btn_text_dark=0x7f02001e;
        public static final int common_signin_btn_text_disabled_dark=0x7f02001f;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f020020;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f020021;
        public static final int common_signin_btn_text_disabled_light=0x7f020022;
        public static final int common_signin_btn_text_focus_dark=0x7f020023;
        public static final int common_signin_btn_text_focus_light=0x7f020024;
        public static final int common_signin_btn_text_light=0x7f020025;
        public static final int common_signin_btn_text_normal_dark=0x7f020026;
        public static final int common_signin_btn_text_normal_light=0x7f020027;
        public static final int common_signin_btn_text_pressed_dark=0x7f020028;
        public static final int common_signin_btn_text_pressed_light=0x7f020029;
        public static final int ic_plusone_medium_off_client=0x7f02002d;
        public static final int ic_plusone_small_off_client=0x7f02002e;
        public static final int ic_plusone_standard_off_client=0x7f02002f;
        public static final int ic_plusone_tall_off_client=0x7f020030;
        public static final int menu_pan_zoom_lock=0x7f020035;
        public static final int menu_pan_zoom_lock_bg=0x7f020036;
        public static final int menu_pan_zoom_locked=0x7f020037;
        public static final int menu_pan_zoom_unlocked=0x7f020038;
        public static final int range_seek_thumb_disabled=0x7f02003b;
        public static final int range_seek_thumb_normal=0x7f02003c;
        public static final int range_seek_thumb_pressed=0x7f02003d;
        public static final int thumbnail_place_holder=0x7f020045;
        public static final int video_indicator=0x7f020048;
        public static final int wheel_bg=0x7f02004a;
        public static final int wheel_val=0x7f02004b;
    }
    public static final class id {
        public static final int action=0x7f0a0051;
        public static final int adview=0x7f0a0012;
        public static final int bold=0x7f0a0027;
        public static final int cancel=0x7f0a0024;
        public static final int color_picker=0x7f0a0013;
        public static final int content=0x7f0a0011;
        public static final int filename=0x7f0a0022;
        public static final int font_family_wheel=0x7f0a0025;
        public static final int font_size_wheel=0x7f0a0026;
        public static final int gv=0x7f0a002a;
        public static final int hour=0x7f0a004a;
        public static final int hour_tag=0x7f0a0049;
        public static final int hour_vg=0x7f0a0048;
        public static final int hybrid=0x7f0a0000;
        public static final int img=0x7f0a002b;
        public static final int italics=0x7f0a0028;
        public static final int minute=0x7f0a004d;
        public static final int minute_tag=0x7f0a004c;
        public static final int minute_vg=0x7f0a004b;
        public static final int none=0x7f0a0001;
        public static final int normal=0x7f0a0002;
        public static final int ok=0x7f0a0023;
        public static final int opacity_seek=0x7f0a0014;
        public static final int opacity_value=0x7f0a0015;
        public static final int pan_zoom_lock=0x7f0a002d;
        public static final int satellite=0x7f0a0003;
        public static final int second=0x7f0a0050;
        public static final int second_tag=0x7f0a004f;
        public static final int second_vg=0x7f0a004e;
        public static final int seek=0x7f0a0034;
        public static final int tag=0x7f0a0045;
        public static final int terrain=0x7f0a0004;
        public static final int time=0x7f0a0046;
        public static final int title=0x7f0a0047;
        public static final int top_area=0x7f0a0029;
        public static final int value=0x7f0a0035;
        public static final int video_indicator=0x7f0a002c;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f070000;
    }
    public static final class layout {
        public static final int base=0x7f030001;
        public static final int color_picker_dialog=0x7f030002;
        public static final int filename_input_dialog=0x7f030005;
        public static final int font_sel_dialog=0x7f030006;
        public static final int gallery=0x7f030007;
        public static final int gallery_item=0x7f030008;
        public static final int image_region_sel=0x7f030009;
        public static final int size_sel_dialog=0x7f03000f;
        public static final int time_entry=0x7f030013;
        public static final int time_selection_dialog=0x7f030014;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int auth_client_needs_enabling_title=0x7f040016;
        public static final int auth_client_needs_installation_title=0x7f040017;
        public static final int auth_client_needs_update_title=0x7f040018;
        public static final int auth_client_play_services_err_notification_msg=0x7f040019;
        public static final int auth_client_requested_by_msg=0x7f04001a;
        public static final int auth_client_using_bad_version_title=0x7f040015;
        public static final int bold=0x7f04002a;
        public static final int cancel=0x7f040027;
        /**  Color picker page title 
         */
        public static final int color_picker_title=0x7f04002d;
        public static final int common_google_play_services_enable_button=0x7f040007;
        public static final int common_google_play_services_enable_text=0x7f040006;
        public static final int common_google_play_services_enable_title=0x7f040005;
        public static final int common_google_play_services_install_button=0x7f040004;
        public static final int common_google_play_services_install_text_phone=0x7f040002;
        public static final int common_google_play_services_install_text_tablet=0x7f040003;
        public static final int common_google_play_services_install_title=0x7f040001;
        public static final int common_google_play_services_invalid_account_text=0x7f04000d;
        public static final int common_google_play_services_invalid_account_title=0x7f04000c;
        public static final int common_google_play_services_network_error_text=0x7f04000b;
        public static final int common_google_play_services_network_error_title=0x7f04000a;
        public static final int common_google_play_services_unknown_issue=0x7f04000e;
        public static final int common_google_play_services_unsupported_date_text=0x7f040011;
        public static final int common_google_play_services_unsupported_text=0x7f040010;
        public static final int common_google_play_services_unsupported_title=0x7f04000f;
        public static final int common_google_play_services_update_button=0x7f040012;
        public static final int common_google_play_services_update_text=0x7f040009;
        public static final int common_google_play_services_update_title=0x7f040008;
        public static final int common_signin_button_text=0x7f040013;
        public static final int common_signin_button_text_long=0x7f040014;
        public static final int dont_ask_again=0x7f040025;
        public static final int error_external_device_not_available=0x7f040026;
        public static final int error_invalid_file=0x7f050030;
        public static final int filename=0x7f040028;
        public static final int font_sel_title=0x7f04002c;
        public static final int hint_filename=0x7f040029;
        public static final int hour=0x7f04001d;
        public static final int italics=0x7f04002b;
        public static final int lib_name=0x7f04001c;
        public static final int location_client_powered_by_google=0x7f04001b;
        public static final int minute=0x7f04001e;
        public static final int ok=0x7f050020;
        public static final int opacity=0x7f04002e;
        public static final int rate=0x7f040023;
        /**  The title of the rate app dialog 
         */
        public static final int rate_app=0x7f040021;
        /**  The message describing the rate app dialog 
         */
        public static final int rate_app_msg=0x7f040022;
        public static final int remind_later=0x7f040024;
        public static final int second=0x7f04001f;
        /**  Title of the font size selection dialog 
         */
        public static final int size_sel_title=0x7f04002f;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] ButtonCenter = {
            0x7f010011
        };
        public static final int ButtonCenter_drawableCenter = 0;
        public static final int[] CompoundButton = {
            0x01010107
        };
        public static final int CompoundButton_android_button = 0;
        public static final int[] MapAttrs = {
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
            0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
            0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
            0x7f01000f, 0x7f010010
        };
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
    }
}
