/*
 * Adapts the library's Ncg2Player contract onto the NexPlayer engine. init() loads engine
 * preferences, loads the native engine if needed, adds a NexVideoRenderer to the player layout,
 * and creates, licenses and configures a NexPlayer. The setDataSource variants classify the
 * source, register it with the agent's local web server when needed, and open the resulting URL on
 * the UI thread. Readiness arrives later through the engine listener, whose OPEN completion fires
 * the prepared callback. Playback calls map to engine calls guarded by the engine state number,
 * with 3 treated as playing and 4 as paused. mPlayingTime, mIsPlaying and the video and surface
 * sizes are shared between the public methods and the engine callbacks, and release() stops,
 * closes and frees the engine.
 */
package com.privofen.ncg2.playerlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2LocalWebServer;
import com.nexstreaming.nexplayerengine.GLRenderer;
import com.nexstreaming.nexplayerengine.NexALFactory;
import com.nexstreaming.nexplayerengine.NexClosedCaption;
import com.nexstreaming.nexplayerengine.NexContentInformation;
import com.nexstreaming.nexplayerengine.NexID3TagInformation;
import com.nexstreaming.nexplayerengine.NexPictureTimingInfo;
import com.nexstreaming.nexplayerengine.NexPlayer;
import com.nexstreaming.nexplayerengine.NexVideoRenderer;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * {@link Ncg2Player} 인터페이스를 구현한 Nexstreaming NexPlayerEngine 기반 플레이어
 */
@SuppressLint("DefaultLocale")
class Ncg2PlayerNex extends Ncg2Player implements NexPlayer.IVideoRendererListener {

  private final static String TAG = "NcgNexPlayer";

  /** NCG^2 플레이어의 상태정의 **/
  private enum PLAYER_FLOW_STATE {
    /**
     * These values are stored in mPlayerState. The engine listener sets BEGINNING_OF_COMPLETE when
     * a command completes and END_OF_COMPLETE after handling it. The STOP completion checks for
     * BEGINNING_OF_ONERROR before posting a close and moving to END_OF_ONERROR.
     */
    START_PLAY, BEGINNING_OF_COMPLETE, END_OF_COMPLETE, FINISH_ACTIVITY, BEGINNING_OF_ONERROR, END_OF_ONERROR, // 종료절차지정
  };

  /** NexPlayer 의 main handler **/
  public static final Handler mHandler = new Handler();;

  /** 플레이어 상태 **/
  private PLAYER_FLOW_STATE mPlayerState = PLAYER_FLOW_STATE.START_PLAY;

  /** 비디오 출력을 위한 렌더러 객체 **/
  private NexVideoRenderer mVideoRendererView;

  /** Nexstreaming NexPlayerEngine 핵심 API를 가지고 있는 객체 **/
  private NexPlayer mNexPlayer;

  /** NexPlayerEngine 의 NexAL 팩토리 객체 **/
  private NexALFactory mNexALFactory;

  /** NexPlayerEngine 설정 파일 매니저 **/
  private NexPreferenceData mPrefData;

  /** NexPlayer.open() 에 전달하는 소스 타입 **/
  private int mContentSourceType;

  /** 현재 플레이되는 컨텐트의 타입정보 **/
  private NexContentInformation mContentInfo = null;

  /** 플레이 시간 정보 **/
  private int mPlayDuration;

  /** 플레이 재생 정보 **/
  private boolean mIsPlaying;

  /** 플레이 재생 시간 정보 **/
  private int mPlayingTime;

  /** 재생시키고자하는 미디어의 URL **/
  private String mLocalUrlToPlay;

  /** 재생이 필요할시 **/
  private boolean mNeedResume = false;

  /** 현재 플레이 타입정보 **/
  private ContentPlayType mPlayType;

  /** SeekTo 포지션 값 **/
  private int mSeekPoint = -1;

  /** 탐색 가능 구간의 끝 **/
  public int mSeekableRangeEnd;

  /** 탐색 가능 구간의 시작 **/
  public int mSeekableRangeStart;

  /**
   * 초기의 버퍼 타임(HLS 용도)
   */
  int mInitialBufferingTimeForHLS = 5000;

  /**
   * 헤드폰이 분리되었는지에 대한 값을 확인합니다.
   */
  private boolean mIsHeadsetRemoved = false;

  /**
   * SOFTWARE 코덱 사용 유무
   */
  private boolean mEnableSwCodec = false;

  /**
   * Only hands the activity, layout and option string to the superclass. The engine, renderer and
   * preferences stay null until init() runs, so playback methods need init() first.
   */
  public Ncg2PlayerNex(Activity activity, FrameLayout layout, String option) {
    super(activity, layout, option);
  }

  @Override
  @Deprecated
  public void earComfort(boolean enable) {
    setEarComfortSoundEffect(enable);
  }

  /**
   * Does nothing unless the engine reports the AS_EARCOMFORT_AVAILABILITY property as 1. Otherwise
   * it sends one fixed parameter triple to enable the effect and all zeros to disable it.
   */
  @Override
  public void setEarComfortSoundEffect(boolean enable) {
    if (mNexPlayer.getProperty(NexPlayer.NexProperty.AS_EARCOMFORT_AVAILABILITY) != 1)
      return;
    if (enable)
      mNexPlayer.audioSetParam(1, 2, 3);
    else
      mNexPlayer.audioSetParam(0, 0, 0);
  }

  /**
   * Clamps the request to the range -50..100 before handing it to the engine, and returns the
   * engine's result code. For example, 150 becomes 100 and -80 becomes -50.
   */
  @Override
  public int setPlaybackSpeed(int percentSpeed) {
    if (percentSpeed < -50)
      percentSpeed = -50;
    else if (percentSpeed > 100)
      percentSpeed = 100;
    return mNexPlayer.playspeedcontrol(percentSpeed);
  }

  /**
   * @param playspeedbackup
   */
  @Override
  @Deprecated
  public int playSpeedControl(int playspeedbackup) {
    return setPlaybackSpeed(playspeedbackup);
  }

  /**
   * Exposes the engine instance directly; it is null until init() has run.
   */
  public NexPlayer getNexPlayer() {
    return mNexPlayer;
  }

  /**
   * The shorter overloads funnel into the three-argument init with a null holder callback and
   * TYPE_UNKNOWN.
   */
  @Override
  public void init() throws Ncg2Exception {
    init(null);
  }

  @Override
  public void init(SurfaceHolder.Callback holderCb) throws Ncg2Exception {
    init(holderCb, ContentFormatType.TYPE_UNKNOWN);
  }

  /**
   * Order matters here. Preferences must load before setPreloader() and setProperties() read them,
   * and the renderer view must exist before initNexPlayer() calls setSurfaceSecure() and init() on
   * it. So setSwCodecMode() and setSecure() must be called before this method to take effect. A
   * false from initNexPlayer() becomes an Ncg2Exception and mIsInitialized stays false, so
   * setDataSource and seek keep throwing IllegalStateException.
   */
  @SuppressLint("NewApi")
  @Override
  public void init(SurfaceHolder.Callback holderCb, ContentFormatType requestDeviceProfile) throws Ncg2Exception {
    // 멀티 커넥션에 대한 감지기능을 비활성화 시킵니다.
    mNcgAgent.getLocalWebServer().setEnableMultipleConnectDetection(false);

    // NexPlayerEngine 설정값을 불러옵니다.
    mPrefData = new NexPreferenceData(mActivity.getApplicationContext());
    mPrefData.loadPreferenceData();
    setPreloader();
    setVideoRendererView();
    if (!initNexPlayer()) {
      throw new Ncg2Exception("Failed to initialize NexPlayer. Please check the log.");
    }
    mNexPlayer.setDebugLogs(0, 5, 0);
    mIsInitialized = true;
  }

  /**
   * Loads the native engine through PlayerEnginePreLoader only when it reports not loaded. When
   * the engine is already loaded, the codec mode computed here is not applied at all.
   */
  private void setPreloader() {
    if (!PlayerEnginePreLoader.isLoaded()) {
      Log.d(TAG, "Load NexPlayerEngine Library");

      // 2 : HW 코덱 전용, 1 : SW 코덱 전용
      int nCodecMode = mPrefData.mPreloadHWOnly ? 2 : mPrefData.mCodecMode;
      // setSwCodecMode(true) overrides the preference. With mPreloadHWOnly true the mode would be
      // 2, but mEnableSwCodec turns it into 1. With both off, the preference's mCodecMode passes
      // through unchanged.
      int returnCodecMode;
      if (mEnableSwCodec) {
        returnCodecMode = 1;
      } else {
        returnCodecMode = nCodecMode;
      }
      // The app's private data directory, with a trailing slash appended, is passed as the
      // preloader's base path.
      String dataDirPath = mActivity.getApplicationInfo().dataDir + "/";
      PlayerEnginePreLoader.Load(dataDirPath, mActivity, returnCodecMode);
    }
  }

