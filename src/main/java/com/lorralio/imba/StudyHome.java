/*
 * Hosts a WebView study home page and connects it to native features: launching lessons, showing
 * per-lesson download state, opening other apps, and a record/playback panel for spoken quizzes.
 * The page calls in through two JavaScript interfaces, and most calls are posted to the
 * main-thread `handler`, where they update static and inherited fields and then either start
 * another activity or load a hidden page. A hidden load sets one static mode flag and loads a URL;
 * `onPageFinished` then passes the page body to `showHTML`, which parses or acts on it, clears the
 * flag and steps back in history. The recorder and player share `RECODING_STATE`, `PLAYING_STATE`
 * and `STATE_USER_INTERFACE`, which `procRecord` and `procAudio` keep in step with the button
 * images, while two handlers drive the recording and playback clocks. Temporary voice files live
 * in a folder that is recreated in `onCreate` and deleted on destroy or when navigating back.
 */
package com.lorralio.imba;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorralio.imba.common.FileUtils;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields used here but not declared here (`mszSubject`, `mszStatus`, `nChecked_App`,
 * `dLessonArray`, `misLockPage`, `mLorralioFolder` and others) come from the `LorralioActivity`
 * hierarchy. The static fields let the static button helpers and other classes reach the current
 * page and its results.
 */
public class StudyHome extends LorralioActivity {
	/**
	 * URL that `mWebViewHandlerSDS` loads when its delayed message fires. Only `WebView_Load_Url`
	 * and `Check_Progress_SDS` write it.
	 */
	public static String mszCheckProgressUrl = "";
	/**
	 * `bGoLesson_Start`, `bMake_DownloadMgr`, `bMake_Question`, `bMake_StudyList` and
	 * `bProgress_SDS` name the kind of hidden result the next page load should yield. A branch in
	 * `showHTML_UI` runs only when its flag is the only one set, and that branch clears the flag.
	 */
	public static boolean bGoLesson_Start;
	public static boolean bMake_DownloadMgr;
	public static boolean bMake_Question;
	public static boolean bMake_StudyList;
	/**
	 * Only cleared here, in `onDestroy`; no code in this class sets it.
	 */
	public static boolean bPractice;
	public static boolean bProgress_SDS;
	/**
	 * `bStudyHomeDetail` and `bStudyHomeList` are recomputed from each page URL in `onPageStarted`
	 * and `onPageFinished`, and they decide where the back key leads in `onKeyDown`.
	 */
	public static boolean bStudyHomeDetail;
	public static boolean bStudyHomeList;
	/**
	 * `dGubun`, `dLesson`, `dSubj`, `dSubjseq` and `dYear` are download parameters that
	 * `setDownLoad` stores, and `JsonAsyncTask_DownloadLogStudyHome` puts them into its query.
	 * `dGubun` is always set to "I".
	 */
	public static String dGubun;
	public static String dLesson;
	public static String dSubj;
	public static String dSubjseq;
	public static String dYear;
	/**
	 * Parsed JSON bodies that `showHTML_UI` stores from the study-list and download-manager hidden
	 * loads, so other code can read them after the fetch completes.
	 */
	public static JSONObject json_Result_DownloadMgr;
	public static JSONObject json_Result_StudyList;
	/**
	 * Comma-separated lesson list of the latest download request, sent to `DownloadMgr` as the
	 * "lesson" extra.
	 */
	public static String sLesson;

	final String _TAG = "StudyHome";
	/**
	 * Starts as true because `doStudyHomeView` shows `mProgressDialog` at once. While it is true,
	 * `onPageStarted` and `showWebLoading` do not show the dialog a second time, and `onResume`
	 * skips the download check.
	 */
	private boolean isProgress = true; //Progress show, dismiss를 위한 변수
	
	/**
	 * Created by `loadWebTimer`. `onDestroy` and `initMediaPlayer` cancel it and set it to null.
	 */
	CountDownTimer mTimer;
	private int mnTimerCount = 0;
	/**
	 * `progressDialog` belongs to `JsonAsyncTask_CheckDownloadList` and cannot be cancelled by the
	 * user. `mProgressDialog` is the page-loading dialog, which `isProgress` tracks.
	 */
	ProgressDialog progressDialog;
	ProgressDialog mProgressDialog;
	
	/**
	 * These are static so the static helpers can drive the page. `onDestroy` sets them to null
	 * only when they still belong to the instance being destroyed.
	 */
	public static LinearLayout llLessonUi;
	public static WebView mWebView, mWebView_Sds;
	FrameLayout arrow;
	FrameLayout indicator;
	FrameLayout indicatorClosed;
	FrameLayout top;
	FrameLayout flBottomL;
	FrameLayout flBottomP;
	ImageButton btnWidjet;
	ImageButton btnViewModeSwap;
	ImageButton btnSend;
	ImageButton btnRecord;
	ImageButton btnPlay;
	ImageButton btnStop;
	private SeekBar mSeekBar;
	private TextView mtvTimeTotal;
	private TextView mtvTimeRun;
	LinearLayout rightMenu;
	FrameLayout bottom;
			
	/**
	 * Subject code and lesson list set by the bridge's `setStartButton`. A non-empty subject makes
	 * `onResume` rerun the download check.
	 */
	public String mszCodeSubject = "";
	public String mszCodeLessons = "";
	
	SharedPreferences mPreferences = null;
	
	Context mMainContext;
	/**
	 * `RECODING_STATE` is `STATE_RECORDING` from the moment `procRecord` starts the recorder until
	 * it stops it. `mHandlerRec` and `onStopClick` branch on this value.
	 */
	final int STATE_IDLE_REC = 0;
	final int STATE_RECORDING = 1;
	private MediaRecorder mRecorder;
	boolean recording = false;
	boolean isStop = false;
	int RECODING_STATE = STATE_IDLE_REC;
	
	/**
	 * `procAudio` is the only method that moves `PLAYING_STATE` between stopped, playing and
	 * paused. `onPlayClick` picks play, resume or pause from it.
	 */
	final int STATE_PLAY_STOP = 0;
	final int STATE_PLAY_ING = 1;
	final int STATE_PLAY_PAUSE = 2;
	int PLAYING_STATE = STATE_PLAY_STOP;
	
	/**
	 * Sets the panel mode: `listenQuestion` sets 0 (question audio), `listenAnswer` sets 1 (model
	 * answer) and `listenMyRecording` sets 2 (own recording). A stop re-enables the record button
	 * only in modes 1 and 2, and mode 2 makes `onPlayClick` play the local file.
	 */
	int STATE_USER_INTERFACE = 0;

	/*재생, 녹음*/
	private MediaPlayer mPlayer = new MediaPlayer();
	/**
	 * Seconds elapsed in the current recording, counted by `mHandlerRec` and shown in the
	 * total-time label.
	 */
	int mnRecTime = 0;
	/**
	 * Set to true when a recording is stopped and to false when a new one starts.
	 * `listenMyRecording` plays only when it is true.
	 */
	boolean mbIsRec = false;	
	String mszTotalTime = "00:00";
	/**
	 * Built from the inherited `mLorralioFolder` when the instance is constructed, so it uses that
	 * folder's value at construction time.
	 */
	private final String mszVoiceDir = mLorralioFolder + "/tmpVoice";
	private final File mflVoiceDir = new File(mszVoiceDir);
	/**
	 * `initRecorder` replaces this with a name built from the subject, year, sequence, user and
	 * lesson. `onPlayClick` looks for this file.
	 */
	private String mszVoiceFileName = "1.3gp";
	/**
	 * Length of the current clip in milliseconds, taken from `getDuration`. It is also the seek
	 * bar maximum, so the progress value is a position in milliseconds.
	 */
	int mnAudioDur = 100;
	int mnAudioDurNow = 0;
	/**
	 * Gate for the `mHandler` polling loop. When it is false, the next message returns without
	 * rescheduling, which ends the loop.
	 */
	private boolean bThread = true; // handler 를 실행할것인지 정지할것인지
	
	/**
	 * `onRecordClick` ignores taps unless this is true. `recordAnswer`, `listenAnswer`,
	 * `listenMyRecording` and `correctRecordAnswer` set it to true; `nextQuiz`, `listenQuestion`
	 * and `onCloseRecUI` set it to false.
	 */
	private boolean mbRecordUI = false;
	/**
	 * True only between `MediaRecorder.start` and `stop`. The teardown paths check it so they stop
	 * a recorder only after it has started, and `onCloseRecUI` keeps the panel open while it is
	 * true.
	 */
	boolean misRecoderPlay = false; // Recoder play check
	
	/**
	 * Question audio URL from `listenQuestion`. When it is non-empty and the mode is not 2,
	 * `onPlayClick` streams this URL instead of the local recording. `nextQuiz` clears it.
	 */
	private String b_questioin_url = "";
	
	/**
	 * Clears the page-state flags, drops pending handler work, releases media, and deletes the
	 * temporary voice folder. The player is released without being replaced, so this instance
	 * cannot play anything afterwards.
	 */
	public void onDestroy()
	{
		bStudyHomeList = false;
		bStudyHomeDetail = false;
		bPractice = false;
		
		super.onDestroy();
		
		// Removes any pending 500 ms hidden-page load and any posted bridge runnables, so none of
		// them runs against a destroyed activity.
		mWebViewHandlerSDS.removeCallbacksAndMessages(null);
		handler.removeCallbacksAndMessages(null);
		// A newer `StudyHome` may already have replaced the static references. The context checks
		// make sure only this instance's own views are cleared.
		if ( mWebView != null && mWebView.getContext() == this ) mWebView = null;
		if ( llLessonUi != null && llLessonUi.getContext() == this ) llLessonUi = null;

		if ( mTimer != null ) {
			mTimer.cancel();
			mTimer = null;
		}
		
		if ( mProgressDialog != null ) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		
		if ( progressDialog != null ) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		// Setting this to false makes the next `mHandler` message return without rescheduling,
		// which stops playback polling.
		bThread = false;
		if ( mPlayer != null ) {
			PLAYING_STATE = STATE_PLAY_STOP;
	
			if ( mPlayer.isPlaying() ) mPlayer.stop();
			mPlayer.release();
		}
		
		if (  mRecorder != null )  {
			
			RECODING_STATE = STATE_IDLE_REC;
	
			// The recorder is stopped only if `start` ran; calling `MediaRecorder.stop` on a
			// recorder that never started throws `IllegalStateException`.
			if ( misRecoderPlay )  {
				
				misRecoderPlay = false;
				mRecorder.stop();
				mRecorder.release();
			}
		}
		if ( mflVoiceDir.exists() ) FileUtils.deleteDir(mflVoiceDir);
	}
	
	/**
	 * Each time the activity returns to the foreground it deletes old plan images, refreshes
	 * download buttons, resets step state, and may open the survey or reload a page that is not on
	 * the main site.
	 */
	public void onResume()
	{
		super.onResume();
		Log.i(_TAG, "StudyHome onResume ");
		CookieSyncManager.getInstance().startSync();
		
		// 파일 지우기
		doDeleteOldImage();

		// Runs the download-state check only when a subject is known and no page load is showing
		// its dialog.
		if ( !mszCodeSubject.equals("")&& !isProgress) {
			JsonAsyncTask_CheckDownloadList jsonTask = new JsonAsyncTask_CheckDownloadList();
			jsonTask.execute();

		}
		
		// Clears the inherited map and resets the current step to 1 every time the activity
		// resumes.
		if ( mHashMap != null && mHashMap.size() > 0 ) mHashMap.clear();
		mnStepCurrent = 1;
		// `b_Last_Study` acts once: it is cleared before `goSurvey_Page` calls the page's survey
		// function.
		if(b_Last_Study) 
		{
			b_Last_Study = false;
			Log.i(_TAG, "goSurvey");
			goSurvey_Page();
		}
		// `nChecked_App` is 1 when the last page event was for a host other than the main site.
		// Such pages are reloaded on resume.
		if(nChecked_App == 1)
			mWebView.reload();

	}
	
