/*
 * Plays one lesson video full screen, with toolbar and indicator overlays, swipe-driven volume and
 * brightness, a speed spinner, SRT captions and a saved resume position. onCreate reads the intent
 * extras and lesson JSON, builds the video, caption and sub-document URLs, shows a buffering
 * dialog and, one second later, calls doLoadEduMovie, which hands a local file or a streaming URL
 * to viewEduPlanMovie. That method seeks to any position stored in the replay database and starts
 * three 200 ms polling handlers for the seekbar and time, for captions, and for closing the
 * dialog, all gated by bThread. close_replay stores the position on pause and on page moves,
 * onResume seeks back to the last polled position, and aHandler hides the toolbar after a delay
 * unless playback has stopped.
 */
package com.lorralio.imba;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EduContView13 extends LorralioActivity 
{
	final String _TAG = EduContView13.class.getSimpleName( );

	ImageButton btnWidjet;
	
	String mszMainFile = "";		// 동영상 url
	String mszSubFile = "";			// 자막, html문서
	Uri uri;
	
	final String mszKeyObject = "manifest\\objects\\object";
	final String mszKeyPage = "manifest\\objects\\object\\pages\\page";
	
	LorralioMediaView mVideoView;
	private MediaController mMediaController;

	String mszSubjCode = "";
	/**
	 * Object and page of the lesson being shown, read from the intent; getEduContPage steps from
	 * this pair to the previous or next page.
	 */
	int mnObjNo = 1;
	int mnPageNo=1;
	
	/**
	 * Video length in milliseconds, set in onPrepared; it is the seekbar maximum and the
	 * completion time text.
	 */
	int mnVideoDur = 0;
	/**
	 * Gate for the polling handlers: when false, each handler returns without rescheduling, so its
	 * loop ends at its next tick.
	 */
	boolean bThread = false;
	/**
	 * True while the buffering dialog is up; mBufferingHandler stops polling once it is false.
	 */
	private boolean isProgress = false;

	/**
	 * Last playback position in ms recorded by mHandler; onResume seeks back to it.
	 */
	private int mnMesc = 0;
	
	boolean close_bool = true;
	LinearLayout rightMenu;
	ImageButton btnViewModeSwap;
	FrameLayout top, arrow, bottom, frameLayout1;
	FrameLayout indicatorClosed; 	// 인디케이터(접혀짐)
	FrameLayout indicator; 			// 인디케이터(펼쳐짐)
	public Handler aHandler;
	ImageButton btnPlay;
	ImageButton btnRight;
	TransitionDrawable td;
	/**
	 * aHandler hides the toolbar only while this is true, so the toolbar stays up when paused or
	 * finished.
	 */
	boolean playStatus = true;
	/**
	 * Set by playToPause so the next single tap only clears it instead of toggling the overlays.
	 */
	boolean clickPause = false;
	/**
	 * True while the user drags the seekbar (when seeking is allowed); flings are ignored during
	 * that time so a drag cannot change the page.
	 */
	boolean bChanged_Seekbar = false;
	boolean bDoubleClick = false;
	/**
	 * With bSeekbarHold, set on completion so the seekbar listener allows seeking from then on.
	 */
	boolean bComplete_movie = false;
	ProgressDialog mProgressDialog;
	
	Main 						main;
	Moviefile_replayl_DBAdapter replay;

	private LinearLayout 			mControllinfo;
	private ImageView 				mIVvolume;
	private ImageView 				mIVbrightness;
	private TextView 				mTVcenter;
	private Spinner 				mbtnSpeedControll;
	private Spinner 				mbtnResolution;
	/**
	 * Width of the video view, measured on each scroll to split the screen into a brightness half
	 * and a volume half.
	 */
	private int						mWidth;
	/**
	 * Hides the centre volume/brightness overlay; setCenterText restarts its 700 ms delay on each
	 * change.
	 */
	private Handler 				centerHandle;
	
	String mszCaptionFile = "";
	/**
	 * Both stay unset until the caption URL exists and the background SRT parse succeeds;
	 * captionHandler checks both.
	 */
	boolean isExistCaption = false;
	TimedTextObject captionMetaData;
	TextView subtitleTextView;
	LinearLayout subtitleWrapper;
	private SeekBar					mSeekBar;
	private TextView				mtvTimeRun;
	private TextView				mtvTimeTotal;
	private TextView 				mtvIndTimeTotal;
	private TextView 				mtvIndTimeRun;
    private TextView 				mtvPageTotal;
	private TextView 				mtvPageNow;
    private MediaController.MediaPlayerControl 		mMediaPlayerControl;
	/**
	 * The order of these lists must match the order of the spinner labels, because the spinner
	 * position indexes straight into them.
	 */
	private ArrayList<PlayerSettingValue.SpeedOption> 	speedOtions 	= new ArrayList<>();
	private ArrayList<PlayerSettingValue.ResolutionOption> 	resolOption = new ArrayList<>();
	
	/**
	 * True after completion, when the play button shows the replay image instead of td;
	 * pauseToPlay then resets and reattaches td rather than reversing it.
	 */
	boolean checkFinish = false;
	
	/**
	 * Fed every touch from dispatchTouchEvent, so swipes and taps anywhere on screen reach it
	 * first.
	 */
	public GestureDetector mGestureDetector;
	
	Context mMainContext;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  mMainContext = this;
	  
	  // Keeps the screen on during playback; the completion listener clears the flag.
	  getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  // 화면 켜진 상태 유지

	  findViewById(R.id.btn_guide).setOnClickListener(this);
	  findViewById(R.id.btn_downloadMgr).setOnClickListener(this);
	  
	  // The replay database is opened here for the resume lookup in viewEduPlanMovie; close_replay
	  // reopens and closes it each time it saves.
	  replay = new Moviefile_replayl_DBAdapter(this);
	  replay.open();
		  
	  main = new Main( );
	  btnWidjet = (ImageButton) findViewById(R.id.btn_widjet);
	  // A press on the widget button sets touchExceptAreaFlag so the single-tap handler does not
	  // toggle the overlays; returning false lets the button still get its click.
	  btnWidjet.setOnTouchListener(new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchExceptAreaFlag = true;
			}
			return false;
		}
	  });
		  
	  btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwap);
	  btnViewModeSwap.setBackgroundResource(R.drawable.btn_html);
	  btnPlay = (ImageButton) findViewById(R.id.btnPlay);
	  btnRight = (ImageButton) findViewById(R.id.btnRight);
	  // One transition drawable is shared by every play/pause change: playToPause starts it,
	  // pauseToPlay reverses it, and completion or resync reset it.
	  td = (TransitionDrawable) getResources().getDrawable(R.drawable.pause_play);
	  td.setCrossFadeEnabled(true);
	  
	  // View.setBackground(Drawable) exists from API 16; older versions take the resource id
	  // instead.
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

	  // kod 컨텐츠 실행 시 위젯 숨기기
	  if( b_kodLesson ) {
	  	ImageButton btnMenu = (ImageButton) findViewById(R.id.btn_question);
		ImageButton btnWidjet = (ImageButton) findViewById(R.id.btn_widjet);
		btnMenu.setVisibility(View.GONE);
		btnWidjet.setVisibility(View.GONE);
	  }
	  
	  // Message 0 hides the toolbar only while playing. Callers remove any pending message 0
	  // before sending a new one, so each call restarts the countdown (5000 ms after most actions,
	  // 2000 ms when a spinner reports nothing selected).
	  aHandler = new Handler() {
		  @Override
		  public void handleMessage(Message msg) {
			  if (playStatus) {
				  doVisibeIndicator();
			  }
		  }
	  };
		  
	  // mbToolbarShow decides whether the screen opens with the toolbar or with the indicator.
	  if(mbToolbarShow)
		  doVisibeToolbar();
	  else
		  doVisibeIndicator();
	  
	  mtvPageTotal = (TextView) findViewById(R.id.tvPageTotal_new);
	  mtvPageNow = (TextView) findViewById(R.id.tvPageNow_new);
	  
	  mtvTimeTotal = (TextView) findViewById(R.id.totalTime);
	  mtvTimeRun = (TextView) findViewById(R.id.currentTime);
	  
	  mtvIndTimeTotal = (TextView) findViewById(R.id.tvIndicatorTimeTotal);
	  mtvIndTimeRun = (TextView) findViewById(R.id.tvIndicatorTimeRun);
	  
	  mWindowParams = getWindow().getAttributes();
	  
	// Converts the system brightness (0–255) to the window's 0–1 scale, e.g. 128 gives about
	// 0.502. If the read fails, only a log line is written and the window value is left as it was.
	try {
	    int brightness = Settings.System.getInt(getContentResolver(), 
								    			Settings.System.SCREEN_BRIGHTNESS);
	    
	    mWindowParams.screenBrightness = (float)brightness/(float)255;
	}
	catch (Exception e) {
		Log.d(_TAG, e.toString());
		
	}

	mIVvolume = (ImageView) findViewById(R.id.iv_volume_center);
	mIVbrightness = (ImageView) findViewById(R.id.iv_bright_center);
	mTVcenter = (TextView) findViewById(R.id.tv_center);		
	mControllinfo = (LinearLayout) findViewById(R.id.video_center_item);
	
	centerHandle = new Handler() {
	  @Override
	  public void handleMessage(Message msg) {
		  inVisivleCenterView();
	  }
	};
	  
    // The video view serves as the MediaPlayerControl for the stock MediaController, anchored to
    // the main layout.
    mVideoView = (LorralioMediaView) findViewById(R.id.vvEduMovie);
    mMediaPlayerControl = mVideoView;
    mMediaController = new MediaController(this);
    mMediaController.setAnchorView(findViewById(R.id.llViewMain));
    mMediaController.setMediaPlayer(mMediaPlayerControl);
    mMediaController.setEnabled(true);
	
	ArrayAdapter<String> 	speedAdapter;
	
	mbtnResolution = (Spinner) findViewById(R.id.btn_res);
	mbtnSpeedControll = (Spinner) findViewById(R.id.btn_speed);

	//Player 상단 메뉴 셋팅
	speedOtions.add(PlayerSettingValue.SpeedOption.DOUBLESPEED);
	speedOtions.add(PlayerSettingValue.SpeedOption.HIGHSPEED);
	speedOtions.add(PlayerSettingValue.SpeedOption.MIDSPEED);
	speedOtions.add(PlayerSettingValue.SpeedOption.LOWSPEED);

	ArrayList<String> spinnerArray 					= new ArrayList<String>();
	spinnerArray.add(PlayerSettingValue.SpeedOption.DOUBLESPEED.toSting());
	spinnerArray.add(PlayerSettingValue.SpeedOption.HIGHSPEED.toSting());
	spinnerArray.add(PlayerSettingValue.SpeedOption.MIDSPEED.toSting());
	spinnerArray.add(PlayerSettingValue.SpeedOption.LOWSPEED.toSting());
	
	speedAdapter 									= new ArrayAdapter<String> (this, R.layout.speed_menu, spinnerArray);
	
	speedAdapter.setDropDownViewResource(R.layout.sprin_drop);
	mbtnSpeedControll.setAdapter(speedAdapter);
	mbtnSpeedControll
	.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

			// The position maps to a speed through speedOtions. Each case pauses, stores the new
			// speed through ProperyUtil and starts playback again. The toolbar countdown is then
			// restarted.
			PlayerSettingValue.SpeedOption opt = speedOtions.get(position);
			switch (opt) {
				case LOWSPEED:
					mVideoView.pause();
					ProperyUtil.setPlayerSpeed(PlayerSettingValue.SpeedOption.LOWSPEED.getValue());
					mVideoView.start();
					break;
				case MIDSPEED:
					mVideoView.pause();
					ProperyUtil.setPlayerSpeed(PlayerSettingValue.SpeedOption.MIDSPEED.getValue());
					mVideoView.start();
					break;
				case HIGHSPEED:
					mVideoView.pause();
					ProperyUtil.setPlayerSpeed(PlayerSettingValue.SpeedOption.HIGHSPEED.getValue());
					mVideoView.start();
					break;
				case DOUBLESPEED:
					mVideoView.pause();
					ProperyUtil.setPlayerSpeed(PlayerSettingValue.SpeedOption.DOUBLESPEED.getValue());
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
		public void onNothingSelected(AdapterView<?> parent) {
			// The widget is hidden and the toolbar is set to hide after a shorter 2 s delay.
			onHideWidjet(null);
			touchExceptAreaFlag = false;
			aHandler.removeMessages(0);
			aHandler.sendEmptyMessageDelayed(0, 2000);
		}
	});
	
	// On finger up, the auto-hide is cancelled and touchExceptAreaFlag is set so the open dropdown
	// keeps the toolbar up, then the event goes to the spinner's own handler; other actions return
	// false.
	mbtnSpeedControll.setOnTouchListener(new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_UP) {
				touchExceptAreaFlag = true;
				aHandler.removeMessages(0);
				return v.onTouchEvent(event);
			}

			return false;
		}
	});
	
	// Index 3 in the list order above is LOWSPEED.
	mbtnSpeedControll.setSelection(3);

	// The speed spinner is hidden below API 23.
	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
		mbtnSpeedControll.setVisibility(View.GONE);
	}
	
	resolOption.add(PlayerSettingValue.ResolutionOption.LOWRESOLUTION);
	resolOption.add(PlayerSettingValue.ResolutionOption.MIDRESOLUTION);
	resolOption.add(PlayerSettingValue.ResolutionOption.HIGHRESOLUTION);

	ArrayList<String> resolArray 					= new ArrayList<String>();
	resolArray.add(PlayerSettingValue.ResolutionOption.LOWRESOLUTION.toSting());
	resolArray.add(PlayerSettingValue.ResolutionOption.MIDRESOLUTION.toSting());
	resolArray.add(PlayerSettingValue.ResolutionOption.HIGHRESOLUTION.toSting());
	
	ArrayAdapter<String> resolutionAdapeter 		= new ArrayAdapter<String> (this, R.layout.speed_menu, resolArray);
	
	resolutionAdapeter.setDropDownViewResource(R.layout.sprin_drop);
	mbtnResolution.setAdapter(resolutionAdapeter);
	mbtnResolution.setSelection(PlayerSettingValue.sDefaultResolutionPos);
 	mbtnResolution
	.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
			// The current position is captured first so playback resumes at the same point after
			// the pause, seek and start below; nothing happens to playback until a URI has been
			// set.
			int pos = mVideoView.getCurrentPosition();
			
			if(mVideoView.getmUri() != null) {
				mVideoView.pause();
				mVideoView.requestFocus();

				PlayerSettingValue.ResolutionOption opt = resolOption.get(position);
				switch (opt) {
					case LOWRESOLUTION:
						break;
					case MIDRESOLUTION:
						break;
					case HIGHRESOLUTION:
						break;
				}

				mVideoView.seekTo(pos);
				mVideoView.start();
			}

			touchExceptAreaFlag = false;
			aHandler.removeMessages(0);
			aHandler.sendEmptyMessageDelayed(0, 5000);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			onHideWidjet(null);
			touchExceptAreaFlag = false;
			aHandler.removeMessages(0);
			aHandler.sendEmptyMessageDelayed(0, 2000);
		}

	});

	mbtnResolution.setOnTouchListener(new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_UP) {
				touchExceptAreaFlag = true;
				aHandler.removeMessages(0);
				return v.onTouchEvent(event);
			}

			return false;
		}
	});

	mGestureDetector = new GestureDetector(this, 
		new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

				// A page turn needs a fast horizontal fling (above mnSensorMaxX) with little
				// vertical speed (below mnSensorMaxY). A leftward fling (negative velocityX) goes
				// to the next page and a rightward fling to the previous one. The current toolbar
				// visibility is saved first in mbToolbarShow.
				if(Math.abs(velocityX) > mnSensorMaxX && Math.abs(velocityY) < mnSensorMaxY && !bChanged_Seekbar) {
					mbToolbarShow = (top.getVisibility() == View.VISIBLE)? true : false;

					if(velocityX < 0) {
						onRightClick();
					} else {
						onLeftClick();
					}

					return true;
				}

				return false;
			}

		  	@Override 
		  	public boolean onSingleTapConfirmed(MotionEvent e) {
				// Three cases. A touch on a menu control leaves the overlays alone and clears the
				// flag when the right menu is showing. An open right menu is hidden and the hide
				// countdown restarts. A tap right after a pause is absorbed. Any other tap toggles
				// toolbar and indicator.
				if(touchExceptAreaFlag) {
					if( showRightMenu ) {
						touchExceptAreaFlag = false;
						aHandler.removeMessages(0);	
					}
				} else {
					if( rightMenu.getVisibility() == View.VISIBLE ) {
						onHideWidjet(null);
						aHandler.removeMessages(0);
						aHandler.sendEmptyMessageDelayed(0, 5000);
					} else if(clickPause) {
						clickPause = false;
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
		  	
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
			{	
				// Swipe adjustment works only when the bottom toolbar is hidden and the event is a
				// move.
				if(bottom.getVisibility() == View.VISIBLE 
					|| e2.getAction() != MotionEvent.ACTION_MOVE)
					return false;
					
				mWidth = mVideoView.getWidth();
				
				//가로 이동이 작을 때만 조절
				if(Math.abs(distanceX) < mnSensorMaxY)
				{
					//아래로 내렸을때 음수값임
					if(mWidth/2 < e2.getX())
					{
						//화면 오른쪽: 볼륨조절
						float newVol = 0;
						
						if(distanceY > 3)	//약간의 offset을 주어서 실행
						{
							// Example: volume 0.50 and an upward move of 5 px gives 0.51, and the
							// centre overlay shows about 51.
							newVol = mVideoView.getVolume() + 0.01f;
							
							setCenterText((int)(newVol*100), true);
							mVideoView.setVolume(newVol);
						}	
						else if(distanceY < -3)
						{
							newVol = mVideoView.getVolume() - 0.01f;
							
							setCenterText((int)(newVol*100), true);
							mVideoView.setVolume(newVol);
						}

					}
					else
					{
						//화면 왼쪽: 밝기조절
						if(distanceY > 3)	//약간의 offset을 주어서 실행
						{	
							// Brightness goes up only from 0.99 or below and down only from 0.01
							// or above, which keeps it near 0–1; mBrightness keeps the value
							// before the change.
							if(mWindowParams.screenBrightness <= 0.99f)
							{
								mBrightness = mWindowParams.screenBrightness;
								mWindowParams.screenBrightness = mWindowParams.screenBrightness +0.01f;
								getWindow().setAttributes(mWindowParams);
								
								setCenterText((int)(mWindowParams.screenBrightness*100), false);
							}
						}
						else if(distanceY < -3)
						{
							if(mWindowParams.screenBrightness >= 0.01f)
							{
								mBrightness = mWindowParams.screenBrightness;
								mWindowParams.screenBrightness = mWindowParams.screenBrightness -0.01f;
								getWindow().setAttributes(mWindowParams);
								
								setCenterText((int)(mWindowParams.screenBrightness*100), false);
							}
						}
						
					}
				}
				
				return true;
			}
		}
	);
		  
		  Bundle b = getIntent().getExtras();
		  
		  String mszJsonLectureList = "";
		  
		  // The lesson JSON arrives as a string extra; without extras it stays empty.
		  if (b != null) {
			  mszJsonLectureList = b.getString("jsonItem");
			  
		  }
		  else
			  mszJsonLectureList = "";
		  
		  if (b != null)
		  {
			  mszSubjCode = b.getString("subjCode");
			  mnObjNo = b.getInt("objectNo");
			  mnPageNo = b.getInt("pageNo");
			  
			  // Index 0 of the result is shown as the page total and index 1 as the current page.
			  int[] mnPageInfo = getCurrentPageNo(mnObjNo, mnPageNo);
			  
			  mtvPageTotal.setText("" + mnPageInfo[0]);
			  mtvPageNow.setText("" + mnPageInfo[1]);

		  }
		  else {
			// Without extras the activity closes and returns at once, so none of the player setup
			// below runs.
			Toast.makeText(this, "과정정보가 없습니다.", Toast.LENGTH_LONG).show();
		  	finish();
		  	return;
		  }
		  
		  JSONObject jsonObj;
		  
		  try {
			  // Any JSONException from the required keys skips the rest of this block; the player
			  // setup after the catch still runs.
			  jsonObj = new JSONObject(mszJsonLectureList);
			  
			  String mszMovieFile = jsonObj.getString("mainFile");

			  //자막 처리
			try {
				// The caption file is optional: a missing key (JSONException) or an empty value
				// means no captions; otherwise it is taken as a path under mszVodURL.
				String mszCaptionFileTmp = jsonObj.getString("captionFile");
				if(mszCaptionFileTmp != null && mszCaptionFileTmp.length() > 0){
					isExistCaption = true;
					mszCaptionFile = mszVodURL + mszCaptionFileTmp;
				}else {
					isExistCaption = false;
				}
			}catch (JSONException e){
				isExistCaption = false;
			}

			if(isExistCaption){
				subtitleWrapper = (LinearLayout) findViewById(R.id.subtitle);
				subtitleTextView = (TextView) findViewById(R.id.captionText);
				// The SRT file is fetched and parsed off the main thread. onPostExecute runs on
				// the main thread and only then publishes captionMetaData and shows the caption
				// area; a failure returns null and leaves captions absent.
				new AsyncTask<Void, Void, TimedTextObject>() {
					@Override
					protected TimedTextObject doInBackground(Void... params) {
						try {
							URL url = new URL(mszCaptionFile);
							return new FormatSRT().parseFile("", url.openStream());
						} catch (Exception ex) {
							Log.e("EduContView13", "[Caption Parse Error]");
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

            //CDN 처리
            if(isCdn_Type){
                mszMainFile = mszCdn_Movie_Url;
            }else {
                if(mszMovieFile.contains("http://") || mszMovieFile.contains("https://")) {
                    mszMainFile = mszMovieFile;
                } else {
                    mszMainFile = mszVodURL + mszMovieFile;
                }
            }

			String mszSubFileName = jsonObj.getString("subFile");
			if( mszSubFileType.equals("template") ) {		// 차시별 템플릿

				if(!mszRelativeURL.contains("http://")) {
					mszSubFile = mszTemplateURL + mszRelativeURL + mszSubFileName;
				} else {
					mszSubFile = mszTemplateURLSDS + mszRelativeURL + mszSubFileName;
				}

			}else {	// mszSubFileType이 template이 아닐때.
				if(!mszRelativeURL.contains("http://")) {

					if( bCheck_Cms ) {
						mszSubFile = "http://" + LorralioApplication.host_Cms + mszRelativeURL + mszSubFileName;
					} else {
						mszSubFile = "http://" + LorralioApplication.host + mszRelativeURL + mszSubFileName;
					}

				} else {
					mszSubFile = mszRelativeURL + mszSubFileName;
				}
			}

			mtvTitle 			= (TextView) findViewById(R.id.txtTitle);
			mtvIndiTitle 		= (TextView) findViewById(R.id.txtIndicatorTitle);
			mtvIndiObject 		= (TextView) findViewById(R.id.txtIndicatorObject);

			if( nChecked_App != 1) {
				// Unless nChecked_App is 1, the lesson list task starts 500 ms later from a
				// main-thread handler.
				Handler userHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						(new JsonAsyncTask_ObjectLessonList()).execute();
					};
				};
				userHandler.sendEmptyMessageDelayed(0, 500);
			}
		  } catch (JSONException e) {
			e.printStackTrace();
		  }

		mVideoView = (LorralioMediaView) findViewById(R.id.vvEduMovie );
		mSeekBar = (SeekBar) findViewById(R.id.seekBar);
		mSeekBar.setOnSeekBarChangeListener(sbChangeListener);
		
        // Seekbar side padding comes from two dimension resources.
        int orig = getResources().getDimensionPixelOffset(R.dimen.seekbar);
        int orig2 = getResources().getDimensionPixelOffset(R.dimen.seekbar2);
        mSeekBar.setPadding(orig, 0, orig2, 0);
        
        // With bSeekbarHold, seeking is locked until the page is finished or the video
        // completes.
        if (bSeekbarHold && !bIsFinishedPage) {
			mSeekBar.setClickable(false);  	
			mSeekBar.setEnabled(false);
        }
        
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			// The seekbar runs in milliseconds while the time labels take whole seconds, hence the
			// division by 1000.
			@Override
			public void onPrepared(MediaPlayer mp) {
			
				mnVideoDur = mp.getDuration();
				mSeekBar.setMax(mnVideoDur);
				mSeekBar.setProgress(0);
				String allTimeString = doCnvtTimeString(mnVideoDur/1000);
				mtvIndTimeTotal.setText(allTimeString);
				mtvIndTimeRun.setText("00:00");
				mtvTimeTotal.setText(" / " + allTimeString);
				mtvTimeRun.setText("00:00");
		
			}
		});
        
        
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			// At the end, playStatus goes false so aHandler no longer hides the toolbar. The
			// replay image replaces td, seeking unlocks under bSeekbarHold, polling stops and the
			// full time is shown. The toolbar is then pinned with no auto-hide timer, and any
			// pending hide is dropped.
			@Override
			public void onCompletion(MediaPlayer mp) {
				
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				
				playStatus = false;
				checkFinish = true;
				
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					btnPlay.setBackground(getResources().getDrawable(R.drawable.replay));
				} else {
			    	btnPlay.setBackgroundResource(R.drawable.replay);
				}
				
				btnRight.setVisibility(View.VISIBLE);
				
				if (bSeekbarHold) {
					mSeekBar.setClickable(true);  	
					mSeekBar.setEnabled(true);
					bComplete_movie = true;
				}
				
	        	bThread = false;

				String allTimeString = doCnvtTimeString(mnVideoDur/1000);
				mtvIndTimeRun.setText(allTimeString);
				mtvTimeRun.setText(allTimeString);
				mSeekBar.setProgress(mnVideoDur);

				doVisibeToolbarFix();
				
				aHandler.removeMessages(0);
			}
		});

		// The dialog is cancelable. isProgress keeps mBufferingHandler polling until playback
		// starts and the dialog can be dismissed.
		mProgressDialog = ProgressDialog.show(mMainContext, null, mszMsgBuffering, true,  true);
		isProgress = true;
        
		// Loading is put off by one second; only onFinish does work.
		new CountDownTimer(1000, 1000){
			public void onTick(long millisUntilFinished) {
			}
			public void onFinish() {
				doLoadEduMovie();
			}			
		}.start();

		// A notice appears when the subject differs from the one stored in LorralioApplication, or
		// the subject matches but the step differs. Both stored values are then updated, so
		// reopening the same lesson step shows no notice.
		if (!mszSubjCode.equals(LorralioApplication.cSubjCode)) {
			Toast.makeText(getApplicationContext(), "스트리밍 강의입니다", Toast.LENGTH_SHORT).show();
			LorralioApplication.cSubjCode = mszSubjCode;
			LorralioApplication.cSubjObjCode = mnStepCurrent;
		} else if (mnStepCurrent != LorralioApplication.cSubjObjCode) {
			Toast.makeText(getApplicationContext(), "스트리밍 강의입니다", Toast.LENGTH_SHORT).show();
			LorralioApplication.cSubjObjCode = mnStepCurrent;
		}

	}


	public void doLoadEduMovie() {
		// This message arrives 200 ms later, after this method has returned, so bThread has
		// already been set by a successful viewEduPlanMovie.
		mBufferingHandler.sendEmptyMessageDelayed(0, 200);
			
		String mszLoadFileName = mszMainFile;
		
	    // Download mode looks for "<mszSubject>_<mszLesson>_<last URL segment>" in the download
	    // folder, e.g. subject S1, lesson L2 and ".../intro.mp4" give "S1_L2_intro.mp4". If the
	    // file is absent it plays the original URL and uses the name "dumy.mp4" so the mp4 check
	    // passes.
	    if(mszMovieType.equals("download"))		// 다운로드모드
	    {
			String[] tempArray = mszMainFile.split("/");
			String mszRequestFileName = tempArray[tempArray.length-1];
			String mszFilename = mszSubject + "_" + mszLesson + "_"
										+ mszRequestFileName;
	    	String mszDownloadPath = ((LorralioApplication)getApplication()).mszResDownFolder + "/" + mszFilename;

	    	File file = new File(mszDownloadPath);
	    	
	    	if( !file.exists() ) {	// 파일이 존재하지 않으면 원래 url로 재생한다.
	    		mszDownloadPath = mszLoadFileName;
	    		mszRequestFileName = "dumy.mp4";
	    	}
	    	
	        // Only an mp4 extension, as reported by FileUtils.getFileExt, is played; anything else
	        // shows a notice and closes the screen.
	        if ("mp4".equals(FileUtils.getFileExt(mszRequestFileName.toLowerCase())))
	            viewEduPlanMovie(mszDownloadPath);
	        else {
				Toast.makeText(mMainContext, "지원하지 않는 확장자입니다.", Toast.LENGTH_LONG).show();

				finish();
	        }
	    }
	    else if(mszMovieType.equals("streaming"))	// 스트리밍모드
	    {
	    	// In streaming mode the extension check applies to the URL itself.
	    	if ("mp4".equals(FileUtils.getFileExt(mszLoadFileName.toLowerCase())))
	    		viewEduPlanMovie(mszLoadFileName);
	        else {
				Toast.makeText(mMainContext, "지원하지 않는 확장자입니다.", Toast.LENGTH_LONG).show();
	        	
	        	finish();
	        }
   	    }
	}
	

	    private void viewEduPlanMovie(String path) {
	    	try{
	    	    uri = Uri.parse(path);
				mVideoView.setVideoURI(uri);
				
				mVideoView.requestFocus();
				// The resume entry is keyed by subject code + ":" + URI. With no entry, playback
				// starts at 0. A saved position below the saved length resumes there, e.g. 120000
				// of 600000 seeks to 120000 ms; a position at or past the length starts over from
				// 0.
				if (!main.bCheck_Lorralio) {
					if (replay.countEntry_for_movie_replay_url(mszSubjCode + ":" + uri) == 0)
						mVideoView.start();
					else {
						Cursor c = replay.getEntry_for_movie_replay_url(mszSubjCode + ":" + uri);
						String replay_time = "movie_replay_time_num";
						String movie_time = "movie_replay_time_all";
						String start1 = c.getString(c.getColumnIndexOrThrow(replay_time));
						String start2 = c.getString(c.getColumnIndexOrThrow(movie_time));
						int len1 = Integer.parseInt(start1);
						int len2 = Integer.parseInt(start2);
			    		
						if (len1 >= len2) {
							mVideoView.seekTo(0);
							mVideoView.start();
						}
						else {
							mVideoView.seekTo(len1);
							mVideoView.start();
						}
			    	}
				}
				else
					mVideoView.start();
				
				// Polling for the seekbar and captions starts only after playback has begun; any
				// exception during setup shows a notice and closes the screen.
				bThread = true;
				mHandler.sendEmptyMessageDelayed(0, 200);
				captionHandler.sendEmptyMessageDelayed(0, 200);
			} catch(Exception e){
				Toast.makeText(mMainContext, "동영상을 재생할 수 없습니다.", Toast.LENGTH_LONG).show();
				finish();
			}
	    	
	    	m_bPageLoding = false;
	    	
	    }
	    
	    public void onShowWidjet(View v){
	    	showWidjet(v, rightMenu, top, arrow, bottom);
	    }
	    
	    public void onHideWidjet(View v){
	    	hideWidjet(v, rightMenu, top, arrow, bottom);
	    }
	    
	    
	/***** 인디케이터 *****/
	
	
	public void btnIndicatorCloseClick(View v)
	{
		btnIndicatorCloseClick();
	}
	
	
	public void btnIndicatorOpenClick(View V)
	{
		btnIndicatorOpenClick();
	}

	// 이 화면에서는 인디케이터 접기/펼치기 동작 없음
	public void btnIndicatorCloseClick()
	{
	}

	public void btnIndicatorOpenClick()
	{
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

	public void onDownloadSub(View v) {
		onHideWidjet(v);
		playToPause();
		onDownload(v);
	}
	
	public void onGuideSub(View v) {
		onHideWidjet(v);
		playToPause();
		onGuide(v);
	}

    public void onPlayClick(View v) {
    	// The button toggles on the view's real playing state, not on playStatus; either way the
    	// next-page button is hidden.
    	if (mVideoView.isPlaying()) {
    		playToPause();
    	} else {
        	pauseToPlay();
        }
    	
    	btnRight.setVisibility(View.GONE);
	}
    
    public void playToPause() {
	    // clickPause makes the next single tap only clear itself, and bThread false ends the
	    // polling loops at their next tick.
	    playStatus = false;
	    clickPause = true;
        td.startTransition(200);
		mVideoView.pause();
		bThread = false;
    }
     
	public void pauseToPlay() {
		// After completion the button still shows the replay image, so td is reset and reattached
		// instead of reversed. Polling restarts, and the toolbar hide countdown restarts at 5 s.
		playStatus = true;
		
		if(checkFinish) {
			td.resetTransition();
			
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				btnPlay.setBackground(td);
			} else {
		    	btnPlay.setBackgroundResource(R.drawable.pause_play);
			}

			checkFinish = false;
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
	
	/**
	 * Seeks to the given ms and resumes, putting back the playing state, the td button image, the
	 * polling loops and the hide countdown; used after a seekbar drag and on resume.
	 */
	private void doSyncMovie(int mnMesc) {
		mVideoView.pause();		
		mVideoView.seekTo(mnMesc);
		mVideoView.start();		
		bThread = true;
        playStatus = true;

		mHandler.sendEmptyMessageDelayed(0, 200);
        
        td.resetTransition();
        
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			btnPlay.setBackground(td);
		} else {
	    	btnPlay.setBackgroundResource(R.drawable.pause_play);
		}
        btnRight.setVisibility(View.GONE);
        aHandler.removeMessages(0);
		aHandler.sendEmptyMessageDelayed(0, 5000);

		captionHandler.sendEmptyMessageDelayed(0, 200);
	}
	
	
	
	/**
	 * Every 200 ms, shows the caption whose start is at or before the position. Before the first
	 * caption it shows the next one: with captions at 1000 and 5000 ms, 3000 shows the first and
	 * 500 also shows the first. Only start keys are read, and the loop ends when bThread is false
	 * or no caption file exists.
	 */
	Handler captionHandler = new Handler()
	{
		@Override
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		public void handleMessage(Message msg)
		{
			if(mVideoView == null || !bThread || !isExistCaption)
			{
				return;
			}

			if(mVideoView.isPlaying())
			{
				int mescForCaption = mVideoView.getCurrentPosition();
				int mnRun = mescForCaption/1000;

				if( captionMetaData != null ) {

					Map.Entry<Integer, Caption> currentCaptions = captionMetaData.captions.floorEntry(mescForCaption);
					if(currentCaptions == null) {
						//background audio, display next caption
						currentCaptions = captionMetaData.captions.ceilingEntry(mescForCaption);
					}
					if (currentCaptions != null) {
						Caption caption = currentCaptions.getValue();
						subtitleTextView.setText(caption.content);
					}
				}
			}
			
			captionHandler.sendEmptyMessageDelayed(0, 200);
		}
	};
	
	
    /**
     * Every 200 ms while playing, copies the position into the seekbar, mnMesc and both time
     * labels. While paused with bThread still true it only reschedules itself.
     */
    Handler mHandler = new Handler( )
    {
        @Override
        public void handleMessage( Message msg )
        {
            if( mVideoView == null )
                return;

            if( !bThread )
                return;
            
            if( mVideoView.isPlaying() )
            {
                int mescForSeekBar = mVideoView.getCurrentPosition();

				mSeekBar.setProgress(mescForSeekBar);
				
				mnMesc = mescForSeekBar;
				int mnRun = mescForSeekBar / 1000;
	
				String timeText = doCnvtTimeString(mnRun);
				mtvTimeRun.setText(timeText);
				mtvIndTimeRun.setText(timeText);
            }
            
            mHandler.sendEmptyMessageDelayed( 0, 200 );
        }
    };
    
    /**
     * Dismisses the buffering dialog once the video reports playing; it stops polling once any of
     * the checks below fails.
     */
    Handler mBufferingHandler = new Handler( )
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (mProgressDialog == null)
                return;
            
            if( mVideoView == null )
                return;

            if( !bThread )
                return;
        
            if( !isProgress )
                return;

            if( mVideoView.isPlaying() )
            {
	            if (mProgressDialog != null) {
	                mProgressDialog.dismiss();
	                isProgress = false;
	            }
            }
            
            mBufferingHandler.sendEmptyMessageDelayed( 0, 200 );
        }
    };
    
	    /**
	     * Turns whole seconds into MM:SS, or HH:MM:SS from one hour on, e.g. 125 gives "02:05" and
	     * 3725 gives "01:02:05".
	     */
	    private String doCnvtTimeString( int mnRun )
	    {
	        int hour = mnRun / 3600;
	        int min = (mnRun % 3600)/60;
	        int sec = (mnRun % 3600)%60;
	        String mstrRun = "";
	        
			DecimalFormat frmDecimal = new DecimalFormat("00");

	        if(hour > 0)
	        {
				mstrRun = frmDecimal.format(hour).toString() + ":" +
				frmDecimal.format(min).toString() + ":" + frmDecimal.format(sec).toString();
			}
			else
			{
				mstrRun = frmDecimal.format(min).toString() +
				":" + frmDecimal.format(sec).toString();
			}

			return mstrRun;
		}
	    	    
	    /**
	     * 툴바와 인디케이터 표시 전환
	     */
		public void doVisibilityUI( ) {
			// The right menu is always closed; then the toolbar and the indicator swap, keyed on
			// the top bar's visibility.
			if(rightMenu.getVisibility() == View.VISIBLE)
				rightMenu.setVisibility(View.GONE);

			if(top.getVisibility() == View.VISIBLE)
				doVisibeIndicator();			
			else 
				doVisibeToolbar();
		}
		
		public void doVisibeIndicator() {
			// The fade-out only runs for views that are currently shown.
			if (bottom.getVisibility() == View.VISIBLE) {
				Animation out = AnimationUtils.loadAnimation(this,
						R.anim.bottom_fade_out);
				bottom.startAnimation(out);
			}
			bottom.setVisibility(View.GONE);

			if (top.getVisibility() == View.VISIBLE) {
				Animation out = AnimationUtils.loadAnimation(this,
						R.anim.top_fade_out);
				top.startAnimation(out);
			}
			top.setVisibility(View.GONE);
			arrow.setVisibility(View.GONE);
			rightMenu.setVisibility(View.GONE);
			// The dimming tint that the toolbar puts over the frame is removed.
			frameLayout1.setBackgroundColor(Color.parseColor("#00000000"));
		}

		public void doVisibeToolbar() {
			Animation in = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
			top.startAnimation(in);
			top.setVisibility(View.VISIBLE);
			arrow.setVisibility(View.VISIBLE);
			
			in = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
			bottom.startAnimation(in);
			bottom.setVisibility(View.VISIBLE);
			// The toolbar adds a translucent black tint and arms the 5 s auto-hide.
			frameLayout1.setBackgroundColor(Color.parseColor("#26000000"));
			aHandler.removeMessages(0);
			aHandler.sendEmptyMessageDelayed(0, 5000);
		}
		
		/**
		 * Same as doVisibeToolbar but with no hide timer, so the toolbar stays after completion.
		 */
		public void doVisibeToolbarFix() {
			Animation in = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
			top.startAnimation(in);
			top.setVisibility(View.VISIBLE);
			arrow.setVisibility(View.VISIBLE);
			
			in = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
			bottom.startAnimation(in);
			bottom.setVisibility(View.VISIBLE);
			frameLayout1.setBackgroundColor(Color.parseColor("#26000000"));
		}

		
		public void onLeftClick( ) 
		{
			// getEduContPage returns the object and page of the previous page; getting the current
			// pair back means there is none. In preview mode a dialog then ends the session, and
			// otherwise nothing happens.
			int mnInfo[] = getEduContPage(-1, mnObjNo, mnPageNo);
						
			if(mnObjNo == mnInfo[0] && mnPageNo == mnInfo[1]) {
            	if( bPreview_Play == true ) {
            		String infoStr = "";
            		if(b_kodLesson) {
            			infoStr = "학습을 종료합니다.";
            		} else {
            			infoStr = "학습 미리보기를 종료합니다.";
            		}
        			new AlertDialog.Builder(EduContView13.this)
            			.setIcon(R.drawable.alert_dialog_icon)
            			.setTitle("알림")
            			.setMessage(infoStr)
            			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            				public void onClick(DialogInterface dlg, int which) {
				               	if( b_kodLesson ) {
				               		b_kodLesson = false;
	    							b_kodMovieView_end = true;
	    						}
				               	bPreview_Play = false;
	    						finish();
                            }
            			})
            			.show();
            	}
            	
	        	return;
			}

        	// Polling stops before moving to the new page.
        	bThread = false;
			
			goEduContView(mnInfo[0], mnInfo[1]);
		}
		
		public void onLeftClick(View v) 
		{
			// The button path checks getCanGotoPage and saves the resume position before moving;
			// the fling path goes straight to onLeftClick.
			if(!getCanGotoPage()) return;
			
			close_replay();
			mbToolbarShow = true;
			onLeftClick(); 
		}
		
		public void onRightClick( ) 
		{
			// Same as onLeftClick, stepping one page forward; at the last page preview mode shows
			// a completion dialog.
			int mnInfo[] = getEduContPage(1, mnObjNo, mnPageNo);

			if(mnObjNo == mnInfo[0] && mnPageNo == mnInfo[1]) {
            	if( bPreview_Play == true ) {
            		String infoStr = "";
            		if(b_kodLesson) {
            			infoStr = "학습을 완료하였습니다.";
            		} else {
            			infoStr = "학습 미리보기를 완료하였습니다.";
            		}
            		
        			new AlertDialog.Builder(EduContView13.this)
            			.setIcon(R.drawable.alert_dialog_icon)
            			.setTitle("알림")
            			.setMessage(infoStr)
            			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            				public void onClick(DialogInterface dlg, int which) {
				               	if( b_kodLesson ) {
				               		b_kodLesson = false;
	    							b_kodMovieView_end = true;
	    						}
				               	bPreview_Play = false;
	    						finish();
                            }
            			})
            			.show();
            	}
	        	return;
			}

        	bThread = false;

			goEduContView(mnInfo[0], mnInfo[1]);
		}
		
		public void onRightClick(View v) 
		{
			if(!getCanGotoPage()) return;
			
			close_replay();
			mbToolbarShow = true;
			onRightClick(); 
		}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Events the gesture detector consumes never reach the views; all others are dispatched
		// normally.
		if (mGestureDetector.onTouchEvent(ev))
			return true;
		return super.dispatchTouchEvent(ev);
	}
	    
	    
    @Override
    public void onBackPressed( )
    {
        super.onBackPressed( );
    }
    
    @Override
    public void onDestroy() {
	    super.onDestroy();
	    
	    // Clearing the flags ends any handler loop still running at its next tick.
	    bThread = false;
	    isProgress = false;
	    
	    if (mHandler != null)
            mHandler.removeCallbacks(null);
	    
	    if (captionHandler != null)
            captionHandler.removeCallbacks(null);
	    
	    if (mBufferingHandler != null)
	    	mBufferingHandler.removeCallbacks(null);
    }
    
    @Override
    public void onPause()  {
    	// The position is saved before the activity is paused.
    	close_replay( );
        super.onPause();
    }
    
    @Override
    public void onResume() {
    	super.onResume();

    	// Resync happens only when mHandler recorded a position above zero.
    	if (mVideoView != null  && mnMesc > 0) {
    		doSyncMovie(mnMesc);
		}
    }
    
	public void btnShowPopupClick(View v) {
		// Opens the sub-document URL built in onCreate in a separate screen.
		Intent eduPopIntent = new Intent( this, EduPopView3.class );
    	eduPopIntent.putExtra( "url", mszSubFile );
    	eduPopIntent.putExtra( "subjCode", mszSubjCode );
    	startActivity( eduPopIntent );
    }
    	
    private SeekBar.OnSeekBarChangeListener sbChangeListener = new SeekBar.OnSeekBarChangeListener() {
        
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
      	  	// With bSeekbarHold, a drag seeks only after the video completed or the page is
      	  	// finished; otherwise the thumb moves but playback does not jump. Either way the thumb
      	  	// returns to its normal size.
      	  	if (!bSeekbarHold || bComplete_movie || bIsFinishedPage) {
      	  		bChanged_Seekbar = false;
      	  		int mescForSeekBar = seekBar.getProgress();
          		doSyncMovie(mescForSeekBar);
      	  	}
      	  	
      	  	Resources resources = getResources();
		    Bitmap orig = ((BitmapDrawable)resources.getDrawable(R.drawable.control_icon)).getBitmap();
            Bitmap bitmap = Bitmap.createScaledBitmap(orig, orig.getWidth(), orig.getHeight(), true);
            Drawable thumb = new BitmapDrawable(resources, bitmap);
            thumb.setBounds(0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight());
            
            seekBar.setThumb(thumb);
		}
       
          
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {      
		    // The auto-hide is cancelled so the toolbar stays up during the drag.
		    aHandler.removeMessages(0);
		    
      	  	if (!bSeekbarHold || bComplete_movie || bIsFinishedPage) {
      	  		bChanged_Seekbar = true;
          	}
		    
		    // 드래그 중에는 thumb를 1.5배로 키운다
		    Resources resources = getResources();
		    Bitmap orig = ((BitmapDrawable)resources.getDrawable(R.drawable.control_icon)).getBitmap();
            // For example, a 40×40 px icon becomes 60×60 px while dragging.
            Bitmap bitmap = Bitmap.createScaledBitmap(orig, (int)(orig.getWidth()*1.5), (int)(orig.getHeight()*1.5), true);
            Drawable thumb = new BitmapDrawable(resources, bitmap);
            thumb.setBounds(0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight());
            
            seekBar.setThumb(thumb);
		}
          
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,  boolean fromUser) {

		}        
	};
	    
	    public void close_replay( )
	    {
	    	// The database is reopened in case it was closed by an earlier save; an exception from
	    	// open is ignored.
	    	close_bool = false;
	    	
        	try {
        		replay.open();
    		}catch(Exception e) { }
        	
        	if (!main.bCheck_Lorralio) {
        		int mnPos = mVideoView.getCurrentPosition();
        		int mnMax = mVideoView.getDuration();
        		int complete = 0;
    	
        		// An entry is complete (1) when the position has reached the duration.
        		if (mnPos >= mnMax) complete = 1;
        		else complete = 0;
        	
        		if (replay.countEntry_for_movie_replay_url(mszSubjCode + ":" + uri) == 0)
        			replay.insertEntry(mszSubjCode + ":" + uri, "" + mnMax, "" + mnPos, "" + complete);
        		else {
        			Cursor c = replay.getEntry_for_movie_replay_url(mszSubjCode + ":" + uri);
        			String row = "id"; long rowId = c.getLong(c.getColumnIndexOrThrow(row));
        			String str3 = "movie_replay_time_num";
        			String start2 = c.getString(c.getColumnIndexOrThrow(str3));
        			
        			int len1 = Integer.parseInt(start2);
        			// An existing entry is updated only when the new position is further along, so
        			// going back never lowers the saved resume point.
        			if (mnPos > len1) {
    	        		replay.updateEntry(rowId, mszSubjCode + ":" + uri, "" + mnMax, "" + mnPos, "" + complete);
    	        	}
        		}
        	}
        	
        	replay.close();
	    }


	@Override
	public void onList(View view) {
		playToPause();
		super.onList(view);
	}

	@Override
	public void onQuestion(View view) {
		playToPause();
		super.onQuestion(view);
	}


	private void setCenterText(int str, boolean isVolume) {

		// The overlay is forced back to full opacity at once, since the hide animation leaves it
		// visible at alpha 0.
		mControllinfo.animate().alpha(1f).setDuration(0);
		mControllinfo.setVisibility(View.VISIBLE);

		if (isVolume) {
			mIVvolume.setVisibility(View.VISIBLE);
			mIVbrightness.setVisibility(View.GONE);
		} else {
			mIVvolume.setVisibility(View.GONE);
			mIVbrightness.setVisibility(View.VISIBLE);
		}
		mTVcenter.setText(Integer.toString(str));

		// Each change restarts the 700 ms delay, so the overlay stays up while the swipe
		// continues.
		centerHandle.removeMessages(0);
		centerHandle.sendEmptyMessageDelayed(0, 700);
	}

	private void inVisivleCenterView() {
		// The overlay fades to alpha 0 over 500 ms but keeps its VISIBLE state; setCenterText
		// brings the alpha back.
		mControllinfo.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
					}
				});
	}
}
