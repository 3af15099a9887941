/*
 * An Android activity for an audio-answer quiz: it shows a quiz page in a WebView, and the page
 * calls back through a JavaScript bridge to show a bottom bar with record, play, stop and send
 * buttons, or to stream question and answer audio from the server. Answers are recorded with a
 * MediaRecorder into a temporary folder and played back with one shared MediaPlayer. Two Handler
 * loops refresh the elapsed-time labels and the seek bar. RECODING_STATE, PLAYING_STATE and
 * mbIsRec decide which buttons are enabled, and onConfigurationChanged applies those states again
 * after a rotation. Send uploads the latest recording through FileUtils.DoProgressFileUpload,
 * using the dates and name the page passed earlier to correctRecordAnswer.
 */
package com.lorralio.imba;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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

/**
 * 오디오 답안 녹음 및 업로드 퀴즈
 */
public class EduPopView4 extends LorralioActivity {

    final String _TAG = "EduPopView4";

	/**
	 * Shows the quiz page loaded from mszSubFile; the page's JavaScript reaches this activity
	 * through AndroidBridge, registered under two names.
	 */
	WebView mWebView =null;
    /**
     * Starts true because doEduHtmlView shows the progress dialog right after loadUrl, so
     * onPageStarted does not show it a second time for the first load.
     */
    private boolean isProgress = true;
    /**
     * Hidden in both orientations and never shown again in this activity.
     */
    ImageButton btnViewModeSwap = null;
    
    /**
     * These four fields point at the buttons of whichever bottom bar (L or P) the current
     * orientation uses, and onConfigurationChanged reassigns them; always go through the fields
     * rather than keeping your own references.
     */
    ImageButton btnRecord = null;
    ImageButton btnPlay = null;
    ImageButton btnStop = null;
    ImageButton btnSend = null;
    
    /**
     * While recording it shows the elapsed recording time; during playback it shows the total
     * duration.
     */
    private TextView mtvTimeTotal = null;
    private TextView mtvTimeRun = null;
    private SeekBar mSeekBar = null;
    
    /**
     * bottom is always one of flBottomL or flBottomP, and it is the bar the bridge methods show
     * and onCloseRecUI hides.
     */
    FrameLayout flBottomL = null;
    FrameLayout flBottomP = null;
    FrameLayout bottom = null;
    
    /**
     * Fed from dispatchTouchEvent, so it sees every touch before any child view, the WebView
     * included.
     */
    public GestureDetector mGestureDetector;
    
    /**
     * Only loadWebTimer's ticks increase this count.
     */
    private int mnTimerCount = 0;
    ProgressDialog mProgressDialog;
    Context mMainContext;
    
    String mszSubFile = "";

	boolean recording = false;
	boolean isStop = false;
	
	//녹음 상태변수
	final int STATE_IDLE_REC = 0x00;//  녹음 상태 값(녹음 가능)
    /**
     * The recorder constants and the player constants reuse the values 0x00 and 0x01, so compare
     * RECODING_STATE only with the STATE_*_REC / STATE_RECORDING values and PLAYING_STATE only
     * with the STATE_PLAY_* values.
     */
    final int STATE_RECORDING = 0x01;		//녹음중
    /**
     * Holds STATE_IDLE_REC or STATE_RECORDING; procRecord is passed this current value and
     * switches it to the other one.
     */
    int RECODING_STATE = 0x00;
    final int STATE_PLAY_STOP = 0x00;		//재생중지
    final int STATE_PLAY_ING = 0x01;		//재생중
    final int STATE_PLAY_PAUSE = 0x02;		//일시정지
    /**
     * Holds one of STATE_PLAY_STOP, STATE_PLAY_ING or STATE_PLAY_PAUSE; procAudio is the main
     * place that changes it.
     */
    int PLAYING_STATE = 0x00;
	//녹음 상태변수(끝)
	
    private MediaPlayer mPlayer = new MediaPlayer();
    /**
     * A new recorder is built for each recording in initRecorder and released when that recording
     * stops; it stays null if prepare fails.
     */
    private MediaRecorder mRecorder;
    
    /**
     * Seconds counted by mHandlerRec during the current recording.
     */
    int mnRecTime = 0;
    /**
     * Becomes true when a recording is stopped and false while a new one runs; the rotation code
     * and listenMyRecording use it to tell whether there is a recording that can be played.
     */
    boolean mbIsRec = false;
    /**
     * The last formatted duration, kept so onConfigurationChanged can put it back on the new
     * label.
     */
    String mszTotalTime = "00:00";
    
	/**
	 * The temporary voice folder sits under the inherited mLorralioFolder. onCreate and onDestroy
	 * both clear it with FileUtils.deleteDir, so recordings do not carry over from one visit to
	 * the next.
	 */
	private final String mszVoiceDir = mLorralioFolder + "/tmpVoice";	private final File mflVoiceDir = new File(mszVoiceDir);  
	/**
	 * initRecorder replaces this with a timestamped name for each recording; play and send both
	 * check that the file with this name exists.
	 */
	private String mszVoiceFileName = "1.3gp"; //Temp. recorded voice file
	