	/**
	 * Stops the cookie syncing that `onResume` started.
	 */
	public void onStop()
	{
		super.onStop();
		CookieSyncManager.getInstance().stopSync();
	}
	
	/**
	 * Finds the record/playback panel views and sets their starting state, prepares an empty voice
	 * folder, then loads the study home page through `doStudyHomeView`.
	 */
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		mMainContext = this;
		// Makes sure the resource download folder exists; `JsonAsyncTask_CheckDownloadList` later
		// checks for files in it.
		FileUtils.makeResDownFolder();
		
		flBottomL = (FrameLayout) findViewById(R.id.bottom_L);
		flBottomP = (FrameLayout) findViewById(R.id.bottom_P);
		
		// Deletes and recreates the folder so each session starts with no recordings left over
		// from an earlier one.
		if ( mflVoiceDir.exists() ) FileUtils.deleteDir(mflVoiceDir);
		FileUtils.makeDir(mflVoiceDir);
		
		// Record starts enabled; play and stop stay disabled until there is something to play.
		btnRecord = (ImageButton)findViewById(R.id.btnRecordP);
		btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
		btnRecord.setEnabled(true);
		
		btnPlay = (ImageButton)findViewById(R.id.btnPlayP);
		btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
		btnPlay.setEnabled(false);
		
		btnStop = (ImageButton)findViewById(R.id.btnStopP);
		btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
		btnStop.setEnabled(false);
		
		mtvTimeTotal = (TextView)findViewById(R.id.totalTimeP);
		mtvTimeRun = (TextView)findViewById(R.id.currentTimeP);
		
		mSeekBar = (SeekBar)findViewById(R.id.seekBarP);
		mSeekBar.setOnSeekBarChangeListener(sbChangeListener);
		mSeekBar.setEnabled(false);
		
		flBottomL.setVisibility(View.GONE);
		flBottomP.setVisibility(View.GONE);
		bottom = flBottomP;
		if ( mbRecordUI ) bottom.setVisibility(View.VISIBLE);
		
		btnViewModeSwap = (ImageButton)findViewById(R.id.btnViewModeSwapP);
		btnViewModeSwap.setVisibility(View.GONE);
		
		bCheck_Cms = false;
		// `getInstance` in `onResume` and `onStop` needs this `createInstance` call to have run
		// first.
		CookieSyncManager.createInstance(mMainContext);
		
		llLessonUi = (LinearLayout)findViewById(R.id.llLessonUi);
		llLessonUi.setBackgroundColor(Color.WHITE);
		
		SharedPreferences mPreferences = this.mPreferences;
		
