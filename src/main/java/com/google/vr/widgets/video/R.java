package com.google.vr.widgets.video;

public final class R {

	public static final class id {
		public static final int back_button = 2131624567;
		public static final int control_layout = 2131624580;
		public static final int divider = 2131624573;
		public static final int fullscreen_back_button = 2131624578;
		public static final int fullscreen_button = 2131624582;
		public static final int info_button = 2131624579;
		public static final int transition_bottom_frame = 2131624571;
		public static final int transition_frame = 2131624566;
		public static final int transition_icon = 2131624569;
		public static final int transition_question_text = 2131624572;
		public static final int transition_switch_action = 2131624574;
		public static final int transition_text = 2131624570;
		public static final int transition_top_frame = 2131624568;
		public static final int ui_alignment_marker = 2131624576;
		public static final int ui_back_button = 2131624575;
		public static final int ui_settings_icon = 2131624577;
		public static final int vr_mode_button = 2131624581;
		public static final int vrwidget_inner_view = 2131623964;
	}

	public static final class drawable {
		public static final int ic_settings_48dp = 2130837863;
		public static final int quantum_ic_arrow_back_white_24 = 2130837904;
		public static final int quantum_ic_arrow_downward_white_24 = 2130837905;
		public static final int quantum_ic_arrow_upward_white_24 = 2130837906;
		public static final int quantum_ic_cardboard_white_24 = 2130837909;
		public static final int quantum_ic_fullscreen_white_24 = 2130837919;
		public static final int quantum_ic_info_white_24 = 2130837920;
		public static final int quantum_ic_settings_white_24 = 2130837938;
		public static final int rippleable = 2130837958;
		public static final int transition = 2130837996;
	}

	public static final class style {
		public static final int ControlButton = 2131296457;
		public static final int GvrDialogTheme = 2131296385;
		public static final int UiButton = 2131296539;
	}

	public static final class dimen {
		public static final int alignment_marker_margin = 2131230804;
		public static final int alignment_marker_thickness = 2131230805;
		public static final int button_padding = 2131230806;
		public static final int transition_bottom_bar_height = 2131230746;
	}

	public static final class layout {
		public static final int back_button = 2130903076;
		public static final int transition_view = 2130903152;
		public static final int ui_layer = 2130903153;
		public static final int ui_layer_with_portrait_support = 2130903154;
		public static final int ui_view_embed = 2130903155;
	}

	public static final class string {
		public static final int back_button_content_description = 2131165281;
		public static final int cancel_button = 2131165282;
		public static final int dialog_message_no_cardboard = 2131165283;
		public static final int dialog_message_setup = 2131165284;
		public static final int dialog_title = 2131165285;
		public static final int dialog_title_warning = 2131165286;
		public static final int dialog_vr_core_not_enabled = 2131165287;
		public static final int dialog_vr_core_not_installed = 2131165288;
		public static final int go_to_playstore_button = 2131165289;
		public static final int go_to_vr_listeners_settings_button = 2131165290;
		public static final int gvr_vr_mode_component = 2131165599;
		public static final int no_browser_text = 2131165291;
		public static final int place_your_phone_into_cardboard = 2131165292;
		public static final int place_your_viewer_into_viewer_format = 2131165293;
		public static final int settings_button_content_description = 2131165294;
		public static final int setup_button = 2131165295;
		public static final int switch_viewer_action = 2131165296;
		public static final int switch_viewer_prompt = 2131165297;
	}

	public static final class color {
		public static final int alignment_marker_color = 2131558406;
		public static final int white_transparent = 2131558523;
	}
}