  /**
   * Creates the renderer and inserts it at child index 0 of the player layout, so it is drawn
   * beneath any views the layout already holds. MATCH_PARENT in both directions makes it fill the
   * layout.
   */
  private void setVideoRendererView() {
    // Nexstreaming 비디오 렌더러 객체 생성
    mVideoRendererView = new NexVideoRenderer(mActivity);

    // NexVideoRenderer를 메인 레이아웃에 추가
    FrameLayout.LayoutParams lp_video = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    mVideoRendererView.setLayoutParams(lp_video);
    mPlayerRelativeLayout.addView(mVideoRendererView, 0);

    // Nexstreaming 비디오 렌더러의 포멧 설정
    if (mPrefData.mColorSpace == 1) {
      mVideoRendererView.setScreenPixelFormat(4);
    } else {
      mVideoRendererView.setScreenPixelFormat(1);
    }

    // Nexstreaming 비디어 렌더러 이벤트 리스너 설정
    mVideoRendererView.setListener(new NexVideoRenderer.IListener() {
      // Every renderer callback that repositions the video uses FullScreenWithKeepRatio,
      // regardless of the mode last chosen through setDisplayMode() or setFullScreen().
      public void onSizeChanged() {
        setDisplayMode(DisplayMode.FullScreenWithKeepRatio);
      }

      public void onFirstVideoRenderCreate() {
        setDisplayMode(DisplayMode.FullScreenWithKeepRatio);
      }

      public void onDisplayedRectChanged() {
      }

      public void onVideoSizeChanged() {
        // Copies the renderer's new video size into mVideoWidth and mVideoHeight before
        // repositioning, because the display-mode math divides by these values.
        Point p = new Point();
        mVideoRendererView.getVideoSize(p);
        mVideoWidth = p.x;
        mVideoHeight = p.y;
        setDisplayMode(DisplayMode.FullScreenWithKeepRatio);
      }
    });
  }

  /**
   * Pushes the loaded preferences into the engine. It is called from initNexPlayer() after the
   * engine's own init and before the listener is attached. Optional properties are written only in
   * the branch their preference selects; otherwise the engine keeps whatever setting it already
   * had.
   */
  private void setProperties() {
    // mBandWidth is multiplied by 1000 before it becomes MAX_BW, so a preference of 2000 is sent
    // as 2000000.
    mNexPlayer.setProperty(NexPlayer.NexProperty.MAX_BW, mPrefData.mBandWidth * 1000);
    mNexPlayer.setProperty(NexPlayer.NexProperty.TIMESTAMP_DIFFERENCE_VDISP_WAIT, mPrefData.mVideoDisplayWait);
    mNexPlayer.setProperty(NexPlayer.NexProperty.TIMESTAMP_DIFFERENCE_VDISP_SKIP, mPrefData.mVideoDisplaySkip);
    // The float offset is scaled by 1000 and truncated, so 0.25 becomes 250 and 0.0015 becomes 1.
    mNexPlayer.setProperty(NexPlayer.NexProperty.AV_SYNC_OFFSET, (int) (mPrefData.mAVSyncOffset * 1000.0f));
    mNexPlayer.setProperty(NexPlayer.NexProperty.PREFER_LANGUAGE_AUDIO, mPrefData.mPrefLanguageAudio);
    mNexPlayer.setProperty(NexPlayer.NexProperty.PREFER_LANGUAGE_TEXT, mPrefData.mPrefLanguageText);
    mNexPlayer.setProperty(NexPlayer.NexProperty.PREFER_BANDWIDTH, 100);
    mNexPlayer.setProperty(NexPlayer.NexProperty.PREFER_AV, 1);
    mNexPlayer.setProperty(NexPlayer.NexProperty.START_NEARESTBW, mPrefData.mStartNearestBW);
    // The property value carries the header name itself as a prefix, giving the single string
    // "User-Agent: NcgNexPlayer".
    mNexPlayer.setProperty(NexPlayer.NexProperty.USERAGENT_STRING, "User-Agent: " + "NcgNexPlayer");
    if (mPrefData.mIgnoreTextmode)
      mNexPlayer.setProperty(NexPlayer.NexProperty.IGNORE_CEA608_TEXTMODE_COMMAND, 1);
    if (!mPrefData.mEnableWebVTT)
      mNexPlayer.setProperty(NexPlayer.NexProperty.ENABLE_WEBVTT, 0);
    if (!mPrefData.mWebVTTWaitOpen)
      mNexPlayer.setProperty(NexPlayer.NexProperty.WEBVTT_WAITOPEN, 0);
    if (!mPrefData.mHLSRunModeStable)
      mNexPlayer.setProperty(NexPlayer.NexProperty.HLS_RUNMODE, 1);
    if (mPrefData.mCaptionMode == 1) {
      mNexPlayer.setProperty(NexPlayer.NexProperty.ENABLE_CEA708, 1);
    }
    if (!mPrefData.mUseEyePleaser) {
      mNexPlayer.setProperty(NexPlayer.NexProperty.SUPPORT_EYE_PLEASER, 0);
    }
    if (mPrefData.mIsTrackdownEnabled) {
      mNexPlayer.setProperty(NexPlayer.NexProperty.ENABLE_TRACKDOWN, 1);
      mNexPlayer.setProperty(NexPlayer.NexProperty.TRACKDOWN_VIDEO_RATIO, mPrefData.mTrackdownThreshold);
    }
    // A zero mBufferTime skips both settings. Otherwise the same value, scaled by 1000 and
    // truncated, goes to property ids 9 and 10, so 2.5 becomes 2500.
    if (mPrefData.mBufferTime != 0) {
      mNexPlayer.setProperties(9, (int) (mPrefData.mBufferTime * 1000.0));
      mNexPlayer.setProperties(10, (int) (mPrefData.mBufferTime * 1000.0));
    }

    // When dumping is enabled, the dump directory is created with mkdir if absent; mkdir creates
    // only the last path level. The path is then passed to the engine as property 37.
    if (mPrefData.mDumpEnable) {
      File f = new File(mPrefData.mDumpPath);
      if (!f.exists())
        f.mkdir();
      mNexPlayer.setProperties(36, 18);
      mNexPlayer.setProperties(37, mPrefData.mDumpPath);
    }
  }

