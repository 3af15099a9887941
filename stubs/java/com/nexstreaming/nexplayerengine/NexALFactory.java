// Stand-in for NexPlayer SDK (com.nexstreaming.nexplayerengine.NexALFactory): the engine's codec layer.
// The engine is not part of this build, so init answers false (the app then reports that NexPlayer
// could not be initialized).
package com.nexstreaming.nexplayerengine;

import android.content.Context;

public class NexALFactory {
	public boolean init(Context context, String deviceModel, int renderMode, int logLevel, int colorFormat) {
		return false;
	}

	public void release() {
	}
}
