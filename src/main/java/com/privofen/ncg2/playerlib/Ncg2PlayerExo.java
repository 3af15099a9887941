/*
 * Wraps a DemoPlayer behind the Ncg2Player API and lays its video out inside the caller's layout.
 * init creates a SurfaceView, registers the surface and audio-capability callbacks, and builds the
 * player. The setDataSource overloads route a path through the content-type checker and the shared
 * local web server, and the result is stored as mUri. prepareAsync hands mUri to the player on the
 * UI thread, and onStateChanged turns player states into prepared, completion, seek and error
 * callbacks. The player, mUri, mIsReadyToPlay and mIsInitialized are shared by all of these, and
 * release tears down the views, the receiver and the server's playback URLs.
 */
package com.privofen.ncg2.playerlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.demo.EventLogger;
import com.google.android.exoplayer.demo.player.DemoPlayer;
import com.google.android.exoplayer.demo.player.ExtractorRendererBuilder;
import com.google.android.exoplayer.demo.player.HlsRendererBuilder;
import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2LocalWebServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * Implements DemoPlayer.Listener, so state changes, errors and video-size reports from the player
 * arrive in onStateChanged, onError and onVideoSizeChanged.
 */
@SuppressLint("DefaultLocale")
class Ncg2PlayerExo extends Ncg2Player implements DemoPlayer.Listener {
    private static final String TAG = "Ncg2PlayerExo";
    /**
     * Gates logMessage and the Log.e in onError; the Log.d calls in setVideoLayout are not gated
     * by it.
     */
    private static final boolean ENABLE_LOG = true;

    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    /**
     * Holds the last value reported to mListener and is null until the first report;
     * getRendererBuilder hands it to the HLS builder when the player is created.
     */
    private AudioCapabilities audioCapabilities;
    private EventLogger mEventLogger;

    /**
     * Only closed and cleared in release.
     */
    private FileInputStream mFisForNonDrmContents;

    protected SurfaceView mSurfaceView = null;
    /**
     * Set from the detected content type; when true, setDataSourceInternal always routes the file
     * through the local web server.
     */
    protected boolean mIsNCGFile = false;
    protected SurfaceHolder mSurfaceHolder = null;
    /**
     * True between surfaceCreated and surfaceDestroyed.
     */
    protected boolean m_surfaceCreated = false;

    /**
     * Created lazily by preparePlayer and set to null by releasePlayer; most control methods throw
     * IllegalStateException while it is null.
     */
    private DemoPlayer mPlayer;
    /**
     * First filled from the surface frame in surfaceCreated, then overwritten with the default
     * display size by setDisplayMode.
     */
    private int mScreenWidth, mScreenHeight;
    /**
     * The URI that prepareAsync passes to the player: either the original path or a playback URL
     * issued by the local web server.
     */
    private Uri mUri;

    /**
     * Constructor
     *
     * @param context
     * @param playerRelativeLayout
     * @param appID
     */
    public Ncg2PlayerExo(Activity context, FrameLayout playerRelativeLayout, String appID) {
        super(context, playerRelativeLayout, appID);
    }

    /**
     * Log
     *
     * @param strLogMessage
     */
    private void logMessage(String strLogMessage) {
        if (!ENABLE_LOG)
            return;

        Log.d(TAG, strLogMessage);
    }

    /**
     * Player Initialize
     */
    public void init() {
        // Uses no notify callback and TYPE_DEFAULT, which builds the player with
        // ExtractorRendererBuilder.
        init(null, ContentFormatType.TYPE_DEFAULT);
    }

    /**
     * Chooses the builder from mContentFormatType, so that field must be set before the player is
     * created; DASH and SS throw, and TYPE_DEFAULT and TYPE_UNKNOWN share the extractor builder.
     */
    private DemoPlayer.RendererBuilder getRendererBuilder() {
        switch (mContentFormatType) {
            case TYPE_DASH:
                throw new RuntimeException("Not Supported Type : TYPE_DASH");
            case TYPE_SS:
                throw new RuntimeException("Not Supported Type : TYPE_SS");
            case TYPE_HLS:
                return new HlsRendererBuilder(mActivity, "ExoPlayerDemo", audioCapabilities);
            case TYPE_DEFAULT:
                return new ExtractorRendererBuilder(mActivity, "ExoPlayerDemo");
            case TYPE_UNKNOWN:
                return new ExtractorRendererBuilder(mActivity, "ExoPlayerDemo");
            default:
                throw new RuntimeException("Not Supported Type : Unknown");
        }
    }