		mWebView = (WebView) findViewById(R.id.wvStudyHome);
		// Reset for each page session; the start-button helpers later fill it with the lessons
		// confirmed as downloaded.
		dLessonArray = "";
		doStudyHomeView();
	}


	/**
	 * Called by the `goLesson` overloads for lesson-site pages. When the page later finishes, the
	 * flag makes its body go to `onAlasys_Json` through `showHTML_UI`.
	 */
	public void WebView_Load_Url(String szUrl){

		bGoLesson_Start = true;
		Log.i(_TAG, "Url : " + szUrl);
		mszCheckProgressUrl = szUrl;
		mWebViewHandlerSDS.sendEmptyMessageDelayed(0, 500); // handler 실행하고 500millis 이후 서버와 연동
	}
	
	/**
	 * Loads the question-submit URL at once with no delay. The view is hidden so the raw result
	 * page is never shown; `onPageFinished` keeps it hidden while the flag is set.
	 */
	public static void Make_Question_Url(String szUrl){  

		bMake_Question = true;

		mWebView.loadUrl(szUrl);
	
		// The view becomes visible again on the next page finish that has no pending flag, which
		// is usually the back step `showHTML_UI` takes.
		if(mWebView.getVisibility() == View.VISIBLE)
			mWebView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Unlike `WebView_Load_Url`, this leaves the WebView visible, because the handler hides the
	 * view only when `bGoLesson_Start` is set.
	 */
	public void Check_Progress_SDS(String szUrl){  

		bProgress_SDS = true;

		mszCheckProgressUrl = szUrl;
		mWebViewHandlerSDS.sendEmptyMessageDelayed(0, 500); // handler 실행하고 500millis 이후 서버와 연동
	}
	
	/**
	 * Runs on the main thread when the 500 ms delayed message fires, loading whichever URL was
	 * stored last.
	 */
	final Handler mWebViewHandlerSDS = new Handler() {

		public void handleMessage(Message msg){
				
			mWebView.loadUrl(mszCheckProgressUrl);
			
			// Hides the view only for lesson-start fetches, so the result page is not flashed on
			// screen.
			if( bGoLesson_Start && mWebView.getVisibility() == View.VISIBLE )
				mWebView.setVisibility(View.INVISIBLE);	
			
		}
	};

	
	/**
	 * 학습정리 메인페이지 로드
	 */
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public void doStudyHomeView() {
		// Uses the built-in default study home address when the inherited `mszStudyHomeUrl` is
		// null or empty.
		String szUrl = mszStudyHomeUrl;
		if(szUrl == null || szUrl.equals(""))
		{
			szUrl = "http://www.learnhub.example/main/mobileapp/myhome/studyhome/zu_studyHome_stu_L.jsp?app_name=gate";
		}

		WebSettings mWebSettings  = mWebView.getSettings();
		mWebSettings .setJavaScriptEnabled(true);
		mWebSettings .setSupportMultipleWindows(true);

		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); // 오른쪽 여백 제거
		// The page reaches `AndroidBridge` as "callStudyHome" and `MyJavaScriptExtention` as
		// "HTMLOUT". The second name must match the `window.HTMLOUT` calls in `onPageFinished`.
		mWebView.addJavascriptInterface(new AndroidBridge(), "callStudyHome");//webview와 javascript 함수 연결
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.addJavascriptInterface(new MyJavaScriptExtention(), "HTMLOUT");
		// With `false`, only the in-memory resource cache is cleared; files cached on disk are
		// kept.
		mWebView.clearCache(false);
		
		mWebView.loadUrl(szUrl);
		
		// Shown before the first page event, which is why `isProgress` starts as true.
		// `onPageFinished` or `onReceivedError` dismisses it; the user can also cancel it.
		mProgressDialog = ProgressDialog.show(
				mMainContext, null, mszMsgLoading, true, true);

		// Page `alert()` calls are shown as long toasts and confirmed at once, so page scripts
		// continue without a blocking dialog.
		mWebView.setWebChromeClient(new WebChromeClient() {  
			@Override  
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result)  
			{  
				Toast.makeText(mMainContext, message, Toast.LENGTH_LONG).show();
				result.confirm();
				return true;  
			}  
		});           

		// This client replaces the plain `WebViewClient` set earlier in the method.
		mWebView.setWebViewClient(new WebViewClient() {  

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				// mp3, caf 파일은 외부 플레이어로 연다
				if ( url.endsWith(".mp3") || url.endsWith(".caf"))
				{
					// URLs are checked in this order: audio files and video files open in an
					// external player; a `main.jsp` address returns to the main screen; `.apk` and
					// `.pdf` addresses are handed off; `tel:` links are dialed. Anything else
					// loads in the WebView.
					Intent intent = new Intent (Intent.ACTION_VIEW); 
					intent.setDataAndType(Uri.parse(url), "audio/*"); 
					startActivity(intent); 				

					return true;
				}
				else if ( url.endsWith(".mp4") || url.endsWith(".3gp") )
				{
					Intent intent2 = new Intent (Intent.ACTION_VIEW); 
					intent2.setDataAndType(Uri.parse(url), "video/*"); 
					startActivity(intent2);
					return true;
				}
				else if ( url.contains("main.jsp") )
				{
					// Returns to `IMbaNewMain`, clearing the activities above it without keeping
					// it in history, and finishes this one.
					Intent i = new Intent( mMainContext, IMbaNewMain.class);
					i.setFlags( 
							Intent.FLAG_ACTIVITY_NO_HISTORY // 히스토리에 남기지 않음
							| Intent.FLAG_ACTIVITY_SINGLE_TOP // 새로 생성하지 않고 기존것을 사용함...
							| Intent.FLAG_ACTIVITY_CLEAR_TOP ); // 액티비티위의 다른액티비티들을 모두 종료합니다.
					startActivity( i );
					finish();
					return true;
				}
				else if ( url.contains(".apk") ) {
					installApk( url );
				}
				else if ( url.contains(".pdf") ) {
					fileDownload( url );
				}
				else if( url.contains("tel:"))
				{
					// Passes the number to the inherited `launch` with a "dial:" prefix. For
					// example, "tel:123" becomes "dial:123".
					launch("dial:" + (url.replace("tel:", "")));
					return true;
				}
				else
					return super.shouldOverrideUrlLoading(view, url);

				// Only the `.apk` and `.pdf` branches reach this line. Returning true keeps the
				// WebView on its current page.
				return true;
			}
			
	        // Recomputes the page-state flags from the URL and shows the loading dialog if it is
	        // not already up.
	        public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, null);
				// 0 means the main site and 1 means any other host. `onPageFinished` repeats the
				// same check, so the value always reflects the latest page event.
				if(url.contains("www.learnhub.example"))
					LorralioActivity.nChecked_App = 0;
				else
					LorralioActivity.nChecked_App = 1;
				
				if(url.contains("zu_studyHome_stu_L"))
					bStudyHomeList = true;
				else
					bStudyHomeList = false;
				
				// The marker for a detail page depends on the host: "zu_studyHomeView_R" on the
				// main site, "cmd=indexBody" elsewhere.
				String szurl = (nChecked_App == 0?"zu_studyHomeView_R":"cmd=indexBody");
				bStudyHomeDetail = url.contains(szurl);
				// Does not show the dialog when it is already showing or has been released. After
				// `initMediaPlayer` sets `mProgressDialog` to null, no loading dialog appears
				// again.
				if ( mProgressDialog == null ||isProgress) return;
				mProgressDialog.onStart();
				mProgressDialog.show();
				isProgress = true;
				
				if(LorralioActivity.nChecked_App == 1)
				{
					// When the lesson site's login page starts loading, the top image button is
					// made visible.
					if(url.contains("http://mobi.lessonsite.example/login.do") ){
						ImageButton webLoadingImage_ImageButton = (ImageButton) findViewById(R.id.top_StudyHome_ImageBtn);
					 	webLoadingImage_ImageButton.setVisibility(View.VISIBLE);
					}
				}
				
			}
			
			// Closes the loading dialog and syncs cookies. For pages off the main site with a
			// hidden fetch pending, it asks the page to return its body; otherwise it shows the
			// view.
			public void onPageFinished(WebView view, String url) 
			{
				super.onPageFinished(view, url);
				view.getContentHeight();
				
				if(url.contains("www.learnhub.example"))
					LorralioActivity.nChecked_App = 0;
				else
					LorralioActivity.nChecked_App = 1;
				
				if(url.contains("zu_studyHome_stu_L"))
					bStudyHomeList = true;
				else
					bStudyHomeList = false;
				
				String szurl = (nChecked_App == 0?"zu_studyHomeView_R":"cmd=indexBody");
				bStudyHomeDetail = url.contains(szurl);
				
				// `isProgress` is set to false here so the next `onPageStarted` can show the
				// dialog again.
				if ( mProgressDialog != null && isProgress) {
					mProgressDialog.dismiss();
					isProgress =false;
				}
				// Writes the cookies for the loaded page to storage so the session survives later
				// requests.
				CookieSyncManager.getInstance().sync();
				if ( mWebView == null ) return;
				
				// Each pending flag triggers the same script, which passes the body's `innerHTML`
				// to `HTMLOUT.showHTML`. The early return keeps the WebView hidden until
				// `showHTML_UI` steps back.
				if(LorralioActivity.nChecked_App == 1)
				{
					/*페이지 본문을 HTMLOUT.showHTML 로 넘겨 처리*/
					if (bMake_StudyList) {

						mWebView.loadUrl("javascript:window.HTMLOUT.showHTML(document.getElementsByTagName('body')[0].innerHTML);");

						return;
					}
					if (bGoLesson_Start) {

						mWebView.loadUrl("javascript:window.HTMLOUT.showHTML(document.getElementsByTagName('body')[0].innerHTML);");

						return;
					}
					else if (bMake_Question) {

						mWebView.loadUrl("javascript:window.HTMLOUT.showHTML(document.getElementsByTagName('body')[0].innerHTML);");

						return;
					}
					else if (bMake_DownloadMgr) {

						mWebView.loadUrl("javascript:window.HTMLOUT.showHTML(document.getElementsByTagName('body')[0].innerHTML);");

						return;
					}
					else if (bProgress_SDS) {

						mWebView.loadUrl("javascript:window.HTMLOUT.showHTML(document.getElementsByTagName('body')[0].innerHTML);");

						return;
					}
				}
				// Ordinary page finishes reveal a view that a hidden fetch had hidden.
				if(mWebView.getVisibility() == View.INVISIBLE)
				{
					mWebView.setVisibility(View.VISIBLE);
				}

			}
			
			// Dismisses the dialog on a load error so it does not stay on screen, then logs the
			// code, description and URL.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				if ( mProgressDialog != null && mProgressDialog.isShowing() ) {
					mProgressDialog.dismiss();
					isProgress = false;
				}
				
				Log.i(_TAG, "errorCode " + errorCode + " : description " + description + " , failingUrl " + failingUrl);
			}

		});

	}
	
	/**
	 * Exposed as "HTMLOUT". It receives the body of a hidden page and dispatches it according to
	 * the single mode flag that is set.
	 */
	public final class MyJavaScriptExtention {
		MyJavaScriptExtention() { }

		/**
		 * The WebView calls this on a background thread, so the work is posted to the main-thread
		 * `handler`. Any exception, such as a body that is not JSON, is printed and dropped; in
		 * that case the branch stops before clearing its flag, so the flag stays set.
		 */
		@JavascriptInterface
		public void showHTML(final String html) {
			handler.post(new Runnable() {
				public void run() {
					try {
						showHTML_UI(html);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		/**
		 * At most one branch runs, because each branch requires every other flag to be false and
		 * clears only its own flag. If two flags are set at once, no branch runs and the page is
		 * left as it is.
		 */
		void showHTML_UI(String html) throws JSONException, InterruptedException 
		{  
			// An empty body is not treated as a result: the view just steps back and every flag
			// keeps its value.
			if(html.length() == 0) 
			{
				mWebView.goBack();
				return;
			}
			
			// A progress check does not parse the body. It calls the inherited
			// `real_GoEduCountView` and then returns to the previous page.
			if( bProgress_SDS && !bGoLesson_Start && !bMake_StudyList && !bMake_Question && !bMake_DownloadMgr)
			{
				real_GoEduCountView();
				bProgress_SDS = false;
				mWebView.goBack(); //이전 페이지로 돌아가는 메소드
			}
			// The body of the lesson-start page must be a JSON object. It goes to the inherited
			// `onAlasys_Json` before the flag is cleared.
			if( bGoLesson_Start && !bMake_StudyList && !bProgress_SDS && !bMake_Question && !bMake_DownloadMgr) /*위의 Url 을 통해 직전의 시청 팝업창 JSON 형태 code 취합*/
			{
				JSONObject result_json = new JSONObject(html);
				onAlasys_Json(result_json);
				bGoLesson_Start = false;
				mWebView.goBack(); //이전 페이지로 돌아가는 메소드
			}
			// Stores the subject-list JSON statically for other code to read, then clears the
			// flag.
			if(bMake_StudyList && !bGoLesson_Start && !bProgress_SDS && !bMake_Question && !bMake_DownloadMgr) /*교과목 리스트 JSON 형태로 취합*/
			{
				JSONObject result_json = new JSONObject(html);
				mWebView.goBack(); //이전 페이지로 돌아가는 메소드
				json_Result_StudyList = result_json;
				bMake_StudyList = false;
			}
			// The body is not read. The question popup is told the submission is done, and the
			// view steps back.
			if(bMake_Question && !bMake_StudyList && !bProgress_SDS && !bGoLesson_Start && !bMake_DownloadMgr) /*모바일 웹에서 설문조사 팝업창 뜬후 보냈을 때 */
			{
				QuestionPopup.mSendingPopup.Finished_Question_Send();
				bMake_Question = false;
				mWebView.goBack(); //이전 페이지로 돌아가는 메소드
			}
			// Stores the download-manager JSON statically, then clears the flag.
			if(bMake_DownloadMgr && !bMake_Question && !bMake_StudyList && !bProgress_SDS && !bGoLesson_Start)
			{
				JSONObject result_json = new JSONObject(html);
				mWebView.goBack(); //이전 페이지로 돌아가는 메소드
				json_Result_DownloadMgr = result_json;
				bMake_DownloadMgr = false;
			}
		} 
	}
 
	/**
	 * Calls the page's `setStartButton_App` with the lesson placed inside single quotes, then
	 * appends the lesson to `dLessonArray`. For example, "" becomes "3", then "3,5". A repeated
	 * lesson is appended again, and any exception is ignored.
	 */
	public static void setStartButton_App( String szLesson ) {
		
		
		try {
			if ( mWebView != null ) {
				mWebView.loadUrl("javascript:setStartButton_App('" + szLesson + "')");
				Log.e("StudyHome", "[setStartButton_App]=====>>>>> " + szLesson);
				if(dLessonArray.equals(""))
					dLessonArray = szLesson;
				else
					dLessonArray += "," + szLesson;
				
				Log.e("studyHome", "static void setStartButton dLessonArray "+dLessonArray);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Same as `setStartButton_App` but calls the page's `setStartButton` and does not log.
	 * `JsonAsyncTask_CheckDownloadList` calls it when all of a lesson's files exist locally.
	 */
	public static void setStartButton( String szLesson ) {
		
		
		try {
			if ( mWebView != null ) {
				mWebView.loadUrl("javascript:setStartButton('" + szLesson + "')");
				if(dLessonArray.equals(""))
					dLessonArray = szLesson;
				else
					dLessonArray += "," + szLesson;
			}
		} catch (Exception e) {}
	}
	/**
	 * These helpers only call the matching page function, and do nothing when there is no WebView.
	 * `setDownloadingButton` marks a partly downloaded lesson and `setCancelButton` marks a lesson
	 * with no local files.
	 */
	public static void setDownloadingButton( String szLesson ) {
		try {
			if ( mWebView != null )
				mWebView.loadUrl("javascript:setDownloadingButton('" + szLesson + "')");
		} catch (Exception e) {}
	}
	
	public static void setWaitingButton( String szLesson ) {
		try {
			if ( mWebView != null )
				mWebView.loadUrl("javascript:setWaitingButton('" + szLesson + "')");
		} catch (Exception e) {}
	}
	
	public static void setCancelButton( String szLesson ) {
		try {
			if ( mWebView != null ) {
				mWebView.loadUrl("javascript:setCancelButton('" + szLesson + "')");
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Runs for `nSecond * 1000` ms, counting about one tick per second in `mnTimerCount`. For
	 * `nSecond = 10`, it finishes after about 10 seconds.
	 */
	private void loadWebTimer( int nSecond, final String szMsg ) {
		mTimer = new CountDownTimer(nSecond * 1000, 1000){
			@Override
			public void onTick(long millisUntilFinished) {
				mnTimerCount++;
			}
			@Override
			public void onFinish() {
					
				// When the timer finishes and a page load is still showing its dialog, the dialog
				// is closed, the counter is reset, and the optional message is shown as a toast.
				if ( isProgress ) {
					
					if ( mProgressDialog != null ) mProgressDialog.dismiss();
					
					isProgress = false;
					mnTimerCount = 0;
					
					if ( szMsg != null ) 
						Toast.makeText(getApplicationContext(), szMsg, Toast.LENGTH_LONG).show();

				}
			}
		}.start();
	}
	
	/**
	 * Deletes the inherited plan-image folder under the app folder each time `onResume` runs.
	 */
	public void doDeleteOldImage() {
		FileUtils.deleteDir( mLorralioFolder + "/" + mEduPlanFolder);
	}
	
	/**
	 * Handles every back key press and returns true for all of them. Other keys go to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
				
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			
			// While the page reports a locked assessment, a confirm dialog warns that leaving now
			// discards the partial answers and that new questions will be given on return.
			// Confirming tears down media and steps back two history entries.
			if (misLockPage) 
			{
				new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle("알림")
				.setMessage("평가를 완료하지 않고 이동하실 경우 부분 저장되지 않으며, 다시 접속하시면 새로운 문항이 출제됩니다.\n그래도 이동하시겠습니까?")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						initMediaPlayer();
						
						misLockPage = false;
						mWebView.goBack();
						mWebView.goBack();
					}})
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						/* User clicked Cancel */
					}})
				.show();
				
				
				return true;
			} 
			// The list page leaves for the main screen. A detail page finishes and restarts
			// `StudyHome`, which reloads the list.
			if(bStudyHomeList)
			{
				finish();
				startActivity(new Intent(this, IMbaNewMain.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			}
			else if(bStudyHomeDetail)
			{
				finish();
				startActivity(new Intent(this, StudyHome.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			}
			else if(mWebView.canGoBack())
			{
				// Other pages step back in WebView history; when there is no history, the activity
				// returns to the main screen.
				mWebView.goBack();
			}
			else
			{
				finish();
				startActivity(new Intent(this, IMbaNewMain.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			}
			
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Only the detail page is refreshed, through the page's `refreshPage` function. Once the
	 * WebView reference is gone, the activity finishes (unless the inherited `bPreview_Play` is
	 * true) and starts `Main`.
	 */
	public void refresh_Page(){
		Log.i(_TAG, "bStudyHomeList : " + bStudyHomeList);
		Log.i(_TAG, "bStudyHomeDetail : " + bStudyHomeDetail);
		if ( mWebView != null ) {
			if(bStudyHomeDetail)
				mWebView.loadUrl("javascript:refreshPage()");
		} else {
			Log.i(_TAG, "mWebView is null ");
			// When `bPreview_Play` is true, the activity is not finished, but `Main` is still
			// started.
			if (bPreview_Play == false)
			finish();
			
			startActivity(new Intent( this, Main.class ).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
		}
	}

	/**
	 * `onResume` calls this after the last study, through the one-shot `b_Last_Study` flag.
	 */
	public void goSurvey_Page(){
		if ( mWebView != null ) {
			Log.i(_TAG, " goSurvey_Page mWebView is not null " + mWebView.getOriginalUrl()+ " Visibility? " + mWebView.getVisibility());
			mWebView.loadUrl("javascript:goSurvey()");
		} else {
			Log.i(_TAG, "mWebView is null ");
		}
	}
	
	/**
	 * Acts only when the WebView has history and no assessment lock is set; otherwise it does
	 * nothing and does not call super, so the activity is not finished. It steps back and tears
	 * down media.
	 */
	public void onBackPressed() {
		Log.e(_TAG,"onBackPressed ");
		Log.e(getLocalClassName(), "[onBackPressed : className]=====>>>>> misLockPage = " + misLockPage);
		if(mWebView.canGoBack() && !misLockPage){
			Log.e(_TAG,"onBackPressed webView can go Back ");
			mWebView.goBack();
			bThread = false;
			if ( mPlayer != null ) {
				PLAYING_STATE = STATE_PLAY_STOP;
		
				if ( mPlayer.isPlaying() ) mPlayer.stop();
				mPlayer.release();
				// A new player replaces the released one so playback works on the next page.
				mPlayer = new MediaPlayer();
			}
			
			if (  mRecorder != null )  {
				
				RECODING_STATE = STATE_IDLE_REC;
		
				if ( misRecoderPlay )  {
					
					misRecoderPlay = false;
					mRecorder.stop();
					mRecorder.release();
				}
			}
			if ( mflVoiceDir.exists() ) FileUtils.deleteDir(mflVoiceDir);
		}
	}
	
	public void onClick(View v)
	{
		
	}
	
	
	
	/**
	 * Stores the request in the static download fields and the inherited year and sequence. It
	 * then starts `DownloadMgr` directly on Wi-Fi, or after a mobile-data confirmation on any
	 * other network.
	 */
	public void setDownLoad(String dSubj, String sLesson, String szYear,String szSubjSeq) 
	{
		String[] dLessonarr = sLesson.split(",");
		this.dSubj = dSubj;
		dGubun = "I";
		this.dYear = szYear;
		mszYear = szYear;
		this.dSubjseq = szSubjSeq;
		mszSubjSeq = szSubjSeq;
		this.sLesson = sLesson;
		

		// When year, sequence and lessons are all non-empty, `dLesson` is set to each lesson in
		// turn with a 500 ms sleep on the calling thread. For example, "1,2,3" blocks for about
		// 1.5 s and leaves `dLesson` as "3".
		if(!(dYear.equals("") || dSubjseq.equals("") || sLesson.equals("")))
		{
			for(int i = 0; i < dLessonarr.length; i++)
			{
				dLesson = dLessonarr[i];	
				 
				try {
					Thread.sleep(500);
				}catch(Exception e) { }
			}		
		}
		
		// Returns without any message when there is no active network.
		ConnectivityManager connec = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mInfo = connec.getActiveNetworkInfo();
		if (mInfo == null) return;
		
		
		String szNetworkInfo = mInfo.getTypeName() + " " + mInfo.isConnected();
		
		 // On connected Wi-Fi, `b_mobileNetworkDownloadMgr` is set to false before `DownloadMgr`
		 // starts. The subject, lesson list and current `mszStatus` go in the extras.
		 if(mInfo.getTypeName().equals("WIFI") && mInfo.isConnected()) 
		 {
			 b_mobileNetworkDownloadMgr = false;
	    	 Intent intent = new Intent(getApplicationContext(), DownloadMgr.class);
		 
			intent.putExtra("code", dSubj); 
			intent.putExtra("lesson", sLesson);
			intent.putExtra("status", mszStatus);
			startActivity(intent);
	        
		 }else {
		 
			 // On any other network, the dialog warns that downloading over a mobile connection
			 // may incur data charges. Confirming sets `b_mobileNetworkDownloadMgr` to true and
			 // reads the static fields to start `DownloadMgr`; cancelling does nothing.
			 new AlertDialog.Builder(StudyHome.this)
			 .setMessage("현재 네트워크 환경이  Wi-Fi 가 아닙니다.\n Wi-Fi 환경이 아닌 3G/LTE 상에 다운로드시 가입하신 요금제 따라 데이터 요금이 발생할 수 있습니다. \n 계속 진행 하시겠습니까 ?")
			 .setPositiveButton("확인",
				     new DialogInterface.OnClickListener() {
				         public void onClick(DialogInterface dialog, int whichButton) {
				        	 b_mobileNetworkDownloadMgr = true;
				        	 Intent intent = new Intent(getApplicationContext(), DownloadMgr.class);
				        	 
								intent.putExtra("code", StudyHome.dSubj); 
								intent.putExtra("lesson", StudyHome.sLesson);
								intent.putExtra("status", mszStatus);
								startActivity(intent);
				        
				         }
				     }).setNegativeButton("취소",
				             new DialogInterface.OnClickListener() {
				         public void onClick(DialogInterface dialog, int whichButton) {
				         }
				     })
				     .show();
			 
		 }	
			
	}
	
	/**
	 * Shows the download toast, then hands the package URL to whatever app handles `ACTION_VIEW`
	 * for it.
	 */
	private	void		installApk( String url ) {
		Toast.makeText(getApplicationContext(), R.string.start_download_app, Toast.LENGTH_LONG).show();
		Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse(url)); 
		startActivity(intent); 
	}
	
	/**
	 * Sends the download-log request built from the static download fields. On the main thread, it
	 * only logs when the server answers with "result" equal to "OK".
	 */
	class JsonAsyncTask_DownloadLogStudyHome extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute(){
		}
		
		@Override
		protected JSONObject doInBackground(Void... params) {

			// A relative path, which the application's `executeHttpClient` resolves and requests
			// on this background thread.
			String url = "/main/setDownLog.crd?subj=" + dSubj + "&dates=" + dLesson + "&year=" + dYear + "&subjseq=" + 
			dSubjseq + "&gubun=" + dGubun + "&os=A";
			
			Log.e(getLocalClassName(), "url is " + url);
			
			return ((LorralioApplication)getApplication()).executeHttpClient(url);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			
			try {
				// A null response or any result other than "OK" ends the method silently; JSON
				// errors are ignored too.
				if (json==null) return;
				String szResult = json.getString("result");
				if (!szResult.equals("OK")) return; // 서버에서 결과가 OK가 아닐경우 빠져나감
				Log.e(getLocalClassName(), "[callStudyHome : goDownloadStart]=====>>>>> " + dSubj + ":" + sLesson +":"+ dYear + ":" + dSubjseq);
			} catch (Exception e) {}
		}
		
		@Override
		protected void onCancelled() {
			
		}
	}
	 


	/**
	 * Asks the server which files each lesson needs, then compares them with the files in the
	 * resource download folder. Each lesson's page button is set to start, downloading or cancel.
	 */
	class JsonAsyncTask_CheckDownloadList extends AsyncTask<Void, Void, JSONObject> {

	    @Override
	    protected void onPreExecute() {
	    	// Marks the page as loading and shows a dialog the user cannot cancel until the
	    	// request returns or the task is cancelled.
	    	m_bPageLoding = true;
			progressDialog = ProgressDialog.show(
					mMainContext, null, mszMsgLoading, true, false);

		}

		@Override
	    protected JSONObject doInBackground(Void... voids) {
	    	
			
	    	// The subject, status and lesson list come from the fields that `setStartButton` or
	    	// `onResume` used to trigger the check.
	    	String url = "/main/mDownload.crd?subj=" + mszCodeSubject + "&status=" + mszStatus + "&isDownload=Y&lessons="+ mszCodeLessons +"&isDrm=Y";
	    	Log.e(_TAG, "mDownload.crd [URL] ==================> " + url);
	    	return ((LorralioApplication)getApplication()).executeHttpClient(url);
	    }

	    @Override
	    protected void onPostExecute(JSONObject json) {
	        
	    	// The dialog is closed and the loading mark cleared before the result is read. A null
	    	// response then ends the method.
	    	try {
			if ( progressDialog.isShowing() ) progressDialog.dismiss();
			m_bPageLoding = false;

			if (json==null) return; // 빈리턴
			
			String szResult = json.getString("result");
			if(szResult.equals("OK"))   {
				
				JSONObject channelObj = json.getJSONObject("channel");
				JSONArray itemArray = channelObj.getJSONArray("item");
				
				if ( itemArray.length() > 0 ) {
					
					for (int i=0; i < itemArray.length();i++) {

						// Walks `channel.item[].lessonData[]`. Lessons with an empty
						// `downloadFiles` array are left unchanged.
						JSONArray lessonDataArray = itemArray.getJSONObject(i).getJSONArray("lessonData");
				
						String szLessons  = "";
						
						for (int j=0; j < lessonDataArray.length();j++) {
							
							try {
								szLessons = lessonDataArray.getJSONObject(j).getString("lesson");
								// Local copies are named subject_lesson_ followed by the file
								// name. For example, subject "S", lesson "2" and a URL ending in
								// "/v.mp4" give "S_2_v.mp4" in `mszResDownFolder`.
								String szCheck = mszCodeSubject + "_" + szLessons + "_";
								JSONArray downloadFliesArray = lessonDataArray.getJSONObject(j).getJSONArray("downloadFiles");
						
								if (downloadFliesArray.length() > 0) {
									
									int nSuccessfulCount =0;
									String szUrl = "";
									
									for (int k=0;k< downloadFliesArray.length();k++) {
										
										szUrl = downloadFliesArray.getString(k);
										URL url = new URL(szUrl);
										String[] szArray = url.toString().split("/");
										
										String ServerFileName = szArray[szArray.length-1];
										// The local file name is the last segment of the URL after
										// splitting on "/".
										ServerFileName = ((LorralioApplication)getApplication()).mszResDownFolder + "/" + szCheck + ServerFileName;
																										
										if (new File(ServerFileName).exists()) {
											nSuccessfulCount++;
										}
									}
									
									// If all of a lesson's files exist, it gets the start button
									// and is added to `dLessonArray`. If none exist, it gets
									// cancel; a partial set gets downloading. For example, 2 of 3
									// files present gives downloading.
									if ( nSuccessfulCount > 0 && nSuccessfulCount == downloadFliesArray.length() ) {
										setStartButton(szLessons);
									} else if ( nSuccessfulCount == 0 ) {
										setCancelButton(szLessons);
									} else {
										setDownloadingButton(szLessons);
									}
								}
								
							} catch( Exception e ) {
								
							}						
						}
					}
				}
			}
			} catch (JSONException e) {
				e.printStackTrace();
			}

	    }

	    /**
	     * Closes the dialog and clears the loading mark when the task is cancelled instead of
	     * completing.
	     */
	    @Override
	    protected void onCancelled() {
	    	super.onCancelled();
	    	if ( progressDialog.isShowing() ) progressDialog.dismiss();
	    	m_bPageLoding = false;
	    }
	}
	
	/**
	 * Exposed as "callStudyHome". Methods that touch views or activity state post their work to
	 * the main-thread `handler`. The `goCheck*` methods run directly on the calling thread.
	 */
	private class AndroidBridge {
		
		/*자바스크립트에서 특정 프로그램 호출*/
		@JavascriptInterface
		public void goCheckApp(String szString){
			
			// Reads "package!class!url!code". For example, "p!p.Main!U!C" launches `p.Main` with
			// extra code "C" if package "p" is installed, and otherwise shows the download toast
			// and opens "U". With fewer than three "!" separators, `substring` gets -1 and throws.
			PackageManager pm = getPackageManager();
			List<ApplicationInfo> appInfo = pm.getInstalledApplications(PackageManager.GET_META_DATA);
			
			int nIndex = szString.indexOf("!");
			String szAppPackage = szString.substring(0, nIndex);//  패키지명
			
			String szAppClass = szString.substring(szString.indexOf("!") + 1, szString.length());
			
			String szAppDownUrl = szAppClass.substring(szAppClass.indexOf("!") + 1 , szAppClass.length());
			
			szAppClass = szAppClass.substring(0, szAppClass.indexOf("!"));//  애플리케이션 클래스명
			
			String szCode = szAppDownUrl.substring(szAppDownUrl.indexOf("!") + 1, szAppDownUrl.length());//  설치할과목코드
			
			szAppDownUrl = szAppDownUrl.substring(0, szAppDownUrl.indexOf("!"));//  안드로이드마켓 url
			Boolean bInstallCheck = false;
			for(int i =0, s= appInfo.size(); i < s; i++){
				
				ApplicationInfo tempAppinfo = appInfo.get(i);
				
				if(szAppPackage.equals(tempAppinfo.packageName)){
					bInstallCheck = true;
					break;
				}
			}

			if(bInstallCheck){
				
				Intent nIntent = new Intent();
				nIntent.putExtra("code", szCode);
				nIntent.setClassName(szAppPackage, szAppClass);
				startActivity(nIntent);

			}else{
				Toast.makeText(getApplicationContext(), R.string.start_download_app, Toast.LENGTH_LONG).show();
				Intent nIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(szAppDownUrl));
				startActivity(nIntent);
			}
		}
		
		/*공개 프로그램 호출*/
		@JavascriptInterface
		public void goCheckPubApp(String szString){
			
			// Reads "package!class!url!id!subject!start!end", six "!" separators. If the package
			// is installed, the last four fields are passed as extras to the named class.
			// Otherwise the user is sent to the URL; missing separators make `substring` throw.
			PackageManager pm = getPackageManager();
			List<ApplicationInfo> appInfo = pm.getInstalledApplications(PackageManager.GET_META_DATA);
			
			int nIndex = szString.indexOf("!");
			String szAppPackage = szString.substring(0, nIndex);//  패키지명		
			
			String szAppClass = szString.substring(szString.indexOf("!") + 1, szString.length());
			
			String szAppDownUrl = szAppClass.substring(szAppClass.indexOf("!") + 1 , szAppClass.length());
			
			szAppClass = szAppClass.substring(0, szAppClass.indexOf("!"));//  애플리케이션 클래스명
			
			String mobileID =	szAppDownUrl.substring(szAppDownUrl.indexOf("!") + 1 , szAppDownUrl.length());
			
			szAppDownUrl = szAppDownUrl.substring(0, szAppDownUrl.indexOf("!"));//  안드로이드마켓 url
			
			String mobileSubjcode = mobileID.substring(mobileID.indexOf("!") + 1 , mobileID.length());
			
			mobileID = mobileID.substring(0, mobileID.indexOf("!"));
			
			String mobileStDate = mobileSubjcode.substring(mobileSubjcode.indexOf("!") + 1 , mobileSubjcode.length());
			
			mobileSubjcode = mobileSubjcode.substring(0, mobileSubjcode.indexOf("!"));
			
			String mobileEdDate = mobileStDate.substring(mobileStDate.indexOf("!") + 1 , mobileStDate.length());
			
			mobileStDate = mobileStDate.substring(0, mobileStDate.indexOf("!"));
			
			Boolean bInstallCheck = false;
			for(int i =0, s= appInfo.size(); i < s; i++){
				
				ApplicationInfo tempAppinfo = appInfo.get(i);
				
				if(szAppPackage.equals(tempAppinfo.packageName)){
					bInstallCheck = true;
					break;
				}
			}

			if(bInstallCheck){
				
				Intent nIntent = new Intent();
				nIntent.putExtra("mobileID", mobileID);
				nIntent.putExtra("mobileSubjcode", mobileSubjcode);
				nIntent.putExtra("mobileStDate", mobileStDate);
				nIntent.putExtra("mobileEdDate", mobileEdDate);
				nIntent.setClassName(szAppPackage, szAppClass);
				startActivity(nIntent);

			}else{
				Toast.makeText(getApplicationContext(), R.string.start_download_app, Toast.LENGTH_LONG).show();
				
				Intent nIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(szAppDownUrl));
				startActivity(nIntent);
			}
		}
		
		@JavascriptInterface
		public void goCheckAppInstall(String szString){
			// Reads "package!class!url". If the package is installed, the second field is opened
			// as a URI with `ACTION_VIEW`; otherwise the third field is opened after the download
			// toast.
			PackageManager pm = getPackageManager();
			List<ApplicationInfo> appInfo = pm.getInstalledApplications(PackageManager.GET_META_DATA);
			
			int nIndex = szString.indexOf("!");
			String szAppPackage = szString.substring(0, nIndex);//  패키지명
			
			String szAppClass = szString.substring(szString.indexOf("!") + 1, szString.length());
			
			String szAppDownUrl = szAppClass.substring(szAppClass.indexOf("!") + 1 , szAppClass.length());//  안드로이드마켓 url
			
			szAppClass = szAppClass.substring(0, szAppClass.indexOf("!"));
						
			Boolean bInstallCheck = false;
			for(int i =0, s= appInfo.size(); i < s; i++){
				
				ApplicationInfo tempAppinfo = appInfo.get(i);
				
				if(szAppPackage.equals(tempAppinfo.packageName)){
					bInstallCheck = true;
					break;
				}
			}

			if(bInstallCheck){
									
				Intent nIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(szAppClass));
				startActivity(nIntent);

			}else{
				Toast.makeText(getApplicationContext(), R.string.start_download_app, Toast.LENGTH_LONG).show();
				
				Intent nIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(szAppDownUrl));
				startActivity(nIntent);
			}
		}
				
		/**
		 * Stores the subject, lessons and status, then runs the download check when the subject is
		 * non-empty. The same fields let `onResume` repeat the check later.
		 */
		@JavascriptInterface
		public void setStartButton(final String szCode, final String szLessons, final String status) {

			
			handler.post( new Runnable() {
				public void run() {
		
					mszCodeSubject = szCode;
					mszCodeLessons = szLessons;
					mszStatus = status;
			
					if ( !(mszCodeSubject.equals("")) ) {
						JsonAsyncTask_CheckDownloadList jsonTask = new JsonAsyncTask_CheckDownloadList();
						jsonTask.execute();

					}
				}
			});
		}
		
		/**
		 * Two-argument form: status is always "ING".
		 */
		@JavascriptInterface
		public void setStartButton(final String szCode, final String szLessons) {

			handler.post( new Runnable() {
				public void run() {
					mszCodeSubject = szCode;
					mszCodeLessons = szLessons;
					mszStatus = "ING";
					
					if ( !(mszCodeSubject.equals("")) ) {
						
						JsonAsyncTask_CheckDownloadList jsonTask = new JsonAsyncTask_CheckDownloadList();
						jsonTask.execute();

					}
				}
			});
		}
		
		/**
		 * Sets only subject and lesson, with nulls treated as empty, then calls the inherited
		 * `goKodLessonStudy`.
		 */
		@JavascriptInterface
		public void goLesson(final String szSubject, final String szLesson) {
			
			handler.post( new Runnable() {
				public void run() {
					
					Log.e(getLocalClassName(), "[KOD goLesson]=====>>>>> " + szSubject + ":" + szLesson);
					
					mszSubject = ( szSubject != null ) ? szSubject : "";
					mszLesson = ( szLesson != null ) ? szLesson : "";
					g_First_Study_View = false;
					goKodLessonStudy();
				}
			});
		}
		/**
		 * `szLesson` and `szLessonTotal` must be decimal integers, or `Integer.parseInt` throws
		 * inside the posted runnable. If the "checkGuide" preference in "account" is true, the
		 * lesson opens directly; otherwise `GuideHome` is shown first.
		 */
		@JavascriptInterface
		public void goLesson(final String szSubject, final String szYear, final String szSubjSeq, 
				final String szLesson, final String szMovieType, final String szStatus, final String szLessonTotal) {
			
			handler.post( new Runnable() {
				public void run() {
					
					Log.i(getLocalClassName(), "[goLesson1]=====>>>>> " + szSubject + ":" + szYear + ":" + szSubjSeq + ":" + szLesson + ":" + szMovieType + ":" + szStatus + ":" + szLessonTotal);
					
					mszSubject = ( szSubject != null ) ? szSubject : "";
					mszYear = ( szYear != null ) ? szYear : "";
					mszSubjSeq = ( szSubjSeq != null ) ? szSubjSeq : "";
					mszLesson = ( szLesson != null ) ? szLesson : "";
					mszMovieType = ( szMovieType != null ) ? szMovieType : "";
					mszStatus = ( szStatus != null ) ? szStatus : "";
					mnStepTotal = ( szLessonTotal != null ) ? Integer.parseInt(szLessonTotal,10) : 0;
					mnStepCurrent = ( szLesson != null ) ? Integer.parseInt(szLesson,10) : 0;
					
					mPreferences = getApplicationContext().getSharedPreferences("account", 0);
					if(mPreferences.getBoolean("checkGuide", false))
					{
						g_First_Study_View = false;
						goLessonStudy();
					}
					else
					{
						Intent i = new Intent( mMainContext, GuideHome.class);
		
						i.setFlags( 
								Intent.FLAG_ACTIVITY_NO_HISTORY			// 히스토리에 남기지 않음
								| Intent.FLAG_ACTIVITY_SINGLE_TOP			// 새로 생성하지 않고 기존것을 사용함...
								| Intent.FLAG_ACTIVITY_CLEAR_TOP );			// 액티비티위의 다른액티비티들을 모두 종료합니다.
				    	
						startActivity( i );
					}
				}
			});
		}
		/**
		 * For lesson-site pages (`nChecked_App` 1), this runs a hidden study-popup fetch whose
		 * JSON result goes to `onAlasys_Json`. For main-site pages it behaves like the
		 * seven-argument form and also clears `bMainStudy`; `szExtra` is never read.
		 */
		@JavascriptInterface
		public void goLesson(final String szSubject, final String szYear, final String szSubjSeq, 
				final String szLesson, final String szMovieType, final String szExtra, final String szStatus, final String szLessonTotal) {
			
			handler.post( new Runnable() {
				public void run() {
					
					if(nChecked_App == 1)
					{
						mszSubject = ( szSubject != null ) ? szSubject : "";
						mszYear = ( szYear != null ) ? szYear : "";
						mszSubjSeq = ( szSubjSeq != null ) ? szSubjSeq : "";
						mszLesson = ( szLesson != null ) ? szLesson : "";
						mszMovieType = ( szMovieType != null ) ? szMovieType : "";
						mszStatus = ( szStatus != null ) ? szStatus : "";
						mnStepTotal = ( szLessonTotal != null ) ? Integer.parseInt(szLessonTotal,10) : 0;
						mnStepCurrent = ( szLesson != null ) ? Integer.parseInt(szLesson,10) : 0;
						bGoLesson_Start = true;
						WebView_Load_Url("http://mobi.lessonsite.example/mStudyPopup.do?subj="+mszSubject+"&year="+mszYear+"&subjseq="+mszSubjSeq+"&lesson="+mszLesson+"&movieType="+mszMovieType+"&osType=android");
					}
					else
					{
						Log.i(getLocalClassName(), "[goLesson2]=====>>>>> " + szSubject + ":" + szYear + ":" + szSubjSeq + ":" + szLesson + ":" + szMovieType + ":" + szStatus + ":" + szLessonTotal);
						
						mszSubject = ( szSubject != null ) ? szSubject : "";
						mszYear = ( szYear != null ) ? szYear : "";
						mszSubjSeq = ( szSubjSeq != null ) ? szSubjSeq : "";
						mszLesson = ( szLesson != null ) ? szLesson : "";
						mszMovieType = ( szMovieType != null ) ? szMovieType : "";
						mszStatus = ( szStatus != null ) ? szStatus : "";
						mnStepTotal = ( szLessonTotal != null ) ? Integer.parseInt(szLessonTotal,10) : 0;
						mnStepCurrent = ( szLesson != null ) ? Integer.parseInt(szLesson,10) : 0;
						
						mPreferences = getApplicationContext().getSharedPreferences("account", 0);
	
						bMainStudy = false;
						if(mPreferences.getBoolean("checkGuide", false))
						{
							g_First_Study_View = false;
							goLessonStudy(); 
						}
						else
						{
							Intent i = new Intent( mMainContext, GuideHome.class);
			
							i.setFlags( 
									Intent.FLAG_ACTIVITY_NO_HISTORY			// 히스토리에 남기지 않음
									| Intent.FLAG_ACTIVITY_SINGLE_TOP			// 새로 생성하지 않고 기존것을 사용함...
									| Intent.FLAG_ACTIVITY_CLEAR_TOP );			// 액티비티위의 다른액티비티들을 모두 종료합니다.
					    	
							startActivity( i );
						}
					}
				}
			});
		}
		
		/**
		 * Same as the eight-argument form, except that the main-site path also stores the virtual
		 * subject.
		 */
		@JavascriptInterface
		public void goLesson(final String szSubject, final String szYear, final String szSubjSeq, 
				final String szLesson, final String szMovieType, final String szExtra, final String szStatus, final String szLessonTotal, final String szVirtualSubj) {
			
			handler.post( new Runnable() {
				public void run() {
					
					if(nChecked_App == 1)
					{
						mszSubject = ( szSubject != null ) ? szSubject : "";
						mszYear = ( szYear != null ) ? szYear : "";
						mszSubjSeq = ( szSubjSeq != null ) ? szSubjSeq : "";
						mszLesson = ( szLesson != null ) ? szLesson : "";
						mszMovieType = ( szMovieType != null ) ? szMovieType : "";
						mszStatus = ( szStatus != null ) ? szStatus : "";
						mnStepTotal = ( szLessonTotal != null ) ? Integer.parseInt(szLessonTotal,10) : 0;
						mnStepCurrent = ( szLesson != null ) ? Integer.parseInt(szLesson,10) : 0;
						bGoLesson_Start = true;
						WebView_Load_Url("http://mobi.lessonsite.example/mStudyPopup.do?subj="+mszSubject+"&year="+mszYear+"&subjseq="+mszSubjSeq+"&lesson="+mszLesson+"&movieType="+mszMovieType+"&osType=android");
					}
					else
					{
						Log.i(getLocalClassName(), "[goLesson3]=====>>>>> " + szSubject + ":" + szYear + ":" + szSubjSeq + ":" + szLesson + ":" + szMovieType + ":" + szStatus + ":" + szLessonTotal + ":" + szVirtualSubj);
						mszSubject = ( szSubject != null ) ? szSubject : "";
						mszYear = ( szYear != null ) ? szYear : "";
						mszSubjSeq = ( szSubjSeq != null ) ? szSubjSeq : "";
						mszLesson = ( szLesson != null ) ? szLesson : "";
						mszMovieType = ( szMovieType != null ) ? szMovieType : "";
						mszStatus = ( szStatus != null ) ? szStatus : "";
						mszVirtualSubj = ( szVirtualSubj != null ) ? szVirtualSubj : "";
						mnStepTotal = ( szLessonTotal != null ) ? Integer.parseInt(szLessonTotal,10) : 0;
						mnStepCurrent = ( szLesson != null ) ? Integer.parseInt(szLesson,10) : 0;
						
						mPreferences = getApplicationContext().getSharedPreferences("account", 0);
	
						bMainStudy = false;
						if(mPreferences.getBoolean("checkGuide", false))
						{
							
							g_First_Study_View = false;
							goLessonStudy();
						}
						
						else
						{
							Intent i = new Intent( mMainContext, GuideHome.class);
			
							i.setFlags( 
									Intent.FLAG_ACTIVITY_NO_HISTORY			// 히스토리에 남기지 않음
									| Intent.FLAG_ACTIVITY_SINGLE_TOP			// 새로 생성하지 않고 기존것을 사용함...
									| Intent.FLAG_ACTIVITY_CLEAR_TOP );			// 액티비티위의 다른액티비티들을 모두 종료합니다.
					    	
							startActivity( i );
						}
					}
				}
			});
			
		}
		/**
		 * Adds `ordering`, which defaults to "01". For main-site pages with movie type "download",
		 * the lesson must appear in `dLessonArray`. For example, with "1,3" and lesson "2", an
		 * alert asks the user to finish downloading lesson 2 and try again.
		 */
		@JavascriptInterface
		public void goLesson(final String szSubject, final String szYear, final String szSubjSeq, 
				final String szLesson, final String szMovieType, final String szExtra, final String szStatus, final String szLessonTotal, final String szVirtualSubj, final String ordering) {
			
			handler.post( new Runnable() {
				public void run() {
					
					if(nChecked_App == 1)
					{
						mszSubject = ( szSubject != null ) ? szSubject : "";
						mszYear = ( szYear != null ) ? szYear : "";
						mszSubjSeq = ( szSubjSeq != null ) ? szSubjSeq : "";
						mszLesson = ( szLesson != null ) ? szLesson : "";
						mszMovieType = ( szMovieType != null ) ? szMovieType : "";
						mszStatus = ( szStatus != null ) ? szStatus : "";
						mnStepTotal = ( szLessonTotal != null ) ? Integer.parseInt(szLessonTotal,10) : 0;
						mnStepCurrent = ( szLesson != null ) ? Integer.parseInt(szLesson,10) : 0;
						bGoLesson_Start = true;
						WebView_Load_Url("http://mobi.lessonsite.example/mStudyPopup.do?subj="+mszSubject+"&year="+mszYear+"&subjseq="+mszSubjSeq+"&lesson="+mszLesson+"&movieType="+mszMovieType+"&osType=android");
					}
					else
					{
					
						mszSubject = ( szSubject != null ) ? szSubject : "";
						mszYear = ( szYear != null ) ? szYear : "";
						mszSubjSeq = ( szSubjSeq != null ) ? szSubjSeq : "";
						mszLesson = ( szLesson != null ) ? szLesson : "";
						mszMovieType = ( szMovieType != null ) ? szMovieType : "";
						mszStatus = ( szStatus != null ) ? szStatus : "";
						mszVirtualSubj = ( szVirtualSubj != null ) ? szVirtualSubj : "";
						mszOrdering = ( ordering != null ) ? ordering : "01";
						mnStepTotal = ( szLessonTotal != null ) ? Integer.parseInt(szLessonTotal,10) : 0;
						mnStepCurrent = ( szLesson != null ) ? Integer.parseInt(szLesson,10) : 0;
						
						if(mszMovieType.equals("download"))
						{
							dLessonArray = (dLessonArray != null) ? dLessonArray : "";
							String[] dLessonarr = dLessonArray.split(",");
							boolean bLessonPass = false;
							for(int i = 0; i < dLessonarr.length; i++)
							{
								if(mszLesson.equals(dLessonarr[i]))
									bLessonPass = true;
							}
							
							if(!bLessonPass)
							{
								new AlertDialog.Builder(StudyHome.this)
								.setMessage(mszLesson + "차시 다운로드를 진행하신 후 다시 시도하여 주시기 바랍니다.")
								 .setPositiveButton("확인",new DialogInterface.OnClickListener() {
							         public void onClick(DialogInterface dialog, int whichButton) {
							        	 
							         }
							     }).show();
							}
							else
							{
								mPreferences = getApplicationContext().getSharedPreferences("account", 0);
	
								bMainStudy = false;
								if(mPreferences.getBoolean("checkGuide", false))
								{
									g_First_Study_View = false;
									goLessonStudy(); 
								}
								else
								{
									Intent i = new Intent( mMainContext, GuideHome.class);
					
									i.setFlags( 
											Intent.FLAG_ACTIVITY_NO_HISTORY			// 히스토리에 남기지 않음
											| Intent.FLAG_ACTIVITY_SINGLE_TOP			// 새로 생성하지 않고 기존것을 사용함...
											| Intent.FLAG_ACTIVITY_CLEAR_TOP );			// 액티비티위의 다른액티비티들을 모두 종료합니다.
							    	
									startActivity( i );
								}
							}
						}
						else
						{
							mPreferences = getApplicationContext().getSharedPreferences("account", 0);
	
							bMainStudy = false;
							if(mPreferences.getBoolean("checkGuide", false))
							{
								g_First_Study_View = false;
								goLessonStudy(); 
							}
							else
							{
								Intent i = new Intent( mMainContext, GuideHome.class);
				
								i.setFlags( 
										Intent.FLAG_ACTIVITY_NO_HISTORY			// 히스토리에 남기지 않음
										| Intent.FLAG_ACTIVITY_SINGLE_TOP			// 새로 생성하지 않고 기존것을 사용함...
										| Intent.FLAG_ACTIVITY_CLEAR_TOP );			// 액티비티위의 다른액티비티들을 모두 종료합니다.
						    	
								startActivity( i );
							}
						}
					}
				}
			});
		}
		
		
		/**
		 * Runs `setDownLoad` on the main thread and then sleeps 300 ms there, blocking the UI for
		 * that time.
		 */
		@JavascriptInterface
		public void goDownloadStart(final String szCode, final String szLessons, final String year, final String subjseq) {

			
			handler.post( new Runnable() {
				public void run() {
					setDownLoad( szCode, szLessons, year,subjseq);
					
					try {
						Thread.sleep(300);
					}catch(Exception e) {}
				}
			});
		}
		
		/**
		 * Sets `mszStatus` first so the "status" extra that `setDownLoad` sends to `DownloadMgr`
		 * carries the page's value.
		 */
		@JavascriptInterface
		public void goDownloadStart(final String szCode, final String szLessons, final String year, final String subjseq, final String status) {
			handler.post( new Runnable() {
				public void run() {
					mszStatus = status;
					setDownLoad( szCode, szLessons, year,subjseq);
					
					try {
						Thread.sleep(300);
					}catch(Exception e) {}
				}
			});
		}
		
		/**
		 * `onKeyDown` and `onBackPressed` read this lock to decide whether back shows the confirm
		 * dialog or is ignored.
		 */
		@JavascriptInterface
		public void getIsLockPage(boolean isLock) {

			handler.post( new Runnable() {
				public void run() {
					
					misLockPage = isLock;
				}
			});
		}
		

		/**
		 * Passes the real file name and URL to the inherited `fileDownloadProcWeb` on the main
		 * thread.
		 */
		@JavascriptInterface
		public void getContentDown(String szRealName, String szUrl) {
			final String szRname = szRealName;
			final String szurl = szUrl;
			
			handler.post( new Runnable() {
				public void run() {
					
					fileDownloadProcWeb( szRname, szurl );
					
					
				}
			});
		}
		
		/**
		 * When history exists, it steps back and tears down media, then calls `onBackPressed`. If
		 * history still remains and no lock is set, that call steps back a second time. Without
		 * history, nothing happens.
		 */
		@JavascriptInterface
		public void historyBack() {

			handler.post( new Runnable() {
				public void run() {
					if(mWebView.canGoBack()){
						mWebView.goBack();
						bThread = false;//recodiong 및 play 정지
						
						if ( mPlayer != null ) {
							PLAYING_STATE = STATE_PLAY_STOP;
					
							if ( mPlayer.isPlaying() ) mPlayer.stop();
							mPlayer.release();
							mPlayer = new MediaPlayer();
						}
						
						if (  mRecorder != null )  {
							
							RECODING_STATE = STATE_IDLE_REC;
					
							if ( misRecoderPlay )  {
								
								misRecoderPlay = false;
								mRecorder.stop();
								mRecorder.release();
							}
						}
						
						if ( mflVoiceDir.exists() ) FileUtils.deleteDir(mflVoiceDir);
						
						onBackPressed();
					}
				}
			});
		}
		
		// 홈으로 이동하기 (세션 확인 후)
		@JavascriptInterface
		public void goHome() {

			// The session check runs only when the inherited `isOnline` reports a connection;
			// offline, the call is only logged.
			handler.post( new Runnable() {
				public void run() {
					Log.i(_TAG,"[WebPageView.AndroidBridge.callStudyHomeView. : goHome]=====>>>>> ");
					boolean onLine = isOnline();
					if(onLine)
					{
						/*SESSION VALUE를 GET*/
						Log.i(_TAG,"connect NetWork");
						JsonAsyncTask_CheckSession jsonTask = new JsonAsyncTask_CheckSession();
						jsonTask.execute();
					}
					else
					{
						Log.i(_TAG,"Not connect NetWork ");
					}
				}
			});
		}
				
		/**
		 * `isProgress` keeps show and dismiss paired, so repeated calls do not show the dialog
		 * twice. After `initMediaPlayer` releases the dialog, nothing is shown.
		 */
		@JavascriptInterface
		public void showWebLoading() {

			handler.post( new Runnable() {
				public void run() {
					
					if ( mProgressDialog == null || isProgress) return;
			    	mProgressDialog.onStart();
			    	mProgressDialog.show();
			    	isProgress = true;
				}
			});
		}
		
		/**
		 * Closes the loading dialog only when it is showing.
		 */
		@JavascriptInterface
		public void hideWebLoading() {
			
			handler.post( new Runnable() {
				public void run() {
					/*Loading 창을 닫아주는 메소드*/
					if ( mProgressDialog == null || !isProgress) return;
					mProgressDialog.dismiss();
					isProgress = false;
				}
			});
		}
		
		/**
		 * Quiz Method
		 */
		@JavascriptInterface
		public void nextQuiz() {
			// Resets the panel for the next question: clears the times and the question URL, stops
			// a recording in progress (keeping it as playable), and stops playback. It then
			// re-finds the portrait panel views in their starting state and hides the panel.
			handler.post( new Runnable() {
				public void run() {
					mtvTimeTotal.setText("00:00");
					mtvTimeRun.setText("00:00");
					b_questioin_url = "";
					
					if ( RECODING_STATE == STATE_RECORDING ) {
						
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
					
					bottom = flBottomP;
					
					btnRecord = (ImageButton)findViewById(R.id.btnRecordP);
					btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
					btnRecord.setEnabled(true);
					
					btnPlay = (ImageButton)findViewById(R.id.btnPlayP);
					btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
					btnPlay.setEnabled(false);
					
					btnStop = (ImageButton)findViewById(R.id.btnStopP);
					btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
					btnStop.setEnabled(false);
					
					mtvTimeTotal = (TextView)findViewById(R.id.totalTimeP);
					mtvTimeRun = (TextView)findViewById(R.id.currentTimeP);
					
					mSeekBar = (SeekBar)findViewById(R.id.seekBarP);
					mSeekBar.setOnSeekBarChangeListener(sbChangeListener);
					mSeekBar.setEnabled(false);
					bottom.setVisibility(View.GONE);
					mbRecordUI = false;
				}
			});
		}
		/**내 녹음 설문 */
		@JavascriptInterface
		public void recordAnswer() {
			// Record button
			handler.post( new Runnable() {
				// Shows the panel and enables record. Setting `mbRecordUI` is what lets
				// `onRecordClick` act.
				public void run() {						
					bottom.setVisibility(View.VISIBLE);
					mbRecordUI = true;
					btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
					btnRecord.setEnabled(true);
					mszTotalTime = "00:00";
					
					if ( btnSend != null )  btnSend.setVisibility(View.INVISIBLE);
				}
			});
		}
		
		/**디비 기록 설문 */
		@JavascriptInterface
		public void correctRecordAnswer(final String szStartDate, final String szEndDate, final String szName) {
			// Stores the quiz upload dates and name in inherited fields. The send-button changes
			// apply only when `btnSend` has been assigned.
			handler.post( new Runnable() {
				public void run() {	
					mszQuizUploadStartDate = szStartDate;
					mszQuizUploadEndDate = szEndDate;
					mszQuizUploadName = szName;
					mbRecordUI = true;
					
					if ( btnSend != null )  {
						btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
						btnPlay.setEnabled(false);
						btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
						btnSend.setEnabled(false);
						btnSend.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		
		/**내 녹음 청취하기*/
		@JavascriptInterface
		public void listenMyRecording() {

			// Switches to mode 2 so that `onPlayClick` uses the local file. It starts the
			// recording only after one has finished (`mbIsRec`) and the player is not already
			// playing; if playback is paused, it resumes.
			handler.post( new Runnable() {
				public void run() {	
					
					STATE_USER_INTERFACE = 2;
					
					mbRecordUI = true;
					
					if ( btnSend != null )  btnSend.setVisibility(View.INVISIBLE);
					
					if ( mPlayer != null ) {
						if (!mPlayer.isPlaying() && mbIsRec ) {
							onPlayClick();
						}
					}
				}
			});
		}
		
		
		
		/**퀴즈 청취하기*/
		@JavascriptInterface
		public void listenQuestion(final String szFileName) {
			
			// Switches to mode 0, shows the panel and the record button, and streams the question.
			// An empty file name changes only the mode and the send button. Record taps stay
			// ignored until `recordAnswer` runs.
			handler.post( new Runnable() {
				public void run() {	
					
					STATE_USER_INTERFACE = 0;
					
					if ( btnSend != null )  btnSend.setVisibility(View.INVISIBLE);
					
					if ( szFileName.length() > 0 ) {
						bottom.setVisibility(View.VISIBLE);
						btnRecord.setVisibility(View.VISIBLE);
						mbRecordUI = false;
						b_questioin_url = szFileName;
						onPlayListen(szFileName);
					}
				}
			});
		}
		
		/**
		 * Same as the one-argument form, but the record button is removed from the layout, so the
		 * user can only listen.
		 */
		@JavascriptInterface
		public void listenQuestion(final String szFileName, final String szExtra) {
			
			handler.post( new Runnable() {
				public void run() {	
					
					STATE_USER_INTERFACE = 0;
					
					if ( btnSend != null )  btnSend.setVisibility(View.INVISIBLE);
					
					if ( szFileName.length() > 0 ) {
						bottom.setVisibility(View.VISIBLE);
						btnRecord.setVisibility(View.GONE);
						mbRecordUI = false;
						b_questioin_url = szFileName;
						onPlayListen(szFileName);
					}
				}
			});
		}
		
		
		/**모범 답안 청취하기*/
		@JavascriptInterface
		public void listenAnswer(final String szFileName) {

			// Switches to mode 1 and streams the model answer. `b_questioin_url` is left
			// unchanged, and recording is allowed after playback stops.
			handler.post( new Runnable() {
				public void run() {	
					
					STATE_USER_INTERFACE = 1;
					
					if ( btnSend != null )  btnSend.setVisibility(View.INVISIBLE);
					
					if ( szFileName.length() > 0 ) {
						bottom.setVisibility(View.VISIBLE);
						mbRecordUI = true;
						onPlayListen(szFileName);
					}
				}
			});
		}
	}
	
	/**
	 * Hides both panels, cancels the timer, dismisses and releases both dialogs, stops and
	 * releases the player and any started recorder, and deletes the voice folder. The player is
	 * not recreated here.
	 */
	public void initMediaPlayer() {
		flBottomL.setVisibility(View.GONE);
		flBottomP.setVisibility(View.GONE);
		
		if ( mTimer != null ) {
			mTimer.cancel();
			mTimer = null;
		}
		
		if ( mProgressDialog != null ) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		
		if ( progressDialog != null ) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		bThread = false;
		if ( mPlayer != null ) {
			PLAYING_STATE = STATE_PLAY_STOP;
	
			if ( mPlayer.isPlaying() ) mPlayer.stop();
			mPlayer.release();
		}
		
		if (  mRecorder != null )  {
			
			RECODING_STATE = STATE_IDLE_REC;
	
			if ( misRecoderPlay )  {
				
				misRecoderPlay = false;
				mRecorder.stop();
				mRecorder.release();
			}
		}
		
		if ( mflVoiceDir.exists() ) FileUtils.deleteDir(mflVoiceDir);
	}
	
	/**
	 * Ticks once a second while recording, adding one to `mnRecTime` and showing it in the
	 * total-time label; after 65 ticks the label reads "01:05". It stops rescheduling and resets
	 * the count once recording ends.
	 */
	Handler mHandlerRec = new Handler() {
		public void handleMessage(Message m) {
				               
			 if(mRecorder!=null && RECODING_STATE ==  STATE_RECORDING)
			 {
				 if(RECODING_STATE == STATE_RECORDING){
					 mnRecTime++;
					 String mTime = doCnvtTimeString(mnRecTime);
					 mtvTimeTotal.setText(mTime);
				 }
				 mHandlerRec.sendEmptyMessageDelayed(0, 1000);
			 }
			 else {
				mnRecTime = 0; 
			 }
		}
	};	
	
	/**
	 * Shows the open or closed indicator depending on the inherited `mbIndicatorShow`, and hides
	 * the top bar, arrow, right menu and bottom panel.
	 */
	public void doVisibeIndicator() {
		if ( mbIndicatorShow ) {
			indicator.setVisibility(View.VISIBLE);
		} else {
			indicatorClosed.setVisibility(View.VISIBLE);
		}
		
		top.setVisibility(View.GONE);
		arrow.setVisibility(View.GONE);
		rightMenu.setVisibility(View.GONE);
		bottom.setVisibility(View.GONE);
	}

	/**
	 * Starts recording only when the record UI is active and nothing is being recorded. When the
	 * inherited `needGetPermission` is true, `RECORD_AUDIO` is requested first; if it is denied,
	 * the page is told to re-enable its buttons.
	 */
	public void onRecordClick(View v) {
		
		if ( mbRecordUI ) {
			if ( RECODING_STATE == STATE_IDLE_REC ) {
				
				if(needGetPermission){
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

					TedPermission permission = new TedPermission(this);
					permission.setPermissionListener(permissionlistener);
					permission.setPermissions("android.permission.RECORD_AUDIO");
					permission.check();
				}else{
					procRecord(RECODING_STATE);
				}
			}
		}
	}
	
	public void onPlayClick(View v) {
		onPlayClick();
	}
	
	/**
	 * From stopped, it plays the local recording or streams the question URL. From paused, it
	 * resumes; while playing, it pauses.
	 */
	public void onPlayClick() {
		
		
		if ( PLAYING_STATE == STATE_PLAY_STOP ) {
			String FileName = "";
			FileName =  mszVoiceDir + "/" + mszVoiceFileName ;
			
			File ExisitFile = new File(FileName);
			
			// Stops with a toast asking the user to record first, but only when there is neither a
			// local file nor a question URL.
			if(!ExisitFile.exists() & b_questioin_url.equals(""))
			{
				Toast.makeText(mMainContext, "먼저 녹음을 하신 후 진행하여 주십시오.", Toast.LENGTH_LONG).show();
				return;
			}
			// Mode 2 or an empty question URL selects the local file. Any other case streams the
			// question through `onPlayListen` and returns.
			String Url = ( STATE_USER_INTERFACE == 2 || b_questioin_url.equals("") ) ? FileName : b_questioin_url;
			if ( !Url.equals(FileName) ) {
				onPlayListen(Url);
				return;
			}
			
			try {
				mPlayer.reset();
				// If `setDataSource` throws `IllegalStateException`, the player is reset and the
				// call is tried once more.
				try {
					mPlayer.setDataSource(Url);
				}catch(IllegalStateException e) {
					mPlayer.reset();
					mPlayer.setDataSource(Url);
				}
				
				mPlayer.setOnPreparedListener(null);
				mPlayer.prepare();
				mnAudioDur = mPlayer.getDuration();
				
				mSeekBar.setProgress(0);
				mSeekBar.setMax(mnAudioDur);							
				
				mszTotalTime = doCnvtTimeString(mnAudioDur / 1000 );
				mtvTimeTotal.setText(mszTotalTime);
				mtvTimeRun.setText("00:00");
				
				mPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						
						procAudio(STATE_PLAY_STOP);
						mnAudioDurNow = 0;
					}
				});
				
				procAudio(STATE_PLAY_ING);
			}
			
			catch (IllegalStateException e) { e.printStackTrace(); } 
			catch (IllegalArgumentException e) { e.printStackTrace(); }
			catch (Exception e) { }
		} else if ( PLAYING_STATE == STATE_PLAY_PAUSE ) {
			
			procAudio(STATE_PLAY_ING);
		} else {
			
			procAudio(STATE_PLAY_PAUSE);
		}
	}
	
	/**
	 * Stops any current playback, then prepares the URL asynchronously. Duration, seek bar and
	 * labels are set only once preparation finishes, and then playback starts. On an error, a
	 * toast says the audio cannot be played and the panel returns to the stopped state.
	 */
	public void onPlayListen(String szUrl) {
		
		if ( PLAYING_STATE != STATE_PLAY_STOP ) procAudio(STATE_PLAY_STOP);
		
		String Url = szUrl;
		
		try {
			mPlayer.reset();
			
			try {
				mPlayer.setDataSource(Url);
			}catch(IllegalStateException e) {
				mPlayer.reset();
				mPlayer.setDataSource(Url);
			}
			
			mPlayer.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					mnAudioDur = mPlayer.getDuration();
					mSeekBar.setMax(mnAudioDur);							
						
					mszTotalTime = doCnvtTimeString(mnAudioDur / 1000 );
					mtvTimeTotal.setText(mszTotalTime);
					mtvTimeRun.setText("00:00");
						
					mPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							
							procAudio(STATE_PLAY_STOP);
							mnAudioDurNow = 0;
						}
					});
					
					procAudio(STATE_PLAY_ING);
				}
			});
			mPlayer.setOnErrorListener( new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Toast.makeText(mMainContext, "음성을 재생할 수 없습니다.", Toast.LENGTH_LONG).show();
					mp.reset();
					procAudio(STATE_PLAY_STOP);
					mnAudioDurNow = 0;
					return true;
				}
			});
			mPlayer.prepareAsync();
		}
		
		catch (IllegalStateException e) { e.printStackTrace(); } 
		catch (IllegalArgumentException e) { e.printStackTrace(); }
		catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mMainContext, "음성을 재생할 수 없습니다.", Toast.LENGTH_LONG).show();
			mPlayer.reset();
			procAudio(STATE_PLAY_STOP);
		}
	}
	
	/**
	 * The stop button ends a recording in progress; otherwise it stops playback if any is running.
	 */
	public void onStopClick(View v) {
		
		if ( RECODING_STATE == STATE_RECORDING ) {
			
			procRecord(STATE_RECORDING);
		} else {
			
			if ( PLAYING_STATE != STATE_PLAY_STOP ) procAudio(STATE_PLAY_STOP);
		}
	}
	
	/**
	 * The panel cannot be closed while a recording is in progress.
	 */
	public void onCloseRecUI() {
		if (!misRecoderPlay) {
			bottom.setVisibility(View.GONE);
			mbRecordUI = false;
		}
	}
	
	public void onCloseClickL(View v) {
		onCloseRecUI();
	}
	
	public void onCloseClickP(View v) {
		onCloseRecUI();
	}
	
	/**Audio Method*/
	private void procAudio(int nState) {
		
		// Each case sets `PLAYING_STATE`, the polling gate `bThread`, and the button images and
		// enabled states together, so they always match.
		switch (nState) {
		
		// Resets the seek bar and elapsed label to zero and re-enables play.
		case STATE_PLAY_STOP :

			bThread = false; //thread 를 스탑
			mSeekBar.setProgress(0);
			if ( mPlayer.isPlaying() ) mPlayer.stop();
			mtvTimeRun.setText("00:00");
			
			PLAYING_STATE = STATE_PLAY_STOP;
			btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
			btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
			btnStop.setEnabled(false);
			
			// Mode 0 (question audio) leaves record disabled after playback. Modes 1 and 2
			// re-enable it so the user can answer.
			if ( STATE_USER_INTERFACE != 1 && STATE_USER_INTERFACE != 2 ) {
				btnRecord.setBackgroundResource(R.drawable.btn_recording_over);
				btnRecord.setEnabled(false);
			} else {
				btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
				btnRecord.setEnabled(true); // setEnabled는 버튼 활성화 
			} 
			
			btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
			btnPlay.setEnabled(true);
			break;
		// Polling starts 200 ms after the player starts; record is disabled while audio plays.
		case STATE_PLAY_ING :
			
			bThread = true;
			mHandler.sendEmptyMessageDelayed(0, 200); // thread 시작 
			
			PLAYING_STATE = STATE_PLAY_ING;
			mPlayer.start();
			
			btnPlay.setBackgroundResource(R.drawable.btn_recordingpause_over);
			btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
			btnStop.setEnabled(true);
			
			btnRecord.setBackgroundResource(R.drawable.btn_recording_over);
			btnRecord.setEnabled(false);
			break;
		// Pausing stops the polling but keeps stop enabled, so the user can still reset to the
		// start.
		case STATE_PLAY_PAUSE :
			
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
	
	/**
	 * Takes the current recording state and moves to the other one: idle starts a recording,
	 * recording stops it.
	 */
	private void procRecord(int nState) {
		
		switch (nState) {
		
		case STATE_IDLE_REC :
			
			initRecorder();
			// A null recorder means `prepare` failed in `initRecorder`, and nothing else changes.
			if ( mRecorder == null ) break;
			mRecorder.start();
			misRecoderPlay = true;
			mHandlerRec.removeMessages(0);
			mnRecTime = 0;
			mHandlerRec.sendEmptyMessageDelayed(0, 1000);
			RECODING_STATE = STATE_RECORDING;
			mSeekBar.setEnabled(false);
			mbIsRec = false;
			
			btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
			btnRecord.setEnabled(false);
			
			btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
			btnPlay.setEnabled(false);
			
			btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
			btnStop.setEnabled(true);
			
			mtvTimeTotal.setText("00:00");
			mtvTimeRun.setText("00:00");
			break;
		case STATE_RECORDING :
			
			mbIsRec = true;
			
			RECODING_STATE = STATE_IDLE_REC;
			// `MediaRecorder.stop` throws a `RuntimeException` when no valid audio was captured,
			// for example when stopped right after starting. The partial file is then deleted, so
			// `onPlayClick` finds nothing to play.
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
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
			
			// Tells the page a recording is ready so it can enable its recording and answer
			// buttons.
			mWebView.loadUrl("javascript:activeMyRecordingBtnAndAnswerBtn()");
						
			break;
		}
	}
	
	
	
	/**
	 * Creates and prepares a microphone recorder writing to the voice folder, recreating the
	 * folder if needed. If `prepare` fails, the recorder is released and left as null.
	 */
	private void initRecorder() {
		
		String mszUserId = getLoginID();
		// For example, subject "S", year "Y", sequence "Q", user "U" and lesson "L" give
		// "S_Y_Q_U_L.mp4", the same name that `onPlayClick` later looks for.
		mszVoiceFileName = mszSubject + "_" + mszYear + "_" + mszSubjSeq + "_" + mszUserId + "_" + mszLesson + ".mp4";
		
		File mflVoiceFile = new File(mszVoiceDir + "/" + mszVoiceFileName);
		if ( !mflVoiceDir.exists() ) FileUtils.makeDir(mflVoiceDir);
		
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(mflVoiceFile.getAbsolutePath());
		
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
	
	/**
	 * Inserts a MediaStore audio row titled "Quiz Voice" whose path and size are taken from the
	 * voice folder's File object.
	 */
	private void registerAudio(){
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
	
	// Audio Seek Bar Change Listener
	private SeekBar.OnSeekBarChangeListener sbChangeListener = new SeekBar.OnSeekBarChangeListener() {

		// Seeks only when the user releases the thumb; intermediate drag positions are ignored.
		public void onStopTrackingTouch(SeekBar seekBar) {
			mnAudioDurNow = seekBar.getProgress();
			doSyncVoice(mnAudioDurNow);
		}

		public void onProgressChanged(SeekBar seekBar, 
						int progress, 
						boolean fromUser) {

		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

	};
	
	/**
	 * While playing, it pauses, seeks, restarts and restarts polling. While paused, it only seeks;
	 * when stopped, the value is ignored.
	 */
	private void doSyncVoice(int nValue) {
		
		if ( mPlayer != null && PLAYING_STATE == STATE_PLAY_ING ) {
			mPlayer.pause();
			mPlayer.seekTo(nValue);
			mPlayer.start();
			bThread = true;
			mHandler.sendEmptyMessageDelayed(0, 200);
		} else if ( mPlayer != null && PLAYING_STATE == STATE_PLAY_PAUSE ) {
			mPlayer.seekTo(nValue);
		}
	}
	
	// Handler for audio
	Handler mHandler = new Handler() { // handler 의 핸들메시지를 이용하여 반복처리 
		// Runs every 200 ms while `bThread` is true, copying the player position in milliseconds
		// to the seek bar and the elapsed label. While the player is not playing, the loop keeps
		// running without updating.
		public void handleMessage(Message m) {
			
			if ( mPlayer == null ) return;
			if ( !bThread) return;
			
			if ( mPlayer.isPlaying() ) {
				mnAudioDurNow  = mPlayer.getCurrentPosition();
				mSeekBar.setProgress(mnAudioDurNow);
				int currentTime = mnAudioDurNow / 1000;//현재 시간 표현
				String mTime = doCnvtTimeString(currentTime);
				mtvTimeRun.setText(mTime);
			}
			mHandler.sendEmptyMessageDelayed(0, 200);
		}
	};
		
	//초시간을 00:00의 형태로 파싱해 반환하는 메소드
	private String doCnvtTimeString( int nSec ) {
		
		// Splits whole seconds into hours, minutes and seconds, each padded to two digits. For
		// example, 3725 gives "01:02:05", and 65 gives "01:05" because the hour part is left out
		// when it is 0.
		int nHour = nSec / 3600;
		int nMin = ( nSec % 3600 ) / 60;
		nSec =  ( nSec % 3600 ) % 60;
		
		String szCnvtTime = "";
		DecimalFormat mDecimalFormat = new DecimalFormat("00");
		
		if( nHour > 0 ) {
			szCnvtTime = mDecimalFormat.format(nHour) + ":" +
						 mDecimalFormat.format(nMin) + ":" +
						 mDecimalFormat.format(nSec);
		} else {
			szCnvtTime =  mDecimalFormat.format(nMin) + ":" +
						  mDecimalFormat.format(nSec);
		}
		
		return szCnvtTime;
				
	}
	
	/**
	 * Created with the activity's main looper. Bridge calls post here so that views and WebView
	 * calls run on the UI thread.
	 */
	private final Handler handler = new Handler();
	
	private void goDownLoad() {
	}
	
	private void do3gAlert() {
	}
	
}
