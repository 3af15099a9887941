/*
 * Shows one quiz page of a lesson in a WebView and wraps it with a voice-answer panel that can
 * record from the microphone, play back, scrub and upload. onCreate reads the object number, page
 * number and a JSON item from the intent extras, builds the main and sub URLs, binds either the
 * landscape or the portrait panel widgets, and then doEduHtmlView loads the page. The page drives
 * the panel through AndroidBridge methods, each posted to the main thread, and the activity calls
 * back into the page with javascript: URLs. RECODING_STATE, PLAYING_STATE and mbIsRec hold the
 * recorder and player state, and procRecord and procAudio change that state together with the
 * button images and enabled flags. Two handlers refresh the panel: one counts recording seconds
 * every 1000 ms, the other copies the playback position every 200 ms.
 */
package com.lorralio.imba;

import android.Manifest;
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

/**
 * Fields such as the quiz URLs, mHashMap, the lesson flags and the widget helpers are not declared
 * here, so they come from LorralioActivity; registering this as a click listener in onCreate
 * relies on that base type.
 */
public class EduContView42 extends LorralioActivity {
	final String _TAG = "EduContView42";
	Context mMainContext;
	ProgressDialog mProgressDialog; // 진행상태 프로그래스
	/**
	 * Starts true because doEduHtmlView shows the loading dialog right after loadUrl, so the first
	 * onPageStarted does not open a second dialog; each page finish or error sets it back to
	 * false.
	 */
	private boolean isProgress = true;
	
	WebView mWebView;
	
	// 인디케이터 위젯
	FrameLayout top;
	LinearLayout rightMenu;
	FrameLayout arrow;
	FrameLayout bottom;
	ImageButton btnWidjet;
	LinearLayout contViewPage;
	FrameLayout indicator,indicatorClosed;
	
	FrameLayout flBottomL;
	FrameLayout flBottomP;
	
	public GestureDetector mGestureDetector;
	
	private TextView mtvTimeTotal;
	private TextView mtvTimeRun;
	private SeekBar mSeekBar;
	private TextView mtvPageNow;
	private TextView mtvPageTotal;
    
	ImageButton btnViewModeSwap;
	ImageButton btnRecord;
	ImageButton btnPlay;
	ImageButton btnStop;
	ImageButton btnSend;
	
	FrameLayout frameLayout1;
	
	String mszMainFile = "";//메인
	String mszSubFile = "";//보조
	boolean recording = false;
	boolean isStop = false;
	String mszSubjCode = "";//과정코드
	int mnObjNo = 1;//컨텐츠 번호
	int mnPageNo = 1;//페이지 번호
	
	/**
	 * STATE_IDLE_REC lasts until procRecord starts the recorder, and STATE_RECORDING lasts until
	 * it stops it. onStopClick and nextQuiz test this value to decide whether Stop ends a
	 * recording or ends playback.
	 */
	final int STATE_IDLE_REC = 0;		//녹음 대기 
	final int STATE_RECORDING = 1;		//녹음중
	int RECODING_STATE = STATE_IDLE_REC;	//녹음 상태  
	
	final int STATE_PLAY_STOP = 0;		//플레이 STOP
	final int STATE_PLAY_ING = 1;		//플레이 중
	final int STATE_PLAY_PAUSE = 2;		//플레이 Pause
	int PLAYING_STATE = STATE_PLAY_STOP;		//플레이 상태
	/**
	 * Records which bridge call opened the panel and reuses the play-state numbers: listenQuestion
	 * sets 0, listenAnswer sets 1 and listenMyRecording sets 2. The stop case of procAudio
	 * re-enables Record only when the value is 1 or 2.
	 */
	int STATE_USER_INTERFACE = STATE_PLAY_STOP;		//퀴즈 유저 인터페이스

	/**
	 * A single player is created with the activity and reused for every clip by calling reset
	 * before each new data source. It is released only in onDestroy.
	 */
	private MediaPlayer mPlayer = new MediaPlayer();
    /**
     * initRecorder creates a new recorder for each take and sets this to null when prepare fails,
     * which procRecord checks for.
     */
    private MediaRecorder mRecorder;
    
    /**
     * Elapsed recording seconds, counted up by mHandlerRec and shown in the total-time label while
     * recording.
     */
    int mnRecTime = 0;
    /**
     * Becomes true once a take is finished, and only then can playback and the seek bar be used.
     * Starting a new take sets it back to false.
     */
    boolean mbIsRec = false;
    /**
     * Formatted length of the last prepared clip, kept so onConfigurationChanged can put it on the
     * newly bound label.
     */
    String mszTotalTime = "00:00";
    /**
     * Holds the recordings under the inherited base folder. onCreate empties it and onDestroy
     * deletes it, so a take lasts only as long as this screen.
     */
    private final String mszVoiceDir = mLorralioFolder + "/tmpVoice";
    private final File mflVoiceDir = new File(mszVoiceDir);
    /**
     * Name of the last take inside mszVoiceDir. initRecorder replaces it with a timestamp name,
     * and play and send use it to find the file.
     */
    private String mszVoiceFileName = "1.3gp";
    /**
     * Duration and current position of the loaded clip, both in milliseconds, which is also the
     * unit of the seek bar's max and progress.
     */
    int mnAudioDur = 100;
    int mnAudioDurNow = 0;
    /**
     * Gate for the 200 ms mHandler loop. Setting it to false ends the loop at its next message.
     */
    private boolean bThread = true;
    /**
     * Whether the bottom panel should be showing. onConfigurationChanged uses it to show the panel
     * for the new orientation, and onRecordClick refuses to record while it is false.
     */
    private boolean mbRecordUI = false;
    
    boolean misTouch = false;
    String mszMainFileValue = "";
    
    /**
     * True between mRecorder.start and mRecorder.stop. While it is true, onCloseRecUI will not
     * hide the panel, and onDestroy stops the recorder only in that case.
     */
    boolean misRecoderPlay = false;//stop 버튼을 보이기 위해 여부 체크
    
    /**
     * Created on the main thread. Bridge methods post to it because JavascriptInterface calls
     * arrive on a WebView background thread, and views must be changed on the main thread.
     */
    private final Handler handler = new Handler();
    