    /**
     * Player Initialize
     *
     * @throws Ncg2Exception
     */
    public void init(SurfaceHolder.Callback notifyCallback) throws Ncg2Exception {
        // TYPE_UNKNOWN resolves to the same extractor builder as TYPE_DEFAULT.
        init(notifyCallback, ContentFormatType.TYPE_UNKNOWN);
    }

    /**
     * The caller's callback; each surface event is forwarded to it after the internal handling.
     * release clears it.
     */
    SurfaceHolder.Callback mSurfaceViewCallbackNotify;

    private ContentFormatType mContentFormatType;

    /**
     * Player Initialize
     */
    @SuppressLint("NewApi")
    public void init(final SurfaceHolder.Callback notifyCallback, ContentFormatType contentFormatType) {
        logMessage("init()");
        // Must come before preparePlayer below, because getRendererBuilder switches on this field.
        mContentFormatType = contentFormatType;
        mSurfaceViewCallbackNotify = notifyCallback;

        // The receiver reports to mListener, which can rebuild the player. Registering only after
        // the format type is set means any rebuild picks the right builder.
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(mActivity.getApplicationContext(), mListener);
        audioCapabilitiesReceiver.register();

        mSurfaceView = new SurfaceView(mActivity);
        // setSecure exists only from API 17 on. It reads the flag set by setSecure(), so that call
        // must come before init to have any effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mSurfaceView.setSecure(mIsSecureSurfaceView);
        }
        mPlayerRelativeLayout.addView(mSurfaceView);

        mSurfaceHolder = mSurfaceView.getHolder();
        // Surface events go to mSurfaceViewCallback, which ignores them until mIsInitialized is
        // set at the end of this method.
        mSurfaceHolder.addCallback(mSurfaceViewCallback);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.setKeepScreenOn(true);

        final Ncg2LocalWebServer localWebServer = mNcgAgent.getLocalWebServer();
        // Turns off multiple-connect detection on the shared local web server before any playback
        // URL is added.
        localWebServer.setEnableMultipleConnectDetection(false);

        // Creating the player here, before any surface exists, lets control calls such as start or
        // seek work without throwing IllegalStateException.
        preparePlayer();