  /**
   * Clears mIsReadyToPlay first, then tears down in order: close the engine session, release the
   * player and the NexAL factory, delete the preloader's APK asset, and remove all views from
   * mPlayerArea. Any exception is logged and swallowed, and the steps after the failing one are
   * skipped.
   */
  @Override
  public void release() {
    // 플레이어 자원을 해제합니다.
    mIsReadyToPlay = false;
    try {
      if (mNexPlayer.isInitialized()) {
        Log.d(TAG, "onDestroy start " + mNexPlayer.getState());
        // State 3 is playing, so stop() is requested first and the loop below waits for the engine
        // to settle. In any other state the session is closed directly.
        if (mNexPlayer.getState() == 3) {
          // 재생 중이면 정지 후 플레이어가 닫힐 때까지 대기합니다.
          mNexPlayer.stop();
          // Polls every 100 ms until the state reaches 1, calling close() whenever the state reads
          // 2 and leaving early on 0 or -1. The sleep blocks the calling thread for each poll.
          while (mNexPlayer.getState() != 1) {
            Log.d(TAG, "NexPlayer Thread sleep cs=" + mNexPlayer.getState());
            if (mNexPlayer.getState() == 2) {
              mNexPlayer.close();
            }
            if (mNexPlayer.getState() == 0 || mNexPlayer.getState() == -1) {
              break;
            }
            Thread.sleep(100);
          }
        } else
          mNexPlayer.close();
      }
      mNexPlayer.release();
      mNexALFactory.release();
      PlayerEnginePreLoader.deleteAPKAsset(mActivity);
      mPlayerArea.removeAllViews();

      // setReadyForNcgPlayback() returns the source path unchanged when nothing is registered with
      // the local web server, so a difference between mLocalUrlToPlay and mSetDataSourcePath marks
      // a registered URL. For example, a local non-DRM file opened with fileSize 0 leaves the two
      // equal and skips clearPlaybackUrls().
      Ncg2LocalWebServer localWebServer = mNcgAgent.getLocalWebServer();
      // Registered playback URLs are cleared; NONE_NCG_DRM content only when it was registered.
      if (mContentType != ContentType.NONE_NCG_DRM || (mLocalUrlToPlay != null && !mLocalUrlToPlay.equals(mSetDataSourcePath))) {
        localWebServer.clearPlaybackUrls();
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(TAG, "error: " + e.getMessage(), e);
    }
  }

  /**
   * Builds and wires the engine in a fixed order: NexAL factory init, license check, factory
   * attached to the player, player init, then properties, listener and renderer. Each failing step
   * returns false at once, leaving mNexPlayer and mNexALFactory assigned but not initialized, and
   * init() turns that false into an exception.
   */
  @SuppressLint("NewApi")
  private boolean initNexPlayer() {
    mNexPlayer = new NexPlayer();
    mNexALFactory = new NexALFactory();
    System.gc();
    // The log level stays -1 when the agent's logging is off. With logging on, one hard-coded
    // application package gets level 2 and every other package gets
    // NexPlayerGlobalConfig.mLogLevel. The same level is passed to both the factory and the
    // player.
    int nLogLevel = -1;
    if (mNcgAgent.isEnabledLog()) {
      if (0 == mActivity.getPackageName().compareTo("com.nhn.android.navertv"))
        nLogLevel = 2;
      else
        nLogLevel = NexPlayerGlobalConfig.mLogLevel;
    }

    String deviceModel = Build.MODEL;

    // The factory receives the device model and the render mode from the preferences; a false
    // return aborts before any license is set.
    if (!mNexALFactory.init(mActivity, deviceModel, mPrefData.mRenderMode, nLogLevel, 1 ))
      return false;

    // 라이선스 문자열을 등록합니다.
    String license_str = getNexPlayerLicenseString();

    int result = mNexPlayer.setLicenseBuffer(license_str);

    if (result != 0) {
      return false;
    }

    mNexPlayer.setNexALFactory(mNexALFactory);

    if (!mNexPlayer.init(mActivity, nLogLevel))
      return false;

    setProperties();
    mNexPlayer.setListener(mNexPlayerListener);
    // mIsSecureSurfaceView is read only here, so setSecure() affects the renderer only when called
    // before init(). The renderer is then bound to the player and made visible.
    mVideoRendererView.setSurfaceSecure(mIsSecureSurfaceView);
    // 비디오 렌더러를 플레이어에 연결합니다.
    mVideoRendererView.init(mNexPlayer);
    mVideoRendererView.setVisibility(View.VISIBLE);
    return true;
  }


  /**
   * Reads the content information from the engine on every call. It reports true only when the
   * video codec value is non-zero and the codec class equals 1.
   */
  @Override
  public boolean isHWCodec() {
    NexContentInformation nexContentInfo = mNexPlayer.getContentInfo();
    if (nexContentInfo.mVideoCodec == 0 || nexContentInfo.mVideoCodecClass != 1) {
      return false;
    }
    return true;
  }

  /**
   * this function will be called to prepare the ncg2 library for the given path.
   *
   * @param originalUrl
   *          되도록 http:// or https://로 시작하는 URL.
   * @return 재생에 사용할 URL
   */
  private String setReadyForNcgPlayback(String originalUrl, String originalerId, long fileSize) throws Ncg2Exception, IOException {
    // Decides mPlayType from mContentType, which setDataSource() must set first, and from whether
    // the path starts with "http" in any letter case. It returns either the original path or a URL
    // the local web server registered for it. A null or empty path throws
    // InvalidParameterException before any state changes.
    Log.i(TAG, "[setReadyForNcgPlayback] Org URL : " + originalUrl);
    String urlToPlay = originalUrl;
    if (originalUrl == null || originalUrl.length() == 0) {
      throw new InvalidParameterException();
    }

    boolean isHttp = originalUrl.toLowerCase().startsWith("http");
    switch (mContentType) {
    // Non-DRM content: remote URLs are played directly. A local file goes through the local web
    // server only when a non-zero fileSize is given; otherwise it stays LocalNoneDRM and
    // setDataSource opens the file path with source type 0.
    case NONE_NCG_DRM:
      if (isHttp) {
        mPlayType = ContentPlayType.HttpNoneDRM;
      } else {
        // 파일 크기가 주어지면 로컬 웹서버를 통해 재생합니다.
        if (fileSize != 0)
        {
          urlToPlay = mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(originalUrl, originalerId, fileSize);
          mPlayType = ContentPlayType.HttpNoneDRM;
        } else {
          mPlayType = ContentPlayType.LocalNoneDRM;
        }
      }

      break;

    // NCG content always ends as ProgressiveDownload. A local path is registered with
    // addLocalFilePathForPlayback() whether fileSize is zero or not, with fileSize only logged
    // when set. A remote URL is registered with addProgressiveDownloadUrlForPlayback(), which
    // receives only the URL.
    case NCG:
      if (!isHttp && fileSize == 0) {
        // 로컬 재생 케이스
        mPlayType = ContentPlayType.ProgressiveDownload;
        urlToPlay = mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(originalUrl, originalerId, fileSize);
      } else {
        if (fileSize != 0) {
          Log.i(TAG, "[setReadyForNcgPlayback] the parameter fileSize is set. (" + fileSize + ")");
        }
        mPlayType = ContentPlayType.ProgressiveDownload;

        if (!isHttp) {
          // 로컬 재생 케이스
          urlToPlay = mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(originalUrl, originalerId, fileSize);
        } else {
          urlToPlay = mNcgAgent.getLocalWebServer().addProgressiveDownloadUrlForPlayback(originalUrl);
        }
      }
      break;
    // HLS URLs are registered through the agent from Ncg2PlayerLibFactory rather than mNcgAgent.
    // URLs that already point at the loopback address named in the check pass through unchanged. A
    // null or empty result throws Ncg2Exception.
    case HLS:
      mPlayType = ContentPlayType.HLS;
      Ncg2Agent ncg2LibInstance = Ncg2PlayerLibFactory.getNcgAgentInstance();
      if (!originalUrl.startsWith("http://127.0.0.1")) {
        urlToPlay = ncg2LibInstance.getLocalWebServer().addHttpLiveStreamUrlForPlayback(originalUrl);
      } else {
        urlToPlay = originalUrl;
      }

      if (urlToPlay == null || urlToPlay.length() == 0) {
        throw new Ncg2Exception("NCG_HLS_SetM3U8URL() Failed! URL : [" + originalUrl + "]");
      }
      break;
    }
    // A content type without a case here leaves mPlayType as it was and returns the path
    // unchanged.
    return urlToPlay;
  }

  /**
   * Records the flag, then maps true to FullScreenWithKeepRatio and false to OriginalContentSize.
   * setDisplayMode() then sets mIsFullscreen again to the same value.
   */
  @Override
  public void setFullScreen(boolean fullscreen) {
    mIsFullscreen = fullscreen;
    if(fullscreen) {
       setDisplayMode(DisplayMode.FullScreenWithKeepRatio);
    } else {
      setDisplayMode(DisplayMode.OriginalContentSize);
    }
  }

  /** 외부 플레이 관련 연동을 위한 플레이 관련 리스너 객체 **/
  private NexPlayer.IListener mNexPlayerListenerObserver;

  /**
   * The observer receives engine callbacks after this class has handled them, and a null observer
   * disables forwarding. Callbacks with empty bodies here are never forwarded.
   */
  public void setNexPlayerListener(NexPlayer.IListener listener) {
    mNexPlayerListenerObserver = listener;
  }

  @Override
  public boolean isPlaying() {
    return mIsPlaying;
  }

  /**
   * Throws IllegalStateException before init(), InvalidParameterException for a null or empty
   * path, and Ncg2Exception for a local path that does not exist. Type detection and URL
   * preparation run synchronously. The cookie is handed to the local web server before open() is
   * queued.
   */
  @Override
  public void setDataSource(String sourcePath, String filePath, long fileSize, String cookie) throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception {
    if (!mIsInitialized)
      throw new IllegalStateException("Initialize needed");

    if (sourcePath == null || sourcePath.length() == 0) {
      throw new InvalidParameterException();
    }

    boolean isHttp = sourcePath.toLowerCase().startsWith("http");

    if (!isHttp) {
      if (!new File(sourcePath).exists())
        throw new Ncg2Exception("File Not Found : [" + sourcePath + "]");
    }

    mSetDataSourcePath = sourcePath;
    // ContentTypeChecker sets mContentType from the agent and the path; setReadyForNcgPlayback()
    // depends on it being set first.
    mContentType = new ContentTypeChecker(mNcgAgent, mSetDataSourcePath).getContentType();

    mLocalUrlToPlay = setReadyForNcgPlayback(mSetDataSourcePath, filePath, fileSize);
    mNcgAgent.getLocalWebServer().setCustomCookie(cookie);

    // 1 : NCG2 소스, 0 : 로컬 파일
    mContentSourceType = 1;
    if (mPlayType == ContentPlayType.LocalNoneDRM) {
      mContentSourceType = 0;
    }

    Log.d(TAG, "mLocalUrlToPlay : " + mLocalUrlToPlay);
    // Called off the UI thread, open() is posted and runs after this method returns; on the UI
    // thread, runOnUiThread() runs it at once. Either way, readiness is reported through the OPEN
    // completion in mNexPlayerListener, which sets mIsReadyToPlay and calls onPrepared.
    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        int retNcg2 = mNexPlayer.open(mLocalUrlToPlay, null, null, mContentSourceType, 0, mInitialBufferingTimeForHLS);

        if (retNcg2 != 0) // 성공이 아닐 경우
        {
          Log.e(TAG, "NexPlayer.open() Failed, ErrorCode : " + Integer.toHexString(retNcg2));
          // A non-zero open() result reaches the error listener with the fixed code 1234; the
          // engine's own code only goes to the log, in hexadecimal.
          mNcgPlayerListener.mErrorListener.onError(Ncg2PlayerNex.this, 1234, 0);
        }
      }
    });
  }

  /**
   * Follows the same sequence as the cookie overload but never calls setCustomCookie(), so it does
   * not touch the local web server's cookie.
   */
  @Override
  public void setDataSource(String sourcePath, String filePath, long fileSize) throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception {

    if (!mIsInitialized)
      throw new IllegalStateException("Initialize needed");

    if (sourcePath == null || sourcePath.length() == 0) {
      throw new InvalidParameterException();
    }

    boolean isHttp = sourcePath.toLowerCase().startsWith("http");

    if (!isHttp) {
      if (!new File(sourcePath).exists())
        throw new Ncg2Exception("File Not Found : [" + sourcePath + "]");
    }

    mSetDataSourcePath = sourcePath;
    mContentType = new ContentTypeChecker(mNcgAgent, mSetDataSourcePath).getContentType();

    mLocalUrlToPlay = setReadyForNcgPlayback(mSetDataSourcePath, filePath, fileSize);

    // 1 : NCG2 소스, 0 : 로컬 파일
    mContentSourceType = 1;
    if (mPlayType == ContentPlayType.LocalNoneDRM) {
      mContentSourceType = 0;
    }

    Log.d(TAG, "mLocalUrlToPlay : " + mLocalUrlToPlay);
    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        int retNcg2 = mNexPlayer.open(mLocalUrlToPlay, null, null, mContentSourceType, 0, mInitialBufferingTimeForHLS);

        if (retNcg2 != 0) // 성공이 아닐 경우
        {
          Log.e(TAG, "NexPlayer.open() Failed, ErrorCode : " + Integer.toHexString(retNcg2));
          mNcgPlayerListener.mErrorListener.onError(Ncg2PlayerNex.this, 1234, 0);
        }
      }
    });

  }

  /**
   * Skips path validation and content detection. The type is forced to HLS and the URL goes
   * through addHttpLiveStreamUrlForPlaybackWithoutChecking() instead of
   * addHttpLiveStreamUrlForPlayback(). The buffering time is stored in
   * mInitialBufferingTimeForHLS, set as INITIAL_BUFFERING_DURATION and passed to open(). The
   * stored value also carries over as the open() argument of later setDataSource calls.
   */
  @Override
  public void setDataSourceHLS(String sourcePath,int initialBufferingTimeForHLS) throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception {
    if (!mIsInitialized)
      throw new IllegalStateException("Initialize needed");

    mInitialBufferingTimeForHLS = initialBufferingTimeForHLS;

    mContentType = ContentType.HLS;

    mPlayType = ContentPlayType.HLS;

    String urlForPlay = mNcgAgent.getLocalWebServer().addHttpLiveStreamUrlForPlaybackWithoutChecking(sourcePath);

    if (urlForPlay == null || urlForPlay.length() == 0) {
      throw new Ncg2Exception("NCG_HLS_SetM3U8URL() Failed! URL : [" + sourcePath + "]");
    }

    mNexPlayer.setProperty(NexPlayer.NexProperty.INITIAL_BUFFERING_DURATION, initialBufferingTimeForHLS);

    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        int retNcg2 = mNexPlayer.open(urlForPlay, null, null, 1, 0, mInitialBufferingTimeForHLS);
        if (retNcg2 != 0) // 성공이 아닐 경우
        {
          Log.e(TAG, "NexPlayer.open() Failed, ErrorCode : " + Integer.toHexString(retNcg2));
          mNcgPlayerListener.mErrorListener.onError(Ncg2PlayerNex.this, 1234, 0);
        }
      }
    });
  }

  /**
   * Delegates with an empty original id and fileSize 0. A local non-DRM file is therefore opened
   * directly, while a local NCG file is still registered with the local web server.
   */
  @Override
  public void setDataSource(String sourcePath) throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception {
    setDataSource(sourcePath, "", 0);
  }

  @Override
  public void setDataSource(String sourcePath, boolean isOnDemandMode) throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception {
    // isOnDemandMode is ignored. This behaves like setDataSource(sourcePath).
    setDataSource(sourcePath, "", 0);
  }

  /**
   * mPlayingTime is updated even when no seek is sent, so calling seek() before start() makes
   * start() begin at that position. The engine seek is requested only under the state check below;
   * a non-zero result throws, and success completes as command 11 in mNexPlayerListener.
   */
  @Override
  public void seek(int msec) throws Ncg2Exception {
    if (!mIsInitialized)
      throw new IllegalStateException("Initialize needed");
    mPlayingTime = msec;
    // 재생(3) 또는 일시정지(4) 상태에서만 seek 합니다.
    if (mNexPlayer.getState() == 3 || mNexPlayer.getState() == 4) {
      int ret = mNexPlayer.seek(msec);
      if (ret != 0)
        throw new Ncg2Exception("NexPlayer.seek() Failed, ErrorCode : " + Integer.toHexString(ret));
    }
  }

  /**
   * From state 4 the engine resumes in place. From any other state it starts at mPlayingTime,
   * which is 0 after stop(), the last onTime() position, or a value left by seek(). mIsPlaying
   * becomes true only after a zero result.
   */
  @Override
  public void start() throws Ncg2Exception {
    int ret = 0;
    if (mNexPlayer.getState() == 4) {
      ret = mNexPlayer.resume();
    } else {
      ret = mNexPlayer.start(mPlayingTime);
    }
    if (ret != 0) {
      throw new Ncg2Exception("NexPlayer.start() Failed, ErrorCode : " + Integer.toHexString(ret));
    }
    mIsPlaying = true;
  }

  /**
   * stop() is sent only in state 3. In any other state nothing is sent and ret stays 0, yet
   * mPlayingTime still resets to 0 and mIsPlaying to false. The next start() therefore begins at
   * position 0 unless seek() runs first.
   */
  @Override
  public void stop() throws Ncg2Exception {
    int ret = 0;
    if (mNexPlayer.getState() == 3)
      ret = mNexPlayer.stop();
    if (ret != 0)
      throw new Ncg2Exception("NexPlayer.stop() Failed, ErrorCode : " + Integer.toHexString(ret));
    mPlayingTime = 0;
    mIsPlaying = false;
  }

  /**
   * Sends pause() in any state and throws on a non-zero result, leaving mIsPlaying unchanged in
   * that case.
   */
  @Override
  public void pause() throws Ncg2Exception {
    int ret = mNexPlayer.pause();
    if (ret != 0)
      throw new Ncg2Exception("NexPlayer.pause() Failed, ErrorCode : " + Integer.toHexString(ret));
    mIsPlaying = false;
  }

  /**
   * Calls the engine's pause() exactly as pause() does and updates mIsPlaying the same way.
   */
  @Override
  public void suspend() throws Ncg2Exception {
    int ret = mNexPlayer.pause();
    if (ret != 0)
      throw new Ncg2Exception("NexPlayer.pause() Failed, ErrorCode : " + Integer.toHexString(ret));
    mIsPlaying = false;
  }

  /**
   * Sends resume() regardless of state; mIsPlaying turns true only on a zero result.
   */
  @Override
  public void resume() throws Ncg2Exception {
    int ret = mNexPlayer.resume();
    if (ret != 0)
      throw new Ncg2Exception("NexPlayer.resume() Failed, ErrorCode : " + Integer.toHexString(ret));
    mIsPlaying = true;
  }

  @Override
  public int getVideoWidth() {
    return mVideoWidth;
  }

  @Override
  public int getVideoHeight() {
    return mVideoHeight;
  }

  /**
   * Returns the cached position rather than querying the engine. onTime() refreshes it during
   * playback, and seek() and stop() overwrite it.
   */
  @Override
  public int getCurrentPosition() {
    return mPlayingTime;
  }

  /**
   * Stays 0 until the OPEN completion stores the value read from getContentInfoInt(1).
   */
  @Override
  public int getDuration() {
    return mPlayDuration;
  }

  /**
   * Stops first when in state 3, then always closes. The close() result replaces the stop()
   * result, so only a close failure throws, and mIsPlaying is cleared only after a successful
   * close.
   */
  @Override
  public void reset() throws Ncg2Exception {
    mIsReadyToPlay = false;
    int ret = 0;
    if (mNexPlayer.getState() == 3)
      ret = mNexPlayer.stop();
    ret = mNexPlayer.close();
    if (ret != 0)
      throw new Ncg2Exception("NexPlayer.close() Failed, ErrorCode : " + Integer.toHexString(ret));
    mIsPlaying = false;
  }

  /**
   * Passes the value straight to the engine's RE_BUFFERING_DURATION property; it needs init() to
   * have created mNexPlayer.
   */
  @Override
  public void setReBufferingTimeForHLS(int reBufferingTimeForHLS) {
    mNexPlayer.setProperty(NexPlayer.NexProperty.RE_BUFFERING_DURATION, reBufferingTimeForHLS);
  }

  /**
   * Centers the video at its native size. With a 1920x1080 surface and a 640x480 video,
   * x=(1920-640)/2=640 and y=(1080-480)/2=300. A video larger than the surface gets negative
   * offsets and extends past the edges.
   */
  private void setDisplayToOriginalContentSize() {
    int x = 0;
    int y = (mSurfaceHeight - mVideoHeight) / 2;
    int w = 0;
    int h = 0;

    x = (mSurfaceWidth - mVideoWidth) / 2;
    w = mVideoWidth;
    h = mVideoHeight;

    Log.d(TAG, "ORIGINAL_SIZE : " + x + " " + y + " " + w + " " + h + " ");
    setVideoPosition(x, y, w, h);
  }

  /**
   * Scales by the smaller of the two surface/video ratios so the whole frame fits, then centers
   * it. A 640x480 video on 1920x1080 gives ratios 3.0 and 2.25, factor 2.25, size 1440x1080,
   * x=240, y=0. Truncation to int can leave a pixel of slack.
   */
  private void setDisplayToFullScreenWithKeepRatio() {
    int x = 0;
    int y = 0;
    int w = 0;
    int h = 0;

    float factorWidth = (float) mSurfaceWidth / mVideoWidth;
    float factorHeight = (float) mSurfaceHeight / mVideoHeight;
    float factor = Math.min(factorWidth, factorHeight);

    w = (int) (mVideoWidth * factor);
    h = (int) (mVideoHeight * factor);

    y = (mSurfaceHeight - h) / 2;
    x = (mSurfaceWidth - w) / 2;

    Log.d(TAG, "FILLSCREEN : " + x + " " + y + " " + w + " " + h + " ");
    setVideoPosition(x, y, w, h);
  }

  private void setVideoPosition(int x, int y, int w, int h) {
    Log.d(TAG, "setVideoPosition() ++");
    mVideoRendererView.setOutputPos(x, y, w, h);
  }

  /**
   * Re-reads the default display's size into mSurfaceWidth and mSurfaceHeight on every call. It
   * also stores the mode in mLastDisplayMode, which the GL surface listener reapplies. The mode
   * then routes to one of the positioning helpers or straight to setVideoPosition().
   */
  @Override
  public void setDisplayMode(DisplayMode displayMode) {
    if (mNexPlayer.GetRenderMode() == 16) {
      clearCanvas();
    }

    // 해상도 정보의 추출 절차입니다.
    Display display = ((WindowManager) mActivity.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
    mSurfaceWidth = display.getWidth();
    mSurfaceHeight = display.getHeight();

    mLastDisplayMode = displayMode;
    switch (displayMode) {
    case OriginalContentSize:
      mIsFullscreen = false;
      setDisplayToOriginalContentSize();
      break;
    // Scales the video like FullScreenWithKeepRatio only when it would not fit at native size. A
    // 3840x2160 video on 1920x1080 gives factor 0.5 and is scaled down, while 640x480 gives 2.25
    // and stays at native size, centered.
    case OriginalContentSizeButNotExceed:
      mIsFullscreen = false;

      float factorWidth = (float) mSurfaceWidth / mVideoWidth;
      float factorHeight = (float) mSurfaceHeight / mVideoHeight;
      float factor = Math.min(factorWidth, factorHeight);
      if (factor < 1.0f) {
        setDisplayToFullScreenWithKeepRatio();
      } else {
        setDisplayToOriginalContentSize();
      }
      break;
    case FullScreenWithKeepRatio:
      mIsFullscreen = true;
      setDisplayToFullScreenWithKeepRatio();
      break;
    // Fills the whole surface, so the aspect ratio is not kept when it differs from the display's.
    case FitToScreen:
      mIsFullscreen = true;
      setVideoPosition(0, 0, mSurfaceWidth, mSurfaceHeight);
      break;
    default:
      new RuntimeException("Unrecognized DisplayMode : " + displayMode);
    }

  }

  /**
   * Only stored; setPreloader() reads it during init(). It must therefore be set before init(),
   * and it has no effect once the engine library is already loaded.
   */
  @Override
  public void setSwCodecMode(boolean isSwCodec) {
    mEnableSwCodec = isSwCodec;
  }

  private void clearCanvas() {

  }

  /*
   * (non-Javadoc)
   *
   * @see com.nexstreaming.nexplayerengine.NexPlayer.IVideoRendererListener#onVideoRenderPrepared(com.nexstreaming.nexplayerengine.
   * NexPlayer)
   */
  public void onVideoRenderPrepared(NexPlayer mp) {
    // Refreshes mVideoWidth and mVideoHeight from the engine's content information without
    // repositioning the output; the next setDisplayMode() call uses them.
    Log.d(TAG, "onAudioRenderPrepared");
    NexContentInformation cInfo = mNexPlayer.getContentInfo();
    mVideoWidth = cInfo.mVideoWidth;
    mVideoHeight = cInfo.mVideoHeight;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.nexstreaming.nexplayerengine.NexPlayer.IVideoRendererListener#onVideoRenderCreate(com.nexstreaming.nexplayerengine.
   * NexPlayer, int, int, java.lang.Object)
   */
  public void onVideoRenderCreate(NexPlayer mp, int width, int height, Object surface) {
    // This and the following renderer callbacks only log.
    Log.d(TAG, "onVideoRenderCreate");
  }

  /*
   * (non-Javadoc)
   *
   * @see com.nexstreaming.nexplayerengine.NexPlayer.IVideoRendererListener#onVideoRenderDelete(com.nexstreaming.nexplayerengine .NexPlayer)
   */
  public void onVideoRenderDelete(NexPlayer mp) {
    Log.d(TAG, "onVideoRenderDelete");
  }

  /*
   * (non-Javadoc)
   *
   * @see com.nexstreaming.nexplayerengine.NexPlayer.IVideoRendererListener#onVideoRenderRender(com.nexstreaming.nexplayerengine .NexPlayer)
   */
  public void onVideoRenderRender(NexPlayer mp) {
    Log.d(TAG, "onVideoRenderRender");
  }

  /*
   * (non-Javadoc)
   *
   * @see com.nexstreaming.nexplayerengine.NexPlayer.IVideoRendererListener#onVideoRenderCapture(com.nexstreaming.nexplayerengine
   * .NexPlayer, int, int, int, java.lang.Object)
   */
  public void onVideoRenderCapture(NexPlayer mp, int width, int height, int pixelByte, Object bitmap) {
    Log.d(TAG, "onVideoRenderCapture");
  }

  // GL 서피스 크기가 바뀌면 마지막 표시 모드를 다시 적용합니다.
  GLRenderer.IListener mGLRendererListener = new GLRenderer.IListener() {
    // Stores the new GL surface size and, once any display mode has been set, reapplies that mode.
    // Before that, nothing is repositioned.
    public void onGLChangeSurfaceSize(int width, int height) {
      mSurfaceWidth = width;
      mSurfaceHeight = height;
      Log.d(TAG, "GLsurfaceChanged called width : " + width + "   height : " + height);
      
      if (mLastDisplayMode != null) {
        setDisplayMode(mLastDisplayMode);
      }
    }
  };

  /**
   * 내부 접근 객체로 재정의 처리한 인터페이스 처리 리스너 클래스
   */
  private NexPlayer.IListener mNexPlayerListener = new NexPlayer.IListener() {
    // Dispatches engine command completions by command number. The OPEN, START and
    // SET_MEDIA_STREAM branches first set mPlayerState to BEGINNING_OF_COMPLETE. Failed OPEN and
    // START results go to this listener's own onError(), which records the message and notifies
    // both the player's error listener and the observer.
    public void onAsyncCmdComplete(NexPlayer mp, int cmdType, int result, int arg1, int arg2) {
      Log.d(TAG, "onAsyncCmdComplete : command : " + cmdType + ", result : " + result);
      switch (cmdType) {
      case 1: // OPEN
      // Command 2 shares the OPEN handling.
      case 2:
        Log.d(TAG, "onAsyncCmdComplete : OPEN");
        mPlayerState = PLAYER_FLOW_STATE.BEGINNING_OF_COMPLETE;
        if (result == 0) // 성공일 경우
        {
          mIsReadyToPlay = true;
          // Duration and content info are captured on the callback's thread. The video size copy
          // and onPrepared() then run through mHandler, so onPrepared() sees mVideoWidth and
          // mVideoHeight already updated.
          mPlayDuration = mNexPlayer.getContentInfoInt(1);
          mContentInfo = mNexPlayer.getContentInfo();
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              try {
                // 오디오 이외의 동영상 가로세로의 크기
                if (mContentInfo.mMediaType != 1) {
                  mVideoWidth = mContentInfo.mVideoWidth;
                  mVideoHeight = mContentInfo.mVideoHeight;
                }
                if (mNcgPlayerListener.mPreparedListener != null) {
                  mNcgPlayerListener.mPreparedListener.onPrepared(Ncg2PlayerNex.this);
                }
              } catch (Throwable e) {
                // Any Throwable from the size copy or from the app's onPrepared() is logged and
                // dropped, so it never propagates out of the posted task.
                Log.d(TAG, "Exception - onAsyncCmdComplete : OPEN : " + e.getMessage());
                e.printStackTrace();
              }
            }
          });
        } else { // 결과값이 정상이 아닐 경우
          onError(mp, NexPlayer.NexErrorCode.fromIntegerValue(result));
        }
        break;
      // Command 6 shares the START handling. A zero result only sets mIsReadyToPlay again, and
      // mPlayerState ends as END_OF_COMPLETE whether the start succeeded or not.
      case 5: // START
      case 6:
        Log.d(TAG, "onAsyncCmdComplete : START");
        mPlayerState = PLAYER_FLOW_STATE.BEGINNING_OF_COMPLETE;
        mNexPlayer.setProperties(2001, 20);
        mNexPlayer.setProperties(2002, 0);
        mNexPlayer.setProperties(2003, 0);
        if (result == 0) { // 성공일 경우
          mIsReadyToPlay = true;
        } else { // 결과값이 정상이 아닐 경우
          Log.d(TAG, "onAsyncCmdComplete Start Fail : " + result);
          onError(mp, NexPlayer.NexErrorCode.fromIntegerValue(result));
        }
        if (mPlayerState == PLAYER_FLOW_STATE.BEGINNING_OF_COMPLETE)
          mPlayerState = PLAYER_FLOW_STATE.END_OF_COMPLETE;
        break;
      // Refreshes mContentInfo and resumes playback if an earlier queued seek paused it, clearing
      // mNeedResume either way.
      case 49: // SET_MEDIA_STREAM
        Log.d(TAG, "onAsyncCmdComplete : SET_MEDIA_STREAM");
        mPlayerState = PLAYER_FLOW_STATE.BEGINNING_OF_COMPLETE;
        mContentInfo = mNexPlayer.getContentInfo();
        if (mNeedResume)
          mNexPlayer.resume();
        mNeedResume = false;
        if (mPlayerState == PLAYER_FLOW_STATE.BEGINNING_OF_COMPLETE)
          mPlayerState = PLAYER_FLOW_STATE.END_OF_COMPLETE;
        // Only when arg1 is 0 and arg2 is -2 does this branch post a canvas clear to mHandler and
        // continue into the seek handling; every other combination leaves the switch here.
        if (arg1 == 0 && arg2 == -2) {
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              mVideoRendererView.clearCanvas();
            }
          });
        } else {
          break;
        }
        // 화면을 지운 경우 아래의 SEEK 완료 처리로 이어집니다.
      case 11: // SEEK
        // A value above -1 in mSeekPoint means a queued seek: the engine is paused if playing,
        // mNeedResume is set, and the queued position is sent with mSeekPoint reset to -1. Without
        // a queued seek, a paused engine resumes when mNeedResume is set. Otherwise a removed
        // headset posts a pause on mHandler, or else a pending resume is sent.
        Log.d(TAG, "onAsyncCmdComplete : SEEK");
        if (mSeekPoint > -1) {
          if (mNexPlayer.getState() == 3) {
            mNexPlayer.pause();
            mNeedResume = true;
          }
          mNexPlayer.seek(mSeekPoint);
          mSeekPoint = -1;
        } else {
          if (mNexPlayer.getState() == 4) {
            if (mNeedResume) {
              mNexPlayer.resume();
              mNeedResume = false;
            }
          } else if (mIsHeadsetRemoved) { // 헤드셋이 분리된 경우 일시정지합니다.
            mHandler.post(new Runnable() {
              @Override
              public void run() {
                mNexPlayer.pause();
                mIsHeadsetRemoved = false;
              }
            });
          } else if (mNeedResume) {
            mNexPlayer.resume();
            mNeedResume = false;
          }
        }
        // The app's seek-complete listener is notified after every pass through this branch,
        // including the pass that only sends a queued seek.
        if (mNcgPlayerListener.mSeekCompleteListener != null) {
          mNcgPlayerListener.mSeekCompleteListener.onSeekComplete(Ncg2PlayerNex.this);
        }
        break;
      // Command 8 always clears mIsPlaying. Only when mPlayerState is BEGINNING_OF_ONERROR is
      // close() posted to mHandler, which then sets END_OF_ONERROR.
      case 8: // 중지 했을 때 부분입니다.
        Log.d(TAG, "onAsyncCmdComplete : STOP");
        if (mPlayerState == PLAYER_FLOW_STATE.BEGINNING_OF_ONERROR) {
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              mNexPlayer.close();
              mPlayerState = PLAYER_FLOW_STATE.END_OF_ONERROR;
            }
          });
        }
        mIsPlaying = false;
        break;
      }
    }

    // onError
    @Override
    public void onError(NexPlayer mp, NexPlayer.NexErrorCode error) {
      // 플레이어 에러 메시지입니다.
      String em = error.getDesc();
      // A null description is logged as an unknown error. mLastErrorMessage takes the description
      // as is, null included, before callOnError() receives the engine's integer code and the
      // observer is told.
      if (em == null) {
        Log.d(TAG, "Unknown error.");
      } else {
        Log.d(TAG, em);
      }

      mLastErrorMessage = error.getDesc();
      callOnError(Ncg2PlayerNex.this, error.getIntegerCode(), 0);

      if (mNexPlayerListenerObserver != null) {
        mNexPlayerListenerObserver.onError(mp, error);
      }
    };

    @Override
    public void onSignalStatusChanged(NexPlayer mp, int type, int isAvailable) {
      if (mNexPlayerListenerObserver != null) {
        mNexPlayerListenerObserver.onSignalStatusChanged(mp, type, isAvailable);
      }
    };

    // 재생이 끝났을 때 재생 중이면 정지합니다.
    @Override
    public void onEndOfContent(NexPlayer mp) {
      // The engine is stopped only when still in state 3. Then the app's completion listener runs
      // before the observer, both on the callback's thread.
      if (mNexPlayer.getState() == 3) {
        mNexPlayer.stop();
      }
      if (mNcgPlayerListener.mCompletionListener != null) {
        mNcgPlayerListener.mCompletionListener.onCompletion(Ncg2PlayerNex.this);
      }
      if (mNexPlayerListenerObserver != null) {
        mNexPlayerListenerObserver.onEndOfContent(mp);
      }
    };

    // 현재 플레이 위치 정보를 저장합니다.
    @Override
    public void onTime(NexPlayer mp, int ms) {
      // Each engine time tick overwrites mPlayingTime, which getCurrentPosition() returns and
      // start() uses as its start point.
      mPlayingTime = ms;
      if (mNexPlayerListenerObserver != null) {
        mNexPlayerListenerObserver.onTime(mp, ms);
      }
    };

    // Callbacks with empty bodies, like this one, are neither handled nor forwarded to the
    // observer.
    public void onHTTPRequest(NexPlayer mp, String host) {
    }

    public void onHTTPResponse(NexPlayer mp, String contentType) {
    }

    @Override
    public void onStartVideoTask(NexPlayer mp) {
      if (mNexPlayerListenerObserver != null) {
        mNexPlayerListenerObserver.onStartVideoTask(mp);
      }
    }

    @Override
    public void onStartAudioTask(NexPlayer mp) {
      if (mNexPlayerListenerObserver != null) {
        mNexPlayerListenerObserver.onStartAudioTask(mp);
      }
    }

    @Override
    public void onAudioRenderCreate(NexPlayer mp, int trackNum, int audioRendererType) {
      Log.d(TAG, "onAudioRenderCreate() ++");
      if (mNexPlayerListenerObserver != null) {
        mNexPlayerListenerObserver.onAudioRenderCreate(mp, trackNum, audioRendererType);
      }
    }

    @Override
    public void onAudioRenderDelete(NexPlayer mp) {
      if (mNexPlayerListenerObserver != null) {
        mNexPlayerListenerObserver.onAudioRenderDelete(mp);
      }
    }

    public void onAudioRenderPrepared(NexPlayer mp) {
      Log.d(TAG, "onAudioRenderPrepared() ++");
    }

    public void onProgramTime(NexPlayer mp, String id, int programTime) {
    }

    public String onModifyHttpRequest(NexPlayer mp, int mediaType, Object request) {
      return "";
    }

    public void onTextRenderRender(NexPlayer mp, int trackNum, NexClosedCaption closedCaption) {
    }

    @Override
    public void onTextRenderInit(NexPlayer mp, int trackNum) {
      if (mNexPlayerListenerObserver != null) {
        mNexPlayerListenerObserver.onTextRenderInit(mp, trackNum);
      }
    }

    public void onTimedMetaRenderRender(NexPlayer mp, NexID3TagInformation ID3TagInfo) {
    }

    public void onDownloaderEventBegin(NexPlayer mp, int downloaderID, int fileSize) {
    }

    public void onDownloaderEventProgress(NexPlayer mp, int downloaderID, int fileSize, long receivedSize, long receivedTime) {
    }

    public void onDownloaderEventComplete(NexPlayer mp, int downloaderID) {
    }

    public void onDownloaderError(NexPlayer mp, int downloaderID, int localError) {
    }

    public void onDownloaderEventState(NexPlayer mp, int downloaderID, int state) {
    }

    public void onDownloaderAsyncCmdComplete(NexPlayer mp, int downloaderID, int asyncID, int result) {
    }

    @Override
    public void onStateChanged(NexPlayer mp, int oldState, int newState) {
      if (mNexPlayerListenerObserver != null) {
        mNexPlayerListenerObserver.onStateChanged(mp, oldState, newState);
      }
    }

    public void onVideoRenderCreate(NexPlayer mp, int requestFormat, int aspectRatio, Object SurfaceObject) {
    }

    public void onVideoRenderDelete(NexPlayer mp) {
    }

    public void onVideoRenderPrepared(NexPlayer mp) {
    }

    public void onVideoRenderRender(NexPlayer mp) {

    }

    public void onVideoRenderCapture(NexPlayer mp, int requestFormat, int width, int height, Object obj) {
    }

    // The three timeout callbacks share one pattern: stop the engine if it is in state 3, then
    // forward the event to the observer.
    @Override
    public void onRTSPCommandTimeOut(NexPlayer mp) {
      if (mp.getState() == 3) {
        mp.stop();
      }
      if (mNexPlayerListenerObserver != null) {
        mNexPlayerListenerObserver.onRTSPCommandTimeOut(mp);
      }
    }

    @Override
    public void onPauseSupervisionTimeOut(NexPlayer mp) {
      if (mp.getState() == 3) {
        mp.stop();
      }
      if (mNexPlayerListenerObserver != null) {
        mNexPlayerListenerObserver.onPauseSupervisionTimeOut(mp);
      }
    }

    @Override
    public void onDataInactivityTimeOut(NexPlayer mp) {
      if (mp.getState() == 3) {
        mp.stop();
      }
      if (mNexPlayerListenerObserver != null) {
        mNexPlayerListenerObserver.onDataInactivityTimeOut(mp);
      }
    }

    // Buffering is reported to the app's buffering listener as a percentage: 0 at begin, the
    // engine's percent while buffering, and 100 at end. Each report is followed by forwarding to
    // the observer.
    @Override
    public void onBufferingBegin(NexPlayer mp) {
      if (mNcgPlayerListener.mBufferingUpdateListener != null) {
        mNcgPlayerListener.mBufferingUpdateListener.onBufferingUpdate(Ncg2PlayerNex.this, 0);
      }

      if (mNexPlayerListenerObserver != null) {
        mNexPlayerListenerObserver.onBufferingBegin(mp);
      }
    }

    @Override
    public void onBufferingEnd(NexPlayer mp) {
      if (mNcgPlayerListener.mBufferingUpdateListener != null) {
        mNcgPlayerListener.mBufferingUpdateListener.onBufferingUpdate(Ncg2PlayerNex.this, 100);
      }
      if (mNexPlayerListenerObserver != null) {
        mNexPlayerListenerObserver.onBufferingEnd(mp);
      }
    }

    @Override
    public void onBuffering(NexPlayer mp, int percent) {
      if (mNcgPlayerListener.mBufferingUpdateListener != null) {
        mNcgPlayerListener.mBufferingUpdateListener.onBufferingUpdate(Ncg2PlayerNex.this, percent);
      }
      if (mNexPlayerListenerObserver != null) {
        mNexPlayerListenerObserver.onBuffering(mp, percent);
      }
    }

    @Override
    public void onRecordingErr(NexPlayer mp, int error) {
      if (mNexPlayerListenerObserver != null) {
        mNexPlayerListenerObserver.onRecordingErr(mp, error);
      }
    }

    @Override
    public void onRecordingEnd(NexPlayer mp, int result) {
      if (mNexPlayerListenerObserver != null) {
        mNexPlayerListenerObserver.onRecordingEnd(mp, result);
      }
    }

    @Override
    public void onRecording(NexPlayer mp, int recordingTime, int recordingSize) {
      if (mNexPlayerListenerObserver != null) {
        mNexPlayerListenerObserver.onRecording(mp, recordingTime, recordingSize);
      }
    }

    @Override
    public void onTimeshiftErr(NexPlayer mp, int error) {
      if (mNexPlayerListenerObserver != null) {
        mNexPlayerListenerObserver.onTimeshiftErr(mp, error);
      }
    }

    @Override
    public void onTimeshift(NexPlayer mp, int currentTime, int totalTime) {
      if (mNexPlayerListenerObserver != null) {
        mNexPlayerListenerObserver.onTimeshift(mp, currentTime, totalTime);
      }
    }

    public void onPictureTimingInfo(NexPlayer player, NexPictureTimingInfo[] pictureTimingInfo) {

    }

    @Override
    public void onStatusReport(NexPlayer mp, int message, int param) {
      if (mNexPlayerListenerObserver != null) {
        mNexPlayerListenerObserver.onStatusReport(mp, message, param);
      }
    }
  };

  /**
   * Only logs; the requested start time is not applied.
   */
  @Override
  public void setMediaStartTime(int startTimeInSeconds) throws Ncg2Exception {
    Log.d(TAG, "Ncg2PlayerNex.setMediaStartTime() method is not supported.");
  }

  /**
   * Stored only; initNexPlayer() reads it, so it must be set before init().
   */
  @Override
  public void setSecure(boolean isSecure) {
    mIsSecureSurfaceView = isSecure;
  }

  /**
   * 라이선스 문자열을 반환합니다.
   */
  private String getNexPlayerLicenseString() {
    // The license text is built as one string and given unchanged to setLicenseBuffer() in
    // initNexPlayer(), where any non-zero result stops initialization.
    String NexPlayerLicenseString_ = ""
        + "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n"
        + "<NexPlayerLicense version=\"2.0\">\n"
        + "\t<Config>\n"
        + "\t\tjtXqgJxbiRC8wpyQvnnwGCdv1gE3+TBmFsTLrv8to01R/DkGBf0W/eEM63XfqvJ\n"
        + "\t\tY+x1lVoKWNCRWludW1888Y+41wk6tWXzvfEDzEtZaK/hUJo65ott927dJ8oj/+32\n"
        + "\t\txpZoSPUdOraSobdkxo0zxF8nV0GmnHDYc3Pz8lj7JXfWcM3k6eBYGMMShew+9miS\n"
        + "\t\tkxrVHLmvQZnSBzrSCr5p599ktBRLFbPciD6mvbOIxGXAuy/pgQIt98cFj4Kr4bBX\n"
        + "\t\t5/lnevJNDyzMCGnrZUrpeyb9LYm1Zn0SHMnAk/hw8q0kkRlcDtIpp33GWHLDHvpL\n"
        + "\t\te8fnerzN7rmGz+9kssDNaCzGqR6pQLzN+FWMT8b0ExztFVx7t5mZPO58EMp1vzfE\n"
        + "\t\thlEdhJkTOFOKknMVUVxq3JBAL3hkLYlMy8i1ZyJb4Hdqg95dUkIwOyi18EFxWYRC\n"
        + "\t\t15wZTZHwhHKIMH4XNUwiA/wZPwHLweTuJXJurbHVImyJKTi0TyUf/cHZRk6DJo46\n"
        + "\t\tnIVgmHqavQASHKCZ0kjFpYB4CYM7Bqy1JxLkdO8D1BZo0FDcEr6EiDeDwr0KvgjF\n"
        + "\t\tq52LmXC4nRDKMroGYjAtaR2bnDl5aMJJecqqq70v5j35Od6l5OZQfx+nOkPts0MT\n"
        + "\t\tQrxder3e6HFD8TGwY9AxQ2WvHHC++wWfxivIANYRUKp6WGlF4Z17EpMYZ33Pl2Ox\n"
        + "\t\t1JzQgysEbanTjjMXDEqiSf6L8w7faMEoxJ+2kiS61Hu6wDepEru20wzHK2bO41N6\n"
        + "\t\t002Q5EcrNBpcz9xEfydfnQqw2TbZTPYSONXsPx1452jDW9ENqMK1sEQYjgOl/kfk\n"
        + "\t\tpw0k8/OckyCWPlAuaerjA+tbGKxdnJPUfL2G79sMUORBE8Gdch4IIk4JfDhHZVhY\n"
        + "\t\tV9rR+7+DREZiKFDEiDZMXcGK10AsAbPeOaX8SULcE+5CR7RXaZaUHp99mpUL2pA+\n"
        + "\t\t8jn/VUtAe5+g+H/JiElPGKWp/1lqM+kpI/sjdqy58qr07pnmlV3v75TDAN5FirZ6\n"
        + "\t\tKaaID/rFcZmAUWCA1jfCjzhNKg5YjwDyUxoHB68VAtjqjEXPpPwd0Zds7gw20Nzi\n"
        + "\t\t0lnBUeC1rQAoxi1CQeym8HdjndAdTm23dZ/oKLX+nSnEFlYrMcAHO3kOY4pHpBf1\n"
        + "\t\tnVE/zcn4BpoUJ/gHpzfsj0NM65B5nvFLAGhQnF+M66t/nl+37bUQvIQBXcbkGzWA\n"
        + "\t\tJh9c/I4S6KRCXWVyhBVHRWX/bvgxxePK7iT73gSkfoR3cDpNcNlyVG8avrqrg0Da\n"
        + "\t\tb7JS+bgXAS4EkO0Eb7WKhXGgOfrlxjb+ieGRpoZyFbrIY0x/aCyvJA7jSbc8Fe4A\n"
        + "\t\tT/zFVwTQKpA+QeelrxZZRR+lcU4261+3TAjgB3rq8GLLRWbn34DJ56/vDvXr7Rsa\n"
        + "\t\tUFeEzuPCuom/nnnoBPWik6WJ5/LRmr2mTkQKUOiDLBlkqAwY1ifkl1ppNiNyvMR6\n"
        + "\t\tqfA8G+n7gjJ9/Jc22jYqrD3VKjGn/zshduEv5JutzcfIMr2iuXY9+zlVQNMYNkMp\n"
        + "\t\tsvs/W3srq8v0/nvQrZGmFfVLGxLwmFc6uqrk2QAKIk5nwBNEbMbNugUi9CF+FxeV\n"
        + "\t\t73jMHWwcs5aC/sHluCGtyYS6QyHJRvihkpX4uxtRSHlvAP8vt3JvvNmXEe1/HHJg\n"
        + "\t\tmTKb8ZZurKQ0UQNzEsdbLDhqyNLPJDLwPI+gPN89DbcxU/LNRyxRvCRW4nsCSo54\n"
        + "\t\tHsibDM8AKAkPxGxA9FRa/FoIfZGCGY8TCN0HqvcUvkTPA47DfbbubIm2DkgLDk5V\n"
        + "\t\tv/6etta5tOPcjjFfZ8qeG6ucU1Le2d0PIYaICkUMFwYKlG6N15y8N2joTdk/mULB\n"
        + "\t\tDPO/pVm8Nctda+JJjAgEJClMPd/PBURhcOhN0jj3p5rmzzLr5jKRB8qyoU/bRPVq\n"
        + "\t\tHmjtiIDzPvwcXmdkeHRuXENRYWJ1OPAsbQjy6QRWY0ecLPXXQF907s+gCi/hEwwh\n"
        + "\t\tRCUTjsfjZj1oYO+0rlTdr+Fm4I+GeTpVvLe5UyHGjHX0duqmXzy5Eexr35bmJrTM\n"
        + "\t\t929iM5z13/G46VcIC25QoLBX36/owLWVe+XBPAyToJ3AS/Q1Pn7O2ZR2bvLVz6Q3\n"
        + "\t\txdty7luo5+qprpUvULF0JVwkt7Q+X1GWcw6fMd22j+nt27+RdVgVZAKwqfst90PY\n"
        + "\t\t2UrMZJK/RgIeiwlqy9GyvGiXKVpu46EhliLvJzwa5yJsDTZl2STTi+mS+Redoa+x\n"
        + "\t\tBIGl3SBUinKmhzBdTRqp55Zl+Qwu8slCBQaiF9DQJztgmL13nilYM5xcUNROZ0cW\n"
        + "\t\tS07N4rkEDX2B/y5LB0lVVnqJmIy3KwLavUtGIMoJkNpN/06RbB6CpFAO2qUynBDN\n"
        + "\t\txiP7EuH0hFREp/3niS8VsTn6q8S7rAf1EMYOgd7om00S5hZu7lSROVC3smfeDWg8\n"
        + "\t\tDkGpsEiwEfB6owKgEGBlOoZ5S1s1TkAVtlJpCj976BDJOnKbwNPCSRNhaPz6QGoV\n"
        + "\t\tc9tZRDPtpa8Ovad6+KEguL9MHQJknmOyzMaLnCxMaOYJ5dQwKM+GoxfwqQH5QGVA\n"
        + "\t\tJLgBzLy+s9dXQdiOZ7Gj4jVOeHvo9Guq11FyxVgZq6OrTkdCCI/Mpz2APfDidzQN\n"
        + "\t\tH4Sv2W6fQyGPDpB/tUpqpq1eGKCH6T7bkMy2wPSfYsAJ+ACblSj55MkRUsXfB6yt\n"
        + "\t\tqAxV6bFMBFC5P+QVApYRidJiG7iueR1pLOStG860pUYS4bVYyG+T99aCTDMMYXnQ\n"
        + "\t\t9iRyviCdXZMBWXpsG1AXSigf1Cxmss/T2zxUe7Vpj97qXRJJiApMPHSWoQTGRLPw\n"
        + "\t\tqIZ1cv/RGuZoWjKN32Qc//TSodTpF4VLcff6lF4jqKKWCMU8hS0U10kj8BHmfZtn\n"
        + "\t\tX1iFnGhBiqffVvF4PQ2/vqWr4zFdtyvn397hQFJGrRGtJH/CJ/Q4LYZSzshVsp7V\n"
        + "\t\tuU7dLhRZuGLoR5HDgFy1/ZGtvs8StIEXeLMmFLVvNaa5+JjYM5jVt4hZplqRG7fZ\n"
        + "\t\tfZ3/26XwtpZG5GCJqhB5qH5wGxNeD0QYgRTITvRaRq2LGHTXhGl25LxXJ5g9Opiv\n"
        + "\t\thdXemPs4zTCAV4fviOqQBfKxEAxyZ502T1ij4nVq8ue522AADD2NQO7zgSy7c8yk\n"
        + "\t\t/U3mlyY0oqPA3yrtuxnn7vrkV2BlXrHNDQECqJFZ+BzK/fhv1VJdgrTX7gEMFd1C\n"
        + "\t\t7jlA7ggJlr18MIflMqmpAHHKRPFqaA442oHYe9b3Sa5kFy5sUlJQ8ZWr+1nztun4\n"
        + "\t\tD\n"
        + "\t</Config>\n"
        + "</NexPlayerLicense>\n"
        + "";

    return NexPlayerLicenseString_;
  }

  /**
   * Does nothing here. setDataSource() already queues the engine open once the playback URL is
   * prepared, and readiness is signalled from the OPEN completion.
   */
  @Override
  public void prepareAsync() throws IllegalStateException, Ncg2Exception, IOException {
    // Move to setDataSource(), after url replacement is complete.
  }

}
