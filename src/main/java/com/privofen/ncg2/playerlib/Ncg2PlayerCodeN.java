/*
 * Wraps the NPlayerView and its NMediaPlayer behind the Ncg2Player interface. init builds the
 * view, wires the two listeners, authenticates, picks the codec mode and adds the view to the
 * layout. setDataSource sends the path through setReadyForNcgPlayback, which registers the content
 * with the local web server according to its detected type, and hands the resulting URL to the
 * player. Control calls forward to NMediaPlayer, converting milliseconds to seconds. Player
 * notifications update mIsPlaying and are relayed to the Ncg2 listeners, and the prepared callback
 * sets mIsReadyToPlay, which setDisplayMode requires before it resizes the view.
 */
package com.privofen.ncg2.playerlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.coden.nplayerplus.NPlayerView;
import com.coden.nplayerplus.define.PLAYER_ENUM;
import com.coden.nplayerplus.define.PLAYER_NOTIFY_VALUE;
import com.coden.nplayerplus.outinterface.PlayerListener;
import com.coden.nplayerplus.process.NMediaPlayer;
import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2LocalWebServer;
import com.privofen.ncg2.Ncg2SdkFactory;

import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * Coden player Wrapper Class
 */
public class Ncg2PlayerCodeN extends Ncg2Player {

	/**
	 * Passed with the API key to Auth.init_data during init.
	 */
	private static final String DOMAIN = "coden.co.kr";
	
	private NPlayerView mCodeNPlayerView;
	/**
	 * Taken from the view in init and null until then, which is why the size and time getters
	 * check it.
	 */
	private NMediaPlayer mPlayer;

	/**
	 * Refreshed from the default display on every accepted setDisplayMode call.
	 */
	private int mScreenWidth;
	private int mScreenHeight;

	/**
	 * URL returned by setReadyForNcgPlayback; release compares it with mSetDataSourcePath to tell
	 * whether non-NCG content was registered with the local web server.
	 */
	private String mLocalUrlToPlay;
	private String mApiKey="";

	Ncg2PlayerCodeN(Activity activity,FrameLayout surfaceLayout, String playerUID,String apiKey) {
		super(activity,surfaceLayout, playerUID);
		mApiKey=apiKey;
	}

	@Override
	public boolean isHWCodec() {
		return !isSWCodec;
	}
	/**
	 * Read only in init, so setSwCodecMode must be called before init to affect the decoder
	 * choice.
	 */
	private boolean isSWCodec = false;

	@Override
	public void setSwCodecMode(boolean sw) {
		isSWCodec = sw;
	}

	@Override
	public void setSecure(boolean secure) {
		// Only stores the flag in the inherited field; nothing else in this class acts on it.
		mIsSecureSurfaceView = secure;	
	}

	@Override
	public void init() throws Ncg2Exception {
		init(null);
	}

	@Override
	public void init(SurfaceHolder.Callback surfaceHolderCallback,	ContentFormatType contentFormatType) throws Ncg2Exception {
		// Initializing coden player
		mCodeNPlayerView = new NPlayerView(mActivity, null);
		// Turns off the local web server's multiple-connection detection before any playback URL
		// is registered.
		mNcgAgent.getLocalWebServer().setEnableMultipleConnectDetection(false);

		// The player instance belongs to the view, so listeners and codec mode are set on it only
		// after the view exists.
		mPlayer = mCodeNPlayerView.NMediaPlayer;

		mPlayer.setPlayerListener(mPlayerListener);
		mPlayer.setOnPreparedListener(mOnPreparedListener);

		// Authentication
		mCodeNPlayerView.Auth.init_data(mActivity, mApiKey, DOMAIN,"");
		
		if (!isSWCodec)
			mPlayer.setCodecMode(PLAYER_ENUM.E_DECODER_MODE.HARDWARE, PLAYER_ENUM.E_RENDERER_MODE.AUTO);
		else
			mPlayer.setCodecMode(PLAYER_ENUM.E_DECODER_MODE.SOFTWARE, PLAYER_ENUM.E_RENDERER_MODE.AUTO);

		// Speed limits given to the player run from 0.6x to 2.0x; setPlaybackSpeed clamps its
		// input so its top result is exactly 2.0.
		mPlayer.setSpeedRange(0.6f, 2.0f);
		// setDisplayMode later casts this view's params to RelativeLayout.LayoutParams, so the
		// view must end up in a RelativeLayout parent.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mCodeNPlayerView.setLayoutParams(layoutParams);

		mPlayerRelativeLayout.addView(mCodeNPlayerView);
		
		mNcgAgent = Ncg2SdkFactory.getNcgAgentInstance();
	}

