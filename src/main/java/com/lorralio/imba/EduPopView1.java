/*
 * Plays one video, taken from the "url" intent extra, with a fading bottom toolbar, a seek bar,
 * speed and resolution spinners, and swipe gestures that change volume and screen brightness.
 * onCreate wires the views and listeners and shows a buffering dialog. A one-shot one-second timer
 * then calls doLoadEduMovie, which starts playback and two self-rescheduling 200 ms handlers: one
 * updates the seek bar and elapsed time, the other dismisses the dialog once the video is playing.
 * The flags bThread and playStatus are shared by these handlers, the play button, the seek bar and
 * the completion listener. aHandler toggles the toolbar five seconds after it is scheduled, and
 * onDestroy clears every handler and the timer.
 */
package com.lorralio.imba;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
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
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorralio.imba.common.LorralioMediaPlayer.LorralioMediaView;
import com.lorralio.imba.common.LorralioMediaPlayer.playercontroll.PlayerSettingValue;
import com.lorralio.imba.common.FileUtils;
import com.lorralio.imba.common.ProperyUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class EduPopView1 extends LorralioActivity {

	final String _TAG = "EduPopView1";

	/**
	 * Two-layer drawable behind the play button. Pausing runs it forward, resuming reverses it,
	 * and resetTransition returns it to its first layer.
	 */
	TransitionDrawable	td;

	LorralioMediaView	mVideoView;

	Context mMainContext;
	/**
	 * Receives every touch first, through dispatchTouchEvent, so taps and swipes are seen before
	 * any child view gets them.
	 */
	public GestureDetector mGestureDetector;

	/**
	 * Media URL from the "url" extra. doLoadEduMovie passes it unchanged to the video view.
	 */
	String mszSubFile = "";
	/**
	 * Duration in milliseconds, set in onPrepared and used as the seek bar maximum, so seek bar
	 * progress is in milliseconds as well.
	 */
	int mnVideoDur = 0;
	/**
	 * While true, mHandler and mBufferingHandler reschedule themselves every 200 ms. Setting it
	 * false ends both loops at their next message.
	 */
	boolean bThread = false;
	/**
	 * Whether playback counts as running. aHandler only toggles the toolbar while it is true, and
	 * the speed spinner uses it to decide whether to restart.
	 */
	boolean playStatus = true;

	/**
	 * Set by a pause from the button, so that the next confirmed single tap only clears it instead
	 * of toggling the toolbar.
	 */
	boolean clickPause = false;
	ProgressDialog mProgressDialog;
	CountDownTimer mLoadTimer;
	
	//-----------------------------------------------------------------------------------------------
	// playercontroll
	private LinearLayout mControllinfo;
	private ImageView mIVvolume, mIVbrightness;
	private TextView mTVcenter;

	private MediaController.MediaPlayerControl mMediaPlayerControl;
	private MediaController mMediaController;
	private Spinner mbtnSpeedControll, mbtnResolution;
	private SeekBar mSeekBar;

	private TextView mtvTimeRun, mtvTimeTotal;
	TextView mtvTimeRun_popup, mtvTimeTotal_popup;
	
	private int mWidth;
	/**
	 * True while the buffering dialog is up. Once it is false, mBufferingHandler stops
	 * rescheduling.
	 */
	private boolean isProgress = false;
	/**
	 * Last polled playback position in milliseconds, written by mHandler.
	 */
	private int mnMesc = 0;

	/**
	 * Set on completion so the next play press puts the transition drawable back in place of the
	 * replay background.
	 */
	boolean checkFinish = false;

	//배속
	private ArrayList<PlayerSettingValue.SpeedOption> speedOtions = new ArrayList<PlayerSettingValue.SpeedOption>(); 
	// 화질 옵션
	private ArrayList<PlayerSettingValue.ResolutionOption> resolOption = new ArrayList<PlayerSettingValue.ResolutionOption>(); 

	/** SeekBar change listener */
	private OnSeekBarChangeListener sbChangeListener = new OnSeekBarChangeListener() {
		// While dragging, cancels the pending toolbar auto-hide and enlarges the thumb to 1.5
		// times control_icon; for example, a 40x40 bitmap becomes 60x60, with bounds set to the
		// new intrinsic size.
		@Override
		public void onStartTrackingTouch(SeekBar seekbar) {
			aHandler.removeMessages(0);
			Resources res = getResources();
			Bitmap seekbarthumb = ((BitmapDrawable) res.getDrawable(R.drawable.control_icon)).getBitmap();
			seekbarthumb = Bitmap.createScaledBitmap(seekbarthumb, (int)(seekbarthumb.getWidth()*1.5), (int)(seekbarthumb.getHeight()*1.5), true);
			Drawable a = new BitmapDrawable(res, seekbarthumb);
			a.setBounds(0, 0, a.getIntrinsicWidth(), a.getIntrinsicHeight());
			seekbar.setThumb(a);
		}

		// On release, doSyncMovie seeks to the thumb position in milliseconds and restarts
		// playback. The thumb is then rebuilt at the icon's own size.
		@Override
		public void onStopTrackingTouch(SeekBar seekbar) {
			int nVideoPos = seekbar.getProgress();
			doSyncMovie(nVideoPos);
			Resources res = getResources();
			Bitmap seekbarthumb = ((BitmapDrawable) res.getDrawable(R.drawable.control_icon)).getBitmap();
			Bitmap previous = Bitmap.createScaledBitmap(seekbarthumb, seekbarthumb.getWidth(), seekbarthumb.getHeight(), true);
			Drawable a = new BitmapDrawable(res, previous);

			a.setBounds(0, 0, a.getIntrinsicWidth(), a.getIntrinsicHeight());
			seekbar.setThumb(a);
		}

		// Positions during a drag are not applied; only the release seeks.
		@Override
		public void onProgressChanged(SeekBar seekBar,
				int progress, boolean fromUser) {

		}
	};
	//==============================================================================================

	// popup
	public Handler aHandler;

	FrameLayout frameLayout1;
	FrameLayout bottom,arrow;
	ImageButton  btnPlay;

	@Override
	public void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);


		mMainContext = this;

		btnPlay = (ImageButton)findViewById(R.id.btnPlay_popup);
		// setBackground exists from API 16. Older devices are given the drawable resource
		// directly.
		td = (TransitionDrawable) getResources().getDrawable(R.drawable.pause_play);
		td.setCrossFadeEnabled(true);
		if (android.os.Build.VERSION.SDK_INT >= 16)
			btnPlay.setBackground(td);
		else btnPlay.setBackgroundResource(R.drawable.pause_play);

		bottom = (FrameLayout)findViewById(R.id.bottom_popup);
		arrow  = (FrameLayout)findViewById(R.id.arrow_popup);
		mtvTimeTotal = (TextView)findViewById(R.id.totalTime_popup);
		mtvTimeRun = (TextView)findViewById(R.id.currentTime_popup);
		frameLayout1 = (FrameLayout)findViewById(R.id.frameLayout1);

		mVideoView = (LorralioMediaView) findViewById(R.id.vvEduMovie_popup);

		//--------------------------------------------------------------------------------------------------------------------
		mWindowParams = getWindow().getAttributes();
        
        // Starts the window brightness from the system setting, scaled from 0..255 to 0..1 (128
        // gives about 0.502), so swipes adjust from the current level. On failure the error is
        // logged and the window value is left as it was.
        try {
            int currentBrightness = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            mWindowParams.screenBrightness = currentBrightness/(float)255;
        } catch (Exception e) {
            Log.d(_TAG, e.toString());
        }

		mIVvolume = (ImageView)findViewById(R.id.iv_volume_center);
		mIVbrightness = (ImageView)findViewById(R.id.iv_bright_center);
		mTVcenter = (TextView)findViewById(R.id.tv_center);
		mControllinfo = (LinearLayout)findViewById(R.id.video_center_item);
		// Runs 700 ms after the last volume or brightness change to fade out the center indicator.
		centerHandle = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				inVisivleCenterView();
			}
		};

		// The media view acts as the MediaPlayerControl of a standard MediaController anchored to
		// llViewMain.
		mMediaPlayerControl = mVideoView;
		mMediaController = new MediaController(this);
		mMediaController.setAnchorView(findViewById(R.id.llViewMain));
		mMediaController.setMediaPlayer(mMediaPlayerControl);
		mMediaController.setEnabled(true);

		//-----------------------------------------------------------------------------------------------
		//해상도 Spinner 설정.
		mbtnResolution = (Spinner) findViewById(R.id.btn_res);
		// The resolution spinner is hidden, though its adapter and listener are still set up
		// below.
		mbtnResolution.setVisibility(View.GONE);
		
		//스피드 Spinner 설정.
		mbtnSpeedControll = (Spinner) findViewById(R.id.btn_speed);
		// This order must match eSpeedOtions, because the spinner position indexes speedOtions
		// directly.
		speedOtions.add(PlayerSettingValue.SpeedOption.DOUBLESPEED);
		speedOtions.add(PlayerSettingValue.SpeedOption.HIGHSPEED);
		speedOtions.add(PlayerSettingValue.SpeedOption.MIDSPEED);
		speedOtions.add(PlayerSettingValue.SpeedOption.LOWSPEED);

		ArrayList<String> eSpeedOtions = new ArrayList<String>();
		eSpeedOtions.add(PlayerSettingValue.SpeedOption.DOUBLESPEED.toSting());
		eSpeedOtions.add(PlayerSettingValue.SpeedOption.HIGHSPEED.toSting());
		eSpeedOtions.add(PlayerSettingValue.SpeedOption.MIDSPEED.toSting());
		eSpeedOtions.add(PlayerSettingValue.SpeedOption.LOWSPEED.toSting());

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.speed_menu,eSpeedOtions);
		adapter.setDropDownViewResource(R.layout.sprin_drop);
		mbtnSpeedControll.setAdapter(adapter);

		mbtnSpeedControll.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				int position = arg2;

				PlayerSettingValue.SpeedOption mSpeedOption = speedOtions.get(position); 
				// playStatus is read before the pause below, so a video that was paused stays
				// paused after the new speed is stored; for example, position 3 selects LOWSPEED.
				boolean wasPlaying = playStatus;
				switch(mSpeedOption)
				{
				case LOWSPEED :
					// Playback is paused while the speed is stored and started again afterwards
					// only if it was playing before.
					mVideoView.pause();
					ProperyUtil.setPlayerSpeed(PlayerSettingValue.SpeedOption.LOWSPEED.getValue());
					if (wasPlaying) mVideoView.start();
					break;
				case MIDSPEED :
					mVideoView.pause();
					ProperyUtil.setPlayerSpeed(PlayerSettingValue.SpeedOption.MIDSPEED.getValue());
					if (wasPlaying) mVideoView.start();
					break;
				case HIGHSPEED :
					mVideoView.pause();
					ProperyUtil.setPlayerSpeed(PlayerSettingValue.SpeedOption.HIGHSPEED.getValue());
					if (wasPlaying) mVideoView.start();
					break;
				case DOUBLESPEED :
					mVideoView.pause();
					ProperyUtil.setPlayerSpeed(PlayerSettingValue.SpeedOption.DOUBLESPEED.getValue());
					if (wasPlaying) mVideoView.start();
					break;                    
				}

				// A selection closes the dropdown, so the tap guard is cleared and the toolbar
				// auto-hide is rescheduled for 5 s. With no selection the delay is 2 s.
				touchExceptAreaFlag = false;
				aHandler.removeMessages(0);
				aHandler.sendEmptyMessageDelayed(0, 5000);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				touchExceptAreaFlag = false;
				aHandler.removeMessages(0);
				aHandler.sendEmptyMessageDelayed(0, 2000);
			}
		});

		mbtnSpeedControll.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On touch release, sets touchExceptAreaFlag so the next confirmed tap doesn't
				// toggle the toolbar, and cancels auto-hide while the dropdown opens. The event is
				// then handled normally by the spinner.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					touchExceptAreaFlag = true;
					aHandler.removeMessages(0);
					return v.onTouchEvent(event);
				}
				return false;
			}
		});

		// Starts at LOWSPEED, the fourth entry of the list above.
		mbtnSpeedControll.setSelection(3);

		//------------------------------------------------------------------
		// 화질 설정
		//------------------------------------------------------------------
		resolOption.add(PlayerSettingValue.ResolutionOption.LOWRESOLUTION);
		resolOption.add(PlayerSettingValue.ResolutionOption.MIDRESOLUTION);
		resolOption.add(PlayerSettingValue.ResolutionOption.HIGHRESOLUTION);

		ArrayList<String> eResolOptions = new ArrayList<String>();
		eResolOptions.add(PlayerSettingValue.ResolutionOption.LOWRESOLUTION.toSting());
		eResolOptions.add(PlayerSettingValue.ResolutionOption.MIDRESOLUTION.toSting());
		eResolOptions.add(PlayerSettingValue.ResolutionOption.HIGHRESOLUTION.toSting());

		ArrayAdapter<String> adapter_resol = new ArrayAdapter<String>(this,R.layout.speed_menu,eResolOptions);
		adapter_resol.setDropDownViewResource(R.layout.sprin_drop);
		mbtnResolution.setAdapter(adapter_resol);

		// default
		mbtnResolution.setSelection(PlayerSettingValue.sDefaultResolutionPos);

		mbtnResolution.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				
				int position = arg2;
				// The position is read before pausing. Every branch seeks back to it and restarts,
				// so the three cases behave the same here.
				int mnCurPos = mVideoView.getCurrentPosition();

				// Acts only once a URI has been set on the view; otherwise only the auto-hide is
				// rescheduled.
				if( mVideoView.getmUri() != null ){

					mVideoView.pause();
					mVideoView.requestFocus();

					PlayerSettingValue.ResolutionOption mResolOption = resolOption.get(position); 
					
					switch(mResolOption)
					{
					case LOWRESOLUTION :
						mVideoView.seekTo(mnCurPos);
						mVideoView.start();
						break;
					case MIDRESOLUTION :
						mVideoView.seekTo(mnCurPos);
						mVideoView.start();
						break;
					case HIGHRESOLUTION :
						mVideoView.seekTo(mnCurPos);
						mVideoView.start();
						break;                    
					}
				}

				aHandler.removeMessages(0);
				aHandler.sendEmptyMessageDelayed(0, 5000);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
						aHandler.removeMessages(0);
						aHandler.sendEmptyMessageDelayed(0, 2000);
			}
		});

		mbtnResolution.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					aHandler.removeMessages(0);
					return v.onTouchEvent(event);
				}
				return false;
			}
		});

		// SeekBar set click listener
		mSeekBar = (SeekBar) findViewById(R.id.seekBar_popup);
		mSeekBar.setOnSeekBarChangeListener(sbChangeListener);

		// Message 0 is posted with a 5 s or 2 s delay throughout. When it fires during playback,
		// doVisibeToolbarSub hides a visible toolbar; while paused, the toolbar is left as it is.
		aHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (playStatus) // 플레이 중일때만
				{
					doVisibeToolbarSub();
				}
			}
		};
		//-----------------------------------------------------------------------------------------------------------------

		mGestureDetector  = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {

				// Checked in order. After a spinner touch, a tap with the right menu or the speed
				// spinner showing only clears the flag and cancels auto-hide. Otherwise a visible
				// spinner toggles the toolbar, one tap after a button pause is swallowed, and any
				// other tap toggles.
				if(touchExceptAreaFlag) {

					if(showRightMenu||mbtnSpeedControll.isShown()){
						touchExceptAreaFlag = false;
						aHandler.removeMessages(0);
					} 
				} 
				else if(mbtnSpeedControll.isShown()){
					aHandler.removeMessages(0);
					doVisibeToolbarSub();
				}
				else if(clickPause)clickPause=false;
				else {
					doVisibeToolbarSub();
				}
				return super.onSingleTapConfirmed(e);
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

				// Swipes act only while the toolbar is hidden. Returning true consumes the move,
				// so dispatchTouchEvent does not pass it on.
				if(bottom.getVisibility() != View.VISIBLE)
				{
					if(e2.getAction() == MotionEvent.ACTION_MOVE)
					{	
						mWidth = mVideoView.getWidth();

						// Moves with a horizontal step of mnSensorMaxY or more are not applied,
						// though they are still consumed.
						if(Math.abs(distanceX)<mnSensorMaxY){

							// The right half of the view controls volume and the left half
							// brightness. distanceY is the previous Y minus the current Y, so a
							// value above 3 means the finger moved up, and each such event steps
							// by 0.01.
							if(mWidth /2 < e2.getX()){

								// 음량조절
								if(distanceY > 3) {				
									// For example, a volume of 0.50 becomes 0.51 and the indicator
									// shows 51.
									float volume = mVideoView.getVolume();
									volume += 0.01f;
									setCenterText((int) (volume * 100), true);
									mVideoView.setVolume(volume);
								}
								else if (distanceY < -3){
									float volume = mVideoView.getVolume();
									volume -= 0.01f;
									setCenterText((int) (volume * 100), true);
									mVideoView.setVolume(volume);
								}
							}
							else{
								//Brightness Control code start
								if(distanceY > 3) {			
									// At 0.99 one more step reaches 1.00, and above that nothing
									// changes. The lower check likewise stops near 0. mBrightness
									// keeps the value from before the step.
									if(mWindowParams.screenBrightness <= 0.99f){
										mBrightness = mWindowParams.screenBrightness;
										mWindowParams.screenBrightness += 0.01f;		
										getWindow().setAttributes(mWindowParams);
										setCenterText((int) (mWindowParams.screenBrightness*100), false);    		
									}
								}            			
								else if (distanceY < -3) {
									if(mWindowParams.screenBrightness >= 0.01f){
										mBrightness = mWindowParams.screenBrightness;
										mWindowParams.screenBrightness -= 0.01f;
										getWindow().setAttributes(mWindowParams);
										setCenterText((int) (mWindowParams.screenBrightness*100), false);
									}
								}
								/////////////////////////////////////////////////////////
							}
						}   				
						return true;
					}
				}
				return false;
			}

		});
		//---------------------------------------------------------------
		Bundle extras = getIntent().getExtras();
		// Without extras, a toast is shown and the activity finishes. The return skips all
		// playback setup below.
		if ( extras != null)	{
			mszSubFile = extras.getString("url");
		} else {
			Toast.makeText(this, "과정정보가 없습니다.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		//-----------------------------------------------------------------------------------------------
		mVideoView.setOnPreparedListener(new OnPreparedListener(){

			@Override
			public void onPrepared(MediaPlayer mp) {

				// For example, a duration of 125000 ms is 125 s, shown as " / 02:05".
				mnVideoDur = mp.getDuration();

				mSeekBar.setMax(mnVideoDur);
				mSeekBar.setProgress(0);

				int mnTotTime = 0;
				mnTotTime = (int)(mnVideoDur/1000);
				String mszTotTime = "";
				mszTotTime = doCnvtTimeString(mnTotTime);
				mtvTimeTotal.setText(" / "+mszTotTime);
				mtvTimeRun.setText("00:00");
			}

		});

		mVideoView.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mPlayer) {

				// Marks playback stopped, shows the replay icon, rewinds to 0, stops polling, and
				// leaves the toolbar visible by cancelling the auto-hide.
				playStatus = false;
				checkFinish = true;
				if (android.os.Build.VERSION.SDK_INT >= 16)
					btnPlay.setBackground(getResources().getDrawable(R.drawable.replay));
				else
					btnPlay.setBackgroundResource(R.drawable.replay);
				mVideoView.seekTo(0);
				mSeekBar.setProgress(0);
				bThread = false;
				arrow.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.VISIBLE);
				frameLayout1.setBackgroundColor(Color.parseColor("#26000000"));
				aHandler.removeMessages(0);
			}
		});

		//-----------------------------------------------------------------------------------------------
		mProgressDialog = ProgressDialog.show(mMainContext, null, mszMsgBuffering, true, true);
		isProgress = true;
		mLoadTimer = new CountDownTimer(1000, 1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				doLoadEduMovie();
			}
		}.start();

	}

	public void doLoadEduMovie( ) {
		// The first buffering check comes 200 ms later, after viewEduPlanMovie below has set
		// bThread. If bThread is false by then, the check does not reschedule.
		mBufferingHandler.sendEmptyMessageDelayed(0, 200);

		// Takes the last path segment, so "a/b/c.mp4" gives "c.mp4", and joins it with subject and
		// lesson into a file name under the download folder.
		String[] mszSubFileArr = mszSubFile.split("/");
		String mszFileName = mszSubFileArr[mszSubFileArr.length - 1];
		String mszResName = mszSubject + "_" + mszLesson + "_" + mszFileName;

		String mszResDownFolder = ((LorralioApplication)getApplication()).mszResDownFolder;
		String mszResFile = mszResDownFolder + "/" + mszResName;

		String mszMovieFile = mszSubFile;

		String mszExt = FileUtils.getFileExt("dumy.mp4".toLowerCase());
		// Only the mp4 branch plays. Any other extension shows a toast and finishes the activity.
		if("mp4".equals(mszExt)){
			viewEduPlanMovie(mszMovieFile);
		}
		else{
			String mszTemp = "지원하지 않는 확장자입니다.";
			Toast.makeText(mMainContext, mszTemp, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	//-----------------------------------------------------------------------------------------------
	// handler
	Handler mHandler = new Handler()
	{
		// While bThread is set, this polls every 200 ms. The seek bar and elapsed time update only
		// while the view reports playing, so polling continues through buffering and pauses.
		@Override
		public void handleMessage(Message msg)
		{
			if(mVideoView!=null && bThread)
			{
				if(mVideoView.isPlaying()){
					int mnPosition = mVideoView.getCurrentPosition();
					mSeekBar.setProgress(mnPosition);
					mnMesc = mnPosition;

					int mnPosTime = 0;
					String mszPosTime = "";
					mnPosTime = (int)(mnPosition/1000);

					mszPosTime = doCnvtTimeString(mnPosTime);
					mtvTimeRun.setText(mszPosTime);
				}
				mHandler.sendEmptyMessageDelayed(0, 200);
			}
		}
	};

	/**
	 * Dismisses the dialog at the first tick on which the video reports playing. It stops
	 * rescheduling once the dialog is gone, isProgress is false, or bThread is false.
	 */
	Handler mBufferingHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(mProgressDialog!=null && mVideoView!=null && bThread && isProgress==true)
			{
				if(mVideoView.isPlaying()){
					if( mProgressDialog != null){
						mProgressDialog.dismiss();
						isProgress = false;
					}
				}
				mBufferingHandler.sendEmptyMessageDelayed(0, 200);
			}
		}
	};

	private void viewEduPlanMovie(String szUri) {
		// Exceptions from parsing, setVideoURI or start end the activity after a toast.
		try {
			Uri uri = Uri.parse(szUri);
			mVideoView.setVideoURI(uri);
			mVideoView.requestFocus();
			mVideoView.start();

			// Set after start so the position poll begins with the first message 200 ms later.
			bThread = true;
			mHandler.sendEmptyMessageDelayed(0, 200);
		} catch (Exception e) {
			String mszTemp = "동영상을 재생할 수 없습니다.";
			Toast.makeText(mMainContext, mszTemp, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Pausing stops polling and runs the drawable forward. Resuming after completion resets the
	 * drawable that the completion listener replaced; otherwise it reverses the transition.
	 * Polling and the 5 s auto-hide then restart.
	 */
	public void onPlayClick(View v){
		if(mVideoView.isPlaying()){
			playStatus = false;
			clickPause = true;
			td.startTransition(200);
			bThread = false;
			mVideoView.pause();

		} else {

			playStatus = true;
			if(checkFinish) {
				td.resetTransition();
				if (android.os.Build.VERSION.SDK_INT >= 16)
					btnPlay.setBackground(td);
				else
					btnPlay.setBackgroundResource(R.drawable.pause_play);
				checkFinish = false;
			}
			else
				td.reverseTransition(200);
			mVideoView.start();

			bThread = true;
			mHandler.sendEmptyMessageDelayed(0, 200);
			aHandler.removeMessages(0);
			aHandler.sendEmptyMessageDelayed(0, 5000);
		}
	}
	
	/**
	 * Puts the drawable back to its first layer, then pauses, seeks and starts, so a seek always
	 * resumes playback, even from a paused or finished state, along with polling and auto-hide.
	 */
	private void doSyncMovie(int nVideoPos){

		td.resetTransition();
		if (android.os.Build.VERSION.SDK_INT >= 16)
			btnPlay.setBackground(td);
		else
			btnPlay.setBackgroundResource(R.drawable.pause_play);

		mVideoView.pause();
		mVideoView.seekTo(nVideoPos);
		mVideoView.start();

		bThread = true;
		playStatus = true;

		mHandler.sendEmptyMessageDelayed(0, 200);
		aHandler.removeMessages(0);
		aHandler.sendEmptyMessageDelayed(0, 5000);
	}

	//-----------------------------------------------------------------------------------------------
	private String doCnvtTimeString(int mnTime){
		String mszRet = "";
		String str = "";
		int mnH=0;
		int mnM=0;
		int mnS=0;
		int mnTemp=0;

		// Converts seconds to "MM:SS", or to "HH:MM:SS" from one hour on. For example, 3725 gives
		// 1 h, with 125 s left as 2 min 5 s, so "01:02:05".
		mnH = mnTime / 3600;
		mnTemp = mnTime % 3600;
		mnM = mnTemp / 60;
		mnTemp = mnTemp % 60;
		mnS = mnTemp;

		DecimalFormat df = new DecimalFormat("00");

		if(mnH>0){
			str+=df.format(mnH);
			str+=":"+df.format(mnM);
		}
		else{
			str+=df.format(mnM);
		}
		str+=":"+df.format(mnS);

		mszRet = str;

		return mszRet;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Events the detector consumes, namely swipes while the toolbar is hidden, never reach the
		// views.
		if(mGestureDetector.onTouchEvent(ev))return true;
		return super.dispatchTouchEvent(ev);
	}

	public void onDestroy(){
		// Stops both polling loops and removes queued messages so no handler touches views
		// afterwards. It also cancels the load timer so doLoadEduMovie cannot run later, and
		// dismisses the dialog if it is still showing.
		super.onDestroy();

		bThread = false;
		isProgress = false;

		if(mHandler!=null)
			mHandler.removeCallbacksAndMessages(null);

		if(mBufferingHandler!=null)
			mBufferingHandler.removeCallbacksAndMessages(null);

		if(aHandler!=null)
			aHandler.removeCallbacksAndMessages(null);

		if(mLoadTimer!=null)
			mLoadTimer.cancel();

		if(mProgressDialog!=null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();

		m_bPageLoding = false;
	}

	///////////////////////////////////////////////////////////////////////////

	public void doVisibeToolbarSub(){

		// Hiding fades the toolbar out and clears the dim overlay. Showing fades it in, dims with
		// black at 0x26 alpha (about 15%), and schedules the auto-hide for 5 s later.
		if(bottom.getVisibility() == View.VISIBLE){
			Animation animFadeout = AnimationUtils.loadAnimation(EduPopView1.this, R.anim.bottom_fade_out);
			bottom.startAnimation(animFadeout);
			bottom.setVisibility(View.GONE);	
			arrow.setVisibility(View.GONE);
			frameLayout1.setBackgroundColor(Color.parseColor("#00000000"));
		}else{	
			Animation animFadein = AnimationUtils.loadAnimation(EduPopView1.this, R.anim.bottom_fade_in);
			bottom.startAnimation(animFadein);	
			bottom.setVisibility(View.VISIBLE);
			arrow.setVisibility(View.VISIBLE);
			frameLayout1.setBackgroundColor(Color.parseColor("#26000000"));
			aHandler.removeMessages(0);
			aHandler.sendEmptyMessageDelayed(0, 5000);
		}
	}

	public void btnCloseClick(View v){
		// Ends the activity; the handler and timer cleanup happens in onDestroy.
		finish();
	}

	@Override
	public void onClick(View v) {
		
	}
	
	
	/**
	 * Sets the indicator back to full opacity right away, picks the volume icon when check is true
	 * and the brightness icon otherwise, and shows the value. It then restarts the 700 ms hide
	 * timer, so continued swiping keeps the indicator visible.
	 */
	private void setCenterText(int mnVolume, boolean check){
	    	if (Build.VERSION.SDK_INT >= 12) {
	    		mControllinfo.animate().alpha(1).setDuration(0);;
	    	}
	    	
	    	mControllinfo.setVisibility(View.VISIBLE);
	    	if(check) {
	    		mIVvolume.setVisibility(View.VISIBLE);
	    		mIVbrightness.setVisibility(View.GONE);
	    	}
	    	else {
	    		mIVvolume.setVisibility(View.GONE);
	    		mIVbrightness.setVisibility(View.VISIBLE);
	    	}
	    	
	    	mTVcenter.setText(Integer.toString(mnVolume));
	    	
	    	centerHandle.removeMessages(0);
			centerHandle.sendEmptyMessageDelayed(0,700);
	    }
	
	/**
	 * Created in onCreate and used only by setCenterText and its hide delay.
	 */
	private Handler centerHandle;//Center 화면 Visibility time Handler
	/**
	 * Fades the indicator to alpha 0 over 500 ms; its visibility stays VISIBLE. Below API 12 it is
	 * left as it is.
	 */
	private void inVisivleCenterView()
	{
		if (Build.VERSION.SDK_INT >= 12) {
			mControllinfo.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
				}
			});
		}
    }
}
