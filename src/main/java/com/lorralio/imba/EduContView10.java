/*
 * Plays one lesson video page and keeps the viewer's furthest position in a local replay table.
 * onCreate wires the toolbar, speed and resolution spinners, seek bar and swipe gestures, reads
 * the lesson JSON from the intent to build the video address and an optional SRT caption address,
 * then after one second calls doLoadEduMovie, which hands a local file or stream to
 * viewEduPlanMovie. While bThread is true, three handlers re-post themselves every 200 ms to
 * update the time display, show captions and dismiss the buffering dialog. aHandler acts as the
 * toolbar auto-hide timer. close_replay and the error listener write the position to the replay
 * table under the key "subjCode:uri".
 */
package com.lorralio.imba;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorralio.imba.common.LorralioMediaPlayer.LorralioMediaView;
import com.lorralio.imba.common.LorralioMediaPlayer.playercontroll.PlayerSettingValue;
import com.lorralio.imba.common.LorralioMediaPlayer.playercontroll.PlayerSettingValue.ResolutionOption;
import com.lorralio.imba.common.LorralioMediaPlayer.playercontroll.PlayerSettingValue.SpeedOption;
import com.lorralio.imba.common.FileUtils;
import com.lorralio.imba.common.ProperyUtil;
import com.lorralio.imba.moviefile_database.Moviefile_replayl_DBAdapter;
import com.lorralio.imba.subtitle.Caption;
import com.lorralio.imba.subtitle.FormatSRT;
import com.lorralio.imba.subtitle.TimedTextObject;

