/*
 * Runs a full-screen quiz lesson page in a WebView and adds a native voice panel for recording,
 * replaying and uploading the learner's spoken answer. onCreate reads the lesson identifiers from
 * the intent, builds the page URL, binds the landscape or portrait control set, and hands off to
 * doEduHtmlView, which loads the page and registers AndroidBridge. The page then drives the panel
 * through the bridge methods, which post to the main thread. Those methods share the
 * RECODING_STATE, PLAYING_STATE, STATE_USER_INTERFACE, mbIsRec and mbRecordUI flags with the
 * button handlers, procRecord and procAudio. Two Handler loops poll the recorder each second and
 * the player every 200 ms. onConfigurationChanged and onDestroy rebuild or tear down that state.
 */
package com.lorralio.imba;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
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
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EduContView40 extends LorralioActivity
{
	final String _TAG = "EduContView40";
	
	/**
	 * True while the loading dialog is counted as showing; it starts true because doEduHtmlView
	 * shows the dialog right after loadUrl, so the first onPageStarted does not show it a second
	 * time.
	 */
	private boolean isProgress = true;
	String mszMainFile = "";
	boolean recording = false;
	boolean isStop = false;
	Context mMainContext;
	String mszSubjCode = "";
	/**
	 * Object and page numbers from the intent; they are appended to the quiz URL when nChecked_App
	 * is 0 and are the base for prev/next page lookups.
	 */
	int mnObjNo = 1;
	int mnPageNo = 1;
	
	// RECORDING_STATE
	final int STATE_IDLE_REC = 0;
	final int STATE_RECORDING = 1;
	int RECODING_STATE = STATE_IDLE_REC;	// 초기 상태 녹음 상태 아님.
	
	// PLAYING_STATE
	final int STATE_PLAY_STOP = 0;
	final int STATE_PLAY_ING = 1;
	final int STATE_PLAY_PAUSE = 2;
	int PLAYING_STATE = STATE_PLAY_STOP;
	
	// STATE_USER_INTERFACE : 사용자 수행 (녹음, 음성 듣기)
	int STATE_USER_INTERFACE = 0;		// 0: Question Play User Event, 1: answer play event, 2: my record


	public GestureDetector mGestureDetector;

	FrameLayout frameLayout1;

	LinearLayout rightMenu;
	LinearLayout contViewPage;

	FrameLayout top;
	FrameLayout indicator;
	FrameLayout indicatorClosed;

	/**
	 * Points at whichever voice panel, landscape or portrait, matches the current orientation; it
	 * is reassigned on every orientation check, so always go through it rather than flBottomL or
	 * flBottomP directly.
	 */
	FrameLayout bottom;
	FrameLayout flBottomL;
	FrameLayout flBottomP;

	FrameLayout arrow;

	private SeekBar mSeekBar;
	private TextView mtvTimeTotal;
	private TextView mtvTimeRun;
	private TextView mtvPageTotal;
	private TextView mtvPageNow;

	private WebView mWebView;

	// Recorder
	private MediaRecorder mRecorder;
	/**
	 * One player serves both the local recording and the streamed question and answer clips; it is
	 * reset before each new source and released only in onDestroy.
	 */
	private MediaPlayer mPlayer = new MediaPlayer();

	/**
	 * Seconds elapsed in the current recording, counted up by mHandlerRec and shown in
	 * mtvTimeTotal.
	 */
	int mnRecTime = 0;
	/**
	 * Set once a recording has been stopped, cleared when a new one starts; onConfigurationChanged
	 * and listenMyRecording use it to decide whether a finished recording can be played.
	 */
	boolean mbIsRec = false;

	String mszTotalTime = "00:00";

	/**
	 * Scratch folder for recordings, wiped and recreated in onCreate and deleted in onDestroy, so
	 * a recording only lives as long as this screen.
	 */
	private final String mszVoiceDir = LorralioActivity.mLorralioFolder
			+ "/tmpVoice";
	private final File mflVoiceDir = new File(mszVoiceDir);
	/**
	 * Default name until initRecorder replaces it with one built from the lesson fields and login
	 * ID; play and send both read this field to find the file.
	 */
	private String mszVoiceFileName = "1.3gp";

	/**
	 * Duration and position of the loaded clip in milliseconds; the seek bar max and progress use
	 * the same unit, so a thumb position can go straight to seekTo.
	 */
	int mnAudioDur = 100;
	int mnAudioDurNow = 0;

	/**
	 * Gates the 200 ms playback polling in mHandler: each tick re-posts itself only while this
	 * stays true, so stop, pause and onDestroy end the loop by clearing it.
	 */
	private boolean bThread = true;

	/**
	 * True while the page has asked for the voice panel; onConfigurationChanged uses it to re-show
	 * the panel after hiding both orientation variants.
	 */
	private boolean mbRecordUI = false;

	ProgressDialog mProgressDialog;

	boolean misTouch = false;

	// ImageButton
	ImageButton btnViewModeSwap;
	ImageButton btnRecord;
	/**
	 * May be null when the bound layout has no send button, which is why every use is guarded.
	 */
	ImageButton btnSend;
	ImageButton btnPlay;
	ImageButton btnStop;
	ImageButton btnWidjet;


	String mszMainFileValue = "";
	/**
	 * True from MediaRecorder.start until stop; onDestroy only stops the recorder when it is set,
	 * and onCloseRecUI refuses to hide the panel while it is set.
	 */
	boolean misRecoderPlay = false;

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		// Only the guide and download buttons are routed here; the other buttons reach their
		// handlers by other means.
		switch (v.getId())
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
	public void onDestroy()
	{
		// Clearing the flag first lets any pending playback tick exit without touching the player
		// that is released below.
		bThread = false;

		if (mPlayer != null)
		{
			PLAYING_STATE = STATE_PLAY_STOP;
			if (mPlayer.isPlaying())
			{
				mPlayer.stop();
			}
			mPlayer.release();
		}

		if (mRecorder != null)
		{
			// A recorder that was prepared but never started, or already released, is skipped
			// because misRecoderPlay is false for it.
			RECODING_STATE = STATE_IDLE_REC;
			if (misRecoderPlay)
			{
				misRecoderPlay = false;

				mRecorder.stop();
				mRecorder.release();
			}
		}

		// Deleting the folder removes the recording, so nothing recorded here survives after the
		// screen is closed.
		if (mflVoiceDir.exists())
		{
			FileUtils.deleteDir(mflVoiceDir);
		}
		super.onDestroy();

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mMainContext = this;

		findViewById(R.id.btn_guide).setOnClickListener(this);
		findViewById(R.id.btn_downloadMgr).setOnClickListener(this);

		// The voice folder is cleared and recreated on each launch, so a play or send before a new
		// recording finds no file and shows a toast.
		if (mflVoiceDir.exists())
		{
			FileUtils.deleteDir(mflVoiceDir);
		}
		FileUtils.makeDir(mflVoiceDir);

		flBottomL = (FrameLayout) findViewById(R.id.bottom_L);
		flBottomP = (FrameLayout) findViewById(R.id.bottom_P);

		btnWidjet = (ImageButton) findViewById(R.id.btn_widjet);
		// Pressing the widget button sets touchExceptAreaFlag, so the single tap that follows is
		// not also taken as a tap that toggles the toolbar; returning false lets the button still
		// get its click.
		btnWidjet.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
				{
					touchExceptAreaFlag = true;
				}
				return false;
			}
		});

		rightMenu = (LinearLayout) findViewById(R.id.rightMenu);
		top = (FrameLayout) findViewById(R.id.top);
		arrow = (FrameLayout) findViewById(R.id.arrow);

		contViewPage = (LinearLayout) findViewById(R.id.contViewPage);
		contViewPage.setVisibility(View.GONE);

		// 체험 강의에서는 질문, 위젯 버튼을 숨긴다
		if (b_kodLesson)
		{
			ImageButton btnQuestion = (ImageButton) findViewById(R.id.btn_question);
			ImageButton btnWidjetView = (ImageButton) findViewById(R.id.btn_widjet);

			btnQuestion.setVisibility(View.GONE);
			btnWidjetView.setVisibility(View.GONE);
		}

		// Restores the toolbar or the collapsed indicator according to the inherited mbToolbarShow
		// flag.
		if (mbToolbarShow)
		{
			doVisibeToolbar();
		}
		else
		{
			doVisibeIndicator();
		}

		mtvPageTotal = (TextView) findViewById(R.id.tvPageTotal);
		mtvPageNow = (TextView) findViewById(R.id.tvPageNow);

		mWebView = (WebView) findViewById(R.id.wvEduHTML);

		mtvTitle = (TextView) findViewById(R.id.txtTitle);
		mtvIndiTitle = (TextView) findViewById(R.id.txtIndicatorTitle);

		mtvIndiObject = (TextView) findViewById(R.id.txtIndicatorObject);

		mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener()
				{
					@Override
					public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
					{

						// A fling counts only when it is fast horizontally and slow vertically; it
						// then stores whether the toolbar is visible in mbToolbarShow and returns
						// true, which consumes the touch in dispatchTouchEvent.
						if (Math.abs(velocityX) > mnSensorMaxX && Math.abs(velocityY) < mnSensorMaxY)
						{

							if (top.getVisibility() == View.VISIBLE)
							{
								mbToolbarShow = true;
							}
							else
							{
								mbToolbarShow = false;
							}

							return true;
						}

						return false;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e)
					{
						// While the widget-button flag is set the tap does nothing visible; the
						// flag is cleared only when showRightMenu is true. Otherwise a tap closes
						// an open right menu, or else swaps toolbar and indicator.
						if (touchExceptAreaFlag)
						{
							if (showRightMenu)
							{
								touchExceptAreaFlag = false;
							}
						}
						else
						{
							if (rightMenu.getVisibility() == View.VISIBLE)
							{
								onHideWidjet(null);
							}
							else
							{
								doVisibilityUI();
							}
						}
						misTouch = false;
						return super.onSingleTapConfirmed(e);
					}

					@Override
					public boolean onDoubleTap(MotionEvent e)
					{
						return super.onDoubleTap(e);
					}

				}
		);

		// Intent 로 넘어온 Data 처리
		Bundle extras = getIntent().getExtras();
		String jsonItem = "";
		// Missing extras show a toast, call finish() and end onCreate.
		if (extras == null)
		{
			jsonItem = "";
		}
		else
		{
			jsonItem = extras.getString("jsonItem");
		}

		if (extras != null)
		{
			mszSubjCode = extras.getString("subjCode");
			mnObjNo = extras.getInt("objectNo");
			mnPageNo = extras.getInt("pageNo");

			// The returned array holds the total page count at index 0 and the current page at
			// index 1, and both go into the page counter views.
			int[] anPageNo = getCurrentPageNo(mnObjNo, mnPageNo);
			mtvPageTotal.setText("" + anPageNo[0]);

			mtvPageNow.setText("" + anPageNo[1]);

		}
		else
		{
			Toast.makeText(this,
					"과정정보가 없습니다.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		try
		{
			// The main file name comes from the jsonItem extra. A JSONException is only printed,
			// which leaves mszMainFile as an empty string, and any nChecked_App value other than 0
			// or 1 does the same.
			mszMainFileValue = (new JSONObject(jsonItem)).getString("mainFile");
			// Mode 0 adds the object and page numbers as p_oid and p_page query parameters; mode 1
			// uses a different base URL with no parameters.
			if (nChecked_App == 0)
			{
				mszMainFile = mszQuizURL + mszRelativeURL + mszMainFileValue
						+ "&p_oid=" + mnObjNo + "&p_page=" + mnPageNo;
			}
			else if (nChecked_App == 1)
			{
				mszMainFile = mszQuizURLSDS + mszRelativeURL + mszMainFileValue;
			}

			Log.e(_TAG, "[mszMainFile]==========================" + mszMainFile);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		mszObjectName = GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap,
				"manifest\\objects\\object\\objectName", mnObjectCurrent - 1);
		mszTitle = GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap,
				"manifest\\lessonName", 0);

		// SDS 수업이 아닐 때만 학습 목록을 불러온다
		if (nChecked_App != 1)
		{
			// The lesson list task is started 500 ms later through a main-thread Handler, and only
			// when nChecked_App is not 1.
			Handler handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					new JsonAsyncTask_ObjectLessonList().execute();
				}
			};
			handler.sendEmptyMessageDelayed(0, 500);
		}

		// Landscape is taken to mean width greater than height. Titles longer than 20 characters
		// and object names longer than 8 are cut and given "...", so a 25-character title shows
		// its first 20 characters plus "...". Portrait uses limits of 6 and 4.
		if (getWindowManager().getDefaultDisplay().getWidth() > getWindowManager()
				.getDefaultDisplay().getHeight())
		{
			// at Landscape
			String szTitle = mszTitle;
			if (mszTitle.length() > 20)
			{
				szTitle = mszTitle.substring(0, 20) + "...";
			}

			mtvTitle.setText(szTitle);
			mtvIndiTitle.setText(szTitle);

			String szObjectName = mszObjectName;
			if (mszObjectName.length() > 8)
			{
				szObjectName = mszObjectName.substring(0, 8) + "...";
			}

			mtvIndiObject.setText(szObjectName);
		}
		else
		{
			// at Portrate
			String szTitle = mszTitle;
			if (mszTitle.length() > 6)
			{
				szTitle = mszTitle.substring(0, 6) + "...";
			}

			mtvTitle.setText(szTitle);
			mtvIndiTitle.setText(szTitle);

			String szObjectName = mszObjectName;
			if (mszObjectName.length() > 4)
			{
				szObjectName = mszObjectName.substring(0, 4) + "...";
			}

			mtvIndiObject.setText(szObjectName);
		}

		if (getWindowManager().getDefaultDisplay().getWidth() > getWindowManager()
				.getDefaultDisplay().getHeight())
		{
			// at Landscape

			bottom = flBottomL;

			// Both layouts are present, so the fields are bound to the landscape or portrait set,
			// and every later call on btnRecord, mSeekBar and the rest uses that set. The initial
			// state allows only Record: play, stop, send and the seek bar start disabled.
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
			if (btnSend != null)
			{
				btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
				btnSend.setEnabled(false);
			}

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
			// at Portrate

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
			if (btnSend != null)
			{
				btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
				btnSend.setEnabled(false);
			}

			mtvTimeTotal = (TextView) findViewById(R.id.totalTimeP);
			mtvTimeRun = (TextView) findViewById(R.id.currentTimeP);
			mSeekBar = (SeekBar) findViewById(R.id.seekBarP);
			mSeekBar.setOnSeekBarChangeListener(sbChangeListener);
			mSeekBar.setEnabled(false);

			btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapP);
			btnViewModeSwap.setVisibility(View.GONE);
		}


		// Loading the page comes last, after every control the bridge callbacks touch has been
		// bound.
		doEduHtmlView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// On rotation the fields are re-pointed at the other control set and the buttons are
		// repainted from the state flags, because the newly shown set still has its own earlier
		// look.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			String szTemp = "";
			if (mszTitle.length() > 6)
			{
				szTemp = mszTitle.substring(0, 6) + "...";
				mtvTitle.setText(szTemp);
				mtvIndiTitle.setText(szTemp);
			}
			else
			{
				mtvTitle.setText(mszTitle);
				mtvIndiTitle.setText(mszTitle);
			}

			// Both panels are hidden first; only the panel for the new orientation is then shown,
			// and only when mbRecordUI says the page wanted it.
			flBottomL.setVisibility(View.GONE);
			flBottomP.setVisibility(View.GONE);

			bottom = flBottomP;
			if (mbRecordUI)
			{
				bottom.setVisibility(View.VISIBLE);
			}

			btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapP);
			btnViewModeSwap.setVisibility(View.GONE);

			btnRecord = (ImageButton) findViewById(R.id.btnRecordP);
			btnPlay = (ImageButton) findViewById(R.id.btnPlayP);
			btnStop = (ImageButton) findViewById(R.id.btnStopP);
			btnSend = (ImageButton) findViewById(R.id.btnSendP);

			mSeekBar = (SeekBar) findViewById(R.id.seekBarP);
			mSeekBar.setOnSeekBarChangeListener(sbChangeListener);
			mSeekBar.setMax(mnAudioDur);
			// The seek bar accepts drags only once a finished recording exists; otherwise it stays
			// disabled.
			if (mbIsRec)
			{
				mSeekBar.setEnabled(true);
			}
			else
			{
				mSeekBar.setEnabled(false);
			}

			mtvTimeTotal = (TextView) findViewById(R.id.totalTimeP);
			mtvTimeRun = (TextView) findViewById(R.id.currentTimeP);

			if (mbIsRec)
			{
				mSeekBar.setEnabled(true);
				mSeekBar.setProgress(mnAudioDurNow);
				mtvTimeTotal.setText(mszTotalTime);
			}
			else
			{
				mSeekBar.setEnabled(false);
			}

			// The branches are checked in order: nothing recorded and idle, recording in progress,
			// then recorded while playing, stopped or paused. Playback of a question or answer
			// clip with no recording of its own matches none of them and leaves the buttons as
			// they are.
			if (!mbIsRec && RECODING_STATE == STATE_IDLE_REC)
			{
				btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
				btnRecord.setEnabled(true);

				btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
				btnPlay.setEnabled(false);

				btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
				btnStop.setEnabled(false);

				if (btnSend != null)
				{
					btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
					btnSend.setEnabled(false);
				}
			}
			else if (RECODING_STATE == STATE_RECORDING)
			{
				btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
				btnRecord.setEnabled(false);

				btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
				btnPlay.setEnabled(false);

				btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
				btnStop.setEnabled(true);

				if (btnSend != null)
				{
					btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
					btnSend.setEnabled(false);
				}
			}
			else if (mbIsRec && PLAYING_STATE == STATE_PLAY_ING)
			{
				btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
				btnRecord.setEnabled(false);

				btnPlay.setBackgroundResource(R.drawable.btn_recordingpause_over);
				btnPlay.setEnabled(true);

				btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
				btnStop.setEnabled(true);

				if (btnSend != null)
				{
					btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
					btnSend.setEnabled(false);
				}
			}
			else if (mbIsRec && PLAYING_STATE == STATE_PLAY_STOP)
			{
				PLAYING_STATE = STATE_PLAY_STOP;

				btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
				btnRecord.setEnabled(true);

				btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
				btnPlay.setEnabled(true);

				btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
				btnStop.setEnabled(false);

				if (btnSend != null)
				{
					btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
					btnSend.setEnabled(true);
				}
			}
			else if (mbIsRec && PLAYING_STATE == STATE_PLAY_PAUSE)
			{
				btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
				btnRecord.setEnabled(false);

				btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
				btnPlay.setEnabled(true);

				btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
				btnStop.setEnabled(true);

				if (btnSend != null)
				{
					btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
					btnSend.setEnabled(true);
				}
			}
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			String szTemp = "";
			// The landscape side mirrors the portrait side with a 20-character title limit; only
			// the title is re-cut on rotation, not the object name.
			if (mszTitle.length() > 20)
			{
				szTemp = mszTitle.substring(0, 20) + "...";
				mtvTitle.setText(szTemp);
				mtvIndiTitle.setText(szTemp);
			}
			else
			{
				mtvTitle.setText(mszTitle);
				mtvIndiTitle.setText(mszTitle);
			}

			flBottomL.setVisibility(View.GONE);
			flBottomP.setVisibility(View.GONE);

			bottom = flBottomL;
			if (mbRecordUI)
			{
				bottom.setVisibility(View.VISIBLE);
			}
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

			if (mbIsRec)
			{
				mSeekBar.setEnabled(true);
				mSeekBar.setProgress(mnAudioDurNow);
				mtvTimeTotal.setText(mszTotalTime);
			}
			else
			{
				mSeekBar.setEnabled(false);
			}

			if (!mbIsRec && RECODING_STATE == STATE_IDLE_REC)
			{
				btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
				btnRecord.setEnabled(true);

				btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
				btnPlay.setEnabled(false);

				btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
				btnStop.setEnabled(false);

				if (btnSend != null)
				{
					btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
					btnSend.setEnabled(false);
				}
			}
			else if (RECODING_STATE == STATE_RECORDING)
			{
				btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
				btnRecord.setEnabled(false);

				btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
				btnPlay.setEnabled(false);

				btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
				btnStop.setEnabled(true);

				if (btnSend != null)
				{
					btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
					btnSend.setEnabled(false);
				}
			}
			else if (mbIsRec && PLAYING_STATE == STATE_PLAY_ING)
			{
				btnPlay.setBackgroundResource(R.drawable.btn_recordingpause_over);
				btnPlay.setEnabled(true);

				btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
				btnStop.setEnabled(true);

				btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
				btnRecord.setEnabled(false);

				if (btnSend != null)
				{
					btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
					btnSend.setEnabled(false);
				}
			}
			else if (mbIsRec && PLAYING_STATE == STATE_PLAY_STOP)
			{
				PLAYING_STATE = STATE_PLAY_STOP;

				btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
				btnPlay.setEnabled(true);

				btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
				btnStop.setEnabled(false);

				btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
				btnRecord.setEnabled(true);

				if (btnSend != null)
				{
					btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
					btnSend.setEnabled(true);
				}
			}
			else if (mbIsRec && PLAYING_STATE == STATE_PLAY_PAUSE)
			{
				btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
				btnPlay.setEnabled(true);

				btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
				btnStop.setEnabled(true);

				btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
				btnRecord.setEnabled(false);

				if (btnSend != null)
				{
					btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
					btnSend.setEnabled(true);
				}
			}
		}

		// Requests a redraw of the root layout after the controls were swapped.
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_rootview);
		linearLayout.postInvalidate();
	}

	/**
	 * Sets up the WebView and starts the load. The same AndroidBridge class is registered under
	 * two JavaScript names, so the page can call any bridge method through either name.
	 */
	public void doEduHtmlView()
	{

		try
		{
			mWebView.getSettings().setJavaScriptEnabled(true);

			mWebView.addJavascriptInterface(new AndroidBridge(), "callStudyQuiz");
			mWebView.addJavascriptInterface(new AndroidBridge(), "callTouch");
			mWebView.requestFocus();
			mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

			mWebView.loadUrl(mszMainFile);

			// The dialog is cancelable, so the user can dismiss it before the page finishes
			// loading.
			mProgressDialog = ProgressDialog
					.show(EduContView40.this, null, mszMsgLoading, true, true);

			// JavaScript alerts are shown as long toasts and confirmed at once, so page scripts
			// never block waiting for a native dialog.
			mWebView.setWebChromeClient(new WebChromeClient()
			{
				@Override
				public boolean onJsAlert(WebView view, String url,
										 String message, final JsResult result)
				{
					{
						Toast.makeText(mMainContext, message,
								Toast.LENGTH_LONG).show();

						result.confirm();
					}
					return true;
				}
			});
			mWebView.setWebViewClient(new WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					return super.shouldOverrideUrlLoading(view, url);
				}

				@Override
				public void onPageStarted(WebView view, String url,
										  Bitmap favicon)
				{
					super.onPageStarted(view, url, null);

					// The dialog is shown again only for later navigations, after onPageFinished
					// or onReceivedError has cleared isProgress.
					if (!isProgress)
					{
						mProgressDialog.onStart();
						mProgressDialog.show();
						isProgress = true;
					}
				}

				@Override
				public void onPageFinished(WebView view, String url)
				{
					super.onPageFinished(view, url);

					// The dialog is dismissed and the flags cleared only when it is still showing;
					// if the user cancelled it, isProgress stays true and later page starts do not
					// show it again.
					if (isProgress)
					{
						if (mProgressDialog.isShowing())
						{
							mProgressDialog.dismiss();
							isProgress = false;
							m_bPageLoding = false;
						}
					}

				}

				@Override
				public void onReceivedError(WebView v, int errorCode,
											String description, String failingUrl)
				{
					if (isProgress)
					{
						if (mProgressDialog.isShowing())
						{
							mProgressDialog.dismiss();
							isProgress = false;
							m_bPageLoding = false;
						}
					}
				}
			});

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onShowWidjet(View view)
	{
		showWidjet(view, rightMenu, top, arrow, null);
	}

	public void onHideWidjet(View view)
	{
		hideWidjet(view, rightMenu, top, arrow, null);
	}

	public void btnIndicatorCloseClick()
	{

	}

	public void btnIndicatorCloseClick(View view)
	{
		btnIndicatorCloseClick();
	}

	public void btnIndicatorOpenClick()
	{

	}

	public void btnIndicatorOpenClick(View view)
	{
		btnIndicatorOpenClick();
	}

	public void btnShowPopupClick(View view)
	{

	}

	/**
	 * Closes the right menu if it is open, then swaps between toolbar and indicator by checking
	 * whether the top bar is visible.
	 */
	public void doVisibilityUI()
	{
		if (rightMenu.getVisibility() == View.VISIBLE)
		{
			rightMenu.setVisibility(View.GONE);
		}

		if (top.getVisibility() == View.VISIBLE)
		{
			doVisibeIndicator();
		}
		else
		{
			doVisibeToolbar();
		}
	}

	/**
	 * Indicator mode hides the top bar, the arrow and the right menu.
	 */
	public void doVisibeIndicator()
	{
		top.setVisibility(View.GONE);
		arrow.setVisibility(View.GONE);
		rightMenu.setVisibility(View.GONE);
	}

	/**
	 * Toolbar mode shows the top bar and arrow but leaves the right menu as it is.
	 */
	public void doVisibeToolbar()
	{
		top.setVisibility(View.VISIBLE);
		arrow.setVisibility(View.VISIBLE);
	}

	/**
	 * Paging is left to the page script: this asks the page for the previous quiz rather than
	 * changing pages natively.
	 */
	public void onLeftClick()
	{
		moveBeforeQuiz();
	}

	/**
	 * Native paging used from the page bridge. getEduContPage returns the target object and page
	 * for a step of -1; when they equal the current ones, this is taken as the first page. There a
	 * preview session gets a confirmation dialog that ends the preview and closes the screen, and
	 * any other session gets no response.
	 */
	public void onLeftClickTest()
	{
		int[] anCurrentPage = getEduContPage(-1, mnObjNo, mnPageNo);

		int nObjNoCurrent = anCurrentPage[0];
		int nPageNoCurrent = anCurrentPage[1];

		if (mnObjNo == nObjNoCurrent && mnPageNo == nPageNoCurrent)
		{
			{
				if (bPreview_Play)
				{
					String szMessage = "학습 미리보기를 종료합니다.";
					if (b_kodLesson)
					{
						szMessage = "학습을 종료합니다.";
					}

					new AlertDialog.Builder(this)
							.setIcon(R.drawable.alert_dialog_icon)
							.setTitle("알림")
							.setMessage(szMessage)
							.setPositiveButton("확인",
									new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											// In an experience lesson the OK button also clears
											// b_kodLesson and sets b_kodMovieView_end before
											// closing.
											if (b_kodLesson)
											{
												b_kodLesson = false;
												b_kodMovieView_end = true;
											}

											bPreview_Play = false;

											finish();
										}
									}

							).show();
				}


			}

		}
		else
		{
			goEduContView(nObjNoCurrent, nPageNoCurrent);
		}
	}

	/**
	 * Arrow buttons do nothing while getCanGotoPage is false; otherwise the toolbar is remembered
	 * as visible before the page moves.
	 */
	public void onLeftClick(View view)
	{
		if (!getCanGotoPage())
			return;

		mbToolbarShow = true;

		onLeftClick();
	}

	public void onRightClick()
	{
		moveNextQuiz();
	}

	/**
	 * Same as onLeftClickTest for a step of +1; an unchanged result is taken as the last page, and
	 * in preview mode it brings up the completion dialog.
	 */
	public void onRightClickTest()
	{
		int[] anCurrentPage = getEduContPage(1, mnObjNo, mnPageNo);

		int nObjNoCurrent = anCurrentPage[0];
		int nPageNoCurrent = anCurrentPage[1];

		if (mnObjNo == nObjNoCurrent && mnPageNo == nPageNoCurrent)
		{
			{
				if (bPreview_Play)
				{
					String szMessage = "학습 미리보기를 완료하였습니다.";
					if (b_kodLesson)
					{
						szMessage = "학습을 완료하였습니다.";
					}

					new AlertDialog.Builder(this)
							.setIcon(R.drawable.alert_dialog_icon)
							.setTitle("알림")
							.setMessage(szMessage)
							.setPositiveButton("확인",
									new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											if (b_kodLesson)
											{
												b_kodLesson = false;
												b_kodMovieView_end = true;
											}

											bPreview_Play = false;
											finish();
										}
									}

							).show();
				}


			}

		}
		else
		{
			goEduContView(nObjNoCurrent, nPageNoCurrent);
		}

	}

	public void onRightClick(View view)
	{
		if (!getCanGotoPage())
			return;

		mbToolbarShow = true;

		onRightClick();
	}

	/**
	 * Starts a recording only when the voice panel is open and nothing is being recorded. Passing
	 * RECODING_STATE, which must be STATE_IDLE_REC at this point, selects the start branch of
	 * procRecord.
	 */
	public void onRecordClick(View view)
	{
		if (!mbRecordUI || RECODING_STATE != STATE_IDLE_REC)
		{
			return;
		}

		// When the inherited needGetPermission flag is set, microphone permission is requested
		// first and recording starts from the grant callback. On denial the page's recording and
		// answer buttons are re-enabled so the learner is not stuck.
		if (needGetPermission)
		{
			PermissionListener permissionlistener = new PermissionListener()
			{
				@Override
				public void onPermissionGranted()
				{
					procRecord(RECODING_STATE);
				}

				@Override
				public void onPermissionDenied(ArrayList<String> deniedPermissions)
				{
					mWebView.loadUrl("javascript:activeMyRecordingBtnAndAnswerBtn()");
				}

			};

			TedPermission permission = new TedPermission(this);
			permission.setPermissionListener(permissionlistener);
			permission.setPermissions(Manifest.permission.RECORD_AUDIO);
			permission.check();
		}
		else
		{
			procRecord(RECODING_STATE);
		}
	}

	public void onPlayClick(View view)
	{
		onPlayClick();
	}

	/**
	 * The play button is a three-way toggle: stopped loads and starts the local recording, paused
	 * resumes, and playing pauses.
	 */
	public void onPlayClick()
	{
		if (PLAYING_STATE == STATE_PLAY_STOP)
		{
			String szVoiceFile = mszVoiceDir + "/" + mszVoiceFileName;
			File flVoiceFile = new File(szVoiceFile);
			if (!flVoiceFile.exists())
			{
				Toast.makeText(
						mMainContext,
						"먼저 녹음을 하신 후 진행하여 주십시오.",
						Toast.LENGTH_LONG).show();

				return;
			}

			try
			{
				// Clears the prepared listener that onPlayListen may have left, whose callback
				// would otherwise start playback by itself.
				mPlayer.reset();
				mPlayer.setOnPreparedListener(null);
				try
				{
					// If the player is in a state that rejects a new source, it is reset and the
					// source is set once more.
					mPlayer.setDataSource(szVoiceFile);
				}
				catch (IllegalStateException s)
				{
					mPlayer.reset();
					mPlayer.setDataSource(szVoiceFile);
				}

				// prepare() runs synchronously. An IOException from it or from setDataSource falls
				// into the last catch, which shows a message, and PLAYING_STATE stays STATE_PLAY_STOP.
				mPlayer.prepare();

				// After prepare the duration is known, so the seek bar range and total time label
				// are set from it; for example 65000 ms gives a max of 65000 and "01:05".
				mnAudioDur = mPlayer.getDuration();

				mSeekBar.setProgress(0);
				mSeekBar.setMax(mnAudioDur);

				mszTotalTime = doCnvtTimeString(mnAudioDur / 1000);
				mtvTimeTotal.setText(mszTotalTime);

				mtvTimeRun.setText("00:00");

				// Reaching the end runs the same stop path as the stop button and rewinds the
				// stored position.
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp)
					{
						procAudio(STATE_PLAY_STOP);

						mnAudioDurNow = 0;
					}
				});

				procAudio(STATE_PLAY_ING);
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				Toast.makeText(
						mMainContext,
						"녹음 파일을 재생할 수 없습니다.",
						Toast.LENGTH_LONG).show();
			}
		}
		else if( PLAYING_STATE == STATE_PLAY_PAUSE )
		{
			procAudio(STATE_PLAY_ING);
		}
		else
		{
			procAudio(STATE_PLAY_PAUSE);
		}
	}

	/**
	 * Plays a clip from a URL. Any current playback is stopped first, so the UI and polling loop
	 * start from a known state before the player is reset.
	 */
	public void onPlayListen( String szFilePath )
	{
		if (PLAYING_STATE != STATE_PLAY_STOP)
		{
			procAudio(STATE_PLAY_STOP);
		}

		try
		{
			mPlayer.reset();
			try
			{
				mPlayer.setDataSource(szFilePath);
			}
			catch (IllegalStateException s)
			{
				mPlayer.reset();
				mPlayer.setDataSource(szFilePath);
			}

			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					procAudio(STATE_PLAY_STOP);

					mnAudioDurNow = 0;
				}
			});

			// Returning true marks the error as handled, so the player does not also call the
			// completion listener; only the toast is shown.
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra)
				{
					Toast.makeText(
							mMainContext,
							"음성 파일을 재생할 수 없습니다.",
							Toast.LENGTH_LONG).show();
					return true;
				}
			});

			// The clip comes over the network, so it is prepared off the UI thread and starts
			// once ready.
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer mp)
				{
					mnAudioDur = mPlayer.getDuration();

					mSeekBar.setMax(mnAudioDur);

					mszTotalTime = doCnvtTimeString(mnAudioDur / 1000);
					mtvTimeTotal.setText(mszTotalTime);

					mtvTimeRun.setText("00:00");

					procAudio(STATE_PLAY_ING);
				}
			});

			mPlayer.prepareAsync();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(
					mMainContext,
					"음성 파일을 재생할 수 없습니다.",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Stop acts on the recorder first; playback is stopped only when nothing is being recorded.
	 */
	public void onStopClick(View view)
	{
		if (RECODING_STATE == STATE_RECORDING)
		{
			procRecord(STATE_RECORDING);
		}
		else if (PLAYING_STATE != STATE_PLAY_STOP)
		{
			procAudio(STATE_PLAY_STOP);
		}
	}

	/**
	 * Stops playback first, then uploads the current recording. If no file exists at the path
	 * built from mszVoiceFileName, only a toast is shown.
	 */
	public void onSendClick(View view)
	{
		if (PLAYING_STATE != STATE_PLAY_STOP)
		{
			procAudio(STATE_PLAY_STOP);
		}

		Log.e("_TEST", "[40.onSendClick]=====================");

		String szVoiceFile = mszVoiceDir + "/" + mszVoiceFileName;
		File flVoiceFile = new File(szVoiceFile);
		if (!flVoiceFile.exists())
		{
			Toast.makeText(
					mMainContext,
					"먼저 녹음을 하신 후 진행하여 주십시오.",
					Toast.LENGTH_LONG).show();

			return;
		}


		// The module name comes from the parsed lesson manifest. The start date, end date and name
		// come from the last correctRecordAnswer call, so they stay at whatever values the
		// inherited fields held if the page never called it.
		String szModuleName = GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap,
				"manifest\\moduleName", 0);
		new FileUtils.DoProgressFileUpload(this).execute(
				mszQuizUploadUrl,
				mszQuizUploadObj,
				szVoiceFile,
				szModuleName,
				mszQuizUploadStartDate,
				mszQuizUploadEndDate,
				mszQuizUploadName
		);
	}

	/**
	 * The panel cannot be closed while a recording is running, because the recorder would keep
	 * going with no visible stop button.
	 */
	public void onCloseRecUI()
	{
		if (misRecoderPlay) return;

		bottom.setVisibility(View.GONE);
		mbRecordUI = false;
	}

	public void onCloseClickL(View view)
	{
		onCloseRecUI();
	}

	public void onCloseClickP(View view)
	{
		onCloseRecUI();
	}

	/**
	 * Handles both recording transitions; nState is the state being left. Idle starts a recording
	 * and Recording stops it.
	 */
	private void procRecord(int nState)
	{
		switch (nState)
		{
		case STATE_IDLE_REC:
			initRecorder();
			// initRecorder leaves mRecorder null when prepare fails, and then nothing changes: the
			// state stays idle and the buttons keep their look.
			if (mRecorder == null)
			{
				break;
			}
			mRecorder.start();
			misRecoderPlay = true;

			// Any pending timer tick is dropped and the count reset before a fresh one-second tick
			// is posted, so only one timer chain runs.
			mHandlerRec.removeMessages(0);
			mnRecTime = 0;
			mHandlerRec.sendEmptyMessageDelayed(0, 1000);

			RECODING_STATE = STATE_RECORDING;
			mSeekBar.setEnabled(false);

			// The previous recording is treated as gone while a new one runs, so rotation and
			// listenMyRecording will not offer it for playback.
			mbIsRec = false;

			btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
			btnRecord.setEnabled(false);

			btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
			btnPlay.setEnabled(false);

			btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
			btnStop.setEnabled(true);

			if (btnSend != null)
			{
				btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
				btnSend.setEnabled(false);
			}

			// During recording mtvTimeTotal shows the elapsed seconds from mHandlerRec, so both
			// labels start at "00:00".
			mtvTimeTotal.setText("00:00");
			mtvTimeRun.setText("00:00");
			break;

		case STATE_RECORDING:
			mbIsRec = true;
			RECODING_STATE = STATE_IDLE_REC;
			try
			{
				// MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
				// for example when stop follows start almost at once; the partial file is then
				// deleted, so play and send report that no recording exists.
				mRecorder.stop();
			}
			catch (RuntimeException e)
			{
				new File(mszVoiceDir + "/" + mszVoiceFileName).delete();
			}
			mRecorder.release();
			misRecoderPlay = false;

			mSeekBar.setEnabled(true);

			btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
			btnRecord.setEnabled(true);

			btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
			btnPlay.setEnabled(true);

			btnStop.setBackgroundResource( R.drawable.btn_recordingstop_out);
			btnStop.setEnabled(false);

			if (btnSend != null)
			{
				btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
				btnSend.setEnabled(true);
			}

			// Tells the page script that a recording is finished so it can re-enable its own
			// recording and answer buttons.
			mWebView.loadUrl("javascript:activeMyRecordingBtnAndAnswerBtn()");
			break;
		}

	}

	private void initRecorder()
	{
		// The file name joins subject, year, subject sequence, login ID and lesson with
		// underscores and ends in .mp4, so each recording overwrites the previous one for the same
		// lesson and user.
		String szRndFile = getLoginID();

		mszVoiceFileName = mszSubject + "_" + mszYear + "_" + mszSubjSeq + "_"
				+ szRndFile + "_" + mszLesson + ".mp4";

		File flVoiceFile = new File(mszVoiceDir + "/" + mszVoiceFileName);

		Log.e(_TAG, "[initRecorder : flVoiceFile]=======================" + mszVoiceDir + "/" + mszVoiceFileName);

		if (!mflVoiceDir.exists())
		{
			FileUtils.makeDir(mflVoiceDir);
		}

		mRecorder = new MediaRecorder();
		// Audio comes from the microphone and is encoded as AMR narrowband in an MPEG-4 container;
		// the source, format, encoder and output file must be set in this order before prepare.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		mRecorder.setOutputFile(flVoiceFile.getAbsolutePath());

		// If prepare fails the recorder is released and nulled, which procRecord treats as a
		// reason not to start.
		try
		{
			mRecorder.prepare();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
		}
	}

	private void registerAudio()
	{
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.TITLE, "Quiz Voice");
		values.put(MediaStore.Audio.Media.ALBUM, "Quiz Voice");
		values.put(MediaStore.Audio.Media.ARTIST, "Quiz Voice");
		values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
		values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		values.put(MediaStore.Audio.Media.DISPLAY_NAME, "Quiz Voice");
		values.put(MediaStore.Audio.Media.DATA, mflVoiceDir.getPath());
		values.put(MediaStore.Audio.Media.SIZE, mflVoiceDir.length());

		getContentResolver().insert(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * PLAY FLAG
	 */
	private void procAudio(int nState)
	{
		// Central switch for playback state: each case sets the player, PLAYING_STATE, the polling
		// flag and the buttons together, so callers should not change these separately.
		switch (nState)
		{
		case STATE_PLAY_STOP:
			bThread = false;
			mSeekBar.setProgress(0);
			if (mPlayer.isPlaying())
			{
				mPlayer.stop();
			}
			mtvTimeRun.setText("00:00");

			PLAYING_STATE = STATE_PLAY_STOP;

			btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
			btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
			btnStop.setEnabled(false);

			//==== 사용자 수행 상태에 따라 녹음 기능의 사용 유무 제어
			if( STATE_USER_INTERFACE == 1 || STATE_USER_INTERFACE == 2 )
			{
				btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
				btnRecord.setEnabled(true);
			}
			else
			{
				btnRecord.setBackgroundResource(R.drawable.btn_recording_over);
				btnRecord.setEnabled(false);
			}

			//==== 음성 녹음 내용 보내기는 활성화 한다
			if (btnSend != null)
			{
				btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
				btnSend.setEnabled(true);
			}

			break;

		case STATE_PLAY_ING:
			// The first polling tick is posted before start; mHandler keeps re-posting every 200
			// ms while bThread is true.
			bThread = true;
			mHandler.sendEmptyMessageDelayed(0, 200);
			PLAYING_STATE = STATE_PLAY_ING;
			mPlayer.start();

			btnPlay.setBackgroundResource(R.drawable.btn_recordingpause_over);
			btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
			btnStop.setEnabled(true);
			//==== 재생 중에는 녹음 기능 사용 금지
			btnRecord.setBackgroundResource(R.drawable.btn_recording_over);
			btnRecord.setEnabled(false);

			//==== 음성 녹음 내용 보내기 기능은 사용 금지 한다
			if (btnSend != null)
			{
				btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
				btnSend.setEnabled(false);
			}
			break;

		case STATE_PLAY_PAUSE :
			// Clearing bThread ends the polling loop, and resuming through STATE_PLAY_ING starts a
			// new one.
			bThread = false;
			mPlayer.pause();
			PLAYING_STATE = STATE_PLAY_PAUSE;

			btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
			btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
			btnStop.setEnabled(true);
			//==== 일시 정지 중에는 녹음 기능 사용 금지
			btnRecord.setBackgroundResource(R.drawable.btn_recording_over);
			btnRecord.setEnabled(false);

			//==== 음성 녹음 내용 보내기 기능은 사용 금지 한다
			if (btnSend != null)
			{
				btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
				btnSend.setEnabled(false);
			}
			break;
		}
	}

	private void doSyncVoice(int nMovePos)
	{
		if (mPlayer != null && PLAYING_STATE != STATE_PLAY_STOP)
		{
			// Seeking from the bar leaves a playing or paused player running and arms another
			// polling tick; a stopped player is left alone.
			mPlayer.pause();
			mPlayer.seekTo(nMovePos);
			procAudio(STATE_PLAY_ING);
		}

	}

	/**
	 * A seek happens only when the user lifts the thumb. The progress is in milliseconds because
	 * the max is the clip duration, so releasing mid-way through a 65000 ms clip seeks to about
	 * 32500.
	 */
	private SeekBar.OnSeekBarChangeListener sbChangeListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			mnAudioDurNow = seekBar.getProgress();

			doSyncVoice(mnAudioDurNow);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser)
		{

		}
	};

	/**
	 * Turns whole seconds into mm:ss, or hh:mm:ss once an hour is reached; 125 gives "02:05" and
	 * 3725 gives "01:02:05". Negative input is not handled specially.
	 */
	private String doCnvtTimeString(int second)
	{
		int nHour = second / 3600;
		int nMinute = (second % 3600) / 60;
		int nSecond = (second % 3600) % 60;

		DecimalFormat f = new DecimalFormat("00");

		if (nHour > 0)
		{
			return f.format(nHour) + ":" + f.format(nMinute) + ":"
					+ f.format(nSecond);
		}
		else
		{
			return f.format(nMinute) + ":" + f.format(nSecond);
		}
	}

	/**
	 * One-second recording timer: while a recorder exists and the state is recording, it counts a
	 * second, shows it as the total time and re-posts; the first tick after recording ends resets
	 * the counter and stops re-posting.
	 */
	Handler mHandlerRec = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			if (mRecorder != null && RECODING_STATE == STATE_RECORDING)
			{
				if (RECODING_STATE == STATE_RECORDING)
				{
					mnRecTime++;

					String szTempTime = doCnvtTimeString(mnRecTime);

					mtvTimeTotal.setText(szTempTime);
				}

				mHandlerRec.sendEmptyMessageDelayed(0, 1000);
			}
			else
			{
				mnRecTime = 0;
			}
		};
	};

	/**
	 * Playback poller: every 200 ms it copies the player position into mnAudioDurNow, the seek bar
	 * and the running-time label. It re-posts while bThread is true, even when the player is not
	 * currently playing.
	 */
	Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			if (mPlayer != null && bThread)
			{
				if (mPlayer.isPlaying())
				{
					mnAudioDurNow = mPlayer.getCurrentPosition();

					mSeekBar.setProgress(mnAudioDurNow);

					int nSecond = mnAudioDurNow / 1000;

					String szTempTime = doCnvtTimeString(nSecond);

					mtvTimeRun.setText(szTempTime);
				}

				mHandler.sendEmptyMessageDelayed(0, 200);
			}
		};
	};

	private final Handler handler = new Handler();


	/**
	 * callStudyQuiz, callTouch 이름으로 WebView 에 등록되는 JavaScript Interface
	 */
	private class AndroidBridge
	{
		/**
		 * Called by the page when moving to another quiz. It ends any recording in progress, stops
		 * playback, resets the controls of the current orientation to their initial look and hides
		 * the voice panel.
		 */
		@JavascriptInterface
		public void nextQuiz()
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					mtvTimeTotal.setText("00:00");
					mtvTimeRun.setText("00:00");

					if (RECODING_STATE == STATE_RECORDING)
					{
						mbIsRec = true;
						RECODING_STATE = STATE_IDLE_REC;
						// Here the recorder is stopped without the RuntimeException guard that
						// procRecord uses.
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

					// Stopping through procAudio resets the seek bar and labels; the orientation
					// block that follows then sets the buttons back to the record-only state.
					procAudio(STATE_PLAY_STOP);

					if (getWindowManager().getDefaultDisplay().getWidth() > getWindowManager()
							.getDefaultDisplay().getHeight())
					{
						// at Landscape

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
						// at Portrate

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

		/**
		 * Page request to open the panel for a new answer: record is enabled, send is hidden, and
		 * the controls of the current orientation are set to the record-only state.
		 */
		@JavascriptInterface
		public void recordAnswer()
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
					btnRecord.setEnabled(true);

					if (top.getVisibility() == View.VISIBLE)
					{
						doVisibeIndicator();
					}

					bottom.setVisibility(View.VISIBLE);
					mbRecordUI = true;

					if (btnSend != null)
					{
						btnSend.setVisibility(View.INVISIBLE);
					}

					if (getWindowManager().getDefaultDisplay().getWidth() > getWindowManager()
							.getDefaultDisplay().getHeight())
					{
						// at Landscape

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

						// The send field is re-bound only when a send button was bound before, so
						// a layout without one keeps it null.
						if (btnSend != null)
						{
							btnSend = (ImageButton) findViewById(R.id.btnSendL);
							btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
							btnSend.setEnabled(false);
						}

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
						// at Portrate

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

						if (btnSend != null)
						{
							btnSend = (ImageButton) findViewById(R.id.btnSendP);
							btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
							btnSend.setEnabled(false);
						}

						mtvTimeTotal = (TextView) findViewById(R.id.totalTimeP);
						mtvTimeRun = (TextView) findViewById(R.id.currentTimeP);
						mSeekBar = (SeekBar) findViewById(R.id.seekBarP);
						mSeekBar.setOnSeekBarChangeListener(sbChangeListener);
						mSeekBar.setEnabled(false);

						btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapP);
						btnViewModeSwap.setVisibility(View.GONE);
					}
				}
			});
		}

		/**
		 * Stores the upload metadata that onSendClick passes to the upload task, then opens the
		 * panel with play and send disabled and the send button visible, so a recording has to be
		 * made before sending.
		 */
		@JavascriptInterface
		public void correctRecordAnswer(final String szStartDate, final String szEndDate, final String szName)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					mszQuizUploadStartDate = szStartDate;
					mszQuizUploadEndDate = szEndDate;
					mszQuizUploadName = szName;

					if (top.getVisibility() == View.VISIBLE)
					{
						doVisibeIndicator();
					}

					bottom.setVisibility(View.VISIBLE);
					mbRecordUI = true;

					if (btnSend != null)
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

		/**
		 * Plays the learner's own recording (STATE_USER_INTERFACE 2) only when a finished
		 * recording exists and the player is not already playing. From a paused state, onPlayClick
		 * resumes it.
		 */
		@JavascriptInterface
		public void listenMyRecording()
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					STATE_USER_INTERFACE = 2;
					if (top.getVisibility() == View.VISIBLE)
					{
						doVisibeIndicator();
					}

					bottom.setVisibility(View.VISIBLE);
					mbRecordUI = true;

					if (btnSend != null)
					{
						btnSend.setVisibility(View.INVISIBLE);
					}

					// 내 녹음 파일 듣기
					if( mPlayer != null && ! mPlayer.isPlaying() && mbIsRec)
					{
						onPlayClick();
					}
				}
			});
		}

		/**
		 * Question clips set STATE_USER_INTERFACE to 0, which keeps recording disabled after the
		 * clip ends. An empty file name only hides the send button. Unlike listenAnswer this does
		 * not set mbRecordUI, so a rotation hides the panel.
		 */
		@JavascriptInterface
		public void listenQuestion(final String szFileName)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					STATE_USER_INTERFACE = 0;

					if (btnSend != null)
					{
						btnSend.setVisibility(View.INVISIBLE);
					}

					if( szFileName.length() <= 0 ) return;
					if (top.getVisibility() == View.VISIBLE)
					{
						doVisibeIndicator();
					}

					bottom.setVisibility(View.VISIBLE);

					// Web Server 의 Question 음성 파일 듣기
					String szFilePath = "http://" + LorralioApplication.host + mszRelativeURL + mszMainFileValue.replace( ".xml" , "" ) + "/" + szFileName;
					// Example: mszMainFileValue "quiz01.xml" and szFileName "q1.mp3" give
					// "http://" + host + mszRelativeURL + "quiz01/q1.mp3". replace() strips every
					// ".xml" in the name, not only the suffix.
					onPlayListen(szFilePath);
				}
			});
		}

		/**
		 * Answer clips set STATE_USER_INTERFACE to 1, so recording is enabled again when the clip
		 * ends, and the panel is marked as open so it survives rotation.
		 */
		@JavascriptInterface
		public void listenAnswer(final String szFileName)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					STATE_USER_INTERFACE = 1;

					if (btnSend != null)
					{
						btnSend.setVisibility(View.INVISIBLE);
					}

					if( szFileName.length() <= 0 ) return;
					if (top.getVisibility() == View.VISIBLE)
					{
						doVisibeIndicator();
					}

					bottom.setVisibility(View.VISIBLE);
					mbRecordUI = true;

					// Web Server 의 Answer 음성 파일 듣기
					String szFilePath = "http://" + LorralioApplication.host + mszRelativeURL + mszMainFileValue.replace( ".xml" , "" ) + "/" + szFileName;
					onPlayListen(szFilePath);
				}
			});
		}

		/**
		 * The page reports touch start and end; the flag is also cleared after each confirmed
		 * single tap.
		 */
		@JavascriptInterface
		public void touchstart()
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					misTouch = false;
				}
			});
		}

		@JavascriptInterface
		public void touchend()
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					misTouch = true;
				}
			});
		}

		/**
		 * Page-driven paging uses the native boundary-aware versions, whereas the toolbar arrows
		 * ask the page script to move.
		 */
		@JavascriptInterface
		public void onRightClick()
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					onRightClickTest();
				}
			});
		}

		@JavascriptInterface
		public void onLeftClick()
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					onLeftClickTest();
				}
			});
		}

		@JavascriptInterface
		public void moveQuiz()
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					EduContView40.this.moveQuiz();
				}
			});
		}
	};

	/**
	 * Every touch goes to the gesture detector before the views; when it reports the event
	 * handled, as for a qualifying fling, the WebView never receives it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (mGestureDetector.onTouchEvent(ev))
		{
			return true;
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Runs the page's own paging function; with no WebView nothing happens, and any exception is
	 * ignored.
	 */
	public void moveNextQuiz()
	{
		try
		{
			if (mWebView != null)
			{
				mWebView.loadUrl("javascript:moveNextQuiz()");
			}
		}
		catch (Exception e)
		{
		}
	}

	public void moveBeforeQuiz()
	{
		try
		{
			if (mWebView != null)
			{
				mWebView.loadUrl("javascript:movePreviousQuiz()");
			}
		}
		catch (Exception e)
		{
		}
	}

	public void moveQuiz()
	{
		try
		{
			if (mWebView != null)
			{
				mWebView.loadUrl("javascript:moveDirectQuiz()");
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * The right menu is closed before the inherited guide or download screen is opened.
	 */
	public void onGuideSub(View view)
	{
		onHideWidjet(view);
		onGuide(view);
	}

	public void onDownloadSub(View view)
	{
		onHideWidjet(view);
		onDownload(view);
	}
}
