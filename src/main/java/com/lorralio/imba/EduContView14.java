/*
 * Plays one video page of a lesson and moves between pages, with overlay toolbars, speed and
 * resolution spinners, a seek bar, touch gestures and stored resume positions. onCreate reads the
 * intent extras and the JSON item to build the video and popup URLs, wires every view and
 * listener, then shows a buffering dialog and after one second calls doLoadEduMovie, which picks a
 * local or streamed file and hands it to viewEduPlanMovie. While the bThread flag is true,
 * mHandler moves the seek bar and time labels every 200 ms and mBufferingHandler dismisses the
 * dialog once playback runs. aHandler hides the toolbars five seconds after each restart of its
 * timer. close_replay stores the position on pause and before every page change under the key that
 * viewEduPlanMovie reads back.
 */
package com.lorralio.imba;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import com.lorralio.imba.common.LorralioMediaPlayer.playercontroll.PlayerSettingValue.ResolutionOption;
import com.lorralio.imba.common.LorralioMediaPlayer.playercontroll.PlayerSettingValue.SpeedOption;
import com.lorralio.imba.common.FileUtils;
import com.lorralio.imba.common.ProperyUtil;
import com.lorralio.imba.moviefile_database.Moviefile_replayl_DBAdapter;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EduContView14 extends LorralioActivity {
	final String _TAG = "EduContView14";

	/**
	 * The top and bottom bars, the arrow and rightMenu form the overlay that doVisibeToolbar shows
	 * and doVisibeIndicator hides together.
	 */
	FrameLayout   indicator;
	FrameLayout   indicatorClosed;
	LinearLayout rightMenu;
	FrameLayout top;
	FrameLayout arrow;
	FrameLayout bottom;
	FrameLayout frameLayout1;

	ImageButton btnWidjet;
	ImageButton btnViewModeSwap;
	ImageButton btnPlay;
	ImageButton btnRight;

	/**
	 * Message 0, posted with a delay, hides the toolbars only while playStatus is true; callers
	 * remove any pending message before reposting, so each repost restarts the countdown.
	 */
	public Handler aHandler;
	/**
	 * Cross-fade between the pause and play icons: playToPause runs it forward, pauseToPlay runs
	 * it back, and resetTransition returns it to the first image after completion or a seek.
	 */
	TransitionDrawable td;

	/**
	 * Set in onCreate from the "mainFile" JSON value; doLoadEduMovie takes its last path segment
	 * to find a downloaded copy.
	 */
	String mszMainFile = "";
	/**
	 * Built in onCreate from "subFile" and handed to EduPopView4 by btnShowPopupClick; it stays
	 * empty when nChecked_App is neither 0 nor 1.
	 */
	String mszSubFile = "";

	final String mszKeyObject = "manifest\\objects\\object";
	final String mszKeyPage = "manifest\\objects\\object\\pages\\page";


////////////////////////////////////////////////////
	String       mszSubjCode = "";
	/**
	 * Current object and page from the intent; getEduContPage uses them to find the neighbouring
	 * page, and when nChecked_App is 0 they become the p_oid and p_page query values.
	 */
	int          mnObjNo = 1;
	int          mnPageNo = 1;
	/**
	 * Duration in milliseconds from onPrepared; it is the seek bar maximum and the end time shown
	 * at completion.
	 */
	int          mnVideoDur = 0;

	/**
	 * Gates both polling handlers: each keeps reposting itself only while this is true, so after
	 * it turns false a new message must be sent to restart the ticker.
	 */
	boolean bThread = false;

	/**
	 * Hides the volume and brightness overlay 700 ms after the last setCenterText call.
	 */
	private Handler centerHandle;
	/**
	 * Resume-position store, opened in onCreate and reopened and closed by close_replay.
	 */
	Moviefile_replayl_DBAdapter replay;
	/**
	 * URI of the playing video; together with mszSubjCode it forms the resume key.
	 */
	Uri uri;

	private TextView mtvPageTotal;
	private TextView mtvPageNow;
	private TextView mtvTimeTotal;
	private TextView mtvTimeRun;

	private TextView mtvIndTimeTotal;
	private TextView mtvIndTimeRun;
////////////////////////////////////////////////////

////////////////////////////////////////////////////
	Main main;
	LorralioMediaView mVideoView;
	private SeekBar mSeekBar;
	ProgressDialog mProgressDialog;
	/**
	 * True while the buffering dialog is up; mBufferingHandler stops polling once it turns false.
	 */
	private boolean isProgress = false;

	////////////////////////////////////////////////////
	private int mnMesc = 0;

	////////////////////////////////////////////////////
	// touch
	public GestureDetector mGestureDetector;
	/**
	 * Video view width captured at each scroll, used to split the screen into a volume half and a
	 * brightness half.
	 */
	private int mWidth;

	private ImageView mIVvolume;
	private ImageView mIVbrightness;
	private TextView mTVcenter;
	private LinearLayout mControllinfo;

	Context mMainContext;
	boolean close_bool = true;
	/**
	 * False while paused or finished, so the aHandler timer leaves the toolbars visible.
	 */
	boolean playStatus = true;
	/**
	 * Set by playToPause so that the next confirmed single tap only clears it instead of toggling
	 * the toolbars.
	 */
	boolean clickPause = false;

	/**
	 * True while the user drags a seek bar that is allowed to seek; flings are ignored meanwhile.
	 */
	boolean bChanged_Seekbar = false;
	
	private MediaController mMediaController;
	private MediaController.MediaPlayerControl mMediaPlayerControl;

	//////////////////////////////////////////////////
	// resolution
	private Spinner mbtnResolution;
	private Spinner mbtnSpeedControll;

	/**
	 * Set at completion when the seek bar is held, so that from then on dragging it seeks.
	 */
	boolean bComplete_movie = false;

	/**
	 * Both option lists must keep the same order as their spinner labels, because the spinner
	 * position indexes them.
	 */
	private ArrayList<PlayerSettingValue.SpeedOption> speedOtions = new ArrayList<PlayerSettingValue.SpeedOption>();
	private ArrayList<PlayerSettingValue.ResolutionOption> resolOption =  new ArrayList<PlayerSettingValue.ResolutionOption>();

	/**
	 * Set at completion so that pauseToPlay resets the icon from the replay image instead of
	 * reversing the transition.
	 */
	boolean checkFinish = false;
	
	/**
	 * Runs once per page: it builds the views and listeners, then reads the extras and starts the
	 * delayed load; without extras it ends the activity before any playback setup.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainContext = this;
		
		// Keeps the display on during playback; onCompletion clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		findViewById(R.id.btn_guide).setOnClickListener(this);
		findViewById(R.id.btn_downloadMgr).setOnClickListener(this);

		replay = new Moviefile_replayl_DBAdapter(this);
		replay.open();

		main = new Main();

		btnWidjet = (ImageButton) findViewById(R.id.btn_widjet);
		// A touch on the widget button sets touchExceptAreaFlag so the tap that follows does not
		// toggle the toolbars; returning false lets the button handle its own click.
		btnWidjet.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					touchExceptAreaFlag = true;
				return false;
			}
		});
		btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwap);
		btnViewModeSwap.setBackgroundResource(R.drawable.btn_html);

		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		btnRight = (ImageButton) findViewById(R.id.btnRight);

		// The cast requires pause_play to be a transition drawable; setBackground needs API 16, so
		// older systems get the resource id instead.
		td = (TransitionDrawable) getResources().getDrawable(R.drawable.pause_play);
		td.setCrossFadeEnabled(true);
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
		{
			btnPlay.setBackground(td);
		}
		else
		{
			btnPlay.setBackgroundResource(R.drawable.pause_play);
		}

		btnRight.setImageResource(R.drawable.next_btn);

		rightMenu = (LinearLayout) findViewById(R.id.rightMenu);
		top = (FrameLayout) findViewById(R.id.top);
		arrow = (FrameLayout) findViewById(R.id.arrow);
		bottom = (FrameLayout) findViewById(R.id.bottom);
		frameLayout1 = (FrameLayout) findViewById(R.id.frameLayout1);

		// For b_kodLesson the question and widget buttons are removed from the layout.
		if(b_kodLesson)
		{
			ImageButton btn_question = (ImageButton) findViewById(R.id.btn_question);
			ImageButton btn_widjet = (ImageButton) findViewById(R.id.btn_widjet);

			btn_question.setVisibility(View.GONE);
			btn_widjet.setVisibility(View.GONE);
		}

		aHandler = new Handler() {
			public void handleMessage(Message msg){
				if(playStatus) doVisibeIndicator();
			}
		};

		// mbToolbarShow is set before a page change, so the new page opens with the toolbars in
		// the same state as the old one.
		if(mbToolbarShow)
		{
			doVisibeToolbar();
		}
		else
		{
			doVisibeIndicator();
		}

		//////////////////////////////////////////////////
		mtvPageTotal= (TextView) findViewById(R.id.tvPageTotal_new);
		mtvPageNow 	= (TextView) findViewById(R.id.tvPageNow_new);
		mtvTimeTotal= (TextView) findViewById(R.id.totalTime);
		mtvTimeRun 	= (TextView) findViewById(R.id.currentTime);

		mtvIndTimeTotal= (TextView) findViewById(R.id.tvIndicatorTimeTotal);
		mtvIndTimeRun 	= (TextView) findViewById(R.id.tvIndicatorTimeRun);

		mWindowParams = getWindow().getAttributes();
		
		// The system brightness, 0 to 255, is scaled to the 0 to 1 window range, for example 128
		// gives about 0.502; on failure the window keeps its current value.
		int bright;
		try {
			bright = Settings.System.getInt(getContentResolver(),
			                android.provider.Settings.System.SCREEN_BRIGHTNESS);
			float bar = (float)bright/(float)255;
			mWindowParams.screenBrightness = bar;
		} catch (Exception e) {
		    Log.d(_TAG, e.toString());
		}
		
		//////////////////////////////////////////////////////
		// Brightness Controller
		mIVvolume = (ImageView) findViewById(R.id.iv_volume_center);
		mIVbrightness = (ImageView) findViewById(R.id.iv_bright_center);
		mTVcenter = (TextView) findViewById(R.id.tv_center);
		mControllinfo = (LinearLayout) findViewById(R.id.video_center_item);
		
		centerHandle = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				inVisivleCenterView();
			}
			
		};
		
		//////////////////////////////////////////////////////
		mVideoView = (LorralioMediaView) findViewById(R.id.vvEduMovie);
		// The controller is anchored to the main layout and drives the video view through its
		// MediaPlayerControl interface.
		mMediaPlayerControl = mVideoView;
		mMediaController = new MediaController(this);
		mMediaController.setAnchorView(findViewById(R.id.llViewMain));
		mMediaController.setMediaPlayer(mMediaPlayerControl);
		mMediaController.setEnabled(true);
		
		//////////////////////////////////////////////////////
		// resolution
		mbtnResolution = (Spinner) findViewById(R.id.btn_res);
		
		mbtnSpeedControll = (Spinner) findViewById(R.id.btn_speed);
		
		// DOUBLESPEED, HIGHSPEED, MIDSPEED and LOWSPEED occupy positions 0 to 3, both here and in
		// the label list.
		speedOtions.add(SpeedOption.DOUBLESPEED);
		speedOtions.add(SpeedOption.HIGHSPEED);
		speedOtions.add(SpeedOption.MIDSPEED);
		speedOtions.add(SpeedOption.LOWSPEED);
		
		ArrayList<String> list = new ArrayList<String>();
		list.add(SpeedOption.DOUBLESPEED.toSting());
		list.add(SpeedOption.HIGHSPEED.toSting());
		list.add(SpeedOption.MIDSPEED.toSting());
		list.add(SpeedOption.LOWSPEED.toSting());

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.speed_menu, list);
		adapter.setDropDownViewResource(R.layout.sprin_drop);
		mbtnSpeedControll.setAdapter(adapter);
		
		mbtnSpeedControll.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Every case pauses, stores the chosen speed value through ProperyUtil and starts
				// playback again.
				SpeedOption speedOption = speedOtions.get(position);
			
				switch (speedOption) {
				case LOWSPEED:
					mVideoView.pause();
					ProperyUtil.setPlayerSpeed(SpeedOption.LOWSPEED.getValue());
					mVideoView.start();
					break;
				case MIDSPEED:
					mVideoView.pause();
					ProperyUtil.setPlayerSpeed(SpeedOption.MIDSPEED.getValue());
					mVideoView.start();
					break;
				case HIGHSPEED:
					mVideoView.pause();
					ProperyUtil.setPlayerSpeed(SpeedOption.HIGHSPEED.getValue());
					mVideoView.start();
					break;

				case DOUBLESPEED:
					mVideoView.pause();
					ProperyUtil.setPlayerSpeed(SpeedOption.DOUBLESPEED.getValue());
					mVideoView.start();
					break;
				default:
					break;
				}

				// Clearing the flag and reposting restarts the five-second toolbar hide timer
				// after a choice.
				touchExceptAreaFlag = false;
				aHandler.removeMessages(0);
				aHandler.sendEmptyMessageDelayed(0, 5000);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// With nothing selected the widget is hidden and the toolbars are hidden after a
				// shorter two seconds.
				onHideWidjet(null);
				touchExceptAreaFlag = false;

				aHandler.removeMessages(0);
				aHandler.sendEmptyMessageDelayed(0, 2000);
			}

		});
		
		mbtnSpeedControll.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {

		        // On release the hide timer is cancelled and the flag set, so the toolbars stay
		        // while the dropdown is open; the event is forwarded so the spinner still opens.
		        if ((event.getAction()) == MotionEvent.ACTION_UP)
		        {
					touchExceptAreaFlag = true;
					aHandler.removeMessages(0);
					return v.onTouchEvent(event);
		        }
				return false;
		    }
		});

		// The speed spinner is shown only from API 23 on and removed on older systems.
		int speed = (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)? View.GONE : View.VISIBLE;

		if(speed == View.GONE){
			mbtnSpeedControll.setVisibility(View.GONE);
		}

		// Position 3 selects LOWSPEED, and this selection also runs the listener above.
		mbtnSpeedControll.setSelection(3);
		
		
		resolOption.add(ResolutionOption.LOWRESOLUTION);
		resolOption.add(ResolutionOption.MIDRESOLUTION);
		resolOption.add(ResolutionOption.HIGHRESOLUTION);
		
		ArrayList<String> resolList = new ArrayList<String>();
		resolList.add(ResolutionOption.LOWRESOLUTION.toSting());
		resolList.add(ResolutionOption.MIDRESOLUTION.toSting());
		resolList.add(ResolutionOption.HIGHRESOLUTION.toSting());

		ArrayAdapter<String> resolutionOptions = new ArrayAdapter<String>(this, R.layout.speed_menu, resolList);
		resolutionOptions.setDropDownViewResource(R.layout.sprin_drop);

		mbtnResolution.setAdapter(resolutionOptions);
		// The starting resolution comes from PlayerSettingValue.sDefaultResolutionPos.
		mbtnResolution.setSelection(PlayerSettingValue.sDefaultResolutionPos);	
		mbtnResolution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is read before pausing; if a URI is set the video pauses, seeks
				// back to it and resumes, and every option takes this same default path.
				ResolutionOption resolOption = EduContView14.this.resolOption.get(position);
				int nowTime = mVideoView.getCurrentPosition();  
				
				if(mVideoView.getmUri() != null)
				{
					mVideoView.pause();
					mVideoView.requestFocus();
					switch (resolOption) {
					default:
						mVideoView.seekTo(nowTime);
						mVideoView.start();
						break;
					}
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

		        if ((event.getAction()) == MotionEvent.ACTION_UP)
		        {
					touchExceptAreaFlag = true;
					aHandler.removeMessages(0);
					return v.onTouchEvent(event);
		        }
				return false;
		    }
		});
		
		///////////////////////////////////////////////////////
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){
			
			// The detector is fed every touch by dispatchTouchEvent; a mostly horizontal fling,
			// faster than mnSensorMaxX across and slower than mnSensorMaxY down, changes the page,
			// with a leftward fling (negative velocityX) going forward.
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				if(Math.abs(velocityX) > (float)mnSensorMaxX && Math.abs(velocityY) < (float)mnSensorMaxY )
				{
					if(bChanged_Seekbar)
					{
						return false;
					}
					
					// The toolbar state is recorded so the next page opens the same way.
					mbToolbarShow = top.getVisibility() == View.VISIBLE ? true : false;
					if(velocityX < 0)
					{
						onRightClick();
					}
					else
					{
						onLeftClick();
					}
					
					return true;
				}
				
				return false;
			}
			
			 // A tap that started on a control only clears the flag and cancels the hide timer,
			 // and only when showRightMenu is true; other taps close the right menu, consume a
			 // pending clickPause, or toggle the toolbars.
			 @Override
			 public boolean onSingleTapConfirmed(MotionEvent e)
			 {
				 if(touchExceptAreaFlag)
				{
					 if(showRightMenu)
					 {
						 touchExceptAreaFlag = false;
						 aHandler.removeMessages(0);
					 }
				}
				else 
				{
					if(rightMenu.getVisibility() == View.VISIBLE) 
					{
						onHideWidjet(null);
						aHandler.sendEmptyMessageDelayed(0, 5000);
					} 
					else if(clickPause) {
						clickPause = false;
					}
					else {
						doVisibilityUI();	
					}
				}   
				
				return super.onSingleTapConfirmed(e);
			 }

			 @Override
			 public boolean onDoubleTap(MotionEvent e)
			 {
				 return super.onDoubleTap(e);
			 }

			 // Scrolling adjusts volume or brightness only while the bottom bar is hidden; any
			 // scroll with a horizontal step of mnSensorMaxY or more is consumed without changes.
			 @Override
			 public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			 {
				 if(bottom.getVisibility() != View.VISIBLE && e2.getAction() == MotionEvent.ACTION_MOVE)
				 {
					 mWidth = mVideoView.getWidth();
					    if(Math.abs(distanceX) < (float)mnSensorMaxY )
					    {
						    // right half: volume, left half: brightness
						    if(mWidth / 2 < e2.getX())
						    {
							    // distanceY is the previous Y minus the current Y, so a positive
							    // value means the finger moved up; each step over 3 px changes
							    // volume by 0.01, for example 0.50 to 0.51, shown as 51.
							    if(distanceY > 3)
							    {
							    	float fAmount =  mVideoView.getVolume()+ (float)0.01;
							    	setCenterText((int)(fAmount * 100), true);
							    	mVideoView.setVolume(fAmount);
							    }
							    else if(distanceY < -3)
							    {
							    	float fAmount =  mVideoView.getVolume()- (float)0.01;
							    	setCenterText((int)(fAmount * 100), true);
							    	mVideoView.setVolume(fAmount);
					    	
							    }
						    }
						    else
						    {
						    	if(distanceY > 3)
							    {
						    		// The 0.99 and 0.01 bounds keep brightness within about 0 to
						    		// 1, for example 0.99 rises to 1.00 and then stops;
						    		// mBrightness keeps the value from before the step.
						    		if(mWindowParams.screenBrightness <= 0.99f) {
						    			mBrightness = mWindowParams.screenBrightness;
							    		mWindowParams.screenBrightness += (float) 0.01;
							    		getWindow().setAttributes(mWindowParams);
							    		setCenterText((int)(mWindowParams.screenBrightness * 100), false);
							    		
						    		}
							    }
							    else if(distanceY < -3)
							    {
							    	if(mWindowParams.screenBrightness >= 0.01f) {
							    		mBrightness = mWindowParams.screenBrightness;
							    		mWindowParams.screenBrightness -= (float) 0.01;
							    		getWindow().setAttributes(mWindowParams);
							    		setCenterText((int)(mWindowParams.screenBrightness * 100), false);
							    		
							    	}
							    }
						    }
						    	
						    
					    }
					    else {
						    return true;
					    }
					    
					return true;
				 }
				 return false;

			 }
		});
		
		//////////////////////////////////////////////////////
		// [Intent Data]
		// 교육컨텐츠 재생(교안 이동)을 위해 필요한 데이터:
		//	1. 과정코드
		//	2. 이동할 객체, 페이지 번호
		// 컨텐츠의 json데이터 중 "mainFile"항목을 이용
		String jsonItem = "";
		Bundle extras = getIntent().getExtras();  
		// The course code, object number and page number come from the extras; a missing bundle
		// shows a toast, finishes and returns before any later setup.
		if(extras != null) {
			jsonItem = extras.getString("jsonItem");
		}
		if(extras != null) {
			mszSubjCode = extras.getString("subjCode");
			mnObjNo = extras.getInt("objectNo");
			mnPageNo = extras.getInt("pageNo");
			
			// getCurrentPageNo returns the page total in slot 0 and the current page in slot 1.
			int[] nValues = getCurrentPageNo(mnObjNo, mnPageNo);
			mtvPageTotal.setText(nValues[0]+"");
	    	mtvPageNow.setText(nValues[1]+"");
		} else {
			Toast.makeText(this, "과정정보가 없습니다.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		 

		//영상파일
		try {	
			JSONObject json = new JSONObject(jsonItem); 						

			String szValue;
			szValue = json.getString("mainFile");
			// A CDN lesson always plays mszCdn_Movie_Url; otherwise an absolute http or https
			// value is used as is, and a relative one is appended to mszVodURL.
			if(isCdn_Type)
			{
				mszMainFile = mszCdn_Movie_Url;
			}
			else
			{
				if(szValue.contains("http://") || szValue.contains("https://"))
				{
					mszMainFile = szValue;
				}
				else
				{
					// For nChecked_App 1 the relative name gains a suffix, for example "a/b.mp4"
					// becomes "a/b_phone150k.mp4".
					if(nChecked_App == 1)
					{
						szValue = szValue.replace(".mp4", "_phone150k.mp4"); 
					}
						
					mszMainFile = mszVodURL+szValue;
				}
			}
			szValue = json.getString("subFile");
			// For nChecked_App 0 the object and page are appended, for example object 2 page 3
			// adds "&p_oid=2&p_page=3"; for 1 a different quiz base is used without them.
			if(nChecked_App == 0)
			{
				String szParam = "&p_oid=" + mnObjNo + "&p_page=" + mnPageNo;
				mszSubFile = mszQuizURL + mszRelativeURL + szValue + szParam;
			}
			else if(nChecked_App == 1)
			{
				mszSubFile = mszQuizURLSDS + mszRelativeURL + szValue;
			}
			Log.e(_TAG, "[mszSubFile]"+"==========================" + mszSubFile);

			mtvTitle = (TextView) findViewById(R.id.txtTitle);
			mtvIndiTitle = (TextView) findViewById(R.id.txtIndicatorTitle);
			mtvIndiObject = (TextView) findViewById(R.id.txtIndicatorObject);


			// Except when nChecked_App is 1, the object lesson list task starts after a 500 ms
			// delay.
			if(nChecked_App != 1) {
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						new JsonAsyncTask_ObjectLessonList().execute();
					}
				};
				handler.sendEmptyMessageDelayed(0, 500);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mVideoView = (LorralioMediaView) findViewById(R.id.vvEduMovie);

		mSeekBar = (SeekBar) findViewById(R.id.seekBar);
		mSeekBar.setOnSeekBarChangeListener(sbChangeListener);
		
		int mSeekbarMarginLeft = getResources().getDimensionPixelOffset(R.dimen.seekbar);
		int mSeekbarMarginRight = getResources().getDimensionPixelOffset(R.dimen.seekbar2);
		mSeekBar.setPadding(mSeekbarMarginLeft, 0, mSeekbarMarginRight, 0);

		// While seek holding applies and the page is unfinished, the seek bar cannot be used;
		// onCompletion unlocks it.
		if(bSeekbarHold && !bIsFinishedPage)
		{
			mSeekBar.setClickable(false);
			mSeekBar.setEnabled(false);
		}

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Duration and seek bar share milliseconds, and the labels show seconds, for
				// example 754000 ms gives "12:34".
				mnVideoDur = mp.getDuration();	

				mSeekBar.setMax(mnVideoDur);
				mSeekBar.setProgress(0);

				
				String szTime = doCnvtTimeString(mnVideoDur / 1000);
				mtvIndTimeTotal.setText(szTime);
				mtvIndTimeRun.setText("00:00");
		    	mtvTimeTotal.setText(" / " + szTime);
		    	mtvTimeRun.setText("00:00");
			}
		});

		// At the end the screen may sleep, the button shows the replay image, the next button
		// appears, the ticker stops, and the toolbars stay up with no pending hide.
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				
				playStatus = false;
				checkFinish = true;
				
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
				{
					btnPlay.setBackground(getResources().getDrawable(R.drawable.replay));
				}
				else
				{
					btnPlay.setBackgroundResource(R.drawable.replay);
				}

				btnRight.setVisibility(View.VISIBLE);
				// Setting bComplete_movie lets the seek bar listener seek from now on even though
				// bSeekbarHold is still true.
				if(LorralioActivity.bSeekbarHold)
				{
					mSeekBar.setClickable(true);
					mSeekBar.setEnabled(true);
					bComplete_movie = true;
				}
				
				bThread = false;
				String szTime = doCnvtTimeString(mnVideoDur / 1000);
				mtvIndTimeRun.setText(szTime);
				mtvTimeRun.setText(szTime);
				mSeekBar.setProgress(mnVideoDur);

				doVisibeToolbarFix();

				aHandler.removeMessages(0);
			}
		});


		// The dialog is cancelable and is closed by mBufferingHandler once playback runs, or in
		// onDestroy.
		mProgressDialog = ProgressDialog.show(mMainContext, null, mszMsgBuffering, true, true);
		isProgress = true;
		
		// Loading waits one second, until the timer finishes.
		new CountDownTimer(1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				doLoadEduMovie();
			}
			
		}.start();
		
		
		//////////////////////////////////////////////////////
		//교안 또는 객체가 바뀐 경우 스트리밍 강의 안내 후 현재 과정코드/객체 저장
		if(mszSubjCode.equals(LorralioApplication.cSubjCode) == false){  //다른 교안으로 이동한 경우
			// The toast appears only when the course code or current object differs from the
			// application-wide values, which are then updated so returning to the same object
			// stays silent.
			Toast.makeText(getApplicationContext(), "스트리밍 강의입니다", Toast.LENGTH_SHORT).show();	
			LorralioApplication.cSubjCode = mszSubjCode;
			LorralioApplication.cSubjObjCode = mnStepCurrent; 
		}else{  //같은 교안이지만 다른 객체로 이동한 경우
			if( mnStepCurrent != LorralioApplication.cSubjObjCode){
				Toast.makeText(getApplicationContext(), "스트리밍 강의입니다", Toast.LENGTH_SHORT).show();
				LorralioApplication.cSubjObjCode = mnStepCurrent;
			}
		}
		
	}
	
	public void doLoadEduMovie() {
		// The buffering poll starts in 200 ms; viewEduPlanMovie runs synchronously below and sets
		// bThread first, so the poll keeps going.
		mBufferingHandler.sendEmptyMessageDelayed(0, 200);
		
		boolean existURL = false;
		
		
		String szPlayUrl = mszMainFile;
		
		// A downloaded copy is looked up under mszResDownFolder as subject_lesson_fileName, for
		// example subject "S", lesson "L" and ".../v.mp4" give "S_L_v.mp4".
		if(mszMovieType.equals("download"))
		{
			String[] tmp = mszMainFile.split("/");
			
			String filen = tmp[tmp.length-1];
			String productFileName = LorralioActivity.mszSubject+"_"+LorralioActivity.mszLesson+"_"+filen;
			
			szPlayUrl = ((LorralioApplication) getApplication()).mszResDownFolder+"/"+productFileName;
						
			File f = new File(szPlayUrl);
			
			// Without a local file it falls back to the stream URL, and the name "dumy.mp4" lets
			// the extension check pass.
			if(f.exists() == false)
			{
				szPlayUrl = mszMainFile;
				filen = "dumy.mp4";
			}
			
			String fileExt = FileUtils.getFileExt(filen.toLowerCase());

			if ("mp4".equals(fileExt) )
			{
				existURL = true;
			}
			if(existURL) {			
				viewEduPlanMovie(szPlayUrl);
			}
			else {
				Toast.makeText(mMainContext, "지원하지 않는 확장자입니다.", Toast.LENGTH_LONG).show();
				finish();
			}
		}
		else if(mszMovieType.equals("streaming"))
		{
			// In streaming mode the extension of the main URL itself is checked; for any other
			// movie type neither branch runs and no video is loaded.
			String fileExt = FileUtils.getFileExt(mszMainFile.toLowerCase());
			if ("mp4".equals(fileExt))
			{
				existURL = true;
			}
			if(existURL) {			
				viewEduPlanMovie(szPlayUrl);
			}
			else {
				Toast.makeText(mMainContext, "지원하지 않는 확장자입니다.", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		switch( id ) {
		case R.id.btn_guide:
			onGuideSub(view);
			break;
		case R.id.btn_downloadMgr:
			onDownloadSub(view);
			break;
		default :
			break;
		}

	}

	/**
	 * Toggles by the video's actual state rather than playStatus, then hides the next button,
	 * which onCompletion shows.
	 */
	public void onPlayClick(View view) {
		if(mVideoView.isPlaying())
			playToPause();
		else
			pauseToPlay();
		
		btnRight.setVisibility(View.GONE);

	}

	public void onShowWidjet(View view) {
		showWidjet(view, rightMenu, top, arrow, bottom);
	}

	public void onHideWidjet(View view) {
		hideWidjet(view, rightMenu, top, arrow, bottom);
	}

	public void btnIndicatorCloseClick(View v) {
		btnIndicatorCloseClick();
	}
	public void btnIndicatorOpenClick(View v) {
		btnIndicatorOpenClick();
	}
	
	/**
	 * An open right menu is closed first, then the toolbars switch to the opposite state.
	 */
	public void doVisibilityUI() {
		if(rightMenu.getVisibility() == View.VISIBLE ) {
			rightMenu.setVisibility(View.GONE);
		}

		if(top.getVisibility() == View.VISIBLE) {
			doVisibeIndicator();
		}
		else {
			doVisibeToolbar();
		}
	}

	/**
	 * Empty bodies: the View-taking overloads above delegate here, so those buttons have no effect
	 * in this activity.
	 */
	public void btnIndicatorOpenClick(){}
	public void btnIndicatorCloseClick(){}


	/**
	 * Fade-out animations run only on bars that are visible; the bars are then hidden and the
	 * dimming background made fully transparent.
	 */
	public void doVisibeIndicator() {
		if(bottom.getVisibility() == View.VISIBLE) {
			Animation a = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_out);
			bottom.startAnimation(a);
		}
		bottom.setVisibility(View.GONE);

		if(top.getVisibility() == View.VISIBLE) {
			Animation a = AnimationUtils.loadAnimation(this, R.anim.top_fade_out);
			top.startAnimation(a);
		}
		top.setVisibility(View.GONE);
		arrow.setVisibility(View.GONE);
		rightMenu.setVisibility(View.GONE);

		frameLayout1.setBackgroundColor(Color.parseColor("#00000000"));
	}

	public void doVisibeToolbar() {
		Animation a = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
		top.startAnimation(a);
		top.setVisibility(View.VISIBLE);
		arrow.setVisibility(View.VISIBLE);

		a = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
		bottom.startAnimation(a);
		bottom.setVisibility(View.VISIBLE);

		frameLayout1.setBackgroundColor(Color.parseColor("#26000000"));

		// Showing the toolbars arms the five-second hide timer.
		aHandler.removeMessages(0);
		aHandler.sendEmptyMessageDelayed(0, 5000);
	}
	
	/**
	 * Same as doVisibeToolbar but arms no hide timer, so the toolbars stay up after completion.
	 */
	public void doVisibeToolbarFix() {
		Animation a = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
		top.startAnimation(a);
		top.setVisibility(View.VISIBLE);
		arrow.setVisibility(View.VISIBLE);

		a = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
		bottom.startAnimation(a);
		bottom.setVisibility(View.VISIBLE);

		frameLayout1.setBackgroundColor(Color.parseColor("#26000000"));
	}

	public void onLeftClick() 
	{
		// getEduContPage returns the object number in slot 0 and page number in slot 1 for one
		// step back.
		int[] nNewPage = getEduContPage(-1, mnObjNo, mnPageNo);
		int newObjNo = nNewPage[0];
		int newPageNo = nNewPage[1];

		// An unchanged result means there is no earlier page; only in preview mode does a dialog
		// end the lesson, otherwise nothing happens.
		if(mnObjNo==newObjNo && mnPageNo==newPageNo) 
		{
			if(bPreview_Play)
			{
				String message = b_kodLesson? "학습을 종료합니다.":"학습 미리보기를 종료합니다.";
				(new AlertDialog.Builder(this))
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle("알림")
				.setMessage(message)
				.setPositiveButton("확인",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						if(b_kodLesson)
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
			return;
		}

		// The ticker is stopped before goEduContView opens the new page.
		bThread = false;

		goEduContView(newObjNo, newPageNo);
	}


	public void onLeftClick(View v)
	{
		// Button presses respect getCanGotoPage, save the resume position first and ask the next
		// page to open with its toolbars shown.
		if ( !getCanGotoPage() ) {  
			return;  
		}

		close_replay();

		mbToolbarShow = true;

		onLeftClick();
	}

	/**
	 * Mirror of onLeftClick with a step of +1; at the last page, preview mode shows the completion
	 * dialog and finishes.
	 */
	public void onRightClick()
	{
		int[] nNewPage = getEduContPage(1, mnObjNo, mnPageNo);

		int newObjNo = nNewPage[0];
		int newPageNo = nNewPage[1];

		if(mnObjNo==newObjNo && mnPageNo==newPageNo) 
		{
			if(bPreview_Play)
			{
				String message = b_kodLesson? "학습을 완료하였습니다.":"학습 미리보기를 완료하였습니다.";

				(new AlertDialog.Builder(this))
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle("알림")
				.setMessage(message)
				.setPositiveButton("확인",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						if(b_kodLesson)
						{
							b_kodLesson = false;

							b_kodMovieView_end = true;
						}
						// \ud559\uc2b5 \uc644\ub8cc\ud6c4
						bPreview_Play = false;


						finish();
					}
				}
			).show();					
			}
			return;
		}

		bThread = false;

		goEduContView(newObjNo, newPageNo);
	}

	public void onRightClick(View v)
	{
		if ( !getCanGotoPage() ) {  
			return;  
		}

		close_replay();

		mbToolbarShow = true;

		onRightClick();
	}

	////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
	    // The detector sees each touch before the child views; a gesture it consumes, such as a
	    // page fling, does not reach them.
	    if (mGestureDetector.onTouchEvent(event)) return true;
	    return super.dispatchTouchEvent(event);
	}

	public void onDestroy() {
		super.onDestroy();
		// Clearing bThread and isProgress makes both polling handlers stop reposting.
		bThread = false;
		isProgress = false;
		if(mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		if(mHandler != null)
			mHandler.removeCallbacks(null);
		if(mBufferingHandler != null)
			mBufferingHandler.removeCallbacks(null);
	}

	/**
	 * Pausing or leaving the screen stores the resume position.
	 */
	public void onPause() {
		close_replay();

		super.onPause();
	}
	
	public void onResume() {
		super.onResume();
		// mnMesc is the last position seen by the ticker; when it is above 0 playback seeks there
		// and the ticker restarts.
		if(mVideoView != null && mnMesc > 0)
		{
			doSyncMovie(mnMesc);
		}
	}
	

	/**
	 * Opens the popup with the sub file URL and the course code.
	 */
	public void btnShowPopupClick(View v) {
		Intent intent = new Intent(this, EduPopView4.class);
		
		intent.putExtra("url", mszSubFile);
		intent.putExtra("subjCode", mszSubjCode);
		startActivity(intent);
	}

	
	private SeekBar.OnSeekBarChangeListener sbChangeListener = new SeekBar.OnSeekBarChangeListener(){

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Dragging cancels the hide timer; the drag is marked as a seek only when seeking is
			// allowed.
			aHandler.removeMessages(0);
			if((!bSeekbarHold) || bComplete_movie || bIsFinishedPage ){
				bChanged_Seekbar = true;
			}
			
			// enlarge the thumb while dragging
			Resources res = getResources();
			Bitmap bmSize = ((BitmapDrawable)res.getDrawable(R.drawable.control_icon)).getBitmap();
			// The thumb grows by half while held, for example 40 by 40 px becomes 60 by 60 px.
			double bmMagnification = 1.5;
			
			Bitmap bmPlayP = Bitmap.createScaledBitmap(bmSize,  (int)( bmMagnification * (double)bmSize.getWidth())
					, (int)(bmMagnification*(double)bmSize.getHeight()), true);
			
			Drawable nThumb = new BitmapDrawable(res, bmPlayP);
			
			nThumb.setBounds(0, 0, nThumb.getIntrinsicWidth(), nThumb.getIntrinsicHeight());
			seekBar.setThumb(nThumb);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
			// Releasing seeks to the chosen progress only when seeking is allowed, then the thumb
			// returns to its original size.
			if((!bSeekbarHold) || bComplete_movie || bIsFinishedPage )
			{
				
				bChanged_Seekbar = false;
	
				int getSeekbarValue = seekBar.getProgress(); 
				doSyncMovie(getSeekbarValue);
			}
			
			Resources res = getResources();
			Bitmap bmSize = ((BitmapDrawable)res.getDrawable(R.drawable.control_icon)).getBitmap();
			Bitmap bmPlayP = Bitmap.createScaledBitmap(bmSize,  bmSize.getWidth()
					, bmSize.getHeight(), true);
			
			Drawable nThumb = new BitmapDrawable(res, bmPlayP);
			
			nThumb.setBounds(0, 0, nThumb.getIntrinsicWidth(), nThumb.getIntrinsicHeight());
			seekBar.setThumb(nThumb);
		}
	};
	
	/**
	 * Pauses, seeks and restarts playback, then restarts the ticker, puts back the pause icon,
	 * hides the next button and arms the toolbar hide timer.
	 */
	private void doSyncMovie(int getSeekbarValue){
		
		mVideoView.pause();
		mVideoView.seekTo(getSeekbarValue);
		mVideoView.start();
		
		bThread = true;
		playStatus = true;
		
		mHandler.sendEmptyMessageDelayed(0, 200);

		td.resetTransition();
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
		{
			btnPlay.setBackground(td);
		}
		else
		{
			btnPlay.setBackgroundResource(R.drawable.pause_play);
		}

		btnRight.setVisibility(View.GONE);
		
		aHandler.sendEmptyMessageDelayed(0, 5000);
		
	}
	
	/**
	 * Saves the playback position under the key subjCode + ":" + uri, which is the same key
	 * viewEduPlanMovie reads. This runs from onPause and before every page change. It opens the
	 * adapter first and closes it at the end. Nothing is written when main.bCheck_Lorralio is true.
	 */
	public void close_replay()
	{
		close_bool = false;
		
		// Exceptions from open are ignored so saving goes on with the adapter as it is.
		try{
			replay.open();
		}catch(Exception e){
		}
		

		if(main.bCheck_Lorralio == false)
		{
			int movie_pos = mVideoView.getCurrentPosition();
			int movie_tol = mVideoView.getDuration();
			int movie_compl = 0;
			// A position at or past the duration marks the video complete.
			if(movie_pos >= movie_tol)
			{
				movie_compl = 1;
			}

			// A new key gets a fresh row; an existing row is read only to compare positions.
			if(replay.countEntry_for_movie_replay_url(mszSubjCode + ":" + uri) == 0)
			{
				replay.insertEntry(mszSubjCode + ":" + uri, ""+movie_tol, ""+movie_pos, ""+movie_compl);
			}
			else
			{
				Cursor all = replay.getEntry_for_movie_replay_url(mszSubjCode + ":" + uri);
				long rowId = all.getLong(all.getColumnIndexOrThrow("id"));
				String movie_replay_time_all = all.getString(all.getColumnIndexOrThrow("movie_replay_time_all"));
				String movie_replay_time_num = all.getString(all.getColumnIndexOrThrow("movie_replay_time_num"));
				String movie_replay_complete = all.getString(all.getColumnIndexOrThrow("movie_replay_complete"));
				all.close();

				int old_movie_pos = Integer.parseInt(movie_replay_time_num);

				// only store a position further than the saved one
				if(movie_pos > old_movie_pos){
					replay.updateEntry(rowId, mszSubjCode + ":" + uri, ""+movie_tol, ""+movie_pos, ""+movie_compl);
				}
			}
		}

		 // The adapter is closed whether or not anything was written.
		 replay.close();
	}

	//교안의 동영상 플레이어
	private void viewEduPlanMovie(String szUrl) {

		try {
			// The parsed URI is kept in the field so close_replay writes under the same key that
			// is read here.
			uri = Uri.parse(szUrl);
			mVideoView.setVideoURI(uri);
			mVideoView.requestFocus();
			
			if(main.bCheck_Lorralio == false){
				if(replay.countEntry_for_movie_replay_url(mszSubjCode +":"+uri) == 0){
					mVideoView.start();
				}else{
					// resume from the saved position unless it had reached the end
					Cursor all = replay.getEntry_for_movie_replay_url(mszSubjCode +":"+uri);
					String movie_replay_time_num = all.getString(all.getColumnIndexOrThrow("movie_replay_time_num"));
					String movie_replay_time_all = all.getString(all.getColumnIndexOrThrow("movie_replay_time_all"));
					all.close();

					int replay_start_k = Integer.parseInt((movie_replay_time_num));
					int replay_end_k = Integer.parseInt((movie_replay_time_all));
					
					// A stored position at or past the stored duration restarts from 0, for
					// example 300000 of 300000; otherwise it resumes, for example at 120000 of
					// 300000.
					if(replay_start_k >= replay_end_k){
						mVideoView.seekTo(0);
						mVideoView.start();
					}else{
						mVideoView.seekTo(replay_start_k);
						mVideoView.start();
					}
				}
			}else{
				mVideoView.start();
			}
			
			// Playback has been asked to start, so the position ticker begins polling.
			bThread = true;

			mHandler.sendEmptyMessageDelayed(0, 200);

			
		} catch (Exception e) {
			// Any failure while setting up the video shows a toast and ends the activity.
			Toast.makeText(mMainContext, "동영상을 재생할 수 없습니다.", Toast.LENGTH_LONG).show();
			finish();
		}
		// The page-loading flag is cleared on success and on failure alike.
		m_bPageLoding = false;
		
	}

	/**
	 * Splits seconds into hours, minutes and seconds, for example 3725 gives "01:02:05" and 125
	 * gives "02:05"; the hour part appears only when above zero.
	 */
	private String doCnvtTimeString(int nSec) {
		int nHour = nSec / 60 / 60;
		int nMin = (nSec - (nHour*60*60))/60;
		int nRemain = nSec - (nHour*60*60) - nMin*60;
		
		DecimalFormat dc = new DecimalFormat("00");
		if(nHour > 0) 
			return dc.format(nHour) + ":" + dc.format(nMin) + ":" + dc.format(nRemain);
		else 
			return dc.format(nMin) + ":" + dc.format(nRemain);
	}
	
	/**
	 * Polls every 200 ms while bThread is true; labels update only while playing, but polling goes
	 * on through stalls.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(mVideoView != null) {
				if(bThread){
					if(mVideoView.isPlaying() ) {
						int nPos = mVideoView.getCurrentPosition();
						mSeekBar.setProgress(nPos);
						mnMesc = nPos;
						String szTime = doCnvtTimeString( nPos / 1000);
						mtvTimeRun.setText(szTime);
						mtvIndTimeRun.setText(szTime);
					}
					mHandler.sendEmptyMessageDelayed(0, 200);
				}

			}
		}
	};

	Handler mBufferingHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mProgressDialog == null) return;
			
			if(mVideoView != null) {
				// Polls every 200 ms until playback is seen running, then dismisses the dialog,
				// and clearing isProgress ends the loop.
				if(bThread && isProgress) {

					if(mVideoView.isPlaying()) {
						if(mProgressDialog != null) {
							mProgressDialog.dismiss();
							isProgress = false;	
						}
					}
					
					mBufferingHandler.sendEmptyMessageDelayed(0, 200);
				}
			}
		}
	};
	
	public void onGuideSub(View view) {
		onHideWidjet(view);
		playToPause();
		onGuide(view);
	}

	public void onDownloadSub(View view) {
		onHideWidjet(view);
		playToPause();
		onDownload(view);
	}
	
	/**
	 * Switching to the play icon and clearing bThread stops the ticker; playStatus false keeps the
	 * toolbars from auto-hiding.
	 */
	public void playToPause(){
		playStatus = false;
		// The confirmed single tap that follows is absorbed once, so it does not also toggle the
		// toolbars.
		clickPause = true;
		
		td.startTransition(200);
		mVideoView.pause();
		bThread = false;
	}
	
	public void pauseToPlay(){
		playStatus = true;
		// After completion the button shows the replay image, so the transition drawable is put
		// back from its start; otherwise the pause-to-play fade is reversed.
		if( checkFinish ){
			td.resetTransition();
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
			{
				btnPlay.setBackground(td);
			}
			else
			{
				btnPlay.setBackgroundResource(R.drawable.pause_play);
			}
			
			if(checkFinish){ checkFinish = false; }
		}else{
			td.reverseTransition(200);
		}

		mVideoView.start();
		bThread = true;

		mHandler.sendEmptyMessageDelayed(0, 200);

		aHandler.removeMessages(0);
		aHandler.sendEmptyMessageDelayed(0, 5000);
		
	}

	/**
	 * Playback is paused before the superclass action runs, as in onGuideSub and onDownloadSub.
	 */
	public void onList(View view) {
		playToPause();
		super.onList(view);
	}

	public void onQuestion(View view) {
		playToPause();
		super.onQuestion(view);
	}
	
	/////////////////////////////////////
	private void setCenterText(int value, boolean isVolume)
	{
		// The overlay becomes fully opaque at once, the icon matching volume or brightness is
		// shown, and the 700 ms hide timer restarts, so steady scrolling keeps it on screen.
		if (Build.VERSION.SDK_INT >= 12) {
			mControllinfo.animate().alpha(1.f).setDuration(0);        
        }
        mControllinfo.setVisibility(View.VISIBLE);
		
		if(isVolume)
		{
			mIVvolume.setVisibility(View.VISIBLE);
			mIVbrightness.setVisibility(View.GONE);
		}
		else
		{
			mIVvolume.setVisibility(View.GONE);
			mIVbrightness.setVisibility(View.VISIBLE);
		}
		mTVcenter.setText(Integer.toString(value));
		centerHandle.removeMessages(0);
		centerHandle.sendEmptyMessageDelayed(0, 700);
	}
	
	/**
	 * Fades the overlay to zero alpha over 500 ms while leaving it VISIBLE; setCenterText restores
	 * full alpha, and below API 12 this does nothing.
	 */
	private void inVisivleCenterView()
	{
		if (Build.VERSION.SDK_INT >= 12) {
            mControllinfo.animate().alpha(0.f).setDuration(500).setListener(new AnimatorListenerAdapter(){
            	@Override
            	public void onAnimationEnd(Animator animation) { 
            		super.onAnimationEnd(animation);
            	}
            
            });      
        }
	}
}
