package com.google.android.gms.ads;

public final class R {
    public static final class string {
        public static final int create_calendar_title = 2131099775;
        public static final int create_calendar_message = 2131099774;
        public static final int store_picture_title = 2131099888;
        public static final int store_picture_message = 2131099887;
        public static final int decline = 2131099777;
        public static final int accept = 2131099695;
        public static final int common_google_play_services_enable_button = 2131099665;
        public static final int common_google_play_services_enable_text = 2131099666;
        public static final int common_google_play_services_enable_title = 2131099667;
        public static final int common_google_play_services_install_button = 2131099669;
        public static final int common_google_play_services_install_text_phone = 2131099670;
        public static final int common_google_play_services_install_text_tablet = 2131099671;
        public static final int common_google_play_services_install_title = 2131099672;
        public static final int common_google_play_services_notification_ticker = 2131099679;
        public static final int common_google_play_services_unknown_issue = 2131099682;
        public static final int common_google_play_services_unsupported_text = 2131099683;
        public static final int common_google_play_services_unsupported_title = 2131099684;
        public static final int common_google_play_services_update_button = 2131099685;
        public static final int common_google_play_services_update_text = 2131099686;
        public static final int common_google_play_services_update_title = 2131099687;
        public static final int common_google_play_services_updating_text = 2131099688;
        public static final int common_google_play_services_updating_title = 2131099689;
        public static final int common_google_play_services_network_error_title = 2131099677;
        public static final int common_google_play_services_network_error_text = 2131099676;
        public static final int common_google_play_services_invalid_account_title = 2131099674;
        public static final int common_google_play_services_invalid_account_text = 2131099673;
        public static final int common_google_play_services_api_unavailable_text = 2131099664;
        public static final int common_google_play_services_sign_in_failed_title = 2131099681;
        public static final int common_google_play_services_sign_in_failed_text = 2131099680;
        public static final int common_google_play_services_needs_enabling_title = 2131099675;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131099668;
        public static final int common_android_wear_update_title = 2131099663;
        public static final int common_android_wear_update_text = 2131099662;
        public static final int common_android_wear_notification_needs_update_text = 2131099661;
        public static final int common_google_play_services_notification_needs_update_title = 2131099678;
        public static final int auth_google_play_services_client_facebook_display_name = 2131099711;
        public static final int auth_google_play_services_client_google_display_name = 2131099712;
        public static final int common_signin_button_text_long = 2131099765;
        public static final int common_signin_button_text = 2131099764;
        public static final int common_open_on_phone = 2131099690;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131230971;
    }

    public static final class raw {
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361797;
    }

    public static final class id {
        public static final int none = 2131558415;
        public static final int normal = 2131558411;
        public static final int hybrid = 2131558445;
        public static final int satellite = 2131558446;
        public static final int terrain = 2131558447;
        public static final int wrap_content = 2131558457;
        public static final int adjust_width = 2131558444;
        public static final int adjust_height = 2131558443;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837616;
        public static final int common_ic_googleplayservices = 2130837617;
        public static final int common_signin_btn_icon_dark = 2130837618;
        public static final int common_signin_btn_icon_disabled_dark = 2130837619;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837620;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837621;
        public static final int common_signin_btn_icon_disabled_light = 2130837622;
        public static final int common_signin_btn_icon_focus_dark = 2130837623;
        public static final int common_signin_btn_icon_focus_light = 2130837624;
        public static final int common_signin_btn_icon_light = 2130837625;
        public static final int common_signin_btn_icon_normal_dark = 2130837626;
        public static final int common_signin_btn_icon_normal_light = 2130837627;
        public static final int common_signin_btn_icon_pressed_dark = 2130837628;
        public static final int common_signin_btn_icon_pressed_light = 2130837629;
        public static final int common_signin_btn_text_dark = 2130837630;
        public static final int common_signin_btn_text_disabled_dark = 2130837631;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837632;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837633;
        public static final int common_signin_btn_text_disabled_light = 2130837634;
        public static final int common_signin_btn_text_focus_dark = 2130837635;
        public static final int common_signin_btn_text_focus_light = 2130837636;
        public static final int common_signin_btn_text_light = 2130837637;
        public static final int common_signin_btn_text_normal_dark = 2130837638;
        public static final int common_signin_btn_text_normal_light = 2130837639;
        public static final int common_signin_btn_text_pressed_dark = 2130837640;
        public static final int common_signin_btn_text_pressed_light = 2130837641;
    }

    public static final class color {
        public static final int common_signin_btn_text_light = 2131492949;
        public static final int common_signin_btn_text_dark = 2131492948;
        public static final int common_action_bar_splitter = 2131492884;
        public static final int common_signin_btn_dark_text_default = 2131492885;
        public static final int common_signin_btn_dark_text_disabled = 2131492886;
        public static final int common_signin_btn_dark_text_focused = 2131492887;
        public static final int common_signin_btn_dark_text_pressed = 2131492888;
        public static final int common_signin_btn_default_background = 2131492889;
        public static final int common_signin_btn_light_text_default = 2131492890;
        public static final int common_signin_btn_light_text_disabled = 2131492891;
        public static final int common_signin_btn_light_text_focused = 2131492892;
        public static final int common_signin_btn_light_text_pressed = 2131492893;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{2130771999, 2130772000, 2130772001};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = new int[]{2130772078, 2130772079, 2130772080};
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int[] MapAttrs = new int[]{2130772081, 2130772082, 2130772083, 2130772084, 2130772085, 2130772086, 2130772087, 2130772088, 2130772089, 2130772090, 2130772091, 2130772092, 2130772093, 2130772094, 2130772095, 2130772096, 2130772097};
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_ambientEnabled = 16;
    }

    public static final class attr {
        public static final int adSize = 2130771999;
        public static final int adSizes = 2130772000;
        public static final int adUnitId = 2130772001;
        public static final int imageAspectRatioAdjust = 2130772078;
        public static final int imageAspectRatio = 2130772079;
        public static final int circleCrop = 2130772080;
        public static final int mapType = 2130772081;
        public static final int cameraBearing = 2130772082;
        public static final int cameraTargetLat = 2130772083;
        public static final int cameraTargetLng = 2130772084;
        public static final int cameraTilt = 2130772085;
        public static final int cameraZoom = 2130772086;
        public static final int liteMode = 2130772087;
        public static final int uiCompass = 2130772088;
        public static final int uiRotateGestures = 2130772089;
        public static final int uiScrollGestures = 2130772090;
        public static final int uiTiltGestures = 2130772091;
        public static final int uiZoomControls = 2130772092;
        public static final int uiZoomGestures = 2130772093;
        public static final int useViewLifecycle = 2130772094;
        public static final int zOrderOnTop = 2130772095;
        public static final int uiMapToolbar = 2130772096;
        public static final int ambientEnabled = 2130772097;
    }
}