    /**
     * The seek bar's maximum in milliseconds; it is 100 until an audio file has been prepared.
     */
    int mnAudioDur = 100;
    /**
     * The playback position in milliseconds, set by the position loop and the seek bar and
     * restored after rotation.
     */
    int mnAudioDurNow = 0;
    
    /**
     * Decides whether mHandler schedules itself again; clearing it ends the 200 ms position loop
     * at its next message.
     */
    private boolean bThread = true;
    /**
     * True while the bottom bar is shown; onConfigurationChanged swaps the visible bar only when
     * this is set.
     */
    private boolean mbRecordUI = false;
    /**
     * The quiz file name taken from the URL, used to build the folder path for question and answer
     * audio.
     */
    String mszMainFileValue = "";
    /**
     * True only between mRecorder.start and the stop; while it is set onCloseRecUI will not hide
     * the bar, and onDestroy stops the recorder only in that case.
     */
    boolean misRecoderPlay = false;
    boolean misTouch = false;
    /**
     * Main-thread handler. JavascriptInterface methods run on a WebView background thread, so
     * every bridge method posts its UI work here.
     */
    private final Handler handler = new Handler();
    
    public EduPopView4(){}
    
    @Override
    public void onDestroy() {
    	
		//재생 정지
		bThread = false;
		if(mPlayer != null){
			PLAYING_STATE = STATE_PLAY_STOP;
			if(mPlayer.isPlaying()){
				mPlayer.stop();
			}
			// Once released, the player cannot be used again, so this must stay the last call on
			// it.
			mPlayer.release();
		}
		//녹음강제 중지
		if(mRecorder != null){
			RECODING_STATE =  STATE_IDLE_REC;
			// After a finished recording, procRecord has already stopped and released the
			// recorder; it is stopped here only if a recording is still running.
			if(misRecoderPlay)
			{
				misRecoderPlay = false;
				mRecorder.stop();
				mRecorder.release();
			}
		  }
		if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
		if (mflVoiceDir.exists()) FileUtils.deleteDir(mflVoiceDir);
		
		// Resets the inherited page-loading flag as the activity goes away.
		m_bPageLoding = false;
		
        super.onDestroy();
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		mMainContext = this;
		
		// Clearing FLAG_LAYOUT_IN_SCREEN and then setting both dimensions to FILL_PARENT makes the
		// window take the whole screen.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
	
		//강제로 화면크기 변경
		getWindow().getAttributes().width = LayoutParams.FILL_PARENT;
		getWindow().getAttributes().height = LayoutParams.FILL_PARENT;
		
		//임시 디렉토리 초기화
		if (mflVoiceDir.exists()) com.lorralio.imba.common.FileUtils.deleteDir(mflVoiceDir);
		com.lorralio.imba.common.FileUtils.makeDir(mflVoiceDir);
		
		flBottomL = (FrameLayout) findViewById(R.id.bottom_L);
		flBottomP = (FrameLayout) findViewById(R.id.bottom_P);

		mWebView = (WebView)findViewById(R.id.wvEduHTML);
		
		 // 화면 방향에 따라 하단 컨트롤 지정
		if ((/* 가로 */this.getWindowManager().getDefaultDisplay().getWidth() > /* 세로 */this.getWindowManager().getDefaultDisplay().getHeight()))
		{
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
			
			btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapL);
			btnViewModeSwap.setVisibility(View.GONE);
		}
		else
		{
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

			btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapP);
			btnViewModeSwap.setVisibility(View.GONE);
		}
		
		
		// 스와이프 제스처 등록.
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) > mnSensorMaxX && Math.abs(velocityY) < mnSensorMaxY) {
					if (velocityX < 0) {
						// 다음 문제보기
						moveNextQuiz();
					}
					return true;
				} else {
					return false;
				}
			}
		});
		
		Bundle extras = getIntent().getExtras();
		if (extras != null){
			mszSubFile = extras.getString("url");
			// 문제 파일명 (예: quiz01.xml): 문제/정답 음성은 그 이름의 폴더에 있다 (EduContView40 과 같음)
			mszMainFileValue = mszSubFile.substring(mszSubFile.indexOf(mszRelativeURL) + mszRelativeURL.length()).split("&")[0];
			extras.getString("subjCode");
		} else {
			// Without extras there is no page URL, so the activity finishes, and the return keeps
			// doEduHtmlView from running.
			Toast.makeText(EduPopView4.this, "과정정보가 없습니다.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

        doEduHtmlView();
		
    }
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { // 세로화면
    		// The two bars change visibility only while the answer bar is open; if it is closed,
    		// both stay hidden.
    		if(mbRecordUI){
        		flBottomL.setVisibility(View.GONE);
        		flBottomP.setVisibility(View.VISIBLE);
        	}
			bottom = flBottomP;
            btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapP);
            btnViewModeSwap.setVisibility(View.GONE);

            btnRecord = (ImageButton) findViewById(R.id.btnRecordP);
            btnPlay = (ImageButton) findViewById(R.id.btnPlayP);
            btnStop = (ImageButton) findViewById(R.id.btnStopP);
            btnSend = (ImageButton) findViewById(R.id.btnSendP);
            
            mSeekBar = (SeekBar) findViewById(R.id.seekBarP);
			mSeekBar.setOnSeekBarChangeListener(sbChangeListener);
			// setMax has to come before setProgress, because SeekBar clamps progress to its
			// current maximum.
			mSeekBar.setMax(mnAudioDur);
            mtvTimeTotal = (TextView) findViewById(R.id.totalTimeP);
            mtvTimeRun = (TextView) findViewById(R.id.currentTimeP);

            // Progress and total duration are restored only once a recording exists; while
            // recording, the total label keeps whatever the new view held.
            if(mbIsRec)
            {
            	mSeekBar.setProgress(mnAudioDurNow);
            	mtvTimeTotal.setText(mszTotalTime);
            }

            // The branches are checked in order: idle with no recording, then recording, then the
            // three playback states, which need a finished recording. If none matches, for example
            // while question audio plays before any recording exists, the new views keep whatever
            // state they had.
            if(!mbIsRec && RECODING_STATE == STATE_IDLE_REC)
    		{
            	btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
    			btnRecord.setEnabled(true);
    			btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
    			btnPlay.setEnabled(false);
    			btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
    			btnStop.setEnabled(false);
    			btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
    			btnSend.setEnabled(false);
    		}
    		else if(RECODING_STATE == STATE_RECORDING)
    		{
    			btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
    			btnRecord.setEnabled(false);
    			btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
    			btnPlay.setEnabled(false);
    			btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
    			btnStop.setEnabled(true);
    			btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
    			btnSend.setEnabled(false);
    		}
    		else if(mbIsRec && PLAYING_STATE == STATE_PLAY_ING)
    		{
    			btnPlay.setBackgroundResource(R.drawable.btn_recordingpause_over);
    			btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
    			btnStop.setEnabled(true);
        		btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
        		btnRecord.setEnabled(false);
        		btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
    			btnSend.setEnabled(false);
    		}
    		else if(mbIsRec && PLAYING_STATE == STATE_PLAY_STOP)
    		{
    			PLAYING_STATE = STATE_PLAY_STOP;
    			btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
    			btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
    			btnStop.setEnabled(false);
        		btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
        		btnRecord.setEnabled(true);
        		btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
    			btnSend.setEnabled(true);
    		}
    		else if(mbIsRec && PLAYING_STATE == STATE_PLAY_PAUSE)
    		{
    			btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
    			btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
    			btnStop.setEnabled(true);
        		btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
        		btnRecord.setEnabled(false);
        		btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
    			btnSend.setEnabled(true);
    		}

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 가로화면
        	// Same logic as the portrait branch, applied to the landscape (L) views.
        	if(mbRecordUI){
        		flBottomL.setVisibility(View.VISIBLE);
        		flBottomP.setVisibility(View.GONE);
        	}
			bottom = flBottomL;
            btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapL);
            btnViewModeSwap.setVisibility(View.GONE);

            btnRecord = (ImageButton) findViewById(R.id.btnRecordL);
            btnPlay = (ImageButton) findViewById(R.id.btnPlayL);
            btnStop = (ImageButton) findViewById(R.id.btnStopL);
            btnSend = (ImageButton) findViewById(R.id.btnSendL);
            
            mSeekBar = (SeekBar) findViewById(R.id.seekBarL);
			mSeekBar.setOnSeekBarChangeListener(sbChangeListener);
			mSeekBar.setMax(mnAudioDur);
            mtvTimeTotal = (TextView) findViewById(R.id.totalTimeL);
            mtvTimeRun = (TextView) findViewById(R.id.currentTimeL);

            if(mbIsRec)
            {
            	mSeekBar.setProgress(mnAudioDurNow);
            	mtvTimeTotal.setText(mszTotalTime);
            }


            if(!mbIsRec && RECODING_STATE == STATE_IDLE_REC)
    		{
            	btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
    			btnRecord.setEnabled(true);
    			btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
    			btnPlay.setEnabled(false);
    			btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
    			btnStop.setEnabled(false);
    			btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
    			btnSend.setEnabled(false);
    		}
    		else if(RECODING_STATE == STATE_RECORDING)
    		{
    			btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
    			btnRecord.setEnabled(false);
    			btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
    			btnPlay.setEnabled(false);
    			btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
    			btnStop.setEnabled(true);
    			btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
    			btnSend.setEnabled(false);
    		}
    		else if(mbIsRec && PLAYING_STATE == STATE_PLAY_ING)
    		{
    			btnPlay.setBackgroundResource(R.drawable.btn_recordingpause_over);
    			btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
    			btnStop.setEnabled(true);
        		btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
        		btnRecord.setEnabled(false);
        		btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
    			btnSend.setEnabled(false);
    		}
    		else if(mbIsRec && PLAYING_STATE == STATE_PLAY_STOP)
    		{
    			PLAYING_STATE = STATE_PLAY_STOP;
    			btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
    			btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
    			btnStop.setEnabled(false);
        		btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
        		btnRecord.setEnabled(true);
        		btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
    			btnSend.setEnabled(true);
    		}
    		else if(mbIsRec && PLAYING_STATE == STATE_PLAY_PAUSE)
    		{
    			btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
    			btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
    			btnStop.setEnabled(true);
        		btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
        		btnRecord.setEnabled(false);
        		btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
    			btnSend.setEnabled(true);
    		}
        }
    }
    
    /**
     * 강의 html 교안 페이지 호출
     */
    public void doEduHtmlView(){
    	try{
    		mWebView.getSettings().setJavaScriptEnabled(true);

    		// The same bridge class is exposed under two JavaScript names, so the page can call,
    		// for example, callStudyQuiz.recordAnswer() or callTouch.touchstart(). The two
    		// instances share all of this activity's state.
    		mWebView.addJavascriptInterface(new AndroidBridge(), "callStudyQuiz");
    		mWebView.addJavascriptInterface(new AndroidBridge(), "callTouch");
    		
    		mWebView.requestFocus();
    		mWebView.setFocusable(true);
    		mWebView.setFocusableInTouchMode(true);
    		// Asks for focus on touch down and up so the page can take keyboard input; returning
    		// false still lets the WebView handle the touch itself.
    		mWebView.setOnTouchListener(new View.OnTouchListener() {
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				switch (event.getAction()) {
    					case MotionEvent.ACTION_DOWN:
    					case MotionEvent.ACTION_UP:
    						if (!v.hasFocus()) {
    							v.requestFocus();
    						}
    						break;
    				}
    				return false;
    			}
    		});
    		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

			mWebView.loadUrl(mszSubFile);
			mProgressDialog = ProgressDialog.show(EduPopView4.this, null, mszMsgLoading, true, true);
			
    		mWebView.setWebChromeClient(new WebChromeClient() {
    			// Page alerts become toasts and are confirmed at once, so the page's script does
    			// not wait on a dialog.
    			@Override 
    			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
    				Toast.makeText(mMainContext, message, Toast.LENGTH_LONG).show();
    				result.confirm();
    				return true;
    			}
    		});
    		
    		mWebView.setWebViewClient(new WebViewClient() {
    			public boolean shouldOverrideUrlLoading(WebView view, String url){
    				return super.shouldOverrideUrlLoading(view, url);
    			}
    			@Override
    			public void onPageStarted(WebView view, String url, Bitmap favicon){
    				super.onPageStarted(view, url, null);
    				// Shows the dialog again for later navigations, once an earlier load or error
    				// has cleared isProgress.
    				if(!isProgress){
						mProgressDialog.onStart();
						mProgressDialog.show();
    					isProgress = true;
    				}
    			}
    			
    			@Override
    			public void onPageFinished(WebView view, String url) {
    				super.onPageFinished(view, url);
    				// The error handler below repeats this dismissal, so the dialog does not stay
    				// up when a load fails.
    				if(isProgress&&mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
    					isProgress = false;
        				m_bPageLoding = false;
    				}
    			}
    			/*에러발생시*/
    			@Override
    			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    			{
    				if(isProgress&&mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
    					isProgress = false;
        				m_bPageLoding = false;
    				}
    			}
    		});
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     *  녹음  클릭시
     */
    public void onRecordClick(View v) {
    	// Has no effect unless the answer bar is open and no recording is running.
    	if(mbRecordUI){
			if(RECODING_STATE == STATE_IDLE_REC){
				// needGetPermission is inherited. When it is set, RECORD_AUDIO is requested
				// through TedPermission and recording starts only once it is granted;
				// RECODING_STATE is read again at callback time.
				if (!needGetPermission) {
					procRecord(RECODING_STATE);
				} else {
					PermissionListener permissionlistener = new PermissionListener() {
						@Override
						public void onPermissionGranted() {
							procRecord(RECODING_STATE);
						}

						@Override
						public void onPermissionDenied(ArrayList<String> deniedPermissions) {
							// Calls the page's activeMyRecordingBtnAndAnswerBtn, the same call
							// procRecord makes when a recording ends or cannot start.
							mWebView.loadUrl("javascript:activeMyRecordingBtnAndAnswerBtn()");
						}
					};
					TedPermission tedPermission = new TedPermission(this);
					tedPermission.setPermissionListener(permissionlistener);
					tedPermission.setPermissions(Manifest.permission.RECORD_AUDIO);
					tedPermission.check();
				}
			}
    	}
    }
    
    /**
     * 듣기 클릭시
     */
    public void onPlayClick(View v){
    	onPlayClick();
    }

    /**
     * Toggles playback of the user's recording: from stopped it prepares the file synchronously
     * and starts it, from paused it resumes, and otherwise (playing) it pauses.
     */
    public void onPlayClick() {
    	if (PLAYING_STATE == STATE_PLAY_STOP) {
    		String filePath = mszVoiceDir + "/" + mszVoiceFileName;
    		File file = new File(filePath);
		    // This catches the case where no recording file exists yet, or the file was deleted
		    // because stopping the recorder failed.
		    if(!file.exists()){
		    	Toast.makeText(mMainContext, "먼저 녹음을 하신 후 진행하여 주십시오.", Toast.LENGTH_LONG).show();
		    	return;
		    }

			try {
				// The player is reset before setDataSource; if it still throws
				// IllegalStateException, it is reset once more and the call is retried.
				mPlayer.reset();
				try{
					mPlayer.setDataSource(filePath);
				} catch(IllegalStateException e)
				{
					mPlayer.reset();
					mPlayer.setDataSource(filePath);
				}
				// Removes the listener that onPlayListen installs, so that listener is not
				// attached while this file is prepared.
				mPlayer.setOnPreparedListener(null);
				mPlayer.prepare();
				//재생 setting
				mnAudioDur = mPlayer.getDuration();
				mSeekBar.setMax(mnAudioDur);
				// The duration is in milliseconds and is cut down to whole seconds; 75300 ms gives
				// 75 s, shown as "01:15".
				mszTotalTime = doCnvtTimeString((int)(mnAudioDur / 1000));
				mtvTimeTotal.setText(mszTotalTime);
				mtvTimeRun.setText("00:00");
				// When playback ends, procAudio puts the controls back into the stopped state and
				// the stored position returns to 0.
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
      } catch(Exception e){
    	  
      }
		}
    	else if(PLAYING_STATE == STATE_PLAY_PAUSE)
    	{
    		procAudio(STATE_PLAY_ING);
    	}
		else {
			procAudio(STATE_PLAY_PAUSE);
		}
     }

    /**
     * Streams question or answer audio from a URL. Any current playback is stopped first, and
     * prepareAsync keeps the download off the main thread; playback starts in onPrepared, which
     * also sets the duration, labels and completion handling.
     */
    public void onPlayListen(String fileURL) {
    	if (PLAYING_STATE != STATE_PLAY_STOP) {
			procAudio(STATE_PLAY_STOP);
    	}
    	try {
			mPlayer.reset();

			try {
				mPlayer.setDataSource(fileURL);
			} catch (IllegalStateException e) {
				mPlayer.reset();
				mPlayer.setDataSource(fileURL);
			}
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					//재생 setting
					mnAudioDur = mPlayer.getDuration();
					mSeekBar.setMax(mnAudioDur);
					mszTotalTime = doCnvtTimeString((int)(mnAudioDur / 1000));
					mtvTimeTotal.setText(mszTotalTime);
					mtvTimeRun.setText("00:00");
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							procAudio(STATE_PLAY_STOP);
							mnAudioDurNow = 0;
						}
					});
					procAudio(STATE_PLAY_ING);
				}
			});
			// Returning true marks the error as handled, so MediaPlayer does not also call the
			// completion listener.
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Toast.makeText(mMainContext, "음성을 재생할 수 없습니다.", Toast.LENGTH_LONG).show();
					mp.reset();
					procAudio(STATE_PLAY_STOP);
					mnAudioDurNow = 0;
					return true;
				}
			});
			mPlayer.prepareAsync();

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
			Toast.makeText(mMainContext, "음성을 재생할 수 없습니다.", Toast.LENGTH_LONG).show();
			mPlayer.reset();
			procAudio(STATE_PLAY_STOP);
		}

    }
    
    public void onStopClick(View v){
    	// A running recording takes priority: Stop ends the recording, and otherwise it stops
    	// playback that is running or paused.
    	if(RECODING_STATE == STATE_RECORDING)
    	{
    		procRecord(STATE_RECORDING);

    	}else if(PLAYING_STATE != STATE_PLAY_STOP)
    	{
    		procAudio(STATE_PLAY_STOP);
    	}
    }
    
	/**
	 * Stops playback, checks that the recorded file exists, and starts the upload task with the
	 * upload URL and object, the file path, the module name read from mHashMap, and the start
	 * date, end date and name last stored by correctRecordAnswer. The task receives these seven
	 * values in this fixed order.
	 */
	public void onSendClick(View v) {
		//듣기 중일 경우 종료
		if(PLAYING_STATE != STATE_PLAY_STOP){
			procAudio(STATE_PLAY_STOP);
		}
		Log.e("_TEST", "[" + "4" + "." + "onSendClick]=====================");
		//파일 업로드 유효성 체크
		String filePath = mszVoiceDir + "/" + mszVoiceFileName;
		File file = new File(filePath);
		if(!file.exists()){
			Toast.makeText(mMainContext, "먼저 녹음을 하신 후 진행하여 주십시오.", Toast.LENGTH_LONG).show();
			return;
		}
		
		//파일 업로드 처리
		String szSubj = GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap, "manifest\\moduleName", 0);

		new FileUtils.DoProgressFileUpload(EduPopView4.this).execute(
				mszQuizUploadUrl, 
				mszQuizUploadObj,
				filePath, 
				szSubj, 
				mszQuizUploadStartDate, 
				mszQuizUploadEndDate, 
				mszQuizUploadName
				);
	}
	 
	public void onCloseRecUI()
	{

		// The bar stays open while a recording is running; playback is not stopped when the bar is
		// hidden.
		if(!misRecoderPlay){
			bottom.setVisibility(View.GONE);
			mbRecordUI = false;
		}
	}
	
	public void onCloseClickL(View v){
		onCloseRecUI();
	}
	
	public void onCloseClickP(View v){
		onCloseRecUI();
	}

   
   /**
    * The argument is the current recording state, and each case moves to the other one:
    * STATE_RECORDING stops the recording and turns on play and send, while STATE_IDLE_REC sets up
    * a new recorder and starts it.
    */
   private void procRecord(int state){

	   switch(state){
           case STATE_RECORDING :
        	   mbIsRec = true;
	           RECODING_STATE = STATE_IDLE_REC;
	           // MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
	           // for example when stop comes right after start; the half-written file is then
	           // deleted, so later play or send attempts show the record-first toast.
	           try {
	               mRecorder.stop();
	           } catch (RuntimeException e) {
	               e.printStackTrace();
	               new File(mszVoiceDir + "/" + mszVoiceFileName).delete();
	           }
	           mRecorder.release();
	           misRecoderPlay = false;

	           // The seek bar goes back on here; it was turned off for the whole recording.
	           mSeekBar.setEnabled(true);
	    	   btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
				btnRecord.setEnabled(true);
				btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
				btnPlay.setEnabled(true);
				btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
				btnStop.setEnabled(false);
				btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
				btnSend.setEnabled(true);

	           	mWebView.loadUrl("javascript:activeMyRecordingBtnAndAnswerBtn()");

			break;

           case STATE_IDLE_REC:
        	   //녹음 기본 설정
               initRecorder();
               // initRecorder leaves mRecorder null when prepare fails; the page is told, and the
               // state stays idle.
               if (mRecorder == null) {
                   Toast.makeText(mMainContext, "녹음을 시작할 수 없습니다.", Toast.LENGTH_LONG).show();
                   mWebView.loadUrl("javascript:activeMyRecordingBtnAndAnswerBtn()");
                   return;
               }
               //녹음 시작
               mRecorder.start();//start recording
               misRecoderPlay = true;
				// Removing pending ticks before resetting the counter keeps a single
				// once-per-second chain running, with its first tick one second after the start.
				mHandlerRec.removeMessages(0);
				mnRecTime = 0;
				mHandlerRec.sendEmptyMessageDelayed(0, 1000);

               //녹음 상태 변경
               RECODING_STATE = STATE_RECORDING;
        	   mSeekBar.setEnabled(false);
        	   mbIsRec = false;

        	   //퀴즈 UI 활성화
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

		   default: break;
	   }
   }

	private void initRecorder(){
		String timeStampFormat = "yyyyMMddHHmmss";
		SimpleDateFormat sFormat = new SimpleDateFormat(timeStampFormat);
		// The name is the current time as yyyyMMddHHmmss plus ".mp4", 14 digits in all; two
		// recordings started in the same second would use the same file.
		mszVoiceFileName =  sFormat.format(new Date()) + ".mp4";

		File outFile = new File(mszVoiceDir + "/" + mszVoiceFileName);
		if (!mflVoiceDir.exists()) FileUtils.makeDir(mflVoiceDir);
		mRecorder = new MediaRecorder();
		// MediaRecorder needs this order: audio source, then output format, then encoder, then
		// output file, then prepare.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(outFile.getAbsolutePath());
		try{
		     mRecorder.prepare();
		} catch (IllegalStateException e) {
		    e.printStackTrace();
		    // On a prepare failure the recorder is released and set to null, which procRecord
		    // checks for.
		    mRecorder.release();
		    mRecorder = null;
		} catch (IOException e) {
		    e.printStackTrace();
		    mRecorder.release();
		    mRecorder = null;
		}
	}


   /**
    * Inserts a MediaStore audio row with fixed "Quiz Voice" labels and the path and length of the
    * voice folder.
    */
   private void registerAudio(){
       ContentValues values = new ContentValues();
           values.put(MediaStore.MediaColumns.TITLE, "Quiz Voice");
           values.put(MediaStore.Audio.AudioColumns.ALBUM, "Quiz Voice");
           values.put(MediaStore.Audio.AudioColumns.ARTIST, "Quiz Voice");
           values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
           values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1); 
           values.put(MediaStore.MediaColumns.DISPLAY_NAME, "Quiz Voice");
           values.put(MediaStore.Audio.AudioColumns.DATA, mflVoiceDir.getPath());
           values.put(MediaStore.MediaColumns.SIZE, mflVoiceDir.length());

       getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
   }
   
   /**
    * Moves playback to the given state and sets the matching buttons. STATE_PLAY_ING needs a
    * player that is already prepared or paused; it turns bThread on and starts the position loop
    * 200 ms later.
    */
   private void procAudio(int state){
   	switch(state){
       case STATE_PLAY_ING :
    	   mPlayer.start();
    	   bThread = true;
			mHandler.sendEmptyMessageDelayed(0, 200);
    	   PLAYING_STATE = STATE_PLAY_ING;
    	   btnPlay.setBackgroundResource(R.drawable.btn_recordingpause_over);
			btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
			btnStop.setEnabled(true);
			btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
			btnRecord.setEnabled(false);
			btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
			btnSend.setEnabled(false);
		   break;
       case STATE_PLAY_PAUSE :
    	   // Clearing bThread ends the position loop at its next message.
    	   bThread = false;
    	   mPlayer.pause();
    	   PLAYING_STATE = STATE_PLAY_PAUSE;
    	   btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
    	   btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
    	   btnStop.setEnabled(true);
			btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
			btnRecord.setEnabled(false);
			btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
			btnSend.setEnabled(false);
		   break;
       case STATE_PLAY_STOP :
    	   bThread = false;
    	   mSeekBar.setProgress(0);
    	   // A paused player is not stopped here; the next play from the stopped state resets it
    	   // in onPlayClick anyway.
    	   if(mPlayer.isPlaying()) mPlayer.stop();
    	   mtvTimeRun.setText("00:00");
			PLAYING_STATE = STATE_PLAY_STOP;
    	   btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
    	   btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
    	   btnStop.setEnabled(false);
			btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
    	   btnRecord.setEnabled(true);
			btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
    	   btnSend.setEnabled(true);
    	   break;
		   default: break;
   	}
   }
	
 //재생 seek
	private SeekBar.OnSeekBarChangeListener sbChangeListener = new SeekBar.OnSeekBarChangeListener() {
		// Reacts only when the thumb is released; the progress value is in milliseconds because
		// the maximum is the duration.
		public void onStopTrackingTouch(SeekBar seekBar) {
         mnAudioDurNow = seekBar.getProgress();
         doSyncVoice(mnAudioDurNow);
      }
      public void onStartTrackingTouch(SeekBar seekBar) {

      }
      public void onProgressChanged(SeekBar seekBar, int c, boolean arg2) {

      }
   };
   
   /**
    * While playing, it pauses, seeks and starts again, then restarts the position loop; while
    * paused, it only seeks, so resuming continues from the new spot. In the stopped state the seek
    * is ignored.
    */
   private void doSyncVoice(int nRunTime){
   	if(mPlayer != null && PLAYING_STATE == STATE_PLAY_ING){
			mPlayer.pause();
			mPlayer.seekTo(nRunTime);
			mPlayer.start();
			bThread = true;
			mHandler.sendEmptyMessageDelayed(0, 200);
		} else if(mPlayer != null && PLAYING_STATE == STATE_PLAY_PAUSE){
			mPlayer.seekTo(nRunTime);
		}
   }

	Handler mHandlerRec = new Handler() {
		public void handleMessage(Message msg) {
			// Runs once per second while a recording is running and writes the elapsed time to the
			// total label; for example, 125 ticks give "02:05". It stops scheduling itself once
			// procRecord sets the state back to idle.
			if(mRecorder != null && RECODING_STATE == STATE_RECORDING){
				if (RECODING_STATE == STATE_RECORDING) {
					mnRecTime++;

					String szTime = doCnvtTimeString(mnRecTime);
            	mtvTimeTotal.setText(szTime);
				}

				mHandlerRec.sendEmptyMessageDelayed(0, 1000);
			} else {
            mnRecTime = 0;
         }
		}
	};

   Handler mHandler = new Handler() {
      public void handleMessage(Message msg) {
         // While bThread is set, it schedules itself every 200 ms even when nothing is playing,
         // and updates the seek bar and running label only while the player is actually playing.
         if(mPlayer != null && bThread){
				if(mPlayer.isPlaying()){
					mnAudioDurNow = mPlayer.getCurrentPosition();
               mSeekBar.setProgress(mnAudioDurNow); 
               int nSecondsTotal = (int)(mnAudioDurNow / 1000);

               String szTime = doCnvtTimeString(nSecondsTotal);
               mtvTimeRun.setText(szTime);
				}
				mHandler.sendEmptyMessageDelayed(0, 200);
		   }
      }
   };
   
   
   /**
    * Splits seconds into hours, minutes and seconds, each padded to two digits; hours appear only
    * when nonzero. For example, 3725 gives "01:02:05" and 59 gives "00:59".
    */
   private String doCnvtTimeString(int nSecondsTotal){
   	int hour = (int)(nSecondsTotal / (60 * 60));
		int min = (int)((nSecondsTotal % (60 * 60)) / 60);
		int sec = (int)(nSecondsTotal % 60);
		DecimalFormat oFormat = new DecimalFormat("00");
		String szTime = "";
		if(hour > 0)
			szTime = oFormat.format(hour) + ":" + oFormat.format(min) + ":" + oFormat.format(sec);
		else 
			szTime = oFormat.format(min) + ":" + oFormat.format(sec);
		return szTime;
   }
   
   public boolean dispatchTouchEvent(MotionEvent event) {
		// When the detector consumes an event, such as the end of a fling it acted on, that event
		// does not reach the WebView or the buttons.
		if (mGestureDetector.onTouchEvent(event)) {
			return true;
		}
		return super.dispatchTouchEvent(event);
	}
   
   
	private void loadWebTimer(int Seconds, final String szMsg){
		// Counts down for the given number of seconds, ticking once per second; for example, 10
		// gives 10000 ms with ticks every 1000 ms. When it ends, it closes the dialog if a load is
		// still marked as in progress and shows szMsg when that is not null.
		new CountDownTimer(Seconds*1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				mnTimerCount++;
			}
			@Override
			public void onFinish() {
				if(isProgress){
					if(mProgressDialog != null) mProgressDialog.dismiss();
					isProgress = false;
					if(szMsg != null) Toast.makeText(getApplicationContext(), szMsg, Toast.LENGTH_LONG).show();
				}
			}
		}.start();
	}

	/** 닫기 클릭시 */
	public void btnCloseClick(View v) {
		finish();
	}
	
	/**
	 * 다음 문제보기 
	 */
	public void moveNextQuiz() {
		try {
			if(mWebView!=null){
				// Runs the page's moveNextQuiz function; any exception from the call is ignored.
				mWebView.loadUrl("javascript:moveNextQuiz()");
			}
		}catch (Exception e) {
		}
	}
	
	@Override
	public void onClick(View view) { 
	}
	
   // JavaScript bridge......................................................................................................................
     private class AndroidBridge {

     //교안에서 답안녹음 UI를 활성화하자. 팝업열기
    @android.webkit.JavascriptInterface
	public void recordAnswer() {
		// Opens the answer bar for recording with the send button hidden; correctRecordAnswer is
		// what makes send visible.
		handler.post(new Runnable() {
			public void run() {
				bottom.setVisibility(View.VISIBLE);
				mbRecordUI = true;
				if(btnSend != null) btnSend.setVisibility(View.INVISIBLE);
			}
		});
	}
     
   //교안에서 정답확인 처리하여 답변 녹음 듣기 활성화
   @android.webkit.JavascriptInterface
	public void correctRecordAnswer(final String szStartDate, final String szEndDate, final String szName) {
		// Stores the start date, end date and name that onSendClick later passes to the upload.
		// Play and send start out disabled and become usable once procRecord stops a new
		// recording.
		handler.post(new Runnable() {
			public void run() {
				mszQuizUploadStartDate = szStartDate;
				mszQuizUploadEndDate = szEndDate;
				mszQuizUploadName = szName;
				
				bottom.setVisibility(View.VISIBLE);
				mbRecordUI = true;
				if(btnSend != null) {
					btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
					btnPlay.setEnabled(false);
					btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
					btnSend.setEnabled(false);
					btnSend.setVisibility(View.VISIBLE);
				}
			}
		});
	}

     //나의 녹음원 듣기
    @android.webkit.JavascriptInterface
 	public void listenMyRecording() {
 		handler.post(new Runnable() {
 			public void run() {
				 if(btnSend != null) btnSend.setVisibility(View.INVISIBLE);
				bottom.setVisibility(View.VISIBLE);
				mbRecordUI = true;

				// Plays only when a finished recording exists and nothing is playing; a paused
				// player also fails isPlaying, so in that case onPlayClick resumes it.
				if(mPlayer != null && !mPlayer.isPlaying() && mbIsRec) {
					onPlayClick();
				}
 			}
 		});
 	}
     
   //문제 음성(리스닝 문제)
     @android.webkit.JavascriptInterface
 	public void listenQuestion(final String szFileName) {
 		handler.post(new Runnable() {
 			public void run() {
				if(btnSend != null) btnSend.setVisibility(View.INVISIBLE);
				// An empty file name does nothing at all, and the bar stays as it was.
				if(szFileName.length() > 0){
					bottom.setVisibility(View.VISIBLE);
					mbRecordUI = true;

					String fileURL = "http://" + LorralioApplication.host + mszRelativeURL + mszMainFileValue.replace(".xml", "") + "/" + szFileName;
					onPlayListen(fileURL);
				}
 			}
 		});
 	}
     
   //정답 음성
     @android.webkit.JavascriptInterface
 	public void listenAnswer(final String szFileName) {
 		handler.post(new Runnable() {
 			public void run() {
				if(btnSend != null) btnSend.setVisibility(View.INVISIBLE);

				// Unlike listenQuestion, the bar opens even when the file name is empty, but
				// playback starts only for a name that is not empty.
				bottom.setVisibility(View.VISIBLE);
				mbRecordUI = true;
				String fileURL = "http://" + LorralioApplication.host + mszRelativeURL + mszMainFileValue.replace(".xml", "") + "/" + szFileName;
				if(szFileName.length() > 0) onPlayListen(fileURL);
 			}
 		});
 	}
     
   //교안 터치 상태 기록
     @android.webkit.JavascriptInterface
 	public void touchstart() {
 		handler.post(new Runnable() {
 			public void run() {
 				// misTouch stays false from the page's touch start until its touch end.
 				misTouch = false;
 			}
 		});
 	}

     @android.webkit.JavascriptInterface
 	public void touchend() {
 		handler.post(new Runnable() {
 			public void run() {
 				misTouch = true;
 			}
 		});
 	} 
     
   //다음 문제를 보자
     @android.webkit.JavascriptInterface
 	public void nextQuiz() {
 		handler.post(new Runnable() {
 			public void run() {
 				// Closes the answer bar when the page moves on, but the bar stays open while a
 				// recording is running.
 				onCloseRecUI();
 			}
 		});
 	} 
 } 
}
