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
        public static int rocket_fw001 = 2131230867;
        public static int rocket_fw002 = 2131230868;
        public static int rocket_fw003 = 2131230869;
        public static int rocket_fw004 = 2131230870;
        public static int rocket_fw005 = 2131230871;
        public static int rocket_fw006 = 2131230872;
        public static int rocket_fw007 = 2131230873;
        public static int rocket_fw008 = 2131230874;
        public static int rocket_fw009 = 2131230875;
        public static int rocket_fw010 = 2131230876;
        public static int rocket_fw011 = 2131230877;
        public static int rocket_fw012 = 2131230878;
        public static int rocket_fw013 = 2131230879;
        public static int rocket_fw014 = 2131230880;
        public static int rocket_fw015 = 2131230881;
        public static int rocket_fw016 = 2131230882;
        public static int rocket_fw017 = 2131230883;
        public static int rocket_fw018 = 2131230884;
        public static int rocket_fw019 = 2131230885;
        public static int rocket_fw020 = 2131230886;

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
