/*
 * Plays media through Android's MediaPlayer. NCG and HLS sources are routed through the agent's
 * local web server so the platform player reads a loopback URL, while plain HTTP URLs and local
 * files with no size given go to the player directly. init must run first: it builds a SurfaceView
 * inside the player layout, makes this object every MediaPlayer listener, and lets the surface
 * callback attach the display once the surface exists. The setDataSource variants classify the
 * source, fill mContentType and mPlayType and hand a URL or file descriptor to the player; then
 * come prepareAsync, the transport calls and the listener callbacks. reset and release clear
 * registered server URLs and close any descriptor stream opened for non-DRM files.
 */
package com.privofen.ncg2.playerlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2LocalWebServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidParameterException;

class Ncg2PlayerNative extends Ncg2Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener {
	private static final String TAG = "Ncg2PlayerNative";

	/**
	 * Created with the object, so one player instance serves this wrapper for its whole life; once
	 * release calls MediaPlayer.release it cannot be used again.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();

	private static final boolean ENABLE_LOG = true;

	/**
	 * True only when the content checker classified the last URL-based source as NCG; prepareAsync
	 * reads it to choose asynchronous preparation.
	 */
	protected boolean mIsNCGFile = false;

	protected SurfaceView mSurfaceView = null;

	protected SurfaceHolder mSurfaceHoder = null;

	protected boolean m_surfaceCreated = false;

	/**
	 * URL actually given to the player by the URL-based setDataSource; release compares it with
	 * mSetDataSourcePath to tell whether a non-DRM source was registered with the local server.
	 */
	private String mLocalUrlToPlay = "";

	/**
	 * Cleared by both the URL and HLS paths; prepareAsync reads it as one reason to prepare
	 * asynchronously.
	 */
	private boolean mSetDataSourceWithDnp;

	/**
	 * Set only in onPrepared and cleared by reset and release; getDuration returns 0 while it is
	 * false instead of querying an unprepared player.
	 */
	private boolean mIsMediaPlayerPrepared;

	/**
	 * Must stay open while the player reads from its descriptor; reset and release close it and
	 * set it to null.
	 */
	private FileInputStream mFisForNonDrmContents;

	/**
	 * Written by surfaceCreated with the surface frame size and overwritten by setDisplayMode with
	 * the default display size.
	 */
	private int mScreenHeight;
	private int mScreenWidth;

	/**
	 * Chosen as a side effect of setDataSourceHLS and setReadyForNcgPlayback.
	 */
	private ContentPlayType mPlayType;

	/**
	 * Gated by the constant ENABLE_LOG; several methods call Log.d directly and bypass this
	 * switch.
	 */
	private void logMessage(String message) {
		if (ENABLE_LOG) {
			Log.d(TAG, message);
		}
	}

	public Ncg2PlayerNative(Activity activity, FrameLayout mainLayout, String webServerRootDir) {
		super(activity, mainLayout, webServerRootDir);
	}

	@Override
	public void init() {
		// Delegates with no client surface callback; the three-argument init does not read
		// contentFormat.
		init(null, ContentFormatType.TYPE_UNKNOWN);
	}

	@Override
	public void init(SurfaceHolder.Callback surfaceViewCallback) {
		init(surfaceViewCallback, ContentFormatType.TYPE_UNKNOWN);
	}

	@Override
	@SuppressLint("NewApi")
	public void init(SurfaceHolder.Callback surfaceViewCallback, ContentFormatType contentFormat) {
		logMessage("init()");
		this.mSurfaceViewCallbackNotify = surfaceViewCallback;

		// Turns off the local server's multiple-connection detection before any playback URL is
		// registered with it.
		mNcgAgent.getLocalWebServer().setEnableMultipleConnectDetection(false);
		mSurfaceView = new SurfaceView(mActivity);
		// setSecure exists from API 17, so older devices skip it; mIsSecureSurfaceView must be set
		// through setSecure before init to take effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mSurfaceView.setSecure(mIsSecureSurfaceView);
		}
		mPlayerRelativeLayout.addView(mSurfaceView);

