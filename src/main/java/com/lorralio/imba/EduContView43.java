/*
 * Shows one quiz page in a WebView with JavaScript enabled and adds a bar where the learner
 * records, plays back and uploads a voice answer. onCreate reads the subject, object and page
 * numbers and a JSON item from the intent extras, builds the page URL and the subtitle URL from
 * them, binds the landscape or portrait bottom bar, and then loads the page through doEduHtmlView.
 * Scripts on the page call AndroidBridge methods, which post work to the UI thread to show or hide
 * the bar and to play question audio, answer audio or the learner's own recording. RECODING_STATE,
 * PLAYING_STATE, mbIsRec and STATE_USER_INTERFACE are shared by procRecord, procAudio, the bridge
 * and onConfigurationChanged, and together they decide which bar buttons are enabled. Recordings
 * are written to a temporary folder that is emptied when the activity is created and deleted when
 * it is destroyed, and onSendClick uploads the current recording.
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
import android.net.Uri;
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
 * Extends LorralioActivity, from which it takes base URLs, the parsed manifest map, the navigation
 * helpers and several flags such as b_kodLesson, bPreview_Play and mbToolbarShow.
 */
public class EduContView43 extends LorralioActivity {

	final String _TAG = "EduContView43";
	/**
	 * Starts true because doEduHtmlView shows the loading dialog before the first page starts.
	 * onPageFinished and onReceivedError set it to false, and onPageStarted shows the dialog again
	 * only while it is false.
	 */
	private boolean isProgress = true;
	
	/**
	 * The "mainFile" value from the JSON extra. listenQuestion and listenAnswer strip ".xml" from
	 * it to build the folder of the audio files.
	 */
	String mszMainFileValue = "";
	/**
	 * Full URL that doEduHtmlView loads. It stays empty when nChecked_App is neither 0 nor 1.
	 */
	String mszMainFile = "";
	/**
	 * Subtitle URL that btnShowPopupClick hands to the popup activity.
	 */
	String mszSubFile = "";

	/**
	 * A new instance is created by initRecorder for each recording. It is null when prepare failed
	 * and is released when the recording stops.
	 */
	private MediaRecorder	mRecorder;
	boolean recording = false;
	boolean isStop = false;

	String mszSubjCode = "";
	/**
	 * Object and page numbers from the extras. They feed the page-number labels, the query string
	 * of the main URL and the previous/next page lookups.
	 */
	int mnObjNo = 1;
	int mnPageNo = 1;

	final int STATE_IDLE_REC = 0;
	final int STATE_RECORDING = 1;
	/**
	 * Holds STATE_IDLE_REC or STATE_RECORDING. procRecord takes the current value and switches to
	 * the other state.
	 */
	int RECODING_STATE = STATE_IDLE_REC;

	final int STATE_PLAY_STOP = 0;
	final int STATE_PLAY_ING = 1;
	final int STATE_PLAY_PAUSE = 2;
	/**
	 * Holds STATE_PLAY_STOP, STATE_PLAY_ING or STATE_PLAY_PAUSE. procAudio sets it, and
	 * onPlayClick reads it to decide between start, resume and pause.
	 */
	int PLAYING_STATE = STATE_PLAY_STOP;

	/**
	 * Which bridge call opened the bar: 0 from listenQuestion, 1 from listenAnswer, 2 from
	 * listenMyRecording. When playback stops, procAudio enables the record button only for 1 or 2.
	 */
	int STATE_USER_INTERFACE = 0;

	/**
	 * One player serves both the local recording and the remote question and answer audio. Each
	 * use resets it and sets a new data source, and onDestroy releases it.
	 */
	private MediaPlayer mPlayer = new MediaPlayer();

	// 녹음 타이머용 시작 및 종료 변수
	int mnRecTime = 0;
	/**
	 * True once a recording has been stopped and a playable file is expected, and false while a
	 * recording is running. onConfigurationChanged uses it to choose the button layout and to
	 * enable the seek bar.
	 */
	boolean mbIsRec = false;
	/**
	 * Last formatted duration, kept so the total-time label can be restored after rotation.
	 */
	String mszTotalTime = "00:00";
	// 녹음 파일 저장 위치 및 파일이름 관리용 변수
	private final String mszVoiceDir = mLorralioFolder + "/tmpVoice"; // 녹음파일 저장
																	// 경로
	private final File mflVoiceDir = new File(mszVoiceDir);
	/**
	 * Replaced by a timestamped ".mp4" name in initRecorder. Until the first recording,
	 * onPlayClick and onSendClick look for this name in the freshly emptied folder.
	 */
	private String mszVoiceFileName = "1.3gp";
	/**
	 * Length of the current audio in milliseconds, used as the seek bar maximum. mnAudioDurNow is
	 * the last known position in milliseconds.
	 */
	int mnAudioDur = 100;
	int mnAudioDurNow = 0;
	/**
	 * Controls the 200 ms polling loop in mHandler. Setting it to false stops the loop from
	 * rescheduling itself.
	 */
	private boolean bThread = true;
	/**
	 * Whether the recording bar should be visible. onConfigurationChanged uses it to show the bar
	 * of the new orientation.
	 */
	private boolean mbRecordUI = false;
	/**
	 * True only between mRecorder.start and the matching stop, so onDestroy stops a recorder only
	 * when one is running and onCloseRecUI keeps the bar open during a recording.
	 */
	boolean misRecoderPlay = false;

	WebView mWebView;
	LinearLayout contViewPage;
	FrameLayout top;
	FrameLayout arrow;
	/**
	 * Points at flBottomL or flBottomP, whichever matches the current orientation. Code that shows
	 * or hides the bar goes through this field.
	 */
	FrameLayout bottom;
	LinearLayout rightMenu;
	ImageButton btnRecord;
	ImageButton btnPlay;
	ImageButton btnStop;

	ImageButton btnSend;
	ImageButton btnViewModeSwap;

	ProgressDialog mProgressDialog;
	/**
	 * Created on the UI thread with the activity, so Runnables that the bridge posts here run on
	 * the UI thread.
	 */
	private final Handler handler = new Handler();
	private SeekBar mSeekBar;
	private TextView mtvTimeTotal;
	private TextView mtvTimeRun;
	/**
	 * Set by the touchstart and touchend bridge calls and cleared after a confirmed single tap.
	 */
	boolean misTouch = false;

	ImageButton btnWidjet;
	Context mMainContext;

	private TextView	mtvPageNow;
	private TextView	mtvPageTotal;

	FrameLayout frameLayout1;
	
