// Stand-in for the ExoPlayer v1 demo (com.google.android.exoplayer.demo.player.ExtractorRendererBuilder):
// builds nothing, as ExoPlayer is not part of this build.
package com.google.android.exoplayer.demo.player;

import android.content.Context;

public class ExtractorRendererBuilder implements DemoPlayer.RendererBuilder {
	public ExtractorRendererBuilder(Context context, String userAgent) {
	}
}
