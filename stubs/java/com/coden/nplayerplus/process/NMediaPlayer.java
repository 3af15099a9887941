// Stand-in for CodeN nPlayer Plus (com.coden.nplayerplus.process.NMediaPlayer): the engine is not part of
// this build, so prepareAsync reports ERROR_NOTIFY_UNSUPPORTED and nothing ever plays (times and sizes 0).
package com.coden.nplayerplus.process;

import com.coden.nplayerplus.define.PLAYER_ENUM;
import com.coden.nplayerplus.define.PLAYER_NOTIFY_VALUE;
import com.coden.nplayerplus.outinterface.OnPreparedListener;
import com.coden.nplayerplus.outinterface.PlayerListener;

public class NMediaPlayer {
	private PlayerListener mPlayerListener;
	private String mPath;

	public void setPlayerListener(PlayerListener listener) {
		mPlayerListener = listener;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
	}

	public void setCodecMode(PLAYER_ENUM.E_DECODER_MODE decoder, PLAYER_ENUM.E_RENDERER_MODE renderer) {
	}

	public void setSpeedRange(float min, float max) {
	}

	public void setMediaPath(String path, boolean isVod) {
		mPath = path;
	}

	public void prepareAsync() {
		if (mPlayerListener != null)
			mPlayerListener.onPlayErrorNotify(PLAYER_NOTIFY_VALUE.E_ERROR_NOTIFY.ERROR_NOTIFY_UNSUPPORTED, "nPlayer engine not available: " + mPath);
	}

	public void start() {
	}

	public void stop() {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void reset() {
		mPath = null;
	}

	public void setMediaStartTime(int seconds) {
	}

	public void seekTo(int seconds) {
	}

	public int getVideoWidth() {
		return 0;
	}

	public int getVideoHeight() {
		return 0;
	}

	public float getMediaCurrentTime() {
		return 0;
	}

	public float getMediaDuration() {
		return 0;
	}

	public void setVideoScreenModeChange(PLAYER_ENUM.E_VIDEO_SCREEN_MODE mode) {
	}

	public void speedChange(float speed) {
	}
}
