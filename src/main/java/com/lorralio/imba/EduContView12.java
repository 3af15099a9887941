/*
 * Plays one lesson video and keeps a popup gallery of slide images in step with it, on a page
 * chosen by object and page number. onCreate reads the page's JSON item from the intent extras and
 * builds the video, slide-archive and optional SRT caption URLs. It wires the gestures and the
 * speed and resolution spinners, and after a one-second timer doLoadEduMovie starts playback.
 * Several Handlers poll the player every 200 ms for the seek bar, captions and buffering dialog
 * while bThread allows. Slide start seconds in mSyncItems map video positions to slides and back,
 * and close_replay stores the resume position in a database keyed by subject code plus URI.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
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
import com.lorralio.imba.common.ZipUtils;
import com.lorralio.imba.moviefile_database.Moviefile_replayl_DBAdapter;
import com.lorralio.imba.subtitle.Caption;
import com.lorralio.imba.subtitle.FormatSRT;
import com.lorralio.imba.subtitle.TimedTextObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EduContView12 extends LorralioActivity {
	Context mMainContext;
	
	private MediaController mMediaController;
    private MediaController.MediaPlayerControl mMediaPlayerControl;
    private SeekBar mSeekBar;
    private SeekBar mSeekBar_popup;
    private TextView mtvTimeRun;
    private TextView mtvTimeTotal;    
    
    private TextView mtvIndTimeRun;
    private TextView mtvIndTimeTotal;    
    
    private TextView mtvPageTotal;
    private TextView mtvPageNow;    
    
    private ImageView mIVbrightness;
    private ImageView mIVvolume;
    private TextView mTVcenter;
    private LinearLayout mControllinfo;
    
    private Spinner mbtnSpeedControll;
    
    private Spinner mbtnResolution;
    
    private ArrayList<PlayerSettingValue.SpeedOption> speedOtions = new ArrayList<PlayerSettingValue.SpeedOption>();
    
    private ArrayList<PlayerSettingValue.ResolutionOption> resolOption = new ArrayList<PlayerSettingValue.ResolutionOption>();
    
    /**
     * Slide start times in whole seconds, kept as strings in the order of the sync JSON, one per
     * slide. onCreate appends a "0" end marker when the last start is non-zero, and doSyncImage
     * reads a 0 after the first entry as 100000 seconds.
     */
    private ArrayList<String> mSyncItems;

    /**
     * Log tag used when the caption file cannot be fetched or parsed.
     */
    final String _TAG                = "EduPlanView12";
    
    String mszMainFile = "";
    String mszSubFile = "";
    
    /**
     * Folder name for the unzipped slides, built as subject_lesson_archiveBaseName in
     * doLoadEduPlan. viewEduPlanImage and unzipDownloadFile both join it to the plan root, so it
     * must be set before either runs.
     */
    String 				mszEduPlanUnzip="";
	/**
	 * Slide file names from the unzipped archive, filled by doLoadEduPlan on a background thread
	 * and read by doViewImage on the main thread.
	 */
	private List<String> msaFileList;
    private ArrayList<JSONObject> mJsonSyncList = null;
    
    float xStart = (float) 0.0;
    float xEnd = (float) 0.0;
	
	/**
	 * Video length in milliseconds, taken in onPrepared. It is the seek bar maximum, so seek bar
	 * progress is a position in ms.
	 */
	int mnVideoDur = 0;	
	/**
	 * Gates the polling loops: captionHandler and mBufferingHandler reschedule themselves only
	 * while it is true, and the main seek bar drives slide sync only then. Playback start sets it,
	 * and pause, completion, page change and onDestroy clear it.
	 */
	boolean bThread = false;
	
	ProgressDialog mProgressDialog;
	
	String 	mszSubjCode = "";
	
	// for image flipper
	private int mnImgPageMax = 1;
	  
    /**
     * Also serves as the MediaPlayerControl for mMediaController. It is looked up only after the
     * JSON parse in onCreate, so the gesture and spinner callbacks that use it must not run before
     * that.
     */
    LorralioMediaView mVideoView;
    
    /**
     * Last playback position in ms seen by mHandler; onResume seeks back to it when it is above
     * zero.
     */
    private int mnMesc = 0;
    
    private int mWidth;
    
    Main main;
    
    /**
     * Auto-hide timer for the toolbar. Callers remove message 0 and post it again after 5000 ms,
     * so each user action restarts the countdown, and the message hides the toolbar only while
     * playStatus is true.
     */
    public Handler aHandler;
    FrameLayout indicator;
    FrameLayout indicatorClosed;
    Animation  inAnimationL;
    Animation  outAnimationR;
    Animation  inAnimationR;
    Animation  outAnimationL;
    ImageButton btnPlay;
    ImageButton btnRight;
    ImageButton btnViewModeSwap;
    boolean close_bool = true; 
    FrameLayout top;
    FrameLayout arrow;
    FrameLayout bottom;

    FrameLayout arrow_popup;
    FrameLayout bottom_popup;
    LinearLayout rightMenu;
    /**
     * Pause/play button background. startTransition runs on pause and reverseTransition on resume,
     * and resetTransition returns it to the play state after completion or a seek.
     */
    TransitionDrawable td;
    
    /**
     * Set on the first btnShowPopupClick so repeated taps while the popup is open start only one
     * DoProgressResDown; btnCloseClick clears it, so the next opening loads again.
     */
    boolean bShow_Popup = false;
    /**
     * Set by onResume so that, if the player prepares again, onPrepared seeks once more to mnMesc
     * and then clears it.
     */
    private boolean bResume = false;
    /**
     * Zero-based index of the slide last shown. The start value 9999 differs from any real index,
     * so the first viewEduPlanImage call always fills the flipper, and goImgPrev and goImgNext
     * skip a move to the slide already shown.
     */
    int Save_Current_Page = 9999;
    
    /**
     * Object and page numbers from the intent extras. They are static, so every instance of this
     * activity shares one pair.
     */
    public static int mnObjNo=1;
    public static int mnPageNo=1;
   
    ImageButton btnWidjet; 
    FrameLayout frameLayout1;
    
    /**
     * False while paused or after completion, which keeps aHandler from hiding the toolbar.
     */
    boolean playStatus = true;
    /**
     * Set by playToPause so that the next single tap on the content only clears it instead of
     * toggling the toolbar.
     */
    boolean clickPause = false;
    
    /**
     * True while either seek bar is being dragged; onFling ignores flings then so a drag does not
     * also turn the slide.
     */
    boolean bChanged_Seekbar = false;
    /**
     * Set on completion when the seek bar is held, letting sbChangeListener accept drags again.
     */
    boolean bComplete_movie = false;
    
    MyViewFlipper mFlipper;
    
    public GestureDetector mGestureDetector;
    TextView mtvTimeRun_popup, mtvTimeTotal_popup;
    FrameLayout popSubView;
    
    /**
     * One-based number of the current slide, while the popup seek bar progress is zero-based, so
     * the two differ by one throughout.
     */
    private int     mnImgPageNow = 1;
    /**
     * True while the buffering dialog from onCreate is showing; mBufferingHandler stops polling
     * once it dismisses the dialog and clears this flag.
     */
    private boolean isProgress = false;
    
    Uri uri;
    Moviefile_replayl_DBAdapter replay;

    /**
     * Set on completion, when the play button shows the replay image; pauseToPlay then reinstalls
     * td instead of reversing its transition.
     */
    boolean checkFinish = false;
    
    TextView subtitleTextView;
	TimedTextObject captionMetaData;
	String mszCaptionFile = "";
	/**
	 * Set in onCreate when the JSON has a non-empty captionFile; captionHandler does nothing
	 * without it.
	 */
	boolean isExistCaption = false;
	LinearLayout subtitleWrapper;
	
	@Override
	public void onBackPressed() {
		// While the slide popup is open, back closes the popup and resumes the video instead of
		// leaving the activity.
		if(popSubView.getVisibility() == View.VISIBLE) {
			pauseToPlay();
			popSubView.setVisibility(View.GONE);
			btnPlay.setEnabled(true);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_guide:
                onGuideSub(view); break;
                
            case R.id.btn_downloadMgr:
                onDownloadSub(view); break;
        }
    }	
    
    /**
     * Each 2222 message lowers mChangeableCount by one. The popup posts it 6000 ms after each
     * slide change, so the count returns to zero 6 s after the last change and popup progress
     * follows playback again.
     */
    final Handler mTimerHandler = new Handler(){
        public void handleMessage(Message msg) {
            if (msg.what == 2222) {
            	mChangeableCount--;
            }
        };
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Kept so inner classes and dialogs can use the activity as their Context.
		mMainContext = this;
		
 		// 컨텐츠 학습 중 화면꺼짐 방지
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		findViewById(R.id.btn_guide).setOnClickListener(this);
		findViewById(R.id.btn_downloadMgr).setOnClickListener(this);
		
	    // Opened here for viewEduPlanMovie's resume lookup; close_replay reopens it before use and
	    // closes it afterwards.
	    replay = new Moviefile_replayl_DBAdapter(this);
	    replay.open();
    	
        main = new Main();
        // The activity requires mounted external storage and finishes before any other view is set
        // up when it is missing.
        boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); 
        if(!isSDPresent) {
			Toast.makeText(EduContView12.this, "SD 카드가 반드시 필요합니다.", Toast.LENGTH_LONG).show();
			finish();
			return;
        }
        
    	btnWidjet = (ImageButton)this.findViewById(R.id.btn_widjet);
    	// Marks touchExceptAreaFlag on ACTION_DOWN and returns false so the button still gets its
    	// click; the single-tap handler then knows the tap landed on the widget and does not
    	// toggle the toolbar.
    	btnWidjet.setOnTouchListener(new View.OnTouchListener() {
			
    		@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							touchExceptAreaFlag = true;
							break;
					}
				
				return false;
			}
		});

        btnViewModeSwap = (ImageButton)findViewById(R.id.btnViewModeSwap);
        btnViewModeSwap.setBackgroundResource(R.drawable.btn_html);
        btnPlay = (ImageButton)findViewById(R.id.btnPlay);
		btnRight = (ImageButton)findViewById(R.id.btnRight);
		
		td = (TransitionDrawable) getResources().getDrawable(R.drawable.pause_play);
        td.setCrossFadeEnabled(true);
		
		// setBackground exists only from API 16; older releases take the resource id instead,
		// which uses a separate drawable rather than td.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			btnPlay.setBackground(td);
		} else {
			btnPlay.setBackgroundResource(R.drawable.pause_play);
		}
		
		btnRight.setImageResource(R.drawable.next_btn);
		rightMenu =(LinearLayout)findViewById(R.id.rightMenu);
		top = (FrameLayout)findViewById(R.id.top);
		arrow = (FrameLayout)findViewById(R.id.arrow);
		bottom = (FrameLayout)findViewById(R.id.bottom);

		frameLayout1 = (FrameLayout)findViewById(R.id.frameLayout1);
		
        // kod 전용 코드
		if(b_kodLesson)
		{
			ImageButton btnQuestion = (ImageButton)this.findViewById(R.id.btn_question);
			btnQuestion.setVisibility(View.GONE);
			btnWidjet.setVisibility(View.GONE);
		}
		
		// Posted message 0 hides the toolbar only while the video is playing.
		aHandler = new Handler() {
	        public void handleMessage(Message msg) {
	       	 if(playStatus) {
	       		doVisibeIndicator();
	       	 } 
	        }
	    };	    
	    
	    arrow_popup = (FrameLayout)findViewById(R.id.arrow_popup);
	    bottom_popup = (FrameLayout)findViewById(R.id.bottom_popup);

	    // Hidden first so that doVisibeToolbar, when chosen, always starts from a hidden bar and
	    // fades it in.
	    bottom.setVisibility(View.GONE);
	    
		// mbToolbarShow carries the toolbar state across pages: onLeftClick(View) and
		// onRightClick(View) set it to true before navigating.
		if(mbToolbarShow) {
			doVisibeToolbar();
		} else {
			 doVisibeIndicator();
		}
	    
	    mtvTimeTotal = (TextView) findViewById(R.id.totalTime);
	    mtvTimeRun = (TextView) findViewById(R.id.currentTime);	  
	    
	    mtvTimeRun_popup = (TextView) findViewById(R.id.currentTime_popup);
	    mtvTimeTotal_popup = (TextView) findViewById(R.id.totalTime_popup);	 
	    
	    mtvIndTimeTotal = (TextView) findViewById(R.id.tvIndicatorTimeTotal);
	    mtvIndTimeRun = (TextView) findViewById(R.id.tvIndicatorTimeRun);

	    mtvPageTotal = (TextView) findViewById(R.id.tvPageTotal_new);
	    mtvPageNow = (TextView) findViewById(R.id.tvPageNow_new);	         
	    
		popSubView = (FrameLayout) findViewById(R.id.popImgView);
	    
	    // for image flipper
	    mFlipper = (MyViewFlipper) this.findViewById(R.id.flipper);
	    // Focus lets the flipper receive key and touch input in touch mode.
	    mFlipper.setFocusable(true);
	    mFlipper.setFocusableInTouchMode(true);
	    
        // real display size
        mFlipper.displayWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        // The flipper is given the full display size to lay out its images.
        mFlipper.displayHeight = this.getWindowManager().getDefaultDisplay().getHeight();	    
	    
	    mSeekBar = (SeekBar) findViewById(R.id.seekBar);
	    mSeekBar.setOnSeekBarChangeListener(sbChangeListener);
		int nPadding = getResources().getDimensionPixelOffset(R.dimen.seekbar);
		int nPadding2 = getResources().getDimensionPixelOffset(R.dimen.seekbar2);
		// Horizontal padding from dimension resources insets the track at each end.
		mSeekBar.setPadding(nPadding, 0, nPadding2, 0);
		
	    // With bSeekbarHold the main seek bar is locked until the page counts as finished;
	    // onCompletion unlocks it.
	    if(bSeekbarHold && !bIsFinishedPage) {
	    	mSeekBar.setClickable(false);
	    	mSeekBar.setEnabled(false);
	    }
	    
	    mSeekBar_popup = (SeekBar) findViewById(R.id.seekBar_popup);
	    mSeekBar_popup.setOnSeekBarChangeListener(sbChangeListener_popup);
	    
	    // screen brightness init
	    mWindowParams = getWindow().getAttributes();
	    // Screen brightness starts from the saved mBrightness; onScroll changes this same params
	    // object and reapplies it.
	    mWindowParams.screenBrightness = mBrightness;
	    
	    mIVvolume = (ImageView) findViewById(R.id.iv_volume_center);
	    mIVbrightness = (ImageView) findViewById(R.id.iv_bright_center);
	    mTVcenter = (TextView) findViewById(R.id.tv_center);
	    mControllinfo = (LinearLayout) findViewById(R.id.video_center_item);
	    // Hides the volume or brightness overlay 700 ms after the last change that setCenterText
	    // posted.
	    centerHandle = new Handler(){
        	public void handleMessage(Message msg) {
        		inVisivleCenterView();
        	};
        };
	    
	    // for image flipper
		mGestureDetector = new GestureDetector(EduContView12.this, new GestureDetector.SimpleOnGestureListener() {
			// A fling turns a slide only when horizontal speed exceeds mnSensorMaxX, vertical
			// speed stays below mnSensorMaxY and no seek bar is being dragged. The current toolbar
			// state, read from arrow visibility, is saved into mbToolbarShow.
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if ((Math.abs(velocityX) > mnSensorMaxX) 
						&& (Math.abs(velocityY) < mnSensorMaxY)
						&& ! bChanged_Seekbar){
			        if(arrow.getVisibility() == View.VISIBLE) {
			        	
			        	mbToolbarShow = true;
			        } else {
			        	
			        	mbToolbarShow = false;
			        }
					// fling left
					if (velocityX < 0) {
						// A negative velocityX means a leftward fling, which shows the next slide;
						// a rightward fling shows the previous one, each bounded by the first and
						// last slide.
						if(popSubView.getVisibility() ==View.VISIBLE) {
							if(mnImgPageNow < mnImgPageMax) {
								goImgNext();
								
							} 							
						}
					// fling right
					} else {
						if(popSubView.getVisibility() ==View.VISIBLE) {
							if(mnImgPageNow > 1) {
								goImgPrev();
			             	}
						}
					}
					return true;
				}
				return false;			
			}
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// The order of checks matters: with the popup open the tap toggles the popup bars.
				// A tap that began on the widget or a spinner only cancels the auto-hide, an open
				// right menu is closed first, a tap right after a pause is consumed, and only then
				// is the toolbar toggled.
				if(popSubView.getVisibility() == View.VISIBLE) {
					doVisibeToolbarSub();
				} else {				
					if (touchExceptAreaFlag == true) {
						
							if (showRightMenu) {
							touchExceptAreaFlag = false;
							aHandler.removeMessages(0);
							}
						
					} else {
						// 메뉴가 표시되어있을때 활성 영역 클릭시 메뉴 숨김
						if (rightMenu.getVisibility() ==View.VISIBLE) {
							onHideWidjet(null);
							aHandler.removeMessages(0);
							aHandler.sendEmptyMessageDelayed(0, 5000);
						}else if(clickPause){
							clickPause = false;
						}else {
							doVisibilityUI();
						}
							
						 
					}
				}
				return super.onSingleTapConfirmed(e);
			}
			

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return super.onDoubleTap(e);
			} 
			
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				
				// Volume and brightness swipes are ignored while the bottom bar is showing.
				if (bottom.getVisibility() == View.VISIBLE) return false;

				if (e2.getAction() == MotionEvent.ACTION_MOVE)
				{
	               	mWidth = mVideoView.getWidth();
	               	// Only near-vertical moves count, with horizontal travel below mnSensorMaxY.
	               	// distanceY is the previous y minus the new y, so a positive value is an
	               	// upward move. Each event over 3 px changes the level by 0.01: volume 0.50
	               	// becomes 0.51 and the overlay shows 51.
	               	if (Math.abs(distanceX) < mnSensorMaxY) {
                   		// right half: volume, left half: brightness
                   		if (mWidth/2 < e2.getX()) {
                   			if (distanceY > 3.0f) {
							    float volume = mVideoView.getVolume()+0.01f;
							    setCenterText((int)(volume*100), true);
		            			mVideoView.setVolume(volume);
                        	} else if (distanceY < -3.0f) {
							    float volume = mVideoView.getVolume()-0.01f;
							    setCenterText((int)(volume*100), true);
							    mVideoView.setVolume(volume);
                        	}
	                   	} else {
                   			if (distanceY > 3.0f) {
                    			// The checks come before the change, so brightness stays within
                    			// about 0.0 to 1.0. For example, 0.99 can still rise to 1.00 but
                    			// 1.00 cannot, and mBrightness keeps the value from before the
                    			// step.
                    			if (mWindowParams.screenBrightness <= 0.99f) {
                    				mBrightness = mWindowParams.screenBrightness; 
                    				mWindowParams.screenBrightness += 0.01f;
      							    getWindow().setAttributes(mWindowParams);
      							    setCenterText((int)(mWindowParams.screenBrightness*100), false);
                    			}
                    		} else if (distanceY < -3.0f) {
                    			if (mWindowParams.screenBrightness >= 0.01f) {
                    				mBrightness = mWindowParams.screenBrightness; 
                    				mWindowParams.screenBrightness -= 0.01f;
      							    getWindow().setAttributes(mWindowParams);
      							    setCenterText((int)(mWindowParams.screenBrightness*100), false);
                    			}
                    		}
	                   }
					}					
					return true;
				}
				return false;
			}		
		});
		
		Bundle extras = getIntent().getExtras();

		// The JSON item is read before the extras check; when extras are missing the activity
		// finishes below without parsing it.
		String jsonItem = extras==null?"":extras.getString("jsonItem");
		if (extras != null) {

			mszSubjCode = extras==null?"":extras.getString("subjCode");
			mnObjNo = extras.getInt("objectNo");
		 	mnPageNo = extras.getInt("pageNo");		 	
		 	// getCurrentPageNo returns the total page count at index 0 and the current page at
		 	// index 1.
		 	int [] cnvt = getCurrentPageNo(mnObjNo, mnPageNo);
		 	mtvPageTotal.setText(cnvt[0]+"");
		 	mtvPageNow.setText(cnvt[1]+"");

		} else {
			Toast.makeText(EduContView12.this, "과정정보가 없습니다.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		  //
		  // Parsing JSON
		  //
		try {
		   // A JSONException from mainFile, subFile or syncTotalPage stops the rest of the parse
		   // and is only printed, so mszMainFile and mszSubFile can stay empty.
		   JSONObject obj = new JSONObject(jsonItem);		
		   // video file.
		   String tmpMovieFile = obj.getString("mainFile");
		   // 자막URL처리
		   try {
			   // captionFile is optional: a missing key or an empty value means no captions, and a
			   // present value is a path relative to mszVodURL.
			   mszCaptionFile = obj.getString("captionFile");

			   if(mszCaptionFile != null && mszCaptionFile.length() > 0){
				   isExistCaption = true;
				   mszCaptionFile = mszVodURL+mszCaptionFile;
			   } else {
				   isExistCaption = false;
			   }
		   } catch (JSONException e){
			   isExistCaption = false;
		   }
		   if(isExistCaption){
			   subtitleWrapper = (LinearLayout) findViewById(R.id.subtitle);
			   subtitleTextView = (TextView)findViewById(R.id.captionText);
			   // Fetches and parses the SRT file off the main thread. A null result, on any
			   // exception, leaves the subtitle bar hidden and captionMetaData null, which
			   // captionHandler checks before use.
			   new AsyncTask<Void, Void, TimedTextObject>() {
				   @Override
				   protected TimedTextObject doInBackground(Void... params) {
					   try{
						   URL urlCaption = new URL(mszCaptionFile);
						   InputStream inputStreamCaption = urlCaption.openStream();
						   return new FormatSRT().parseFile("",inputStreamCaption);
					   } catch(Exception e) {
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
		   
		   // A CDN URL replaces the file named in the JSON. An absolute http or https path is used
		   // as is. Otherwise the path is appended to mszVodURL.
		   if(isCdn_Type)
           {
       		// In CDN mode tmpMovieFile is ignored.
       		mszMainFile = mszCdn_Movie_Url;
           }
           else
           {
           	if(tmpMovieFile.contains("http://") || tmpMovieFile.contains("https://")) {
           		mszMainFile = tmpMovieFile;
           	} else {
           		// 150k 용 파일지원
           		if(nChecked_App==1)
           		{
           			// String.replace changes every ".mp4" in the path, so "v/a.mp4" becomes
           			// "v/a_phone150k.mp4".
           			tmpMovieFile = tmpMovieFile.replace(".mp4", "_phone150k.mp4");
           		}
           		
           		mszMainFile = mszVodURL+tmpMovieFile;
           	}
           }
		   
		   Log.i(getLocalClassName(), "[mszMainFile]==========================" + mszMainFile);
		   
		   // SYSC file
           String tmpSyncFile = obj.getString("subFile");
		   if (!mszRelativeURL.contains("http://")) {
		    if(bCheck_Cms) {
		     mszSubFile = "http://" + LorralioApplication.host_Cms + mszRelativeURL + tmpSyncFile;
		    } else {
		     mszSubFile = "http://" + LorralioApplication.host + mszRelativeURL + tmpSyncFile;
		    }
		   } else {
			   mszSubFile = mszRelativeURL + tmpSyncFile;
		   }
		   Log.i(getLocalClassName(), "[mszSubFile]==========================" + mszSubFile);
		 		   
		   mtvTitle = (TextView)findViewById(R.id.txtTitle);
		   mtvIndiTitle = (TextView)findViewById(R.id.txtIndicatorTitle);
		   mtvIndiObject = (TextView)findViewById(R.id.txtIndicatorObject);
		   
		   // The object lesson list is loaded 500 ms later, except when nChecked_App is 1.
		   if(nChecked_App != 1) {
			   new Handler(){
				public void handleMessage(Message msg) {
					new JsonAsyncTask_ObjectLessonList().execute();
				};
			   }.sendEmptyMessageDelayed(0, 500);
		   }
		  	   		   
		   // SYSC Page total count.
		   if((Integer.parseInt(obj.getString("syncTotalPage"))) > 0) {
				mJsonSyncList = getSyncList(mnObjNo, mnPageNo);
				mSyncItems = setEduPlanSync();
				// 마지막 구간도 넘어가도록 끝에 0초 항목을 둔다 (EduContView25 와 같이)
				if (Integer.parseInt(mSyncItems.get(mSyncItems.size() - 1)) != 0) mSyncItems.add("0");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mVideoView = (LorralioMediaView)findViewById(R.id.vvEduMovie); 
		mMediaPlayerControl = mVideoView;
		mMediaController = new MediaController(this);
		
		mMediaController.setAnchorView(findViewById(R.id.llViewMain));
		mMediaController.setMediaPlayer(mMediaPlayerControl);
		mMediaController.setEnabled(true);
		
		mbtnResolution = (Spinner) findViewById(R.id.btn_res);
		mbtnSpeedControll = (Spinner) findViewById(R.id.btn_speed);
		
		// Options are added in the same order as the labels in speedList, so a spinner position
		// indexes both lists.
		speedOtions.add(PlayerSettingValue.SpeedOption.DOUBLESPEED);
		speedOtions.add(PlayerSettingValue.SpeedOption.HIGHSPEED);
		speedOtions.add(PlayerSettingValue.SpeedOption.MIDSPEED);
		speedOtions.add(PlayerSettingValue.SpeedOption.LOWSPEED);
		
		ArrayList<String> speedList = new ArrayList<String>();
		speedList.add( PlayerSettingValue.SpeedOption.DOUBLESPEED.toSting() );
		speedList.add( PlayerSettingValue.SpeedOption.HIGHSPEED.toSting() );
		speedList.add( PlayerSettingValue.SpeedOption.MIDSPEED.toSting() );
		speedList.add( PlayerSettingValue.SpeedOption.LOWSPEED.toSting() );
		ArrayAdapter<String> speedAdapter = new ArrayAdapter<String>( this, R.layout.speed_menu, speedList );
		speedAdapter.setDropDownViewResource( R.layout.sprin_drop );
		mbtnSpeedControll.setAdapter( speedAdapter );
		

// Each choice pauses, stores the new rate through ProperyUtil and restarts playback.
// setSelection(3) below picks LOWSPEED, the fourth entry.
mbtnSpeedControll.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				
				switch (speedOtions.get(position)) {
				case LOWSPEED :
					
					mVideoView.pause();
					ProperyUtil.setPlayerSpeed(PlayerSettingValue.SpeedOption.LOWSPEED.getValue());
					mVideoView.start();
					break;
				case MIDSPEED : { 
					
					mVideoView.pause();
					ProperyUtil.setPlayerSpeed(PlayerSettingValue.SpeedOption.MIDSPEED.getValue());
					mVideoView.start();
					
					break;
				} 
				case HIGHSPEED : {
					
					mVideoView.pause();
					ProperyUtil.setPlayerSpeed(PlayerSettingValue.SpeedOption.HIGHSPEED.getValue());
					mVideoView.start();
					
				
					break;
				}
				case DOUBLESPEED : {
					
					mVideoView.pause();
					ProperyUtil.setPlayerSpeed(PlayerSettingValue.SpeedOption.DOUBLESPEED.getValue());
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
// ACTION_UP marks the touch as outside the tap area and cancels the auto-hide so the toolbar stays
// up while the dropdown is open. The event is then passed to the spinner so it still opens, and
// other actions return false.
mbtnSpeedControll.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					touchExceptAreaFlag = true;
					aHandler.removeMessages(0);
					return v.onTouchEvent(event);
				} else {
					return false;
				}
			}
		});
mbtnSpeedControll.setSelection(3);

// The speed control is hidden below API 23.
if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
	mbtnSpeedControll.setVisibility(View.GONE);	
} 

		
		// Options and labels are added in matching order so a spinner position indexes both.
		resolOption.add(PlayerSettingValue.ResolutionOption.LOWRESOLUTION );
		resolOption.add(PlayerSettingValue.ResolutionOption.MIDRESOLUTION);
		resolOption.add(PlayerSettingValue.ResolutionOption.HIGHRESOLUTION);
		ArrayList<String> resList = new ArrayList<String>();
		resList.add(  PlayerSettingValue.ResolutionOption.LOWRESOLUTION.toSting() );
		resList.add(  PlayerSettingValue.ResolutionOption.MIDRESOLUTION.toSting()  );
		resList.add(  PlayerSettingValue.ResolutionOption.HIGHRESOLUTION.toSting() );
		ArrayAdapter<String> resAdapter = new ArrayAdapter<String>( this, R.layout.speed_menu, resList );
		resAdapter.setDropDownViewResource( R.layout.sprin_drop );
		mbtnResolution.setAdapter( resAdapter );
		
		// The starting resolution comes from PlayerSettingValue.sDefaultResolutionPos.
		mbtnResolution.setSelection( PlayerSettingValue.sDefaultResolutionPos);
		
		mbtnResolution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// The position is read before pausing. Every branch seeks back to it and restarts,
				// and this is done only once a URI has been set.
				int iCurPos = mVideoView.getCurrentPosition();
				if( mVideoView.getmUri() != null) {
				mVideoView.pause();
			   mVideoView.requestFocus();
				
				
				switch (resolOption.get(position)) {
				case LOWRESOLUTION : {
					mVideoView.seekTo( iCurPos);
					mVideoView.start();
					break;
				} 
				case MIDRESOLUTION : {
					mVideoView.seekTo( iCurPos);
					mVideoView.start();
					break;
				}
				case HIGHRESOLUTION :
				default : {
					mVideoView.seekTo( iCurPos);
					mVideoView.start();
					break;
				}
				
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
		mbtnResolution.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					touchExceptAreaFlag = true;
					aHandler.removeMessages(0);
					return v.onTouchEvent(event);
				} else {
					return false;
				}
			}
		});
		// The player's duration becomes the seek bar maximum, and both clocks reset to 00:00. When
		// onResume requested it, the saved position is restored here after preparation.
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	         @Override
	         public void onPrepared(MediaPlayer arg0) {
	        	mnVideoDur = arg0.getDuration();
	        	mSeekBar.setMax(mnVideoDur);
	        	mSeekBar.setProgress(0);	        	
	        	
	        	String szDur = doCnvtTimeString(mnVideoDur/1000);
	        	mtvIndTimeTotal.setText(szDur);
	        	mtvIndTimeRun.setText("00:00");
	        	
	        	mtvTimeTotal.setText(" / " + szDur);
	        	mtvTimeRun.setText("00:00");
	        	
	        	if (bResume) {
					
					doSyncMovie(mnMesc);
					bResume = false;
				}
	         }
	    });
		// On completion the screen may turn off again, the play button shows the replay image and
		// the next button appears. A held seek bar unlocks, polling stops, both clocks are pinned
		// to the total, and the toolbar is shown without the auto-hide timer.
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    	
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
	            
	            if(bSeekbarHold) {
	    	    	mSeekBar.setClickable(true);
	    	    	mSeekBar.setEnabled(true);
	    	    	bComplete_movie = true;
	    		}
	    		
	            bThread = false;
	            
	            String szDur = doCnvtTimeString(mnVideoDur/1000);
	        	mtvIndTimeRun.setText(szDur);
	        	mtvTimeRun.setText(szDur);
	            mSeekBar.setProgress(mnVideoDur);
	            
	            doVisibeToolbarFix();
	            aHandler.removeMessages(0);
	        }
	    });

		
	    // The dialog is indeterminate and cancelable; mBufferingHandler dismisses it once playback
	    // has started.
	    mProgressDialog = ProgressDialog.show(mMainContext, null, mszMsgBuffering, true, true);		
		isProgress = true;
		// A single one-second tick delays doLoadEduMovie until after onCreate has returned.
		new CountDownTimer(1000, 1000) {
			public void onTick(long millisUntilFinished) { 
			}
			
			public void onFinish() {
				doLoadEduMovie();
			}		
		}.start();
		
		// A toast appears when the subject differs from LorralioApplication.cSubjCode or the step
		// differs from cSubjObjCode, and both are then updated to this page.
		if(!mszSubjCode.equals(LorralioApplication.cSubjCode))
		{
			Toast.makeText(getApplicationContext(), "스트리밍 강의입니다", Toast.LENGTH_SHORT).show();
			//콘텐츠가 바뀌었을때 이전 콘텐츠 코드 및 차시를 저장한다.
			LorralioApplication.cSubjCode = mszSubjCode;
			LorralioApplication.cSubjObjCode = mnStepCurrent;
		}
		else
		{
			//같은 콘텐츠의 다른 차시일 경우
			if(mnStepCurrent != LorralioApplication.cSubjObjCode)
			{
				Toast.makeText(getApplicationContext(), "스트리밍 강의입니다", Toast.LENGTH_SHORT).show();
				LorralioApplication.cSubjObjCode = mnStepCurrent;
			}
		}
	}

	/**
	 * Chooses between a downloaded local file and the streaming URL by mszMovieType and plays it
	 * only if it is an MP4; other extensions show a toast and finish. Any other movie type does
	 * nothing.
	 */
	public void doLoadEduMovie() {
			    
		String szMainFile = mszMainFile;		
		
		// Buffering polling starts before the URI is set; it only acts once bThread is true and
		// the player is playing.
		mBufferingHandler.sendEmptyMessageDelayed(0, 200);
		
		if(mszMovieType.equals("download") ) {
			String[] tmp = mszMainFile.split("/");
			String szFileName = "";
			if(tmp != null) {
				szFileName = tmp[tmp.length-1];
			}

			String szDownFile = mszSubject+"_"+mszLesson+"_"+szFileName;
			String szDownFilePath = ((LorralioApplication)this.getApplication()).mszResDownFolder+"/"+szDownFile;

			// fall back to the streaming file when the download is missing
			if(!new File(szDownFilePath).exists())
			{
				szDownFilePath = mszMainFile;
				// The extension check below reads szFileName, so this placeholder lets the
				// streamed URL pass as an MP4.
				szFileName = "dumy.mp4";
			}

	        String szFileExt = FileUtils.getFileExt(szFileName.toLowerCase());
			if("mp4".equals(szFileExt)) { // video
				viewEduPlanMovie(szDownFilePath);
			} else {
				Toast.makeText(mMainContext, "지원하지 않는 확장자입니다.", Toast.LENGTH_LONG).show();
				finish();
			}
		} else if(mszMovieType.equals("streaming")){

			// Streaming checks the extension of the whole URL.
			String szFileExt = FileUtils.getFileExt(szMainFile.toLowerCase());
			if("mp4".equals(szFileExt)) { // video
				viewEduPlanMovie(szMainFile);
			} else {
				Toast.makeText(mMainContext, "지원하지 않는 확장자입니다.", Toast.LENGTH_LONG).show();
				finish();
			}			
		}			
	}	
	
	private void viewEduPlanMovie(String szFile) {
		try{
			// Any exception from here on shows a toast and finishes the activity.
			uri = Uri.parse(szFile);
		    mVideoView.setVideoURI(uri);	    
		    mVideoView.requestFocus();
		    
		    // 이어보기
		    if(!Main.bCheck_Lorralio){
		    	// The resume entry is keyed by subject code, ":" and the URI; with no entry,
		    	// playback starts from zero. Main.bCheck_Lorralio skips the lookup entirely.
		    	if(replay.countEntry_for_movie_replay_url(mszSubjCode + ":" + uri) == 0){
		    		mVideoView.start();
		    	} else {
		    		// The movie_replay_time_num column holds the saved position in ms, parsed into
		    		// nPlayPosition despite the name get_id.
		    		Cursor mTestCursor = replay.getEntry_for_movie_replay_url(mszSubjCode +":" + uri);
		    		String all = "";
		    		String get_id = mTestCursor.getString(mTestCursor.getColumnIndexOrThrow("movie_replay_time_num"));
		    		all = mTestCursor.getString(mTestCursor.getColumnIndexOrThrow("movie_replay_time_all"));
		    		int  nPlayPosition = Integer.parseInt(get_id);
		    		int  nEndPosition = Integer.parseInt(all);
		    		mTestCursor.close();
		    		
		    		// A saved position at or past the saved total counts as finished and restarts
		    		// from zero. With 600000 of 600000 it seeks to 0, while 120000 of 600000
		    		// resumes at 120000.
		    		if(nPlayPosition >= nEndPosition){
		    			mVideoView.seekTo(0);
				    	mVideoView.start();
		    		}else{
		    			mVideoView.seekTo(nPlayPosition);
				    	mVideoView.start();
		    		}
		    	}
		    }else {
	    		mVideoView.start();
		    }
		    // Polling starts 200 ms after playback is requested.
		    bThread = true;
		    mHandler.sendEmptyMessageDelayed(0, 200);
		    captionHandler.sendEmptyMessageDelayed(0, 200);
		}catch (Exception e) {
			Toast.makeText(mMainContext, "동영상을 재생할 수 없습니다.", Toast.LENGTH_LONG).show();
			finish();
		}
		
		m_bPageLoding = false;
	}
		
	/**
	 * Runs on DoProgressResDown's background thread, so it performs only file and network work. It
	 * sets mszEduPlanUnzip and msaFileList, either from an existing unzipped folder or by
	 * downloading and unzipping the archive.
	 */
	public void doLoadEduPlan() {
		String szSubFile = mszSubFile; 
		
		String[] tmp = szSubFile.split("/");
		String szFileName = "";
		if(tmp != null) {
			szFileName = tmp[tmp.length-1];
		}
		
		// split takes a regular expression, so the dot is escaped. "s.zip" gives "s", and
		// mszEduPlanUnzip becomes subject_lesson_s.
		String[] tmp2 = szFileName.split("\\.");
		if(tmp2 != null) {
			mszEduPlanUnzip = mszSubject+"_"+mszLesson+"_"+tmp2[0];
		}
		
		String szRoot = mLorralioFolder+"/"+mEduPlanFolder;
		
		String szDownFile = mszEduPlanUnzip;
		String szDownFilePath = szRoot+"/"+szDownFile;
		File fff = new File(szDownFilePath);
		String szLocalFile ="";
		// The archive is downloaded into the plan root and unzipped into the named folder only
		// when that folder does not exist yet. The third argument is true unless the movie type is
		// "download".
		if(!fff.exists()){
			szLocalFile = FileUtils.fileDownload(szSubFile, szRoot);	
			msaFileList = FileUtils.unzipDownloadFile(szRoot+"/"+szLocalFile,
					szRoot+"/"+mszEduPlanUnzip, !mszMovieType.equals("download"));	
		} else {
			// An existing folder is reused and only its jpg files are listed.
			File doUnzipDir = new File(szDownFilePath);		
			msaFileList = FileUtils.getFileList(doUnzipDir, "jpg");
		}
	}

	// for image flipper
    private void doViewImage() {
  
	    // Runs on the main thread after the slide download. It is judged by the first file name
	    // only; a null first entry becomes ".", which has no jpg extension and ends the activity.
	    if(msaFileList != null && msaFileList.size() > 0) {
			String fileStaff = msaFileList.get(0) != null ? msaFileList.get(0) : ".";
			String szFileExt = FileUtils.getFileExt(fileStaff.toLowerCase());
			if("jpg".equals(szFileExt)) { // image
				viewEduPlanImage(msaFileList);
			} else {
				Toast.makeText(mMainContext, "지원하지 않는 확장자입니다.",Toast.LENGTH_LONG).show();
				finish();
			}
		} else {
			Toast.makeText(mMainContext, "파일을 찾을 수 없습니다.",Toast.LENGTH_LONG).show();
			finish();
		}		
		// The dialog is dismissed even when the activity is finishing.
		if(mProgressDialog != null)
			mProgressDialog.dismiss();
	    
		m_bPageLoding = false;
	}
	
	private void viewEduPlanImage(List<String> imageNameList) {
	    ArrayList<String> imagePath = null;
	    if (imageNameList != null && imageNameList.size() > 0) {
	    	
	    	// The flipper is rebuilt only when the slide to show differs from the one last shown.
	    	// The popup seek bar is zero-based: with 12 images and slide 1 its maximum is 11 and
	    	// its progress is 0.
	    	if (Save_Current_Page != mnImgPageNow - 1) {
	    		
	    		popSubView.setVisibility(View.VISIBLE);
	    		
	    		ImageView[] iv = new ImageView[] {(ImageView) findViewById(R.id.iv_flipper_01),
	    								(ImageView) findViewById(R.id.iv_flipper_02),
	    								(ImageView) findViewById(R.id.iv_flipper_03)};
	    		
	    		// Full paths are the plan root, the unzip folder and each file name.
	    		imagePath = new ArrayList<String>();
		    	String syncFile = mLorralioFolder+"/"+mEduPlanFolder+"/"+mszEduPlanUnzip;
			    
		    	for (int nLoop = 0; nLoop < imageNameList.size(); nLoop++) {
		    		imagePath.add(syncFile+"/"+imageNameList.get(nLoop));
		    	}					    	
		    	// The flipper cycles its images through the three ImageViews passed here.
		    	mFlipper.setImageData(imagePath, iv);
		    	mnImgPageMax = imagePath.size();
		    	mSeekBar_popup.setMax(mnImgPageMax - 1);
		    	mSeekBar_popup.setProgress(mnImgPageNow - 1);
		    	mFlipper.setCurrentImageView(mnImgPageNow - 1);
		    	mtvTimeTotal_popup.setText(""+mnImgPageMax);
		    	mtvTimeRun_popup.setText(""+mnImgPageNow);
		   
		    	// Recording the shown index stops repeated calls from refilling the flipper.
		    	Save_Current_Page = mnImgPageNow - 1;
	    	} 	    	

		} else {
			Toast.makeText(mMainContext, "파일을 찾을 수 없습니다.",Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	/**
	 * Replaces any earlier unzip folder with the archive's contents and returns the jpg file names
	 * in it. The downloaded archive is deleted in the finally block whether unzipping succeeded or
	 * not.
	 */
	public List<String> unzipDownloadFile(String szLocalFile) {
		
		String szDownFilePath = mLorralioFolder+"/"+mEduPlanFolder+"/"+szLocalFile;
		String szUnzipPath = mLorralioFolder+"/"+mEduPlanFolder+"/"+mszEduPlanUnzip;
		
		File fileDownFile = new File(szDownFilePath);
		if(fileDownFile == null || !fileDownFile.exists()) {
			Toast.makeText(mMainContext, "파일을 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
			finish();
		}
		File doUnzipDir = new File(szUnzipPath);
		// The old folder is removed first so no stale images remain next to the new ones.
		if(doUnzipDir.exists()) {
			FileUtils.deleteDir( doUnzipDir);
		} 

		try {
			ZipUtils.unzip(fileDownFile, doUnzipDir, false);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			fileDownFile.delete();
		}
		
		return FileUtils.getFileList(doUnzipDir, "jpg");
	}
	
	 /**
	  * Collects the "start" value of each sync object in order. An object without "start" is
	  * skipped, which shifts the later slides down by one index.
	  */
	 private ArrayList<String> setEduPlanSync() {
		 
		    ArrayList<String> listObject = new ArrayList<String>();
			for (int i = 0; i < mJsonSyncList.size(); i++) {
				JSONObject obj = mJsonSyncList.get(i);
				try {
					listObject.add(obj.getString("start").toString());
				} catch (JSONException e) {
					e.printStackTrace(); 
				}
			}
			return listObject;
		}

	 /**
	  * Converts a start in seconds to milliseconds: "12" becomes 12000. A non-numeric entry throws
	  * NumberFormatException.
	  */
	 private int getEduPlanSync(ArrayList<String> syncList, int nLoop) {
		 int nSync = 0;
		 int nSec = 0;
		 nSec = Integer.parseInt(syncList.get(nLoop));			
		 nSync = (nSec * 1000);
		 return nSync;
	 }
		
    /**
     * Play btn
     * @param v
     */
	public void onPlayClick(View v) {
 	   // The next button is hidden whichever way the state changes.
 	   if (mVideoView.isPlaying()) {
 		   playToPause();
 	   } else {
 		   pauseToPlay();
 	   }
 	   btnRight.setVisibility(View.GONE);
    }
	
	/**
	 * Message 0 runs only while the video is playing. It moves the seek bar, stores mnMesc,
	 * updates both clocks and reposts itself and captionHandler; when paused it simply stops, and
	 * pauseToPlay and doSyncMovie restart it.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (mVideoView == null)
					return;
				if (mVideoView.isPlaying()) {
					int nPos = mVideoView.getCurrentPosition();
					// Setting progress fires sbChangeListener.onProgressChanged, which syncs the
					// slide from the new position.
					mSeekBar.setProgress(nPos);
					mnMesc = nPos;
					int nSec = nPos/1000;
					String szDur = doCnvtTimeString(nSec);
					mtvIndTimeRun.setText(szDur);
		        	mtvTimeRun.setText(szDur);

					mHandler.sendEmptyMessageDelayed(0, 200);
					captionHandler.sendEmptyMessageDelayed(0, 200);

				}
			}
		}
	}; 
	
	// shows the caption for the current playback position
	Handler captionHandler = new Handler() {
		// floorEntry needs NavigableMap, which is available from API 9. The loop keeps
		// rescheduling while bThread and captions exist, even if paused.
		@Override
		@TargetApi(9)
		public void handleMessage(Message msg) {
			if (mVideoView != null && bThread && isExistCaption) {
				if (mVideoView.isPlaying()) {
					int nPos = mVideoView.getCurrentPosition();
					if (captionMetaData != null) {
						// The latest caption starting at or before the position is shown. Before
						// the first caption the next one is used, so with starts at 1000 and 5000
						// ms both 500 and 3000 ms show the 1000 ms caption.
						Map.Entry<Integer, Caption> entry = captionMetaData.captions.floorEntry(nPos);
						if (entry == null) {
							entry = captionMetaData.captions.ceilingEntry(nPos);
						}
						if (entry != null) {
							Caption caption = entry.getValue();
							subtitleTextView.setText(caption.content);
						}
					}
				}
				captionHandler.sendEmptyMessageDelayed(0, 200);
			}
		}
	};
	
	// closes the buffering dialog once playback has started
	Handler mBufferingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Polls every 200 ms until playback is seen, then re-seeks to the current position
			// through doSyncMovie and closes the dialog; clearing isProgress ends the loop.
			if (mProgressDialog != null && mVideoView != null && bThread && isProgress) {
				if (mVideoView.isPlaying() && mProgressDialog != null) {
					doSyncMovie(mVideoView.getCurrentPosition());
					mProgressDialog.dismiss();
					isProgress = false;
				}
				mBufferingHandler.sendEmptyMessageDelayed(0, 200);
			}
		}
	};

	/**
	 * 
	 * @param nTime
	 */
	private void doSyncMovie(int nTime) { 
		// Pause, seek and start in that order so the jump happens on a stopped player. It resets
		// all play state, the button image and the next button, and restarts the seek bar polling,
		// caption polling and the 5 s auto-hide.
		mVideoView.pause();
		mVideoView.seekTo(nTime);		        	
		mVideoView.start();
		bThread = true;
		playStatus = true;
		mHandler.sendEmptyMessageDelayed(0, 200);
		td.resetTransition();
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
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
	 * 
	 * @param nSec
	 * @return
	 */
	private String doCnvtTimeString(int nSec) {
		// Hours appear only when nonzero: 3725 s gives "01:02:05" and 125 s gives "02:05".
		int hh = nSec / 3600;
		int mm = (nSec % 3600)/60;
		int ss = (nSec %3600)%60;
//		초를 시간과 분 초로 변환
		DecimalFormat df = new DecimalFormat("00");
		String szDur = "";
		if(hh>0){
			szDur = df.format(hh) + ":"+ df.format(mm) + ":"+ df.format(ss) ;
		} else{
			szDur = df.format(mm) + ":"+ df.format(ss);
		}
		
		return szDur;
	}
	/**
	 * 
	 * @param view
	 */
    public void onShowWidjet(View view) {
        // Passes this screen's right menu, top, arrow and bottom views to the shared show logic.
        showWidjet(view, rightMenu, top, arrow, bottom);
    }
    /**
     * 
     * @param view
     */
    public void onHideWidjet(View view) {
        // Passes the same four views to the shared hide logic.
        hideWidjet(view, rightMenu, top, arrow, bottom);
    }
    
    public void btnIndicatorCloseClick(View view) {
    	btnIndicatorCloseClick();
    }
    
    public void btnIndicatorOpenClick(View view) {
    	btnIndicatorOpenClick();
    }
        
    public void btnIndicatorCloseClick() {
    }        

    public void btnIndicatorOpenClick() {
    }

    /**
     * call back listener
     */
    private SeekBar.OnSeekBarChangeListener sbChangeListener = new SeekBar.OnSeekBarChangeListener() {
		// Dragging counts as a seek only when the seek bar is not held, or the movie or page is
		// finished. The thumb grows to 1.5 times its size while dragging, so a 40 px thumb becomes
		// 60 px.
		public void onStartTrackingTouch(SeekBar seekBar) {
			aHandler.removeMessages(0);
			if (!bSeekbarHold || bComplete_movie || bIsFinishedPage) {
				bChanged_Seekbar = true;
			} 
			Resources res = getResources();
			
			Bitmap bmpOriginal = ((BitmapDrawable) res.getDrawable(R.drawable.control_icon)).getBitmap();
			
			// enlarge the thumb while dragging
			Bitmap bmpResult = Bitmap.createScaledBitmap(bmpOriginal, (int)(bmpOriginal.getWidth()*1.5), (int)(bmpOriginal.getHeight()*1.5), true);
	
			// Bounds must be set or the new thumb drawable would have no size.
			Drawable d = new BitmapDrawable(res, bmpResult);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			seekBar.setThumb(d);
		}
    	
		public void onStopTrackingTouch(final SeekBar seekBar) {
			// Releasing seeks to the progress, which is a position in ms. A held seek bar releases
			// without moving playback.
			if (!bSeekbarHold || bComplete_movie || bIsFinishedPage) {
				bChanged_Seekbar = false;
				final int nProgress = seekBar.getProgress();
                doSyncMovie(nProgress);
			}
			
			Resources res = getResources();
			
			Bitmap bmpOriginal = ((BitmapDrawable) res.getDrawable(R.drawable.control_icon)).getBitmap();
	
			// Scaling to the original size restores the normal thumb.
			Bitmap bmpResult = Bitmap.createScaledBitmap(bmpOriginal, (int)(bmpOriginal	.getWidth()), (int)(bmpOriginal.getHeight()), true);
									
			Drawable d2 = new BitmapDrawable(res, bmpResult);
			d2.setBounds(0, 0, d2.getIntrinsicWidth(), d2.getIntrinsicHeight());
			seekBar.setThumb(d2);
		}
		public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
			// Fires for user drags and for mHandler's updates alike, so slide sync follows
			// playback too.
			if (bThread) {
				doSyncImage();
			}
		}
	};
	
	
	/**
	 * Sets mnImgPageNow to the slide whose time range contains the current position and moves the
	 * popup seek bar to it when the popup is showing.
	 */
	private void doSyncImage() {
		
		if(mSyncItems == null)
		{  
			return;
		}
		
        // At least two entries are needed, one start plus the end marker.
        if(mSyncItems != null && mSyncItems.size() > 1) {
    		
        	int mnDur = mVideoView.getCurrentPosition(); 
        	int nPos = 0;
        	for(int nLoop = 0; nLoop < mSyncItems.size(); nLoop++) {  
        		int nEdu = Integer.parseInt(mSyncItems.get(nLoop));
        		// A 0 after the first entry is the end marker and counts as 100000 s, so the last
        		// slide runs to the end.
        		if(nEdu == 0 && nLoop != 0) nEdu = 100000;
        		// The first start past the position ends the search and the slide before it is
        		// chosen. With starts 0, 30, 90, 0 and a position of 45000 ms, 90000 is the first
        		// greater, so nPos is 1 and slide 2. If no start is greater, nPos stays 0.
        		if((nEdu * 1000) > mnDur) {
        			nPos = nLoop-1; 
        			break;
        		}
        	}  	
        	// A first start that is already past the position gives -1, clamped to the first
        	// slide.
        	if(nPos < 0) nPos = 0;
        	
        	mnImgPageNow = (nPos + 1);
        	if(popSubView.getVisibility() == View.VISIBLE) {
        		mSeekBar_popup.setProgress(nPos);
        	} 
        }
	}
    
	/**
	 * With the popup open it moves one slide back; otherwise it moves to the previous lesson page.
	 */
	public void onLeftClick () {
    	
		if(popSubView.getVisibility() == View.VISIBLE) {
			goImgPrev();
			
		} else {
			//이전 페이지가 있는지 체크
			int [] cnvt = getEduContPage(-1, mnObjNo, mnPageNo);
	    	
	    	// getEduContPage returns the same object and page when none lies in that direction. In
	    	// preview mode a dialog then ends the lesson, and otherwise nothing happens.
	    	if(mnObjNo == cnvt[0] && mnPageNo == cnvt[1]) {
	    		if(bPreview_Play) {
	    			
	    			String szMsg = b_kodLesson?"학습을 종료합니다.":"학습 미리보기를 종료합니다.";
	    			
	    			new AlertDialog.Builder(this)
		    	  	.setIcon(R.drawable.alert_dialog_icon)
		    		.setTitle("알림")
		    		.setMessage(szMsg)
		    		.setPositiveButton("확인", new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int whichButton) {
		    				if(b_kodLesson)
		    				{
			    				b_kodLesson = false;
			    				b_kodMovieView_end = true;
		    				}
							bPreview_Play = false;
							finish();
		    			}
		    		}).show();
	    			
	    		}
	    	}else {
		    	// Polling stops before leaving this page.
		    	bThread = false;
		    	goEduContView(cnvt[0], cnvt[1]);
	    	}
		}
    }
    
    public void onLeftClick (View view) {
    	
    	// Navigation is refused when getCanGotoPage says no, before any position is saved.
    	if(!getCanGotoPage()) return;
    	
    	// The position is saved before leaving so the page can resume later.
    	close_replay();
    	
    	// The next page opens with its toolbar shown.
    	LorralioActivity.mbToolbarShow = true;
    	
    	onLeftClick();
    }
    
    /**
     * Mirrors onLeftClick: the next slide with the popup open, otherwise the next lesson page or
     * the end dialog in preview mode.
     */
    public void onRightClick () {
    	
		if(popSubView.getVisibility() == View.VISIBLE) {
			goImgNext();
			
		}else {
			//다음 페이지가 있는지 체크
			int [] cnvt = getEduContPage(1, mnObjNo, mnPageNo);
	    	
	    	// The same object and page back means this is the last page.
	    	if(mnObjNo == cnvt[0] && mnPageNo == cnvt[1]) {
	    		if(bPreview_Play) { 
	    			
	    			String szMsg = b_kodLesson?"학습을 완료하였습니다.":"학습 미리보기를 완료하였습니다.";
	    			new AlertDialog.Builder(this)
		    	  	.setIcon(R.drawable.alert_dialog_icon)
		    		.setTitle("알림")
		    		.setMessage(szMsg)
		    		.setPositiveButton("확인", new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int whichButton) {
		    				if(b_kodLesson)
		    				{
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
		    	goEduContView(cnvt[0], cnvt[1]);
	    	}
		}

    }
    
    /**
     * Same order as onLeftClick(View): gate, save the position, show the toolbar, then move.
     */
    public void onRightClick (View view) {
    	
    	if(!getCanGotoPage()) return;
    	
    	close_replay();
    	
    	LorralioActivity.mbToolbarShow = true;
    	
    	onRightClick();
    }
   
    /**
     * Pauses the video and disables the play button while slides are shown; the archive loads only
     * on the first opening.
     */
    public void btnShowPopupClick(View view) {
    	playToPause();
    	btnPlay.setEnabled(false);
    	
    	popSubView.setVisibility(View.VISIBLE);
    	
		if(bShow_Popup == false) {
    		bShow_Popup = true;
    		doProgressLoadEduPlan();
		} 
    }
    
    /**
     * Resumes playback, re-enables the play button and lets the next opening reload the slides.
     */
    public void btnCloseClick(View view) {
    	pauseToPlay();
    	popSubView.setVisibility(View.GONE);
    	btnPlay.setEnabled(true);
    	bShow_Popup = false;
    }
    
    @Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch goes to the gesture detector first, and events it consumes, such as flings
		// and scroll moves, never reach the views.
		if (mGestureDetector.onTouchEvent(event)) {
			return true;
		}else {
			return super.dispatchTouchEvent(event);			
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Clearing these flags ends the caption and buffering loops at their next message.
		bThread = false;
		isProgress  = false;
		 if (mFlipper != null) {
			 // The bitmap is a static field of MyViewFlipper and is recycled here.
			 if (MyViewFlipper.mBitmap != null) {
				 MyViewFlipper.mBitmap.recycle();
				 MyViewFlipper.mBitmap = null;
			 }
			 mFlipper.removeAllViews();
			 mFlipper  = null;	
		 }
		  if (mHandler != null) {
	        mHandler.removeCallbacks(null);
	        }
		  if(captionHandler != null)
		  {
			  captionHandler.removeCallbacks(null);
		  }
	        if (mBufferingHandler != null) {
	        mBufferingHandler.removeCallbacks(null);
		 }
	}
	
	@Override 
	public void onPause() { 
	  // The position is saved before the activity leaves the foreground.
	  close_replay();
	  super.onPause(); 
	}
	  
	@Override
	public void onResume() {
	    super.onResume();
	        
	    if(mVideoView != null) {
	    	// mnMesc is above zero only after mHandler has polled a position, so a first start
	    	// does nothing here. Otherwise the video seeks back now, and onPrepared seeks again if
	    	// the player re-prepares.
	    	if(mnMesc > 0) {
	    		
	    		bResume = true;
	    		
	    		doSyncMovie(mnMesc);
	    		
	    	}
	        
	    }	    
	}
  
	// 재생 위치를 이어보기 DB에 저장
	public void close_replay(){
	  // Saves the current position and duration under the subject-plus-URI key and closes the
	  // database afterwards.
	  close_bool = false;
	  // The database may already be closed by an earlier call, so it is reopened and any error is
	  // ignored.
	  try{
		 replay.open();
		}catch (Exception e) {
		 
		}
	  // As in viewEduPlanMovie, Main.bCheck_Lorralio disables resume storage.
	  if(!Main.bCheck_Lorralio){
		  int now = mVideoView.getCurrentPosition();
		  int all = mVideoView.getDuration();
		  int check = 0;
		  // A position at or past the duration marks the movie complete.
		  if(now >= all) check = 1;
		  if(replay.countEntry_for_movie_replay_url(mszSubjCode + ":" + uri) == 0){
			 replay.insertEntry(mszSubjCode + ":" + uri, ""+all, ""+now, ""+check);
		  } else{
			  Cursor mTestCursor = replay.getEntry_for_movie_replay_url(mszSubjCode + ":" + uri);
			  long get_id = mTestCursor.getLong(mTestCursor.getColumnIndexOrThrow("id"));
			  String tall = mTestCursor.getString(mTestCursor.getColumnIndexOrThrow("movie_replay_time_all"));
			  String tnum = mTestCursor.getString(mTestCursor.getColumnIndexOrThrow("movie_replay_time_num"));
			  String tcheck = mTestCursor.getString(mTestCursor.getColumnIndexOrThrow("movie_replay_complete"));
			  int tnown = Integer.parseInt(tnum);
			  mTestCursor.close();
			  // An existing entry is only moved forward. With 120000 ms stored and a current
			  // position of 90000 ms, nothing is written.
			  if(now > tnown){
		       		replay.updateEntry(get_id, mszSubjCode + ":" + uri, ""+all, ""+now, ""+check);
			    	 }
			  	}
		  }
	  replay.close();
	}
	    
    /**
     * Runs DoProgressResDown to fetch and show the slide images with a progress dialog.
     */
    protected void doProgressLoadEduPlan() { 
    	new DoProgressResDown().execute(); 
    }
    
    protected class DoProgressResDown extends AsyncTask<Void, Void, Void> {
    	protected ProgressDialog progressDialog;
    	/**
    	 * Seconds shown in the progress dialog, counted by connectHandler.
    	 */
    	int nConnectTime = 0;
        
        // shows the elapsed time in the progress dialog
        protected Handler connectHandler = new Handler() {  
        	public void handleMessage(Message msg) { 
        		// After onPostExecute nulls the dialog, the next tick resets the counter and
        		// stops.
        		if (progressDialog == null ) { 
        			nConnectTime = 0;  
        			return;  
        		}  
        		nConnectTime++;  
        		progressDialog.setMessage(mszMsgLoading + " (경과시간 : " + nConnectTime + " 초)");  
        		connectHandler.sendEmptyMessageDelayed(0, 1000);  
        	}  
        };  
        
        @Override
        protected void onPreExecute() {
            // The dialog is created on the main thread before the background work starts and is
            // cancelable by the user.
            progressDialog = new ProgressDialog(EduContView12.this.mMainContext);  
            progressDialog.setCancelable(true);  
            progressDialog.setMessage(mszMsgLoading);  
            progressDialog.show();  
           
            // The first tick comes after one second and the handler then reposts itself each
            // second.
            if (connectHandler != null)  
            	connectHandler.sendEmptyMessageDelayed(0, 1000); 
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressDialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... params) {
        	
        	// Network and unzip work run here, off the main thread.
        	doLoadEduPlan();
        	return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        	// doViewImage touches views, so it runs here on the main thread after loading.
        	doViewImage();
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            
            // connectHandler is nulled so the ticking stops with the task.
            if (connectHandler != null) { 
            	connectHandler.removeCallbacks(null); 
            	connectHandler = null; 
            }
        }
        
    }
	 /**
	  * Hides the menu and pauses before the guide opens.
	  */
	 public void onGuideSub(View view) {
		    onHideWidjet(view);
		    playToPause();
		    onGuide(view);
		  } 
	 
	 /**
	  * Hides the menu and pauses before the download manager opens.
	  */
	 public void onDownloadSub(View view) {
		    onHideWidjet(view);
		    playToPause();
		    onDownload(view);
		  }
		  
	 /**
	  * Pauses playback and animates the button to its play image.
	  */
	 public void playToPause() {
		 playStatus = false;
    	 // Lets the next single tap be consumed instead of toggling the toolbar.
    	 clickPause = true;
		 td.startTransition(200);
		 mVideoView.pause();
		 // Stops the caption and buffering loops; mHandler stops on its own because the video is
		 // no longer playing.
		 bThread = false;
	 }
	  
	 /**
	  * Resumes playback, restarts polling and the 5 s auto-hide.
	  */
	 public void pauseToPlay() {
		 playStatus = true;
		 // After completion the button shows the replay image, so td is reset and set back as the
		 // background instead of being reversed.
		 if(checkFinish) {
			 td.resetTransition();
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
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
         aHandler.removeMessages(0);
         aHandler.sendEmptyMessageDelayed(0, 5000);
     }
	 /**
	  * The video is paused before the base class opens the list.
	  */
	 @Override
	 public void onList(View view) {
		 playToPause();
		 super.onList(view);
	 }
	 /**
	  * The video is paused before the base class opens the question view.
	  */
	 @Override
	 public void onQuestion(View view) {
		 playToPause();
		 super.onQuestion(view);
	 }

	/**
	 * Shows the volume or brightness overlay with value as a percent, fully opaque at once, and
	 * restarts the 700 ms hide timer.
	 */
	private void setCenterText(int value, boolean volume){
		
		mControllinfo.animate().alpha(1.f).setDuration(0);
		mControllinfo.setVisibility(View.VISIBLE);
		 
		if(volume){
			mIVvolume.setVisibility(View.VISIBLE);
			mIVbrightness.setVisibility(View.GONE);
		}
		else{
			mIVvolume.setVisibility(View.GONE);
			mIVbrightness.setVisibility(View.VISIBLE);
		}
		mTVcenter.setText(Integer.toString(value));
		centerHandle.removeMessages(0);
		centerHandle.sendEmptyMessageDelayed(0, 700);
	}

	private void inVisivleCenterView(){
		
		// Fades the overlay out over 500 ms; the view stays VISIBLE with zero alpha until
		// setCenterText resets the alpha.
		mControllinfo.animate().alpha(0.f).setDuration(500).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				super.onAnimationEnd(animator);
			}
		});
	}
	
	/**
	 * Zero-based slide last picked in the popup by drag, fling or tap.
	 */
	int mChangeProgress;
	
	/**
	 * Set when the user picks a slide; the next popup onProgressChanged consumes it and seeks the
	 * video to that slide.
	 */
	public boolean bImgFlingChk = false;
	boolean misChangable = true;
	/**
	 * Number of slide picks made in the last 6 s; while above zero, popup progress stays on
	 * mChangeProgress.
	 */
	int mChangeableCount = 0;
	/**
	 * True while the popup seek bar is being dragged.
	 */
	boolean misTouchSeekBar = false;
	
	/**
	 * The popup seek bar indexes slides from zero. User picks seek the video, and playback-driven
	 * updates move the flipper unless a recent pick is still holding.
	 */
	private SeekBar.OnSeekBarChangeListener sbChangeListener_popup = new SeekBar.OnSeekBarChangeListener() {
		
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The released position becomes the chosen slide and the flipper moves to it right
			// away.
			mChangeProgress = seekBar.getProgress();
			
			bImgFlingChk = true;
			misTouchSeekBar = false;
			
			bChanged_Seekbar = false;
			mFlipper.setCurrentImageView(mChangeProgress);
			
			// Only with sync data does a pick hold the page; the count is lowered again 6 s later.
			if(mSyncItems != null && mSyncItems.size() >0)
			{
				mChangeableCount++;
				mTimerHandler.sendEmptyMessageDelayed(2222, 6000);
			}

			// Shows the page label such as "3 / 12" for 2 s.
			TextView tv = (TextView) findViewById(R.id.tv_seekbar_progress_info);
			tv.setText(String.valueOf(mChangeProgress + 1) + " / " + String.valueOf(mnImgPageMax));
			mSeekbarProgressHandler.sendEmptyMessage(SEEKBAR_PROGRESS_MSG);
			mSeekbarProgressHandler.removeMessages(SEEKBAR_FINISHED_MSG);
			mSeekbarProgressHandler.sendEmptyMessageDelayed(SEEKBAR_FINISHED_MSG, 2000);
		}
		
		// The label is shown while dragging and flings are ignored meanwhile.
		public void onStartTrackingTouch(SeekBar seekBar) {
			misTouchSeekBar= true;
			bChanged_Seekbar = true;
			mSeekbarProgressHandler.sendEmptyMessage(SEEKBAR_PROGRESS_MSG);
			
		}
		
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			// move the movie to the selected page's sync time
			if(bImgFlingChk)
			{
				// The seek applies once per pick. mChangeProgress indexes mSyncItems directly, so
				// slide 3, index 2, with starts 0, 30, 90 seeks to 90000 ms.
				if(mSyncItems != null && mSyncItems.size() >0)
				{
					bImgFlingChk=false;
					mChangeableCount++;

					// bThread is cleared first so onProgressChanged of the main seek bar does not
					// resync the slide in the middle of the seek.
					int nVideoDur = getEduPlanSync(mSyncItems, mChangeProgress);
					bThread = false;
					doSyncMovie(nVideoDur);

					mnImgPageNow = mChangeProgress + 1;
					mtvTimeRun_popup.setText("" + mnImgPageNow);

					TextView tv = (TextView) findViewById(R.id.tv_seekbar_progress_info);
					tv.setText(String.valueOf(mnImgPageNow) + " / " + String.valueOf(mnImgPageMax));
					mSeekbarProgressHandler.sendEmptyMessage(SEEKBAR_PROGRESS_MSG);
					
					mTimerHandler.sendEmptyMessageDelayed(2222, 6000);
				}
			}
			
			// With no pick pending the slide follows progress. Programmatic changes, such as those
			// from doSyncImage, also move the flipper, while user drags wait for the release.
			if(mChangeableCount <= 0)
			{
				mChangeableCount = 0;
			
				// Progress is zero-based, so progress 4 is slide 5.
				mnImgPageNow = progress + 1;
				
				if(!fromUser) {
					mFlipper.setCurrentImageView(seekBar.getProgress());
				}
				mtvTimeRun_popup.setText("" + mnImgPageNow);
				
				TextView tv = (TextView) findViewById(R.id.tv_seekbar_progress_info);
				tv.setText(String.valueOf(mnImgPageNow) + " / " + String.valueOf(mnImgPageMax));
				mSeekbarProgressHandler.sendEmptyMessage(SEEKBAR_PROGRESS_MSG);
			}
			else if(!misTouchSeekBar)
			{
				// keep the page chosen by the user while the movie sync settles
				seekBar.setProgress(mChangeProgress);
				// While a pick is pending, each playback-driven update is set back to the chosen
				// slide.
				mnImgPageNow = mChangeProgress + 1;
				mtvTimeRun_popup.setText("" + mnImgPageNow);
				
				TextView tv = (TextView) findViewById(R.id.tv_seekbar_progress_info);
				tv.setText(String.valueOf(mnImgPageNow) + " / " + String.valueOf(mnImgPageMax));
				mSeekbarProgressHandler.sendEmptyMessage(SEEKBAR_PROGRESS_MSG);
			}
		}
	};

    public void goImgPrev() {
    	// Setting the flag makes the setProgress below seek the video too. The move is skipped at
    	// the first slide or when the target is already shown.
    	bImgFlingChk = true;
    	int nCurPos = mSeekBar_popup.getProgress();
    	
    	if(nCurPos > 0) {  		
    		nCurPos -=1;
    		if(nCurPos != Save_Current_Page) {
    			
    			mChangeProgress = nCurPos;
    			mFlipper.moveFlipper(true, nCurPos);
    			mSeekBar_popup.setProgress(nCurPos);
    			mnImgPageNow = nCurPos + 1;
    			Save_Current_Page =  nCurPos;
    		}    	
    	} 
    }
    
    /**
     * Mirror of goImgPrev, bounded by the last index mnImgPageMax - 1.
     */
    public void goImgNext() {
    	bImgFlingChk = true;
    	int nCurPos = mSeekBar_popup.getProgress();   
    	
    	if(nCurPos < (mnImgPageMax - 1)) { 
    		nCurPos +=1;
    	
    		if(nCurPos != Save_Current_Page) {
    			
    			mChangeProgress = nCurPos;
    			mFlipper.moveFlipper(false, nCurPos);
    			mSeekBar_popup.setProgress(nCurPos);
    			mnImgPageNow = nCurPos + 1;
    			Save_Current_Page =  nCurPos;
    		}
    	} 
    }
    
    /**
     * Hides the volume and brightness overlay; created in onCreate.
     */
    private Handler centerHandle;
    
	/**
	 * Message codes for mSeekbarProgressHandler, distinct from the 2222 used by mTimerHandler.
	 */
	final int SEEKBAR_PROGRESS_MSG = 2223;
	final int SEEKBAR_FINISHED_MSG = 2224;
	
	// Seekbar progress 위치에 글 정보를 출력한다. 
	final Handler mSeekbarProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
				// Places the page label above the popup thumb. Before layout the seek bar has no
				// window position yet, so placement is retried every 100 ms.
				case SEEKBAR_PROGRESS_MSG: {
					findViewById(R.id.tv_seekbar_progress_info).setVisibility(View.VISIBLE);
					int nWidth = mSeekBar_popup.getWidth() - 70;
					int nMax = mSeekBar_popup.getMax();
					int nProgress = mSeekBar_popup.getProgress();
					
					int[] posXY = new int[2];
					mSeekBar_popup.getLocationInWindow(posXY);
					
					if (posXY[0] <= 0) {
						mSeekbarProgressHandler.sendEmptyMessageDelayed(SEEKBAR_PROGRESS_MSG, 100);
					} else {
						// upper
						int nLoc = 0;
						// A zero maximum with a single slide would divide by zero, so the label
						// then stays at the start.
						if (nMax > 0) 
							nLoc = (nWidth * nProgress)/nMax;
						
						TextView tv = (TextView) findViewById(R.id.tv_seekbar_progress_info);
						AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) tv.getLayoutParams();
						
						// nLoc scales progress over the usable width: a seek bar width of 570 with
						// progress 5 of 10 gives (570 - 70) * 5 / 10 = 250, so x = left + 250 - 9.
						params.x = posXY[0] + nLoc + 38 - 47;
						params.y = posXY[1] - 46;
						tv.setLayoutParams(params);
					}
					break;
				}
				// Posted 2000 ms after a release to hide the label.
				case SEEKBAR_FINISHED_MSG: {
					((TextView) findViewById(R.id.tv_seekbar_progress_info)).setVisibility(View.GONE);
					break;
				}
				default:
					break;
			}
			
		}
	};
	
	/**
	 * Closes the right menu, then toggles the toolbar using the top bar's visibility as the state.
	 */
	public void doVisibilityUI() {
		
		if(rightMenu.getVisibility() == View.VISIBLE) 
		{
			rightMenu.setVisibility(View.GONE);
		}
		
		if (top.getVisibility() == View.VISIBLE) {
			doVisibeIndicator();
		} else {
			doVisibeToolbar();
		}
	}

	public void doVisibeIndicator() {
		 // Fades out only bars that are visible, then hides all of them and clears the background
		 // tint.
		 if(top.getVisibility() == View.VISIBLE) {
			 Animation animation = AnimationUtils.loadAnimation(EduContView12.this, R.anim.top_fade_out);
         	 top.startAnimation(animation);
		    }
		 top.setVisibility(View.GONE);
		 
		 arrow.setVisibility(View.GONE);
		 
		 rightMenu.setVisibility(View.GONE);
		 
		 if(bottom.getVisibility() == View.VISIBLE) {
         	 Animation animation = AnimationUtils.loadAnimation(EduContView12.this, R.anim.bottom_fade_out);
         	 bottom.startAnimation(animation);
	     }
		 bottom.setVisibility(View.GONE);
		 
		 // A fully transparent background removes the tint that doVisibeToolbar sets.
		 frameLayout1.setBackgroundColor(Color.parseColor("#00000000"));
	}
	
    /**
     * Fades in the top and bottom bars and arrow, tints the background, and restarts the 5 s
     * auto-hide.
     */
    public void doVisibeToolbar() {
    	
    	Animation animation = AnimationUtils.loadAnimation(EduContView12.this, R.anim.top_fade_in);
     	top.startAnimation(animation);
		top.setVisibility(View.VISIBLE);
		arrow.setVisibility(View.VISIBLE);
		 
		Animation animation2 = AnimationUtils.loadAnimation(EduContView12.this, R.anim.bottom_fade_in);
     	bottom.startAnimation(animation2);
		bottom.setVisibility(View.VISIBLE);
		
		frameLayout1.setBackgroundColor(Color.parseColor("#26000000"));
		
		// The toolbar hides again after 5 s unless playback is paused.
		aHandler.removeMessages(0);
		aHandler.sendEmptyMessageDelayed(0, 5000);
    }
    
    /**
     * Same as doVisibeToolbar but without the auto-hide timer, so the toolbar stays up after the
     * movie completes.
     */
    public void doVisibeToolbarFix() {
    	
    	Animation animation = AnimationUtils.loadAnimation(EduContView12.this, R.anim.top_fade_in);
     	top.startAnimation(animation);
		top.setVisibility(View.VISIBLE);
		arrow.setVisibility(View.VISIBLE);
		 
		Animation animation2 = AnimationUtils.loadAnimation(EduContView12.this, R.anim.bottom_fade_in);
     	bottom.startAnimation(animation2);
		bottom.setVisibility(View.VISIBLE);
		
		frameLayout1.setBackgroundColor(Color.parseColor("#26000000"));
    }
    
    
    /**
     * Toggles the popup's arrow and bottom bars together, using the arrow's visibility as the
     * state.
     */
    public void doVisibeToolbarSub() {
    	if(arrow_popup.getVisibility() == View.VISIBLE) {

			arrow_popup.setVisibility(View.GONE);
            bottom_popup.setVisibility(View.GONE);

		} else {

			arrow_popup.setVisibility(View.VISIBLE);
            bottom_popup.setVisibility(View.VISIBLE);

		}
    }
      
}
