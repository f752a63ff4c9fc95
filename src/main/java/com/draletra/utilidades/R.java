package com.draletra.utilidades;

public final class R {
    public static final class anim {
        public static final int slide_in_left = 2130968578;
        public static final int slide_in_right = 2130968579;
        public static final int slide_out_left = 2130968580;
        public static final int slide_out_right = 2130968581;
    }
    public static final class attr {
        public static final int customFont = 2130772001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034117;
        public static final int activity_vertical_margin = 2131034118;
    }
    public static final class drawable {
        public static final int ic_launcher = 2130837654;
        public static final int tab_bg = 2130837697;
        public static final int tab_bg_selected = 2130837698;
        public static final int tab_bg_selector = 2130837699;
        public static final int tab_bg_unselected = 2130837700;
    }
    public static final class id {
        public static final int action_settings = 2131099899;
        public static final int realtabcontent = 2131099895;
        public static final int tab_icon = 2131099897;
        public static final int tabsLayout = 2131099896;
    }
    public static final class layout {
        public static final int tab_host_base = 2130903108;
        public static final int tabs_icon = 2130903109;
    }
    public static final class menu {
        public static final int tab_host_base = 2131558400;
    }
    public static final class string {
        public static final int action_settings = 2131165212;
        public static final int app_name = 2131165211;
        public static final int hello_world = 2131165213;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
    }
    public static final class styleable {
        public static final int[] TextViewPlus = { 2130772001 };
        public static final int TextViewPlus_customFont = 0;
    }
}
