// Stand-in for CodeN nPlayer Plus (com.coden.nplayerplus.NPlayerView): the engine's video view with its
// player and licence check. The engine is not part of this build: the view shows nothing.
package com.coden.nplayerplus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.coden.nplayerplus.process.NMediaPlayer;

public class NPlayerView extends View {
	public static class Authenticator {
		public void init_data(Context context, String apiKey, String domain, String option) {
		}
	}

	public NMediaPlayer NMediaPlayer = new NMediaPlayer();
	public Authenticator Auth = new Authenticator();

	public NPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
