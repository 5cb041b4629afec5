package eu.branebex.labs.android.camview;

public final class R {
    public static final class drawable {
        public static final int camview_scanner_frame = 0x7f020058;
    }
    public static final class id {
        public static final int cameraHud = 0x7f0e0127;
        public static final int camview_camera = 0x7f0e0004;
        public static final int camview_core_msg_livedataprocess_ok = 0x7f0e0005;
        public static final int camview_core_msg_livedataprocess_quit = 0x7f0e0006;
        public static final int camview_core_msg_livedataprocess_request = 0x7f0e0007;
    }
    public static final class layout {
        public static final int camview_view_scanner = 0x7f030025;
    }
    public static final class raw {
        public static final int camview_beep = 0x7f060000;
    }
    public static final class string {
        public static final int camview_string_camerainfragment_error = 0x7f07011f;
    }
}
