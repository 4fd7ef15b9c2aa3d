package com.draveto.summer.core;

public final class R {
    public static final class anim {
    }

    public static final class attr {
    }

    public static final class bool {
    }

    public static final class color {
        public static final int albumback = 2131230777;
        public static final int black = 2131230723;
        public static final int colorAccent = 2131230806;
        public static final int colorPrimary = 2131230807;
        public static final int colorPrimaryDark = 2131230808;
        public static final int none_color = 2131230845;
        public static final int plugin_camera_black = 2131230852;
        public static final int white = 2131230771;
    }

    public static final class dimen {
    }

    public static final class drawable {
        public static final int errornone = 2130837863;
        public static final int ic_loading_white_01 = 2130837966;
        public static final int ic_loading_white_02 = 2130837967;
        public static final int ic_loading_white_03 = 2130837968;
        public static final int ic_loading_white_04 = 2130837969;
        public static final int ic_loading_white_05 = 2130837970;
        public static final int ic_loading_white_06 = 2130837971;
        public static final int ic_loading_white_07 = 2130837972;
        public static final int ic_loading_white_08 = 2130837973;
        public static final int ic_loading_white_09 = 2130837974;
        public static final int ic_loading_white_10 = 2130837975;
        public static final int ic_loading_white_11 = 2130837976;
        public static final int ic_loading_white_12 = 2130837977;
        public static final int progress_drawable_white = 2130838335;
        public static final int xfile_mgr_back = 2130838620;
        public static final int xfile_mgr_file = 2130838621;
        public static final int xfile_mgr_folder = 2130838622;
        public static final int xfile_mgr_open = 2130838623;
        public static final int xfile_mgr_root = 2130838624;
        public static final int yyploading_dialog_bg = 2130838639;
    }

    public static final class id {
        public static final int add = 2131493945;
        public static final int alertTitle = 2131494126;
        public static final int bottom = 2131492892;
        public static final int buttonPanel = 2131494132;
        public static final int contentPanel = 2131494128;
        public static final int custom = 2131494131;
        public static final int customPanel = 2131494130;
        public static final int icon = 2131493550;
        public static final int image = 2131492914;
        public static final int line1 = 2131493813;
        public static final int loadingmsg_tv = 2131494022;
        public static final int none = 2131492889;
        public static final int parentPanel = 2131494122;
        public static final int scrollView = 2131494129;
        public static final int search_button = 2131493448;
        public static final int text = 2131492935;
        public static final int text2 = 2131494036;
        public static final int time = 2131492910;
        public static final int title = 2131492949;
        public static final int title_template = 2131494125;
        public static final int top = 2131492893;
        public static final int topPanel = 2131494124;
    }

    public static final class integer {
    }

    public static final class layout {
        public static final int progress_dialog = 2130968966;
    }

    public static final class string {
    }

    public static final class style {
        public static final int common_progress_dialog = 2131361851;
        public static final int loading_dialog = 2131361855;
    }

    public static final class styleable {
    }
}
