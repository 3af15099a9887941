/*
 * Holds player setting values: a changeable default resolution position, a fixed scroll
 * sensitivity, and two enums that pair playback speed multipliers and resolution labels with the
 * text they display.
 */
package com.lorralio.imba.common.LorralioMediaPlayer.playercontroll;

public class PlayerSettingValue {
	public static int sDefaultResolutionPos = 1;

	public static final int iScrollSesitive = 3;

	public enum SpeedOption {
		LOWSPEED(1.0f), MIDSPEED(1.2f), HIGHSPEED(1.5f), DOUBLESPEED(2.0f);

		private final float value;

		SpeedOption(float value) {
			this.value = value;
		}

		public float getValue() {
			return value;
		}

		/**
		 * Appends " x" to the multiplier, so DOUBLESPEED yields "2.0 x".
		 */
		public String toSting() {
			return Float.toString(value) + " x";
		}

	}

	public enum ResolutionOption {
		LOWRESOLUTION("저화질"), MIDRESOLUTION("중화질"), HIGHRESOLUTION("고화질");

		private final String value;

		ResolutionOption(String value) {
			this.value = value;
		}

		public String toSting() {
			return value;
		}
	}
}