	@Override
	public void init(SurfaceHolder.Callback surfaceHolderCallback)
			throws Ncg2Exception {
		init(surfaceHolderCallback,ContentFormatType.TYPE_UNKNOWN);		
	}

	@Override
	public void release() {
		mPlayerArea.removeAllViews();
		Ncg2LocalWebServer localWebServer = mNcgAgent.getLocalWebServer();
		// Non-NCG content is skipped here unless it was registered with the local web server,
		// which happens only for a local file with a known size.
		if( mContentType != ContentType.NONE_NCG_DRM || (mLocalUrlToPlay != null && !mLocalUrlToPlay.equals(mSetDataSourcePath)) ) {
			localWebServer.clearPlaybackUrls();
		}
	}

	/**
	 * 
	 * NCG Player를 통한 플레이를 위해 콘텐츠를 등록 및 NCG Contents/Packets 및 HLS Contents (Live) 를 재생하는
	 * HTTP URL를 생성합니다.
	 * 
	 * @param datasource
	 *            NCG Contents Path (Local/Progressive URL) or HLS URL
	 * @param title
	 * @param fileSize
	 * @return NCG Player Play URL
	 * @throws IOException
	 * 
	 */
	@SuppressLint("DefaultLocale")
	private String setReadyForNcgPlayback(String datasource, String title, long fileSize) throws Ncg2Exception, IOException {
		Log.i("Ncg2Player", "[setReadyForNcgPlayback] Org URL : " + datasource);
		// Null or empty input throws before any field is changed.
		if( datasource==null || datasource.length()==0 ) throw new InvalidParameterException();
        // Stored before type detection so release can later compare it with the URL actually
        // played.
        mSetDataSourcePath = datasource;
        String playUrl = datasource;

        mContentType = new ContentTypeChecker(mNcgAgent,mSetDataSourcePath).getContentType();
 
        boolean isPrg = datasource.toLowerCase().startsWith("http");
        switch( mContentType ) {
        case NCG:
            // Progressive NCG URLs take the first branch and fileSize is ignored for them; for a
            // local file of size 0 the two-argument registration below is used with size 0.
            if( isPrg || fileSize!=0 ) {
            	if( fileSize!=0 ) {
    				Log.i("Ncg2Player","[setReadyForNcgPlayback] the parameter fileSize is set. ("+fileSize+")");
    			}
            	playUrl = isPrg? mNcgAgent.getLocalWebServer().addProgressiveDownloadUrlForPlayback(datasource)
    			               : mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(datasource,title,fileSize);
    		} else {
    			playUrl = mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(datasource, fileSize);
    		}      
            break;
        case NONE_NCG_DRM:
        	// Non-NCG content is registered only when it is a local file with a nonzero size;
        	// otherwise the original path is returned unchanged, which release relies on.
        	if( !isPrg && fileSize!=0 ) {
        		playUrl = mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(datasource, fileSize);
        	}
        	break;
        case HLS:
        	playUrl = mNcgAgent.getLocalWebServer().addHttpLiveStreamUrlForPlayback( datasource );
        	// A null or empty URL from the HLS registration is turned into an Ncg2Exception
        	// carrying the source URL.
        	if( playUrl==null || playUrl.length()==0 ) {
        		throw new Ncg2Exception("NCG_HLS_SetM3U8URL() Failed! URL : ["+datasource+"]");
        	}
        	break;
        // Any other content type plays the original path as given.
        default:
            break;      	    
        }
        
		return playUrl;
	}

	@Override
	public void setDataSource(String path) throws IllegalArgumentException,
			IllegalStateException, IOException, Ncg2Exception {
		setDataSource(path ,"",0);
	}

