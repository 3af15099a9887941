package com.lorralio.imba.common;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/*
 * JavaSystemProperty 설정 값 차후 개선 되어야함...
 * */
public class ProperyUtil {
	private static String Tag = "com.lorralio.imba.common.ProperyUtil";
	// CONST
	private static final String PLAYER_SPEED = "player_speed";
	private static final String PLAYER_VOLUME = "player_volume";

	public static enum eType {
		String,
		Float,
		Integer,
		Double
	}

	/**
	 * Values are kept as JVM system properties, so they last only while this process runs and are
	 * lost on restart.
	 */
	public static void set(String key, String value) {
		System.setProperty(key, value);
	}

	public static void set(String key, float value) {
		System.setProperty(key, Float.toString(value));
	}

	public static String getString(String key) {
		return System.getProperty(key);
	}

	// ------------------------------------------------
	// IMBA Specific Property .
	// ------------------------------------------------

	public static void setPlayerSpeed(float speed) {
		ProperyUtil.set(PLAYER_SPEED, speed);
	}

	public static float getPlayerSpeed() {
		Log.e(Tag,"getPlayerSpeed()"+ System.getProperty(PLAYER_SPEED+"", "1.0"));
		// An unset speed falls back to "1.0"; a stored value that is not a number makes parseFloat
		// throw NumberFormatException.
		return Float.parseFloat(System.getProperty(PLAYER_SPEED, "1.0"));
	}

	public static float getPlayerVolume(Context context) {
		Log.e(Tag,"getPlayerVolume()"+ System.getProperty(PLAYER_VOLUME));
		float fVolume;
		String strTmpVolume = System.getProperty(PLAYER_VOLUME, null);
		// Nothing is stored yet, so the music stream volume is read from AudioManager as a share of
		// its maximum; later calls in this process read the stored value instead.
		if (strTmpVolume == null) {
			// from Default volume..
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			fVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Save default value..
			ProperyUtil.setPlayerVolume(fVolume);
		} else {
			fVolume = Float.parseFloat(strTmpVolume);
		}
		return fVolume;
	}

	public static void setPlayerVolume(float volume) {
		Log.e(Tag,"setPlayerVolume()"+ System.getProperty(PLAYER_VOLUME));
		ProperyUtil.set(PLAYER_VOLUME, Float.toString(volume));
	}
}
