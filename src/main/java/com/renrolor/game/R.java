package com.renrolor.game;

/**
 * 应用资源索引。
 */
public final class R {

    public static final class string {
        public static int app_name = 2131755036;
        public static int gpgs_app_id = 2131755067;

        private string() {}
    }

    public static final class drawable {
        public static int ic_airshow_card = 2131230828;
        public static int renrolor_logo = 2131230866;
        public static int ic_launcher_background = 2131230835;
        public static int ic_launcher_foreground = 2131230836;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558402;
        public static int ic_launcher_foreground = 2131558401;

        private mipmap() {}
    }

    public static final class color {
        public static int ic_launcher_background = 2131099712;

        private color() {}
    }

    public static final class array {
        public static int com_google_android_gms_fonts_certs = 2130903040;
        public static int com_google_android_gms_fonts_certs_dev = 2130903041;
        public static int com_google_android_gms_fonts_certs_prod = 2130903042;

        private array() {}
    }

    private R() {}
}