        // Set last, so surface callbacks that arrive while init is still running return early.
        mIsInitialized = true;
    }

    /**
     * Keeps the surface fields and the player's surface in step with the view's lifecycle.
     */
    SurfaceHolder.Callback mSurfaceViewCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (!mIsInitialized)
                return;

            // Creates the player only if none exists, then reattaches the surface if playback has
            // already been prepared.
            preparePlayer();
            // mIsReadyToPlay becomes true in onStateChanged. Before then, the surface is attached
            // there instead of here.
            if (mIsReadyToPlay) {
                mPlayer.setSurface(holder.getSurface());
            }
            logMessage("surfaceCreated()");
            // Until setDisplayMode runs, the surface frame size doubles as the screen size.
            Rect surfaceFrame = holder.getSurfaceFrame();
            mSurfaceWidth = surfaceFrame.width();
            mSurfaceHeight = surfaceFrame.height();
            mScreenWidth = mSurfaceWidth;
            mScreenHeight = mSurfaceHeight;
            mSurfaceHolder = holder;
            m_surfaceCreated = true;
            if (mSurfaceViewCallbackNotify != null)
                mSurfaceViewCallbackNotify.surfaceCreated(holder);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (!mIsInitialized)
                return;
            logMessage("surfaceDestroyed()");
            // Clears the player's surface before the view's surface goes away; the player is left
            // in place.
            if (mPlayer != null) mPlayer.blockingClearSurface();
            m_surfaceCreated = false;
            mSurfaceHolder = holder;
            if (mSurfaceViewCallbackNotify != null)
                mSurfaceViewCallbackNotify.surfaceDestroyed(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (!mIsInitialized)
                return;
            logMessage("surfaceChanged()");
            mSurfaceWidth = width;
            mSurfaceHeight = height;
            mSurfaceHolder = holder;
            if (mSurfaceViewCallbackNotify != null)
                mSurfaceViewCallbackNotify.surfaceChanged(holder, format, width, height);
        }
    };

    /**
     * Has no effect when a player already exists. When it builds one, this class receives the
     * state, error and size events, and the EventLogger receives those events as well as the info
     * and internal-error events.
     */
    private void preparePlayer() {
        if (mPlayer == null) {
            mPlayer = new DemoPlayer(getRendererBuilder());
            // The new player starts with no surface. One is attached later, in onStateChanged or
            // surfaceCreated.
            mPlayer.blockingClearSurface();

            mPlayer.addListener(this);

            mEventLogger = new EventLogger();
            mEventLogger.startSession();
            mPlayer.addListener(mEventLogger);
            mPlayer.setInfoListener(mEventLogger);
            mPlayer.setInternalErrorListener(mEventLogger);
        }
    }

    /**
     * mEventLogger is always set together with mPlayer in preparePlayer, so it is non-null
     * whenever mPlayer is.
     */
    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mEventLogger.endSession();
            mEventLogger = null;
        }
    }

    /**
     * @param hlsUrl
     * @param protocol
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     * @throws IOException
     * @throws Ncg2Exception
     */
    public void setDataSourceHLS(String hlsUrl, int protocol)
            throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception {
        // Bypasses ContentTypeChecker: the URL is always registered with the local web server as
        // HLS.
        mSetDataSourcePath = hlsUrl;
        mIsNCGFile = false;
        mContentType = ContentType.HLS;
        setHLSContentWithoutChecking(hlsUrl);
    }

    /**
     * 프리로딩 API
     *
     * @param path             로컬경로 또는 다운로드 주소
     * @param isAsyncPreparing 사용되지 않음
     */
    public void setDataSource(final String path, final boolean isAsyncPreparing)
            throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception {
        // isAsyncPreparing is never read; the path is checked here and then checked again by the
        // three-argument overload.
        if (path == null || path.length() == 0) {
            throw new InvalidParameterException();
        }
        mSetDataSourcePath = path;

        setDataSource(path);
    }

    /**
     * @param filePath
     * @param name
     * @param fileSize
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     * @throws IOException
     * @throws Ncg2Exception
     */
    public void setDataSource(String filePath, String name, long fileSize)
            throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception {
        logMessage("setDataSource()");
        if (filePath == null || filePath.length() == 0) {
            throw new InvalidParameterException();
        }
        mSetDataSourcePath = filePath;
        mIsNCGFile = false;
        // mUri starts as the raw path; the branches below replace it only when a server URL is
        // needed.
        mUri = Uri.parse(mSetDataSourcePath);

        // NCG and NONE_NCG_DRM content go through setDataSourceInternal. HLS is registered with
        // the local server unless it is already a loopback URL. Any other type keeps the raw path.
        mContentType = new ContentTypeChecker(mNcgAgent, mSetDataSourcePath).getContentType();
        switch (mContentType) {
            case NCG:
                mIsNCGFile = true;
                setDataSourceInternal(filePath, name, fileSize);
                break;
            case NONE_NCG_DRM:
                mIsNCGFile = false;
                setDataSourceInternal(filePath, name, fileSize);
                break;
            case HLS:
                String hlsUrlForPlayback;
                if (filePath.indexOf("http://127.0.0.1") != -1) {
                    mUri = Uri.parse(mSetDataSourcePath);
                } else {
                    hlsUrlForPlayback = mNcgAgent.getLocalWebServer().addHttpLiveStreamUrlForPlaybackWithoutChecking(filePath);
                    // A null or empty URL from the server becomes an Ncg2Exception carrying the
                    // original path.
                    if (hlsUrlForPlayback == null || hlsUrlForPlayback.length() == 0)
                        throw new Ncg2Exception("NCG_HLS_SetM3U8URL() Failed! URL : [" + filePath + "]");
                    mUri = Uri.parse(hlsUrlForPlayback);
                }
                break;
            default:
                break;
        }
    }


    /**
     * @param filePath
     * @param name
     * @param fileSize
     * @param fileHash
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     * @throws IOException
     * @throws Ncg2Exception
     */
    public void setDataSource(String filePath, String name, long fileSize, String fileHash)
            throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception {
        // fileHash is ignored, so this behaves exactly like the three-argument overload.
        setDataSource(filePath, name, fileSize);
    }

    private void setHLSContentWithoutChecking(final String hlsMasterPlaylistUrl)
            throws Ncg2Exception, IllegalArgumentException, IllegalStateException, IOException {
        final Ncg2LocalWebServer localWebServer = mNcgAgent.getLocalWebServer();

        final String playbackUrl = localWebServer.addHttpLiveStreamUrlForPlaybackWithoutChecking(hlsMasterPlaylistUrl);
        // A null or empty result from the server is turned into an Ncg2Exception, and mUri keeps
        // its previous value.
        if (playbackUrl == null || playbackUrl.length() == 0)
            throw new Ncg2Exception("addHttpLiveStreamUrlForPlaybackWithoutChecking() Failed! URL : [" + hlsMasterPlaylistUrl + "]");

        mUri = Uri.parse(playbackUrl);
    }

    /**
     * NCG content is always served through the local web server. Non-NCG content goes through the
     * server only when fileSize is nonzero; otherwise it plays straight from the path.
     * setDataSource(String) passes 0, so a non-NCG file set that way plays directly.
     */
    private void setDataSourceInternal(String filePath, String name, long fileSize)
            throws Ncg2Exception, IllegalArgumentException, IllegalStateException, IOException {
        // Checks the lowercase prefix "http", which also matches "https" URLs.
        boolean isHttpUrl = filePath.toLowerCase().startsWith("http");

        boolean bNeedSetDataSource = false;
        if (mIsNCGFile) {
            bNeedSetDataSource = true;
        } else {
            if (fileSize != 0) {
                bNeedSetDataSource = true;
            } else {
                mUri = Uri.parse(filePath);
            }
        }
        if (bNeedSetDataSource) {
            final Ncg2LocalWebServer localWebServer = mNcgAgent.getLocalWebServer();

            String playbackUrl;
            if (isHttpUrl) {
                playbackUrl = localWebServer.addProgressiveDownloadUrlForPlayback(filePath);
            } else {
                File localFile = new File(filePath);
                // Only local paths are checked for existence; HTTP URLs are handed to the server
                // without a check.
                if (!localFile.exists()) {
                    throw new Ncg2Exception("File Not Found : [" + filePath + "]");
                }
                // Here fileSize can only be 0 for NCG files. It stays 0 unless the file is at
                // least 2147483648 bytes, in which case the real length is passed: a 3 GB file
                // passes its length, and a 100 MB file passes 0.
                if (fileSize == 0) {
                    long threshold = Integer.MAX_VALUE;
                    // The addition happens in a long, so Integer.MAX_VALUE + 1 gives 2147483648
                    // instead of wrapping to a negative int.
                    threshold = threshold + 1;
                    long originalFileSize = localFile.length();
                    if (originalFileSize >= threshold) {
                        fileSize = originalFileSize;
                    }
                }
                playbackUrl = localWebServer.addLocalFilePathForPlayback(filePath, name, fileSize);
            }

            mUri = Uri.parse(playbackUrl);
        }
    }

    /**
     * 재생할 콘텐츠를 설정하는 API
     *
     * @param path DRM 유무에 따라 로컬경로 또는 다운로드 주소(URL)
     */
    public void setDataSource(String path)
            throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception {
        setDataSource(path, "", 0);
    }

    /**
     * Finds a uniform scale in 0.01 steps. It grows the scale until both sides reach the area,
     * then shrinks it until neither side exceeds the area. onStateChanged passes the video size
     * itself as the area, so with a 640x360 video and a 640x360 area no loop runs, the scale stays
     * 1, and the surface gets the native size.
     */
    private void setVideoLayout(final int areaWidth, final int areaHeight) {
        logMessage("setVideoLayout()");

        int floatVideoWidth = mVideoWidth;
        int floatVideoHeight = mVideoHeight;

        // A zero side would make the growing loops never end, because 0 times any scale stays
        // below the area. An unknown size therefore leaves the layout untouched.
        if (floatVideoWidth == 0 || floatVideoHeight == 0)
            return;

        float nRatio = 1; //기준 Zoom비율
        Log.d(TAG, String.format("setVideoLayout videoW=%d videoH=%d", floatVideoWidth, floatVideoHeight));
        // 영역을 채울 때까지 키운 뒤, 영역을 넘지 않을 때까지 줄임
        while ((int) (floatVideoWidth * nRatio) < areaWidth) {
            nRatio += 0.01f;
        }
        while ((int) (floatVideoHeight * nRatio) < areaHeight) {
            nRatio += 0.01f;
        }
        while ((int) (floatVideoWidth * nRatio) > areaWidth) {
            nRatio -= 0.01f;
        }
        while ((int) (floatVideoHeight * nRatio) > areaHeight) {
            nRatio -= 0.01f;
        }
        Log.d(TAG, String.format("setVideoLayout AreaW=%d AreaH=%d", areaWidth, areaHeight));
        int AreaWa = (int) (floatVideoWidth * nRatio);
        int AreaHa = (int) (floatVideoHeight * nRatio);
        Log.d(TAG, String.format("setVideoLayout AreaW=%d AreaH=%d", AreaWa, AreaHa));

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
        // Centres the surface within its parent at the computed size.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.width = AreaWa;
        layoutParams.height = AreaHa;
        mSurfaceView.setLayoutParams(layoutParams);
        mSurfaceView.setVisibility(View.VISIBLE);
        // Sizes the surface buffer to match the laid-out view.
        mSurfaceHolder.setFixedSize(AreaWa, AreaHa);
    }

    /**
     * 비동기 방식으로 플레이어를 준비하는 API
     *
     * @throws IllegalStateException
     */
    public void prepareAsync() throws IllegalStateException, Ncg2Exception, IOException {
        logMessage("prepareAsync()");

        // UI 스레드에서 실행
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                preparePlayer();
                mPlayer.prepare(mUri);
            }
        });
    }

    /**
     * 재생시 원하는 위치의 데이터로 이동(seek)하는 API.
     *
     * @param playbackPosition
     */
    public void seek(int playbackPosition) {
        logMessage("seek()");
        if (mPlayer == null) {
            throw new IllegalStateException("Invalid Play state");
        }
        mPlayer.seekTo(playbackPosition);
    }

    /**
     * Player를 Pause하는 API
     */
    public void pause() throws IllegalStateException {
        logMessage("pause()");
        if (mPlayer == null) {
            throw new IllegalStateException("Invalid Play state");
        }
        mPlayer.getPlayerControl().pause();
    }

    public void suspend() throws Ncg2Exception {
        // Does the same as pause and logs the same "pause()" message.
        logMessage("pause()");
        if (mPlayer == null) {
            throw new IllegalStateException("Invalid Play state");
        }
        mPlayer.getPlayerControl().pause();
    }

    /**
     * Player를 start하는 API
     */
    public void start() throws IllegalStateException {
        logMessage("start()");
        if (mPlayer == null) {
            throw new IllegalStateException("Invalid Play state");
        }
        mPlayer.getPlayerControl().start();
    }

    /**
     * Player를 Stop하는 API
     *
     * @throws IllegalStateException
     */
    public void stop() throws IllegalStateException {
        // Only pauses: the player keeps its position and is not released. With no player, it just
        // logs.
        logMessage("stop()");
        if (mPlayer == null) {
            logMessage("mPlayer == null __ at stop");
        } else {
            mPlayer.getPlayerControl().pause();
        }
    }

    public void resume() {
        logMessage("resume()");
        if (mPlayer == null) {
            throw new IllegalStateException("Invalid Play state");
        }
        start();
    }

    /**
     * Clears the ready flag, drops the server's playback URLs unless the content is NONE_NCG_DRM,
     * and releases the player. The view and the receiver stay in place, so prepareAsync can build
     * a new player.
     */
    public void reset() {
        logMessage("reset()");

        mIsReadyToPlay = false;
        Ncg2LocalWebServer localWebServer = mNcgAgent.getLocalWebServer();
        if (mContentType != ContentType.NONE_NCG_DRM) {
            localWebServer.clearPlaybackUrls();
        }

        releasePlayer();
    }

    /**
     * Player를 release하는 API
     */
    public void release() {
        logMessage("release()");

        mIsReadyToPlay = false;

        // The finally block runs the teardown even when releasing the player throws.
        try {
            if (mPlayer != null) {
                try {
                    // Pausing first is best effort: an exception is printed, and the release goes
                    // ahead anyway.
                    if (mPlayer.getPlayerControl().isPlaying()) {
                        mPlayer.getPlayerControl().pause();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                releasePlayer();
            }
        } finally {
            Ncg2LocalWebServer localWebServer = mNcgAgent.getLocalWebServer();
            // The URLs are cleared unless the content is NONE_NCG_DRM and mUri is still the raw
            // path, that is, unless no server URL was ever issued.
            if (mContentType != ContentType.NONE_NCG_DRM || !mUri.toString().equals(mSetDataSourcePath)) {
                localWebServer.clearPlaybackUrls();
            }

            // From here on, the surface callbacks ignore events and stop forwarding them.
            this.mIsInitialized = false;
            this.mSurfaceViewCallbackNotify = null;

            if (audioCapabilitiesReceiver != null) {
                audioCapabilitiesReceiver.unregister();
                audioCapabilitiesReceiver = null;
            }

            if (mSurfaceView != null) {
                // The surface view is removed from the player layout, and then that layout is
                // removed from mPlayerArea.
                mPlayerRelativeLayout.removeView(mSurfaceView);
                mSurfaceView = null;
            }
            if (mPlayerRelativeLayout != null) {
                mPlayerArea.removeView(mPlayerRelativeLayout);
                mPlayerRelativeLayout = null;
            }
            if (mSurfaceHolder != null) {
                mSurfaceHolder.removeCallback(mSurfaceViewCallback);
                mSurfaceHolder = null;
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

    /**
     * 콘텐츠의 가로크기를 가져오는 API
     */
    public int getVideoWidth() {
        logMessage("getVideoWidth()");
        // Returns the size last reported by onVideoSizeChanged, which is 0 until the player
        // reports one.
        return mVideoWidth;
    }

    /**
     * 콘텐츠의 세로크기를 가져오는 API
     */
    public int getVideoHeight() {
        logMessage("getVideoHeight()");
        return mVideoHeight;
    }

    /**
     * 재생 중, 콘텐츠의 현재위치를 가져오는 API
     */
    public int getCurrentPosition() {
        logMessage("getCurrentPosition()");
        if (mPlayer == null) {
            throw new IllegalStateException("Invalid Play state");
        }

        // The player's position is narrowed to an int.
        return (int) mPlayer.getCurrentPosition();
    }

    /**
     * 현재 재생중인지 여부를 확인하는 API
     */
    public boolean isPlaying() {
        logMessage("isPlaying()");
        if (mPlayer == null) {
            return false;
        }

        return mPlayer.getPlayerControl().isPlaying();
    }

    public void onBufferingUpdate() {
        logMessage("onBufferingUpdate()");
    }

    /**
     * 콘텐츠 전체 길이 정보를 가져오는 API
     */
    public int getDuration() {
        logMessage("getDuration()");
        // Returns 0 before the prepared state without touching the player.
        if (!mIsReadyToPlay) {
            return 0;
        }

        if (mPlayer == null) {
            throw new IllegalStateException("Invalid Play state");
        }
        return (int) mPlayer.getDuration();
    }

    /**
     * START/STOP과 상관없이, 동영상이 전체화면 모드인지 여부를 설정하는 API
     */
    public void setFullScreen(boolean flag) {
        logMessage("setFullScreen()");

        // true selects FullScreenWithKeepRatio and false selects OriginalContentSize;
        // setDisplayMode then sets mIsFullscreen again to the same value.
        mIsFullscreen = flag;
        if (flag) {
            setDisplayMode(DisplayMode.FullScreenWithKeepRatio);
        } else {
            setDisplayMode(DisplayMode.OriginalContentSize);
        }
    }

    /**
     * @param nRate
     * @return 현재 버전에서 수행 불가하여 항상 -1
     */
    @Deprecated
    public int playSpeedControl(int nRate) {
        // setPlaybackSpeed returns -1 in every case.
        return setPlaybackSpeed(nRate);
    }

    /**
     * 이어 컴포트 : 현재 버전에서 수행 불가.
     *
     * @param bOn
     */
    @Deprecated
    public void earComfort(boolean bOn) {
        setEarComfortSoundEffect(bOn);
    }

    /**
     * @param mode DisplayMode OriginalContentSize -> 원본크기로 맞춤, OriginalContentSizeButNotExceed -> 원본크기이되
     *             화면을 넘지 않음, FullScreenWithKeepRatio -> 비율 맞추어 크기 조정, FitToScreen -> 전체 화면
     * @see DisplayMode
     */
    public void setDisplayMode(DisplayMode mode) {
        // Screen size comes from the default display, not from the surface frame recorded in
        // surfaceCreated.
        Display display = ((WindowManager) mActivity
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        mScreenWidth = display.getWidth();
        mScreenHeight = display.getHeight();
        mLastDisplayMode = mode;

        // Local copies hold the size used here, so the fields keep the reported video size.
        int mVideoWidth = this.mVideoWidth;
        int mVideoHeight = this.mVideoHeight;
        // getVideoWidth and getVideoHeight read the same fields, so an unknown size falls back to
        // the screen size. On a 1080x1920 screen the video is then treated as 1080x1920, and
        // compareRatio is 1.
        if (mVideoWidth == 0 || mVideoHeight == 0) {
            mVideoWidth = getVideoWidth();
            mVideoHeight = getVideoHeight();
            if (mVideoWidth == 0 || mVideoHeight == 0) // 가로, 세로의 크기를 알 수 없을 경우. 전체크기로 직접
            // 세팅
            {
                mVideoWidth = mScreenWidth;
                mVideoHeight = mScreenHeight;
            }
        }

        int width = 0;
        int height = 0;
        // The largest uniform scale that fits the screen. For a 1280x720 video on a 1080x1920
        // screen it is min(0.84375, 2.667) = 0.84375. FullScreenWithKeepRatio then gives 1080x607,
        // since 607.5 truncates to 607; OriginalContentSizeButNotExceed gives the same result
        // because the ratio is below 1, and OriginalContentSize keeps 1280x720.
        float compareRatio = Math.min((float) mScreenWidth / mVideoWidth,
                (float) mScreenHeight / mVideoHeight);

        switch (mode) {
            case OriginalContentSize:
                mIsFullscreen = false;
                width = mVideoWidth;
                height = mVideoHeight;
                break;
            case OriginalContentSizeButNotExceed:
                mIsFullscreen = false;
                if (compareRatio < 1) {
                    width = (int) (mVideoWidth * compareRatio);
                    height = (int) (mVideoHeight * compareRatio);
                } else {
                    width = mVideoWidth;
                    height = mVideoHeight;
                }
                break;
            case FullScreenWithKeepRatio:
                mIsFullscreen = true;
                width = (int) (mVideoWidth * compareRatio);
                height = (int) (mVideoHeight * compareRatio);
                break;
            case FitToScreen:
                mIsFullscreen = true;
                width = mScreenWidth;
                height = mScreenHeight;
                break;
            // An unrecognized mode leaves the surface at 0x0.
            default:
                RuntimeException e = new RuntimeException(
                        "Unrecognized DisplayMode : " + mode);
                width = 0;
                height = 0;
                break;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSurfaceView
                .getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.width = width;
        layoutParams.height = height;
        mSurfaceView.setLayoutParams(layoutParams);
        mSurfaceView.setVisibility(View.VISIBLE);
        mSurfaceHolder.setFixedSize(width, height);
    }

    public void setSwCodecMode(boolean swMode) {
        // Not supported version
    }

    @Override
    public boolean isHWCodec() {
        return true;
    }

    public void setMediaStartTime(int millisec) throws Ncg2Exception {
        // Not supported yet.
    }

    public int setPlaybackSpeed(int percentage) {
        // Not supported version
        return -1;
    }

    public void setReBufferingTimeForHLS(int BufferingTime) {
        // Not supported version
    }

    public void setSecure(boolean bSecure) {
        // Only applied on Android API 17 and above
        mIsSecureSurfaceView = bSecure;
    }

    @Override
    public void setEarComfortSoundEffect(boolean bOn) {
        // Not supported version
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // State 5 reports an error if playback was never ready, and completion otherwise. State 6
        // marks the player ready and attaches the surface. State 7 reports a completed seek. Every
        // other state is ignored.
        switch (playbackState) {
            case 3:
                break;
            case 5:
                // Reaching this state before the ready state is treated as a failure. The listener
                // is called only when it exists, and the method returns either way.
                if (!mIsReadyToPlay) {
                    if (mNcgPlayerListener.mErrorListener != null) {
                        mLastErrorMessage = "Maybe the content is not supported. See the logcat message.";
                        mNcgPlayerListener.mErrorListener.onError(this, 0, 0);
                    }
                    return;
                }
                if (mNcgPlayerListener.mCompletionListener != null) {
                    mNcgPlayerListener.mCompletionListener.onCompletion(this);
                }
                break;
            case 6:
                logMessage("onPrepared()");
                // The order matters: mark ready, size the surface to the video, attach the
                // surface, and only then call onPrepared, so the listener sees a player that can
                // play.
                mIsReadyToPlay = true;
                setVideoLayout(mVideoWidth, mVideoHeight);
                onBufferingUpdate();
                // Uses the last holder recorded by the surface callbacks.
                mPlayer.setSurface(mSurfaceHolder.getSurface());
                if (mNcgPlayerListener.mPreparedListener != null) {
                    mNcgPlayerListener.mPreparedListener.onPrepared(this);
                }
                break;
            case 7:
                logMessage("onSeekComplete()");
                if (mNcgPlayerListener.mSeekCompleteListener != null) {
                    mNcgPlayerListener.mSeekCompleteListener.onSeekComplete(this);
                }
                break;
        }
    }

    @Override
    public void onError(Exception e) {
        logMessage("onError()");
        // String.valueOf turns a null exception message into the text "null" for the log.
        if ( ENABLE_LOG ) Log.e(TAG, String.valueOf(e.getMessage()));
        mLastErrorMessage = e.getMessage();
        callOnError( this, 0, 0 );
    }

    @Override
    public void onVideoSizeChanged(int width, int height,
                                   float pixelWidthHeightRatio) {
        logMessage("onVideoSizeChanged()");

        // The listener runs before the fields are updated, so getVideoWidth and getVideoHeight
        // still return the old size inside it.
        if (mNcgPlayerListener.mVideoSizeChangedListener != null) {
            mNcgPlayerListener.mVideoSizeChangedListener.onVideoSizeChanged(this,
                    width, height);
        }

        mVideoWidth = width;
        mVideoHeight = height;

        // Reapplies the last display mode with the new size. If setDisplayMode was never called,
        // the layout is left unchanged.
        if ( mLastDisplayMode != null )
            setDisplayMode(mLastDisplayMode);
    }

    /**
     * Rebuilds or refreshes the player whenever the device's audio capabilities are reported.
     */
    AudioCapabilitiesReceiver.Listener mListener =  new AudioCapabilitiesReceiver.Listener() {
        @Override
        public void onAudioCapabilitiesChanged(
                AudioCapabilities capabilities) {
            // audioCapabilities is null until the first callback, and equals(null) is false, so
            // the first callback always counts as a change.
            boolean audioCapabilitiesChanged = !capabilities
                    .equals(audioCapabilities);
            audioCapabilities = capabilities;
            // The HLS renderer builder receives audioCapabilities only when the player is created,
            // so a change takes effect through this re-create, or with the next player when a data
            // source is already set.
            if (mPlayer == null || (audioCapabilitiesChanged && mUri == null)) {
                // When no player exists, releasePlayer does nothing and preparePlayer builds a
                // fresh player. Otherwise the old player and its logger session are closed first.
                releasePlayer();
                preparePlayer();
            } else if (mPlayer != null) {
                mPlayer.setBackgrounded(false);
            }
        }
    };
}