	@Override
	public void setDataSource(String path, String title, long size)	throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception {
		mLocalUrlToPlay = setReadyForNcgPlayback(path, title, size);			
		boolean isHls = mLocalUrlToPlay.startsWith("http://");
		mPlayer.setMediaPath(mLocalUrlToPlay, !isHls);
	}

	@Override
	public void setDataSource(String path, String fileName, long fileSize, String EncryptionType)
			throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception {
		setDataSource(path,fileName,fileSize);
	}

	/**
	 * The isHLS flag is ignored in CodeN Player
	 * @param path
	 * @param isHLS
	 */
	@Override
	public void setDataSource(String path, boolean isHLS)
			throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception {
		setDataSource(path, "", 0);
	}

	/**
	 * This method is not supported in CodeN Player
	 * @param digest_url
	 * @param BRtokenLen
	 */
	@Override
	public void setDataSourceHLS(String digest_url, int BRtokenLen)
			throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception {
		throw new UnsupportedOperationException();		
	}

	@Override
	public void prepareAsync() throws IllegalStateException, Ncg2Exception,	IOException {
		mPlayer.prepareAsync();
	}

	@Override
	public void start() throws Ncg2Exception {
		// Set before the player call; PLAY_NOTIFY_PLAY and PLAY_NOTIFY_PAUSE notifications also
		// update this flag.
		mIsPlaying = true;		
		mPlayer.start();
	}

	@Override
	public void stop() throws Ncg2Exception {
		mIsPlaying = false;
		mPlayer.stop();		
	}
	
	@Override
	public void setMediaStartTime(int startTime) throws Ncg2Exception {
		// Integer division to whole seconds drops the sub-second part, for example 1999 ms becomes
		// 1.
		mPlayer.setMediaStartTime(startTime/1000);
	}

	@Override
	public void seek(int ms) throws Ncg2Exception {
		// Same truncation as setMediaStartTime: seeking to 59999 ms asks the player for 59
		// seconds.
		mPlayer.seekTo(ms/1000);
	}

	@Override
	public void pause() throws Ncg2Exception {
		mIsPlaying = false;
		mPlayer.pause();
	}

	@Override
	public void suspend() throws Ncg2Exception {		
		mIsPlaying = false;
		// Behaves exactly like pause.
		mPlayer.pause();
	}

	@Override
	public void resume() throws Ncg2Exception {		
		mIsPlaying = true;
		mPlayer.resume();
	}

	@Override
	public void reset() throws Ncg2Exception {		
		mIsPlaying = false;
		// Clearing mIsReadyToPlay makes setDisplayMode refuse to run until the next prepared
		// callback.
		mIsReadyToPlay = false;
		mPlayer.stop();
		mPlayer.reset();
	}

	@Override
	public int getVideoWidth() {
		return mPlayer == null ? 0 : mPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return mPlayer == null ? 0 : mPlayer.getVideoHeight();
	}

	@Override
	public int getCurrentPosition() {
		// The player reports float seconds; multiplying and casting truncates, so 12.3456 s gives
		// 12345 ms.
		return mPlayer == null ? 0 : (int)(mPlayer.getMediaCurrentTime()*1000);
	}

	@Override
	public int getDuration() {
		return mPlayer == null ? 0 : (int)(mPlayer.getMediaDuration()*1000);
	}

	@Override
	@Deprecated
	public void setFullScreen(boolean isFullScreen) {
		// The flag is set even when setDisplayMode then returns early because playback is not
		// prepared yet.
		mIsFullscreen = isFullScreen;
		if (mIsFullscreen) {
			mIsFullscreen = true;
			setDisplayMode(DisplayMode.FullScreenWithKeepRatio);
		} else {
			mIsFullscreen = false;
			setDisplayMode(DisplayMode.OriginalContentSize);
		}		
	}

