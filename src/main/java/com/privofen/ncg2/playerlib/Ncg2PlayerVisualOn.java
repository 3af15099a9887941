/*
 * Wraps the VisualOn OSMP common player behind the Ncg2Player interface, rendering into a
 * SurfaceView added to the inherited relative layout. init() builds the surface, copies two asset
 * files into the app data directory, creates and configures the native player and registers an
 * event listener. A setDataSource overload then maps the source to a playable URL, often through
 * the NCG local web server, and opens it asynchronously on the UI thread. Readiness arrives later
 * as an open-finished event that sets mIsReadyToPlay and fires the prepared listener, which is why
 * prepareAsync does nothing. reset() and release() stop, close and destroy the native player and
 * clear URLs registered with the local web server.
 */
package com.privofen.ncg2.playerlib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2LocalWebServer;
import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOOSMPInitParam;
import com.visualon.OSMPPlayer.VOOSMPOpenParam;
import com.visualon.OSMPPlayer.VOOSMPType;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_PREFERENCE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_ZOOM_MODE;
import com.visualon.OSMPPlayerImpl.VOCommonPlayerImpl;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;

public class Ncg2PlayerVisualOn extends Ncg2Player {
	private static final String TAG = "VisualOnPlayer";

	/**
	 * Created in init(); most control methods skip their native call while it is still null.
	 */
	private VOCommonPlayer mVisualOnPlayer = null;
	/**
	 * Records how the source is served, chosen from content type, URL scheme and fpd offset.
	 */
	private ContentPlayType mPlayType;
	private SurfaceView mSurfaceView = null;
	private SurfaceHolder mSurfaceHolder = null;
	/**
	 * Caller's optional surface callback; mSurfaceViewCallback forwards each surface event to it
	 * after its own handling.
	 */
	Callback mSurfaceViewCallbackNotify;
	/**
	 * When true, open selects the software video decoder; playerOpen also sets it on API levels
	 * below 14, and isHWCodec reports its negation.
	 */
	private boolean mEnableSwCodec = false;
	/**
	 * Set and cleared by the surface callbacks as the surface is created and destroyed.
	 */
	protected boolean mIsSurfaceCreated = false;
	/**
	 * Both screen fields are refreshed from the default display on every setDisplayMode call.
	 */
	private int mScreenWidth = 0;///< display area 
	private int mScreenHeight = 0;///< display area
	/**
	 * Result of mapping the data source; passed to the native open and compared with
	 * mSetDataSourcePath in release to decide whether the local web server holds an entry.
	 */
	private String mLocalUrlToPlay = ""; // local url (connect to ncg local web server.)

	/**
	 * Package-private, so instances are built by code in this package; the base class receives the
	 * activity, player area and user agent.
	 */
	Ncg2PlayerVisualOn(Activity activity, FrameLayout layout, String userAgent) {
		super(activity, layout, userAgent);
	}

	@Override
	public boolean isHWCodec() {
		return !mEnableSwCodec;
	}

	/**
	 * Ear comfort, its sound effect and the HLS re-buffering time have no effect with this player;
	 * these overrides are empty.
	 */
	@Override
	@Deprecated
	public void earComfort(boolean activate) {
	}
	
	@Override
	public void setEarComfortSoundEffect(boolean enable) {
	}
	
	@Override
	public void setReBufferingTimeForHLS(int playerBufferingTimeInSeconds) {
	}

	@Override
	public void init() throws Ncg2Exception {
		init(null);
	}

	@Override
	public void init(Callback surfaceviewCB) throws Ncg2Exception {
		// The content format argument is accepted but not used by the three-argument init.
		init(surfaceviewCB, ContentFormatType.TYPE_UNKNOWN);
	}

	@Override
	public void init(Callback surfaceviewCB, ContentFormatType contentFormatType) throws Ncg2Exception {
		Log.d(TAG, "init()");
		mSurfaceViewCallbackNotify = surfaceviewCB;
		// Turns off the local web server's multiple-connection detection before any source is
		// registered with it.
		mNcgAgent.getLocalWebServer().setEnableMultipleConnectDetection(false);

		mSurfaceView = new SurfaceView(mActivity);
		// setSecure exists from API 17; the flag comes from setSecure(), so that must be called
		// before init to affect this surface.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mSurfaceView.setSecure(mIsSecureSurfaceView);
		}

