/*
 * Shows one quiz page in a WebView and adds a native bottom panel for recording, replaying and
 * uploading a spoken answer. onCreate builds the page URL from the launching intent's JSON, picks
 * the landscape or portrait bottom panel, and doEduHtmlView loads the page with a JavaScript
 * bridge. The bridge methods post to the main thread to open the panel, play question or answer
 * audio from the server, or reset the panel for the next quiz. Recording goes through procRecord
 * and initRecorder into a temporary folder, and playback goes through onPlayClick, onPlayListen
 * and procAudio on one shared MediaPlayer. RECODING_STATE, PLAYING_STATE and STATE_USER_INTERFACE,
 * with the mbIsRec, mbRecordUI and misRecoderPlay flags, decide which panel buttons are enabled,
 * and onConfigurationChanged rebuilds the buttons from them after rotation.
 */
package com.lorralio.imba;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorralio.imba.common.FileUtils;
import com.lorralio.imba.common.GetXmlParserMap;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EduContView41 extends LorralioActivity {
    final String _TAG = "EduContView41";

    Context mMainContext;
    ProgressDialog mProgressDialog;

    FrameLayout frameLayout1, top, bottom;
    FrameLayout indicator, indicatorClosed;
    FrameLayout arrow;
    LinearLayout rightMenu;
    WebView mWebView;

    /**
     * mszMainFile is the URL loaded into the WebView and mszSubFile is the URL handed to the popup
     * screen. Either stays empty if the intent's JSON cannot be parsed far enough to set it.
     */
    String mszMainFile = "", mszSubFile = "";
    boolean recording = false;
    boolean isStop = false;

    ImageButton btnRecord, btnPlay, btnStop, btnSend, btnViewModeSwap, btnPopup;

    public GestureDetector mGestureDetector;

    LinearLayout contViewPage;
    FrameLayout flBottomL, flBottomP;
    ImageButton btnWidjet;
    ImageButton btnClose;
    private TextView mtvTimeRun, mtvTimeTotal, mtvPageTotal, mtvPageNow;

    String mszSubjCode = "";
    /**
     * Object and page numbers of this quiz page, read from the intent. They are used in the page
     * URL and to find the neighbouring page in onLeftClick and onRightClick.
     */
    int mnObjNo = 1, mnPageNo = 1;

    // 녹음 상태
    final int STATE_IDLE_REC = 0;
    final int STATE_RECORDING = 1;
    /**
     * Holds either idle or recording. procRecord reads it to decide whether to start or stop, and
     * onStopClick checks it before playback, so a running recording is stopped first.
     */
    int RECODING_STATE = STATE_IDLE_REC;

    // 재생 상태
    final int STATE_PLAY_STOP = 0;
    final int STATE_PLAY_ING = 1;
    final int STATE_PLAY_PAUSE = 2;
    /**
     * Changed through procAudio as the player starts, pauses or stops. onPlayClick uses the
     * current value to choose between loading and starting, resuming, or pausing.
     */
    int PLAYING_STATE = STATE_PLAY_STOP;

    // 응시자 모드 (0: 문제 듣기, 1: 답변 듣기, 2: 녹음파일 재생)
    int STATE_USER_INTERFACE = 0;

    // 녹음기, 재생기
    private MediaRecorder mRecorder;
    /**
     * One player is created with the activity and reused for every file. Each new source is loaded
     * after reset(), and onDestroy releases it.
     */
    private MediaPlayer mPlayer = new MediaPlayer();
    private SeekBar mSeekBar;

    // 녹음 관련
    int mnRecTime = 0; //시간저장
    /**
     * Set true when a recording is stopped and false when a new one starts, so it marks a finished
     * take that play, rotation and listenMyRecording can rely on.
     */
    boolean mbIsRec = false; // 녹음 발생 여부
    /**
     * Formatted length of the last prepared audio. It is kept so onConfigurationChanged can write
     * it onto the rebound panel.
     */
    String mszTotalTime = "00:00";
    // 파일
    private final String mszVoiceDir = mLorralioFolder + "/tmpVoice";
    /**
     * Temporary folder for takes. onCreate empties and recreates it and onDestroy deletes it, so a
     * take never outlives this screen.
     */
    private final File mflVoiceDir = new File(mszVoiceDir);
    /**
     * Replaced by a timestamped .mp4 name each time initRecorder runs. Play and send both look for
     * the file with this name in the voice folder.
     */
    private String mszVoiceFileName = "1.3gp";

    // Seekbar events
    int mnAudioDur = 100;
    /**
     * Length and current position of the prepared audio in milliseconds, used as the seek bar max
     * and progress. The default of 100 is the seek bar max until something has been prepared.
     */
    int mnAudioDurNow = 0;

    /**
     * Keeps the 200 ms playback poll in mHandler alive. It is set false on stop, pause and
     * destroy, so the next poll returns without rescheduling itself.
     */
    private boolean bThread = true;
    /**
     * True while the bottom panel is meant to be shown. Rotation reshows the panel only when it is
     * set, and onRecordClick refuses to record when it is clear.
     */
    private boolean mbRecordUI = false;
    boolean misTouch = false;

    /**
     * True while the loading dialog is meant to be visible. Starting true matches the dialog that
     * doEduHtmlView shows, so the first onPageStarted does not show it a second time.
     */
    private boolean isProgress = true;

    String mszMainFileValue = "";
    /**
     * True only between mRecorder.start() and the stop of that take. onDestroy stops the recorder
     * only when it is set, and onCloseRecUI keeps the panel open while it is set.
     */
    boolean misRecoderPlay = false;

    // 탐색바를 놓은 위치로 재생 위치 이동
    private SeekBar.OnSeekBarChangeListener sbChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks only when the thumb is released, not on every progress change. The progress is
            // a millisecond position because the seek bar max is set to the audio duration.
            mnAudioDurNow = seekBar.getProgress();
            doSyncVoice(mnAudioDurNow);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Handles the two toolbar buttons registered in onCreate. Both handlers close the widget
        // menu before opening their screen.
        int id = v.getId();
        switch (id) {
            case R.id.btn_guide:
                onGuideSub(v);
                break;
            case R.id.btn_downloadMgr:
                onDownloadSub(v);
                break;
        }
    }

    @Override
    public void onDestroy() {
        //플래그 변수를 false로
        bThread = false;

        // With bThread already cleared, the playback poll returns before it touches the player
        // released here. stop() is called only while the player is playing, while release() runs
        // in every state.
        if (mPlayer != null) {
            PLAYING_STATE = STATE_PLAY_STOP;
            if (mPlayer.isPlaying())
                mPlayer.stop();
            mPlayer.release();
        }

        if (mRecorder != null) {
            RECODING_STATE = STATE_IDLE_REC;
            // Stop and release run only while a take is being recorded. After a normal stop,
            // procRecord has already released the recorder itself.
            if (misRecoderPlay) {
                misRecoderPlay = false;
                mRecorder.stop();
                mRecorder.release();
            }
        }
        // Removes every take made on this screen.
        if (mflVoiceDir.exists()) {
            FileUtils.deleteDir(mflVoiceDir);
        }

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps run in order: reset the voice folder, bind views, read the intent (closing the
        // screen if it has no extras), build URLs, set titles, choose the bottom panel, and only
        // then load the page.
        super.onCreate(savedInstanceState);

        mMainContext = this;

        findViewById(R.id.btn_guide).setOnClickListener(this);
        findViewById(R.id.btn_downloadMgr).setOnClickListener(this);

        // Emptying the folder at start means no take from an earlier visit can be played or sent.
        if (mflVoiceDir.exists())
            FileUtils.deleteDir(mflVoiceDir);
        FileUtils.makeDir(mflVoiceDir);

        flBottomL = (FrameLayout) findViewById(R.id.bottom_L);
        flBottomP = (FrameLayout) findViewById(R.id.bottom_P);

        //팝업 위젯
        btnWidjet = (ImageButton) findViewById(R.id.btn_widjet);
        // Pressing the widget button sets touchExceptAreaFlag, so the single tap that follows is
        // not treated as a page tap that toggles the toolbar. Returning false lets the button
        // still receive its click.
        btnWidjet.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchExceptAreaFlag = true;
                }
                return false;
            }
        });
        rightMenu = (LinearLayout) findViewById(R.id.rightMenu);
        top = (FrameLayout) findViewById(R.id.top);
        arrow = (FrameLayout) findViewById(R.id.arrow);
        bottom = (FrameLayout) findViewById(R.id.bottom);
        contViewPage = (LinearLayout) findViewById(R.id.contViewPage);
        contViewPage.setVisibility(View.GONE);

        if (b_kodLesson) {
            ImageButton Btn_question = (ImageButton) findViewById(R.id.btn_question);
            ImageButton Btn_widget = (ImageButton) findViewById(R.id.btn_widjet);
            Btn_question.setVisibility(View.GONE);
            Btn_widget.setVisibility(View.GONE);
        }

        // mbToolbarShow decides whether the page opens with the toolbar or with only the
        // indicator.
        if (mbToolbarShow) {
            doVisibeToolbar();
        } else {
            doVisibeIndicator();
        }

        mtvPageTotal = (TextView) findViewById(R.id.tvPageTotal);
        mtvPageNow = (TextView) findViewById(R.id.tvPageNow);
        mWebView = (WebView) findViewById(R.id.wvEduHTML);
        mtvTitle = (TextView) findViewById(R.id.txtTitle);
        mtvIndiTitle = (TextView) findViewById(R.id.txtIndicatorTitle);
        mtvIndiObject = (TextView) findViewById(R.id.txtIndicatorObject);

        //플링 제스처
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts only when it is fast horizontally and slow vertically, measured
                // against mnSensorMaxX and mnSensorMaxY. Only a leftward fling (negative
                // velocityX) advances the quiz, but a rightward one is still consumed by returning
                // true.
                if ((Math.abs(velocityX) > mnSensorMaxX) && (Math.abs(velocityY) < mnSensorMaxY)) {
                    mbToolbarShow = top.getVisibility() == View.VISIBLE;
                    if (velocityX < 0) {
                        moveNextQuiz();
                    }

                    return true;
                }
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A tap that follows a press on the widget button is ignored. The flag is cleared
                // only while the right menu is showing; otherwise it stays set and the next tap is
                // ignored as well.
                if (touchExceptAreaFlag) {
                    if (showRightMenu) {
                        touchExceptAreaFlag = false;
                    }
                } else {
                    // Otherwise the tap first closes an open right menu. Only when no menu is open
                    // does it toggle between the toolbar and the indicator.
                    if (rightMenu.getVisibility() == View.VISIBLE) {
                        onHideWidjet(null);
                    } else {
                        doVisibilityUI();
                    }
                }

                misTouch = false;
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }
        });

        String jsonItem = "";
        // The intent must carry jsonItem, subjCode, objectNo and pageNo. Without extras the screen
        // shows a message and closes before any of the setup below runs.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            jsonItem = "";
        } else {
            jsonItem = extras.getString("jsonItem");
        }

        if (extras != null) {
            mszSubjCode = extras.getString("subjCode");
            mnObjNo = extras.getInt("objectNo");
            mnPageNo = extras.getInt("pageNo");
            // getCurrentPageNo returns two numbers: the first is shown as the page total and the
            // second as the current page.
            int[] data = getCurrentPageNo(mnObjNo, mnPageNo);
            mtvPageTotal.setText("" + data[0]);
            mtvPageNow.setText("" + data[1]);
        } else {
            Toast.makeText(this, "과정정보가 없습니다.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        try {
            String subFile;
            // mainFile and subFile are read as required keys. A missing key or bad JSON stops
            // parsing at that point and is only logged, so the URLs not yet built stay empty.
            JSONObject menu = new JSONObject(jsonItem);
            mszMainFileValue = menu.getString("mainFile");
            // nChecked_App picks the quiz server. Value 0 adds the object and page as query
            // parameters, so objectNo 2 and pageNo 3 append &p_oid=2&p_page=3. Value 1 uses the
            // other base URL without them, and any other value leaves the URL empty.
            if (nChecked_App == 0) {
                String value = "&p_oid=" + mnObjNo + "&p_page=" + mnPageNo;
                mszMainFile = mszQuizURL + mszRelativeURL + mszMainFileValue + value;
            } else if (nChecked_App == 1) {
                mszMainFile = mszQuizURLSDS + mszRelativeURL + mszMainFileValue;
            }

            subFile = menu.getString("subFile");
            if (isCdn_Type) {
                mszSubFile = mszCdn_Movie_Url;
            } else if (subFile.contains("http://")) {
                mszSubFile = subFile;
            } else {
                mszSubFile = mszVodURL + subFile;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Names come from the parsed manifest map. The object list index is zero-based, hence
        // mnObjectCurrent - 1.
        mszObjectName = GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap, "manifest\\objects\\object\\objectName", mnObjectCurrent - 1);
        mszTitle = GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap, "manifest\\lessonName", 0);
        String subtitle;

        // The lesson list request runs 500 ms later through a handler, and is skipped for app type
        // 1.
        if (nChecked_App != 1) {
            new Handler() {
                public void handleMessage(Message msg) {
                    new JsonAsyncTask_ObjectLessonList().execute();
                }
            }.sendEmptyMessageDelayed(0, 500);
        }

        // The truncation length depends on the screen's current shape: 20 characters of the title
        // and 8 of the object name in landscape, 6 and 4 in portrait. For example, the
        // 24-character title Introduction to Speaking becomes Introduction to Spea... in
        // landscape.
        if (getWindowManager().getDefaultDisplay().getWidth() > getWindowManager().getDefaultDisplay().getHeight()) {
            if (mszTitle.length() > 20)
                subtitle = mszTitle.substring(0, 20) + "...";
            else
                subtitle = mszTitle;
            mtvTitle.setText(subtitle);
            mtvIndiTitle.setText(subtitle);
            if (mszObjectName.length() > 8)
                subtitle = mszObjectName.substring(0, 8) + "...";
            else
                subtitle = mszObjectName;
            mtvIndiObject.setText(subtitle);
        } else {
            if (mszTitle.length() > 6)
                subtitle = mszTitle.substring(0, 6) + "...";
            else
                subtitle = mszTitle;
            mtvTitle.setText(subtitle);
            mtvIndiTitle.setText(subtitle);
            if (mszObjectName.length() > 4)
                subtitle = mszObjectName.substring(0, 4) + "...";
            else
                subtitle = mszObjectName;
            mtvIndiObject.setText(subtitle);
        }

        // The layout holds both a landscape and a portrait bottom panel. Only the one matching the
        // current shape is bound to the shared fields, and of record, play, stop and send only
        // record starts enabled.
        if (getWindowManager().getDefaultDisplay().getWidth() > getWindowManager().getDefaultDisplay().getHeight()) {
            bottom = flBottomL;
            btnRecord = (ImageButton) findViewById(R.id.btnRecordL);
            btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
            btnRecord.setEnabled(true);
            btnPlay = (ImageButton) findViewById(R.id.btnPlayL);
            btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
            btnPlay.setEnabled(false);
            btnStop = (ImageButton) findViewById(R.id.btnStopL);
            btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
            btnStop.setEnabled(false);
            btnSend = (ImageButton) findViewById(R.id.btnSendL);
            btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
            btnSend.setEnabled(false);
            mtvTimeTotal = (TextView) findViewById(R.id.totalTimeL);
            mtvTimeRun = (TextView) findViewById(R.id.currentTimeL);
            mSeekBar = (SeekBar) findViewById(R.id.seekBarL);
            mSeekBar.setOnSeekBarChangeListener(sbChangeListener);
            mSeekBar.setEnabled(false);
            btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapL);
            btnViewModeSwap.setBackgroundResource(R.drawable.btn_mp4);
        } else {
            bottom = flBottomP;
            btnRecord = (ImageButton) findViewById(R.id.btnRecordP);
            btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
            btnRecord.setEnabled(true);
            btnPlay = (ImageButton) findViewById(R.id.btnPlayP);
            btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
            btnPlay.setEnabled(false);
            btnStop = (ImageButton) findViewById(R.id.btnStopP);
            btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
            btnStop.setEnabled(false);
            btnSend = (ImageButton) findViewById(R.id.btnSendP);
            btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
            btnSend.setEnabled(false);
            mtvTimeTotal = (TextView) findViewById(R.id.totalTimeP);
            mtvTimeRun = (TextView) findViewById(R.id.currentTimeP);
            mSeekBar = (SeekBar) findViewById(R.id.seekBarP);
            mSeekBar.setOnSeekBarChangeListener(sbChangeListener);
            mSeekBar.setEnabled(false);
            btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapP);
            btnViewModeSwap.setBackgroundResource(R.drawable.btn_mp4);
        }

        doEduHtmlView();

    }    // end onCreate

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rotation arrives here without the activity being recreated, so the fields still point at
        // the old panel. Both panels are hidden, and the one for the new orientation is rebound
        // and shown again only if mbRecordUI is set.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 세로로 변경 시

            String subtitle;
            if (mszTitle.length() > 6)
                subtitle = mszTitle.substring(0, 6) + "...";
            else
                subtitle = mszTitle;
            mtvTitle.setText(subtitle);
            mtvIndiTitle.setText(subtitle);

            flBottomL.setVisibility(View.GONE);
            flBottomP.setVisibility(View.GONE);
            bottom = flBottomP;
            if (mbRecordUI)
                bottom.setVisibility(View.VISIBLE);

            btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapP);
            btnViewModeSwap.setBackgroundResource(R.drawable.btn_html);
            btnRecord = (ImageButton) findViewById(R.id.btnRecordP);
            btnPlay = (ImageButton) findViewById(R.id.btnPlayP);
            btnStop = (ImageButton) findViewById(R.id.btnStopP);
            btnSend = (ImageButton) findViewById(R.id.btnSendP);
            mSeekBar = (SeekBar) findViewById(R.id.seekBarP);
            mSeekBar.setOnSeekBarChangeListener(sbChangeListener);
            // The rebound seek bar is a different view from the one updated before rotation. It
            // therefore gets the duration here and, below, the saved position.
            mSeekBar.setMax(mnAudioDur);

            // The padding comes from two dimension resources. Only the portrait branch sets it.
            int dpw1 = getResources().getDimensionPixelOffset(R.dimen.seekbar);
            int dpw2 = getResources().getDimensionPixelOffset(R.dimen.seekbar2);
            mSeekBar.setPadding(dpw1, 0, dpw2, 0);

            mtvTimeTotal = (TextView) findViewById(R.id.totalTimeP);
            mtvTimeRun = (TextView) findViewById(R.id.currentTimeP);
            if (mbIsRec) {
                mSeekBar.setEnabled(true);
                mSeekBar.setProgress(mnAudioDurNow);
                mtvTimeTotal.setText(mszTotalTime);
            } else {
                mSeekBar.setEnabled(false);
            }

            // The branches are tested in order and the first match wins: no take and idle, then
            // recording, then a take with playback running, stopped or paused. For example,
            // mbIsRec true with PLAYING_STATE paused enables play, stop and send and disables
            // record.
            if (!mbIsRec && RECODING_STATE == STATE_IDLE_REC) {    // 녹음 또는 플레이를 한적이 없는 경우
                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(true);
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
                btnPlay.setEnabled(false);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
                btnStop.setEnabled(false);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                btnSend.setEnabled(false);
            } else if (RECODING_STATE == STATE_RECORDING) {    // 녹음 중이었던 경우
                btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
                btnRecord.setEnabled(false);
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
                btnPlay.setEnabled(false);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                btnSend.setEnabled(false);
            } else if (mbIsRec && PLAYING_STATE == STATE_PLAY_ING) {    // 녹음한 내용을 플레이 중이던 경우
                btnPlay.setBackgroundResource(R.drawable.btn_recordingpause_over);
                btnPlay.setEnabled(true);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);
                btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
                btnRecord.setEnabled(false);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                btnSend.setEnabled(false);
            } else if (mbIsRec && PLAYING_STATE == STATE_PLAY_STOP) {    // 녹음한 내용 Stop 중이던 경우
                PLAYING_STATE = STATE_PLAY_STOP;
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
                btnPlay.setEnabled(true);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
                btnStop.setEnabled(false);
                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(true);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
                btnSend.setEnabled(true);
            } else if (mbIsRec && PLAYING_STATE == STATE_PLAY_PAUSE) {    // 녹음한 내용 Pause 중이던 경우
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
                btnPlay.setEnabled(true);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);
                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(false);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
                btnSend.setEnabled(true);
            }

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 가로로 변경 시

            String subtitle;
            // This branch repeats the portrait steps with the landscape panel, the 20-character
            // title limit and the mp4 swap image. It sets no seek bar padding.
            if (mszTitle.length() > 20)
                subtitle = mszTitle.substring(0, 20) + "...";
            else
                subtitle = mszTitle;
            mtvTitle.setText(subtitle);
            mtvIndiTitle.setText(subtitle);

            flBottomL.setVisibility(View.GONE);
            flBottomP.setVisibility(View.GONE);
            bottom = flBottomL;
            if (mbRecordUI)
                bottom.setVisibility(View.VISIBLE);

            btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapL);
            btnViewModeSwap.setBackgroundResource(R.drawable.btn_mp4);
            btnRecord = (ImageButton) findViewById(R.id.btnRecordL);
            btnPlay = (ImageButton) findViewById(R.id.btnPlayL);
            btnStop = (ImageButton) findViewById(R.id.btnStopL);
            btnSend = (ImageButton) findViewById(R.id.btnSendL);
            mSeekBar = (SeekBar) findViewById(R.id.seekBarL);
            mSeekBar.setOnSeekBarChangeListener(sbChangeListener);
            mSeekBar.setMax(mnAudioDur);

            mtvTimeTotal = (TextView) findViewById(R.id.totalTimeL);
            mtvTimeRun = (TextView) findViewById(R.id.currentTimeL);
            if (mbIsRec) {
                mSeekBar.setEnabled(true);
                mSeekBar.setProgress(mnAudioDurNow);
                mtvTimeTotal.setText(mszTotalTime);
            } else {
                mSeekBar.setEnabled(false);
            }

            if (!mbIsRec && RECODING_STATE == STATE_IDLE_REC) {    // 녹음 또는 플레이를 한적이 없는 경우
                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(true);
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
                btnPlay.setEnabled(false);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
                btnStop.setEnabled(false);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                btnSend.setEnabled(false);
            } else if (RECODING_STATE == STATE_RECORDING) {    // 녹음 중이었던 경우
                btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
                btnRecord.setEnabled(false);
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
                btnPlay.setEnabled(false);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                btnSend.setEnabled(false);
            } else if (mbIsRec && PLAYING_STATE == STATE_PLAY_ING) {    // 녹음한 내용을 플레이 중이던 경우
                btnPlay.setBackgroundResource(R.drawable.btn_recordingpause_over);
                btnPlay.setEnabled(true);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);
                btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
                btnRecord.setEnabled(false);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                btnSend.setEnabled(false);
            } else if (mbIsRec && PLAYING_STATE == STATE_PLAY_STOP) {    // 녹음한 내용 Stop 중이던 경우
                PLAYING_STATE = STATE_PLAY_STOP;
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
                btnPlay.setEnabled(true);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
                btnStop.setEnabled(false);
                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(true);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
                btnSend.setEnabled(true);
            } else if (mbIsRec && PLAYING_STATE == STATE_PLAY_PAUSE) {    // 녹음한 내용 Pause 중이던 경우
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
                btnPlay.setEnabled(true);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);
                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(false);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
                btnSend.setEnabled(true);
            }
        }
        // postInvalidate asks the root layout to redraw with the rebound panel.
        LinearLayout rootView = (LinearLayout) findViewById(R.id.layout_rootview);
        rootView.postInvalidate();
    }

    /**
     * Enables JavaScript, exposes the bridge under the names callStudyQuiz and callTouch, starts
     * loading mszMainFile, and shows a cancelable loading dialog that the page callbacks dismiss.
     * Any exception is only logged.
     */
    public void doEduHtmlView() {
        try {
            mWebView.getSettings().setJavaScriptEnabled(true);
            // Two separate bridge instances are registered. Both post their work through the same
            // main-thread handler.
            mWebView.addJavascriptInterface(new AndroidBridge(), "callStudyQuiz");
            mWebView.addJavascriptInterface(new AndroidBridge(), "callTouch");
            mWebView.requestFocus();
            mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            mWebView.loadUrl(mszMainFile);

            mProgressDialog = ProgressDialog.show(EduContView41.this, null, mszMsgLoading, true, true);
            // A page alert becomes a Toast and is confirmed at once, so the script continues
            // without a blocking dialog.
            mWebView.setWebChromeClient(new WebChromeClient() {
                // web 얼럿을 네이티브 얼럿으로 처리
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    Toast.makeText(mMainContext, message, Toast.LENGTH_LONG).show();
                    result.confirm();
                    return true;
                }
            });
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return super.shouldOverrideUrlLoading(view, url);
                }


                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, null);

                    // The dialog is shown again for later page loads inside the WebView. The first
                    // load is skipped because isProgress starts true and the dialog is already up.
                    if (!isProgress) {
                        mProgressDialog.onStart();
                        mProgressDialog.show();
                        isProgress = true;
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // The dialog is closed on finish or on error, whichever comes first, and the
                    // shared m_bPageLoding flag is cleared.
                    if (isProgress && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        isProgress = false;
                        LorralioActivity.m_bPageLoding = false;
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                    if (isProgress && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        isProgress = false;
                        LorralioActivity.m_bPageLoding = false;
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both widget handlers delegate to the superclass helpers with this screen's right menu,
     * toolbar and arrow views.
     */
    public void onShowWidjet(View v) {
        showWidjet(v, rightMenu, top, arrow, null);
    }

    public void onHideWidjet(View v) {
        hideWidjet(v, rightMenu, top, arrow, null);
    }

    /**
     * Both indicator handlers forward to the no-argument versions, which are empty on this screen.
     */
    public void btnIndicatorCloseClick(View vw) {
        btnIndicatorCloseClick();
    }

    public void btnIndicatorOpenClick(View vw) {
        btnIndicatorOpenClick();
    }

    /**
     * Always closes the right menu, then swaps between the toolbar and the indicator-only view.
     */
    public void doVisibilityUI() {
        if (rightMenu.getVisibility() == View.VISIBLE)
            rightMenu.setVisibility(View.GONE);

        if (top.getVisibility() == View.VISIBLE) {
            doVisibeIndicator();
        } else {
            doVisibeToolbar();
        }
    }

    /**
     * Indicator mode hides the toolbar, the arrow and the right menu.
     */
    public void doVisibeIndicator() {
        top.setVisibility(View.GONE);
        arrow.setVisibility(View.GONE);
        rightMenu.setVisibility(View.GONE);

    }

    public void doVisibeToolbar() {
        top.setVisibility(View.VISIBLE);
        arrow.setVisibility(View.VISIBLE);
    }

    /**
     * getEduContPage(-1, ...) returns the previous object and page as two numbers. Getting back
     * the current ones means there is no earlier page. In preview mode a dialog then announces the
     * end and closes the screen once confirmed; outside preview mode nothing happens.
     */
    public void onLeftClick() {
        int data[] = getEduContPage(-1, mnObjNo, mnPageNo);
        int obj = data[0];
        int page = data[1];
        if (mnObjNo == obj && mnPageNo == page) {
            if (bPreview_Play) {
                String desc;
                if (b_kodLesson)
                    desc = "학습을 종료합니다.";
                else
                    desc = "학습 미리보기를 종료합니다.";
                // Confirming clears the lesson and preview flags before finishing, and sets
                // b_kodMovieView_end for a lesson run.
                new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle("알림").setMessage(desc).setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (b_kodLesson) {
                            b_kodLesson = false;
                            b_kodMovieView_end = true;
                        }
                        bPreview_Play = false;
                        finish();
                    }
                }).show();
            }
        }
        else
            goEduContView(obj, page);
    }

    /**
     * Navigation is refused while getCanGotoPage is false. Otherwise the toolbar is marked as
     * shown before moving.
     */
    public void onLeftClick(View v) {
        if (!getCanGotoPage())
            return;

        mbToolbarShow = true;
        onLeftClick();
    }

    /**
     * Works like onLeftClick with direction 1. Reaching the last page reports completion rather
     * than the end.
     */
    public void onRightClick() {
        int data[] = getEduContPage(1, mnObjNo, mnPageNo);
        int obj = data[0];
        int page = data[1];
        if (mnObjNo == obj && mnPageNo == page) {
            if (bPreview_Play) {
                String desc;
                if (b_kodLesson)
                    desc = "학습을 완료하였습니다.";
                else
                    desc = "학습 미리보기를 완료하였습니다.";
                new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle("알림").setMessage(desc).setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (b_kodLesson) {
                            b_kodLesson = false;
                            b_kodMovieView_end = true;
                        }
                        bPreview_Play = false;
                        finish();
                    }
                }).show();
            }
        }
        else
            goEduContView(obj, page);
    }

    public void onRightClick(View v) {
        if (!getCanGotoPage())
            return;

        mbToolbarShow = true;
        onRightClick();
    }

    /**
     * Records only when the panel is open and nothing is recording. procRecord then receives the
     * idle state and so starts a take.
     */
    public void onRecordClick(View vw) {
        if (!mbRecordUI || RECODING_STATE != STATE_IDLE_REC)
            return;

        // When permission is needed, recording starts from the grant callback. On denial the
        // page's activeMyRecordingBtnAndAnswerBtn script runs, the same one used when recording
        // stops or fails to start.
        if (needGetPermission) {
            //퍼미션 체크
            PermissionListener permissionlistener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    procRecord(RECODING_STATE);
                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    mWebView.loadUrl("javascript:activeMyRecordingBtnAndAnswerBtn()");
                }
            };
            TedPermission m_TedPermission = new TedPermission(EduContView41.this);
            m_TedPermission.setPermissionListener(permissionlistener);
            m_TedPermission.setPermissions(android.Manifest.permission.RECORD_AUDIO);
            m_TedPermission.check();
        } else {
            procRecord(RECODING_STATE);
        }
    }

    public void onPlayClick(View vw) {
        onPlayClick();
    }

    /**
     * One button cycles the player: from stop it loads and starts the local take, from pause it
     * resumes, and while playing it pauses.
     */
    public void onPlayClick() {
        if (PLAYING_STATE == STATE_PLAY_STOP) { 		// 재생 중이 아닌 경우 or stop 상태일 경우
            // The take file must exist. The folder is emptied in onCreate, so this check fails
            // until a recording has been written.
            String szPathName = mszVoiceDir + "/" + mszVoiceFileName;
            File flPathName = new File(szPathName);
            if (!flPathName.exists()) {
                Toast.makeText(mMainContext, "먼저 녹음을 하신 후 진행하여 주십시오.", Toast.LENGTH_LONG).show();
                return;
            }

            try {
                // Clears the prepared listener that onPlayListen may have set, so only the steps
                // below set up this local take.
                mPlayer.reset();
                mPlayer.setOnPreparedListener(null);
                try {
                    // If setDataSource throws IllegalStateException, the player is reset once more
                    // and the call is retried.
                    mPlayer.setDataSource(szPathName);
                } catch (IllegalStateException e) {
                    mPlayer.reset();
                    mPlayer.setDataSource(szPathName);
                }
                mPlayer.prepare();

                // The duration is in milliseconds and becomes the seek bar max. The label uses
                // whole seconds, so 75,400 ms is shown as 01:15.
                mnAudioDur = mPlayer.getDuration();       //가져온 음악 파일의 길이를 int형으로 반환
                mSeekBar.setMax(mnAudioDur);

                mszTotalTime = doCnvtTimeString(mnAudioDur / 1000);
                mtvTimeTotal.setText(mszTotalTime);
                mtvTimeRun.setText("00:00");
                // At the end of the file the panel returns to the stopped state and the saved
                // position goes back to zero.
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        procAudio(STATE_PLAY_STOP);

                        mnAudioDurNow = 0;
                    }
                });

                procAudio(STATE_PLAY_ING);

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // Other failures, such as an I/O error while preparing, show a message and leave
                // the state and buttons unchanged.
                Toast.makeText(mMainContext, "녹음 파일을 재생할 수 없습니다.", Toast.LENGTH_LONG).show();

            }
        } else if (PLAYING_STATE == STATE_PLAY_PAUSE) { 	// 일시 정지 중
            procAudio(STATE_PLAY_ING);
        } else { 									    // 재생 중
            procAudio(STATE_PLAY_PAUSE);
        }
    }

    /**
     * Plays a remote question or answer file. Any current playback is stopped, the URL is prepared
     * asynchronously, and the prepared callback sets up the seek bar and time labels and then
     * starts playback.
     */
    public void onPlayListen(String szPathName) {
        if (PLAYING_STATE != STATE_PLAY_STOP)
            procAudio(STATE_PLAY_STOP);

        try {
            mPlayer.reset();
            try {
                mPlayer.setDataSource(szPathName);
            } catch (IllegalStateException e) {
                mPlayer.reset();
                mPlayer.setDataSource(szPathName);
            }
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    procAudio(STATE_PLAY_STOP);

                    mnAudioDurNow = 0;
                }
            });
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Toast.makeText(mMainContext, "음성 파일을 불러올 수 없습니다.", Toast.LENGTH_LONG).show();
                    return true;
                }
            });
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    mnAudioDur = mPlayer.getDuration();        //가져온 음악 파일의 길이를 int형으로 반환
                    mSeekBar.setMax(mnAudioDur);

                    mszTotalTime = doCnvtTimeString(mnAudioDur / 1000);
                    mtvTimeTotal.setText(mszTotalTime);
                    mtvTimeRun.setText("00:00");

                    procAudio(STATE_PLAY_ING);
                }
            });
            mPlayer.prepareAsync();        //원격 음성은 UI 스레드를 막지 않도록 비동기로 준비
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Toast.makeText(mMainContext, "음성 파일을 불러올 수 없습니다.", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * A running recording takes priority, so stopping it is tried before stopping playback.
     */
    public void onStopClick(View vw) {
        if (RECODING_STATE == STATE_RECORDING)
            procRecord(STATE_RECORDING);
        else if (PLAYING_STATE != STATE_PLAY_STOP)
            procAudio(STATE_PLAY_STOP);
    }

    public void onSendClick(View v) {
        // Playback is stopped first, which through procAudio also enables send and sets record by
        // the current mode.
        if (PLAYING_STATE != STATE_PLAY_STOP)
            procAudio(STATE_PLAY_STOP);

        Log.e("_TEST", "[41.onSendClick]=====================");
        String szPathName = mszVoiceDir + "/" + mszVoiceFileName;
        File flPathName = new File(szPathName);
        if (!flPathName.exists()) {
            Toast.makeText(mMainContext, "먼저 녹음을 하신 후 진행하여 주십시오.", Toast.LENGTH_LONG).show();
            return;
        }
        // The upload receives the target URL and object, the take's path, the module name from the
        // manifest, and the start date, end date and name last passed in by correctRecordAnswer.
        String title = GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap, "manifest\\moduleName", 0);
        new FileUtils.DoProgressFileUpload(this).execute(mszQuizUploadUrl, mszQuizUploadObj, szPathName, title, mszQuizUploadStartDate, mszQuizUploadEndDate, mszQuizUploadName);
    }

    public void onCloseRecUI() {
        // The panel can be closed only while no recording is running.
        if (!misRecoderPlay) {
            bottom.setVisibility(View.GONE);
            mbRecordUI = false;
        }
    }

    public void onCloseClickL(View vw) {
        onCloseRecUI();
    }

    public void onCloseClickP(View vw) {
        onCloseRecUI();
    }

    //##########################################################
    // Record State
    private void procRecord(int STATE) {
        // STATE is the current recording state, not the target: idle starts a take and recording
        // stops it. Starting sets the timer and the recording button layout; stopping keeps the
        // take and enables play and send.
        switch (STATE) {
            case STATE_IDLE_REC: 	// start recording
                initRecorder();
                // initRecorder leaves mRecorder null when prepare fails. The user then sees a
                // message and the page's buttons are reactivated.
                if (mRecorder == null) {
                    Toast.makeText(mMainContext, "녹음을 시작할 수 없습니다.", Toast.LENGTH_LONG).show();
                    mWebView.loadUrl("javascript:activeMyRecordingBtnAndAnswerBtn()");
                    return;
                }
                mRecorder.start();
                misRecoderPlay = true;
                // Pending ticks are removed and the counter is reset before the first tick is
                // scheduled, so the total label reads 00:01 one second after recording starts.
                mHandlerRec.removeMessages(0);
                mnRecTime = 0;
                mHandlerRec.sendEmptyMessageDelayed(0, 1 * 1000);
                RECODING_STATE = STATE_RECORDING;
                mSeekBar.setEnabled(false);
                // A new take replaces the previous one, so it does not count as recorded until it
                // is stopped.
                mbIsRec = false;

                btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
                btnRecord.setEnabled(false);
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
                btnPlay.setEnabled(false);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                btnSend.setEnabled(false);

                mtvTimeTotal.setText("00:00");
                mtvTimeRun.setText("00:00");
                break;
            case STATE_RECORDING:	// stop recording
                mbIsRec = true;
                RECODING_STATE = STATE_IDLE_REC;
                // stop() throws RuntimeException when no audio was captured, for example when it
                // is stopped right after starting. The partial file is then deleted, so play and
                // send find no file.
                try {
                    mRecorder.stop();
                } catch (RuntimeException e) {
                    new File(mszVoiceDir + "/" + mszVoiceFileName).delete();
                }
                misRecoderPlay = false;
                mRecorder.release();

                mSeekBar.setEnabled(true);
                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(true);
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
                btnPlay.setEnabled(true);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
                btnStop.setEnabled(false);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
                btnSend.setEnabled(true);

                // Tells the page that recording ended so it can reactivate its own buttons.
                mWebView.loadUrl("javascript:activeMyRecordingBtnAndAnswerBtn()");
                break;
        }
    }
    //##########################################################

    //##########################################################
    // Audio Recorder Setting
    private void initRecorder() {
        // Each take gets a new name of fourteen digits, from year down to seconds, with an .mp4
        // extension. Takes started in different seconds therefore do not overwrite each other.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        String timestr = formatter.format(date);
        mszVoiceFileName = timestr + ".mp4";
        File flPathName = new File(mszVoiceDir + "/" + mszVoiceFileName);
        // The folder is recreated if it has gone missing since onCreate.
        if (!mflVoiceDir.exists())
            FileUtils.makeDir(mflVoiceDir);

        mRecorder = new MediaRecorder();
        // MediaRecorder requires the audio source, then the output format, then the encoder and
        // output file, and only then prepare. Here AMR narrowband audio is written into an MPEG-4
        // container.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(flPathName.getAbsolutePath());

        try {
            mRecorder.prepare();
        } catch (IllegalStateException e) {
            // On failure the recorder is released and set to null, which procRecord checks.
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
        } catch (IOException e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
        }
    }
    //##########################################################

    //##########################################################
    // Audio Media Registration
    private void registerAudio() {
        // Adds an entry to the external audio MediaStore with a fixed title, album, artist and
        // display name. The path and size stored are taken from the take folder itself.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, "Quiz Voice");
        values.put(MediaStore.Audio.AudioColumns.ALBUM, "Quiz Voice");
        values.put(MediaStore.Audio.AudioColumns.ARTIST, "Quiz Voice");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "Quiz Voice");
        values.put(MediaStore.MediaColumns.DATA, mflVoiceDir.getPath());
        values.put(MediaStore.MediaColumns.SIZE, mflVoiceDir.length());
        getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }
    //##########################################################

    //##########################################################
    // Audio Recorder Handler
    Handler mHandlerRec = new Handler() {
        // Ticks once a second while recording: each tick adds one second, writes it to the
        // total-time label and schedules the next. Once recording stops or the recorder is gone,
        // the counter is reset and no further tick is scheduled.
        public void handleMessage(Message msg) {
            if (mRecorder == null || RECODING_STATE != STATE_RECORDING)
                mnRecTime = 0;
            else {
                if (RECODING_STATE == STATE_RECORDING) {
                    mnRecTime++;
                    String formatedTime = doCnvtTimeString(mnRecTime);
                    mtvTimeTotal.setText(formatedTime);
                }
                //1초마다 호출
                mHandlerRec.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    Handler mHandler = new Handler() {
        // Playback poll every 200 ms. While playing it copies the player position to the seek bar
        // and the running-time label, and it keeps rescheduling until bThread is cleared.
        public void handleMessage(Message msg) {
            if (mPlayer == null || !bThread)
                return;

            if (mPlayer.isPlaying()) {
                // The position is in milliseconds while the label shows whole seconds, so 61,900
                // ms reads 01:01.
                mnAudioDurNow = mPlayer.getCurrentPosition();
                mSeekBar.setProgress(mnAudioDurNow);
                int second = mnAudioDurNow / 1000;
                String formatedTime = doCnvtTimeString(second);
                mtvTimeRun.setText(formatedTime);
            }

            //핸들러를 다시호출하여 작업을 이어갑니다.
            mHandler.sendEmptyMessageDelayed(0, 200);
        }
    };

    /**
     * Moves the shared player into the requested state and sets play, stop, record and send to
     * match it.
     */
    private void procAudio(int state) {
        switch (state) {
            case STATE_PLAY_STOP: 	// stop
                // Stop clears bThread so the poll ends, resets the seek bar and label to zero, and
                // calls stop() only while the player is playing.
                bThread = false;
                mSeekBar.setProgress(0);
                if (mPlayer.isPlaying())
                    mPlayer.stop();
                mtvTimeRun.setText("00:00");

                PLAYING_STATE = STATE_PLAY_STOP;
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
                btnStop.setEnabled(false);
                // In question mode (0) the record button stays disabled after playback. In answer
                // mode (1) and own-recording mode (2) it is enabled again.
                if (STATE_USER_INTERFACE != 1 && STATE_USER_INTERFACE != 2) {
                    btnRecord.setBackgroundResource(R.drawable.btn_recording_over);
                    btnRecord.setEnabled(false);
                } else {
                    btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                    btnRecord.setEnabled(true);
                }
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
                btnSend.setEnabled(true);
                break;
            // Start also restarts the 200 ms poll by setting bThread and posting the first
            // message.
            case STATE_PLAY_ING:	// play - start
                mPlayer.start();        //음악 재생 시작
                bThread = true;
                mHandler.sendEmptyMessageDelayed(0, 200);        //Timer 시작
                PLAYING_STATE = STATE_PLAY_ING;

                btnPlay.setBackgroundResource(R.drawable.btn_recordingpause_over);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);
                btnRecord.setBackgroundResource(R.drawable.btn_recording_over);
                btnRecord.setEnabled(false);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                btnSend.setEnabled(false);
                break;
            case STATE_PLAY_PAUSE: 	// pause
                // Pause clears bThread, so the poll stops until playback resumes.
                bThread = false;
                mPlayer.pause();    //일시 정지
                PLAYING_STATE = STATE_PLAY_PAUSE;

                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);
                btnRecord.setBackgroundResource(R.drawable.btn_recording_over);
                btnRecord.setEnabled(false);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                btnSend.setEnabled(false);
                break;
        }
    }

    /**
     * Applies a seek bar drop. While playing, the player pauses, seeks, resumes and the poll
     * restarts; while paused it only seeks, so a later resume starts from there. In the stopped
     * state the player is not moved.
     */
    private void doSyncVoice(int nPosition) {
        if (mPlayer != null && PLAYING_STATE == STATE_PLAY_ING) {
            mPlayer.pause();
            mPlayer.seekTo(nPosition);
            mPlayer.start();
            bThread = true;
            mHandler.sendEmptyMessageDelayed(0, 200);        //Timer 시작
        } else if (mPlayer != null && PLAYING_STATE == STATE_PLAY_PAUSE) {
            mPlayer.seekTo(nPosition);
        }
    }
    //##########################################################

    //##########################################################
    // Time Set
    private String doCnvtTimeString(int nTime) {
        // Splits whole seconds into hours, minutes and seconds with two-digit padding, and drops
        // the hour part when it is zero. For example, 75 gives 01:15, and 3725 is 1 h, 2 min and 5
        // s, shown as 01:02:05.
        int nHour = nTime / 3600;
        int nMinute = (nTime % 3600) / 60;
        int nSecond = (nTime % 3600) % 60;
        DecimalFormat mnDecFormat = new DecimalFormat("00");
        String szTime = "";

        if (nHour > 0)
            szTime = mnDecFormat.format(nHour) + ":" + mnDecFormat.format(nMinute) + ":" + mnDecFormat.format(nSecond);
        else
            szTime = mnDecFormat.format(nMinute) + ":" + mnDecFormat.format(nSecond);

        return szTime;
    }
    //##########################################################

    //##########################################################
    // 제스처 컨트롤

    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch reaches the gesture detector before the views. An event it reports as
        // handled, such as a qualifying fling, is not passed on to the WebView.
        if (mGestureDetector.onTouchEvent(event))
            return true;

        return super.dispatchTouchEvent(event);
    }

    /**
     * Counts down outTime seconds. If the page is still marked as loading when the countdown ends,
     * it closes the dialog, clears isProgress and shows msg when one is given.
     */
    private void loadWebTimer(int outTime, String msg) {
        // The tick interval is 1000 ms with an empty onTick, so only onFinish acts.
        new CountDownTimer(outTime * 1000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                if (isProgress) {
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();

                    isProgress = false;

                    if (msg != null)
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }
            }
        }.start();
    }

    //퀴즈팝업 화면 띄어주기
    public void btnShowPopupClick(View vw) {
        // The popup screen receives mszSubFile, the media URL chosen in onCreate, under the key
        // url.
        Intent intent = new Intent(this, EduPopView1.class);
        intent.putExtra("url", mszSubFile);
        startActivity(intent);
    }

    /**
     * Asks the page's moveNextQuiz script to advance, and ignores any error.
     */
    public void moveNextQuiz() {
        try {
            if (mWebView != null)
                mWebView.loadUrl("javascript:moveNextQuiz()");
        } catch (Exception e) {
        }
    }

    /**
     * Both handlers close the widget menu before calling the superclass action.
     */
    public void onGuideSub(View vw) {
        onHideWidjet(vw);
        onGuide(vw);
    }

    public void onDownloadSub(View vw) {
        onHideWidjet(vw);
        onDownload(vw);
    }

    public void btnIndicatorCloseClick() {
    }

    public void btnIndicatorOpenClick() {
    }

    /**
     * This handler is created on the main thread along with the activity. Bridge methods post
     * through it because JavaScript interface calls arrive on a separate WebView thread.
     */
    private final Handler handler = new Handler();

    /**
     * Holds the methods the quiz page calls through the callStudyQuiz and callTouch objects. Each
     * method only posts a Runnable, so all panel and player changes happen on the main thread in
     * call order.
     */
    private class AndroidBridge {
        //웹뷰 next Quiz Finish
        @JavascriptInterface
        public void nextQuiz() {
            // Resets the panel for a new question. A running recording is stopped and kept as a
            // take, playback is stopped, the orientation's panel is rebound with only record
            // enabled, the view-mode button is hidden, and the panel is closed.
            handler.post(new Runnable() {
                public void run() {
                    mtvTimeTotal.setText("00:00");
                    mtvTimeRun.setText("00:00");

                    if (RECODING_STATE == STATE_RECORDING) {
                        mbIsRec = true;
                        RECODING_STATE = STATE_IDLE_REC;
                        mRecorder.stop();
                        mRecorder.release();
                        misRecoderPlay = false;
                        mSeekBar.setEnabled(true);

                        btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                        btnRecord.setEnabled(true);
                        btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
                        btnPlay.setEnabled(true);
                        btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
                        btnStop.setEnabled(false);
                    }

                    // procAudio enables send and sets record by mode. The rebinding below then
                    // sets record, play and stop again for the current orientation.
                    procAudio(STATE_PLAY_STOP);
                    if (getWindowManager().getDefaultDisplay().getWidth() > getWindowManager().getDefaultDisplay().getHeight()) {
                        bottom = flBottomL;
                        btnRecord = (ImageButton) findViewById(R.id.btnRecordL);
                        btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                        btnRecord.setEnabled(true);
                        btnPlay = (ImageButton) findViewById(R.id.btnPlayL);
                        btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
                        btnPlay.setEnabled(false);
                        btnStop = (ImageButton) findViewById(R.id.btnStopL);
                        btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
                        btnStop.setEnabled(false);

                        mtvTimeTotal = (TextView) findViewById(R.id.totalTimeL);
                        mtvTimeRun = (TextView) findViewById(R.id.currentTimeL);
                        mSeekBar = (SeekBar) findViewById(R.id.seekBarL);
                        mSeekBar.setOnSeekBarChangeListener(sbChangeListener);
                        mSeekBar.setEnabled(false);

                        btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapL);
                        btnViewModeSwap.setVisibility(View.GONE);
                    } else {
                        bottom = flBottomP;
                        btnRecord = (ImageButton) findViewById(R.id.btnRecordP);
                        btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                        btnRecord.setEnabled(true);
                        btnPlay = (ImageButton) findViewById(R.id.btnPlayP);
                        btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
                        btnPlay.setEnabled(false);
                        btnStop = (ImageButton) findViewById(R.id.btnStopP);
                        btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
                        btnStop.setEnabled(false);

                        mtvTimeTotal = (TextView) findViewById(R.id.totalTimeP);
                        mtvTimeRun = (TextView) findViewById(R.id.currentTimeP);
                        mSeekBar = (SeekBar) findViewById(R.id.seekBarP);
                        mSeekBar.setOnSeekBarChangeListener(sbChangeListener);
                        mSeekBar.setEnabled(false);

                        btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapP);
                        btnViewModeSwap.setVisibility(View.GONE);
                    }

                    bottom.setVisibility(View.GONE);
                    mbRecordUI = false;
                }
            });
        }

        //답변 입력
        @JavascriptInterface
        public void recordAnswer() {
            handler.post(new Runnable() {
                @SuppressWarnings("deprecation")
                public void run() {
                    // Opens the panel for a new answer with record enabled and send hidden. The
                    // indicator replaces the toolbar if the toolbar is showing.
                    btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                    btnRecord.setEnabled(true);
                    if (top.getVisibility() == View.VISIBLE) {
                        doVisibeIndicator();
                    }
                    bottom.setVisibility(View.VISIBLE);
                    mbRecordUI = true;

                    if (btnSend != null)
                        btnSend.setVisibility(View.INVISIBLE);
                }
            });
        }

        //답변 수정을 눌렀을때
        @JavascriptInterface
        public void correctRecordAnswer(final String szStartDate, final String szEndDate, final String szName) {
            handler.post(new Runnable() {
                public void run() {
                    // These values are stored for the upload in onSendClick.
                    mszQuizUploadStartDate = szStartDate;
                    mszQuizUploadEndDate = szEndDate;
                    mszQuizUploadName = szName;
                    if (top.getVisibility() == View.VISIBLE) {
                        doVisibeIndicator();
                    }

                    bottom.setVisibility(View.VISIBLE);
                    mbRecordUI = true;

                    // Play and send are disabled until a new take is recorded, and send becomes
                    // visible again.
                    if (btnSend != null) {
                        btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
                        btnPlay.setEnabled(false);
                        btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                        btnSend.setEnabled(false);
                        btnSend.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        //답변 듣기(녹음파일재생)
        @JavascriptInterface
        public void listenMyRecording() {
            handler.post(new Runnable() {
                public void run() {
                    // Sets mode 2. Playback starts only when a finished take exists and the player
                    // is idle; onPlayClick then acts on PLAYING_STATE, so a paused take resumes.
                    STATE_USER_INTERFACE = 2;

                    if (btnSend != null) {
                        btnSend.setVisibility(View.INVISIBLE);
                    }
                    if (top.getVisibility() == View.VISIBLE) {
                        doVisibeIndicator();
                    }
                    bottom.setVisibility(View.VISIBLE);
                    mbRecordUI = true;

                    if (mPlayer != null) {
                        if (!mPlayer.isPlaying()) {
                            if (mbIsRec) {
                                onPlayClick();
                            }
                        }
                    }
                }
            });
        }

        //문제 듣기(음성재생)
        @JavascriptInterface
        public void listenQuestion(final String szFileName) {
            handler.post(new Runnable() {
                public void run() {
                    // Sets mode 0. An empty file name does nothing beyond hiding send. The panel
                    // is shown, but mbRecordUI is not set, so onRecordClick stays blocked and
                    // rotation does not reshow the panel.
                    STATE_USER_INTERFACE = 0;

                    if (btnSend != null) {
                        btnSend.setVisibility(View.INVISIBLE);
                    }
                    if (szFileName.length() > 0) {
                        if (top.getVisibility() == View.VISIBLE) {
                            doVisibeIndicator();
                        }
                        bottom.setVisibility(View.VISIBLE);

                        // The audio URL joins the host, the relative path, the main file name
                        // without .xml and the file name. For mainFile q1.xml and file a.mp3, the
                        // path ends in q1/a.mp3.
                        String szPathName = "http://" + LorralioApplication.host + mszRelativeURL + mszMainFileValue.replace(".xml", "") + "/" + szFileName;
                        onPlayListen(szPathName);
                    }
                }
            });
        }

        //웹뷰쪽 답변 들을때 사용
        @JavascriptInterface
        public void listenAnswer(final String szFileName) {
            handler.post(new Runnable() {
                public void run() {
                    // Sets mode 1. Unlike listenQuestion, this sets mbRecordUI, so recording is
                    // allowed after the answer plays.
                    STATE_USER_INTERFACE = 1;

                    if (btnSend != null) {
                        btnSend.setVisibility(View.INVISIBLE);
                    }
                    if (top.getVisibility() == View.VISIBLE) {
                        doVisibeIndicator();
                    }

                    bottom.setVisibility(View.VISIBLE);
                    mbRecordUI = true;

                    // The URL is built even for an empty name, but playback starts only for a
                    // non-empty one.
                    String szPathName = "http://" + LorralioApplication.host + mszRelativeURL + mszMainFileValue.replace(".xml", "") + "/" + szFileName;
                    if (szFileName.length() > 0)
                        onPlayListen(szPathName);
                }
            });
        }

        @JavascriptInterface
        public void touchstart() {
            // touchstart and touchend from the page set misTouch false and true, and
            // onSingleTapConfirmed also clears it.
            handler.post(new Runnable() {
                public void run() {
                    misTouch = false;
                }
            });
        }

        @JavascriptInterface
        public void touchend() {
            handler.post(new Runnable() {
                public void run() {
                    misTouch = true;
                }
            });
        }
    }

    //##########################################################
}