	@Override
	@SuppressLint("NewApi")
	public void setDisplayMode(DisplayMode dm) {
		// Before preparation it returns without touching the layout or mLastDisplayMode.
		if (!mIsReadyToPlay) {
			Log.d("Ncg2Player", "setDisplayMode() : Invalid State.");
			return;
		}

		int ww = 0;
		int hh = 0;

		// Get screen width and height
		WindowManager wm = (WindowManager) mActivity
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
		// The player is always put in its FULL mode; the visible size is then controlled by this
		// view's layout params.
		mPlayer.setVideoScreenModeChange(PLAYER_ENUM.E_VIDEO_SCREEN_MODE.FULL);

		mLastDisplayMode = dm;
		
		// The video size is fetched only while a cached value is zero and is kept across later
		// calls; if the player still reports zero, the screen size is used, making both ratios 1.
		if ( mVideoWidth == 0 ||  mVideoHeight == 0) {
			mVideoWidth = getVideoWidth();
			mVideoHeight = getVideoHeight();

			if ( mVideoWidth == 0 ||  mVideoHeight == 0) {
				mVideoWidth = mScreenWidth;
				mVideoHeight = mScreenHeight;
			}
		}

		float fPercentage = 1.0f;
		float fWidthRatio = (float) mScreenWidth / mVideoWidth;
		float fHeightRatio = (float) mScreenHeight / mVideoHeight;

		// The smaller ratio fits the whole picture on screen; for a 640x480 video on 1920x1080 the
		// ratios are 3.0 and 2.25, so FullScreenWithKeepRatio yields 1440x1080, and
		// OriginalContentSizeButNotExceed caps the factor at 1.0 and keeps 640x480.
		fPercentage = Math.min(fWidthRatio, fHeightRatio);

		switch (dm) {
		case OriginalContentSize:
			mIsFullscreen = false;
			ww = mVideoWidth;
			hh = mVideoHeight;
			break;
		case OriginalContentSizeButNotExceed:
			mIsFullscreen = false;
			ww = (int) (mVideoWidth * Math.min(fPercentage, 1.0f));
			hh = (int) (mVideoHeight * Math.min(fPercentage, 1.0f));
			break;
		case FullScreenWithKeepRatio:
			mIsFullscreen = true;
			ww = (int) (mVideoWidth * fPercentage);
			hh = (int) (mVideoHeight * fPercentage);
			break;
		case FitToScreen:
			mIsFullscreen = true;
			ww = mScreenWidth;
			hh = mScreenHeight;
			break;
		default:
			new RuntimeException("Unrecognized DisplayMode : " + dm);
			break;
		}

		// The view is centred in its parent at the computed size.
		RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) mCodeNPlayerView
				.getLayoutParams();
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rp.width = ww;
		rp.height = hh;
		mCodeNPlayerView.setLayoutParams(rp);
	}

	@Override
	public boolean isPlaying() {
		return mIsPlaying;
	}

	@Override
	public int setPlaybackSpeed(int speed) {
		// Input is a percentage offset from normal speed, clamped to -50..100; the method always
		// returns 0.
		if (speed < -50)
			speed = -50;
		else if (speed > 100)
			speed = 100;

		
		// Worked values: 50 gives 1.5, -50 gives 0.5 and 200 is clamped to 100, giving 2.0.
		float newSpeed = (float)(speed / 100.0f) + 1.0f;

		Log.d("Ncg2Player","setPlaybackSpeed() Speed : "+newSpeed);
		mPlayer.speedChange(newSpeed);
		
		return 0;
	}

	@Override
	@Deprecated
	public int playSpeedControl(int speed) {
		return setPlaybackSpeed(speed);
	}
	
	@Override
	public void setReBufferingTimeForHLS(int limit) {
		// This feature is not implemented yet in Coden.
	}

	@Override
	@Deprecated
	public void earComfort(boolean on) {
	}
	
	@Override
	public void setEarComfortSoundEffect(boolean on) {
		// This feature is not implemented yet in Coden.
	}
	
	///// Observers related with Player Events /////
	
	// OnPreparedListener
	com.coden.nplayerplus.outinterface.OnPreparedListener mOnPreparedListener = new com.coden.nplayerplus.outinterface.OnPreparedListener() {
		// The flag and the client callback are set on the UI thread through runOnUiThread, so
		// mIsReadyToPlay stays false until that runnable has run.
		@Override
		public void onPrepared(NMediaPlayer mp) {
			// mIsReadyToPlay is always set. The prepared listener is called only when registered.
			{
					//@formatter:off
					mActivity.runOnUiThread(new Runnable() {
						@Override public void run() {
							mIsReadyToPlay = true;
							// Each Ncg2 listener slot may be null and is checked before use, here
							// and in every relay below.
							if (mNcgPlayerListener.mPreparedListener != null)
								mNcgPlayerListener.mPreparedListener.onPrepared(Ncg2PlayerCodeN.this);
						}
					});
			}
		}
	};

	// PlayerListener	
	// NPlayer Interface
	PlayerListener mPlayerListener = new PlayerListener() {
		@Override//@formatter:on
		public void onPlayTimeNotify(float playTime, float totalTime) {
			Log.d("Ncg2Player", "onPlayTimeNotify");
		}

		@Override
		public void onPlayStatusNotify(PLAYER_NOTIFY_VALUE.E_PLAY_NOTIFY notifyID) {
			Log.d("Ncg2Player", "onPlayStatusNotify : "+notifyID.toString());

			// Loading-complete is dropped before the switch; other values not listed below also
			// cause no action.
			if( notifyID==PLAYER_NOTIFY_VALUE.E_PLAY_NOTIFY.PLAY_NOTIFY_LOADING_COMPLETE ) return;
			
			switch(notifyID) {
			case PLAY_NOTIFY_PLAY: // 플레이 시작 됨
				// Keeps mIsPlaying in step with state changes the player makes by itself, and
				// updates it before the status listener is told.
				mIsPlaying = true;
				if( mNcgPlayerListener.mStatusChangeListener != null ) {
					mNcgPlayerListener.mStatusChangeListener.OnStatusChange(Ncg2PlayerCodeN.this);
				}
				break;
			case PLAY_NOTIFY_PAUSE: // 플레이 중지 됨
				mIsPlaying = false;
				if( mNcgPlayerListener.mStatusChangeListener != null ) {
					mNcgPlayerListener.mStatusChangeListener.OnStatusChange(Ncg2PlayerCodeN.this);
				}
				break;
			case PLAY_NOTIFY_SEEK_COMPLETE: // 재생위치 이동 space or bar
				if( mNcgPlayerListener.mSeekCompleteListener != null ) {
					mNcgPlayerListener.mSeekCompleteListener.onSeekComplete(Ncg2PlayerCodeN.this);
				}
				break;
			case PLAY_NOTIFY_PLAY_COMPLETE: // 플레이 중지 완료 됨
				if( mNcgPlayerListener.mCompletionListener != null ) {
					mNcgPlayerListener.mCompletionListener.onCompletion(Ncg2PlayerCodeN.this);
				}
				break;
			}		
		}

		@Override
		public void onPlayErrorNotify(PLAYER_NOTIFY_VALUE.E_ERROR_NOTIFY errorType, String msg) {
			Log.d("Ncg2Player", "onPlayErrorNotify");
			Log.e("Ncg2Player", "onPlayErrorNotify notifyID: " + errorType);
			Log.e("Ncg2Player", "onPlayErrorNotify msg: " + msg);
			if( mNcgPlayerListener.mErrorListener != null ) {
				// Maps the player's error type to a numeric code: for example ERROR_NOTIFY_PLAYING
				// gives 101, and any type outside the four cases gives -1; the extra argument
				// passed is always 0.
				int ncp2errorcode=-1;
				switch(errorType) {
				case ERROR_NOTIFY_OTHER :
					ncp2errorcode=100;
					break;
				case ERROR_NOTIFY_PLAYING :
					ncp2errorcode=101;
					break;
				case ERROR_NOTIFY_UNKNOWN :
					ncp2errorcode=102;
					break;
				case ERROR_NOTIFY_UNSUPPORTED :
					ncp2errorcode=103;
					break;
				}
				mNcgPlayerListener.mErrorListener.onError(Ncg2PlayerCodeN.this, ncp2errorcode, 0);
			}
		}

		@Override
		public void onNetWorkStateNotify(PLAYER_ENUM.E_NETWORK_STATE errorType) {
			Log.d("Ncg2Player", "onNetWorkStateNotify");
		}
	};
	
	/**
	 * Written by the control methods and by play and pause notifications; isPlaying returns it.
	 */
	private boolean mIsPlaying = false;
}
