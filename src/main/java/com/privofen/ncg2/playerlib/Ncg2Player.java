package com.privofen.ncg2.playerlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2LocalWebServer;

import java.io.IOException;

/**
 *
 *
 ** 			Class Declaration
 *
 */
public abstract class Ncg2Player {

	/****************************************************************
	 * 
	 * 
	 * 		Enum Definition
	 * 
	 * 
	 ****************************************************************/
	/** List of content format support by Ncg2Player */
	public enum ContentFormatType {
		TYPE_DASH,
		TYPE_SS,
		TYPE_HLS,
		TYPE_DEFAULT,
		TYPE_UNKNOWN
	}	
	
	/** List of video display mode support by Ncg2Player */
	public enum DisplayMode {
		OriginalContentSize,
		OriginalContentSizeButNotExceed,
		FullScreenWithKeepRatio,
		FitToScreen
	}	
	
	/** List of content type support by Ncg2Player */
	protected enum ContentPlayType {
		Local,
		HLS,
		ProgressiveDownload,
		LocalNoneDRM,
		HttpNoneDRM
	}	
	
	/****************************************************************
	 * 
	 * 
	 * 		Listener Definition
	 * 
	 * 
	 ****************************************************************/
	/** Prepared Listener */
	public interface OnPreparedListener {
		void onPrepared(Ncg2Player player);
	}
	
	/** Error Listener */
	public interface OnErrorListener {
		boolean onError(Ncg2Player player, int what, int extra);
	}
	
	/** SeekComplete Listener */
	public interface OnSeekCompleteListener {
		void onSeekComplete(Ncg2Player player);
	}
	
	/** VideoRenderListener Listener */
	public interface OnVideoRenderListener {
		void onVideoRenderStart(Ncg2Player player);
	}
	
	/** Completion Listener */
	public interface OnCompletionListener {
		void onCompletion(Ncg2Player player);
	}
	
