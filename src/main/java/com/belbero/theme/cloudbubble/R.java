package com.belbero.theme.cloudbubble;

public final class R {
	public static final class attr {
	}

	public static final class color {
		public static final int transparent_background = 0x7f040000;
	}

	public static final class drawable {
		public static final int bg_googleplay = 0x7f020000;
		public static final int bt_bg = 0x7f020001;
		public static final int bt_bg_selector = 0x7f020002;
		public static final int bt_pressed_bg = 0x7f020003;
		public static final int icon_follow_fb = 0x7f020004;
		public static final int icon_share_to_fb = 0x7f020005;
		public static final int listview_bg_selector = 0x7f020006;
		public static final int load_failed = 0x7f020007;
		public static final int logo = 0x7f020008;
		public static final int pic_plume = 0x7f020009;
		public static final int preview_loding = 0x7f02000a;
		public static final int theme_preview = 0x7f02000b;
	}

	public static final class id {
		public static final int bt_follow_our_fb = 0x7f070004;
		public static final int bt_open_theme = 0x7f070006;
		public static final int bt_share_to_fb = 0x7f070005;
		public static final int hlv_recommend = 0x7f070009;
		public static final int iv_load_failed = 0x7f07000c;
		public static final int iv_preview = 0x7f070000;
		public static final int ll_load_failed = 0x7f07000b;
		public static final int ll_titile = 0x7f070001;
		public static final int pb_extracting = 0x7f07000f;
		public static final int pb_loading = 0x7f07000a;
		public static final int rl_dialog = 0x7f07000d;
		public static final int tv_author = 0x7f070003;
		public static final int tv_description = 0x7f07000e;
		public static final int tv_guess = 0x7f070007;
		public static final int tv_more_theme = 0x7f070008;
		public static final int tv_title = 0x7f070002;
	}

	public static final class layout {
		public static final int activity_main = 0x7f030000;
		public static final int activity_main2 = 0x7f030001;
		public static final int dialog_layout = 0x7f030002;
		public static final int preview_layout = 0x7f030003;
		public static final int progress_layout = 0x7f030004;
	}

	public static final class string {
		public static final int activate_mobi = 0x7f050009;
		public static final int app_name = 0x7f050000;
		public static final int author = 0x7f050001;
		public static final int enable = 0x7f050005;
		public static final int extracting = 0x7f050010;
		public static final int facebook_app_id = 0x7f050002;
		public static final int follow_our_fb = 0x7f05000c;
		public static final int guess_you_like = 0x7f050003;
		public static final int load_preview_failed = 0x7f050007;
		public static final int more = 0x7f050004;
		public static final int need_download_mobi = 0x7f05000e;
		public static final int need_download_new_mobi = 0x7f05000f;
		public static final int no_fb = 0x7f05000d;
		public static final int no_googleplay = 0x7f050011;
		public static final int no_sdcard = 0x7f050008;
		public static final int press_back_again = 0x7f050012;
		public static final int share_failed = 0x7f050013;
		public static final int share_to_fb = 0x7f05000a;
		public static final int share_to_fb_description = 0x7f05000b;
		public static final int theme_enabled = 0x7f050006;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f060000;
		public static final int AppTheme = 0x7f060001;
		public static final int Transparent = 0x7f060003;
		public static final int TwoWayView = 0x7f060002;
	}

	public static final class styleable {
		public static final int[] TwoWayView = { 0x010100c4, 0x010100fb,
				0x010100fc, 0x0101012b };
		public static final int TwoWayView_android_choiceMode = 3;
		public static final int TwoWayView_android_drawSelectorOnTop = 2;
		public static final int TwoWayView_android_listSelector = 1;
		public static final int TwoWayView_android_orientation = 0;
	}
}
