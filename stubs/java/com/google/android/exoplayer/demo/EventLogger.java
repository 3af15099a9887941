// Stand-in for the ExoPlayer v1 demo (com.google.android.exoplayer.demo.EventLogger): logs the demo
// player's events with the time since startSession.
package com.google.android.exoplayer.demo;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer.demo.player.DemoPlayer;

public class EventLogger implements DemoPlayer.Listener, DemoPlayer.InfoListener, DemoPlayer.InternalErrorListener {
	private static final String TAG = "EventLogger";
	private long mSessionStartMs;

	public void startSession() {
		mSessionStartMs = SystemClock.elapsedRealtime();
		Log.d(TAG, "start");
	}

	public void endSession() {
		Log.d(TAG, "end [" + time() + "]");
	}

	@Override
	public void onStateChanged(boolean playWhenReady, int state) {
		Log.d(TAG, "state [" + time() + ", " + playWhenReady + ", " + state + "]");
	}

	@Override
	public void onError(Exception e) {
		Log.e(TAG, "playerFailed [" + time() + "]", e);
	}

	@Override
	public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
		Log.d(TAG, "videoSizeChanged [" + width + ", " + height + ", " + pixelWidthHeightRatio + "]");
	}

	/**
	 * Raw milliseconds here, while the ExoPlayer demo's logger prints the session time in seconds
	 * with two decimals.
	 */
	private long time() {
		return SystemClock.elapsedRealtime() - mSessionStartMs;
	}
}
