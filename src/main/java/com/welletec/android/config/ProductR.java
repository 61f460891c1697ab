/*
 * Fixed integer resource identifiers grouped by resource kind into nested id, layout and string
 * classes, in the shape of an Android generated R class. Each is a static final int compile-time
 * constant, so Java inlines its value into every class that reads it, and a changed value only
 * reaches code that is recompiled.
 */
package com.welletec.android.config;

public final class ProductR {
    public static class id {
        public static final int SplashScreen = 2131361814;
        public static final int plain_text_input_edittext = 2131362546;
    }

    public static class layout {
        public static final int welletec_splash_view = 2131558472;
        public static final int plain_text_input_layout = 2131558623;
    }

    /**
     * Alert texts come as title, caption and button triples, one triple per alert; the send_*_to
     * entries and signin_other_error stand alone.
     */
    public static class string {
        public static final int app_name = 2131951653;
        public static final int autohaptic_warning_button = 2131951666;
        public static final int autohaptic_warning_caption = 2131951667;
        public static final int autohaptic_warning_title = 2131951668;
        public static final int facebook_login_error_button = 2131951811;
        public static final int facebook_login_error_caption = 2131951812;
        public static final int facebook_login_error_title = 2131951813;
        public static final int lack_of_audio_resources_button = 2131951850;
        public static final int lack_of_audio_resources_caption = 2131951851;
        public static final int lack_of_audio_resources_title = 2131951852;
        public static final int no_external_storage_button = 2131952005;
        public static final int no_external_storage_caption = 2131952006;
        public static final int no_external_storage_title = 2131952007;
        public static final int send_image_to = 2131952038;
        public static final int send_text_to = 2131952039;
        public static final int send_unknown_to = 2131952040;
        public static final int signin_other_error = 2131952043;
    }
}
