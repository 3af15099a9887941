package com.privofen.ncg2.playerlib;

import android.media.MediaPlayer;
import android.util.Log;

/** Sets MediaPlayer speed through PlaybackParams, looked up by reflection (API 23+). */
class Ncg2PlayerSpeedReflection {
	private static final Ncg2PlayerSpeedReflection sInstance = new Ncg2PlayerSpeedReflection();

	static Ncg2PlayerSpeedReflection getInstance() {
		return sInstance;
	}

	/** percent is an offset from normal speed: -50 gives 0.5x, 0 gives 1.0x, 100 gives 2.0x. */
	void setPlaybackSpeed(MediaPlayer mp, int percent) {
		try {
			Object params = MediaPlayer.class.getMethod("getPlaybackParams").invoke(mp);
			params = params.getClass().getMethod("setSpeed", float.class).invoke(params, 1.0f + percent / 100.0f);
			MediaPlayer.class.getMethod("setPlaybackParams", params.getClass()).invoke(mp, params);
		} catch (Exception e) {
			Log.w("Ncg2PlayerSpeed", "playback speed not set: " + e);
		}
	}
}
