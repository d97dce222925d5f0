package com.norrozo.app;

/**
 * Resource IDs.
 */
public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int background = 2131034141;
        public static int bottom_nav_color = 2131034146;
        public static int drawer_header_end = 2131034214;
        public static int drawer_header_start = 2131034215;
        public static int glass_stroke = 2131034220;
        public static int glass_surface = 2131034221;
        public static int gradient_end = 2131034222;
        public static int gradient_mid = 2131034223;
        public static int gradient_start = 2131034224;
        public static int navigation_bar = 2131034881;
        public static int on_background = 2131034884;
        public static int on_primary = 2131034885;
        public static int on_primary_container = 2131034886;
        public static int on_secondary = 2131034887;
        public static int on_surface = 2131034888;
        public static int on_surface_variant = 2131034889;
        public static int on_tertiary = 2131034890;
        public static int primary = 2131034891;
        public static int primary_container = 2131034892;
        public static int scrim = 2131034903;
        public static int secondary = 2131034904;
        public static int secondary_container = 2131034905;
        public static int splash_gradient_end = 2131034910;
        public static int splash_gradient_start = 2131034911;
        public static int splash_magenta = 2131034912;
        public static int splash_yellow = 2131034913;
        public static int status_bar = 2131034914;
        public static int surface = 2131034915;
        public static int tertiary = 2131034922;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 2131427356;
        public static int activity_splash = 2131427357;
        public static int nav_header = 2131427427;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_app_gradient = 2131165305;
        public static int bg_drawer_glass = 2131165306;
        public static int bg_drawer_header = 2131165307;
        public static int bg_glass_orb = 2131165308;
        public static int bg_glass_orb_secondary = 2131165309;
        public static int bg_glass_toolbar = 2131165310;
        public static int bg_splash_gradient = 2131165311;
        public static int ic_arrow_back = 2131165346;
        public static int ic_arrow_forward = 2131165348;
        public static int ic_close = 2131165357;
        public static int ic_home = 2131165358;
        public static int ic_launcher = 2131165360;
        public static int ic_launcher_background = 2131165361;
        public static int ic_launcher_foreground = 2131165362;
        public static int ic_launcher_foreground_empty = 2131165363;
        public static int ic_notification = 2131165371;
        public static int ic_offline = 2131165372;
        public static int ic_refresh = 2131165373;
        public static int ic_search = 2131165374;
        public static int ic_settings = 2131165376;
        public static int ic_share = 2131165377;
        public static int ic_theme_auto = 2131165378;
        public static int ic_theme_dark = 2131165379;
        public static int ic_theme_light = 2131165380;
        public static int icon = 2131165381;
        public static int splash_screen = 2131165455;
    }

    public static final class id {
        private id() {}

        public static int splashImage = 2131231155;
        public static int loadingIndicator = 2131230972;
        public static int swipeRefresh = 2131231177;
        public static int webView = 2131231242;
        public static int customLoader = 2131230861;
        public static int offlineOverlay = 2131231062;
        public static int offlineRetryButton = 2131231063;
        public static int progressBar = 2131231098;
        public static int nav_back = 2131231035;
        public static int nav_forward = 2131231037;
        public static int nav_home = 2131231038;
        public static int nav_refresh = 2131231040;
        public static int nav_search = 2131231041;
        public static int nav_share = 2131231042;
    }

    public static final class menu {
        private menu() {}

        public static int bottom_nav_menu = 2131558400;
        public static int drawer_menu = 2131558401;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131820572;
        public static int back_online = 2131820574;
        public static int cancel = 2131820588;
        public static int cannot_open_link = 2131820589;
        public static int close = 2131820594;
        public static int default_notification_channel_id = 2131820613;
        public static int download_description = 2131820615;
        public static int download_invalid_url = 2131820616;
        public static int download_started = 2131820617;
        public static int file_chooser_title = 2131820624;
        public static int file_upload_failed = 2131820625;
        public static int file_upload_permission_denied = 2131820626;
        public static int gcm_defaultSenderId = 2131820627;
        public static int google_api_key = 2131820628;
        public static int google_app_id = 2131820629;
        public static int google_crash_reporting_api_key = 2131820630;
        public static int google_storage_bucket = 2131820631;
        public static int home_url_hint = 2131820633;
        public static int home_url_saved = 2131820634;
        public static int nav_back = 2131820739;
        public static int nav_forward = 2131820740;
        public static int nav_header_subtitle = 2131820741;
        public static int nav_home = 2131820742;
        public static int nav_refresh = 2131820743;
        public static int nav_search = 2131820744;
        public static int nav_settings = 2131820745;
        public static int nav_share = 2131820746;
        public static int nav_theme_section = 2131820747;
        public static int navigation_drawer_close = 2131820748;
        public static int navigation_drawer_open = 2131820749;
        public static int notification_channel_description = 2131820750;
        public static int notification_channel_name = 2131820751;
        public static int offline_message = 2131820752;
        public static int offline_title = 2131820753;
        public static int project_id = 2131820759;
        public static int retry = 2131820760;
        public static int save = 2131820761;
        public static int search = 2131820762;
        public static int search_hint = 2131820763;
        public static int set_home_url = 2131820768;
        public static int share_page = 2131820769;
        public static int splash_tagline = 2131820772;
        public static int still_offline = 2131820774;
        public static int theme_dark = 2131820775;
        public static int theme_light = 2131820776;
        public static int theme_system = 2131820777;
    }

    public static final class style {
        private style() {}

        public static int Theme_Norrozo = 2131886708;
        public static int Theme_Norrozo_Splash = 2131886709;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int file_provider_paths = 2132017154;
        public static int network_security_config = 2132017156;
    }
}
