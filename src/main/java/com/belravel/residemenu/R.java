package com.belravel.residemenu;

public final class R {
    private R() {}
    public static final class dimen {
        private dimen() {}
        public static final int reside_scrollview_width=0x7f0704be;
    }
    public static final class drawable {
        private drawable() {}
        public static final int ic_launcher=0x7f080323;
        public static final int nav_panel_divider=0x7f080681;
        public static final int shadow=0x7f08075f;
    }
    public static final class id {
        private id() {}
        public static final int iv_background=0x7f0a0b7f;
        public static final int iv_icon=0x7f0a0b83;
        public static final int iv_shadow=0x7f0a0b87;
        public static final int layout_left_menu=0x7f0a0ba3;
        public static final int layout_right_menu=0x7f0a0ba4;
        public static final int nav_divider=0x7f0a0d4a;
        public static final int nav_menu_logo=0x7f0a0d56;
        public static final int sv_left_menu=0x7f0a1266;
        public static final int sv_menu_holder=0x7f0a1267;
        public static final int sv_right_menu=0x7f0a1268;
        public static final int tv_title=0x7f0a15e0;
    }
    public static final class layout {
        private layout() {}
        public static final int residemenu_custom=0x7f0d048b;
        public static final int residemenu_custom_left_scrollview=0x7f0d048c;
        public static final int residemenu_custom_right_scrollview=0x7f0d048d;
        public static final int residemenu_item=0x7f0d048e;
    }
    public static final class string {
        private string() {}
        public static final int app_name=0x7f130332;
    }
}
