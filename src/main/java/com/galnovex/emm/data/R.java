package com.galnovex.emm.data;

public final class R {
	public static final class anim {
	}

	public static final class attr {
	}

	public static final class bool {
	}

	public static final class color {
	}

	public static final class dimen {
	}

	public static final class drawable {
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
	}

	public static final class string {
	}

	public static final class style {
	}

	public static final class styleable {
	}
}