import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EduContView10 extends LorralioActivity {

	/**
	 * Tag used for this activity's log lines.
	 */
	final String _TAG = "EduContView10";

	static int mLimitGoyongTime;

	Context mMainContext;
	final String mszContUriDir = "docs";
	/**
	 * Resolved video address chosen in onCreate; doLoadEduMovie may replace it with a downloaded
	 * file path.
	 */
	String mszMainFile = "";
	String mszSubFile = "";
	/**
	 * Full caption address, built as mszVodURL plus the JSON captionFile value.
	 */
	String mszCaptionFile = "";
	/**
	 * True only when the JSON holds a non-empty captionFile; it gates the SRT download and every
	 * captionHandler update.
	 */
	boolean isExistCaption = false;

	final String mszKeyObject = "manifest\\objects\\object";
	final String mszKeyPage = "manifest\\objects\\object\\pages\\page";

	/**
	 * Subject code, object number and page number come from the intent extras whenever a bundle
	 * exists, and they replace these defaults; Bundle.getInt yields 0 for a missing key.
	 */
	String mszSubjCode = "";
	int mnObjNo = 1;
	int mnPageNo = 1;
	/**
	 * Duration in ms, set in onPrepared; used as the seek bar maximum and for the total time
	 * labels.
	 */
	int mnVideoDur = 0;
	/**
	 * Loop flag for mHandler, captionHandler and mBufferingHandler: each re-posts itself only
	 * while this is true, so clearing it stops a loop after at most one more message.
	 */
	boolean bThread = false;

	private GestureDetector mGestureDetector;
	private OrientationEventListener mOrientationListener;

	private MediaController.MediaPlayerControl mMediaPlayerControl;
	private MediaController mMediaController;

	/**
	 * Parallel to the spinner string lists built in onCreate: a spinner position indexes straight
	 * into this list, so both must be filled in the same order.
	 */
	private ArrayList<SpeedOption> speedOtions = new ArrayList<PlayerSettingValue.SpeedOption>();
	private ArrayList<ResolutionOption> resolOption = new ArrayList<PlayerSettingValue.ResolutionOption>();

	private Spinner mbtnSpeedControll;
	private Spinner mbtnResolution;

	/**
	 * Buffering dialog shown in onCreate; isProgress keeps mBufferingHandler polling until
	 * playback has begun and the dialog is dismissed.
	 */
	ProgressDialog mProgressDialog;
	private boolean isProgress = false;

	private TextView mtvPageTotal;
	private TextView mtvPageNow;
	private TextView mtvTimeTotal;
	private TextView mtvTimeRun;
	private TextView mtvIndTimeTotal;
	private TextView mtvIndTimeRun;
	/**
	 * Last polled position and duration in ms, cached by mHandler; the error listener saves these
	 * cached values instead of querying the player, and onResume seeks back to mnMesc.
	 */
	private int mnMesc = 0;
	private int mndMesc = 0;
	FrameLayout top, frameLayout1, bottom, indicator, indicatorClosed, arrow;
	/**
	 * Any message on this handler hides the toolbar, but only while playStatus is true; callers
	 * remove message 0 and re-post it after 2 or 5 seconds to restart the auto-hide countdown.
	 */
	public Handler aHandler;
	/**
	 * Fades out the volume/brightness overlay 700 ms after the last change posted by
	 * setCenterText.
	 */
	private Handler centerHandle;
	LinearLayout rightMenu;
	ImageButton btnRight;
	ImageButton btnWidjet;
	ImageButton btnPlay;
	ImageButton btnViewModeSwap;
	TransitionDrawable td;
	private SeekBar mSeekBar;
	private TextView mTVcenter;
	private ImageView mIVvolume;
	private ImageView mIVbrightness;
	private int mWidth;
	boolean close_bool = true;
	LorralioMediaView mVideoView;
	private String szFullPath;
	/**
	 * Current video Uri; its string form, prefixed by the subject code and ":", is the replay
	 * table key.
	 */
	Uri uri;

	/**
	 * Parsed SRT captions; null until the background parse succeeds, and captionHandler shows
	 * nothing while it is null.
	 */
	TimedTextObject captionMetaData;
	TextView subtitleTextView;
	LinearLayout subtitleWrapper;

	/**
	 * Replay table adapter opened in onCreate; each save re-opens it first and closes it
	 * afterwards.
	 */
	Moviefile_replayl_DBAdapter replay;
	Main main;
	/**
	 * False while paused or after completion, so aHandler leaves the toolbar on screen.
	 */
	boolean playStatus = true;
	/**
	 * Set by playToPause so that the next confirmed single tap is swallowed once instead of
	 * toggling the toolbar.
	 */
	boolean clickPause = false;
	/**
	 * True while the user drags an unlocked seek bar; onFling ignores flings during the drag.
	 */
	boolean bChanged_Seekbar =false;
	/**
	 * Set on completion when the seek bar is held; it unlocks seeking in the seek bar listener.
	 */
	boolean bComplete_movie = false;
	boolean goyongHandler = false;
	private LinearLayout mControllinfo;
	/**
	 * Set on completion, when the play button background is replaced by the replay image;
	 * pauseToPlay then rebuilds the transition drawable instead of reversing it.
	 */
	boolean checkFinish =false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainContext = this;
		// Keeps the screen awake during playback; onCompletion clears this flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		findViewById(R.id.btn_guide).setOnClickListener(this);
		findViewById(R.id.btn_downloadMgr).setOnClickListener(this);

		// ==================== make db for movie replayl setting ====================//
		replay = new Moviefile_replayl_DBAdapter(this);
		replay.open();
		// ====================== db setting /end ====================== //
		main = new Main();

		btnWidjet = (ImageButton) findViewById(R.id.btn_widjet);
		
		// Marks touchExceptAreaFlag on press and returns false so the button still gets its click;
		// the flag makes the next confirmed single tap skip the toolbar toggle.
		btnWidjet.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() ==MotionEvent.ACTION_DOWN){
					touchExceptAreaFlag =true;
				};
				return false;
			}
		});

		btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwap);
		btnViewModeSwap.setBackgroundResource(R.drawable.btn_mp4);
		btnViewModeSwap.setVisibility(View.GONE);

		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		btnRight = (ImageButton) findViewById(R.id.btnRight);

		// Cross-fading pause/play icon: playToPause starts the transition and pauseToPlay reverses
		// it. setBackground needs API 16, so older devices get the plain resource, which is not
		// linked to td.
		td = (TransitionDrawable) getResources().getDrawable(R.drawable.pause_play);
		td.setCrossFadeEnabled(true);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			btnPlay.setBackground(td);
		} else {
			btnPlay.setBackgroundResource(R.drawable.pause_play);
		}

		btnRight.setImageResource(R.drawable.next_btn);

		rightMenu = (LinearLayout) findViewById(R.id.rightMenu);
		top = (FrameLayout) findViewById(R.id.top);
		arrow = (FrameLayout) findViewById(R.id.arrow);
		bottom = (FrameLayout) findViewById(R.id.bottom);
		frameLayout1 = (FrameLayout) findViewById(R.id.frameLayout1);

		// In this lesson mode the question and widget buttons are hidden.
		if (b_kodLesson) {
			ImageButton btn_question = (ImageButton) findViewById(R.id.btn_question);
			btn_question.setVisibility(View.GONE);
			ImageButton btnWidgetImg = (ImageButton) findViewById(R.id.btn_widjet);

			btnWidgetImg.setVisibility(View.GONE);
		}

		// Auto-hide target: collapses the toolbar into the indicator view unless playback is
		// paused or finished.
		aHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (playStatus){
					doVisibeIndicator();
				}
			}
		};
		

		
		// Initial toolbar state; the page navigation methods set mbToolbarShow to true before
		// moving, so a new page opens with the toolbar visible.
		if (mbToolbarShow) {
			doVisibeToolbar();
		} else {
			doVisibeIndicator();
		}
		
		mtvPageTotal = (TextView) findViewById(R.id.tvPageTotal_new);
		mtvPageNow = (TextView) findViewById(R.id.tvPageNow_new);
		mtvTimeTotal = (TextView) findViewById(R.id.totalTime);
		mtvTimeRun = (TextView) findViewById(R.id.currentTime);
		mtvIndTimeTotal = (TextView) findViewById(R.id.tvIndicatorTimeTotal);
		mtvIndTimeRun = (TextView) findViewById(R.id.tvIndicatorTimeRun);
		
		// Brightness starts from the stored mBrightness; the left-side swipe changes it in steps
		// of 0.01.
		mWindowParams = getWindow().getAttributes();
		mWindowParams.screenBrightness = mBrightness;

		// initview

		mIVvolume = (ImageView) findViewById(R.id.iv_volume_center);
		mIVbrightness = (ImageView) findViewById(R.id.iv_bright_center);
		mTVcenter = (TextView) findViewById(R.id.tv_center);
		mControllinfo = (LinearLayout) findViewById(R.id.video_center_item);
		
		

		// Only runs after setCenterText has stopped re-arming it for 700 ms.
		centerHandle = new Handler() {
			public void handleMessage(Message msg) {
				inVisivleCenterView();
			}
		};

		mVideoView = (LorralioMediaView) findViewById(R.id.vvEduMovie);

		mMediaPlayerControl = mVideoView;
		mMediaController = new MediaController(this);
		mMediaController.setAnchorView(findViewById(R.id.llViewMain));
		mMediaController.setMediaPlayer(mMediaPlayerControl);
		mMediaController.setEnabled(true);

		mbtnResolution = (Spinner) findViewById(R.id.btn_res);
		mbtnSpeedControll = (Spinner) findViewById(R.id.btn_speed);

		// Play 설정 쪽 //
		speedOtions.add(SpeedOption.DOUBLESPEED);
		speedOtions.add(SpeedOption.HIGHSPEED);
		speedOtions.add(SpeedOption.MIDSPEED);
		speedOtions.add(SpeedOption.LOWSPEED);
		List<String> speedListString = new ArrayList<String>();
		speedListString.add(SpeedOption.DOUBLESPEED.toSting());
		speedListString.add(SpeedOption.HIGHSPEED.toSting());
		speedListString.add(SpeedOption.MIDSPEED.toSting());
		speedListString.add(SpeedOption.LOWSPEED.toSting());

		ArrayAdapter<String> speedAdpater = new ArrayAdapter<String>(this, R.layout.speed_menu, speedListString);
		speedAdpater.setDropDownViewResource(R.layout.sprin_drop);
		mbtnSpeedControll.setAdapter(speedAdpater);
		// Each choice pauses, stores the speed through ProperyUtil and restarts playback, then
		// clears touchExceptAreaFlag and restarts the 5 s hide timer.
		mbtnSpeedControll.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
				SpeedOption tmp = speedOtions.get(pos);
				switch (tmp) {
				case DOUBLESPEED:
					mVideoView.pause();
					ProperyUtil.setPlayerSpeed(SpeedOption.DOUBLESPEED.getValue());
					mVideoView.start();
					break;
				case HIGHSPEED:
					mVideoView.pause();
					ProperyUtil.setPlayerSpeed(SpeedOption.HIGHSPEED.getValue());
					mVideoView.start();
					break;
				case MIDSPEED:
					mVideoView.pause();
					ProperyUtil.setPlayerSpeed(SpeedOption.MIDSPEED.getValue());
					mVideoView.start();
					break;
				case LOWSPEED:
					mVideoView.pause();
					ProperyUtil.setPlayerSpeed(SpeedOption.LOWSPEED.getValue());
					mVideoView.start();
					break;
				default:
					break;
				}
				touchExceptAreaFlag = false;
				aHandler.removeMessages(0);
				aHandler.sendEmptyMessageDelayed(0, 5000);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				onHideWidjet(null);
				touchExceptAreaFlag = false;
				aHandler.removeMessages(0);
				aHandler.sendEmptyMessageDelayed(0, 2000);
				
			}
		});
		
	// On release, sets the flag and cancels the hide timer so the toolbar stays while the dropdown
	// is open, then passes the event on so the spinner still opens.
	mbtnSpeedControll.setOnTouchListener(new OnTouchListener() {
			
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() ==MotionEvent.ACTION_UP){
				touchExceptAreaFlag =true;
				aHandler.removeMessages(0);
				return v.onTouchEvent(event);
			};
			return false;
		}
	});
	
		// Position 3 is LOWSPEED. The speed control is hidden below API level 23.
		mbtnSpeedControll.setSelection(3);
		if (android.os.Build.VERSION.SDK_INT < 23) {
			mbtnSpeedControll.setVisibility(View.GONE);
		}

		// Order LOW, MID, HIGH matches the label list; the starting position comes from
		// PlayerSettingValue.sDefaultResolutionPos.
		resolOption.add(ResolutionOption.LOWRESOLUTION);
		resolOption.add(ResolutionOption.MIDRESOLUTION);
		resolOption.add(ResolutionOption.HIGHRESOLUTION);
		List<String> resolutionListString = new ArrayList<String>();
		resolutionListString.add(ResolutionOption.LOWRESOLUTION.toSting());
		resolutionListString.add(ResolutionOption.MIDRESOLUTION.toSting());
		resolutionListString.add(ResolutionOption.HIGHRESOLUTION.toSting());

		ArrayAdapter<String> resolutionAdpater = new ArrayAdapter<String>(this, R.layout.speed_menu,
				resolutionListString);
		resolutionAdpater.setDropDownViewResource(R.layout.sprin_drop);
		
		mbtnResolution.setAdapter(resolutionAdpater);
		mbtnResolution.setSelection(PlayerSettingValue.sDefaultResolutionPos);
		// Only acts once a URI is loaded: it captures the position, pauses, then seeks back to
		// that position and starts. Every case performs the same seek and start, so the source
		// itself is not switched here.
		mbtnResolution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
				int msec = mVideoView.getCurrentPosition();
				if(mVideoView.getmUri()!=null){
					mVideoView.pause();
					int setPos = msec;
					mVideoView.requestFocus();
					ResolutionOption tmp = resolOption.get(pos);
					switch (tmp) {
					case LOWRESOLUTION:
						mVideoView.seekTo(setPos);
						mVideoView.start();
						break;
					case MIDRESOLUTION:
						mVideoView.seekTo(setPos);
						mVideoView.start();
						break;
					case HIGHRESOLUTION:
						mVideoView.seekTo(setPos);
						mVideoView.start();
						break;
					default:
						mVideoView.seekTo(setPos);
						mVideoView.start();
						break;
					}
				}
				touchExceptAreaFlag = false;
				aHandler.removeMessages(0);
				aHandler.sendEmptyMessageDelayed(0, 5000);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				onHideWidjet(null);
				touchExceptAreaFlag = false;
				aHandler.removeMessages(0);
				aHandler.sendEmptyMessageDelayed(0, 2000);
			}
		});
		
	    mbtnResolution.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() ==MotionEvent.ACTION_UP){
					touchExceptAreaFlag =true;
					aHandler.removeMessages(0);
					return v.onTouchEvent(event);
				};
				return false;
			}
		});
	    
		// The seek bar starts at 0; its maximum is set in onPrepared.
		mSeekBar = (SeekBar) findViewById(R.id.seekBar);
	    mSeekBar.setOnSeekBarChangeListener(sbChangeListener);
		mSeekBar.setProgress(0);

		// Seeking stays locked on an unfinished page when the hold is on; onCompletion unlocks it.
		if (bSeekbarHold && !bIsFinishedPage) {
			mSeekBar.setClickable(false);
			mSeekBar.setEnabled(false);
		}
		// gesture 생성
		mGestureDetector = new GestureDetector(this, new SimpleOnGestureListener() {

			// A fast horizontal fling (speed above mnSensorMaxX, vertical speed below
			// mnSensorMaxY, no seek drag in progress) only records whether the toolbar is showing
			// into mbToolbarShow and consumes the event.
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// 좌, 우 Fling동작
				if (Math.abs(velocityX) > mnSensorMaxX && Math.abs(velocityY) < mnSensorMaxY && bChanged_Seekbar == false) {
					mbToolbarShow = top.getVisibility() == View.VISIBLE ? true : false;
					return true;
				}
				return false;
			}

			// The branches are checked in order: a tap after a widget or spinner touch only resets
			// the flag; an open right menu is closed and the hide timer restarted; a tap right
			// after a pause is swallowed; any other tap toggles the toolbar.
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (touchExceptAreaFlag) {
					if(mbtnSpeedControll.isShown()||showRightMenu){
						touchExceptAreaFlag = false;
						aHandler.removeMessages(0);
					}
				} else if(rightMenu.getVisibility() ==View.VISIBLE){
					onHideWidjet(null);
					aHandler.removeMessages(0);
					aHandler.sendEmptyMessageDelayed(0, 5000);	
				} else if(clickPause){
					clickPause=false;
				}else {	
				doVisibilityUI();
				}

				return super.onSingleTapConfirmed(e);
			}

			public boolean onDoubleTap(MotionEvent e) {

				return super.onDoubleTap(e);
			}

			// Works only while the bottom bar is hidden. A move with a small horizontal distance
			// counts as a vertical swipe: the right half of the view changes volume and the left
			// half changes brightness. GestureDetector's distanceY is the previous y minus the
			// current y, so a positive value means the finger moved up.
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (bottom.getVisibility() != View.VISIBLE) {
					if (e2.getAction() == MotionEvent.ACTION_MOVE) {
						mWidth = mVideoView.getWidth();
						if (Math.abs(distanceX) < mnSensorMaxY) {
							if (mWidth / 2 < e2.getX()) { // right 플링
								// Each move event of more than 3 px changes the volume by 0.01;
								// the overlay shows the volume times 100, cast to int.
								if (distanceY > 3) {
									float tVolume = mVideoView.getVolume();
									tVolume = tVolume + 0.01f;
									int volumePercent = (int) (tVolume * 100);
									setCenterText(volumePercent, true);
									mVideoView.setVolume(tVolume);
								} else if (distanceY < -3) {
									float tVolume = mVideoView.getVolume();
									tVolume = tVolume - 0.01f;
									int volumePercent = (int) (tVolume * 100);
									setCenterText(volumePercent, true);
									mVideoView.setVolume(tVolume);
								}
							} else { // left 플링
								if (distanceY > 3) {
									// Brightness only rises while it is at most 0.99 and only
									// falls while it is at least 0.01, which keeps it near the 0
									// to 1 range. mBrightness keeps the value from before the
									// step.
									if (mWindowParams.screenBrightness <= 0.99f) {
										mBrightness = mWindowParams.screenBrightness;
										mWindowParams.screenBrightness += 0.01f;
										getWindow().setAttributes(mWindowParams);
										int brightPercent = (int) (mWindowParams.screenBrightness * 100);
										setCenterText(brightPercent, false);
									}
								} else if (distanceY < -3) {
									if (mWindowParams.screenBrightness >= 0.01f) {
										mBrightness = mWindowParams.screenBrightness;
										mWindowParams.screenBrightness -= 0.01f;
										getWindow().setAttributes(mWindowParams);
										int brightPercent = (int) (mWindowParams.screenBrightness * 100);
										setCenterText(brightPercent, false);
									}
								}
							}
						}

						// Consuming the move makes dispatchTouchEvent skip the normal view
						// dispatch.
						return true;
					}
				}
				return false;
			}

		});


	Bundle bExtra = this.getIntent().getExtras();
	// Without an extras bundle the activity shows a toast, finishes and returns before any
	// playback setup.
	String jsonItem = bExtra == null ? "" : bExtra.getString("jsonItem");

	if(bExtra != null){
		mszSubjCode = bExtra.getString("subjCode");
		mnObjNo = bExtra.getInt("objectNo");
		mnPageNo = bExtra.getInt("pageNo");
		
		
	// Element 0 fills the total pages label and element 1 fills the current page label.
	int[] arrCurrPage = getCurrentPageNo(mnObjNo, mnPageNo);
	mtvPageTotal.setText("" + arrCurrPage[0]);
	mtvPageNow.setText("" + arrCurrPage[1]);
	
		
	}	else {
	Toast.makeText(EduContView10.this, "과정정보가 없습니다.", Toast.LENGTH_LONG).show();
			finish();
			return;
			}
		try {
			// mainFile is required: if it is missing, the outer catch skips source selection and
			// the lesson list fetch. captionFile is optional, and its JSONException is caught on
			// its own as "no caption".
			JSONObject eduObject = new JSONObject(jsonItem);
			String mainFile = eduObject.getString("mainFile");

			try{
				String mutualCaptionFile=eduObject.getString("captionFile");
				if (mutualCaptionFile != null && mutualCaptionFile.length() > 0){
					isExistCaption=true;
					mszCaptionFile = mszVodURL + mutualCaptionFile;
				} else {
					isExistCaption= false;
				}
			} catch (JSONException ex){
				isExistCaption= false;
			}
			
			if(isExistCaption){
				subtitleWrapper = (LinearLayout) findViewById(R.id.subtitle);
				subtitleTextView = (TextView) findViewById(R.id.captionText);
				// Downloads and parses the SRT off the main thread. On any failure it returns null
				// and the caption area stays hidden.
				new AsyncTask<Void, Void, TimedTextObject>() {
					@Override
					protected TimedTextObject doInBackground(Void... params) {
						try {
							URL url = new URL(mszCaptionFile);
							return new FormatSRT().parseFile("", url.openStream());
						} catch (Exception e) {
							Log.e(_TAG, "[Caption Parse Error]");
							return null;
						}
					}

					@Override
					protected void onPostExecute(TimedTextObject result) {
						if(result != null) {
							captionMetaData = result;
							subtitleWrapper.setVisibility(View.VISIBLE);
						}
					}
				}.execute();
			}	
				// Source choice: the CDN address when isCdn_Type is set, an absolute http(s)
				// address as given, and otherwise mszVodURL plus the relative path. With
				// nChecked_App == 1 every ".mp4" becomes "_phone150k.mp4", so "a/b.mp4" turns into
				// "a/b_phone150k.mp4".
				if(isCdn_Type) mszMainFile= mszCdn_Movie_Url;
				else{
				if(mainFile.contains("http://") || mainFile.contains("https://")){
					mszMainFile = mainFile;
				} else {
					if(nChecked_App ==1) mainFile =mainFile.replace(".mp4", "_phone150k.mp4");
					mszMainFile = mszVodURL + mainFile;
				}
				}
			
		
			mtvTitle = (TextView) findViewById(R.id.txtTitle);
			mtvIndiTitle = (TextView) findViewById(R.id.txtIndicatorTitle);
			mtvIndiObject = (TextView) findViewById(R.id.txtIndicatorObject);
			// The lesson list is fetched 500 ms later, unless nChecked_App is 1.
			if(nChecked_App !=1 ){
				new Handler(){
					public void handleMessage(Message message){
						new JsonAsyncTask_ObjectLessonList().execute();
					}
				
			
				}.sendEmptyMessageDelayed(0, 500);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	
		
		// The switch uses impl_err (the extra code). Server died, timed out, unknown and any
		// unlisted code save the cached position and show a dialog that cannot be cancelled and
		// leads to onHome. -1004 and MEDIA_ERROR_SYSTEM reload szFullPath at mnMesc instead. Java
		// matches case labels whatever their order, so -1004 reaches its own case even though it
		// comes after default.
		mVideoView.setOnErrorListener(new OnErrorListener() {

			public boolean onError(MediaPlayer arg0, int framework_err, int impl_err) {

				Log.e("vodtrace", "setOnErrorListener " + framework_err + "/" + impl_err);
				switch (impl_err) {
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					close_bool = false;
					try {
						replay.open();
					} catch (Exception e) {
					}
					if (!Main.bCheck_Lorralio) {
						
					int index_2 = mnMesc;
					int index_3 = mndMesc;
					// The complete flag is 1 once the cached position has reached the duration, as
					// with 120000 of 120000 ms.
					int index_4 = index_2 >= index_3 ? 1 : 0;

					if (replay.countEntry_for_movie_replay_url(mszSubjCode + ":" + uri) == 0) {
						replay.insertEntry(mszSubjCode + ":" + uri, "" + index_3, "" + index_2, "" + index_4);
					} else {
						Cursor c = replay.getEntry_for_movie_replay_url(mszSubjCode + ":" + uri);
						int index_0 = c.getColumnIndexOrThrow("id");
						long i = c.getLong(index_0);
						int index_1 = c.getColumnIndexOrThrow("movie_replay_time_all");
						String movie_replay_time_all_2 = c.getString(index_1);
						int movie_replay_time_num_2 = Integer.parseInt(c.getString(c.getColumnIndexOrThrow("movie_replay_time_num")));
						String movie_replay_complete_2 = c.getString(c.getColumnIndexOrThrow("movie_replay_complete"));

						// Only a position further than the stored one overwrites the row, so the
						// table keeps the furthest point reached.
						if (index_2 > movie_replay_time_num_2) {
							replay.updateEntry(i, mszSubjCode + ":" + uri, "" + index_3, "" + index_2, ""
									+ index_4);
						}
					}
					}
					replay.close();

					new AlertDialog.Builder(EduContView10.this).setIcon(R.drawable.alert_dialog_icon)
							.setTitle("알림")
							.setMessage("일시적으로 서버가 불안정하여 학습을 진행할 수 었습니다.\n"
											+ "잠시 후 다시 실행해 주세요.\n")
							.setPositiveButton("확인", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									onHome(null);
								}
							}).setCancelable(false).show();
					break;
				case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
					close_bool = false;
					try {
						replay.open();
					} catch (Exception e) {
					}
					if (!Main.bCheck_Lorralio) {
					int index_2 = mnMesc;
					int index_3 = mndMesc;
					int index_4 = index_2 >= index_3 ? 1 : 0;

					if (replay.countEntry_for_movie_replay_url(mszSubjCode + ":" + uri) == 0) {
						replay.insertEntry(mszSubjCode + ":" + uri, "" + index_3, "" + index_2, "" + index_4);
					} else {
						Cursor c = replay.getEntry_for_movie_replay_url(mszSubjCode + ":" + uri);
						int index_0 = c.getColumnIndexOrThrow("id");
						long i = c.getLong(index_0);
						int index_1 = c.getColumnIndexOrThrow("movie_replay_time_all");
						String movie_replay_time_all_2 = c.getString(index_1);
						int movie_replay_time_num_2 = Integer.parseInt(c.getString(c.getColumnIndexOrThrow("movie_replay_time_num")));
						String movie_replay_complete_2 = c.getString(c.getColumnIndexOrThrow("movie_replay_complete"));

						if (index_2 > movie_replay_time_num_2) {
							replay.updateEntry(i, mszSubjCode + ":" + uri, "" + index_3, "" + index_2, ""
									+ index_4);
						}
					}

					}
					replay.close();

					new AlertDialog.Builder(EduContView10.this).setIcon(R.drawable.alert_dialog_icon)
							.setTitle("알림")
							.setMessage("일시적으로 서버가 불안정하여 학습을 진행할 수 었습니다.\n"
											+ "잠시 후 다시 실행해 주세요.\n")
							.setPositiveButton("확인", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									onHome(null);
								}
							}).setCancelable(false).show();
					break;
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				default:
					
					close_bool = false;
					try {
						replay.open();
					} catch (Exception e) {
					}
				
					if (!Main.bCheck_Lorralio) {
						
					int index_2 = mnMesc;
					int index_3 = mndMesc;

					int index_4 = index_2 >= index_3 ? 1 : 0;

					if (replay.countEntry_for_movie_replay_url(mszSubjCode + ":" + uri) == 0) {
						replay.insertEntry(mszSubjCode + ":" + uri, "" + index_3, "" + index_2, "" + index_4);
					} else {
						Cursor c = replay.getEntry_for_movie_replay_url(mszSubjCode + ":" + uri);
						int index_0 = c.getColumnIndexOrThrow("id");
						long i = c.getLong(index_0);
						int index_1 = c.getColumnIndexOrThrow("movie_replay_time_all");
						String movie_replay_time_all_2 = c.getString(index_1);
						int movie_replay_time_num_2 = Integer.parseInt(c.getString(c.getColumnIndexOrThrow("movie_replay_time_num")));
						String movie_replay_complete_2 = c.getString(c.getColumnIndexOrThrow("movie_replay_complete"));

						if (index_2 > movie_replay_time_num_2) {
							replay.updateEntry(i, mszSubjCode + ":" + uri, "" + index_3, "" + index_2, ""
									+ index_4);

						}
					}

					}
					replay.close();

					new AlertDialog.Builder(EduContView10.this).setIcon(R.drawable.alert_dialog_icon)
							.setTitle("알림")
							.setMessage("일시적으로 서버가 불안정하여 학습을 진행할 수 었습니다.\n"
											+ "잠시 후 다시 실행해 주세요.\n")
							.setPositiveButton("확인", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									onHome(null);
								}
							}).setCancelable(false).show();
					break;
				case -1004:					
					// Reloads the same source, seeks to the last cached position and restarts the
					// progress loop.
					uri = Uri.parse(szFullPath);
						mVideoView.setVideoURI(uri);
						mVideoView.requestFocus();
						mVideoView.seekTo(mnMesc);
						mVideoView.start();
						bThread =true;
						mHandler.sendEmptyMessageDelayed(0, 200);

					break;

				case MediaPlayer.MEDIA_ERROR_SYSTEM:
					uri = Uri.parse(szFullPath);
					mVideoView.setVideoURI(uri);
					mVideoView.requestFocus();
					mVideoView.seekTo(mnMesc);
					mVideoView.start();
					bThread =true;
					mHandler.sendEmptyMessageDelayed(0, 200);
					break;

				}

				return true;
			}

		});
	

	mVideoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Duration is in ms and becomes the seek bar maximum; doCnvtTimeString takes
				// seconds, hence the division by 1000.
				mnVideoDur = mp.getDuration();
				mSeekBar.setMax(mnVideoDur);
				mSeekBar.setProgress(0);
				
				String szTmeeTotal = doCnvtTimeString(mnVideoDur / 1000);
				mtvIndTimeTotal.setText(szTmeeTotal);
				mtvIndTimeRun.setText("00:00");
				mtvTimeTotal.setText(" / " + szTmeeTotal);
				mtvTimeRun.setText("00:00");
			}
		});

	mVideoView.setOnCompletionListener(new OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {

		// Completion lets the screen sleep, stops the polling loops and marks the page finished
		// for pauseToPlay.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		playStatus = false;
		checkFinish = true;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			 btnPlay.setBackground(getResources().getDrawable(R.drawable.replay));
		} else{
			 btnPlay.setBackgroundResource(R.drawable.replay);
		}

		btnRight.setVisibility(View.VISIBLE);
		bThread = false;
		
		// Unlocks seeking once the whole video has been watched.
		if(bSeekbarHold ){
			mSeekBar.setClickable(true);
			mSeekBar.setEnabled(true);	
			bComplete_movie= true;
		}
		
		String szTmeeTotal = doCnvtTimeString(mnVideoDur / 1000);
		mtvIndTimeRun.setText(szTmeeTotal);
		mtvTimeRun.setText(szTmeeTotal);
			mSeekBar.setProgress(mnVideoDur);

			// The fixed toolbar variant posts no hide timer, and the pending one is cancelled, so
			// the toolbar and the next button stay visible.
			doVisibeToolbarFix();
			aHandler.removeMessages(0);
		}
	});

	// The dialog can be cancelled. Loading starts from CountDownTimer.onFinish after one second,
	// on the main thread.
	mProgressDialog = ProgressDialog.show(mMainContext, null, mszMsgBuffering,true, true);
	isProgress = true;
	new CountDownTimer(1000, 1000){
		
		@Override
		public void onFinish(){
			doLoadEduMovie();
		}
		
		@Override
		public void onTick(long millisUntilFinished){}
	}.start();
	

	 // The toast appears once for each new subject or step, because the subject code and step are
	 // then stored in LorralioApplication for later comparison.
	 if (!mszSubjCode.equals(LorralioApplication.cSubjCode)) {
        	Toast.makeText(getApplicationContext(), "스트리밍 강의입니다", Toast.LENGTH_SHORT).show();
        	LorralioApplication.cSubjCode = mszSubjCode;
        	LorralioApplication.cSubjObjCode = mnStepCurrent;
	 }else{
		 if(mnStepCurrent != LorralioApplication.cSubjObjCode){
			 Toast.makeText(getApplicationContext(), "스트리밍 강의입니다", Toast.LENGTH_SHORT).show();
			 LorralioApplication.cSubjObjCode = mnStepCurrent;
		 }
	 }
		 
	}	
	


	/**
	 * Each call makes the overlay fully opaque at once (on API 12 and above), shows the matching
	 * icon and re-arms the 700 ms hide message, so the overlay stays up while the swipe goes on.
	 */
	private void setCenterText(int percent, boolean isVolume) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1)
			mControllinfo.animate().alpha(1.0f).setDuration(0);
		mControllinfo.setVisibility(View.VISIBLE);
		if (isVolume) {
			mIVvolume.setVisibility(View.VISIBLE);
			mIVbrightness.setVisibility(View.GONE);
		} else {
			mIVvolume.setVisibility(View.GONE);
			mIVbrightness.setVisibility(View.VISIBLE);
		}

		mTVcenter.setText(Integer.toString(percent));
		centerHandle.removeMessages(0);
		centerHandle.sendEmptyMessageDelayed(0, 700);

	}

	private void inVisivleCenterView() {
		// Fades the overlay to alpha 0 over 500 ms; its visibility stays VISIBLE. Below API 12
		// nothing is done.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
			mControllinfo.animate().alpha(0.0f).setDuration(500)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
						}
					});

		}
	}

	public void doLoadEduMovie() {
		// Posted before viewEduPlanMovie sets bThread, but the 200 ms delay means the first poll
		// runs after playback has started.
		mBufferingHandler.sendEmptyMessageDelayed(0, 200);
		
		szFullPath = mszMainFile;
		// Download mode looks for the local file "subject_lesson_name" in the download folder. For
		// example, for ".../clip.mp4", subject S and lesson L it looks for "S_L_clip.mp4". When
		// that file is missing it streams instead, with a placeholder name that passes the mp4
		// check. Any mszMovieType other than "download" or "streaming" loads nothing.
		if (mszMovieType.equals("download")) {
			String fname_temp[] = mszMainFile.split("/");
			String temp_filename = fname_temp[fname_temp.length -1];
			String mFileName = mszSubject+"_"+mszLesson +"_"+ temp_filename;
			szFullPath = ((LorralioApplication)getApplication()).mszResDownFolder + "/" + mFileName;
			 
			// fall back to the streaming source when the downloaded file is missing
			if(!(new File(szFullPath).exists())){
				szFullPath =mszMainFile;
				temp_filename = "dumy.mp4";
			}
			Log.e("EduContView10", "vodtrace [szFullPath]==========================" + szFullPath);
			String type = FileUtils.getFileExt(temp_filename.toLowerCase());

			if ("mp4".equals(type)) {
				viewEduPlanMovie(szFullPath);
			} else {
				Toast.makeText(mMainContext, "지원하지 않는 확장자입니다.", Toast.LENGTH_LONG).show();
				finish();
			}
		} else if (mszMovieType.equals("streaming")) {
			
			String type = FileUtils.getFileExt(szFullPath.toLowerCase());

			if ("mp4".equals(type)) {
				viewEduPlanMovie(szFullPath);
			} else {
				Toast.makeText(mMainContext, "지원하지 않는 확장자입니다.", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	/**
	 * Looks up the replay row for "subjCode:uri". It resumes at the stored position unless that
	 * position has reached the stored duration: a stored 30000 of 60000 ms seeks to 30000, while
	 * 60000 of 60000 restarts at 0. When Main.bCheck_Lorralio is set, playback always starts from
	 * the beginning.
	 */
	private void viewEduPlanMovie(String szFullPath) {
		try {
			uri = Uri.parse(szFullPath);
			mVideoView.setVideoURI(uri);
			mVideoView.requestFocus();
			
			if (!Main.bCheck_Lorralio) {
			 if (replay.countEntry_for_movie_replay_url(mszSubjCode + ":" + uri) == 0) {
				 mVideoView.start();
			 } else {
			 Cursor c = replay.getEntry_for_movie_replay_url(mszSubjCode + ":" + uri);
			
			 String index_3 = c.getString(c.getColumnIndexOrThrow("movie_replay_time_num"));
			 String index_4 = c.getString(c.getColumnIndexOrThrow("movie_replay_time_all"));
			 int num = Integer.parseInt(index_3);
			 // resume from the saved position unless it was played to the end
			 if (num >= Integer.parseInt(index_4)) {
					mVideoView.seekTo(0);
					mVideoView.start();
				} else {
					mVideoView.seekTo(num);
					mVideoView.start();
					
				}
			 }
			 } else{
				 mVideoView.start();
			 }

			// Starts the progress and caption loops. Any exception clears the loop flag, shows a
			// toast and removes the buffering dialog.
			bThread = true;
			mHandler.sendEmptyMessageDelayed(0, 200);
			captionHandler.sendEmptyMessageDelayed(0, 200);
		} catch (Exception e) {
			bThread = false;
			Toast.makeText(mMainContext, "동영상을 재생할 수 없습니다.", Toast.LENGTH_LONG).show();
			if(mProgressDialog!=null&&mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
		}
		m_bPageLoding = false;
	}

	/**
	 * Toggles play or pause and always hides the next button.
	 */
	public void onPlayClick(View v) {
		if (mVideoView.isPlaying()) {
			playToPause();
		} else {
			pauseToPlay();
		}
		btnRight.setVisibility(View.GONE);
	}

	/**
	 * Used after a seek bar release and on resume. It restarts playback at msec, restarts both
	 * loops, restores the pause icon and re-arms the 5 s hide timer.
	 */
	private void doSyncMovie(int msec) {
		mVideoView.pause();
		int setPos = msec;
		mVideoView.seekTo(setPos);
		mVideoView.start();
		bThread = true;
		
		playStatus = true;
		mHandler.sendEmptyMessageDelayed(0, 200);
		td.resetTransition();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			btnPlay.setBackground(td);
		} else{
			btnPlay.setBackgroundResource(R.drawable.pause_play);
		}
		btnRight.setVisibility(View.GONE);
		aHandler.removeMessages(0);
		aHandler.sendEmptyMessageDelayed(0, 5000);
		
		captionHandler.sendEmptyMessageDelayed(0, 200);
	}

	/**
	 * Turns seconds into zero-padded text with an hour part only when needed: 3725 gives
	 * "01:02:05" and 125 gives "02:05".
	 */
	private String doCnvtTimeString(int nTotalSec) {
		int nHour = nTotalSec / 3600;
		nTotalSec = nTotalSec % 3600;

		int nMin = nTotalSec / 60;
		int nSec = nTotalSec % 60;

		DecimalFormat form = new DecimalFormat("00");
		String sRetTime;
		if (nHour > 0) {
			sRetTime = form.format(nHour) + ":" + form.format(nMin) + ":" + form.format(nSec);
		} else {
			sRetTime = form.format(nMin) + ":" + form.format(nSec);
		}

		return sRetTime;
	}

	/**
	 * Both pass the right menu and the bars to the inherited show and hide routines.
	 */
	public void onShowWidjet(View v) {
		showWidjet(v, rightMenu, top, arrow, bottom);
	}

	public void onHideWidjet(View v) {
		hideWidjet(v, rightMenu, top, arrow, bottom);
	}

	// 인디케이터
	public void btnIndicatorCloseClick(View v) {
		btnIndicatorCloseClick();
	}

	public void btnIndicatorOpenClick(View v) {
		btnIndicatorOpenClick();
	}

	public void btnIndicatorCloseClick() {
	}

	public void btnIndicatorOpenClick() {
	}

	/**
	 * Closes the right menu, then toggles the toolbar by the top bar's visibility.
	 */
	public void doVisibilityUI() {
		if(rightMenu.getVisibility() ==View.VISIBLE){
			rightMenu.setVisibility(View.GONE);
		}
		if (top.getVisibility() == View.VISIBLE) {
			doVisibeIndicator();
		} else {
			doVisibeToolbar();
		}

	}

	/**
	 * Fades out only the bars that are showing, but sets both to GONE and clears the dim
	 * background either way.
	 */
	public void doVisibeIndicator() {
		if (bottom.getVisibility() == View.VISIBLE) {
			Animation bottomFadeOut = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_out);
			bottom.startAnimation(bottomFadeOut);
		}
		bottom.setVisibility(View.GONE);

		if (top.getVisibility() == View.VISIBLE) {
			Animation topFadeOut = AnimationUtils.loadAnimation(this, R.anim.top_fade_out);
			top.startAnimation(topFadeOut);
		}
		top.setVisibility(View.GONE);
		arrow.setVisibility(View.GONE);
		rightMenu.setVisibility(View.GONE);
		frameLayout1.setBackgroundColor(Color.parseColor("#00000000"));
	}

	/**
	 * Shows the bars on a dimmed background and restarts the 5 s hide timer.
	 */
	public void doVisibeToolbar() {
		Animation topFadeIn = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
		top.startAnimation(topFadeIn);
		top.setVisibility(View.VISIBLE);
		arrow.setVisibility(View.VISIBLE);

		Animation bottomFadeIn = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
		bottom.startAnimation(bottomFadeIn);
		bottom.setVisibility(View.VISIBLE);

		frameLayout1.setBackgroundColor(Color.parseColor("#26000000"));

		aHandler.removeMessages(0);
		aHandler.sendEmptyMessageDelayed(0, 5000);
	}
	
	/**
	 * Same as doVisibeToolbar but without the hide timer, so the bars stay up after completion.
	 */
	public void doVisibeToolbarFix() {
		Animation topFadeIn = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
		top.startAnimation(topFadeIn);
		top.setVisibility(View.VISIBLE);
		arrow.setVisibility(View.VISIBLE);

		Animation bottomFadeIn = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
		bottom.startAnimation(bottomFadeIn);
		bottom.setVisibility(View.VISIBLE);

		frameLayout1.setBackgroundColor(Color.parseColor("#26000000"));
	}

	/**
	 * getEduContPage with -1 returns the previous [object, page]. An unchanged pair means there is
	 * no previous page: in preview mode a confirm dialog ends the activity, and otherwise nothing
	 * happens. A different pair stops the loops and opens that page.
	 */
	public void onLeftClick() {
		int[] nViewPage = getEduContPage(-1, mnObjNo, mnPageNo);
		int nObjNo = nViewPage[0];
		int nPageNo = nViewPage[1];
		if (mnObjNo == nObjNo && mnPageNo == nPageNo) {
			if (bPreview_Play) {
				String szAlert = b_kodLesson ? "학습을 종료합니다." : "학습 미리보기를 종료합니다.";
				AlertDialog.Builder ad = new AlertDialog.Builder(this);
				ad.setIcon(R.drawable.alert_dialog_icon).setTitle("알림").setMessage(szAlert)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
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
		} else {
			bThread = false;
			goEduContView(nObjNo, nPageNo);
		}
	}

	/**
	 * Does nothing when navigation isn't allowed; otherwise it saves the position before leaving.
	 */
	public void onLeftClick(View v) {
		if (!getCanGotoPage()) {
			return;
		}
		close_replay();
		mbToolbarShow = true;
		onLeftClick();
	}

	/**
	 * Mirror of the left variant, with +1 for the next page.
	 */
	public void onRightClick() {
		int[] nViewPage = getEduContPage(1, mnObjNo, mnPageNo);
		int nObjNo = nViewPage[0];
		int nPageNo = nViewPage[1];
		if (mnObjNo == nObjNo && mnPageNo == nPageNo) {
			if (bPreview_Play) {
				String szAlert = b_kodLesson ? "학습을 완료하였습니다." : "학습 미리보기를 완료하였습니다.";
				AlertDialog.Builder ad = new AlertDialog.Builder(this);
				ad.setIcon(R.drawable.alert_dialog_icon).setTitle("알림").setMessage(szAlert)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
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
		} else {
			bThread = false;
			goEduContView(nObjNo, nPageNo);
		}
	}

	public void onRightClick(View v) {
		if (!getCanGotoPage()) {
			return;
		}
		
		close_replay();
		mbToolbarShow = true;
		onRightClick();
	}

	/**
	 * Progress loop: while playing it moves the seek bar, caches the position and duration, and
	 * updates both time labels. While paused but with bThread still set, it only keeps re-posting.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (mVideoView != null && bThread) {
				if (mVideoView.isPlaying()) {
					int msec = mVideoView.getCurrentPosition();

					mSeekBar.setProgress(msec);
					mnMesc = msec;
					mndMesc = mVideoView.getDuration();

					int nProcTime = msec / 1000;
					String szRunTime = doCnvtTimeString(nProcTime);

					mtvTimeRun.setText(szRunTime);
					mtvIndTimeRun.setText(szRunTime);
				}
				
				mHandler.sendEmptyMessageDelayed(0, 200);
			}
		}
	};

	/**
	 * floorEntry returns the latest caption starting at or before the position. Before the first
	 * caption, ceilingEntry shows the upcoming one instead.
	 */
	final Handler captionHandler = new Handler() {
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		public void handleMessage(Message msg) {
			if (mVideoView != null && bThread && isExistCaption) {
				if(mVideoView.isPlaying()){

					int msec = mVideoView.getCurrentPosition();
					 int nProcTime = msec / 1000;
					 
					 if(captionMetaData!=null){
						 // caption starting at or before the position, else the next one
						 Map.Entry<Integer, Caption> captionMap = captionMetaData.captions.floorEntry(msec);
						 
						 if(captionMap==null)
							 captionMap = captionMetaData.captions.ceilingEntry(msec);
						 if(captionMap!=null){
				
							 Caption caption = captionMap.getValue();
				
							 subtitleTextView.setText(caption.content);
						 }
					 }
					 
				}

				captionHandler.sendEmptyMessageDelayed(0, 200);
			}
		}
	};

	/**
	 * Polls until the video is playing, then dismisses the dialog; clearing isProgress ends this
	 * loop.
	 */
	final Handler mBufferingHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mProgressDialog != null && mVideoView != null && bThread && isProgress) {
				if (mVideoView.isPlaying()) {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						isProgress = false;
					}
				}

				mBufferingHandler.sendEmptyMessageDelayed(0, 200);
			}
		}
	};

	/**
	 * The gesture detector sees every touch first; an event it consumes never reaches the child
	 * views.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		boolean bRet = false;

		bRet = mGestureDetector.onTouchEvent(event);

		if (bRet) {
			return true;
		} else {
			return super.dispatchTouchEvent(event);
		}
	}

	@Override
	public void onDestroy() {
		// Clearing the flags makes each polling loop stop at its next message.
		super.onDestroy();
		bThread = false;
		isProgress = false;

		if (mHandler != null) {
			mHandler.removeCallbacks(null);
		}
		
		if (captionHandler != null) {
			captionHandler.removeCallbacks(null);
		}

		if (mBufferingHandler != null) {
			mBufferingHandler.removeCallbacks(null);
		}
	}

	/**
	 * Resumes at the cached position via doSyncMovie. On first start mnMesc is 0, so
	 * doLoadEduMovie handles playback.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(mVideoView!= null){
			if(mnMesc>0){
				doSyncMovie(mnMesc);
			}
		}
	}
	
	@Override
	public void onPause() {
		// Saves the position before the activity pauses.
		close_replay();
		super.onPause();
	}

	/**
	 * Saves the player's live position and duration. With 45000 of 60000 ms the complete flag is
	 * 0, and an existing row is only updated when 45000 exceeds its stored position.
	 */
	public void close_replay() {
		close_bool = false;
		try {
			replay.open();
		} catch (Exception e) {
		}
		// When Main.bCheck_Lorralio is set, no position is stored.
		if (!Main.bCheck_Lorralio) {
		
		int index_2 = mVideoView.getCurrentPosition();
		int index_3 = mVideoView.getDuration();
		int index_4 = index_2 >= index_3 ? 1 : 0;
		if (replay.countEntry_for_movie_replay_url(mszSubjCode + ":" + uri) == 0) {
			replay.insertEntry(mszSubjCode + ":" + uri, "" + index_3, "" + index_2, "" + index_4);
		} else {
			Cursor c = replay.getEntry_for_movie_replay_url(mszSubjCode + ":" + uri);
			int index_0 = c.getColumnIndexOrThrow("id");
			long i = c.getLong(index_0);
			int index_1 = c.getColumnIndexOrThrow("movie_replay_time_all");
			String movie_replay_time_all_2 = c.getString(index_1);
			int movie_replay_time_num_2 = Integer.parseInt(c.getString(c.getColumnIndexOrThrow("movie_replay_time_num")));
			String movie_replay_complete_2 = c.getString(c.getColumnIndexOrThrow("movie_replay_complete"));

			// only keep the furthest position reached
			if (index_2 > movie_replay_time_num_2) {
				replay.updateEntry(i, mszSubjCode + ":" + uri, "" +
				index_3, "" + index_2, "" + index_4);
			}
		}
		}
		replay.close();
	}
	
	/**
	 * While seeking is locked (hold on, not completed, page unfinished) drags are only logged;
	 * otherwise a release seeks through doSyncMovie. The thumb is drawn at 1.5 times its size
	 * during a drag, for example 40 px becomes 60 px, and restored on release.
	 */
	private SeekBar.OnSeekBarChangeListener sbChangeListener =new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(bSeekbarHold && !bComplete_movie && !bIsFinishedPage){
		         	Log.i(_TAG,"bSeekbarHold "+bSeekbarHold);
		    } else{
		    	bChanged_Seekbar =false;
		    	int msec = seekBar.getProgress();
		    	doSyncMovie(msec);
			}
			Resources resource = getResources();
			Bitmap mBitmap = ((BitmapDrawable)resource.getDrawable(R.drawable.control_icon)).getBitmap();
			Bitmap bitmap = Bitmap.createScaledBitmap(mBitmap,mBitmap.getWidth(),mBitmap.getHeight(),true);
			Drawable drawable = new BitmapDrawable(resource, bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			seekBar.setThumb(drawable);
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			aHandler.removeMessages(0);
			
		         if(bSeekbarHold && !bComplete_movie && !bIsFinishedPage){
		         	Log.i(_TAG,"bSeekbarHold "+bSeekbarHold);
		         } else{
		        	 
		        	 bChanged_Seekbar =true;
		         }
		         // enlarge the thumb while dragging
		         Resources resource = getResources();
		         Bitmap mBitmap = ((BitmapDrawable)resource.getDrawable(R.drawable.control_icon)).getBitmap();
		         Bitmap bitmap = Bitmap.createScaledBitmap(mBitmap,(int)(mBitmap.getWidth()*1.5),(int)(mBitmap.getHeight()*1.5),true);
		         Drawable drawable = new BitmapDrawable(resource, bitmap);
		         drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		         seekBar.setThumb(drawable);
		         
		}
				
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
		}
	};
	
	/**
	 * Closes the menu and pauses before opening the inherited guide; onDownloadSub does the same
	 * for downloads.
	 */
	public void onGuideSub(View v) {
		onHideWidjet(v);
		playToPause();
		onGuide(v);

	}

	public void onDownloadSub(View v) {
		onHideWidjet(v);
		playToPause();
		onDownload(v);
	}

	/**
	 * Stops the polling loops and marks the pause so the next tap is swallowed.
	 */
	public void playToPause() {
		playStatus = false;
		clickPause = true;
		td.startTransition(200);
		mVideoView.pause();
		bThread = false;

	}

	/**
	 * After completion the button background was replaced by the replay image, so the transition
	 * is reset and reinstalled; otherwise it is reversed. Restarts both loops and the hide timer.
	 */
	public void pauseToPlay() {
		
		playStatus = true;
		if (checkFinish) {
			
			 td.resetTransition();
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					btnPlay.setBackground(td);
				} else {
					btnPlay.setBackgroundResource(R.drawable.pause_play);
				}
			 checkFinish= false;
		} else {
			td.reverseTransition(200);
		}
		mVideoView.start();
		bThread = true;
		mHandler.sendEmptyMessageDelayed(0, 200);
		captionHandler.sendEmptyMessageDelayed(0, 200);
		aHandler.removeMessages(0);
		aHandler.sendEmptyMessageDelayed(0, 5000);
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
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
	 * Pauses playback before the inherited list and question screens open.
	 */
	@Override
	public void onList(View v){
		playToPause();
		super.onList(v);
	}
	
	@Override
	public void onQuestion(View v){
		playToPause();
		super.onQuestion(v);
	}
	
}
