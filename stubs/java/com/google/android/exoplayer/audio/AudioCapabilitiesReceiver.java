// Stand-in for ExoPlayer v1 (com.google.android.exoplayer.audio.AudioCapabilitiesReceiver): ExoPlayer is
// not part of this build, so no capabilities are ever reported to the listener.
package com.google.android.exoplayer.audio;

import android.content.Context;

public final class AudioCapabilitiesReceiver {
	public interface Listener {
		void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
	}

	public AudioCapabilitiesReceiver(Context context, Listener listener) {
	}

	public void register() {
	}

	public void unregister() {
	}
}
