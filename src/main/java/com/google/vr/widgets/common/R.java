package com.google.vr.widgets.common;

public final class R {

	public static final class id {
		public static final int control_layout = 2131624580;
		public static final int fullscreen_back_button = 2131624578;
		public static final int fullscreen_button = 2131624582;
		public static final int info_button = 2131624579;
		public static final int vr_mode_button = 2131624581;
		public static final int vrwidget_inner_view = 2131623964;
	}

	public static final class drawable {
		public static final int quantum_ic_arrow_back_white_24 = 2130837904;
		public static final int quantum_ic_cardboard_white_24 = 2130837909;
		public static final int quantum_ic_fullscreen_white_24 = 2130837919;
		public static final int quantum_ic_info_white_24 = 2130837920;
	}

	public static final class style {
		public static final int ControlButton = 2131296457;
	}

	public static final class layout {
		public static final int ui_view_embed = 2130903155;
	}

	public static final class dimen {
		public static final int button_padding = 2131230806;
	}
}