		// Set up a window format 
		mActivity.getWindow().setFormat(PixelFormat.UNKNOWN);
		// setDisplayMode later casts the view's layout params to RelativeLayout.LayoutParams,
		// which relies on this view's parent being the relative layout.
		mPlayerRelativeLayout.addView(mSurfaceView);

		// Obtain a holder object corresponding to a surface view. 
		mSurfaceHolder = mSurfaceView.getHolder();
		// Add a callback interface
		mSurfaceHolder.addCallback(mSurfaceViewCallback);
		// A format is represented using a member of the class PixelFormat 
		mSurfaceHolder.setFormat(PixelFormat.RGBA_8888);

		// Create the VO OSMP Player and set the parameters
		
		// Copy asset files to user path
		copyFile(mActivity, "voVidDec.dat", "voVidDec.dat");
		copyFile(mActivity, "cap.xml", "cap.xml");

		mVisualOnPlayer = new VOCommonPlayerImpl();
		String nativeLibraryDir = getNativeLibraryPath(mActivity) + "/";
		Log.d(TAG, "nativeLibraryDir = " + nativeLibraryDir);
		
		// The trailing slash lets appPath + "cap.xml" name the copied file; the same directory is
		// also given as the license file path.
		String appPath = getUserPath(mActivity) + "/";
		Log.d(TAG, "appPath = " + appPath);
		
		VO_OSMP_PLAYER_ENGINE playerEngine = VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER;

		VOOSMPInitParam initParam = new VOOSMPInitParam();
		initParam.setContext(mActivity);
		initParam.setLibraryPath(nativeLibraryDir);
		
		// Any code other than VO_OSMP_ERR_NONE aborts init with an Ncg2Exception carrying the
		// numeric code, and mIsInitialized stays false.
		VO_OSMP_RETURN_CODE initReturnCode = mVisualOnPlayer.init(playerEngine, initParam);
		if(initReturnCode == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE){
			Log.d(TAG, "VisualOnPlayer is initialized.");
		} else {
			throw new Ncg2Exception("VisualOnPlayer Error Message : " + initReturnCode.getValue());
		}
		
		mVisualOnPlayer.enableDeblock(false);
		mVisualOnPlayer.setPreference(VO_OSMP_PREFERENCE.VO_OSMP_PREF_NO_SEEK_PRECISE); // Seek key frame mode. 
		mVisualOnPlayer.setDRMAdapter("libvoDRMCommonAES128.so", true);
		mVisualOnPlayer.setDeviceCapabilityByFile(appPath + "cap.xml");
		mVisualOnPlayer.setLicenseFilePath(appPath);
		// The listener must be registered before any open, because open results are delivered only
		// as events.
		mVisualOnPlayer.setOnEventListener(m_listenerEvent);

