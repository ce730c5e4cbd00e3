package com.ixvevel.colombia.android;

public final class R {
    public static final class attr {
        public static final int adSize = 2130772038;
        public static final int adSizes = 2130772039;
        public static final int adUnitId = 2130772040;
        public static final int circleCrop = 2130772290;
        public static final int imageAspectRatio = 2130772289;
        public static final int imageAspectRatioAdjust = 2130772288;
    }

    public static final class color {
        public static final int color_white = 2131755055;
        public static final int transparent_color = 2131755152;
        public static final int transparent_color_30 = 2131755153;
        public static final int transparent_color_45 = 2131755154;
    }

    public static final class dimen {
        public static final int controller_btn_margin = 2131492974;
        public static final int controller_btn_size = 2131492975;
        public static final int cta_pause_margin_top = 2131492976;
        public static final int cta_play_margin_top = 2131492977;
        public static final int logo_img_dimen = 2131493020;
        public static final int logo_margin = 2131493021;
        public static final int pause_icon_size = 2131493030;
        public static final int progress_btn_bottom_margin = 2131493031;
        public static final int progress_btn_left_margin = 2131493032;
        public static final int skip_btn_bottom = 2131493035;
        public static final int webview_corner_radius = 2131493042;
    }

    public static final class drawable {
        public static final int bigplay = 2130837596;
        public static final int close_normal = 2130837622;
        public static final int close_pressed = 2130837623;
        public static final int colombia = 2130837624;
        public static final int fullscreen = 2130837679;
        public static final int mute = 2130837959;
        public static final int pause = 2130837962;
        public static final int play = 2130837967;
        public static final int restore = 2130837970;
        public static final int rounded_webview = 2130837972;
        public static final int transparent_bg = 2130837981;
        public static final int unmute = 2130837984;
    }

    public static final class id {
        public static final int ad_logo_detail = 2131820754;
        public static final int adjust_height = 2131820605;
        public static final int adjust_width = 2131820606;
        public static final int fsProgress = 2131820835;
        public static final int interstitial_layout = 2131820800;
        public static final int none = 2131820577;
        public static final int parent_layout = 2131820857;
        public static final int pauseImg = 2131820936;
        public static final int pbHeaderProgress = 2131820937;
        public static final int thumb = 2131820935;
        public static final int videoview = 2131820801;
        public static final int web_view = 2131820858;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131623943;
    }

    public static final class layout {
        public static final int ad_logo_layout = 2130968603;
        public static final int audio_banner_layout = 2130968604;
        public static final int companion_layout = 2130968610;
        public static final int companion_video_layout = 2130968611;
        public static final int full_screen_progress_bar = 2130968630;
        public static final int leadgen_layout = 2130968644;
        public static final int video_layout = 2130968669;
    }

    public static final class string {
        public static final int accept = 2131361859;
        public static final int ad_logo_content = 2131361862;
        public static final int colombia_config_server = 2131361998;
        public static final int common_google_play_services_unknown_issue = 2131361830;
        public static final int create_calendar_message = 2131361950;
        public static final int create_calendar_title = 2131361951;
        public static final int decline = 2131361952;
        public static final int skip_ad = 2131361993;
        public static final int store_picture_message = 2131361996;
        public static final int store_picture_title = 2131361997;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131558681;
        public static final int TransparentTheme = 2131558692;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{2130772038, 2130772039, 2130772040};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = new int[]{2130772288, 2130772289, 2130772290};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    }
}
