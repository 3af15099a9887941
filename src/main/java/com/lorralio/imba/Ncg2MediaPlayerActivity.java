/*
 * Plays one lesson video with Android's MediaPlayer in a SurfaceView and runs the lesson screen
 * around it: toolbars, page navigation, a replay-position database, speed, volume and brightness
 * gestures and, in layout 12, a popup of lesson-plan images kept in step with the video. onCreate
 * reads the intent's path and JSON extras, and onResume builds the player and its surface.
 * surfaceCreated then sets the data source and prepares asynchronously, and onPrepared sizes the
 * surface, restores the saved position and starts the 500 ms position timer. close_replay writes
 * the position under the key "subjCode:uri", and onPrepared reads it back. Flags such as bThread,
 * mCompletion, b_inkaCrash and checkFinish are shared by the listeners, handlers and click methods
 * and decide which path each one takes; the page buttons leave through close_replay,
 * media_player_release and finish.
 */
package com.lorralio.imba;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.lorralio.imba.common.LorralioMediaPlayer.playercontroll.PlayerSettingValue;
import com.lorralio.imba.common.FileUtils;
import com.lorralio.imba.common.ProperyUtil;
import com.lorralio.imba.common.ZipUtils;
import com.lorralio.imba.moviefile_database.Moviefile_replayl_DBAdapter;
import com.privofen.ncg2.Ncg2SdkFactory;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Ncg2MediaPlayerActivity extends LorralioActivity {
    private final static String TAG = "Ncg2MediaPlayer_TEST";
    /**
     * Start times in whole seconds, stored as strings, one per lesson-plan image page;
     * setEduPlanSync builds it from the sync JSON, and index i belongs to image page i+1.
     */
    private ArrayList<String> mSyncItems;        // Image Sync Items
    /**
     * Static, so every instance shares the object and page numbers read from the last intent's
     * extras; Bundle.getInt yields 0 when an extra is absent.
     */
    public static int mnObjNo = 1;                //the object no
    public static int mnPageNo = 1;                //the page no

    public Handler aHandler;

    ImageButton btnPlay;
    ImageButton btnRight;
    ImageButton btnViewModeSwap;
    ImageButton btnWidjet;
    LinearLayout rightMenu;
    FrameLayout top;
    FrameLayout bottom;
    FrameLayout arrow;
    FrameLayout arrow_popup;
    FrameLayout bottom_popup;
    FrameLayout frameLayout1;
    FrameLayout testPath;
    FrameLayout indicator;
    FrameLayout indicatorClosed;
    FrameLayout popSubView;
    ViewGroup m_mplayerHeader;
    ViewGroup m_mplayerFooter;
    private TextView mtvTimeTotal, mtvTimeRun, mtvPageTotal, mtvPageNow;
    private TextView mtvIndTimeTotal, mtvIndTimeRun;
    TextView mtvTimeRun_popup;
    TextView mtvTimeTotal_popup;
    MyViewFlipper mFlipper;
    Animation inAnimationL;
    Animation inAnimationR;
    Animation outAnimationL;
    Animation outAnimationR;
    protected long mSeekStartTime;
    VideoView mVideoView;
    Uri uri;

    private FrameLayout mPlayerArea = null;

    private SurfaceView mSurfaceView = null;
    private SurfaceHolder mSurfaceHoder = null;
    private SeekBar mSeekBar;
    private Spinner mbtnResolution;
    private Spinner mbtnSpeedControll;
    private ImageView mIVvolume;
    private ImageView mIVbrightness;
    private TextView mTVcenter;
    private LinearLayout mControllinfo;
    private int mWidth;
    private Handler centerHandle;


    // Mediaplayer members
    private MediaPlayer mMediaPlayer = null;
    private String mContentPath;
    final String mszContUriDir = "docs";
    String mszMainFile = "";
    String mszSubFile = "";
    String mszEduPlanUnzip = "";
    /**
     * Playback position in milliseconds. onPause and close_replay save it, onPrepared seeks to it,
     * onCompletion sets it to 0, and onResume branches on its sign.
     */
    private int mCurrentPosition;
    private int mDuration;
    private boolean mIsFullscreen;

    Main main;
    private Timer mTimeCheckTimer;
    private TimerTask mTimeCheckTimerTask;
    private String mStrMsg;
    private ArrayList<JSONObject> mJsonSyncList = null;

    float xStart = 0;
    float xEnd = 0;
    int mnVideoDur = 0;
    /**
     * Set once the player is prepared, and again by doSyncMovie and onPlayClick's toggle. It gates
     * image sync, the loading-dialog check and speed changes, and it is cleared while the player
     * is rebuilt or a page-driven seek is under way.
     */
    boolean bThread = false;
    String mszSubjCode = "";
    // ImageView
    private List<String> msaFileList;

    Moviefile_replayl_DBAdapter replay;
    private int mnImgPageMax = 1;
    private int mnImgPageNow = 1;
    private boolean isProgress = false;
    private int mnMesc = 0;
    Context mMainContext;
    public ProgressDialog progressDialog;

    /**
     * Cleared by close_replay, so onDestroy saves the position only when no navigation method has
     * already saved it.
     */
    boolean close_bool = true;

    ProgressDialog mProgressDialog;
    boolean bShow_Popup = false;
    private boolean bResume = false;
    /**
     * Zero-based index of the image page the flipper last showed. 9999 matches no page index, so
     * the first viewEduPlanImage call builds the flipper.
     */
    int Save_Current_Page = 9999;
    boolean playStatus = true;
    /**
     * Set by playToPause, so the next confirmed single tap is swallowed instead of toggling the
     * toolbars.
     */
    boolean clickPause = false;
    /**
     * True while a seek bar is being dragged or a seek is pending; onFling ignores swipes while it
     * is set.
     */
    boolean bChanged_Seekbar = false;
    private ArrayList<PlayerSettingValue.SpeedOption> speedOtions = new ArrayList<>();
    private ArrayList<PlayerSettingValue.ResolutionOption> resolOption = new ArrayList<>();
    /**
     * Set to true by onPrepared and to false when the player is rebuilt; while it is true,
     * pauseToPlay starts playback even after completion.
     */
    private boolean b_surfaceDestroyed = false;
    private boolean mCompletion = false;
    /**
     * Set by onCompletion. onPrepared then consults the saved replay row even when
     * Main.bCheck_Lorralio is set, and pauseToPlay resets the play icon instead of reversing its
     * transition.
     */
    boolean checkFinish = false;

    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Keeps only the latest buffering text in mStrMsg, for example "Buffering 45 %".
            updateUserMessage("Buffering " + percent + " %");
        }
    };
    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // The error listener sets b_inkaCrash, and after an error none of this handling runs.
            // This matters because returning false from onError makes MediaPlayer go on to report
            // completion as well.
            if (!b_inkaCrash) {
                stopPosTimer();
                // With position and duration at 0, onResume takes its zero branch, which drops the
                // surface callback instead of resuming.
                mCurrentPosition = 0;
                mDuration = 0;
                playStatus = false;
                checkFinish = true;
                if (Build.VERSION.SDK_INT >= 16) {
                    btnPlay.setBackground(getResources().getDrawable(R.drawable.replay));
                } else
                    btnPlay.setBackgroundResource(R.drawable.replay);

                btnRight.setVisibility(View.VISIBLE);
                int nSec;
                String szTimeRun;
                // Shows the full duration as the elapsed time and fills the bar, because the last
                // 500 ms timer tick may have landed short of the end.
                nSec = mMediaPlayer.getDuration() / 1000;
                szTimeRun = doCnvtTimeString(nSec);
                mtvIndTimeRun.setText(szTimeRun);
                mtvTimeRun.setText(szTimeRun);
                mSeekBar.setProgress(mMediaPlayer.getDuration());
                // A seek-hold course unlocks dragging once the video has been watched to the end.
                if (bSeekbarHold) {
                    mSeekBar.setClickable(true);
                    mSeekBar.setEnabled(true);
                }
                mCompletion = true;
                // Removing the surface and its callback keeps a re-created surface from preparing
                // the video again; replay goes through onPlayClick, which rebuilds the player.
                mPlayerArea.removeAllViews();
                mSurfaceHoder.removeCallback(mSurfaceHolderCallback);
                // Uses the fixed variant so the toolbars stay up, with no 5-second auto-hide,
                // while the replay and next buttons are offered.
                doVisibeToolbarFix();
            }
        }
    };

    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, final int what, int extra) {
            // Runs on the UI thread because it touches the dialog. A negative error code also
            // stops the position timer and halts a playing video.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }

                    Log.e(TAG, "onError Listener Call " + what);
                    b_inkaCrash = true;
                    if (what < 0) {
                        stopPosTimer();
                        if (mMediaPlayer.isPlaying()) {
                            mMediaPlayer.stop();
                        }
                    }
                }

            });

            return false;
        }
    };
    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Called once prepareAsync finishes, so duration and video size are valid from here
            // on.
            int videoWidth = mMediaPlayer.getVideoWidth();
            int videoHeight = mMediaPlayer.getVideoHeight();

            // First sizes the surface with the video's own size as the target area, then
            // setFullScreen fits it to the display.
            setVideoLayout(videoWidth, videoHeight);
            setFullScreen(true);

            mMediaPlayer.setScreenOnWhilePlaying(true);

            int nSec;
            String szTimeTotal;

            // The bar works in milliseconds, the player's unit, so a 90 s video gives max 90000
            // and progress can be set straight from getCurrentPosition.
            mSeekBar.setMax(mMediaPlayer.getDuration());

            nSec = mMediaPlayer.getDuration() / 1000;
            szTimeTotal = doCnvtTimeString(nSec);
            mtvIndTimeTotal.setText(szTimeTotal);
            mtvIndTimeRun.setText("00:00");

            mtvTimeTotal.setText(" / " + szTimeTotal);
            mtvTimeRun.setText("00:00");

            mSeekBar.setProgress(mCurrentPosition);
            mSeekBar.setSecondaryProgress(0);

            // Seeks to the position saved by onPause, or to 0 after completion, before any start;
            // the replay row below may seek again.
            mMediaPlayer.seekTo(mCurrentPosition);
            // bThread marks the player as ready for the sync, speed and dialog code. The dialog is
            // dismissed directly here because mDrmBufferingHandler checks only once, 200 ms after
            // the dialog appears.
            b_surfaceDestroyed = true;
            bThread = true;
            isProgress = true;
            mProgressDialog.dismiss();
            // The saved replay row is skipped when Main.bCheck_Lorralio is set and this page has not
            // been finished yet. Otherwise the row stored under "subjCode:uri" picks the start
            // point.
            if (Main.bCheck_Lorralio && checkFinish == false) {
                mMediaPlayer.start();
            } else if (replay.countEntry_for_movie_replay_url(mszSubjCode + ":" + uri) == 0) {
                mMediaPlayer.start();
            } else {
                Cursor c = replay.getEntry_for_movie_replay_url(mszSubjCode + ":" + uri);
                String recSec = c.getString(c.getColumnIndexOrThrow("movie_replay_time_num"));
                String TotalSec = c.getString(c.getColumnIndexOrThrow("movie_replay_time_all"));
                c.close();
                // nTotSec receives movie_replay_time_num, the saved position, and nRecsec receives
                // the saved duration. A saved position at or past the duration plays on from
                // mCurrentPosition; otherwise playback jumps to the saved position, so 120000 of
                // 600000 ms resumes at 2:00.
                int nTotSec = Integer.parseInt(recSec);
                int nRecsec = Integer.parseInt(TotalSec);

                if (nTotSec >= nRecsec) {
                    mMediaPlayer.start();
                }
                else {
                    mMediaPlayer.start();
                    mMediaPlayer.seekTo(nTotSec);
                }
            }
            // Starts the 500 ms tick that moves the seek bar and the elapsed labels.
            startPosTimer();
        }
    };
    private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            Log.d(TAG, "[mSeekCompleteListener] onSeekComplete()");
            // Restarts the position timer that onStopTrackingTouch stopped before seeking, and
            // lifts the fling lock held during the seek.
            startPosTimer();
            bChanged_Seekbar = false;
        }
    };

    private SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // After an error, a re-created surface sets no new data source. setDisplay comes
                // before setDataSource, and prepareAsync passes control to mPreparedListener; any
                // exception here is only printed.
                if (!b_inkaCrash) {
                    mSurfaceHoder = holder;
                    mMediaPlayer.setDisplay(mSurfaceHoder);

                    mMediaPlayer.setDataSource(mContentPath);
                    mMediaPlayer.prepareAsync();
                }
            } catch (IllegalArgumentException e) {e.printStackTrace();
            } catch (IllegalStateException e) {e.printStackTrace();
            } catch (SecurityException e) {e.printStackTrace();
            } catch (IOException e) { e.printStackTrace();}
        }
        public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {}
        public void surfaceDestroyed(SurfaceHolder surfaceholder) {}
    };

    TransitionDrawable td;

    /**
     * Saves position and duration for onResume unless playback has completed, in which case both
     * stay 0 as onCompletion left them. A playing video is paused as by the pause button, so onResume
     * plays it on; the player is not released.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mMediaPlayer != null) {
            if (!mCompletion) {
                mCurrentPosition = mMediaPlayer.getCurrentPosition();
                mDuration = mMediaPlayer.getDuration();
            }
        }

        stopPosTimer();

        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                // bResume records that the video was playing, so onResume's positive-position
                // branch calls pauseToPlay.
                bResume = true;
                playToPause();
                Log.i(TAG,"onPause Call " + mCurrentPosition + " reset Call is Playing");
            } else {
                Log.i(TAG,"onPause Call " + mCurrentPosition + " reset Call is not Playing ");
            }
        }
    }

    /**
     * Stops a playing player, then resets and releases it and nulls the field, so the next
     * onResume builds a fresh player and surface. Clearing the NCG agent's playback URLs and
     * temporary licenses runs even when the player was already null.
     */
    private void media_player_release() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        Ncg2SdkFactory.getNcgAgentInstance().getLocalWebServer().clearPlaybackUrls();
        DemoLibrary.getNcgAgent().removeAllTemporaryLicense();
    }

    @Override
    protected void onResume() {
        // A null player means a first start or a release; a new player gets all five listeners,
        // and a new SurfaceView is placed in the player area. That surface's surfaceCreated
        // callback then starts preparation.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);

            mPlayerArea = (FrameLayout) findViewById(R.id.frm_player_area);
            RelativeLayout subLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            subLayout.setLayoutParams(params);
            mPlayerArea.removeAllViews();
            mPlayerArea.addView(subLayout, 0);
            mSurfaceView = new SurfaceView(this);
            subLayout.addView(mSurfaceView);
            mSurfaceHoder = mSurfaceView.getHolder();
            mSurfaceHoder.addCallback(mSurfaceHolderCallback);
            mSurfaceHoder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mSurfaceHoder.setKeepScreenOn(true);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        // When b_chapterListPopup is set, the page closes at once: bOnHome_click is raised, the
        // player is released and finish is called. The flags are then cleared; onDestroy still
        // saves the position because close_bool is untouched here.
        if (b_chapterListPopup) {
            if(b_chapterListPopup){
                Log.e(TAG, "b_chapterListPopup " + b_chapterListPopup);
                bOnHome_click = true;
                stopPosTimer();
                media_player_release();
                finish();
            }
            b_chapterListPopup = false;
            b_onHomeInka = false;
            mSurfaceHoder.removeCallback(mSurfaceHolderCallback);
        } else if (mCurrentPosition == 0) {
            if (mCompletion)
                mSurfaceHoder.removeCallback(mSurfaceHolderCallback);
        } else if (mCurrentPosition > 0) {
            // A positive saved position means onPause saved it; playback resumes only if it was
            // playing when the screen was left.
            if (bResume)
                pauseToPlay();
        } else if (mCurrentPosition < 0) {
            if (mCompletion)
                mSurfaceHoder.removeCallback(mSurfaceHolderCallback);
        }
        // Reset so that a later onResume does not resume a video the user paused.
        bResume = false;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        mMainContext = this;


        // The layout depends on EduContView_count, and any value other than 12, 21, 31 and 41 gets
        // the default one. Later code branches on the same count; only 12 has the image popup
        // views.
        if (EduContView_count == 12) {
            setContentView(R.layout.educontview12_inka);
        } else if (EduContView_count == 21) {
            setContentView(R.layout.educontview21_inka);
        } else if (EduContView_count == 31) {
            setContentView(R.layout.educontview31_inka);
        } else if (EduContView_count == 41) {
            setContentView(R.layout.educontview41_inka);
        } else {
            setContentView(R.layout.educontview_inka);
        }

        //guide button
        findViewById(R.id.btn_guide).setOnClickListener(this);

        //download button
        findViewById(R.id.btn_downloadMgr).setOnClickListener(this);

        // doUISetting must run before getExtraParameter, which writes page numbers into the views
        // it finds; doReplaySetting opens the replay database used by onPrepared and close_replay.
        doReplaySetting();
        doUISetting();
        doGestureSetting();
        getExtraParameter();

        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, null, mszMsgLoading);
            mProgressDialog.setCancelable(true);
            isProgress = true;
        }
        // A single check 200 ms later closes the dialog only if bThread is already set; otherwise
        // onPrepared closes it.
        mDrmBufferingHandler.sendEmptyMessageDelayed(0, 200);
        Intent i = getIntent();
        mContentPath = i.getStringExtra("path");
        // Both path and userID are required, and a missing one stops creation with a
        // RuntimeException; userID is only checked, not used further here.
        if (mContentPath == null || mContentPath.length() == 0) {
            throw new RuntimeException("'path' param must be provided.");
        }
        uri = Uri.parse(mContentPath);
        String userID = i.getStringExtra("userID");
        if (userID == null || userID.length() == 0) {
            throw new RuntimeException("'userID' param must be provided.");
        }

        mPlayerArea = (FrameLayout) findViewById(R.id.frm_player_area);

        // For a downloaded lecture, shows the notice when the subject or step differs from the
        // app-wide values, then records them, so it appears once per change.
        if (b_download && !mszSubjCode.equals(LorralioApplication.cSubjCode)) {
            Toast.makeText(getApplicationContext(), "다운로드한 강의입니다", Toast.LENGTH_SHORT).show();
            LorralioApplication.cSubjCode = mszSubjCode;
            LorralioApplication.cSubjObjCode = mnStepCurrent;
        } else if (b_download && mnStepCurrent != LorralioApplication.cSubjObjCode) {
            Toast.makeText(getApplicationContext(), "다운로드한 강의입니다", Toast.LENGTH_SHORT).show();
            LorralioApplication.cSubjObjCode = mnStepCurrent;
        }
    }

    /**
     * The two parameters give the target area; the video size is read from the player. The ratio
     * starts at 1 and moves in 0.01 steps, first up until both sides reach the area, then down
     * until neither side exceeds it. The result fits inside the area and keeps the video's aspect
     * ratio: a 640x480 video in 1920x1080 climbs to about 3.0, then drops to about 2.25, giving
     * roughly 1440x1080.
     */
    private void setVideoLayout(final int dummyVideoW, final int dummyVideoH) {
        int area_w = dummyVideoW;
        int area_h = dummyVideoH;
        int videoWidth = mMediaPlayer.getVideoWidth();
        int videoHeight = mMediaPlayer.getVideoHeight();

        // A zero width or height means there is no video size yet, and the surface layout is left
        // as it is.
        if (videoWidth == 0. || videoHeight == 0.) {
            return;
        }

        Log.d(TAG, String.format("setVideoLayout videoW=%d videoH=%d", videoWidth, videoHeight));

        float ratio = 1.f;

        while ((int) (videoWidth * ratio) < area_w)
            ratio += 0.01f;
        while ((int) (videoHeight * ratio) < area_h)
            ratio += 0.01f;
        while ((int) (videoWidth * ratio) > area_w)
            ratio -= 0.01f;
        while ((int) (videoHeight * ratio) > area_h)
            ratio -= 0.01f;

        Log.d(TAG, String.format("setVideoLayout AreaW=%d AreaH=%d", area_w, area_h));
        area_w = (int) (videoWidth * ratio);
        area_h = (int) (videoHeight * ratio);
        Log.d(TAG, String.format("setVideoLayout AreaW=%d AreaH=%d", area_w, area_h));
        // The cast relies on the surface's parent being the RelativeLayout built in onResume or
        // mediaPlayer_start; centring splits any spare space evenly on both sides.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.width = area_w;
        layoutParams.height = area_h;

        mSurfaceView.setLayoutParams(layoutParams);
        mSurfaceView.setVisibility(View.VISIBLE);

        // setFixedSize makes the surface buffer match the size just laid out.
        mSurfaceHoder.setFixedSize(area_w, area_h);
    }

    @Override
    protected void onDestroy() {
        // Saves the position unless a navigation method already did, then stops the timer and
        // releases the player and DRM state.
        if (close_bool) {
            close_replay();
        }

        stopPosTimer();
        media_player_release();
        b_chapterListPopup = false;

        // mBufferingHandler keeps reposting itself, and mDrmBufferingHandler may hold a delayed
        // check; clearing both stops callbacks after the activity is gone.
        if (mBufferingHandler != null)
            mBufferingHandler.removeCallbacksAndMessages(null);
        if (mDrmBufferingHandler != null)
            mDrmBufferingHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // In layout 12, Back first closes an open image popup and re-enables play; only a second
        // press leaves.
        if (EduContView_count == 12) {
            if (popSubView.getVisibility() == View.VISIBLE) {
                popSubView.setVisibility(View.GONE);
                btnPlay.setEnabled(true);
            } else
                super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the guide and download buttons are registered for this listener in onCreate; other
        // ids are ignored.
        switch (v.getId()) {
            case R.id.btn_guide:
                onGuideSub(v);
                break;
            case R.id.btn_downloadMgr:
                onDownloadSub(v);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private GestureDetector mGestureDetector;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture detector sees every touch first. When it reports a handled gesture, such as
        // a fling or a volume or brightness drag, the event does not reach the child views.
        if (mGestureDetector.onTouchEvent(ev))
            return true;

        return super.dispatchTouchEvent(ev);
    }

    private int m_player_count = 0;

    public void resetControllHideCount() {
        m_player_count = 0;
    }

    /**
     * Counts calls only while the header is shown. The call that pushes the count past
     * m_player_cnt_hide_count (10), which is the eleventh, sets the fullscreen flag and restarts
     * the count.
     */
    public void incrementControllHideCount() {
        if (m_mplayerHeader.getVisibility() == View.VISIBLE) {
            m_player_count++;
            if (m_player_count > m_player_cnt_hide_count) {
                m_player_count = 0;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so both the timer and its task are dropped and
     * startPosTimer creates new ones; with no timer running, only the fields are cleared.
     */
    private void stopPosTimer() {
        if (mTimeCheckTimer != null)
            mTimeCheckTimer.cancel();
        mTimeCheckTimer = null;

        mTimeCheckTimerTask = null;
    }

    /**
     * Stops any running timer first, so at most one position timer exists. The task fires 10 ms
     * after scheduling and then every 500 ms on the timer's own thread. It copies mMediaPlayer
     * into a local first, and an IllegalStateException from a player in the wrong state only skips
     * that tick.
     */
    private void startPosTimer() {
        stopPosTimer();
        if (mTimeCheckTimer == null)
            mTimeCheckTimer = new Timer();
        if (mTimeCheckTimerTask == null) {
            mTimeCheckTimerTask = new TimerTask() {
                @Override
                public void run() {
                    MediaPlayer mp = mMediaPlayer;
                    if (mp == null)
                        return;
                    try {
                        updatePlayingTime(mp.getCurrentPosition());
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            };
        }

        mTimeCheckTimer.schedule(mTimeCheckTimerTask, 10, 500);
    }

    private void updatePlayingTime(final int currentMSec) {
        // Hops to the UI thread because views may only change there. The bar takes currentMSec,
        // but the labels are formatted from the player's position at run time: 3725 s shows
        // "01:02:05" and 125 s shows "02:05". Missing views are skipped, and any exception is
        // printed and ends that tick.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSeekBar.setProgress(currentMSec);
                try {
                    TextView tv_current = (TextView) findViewById(R.id.currentTime);
                    TextView tv_indicator_current = (TextView) findViewById(R.id.tvIndicatorTimeRun);
                    if (tv_current != null) {
                        int seconds = mMediaPlayer.getCurrentPosition() / 1000;
                        int h = seconds / 3600;
                        int m = (seconds - h * 3600) / 60;
                        String pt = "";
                        int s = (seconds - h * 3600 - m * 60);

                        pt = String.format("%02d:%02d", m, s);
                        if (h > 0) {
                            pt = String.format("%02d:%02d:%02d", h, m, s);
                        }
                        tv_current.setText(pt);
                        tv_indicator_current.setText(pt);
                    }

                    TextView tv_remain = (TextView) findViewById(R.id.totalTime);
                    TextView tv_indicator_remain = (TextView) findViewById(R.id.tvIndicatorTimeTotal);
                    if (tv_remain != null) {
                        int seconds = (mMediaPlayer.getDuration() / 1000) - (mMediaPlayer.getCurrentPosition() / 1000);
                        int h = seconds / 3600;
                        int m = (seconds - h * 3600) / 60;
                        int s = (seconds - h * 3600 - m * 60);
                        String pt = String.format("%02d:%02d:%02d", h, m, s);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    private void updateUserMessage(final String message) {
        // Stores the latest status text in mStrMsg.
        mStrMsg = message;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Records the mode in mIsFullscreen and fits the surface to the display's width and height;
     * when bFull is false, the final layout uses the video's own size as the area.
     */
    private void setFullScreen(boolean bFull) {
        int videoW = mMediaPlayer.getVideoWidth();
        int videoH = mMediaPlayer.getVideoHeight();
        int areaW = this.getWindowManager().getDefaultDisplay().getWidth();
        int areaH = this.getWindowManager().getDefaultDisplay().getHeight();
        Configuration config = Resources.getSystem().getConfiguration();
        mIsFullscreen = bFull;
        setVideoLayout(areaW, areaH);
        if (mIsFullscreen)
            setVideoLayout(areaW, areaH);
        else
            setVideoLayout(videoW, videoH);
    }

    /**
     * Closes any adapter from an earlier call before opening a new one, because mediaPlayer_start
     * runs this again on replay. Layout 12 downloads and unzips plan images, so it shows a toast
     * when external storage is not mounted.
     */
    public void doReplaySetting() {
        if (replay != null)
            replay.close();
        replay = new Moviefile_replayl_DBAdapter(this);
        replay.open();
        main = new Main();
        if (EduContView_count == 12) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(this, "SD 카드가 반드시 필요합니다.", Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    /**
     * Finds the toolbar views and wires their listeners. Speed, volume and brightness setup runs
     * only for layouts 12 and 10, so mControllinfo stays null elsewhere and onScroll ignores drags
     * there. A touch on the widget button sets touchExceptAreaFlag, which keeps that tap from
     * toggling the toolbars.
     */
    private void doUISetting() {
        btnWidjet = (ImageButton) findViewById(R.id.btn_widjet);
        btnWidjet.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchExceptAreaFlag = true;
                }
                return false;
            }
        });

        if (EduContView_count == 12) {
            btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwap);
            btnViewModeSwap.setBackgroundResource(R.drawable.btn_html);

            mSeekBar_popup = (SeekBar) findViewById(R.id.seekBar_popup);
            mSeekBar_popup.setOnSeekBarChangeListener(sbChangeListener_popup);
            addSpeedControllSetting();
        } else if (EduContView_count == 10) {
            btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwap);
            btnViewModeSwap.setBackgroundResource(R.drawable.btn_mp4);
            btnViewModeSwap.setVisibility(View.GONE);
            addSpeedControllSetting();
        } else if (EduContView_count == 13) {
            btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwap);
            btnViewModeSwap.setBackgroundResource(R.drawable.btn_html);
        }
        btnPlay = (ImageButton) findViewById(R.id.btnPlay);
        btnRight = (ImageButton) findViewById(R.id.btnRight);

        td = (TransitionDrawable) getResources().getDrawable(R.drawable.pause_play);
        td.setCrossFadeEnabled(true);
        if (Build.VERSION.SDK_INT >= 16)
            btnPlay.setBackground(td);
        else
            btnPlay.setBackgroundResource(R.drawable.pause_play);
        btnRight.setImageResource(R.drawable.next_btn);

        rightMenu = (LinearLayout) findViewById(R.id.rightMenu);
        top = (FrameLayout) findViewById(R.id.top);
        arrow = (FrameLayout) findViewById(R.id.arrow);
        bottom = (FrameLayout) findViewById(R.id.bottom);
        frameLayout1 = (FrameLayout) findViewById(R.id.frameLayout1);
        testPath = (FrameLayout) findViewById(R.id.testPath);

        // Message 0 hides the toolbars, but only while playStatus is set, so a paused video keeps
        // them. Callers remove any pending message before sending, which restarts the 5-second
        // delay.
        aHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (playStatus) {
                    doVisibeIndicator();
                }
            }
        };
        // mbToolbarShow carries over from the previous page, where the navigation buttons set it
        // to true.
        if (mbToolbarShow)
            doVisibeToolbar();
        else
            doVisibeIndicator();

        mtvPageTotal = (TextView) findViewById(R.id.tvPageTotal_new);
        mtvPageNow = (TextView) findViewById(R.id.tvPageNow_new);
        mtvTimeTotal = (TextView) findViewById(R.id.totalTime);
        mtvTimeRun = (TextView) findViewById(R.id.currentTime);

        mtvIndTimeTotal = (TextView) findViewById(R.id.tvIndicatorTimeTotal);
        mtvIndTimeRun = (TextView) findViewById(R.id.tvIndicatorTimeRun);

        if (EduContView_count == 12) {
            arrow_popup = (FrameLayout) findViewById(R.id.arrow_popup);
            bottom_popup = (FrameLayout) findViewById(R.id.bottom_popup);
            bottom.setVisibility(View.GONE);

            mtvTimeRun_popup = (TextView) findViewById(R.id.currentTime_popup);
            mtvTimeTotal_popup = (TextView) findViewById(R.id.totalTime_popup);

            popSubView = (FrameLayout) findViewById(R.id.popImgView);
            mFlipper = (MyViewFlipper) findViewById(R.id.flipper);
            mFlipper.setFocusable(true);
            mFlipper.setFocusableInTouchMode(true);
            Display dis = getWindowManager().getDefaultDisplay();
            mFlipper.displayWidth = dis.getWidth();
            mFlipper.displayHeight = dis.getHeight();
        }


        // In a seek-hold course the bar stays disabled until the page is finished; onCompletion
        // enables it.
        mSeekBar = (SeekBar) findViewById(R.id.seekBar);
        mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        if (bSeekbarHold && !bIsFinishedPage) {
            mSeekBar.setClickable(false);
            mSeekBar.setEnabled(false);
        }
    }

    /**
     * Replaces any loading dialog with the reconnect message and arms the same one-shot 200 ms
     * check, which closes it only once bThread is set.
     */
    public void doLoadMeassge() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            isProgress = false;
        }
        mProgressDialog = ProgressDialog.show(this, null, mszMsgDrmReConnect, true, true);
        isProgress = true;
        mDrmBufferingHandler.sendEmptyMessageDelayed(0, 200);
    }

    private void doGestureSetting() {
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only fast horizontal swipes count: horizontal speed above mnSensorMaxX, vertical
                // speed below mnSensorMaxY, and no seek bar drag or pending seek. A negative
                // velocityX is a leftward swipe and moves to the next plan image; pages stay
                // within 1..mnImgPageMax.
                if (Math.abs(velocityX) <= mnSensorMaxX || Math.abs(velocityY) >= mnSensorMaxY || bChanged_Seekbar)
                    return false;

                // Records whether the top toolbar was showing when the swipe happened.
                mbToolbarShow = top.getVisibility() == View.VISIBLE;
                if (velocityX < 0) {
                    if (EduContView_count == 12) {
                        if (popSubView.getVisibility() == View.VISIBLE) {
                            if (mnImgPageNow < mnImgPageMax)
                                goImgNext();
                        }
                    }

                } else {
                    if (EduContView_count == 12) {
                        if (popSubView.getVisibility() == View.VISIBLE) {
                            if (mnImgPageNow > 1) {
                                goImgPrev();
                            }
                        }

                    }
                }

                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // With the popup open, a tap toggles its controls. Otherwise, a tap that began on
                // the widget button or a spinner only clears that flag, when the right menu is
                // open, and cancels auto-hide. A tap while the right menu is open closes it and
                // restarts the 5-second hide. A tap just after playToPause is swallowed through
                // clickPause, and any other tap toggles the toolbars.
                try {

                    if (EduContView_count == 12) {
                        if (popSubView.getVisibility() == View.VISIBLE) {
                            doVisibeToolbarSub();
                        } else {
                            if (touchExceptAreaFlag) {
                                if (showRightMenu) {
                                    touchExceptAreaFlag = false;
                                    aHandler.removeMessages(0);
                                }
                            } else {
                                if (rightMenu.getVisibility() == View.VISIBLE) {
                                    onHideWidjet(null);
                                    aHandler.removeMessages(0);
                                    aHandler.sendEmptyMessageDelayed(0, 5000);
                                } else {
                                    if (clickPause) {
                                        clickPause = false;
                                    } else
                                        doVisibilityUI();
                                }
                            }
                        }
                    } else {
                        // Same rules as above for layouts without the image popup; exceptions from
                        // either branch are ignored.
                        if (touchExceptAreaFlag) {
                            if (showRightMenu) {
                                touchExceptAreaFlag = false;
                                aHandler.removeMessages(0);
                            }
                        } else {
                            if (rightMenu.getVisibility() == View.VISIBLE) {
                                onHideWidjet(null);
                                aHandler.removeMessages(0);
                                aHandler.sendEmptyMessageDelayed(0, 5000);
                            } else {
                                if (clickPause) {
                                    clickPause = false;
                                } else
                                    doVisibilityUI();
                            }
                        }
                    }
                } catch (Exception e2) {
                }
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

            // Vertical drags change volume on the right half and brightness on the left, only
            // while the bottom toolbar is hidden and the horizontal movement is small, in the
            // layouts that set up the centre overlay (10 and 12).
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (bottom.getVisibility() != View.VISIBLE && e2.getAction() == MotionEvent.ACTION_MOVE) {
                    mWidth = mPlayerArea.getWidth();
                    if (Math.abs(distanceX) < mnSensorMaxY) {
                        if (mMediaPlayer == null || mControllinfo == null)
                            return false;
                        if (mWidth / 2 < e2.getX()) {

                            float volume = 0;
                            // distanceY is the previous y minus the current y, so a positive value
                            // means the finger moved up. Each event beyond 3 px changes the level
                            // by 0.01: volume 0.50 becomes 0.51 and the overlay shows 51.
                            if (distanceY > 3f) {
                                volume = getVolume() + 0.01f;

                                int iVolume = (int) (volume * 100);
                                setCenterText(iVolume, true);

                                setVolume(volume);

                            } else if (distanceY < -3f) {
                                volume = getVolume() - 0.01f;

                                int iVolume = (int) (volume * 100);
                                setCenterText(iVolume, true);

                                setVolume(volume);
                            }

                        } else {

                            if (distanceY > 3f) {
                                // Brightness moves in 0.01 steps and is raised only from at most
                                // 0.99 and lowered only from at least 0.01, so it stays close to
                                // the 0..1 range. The window attributes are reapplied at each step
                                // so the change shows at once.
                                if (mWindowParams.screenBrightness <= 0.99f) {

                                    mBrightness = mWindowParams.screenBrightness;
                                    mWindowParams.screenBrightness += 0.01f;
                                    getWindow().setAttributes(mWindowParams);

                                    int iBrightness = (int) (mWindowParams.screenBrightness * 100);
                                    setCenterText(iBrightness, false);

                                }
                            } else if (distanceY < -3f) {
                                if (mWindowParams.screenBrightness >= 0.01f) {
                                    mBrightness = mWindowParams.screenBrightness;
                                    mWindowParams.screenBrightness -= 0.01f;

                                    getWindow().setAttributes(mWindowParams);

                                    int iBrightness = (int) (mWindowParams.screenBrightness * 100);
                                    setCenterText(iBrightness, false);
                                }
                            }
                        }

                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void getExtraParameter() {
        // Reads the subject code, object and page numbers and the content JSON from the extras,
        // fills the page counters, and builds mszMainFile and mszSubFile. If parsing or any key
        // lookup throws, the rest of the setup is skipped and the error is printed.
        Bundle exBundle = getIntent().getExtras();
        String strJSON = "";
        if (exBundle == null)
            strJSON = "";
        else
            strJSON = exBundle.getString("jsonItem");

        if (exBundle != null) {
            mszSubjCode = exBundle.getString("subjCode");
            mnObjNo = exBundle.getInt("objectNo");
            mnPageNo = exBundle.getInt("pageNo");
        }

        // Index 0 of getCurrentPageNo's result fills the total-pages label and index 1 the
        // current-page label.
        int[] arrCurrentPageNo = getCurrentPageNo(mnObjNo, mnPageNo);
        mtvPageTotal.setText("" + arrCurrentPageNo[0]);
        mtvPageNow.setText("" + arrCurrentPageNo[1]);

        // 컨텐츠 정보 추출
        JSONObject jObj;

        try {
            jObj = new JSONObject(strJSON);

            String mainFile = jObj.getString("mainFile");

            // Source choice: a CDN course uses mszCdn_Movie_Url, an absolute mainFile is used as
            // is, and anything else is appended to mszVodURL, so "lec/01.mp4" becomes mszVodURL +
            // "lec/01.mp4".
            if (isCdn_Type)
                mszMainFile = mszCdn_Movie_Url;
            else if (mainFile.contains("http://") || mainFile.contains("https://"))
                mszMainFile = mainFile;
            else
                mszMainFile = mszVodURL + mainFile;

            String subFile = jObj.getString("subFile");

            if (!mszRelativeURL.contains("http://")) {

                if (bCheck_Cms)
                    mszSubFile = "http://" + LorralioApplication.host_Cms + mszRelativeURL + subFile;
                else
                    mszSubFile = "http://" + LorralioApplication.host + mszRelativeURL + subFile;
            } else
                mszSubFile = mszRelativeURL + subFile;

            mtvTitle = (TextView) findViewById(R.id.txtTitle);
            mtvIndiTitle = (TextView) findViewById(R.id.txtIndicatorTitle);
            mtvIndiObject = (TextView) findViewById(R.id.txtIndicatorObject);

            // Unless nChecked_App is 1, the lesson list is fetched by an async task posted 1.5 s
            // later on this handler.
            if (nChecked_App != 1) {
                final Handler handler4 = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        new JsonAsyncTask_ObjectLessonList().execute();
                    }
                };
                handler4.sendEmptyMessageDelayed(0, 1500);
            }

            // Sync data is loaded only when syncTotalPage is positive; setEduPlanSync relies on
            // mJsonSyncList having been set just before it.
            if (Integer.parseInt(jObj.getString("syncTotalPage")) > 0) {
                mJsonSyncList = getSyncList(mnObjNo, mnPageNo);
                mSyncItems = setEduPlanSync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


//--------------------------------------
//View 관련 기능
//--------------------------------------

    public void onShowWidjet(View v) {
        // Passes this layout's right menu and toolbar frames to the inherited showWidjet.
        showWidjet(v, rightMenu, top, arrow, bottom);
    }

    public void onHideWidjet(View v) {
        hideWidjet(v, rightMenu, top, arrow, bottom);
    }

    //상단 인디케이터 Close, Open
    public void btnIndicatorCloseClick(View v) {
        btnIndicatorCloseClick();
    }

    public void btnIndicatorOpenClick(View v) {
        btnIndicatorOpenClick();
    }

    /**
     * Closes the right menu, then hides the toolbars if the top bar is showing and shows them
     * otherwise.
     */
    public void doVisibilityUI() {
        if (rightMenu.getVisibility() == View.VISIBLE)
            rightMenu.setVisibility(View.GONE);

        if (top.getVisibility() == View.VISIBLE)
            doVisibeIndicator();
        else
            doVisibeToolbar();
    }


    /**
     * Fades the top and bottom bars out only if they were visible, then hides them, the arrow and
     * the right menu, and clears the dimmed background.
     */
    public void doVisibeIndicator() {

        //상단 메뉴 닫기
        if (top.getVisibility() == View.VISIBLE) {
            Animation trans = AnimationUtils.loadAnimation(this, R.anim.top_fade_out);
            top.startAnimation(trans);
        }
        top.setVisibility(View.GONE);
        arrow.setVisibility(View.GONE);
        rightMenu.setVisibility(View.GONE);

        //하단 메뉴 닫기
        if (bottom.getVisibility() == View.VISIBLE) {
            Animation trans = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_out);
            bottom.startAnimation(trans);
        }
        bottom.setVisibility(View.GONE);

        //레이아웃 백그라운드 투명
        frameLayout1.setBackgroundColor(Color.parseColor("#00000000"));

    }


    /**
     * Shows both bars with a fade-in, dims the background, and schedules aHandler's hide in 5 s,
     * replacing any hide already pending.
     */
    public void doVisibeToolbar() {
        //상단 메뉴 열기
        Animation trans = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
        top.startAnimation(trans);
        top.setVisibility(View.VISIBLE);
        arrow.setVisibility(View.VISIBLE);


        //하단 메뉴 열기
        trans = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
        bottom.startAnimation(trans);
        bottom.setVisibility(View.VISIBLE);

        //레이아웃 백그라운드 검정
        frameLayout1.setBackgroundColor(Color.parseColor("#26000000"));

        aHandler.removeMessages(0);
        aHandler.sendEmptyMessageDelayed(0, 5000);

    }

    /**
     * Same as doVisibeToolbar but without the auto-hide; onCompletion uses it so the bars stay up
     * for the replay and next buttons.
     */
    public void doVisibeToolbarFix() {
        //상단 메뉴 열기
        Animation trans = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
        top.startAnimation(trans);
        top.setVisibility(View.VISIBLE);
        arrow.setVisibility(View.VISIBLE);


        //하단 메뉴 열기
        trans = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
        bottom.startAnimation(trans);
        bottom.setVisibility(View.VISIBLE);

        //레이아웃 백그라운드 검정
        frameLayout1.setBackgroundColor(Color.parseColor("#26000000"));
    }


    public void btnShowPopupClick(View v) {
        // Layout 12 opens the in-page image popup and disables play while it is open, loading the
        // plan images once per opening. Layout 13 hands the plan URL and subject code to a
        // separate popup activity instead.
        if (EduContView_count == 12) {
            btnPlay.setEnabled(false);
            popSubView.setVisibility(View.VISIBLE);
            if (!bShow_Popup) {
                bShow_Popup = true;
                doProgressLoadEduPlan();
            }
        } else if (EduContView_count == 13) {
            Intent i = new Intent(this, EduPopView3.class);
            i.putExtra("url", mszSubFile);
            i.putExtra("subjCode", mszSubjCode);
            startActivity(i);
        }
    }

    public void btnCloseClick(View v) {
        // Resets bShow_Popup so the next opening loads the plan images again, and re-enables the
        // play button.
        popSubView.setVisibility(View.GONE);
        btnPlay.setEnabled(true);
        bShow_Popup = false;
    }

    //이전 페이지
    public void onLeftClick(View v) {

        // With the image popup open, the left button pages images. Otherwise it leaves for the
        // previous page when getCanGotoPage allows, saving the position first and setting
        // b_onLeftClick before finish().
        if (EduContView_count == 12 && popSubView.getVisibility() == View.VISIBLE) {
            goImgPrev();
        } else {
            if (!getCanGotoPage()) {
                return;
            }
            close_replay();
            mbToolbarShow = true;
            b_onLeftClick = true;
            stopPosTimer();
            media_player_release();
            finish();
        }
    }

    //이후 페이지
    public void onRightClick(View v) {

        if (EduContView_count == 12 && popSubView.getVisibility() == View.VISIBLE) {
            goImgNext();
        } else {
            if (!getCanGotoPage()) {
                return;
            }
            // A seek-hold course allows the next page only after the video has completed or the
            // page was already finished; otherwise an alert explains the rule and nothing else
            // changes.
            if (bSeekbarHold && !mCompletion && !bIsFinishedPage) {

                new AlertDialog.Builder(Ncg2MediaPlayerActivity.this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle("알림")
                        .setMessage("학습시간제어가 있는 과정입니다.\n해당 페이지 모두 학습 후 다음(NEXT)버튼을 눌러주세요.")
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .show();
            } else {
                close_replay();
                mbToolbarShow = true;
                b_onRightClick = true;
                stopPosTimer();
                media_player_release();
                Log.e(this.getLocalClassName(), "onRightClick ");
                finish();
            }
        }
    }

    //강의실 가기
    public void onHomeInka(View v) {
        Log.e(TAG, "onHomeInka View v.");

        // Only confirming leaves. The app-wide subject code and step are cleared so that the
        // downloaded-lecture notice in onCreate appears again on the next entry.
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.alert_dialog_icon)
                .setTitle("알림")
                .setMessage("학습을 종료하시겠습니까?")
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        LorralioApplication.cSubjCode = "";
                        LorralioApplication.cSubjObjCode = 0;
                        close_replay();
                        bOnHome_click = true;
                        stopPosTimer();
                        media_player_release();
                        finish();
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .show();
    }


    //--------------------------------------
    //Toolbar 관련 기능
    //--------------------------------------

    private String doCnvtTimeString(int nSec) {
        // Hours are shown only when non-zero: 3725 s splits into 1 h, 125 s left, then 2 min and 5
        // s, giving "01:02:05", while 125 s gives "02:05".
        StringBuilder szTime = new StringBuilder();
        int nTotSec;      //Total Seconds
        int nHour;      //Total Hour
        int nMin;        //Remaining Minutes
        int nSecleft;       //Remaining Seconds
        DecimalFormat df = new DecimalFormat("00");

        nTotSec = nSec;
        nHour = nTotSec / 3600;
        nTotSec = nTotSec % 3600;
        nMin = nTotSec / 60;
        nSecleft = nTotSec % 60;

        if (nHour > 0) {
            szTime.append(df.format(nHour));
            szTime.append(":");
            szTime.append(df.format(nMin));
            szTime.append(":");
            szTime.append(df.format(nSecleft));
        } else {
            szTime.append(df.format(nMin));
            szTime.append(":");
            szTime.append(df.format(nSecleft));
        }
        return (szTime.toString());
    }

    private String doConvertTimeString(int nSec) {
        // Always shows three fields, so 125 s gives "00:02:05".
        StringBuilder szTime = new StringBuilder();
        int nTotSec;      //Total Seconds
        int nHour;      //Total Hour
        int nMin;        //Remaining Minutes
        int nSecleft;       //Remaining Seconds
        DecimalFormat df = new DecimalFormat("00");

        nTotSec = nSec;
        nHour = nTotSec / 3600;
        nTotSec = nTotSec % 3600;
        nMin = nTotSec / 60;
        nSecleft = nTotSec % 60;

        szTime.append(df.format(nHour));
        szTime.append(":");
        szTime.append(df.format(nMin));
        szTime.append(":");
        szTime.append(df.format(nSecleft));


        return (szTime.toString());
    }

    public void onPlayClick(View v) {
        // After completion, the play button rebuilds the player as on a first start: loading
        // dialog, reset, a new surface through mediaPlayer_start, and the play/pause icon
        // restored. Otherwise it toggles between play and pause. In both cases the next button,
        // shown on completion, is hidden again.
        if (mCompletion) {
            mCompletion = false;
            mProgressDialog = ProgressDialog.show(this, null, mszMsgLoading);
            mProgressDialog.setCancelable(true);
            bThread = false;
            isProgress = true;
            mDrmBufferingHandler.sendEmptyMessageDelayed(0, 200);
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            mSurfaceView.refreshDrawableState();
            b_surfaceDestroyed = false;
            // The old holder's callback is removed so that only the new surface's creation
            // prepares the video.
            mSurfaceHoder.removeCallback(mSurfaceHolderCallback);
            mediaPlayer_start();
            td.resetTransition();
            if (Build.VERSION.SDK_INT >= 16)
                btnPlay.setBackground(td);
            else
                btnPlay.setBackgroundResource(R.drawable.pause_play);
            aHandler.sendEmptyMessageDelayed(0, 5000);
        } else if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying())
                playToPause();
            else
                pauseToPlay();
            resetControllHideCount();
            bThread = true;
        }
        btnRight.setVisibility(View.GONE);
    }

    // 재생 위치를 저장한다.
    public void close_replay() {
        // Saves the playback position under the key "subjCode:uri", in the same format onPrepared
        // reads. The stored position only ever moves forward: a smaller current position never
        // overwrites it. Nothing is written when Main.bCheck_Lorralio is set, but the adapter is
        // still closed.
        int nComplete = 0;
        // Cleared first so onDestroy does not save a second time. The adapter is reopened because
        // earlier calls close it, and an exception from open is ignored.
        close_bool = false;
        try {
            replay.open();
        } catch (Exception e) {
        }

        if (!Main.bCheck_Lorralio) {
            if (mMediaPlayer != null) {
                mCurrentPosition = mMediaPlayer.getCurrentPosition();
                mDuration = mMediaPlayer.getDuration();
            }
            int nCurrentPos = mCurrentPosition;
            int nDuration = mDuration;
            // A position that has reached the duration marks the row complete: 600000 of 600000 ms
            // gives 1, and 120000 gives 0.
            if (nCurrentPos >= nDuration)
                nComplete = 1;

            if (uri != null && !uri.toString().equals("")) {
                String szKey = mszSubjCode + ":" + uri;
                if (replay.countEntry_for_movie_replay_url(szKey) == 0) {
                    replay.insertEntry(szKey, "" + nDuration, "" + nCurrentPos, "" + nComplete);
                } else {
                    Cursor c = replay.getEntry_for_movie_replay_url(szKey);
                    long nId = c.getLong(c.getColumnIndexOrThrow("id"));
                    c.getString(c.getColumnIndexOrThrow("movie_replay_time_all"));
                    int nRecPos = Integer.parseInt(c.getString(c.getColumnIndexOrThrow("movie_replay_time_num")));
                    c.getString(c.getColumnIndexOrThrow("movie_replay_complete"));
                    c.close();
                    if (nCurrentPos > nRecPos)
                        replay.updateEntry(nId, szKey, "" + nDuration, "" + nCurrentPos, "" + nComplete);
                }

                // Reads the row back and updates it only if its stored position is still below the
                // current one.
                Cursor cEntry = replay.getEntry_for_movie_replay_url(szKey);
                long nEntryId = cEntry.getLong(cEntry.getColumnIndexOrThrow("id"));
                cEntry.getString(cEntry.getColumnIndexOrThrow("movie_replay_time_all"));
                int nEntryPos = Integer.parseInt(cEntry.getString(cEntry.getColumnIndexOrThrow("movie_replay_time_num")));
                cEntry.getString(cEntry.getColumnIndexOrThrow("movie_replay_complete"));
                cEntry.close();
                if (nCurrentPos > nEntryPos)
                    replay.updateEntry(nEntryId, szKey, "" + nDuration, "" + nCurrentPos, "" + nComplete);
            }
        }
        replay.close();
    }

    SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {


        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Any movement of the bar, whether from the timer or the user, restarts the toolbar
            // hide count; in layout 12 a prepared player also moves the image page to match.
            resetControllHideCount();

            if (EduContView_count == 12 && mMediaPlayer != null) {
                if (bThread)
                    doSyncImage();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Outside seek-hold mode, or once the page is done, the timer stops so it cannot move
            // the thumb during the drag. In hold mode it keeps running, so a forward drag that
            // onStopTrackingTouch refuses is pulled back on the next tick.
            if ((!bSeekbarHold) || mCompletion || bIsFinishedPage)
                stopPosTimer();

            bChanged_Seekbar = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Set again only when a seek is issued; it then stays true until onSeekComplete, which
            // blocks flings while the seek is in progress.
            bChanged_Seekbar = false;

            int nSeekPos = seekBar.getProgress();
            Log.i(TAG, "bSeekbarHold is " + bSeekbarHold);

            // In hold mode only backward seeks are honoured: at 120000 ms, a drop at 90000 seeks
            // and a drop at 150000 is ignored. Seeks are issued only while the video is playing,
            // and onSeekComplete restarts the timer.
            if (bSeekbarHold && !mCompletion && !bIsFinishedPage) {
                if (mMediaPlayer.isPlaying() && !mCompletion) {
                    mCurrentPosition = mMediaPlayer.getCurrentPosition();
                    Log.i(TAG, "mCurrentPosition is " + mCurrentPosition);
                    Log.i(TAG, "nSeekPos is " + nSeekPos);
                    if (mCurrentPosition >= nSeekPos) {
                        stopPosTimer();
                        bChanged_Seekbar = true;
                        mMediaPlayer.seekTo(nSeekPos);
                        resetControllHideCount();
                    } else {
                        Log.i(TAG, "bSeekbarHold is " + bSeekbarHold);
                    }
                }
            } else {
                if (mMediaPlayer.isPlaying()) {
                    stopPosTimer();
                    bChanged_Seekbar = true;
                    mMediaPlayer.seekTo(nSeekPos);
                    resetControllHideCount();
                }
            }
        }
    };
    /**
     * Declines every gesture, so a detector built with it consumes no events.
     */
    protected GestureDetector.OnGestureListener mNullListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
    };

    /**
     * A single tap toggles the header, the footer and the window's fullscreen flag, resetting the
     * hide counter when it shows them; a double tap flips mIsFullscreen through setFullScreen.
     */
    protected GestureDetector.OnDoubleTapListener mDoubleTapListener = new GestureDetector.OnDoubleTapListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                if (m_mplayerHeader.getVisibility() == View.GONE) {
                    m_player_count = 0;
                    m_mplayerHeader.setVisibility(View.VISIBLE);
                    m_mplayerFooter.setVisibility(View.VISIBLE);
                    getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    m_mplayerHeader.setVisibility(View.GONE);
                    m_mplayerFooter.setVisibility(View.GONE);
                    getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

            }

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            setFullScreen(!mIsFullscreen);
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    };
    private int m_player_cnt_hide_count = 10;

    //--------------------------------------
    // Ncg2MediaPlayer Handler
    //--------------------------------------

	/* SEEKBAR AUTO MOVE */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reposts itself every 200 ms while the player exists and bThread is set, updating the
            // bar, mnMesc and both elapsed labels when playing. Once bThread is false or the
            // player is gone the chain stops, and only a new message restarts it.
            if (mMediaPlayer != null && bThread) {
                if (mMediaPlayer.isPlaying()) {
                    int nTemp = mMediaPlayer.getCurrentPosition();
                    mSeekBar.setProgress(nTemp);
                    mnMesc = nTemp;
                    int nTotSec = nTemp / 1000;
                    String szTimeRun;
                    szTimeRun = doCnvtTimeString(nTotSec);
                    mtvTimeRun.setText(szTimeRun);
                    mtvIndTimeRun.setText(szTimeRun);
                }
                mHandler.sendEmptyMessageDelayed(0, 200);
            }
        }
    };

    Handler mBufferingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reposts itself every 200 ms without end; onDestroy removes its messages.
            mBufferingHandler.sendEmptyMessageDelayed(0, 200);
        }
    };

    public int drmHandler = 0;

    // 재생 준비가 끝났으면 로딩 다이얼로그를 닫는다.
    Handler mDrmBufferingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // One-shot: closes the loading dialog only if the player was already prepared when the
            // check runs.
            if (mProgressDialog != null && isProgress && bThread) {
                mProgressDialog.dismiss();
                isProgress = false;
            }
        }
    };

    public void btnIndicatorCloseClick() {
    }

    public void btnIndicatorOpenClick()
	{
	}

    public void doLoadEduMovie() {
        // Starts the buffering handler's loop and maps the main file to a local name under the
        // download folder: a URL ending "/v/01.mp4" becomes mszSubject_mszLesson_01.mp4.
        mBufferingHandler.sendEmptyMessageDelayed(0, 200);

        String[] listUrl = mszMainFile.split("/");
        String tmpFilename = listUrl[listUrl.length - 1];
        String mszFilename = mszSubject + "_" + mszLesson + "_" + tmpFilename;

        String mszSaveFileName = ((LorralioApplication) getApplication()).mszResDownFolder + "/" + mszFilename;
        File repFile = new File(mszSaveFileName);
        if (!repFile.exists()) {
            String szDownUrl = mszMainFile;
        }
    }

    protected void doProgressLoadEduPlan() {
        new DoProgressResDown().execute();
    }

    /**
     * Loads the plan images off the UI thread behind a dialog that counts elapsed seconds.
     * progressHandler ticks once a second until onPostExecute nulls the dialog; the next pending
     * tick then finds no dialog and stops.
     */
    protected class DoProgressResDown extends AsyncTask<Void, Void, Void> {

        protected ProgressDialog progressDialog;
        protected int connectTime = 0;

        protected Handler progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (progressDialog == null) {
                    connectTime = 0;
                    return;
                }

                connectTime++;

                progressDialog.setMessage(mszMsgLoading + " (경과시간 : " + connectTime + " 초)");

                progressHandler.sendEmptyMessageDelayed(0, 1000);
            }
        };

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(
                    Ncg2MediaPlayerActivity.this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(mszMsgLoading);
            progressDialog.show();
            if (progressHandler != null)
                progressHandler.sendEmptyMessageDelayed(0, 1000);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressDialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The download and unzip in doLoadEduPlan run here on the background thread; the file
            // list it sets is read in onPostExecute on the UI thread.
            doLoadEduPlan();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            doViewImage();
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (progressHandler != null) {
                progressHandler.removeCallbacks(null);
                progressHandler = null;
            }
        }
    }

    public void doLoadEduPlan() {
        // Builds the unzip folder name from the plan URL's last segment up to its first dot:
        // ".../plan.zip" gives mszSubject_mszLesson_plan under mLorralioFolder/mEduPlanFolder.
        String[] listUrl = mszSubFile.split("/");
        String tmpFilename = "";
        if (listUrl != null)
            tmpFilename = listUrl[listUrl.length - 1];
        String[] listunzip = tmpFilename.split("\\.");
        if (listunzip != null)
            mszEduPlanUnzip = mszSubject + "_" + mszLesson + "_" + listunzip[0];

        String zipPath = mLorralioFolder + "/" + mEduPlanFolder;
        String unZipPath = zipPath + "/" + mszEduPlanUnzip;

        File tmpFile = new File(unZipPath);

        // An existing unzip folder is reused as a cache, and only its jpg files are listed, with
        // no download.
        if (tmpFile.exists()) {
            msaFileList = FileUtils.getFileList(tmpFile, "jpg");
        } else {
            String[] listUrl_dis = mszSubFile.split("/");
            String tmpFilename_dis = listUrl_dis[listUrl_dis.length - 1];
            String mszFilename_dis = mszSubject + "_" + mszLesson + "_" + tmpFilename_dis;
            String mszSavepath = ((LorralioApplication) getApplication()).mszResDownFolder + "/" + mszFilename_dis;

            // Otherwise the zip is downloaded into the plan folder and unpacked into the unzip
            // folder; the last argument is true unless the movie type is "download".
            String szZipName = FileUtils.fileDownload(mszSubFile, zipPath);
            msaFileList = FileUtils.unzipDownloadFile(mLorralioFolder + "/" + mEduPlanFolder + "/" + szZipName,
                    mLorralioFolder + "/" + mEduPlanFolder + "/" + mszEduPlanUnzip, !mszMovieType.equals("download"));
        }
    }

    private void doViewImage() {
        Log.i(TAG, "doViewImage In");
        // Only the first file's extension decides whether the list is shown; a non-jpg first file
        // closes the page. The loading dialog is closed and m_bPageLoding cleared either way.
        if (msaFileList != null && msaFileList.size() > 0) {
            String sFileName = ".";
            if (msaFileList.get(0) != null)
                sFileName = msaFileList.get(0);

            if ("jpg".equals(FileUtils.getFileExt(sFileName.toLowerCase()))) {
                viewEduPlanImage(msaFileList);
            } else {
                Toast.makeText(mMainContext, "지원하지 않는 확장자입니다.", Toast.LENGTH_LONG).show();
                finish();
            }
        }

        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        m_bPageLoding = false;
    }

    private SeekBar mSeekBar_popup;

    private void viewEduPlanImage(List<String> aFiles) {
        // aFiles holds names relative to the unzip folder, and each is prefixed with it. The popup
        // bar is zero-based, so 5 images give max 4 and page 3 sets progress 2. Re-showing the
        // page already displayed does nothing, and an empty or null list shows a toast and closes
        // the page.
        if (aFiles != null && aFiles.size() > 0) {

            if (Save_Current_Page != mnImgPageNow - 1) {
                popSubView.setVisibility(View.VISIBLE);

                ImageView[] aIvFlipper = new ImageView[3];
                aIvFlipper[0] = (ImageView) findViewById(R.id.iv_flipper_01);
                aIvFlipper[1] = (ImageView) findViewById(R.id.iv_flipper_02);
                aIvFlipper[2] = (ImageView) findViewById(R.id.iv_flipper_03);

                ArrayList<String> aFiles_i = new ArrayList<>();
                String szDir = mLorralioFolder + "/" + mEduPlanFolder + "/" + mszEduPlanUnzip;
                for (int i = 0; i < aFiles.size(); i++)
                    aFiles_i.add(szDir + "/" + aFiles.get(i));

                mFlipper.setImageData(aFiles_i, aIvFlipper);

                mnImgPageMax = aFiles_i.size();

                mSeekBar_popup.setMax(mnImgPageMax - 1);
                mSeekBar_popup.setProgress(mnImgPageNow - 1);
                mFlipper.setCurrentImageView(mnImgPageNow - 1);
                mtvTimeTotal_popup.setText("" + mnImgPageMax);
                mtvTimeRun_popup.setText("" + mnImgPageNow);

                Save_Current_Page = mnImgPageNow - 1;
            }

        } else {
            Toast.makeText(mMainContext, "파일을 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Deletes any existing unzip folder so old images cannot mix with new ones, then unpacks into
     * it. The zip is deleted in finally even if unzipping fails, and the jpg files of the target
     * folder are returned; a missing zip shows a toast and finishes the activity.
     */
    public List<String> unzipDownloadFile(String fileName) {
        String zipPath = mLorralioFolder + "/" + mEduPlanFolder;
        String mszFilename = zipPath + "/" + fileName;
        String unZipPath = zipPath + "/" + mszEduPlanUnzip;
        File zipFile = new File(mszFilename);
        if (!zipFile.exists()) {
            Toast.makeText(mMainContext, "파일을 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
            finish();
        }

        // 압축 풀기 경로가 이미 존재한다면 삭제처리를 한다.
        File file = new File(unZipPath);
        if (file.exists()) {
            FileUtils.deleteDir(file);
        }

        try {
            ZipUtils.unzip(zipFile, new File(unZipPath), false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            zipFile.delete();
        }

        return FileUtils.getFileList(file, "jpg");
    }

    private ArrayList<String> setEduPlanSync() {
        // Collects each sync entry's "start" value in order; an entry without one is skipped after
        // printing the error, which moves the later entries down by one index.
        ArrayList<String> lsSyncItems = new ArrayList<>();

        for (int i = 0; i < mJsonSyncList.size(); i++) {
            JSONObject curObj = mJsonSyncList.get(i);
            try {
                lsSyncItems.add(curObj.getString("start").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return lsSyncItems;
    }

    private int getEduPlanSync(ArrayList<String> aSyncItems, int nPos) {
        // Turns a page's start time in seconds into milliseconds: "30" gives 30000. A non-numeric
        // entry throws NumberFormatException.
        return Integer.parseInt(aSyncItems.get(nPos)) * 1000;
    }

    private void doSyncMovie(int nPos) {
        // If the video has not completed, it pauses, seeks to nPos and plays on. After completion
        // it rebuilds the player as onPlayClick does, and the video then starts from its saved
        // position rather than from nPos.
        if (!mCompletion) {
            mMediaPlayer.pause();
            mMediaPlayer.seekTo(nPos);
            mMediaPlayer.start();
            bThread = true;
            playStatus = true;
        } else {
            mCompletion = false;
            mProgressDialog = ProgressDialog.show(this, null, mszMsgLoading);
            mProgressDialog.setCancelable(true);
            bThread = false;
            isProgress = true;
            mDrmBufferingHandler.sendEmptyMessageDelayed(0, 200);
            if(mMediaPlayer.isPlaying()){
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            mSurfaceView.refreshDrawableState();
            b_surfaceDestroyed = false;
            mSurfaceHoder.removeCallback(mSurfaceHolderCallback);
            mediaPlayer_start();
        }

        // Restores the pause icon, hides the next button and schedules the toolbar hide in 5 s.
        td.resetTransition();
        if (Build.VERSION.SDK_INT >= 16) {
            btnPlay.setBackground(td);
        } else
            btnPlay.setBackgroundResource(R.drawable.pause_play);
        btnRight.setVisibility(View.GONE);
        aHandler.sendEmptyMessageDelayed(0, 5000);

    }

    private void doSyncImage() {
        // Needs at least two pages. It counts sync starts at or before the current position, and
        // the last such page is shown: with starts "0","30","75" and position 40000 ms, the loop
        // stops at index 2, so i is 1 and the page is 2. A "0" after the first entry counts as
        // 100000 s, so it never matches.
        if (mSyncItems == null || mSyncItems.size() <= 1) {
            return;
        } else if (mMediaPlayer == null) {
            return;
        } else if (!mCompletion) {
            int nTotSec = mMediaPlayer.getCurrentPosition();
            int i = 0;

            while (i < mSyncItems.size()) {
                int nStartSec;
                int nTempSec = Integer.parseInt(mSyncItems.get(i));
                if (nTempSec == 0 && i != 0) {
                    nStartSec = 100000 * 1000;
                } else
                    nStartSec = nTempSec * 1000;

                if (nStartSec > nTotSec) {
                    break;
                }
                i = i + 1;
            }

            i = i - 1;
            if (i < 0) {
                i = 0;
            }
            mnImgPageNow = i + 1;

            if (popSubView.getVisibility() == View.VISIBLE) {
                mSeekBar_popup.setProgress(i);
            }
        } else {
            Log.i(getLocalClassName(), "doSyncImage mCompletion " + mCompletion);
            Log.i(getLocalClassName(), "Not doSyncImage ");
        }

    }

    /**
     * Save_Current_Page receives the 0-based index here and mnImgPageNow the 1-based page; moving
     * to the index already shown does nothing.
     */
    public void goImgPrev() {
        // Setting bImgFlingChk makes the popup bar's next progress change seek the video to this
        // page's sync time.
        bImgFlingChk = true;
        int currentImg = mSeekBar_popup.getProgress();
        if (currentImg > 0) {
            currentImg = currentImg - 1;

            if (currentImg != Save_Current_Page) {
                mChangeProgress = currentImg;
                mFlipper.moveFlipper(true, currentImg);
                mSeekBar_popup.setProgress(currentImg);

                mnImgPageNow = currentImg + 1;

                Save_Current_Page = currentImg;
            }
        }
    }

    public boolean bImgFlingChk = false;
    boolean misChangable = true;
    int mChangeProgress;
    int mChangeableCount = 0;

    public void goImgNext() {
        // Mirrors goImgPrev upward, bounded by mnImgPageMax - 1 as the last zero-based index; the
        // listener's seek is armed the same way.
        bImgFlingChk = true;
        int currentImg = mSeekBar_popup.getProgress();
        if (currentImg < mnImgPageMax - 1) {
            currentImg = currentImg + 1;


            if (currentImg != Save_Current_Page) {
                mChangeProgress = currentImg;
                mFlipper.moveFlipper(false, currentImg);
                mSeekBar_popup.setProgress(currentImg);

                mnImgPageNow = currentImg + 1;

                Save_Current_Page = currentImg;
            }
        }


    }

    boolean misTouchSeekBar = false;

    /**
     * Two modes. When a page change was armed by a fling or drag and sync data exists, the video
     * seeks to that page's start and mChangeableCount rises, falling again after 6 s. While the
     * count is positive, changes from playback are forced back to mChangeProgress so the shown
     * page does not jump during the seek; at zero the page follows playback.
     */
    private SeekBar.OnSeekBarChangeListener sbChangeListener_popup = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (bImgFlingChk && mSyncItems != null && mSyncItems.size() > 0) {
                bImgFlingChk = false;
                mChangeableCount++;
                int nPos = getEduPlanSync(mSyncItems, mChangeProgress);
                bThread = false;
                doSyncMovie(nPos);
                mnImgPageNow = mChangeProgress + 1;
                mtvTimeRun_popup.setText("" + mnImgPageNow);
                TextView tv_seekbar_progress_info = (TextView) findViewById(R.id.tv_seekbar_progress_info);
                tv_seekbar_progress_info.setText(mnImgPageNow + " / " + mnImgPageMax);
                mSeekbarProgressHandler.sendEmptyMessage(SEEKBAR_PROGRESS_MSG);
                mTimerHandler.sendEmptyMessageDelayed(TIMER_PROGRESS_MSG, 6000);
            }

            if(mChangeableCount <= 0){
                mChangeableCount = 0;
                mnImgPageNow = progress + 1;

                if (!fromUser) {
                    mFlipper.setCurrentImageView(seekBar.getProgress());
                }
                mtvTimeRun_popup.setText("" + mnImgPageNow);
                TextView tv_seekbar_progress_info = (TextView) findViewById(R.id.tv_seekbar_progress_info);
                tv_seekbar_progress_info.setText(mnImgPageNow + " / " + mnImgPageMax);
                mSeekbarProgressHandler.sendEmptyMessage(SEEKBAR_PROGRESS_MSG);
               }
           else{
                if(!misTouchSeekBar){
                    seekBar.setProgress(mChangeProgress);
                    mnImgPageNow = mChangeProgress + 1;
                    mtvTimeRun_popup.setText("" + mnImgPageNow);
                    TextView tv_seekbar_progress_info = (TextView) findViewById(R.id.tv_seekbar_progress_info);
                    tv_seekbar_progress_info.setText(mnImgPageNow + " / " + mnImgPageMax);
                    mSeekbarProgressHandler.sendEmptyMessage(SEEKBAR_PROGRESS_MSG);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Cancels the toolbar hide, blocks flings through bChanged_Seekbar, and enlarges the
            // thumb to 1.5 times its size while dragging.
            aHandler.removeMessages(0);
            misTouchSeekBar = true;
            bChanged_Seekbar = true;

            mSeekbarProgressHandler.sendEmptyMessage(SEEKBAR_PROGRESS_MSG);

            Resources res = getResources();
            Bitmap bitmap = ((BitmapDrawable)res.getDrawable(R.drawable.control_icon)).getBitmap();
            Bitmap stretchedBitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * 1.5), (int)(bitmap.getHeight() * 1.5), true);
            Drawable stretchedThumb = new BitmapDrawable(res, stretchedBitmap);
            stretchedThumb.setBounds(0, 0, stretchedThumb.getIntrinsicWidth(), stretchedThumb.getIntrinsicHeight());
            seekBar.setThumb(stretchedThumb);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Records the chosen index and arms bImgFlingChk, so the bar's next progress change
            // seeks the video to that page. The label is hidden 2 s later, and the thumb returns
            // to its normal size.
            mChangeProgress = seekBar.getProgress();
            bImgFlingChk = true;
            misTouchSeekBar = false;
            bChanged_Seekbar = false;
            mFlipper.setCurrentImageView(mChangeProgress);
            if(mSyncItems != null && mSyncItems.size() > 0) {
                mChangeableCount++;

                mTimerHandler.sendEmptyMessageDelayed(TIMER_PROGRESS_MSG, 6000);
            }
			TextView tv_seekbar_progress_info = (TextView)findViewById(R.id.tv_seekbar_progress_info);
	        tv_seekbar_progress_info.setText((mChangeProgress+1)+" / "+mnImgPageMax);
            mSeekbarProgressHandler.sendEmptyMessage(SEEKBAR_PROGRESS_MSG);

            mSeekbarProgressHandler.removeMessages(SEEKBAR_FINISHED_MSG);
            mSeekbarProgressHandler.sendEmptyMessageDelayed(SEEKBAR_FINISHED_MSG, 2000);

            Resources res = getResources();
            Bitmap bitmap = ((BitmapDrawable)res.getDrawable(R.drawable.control_icon)).getBitmap();
            Bitmap stretchedBitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth()), (int)(bitmap.getHeight()), true);
            Drawable stretchedThumb = new BitmapDrawable(res, stretchedBitmap);
            stretchedThumb.setBounds(0, 0, stretchedThumb.getIntrinsicWidth(), stretchedThumb.getIntrinsicHeight());
            seekBar.setThumb(stretchedThumb);
        }
    };

    final Handler mTimerHandler = new Handler() {
         // Each TIMER_PROGRESS_MSG undoes one increment of mChangeableCount, 6 s after that
         // increment.
         public void handleMessage(Message msg) {
             switch (msg.what) {
                 case TIMER_PROGRESS_MSG:
                     mChangeableCount--;
                     break;
             }
        }
        };

    /**
     * Message codes for the popup handlers; each handler acts only on its own codes.
     */
    final int TIMER_PROGRESS_MSG = 2222;
    final int SEEKBAR_PROGRESS_MSG = 2223;
    final int SEEKBAR_FINISHED_MSG = 2224;
    final Handler mSeekbarProgressHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
	            case SEEKBAR_PROGRESS_MSG: {
	            	// Places the page label above the thumb. It retries every 100 ms until the bar
	            	// has a positive window x, meaning it is laid out. For a 670 px bar with max 4
	            	// at progress 2, nWidth is 600 and nGap is 300, so the label x is bar x + 300
	            	// + 38 - 47 and y is bar y - 46.
	            	int nWidth = mSeekBar_popup.getWidth()-70;
	    	        int nMaxProgreess = mSeekBar_popup.getMax();
	    	        int nCurrProgress = mSeekBar_popup.getProgress();

	    	        int []lo=new int[2];
	    	        mSeekBar_popup.getLocationInWindow(lo);

	    	        if(lo[0]<=0) {
	    	            mSeekbarProgressHandler.sendEmptyMessageDelayed(SEEKBAR_PROGRESS_MSG, 100);
	    	            return;
	    	        }

	    	        int nGap = 0;
	    	        if(nMaxProgreess > 0)
	    	        	nGap = nCurrProgress*nWidth/nMaxProgreess;

	    	        TextView tv_seekbar_progress_info = (TextView)findViewById(R.id.tv_seekbar_progress_info);
	    	        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)tv_seekbar_progress_info.getLayoutParams();

	    			params.x = lo[0]+nGap+38-47;
	    			params.y = lo[1]-46;
	    			tv_seekbar_progress_info.setLayoutParams(params);
	            	break;
	            }
	            case SEEKBAR_FINISHED_MSG: {
	            	TextView tv_seekbar_progress_info = (TextView)findViewById(R.id.tv_seekbar_progress_info);
	    	        tv_seekbar_progress_info.setVisibility(View.GONE);
	            	break;
	            }
	            default:
	                break;
	        }
		}

	};

    public void doVisibeToolbarSub() {
            // Shows the popup's arrow and bottom controls together, or hides them together.
            if (arrow_popup.getVisibility() == View.VISIBLE) {
                arrow_popup.setVisibility(View.GONE);
                bottom_popup.setVisibility(View.GONE);
            } else {
                arrow_popup.setVisibility(View.VISIBLE);
                bottom_popup.setVisibility(View.VISIBLE);
            }
    }
    private void mediaPlayer_start(){
        // Runs the same setup as onCreate again (database, views, gestures, extras) and
        // re-validates the intent. It releases any old player and places a new SurfaceView at
        // index 0 of the player area, whose surfaceCreated then prepares the video.
        doReplaySetting();
        doUISetting();
        doGestureSetting();
        getExtraParameter();

        Intent i = getIntent();
        mContentPath = i.getStringExtra("path");
        if (mContentPath == null || mContentPath.length() == 0) {
            throw new RuntimeException("'path' param must be provided.");
        }
        uri = Uri.parse(mContentPath);
        String userID = i.getStringExtra("userID");
        if (userID == null || userID.length() == 0) {
            throw new RuntimeException("'userID' param must be provided.");
        }
        Log.i(TAG, "[onCreate] userID : " + userID);
        Log.i(TAG, "[onCreate] path : " + mContentPath);
        if (mMediaPlayer != null)
            mMediaPlayer.release();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setOnErrorListener(mErrorListener);
        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);


        RelativeLayout subLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        subLayout.setLayoutParams(params);
        mPlayerArea.addView(subLayout, 0);
        mSurfaceView = new SurfaceView(this);
        subLayout.addView(mSurfaceView);
        mSurfaceHoder = mSurfaceView.getHolder();
        mSurfaceHoder.addCallback(mSurfaceHolderCallback);
        mSurfaceHoder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHoder.setKeepScreenOn(true);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }
    public void onGuideSub(View v) {
        // Records whether the video was playing so onResume can restart it after the guide closes;
        // onDownloadSub, onList and onQuestion follow the same pattern.
        onHideWidjet(v);
        bResume = mMediaPlayer.isPlaying();
        playToPause();
        onGuide(v);
    }

    public void onDownloadSub(View v) {
        onHideWidjet(v);
        bResume = mMediaPlayer.isPlaying();
        playToPause();
        onDownload(v);
    }

    public void playToPause() {
            // Cross-fades the button to its paused image over 200 ms, clears playStatus so the
            // toolbars stop auto-hiding, and arms clickPause to swallow the next tap.
            mMediaPlayer.pause();
            playStatus = false;
            clickPause = true;
            td.startTransition(200);
    }

    public void pauseToPlay() {

        if (mMediaPlayer != null) {
            // Plays if the player was prepared or has not completed, and restarts the position
            // timer that a drag or onPause stopped. With no player, re-adding the surface callback
            // lets the next surface creation prepare the video.
            if (b_surfaceDestroyed || !mCompletion) {
                mMediaPlayer.start();
                // The position timer was stopped by a drag or by onPause.
                startPosTimer();
            }
        } else {
            mSurfaceHoder.addCallback(mSurfaceHolderCallback);
        }
        playStatus = true;
        // After completion the button shows the replay image rather than the transition, so the
        // transition is reset and set again; otherwise it reverses to the play state. The 5-second
        // toolbar hide is then rescheduled.
        if (checkFinish) {
            td.resetTransition();
            if (Build.VERSION.SDK_INT >= 16)
                btnPlay.setBackground(td);
            else
                btnPlay.setBackgroundResource(R.drawable.pause_play);
            checkFinish = false;
        } else {
            td.reverseTransition(200);
        }
        aHandler.removeMessages(0);
        aHandler.sendEmptyMessageDelayed(0, 5000);

    }

    @Override
    public void onList(View v) {
        bResume = mMediaPlayer.isPlaying();
        playToPause();
        super.onList(v);
    }

    @Override
    public void onQuestion(View v) {
        bResume = mMediaPlayer.isPlaying();
        playToPause();
        super.onQuestion(v);
    }

    public void addSpeedControllSetting() {
        // Seeds the window brightness from the system setting, read on a 0..255 scale: 128 becomes
        // about 0.50. If the read fails, the current attributes are kept.
        mWindowParams = getWindow().getAttributes();
        try {
            int nBrightNess = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
            mWindowParams.screenBrightness = (float) nBrightNess / 255;
        } catch (Exception localException) {
            Log.d("LorralioActivity", localException.toString());
        }
        mIVvolume = (ImageView) findViewById(R.id.iv_volume_center);
        mIVbrightness = (ImageView) findViewById(R.id.iv_bright_center);
        mTVcenter = (TextView) findViewById(R.id.tv_center);
        mControllinfo = (LinearLayout) findViewById(R.id.video_center_item);

        // Message 0 fades the centre overlay out; setCenterText reschedules it on every change.
        centerHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                inVisivleCenterView();
            }
        };
        mbtnResolution = (Spinner) findViewById(R.id.btn_res);
        mbtnResolution.setVisibility(View.GONE);
        mbtnSpeedControll = (Spinner) findViewById(R.id.btn_speed);

        // Spinner positions map by index onto speedOtions, so the menu and option lists must be
        // filled in the same order.
        speedOtions.add(PlayerSettingValue.SpeedOption.DOUBLESPEED);
        speedOtions.add(PlayerSettingValue.SpeedOption.HIGHSPEED);
        speedOtions.add(PlayerSettingValue.SpeedOption.MIDSPEED);
        speedOtions.add(PlayerSettingValue.SpeedOption.LOWSPEED);

        ArrayList<String> menuList = new ArrayList<>();
        menuList.add(PlayerSettingValue.SpeedOption.DOUBLESPEED.toSting());
        menuList.add(PlayerSettingValue.SpeedOption.HIGHSPEED.toSting());
        menuList.add(PlayerSettingValue.SpeedOption.MIDSPEED.toSting());
        menuList.add(PlayerSettingValue.SpeedOption.LOWSPEED.toSting());

        ArrayAdapter<String> mCaptionAdapter = new ArrayAdapter<>(this, R.layout.speed_menu, menuList);
        mCaptionAdapter.setDropDownViewResource(R.layout.sprin_drop);
        mbtnSpeedControll.setAdapter(mCaptionAdapter);
        mbtnSpeedControll.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long arg3) {
                switch (speedOtions.get(position)) {
                    case DOUBLESPEED:
                        setPlaybackSpeed(PlayerSettingValue.SpeedOption.DOUBLESPEED.getValue());
                        break;
                    case HIGHSPEED:
                        setPlaybackSpeed(PlayerSettingValue.SpeedOption.HIGHSPEED.getValue());
                        break;
                    case MIDSPEED:
                        setPlaybackSpeed(PlayerSettingValue.SpeedOption.MIDSPEED.getValue());
                        break;
                    case LOWSPEED:
                        setPlaybackSpeed(PlayerSettingValue.SpeedOption.LOWSPEED.getValue());
                        break;
                }
                touchExceptAreaFlag = false;
                aHandler.removeMessages(0);
                aHandler.sendEmptyMessageDelayed(0, 5000);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                onHideWidjet(null);
//				타이머 돌아가도록
                touchExceptAreaFlag = false;
                aHandler.removeMessages(0);
                aHandler.sendEmptyMessageDelayed(0, 2000);
            }
        });

        // Touching a spinner marks the tap as a control tap and cancels auto-hide so the toolbars
        // stay while the dropdown is open; a selection or dismissal then clears the flag and
        // schedules the hide.
        mbtnSpeedControll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //타이머reset
                    touchExceptAreaFlag = true;
                    aHandler.removeMessages(0);
                    return v.onTouchEvent(event);
                } else return false;
            }
        });

        // Starts on the fourth entry, LOWSPEED; the selection listener sets that speed when it
        // fires, which does nothing before the video is prepared.
        mbtnSpeedControll.setSelection(3);

        resolOption.add(PlayerSettingValue.ResolutionOption.LOWRESOLUTION);
        resolOption.add(PlayerSettingValue.ResolutionOption.MIDRESOLUTION);
        resolOption.add(PlayerSettingValue.ResolutionOption.HIGHRESOLUTION);

        ArrayList<String> menuList2 = new ArrayList<>();
        menuList2.add(PlayerSettingValue.ResolutionOption.LOWRESOLUTION.toSting());
        menuList2.add(PlayerSettingValue.ResolutionOption.MIDRESOLUTION.toSting());
        menuList2.add(PlayerSettingValue.ResolutionOption.HIGHRESOLUTION.toSting());

        ArrayAdapter<String> mCaptionAdapter2 = new ArrayAdapter<>(this, R.layout.speed_menu, menuList2);
        mCaptionAdapter2.setDropDownViewResource(R.layout.sprin_drop);
        mbtnResolution.setAdapter(mCaptionAdapter2);
        mbtnResolution.setSelection(PlayerSettingValue.sDefaultResolutionPos);
        mbtnResolution.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long arg3) {
                // Reads VideoView's private mUri field by reflection. Only when it is non-null is
                // the video paused, sought back to the same position and restarted; all three
                // options leave the source unchanged.
                int nCurrPosition = mVideoView.getCurrentPosition();

                Uri uriVideo = null;
                try {
                    Field f = VideoView.class.getDeclaredField("mUri");
                    f.setAccessible(true);
                    uriVideo = (Uri) f.get(mVideoView);
                } catch (Exception e) {
                }

                if (uriVideo != null) {
                    mVideoView.pause();
                    mVideoView.requestFocus();
                    switch (resolOption.get(position)) {
                        case LOWRESOLUTION:
                            break;
                        case MIDRESOLUTION:
                            break;
                        case HIGHRESOLUTION:
                            break;
                    }
                    mVideoView.seekTo(nCurrPosition);

                    mVideoView.start();
                }
                touchExceptAreaFlag = false;
                aHandler.removeMessages(0);
                aHandler.sendEmptyMessageDelayed(0, 5000);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                onHideWidjet(null);
//				타이머 돌아가도록
                touchExceptAreaFlag = false;
                aHandler.removeMessages(0);
                aHandler.sendEmptyMessageDelayed(0, 2000);
            }
        });

        mbtnResolution.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //타이머reset
                    touchExceptAreaFlag = true;
                    aHandler.removeMessages(0);
                    return v.onTouchEvent(event);
                } else return false;
            }
        });
    }

    private void setCenterText(int Value, boolean VolOrBrt) {
        // Shows the overlay at full opacity at once, with the volume or brightness icon chosen by
        // VolOrBrt, and restarts the 700 ms hide so it stays while the drag continues.
        if (Build.VERSION.SDK_INT >= 12) {
            mControllinfo.animate().alpha(1f).setDuration(0);
        }
        mControllinfo.setVisibility(View.VISIBLE);

        if (VolOrBrt) {
            mIVvolume.setVisibility(View.VISIBLE);
            mIVbrightness.setVisibility(View.GONE);
        } else {
            mIVvolume.setVisibility(View.GONE);
            mIVbrightness.setVisibility(View.VISIBLE);
        }

        mTVcenter.setText(Integer.toString(Value));

        centerHandle.removeMessages(0);
        centerHandle.sendEmptyMessageDelayed(0, 700);
    }

    private void inVisivleCenterView() {
        if (Build.VERSION.SDK_INT >= 12) {
            // Fades the overlay to transparent over 500 ms but leaves it VISIBLE, which is why
            // setCenterText sets its alpha back to 1.
            mControllinfo.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
        }
    }

    /**
     * Playback speed can only be set from API 23; below that the speed choice has no effect. Only a
     * prepared player (bThread) takes it; setting it starts playback, so a paused video is paused
     * again.
     */
    public void setPlaybackSpeed(float speed) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mMediaPlayer != null && bThread) {
                boolean playing = mMediaPlayer.isPlaying();
                mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed(speed));
                if (!playing)
                    mMediaPlayer.pause();
            }
        }
    }

    public float getVolume() {
        // Reads the stored player volume, a fraction used on a 0..1 scale by the drag code.
        return ProperyUtil.getPlayerVolume(this);
    }

    public void setVolume(float volume) {
        // Accepts only values strictly between 0 and 1, so a drag stops just short of the ends:
        // 0.995 + 0.01 = 1.005 is rejected and nothing changes.
        if (1 > volume && 0 < volume) {
            if (mMediaPlayer != null) {
                ProperyUtil.setPlayerVolume(volume);
                mMediaPlayer.setVolume(volume, volume);
            }
        }
    }
}