		// Set last, so the surface callbacks and reset() ignore a partly built player.
		mIsInitialized = true;
	}

	@Override
	public void setDataSource(String url) throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception {
		Log.d(TAG, "setDataSource()");
		// Delegates with an empty fpd path and offset 0, so only the content type and URL scheme
		// decide how the source is served.
		setDataSource(url, "", 0);
	}
	
	@Override
	public void setDataSource(String url, boolean useLocalWebServerEvenOnDRM) throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception {
		Log.d(TAG, "setDataSource()");
		// this is meaningless
		setDataSource(url, "", 0);		
	}

	@Override
	public void setDataSource(String url, String fpdPath, long fpdOffset) throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception {
		Log.d(TAG, "setDataSource()");

		// InvalidParameterException is an IllegalArgumentException, matching the declared throws.
		if (url == null || url.length() == 0) {
			throw new InvalidParameterException();
		}
		
		mSetDataSourcePath = url;
		// The content type must be known before setReadyForNcgPlayback, whose switch depends on
		// it; reset and release read it too.
		mContentType = new ContentTypeChecker(mNcgAgent, mSetDataSourcePath).getContentType();
		mLocalUrlToPlay = setReadyForNcgPlayback(url, fpdPath, fpdOffset);
		Log.d(TAG, "mLocalUrlToPlay : " + mLocalUrlToPlay);
		
		// Returns before the source is open; readiness is reported later through the prepared
		// listener.
		playerOpen();
	}

	@Override
	public void setDataSource(String urlToPlay, String fpdPath, long fpdOffset, String customCookie) throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception {
		Log.d(TAG, "setDataSource()");
		//customCookie is needed for LocalWebServer
		mNcgAgent.getLocalWebServer().setCustomCookie(customCookie);
		setDataSource(urlToPlay, fpdPath, fpdOffset);
	}

	@Override
	public void setDataSourceHLS(String urlToPlay, final int mediaStartTimeSecond) throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception {
		//mediaStartTimeSecond is meaningless
		Log.d(TAG, "setDataSourceHLS()");

		// Skips ContentTypeChecker: the URL is always treated as HLS and registered through the
		// WithoutChecking variant.
		mContentType = ContentType.HLS;
		mPlayType = ContentPlayType.HLS;
		mLocalUrlToPlay = mNcgAgent.getLocalWebServer().addHttpLiveStreamUrlForPlaybackWithoutChecking(urlToPlay);
		
		// A null or empty mapping means registration failed, so nothing is opened.
		if (mLocalUrlToPlay == null || mLocalUrlToPlay.length() == 0) {
			throw new Ncg2Exception("NCG_HLS_SetM3U8URL() Failed! URL : [" + urlToPlay + "]");
		}
		Log.d(TAG, "mLocalUrlToPlay : " + mLocalUrlToPlay);

		playerOpen();
	}

	/**
	 * Returns immediately; an open call that fails is reported through callOnError on the UI
	 * thread rather than thrown to the caller.
	 */
	private void playerOpen() {
		Log.d(TAG, "playerOpen()");

		// Open the source asynchronously on the UI thread; completion arrives as SRC_CB_OPEN_FINISHED.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VO_OSMP_SRC_FORMAT srcFmt = VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT;
				VO_OSMP_SRC_FLAG srcFlag = VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC;
				
				// enable sw decoder or not, for the device which doesn't have HW codec
				VOOSMPOpenParam openParam = new VOOSMPOpenParam();
				int videoDecoder = 0;
				
				// Decoder order: forced software, then software below API 14 (also setting
				// mEnableSwCodec so isHWCodec reports false), then IOMX for models matched by
				// isIOMX, else hardware auto-selection.
				if (mEnableSwCodec) {
					videoDecoder = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue();
					Log.d(TAG, "software decoder type is selected");
				} else {
					if (android.os.Build.VERSION.SDK_INT < 14) {
						videoDecoder = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue();
						mEnableSwCodec = true;
						Log.d(TAG, "software decoder type is selected");
					} else {
						if (isIOMX()) {
							videoDecoder = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_IOMX.getValue();
							Log.d(TAG, "iomx decoder type is selected");
						} else {
							videoDecoder = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED.getValue();
							Log.d(TAG, "hardware decoder type is selected");
						}
					}
				}
				
				// Decoder types are combined as bit flags, adding software audio decoding to
				// whichever video decoder was chosen.
				openParam.setDecoderType(videoDecoder | VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue());

				// open player
				VO_OSMP_RETURN_CODE openReturnCode = mVisualOnPlayer.open(mLocalUrlToPlay, srcFlag, srcFmt, openParam);
				if (openReturnCode == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
					Log.d(TAG, "VisualOnPlayer is Opened (Async Open).");
				} else {
					// Passes the return code's value with 0 as the extra argument.
					callOnError(Ncg2PlayerVisualOn.this, openReturnCode.getValue() , 0);
				}
			}
		});
	}

	/**
	 * Maps the source to the URL given to the native open and sets mPlayType from mContentType,
	 * the URL scheme and the offset. Example: a non-DRM local file with offset 0 plays directly as
	 * LocalNoneDRM; with offset 1024 it is registered with the local web server and the returned
	 * local URL is played.
	 */
	private String setReadyForNcgPlayback(String fpdUrl, String fpdPath, long fpdOffset) throws Ncg2Exception, IOException {
		Log.d(TAG, "setReadyForNcgPlayback() url : " + fpdUrl);
		
		if (fpdUrl == null || fpdUrl.length() == 0) {
			throw new InvalidParameterException();
		}
		
		String urlToPlay = fpdUrl;
		// Case-insensitive prefix test, so https URLs also count as HTTP.
		boolean isHttpUrl = fpdUrl.toLowerCase().startsWith("http");

		Ncg2LocalWebServer localWebServer = mNcgAgent.getLocalWebServer();

		switch (mContentType) {
		case NONE_NCG_DRM:
			if (isHttpUrl) {
				mPlayType = ContentPlayType.HttpNoneDRM;
			} else {
				// Only with a non-zero offset is the file registered with the local web server,
				// which receives the fpd path and offset.
				if (fpdOffset != 0) {
					urlToPlay = localWebServer.addLocalFilePathForPlayback(fpdUrl, fpdPath, fpdOffset);
					mPlayType = ContentPlayType.HttpNoneDRM;
				} else {
					mPlayType = ContentPlayType.LocalNoneDRM;
				}
			} 
			break;

		case NCG:
			if (isHttpUrl) {
				mPlayType = ContentPlayType.ProgressiveDownload;
				// NCG content over HTTP is relayed through the local web server rather than opened
				// directly.
				urlToPlay = localWebServer.addProgressiveDownloadUrlForPlayback(fpdUrl);
			} else {
				if (fpdOffset != 0) {
					urlToPlay = localWebServer.addLocalFilePathForPlayback(fpdUrl, fpdPath, fpdOffset);
				} else {
					mPlayType = ContentPlayType.Local;
					urlToPlay = localWebServer.addLocalFilePathForPlayback(fpdUrl, fpdPath, fpdOffset);
				}
			}
			break;

		case HLS:
			mPlayType = ContentPlayType.HLS;
			// A URL already on the loopback address is used unchanged instead of being registered
			// again.
			if (!fpdUrl.startsWith("http://127.0.0.1")) {
				urlToPlay = localWebServer.addHttpLiveStreamUrlForPlayback(fpdUrl);
			}
			if (urlToPlay == null || urlToPlay.equals("")) {
				throw new Ncg2Exception("NCG_HLS_SetM3U8URL() Failed! URL : [" + fpdUrl + "]");
			}
			break;

		// Other content types leave the original URL unchanged.
		default:
			break;
		}

		return urlToPlay;
	}

	/**
	 * Preparation is driven by the async open started in setDataSource.
	 */
	@Override
	public void prepareAsync() throws IllegalStateException, Ncg2Exception, IOException {
		Log.d(TAG, "prepareAsync() do nothing");
		// When using NCG, do nothing
	}

	/**
	 * The start time is only logged and never applied.
	 */
	@Override
	public void setMediaStartTime(int milisec) throws Ncg2Exception {
		Log.d(TAG, "Ncg2PlayerVisualOn.setMediaStartTime() method is not supported.");
	}

	@Override
	public void seek(int milisec) throws Ncg2Exception {
		Log.d(TAG, "seek()");

		if (mVisualOnPlayer != null) {
			// Completion is signalled later by the seek-complete event forwarded to the seek
			// listener.
			mVisualOnPlayer.setPosition(milisec);
		}
	}

	@Override
	public void start() throws Ncg2Exception {
		Log.d(TAG, "start()");

		if (mVisualOnPlayer != null) {
			mVisualOnPlayer.start();
		}
	}

	@Override
	public void stop() throws Ncg2Exception {
		Log.d(TAG, "stop()");

		if (mVisualOnPlayer != null) {
			mVisualOnPlayer.stop();
		}
	}

	@Override
	public void pause() throws Ncg2Exception {
		Log.d(TAG, "pause()");
		
		if (mVisualOnPlayer != null) {
			mVisualOnPlayer.pause();
		}
	}

	@Override
	public void suspend() throws Ncg2Exception {
		Log.d(TAG, "suspend()");
		
		if (mVisualOnPlayer != null) {
			mVisualOnPlayer.suspend(false);
		}
	}

	@Override
	public void resume() throws Ncg2Exception {
		Log.d(TAG, "resume()");

		if (mVisualOnPlayer != null) {
			// Hands the current surface view back to the native player so rendering can reattach
			// after suspend().
			mVisualOnPlayer.resume(mSurfaceView);
		}
	}

	// Call reset() after open.
	// Init has been called and initialized
	@Override
	public void reset() throws Ncg2Exception {
		Log.d(TAG, "reset()");
		
		// Nothing is torn down while an error status is set or before init has completed.
		if (mIsErrorStatus == true) {
			return;
		}
		
		if (!mIsInitialized) {
			return;
		}
		
		// Nested try blocks let close and destroy run even if stopping fails; the finally clears
		// readiness and, for any content type other than NONE_NCG_DRM, the local web server's
		// playback URLs.
		try {
			try {
				if (isPlaying()) {
					mVisualOnPlayer.stop();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				mVisualOnPlayer.close();
				mVisualOnPlayer.destroy();
			} catch (Exception e){
				e.printStackTrace();
			}
		} finally {
			mIsReadyToPlay = false;

			Ncg2LocalWebServer localWebServer = mNcgAgent.getLocalWebServer();
			if (mContentType != ContentType.NONE_NCG_DRM) {
				localWebServer.clearPlaybackUrls();
			}
		}
	}

	// Call release() after init.
	@Override
	public void release() {
		Log.d(TAG, "release()");
		
		// Readiness is cleared first, so getDuration returns 0 during teardown.
		mIsReadyToPlay = false;
		
		try {
			try {
				if (isPlaying()) {
					mVisualOnPlayer.stop();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				mVisualOnPlayer.close();
				mVisualOnPlayer.destroy();
			} catch (Exception e){
				e.printStackTrace();
			}
		} finally {
			Ncg2LocalWebServer localWebServer = mNcgAgent.getLocalWebServer();
			// URLs are cleared for NCG and HLS content, and also for non-DRM content mapped to a
			// different URL, such as a local file with a non-zero offset.
			if (mContentType != ContentType.NONE_NCG_DRM || (mLocalUrlToPlay != null && !mLocalUrlToPlay.equals(mSetDataSourcePath))) {
				localWebServer.clearPlaybackUrls();
			}
			
			mIsInitialized = false;
			mSurfaceViewCallbackNotify = null;
			
			// Detaches the view, removes the relative layout from the player area and drops the
			// callback, so no further surface events reach this object.
			if (mSurfaceView != null && mSurfaceHolder != null) {
				mPlayerRelativeLayout.removeView(mSurfaceView);
				mPlayerArea.removeView(mPlayerRelativeLayout);
				mSurfaceHolder.removeCallback(mSurfaceViewCallback);
				mSurfaceView = null;
				mSurfaceHolder = null;
			}
		}
	}

	/**
	 * Width and height come from the last video-size-changed event and stay 0 until one arrives.
	 */
	@Override
	public int getVideoWidth() {
		return mVideoWidth;
	}

	@Override
	public int getVideoHeight() {
		return mVideoHeight;
	}

	@Override
	public int getCurrentPosition() {
		// Position from the native player, in the same millisecond units seek passes to
		// setPosition, cast to int.
		int vomeCurrPos = (int) mVisualOnPlayer.getPosition();
		Log.d(TAG, "getCurrentPosition() :" + vomeCurrPos);
		return vomeCurrPos;
	}

	@Override
	public int getDuration() {
		// Returns 0 until the async open finishes, so callers can query it before onPrepared.
		if (!mIsReadyToPlay) {
			return 0;
		}
		
		if (mVisualOnPlayer == null) {
			throw new IllegalStateException("Player object isn't created");
		}

		int vomeDuration = (int) mVisualOnPlayer.getDuration();
		Log.d(TAG, "getDuration() :" + vomeDuration);
		return vomeDuration;
	}
	
	@Override
	@Deprecated
	public void setFullScreen(boolean isFullscreen) {
		Log.d(TAG, "setFullScreen()");
		this.mIsFullscreen = isFullscreen;
		
		// true keeps the aspect ratio across the screen; false shows the content's original size.
		if (isFullscreen) {
			setDisplayMode(DisplayMode.FullScreenWithKeepRatio);
		} else {
			setDisplayMode(DisplayMode.OriginalContentSize);
		}
	}
	
	/**
	 * Sizes the surface view for the chosen mode from the display and video sizes, centers it in
	 * the relative layout and sets the matching native zoom mode; it also records the mode and
	 * mIsFullscreen.
	 */
	@Override
	public void setDisplayMode(DisplayMode displayMode) {
		int targetWidth = 0;
		int targetHeight = 0;
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display screen = wm.getDefaultDisplay();  
        mScreenWidth = screen.getWidth();
		mScreenHeight = screen.getHeight();
		Log.d(TAG, String.format("[setDisplayMode] getDefaultDisplay screenWidth=%d screenHeight=%d", mScreenWidth, mScreenHeight));
		Log.d(TAG, String.format("[setDisplayMode] displayMode=%s", displayMode));
		mLastDisplayMode = displayMode;
		
		// Local copies hold the size used here, so the fields keep the reported video size.
		int mVideoWidth = this.mVideoWidth;
		int mVideoHeight = this.mVideoHeight;
		// Falls back to getVideoWidth/Height, which return the same fields here, then to the
		// screen size, giving a scale of 1 when no video size is known.
		if (mVideoWidth == 0 || mVideoHeight == 0) {
			mVideoWidth = this.getVideoWidth();
			mVideoHeight = this.getVideoHeight();
			if (mVideoWidth == 0 || mVideoHeight == 0) {
				mVideoWidth = mScreenWidth;
				mVideoHeight = mScreenHeight;
			}
		}
		Log.d(TAG, String.format("[setDisplayMode] getVideoSize videoWidth=%d videoWidth=%d", mVideoWidth, mVideoHeight));
		float scaleWidth = (float)mScreenWidth / mVideoWidth;
		float scaleHeight = (float)mScreenHeight / mVideoHeight;
		// The smaller ratio keeps the whole frame visible: on 1920x1080 a 640x480 video gives 3.0
		// and 2.25, so scale 2.25 and a 1440x1080 target.
		float scale = Math.min(scaleWidth, scaleHeight);
		Log.d(TAG, String.format("[setDisplayMode] scale =%f", scale));
		switch (displayMode) {
		case OriginalContentSize:
			mIsFullscreen = false;
			targetWidth = mVideoWidth;
			targetHeight = mVideoHeight;
			mVisualOnPlayer.setZoomMode(VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_ORIGINAL, null);
			break;
		case OriginalContentSizeButNotExceed:
			mIsFullscreen = false;
			// Only shrinks: a 3840x2160 video on 1920x1080 gives scale 0.5 and a 1920x1080 target,
			// while smaller videos keep their own size.
			if (scale < 1.0f) {
				targetWidth = (int)(mVideoWidth * scale);
				targetHeight = (int)(mVideoHeight * scale);
			} else {
				targetWidth = mVideoWidth;
				targetHeight = mVideoHeight;
			}
			mVisualOnPlayer.setZoomMode(VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_LETTERBOX, null);
			break;
		case FullScreenWithKeepRatio:
			mIsFullscreen = true;
			targetWidth = (int)(mVideoWidth * scale);
			targetHeight = (int)(mVideoHeight * scale);
			mVisualOnPlayer.setZoomMode(VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_LETTERBOX, null);
			break;
		case FitToScreen:
			mIsFullscreen = true;
			// Stretches to the full display regardless of the video's aspect ratio.
			targetWidth = mScreenWidth;
			targetHeight = mScreenHeight;
			mVisualOnPlayer.setZoomMode(VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_FITWINDOW, null);
			break;
		default:
			new RuntimeException("Unrecognized DisplayMode : " + displayMode);
			
		}
		
		// Width and height are pixels, matching the display size read above.
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)mSurfaceView.getLayoutParams();
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl.width = targetWidth;
		rl.height = targetHeight;
		Log.d(TAG, String.format("[setDisplayMode] rl.width=%d rl.height=%d", rl.width, rl.height));
		mSurfaceView.setLayoutParams(rl);
	}

	@Override
	public void setSecure(boolean secure) {
		// Only stored; it applies to the surface view created by the next init.
		mIsSecureSurfaceView = secure;
	}

	@Override
	public boolean isPlaying() {
		Log.d(TAG, "isPlaying()");
		// Reset and release use this to decide whether stop is needed before closing.
		return mVisualOnPlayer.getPlayerStatus() == VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING;
	}

	@Override
	public int setPlaybackSpeed(int speed) {
		// Speed is a percent offset from normal, clamped to -50..100: -50 gives 0.5x, 0 gives 1.0x
		// and 100 gives 2.0x audio speed. The method returns 0 on every path.
		if(speed < -50){
			speed = -50;
		} else if(speed > 100){
			speed = 100;
		}
		
		float spdValue = (float) ((float)speed / 100.0) + 1.0f;
		mVisualOnPlayer.setAudioPlaybackSpeed((float)spdValue);
		Log.d(TAG, "setPlaybackSpeed() Speed : "+spdValue);
		return 0;
	}

	@Override
	@Deprecated
	public int playSpeedControl(int speed) {
		return setPlaybackSpeed(speed);
	}

	@Override
	public void setSwCodecMode(boolean bSwMode) {
		// Read when the next open chooses decoders, so it must be set before setDataSource to
		// matter.
		this.mEnableSwCodec = bSwMode;
	}

	// SurfaceView's CallBack when player's view status is changed.
	Callback mSurfaceViewCallback = new Callback() {

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.d(TAG, "surfaceDestroyed()");
			
			// Events arriving before init completes are ignored and not forwarded.
			if (!mIsInitialized) {
				return;
			}
			
			mIsSurfaceCreated = false;
			
			if (mSurfaceViewCallbackNotify != null) {
				mSurfaceViewCallbackNotify.surfaceDestroyed(holder);
			}
		}
		
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.d(TAG, "surfaceCreated()");
			
			if (!mIsInitialized) {
				return;
			}
			
			// Binds the new surface to the native player and sets its view size to the full
			// display in pixels before notifying the caller.
			mIsSurfaceCreated = true;
			mVisualOnPlayer.setView(mSurfaceView);
			
			DisplayMetrics dm = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

			mVisualOnPlayer.setViewSize(dm.widthPixels, dm.heightPixels);
			
			if (mSurfaceViewCallbackNotify != null) {
				mSurfaceViewCallbackNotify.surfaceCreated(holder);
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Log.d(TAG, "surfaceChanged()");
			
			// Tells the native player the surface change is done before forwarding the event.
			mVisualOnPlayer.setSurfaceChangeFinished();
			
			if (mSurfaceViewCallbackNotify != null) {
				mSurfaceViewCallbackNotify.surfaceChanged(holder, format, width, height);
			}
		}
	};

	// Listener of Player
	private VOCommonPlayerListener	m_listenerEvent = new VOCommonPlayerListener() {
		@Override
		public VO_OSMP_RETURN_CODE onVOEvent(final VO_OSMP_CB_EVENT_ID nID, int nParam1, int nParam2, Object pValue) {
			Log.d("@@@VOCommonPlayerListener", "onVOEvent() - nID" + nID);
			
			switch (nID) {
			case VO_OSMP_CB_PLAY_COMPLETE:
				if (mNcgPlayerListener.mCompletionListener != null) {
					mNcgPlayerListener.mCompletionListener.onCompletion(Ncg2PlayerVisualOn.this);
				}
				break;
			case VO_OSMP_CB_SEEK_COMPLETE:
				if (mNcgPlayerListener.mSeekCompleteListener != null) {
					mNcgPlayerListener.mSeekCompleteListener.onSeekComplete(Ncg2PlayerVisualOn.this);
				}
				break;
			case VO_OSMP_SRC_CB_OPEN_FINISHED:
				// nParam1 holds the open result: success marks the player ready, which lets
				// getDuration report a value, and fires onPrepared; any other value becomes an
				// error with that code.
				if (nParam1 == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue()) {
					Log.d("@@@VOCommonPlayerListener", "VisualOnPlayer is opened (async open).");
					mIsReadyToPlay = true;
					
					if (mNcgPlayerListener.mPreparedListener != null) {
						mNcgPlayerListener.mPreparedListener.onPrepared(Ncg2PlayerVisualOn.this);
					}
				} else {
					callOnError(Ncg2PlayerVisualOn.this, nParam1, 0);
				}
				break;
			case VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR:
			case VO_OSMP_SRC_CB_CONNECTION_FAIL:
			case VO_OSMP_SRC_CB_DOWNLOAD_FAIL:
			case VO_OSMP_CB_ERROR:
			case VO_OSMP_SRC_CB_CONNECTION_REJECTED:
			case VO_OSMP_SRC_CB_DRM_FAIL:
			case VO_OSMP_SRC_CB_DRM_NOT_SECURE:
			case VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL:
				// These failures report the event ID's value rather than a return code.
				callOnError(Ncg2PlayerVisualOn.this, nID.getValue(), 0);
				break;
			case VO_OSMP_CB_VIDEO_RENDER_START:
				if (mNcgPlayerListener.mVideoRenderListener != null) {
					mNcgPlayerListener.mVideoRenderListener.onVideoRenderStart(Ncg2PlayerVisualOn.this);
				}
				break;
			// An unsupported codec is reported as a status change, not as an error.
			case VO_OSMP_CB_CODEC_NOT_SUPPORT:
				if (mNcgPlayerListener.mStatusChangeListener != null) {
					mNcgPlayerListener.mStatusChangeListener.OnStatusChange(Ncg2PlayerVisualOn.this);
				}
				break;
			case VO_OSMP_CB_LICENSE_FAIL:
				callOnError(Ncg2PlayerVisualOn.this, nID.getValue(), 0);
				break;
			case VO_OSMP_CB_VIDEO_SIZE_CHANGED:
				if (mNcgPlayerListener.mVideoSizeChangedListener != null) {
					mNcgPlayerListener.mVideoSizeChangedListener.onVideoSizeChanged(Ncg2PlayerVisualOn.this, nParam1, nParam2);
				}
				// The fields are updated after the listener runs, so getVideoWidth inside
				// onVideoSizeChanged still returns the old size; the new size is in the listener's
				// arguments.
				mVideoWidth = nParam1;
				mVideoHeight = nParam2;
				Log.d("@@@VOCommonPlayerListener", String.format("[onVideoSizeChanged] video size changed, mVideoWidth =%d mVideoHeight=%d", mVideoWidth, mVideoHeight));
				break;
			default:
				break;
			}
			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		}

		@Override
		public VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID nID, int nParam1, int nParam2, Object pValue) {
			// Synchronous events are acknowledged without handling.
			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		}
	};

	// Copy asset files to local storage
	private static void copyFile(Context context, String oldPath, String newPath) {
		// Copies the asset in 4096-byte chunks into the app data directory; any failure is only
		// logged, which can leave the target partial or absent.
		String path = getUserPath(context);
		InputStream is = null;
		FileOutputStream os = null;
		
		try {
			AssetManager am = context.getAssets();
			is = am.open(oldPath);
			
			File newFile = new File(path + "/" + newPath);
			// createNewFile returns false for an existing file; FileOutputStream then truncates
			// it, so each copy replaces the old content.
			newFile.createNewFile();
			os = new FileOutputStream(newFile);
			
			int readdate = -1;
			int BUFSIZE = 4096;
			byte[] buf = new byte[BUFSIZE];
			
			while((readdate = is.read(buf)) != -1){
				os.write(buf, 0, readdate);
			}
			
			os.flush();
			os.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(is);
			closeQuietly(os);
		}
	}

	/**
	 * Logs instead of throwing, so one failed close does not stop the other stream from being
	 * closed.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// Get application's data path
	public static String getUserPath(Context context){
		PackageManager pm = context.getPackageManager();
		String appPath = context.getPackageName();
		// Default used when the package lookup fails; otherwise it is replaced by the package's
		// dataDir.
		String path = "/data/data/"+appPath;
		
		try {
			PackageInfo info = pm.getPackageInfo(appPath, 0);
			ApplicationInfo appInfo = info.applicationInfo;
			path = appInfo.dataDir;

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return path;
	}

	// Get application's lib path
	public static String getNativeLibraryPath(Context context){
		// No trailing slash is added here; init appends one.
		return context.getApplicationContext().getApplicationInfo().nativeLibraryDir;
	}
	
	// Return if decoder is IOMX
	private boolean isIOMX(){
		// Substring match on Build.MODEL; only models containing this string get the IOMX decoder.
		if (Build.MODEL.contains("IM-A890")) {
			return true;
		}
		else return false;
	}
}
