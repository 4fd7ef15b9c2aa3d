package com.galnovex.summersdk;

public final class R {
	public static final class anim {
		public static final int h_fragment_enter = 2131034119;
		public static final int h_fragment_exit = 2131034120;
		public static final int h_fragment_pop_enter = 2131034121;
		public static final int h_fragment_pop_exit = 2131034122;
		public static final int loading_animation = 2131034123;
		public static final int no_anim = 2131034124;
		public static final int pop_exit_no_anim = 2131034126;
		public static final int slide_in_bottom = 2131034141;
		public static final int slide_in_center = 2131034143;
		public static final int slide_in_left = 2131034144;
		public static final int slide_in_right = 2131034145;
		public static final int slide_in_top = 2131034146;
		public static final int slide_out_bottom = 2131034147;
		public static final int slide_out_center = 2131034148;
		public static final int slide_out_left = 2131034149;
		public static final int slide_out_right = 2131034150;
		public static final int slide_out_top = 2131034151;
		public static final int v_fragment_enter = 2131034161;
		public static final int v_fragment_exit = 2131034162;
		public static final int v_fragment_pop_enter = 2131034163;
		public static final int v_fragment_pop_exit = 2131034164;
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
		public static final int activity_horizontal_margin = 2131296262;
		public static final int activity_vertical_margin = 2131296267;
		public static final int ui_10_dip = 2131296465;
	}

	public static final class drawable {
		public static final int huz_bg_blue = 2130837937;
		public static final int huz_bg_white = 2130837938;
		public static final int huz_btn_bg = 2130837939;
		public static final int huz_popup_bottom = 2130837940;
		public static final int huz_popup_center = 2130837941;
		public static final int huz_popup_full = 2130837942;
		public static final int huz_popup_top = 2130837943;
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
		public static final int plubin_camera_del_focused = 2130838284;
		public static final int plugin_camera_album_back = 2130838285;
		public static final int plugin_camera_albumbackground = 2130838286;
		public static final int plugin_camera_back_btn = 2130838287;
		public static final int plugin_camera_back_btn_pressed = 2130838288;
		public static final int plugin_camera_bottom_bar = 2130838289;
		public static final int plugin_camera_cancel = 2130838290;
		public static final int plugin_camera_cancel_pressed = 2130838291;
		public static final int plugin_camera_choose_back = 2130838292;
		public static final int plugin_camera_choosed = 2130838293;
		public static final int plugin_camera_del_state = 2130838294;
		public static final int plugin_camera_del_unfocused = 2130838295;
		public static final int plugin_camera_filenum = 2130838296;
		public static final int plugin_camera_no_pictures = 2130838297;
		public static final int plugin_camera_ok_btn_state = 2130838298;
		public static final int plugin_camera_pic_choose_selector = 2130838299;
		public static final int plugin_camera_preview_focused = 2130838300;
		public static final int plugin_camera_preview_pressed = 2130838301;
		public static final int plugin_camera_preview_unselected = 2130838302;
		public static final int plugin_camera_send_focused = 2130838303;
		public static final int plugin_camera_send_pressed = 2130838304;
		public static final int plugin_camera_send_unselected = 2130838305;
		public static final int plugin_camera_title_bar = 2130838306;
		public static final int plugin_camera_title_btn_back = 2130838307;
		public static final int plugin_camera_title_btn_cancel = 2130838308;
		public static final int plugin_camera_title_btn_preview = 2130838309;
		public static final int progress_drawable_white = 2130838335;
		public static final int pulltorefresh_down_arrow = 2130838336;
		public static final int pulltorefresh_up_arrow = 2130838337;
		public static final int yyploading_dialog_bg = 2130838639;
	}