	/** Buffering Update Listener */
	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(Ncg2Player player, int percent);
	}
	
	/** Video Size Change Listener */
	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(Ncg2Player player, int width, int height);
	}
	
	/** StatusChange Listener */
	public interface OnStatusChangeListener {
		void OnStatusChange(Ncg2Player player);
	}
	
	
	/****************************************************************
	 * 
	 * 
	 * 		Base Members
	 * 
	 * 
	 ****************************************************************/
	static public final int NCG_NOTIFY_CMD_MAGIC_CODE = 0xFAFAFAFA;
	
	protected final String TAG = "Ncg2Player";
	
	// Activity
	protected Activity mActivity = null;
	protected FrameLayout mPlayerArea = null;
	protected RelativeLayout mPlayerRelativeLayout = null;


	// Common Parameters
	protected String mUserID = null;
	
	protected ContentType mContentType;
	
	/**
	 * Holds the path handed to setDataSource before playback starts.
	 */
	protected String mSetDataSourcePath = null;
    
	public boolean mIsAudioPlayer = false;
	protected boolean mIsInitialized = false;
    /**
     * Read by onCheckPlayerStatus(). While this stays false and the activity is not finishing, the
     * web server is told Fail.
     */
    protected boolean mIsReadyToPlay = false;
    
	public boolean mIsSecureSurfaceView = true;
	
	/**
	 * While true, callOnError() reports every error as handled without calling the listener, and
	 * further web server onError calls return immediately.
	 */
	protected boolean mSkipErrorHandling = false;
	protected boolean mIsErrorStatus = false;
	protected String mLastErrorMessage = "";


	/****************************************************************
	 * 
	 * 
	 * 		Listener Implementation
	 * 
	 * 
	 ****************************************************************/
	/** All Listener container class */
	protected class NcgPlayerListener {
		protected SurfaceHolder.Callback mSurfaceHolderCallback = null;
		protected OnPreparedListener mPreparedListener = null;
		protected OnErrorListener mErrorListener = null;
		protected OnSeekCompleteListener mSeekCompleteListener = null;
		protected OnVideoRenderListener mVideoRenderListener = null;
		protected OnCompletionListener mCompletionListener = null;
		protected OnBufferingUpdateListener mBufferingUpdateListener = null;
		protected OnVideoSizeChangedListener mVideoSizeChangedListener = null;
		protected OnStatusChangeListener mStatusChangeListener = null;
		
		protected NcgPlayerListener() {
		}
	}
	
	
	/****************************************************************
	 * 
	 * 
	 * 		Member Variables and Object
	 * 
	 * 
	 ****************************************************************/
	// NCG Agent
    protected static Ncg2Agent mNcgAgent = Ncg2PlayerLibFactory.getNcgAgentInstance();
           
	// Player Controller
    protected NcgPlayerListener mNcgPlayerListener = new NcgPlayerListener();

    protected boolean mIsFullscreen = false;

    protected DisplayMode mLastDisplayMode;
	protected int mVideoWidth = 0;
	protected int mVideoHeight = 0;
	protected int mSurfaceWidth = 0;
	protected int mSurfaceHeight = 0;
	
	
	boolean mHlsContentExternalDeviceDisallow = false;

    
    /*********************************************************************
     * 
     * 
     * 			Construct / Initialize
     * 
     * 
     */
    
	Ncg2Player(Activity mActivity, FrameLayout mPlayerArea, String mUserID)
	{
		super();
		
		this.mActivity = mActivity;
		this.mPlayerArea = mPlayerArea;
		this.mUserID = mUserID;
		
		// The RelativeLayout fills mPlayerArea through MATCH_PARENT on both axes. It is created
		// with mActivity as context, so the activity must be non-null here.
		mPlayerRelativeLayout = new RelativeLayout(this.mActivity);
		RelativeLayout.LayoutParams playerRelativeLayoutLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT); 
		mPlayerRelativeLayout.setLayoutParams(playerRelativeLayoutLayoutParams);
		// Index 0 places the layout as the first child, so FrameLayout draws it beneath any views
		// already in mPlayerArea.
		this.mPlayerArea.addView(mPlayerRelativeLayout,0);
		
		// Listen WebServer events
    	mNcgAgent.getLocalWebServer().setWebServerListener(mWebserverCallback);
	}
	
	   
    /*********************************************************************
     * 
     * 
     * 			Abstract Method
     * 
     * 
     */
    
	/** init the NCG content player for playing */
	public abstract void init() throws Ncg2Exception;

	/** init the NCG content player for playing */
	public abstract void init(SurfaceHolder.Callback surfaceHolderCallback) throws Ncg2Exception;

	/** init the NCG content player with type for playing */
	public abstract void init(SurfaceHolder.Callback surfaceHolderCallback, ContentFormatType type) throws Ncg2Exception;    
	
	/** set the source path to play, support local path, none-DRM http/https url */
	public abstract void setDataSource(String sourcePath) throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception;

	/** set to play a local DRM content */
	public abstract void setDataSource(String sourcePath, String userId, long assetId) throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception;
	
	/** set the source path to play, support local path, none-DRM http/https url */
	public abstract void setDataSource(String sourcePath, boolean isLiveContent) throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception;
	
	/** set DRM up and set to play a local DRM content */
	public abstract void setDataSource(String sourcePath, String userId, long assetId, String licenseServerCustomQueryParameters) throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception;
	
	/** set to play a video url and buffer when pause for re-buffering duration with HLS streaming player only */
	public abstract void setDataSourceHLS(String sourcePath, int pauseTimeout) throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception;
	
	/** call prepareAsync() to prepare for playback asynchronously. */
	public abstract void prepareAsync() throws IllegalStateException, Ncg2Exception, IOException;
	
	/** whether the current specified content is being played */
	public abstract boolean isPlaying();
	
	/** start playing the content from where the content paused when call pause() */ 
	public abstract void start() throws Ncg2Exception;

	/** pause playing the content */
	public abstract void pause() throws Ncg2Exception;
	
	/** suspend playing data for this content */
	public abstract void suspend() throws Ncg2Exception;
	
	/** resume playing data for this content */
	public abstract void resume() throws Ncg2Exception;	
	
	/** stop playing the content */
	public abstract void stop() throws Ncg2Exception;
	
	/** Resets the MediaPlayer to its uninitialized state. */
	public abstract void reset() throws Ncg2Exception;

	/** release the content resource after playing is done or player is destroyed */ 
	public abstract void release();    
	
	/** get the duration of the current data source */
	public abstract int getDuration();
	
	/** get the current playing position of the content */
	public abstract int getCurrentPosition();
	
	/** seek playing position to the specified duration, the content can be either stopped or paused or playing or prepared */ 
	public abstract void seek(int msec) throws Ncg2Exception;
	
	/** get the width of the playing video clips */
	public abstract int getVideoWidth();
	
	/** get the height of the playing video clips */
	public abstract int getVideoHeight();
	
	/** set this player to be local secured contents reading mode */
	public abstract void setSecure(boolean enable);
	
	/** set this player to use the software or hardware decoder codec */ 
	public abstract void setSwCodecMode(boolean enable);
	
	/** set a media start time */
	public abstract void setMediaStartTime(int msec) throws Ncg2Exception;
	
	/** set a re-buffering duration in milliseconds */
	public abstract void setReBufferingTimeForHLS(int msec);
	
	/** set audio ear comfort sound effect switch */
	public abstract void setEarComfortSoundEffect(boolean enable);
	
	/** set audio ear comfort sound effect switch */
	@Deprecated
	public abstract void earComfort(boolean enable);
	
	/** set to full screen */
	@Deprecated
	public abstract void setFullScreen(boolean enable);
	
	/** whether this player is in full screen mode */
	@Deprecated
	public boolean isFullScreen() {
		// Only reflects mIsFullscreen. This base class never changes it.
		return mIsFullscreen;
	}
	
	/** set a video display mode */
	public abstract void setDisplayMode(DisplayMode mode);
	
	/** set playback speed */
	@Deprecated
	public abstract int playSpeedControl(int speed);

	/** set playback speed */
	public abstract int setPlaybackSpeed(int speed);
	
	/** whether the current running device supports hardware decoding codec or not */
	public abstract boolean isHWCodec();
	
	
	/****************************************************************
	 * 
	 * 
	 * 		Listener 
	 * 
	 * 
	 ****************************************************************/

	protected void setSurfaceHolderCallbackListener(SurfaceHolder.Callback callback) {
    	mNcgPlayerListener.mSurfaceHolderCallback = callback;
    }
	
	/** Call this function with a OnPreparedListener 'listener' and the listener is called before the content starts playing */
	public void setOnPreparedListener(OnPreparedListener listener)
	{
		mNcgPlayerListener.mPreparedListener = listener;
	}	
	
	/** Call this function with a OnErrorListener 'listener' and the listener is called after occurring error. */
	public void setOnErrorListener(OnErrorListener listener)
	{
		mNcgPlayerListener.mErrorListener = listener;
	}
	
	
	/** Set SeekCompletion Listerner */
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener)
	{
		mNcgPlayerListener.mSeekCompleteListener = listener;
	}	
	
	
	/** Set RenderingStart Listerner */
	public void setOnVideoRenderListener(OnVideoRenderListener listener)
	{
		mNcgPlayerListener.mVideoRenderListener = listener;
	}	
	
	/** Set CompletionListener Listerner */
	public void setOnCompletionListener(OnCompletionListener listener)
	{
		mNcgPlayerListener.mCompletionListener = listener;
	}	
	
	/** Set OnBufferingUpdateListener Listerner */
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener)
	{
		mNcgPlayerListener.mBufferingUpdateListener = listener;
	}
	
	/** Set OnVideoSizeChanged Listerner */
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mNcgPlayerListener.mVideoSizeChangedListener = listener;
	}
	
	/** Set StatusChange Listerner */
	public void setOnStatusChangeCallbackListener(OnStatusChangeListener listener) {
		mNcgPlayerListener.mStatusChangeListener = listener;
	}	
	
	
	/**
	 * Get last error message if an error happened.
	 * 
	 * @return String - An error message which describes the last occurred error.
	 */
	public String getLastErrorMessage()
	{
		return mLastErrorMessage;
	}
	
	/**
	 * Returns the listener's result, false when no OnErrorListener is set, and true while
	 * mSkipErrorHandling is set.
	 */
	protected boolean callOnError(Ncg2Player player, int notifyCode, int extra) {
		Log.e(TAG, "callOnError ++");
		
		Log.e(TAG, "callOnError : notifyCode : " + notifyCode);
		Log.e(TAG, "callOnError : extra : " + extra);

		Log.e(TAG, "callOnError : mNcgPlayerListener.mErrorListener : " + mNcgPlayerListener.mErrorListener);
		
		// Skip error handling : player is busy to handle error right now
		if(mSkipErrorHandling){
			return true;
		}
		
		// Only the error listener is checked here. With none registered, the error is reported as
		// unhandled (false).
		if(mNcgPlayerListener.mErrorListener != null) {
			return mNcgPlayerListener.mErrorListener.onError(player, notifyCode, extra);
		}
		
		return false;
	}
	
	
	
    /*********************************************************************
     * 
     * 
     * 			WebServer Callback
     * 
     * 
     */ 
    
    private Ncg2LocalWebServer.WebServerListener mWebserverCallback = new Ncg2LocalWebServer.WebServerListener() {
		@Override
		public void onError(int errorCode, String errorMessage) {
			// Web server callbacks are marshalled to the UI thread because stopping the player and
			// building the AlertDialog touch views owned by mActivity.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if(mSkipErrorHandling){
						return ;
					}
					// Set before stop() and reset() so that any error raised while tearing down
					// goes through callOnError(), which returns true early instead of reaching the
					// listener. The flag is cleared again once teardown is done.
					mSkipErrorHandling = true;
					
					/****************************
					 * 
					 * Stop and reset player
					 * 
					 ****************************/
		        	try {
						if(isPlaying()){
		        			stop();
						}
			        	// reset() runs whether or not the player was playing. stop() is only
			        	// attempted while isPlaying() is true.
			        	reset();
					} catch (Ncg2Exception e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					mSkipErrorHandling = false;
					
					
					/****************************
					 * 
					 * Display trial 3-minute limit alert
					 * 
					 ****************************/
		        	if (errorCode == 10012) {
		        		
		        		AlertDialog.Builder limitAlertDialogBuilder = new AlertDialog.Builder(mActivity);
		        		
		        		// Not cancelable, so the dialog can only be closed with OK, which finishes
		        		// the activity.
		        		limitAlertDialogBuilder.setTitle("NCG SDK Notification")
		        			.setCancelable(false)
		        			.setMessage("Cannot play content longer than 3 minutes with trial SDK. ")
		        			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		                		@Override
		            			public void onClick(DialogInterface dialog, int which) {
		                			// Closing the activity is the only way out of the trial limit
		                			// dialog.
		                			mActivity.finish();
		            			}
		                	});
		        		
		                AlertDialog limitAlertDialog = limitAlertDialogBuilder.create();
		                limitAlertDialog.show();
		                
		        	}
					
					// Prefixed so the message shows that the local web server, not the player,
					// reported it. The server's own text follows on a new line.
					mLastErrorMessage = "[LocalWebServer] error occurred!" + "\n" + errorMessage;
					// mLastErrorMessage is assigned first, so an OnErrorListener can already read
					// it through getLastErrorMessage(). The extra argument is
					// NCG_NOTIFY_CMD_MAGIC_CODE, which marks the call as coming from the web
					// server rather than from the player itself.
					callOnError(Ncg2Player.this, errorCode, NCG_NOTIFY_CMD_MAGIC_CODE);
				}
			});
		}

		@Override
		public void onNotification(final int notifyCode, String message) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 1005: screen recorder, 1003: HDMI, 1002: reported as error
					if (notifyCode == 1005) {
						Toast.makeText(mActivity, "Screen Recorder Detected", Toast.LENGTH_LONG).show();
						mActivity.finish();
					} else if (notifyCode == 1003) {
						Toast.makeText(mActivity, "HDMI Detected", Toast.LENGTH_LONG).show();
						mActivity.finish();
					} else if (notifyCode == 1002){
						callOnError(Ncg2Player.this, notifyCode, NCG_NOTIFY_CMD_MAGIC_CODE);
					}
				}
			});
		}

		@Override
		public Ncg2LocalWebServer.WebServerListener.PlayerState onCheckPlayerStatus(String filePath) {
			// A finishing activity always reports ReadyToPlay. Otherwise the answer follows
			// mIsReadyToPlay, and Fail is returned until it becomes true.
			if(mActivity.isFinishing())
				return Ncg2LocalWebServer.WebServerListener.PlayerState.ReadyToPlay;
			else if(mIsReadyToPlay)
				return Ncg2LocalWebServer.WebServerListener.PlayerState.ReadyToPlay;
			
			return Ncg2LocalWebServer.WebServerListener.PlayerState.Fail;
		}
    };

}
