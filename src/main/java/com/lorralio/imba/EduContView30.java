/*
 * Shows one lesson page in a WebView and overlays a voice recording and playback bar that the
 * page's quiz scripts drive. onCreate reads the lesson position and page item from the intent
 * extras, builds the page URL and binds the landscape or portrait bottom bar. It then calls
 * doEduHtmlView, which loads the page and exposes AndroidBridge, whose methods post their work to
 * the main thread to show the bar, stream question audio or reset the recorder. Recording goes
 * through procRecord and initRecorder into a temporary voice directory that is emptied on create
 * and on destroy; playback uses one MediaPlayer driven by procAudio, polled by mHandler every 200
 * ms while bThread is true. RECODING_STATE, PLAYING_STATE, mbIsRec, mbRecordUI and
 * STATE_USER_INTERFACE are shared by all these paths and decide which buttons are enabled,
 * including when onConfigurationChanged rebinds the bar after rotation.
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
import android.view.ViewGroup;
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

public class EduContView30 extends LorralioActivity {

	/**
	 * Log tag used by initRecorder when it logs the output path of a new recording.
	 */
	final String		_TAG						= "EduContView30";

	Context				mMainContext;

	/**
	 * Subject code, object number and page number taken from the intent extras; the last two are
	 * the current position that the left and right navigation compares against.
	 */
	String				mszSubjCode					= "";
	int					mnObjNo						= 1;
	int					mnPageNo					= 1;

	ProgressDialog		mProgressDialog;
	/**
	 * True while the loading dialog is up for the current page load; onReceivedError dismisses the
	 * dialog only when this is still set.
	 */
	private boolean		isProgress					= true;
	private WebView		mWebView;
	private TextView	mtvPageTotal;
	private TextView	mtvPageNow;

	LinearLayout		contViewPage;

	LinearLayout		rightMenu;
	FrameLayout			top;
	FrameLayout			indicator;
	FrameLayout			indicatorClosed;
    FrameLayout         arrow;
	FrameLayout			frameLayout1;

	// //////////////////////////////////////////////////
	// 컨텐츠 보기 수정 시, 변경되어야하는 부분
	// //////////////////////////////////////////////////
	String				mszMainFile					= "";

	boolean				recording					= false;
	boolean				isStop						= false;

	/**
	 * Fed from dispatchTouchEvent, so every touch on the window passes through it before the views
	 * see the event.
	 */
	public GestureDetector mGestureDetector;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Handles only the guide and download buttons registered in onCreate; clicks from any other
	 * view fall through and do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_guide : {
				onGuideSub(v);
				break;
			}
			case R.id.btn_downloadMgr : {
				onDownloadSub(v);
				break;
			}
			default :
				break;
		}
	}

	/**
	 * Teardown order matters: polling is stopped first, then the player and recorder are released,
	 * then temporary files, the dialog and the WebView are cleaned up before the superclass runs.
	 */
	@Override
	public void onDestroy() {

		// Clearing the flag makes the next mHandler tick return without reposting, so the playback
		// poll ends and never touches the released player.
		bThread = false;
		if (mPlayer != null) {
			PLAYING_STATE = STATE_PLAY_STOP;
			if (mPlayer.isPlaying())
				mPlayer.stop();
			mPlayer.release();
		}
		if (mRecorder != null) {
			RECODING_STATE = STATE_IDLE_REC;
			// misRecoderPlay is true only between mRecorder.start() and stop(), so stop() is
			// called only on a recorder that is running; MediaRecorder throws if stopped before it
			// started.
			if (misRecoderPlay) {
				misRecoderPlay = false;
				mRecorder.stop();
				mRecorder.release();
			}
		}

		// Removes the session's recordings so nothing from this lesson is left in the temporary
		// voice directory.
		if (mflVoiceDir.exists())
			FileUtils.deleteDir(mflVoiceDir);

		// The dialog is dismissed before the activity is destroyed so its window is not left
		// attached to a finished activity.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		// mWebView is nulled after destroy, which is why onPause checks it for null.
		mWebView.destroy();
		mWebView = null;
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		// Undoes onPause; resumeTimers restarts the JavaScript timers that pauseTimers stopped,
		// which affect every WebView in the process.
		mWebView.onResume();
		mWebView.resumeTimers();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Asks the page to reload before pausing, so when the user comes back the page is loaded
		// afresh and onPageStarted may show the loading dialog again.
		if (mWebView != null) {
			mWebView.reload();
			mWebView.pauseTimers();
			mWebView.onPause();

		}

		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The steps run in a fixed order: views are looked up, chrome visibility is set, extras
		// are read, the page URL and titles are built, the bottom bar is bound, and only then is
		// the page loaded, because the bridge methods use the bar fields.
		super.onCreate(savedInstanceState);

		mMainContext = this;

		// Widens the window to fill the screen in both directions.
		getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;

		findViewById(R.id.btn_guide).setOnClickListener(this);
		findViewById(R.id.btn_downloadMgr).setOnClickListener(this);

		// Deleting and recreating the directory starts each visit with it empty, so onPlayClick's
		// file-exists check cannot pick up a recording left from an earlier visit.
		if (mflVoiceDir.exists()) {
			FileUtils.deleteDir(mflVoiceDir);
		}
		FileUtils.makeDir(mflVoiceDir);

		// 가로 하단 바
		flBottomL = (FrameLayout) findViewById(R.id.bottom_L);
		// 세로 하단 바
		flBottomP = (FrameLayout) findViewById(R.id.bottom_P);

		btnWidjet = (ImageButton) findViewById(R.id.btn_widjet);
		// Marks a touch that began on the widjet button and returns false so the button still gets
		// its click; the gesture detector's single-tap handler reads the flag and skips the
		// toolbar toggle for that tap.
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

		contViewPage = (LinearLayout) findViewById(R.id.contViewPage);
		// The page-number panel starts hidden.
		contViewPage.setVisibility(View.GONE);

		// 학습버튼제어
		if (b_kodLesson) {
			// When b_kodLesson is set, the question and widjet buttons are removed from the
			// layout.
			ImageButton btn_question = (ImageButton) findViewById(R.id.btn_question);
			ImageButton btn_widjet = (ImageButton) findViewById(R.id.btn_widjet);
			btn_question.setVisibility(View.GONE);
			btn_widjet.setVisibility(View.GONE);
		}

		// mbToolbarShow picks the initial chrome; the navigation click handlers set it to true
		// before moving, so the next page opens with the toolbar shown.
		if (mbToolbarShow)
			doVisibeToolbar();
		else
			doVisibeIndicator();

		mtvPageTotal = (TextView) findViewById(R.id.tvPageTotal);
		mtvPageNow = (TextView) findViewById(R.id.tvPageNow);
		mWebView = (WebView) findViewById(R.id.wvEduHTML);

		mtvTitle = (TextView) findViewById(R.id.txtTitle);
		mtvIndiTitle = (TextView) findViewById(R.id.txtIndicatorTitle);
		mtvIndiObject = (TextView) findViewById(R.id.txtIndicatorObject);

		// A confirmed single tap (one that is not part of a double tap) toggles the chrome. A tap
		// that began on the widjet button only clears its marker, and only when showRightMenu is
		// set. Any other tap closes the right menu if it is open, and otherwise swaps between
		// toolbar and indicator.
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (touchExceptAreaFlag) {
					if (showRightMenu){
						touchExceptAreaFlag = false;
					}
				} else {
					if (rightMenu.getVisibility() == View.VISIBLE) {
						onHideWidjet(null);
					} else {
						doVisibilityUI();
					}
				}

				return super.onSingleTapConfirmed(e);
			}
			
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				
				return super.onDoubleTap(e);
			}
		});

		// The JSON item holding the page's main file name comes from the extras; it stays empty
		// when there are no extras, but that case finishes the activity just below.
		String szJsonItem = "";
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null)
			szJsonItem = "";
		else
			szJsonItem = bundle.getString("jsonItem");

		if (bundle != null) {
			mszSubjCode = bundle.getString("subjCode");
			mnObjNo = bundle.getInt("objectNo");
			mnPageNo = bundle.getInt("pageNo");

			// getCurrentPageNo returns two numbers: element 0 goes to the total label and element
			// 1 to the current-page label.
			int[] devPageNo = getCurrentPageNo(mnObjNo, mnPageNo);
			mtvPageTotal.setText("" + devPageNo[0]);
			mtvPageNow.setText("" + devPageNo[1]);
		}
		else {
			// Without extras there is no lesson to show: a toast is shown, the activity finishes,
			// and the return keeps the rest of setup from running on missing data.
			Toast.makeText(this, "과정정보가 없습니다.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		try {
			JSONObject jObject = new JSONObject(szJsonItem);

			String szMainFile = jObject.getString("mainFile");

			if (mszMainFileType.equals("template")) {
				if (!mszRelativeURL.contains("http://")) {
					mszMainFile = mszTemplateURL + mszRelativeURL + szMainFile;
				}
				else {
					mszMainFile = mszTemplateURLSDS + mszRelativeURL + szMainFile;
				}
			}
			else {
				if (!mszRelativeURL.contains("http://")) {
					if (bCheck_Cms) {
						mszMainFile = "http://" + LorralioApplication.host_Cms + mszRelativeURL + szMainFile;
					}
					else {
						mszMainFile = "http://" + LorralioApplication.host + mszRelativeURL + szMainFile;
					}
				}
				else {
					mszMainFile = mszRelativeURL + szMainFile;
				}
			}

		} catch (JSONException e) {
			// On a malformed item or a missing mainFile key, mszMainFile keeps its previous value
			// and that is what doEduHtmlView loads.
			e.printStackTrace();
		}

		// The object name is read at index mnObjectCurrent - 1 of the manifest's object list, and
		// the lesson name at index 0.
		String szObjName = GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap, "manifest\\objects\\object\\objectName", mnObjectCurrent - 1);
		String szObjSubjName = GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap, "manifest\\lessonName", 0);

		// Untrimmed names are kept so onConfigurationChanged can trim them again for the new
		// orientation.
		mszObjectName = szObjName;
		mszTitle = szObjSubjName;

		// Unless nChecked_App is 1, the lesson-list task starts 500 ms later from a main-thread
		// Handler, after the rest of onCreate has run.
		if (nChecked_App != 1) {
			Handler inHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					new JsonAsyncTask_ObjectLessonList().execute();
				}
			};
			inHandler.sendEmptyMessageDelayed(0, 500);
		}

		String szSubjName;
		String szObjectName;
		// A display wider than tall counts as landscape. Landscape allows 20 characters of lesson
		// name and 8 of object name; portrait allows 6 and 4. For example, a 25-character lesson
		// name in landscape shows its first 20 characters plus "...".
		if (getWindowManager().getDefaultDisplay().getWidth() > getWindowManager().getDefaultDisplay().getHeight()) {
			if (szObjSubjName.length() > 20) {
				szSubjName = szObjSubjName.substring(0, 20) + "...";
			}
			else {
				szSubjName = szObjSubjName;
			}
			mtvTitle.setText(szSubjName);
			mtvIndiTitle.setText(szSubjName);

			if (szObjName.length() > 8)
				szObjectName = szObjName.substring(0, 8) + "...";
			else
				szObjectName = szObjName;
			mtvIndiObject.setText(szObjectName);
		}
		else {
			if (szObjSubjName.length() > 6) {
				szSubjName = szObjSubjName.substring(0, 6) + "...";
			}
			else {
				szSubjName = szObjSubjName;
			}
			mtvTitle.setText(szSubjName);
			mtvIndiTitle.setText(szSubjName);

			if (szObjName.length() > 4)
				szObjectName = szObjName.substring(0, 4) + "...";
			else
				szObjectName = szObjName;
			mtvIndiObject.setText(szObjectName);
		}

		// Binds the shared bar fields to the landscape or portrait views and puts them in the idle
		// state: record enabled, while play, stop and the seek bar stay disabled until a recording
		// exists.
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
			// The listener has to be attached on each binding because each orientation's bar has
			// its own SeekBar view.
			mSeekBar.setOnSeekBarChangeListener(sbChangeListener);
			mSeekBar.setEnabled(false);
			btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapL);
			btnViewModeSwap.setVisibility(View.GONE);

		}
		else {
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

		// Loads the page last, once mszMainFile is built and the bar fields the bridge uses are
		// bound.
		doEduHtmlView();
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After rotation, the bar fields are rebound to the new orientation's views and the
        // buttons are restored from the shared state fields rather than reset, so a recording or
        // playback in progress keeps matching controls.
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            String szSubjName;
            // Portrait allows 6 characters of lesson name, the same limit onCreate uses.
            if (mszTitle.length() > 6) szSubjName = mszTitle.substring(0, 6) + "...";
            else szSubjName = mszTitle;

            mtvTitle.setText(szSubjName);
            mtvIndiTitle.setText(szSubjName);

            // flBottomL, flBottomP 둘 다 보이는 경우가 있다.
            // 이를 사전에 방지하고자 모두 보이지않게 처리하고 현재상태를 가져온다.
            flBottomL.setVisibility(View.GONE);
            flBottomP.setVisibility(View.GONE);
            // bottom must point at the visible bar, because the bridge methods and onCloseRecUI
            // show and hide whatever bottom refers to.
            bottom = flBottomP;

            // The bar is shown again only if a bridge call had opened it (mbRecordUI); otherwise
            // both bars stay hidden.
            if (mbRecordUI) bottom.setVisibility(View.VISIBLE);

            btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapP);
            btnViewModeSwap.setVisibility(View.GONE);

            btnRecord = (ImageButton) findViewById(R.id.btnRecordP);
            btnPlay = (ImageButton) findViewById(R.id.btnPlayP);
            btnStop = (ImageButton) findViewById(R.id.btnStopP);

            mSeekBar = (SeekBar) findViewById(R.id.seekBarP);
            mSeekBar.setOnSeekBarChangeListener(sbChangeListener);

            // The seek bar is usable only once a finished recording exists; its position and the
            // total-time label are restored from mnAudioDurNow and mszTotalTime.
            if (mbIsRec) {
                mSeekBar.setEnabled(true);
            }
            else {
                mSeekBar.setEnabled(false);
            }
            mtvTimeTotal = (TextView) findViewById(R.id.totalTimeP);
            mtvTimeRun = (TextView) findViewById(R.id.currentTimeP);
            if (mbIsRec) {
                mSeekBar.setEnabled(true);
                mSeekBar.setProgress(mnAudioDurNow);
                mtvTimeTotal.setText(mszTotalTime);
            }
            else {
                mSeekBar.setEnabled(false);
            }

            // Button states by case: idle with no recording allows record only; recording allows
            // stop only; playing shows pause plus stop; stopped with a recording allows record and
            // play; paused allows play and stop. The recording branch needs no mbIsRec test
            // because procRecord clears mbIsRec when recording starts.
            if (!mbIsRec && RECODING_STATE == STATE_IDLE_REC) {
                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(true);

                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
                btnPlay.setEnabled(false);

                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
                btnStop.setEnabled(false);

            }
            else if (RECODING_STATE == STATE_RECORDING) {

                btnRecord.setBackgroundResource(
                        R.drawable.btn_recording_start);
                btnRecord.setEnabled(false);

                btnPlay.setBackgroundResource(
                        R.drawable.btn_recordingplay_out);
                btnPlay.setEnabled(false);

                btnStop.setBackgroundResource(
                        R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);

            }
            else if (mbIsRec && PLAYING_STATE == STATE_PLAY_ING) {

                btnRecord.setBackgroundResource(
                        R.drawable.btn_recording_start);
                btnRecord.setEnabled(false);

                btnPlay.setBackgroundResource(
                        R.drawable.btn_recordingpause_over);
                btnPlay.setEnabled(true);

                btnStop.setBackgroundResource(
                        R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);

            }
            else if (mbIsRec && PLAYING_STATE == STATE_PLAY_STOP) {
                PLAYING_STATE = STATE_PLAY_STOP;

                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(true);

                btnPlay.setBackgroundResource(
                        R.drawable.btn_recordingplay_over);
                btnPlay.setEnabled(true);

                btnStop.setBackgroundResource(
                        R.drawable.btn_recordingstop_out);
                btnStop.setEnabled(false);
            }
            else if (mbIsRec && PLAYING_STATE == STATE_PLAY_PAUSE) {

                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(false);

                btnPlay.setBackgroundResource(
                        R.drawable.btn_recordingplay_over);
                btnPlay.setEnabled(true);

                btnStop.setBackgroundResource(
                        R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);
            }
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            String szSubjName;
            // Landscape allows 20 characters of lesson name, the same limit onCreate uses.
            if (mszTitle.length() > 20) szSubjName = mszTitle.substring(0, 20) + "...";
            else szSubjName = mszTitle;

            mtvTitle.setText(szSubjName);
            mtvIndiTitle.setText(szSubjName);

            // flBottomL, flBottomP 둘 다 보이는 경우가 있다.
            // 이를 사전에 방지하고자 모두 보이지않게 처리하고 현재상태를 가져온다.
            flBottomL.setVisibility(View.GONE);
            flBottomP.setVisibility(View.GONE);
            bottom = flBottomL;

            if (mbRecordUI) bottom.setVisibility(View.VISIBLE);

            btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapL);
            btnViewModeSwap.setVisibility(View.GONE);

            btnRecord = (ImageButton) findViewById(R.id.btnRecordL);
            btnPlay = (ImageButton) findViewById(R.id.btnPlayL);
            btnStop = (ImageButton) findViewById(R.id.btnStopL);

            mSeekBar = (SeekBar) findViewById(R.id.seekBarL);
            mSeekBar.setOnSeekBarChangeListener(sbChangeListener);

            mtvTimeTotal = (TextView) findViewById(R.id.totalTimeL);
            mtvTimeRun = (TextView) findViewById(R.id.currentTimeL);
            if (mbIsRec) {
                mSeekBar.setEnabled(true);
                mSeekBar.setProgress(mnAudioDurNow);
                mtvTimeTotal.setText(mszTotalTime);
            }
            else {
                mSeekBar.setEnabled(false);
            }

            // Uses the same state cases as the portrait branch, applied to the landscape buttons.
            if (!mbIsRec && RECODING_STATE == STATE_IDLE_REC) {
                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(true);

                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
                btnPlay.setEnabled(false);

                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
                btnStop.setEnabled(false);

            }
            else if (RECODING_STATE == STATE_RECORDING) {

                btnRecord.setBackgroundResource(
                        R.drawable.btn_recording_start);
                btnRecord.setEnabled(false);

                btnPlay.setBackgroundResource(
                        R.drawable.btn_recordingplay_out);
                btnPlay.setEnabled(false);

                btnStop.setBackgroundResource(
                        R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);

            }
            else if (mbIsRec && PLAYING_STATE == STATE_PLAY_ING) {
                btnPlay.setBackgroundResource(
                        R.drawable.btn_recordingpause_over);
                btnStop.setBackgroundResource(
                        R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);

                btnRecord.setBackgroundResource(
                        R.drawable.btn_recording_start);
                btnRecord.setEnabled(false);

            }
            else if (mbIsRec && PLAYING_STATE == STATE_PLAY_STOP) {
                PLAYING_STATE = STATE_PLAY_STOP;
                btnPlay.setBackgroundResource(
                        R.drawable.btn_recordingplay_over);
                btnStop.setBackgroundResource(
                        R.drawable.btn_recordingstop_out);
                btnStop.setEnabled(false);

                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(true);

            }
            else if (mbIsRec && PLAYING_STATE == STATE_PLAY_PAUSE) {

                btnPlay.setBackgroundResource(
                        R.drawable.btn_recordingplay_over);
                btnStop.setBackgroundResource(
                        R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);

                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(false);

            }
        }

        // Asks the root layout to redraw once visibility and backgrounds have changed.
        LinearLayout rootView = (LinearLayout) findViewById(R.id.layout_rootview);
        rootView.postInvalidate();
    }

    public void doEduHtmlView() {

		try {
            // JavaScript must be on, both for the lesson page itself and for it to reach the
            // bridge objects.
            mWebView.getSettings().setJavaScriptEnabled(true);

            // Each name gets its own AndroidBridge instance with the same methods, so page scripts
            // can use either name. Bridge methods run on a WebView background thread, which is why
            // every one of them posts its work to the main-thread handler.
            mWebView.addJavascriptInterface(new AndroidBridge(), "callStudyQuiz");
            mWebView.addJavascriptInterface(new AndroidBridge(), "callTouch");
			mWebView.dispatchWindowVisibilityChanged(View.GONE);

			mWebView.requestFocus();
			mWebView.setFocusable(true);
			mWebView.setFocusableInTouchMode(true);

			// On press and release the WebView takes focus if it lacks it, so page inputs receive
			// key events; returning false leaves the touch for the WebView to handle normally.
			mWebView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN :
						case MotionEvent.ACTION_UP :
							Log.e("dagian", v.toString());
							if (!v.hasFocus()) {
								v.requestFocus();
							}
							break;
					}
					return false;
				}
			});
			mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

			// Loading is asynchronous, and its callbacks arrive later on the main thread, so the
			// dialog and clients set up below are in place before they are needed.
			mWebView.loadUrl(mszMainFile);

			// Shows an indeterminate, cancelable loading dialog with no title; the WebViewClient
			// below dismisses it when the page finishes or fails.
			mProgressDialog = ProgressDialog.show(EduContView30.this, null, mszMsgLoading, true, true);

			mWebView.setWebChromeClient(new WebChromeClient() {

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
					// A new load, such as the reload in onPause, shows the dialog again only if it
					// is not already visible, and marks isProgress.
					super.onPageStarted(view, url, null);
					if (mProgressDialog != null && !mProgressDialog.isShowing()) {
						mProgressDialog.onStart();
						mProgressDialog.show();
						isProgress = true;
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Hides the dialog and clears the loading flags once the page has loaded.
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
						isProgress = false;
						m_bPageLoding = false;
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// On a load error the dialog is dismissed only if this load had shown it, so
					// the screen is not left behind a spinner.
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

	public void onShowWidjet(View v) {
		// The show and hide helpers are given the right menu, top bar and arrow of this layout,
		// with null as the last argument.
		showWidjet(v, rightMenu, top, arrow, null);
	}

	public void onHideWidjet(View v) {
		hideWidjet(v, rightMenu, top, arrow, null);
	}

	public void btnShowPopupClick(View v) {
	}

	/**
	 * Forwards to the no-argument overload, whose body is empty, so the click has no effect; the
	 * same holds for the open variant below.
	 */
	public void btnIndicatorCloseClick(View v) {
		btnIndicatorCloseClick();
	}

	public void btnIndicatorCloseClick() {

	}

	public void btnIndicatorOpenClick(View v) {
		btnIndicatorOpenClick();
	}

	public void btnIndicatorOpenClick() {

	}

	// WebView화면에서 상단, 우측메뉴를 보이게도 감추게도
	public void doVisibilityUI() {

		// The right menu always closes first; after that, a visible top bar switches to indicator
		// mode and a hidden one brings the toolbar back.
		if (rightMenu.getVisibility() == View.VISIBLE) rightMenu.setVisibility(View.GONE);

		if (top.getVisibility() == View.VISIBLE) doVisibeIndicator();
		else doVisibeToolbar();

	}

	public void doVisibeIndicator() {

		// Indicator mode hides the top bar, the arrow and the right menu together.
		top.setVisibility(View.GONE);
		arrow.setVisibility(View.GONE);
		rightMenu.setVisibility(View.GONE);

	}

	public void doVisibeToolbar() {

		// Shows the top bar and arrow but leaves the right menu as it was.
		top.setVisibility(View.VISIBLE);
		arrow.setVisibility(View.VISIBLE);

	}

	public void onLeftClick() {
		// getEduContPage with -1 gives the previous object and page. An unchanged pair means there
		// is no earlier page, and then only preview mode reacts, by offering to end; for example,
		// if the result for object 1, page 1 is still {1, 1}, nothing is loaded.
		int[] nNext = getEduContPage(-1, mnObjNo, mnPageNo);
		int nNextObjNo = nNext[0];
		int nNextPageNo = nNext[1];
		if (mnObjNo == nNextObjNo && mnPageNo == nNextPageNo) {
			if (bPreview_Play) {
				String message = "학습 미리보기를 종료합니다.";
				if (b_kodLesson) message = "학습을 종료합니다.";
				// Confirming clears the preview flag; for b_kodLesson it also clears that flag and
				// sets b_kodMovieView_end, then finishes the activity.
				new AlertDialog.Builder(EduContView30.this).setIcon(R.drawable.alert_dialog_icon).setTitle("알림").setMessage(message).setPositiveButton("확인", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (b_kodLesson) {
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
		goEduContView(nNextObjNo, nNextPageNo);
	}

	public void onLeftClickTest() {
		// Runs the same steps as onLeftClick(), with the same first-page check and the same
		// dialog.
		int[] nNext = getEduContPage(-1, mnObjNo, mnPageNo);
		int nNextObjNo = nNext[0];
		int nNextPageNo = nNext[1];

		if (mnObjNo == nNextObjNo && mnPageNo == nNextPageNo) {
			if (bPreview_Play) {
				String message = "학습 미리보기를 종료합니다.";
				if (b_kodLesson) {
					message = "학습을 종료합니다.";
				}
				new AlertDialog.Builder(EduContView30.this).setIcon(R.drawable.alert_dialog_icon).setTitle("알림").setMessage(message).setPositiveButton("확인", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (b_kodLesson) {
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
		goEduContView(nNextObjNo, nNextPageNo);
	}

	public void onLeftClick(View view) {
		// Navigation is ignored while getCanGotoPage() refuses it; otherwise the next page is
		// flagged to open with the toolbar.
		if (!getCanGotoPage()) return;

		mbToolbarShow = true;
		onLeftClick();
	}

	public void onRightClick() {

		// Moves one page forward; an unchanged result means the last page, and preview mode then
		// shows a completion dialog instead of navigating.
		int[] nNext = getEduContPage(1, mnObjNo, mnPageNo);
		int nNextObjNo = nNext[0];
		int nNextPageNo = nNext[1];

		if (mnObjNo == nNextObjNo && mnPageNo == nNextPageNo) {
			if (bPreview_Play) {
				String message = "학습 미리보기를 완료하였습니다.";
				if (b_kodLesson) {
					message = "학습을 완료하였습니다.";
				}

				new AlertDialog.Builder(EduContView30.this).setIcon(R.drawable.alert_dialog_icon).setTitle("알림").setMessage(message).setPositiveButton("확인", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (b_kodLesson) {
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

		goEduContView(nNextObjNo, nNextPageNo);
	}

	public void onRightClick(View view) {
		if (!getCanGotoPage()) return;

		mbToolbarShow = true;
		onRightClick();
	}

	public void onRecordClick(View view) {

		// Ignored unless the bridge has opened the record bar. Only the idle state acts here:
		// while a recording runs, pressing record does nothing, and the stop button ends the
		// recording.
		if (!mbRecordUI) return;

		switch (RECODING_STATE) {
			case STATE_IDLE_REC : // 반복사용을 위함, anonymous class 를 이용
			{
				// When a runtime permission is needed, the microphone permission is requested
				// first. Granting starts recording, using the recording state as it is at grant
				// time; denial calls the page's activeMyRecordingBtnAndAnswerBtn() so the page
				// restores its own buttons.
				if (LorralioActivity.needGetPermission) {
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

					TedPermission tedPermission = new TedPermission(this);
					tedPermission.setPermissionListener(permissionlistener);
					tedPermission.setPermissions(Manifest.permission.RECORD_AUDIO);
					tedPermission.check();
				}
				else procRecord(RECODING_STATE);

				break;
			}
		}

	}

	public void onPlayClick(View view) {
		onPlayClick();

	}

	public void onPlayClick() {
		// Three-way toggle: from stopped, the recording file is loaded and played; from paused,
		// playback resumes; while playing, it pauses.
		if (PLAYING_STATE == STATE_PLAY_STOP) {

			// mszVoiceFileName is replaced by initRecorder on each new recording, so this path
			// points at the latest recording.
			String szURL = mszVoiceDir + "/" + mszVoiceFileName;

			File mediaFile = new File(szURL);
			// With no recording on disk, the user gets a toast and the player is not touched.
			if (mediaFile == null || (mediaFile.exists() == false)) {
				Toast.makeText(mMainContext, "먼저 녹음을 하신 후 진행하여 주십시오.", Toast.LENGTH_LONG).show();
				return;
			}

			try {
				// MediaPlayer accepts a data source only after reset. The prepared listener is
				// cleared so one left by onPlayListen cannot start this file a second time, and
				// the inner catch retries once after another reset.
				mPlayer.reset();
				mPlayer.setOnPreparedListener(null);

				try {
					mPlayer.setDataSource(szURL);
				} catch (IllegalStateException iee) {
					mPlayer.reset();
					mPlayer.setDataSource(szURL);
				}

				// A synchronous prepare is used here because the source is a local file.
				mPlayer.prepare();

				// Duration is in milliseconds and sets the seek bar range directly; the label uses
				// whole seconds, so 83,500 ms becomes 83 s and shows "01:23".
				mnAudioDur = mPlayer.getDuration();
				mSeekBar.setProgress(0);
				mSeekBar.setMax(mnAudioDur);
				mszTotalTime = doCnvtTimeString(mnAudioDur / 1000);
				mtvTimeTotal.setText(mszTotalTime);

				mtvTimeRun.setText("00:00");

				// When the file ends, playback returns to the stopped state and the saved position
				// is zeroed, so a rotation then restores the seek bar at the start.
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						procAudio(STATE_PLAY_STOP);

						// 음성파일재생완료
						mnAudioDurNow = 0;
					}

				});

				// Playback is started through procAudio so the button states and the position poll
				// change along with it.
				procAudio(STATE_PLAY_ING);

			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mMainContext, "음성을 재생할 수 없습니다.", Toast.LENGTH_LONG).show();
			}
		}
		else if (PLAYING_STATE == STATE_PLAY_PAUSE) {
			procAudio(STATE_PLAY_ING);
		}
		else {
			procAudio(STATE_PLAY_PAUSE);
		}

	}

	public void onPlayListen(String szURL) {

		// Stops any playback already running before the player is reset for the new URL.
		if (PLAYING_STATE != STATE_PLAY_STOP) { // 만에 하나 재생중일 시를 위한 초기화를 함
			procAudio(STATE_PLAY_STOP);
		}

		try {
			mPlayer.reset();

			try {
				mPlayer.setDataSource(szURL);
			} catch (IllegalStateException iee) {
				mPlayer.reset();
				mPlayer.setDataSource(szURL);
			}
			// The source is a network URL, so prepareAsync keeps the main thread free and playback
			// begins in onPrepared. The listener removes itself so a later synchronous prepare in
			// onPlayClick does not trigger it again.
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.setOnPreparedListener(null);
					mnAudioDur = mp.getDuration();
					mSeekBar.setMax(mnAudioDur);
					mszTotalTime = doCnvtTimeString(mnAudioDur / 1000);
					mtvTimeTotal.setText(mszTotalTime);
					mtvTimeRun.setText("00:00");

					procAudio(STATE_PLAY_ING);
				}
			});

			// Returning false means MediaPlayer goes on to call the completion listener, which
			// puts the controls back into the stopped state after the toast.
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.setOnPreparedListener(null);
					Toast.makeText(mMainContext, "음성을 재생할 수 없습니다.", Toast.LENGTH_LONG).show();
					return false;
				}
			});

			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					procAudio(STATE_PLAY_STOP);

					// 음성파일재생완료
					mnAudioDurNow = 0;
				}
			});

			// Any exception thrown up to this call is caught below; only the generic case tells
			// the user that the audio cannot be played.
			mPlayer.prepareAsync();

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mMainContext, "음성을 재생할 수 없습니다.", Toast.LENGTH_LONG).show();
		}

	}

	public void onStopClick(View view) {
		// A running recording takes priority: passing STATE_RECORDING to procRecord stops it.
		// Otherwise, playback that is playing or paused is stopped.
		if (RECODING_STATE == STATE_RECORDING) procRecord(RECODING_STATE);
		else if (PLAYING_STATE != STATE_PLAY_STOP) procAudio(STATE_PLAY_STOP);

	}

	public void onSendClick(View view) {

		// Playback is stopped before the same file is uploaded.
		if (PLAYING_STATE != STATE_PLAY_STOP) procAudio(STATE_PLAY_STOP);

		Log.e("_TEST", "[40.onSendClick]=====================");

		String szFName = mszVoiceDir + "/" + mszVoiceFileName;

		File flVoiceFile = new File(szFName);
		// Uploads only when a recording exists; otherwise a toast asks for a recording first.
		if (flVoiceFile == null || (flVoiceFile.exists() == false)) {
			Toast.makeText(mMainContext, "먼저 녹음을 하신 후 진행하여 주십시오.", Toast.LENGTH_LONG).show();
			return;
		}

		String szModuleName = GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap, "manifest\\moduleName", 0);

		FileUtils.DoProgressFileUpload mDoProgressFileUpload = new FileUtils.DoProgressFileUpload(this);
		// The upload arguments, in order, are upload URL, upload object, local file path, module
		// name, start date, end date and name; the dates and the name are the values stored by the
		// correctRecordAnswer bridge call.
		mDoProgressFileUpload.execute(new String[]{mszQuizUploadUrl, mszQuizUploadObj, szFName, szModuleName, mszQuizUploadStartDate, mszQuizUploadEndDate, mszQuizUploadName});
	}

	public void onCloseClickL(View view) {
		onCloseRecUI();
	}

	public void onCloseClickP(View view) {
		onCloseRecUI();
	}

	public void onCloseRecUI() {

		// The bar cannot be closed while the recorder is running, so the stop button stays
		// reachable until the recording ends.
		if (!misRecoderPlay) {
			bottom.setVisibility(View.GONE);
			mbRecordUI = false;
		}

	}

	/**
	 * Landscape and portrait bars; bottom always refers to the one bound for the current
	 * orientation.
	 */
	FrameLayout flBottomL;
	FrameLayout flBottomP;
	FrameLayout bottom;

	ImageButton btnRecord;
	ImageButton btnPlay;
	ImageButton btnSend;
	ImageButton btnStop;
	ImageButton btnViewModeSwap;
	ImageButton btnWidjet;

	private MediaRecorder mRecorder;

	private SeekBar mSeekBar;

	/**
	 * The recorder has two states; RECODING_STATE holds the current one.
	 */
	final int STATE_IDLE_REC = 0, STATE_RECORDING = 1;
	int RECODING_STATE = STATE_IDLE_REC;

	/**
	 * Playback states; PLAYING_STATE changes only inside procAudio.
	 */
	final int STATE_PLAY_STOP = 0, STATE_PLAY_ING = 1, STATE_PLAY_PAUSE = 2;
	int PLAYING_STATE = STATE_PLAY_STOP;

	/**
	 * Set to 0 by listenQuestion, 1 by listenAnswer and 2 by listenMyRecording; when playback
	 * stops, procAudio re-enables the record button only for 1 or 2.
	 */
	int STATE_USER_INTERFACE = 0;

	/**
	 * A single player created with the activity, reused for every clip, and released in onDestroy.
	 */
	private MediaPlayer mPlayer = new MediaPlayer();

	/**
	 * Seconds elapsed in the current recording, advanced once per second by mHandlerRec.
	 */
	int mnRecTime = 0;

	private TextView mtvTimeRun;
	private TextView mtvTimeTotal;

	/**
	 * True once a recording has been stopped and can be played back; false while recording. It
	 * gates the play button, the seek bar and listenMyRecording.
	 */
	boolean mbIsRec = false;

	// 음성관련
	// 음성입력 및 재생시.. 보여줄 시간문자열들
	String mszTotalTime = "00:00";

	// 음성저장디렉토리
	private final String mszVoiceDir = mLorralioFolder + "/tmpVoice";
	/**
	 * The directory the recorder writes into; onCreate and onDestroy delete it and its contents.
	 */
	private final File mflVoiceDir = new File(mszVoiceDir);

	// 음성저장파일이름
	private String mszVoiceFileName = "1.3gp";

	// 음성정보
	int mnAudioDur = 100;
	/**
	 * Last polled or sought playback position in milliseconds, kept so a rotation can put the seek
	 * bar back where it was.
	 */
	int mnAudioDurNow = 0;

	/**
	 * Gates the mHandler poll: each tick reposts itself only while this is true.
	 */
	private boolean bThread = true; // Thread Flag

	/**
	 * Whether the record bar should be visible; rotation re-shows the bar from it, and
	 * onRecordClick requires it.
	 */
	private boolean mbRecordUI = false;

	/**
	 * Created during activity construction on the main thread, so the runnables posted by the
	 * bridge methods run there and can touch views.
	 */
	private final Handler handler = new Handler();
	/**
	 * Set false by the page's touchstart and true by its touchend.
	 */
	boolean misTouch = false;

	String mszMainFileValue = "";
	/**
	 * True only while MediaRecorder is started; it guards the recorder stop in onDestroy and
	 * closing the bar in onCloseRecUI.
	 */
	boolean misRecoderPlay = false;

	/**
	 * Methods the page calls through the two JavaScript names; each one only posts a runnable, so
	 * all state changes happen on the main thread.
	 */
	private class AndroidBridge {

		@JavascriptInterface
		public void nextQuiz() {
			// Moving to the next quiz stops any recording and any playback, rebinds the bar for
			// the current orientation, resets it to idle, and hides it.
			handler.post(new Runnable() {
				public void run() {
					mtvTimeTotal.setText("00:00");
					mtvTimeRun.setText("00:00");

					// A recording in progress is finalised the same way procRecord does, so its
					// file can still be played or sent.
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

					}
					else {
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
		public void recordAnswer() {
			// Opens the bar ready to record and resets the total-time text used when restoring
			// after rotation.
			handler.post(new Runnable() {
				public void run() {
					bottom.setVisibility(View.VISIBLE);
					mbRecordUI = true;

					btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
					btnRecord.setEnabled(true);
					mszTotalTime = "00:00";
					if (btnSend != null) btnSend.setVisibility(View.INVISIBLE);
				}
			});
		}

		@JavascriptInterface
		public void correctRecordAnswer(final String szStartDate, final String szEndDate, final String szName) {
			// Stores the upload date range and name that onSendClick sends, hides the toolbar if
			// it is shown, and opens the bar.
			handler.post(new Runnable() {
				public void run() {
					// 자바스크립트에서 시작일,종료일,제목을 담아온다.
					mszQuizUploadStartDate = szStartDate;
					mszQuizUploadEndDate = szEndDate;
					mszQuizUploadName = szName;

					if (top.getVisibility() == View.VISIBLE) doVisibeIndicator();
					bottom.setVisibility(View.VISIBLE);
					mbRecordUI = true;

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

		@JavascriptInterface
		public void listenMyRecording() {
			// Opens the bar and plays the user's own recording, but only when a finished recording
			// exists and nothing is playing.
			handler.post(new Runnable() {
				public void run() {
					STATE_USER_INTERFACE = 2;
					if (top.getVisibility() == View.VISIBLE) doVisibeIndicator();
					bottom.setVisibility(View.VISIBLE);
					mbRecordUI = true;

					if (btnSend != null) btnSend.setVisibility(View.INVISIBLE);

					if (mPlayer != null && !mPlayer.isPlaying() && mbIsRec) onPlayClick();
				}
			});
		}

		@JavascriptInterface
		public void listenQuestion(final String szFileUrl) {
			handler.post(new Runnable() {
				public void run() {
					STATE_USER_INTERFACE = 0;
					if (btnSend != null) btnSend.setVisibility(View.INVISIBLE);
					if (szFileUrl.length() > 0) {

						if (top.getVisibility() == View.VISIBLE) doVisibeIndicator();
						bottom.setVisibility(View.VISIBLE);

						String szURL = "http://" + LorralioApplication.host + mszRelativeURL + mszMainFileValue.replace(".xml", "") + "/" + szFileUrl;
						onPlayListen(szURL);
					}
				}
			});
		}

		@JavascriptInterface
		public void listenAnswer(final String szFileUrl) {
			handler.post(new Runnable() {
				// Same URL and playback as listenQuestion, but it also sets mbRecordUI and marks
				// state 1, so the record button comes back when the clip stops.
				public void run() {
					STATE_USER_INTERFACE = 1;

					if (btnSend != null) btnSend.setVisibility(View.INVISIBLE);
					if (szFileUrl.length() > 0) {
						if (top.getVisibility() == View.VISIBLE) doVisibeIndicator();
						bottom.setVisibility(View.VISIBLE);
						mbRecordUI = true;

						String szURL = "http://" + LorralioApplication.host + mszRelativeURL + mszMainFileValue.replace(".xml", "") + "/" + szFileUrl;
						onPlayListen(szURL);
					}
				}
			});
		}

		@JavascriptInterface
		public void touchstart() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					misTouch = false;
				}
			});
		}

		@JavascriptInterface
		public void touchend() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					misTouch = true;
				}
			});
		}
	}

	/**
	 * Only releasing the thumb has an effect: the position is saved and applied to the player;
	 * dragging alone does not move the audio.
	 */
	private SeekBar.OnSeekBarChangeListener sbChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mnAudioDurNow = seekBar.getProgress();
			doSyncVoice(mnAudioDurNow);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		}
	};

	// 녹음시간 표시용 핸들러
	Handler mHandlerRec = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Once recording ends, the counter resets and the chain stops reposting. Otherwise
			// each tick adds one second and reposts after 1000 ms, so after 75 ticks the label
			// shows "01:15".
			if (mRecorder == null || RECODING_STATE != STATE_RECORDING) {
				mnRecTime = 0;
				return;
			}
			if (RECODING_STATE == STATE_RECORDING) {
				mnRecTime++;
				String szTime = doCnvtTimeString(mnRecTime);
				mtvTimeTotal.setText(szTime);
			}

			mHandlerRec.sendEmptyMessageDelayed(0, 1000);
		}
	};

	// 음성컨트롤
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The poll ends as soon as bThread is false. While the player is playing, each 200 ms
			// tick copies the position into the seek bar and the time label; while it is not, the
			// tick still reposts without updating.
			if (mPlayer == null || !bThread) return;

			if (mPlayer.isPlaying()) {
				mnAudioDurNow = mPlayer.getCurrentPosition();
				mSeekBar.setProgress(mnAudioDurNow);
				int nTotal = mnAudioDurNow / 1000;
				String szTime = doCnvtTimeString(nTotal);
				mtvTimeRun.setText(szTime);
			}

			mHandler.sendEmptyMessageDelayed(0, 200);

		}
	};

	// 퀴즈음성관련 End

	private void procRecord(int nRecordingState) {
		// The argument is the current recorder state: idle starts a new recording and recording
		// stops it.
		switch (nRecordingState) {

			case STATE_IDLE_REC : { // 처음 눌렀을때 ..
				initRecorder();
				// initRecorder leaves mRecorder null when prepare fails; the page is then told to
				// restore its buttons, and the state stays idle.
				if (mRecorder == null) {
					Toast.makeText(mMainContext, "녹음을 시작할 수 없습니다.", Toast.LENGTH_LONG).show();
					mWebView.loadUrl("javascript:activeMyRecordingBtnAndAnswerBtn()");
					return;
				}

				mRecorder.start();

				misRecoderPlay = true;

				// 타이머 시작 (녹음시간 표시를 위해)
				mHandlerRec.removeMessages(0);
				// The timer restarts from zero, and any tick still queued was removed just before,
				// so the count is not advanced twice.
				mnRecTime = 0;
				mHandlerRec.sendEmptyMessageDelayed(0, 1000);
				RECODING_STATE = STATE_RECORDING;

				mSeekBar.setEnabled(false);
				// Cleared while recording so the play button and seek bar stay off until a full
				// recording exists.
				mbIsRec = false;
				btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
				btnRecord.setEnabled(false);

				btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
				btnPlay.setEnabled(false);

				btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
				btnStop.setEnabled(true);

				mtvTimeTotal.setText("00:00");
				mtvTimeRun.setText("00:00");
			}
				break;

			case STATE_RECORDING : { // 녹음중에 flBottom 또는 레코딩버튼을 눌렀을때

				mbIsRec = true;
				RECODING_STATE = STATE_IDLE_REC;
				// MediaRecorder.stop() throws a RuntimeException when no valid audio was captured,
				// for example after a very short press; the unusable file is then deleted so
				// playback and upload find nothing.
				try {
					mRecorder.stop();
				} catch (RuntimeException e) {
					new File(mszVoiceDir + "/" + mszVoiceFileName).delete();
				}
				mRecorder.release();

				misRecoderPlay = false;

				mSeekBar.setEnabled(true);
				btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
				btnRecord.setEnabled(true);

				btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
				btnPlay.setEnabled(true);

				btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
				btnStop.setEnabled(false);

				// Tells the page to re-enable its recording and answer buttons now that recording
				// has ended.
				mWebView.loadUrl("javascript:activeMyRecordingBtnAndAnswerBtn()");
			}
		}
	}

	// 파일이름은 '과목_연도_기수_아이디_차시.mp4'
	private void initRecorder() {

		String szFirstLoginID = getLoginID();

		// The name is built from inherited course fields and the login ID joined by underscores,
		// so the same name is used later for playback and upload.
		mszVoiceFileName = mszSubject + "_" + mszYear + "_" + mszSubjSeq + "_" + szFirstLoginID + "_" + mszLesson + ".mp4";

		File flVoiceFile = new File(mszVoiceDir + "/" + mszVoiceFileName);

		Log.e(_TAG, "[initRecorder : flVoiceFile]=======================" + mszVoiceDir + "/" + mszVoiceFileName);

		// 디렉토리 생성
		if (!mflVoiceDir.exists()) {
			// The directory is recreated if it was removed after onCreate.
			FileUtils.makeDir(mflVoiceDir);
		}

		mRecorder = new MediaRecorder();

		// MediaRecorder needs this order: audio source, output format, encoder, then output file,
		// all before prepare().
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);		
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);		
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(flVoiceFile.getAbsolutePath());

		// On failure the recorder is released and set to null, which procRecord checks before
		// calling start().
		try {
			mRecorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
		} catch (IOException e) {
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
		}
	}

	// 미디어 저장소에 등록
	private void registerAudio() {
		// Inserts a row for the voice directory into the external audio store, with fixed title,
		// album, artist and display-name values and the directory's path and length.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.TITLE, "Quiz Voice");
		values.put(MediaStore.Audio.Media.ALBUM, "Quiz Voice");
		values.put(MediaStore.Audio.Media.ARTIST, "Quiz Voice");
		values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
		values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		values.put(MediaStore.Audio.Media.DISPLAY_NAME, "Quiz Voice");
		values.put(MediaStore.Audio.Media.DATA, mflVoiceDir.getPath());
		values.put(MediaStore.Audio.Media.SIZE, mflVoiceDir.length());
		getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}

	/*
	 * Audio Play, Stop 처리
	 * 
	 * @param nState
	 */
	private void procAudio(int nState) {

		// Switches playback state and updates the buttons to match; every start, pause and stop in
		// this class goes through here.
		switch (nState) {
			case STATE_PLAY_STOP : {
				// Ends the position poll. stop() is called only while playing, so a paused player
				// stays paused until onPlayClick or onPlayListen resets it before reuse.
				bThread = false;

				mSeekBar.setProgress(0);
				if (mPlayer.isPlaying()) mPlayer.stop();
				mtvTimeRun.setText("00:00");

				PLAYING_STATE = STATE_PLAY_STOP;

				btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
				btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
				btnStop.setEnabled(false);

				// 사용자 상태값에 따라 개별 컨텐츠 보여주기를 수정한다.
				// 녹음하기(녹음중, 녹음끝) 버튼에 따라서 처리한다.

				if (STATE_USER_INTERFACE == 1 || STATE_USER_INTERFACE == 2) {
					// After an answer clip or the user's own recording, recording is allowed
					// again; after a question clip, the record button stays disabled.
					btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
					btnRecord.setEnabled(true);

				}
				else {
					btnRecord.setBackgroundResource(R.drawable.btn_recording_over);
					btnRecord.setEnabled(false);
				}

				break;
			}
			case STATE_PLAY_ING : {
				// The flag is set before the first tick is queued so the poll does not return at
				// once.
				bThread = true;
				mHandler.sendEmptyMessageDelayed(0, 200);
				PLAYING_STATE = STATE_PLAY_ING;
				mPlayer.start();

				btnPlay.setBackgroundResource(R.drawable.btn_recordingpause_over);
				btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
				btnStop.setEnabled(true);
				btnRecord.setBackgroundResource(R.drawable.btn_recording_over);
				btnRecord.setEnabled(false);
				break;
			}
			case STATE_PLAY_PAUSE : {
				// Pausing ends the poll, so the position shown freezes where playback paused.
				bThread = false;
				mPlayer.pause();
				PLAYING_STATE = STATE_PLAY_PAUSE;

				btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
				btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
				btnStop.setEnabled(true);
				btnRecord.setBackgroundResource(R.drawable.btn_recording_over);
				btnRecord.setEnabled(false);
				break;
			}
		}
	}

	// SeekBar 동기화
	private void doSyncVoice(int nCurrPos) {

		// Seeking acts only when a clip is loaded and not stopped; a paused player moves to the
		// new position and stays paused, and only a playing one restarts along with its poll.
		if (mPlayer != null && PLAYING_STATE != STATE_PLAY_STOP) {
			mPlayer.pause();
			mPlayer.seekTo(nCurrPos);
			if (PLAYING_STATE == STATE_PLAY_ING) {
				mPlayer.start();

				bThread = true;
				mHandler.sendEmptyMessageDelayed(0, 200);
			}

		}
	}

	/*
	 * 음성시간 문자열 바꾸기 ex. 00:52 , 01:22
	 * 
	 * @param nTotal
	 * 
	 * @return
	 */
	private String doCnvtTimeString(int nTotal) {

		// Converts whole seconds into a clock string, showing hours only when there is at least
		// one: 83 gives "01:23" and 3725 gives "01:02:05".
		int nHour = nTotal / 3600;
		int nTemp = nTotal % 3600;
		int nMin = nTemp / 60;
		int nSec = nTemp % 60;

		// 두 자리로 표시
		DecimalFormat hourFormat = new DecimalFormat("00");
		String szTemp;
		if (nHour > 0) {
			szTemp = hourFormat.format(nHour) + ":" + hourFormat.format(nMin) + ":" + hourFormat.format(nSec);
		}
		else {
			szTemp = hourFormat.format(nMin) + ":" + hourFormat.format(nSec);
		}
		return szTemp;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// The gesture detector sees every touch first; only when it reports the event as handled
		// is the event kept from the views.
		if (mGestureDetector.onTouchEvent(e))
			return true;
		return super.dispatchTouchEvent(e);
	}

	public void onGuideSub(View v) {

		// Closes the right menu before opening the guide; the download handler below does the same
		// before opening the download manager.
		onHideWidjet(v);
		onGuide(v);
	}

	public void onDownloadSub(View v) {

		onHideWidjet(v);
		onDownload(v);
	}
}