	public static final class id {
		public static final int add = 2131493945;
		public static final int alertTitle = 2131494126;
		public static final int back = 2131493127;
		public static final int bottom = 2131492892;
		public static final int bottom_layout = 2131493991;
		public static final int button1 = 2131493195;
		public static final int button2 = 2131493194;
		public static final int button3 = 2131493196;
		public static final int buttonPanel = 2131494132;
		public static final int cancel = 2131492983;
		public static final int choose_back = 2131494006;
		public static final int choosedbt = 2131494010;
		public static final int contentPanel = 2131494128;
		public static final int custom = 2131494131;
		public static final int customPanel = 2131494130;
		public static final int file = 2131494003;
		public static final int fileGridView = 2131494001;
		public static final int file_back = 2131494004;
		public static final int file_image = 2131494005;
		public static final int filenum = 2131494007;
		public static final int frame = 2131493907;
		public static final int gallery01 = 2131493999;
		public static final int gallery_back = 2131493996;
		public static final int gallery_del = 2131493997;
		public static final int headerTitle = 2131494000;
		public static final int headview = 2131493990;
		public static final int icon = 2131493550;
		public static final int image = 2131492914;
		public static final int image_select_body = 2131494089;
		public static final int image_select_bottom = 2131494090;
		public static final int image_select_header = 2131494088;
		public static final int image_view = 2131493760;
		public static final int leftSpacer = 2131494133;
		public static final int line1 = 2131493813;
		public static final int loadingmsg_tv = 2131494022;
		public static final int message = 2131493532;
		public static final int myGrid = 2131493994;
		public static final int myText = 2131493995;
		public static final int name = 2131492911;
		public static final int no_picture_confirm = 2131494002;
		public static final int none = 2131492889;
		public static final int ok_button = 2131493993;
		public static final int parentPanel = 2131494122;
		public static final int pcenterPanel = 2131494123;
		public static final int preview = 2131493992;
		public static final int pull_to_refresh_image = 2131494025;
		public static final int pull_to_refresh_progress = 2131494024;
		public static final int pull_to_refresh_text = 2131494023;
		public static final int rightSpacer = 2131494134;
		public static final int scroll = 2131493291;
		public static final int scrollView = 2131494129;
		public static final int search_button = 2131493448;
		public static final int send_button = 2131493998;
		public static final int showallphoto_back = 2131494012;
		public static final int showallphoto_bottom_layout = 2131494015;
		public static final int showallphoto_cancel = 2131494014;
		public static final int showallphoto_headtitle = 2131494013;
		public static final int showallphoto_headview = 2131494011;
		public static final int showallphoto_myGrid = 2131494018;
		public static final int showallphoto_ok_button = 2131494017;
		public static final int showallphoto_preview = 2131494016;
		public static final int showallphoto_progressbar = 2131494019;
		public static final int text = 2131492935;
		public static final int text2 = 2131494036;
		public static final int time = 2131492910;
		public static final int title = 2131492949;
		public static final int titleDivider = 2131494127;
		public static final int title_template = 2131494125;
		public static final int toggle = 2131494008;
		public static final int toggle_button = 2131494009;
		public static final int top = 2131492893;
		public static final int topPanel = 2131494124;
		public static final int web = 2131493908;
	}

	public static final class integer {
	}

	public static final class layout {
		public static final int main = 2130968925;
		public static final int plugin_camera_album = 2130968957;
		public static final int plugin_camera_gallery = 2130968958;
		public static final int plugin_camera_image_file = 2130968959;
		public static final int plugin_camera_no_image_file = 2130968960;
		public static final int plugin_camera_select_folder = 2130968961;
		public static final int plugin_camera_select_imageview = 2130968962;
		public static final int plugin_camera_show_all_photo = 2130968963;
		public static final int progress_dialog = 2130968966;
		public static final int pull_header = 2130968967;
		public static final int summer_image_select = 2130968988;
		public static final int um_alert_dialog = 2130969005;
	}

	public static final class mipmap {
		public static final int ic_launcher = 2130903040;
		public static final int pulltorefresh_down_arrow = 2130903041;
		public static final int pulltorefresh_up_arrow = 2130903042;
	}

	public static final class string {
		public static final int album = 2131165227;
		public static final int app_name = 2131165228;
		public static final int camera_cancel = 2131165229;
		public static final int cancel = 2131165197;
		public static final int confirm = 2131165230;
		public static final int day = 2131165231;
		public static final int errorNumber = 2131165232;
		public static final int finish = 2131165233;
		public static final int friday = 2131165234;
		public static final int hour = 2131165235;
		public static final int invalidSD = 2131165236;
		public static final int latitude = 2131165237;
		public static final int loadingData = 2131165238;
		public static final int locationing = 2131165239;
		public static final int longitude = 2131165240;
		public static final int message = 2131165204;
		public static final int minute = 2131165241;
		public static final int monday = 2131165242;
		public static final int month = 2131165243;
		public static final int no_photo = 2131165244;
		public static final int only_choose_num = 2131165245;
		public static final int photo = 2131165246;
		public static final int preview = 2131165210;
		public static final int saturday = 2131165247;
		public static final int second = 2131165248;
		public static final int selectDatetime = 2131165249;
		public static final int sorryformap1 = 2131165250;
		public static final int sorryformap2 = 2131165251;
		public static final int sunday = 2131165252;
		public static final int textDo = 2131165253;
		public static final int textDown = 2131165254;
		public static final int textUp = 2131165255;
		public static final int thursday = 2131165256;
		public static final int tuesday = 2131165257;
		public static final int unfinished = 2131165258;
		public static final int wednesday = 2131165259;
		public static final int withoutMapKey = 2131165260;
		public static final int xlistview_footer_hint_normal = 2131165261;
		public static final int xlistview_footer_hint_ready = 2131165262;
		public static final int xlistview_header_hint_loading = 2131165263;
		public static final int xlistview_header_hint_normal = 2131165264;
		public static final int xlistview_header_hint_ready = 2131165265;
		public static final int xlistview_header_last_time = 2131165266;
		public static final int year = 2131165267;
	}

	public static final class style {
		public static final int common_progress_dialog = 2131361851;
		public static final int loading_dialog = 2131361855;
	}

	public static final class styleable {
	}

	public static final class xml {
		public static final int config = 2131099648;
	}
}
