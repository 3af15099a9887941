// Stand-in for the ExoPlayer v1 demo (com.google.android.exoplayer.demo.player.HlsRendererBuilder):
// builds nothing, as ExoPlayer is not part of this build.
package com.google.android.exoplayer.demo.player;

import android.content.Context;

import com.google.android.exoplayer.audio.AudioCapabilities;

public class HlsRendererBuilder implements DemoPlayer.RendererBuilder {
	public HlsRendererBuilder(Context context, String userAgent, AudioCapabilities audioCapabilities) {
	}
}
