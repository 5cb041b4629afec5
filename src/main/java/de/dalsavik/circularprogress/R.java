package de.dalsavik.circularprogress;

public final class R {

	public static final class attr {
		public static final int outlineColor = 2130772159;
		public static final int outlineWidth = 2130772163;
		public static final int progress = 2130772168;
		public static final int progressColor = 2130772161;
		public static final int progressMax = 2130772167;
		public static final int progressMin = 2130772166;
		public static final int progressWidth = 2130772165;
		public static final int shadowColor = 2130772160;
		public static final int shadowEnabled = 2130772162;
		public static final int shadowWidth = 2130772164;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 2131230747;
		public static final int activity_vertical_margin = 2131230803;
	}

	public static final class drawable {
		public static final int ic_launcher = 2130837752;
	}

	public static final class string {
		public static final int app_name = 2131165398;
	}

	public static final class style {
		public static final int AppBaseTheme = 2131296267;
		/**
		 * Application theme.
		 */
		public static final int AppTheme = 2131296405;
	}

	public static final class styleable {
		public static final int[] CircularProgress = {
			2130772159, 2130772160, 2130772161, 2130772162,
			2130772163, 2130772164, 2130772165, 2130772166,
			2130772167, 2130772168
		};
		public static final int CircularProgress_outlineColor = 0;
		public static final int CircularProgress_outlineWidth = 4;
		public static final int CircularProgress_progress = 9;
		public static final int CircularProgress_progressColor = 2;
		public static final int CircularProgress_progressMax = 8;
		public static final int CircularProgress_progressMin = 7;
		public static final int CircularProgress_progressWidth = 6;
		public static final int CircularProgress_shadowColor = 1;
		public static final int CircularProgress_shadowEnabled = 3;
		public static final int CircularProgress_shadowWidth = 5;
	}
}
