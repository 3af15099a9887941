/*
 * VideoView that applies a remembered volume, and the speed from ProperyUtil.getPlayerSpeed, to
 * each MediaPlayer it prepares. Its own prepared listener captures the player and then forwards to
 * the listener a caller set.
 */
package com.lorralio.imba.common.LorralioMediaPlayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.lorralio.imba.common.ProperyUtil;

/**
 * VideoView that keeps a volume (0..1) and plays at the speed stored with ProperyUtil.setPlayerSpeed.
 */
public class LorralioMediaView extends VideoView {
	private Uri mUri;
	private MediaPlayer mPlayer;
	private float mVolume = 1f;
	private MediaPlayer.OnPreparedListener mPreparedListener;

	public LorralioMediaView(Context context) {
		this(context, null);
	}

	public LorralioMediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This internal listener fills the superclass slot, so listeners from callers are kept in
		// mPreparedListener and called from here after the volume is set.
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mPlayer = mp;
				setVolume(mVolume);
				if (mPreparedListener != null)
					mPreparedListener.onPrepared(mp);
				// Speed is applied after this callback returns, so playback started during it
				// already counts as playing.
				post(new Runnable() {
					public void run() {
						applySpeed();
					}
				});
			}
		});
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mPreparedListener = l;
	}

	@Override
	public void setVideoURI(Uri uri) {
		mUri = uri;
		// The new source gets a new player when it is prepared, and until then volume changes are
		// only stored.
		mPlayer = null;
		super.setVideoURI(uri);
	}

	public Uri getmUri() {
		return mUri;
	}

	public float getVolume() {
		return mVolume;
	}

	public void setVolume(float volume) {
		// The volume is clamped to 0..1: 1.5 becomes 1 and -0.2 becomes 0.
		mVolume = Math.max(0f, Math.min(1f, volume));
		try {
			if (mPlayer != null)
				mPlayer.setVolume(mVolume, mVolume);
		} catch (IllegalStateException e) {
			mPlayer = null;
		}
	}

	@Override
	public void start() {
		super.start();
		applySpeed();
	}

	private void applySpeed() {
		if (mPlayer == null || Build.VERSION.SDK_INT < 23 || !isPlaying())
			return;
		try {
			mPlayer.setPlaybackParams(mPlayer.getPlaybackParams().setSpeed(ProperyUtil.getPlayerSpeed()));
		} catch (RuntimeException e) {
		}
	}
}