		mSurfaceHoder = mSurfaceView.getHolder();
		// The internal callback attaches the display and then forwards each event to
		// mSurfaceViewCallbackNotify.
		mSurfaceHoder.addCallback(mSurfaceViewCallback);
		mSurfaceHoder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // deprecated
														  // setting, but Here
														  // ok..
		mSurfaceHoder.setKeepScreenOn(true);

		// Listeners are registered before any data source is set so preparation, error and size
		// events reach this object.
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnSeekCompleteListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnVideoSizeChangedListener(this);
		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// The surface callbacks ignore every event until this flag is true.
		mIsInitialized = true;
	}

	@Override
	public void setDataSourceHLS(String url, int pauseTimeout) throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception {
		// Sets the HLS types directly without running the content checker and clears mIsNCGFile,
		// so prepareAsync relies on the http prefix of the URL.
		mContentType = ContentType.HLS;
		mPlayType = ContentPlayType.HLS;

		mSetDataSourcePath = url;
		mIsNCGFile = false;
		setHLSContentWithoutChecking(mSetDataSourcePath);
	}

	@Override
	public void setDataSource(String filePath, boolean useFileDescriptor) throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception {
		if (filePath == null || filePath.length() == 0) {
			throw new InvalidParameterException();
		}

		mSetDataSourcePath = filePath;

		// The NCG branch goes through the URL path with an empty cookie and size 0, so the checker
		// reclassifies it and a local NCG file is served by the local server with play type Local.
		if (mNcgAgent.isNcgContent(filePath)) {
			// NCG Content
			mContentType = ContentType.NCG;

			setDataSource(filePath);
		} else {
			// None NCG Content
			mContentType = ContentType.NONE_NCG_DRM;

			// The descriptor stays valid only while its stream is open, so the stream is kept in a
			// field until reset or release.
			if (useFileDescriptor) {
				File nonDrmFile = new File(filePath);
				mFisForNonDrmContents = new FileInputStream(nonDrmFile);
				mMediaPlayer.setDataSource(mFisForNonDrmContents.getFD());
			} else {
				mMediaPlayer.setDataSource(filePath);
			}
		}
	}

	@Override
	public void setDataSource(String urlPath, String httpCookie, long totalFileSize) throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception {

		logMessage("setDataSource()");

		if (urlPath == null || urlPath.length() == 0) {
			throw new InvalidParameterException();
		}

		mSetDataSourcePath = urlPath;
		mIsNCGFile = false;
		mSetDataSourceWithDnp = false;

		/******************************************************
		 * Content Type Check
		 ******************************************************/
		ContentTypeChecker cc = new ContentTypeChecker(mNcgAgent, mSetDataSourcePath);
		// The checker's result drives both prepareAsync, through mIsNCGFile, and the routing in
		// setReadyForNcgPlayback, which needs mContentType set first.
		mContentType = cc.getContentType();
		mIsNCGFile = mContentType == ContentType.NCG;
		/******************************************************
		 ******************************************************/
		mLocalUrlToPlay = setReadyForNcgPlayback(mSetDataSourcePath, httpCookie, totalFileSize);
		logMessage("mLocalUrlToPlay : " + mLocalUrlToPlay);

		// This is the loopback URL for NCG, HLS and sized local non-DRM sources, and otherwise the
		// original path unchanged.
		mMediaPlayer.setDataSource(mLocalUrlToPlay);
	}

	@Override
	public void setDataSource(String urlPath, String httpCookie, long totalFileSize, String customCookie) throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception {
		// The cookie is stored on the shared local server before the URL is registered, so it is
		// in place for the requests that server handles.
		mNcgAgent.getLocalWebServer().setCustomCookie(customCookie);
		setDataSource(urlPath, httpCookie, totalFileSize);
	}

	private void setHLSContentWithoutChecking(String m3u8obj) throws Ncg2Exception, IllegalArgumentException, IllegalStateException, IOException {

		Ncg2LocalWebServer localWebServer = null;
		//
		mSetDataSourceWithDnp = false;

		String startPoint = "http://127.0.0.1";
		boolean startWith = m3u8obj.startsWith(startPoint);

		if (startWith == false) {
			localWebServer = mNcgAgent.getLocalWebServer();
			m3u8obj = localWebServer.addHttpLiveStreamUrlForPlaybackWithoutChecking(m3u8obj);

			if (m3u8obj == null || m3u8obj.length() == 0) {
				throw new Ncg2Exception("addHttpLiveStreamUrlForPlaybackWithoutChecking() Failed! URL : [" + m3u8obj + "]");
			}
		}
		mMediaPlayer.setDataSource(m3u8obj);
	}

	/**
	 * Returns the URL for the player and sets mPlayType as a side effect. For example, an NCG
	 * "http..." URL becomes a progressive-download URL; a non-DRM "http..." URL is returned
	 * unchanged with HttpNoneDRM; a non-DRM local path with size 5000 is served by the server as
	 * HttpNoneDRM; with size 0 it is returned unchanged as LocalNoneDRM.
	 */
	private String setReadyForNcgPlayback(String url, String httpCookie, long totalFileSize) throws Ncg2Exception, IOException {

		Log.d(TAG, "setReadyForNcgPlayback() url : " + url);
		if (url == null || url.length() == 0) {
			throw new InvalidParameterException();
		}

		// Lower-casing makes the prefix test case-insensitive, and it matches "https" as well.
		boolean isHttpUrl = url.toLowerCase().startsWith("http");

		Ncg2LocalWebServer localWebServer = mNcgAgent.getLocalWebServer();

		String retUrl = url;
		// The switch has no default, so any other content type returns the url unchanged and
		// leaves mPlayType as it was; a null mContentType throws NullPointerException here.
		switch (mContentType) {
		/**
		 * NCG has an urls, http and local.
		 */
		case NCG:
			if (isHttpUrl) {
				mPlayType = ContentPlayType.ProgressiveDownload;
				retUrl = localWebServer.addProgressiveDownloadUrlForPlayback(url);
			} else {
				// With a nonzero total size the file is registered the same way, but mPlayType
				// keeps its previous value.
				if (totalFileSize != 0) {
					retUrl = localWebServer.addLocalFilePathForPlayback(url, httpCookie, totalFileSize);
				} else {
					mPlayType = ContentPlayType.Local;
					retUrl = localWebServer.addLocalFilePathForPlayback(url, httpCookie, totalFileSize);
				}
			}

			break;
		/**
		 * Normal contents, urls, http and local.
		 */
		case NONE_NCG_DRM:
			if (isHttpUrl) {
				mPlayType = ContentPlayType.HttpNoneDRM;
			} else {
				if (totalFileSize != 0) {
					retUrl = localWebServer.addLocalFilePathForPlayback(url, httpCookie, totalFileSize);
					mPlayType = ContentPlayType.HttpNoneDRM;
				} else {
					mPlayType = ContentPlayType.LocalNoneDRM;
				}
			}
			break;
		// Same loopback test as setHLSContentWithoutChecking, but this branch registers through
		// the checking variant of the server call.
		case HLS:
			mPlayType = ContentPlayType.HLS;

			boolean startWith = url.startsWith("http://127.0.0.1");
			String m3u8obj;

			if (startWith == true) {
				m3u8obj = url;
			} else {
				m3u8obj = localWebServer.addHttpLiveStreamUrlForPlayback(url);
			}

			if (m3u8obj == null || m3u8obj.equals("")) {
				throw new Ncg2Exception("NCG_HLS_SetM3U8URL() Failed! URL : [" + url + "]");
			}
			retUrl = m3u8obj;
			break;
		}
		return retUrl;
	}

	@Override
	public void setDataSource(String filePath) throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception {
		setDataSource(filePath, "", 0);
	}

	@Override
	public void prepareAsync() throws IllegalStateException, Ncg2Exception, IOException {
		logMessage("prepareAsync()");
		// NCG sources, http URLs and the Dnp flag take asynchronous preparation; any other local
		// path is prepared synchronously on the calling thread.
		if (mIsNCGFile) {
			mMediaPlayer.prepareAsync();
		} else if (mSetDataSourceWithDnp || mSetDataSourcePath.toLowerCase().startsWith("http")) {
			mMediaPlayer.prepareAsync();
		} else {
			mMediaPlayer.prepare();
		}
	}

	@Override
	public void seek(int msec) {
		logMessage("seek()");
		mMediaPlayer.seekTo(msec);
	}

	@Override
	public void pause() throws IllegalStateException {
		logMessage("pause()");
		mMediaPlayer.pause();
	}

	@Override
	public void suspend() throws Ncg2Exception {
		// Suspending only pauses the player, and resume simply calls start.
		logMessage("pause()");
		mMediaPlayer.pause();
	}

	@Override
	public void start() throws IllegalStateException {
		logMessage("start()");
		mMediaPlayer.start();
	}

	@Override
	public void stop() throws IllegalStateException {
		logMessage("stop()");
		mMediaPlayer.stop();
	}

	@Override
	public void resume() {
		logMessage("resume()");
		start();
	}

	@Override
	public void reset() {
		logMessage("reset()");

		// Skipped entirely after onError has set the error status, or before init; otherwise
		// server URLs are cleared, except for non-DRM content, before the player is reset and the
		// descriptor stream is closed.
		if (!mIsErrorStatus && mIsInitialized) {
			mIsReadyToPlay = false;
			mIsMediaPlayerPrepared = false;
			Ncg2LocalWebServer localWebServer = mNcgAgent.getLocalWebServer();

			if (mContentType != ContentType.NONE_NCG_DRM) {
				localWebServer.clearPlaybackUrls();
			}
			mMediaPlayer.reset();

			if (mFisForNonDrmContents != null) {
				try {
					mFisForNonDrmContents.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mFisForNonDrmContents = null;
			}
		}
	}

	@Override
	public void release() {
		logMessage("release()");

		mIsReadyToPlay = false;
		mIsMediaPlayerPrepared = false;
		// Stop and reset run only while playing, and their exceptions are just printed so that
		// release is still reached; the finally block does the view and server cleanup even if
		// release throws.
		try {
			try {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					mMediaPlayer.reset();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mMediaPlayer.release();
		} finally {
			Ncg2LocalWebServer localWebServer = mNcgAgent.getLocalWebServer();
			// Clears server URLs for NCG or HLS content, or when a non-DRM source was served
			// through the server; for example, a local path with size 5000 gets a loopback URL
			// that differs from the original path.
			if (mContentType != ContentType.NONE_NCG_DRM || (mLocalUrlToPlay != null && !mLocalUrlToPlay.equals(mSetDataSourcePath))) {
				localWebServer.clearPlaybackUrls();
			}

			mIsInitialized = false;

			mSurfaceViewCallbackNotify = null;

			// Detaches the surface view and the player layout and unregisters the internal
			// callback, so surface events stop arriving.
			if (mSurfaceView != null && mSurfaceHoder != null) {
				mPlayerRelativeLayout.removeView(mSurfaceView);
				mPlayerArea.removeView(mPlayerRelativeLayout);
				mSurfaceHoder.removeCallback(mSurfaceViewCallback);
				mSurfaceView = null;
				mSurfaceHoder = null;
			}

			if (mFisForNonDrmContents != null) {
				try {
					mFisForNonDrmContents.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mFisForNonDrmContents = null;
			}
		}
	}

	@Override
	public int getVideoWidth() {
		logMessage("getVideoWidth()");
		return mMediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		logMessage("getVideoHeight()");
		return mMediaPlayer.getVideoHeight();
	}

	@Override
	public int getCurrentPosition() {
		logMessage("getCurrentPosition()");
		return mMediaPlayer.getCurrentPosition();
	}

	@Override
	public boolean isPlaying() {
		logMessage("isPlaying()");
		return mMediaPlayer.isPlaying();
	}

	@Override
	public boolean isHWCodec() {
		// Decoding is left to the platform player, so this reports a hardware codec
		// unconditionally.
		return true;
	}

	@Override
	public void setFullScreen(boolean full) {
		logMessage("setFullScreen()");
		mIsFullscreen = full;
		if (full) {
			// true maps to FullScreenWithKeepRatio and false to OriginalContentSize.
			setDisplayMode(DisplayMode.FullScreenWithKeepRatio);
		} else {
			setDisplayMode(DisplayMode.OriginalContentSize);
		}
	}

	@Override
	public int setPlaybackSpeed(int playSpeedInNot) {
		// The speed is applied through the reflection helper, and the method returns -1 whatever
		// that helper did.
		Ncg2PlayerSpeedReflection playSpeedReflection = Ncg2PlayerSpeedReflection.getInstance();
		playSpeedReflection.setPlaybackSpeed(mMediaPlayer, playSpeedInNot);
		return -1;
	}

	@Deprecated
	@Override
	public int playSpeedControl(int playSpeedInNot) {
		return setPlaybackSpeed(playSpeedInNot);
	}

	@Override
	public void setEarComfortSoundEffect(boolean soundEffectOnOrNot) {
	}

	@Deprecated
	@Override
	public void earComfort(boolean earComfortOnOrNot) {
		setEarComfortSoundEffect(earComfortOnOrNot);
	}

	/**
	 * Finds the scale in 0.01 steps: it grows until both sides reach the area, then shrinks until
	 * both fit. For a 640x360 video in a 1280x720 area the scale ends near 2.0, giving about
	 * 1280x720.
	 */
	private void setVideoLayout(int areaWidth, int areaHeight) {
		logMessage("setVideoLayout()");
		int videoWidth = mMediaPlayer.getVideoWidth();
		int videoHeight = mMediaPlayer.getVideoHeight();
		// A zero dimension returns before the loops, so nothing is laid out until the video size
		// is known.
		if (videoWidth == 0.0 || videoHeight == 0.0) {
			return;
		}
		Log.d(TAG, String.format("setVideoLayout videoW=%d videoH=%d", videoWidth, videoHeight));

		float scale = 1.0f;
		float increment = 0.01f;
		int adjustVideoWidth = videoWidth;
		int adjustVideoHeight = videoHeight;

		// grow the scale until the video covers the area, then shrink it until it fits inside
		while ((int) (adjustVideoWidth * scale) < areaWidth) {
			scale += increment;
		}
		while ((int) (adjustVideoHeight * scale) < areaHeight) {
			scale += increment;
		}

		while ((int) (adjustVideoWidth * scale) > areaWidth) {
			scale -= increment;
		}
		while ((int) (adjustVideoHeight * scale) > areaHeight) {
			scale -= increment;
		}
		Log.d(TAG, String.format("setVideoLayout AreaW=%d AreaH=%d", areaWidth, areaHeight));
		adjustVideoWidth = (int) (adjustVideoWidth * scale);
		adjustVideoHeight = (int) (adjustVideoHeight * scale);
		Log.d(TAG, String.format("setVideoLayout AreaW=%d AreaH=%d", adjustVideoWidth, adjustVideoHeight));

		// The cast holds because the view was added to mPlayerRelativeLayout in init.
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl.width = adjustVideoWidth;
		rl.height = adjustVideoHeight;
		mSurfaceView.setLayoutParams(rl);
		mSurfaceView.setVisibility(View.VISIBLE);
		mSurfaceHoder.setFixedSize(adjustVideoWidth, adjustVideoHeight);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		logMessage("onPrepared()");
		// The layout is applied first, and the prepared flag is set before the listener runs so
		// getDuration called from the listener returns the real duration.
		mIsReadyToPlay = true;
		setVideoLayout(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());

		mMediaPlayer.setScreenOnWhilePlaying(true);

		mIsMediaPlayerPrepared = true;

		if (mNcgPlayerListener.mPreparedListener != null) {
			mNcgPlayerListener.mPreparedListener.onPrepared(this);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		logMessage("onError()");
		// The error flag makes later reset calls do nothing; the returned value tells MediaPlayer
		// whether the error was handled, and false makes it also call onCompletion.
		mIsErrorStatus = true;
		return callOnError(this, what, extra);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		logMessage("onSeekComplete()");
		if (mNcgPlayerListener.mSeekCompleteListener != null) {
			mNcgPlayerListener.mSeekCompleteListener.onSeekComplete(this);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		logMessage("onCompletion()");

		if (mNcgPlayerListener.mCompletionListener != null) {
			mNcgPlayerListener.mCompletionListener.onCompletion(this);
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		logMessage("onVideoSizeChanged()");
		if (mNcgPlayerListener.mVideoSizeChangedListener != null) {
			mNcgPlayerListener.mVideoSizeChangedListener.onVideoSizeChanged(this, width, height);
		}

		// The cached size lets setDisplayMode skip querying the player, and re-applying the last
		// mode makes the layout follow the new size.
		mVideoWidth = width;
		mVideoHeight = height;

		Log.d(TAG, String.format("[onVideoSizeChanged] video size changed, mVideoWidth =%d mVideoHeight=%d", mVideoWidth, mVideoHeight));

		if (mLastDisplayMode != null) {
			setDisplayMode(mLastDisplayMode);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		logMessage("onBufferingUpdate()");
		if (mNcgPlayerListener.mBufferingUpdateListener != null) {
			mNcgPlayerListener.mBufferingUpdateListener.onBufferingUpdate(this, percent);
		}
	}

	@Override
	public int getDuration() {
		logMessage("getDuration()");
		if (!mIsMediaPlayerPrepared) {
			return 0;
		}
		return mMediaPlayer.getDuration();
	}

	/**
	 * Client callback set by init; it is forwarded each surface event after internal handling and
	 * is cleared by release.
	 */
	SurfaceHolder.Callback mSurfaceViewCallbackNotify;

	/**
	 * Registered on the holder in init and removed in release.
	 */
	SurfaceHolder.Callback mSurfaceViewCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (!mIsInitialized) {
				return;
			}
			logMessage("surfaceCreated()");
			Rect r = holder.getSurfaceFrame();
			mSurfaceWidth = r.width();
			mSurfaceHeight = r.height();

			// The surface frame serves as the screen size until setDisplayMode replaces it with
			// the display size.
			mScreenWidth = mSurfaceWidth;
			mScreenHeight = mSurfaceHeight;

			mSurfaceHoder = holder;
			// Audio-only playback never attaches the surface to the player.
			if (!mIsAudioPlayer) {
				mMediaPlayer.setDisplay(mSurfaceHoder);
			}
			m_surfaceCreated = true;

			if (mSurfaceViewCallbackNotify != null) {
				mSurfaceViewCallbackNotify.surfaceCreated(holder);
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (!mIsInitialized) {
				return;
			}
			logMessage("surfaceChanged()");
			// Only records the new size; the layout is not recomputed here.
			mSurfaceWidth = width;
			mSurfaceHeight = height;

			if (mSurfaceViewCallbackNotify != null) {
				mSurfaceViewCallbackNotify.surfaceChanged(holder, format, width, height);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (!mIsInitialized) {
				return;
			}
			logMessage("surfaceDestroyed()");
			// Only clears the created flag and keeps the holder; the display is not detached from
			// the player.
			m_surfaceCreated = false;
			mSurfaceHoder = holder;

			if (mSurfaceViewCallbackNotify != null) {
				mSurfaceViewCallbackNotify.surfaceDestroyed(holder);
			}
		}
	};

	/**
	 * Accepted and ignored by this player.
	 */
	@Override
	public void setSwCodecMode(boolean on) {
	}

	@Override
	public void setMediaStartTime(int mediaTimeMSec) throws Ncg2Exception {
	}

	@Override
	public void setReBufferingTimeForHLS(int reBufferingTimeMSec) {
	}

	@Override
	public void setDisplayMode(DisplayMode displayMode) {
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		// Uses the default display size, not the surface size, as the area to fit.
		mScreenWidth = wm.getDefaultDisplay().getWidth();
		mScreenHeight = wm.getDefaultDisplay().getHeight();

		Log.d(TAG, String.format("[setDisplayMode] getDefaultDisplay screenWidth=%d screenHeight=%d", mScreenWidth, mScreenHeight));
		Log.d(TAG, String.format("[setDisplayMode] displayMode=%s", displayMode));

		mLastDisplayMode = displayMode;

		// Prefers the size cached by onVideoSizeChanged, then the player's size, then the screen
		// size, which gives a scale of 1.
		if (mVideoWidth == 0 || mVideoHeight == 0) {
			mVideoWidth = getVideoWidth();
			mVideoHeight = getVideoHeight();

			// fall back to the screen size when the video size is still unknown
			if (mVideoWidth == 0 || mVideoHeight == 0) {
				mVideoWidth = mScreenWidth;
				mVideoHeight = mScreenHeight;
			}
		}

		Log.d(TAG, String.format("[setDisplayMode] getVideoSize videoWidth=%d videoWidth=%d", mVideoWidth, mVideoHeight));

		// The smaller ratio keeps the whole frame on screen. For example, a 1920x1080 screen and a
		// 3840x2160 video give scale 0.5, so FullScreenWithKeepRatio and
		// OriginalContentSizeButNotExceed both yield 1920x1080; a 1280x720 video gives 1.5, so the
		// second mode keeps 1280x720.
		float scale = Math.min(((float) mScreenWidth / (float) mVideoWidth), ((float) mScreenHeight / (float) mVideoHeight));

		Log.d(TAG, String.format("[setDisplayMode] scale =%f", scale));

		int width = 0;
		int height = 0;
		switch (displayMode) {
		case OriginalContentSize:
			mIsFullscreen = false;
			width = mVideoWidth;
			height = mVideoHeight;

			break;

		case OriginalContentSizeButNotExceed:
			mIsFullscreen = false;
			if (scale < 1.0f) {
				width = (int) (mVideoWidth * scale);
				height = (int) (mVideoHeight * scale);
			} else {
				width = mVideoWidth;
				height = mVideoHeight;
			}
			break;

		case FullScreenWithKeepRatio:
			mIsFullscreen = true;
			width = (int) (mVideoWidth * scale);
			height = (int) (mVideoHeight * scale);
			break;

		case FitToScreen:
			mIsFullscreen = true;
			width = mScreenWidth;
			height = mScreenHeight;
			break;

		default:
			new RuntimeException("Unrecognized DisplayMode : " + displayMode);
			break;
		}

		// The surface view is centred in its parent, and the holder's buffer size is fixed to the
		// same dimensions.
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl.width = width;
		rl.height = height;

		Log.d(TAG, String.format("[setDisplayMode] rl.width=%d rl.height=%d", rl.width, rl.height));

		mSurfaceView.setLayoutParams(rl);
		mSurfaceView.setVisibility(View.VISIBLE);
		mSurfaceHoder.setFixedSize(width, height);

		Log.d(TAG, String.format("[setDisplayMode] display width=%d height=%d", width, height));
	}

	@Override
	public void setSecure(boolean secure) {
		// Only stored; init reads it, so it applies to the next surface created.
		mIsSecureSurfaceView = secure;
	}
}
