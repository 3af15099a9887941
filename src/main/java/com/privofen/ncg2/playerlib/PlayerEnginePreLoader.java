package com.privofen.ncg2.playerlib;

import android.app.Activity;
import android.util.Log;

/** Loads the NexPlayer engine's native library once. */
class PlayerEnginePreLoader {
	private static boolean sLoaded = false;

	static boolean isLoaded() {
		return sLoaded;
	}

	static void Load(String dataDir, Activity activity, int codecMode) {
		try {
			System.loadLibrary("nexplayerengine");
			sLoaded = true;
		} catch (UnsatisfiedLinkError e) {
			Log.w("PlayerEnginePreLoader", "NexPlayer engine not loaded (codec mode " + codecMode + "): " + e.getMessage());
		}
	}

	/** Nothing is copied out of the APK by Load, so there is nothing to delete. */
	static void deleteAPKAsset(Activity activity) {
	}
}