	FrameLayout indicator;
	FrameLayout indicatorClosed;
	
/*
 * onCreate 함수 내에서 재생되는 화면용 레이아웃 선언 및 버튼 이벤트
 */
	FrameLayout flBottomL;
	/**
	 * Landscape and portrait versions of the recording bar. Both exist in the layout, and only the
	 * one assigned to bottom is shown.
	 */
	FrameLayout flBottomP;

	/**
	 * Fed every touch by dispatchTouchEvent before the views see it.
	 */
	public GestureDetector mGestureDetector;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	};

	public void btnIndicatorCloseClick(View v) {
		btnIndicatorCloseClick();
	}

	public void btnIndicatorOpenClick(View v) {
		btnIndicatorOpenClick();
	}


	/**
	 * Closes the right menu first, then toggles the toolbar: a visible top bar is hidden together
	 * with the arrow, and a hidden one is shown.
	 */
	public void doVisibilityUI() {

		if ( rightMenu.getVisibility() == View.VISIBLE )	
		{
			this.rightMenu.setVisibility(View.GONE);
		}

		if (this.top.getVisibility() == View.VISIBLE) {
			doVisibeIndicator();
		}
		else {
			doVisibeToolbar();
		}

	}

	/**
	 * Hides the top bar, the arrow and the right menu. The indicator views themselves are not
	 * changed here.
	 */
	public void doVisibeIndicator() {
		this.top.setVisibility(View.GONE);
		this.arrow.setVisibility(View.GONE);
		this.rightMenu.setVisibility(View.GONE);
	}

	/**
	 * Shows the top bar and the arrow but leaves the right menu as it is.
	 */
	public void doVisibeToolbar() {
		this.top.setVisibility(View.VISIBLE);
		this.arrow.setVisibility(View.VISIBLE);
	}

	/**
	 * Handles the guide and download-manager buttons, which onCreate registers with this activity
	 * as listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_guide:
			onGuideSub(v);
			break;

		case R.id.btn_downloadMgr:
			onDownloadSub(v);
			break;
		}
	}

	/**
	 * Tears down in a fixed order: stop polling, stop and release the player, stop a running
	 * recorder, then remove the recordings folder.
	 */
	@Override
	public void onDestroy() {

		// Cleared before the player is released, so a pending mHandler tick does not reschedule
		// itself and keep polling the released player.
		bThread = false;
		
		if (mPlayer != null) {
			PLAYING_STATE = STATE_PLAY_STOP;
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.release();
		}

		if ( mRecorder != null )
		{
			RECODING_STATE = STATE_IDLE_REC;
			// MediaRecorder.stop is only valid after start. The flag limits stop and release to a
			// recording that is still running, because procRecord already released a finished one.
			if ( misRecoderPlay )
			{
				misRecoderPlay = false;
				mRecorder.stop();
				mRecorder.release();
			}
		}
		
		// Deletes the recordings so they do not outlive the screen.
		if (mflVoiceDir.exists()) {
			FileUtils.deleteDir(mflVoiceDir);
		}

		super.onDestroy();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mMainContext = EduContView43.this;

		findViewById(R.id.btn_guide).setOnClickListener(this);
		findViewById(R.id.btn_downloadMgr).setOnClickListener(this);
		
		// 기존 파일 제거 
		if (mflVoiceDir.exists()) {
			FileUtils.deleteDir(mflVoiceDir);
		}

		// 기존 파일 제거 후 녹음파일 저장하기 위해 디렉토리 생성 
		FileUtils.makeDir(mflVoiceDir);
		
/*
 * onCreate 내에서 재생 레이아웃 및 버튼 정의
 * 재생화면 가로일때와 세로일때 나뉨
 */

		flBottomL = (FrameLayout) findViewById(R.id.bottom_L);
		flBottomP = (FrameLayout) findViewById(R.id.bottom_P);

		btnWidjet = (ImageButton) findViewById(R.id.btn_widjet);
		// Returns false so the button still gets its click. The flag set on ACTION_DOWN tells
		// onSingleTapConfirmed that this tap belongs to the widget button and must not toggle the
		// toolbar.
		btnWidjet.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchExceptAreaFlag = true;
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

		// Hides the question button and the widget button for this lesson type.
		if (b_kodLesson) {
			ImageButton btnPop = (ImageButton) findViewById(R.id.btn_question);
			ImageButton btnQuest = (ImageButton) findViewById(R.id.btn_widjet);
			btnPop.setVisibility(View.GONE);
			btnQuest.setVisibility(View.GONE);
		}
		
/* indicator, toolbar 표시 */
		if (mbToolbarShow) {
			doVisibeToolbar();
		} else {
			doVisibeIndicator();
		}
		
/* 콘텐츠 보기 페이지 번호 */	
		mtvPageTotal	= (TextView)findViewById(R.id.tvPageTotal);
		mtvPageNow	= (TextView)findViewById(R.id.tvPageNow);

		mWebView = (WebView) findViewById(R.id.wvEduHTML);

		mtvTitle		= (TextView)findViewById(R.id.txtTitle);
		mtvIndiTitle	= (TextView)findViewById(R.id.txtIndicatorTitle);
		mtvIndiObject	= (TextView)findViewById(R.id.txtIndicatorObject);

		
		// Gestures are read from every touch on the screen, including touches on the WebView,
		// because dispatchTouchEvent passes them here first.
		mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {

						// Needs a fast horizontal fling with little vertical speed, for example
						// velocityX -2000 with velocityY 100 when both are within the sensor
						// limits. Only a leftward fling (negative velocityX) advances the quiz,
						// but a qualifying rightward fling is still consumed.
						if ((Math.abs(velocityX) > mnSensorMaxX)
								&& (Math.abs(velocityY) < mnSensorMaxY)) {

							mbToolbarShow = (top.getVisibility() == View.VISIBLE) ? true : false;
							if (velocityX < 0) { // move left
								moveNextQuiz();
							}
							return true;
						}
						return false;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {

						// A tap that started on the widget button does not toggle anything, and
						// the flag is cleared only when showRightMenu is set. Any other tap closes
						// an open right menu or toggles the toolbar.
						if (touchExceptAreaFlag)
						{
							if (showRightMenu)
								touchExceptAreaFlag = false;
						}
						else
						{
							if ( rightMenu.getVisibility() == View.VISIBLE )
							{
								onHideWidjet(null);
							}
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


/*
 * onCreate()함수 내에서의 Bundle Data 호출하여 json 정의
 */
		Bundle extras = getIntent().getExtras();
		String szItem = (extras == null) ? "" : extras.getString("jsonItem");
		
		if (extras != null) {
			
			mszSubjCode = extras.getString("subjCode");
			mnObjNo = extras.getInt("objectNo");
			mnPageNo = extras.getInt("pageNo");

			// Index 0 of the returned array is shown as the total and index 1 as the current page
			// number.
			int[] nPageArr = getCurrentPageNo(mnObjNo, mnPageNo);
			mtvPageTotal.setText(nPageArr[0]+"");
			mtvPageNow.setText(nPageArr[1]+"");
		} else {

			// Without extras there is no course to show, so the activity closes before any view or
			// URL is set up.
			Toast.makeText(this, "과정정보가 없습니다.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		try {
			JSONObject jsonObj = new JSONObject(szItem);

			mszMainFileValue = jsonObj.getString("mainFile");
			
			// Mode 0 appends the object and page as query parameters, for example object 3 and
			// page 2 give "&p_oid=3&p_page=2". Mode 1 uses the other base URL without parameters.
			if ( nChecked_App == 0 )
			{
				String szParam = "&p_oid=" + String.valueOf(mnObjNo) + "&p_page=" + String.valueOf(mnPageNo);
				mszMainFile = mszQuizURL + mszRelativeURL + mszMainFileValue + szParam; 
			}
			else if ( nChecked_App == 1 )
			{
				mszMainFile = mszQuizURLSDS + mszRelativeURL + mszMainFileValue;
			}
			
			String szSubFile	= jsonObj.getString("subFile");
			
			if (mszSubFileType.equals("template")) {
				// 자막 세팅
				if (mszRelativeURL.contains("http://") == false)
				{
					mszSubFile = mszTemplateURL + mszRelativeURL + szSubFile;
				}
				else
				{
					mszSubFile = mszTemplateURLSDS + mszRelativeURL + szSubFile;
				}
			} 
			else {
				if (mszRelativeURL.contains("http://") == false)
				{
					if (LorralioActivity.bCheck_Cms) {
						String szPathAfter = "http://" + LorralioApplication.host_Cms;
						mszSubFile = szPathAfter + mszRelativeURL + szSubFile;
					}
					else {
						String szPathBefore = "http://" + LorralioApplication.host;
						mszSubFile = szPathBefore + mszRelativeURL + szSubFile;
					}
				}
				else
				{
					mszSubFile	= mszRelativeURL + szSubFile;
				}
			}
						
		} catch (JSONException e) {
			e.printStackTrace();
		}

		/*
		 * 무비 타이틀, 무비 오브젝트 이름 xml 파싱해와서 넣기
		 */
		mszObjectName = GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap, "manifest\\objects\\object\\objectName", mnObjectCurrent-1);
		mszTitle	 = GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap, "manifest\\lessonName", 0);

		// The lesson-list task starts about 500 ms later and is skipped in mode 1.
		if ( nChecked_App != 1 )
		{
			// 강의 목록 조회를 잠시 지연 후 실행
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					new JsonAsyncTask_ObjectLessonList().execute();
				}
			}.sendEmptyMessageDelayed(0, 500);
		}

		
		/*
		 * 각 화면 크기별로 보여지는 title, object 크기 조절
		 */
		
		if (getWindowManager().getDefaultDisplay().getWidth() > getWindowManager()
				.getDefaultDisplay().getHeight()) {

			String szTitle;
			if (mszTitle.length() > 20) {
				szTitle = mszTitle.substring(0, 20) + "...";
			} else {
				szTitle = mszTitle;
			}
			mtvTitle.setText(szTitle);
			mtvIndiTitle.setText(szTitle);
			String szObject = (mszObjectName.length() > 8) ? mszObjectName.substring(0, 8) + "..." : mszObjectName;
			mtvIndiObject.setText(szObject);
		} else {

			String szTitle;
			if (mszTitle.length() > 6) {
				szTitle = mszTitle.substring(0, 6) + "...";
			} else {
				szTitle = mszTitle;
			}

			mtvTitle.setText(szTitle);
			mtvIndiTitle.setText(szTitle);
			String szObject = (mszObjectName.length() > 4) ? mszObjectName.substring(0, 4) + "..." : mszObjectName;
			mtvIndiObject.setText(szObject);
		}

		/*
		 * onCreate 내에서 PlayView(가로와 세로 각각) 버튼과 버튼의 글씨, 레이아웃 설정
		 * 화면 크기에 따란 버튼 크기 조절
		 */

		if (getWindowManager().getDefaultDisplay().getWidth() > getWindowManager()
				.getDefaultDisplay().getHeight()) { // 가로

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

			// The portrait seek bar gets its left and right padding from the dimension resources.
			int nPadL = getResources().getDimensionPixelOffset(R.dimen.seekbar);
			int nPadR = getResources().getDimensionPixelOffset(R.dimen.seekbar2);
			mSeekBar.setPadding(nPadL, 0, nPadR, 0);

			btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapP);
			btnViewModeSwap.setBackgroundResource(R.drawable.btn_html); 

		}

		// Runs last, so the bar views exist before the page can call into the bridge.
		doEduHtmlView();
	}

	/**
	 * Called when the activity keeps running through a rotation. Rebinds every bar field to the
	 * views of the new orientation and rebuilds their state from the recording and playback
	 * fields.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			String szTitleH = "";
			if (mszTitle.length() > 6) {
				szTitleH = mszTitle.substring(0, 6) + "...";
			}else {
				szTitleH = mszTitle;
			}
			mtvTitle.setText(szTitleH);
			mtvIndiTitle.setText(szTitleH);

			// Both bars are hidden first, so at most one of them is visible after the switch.
			flBottomL.setVisibility(View.GONE);
			flBottomP.setVisibility(View.GONE);
			
			bottom = flBottomP;
			
			if ( mbRecordUI )
				bottom.setVisibility(View.VISIBLE);
			
			btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapP);
			btnViewModeSwap.setBackgroundResource(R.drawable.btn_html);

			btnRecord = (ImageButton) findViewById(R.id.btnRecordP);
			btnPlay = (ImageButton) findViewById(R.id.btnPlayP);
			btnStop = (ImageButton) findViewById(R.id.btnStopP);
			btnSend = (ImageButton) findViewById(R.id.btnSendP);
			
			mSeekBar = (SeekBar) findViewById(R.id.seekBarP);
			mSeekBar.setOnSeekBarChangeListener(sbChangeListener);
			// The maximum is set before the progress so the restored position is not clipped by
			// the default maximum of the newly bound seek bar.
			mSeekBar.setMax(mnAudioDur);

			mtvTimeTotal = (TextView) findViewById(R.id.totalTimeP);
			mtvTimeRun = (TextView) findViewById(R.id.currentTimeP);

			if (mbIsRec) {
				mSeekBar.setEnabled(true);
				mSeekBar.setProgress(mnAudioDurNow);
				mtvTimeTotal.setText(mszTotalTime);
			} else {
				mSeekBar.setEnabled(false);
			}

			// The branches are checked in this order: idle with no recording, recording, playing a
			// recording, stopped with a recording, paused. The first match sets the enabled state
			// and the image of all four buttons.
			if (mbIsRec == false && RECODING_STATE == STATE_IDLE_REC) {

				// == 녹음 대기 상태
				btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
				btnRecord.setEnabled(true);

				btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
				btnPlay.setEnabled(false);

				btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
				btnStop.setEnabled(false);

				btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
				btnSend.setEnabled(false); // 초기값.

			} else if (RECODING_STATE == STATE_RECORDING) {

				btnRecord
						.setBackgroundResource(R.drawable.btn_recording_start);
				btnRecord.setEnabled(false);

				btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
				btnPlay.setEnabled(false);

				btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
				btnStop.setEnabled(true);

				btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);// 녹음중
																				// 전송
																				// 버튼
																				// 비활성화
				btnSend.setEnabled(false);

			} else if (mbIsRec && PLAYING_STATE == STATE_PLAY_ING) {

				btnPlay.setBackgroundResource(R.drawable.btn_recordingpause_over);
				btnPlay.setEnabled(true);

				btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
				btnStop.setEnabled(true);

				btnRecord
						.setBackgroundResource(R.drawable.btn_recording_start);
				btnRecord.setEnabled(false);

				btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);// 재생중
																				// 전송
																				// 버튼
																				// 비활성화
				btnSend.setEnabled(false);

			} else if (mbIsRec && PLAYING_STATE == STATE_PLAY_STOP) {

				PLAYING_STATE = STATE_PLAY_STOP;

				btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
				btnPlay.setEnabled(true);

				btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
				btnStop.setEnabled(false);

				btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
				btnRecord.setEnabled(true);

				btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
				btnSend.setEnabled(true);

			} else if (mbIsRec && PLAYING_STATE == STATE_PLAY_PAUSE) {

				// 일시정지 상태
				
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

			String szTitleW = "";
			if (mszTitle.length() > 20) {
				szTitleW = mszTitle.substring(0, 20) + "...";
			}
			else {
				szTitleW = mszTitle;
			}
			mtvTitle.setText(szTitleW);
			mtvIndiTitle.setText(szTitleW);

			flBottomL.setVisibility(View.GONE);
			flBottomP.setVisibility(View.GONE);

			bottom = flBottomL;
			
			if ( mbRecordUI )
				bottom.setVisibility(View.VISIBLE);
			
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

			if (mbIsRec) {
				mSeekBar.setEnabled(true);
				mSeekBar.setProgress(mnAudioDurNow);
				mtvTimeTotal.setText(mszTotalTime);
			} else {
				mSeekBar.setEnabled(false);
			}

			if (mbIsRec == false && RECODING_STATE == STATE_IDLE_REC) {

				// == 녹음 대기 상태
				btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
				btnRecord.setEnabled(true);

				btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
				btnPlay.setEnabled(false);

				btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
				btnStop.setEnabled(false);

				btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
				btnSend.setEnabled(false); // 초기값.

			} else if (RECODING_STATE == STATE_RECORDING) {

				btnRecord
						.setBackgroundResource(R.drawable.btn_recording_start);
				btnRecord.setEnabled(false);

				btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
				btnPlay.setEnabled(false);

				btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
				btnStop.setEnabled(true);

				btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);// 녹음중
																				// 전송
																				// 버튼
																				// 비활성화
				btnSend.setEnabled(false);

			} else if (mbIsRec && PLAYING_STATE == STATE_PLAY_ING) {

				btnPlay.setBackgroundResource(R.drawable.btn_recordingpause_over);
				btnPlay.setEnabled(true);

				btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
				btnStop.setEnabled(true);

				btnRecord
						.setBackgroundResource(R.drawable.btn_recording_start);
				btnRecord.setEnabled(false);

				btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);// 재생중
																				// 전송
																				// 버튼
																				// 비활성화
				btnSend.setEnabled(false);

			} else if (mbIsRec && PLAYING_STATE == STATE_PLAY_STOP) {

				PLAYING_STATE = STATE_PLAY_STOP;

				btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
				btnPlay.setEnabled(true);

				btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
				btnStop.setEnabled(false);

				btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
				btnRecord.setEnabled(true);

				btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
				btnSend.setEnabled(true);

			} else if (mbIsRec && PLAYING_STATE == STATE_PLAY_PAUSE) {

				// 일시정지 상태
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

		// Asks the root layout to redraw with the newly bound views.
		LinearLayout rootView = (LinearLayout) findViewById(R.id.layout_rootview);
		rootView.postInvalidate();

	}

	/**
	 * Enables JavaScript, exposes the bridge, starts loading mszMainFile and shows a cancelable
	 * loading dialog. The clients are then set to turn alerts into toasts and to close the dialog
	 * when loading finishes or fails.
	 */
	public void doEduHtmlView() {

		try {
			mWebView.getSettings().setJavaScriptEnabled(true);

			// Registers two AndroidBridge instances, so the page can reach the same methods as
			// callStudyQuiz or as callTouch.
			mWebView.addJavascriptInterface(new AndroidBridge(), "callStudyQuiz");
			mWebView.addJavascriptInterface(new AndroidBridge(), "callTouch");
			mWebView.requestFocus();
			mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

			// Load mMainFileValue(ex 1911060500_1_11.xml)
			mWebView.loadUrl(mszMainFile);

			// 로딩화면 그림
			mProgressDialog = ProgressDialog.show(EduContView43.this, null, mszMsgLoading, true, true);

			mWebView.setWebChromeClient(new WebChromeClient() {

				@Override
				public boolean onJsAlert(WebView view, String url,
						String message, JsResult result) {

					Toast.makeText(mMainContext, message, Toast.LENGTH_LONG).show();
					result.confirm();
					return true;

					// =========================================================================================
					// JavaScript 에서 alert 발생시 처리방식을 결정하는 메소드
					// "alert()"함수가 포함된 html 문서 로딩 시 이벤트 발생
					// return true : WebView 가 결과 처리 수행
					// return false : 안드로이드의 기본 AlertDialog Box 가 나타남
					// =========================================================================================

				}

			});

			mWebView.setWebViewClient(new WebViewClient() {
				
				public boolean shouldOverrideUrlLoading(
						WebView view, String url) {
					
					return super.shouldOverrideUrlLoading(view, url);
					
				}
				
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, null);

					// The first load uses the dialog shown above. Later loads show it again only
					// after the previous one has finished.
					if (!isProgress) {

						mProgressDialog.onStart();
						mProgressDialog.show();
						isProgress = true;

					}

				}

/*
 * 로딩이 끝났을 때의 코드 함수...
 */
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);

					// Clears both loading flags so the next onPageStarted shows the dialog again.
					if (isProgress && mProgressDialog.isShowing() ) {
						
						mProgressDialog.dismiss();
						isProgress = false;
						m_bPageLoding = false;
					}
				
				}

				
				@Override
				public void onReceivedError(WebView view, int errCode, String errDesc, String failingUrl) {

					// A failed load also closes the dialog, otherwise it would stay on screen.
					if (isProgress && mProgressDialog.isShowing()) {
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
	 * Methods the page's JavaScript calls. The WebView calls them off the UI thread, so each one
	 * posts its work to handler before it touches any view or player.
	 */
	private class AndroidBridge {

		@JavascriptInterface
		public void recordAnswer() {

			handler.post(new Runnable() {
				public void run() {

					btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
					btnRecord.setEnabled(true);

					if (top.getVisibility() == View.VISIBLE)
					{
						doVisibeIndicator();
					}

					bottom.setVisibility(View.VISIBLE);
					mbRecordUI = true;
					
					if ( btnSend != null )
					{
						btnSend.setVisibility(View.INVISIBLE);
					}
				}
			});
		}

		// == CorrectRecordAnswer : 녹음 진행 후 전송과정 있을 때
		@JavascriptInterface
		public void correctRecordAnswer(final String szStartDate, final String szEndDate, final String szName) {

			handler.post(new Runnable() {
				public void run() {

					mszQuizUploadStartDate = szStartDate;
					mszQuizUploadEndDate = szEndDate;
					mszQuizUploadName = szName;
					
					if (top.getVisibility() == View.VISIBLE)
					{
						doVisibeIndicator();
					}

					bottom.setVisibility(View.VISIBLE);

					mbRecordUI = true;

					if ( btnSend != null )
					{
						btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
						btnPlay.setEnabled(false);

						btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
						btnSend.setEnabled(false);

						btnSend.setVisibility(View.VISIBLE);

					}
				}
			});

		}

		@JavascriptInterface
		public void listenMyRecording() {

			handler.post(new Runnable() {
				public void run() {

					STATE_USER_INTERFACE = 2;
					
					if (btnSend != null)
						btnSend.setVisibility(View.INVISIBLE);
					
					if (top.getVisibility() == View.VISIBLE)
					{
						doVisibeIndicator();
					}

					bottom.setVisibility(View.VISIBLE);
					mbRecordUI = true;

					if (mPlayer != null) {
						if (!mPlayer.isPlaying() && mbIsRec == true) {
							onPlayClick();
						}
					}
				}
			});
		}

		@JavascriptInterface
		public void listenQuestion(final String szFileName) {

			handler.post(new Runnable() {
				public void run() {

					STATE_USER_INTERFACE = 0;

					if (btnSend != null)
						btnSend.setVisibility(View.INVISIBLE);

					if (szFileName.length() > 0) {
						if (top.getVisibility() == View.VISIBLE)
						{
							doVisibeIndicator();
						}
						bottom.setVisibility(View.VISIBLE);

						String szFilePath = "http://" + LorralioApplication.host + mszRelativeURL + mszMainFileValue.replace(".xml", "") + "/" + szFileName;

						onPlayListen(szFilePath);
							
					}

				}
			});
		}

		@JavascriptInterface
		public void listenAnswer(final String szFileName) {

			handler.post(new Runnable() {
				public void run() {

					STATE_USER_INTERFACE = 1;

					if (btnSend != null)
						btnSend.setVisibility(View.INVISIBLE);

					if (top.getVisibility() == View.VISIBLE)
					{
						doVisibeIndicator();
					}

					bottom.setVisibility(View.VISIBLE);
					mbRecordUI = true;

					String szFilePath = "http://" + LorralioApplication.host + mszRelativeURL + mszMainFileValue.replace(".xml", "") + "/" + szFileName;
					
					if (szFileName.length() > 0) {
						onPlayListen(szFilePath);
					}

				}
			});

		}

		@JavascriptInterface
		public void nextQuiz() {

			handler.post(new Runnable() {
				public void run() {

					mtvTimeTotal.setText("00:00");
					mtvTimeRun.setText("00:00");

					// A running recording is stopped and released here, because nextQuiz does not
					// go through procRecord. The file is kept and mbIsRec is set to true.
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

					// Stops playback and resets the seek bar before the buttons are rebound to the
					// idle state below.
					procAudio(STATE_PLAY_STOP);

					int nPageWidth = getWindowManager().getDefaultDisplay().getWidth();
					int nPageHeight = getWindowManager().getDefaultDisplay().getHeight();
					if ( nPageWidth > nPageHeight )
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

						mtvTimeTotal = (TextView) findViewById(R.id.totalTimeL);
						mtvTimeRun = (TextView) findViewById(R.id.currentTimeL);

						mSeekBar = (SeekBar) findViewById(R.id.seekBarL);
						mSeekBar.setOnSeekBarChangeListener(sbChangeListener);
						mSeekBar.setEnabled(false);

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

		@JavascriptInterface
		public void touchstart() {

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

	/**
	 * showWidjet and hideWidjet receive the right menu, top bar and arrow so they can change all
	 * three together.
	 */
	public void onShowWidjet(View v) {
		showWidjet(v, this.rightMenu, this.top, this.arrow, null);
	}

	public void onHideWidjet(View v) {
		hideWidjet(v, this.rightMenu, this.top, this.arrow, null);
	}

	/**
	 * Asks the page to move on by running its moveNextQuiz function. Any exception is ignored.
	 */
	public void moveNextQuiz() {

		try {
			if (mWebView != null) {
				mWebView.loadUrl("javascript:moveNextQuiz()");
			}
		} catch (Exception e) {

		}
	}

	/**
	 * getEduContPage(-1, ...) gives the object and page before the current one.
	 */
	public void onLeftClick() {

		int[] nPageArr = getEduContPage(-1, mnObjNo, mnPageNo);

		int nObjNo	= nPageArr[0];
		int nPageNo	= nPageArr[1];

		// The same pair back means there is no earlier page. In preview mode a dialog offers to
		// end the lesson, and otherwise nothing happens.
		if (mnObjNo == nObjNo && mnPageNo == nPageNo) {

			if ( bPreview_Play )
			{
				String szMsg = "학습 미리보기를 종료합니다.";
				if ( b_kodLesson )
				{
					szMsg = "학습을 종료합니다.";
				}

				new AlertDialog.Builder(EduContView43.this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle("알림")
					.setMessage(szMsg)
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// A KOD lesson is marked as finished before the activity closes.
						if ( b_kodLesson )
						{
							b_kodLesson = false;
							b_kodMovieView_end = true;
						}

						bPreview_Play = false;
						finish();
					}
				}).show();
			}

			return;
		} 
		
		goEduContView(nObjNo, nPageNo);
		
	}

/*
 * 버튼 클릭 이벤트 처리 함수
 */

	public void onLeftClick(View v) {

		// Navigation is ignored while getCanGotoPage refuses it. The toolbar is set to show on the
		// page that opens next.
		if ( !getCanGotoPage() )
			return;

		mbToolbarShow = true;
		onLeftClick();
	}

	/**
	 * Mirrors onLeftClick with direction +1. Reaching the last page shows a completion message
	 * instead of an exit message.
	 */
	public void onRightClick() {

		int[] nPageArr = getEduContPage(1, mnObjNo, mnPageNo);

		int nObjNo	= nPageArr[0];
		int nPageNo	= nPageArr[1];

		if (mnObjNo == nObjNo && mnPageNo == nPageNo) {

			if ( bPreview_Play )
			{
				String szMsg = "학습 미리보기를 완료하였습니다.";
				if ( b_kodLesson )
				{
					szMsg = "학습을 완료하였습니다.";
				}

				new AlertDialog.Builder(EduContView43.this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle("알림")
					.setMessage(szMsg)
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if ( b_kodLesson )
						{
							b_kodLesson = false;
							b_kodMovieView_end = true;
						}

						bPreview_Play = false;
						finish();
					}
				}).show();
			}

			return;
		}
		else
		{
			goEduContView(nObjNo, nPageNo);
		}
	}

	public void onRightClick(View v) {

		if ( !getCanGotoPage() )
			return;

		mbToolbarShow = true;
		onRightClick();
	}

	/**
	 * Only starts a recording, and only while the bar is open and nothing is being recorded. A
	 * running recording is ended through onStopClick.
	 */
	public void onRecordClick(View v) {
		
		if (mbRecordUI && RECODING_STATE == STATE_IDLE_REC)
		{
			if (needGetPermission)
			{
				PermissionListener permissionlistener = new PermissionListener() {
	
					@Override
					public void onPermissionGranted() {
						// RECODING_STATE is read when permission is granted, not when the button
						// was pressed, so procRecord starts a recording as long as the state is
						// still idle.
						procRecord(RECODING_STATE);
					}
	
					@Override
					public void onPermissionDenied(ArrayList<String> deniedPermissions) {
						// If permission is refused, the page is told to run its
						// activeMyRecordingBtnAndAnswerBtn function.
						mWebView.loadUrl("javascript:activeMyRecordingBtnAndAnswerBtn()");
					}
				};
	
				TedPermission mPermission = new TedPermission(EduContView43.this);
				mPermission.setPermissionListener(permissionlistener);
				mPermission.setPermissions("android.permission.RECORD_AUDIO");
				mPermission.check();
			}
			else
			{
				procRecord(RECODING_STATE);
			}
		
		}
	
	}
	
	public void onPlayClick(View v) {
		onPlayClick();
	}
	
	/**
	 * Works as a three-way toggle. When stopped it loads and starts the local recording, when
	 * paused it resumes, and when playing it pauses.
	 */
	public void onPlayClick() {

		if (PLAYING_STATE == STATE_PLAY_STOP) {

			String szVoiceFileName = mszVoiceDir + "/" + mszVoiceFileName;
			File flVoice = new File(szVoiceFileName);
			if (flVoice.exists() == false) {
				String szMsg = "먼저 녹음을 하신 후 진행하여 주십시오.";
				Toast.makeText(mMainContext, szMsg, Toast.LENGTH_LONG).show();
				return;
			}

			try {

				// Reset puts the player back to idle after earlier use. The listeners that
				// onPlayListen left are cleared so they do not act on the local file.
				mPlayer.reset();
				mPlayer.setOnPreparedListener(null);
				mPlayer.setOnErrorListener(null);

				// If the player still reports a wrong state, it is reset once more and the data
				// source is set again.
				try {
					mPlayer.setDataSource(szVoiceFileName);
				} catch (IllegalStateException e) {

					mPlayer.reset();
					mPlayer.setDataSource(szVoiceFileName);
				}

				mPlayer.prepare();

				// The duration in milliseconds becomes the seek bar maximum. For example 65000 ms
				// is 65 s, which is shown as "01:05".
				mnAudioDur = mPlayer.getDuration();
				mSeekBar.setMax(mnAudioDur);

				// 밀리초 길이를 초로 바꿔 시간 문자열로 표시
				mszTotalTime = doCnvtTimeString(mnAudioDur / 1000);
				mtvTimeTotal.setText(mszTotalTime);
				mtvTimeRun.setText("00:00");

				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					public void onCompletion(MediaPlayer mp) {
						procAudio(STATE_PLAY_STOP);
						mnAudioDurNow = 0;
					}
				});

				procAudio(STATE_PLAY_ING);

			} catch (java.lang.IllegalStateException e) {
				e.printStackTrace();
			} catch (java.lang.IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				// Other failures, such as an unreadable file, are reported in a toast.
				Toast.makeText(mMainContext, "음성 파일을 재생할 수 없습니다.", Toast.LENGTH_LONG).show();

			}

		} else if (PLAYING_STATE == STATE_PLAY_PAUSE) {
			procAudio(STATE_PLAY_ING);
		} else {
			procAudio(STATE_PLAY_PAUSE);
		}
	}

	/**
	 * Streams a remote file. Playback in progress is stopped first, and prepareAsync returns at
	 * once so the UI thread does not wait for the network. Playback starts in onPrepared.
	 */
	public void onPlayListen(String szPath) {

		if ( PLAYING_STATE != STATE_PLAY_STOP )
		{
			procAudio(STATE_PLAY_STOP);
		}

		try {

			mPlayer.reset();

			try {
				mPlayer.setDataSource(szPath);
			} catch (IllegalStateException e) {

				mPlayer.reset();
				mPlayer.setDataSource(szPath);
			}

			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				public void onCompletion(MediaPlayer mp) {
					procAudio(STATE_PLAY_STOP);
					mnAudioDurNow = 0;
				}
			});

			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				public boolean onError(MediaPlayer mp, int what, int extra) {
					Toast.makeText(mMainContext, "음성 파일을 재생할 수 없습니다.", Toast.LENGTH_LONG).show();
					// Returning false makes MediaPlayer also call the completion listener, which
					// puts the bar back into the stopped state.
					return false;
				}
			});

			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				public void onPrepared(MediaPlayer mp) {
					// Once prepared, the error listener is removed, so later playback errors no
					// longer show this toast.
					mp.setOnErrorListener(null);

					mnAudioDur = mPlayer.getDuration();
					mSeekBar.setMax(mnAudioDur);

					// 밀리초 길이를 초로 바꿔 시간 문자열로 표시
					mszTotalTime = doCnvtTimeString(mnAudioDur / 1000);
					mtvTimeTotal.setText(mszTotalTime);
					mtvTimeRun.setText("00:00");

					procAudio(STATE_PLAY_ING);
				}
			});

			mPlayer.prepareAsync();

		} catch (java.lang.IllegalStateException e) {
			e.printStackTrace();
		} catch (java.lang.IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Toast.makeText(mMainContext, "음성 파일을 재생할 수 없습니다.", Toast.LENGTH_LONG).show();

		}

	}

	
	/**
	 * Ends a running recording through procRecord. Otherwise it stops playback unless playback is
	 * already stopped.
	 */
	public void onStopClick(View v) {

		if (RECODING_STATE == STATE_RECORDING) {
			procRecord(RECODING_STATE);
		} else {
			if ( PLAYING_STATE != STATE_PLAY_STOP )
			{
				procAudio(STATE_PLAY_STOP);
			}
		}
	}

	/**
	 * Uploads the current recording through FileUtils.DoProgressFileUpload. The parameters are, in
	 * order: upload URL, upload object, file path, manifest module name, and the start date, end
	 * date and name stored by correctRecordAnswer.
	 */
	public void onSendClick(View v) {

		if ( PLAYING_STATE != STATE_PLAY_STOP )
		{
			procAudio(STATE_PLAY_STOP);
		}

		// == 녹음 파일 확인
		File flVoice = new File(mszVoiceDir + "/" + mszVoiceFileName);

		if (flVoice.exists() == false) {

			String szMsg = "먼저 녹음을 하신 후 진행하여 주십시오.";
			Toast.makeText(mMainContext, szMsg, Toast.LENGTH_LONG).show();

			return;
		}


		String szQzObj	= GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap, "manifest\\moduleName", 0);

		FileUtils.DoProgressFileUpload mExeTask = new FileUtils.DoProgressFileUpload(EduContView43.this);
		
			mExeTask.execute(new String[] {	mszQuizUploadUrl
										, mszQuizUploadObj
										, mszVoiceDir + "/" + mszVoiceFileName
										, szQzObj
										, mszQuizUploadStartDate
										, mszQuizUploadEndDate
										, mszQuizUploadName
			});
	}

	
	/**
	 * Closes the bar unless a recording is running, so the bar cannot be hidden while the
	 * microphone is in use.
	 */
	public void onCloseRecUI()
	{
		if ( !misRecoderPlay )
		{
			bottom.setVisibility(View.GONE);
			mbRecordUI = false;
		}
	}
	
	public void onCloseClickL(View v)	// Land view is closed.
	{
		onCloseRecUI();
	}

	public void onCloseClickP(View v)	// Portrait view is closed
	{
		onCloseRecUI();
	}
	
	/**
	 * The argument is the current state. STATE_RECORDING ends the recording, and STATE_IDLE_REC
	 * starts a new one.
	 */
	private void procRecord(int nRecordingNow) {

		switch (nRecordingNow) {

		case STATE_RECORDING:

			mbIsRec = true;
			RECODING_STATE = STATE_IDLE_REC;

			// MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for
			// example when it is stopped right after starting. The unusable file is then deleted.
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

			// Tells the page that a recording has been made.
			mWebView.loadUrl("javascript:activeMyRecordingBtnAndAnswerBtn()");

			break;
		case STATE_IDLE_REC:

			// == 파일 이름 생성 ==
			initRecorder();
			// initRecorder leaves mRecorder null when prepare failed. The toast replaces the
			// start, and the state stays idle.
			if (mRecorder == null) {
				Toast.makeText(mMainContext, "녹음을 시작할 수 없습니다.", Toast.LENGTH_LONG).show();
				break;
			}
			mRecorder.start();
			misRecoderPlay = true;

			// Removing pending ticks before restarting keeps mHandlerRec to one 1-second counter.
			mHandlerRec.removeMessages(0);
			mnRecTime = 0;
			mHandlerRec.sendEmptyMessageDelayed(0, 1000);

			// == 녹음 중인 상태
			RECODING_STATE = STATE_RECORDING;

			mSeekBar.setEnabled(false);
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
		}
	}

	
	/**
	 * Names the file with a 14-digit "yyyyMMddHHmmss" timestamp plus ".mp4", so two recordings
	 * started within the same second share one name. It records AMR-NB audio from the microphone
	 * into an MPEG-4 container, and recreates the folder if it is missing.
	 */
	private void initRecorder() {

		// == 파일 이름 생성 ==
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyyMMddHHmmss");
		String szDate = simpledateformat.format(new Date());
		String szFileName = mszVoiceDir + "/" +  szDate + ".mp4";

		mszVoiceFileName = szDate + ".mp4";

		File flVoice = new File(szFileName);

		if (mflVoiceDir.exists() == false) {
			FileUtils.makeDir(mflVoiceDir);
		}


		mRecorder = new MediaRecorder();

		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(flVoice.getAbsolutePath());


		// If prepare fails, the recorder is released and set to null, which procRecord checks for.
		try {
			mRecorder.prepare();
		} catch (IllegalStateException e) {
			mRecorder.release();
			mRecorder = null;

			e.printStackTrace();
		} catch (IOException e) {
			mRecorder.release();
			mRecorder = null;

			e.printStackTrace();
		}
	}

	
	/**
	 * Inserts a row with fixed "Quiz Voice" metadata into the external audio table of MediaStore,
	 * using the recordings folder as the data path.
	 */
	private void registerAudio() {

		ContentValues values = new ContentValues();

		values.put(MediaStore.Audio.Media.TITLE, "Quiz Voice");
		values.put(MediaStore.Audio.Media.ALBUM, "Quiz Voice");
		values.put(MediaStore.Audio.Media.ARTIST, "Quiz Voice");
		values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
		values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		values.put(MediaStore.Audio.Media.DISPLAY_NAME, "Quiz Voice");
		values.put(MediaStore.Audio.Media.DATA, mflVoiceDir.getPath());
		values.put(MediaStore.Audio.Media.SIZE, mflVoiceDir.length());

		Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		getContentResolver().insert(base, values);
	}

	
	/**
	 * Puts the player and the buttons into the target state. Stop ends polling and rewinds the
	 * display, start begins 200 ms polling, and pause holds the position.
	 */
	private void procAudio(int nPlayingNow) {

		switch (nPlayingNow) {
		case STATE_PLAY_STOP:

			// After stop() MediaPlayer must be prepared again before it can start. Every start
			// from the stopped state goes through onPlayClick or onPlayListen, which reset and
			// prepare the player.
			bThread = false;
			mSeekBar.setProgress(0);

			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mtvTimeRun.setText("00:00");
			PLAYING_STATE = STATE_PLAY_STOP;

			btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);

			btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
			btnStop.setEnabled(false);

			if (STATE_USER_INTERFACE == 1
					|| STATE_USER_INTERFACE == 2) {
				// == 녹음 재생중 : 재생 버튼 클릭 or 초기상태 및 녹음 직후
				btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
				btnRecord.setEnabled(true);
			} else {

				btnRecord
						.setBackgroundResource(R.drawable.btn_recording_over);
				btnRecord.setEnabled(false);

			}

			btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
			btnSend.setEnabled(true);

			break;

		// Polling starts 200 ms after start() and keeps running while bThread stays true.
		case STATE_PLAY_ING:

			mPlayer.start();
			bThread = true;
			mHandler.sendEmptyMessageDelayed(0, 200);

			PLAYING_STATE = STATE_PLAY_ING;

			btnPlay.setBackgroundResource(R.drawable.btn_recordingpause_over);

			btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
			btnStop.setEnabled(true);

			btnRecord.setBackgroundResource(R.drawable.btn_recording_over);
			btnRecord.setEnabled(false);

			// == 녹음 재생중
			btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
			btnSend.setEnabled(false);

			break;

		case STATE_PLAY_PAUSE:

			bThread = false;
			mPlayer.pause();

			PLAYING_STATE = STATE_PLAY_PAUSE;

			btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);

			btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
			btnStop.setEnabled(true);

			btnRecord.setBackgroundResource(R.drawable.btn_recording_over);
			btnRecord.setEnabled(false);

			// == 녹음재생 일시정지 상태
			btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
			btnSend.setEnabled(false);

			break;

		}
	}

	
	/**
	 * Seeks to a position in milliseconds. While playing it pauses, seeks, starts again and
	 * restarts polling; while paused it only seeks; when stopped it does nothing.
	 */
	private void doSyncVoice(int nResync) {

		if (mPlayer != null && PLAYING_STATE == STATE_PLAY_ING) {

			mPlayer.pause();
			mPlayer.seekTo(nResync);
			mPlayer.start();

			bThread = true;
			mHandler.sendEmptyMessageDelayed(0, 200);

		} else if (mPlayer != null && PLAYING_STATE == STATE_PLAY_PAUSE) {
			mPlayer.seekTo(nResync);
		}
	}

	
	/**
	 * Only the release of the thumb seeks, so dragging does not send a seek for every change in
	 * progress.
	 */
	private SeekBar.OnSeekBarChangeListener sbChangeListener = new SeekBar.OnSeekBarChangeListener() {

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			mnAudioDurNow = seekBar.getProgress();
			doSyncVoice(mnAudioDurNow);
		}
	};

	
	/**
	 * Ticks once per second while a recording runs and shows the elapsed seconds in the total-time
	 * label, for example 75 ticks show "01:15". When recording ends it stops rescheduling and
	 * resets the count.
	 */
	Handler mHandlerRec = new Handler() {

		public void handleMessage(Message msg) {
			if (mRecorder != null && RECODING_STATE == STATE_RECORDING) {

				if (RECODING_STATE == STATE_RECORDING) {

					mnRecTime++;
					String szTotTime = doCnvtTimeString(mnRecTime);
					mtvTimeTotal.setText(szTotTime);

				}

				mHandlerRec.sendEmptyMessageDelayed(0, 1000);

			} else {
				mnRecTime = 0;
			}
		}
	};

	
	/**
	 * Every 200 ms while bThread is true, copies the player position to the seek bar and the
	 * run-time label. For example 83500 ms becomes 83 s, shown as "01:23". It keeps rescheduling
	 * while bThread is true, even when the player is not playing.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (mPlayer != null) {
			
				if (bThread) {
					
					if (mPlayer.isPlaying()) {
						
						mnAudioDurNow = mPlayer.getCurrentPosition();
				
						mSeekBar.setProgress(mnAudioDurNow);
				
						int nTotalRem = mnAudioDurNow / 1000;
						String szTotalRem = doCnvtTimeString(nTotalRem);
						mtvTimeRun.setText(szTotalRem);
					}
					mHandler.sendEmptyMessageDelayed(0, 200);
				}
			}
		}
	};
	
	
	/**
	 * Converts whole seconds to "mm:ss", or to "hh:mm:ss" from one hour up. For example 3725 gives
	 * 1 hour, 125 s remaining, 2 minutes and 5 s, so "01:02:05". A duration of -1 ms divided by
	 * 1000 gives 0 and shows "00:00".
	 */
	private String doCnvtTimeString(int nTime) {
		
		int nHour = (nTime / 3600);
		int nParSec = (nTime % 3600);
		int nMin = nParSec / 60;
		int nSec = nTime % 60;
		DecimalFormat dFormat = new DecimalFormat("00");
		
		return (nHour > 0) ? dFormat.format(nHour) +":"+dFormat.format(nMin)+":"+dFormat.format(nSec) 
								: dFormat.format(nMin)+":"+dFormat.format(nSec);
	}

	
	/**
	 * The gesture detector sees every touch first. When it reports a handled gesture, such as a
	 * qualifying fling, the event is consumed here and the WebView and buttons never receive it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if (mGestureDetector.onTouchEvent(ev))
			return true;
		return super.dispatchTouchEvent(ev);
	}

	
	// 로딩화면 타이머
	private void loadWebTimer(final int nTimeout, final String szMsg) {

		final CountDownTimer timer;

		timer = new CountDownTimer(nTimeout * 1000, 1000) {

			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				if (isProgress) {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					isProgress = false;
					if (szMsg != null) {
						Toast.makeText(getApplicationContext(), szMsg, Toast.LENGTH_LONG).show();
					}
				}
			}
		}.start();
	}

	// 자막보기 btnShowPopup
	public void btnShowPopupClick(View v) {

		Intent menuPopup = new Intent(this, EduPopView3.class);

		menuPopup.putExtra("url", mszSubFile);
		menuPopup.putExtra("subjCode", mszSubjCode);

		startActivity(menuPopup);
	}


	/**
	 * The right menu is closed before the guide or download screen is opened.
	 */
	public void onGuideSub(View v) {
		
		onHideWidjet(v);
		onGuide(v);
	}
	
	public void onDownloadSub(View v) {
		
		onHideWidjet(v);
		onDownload(v);
	}

	public void btnIndicatorCloseClick() {
	}

	public void btnIndicatorOpenClick() {
	}

}