    @Override
	public void onClick(View v) {
		// Handles the guide and download-manager buttons registered in onCreate; clicks from any
		// other id are ignored.
		switch(v.getId())
		{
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
		// Cleared first so a pending mHandler message does not call isPlaying on the player after
		// it has been released; mPlayer itself is not set to null.
		bThread = false;
		if(mPlayer != null)
		{
			PLAYING_STATE = STATE_PLAY_STOP;
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.release();
		}
		if(mRecorder != null)
		{
			RECODING_STATE = STATE_IDLE_REC;
			// The recorder is stopped here only while a take is in progress, because procRecord
			// has already released it after a normal stop.
			if(misRecoderPlay)
			{
				misRecoderPlay = false;
				mRecorder.stop();
				mRecorder.release();
			}
		}
		// Deleting the folder throws away any take that was not uploaded.
		if(mflVoiceDir.exists())
			FileUtils.deleteDir(mflVoiceDir);
		super.onDestroy();
	}
	
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mMainContext = this;
		
		findViewById(R.id.btn_guide).setOnClickListener(this);
		findViewById(R.id.btn_downloadMgr).setOnClickListener(this);
		
		// Clears leftover files so Play and Send cannot pick up a recording from an earlier visit
		// to this screen.
		if(mflVoiceDir.exists())
			FileUtils.deleteDir(mflVoiceDir);
			
		FileUtils.makeDir(mflVoiceDir);
		
		flBottomL = (FrameLayout) findViewById(R.id.bottom_L);
		flBottomP = (FrameLayout) findViewById(R.id.bottom_P);
		
		btnWidjet = (ImageButton) findViewById(R.id.btn_widjet);
		// ACTION_DOWN on the widget button raises touchExceptAreaFlag so the tap that follows is
		// not taken as a tap on the page. Returning false lets the button still receive its click.
		btnWidjet.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					{
						touchExceptAreaFlag = true;
					}
					break;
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
		
        // In the kod lesson mode the question and widget buttons are hidden.
        if(b_kodLesson) {//모의교육전용	
        	ImageButton btnQuestion = (ImageButton) findViewById(R.id.btn_question);
			ImageButton btnWidget = (ImageButton) findViewById(R.id.btn_widjet);
			btnQuestion.setVisibility(View.GONE);
			btnWidget.setVisibility(View.GONE);
        }
       
        // mbToolbarShow carries the toolbar visibility from the previous page; the left and right
        // page buttons set it to true before moving.
        if(mbToolbarShow) {
			doVisibeToolbar();
		}else{
			doVisibeIndicator();
		}
        
        this.mtvPageTotal = (TextView) findViewById(R.id.tvPageTotal);
		this.mtvPageNow = (TextView) findViewById(R.id.tvPageNow);
		
		this.mWebView = (WebView) findViewById(R.id.wvEduHTML);
		
		this.mtvTitle = (TextView)findViewById(R.id.txtTitle);
		this.mtvIndiTitle = (TextView)findViewById(R.id.txtIndicatorTitle);
		this.mtvIndiObject = (TextView)findViewById(R.id.txtIndicatorObject);
		
		// dispatchTouchEvent feeds every touch to this detector before the WebView sees it.
		mGestureDetector = new GestureDetector(this 
        		,new GestureDetector.SimpleOnGestureListener(){
							
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        	{
            	// A fling counts only when its horizontal speed is above mnSensorMaxX and its
            	// vertical speed is below mnSensorMaxY. A leftward fling (negative velocityX) asks
            	// the page for the next quiz; a rightward one is consumed and does nothing else.
            	if(Math.abs(velocityX) > mnSensorMaxX 
        				&& Math.abs(velocityY) < mnSensorMaxY
        				)
            	{
            		
            		mbToolbarShow = top.getVisibility() == View.VISIBLE ? true : false;
            		
            		if(velocityX < 0 ){
            			
            			// 다음 문제로
            			moveNextQuiz();
            		}
            		return true;
            	}
            	return false;
        	}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// If the tap began on the widget button, the flag is cleared (only while
				// showRightMenu is set) and the UI is left as it is. Otherwise the tap closes the
				// right menu if it is open, or else toggles between toolbar and indicator.
				if(touchExceptAreaFlag){
					if(showRightMenu) {
						touchExceptAreaFlag = false;
        			}
				} else {
					if(rightMenu.getVisibility() == View.VISIBLE)
						onHideWidjet(null);
					else
						doVisibilityUI();
					
				}
				misTouch = false;
				return super.onSingleTapConfirmed(e);
			}
			
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return super.onDoubleTap(e);
			}
        });
        
		Bundle fromMainBundle = getIntent().getExtras();
		// When there are no extras jsonItem is an empty string, but the else branch below finishes
		// the activity before it is parsed.
		String jsonItem = fromMainBundle == null ? "" : fromMainBundle.getString("jsonItem");//컨텐츠정보
		
		if(fromMainBundle != null)
		{
			mszSubjCode = fromMainBundle.getString("subjCode");
			mnObjNo = fromMainBundle.getInt("objectNo");
			mnPageNo = fromMainBundle.getInt("pageNo");
			
			// Element 0 is shown as the total page count and element 1 as the current page.
			int[] arryPageNo = getCurrentPageNo(mnObjNo, mnPageNo);
			
			this.mtvPageTotal.setText("" + arryPageNo[0]);
			this.mtvPageNow.setText("" + arryPageNo[1]);
			
		} else {
			// Without extras there is no course to show, so the activity finishes. The return
			// keeps the rest of onCreate from running on missing data.
			Toast.makeText(this, "과정정보가 없습니다.", Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}
		
		try {
			// The JSON item must hold mainFile and subFile. If either is missing, the
			// JSONException is only printed, and any URL assigned before the failure stays while
			// the rest remain empty.
			JSONObject jsonData = new JSONObject(jsonItem);
			mszMainFileValue = jsonData.getString("mainFile");
			// When nChecked_App is 0, the object and page numbers are added as p_oid and p_page
			// query parameters. When it is 1, the SDS quiz URL is used with no parameters. Any
			// other value leaves mszMainFile empty.
			if(nChecked_App == 0)
				mszMainFile = mszQuizURL + mszRelativeURL + mszMainFileValue +"&p_oid="+mnObjNo + "&p_page=" + mnPageNo;
			else if(nChecked_App == 1)
				mszMainFile = mszQuizURLSDS + mszRelativeURL + mszMainFileValue;
			
			String mszSubFileValue = jsonData.getString("subFile");
			
			if(!mszRelativeURL.contains("http://"))
			{
				if(bCheck_Cms){
					this.mszSubFile = "http://" + LorralioApplication.host_Cms + mszRelativeURL + mszSubFileValue;
				}else{
					this.mszSubFile = "http://" + LorralioApplication.host + mszRelativeURL + mszSubFileValue;
				}
			} else {
				this.mszSubFile = mszRelativeURL + mszSubFileValue;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Takes the object name at index mnObjectCurrent-1 of the parsed manifest map, so the
		// index is zero-based, and the lesson name at index 0.
		mszObjectName = GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap, "manifest\\objects\\object\\objectName", mnObjectCurrent-1);
		mszTitle = GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap, "manifest\\lessonName", 0);
		
		// Unless nChecked_App is 1, the lesson-list task starts after 500 ms. The handler runs on
		// the main thread, so execute is called there.
		if(nChecked_App != 1)
		{
			// 500ms 지연 후 레슨 목록을 요청한다.
			Handler mHandler = new Handler()
		    {
		        public void handleMessage(Message msg)
		        {
		        	new JsonAsyncTask_ObjectLessonList().execute();
		        }
		    };
		    mHandler.sendEmptyMessageDelayed(0, 500);
		}
		
		// Landscape means the display is wider than it is tall. The title is cut to 20 characters
		// plus "..." in landscape and to 6 in portrait, and the object name to 8 and 4; a
		// 25-character title in landscape shows its first 20 characters followed by "...".
		if(this.getWindowManager().getDefaultDisplay().getWidth() > this.getWindowManager().getDefaultDisplay().getHeight())//가로
		{
			String szTitle = mszTitle.length() > 20 ? mszTitle.substring(0, 20) + "..." : mszTitle;
			mtvTitle.setText(szTitle);
			mtvIndiTitle.setText(szTitle);
			
			String szObject = mszObjectName.length() > 8 ? mszObjectName.substring(0, 8) + "..." : mszObjectName;
			this.mtvIndiObject.setText(szObject);
		}else {//세로
			
			String szTitle = mszTitle.length() > 6 ? mszTitle.substring(0, 6) + "..." : mszTitle;
			mtvTitle.setText(szTitle);
			mtvIndiTitle.setText(szTitle);
			
			String szObject = mszObjectName.length() > 4 ? mszObjectName.substring(0, 4) + "..." : mszObjectName;
			this.mtvIndiObject.setText(szObject);
		}
		
		// bottom points at the panel for the current orientation and the button fields bind to its
		// widgets. At the start only Record is enabled, and Play, Stop, Send and the seek bar stay
		// disabled until a take exists.
		if(this.getWindowManager().getDefaultDisplay().getWidth() > this.getWindowManager().getDefaultDisplay().getHeight()){//가로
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
            btnViewModeSwap.setBackgroundResource(R.drawable.btn_html);
		}else{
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
			
			// Only the portrait seek bar gets this horizontal padding from the two dimension
			// resources.
			final int prana = getResources().getDimensionPixelOffset(R.dimen.seekbar);
			final int prana2 = getResources().getDimensionPixelOffset(R.dimen.seekbar2);
			mSeekBar.setPadding(prana, 0, prana2, 0);
			
			btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapP);
            btnViewModeSwap.setBackgroundResource(R.drawable.btn_html);
		}
		
		// Called last, so the page cannot call the bridge before the panel widgets are bound.
		doEduHtmlView();
	}
	
	/**
	 * Both orientation panels exist in the layout and the other methods only touch the views the
	 * fields point at, so this rebinds every panel field to the new orientation's widgets and
	 * replays the current recorder and player state onto them.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {	//세로모드
			String szTitle = mszTitle.length() > 6 ? mszTitle.substring(0, 6) + "..." : mszTitle;
			mtvTitle.setText(szTitle);
			mtvIndiTitle.setText(szTitle);
			// Both panels are hidden first, and the new one is shown only if the panel was open
			// before the rotation.
			flBottomL.setVisibility(android.view.View.GONE);
			flBottomP.setVisibility(android.view.View.GONE);
			
			bottom = flBottomP;
			if(mbRecordUI) {
				bottom.setVisibility(android.view.View.VISIBLE);
			}
			
            btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapP);
            btnViewModeSwap.setBackgroundResource(R.drawable.btn_html);
            
            btnRecord = (ImageButton) findViewById(R.id.btnRecordP);
            btnPlay = (ImageButton) findViewById(R.id.btnPlayP);
            btnStop = (ImageButton) findViewById(R.id.btnStopP);
            btnSend = (ImageButton) findViewById(R.id.btnSendP);
            
            mSeekBar = (SeekBar) findViewById(R.id.seekBarP);
            mSeekBar.setOnSeekBarChangeListener(sbChangeListener);
            // The max is set before setProgress below, so the restored position is not cut short
            // by the new bar's default range.
            mSeekBar.setMax(mnAudioDur);
            final int prana = getResources().getDimensionPixelOffset(R.dimen.seekbar);
        	final int prana2 = getResources().getDimensionPixelOffset(R.dimen.seekbar2);
            mSeekBar.setPadding(prana, 0, prana2, 0);
            mtvTimeTotal = (TextView) findViewById(R.id.totalTimeP);
			mtvTimeRun = (TextView) findViewById(R.id.currentTimeP);
            
            // The seek bar can be used only once a take is finished; it then gets back the last
            // polled position and total time.
            if(mbIsRec) {
        		mSeekBar.setEnabled(true);
        		mSeekBar.setProgress(mnAudioDurNow);
        		mtvTimeTotal.setText(mszTotalTime);
        	}
        	else {
        		mSeekBar.setEnabled(false);
        	}
        	
        	// Button states by case: with no take and idle, only Record is enabled; while
        	// recording, only Stop; while playing, Pause and Stop; when stopped with a take, Play,
        	// Record and Send; when paused, Play, Stop and Send.
        	if(!mbIsRec && RECODING_STATE == STATE_IDLE_REC){
    			btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
    			btnRecord.setEnabled(true);
    			btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
    			btnPlay.setEnabled(false);
    			btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
				btnStop.setEnabled(false);
				btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
				btnSend.setEnabled(false);   			
    		}else {
    			if(RECODING_STATE == STATE_RECORDING) {
    				btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
        			btnRecord.setEnabled(false);
        			btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
        			btnPlay.setEnabled(false);
    				btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
        			btnStop.setEnabled(true);
        			btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
            		btnSend.setEnabled(false); 			
    			}else if(mbIsRec && PLAYING_STATE == STATE_PLAY_ING) {
    				btnPlay.setBackgroundResource(R.drawable.btn_recordingpause_over);
        			btnPlay.setEnabled(true);
        			btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
        			btnStop.setEnabled(true);
        			
        			btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
        			btnRecord.setEnabled(false);
        			btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
            		btnSend.setEnabled(false); 
    			}else if(mbIsRec && PLAYING_STATE == STATE_PLAY_STOP){
    				PLAYING_STATE = STATE_PLAY_STOP;
    				btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
        			btnPlay.setEnabled(true);
        			btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
        			btnStop.setEnabled(false);
        			
        			btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
        			btnRecord.setEnabled(true);
        			btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
            		btnSend.setEnabled(true); 
    			}else if(mbIsRec && PLAYING_STATE == STATE_PLAY_PAUSE){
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
        	
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {	//가로모드
			// Does the same as the portrait branch with the L widgets and a 20-character title;
			// this branch does not change the seek bar padding.
			String szTitle = mszTitle.length() > 20 ? mszTitle.substring(0, 20) + "..." : mszTitle;
			mtvTitle.setText(szTitle);
			mtvIndiTitle.setText(szTitle);
			flBottomL.setVisibility(android.view.View.GONE);
			flBottomP.setVisibility(android.view.View.GONE);
			
			bottom = flBottomL;
			if(mbRecordUI) {
				bottom.setVisibility(android.view.View.VISIBLE);
			}
			
            btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapL);
            btnViewModeSwap.setBackgroundResource(R.drawable.btn_html);
            
            btnRecord = (ImageButton) findViewById(R.id.btnRecordL);
            btnPlay = (ImageButton) findViewById(R.id.btnPlayL);
            btnStop = (ImageButton) findViewById(R.id.btnStopL);
            btnSend = (ImageButton) findViewById(R.id.btnSendL);
            
            mSeekBar = (SeekBar) findViewById(R.id.seekBarL);
            mSeekBar.setOnSeekBarChangeListener(sbChangeListener);
            mSeekBar.setMax(mnAudioDur);
            mtvTimeTotal = (TextView) findViewById(R.id.totalTimeL);
			mtvTimeRun = (TextView) findViewById(R.id.currentTimeL);
            
            if(mbIsRec) {
        		mSeekBar.setEnabled(true);
        		mSeekBar.setProgress(mnAudioDurNow);
        		mtvTimeTotal.setText(mszTotalTime);
        	}
        	else {
        		mSeekBar.setEnabled(false);
        	}
        	
        	if(!mbIsRec && RECODING_STATE == STATE_IDLE_REC){
    			btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
    			btnRecord.setEnabled(true);
    			btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
    			btnPlay.setEnabled(false);
    			btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
				btnStop.setEnabled(false);
				btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
				btnSend.setEnabled(false);   			
    		}else {
    			if(RECODING_STATE == STATE_RECORDING) {
    				btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
        			btnRecord.setEnabled(false);
        			btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
        			btnPlay.setEnabled(false);
    				btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
        			btnStop.setEnabled(true);
        			btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
            		btnSend.setEnabled(false); 			
    			}else if(mbIsRec && PLAYING_STATE == STATE_PLAY_ING) {
    				btnPlay.setBackgroundResource(R.drawable.btn_recordingpause_over);
        			btnPlay.setEnabled(true);
        			btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
        			btnStop.setEnabled(true);
        			
        			btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
        			btnRecord.setEnabled(false);
        			btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
            		btnSend.setEnabled(false); 
    			}else if(mbIsRec && PLAYING_STATE == STATE_PLAY_STOP){
    				PLAYING_STATE = STATE_PLAY_STOP;
    				btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
        			btnPlay.setEnabled(true);
        			btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
        			btnStop.setEnabled(false);
        			
        			btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
        			btnRecord.setEnabled(true);
        			btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
            		btnSend.setEnabled(true); 
    			}else if(mbIsRec && PLAYING_STATE == STATE_PLAY_PAUSE){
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
        	
		}
		((LinearLayout)findViewById(R.id.layout_rootview)).postInvalidate();
	}

	/**
	 * Sets up the WebView and loads mszMainFile, then shows the loading dialog, which the client
	 * callbacks below close when the page finishes or fails.
	 */
	public void doEduHtmlView()
	{
		try {
			mWebView.getSettings().setJavaScriptEnabled(true);
			// One bridge class is registered under two JavaScript names, so the page can reach
			// every bridge method through either callStudyQuiz or callTouch.
			mWebView.addJavascriptInterface(new AndroidBridge(), "callStudyQuiz");
			mWebView.addJavascriptInterface(new AndroidBridge(), "callTouch");
			mWebView.requestFocus();
	        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	        mWebView.loadUrl(mszMainFile);//url경로
	        
	        // The dialog is indeterminate and cancelable. It is shown after loadUrl but before the
	        // clients are set, which is fine because loading runs asynchronously.
	        mProgressDialog = ProgressDialog.show(this, null, mszMsgLoading, true, true);
			
	        mWebView.setWebChromeClient(new WebChromeClient() { // - alert창이 뜨지 않게 하기 위해서
	            // Page alerts become toasts. result.confirm() lets the script go on as if OK had
	            // been pressed, and returning true stops the WebView from showing its own dialog.
	            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
	            	Toast.makeText(mMainContext, message, Toast.LENGTH_LONG).show();
	                result.confirm(); 
	                return true;
	            };
	        });
	        
	        mWebView.setWebViewClient(new WebViewClient(){
	        	
	        	@Override
	        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        		return super.shouldOverrideUrlLoading(view, url);
				}
	        	
	        	@Override
	        	public void onPageStarted(WebView view, String url,
	        			Bitmap favicon) {
	        		super.onPageStarted(view, url, null);
	        		
	        		// Shows the dialog again for later navigations inside the WebView; isProgress
	        		// keeps it from being shown twice for one load.
	        		if(!isProgress){
	        			mProgressDialog.onStart();
	        			mProgressDialog.show();
	        			isProgress = true;
	        		}
	        	}
	        	
	        	@Override
	        	public void onPageFinished(WebView view, String url) {
	        		super.onPageFinished(view, url);
	        		// Dismissing clears isProgress and m_bPageLoding, which marks the page as no
	        		// longer loading.
	        		if(isProgress && 	mProgressDialog.isShowing()) {
	        			mProgressDialog.dismiss();
	        			isProgress = false;
	        			m_bPageLoding = false;
	        		}
	        	}

	        	@Override
	        	public void onReceivedError(WebView view, int errorCode,
	        			String description, String failingUrl) {
	        		// A load error closes the dialog in the same way as a finished load, so the
	        		// user is not stuck behind it.
	        		if(isProgress && 	mProgressDialog.isShowing()) {
	        			mProgressDialog.dismiss();
	        			isProgress = false;
	        			m_bPageLoding = false;
	        		}
	        	}
	        	
	        	
	        });
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	 /**
	  * Both delegate to the inherited helpers with the right menu, top bar and arrow of this
	  * layout.
	  */
	 public void onShowWidjet(View view) {		 
		 showWidjet(view, rightMenu, top, arrow, null);
	 }
	 
	 public void onHideWidjet(View view) {		 
		 hideWidjet(view, rightMenu, top, arrow, null);
	 }
	 
	 public void btnIndicatorCloseClick(View v)
	 {
		 btnIndicatorCloseClick();
	 }
	 
	 public void btnIndicatorCloseClick()
	 {
	 }
	 
	 public void btnIndicatorOpenClick(View v)
	 {
		 btnIndicatorOpenClick();
	 }
	 
	 public void btnIndicatorOpenClick()
	 {
	 }
	
	/**
	 * Always closes the right menu, then swaps between the full toolbar and the bare indicator
	 * based on whether the top bar is visible.
	 */
	public void doVisibilityUI() {
		if(rightMenu.getVisibility() == View.VISIBLE)
		{
			rightMenu.setVisibility(View.GONE);
		}
		
        if(top.getVisibility() == View.VISIBLE) {
        	doVisibeIndicator();
        } else {
        	doVisibeToolbar();
        }
	}
	
	/**
	 * Hides the top bar, the arrow and the right menu; doVisibeToolbar brings back only the top
	 * bar and the arrow.
	 */
	public void doVisibeIndicator()
	{
		top.setVisibility(View.GONE);
        arrow.setVisibility(View.GONE);
        rightMenu.setVisibility(View.GONE);
	}
	
	public void doVisibeToolbar()
	{		
		top.setVisibility(View.VISIBLE);
        arrow.setVisibility(View.VISIBLE);
	}
	
	/**
	 * getEduContPage(-1, ...) gives the object and page number of the previous page. If it differs
	 * from the current one the screen moves there; if it is the same (first page) and preview play
	 * is on, a dialog offers to end; otherwise nothing happens.
	 */
	public void onLeftClick()
	{
			int[] currtContInfo = getEduContPage(-1, mnObjNo, mnPageNo);

			if(mnObjNo != currtContInfo[0] || mnPageNo != currtContInfo[1])
			{
				goEduContView(currtContInfo[0], currtContInfo[1]);
			} else {
				
				if(bPreview_Play)
				{
					String szAlertMsg ="";
		    		if(b_kodLesson)//모의교육전용
		    		{
		    			szAlertMsg = "학습을 종료합니다.";
		    		} else		        		
		    			szAlertMsg = "학습 미리보기를 종료합니다.";
					
					new AlertDialog.Builder(this)
	                .setIcon(R.drawable.alert_dialog_icon)
	                .setTitle("알림")
	                .setMessage(szAlertMsg)
	                .setPositiveButton("확인",
	                        new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog,
	                                    int whichButton) {
	                            	// Confirming clears the preview flag, and in kod lesson mode
	                            	// ends that mode and sets the end flag before finishing.
	                            	if(b_kodLesson)//모의교육전용
	                        		{
	                        			b_kodLesson = false;
	                            		b_kodMovieView_end = true;
	                        		}

	                            	bPreview_Play = false;
	                                finish();
	                            }
	                        }).show();
				}
			}
	}
	
	public void onLeftClick(View view)
	{
		// Page moves are blocked while the inherited getCanGotoPage says no. mbToolbarShow is set
		// so the next page opens with the toolbar visible.
		if(getCanGotoPage()!= true) {
			return;
		}
		
		mbToolbarShow = true;
		
		onLeftClick();
		
	}
	
	/**
	 * Mirror of onLeftClick with +1. At the last page the dialog reports that learning is complete
	 * instead of offering to end.
	 */
	public void onRightClick()
	{
		int[] currtContInfo = getEduContPage(+1, mnObjNo, mnPageNo);
		
		if(mnObjNo != currtContInfo[0] || mnPageNo != currtContInfo[1])
		{
			goEduContView(currtContInfo[0], currtContInfo[1]);
		} else {
			
			if(bPreview_Play)
			{
				String szAlertMsg="";
		    		if(b_kodLesson)
		    			szAlertMsg = "학습을 완료하였습니다.";
		    		else
				 		szAlertMsg = "학습 미리보기를 완료하였습니다.";
				
				new AlertDialog.Builder(this)
                .setIcon(R.drawable.alert_dialog_icon)
                .setTitle("알림")
                .setMessage(szAlertMsg)
                .setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                            	if(b_kodLesson)//모의교육전용
                    			{
                            		b_kodLesson = false;
                            		b_kodMovieView_end = true;
                    			}

                            	bPreview_Play = false;
                                finish();
                            }
                        }).show();
			}
		}
	}
	
	public void onRightClick(View view)
	{
		if(getCanGotoPage()!= true) {
			return;
		}
		
		mbToolbarShow = true;
		
		onRightClick();
	}
	
	public void onRecordClick(View view)
	{
		// Recording starts only while the panel is open and nothing is being recorded; passing
		// RECODING_STATE, which is STATE_IDLE_REC at this point, makes procRecord start a take.
		if(mbRecordUI && RECODING_STATE == STATE_IDLE_REC){

			// When needGetPermission is set, the microphone permission is requested first, and
			// procRecord runs only in the grant callback.
			if(needGetPermission){
				PermissionListener permissionlistener = new PermissionListener() {

					@Override
					public void onPermissionGranted() {
						procRecord(RECODING_STATE);
					}

					@Override
					public void onPermissionDenied(ArrayList<String> arrayList) {

						// On denial the page is told to re-enable its recording and answer buttons
						// so it does not stay waiting.
						mWebView.loadUrl("javascript:activeMyRecordingBtnAndAnswerBtn()");
					}
				};

				TedPermission tedPermission = new TedPermission(this);
				tedPermission.setPermissionListener(permissionlistener);

				tedPermission.setPermissions(Manifest.permission.RECORD_AUDIO);

				tedPermission.check();

			}else {
				procRecord(RECODING_STATE);
			}

		}
	}
	
	public void onPlayClick(View view) {
		onPlayClick();
	}
	
	/**
	 * Acts as a three-way toggle on PLAYING_STATE: stopped loads and starts the last take, paused
	 * resumes, and playing pauses.
	 */
	public void onPlayClick() {
		if(PLAYING_STATE == STATE_PLAY_STOP) {
    			String pathFile = mszVoiceDir +"/"+ mszVoiceFileName;
    			// If no take file exists (none recorded, or the last stop failed and deleted it) a
    			// toast asks the user to record first.
    			if(!new File(pathFile).exists())
    			{
    				Toast.makeText(mMainContext, "먼저 녹음을 하신 후 진행하여 주십시오.", Toast.LENGTH_LONG).show();
    				return;
    			}
    			
    			try {
    				mPlayer.reset();
    				// Removes any prepared listener left by onPlayListen, so the synchronous
    				// prepare below cannot start that remote-clip setup again.
    				mPlayer.setOnPreparedListener(null);
    				try {
    					mPlayer.setDataSource(pathFile);
    				}catch (IllegalStateException e) {
    					mPlayer.reset();
    					// If setDataSource rejects the player's state, it is reset and tried once
    					// more; a second failure falls through to the outer catch.
    					mPlayer.setDataSource(pathFile);
    				}
					mPlayer.prepare();
					
					// The duration in ms becomes the seek bar max, and whole seconds feed the
					// label; 65,400 ms gives 65 s, which shows as "01:05".
					mnAudioDur = mPlayer.getDuration();
					mSeekBar.setMax(mnAudioDur);
					mszTotalTime = doCnvtTimeString(mnAudioDur/1000);
					mtvTimeTotal.setText(mszTotalTime);
					mtvTimeRun.setText("00:00");
					// When the clip ends, playback returns to the stopped state and the saved
					// position goes back to 0.
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
						@Override
						public void onCompletion(MediaPlayer mp) {
							procAudio(STATE_PLAY_STOP);		// - 재생중지
							mnAudioDurNow = 0;
						}
					});
					
					procAudio(STATE_PLAY_ING);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// An unreadable file shows a toast. Any other exception is swallowed and
					// PLAYING_STATE stays STATE_PLAY_STOP.
					Toast.makeText(mMainContext, "녹음 파일을 재생할 수 없습니다.", Toast.LENGTH_LONG).show();
				} catch(Exception e) {					
				}			
    	}
    	else if(PLAYING_STATE == STATE_PLAY_PAUSE)
    	{
    		procAudio(STATE_PLAY_ING);
    	}
    	else {// if(PLAYING_STATE == STATE_PLAY_ING)
    		procAudio(STATE_PLAY_PAUSE);
    	}
	}
	
	/**
	 * Plays a clip from a URL built by the bridge. Any current playback is stopped first, and
	 * preparation runs asynchronously so the network fetch does not block the UI thread.
	 */
	public void onPlayListen(String szFilePath)
	{
			String pathFile = szFilePath;
			
			if(PLAYING_STATE != STATE_PLAY_STOP)
				procAudio(STATE_PLAY_STOP);

			try {
				mPlayer.reset();
				try {
					mPlayer.setDataSource(pathFile);
				}catch (IllegalStateException e) {
					mPlayer.reset();
					mPlayer.setDataSource(pathFile);
				}
				mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer player, int what, int extra) {
						Toast.makeText(mMainContext, "음성을 불러올 수 없습니다.", Toast.LENGTH_LONG).show();
						// Returning false from onError lets MediaPlayer go on to call the
						// completion listener, if one is set.
						return false;
					}
				});
				mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer player) {
						// The listener removes itself so a later prepare of another source cannot
						// run this setup again.
						player.setOnPreparedListener(null);

						mnAudioDur = mPlayer.getDuration();
						mSeekBar.setMax(mnAudioDur);
						mszTotalTime = doCnvtTimeString(mnAudioDur/1000);
						mtvTimeTotal.setText(mszTotalTime);
						mtvTimeRun.setText("00:00");
						mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								procAudio(STATE_PLAY_STOP);		// - 재생중지
								mnAudioDurNow = 0;
							}
						});

						procAudio(STATE_PLAY_ING);
					}
				});
				// onPrepared above does the duration, label and start work that onPlayClick does
				// right after its synchronous prepare.
				mPlayer.prepareAsync();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IOException e) {
				Toast.makeText(mMainContext, "음성을 불러올 수 없습니다.", Toast.LENGTH_LONG).show();
			} catch(Exception e) 
			{
				
			}			
	}

	public void onStopClick(View view) {
		// An ongoing recording takes priority: Stop finishes the take. Otherwise it stops playback
		// if something is playing or paused.
		if(RECODING_STATE == STATE_RECORDING) {
			procRecord(STATE_RECORDING);
		}
		else {
			if(PLAYING_STATE != STATE_PLAY_STOP) {
				procAudio(STATE_PLAY_STOP);
			}
		}
	}
	
	public void onSendClick(View view) {
		// Playback is stopped before uploading so the player does not hold the take while it is
		// sent.
		if(PLAYING_STATE != STATE_PLAY_STOP)
			procAudio(STATE_PLAY_STOP);
		
		String pathFile = mszVoiceDir + "/" + mszVoiceFileName;

		if(!new File(pathFile).exists())
		{
			Toast.makeText(mMainContext, "먼저 녹음을 하신 후 진행하여 주십시오.", Toast.LENGTH_LONG).show();
			return;
		}
		// The manifest moduleName is sent as the content id, together with the upload URL and
		// object, the file path, and the dates and name stored by correctRecordAnswer.
		String szContID = GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap, "manifest\\moduleName", 0);
		new FileUtils.DoProgressFileUpload(this).execute(mszQuizUploadUrl, mszQuizUploadObj, pathFile, szContID, mszQuizUploadStartDate, mszQuizUploadEndDate, mszQuizUploadName);
	}
	
	public void onCloseRecUI() {
		 // While a take is in progress the panel stays open, so the recorder is never left running
		 // behind a hidden panel.
		 if(!misRecoderPlay){//녹음 시작 후는 녹화를 완료 시키고 닫도록 함
			 
			 bottom.setVisibility(android.view.View.GONE);
			 
        	 mbRecordUI = false;
         }
	}
	
	public void onCloseClickL(View v) {
		onCloseRecUI();
	}
	
	public void onCloseClickP(View v) {
		onCloseRecUI();
	}

	/**
	 * The argument is the current recording state: STATE_IDLE_REC starts a new take and
	 * STATE_RECORDING finishes the running one.
	 */
	private void procRecord(int state) {
		switch(state) {
			case STATE_IDLE_REC:
				initRecorder();
				// initRecorder sets mRecorder to null when prepare fails; the break leaves every
				// state and button as it was.
				if(mRecorder == null) {
					Toast.makeText(mMainContext, "녹음을 시작할 수 없습니다.", Toast.LENGTH_LONG).show();
					break;
				}
				mRecorder.start();
				misRecoderPlay = true;
				// Pending ticks are removed and the counter reset before the first tick is
				// scheduled one second out, so two clock loops never run at once.
				mHandlerRec.removeMessages(0);
				mnRecTime = 0;
				mHandlerRec.sendEmptyMessageDelayed(0, 1000);
				RECODING_STATE = STATE_RECORDING;		// - 녹음중
				
				mSeekBar.setEnabled(false);
				// Hides the previous take from Play and the seek bar until this new one is
				// finished.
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
			case STATE_RECORDING:						// - 녹음완료
				mbIsRec = true;
				RECODING_STATE = STATE_IDLE_REC;
				// MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
				// for example right after start. The half-written file is then deleted so Play and
				// Send report that nothing was recorded.
				try {
					mRecorder.stop();
				} catch (RuntimeException e) {
					new File(mszVoiceDir + "/" + mszVoiceFileName).delete();
				}
				misRecoderPlay = false;
				// The recorder is released but the field keeps the old object. The clock handler
				// stops because RECODING_STATE is no longer STATE_RECORDING.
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
				// Tells the page that a take exists so it re-enables its recording and answer
				// buttons.
				mWebView.loadUrl("javascript:activeMyRecordingBtnAndAnswerBtn()");
				break;
		}
	}
	
	private void initRecorder() {
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
		// Each take gets a new name from the pattern: 14 digits and ".mp4", so a new take never
		// overwrites the one before it.
		mszVoiceFileName = dateformat.format(new Date()) + ".mp4";
		File fMovieFile = new File(mszVoiceDir + "/" + mszVoiceFileName);
		if(!mflVoiceDir.exists())
			FileUtils.makeDir(mflVoiceDir);

		// Source, output format, encoder and output file are set in the order MediaRecorder
		// requires before prepare.
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(fMovieFile.getAbsolutePath());

		try {
			mRecorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			// On failure the recorder is released and set to null, which procRecord turns into a
			// toast.
			mRecorder.release();
			mRecorder = null;
		} catch (IOException e) {
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
		}        
	}
	
	private void registerAudio() {
		ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, "Quiz Voice");
        values.put(MediaStore.Audio.Media.ALBUM, "Quiz Voice");
        values.put(MediaStore.Audio.Media.ARTIST, "Quiz Voice");
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, "Quiz Voice");
        // The data path and size given are those of the voice folder itself, not of a single take
        // file.
        values.put(MediaStore.Audio.Media.DATA, mflVoiceDir.getPath());
        values.put(MediaStore.Audio.Media.SIZE, mflVoiceDir.length());
        getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}
    
	/**
	 * The one place that moves the player between stopped, playing and paused, updating
	 * PLAYING_STATE, the polling gate and the four buttons together.
	 */
	private void procAudio(int state) {
		switch(state) {
			case STATE_PLAY_STOP:
				// Closing the gate stops the position loop. The player is stopped only if it is
				// playing, and later reuse relies on the reset that onPlayClick and onPlayListen
				// call.
				bThread = false;
				mSeekBar.setProgress(0);
				if(mPlayer.isPlaying())
				{
					mPlayer.stop();
				}
				mtvTimeRun.setText("00:00");
				PLAYING_STATE = STATE_PLAY_STOP;		// - 재생중지
				btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
				btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
				btnStop.setEnabled(false);
				// Record comes back after playback only when the panel was opened by listenAnswer
				// (1) or listenMyRecording (2); after listening to a question it stays disabled.
				if(STATE_USER_INTERFACE ==  1 || STATE_USER_INTERFACE ==  2) {
					btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
					btnRecord.setEnabled(true);
				}
				else {
					btnRecord.setBackgroundResource(R.drawable.btn_recording_over);
					btnRecord.setEnabled(false);
				}
				btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
				btnSend.setEnabled(true);
				break;
			case STATE_PLAY_ING:
				mPlayer.start();
				bThread = true;
				// The gate is opened before scheduling, so the first poll 200 ms later keeps the
				// loop going.
				mHandler.sendEmptyMessageDelayed(0, 200);
				
				PLAYING_STATE = STATE_PLAY_ING;		// - 플레이중
				btnPlay.setBackgroundResource(R.drawable.btn_recordingpause_over);
				btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
				btnStop.setEnabled(true);
				btnRecord.setBackgroundResource(R.drawable.btn_recording_over);
				btnRecord.setEnabled(false);
				btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
				btnSend.setEnabled(false);
				break;
			case STATE_PLAY_PAUSE:
				// Pausing closes the gate and keeps the position. Going back to STATE_PLAY_ING
				// calls start and resumes from there.
				bThread = false;
				mPlayer.pause();
				PLAYING_STATE = STATE_PLAY_PAUSE;		// - 일시정지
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
    
    private SeekBar.OnSeekBarChangeListener sbChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The seek bar acts only when the thumb is released: the value in ms is kept and
			// applied by doSyncVoice.
			mnAudioDurNow = seekBar.getProgress();
			doSyncVoice(mnAudioDurNow);
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};
    
    /**
     * Every second while a take is running, one second is added and the total shown in the
     * total-time label; 75 ticks show "01:15". Once recording ends, the next tick resets the count
     * and does not reschedule.
     */
    Handler mHandlerRec = new Handler() {
    	public void handleMessage(Message msg) {
    		if(mRecorder != null && RECODING_STATE == STATE_RECORDING)
    		{
	    		if(RECODING_STATE == STATE_RECORDING) {
	    			mnRecTime++;
	    			String timeRun = doCnvtTimeString(mnRecTime);
	    			mtvTimeTotal.setText(timeRun);
	    		}
	    		mHandlerRec.sendEmptyMessageDelayed(0, 1000);
    		}
    		else {
    			mnRecTime = 0;
    		}
    	}
    };

    Handler mHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		// Runs every 200 ms while the gate is open, copying the player position to the seek
    		// bar and the run-time label; the loop ends the first time the gate is found closed.
    		if(mPlayer != null && bThread)
    		{
	    		if(mPlayer.isPlaying()) {
	    			mnAudioDurNow = mPlayer.getCurrentPosition();
	    			mSeekBar.setProgress(mnAudioDurNow);
	    			int runSec = mnAudioDurNow/1000;
	    			String timeRun = doCnvtTimeString(runSec);
	    			mtvTimeRun.setText(timeRun);
	    		}
	    		mHandler.sendEmptyMessageDelayed(0, 200);
    		}
    	}
    };
    
    /**
     * When paused it only seeks, so playback resumes from the new spot. When playing it pauses,
     * seeks, restarts and restarts polling. When stopped the seek bar value is not applied.
     */
    private void doSyncVoice(int syncTime) {
    	if (mPlayer != null && PLAYING_STATE == STATE_PLAY_PAUSE) {
    		mPlayer.seekTo(syncTime);
    	} else if (mPlayer != null && PLAYING_STATE == STATE_PLAY_ING) {
			mPlayer.pause();
			mPlayer.seekTo(syncTime);
			mPlayer.start();
			bThread = true;
			mHandler.sendEmptyMessageDelayed(0, 200);
		}
    }
    
    /**
     * Splits seconds into hours, minutes and seconds, each padded to two digits, and shows hours
     * only when there is at least one. For example, 3725 gives 1 h and 125 left, so "01:02:05"; 65
     * gives "01:05".
     */
    private String doCnvtTimeString(int runSec) {
    	int nHour = runSec/3600;
    	int tempTime = runSec % 3600;
    	int nMin = (tempTime)/60;
    	int nSec = tempTime % 60;
    	DecimalFormat decimalFormat = new DecimalFormat("00");
    	String strTotal;
    	if(nHour > 0) {
    		strTotal = decimalFormat.format(nHour) + ":" + decimalFormat.format(nMin) + ":" + decimalFormat.format(nSec);
    	}
    	else {
    		strTotal = decimalFormat.format(nMin) + ":" + decimalFormat.format(nSec);
    	}
    	return strTotal;
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches go to the gesture detector first; when it reports an event as handled, the event
		// does not reach the WebView or the buttons.
		if(mGestureDetector.onTouchEvent(ev))
    		 return true;
		
		return super.dispatchTouchEvent(ev);
	}
    
	private void loadWebTimer(int nSec, final String szMsg)
	{
		// Counts down nSec seconds (10 gives 10,000 ms) and ignores ticks. At the end, if the page
		// is still loading, it closes the dialog, clears isProgress and shows szMsg when that is
		// not null.
		CountDownTimer loadCheck = new CountDownTimer(nSec * 1000, 1000)
		{

			@Override
			public void onFinish() {
					if(isProgress)
					{
						if(mProgressDialog != null)
							mProgressDialog.dismiss();
						isProgress = false;
						if(szMsg != null)
							Toast.makeText(getApplicationContext(), szMsg, Toast.LENGTH_LONG).show();
					}
			}

			@Override
			public void onTick(long millisUntilFinished) {
				
			}
		}.start();
	}
	
	public void btnShowPopupClick(View v) {
		
    	// Opens the sub-file URL built in onCreate in the popup activity.
    	Intent subIntent = new Intent(EduContView42.this, EduPopView2.class);
		subIntent.putExtra("url", mszSubFile);
		startActivity(subIntent);
	 }
	
	/**
	 * Methods the page script calls through the registered JavaScript names. Each one posts a
	 * Runnable to handler so the work runs on the main thread.
	 */
	private class AndroidBridge {
		//웹뷰 -> 자바 호출 함수
		//event =  nextQuiz, recordAnswer,listenQuestion, listenAnswer, listenMyRecording
		@JavascriptInterface
		public void nextQuiz() {
			handler.post(new Runnable() 
			{
				public void run() {
					// Resets the panel for the next quiz: clears both clocks, finishes a running
					// take, stops playback, rebinds the widgets for the current orientation with
					// only Record enabled, and hides the panel.
					mtvTimeTotal.setText("00:00");
					mtvTimeRun.setText("00:00");

					// 녹화중이면 녹화를 중지시킨다.
					if(RECODING_STATE == STATE_RECORDING) {

						// Ends a running take like the stop case of procRecord, so the new file is
						// kept and marked as finished.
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

					// Called even when nothing is playing, to reset the seek bar, run-time label
					// and button images.
					procAudio(STATE_PLAY_STOP);

					// The widgets are bound again for the current orientation so the fields match
					// the panel that is hidden below.
					if(getWindowManager().getDefaultDisplay().getWidth() > getWindowManager().getDefaultDisplay().getHeight()){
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
						btnViewModeSwap.setVisibility(android.view.View.GONE);
					}else{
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
						btnViewModeSwap.setVisibility(android.view.View.GONE);
					}

					// mbRecordUI is cleared as well, so a rotation does not bring the panel back.
					bottom.setVisibility(android.view.View.GONE);
					mbRecordUI = false;
				}
			});
		}
		
		/**
		 * The page allows a recorded answer: Record is enabled, the toolbar gives way to the
		 * indicator, the panel opens, and Send is hidden.
		 */
		@JavascriptInterface
		public void recordAnswer() {
			handler.post(new Runnable() 
			{
				public void run() {
					// 유저가 녹화해도 된다고 jsaobject로 call을 해서 녹화버튼을 활성화 시켜준다.
					btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
					btnRecord.setEnabled(true);
					
					if(top.getVisibility() == View.VISIBLE) {
			            		doVisibeIndicator();
			        }
					bottom.setVisibility(android.view.View.VISIBLE);		
					mbRecordUI = true;
					if(btnSend != null)
					{
						btnSend.setVisibility(View.INVISIBLE);//제출하기 감추게
					}
				}
			});
		}
		
		/**
		 * Stores the dates and name that onSendClick later uploads, then opens the panel with Send
		 * visible but disabled; the stop case of procRecord enables it once a take exists.
		 */
		@JavascriptInterface
		public void correctRecordAnswer(final String szStartDate,final String szEndDate,final String szName) {
			handler.post(new Runnable() 
			{
				public void run() {
					mszQuizUploadStartDate = szStartDate;
					mszQuizUploadEndDate = szEndDate;
					mszQuizUploadName = szName;

					if(top.getVisibility() == View.VISIBLE) {
			            		doVisibeIndicator();
			        }
					bottom.setVisibility(android.view.View.VISIBLE);
					mbRecordUI = true;
					if(btnSend != null)
					{
						btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
						btnPlay.setEnabled(false);
						btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
						btnSend.setEnabled(false);
						btnSend.setVisibility(View.VISIBLE);//제출하기 보이게
					}
				}
			});
		}
		
		@JavascriptInterface
		public void listenMyRecording() {
			handler.post(new Runnable() 
			{
				public void run() {
					// 나의 녹음 듣기
					STATE_USER_INTERFACE = STATE_PLAY_PAUSE;
					// Sets mode 2 (own recording), then opens the panel with Send hidden.
					if(btnSend != null)
					{
						btnSend.setVisibility(View.INVISIBLE);//제출하기 감추게
					}

					if(top.getVisibility() == View.VISIBLE) {
			            		doVisibeIndicator();
			        }
					bottom.setVisibility(android.view.View.VISIBLE);
					mbRecordUI = true;
					// Starts the last take right away only when a take exists and the player is
					// not playing; if playback is paused, onPlayClick resumes it.
					if(mPlayer != null && !mPlayer.isPlaying() && mbIsRec)
					{
						onPlayClick();
					}
				}
			});
		}
		
		@JavascriptInterface
		public void listenQuestion(final String szFileName) {
			handler.post(new Runnable() 
			{
				public void run() {
					// 문제의 음성 듣기
					STATE_USER_INTERFACE = STATE_PLAY_STOP;
					// Sets mode 0 (question audio) and hides Send. An empty file name leaves the
					// panel as it was, and this path does not set mbRecordUI.
					if(btnSend != null)
					{
						btnSend.setVisibility(View.INVISIBLE);//제출하기 감추게
					}
					
					if(szFileName.length() > 0){
						if(top.getVisibility() == View.VISIBLE) {
				            		doVisibeIndicator();
				        }
						bottom.setVisibility(android.view.View.VISIBLE);
						
						// The clip URL is the main file value with every ".xml" removed, used as a
						// folder; main file value "q1.xml" and name "a.mp3" give host plus
						// relative URL plus "q1/a.mp3".
						String xmlURL = "http://"+LorralioApplication.host + mszRelativeURL + mszMainFileValue.replace(".xml", "") +"/"+szFileName;
						onPlayListen(xmlURL);
					}				
				}
			});
		}
		
		@JavascriptInterface
		public void listenAnswer(final String szFileName) {
			handler.post(new Runnable() 
			{
				public void run() {
					// 답변 듣기
					STATE_USER_INTERFACE = STATE_PLAY_ING;
					// Sets mode 1 (answer audio), which lets Record come back after the clip
					// stops, and always opens the panel.
					if(btnSend != null)
					{
						btnSend.setVisibility(View.INVISIBLE);//제출하기 감추게
					}
					if(top.getVisibility() == View.VISIBLE) {
			            		doVisibeIndicator();
			        }
					bottom.setVisibility(android.view.View.VISIBLE);
					mbRecordUI = true;
					
					String xmlURL = "http://"+LorralioApplication.host + mszRelativeURL + mszMainFileValue.replace(".xml", "") +"/"+szFileName;
					// An empty file name opens the panel without playing anything.
					if(szFileName.length() > 0)
						onPlayListen(xmlURL);
				}
			});
		}
		
    	//웹뷰 -> 자바 호출 함수 
		//touchstart, touchend : 터치 다운, 업 발생 시 콜백 
		@JavascriptInterface
		public void touchstart() {
			// touchstart clears misTouch and touchend sets it; onSingleTapConfirmed also clears it
			// after each tap.
			handler.post(new Runnable() 
			{
				public void run() {
					misTouch = false;
				}
			});
		}
		
		@JavascriptInterface
		public void touchend() {
			handler.post(new Runnable() 
			{
				public void run() {
					misTouch = true;
				}
			});
		}
	}
	
	public void moveNextQuiz()
	{
		try {
	    		// Asks the page script to move to the next quiz; any exception from the call is
	    		// ignored.
	    		if(mWebView!=null)
	    			mWebView.loadUrl("javascript:moveNextQuiz()");
	    } catch(Exception e)
	    {
	    	
	    }
	}
	
	public void onGuideSub(View view) {
		// Both close the widget menu before handing over to the inherited guide or download
		// action.
		onHideWidjet(view);
		onGuide(view);
	}
	
	public void onDownloadSub(View view) {
		onHideWidjet(view);
		onDownload(view);
	}
}
