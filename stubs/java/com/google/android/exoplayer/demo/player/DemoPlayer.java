// Stand-in for the ExoPlayer v1 demo player (com.google.android.exoplayer.demo.player.DemoPlayer, the
// app's copy with prepare(Uri)): ExoPlayer is not part of this build, so prepare reports to the
// listeners that playback is not supported and the player never plays.
package com.google.android.exoplayer.demo.player;

import android.net.Uri;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public class DemoPlayer {
	public interface RendererBuilder {
	}

	public interface Listener {
		void onStateChanged(boolean playWhenReady, int playbackState);

		void onError(Exception e);

		void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
	}

	public interface InfoListener {
	}

	public interface InternalErrorListener {
	}

	public static class PlayerControl {
		public boolean isPlaying() {
			return false;
		}

		public void pause() {
		}

		public void start() {
		}
	}

	private final List<Listener> mListeners = new ArrayList<Listener>();
	private final PlayerControl mPlayerControl = new PlayerControl();

	public DemoPlayer(RendererBuilder rendererBuilder) {
	}

	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	public void setInfoListener(InfoListener listener) {
	}

	public void setInternalErrorListener(InternalErrorListener listener) {
	}

	public void prepare(Uri uri) {
		for (Listener l : new ArrayList<Listener>(mListeners))
			l.onError(new UnsupportedOperationException("ExoPlayer is not available: cannot play " + uri));
	}

	public PlayerControl getPlayerControl() {
		return mPlayerControl;
	}

	public long getCurrentPosition() {
		return 0;
	}

	public long getDuration() {
		return 0;
	}

	public void seekTo(long positionMs) {
	}

	public void setSurface(Surface surface) {
	}

	public void blockingClearSurface() {
	}

	public void setBackgrounded(boolean backgrounded) {
	}

	public void release() {
		mListeners.clear();
	}
}
