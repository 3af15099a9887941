/*
 * Shows one lesson page as a run of JPEG images, downloaded and unzipped on first use, and lets
 * the user page through them and on to the neighbouring lesson pages. onCreate reads the intent
 * extras and builds the content URLs, then starts DoProgressResDown. Its background step,
 * doLoadEduPlan, fills msaFileList from the local folder or from a fresh download. Its UI step,
 * doViewImage, hands the files to mFlipper and sizes the seek bar. From then on the seek bar
 * progress is the current image index: flings, arrow buttons and drags all move it. aHandler hides
 * the toolbar five seconds after it was last armed.
 */
package com.lorralio.imba;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorralio.imba.common.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EduContView20 extends LorralioActivity {
	
	final String _TAG = "EduContView20";
	
	/**
	 * Full URLs of the main and sub content files, built in onCreate from mszRelativeURL and the
	 * host.
	 */
	String mszMainFile = "";
	String mszSubFile = "";
	String mszSubjCode = "";
	
	
	/**
	 * Object and page numbers from the intent extras, used to ask getEduContPage for the
	 * neighbouring page.
	 */
	int mnObjNo = 1;
	int mnPageNo = 1;
	
	/**
	 * Name of the unzip folder, "<mszSubject>_<mszLesson>_<base name of the main file>". Both
	 * doLoadEduPlan and viewEduPlanImage build paths under it.
	 */
	String mszEduPlanUnzip = "";
	
	/**
	 * Message 0 on this handler hides the toolbar. Every path that arms it removes or re-sends
	 * message 0 with a 5000 ms delay, so the timer restarts instead of stacking.
	 */
	public Handler aHandler; //베너 비활성화 핸들러
	public GestureDetector mGestureDetector;
	
	FrameLayout top,arrow, bottom;
	FrameLayout indicator, indicatorClosed;
	FrameLayout frameLayout1;
	LinearLayout contViewPage;
	ImageButton btnWidjet;
	ImageButton btnViewModeSwap;//HTMLView
	LinearLayout rightMenu; //우측메뉴바
	Animation outAnimationR, outAnimationL, inAnimationR, inAnimationL;
	
	MyViewFlipper mFlipper;
	Context mMainContext;
	
	private TextView mtvPageTotal;
	private TextView mtvPageNow;
	private TextView mtvTimeTotal;
	private TextView mtvTimeRun;
	private TextView mtvIndTimeTotal;
	private TextView mtvIndTimeRun;
	/**
	 * Image file names relative to the unzip folder. Written on the background thread and read on
	 * the UI thread after the task finishes.
	 */
	private List<String> msaFileList;
	
	/**
	 * One-based image counters. The seek bar holds the same position zero-based, so page =
	 * progress + 1.
	 */
	private int mnImgPageMax = 1;
	private int mnImgPageNow = 1;
	
	/**
	 * aHandler only hides the toolbar while this is true.
	 */
	boolean playStatus = true;
	/**
	 * Set by goImgPrev/goImgNext. The next single tap clears it and restarts the hide timer
	 * instead of toggling the toolbar.
	 */
	boolean pnStatus = false;
	
	// Seekbar 관련 설정
	private SeekBar mSeekBar;
	/**
	 * True while the seek bar thumb is being dragged. onFling ignores gestures during a drag.
	 */
	boolean bChanged_Seekbar = false;
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	boolean bDoubleClick = false;

	/**
	 * Both buttons hide the right menu before opening their screen, through onGuideSub and
	 * onDownloadSub.
	 */
	@Override
	public void onClick(View v) {
		int nID = v.getId();
		switch( nID ) {
		case R.id.btn_guide:
			onGuideSub(v);
			break;
		case R.id.btn_downloadMgr:
			onDownloadSub(v);
			break;
		}
	}

	/**
	 * Wires the views and gesture handling, reads the lesson data from the intent, and then starts
	 * the image load. If the JSON cannot be parsed, the activity finishes and the load is never
	 * started.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mMainContext = this;
		findViewById(R.id.btn_guide).setOnClickListener(this);
		findViewById(R.id.btn_downloadMgr).setOnClickListener(this);
		
        //질문하기,위젯
        btnWidjet = (ImageButton)this.findViewById(R.id.btn_widjet);
        // Returning false lets the button still receive its click. The flag tells
        // onSingleTapConfirmed that the tap began on the widget button.
        btnWidjet.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() ==  MotionEvent.ACTION_DOWN){
					touchExceptAreaFlag = true;
				}
				return false;
			}
		});
        // html, img 교체 버튼
        btnViewModeSwap = (ImageButton)findViewById(R.id.btnViewModeSwap);
        btnViewModeSwap.setBackgroundResource(R.drawable.btn_html);
        btnViewModeSwap.setVisibility(View.GONE);
        
        //우측메뉴
        rightMenu = (LinearLayout)findViewById(R.id.rightMenu);
        
        //top
        top = (FrameLayout)findViewById(R.id.top);
        
        //arrow
        arrow = (FrameLayout)findViewById(R.id.arrow);
      
        bottom = (FrameLayout)findViewById(R.id.bottom);
        frameLayout1 = (FrameLayout)findViewById(R.id.frameLayout1);
        
        contViewPage = (LinearLayout)findViewById(R.id.contViewPage);
        contViewPage.setVisibility(View.GONE);
        
        // Lessons flagged b_kodLesson show neither the question button nor the widget button.
        if(b_kodLesson) {
        	ImageButton btnQuestion = (ImageButton)findViewById(R.id.btn_question);
        	ImageButton btnWidget = (ImageButton)findViewById(R.id.btn_widjet);
        	btnQuestion.setVisibility(View.GONE);
        	btnWidget.setVisibility(View.GONE);
        }
        
        // Receives the delayed message 0 and collapses the toolbar into the indicator.
        aHandler = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
        		if(playStatus){
        			doVisibeIndicator();
        		}
        	}
        };
        
        // Starting with the toolbar shown also arms the five-second hide timer through
        // doVisibeToolbar.
        if(mbToolbarShow){
			doVisibeToolbar();
		}else{
			doVisibeIndicator();
		}   
				
        // 페이지 전체, 현재 페이지 번호 표시(영역)
        mtvPageTotal = (TextView)findViewById(R.id.tvPageTotal_new);
        mtvPageNow = (TextView)findViewById(R.id.tvPageNow_new);
               
        // 전체 이미지 수/현재 이미지 번호 표시(영역)
        mtvTimeTotal = (TextView)findViewById(R.id.totalTime);
        mtvTimeRun = (TextView)findViewById(R.id.currentTime);
        
        // 미니바 현재/전체 이미지 번호 표시
        mtvIndTimeTotal = (TextView)findViewById(R.id.tvIndicatorTimeTotal);
        mtvIndTimeRun = (TextView)findViewById(R.id.tvIndicatorTimeRun);
        
        mFlipper = (MyViewFlipper)findViewById(R.id.flipper);
        mFlipper.setFocusable(true);
        mFlipper.setFocusableInTouchMode(true);
        // The flipper gets the full display size in pixels.
        mFlipper.displayWidth = getWindowManager().getDefaultDisplay().getWidth();
        mFlipper.displayHeight = getWindowManager().getDefaultDisplay().getHeight();
        
        //seekbar 추가
        mSeekBar = (SeekBar)findViewById(R.id.seekBar);
        mSeekBar.setOnSeekBarChangeListener(sbChangeListener);
        
        // onFling returns true only when it acted. dispatchTouchEvent then swallows the event.
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){
      	  @Override
      	  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      		  // The swipe must be mostly horizontal: horizontal speed above mnSensorMaxX and
      		  // vertical speed below mnSensorMaxY.
      		  if (Math.abs(velocityX) > mnSensorMaxX 
      				  && Math.abs(velocityY) < mnSensorMaxY){
      			  
	      			  if(!bChanged_Seekbar) {
	      				  // Keeps the toolbar state as it was before the page change.
	      				  mbToolbarShow = top.getVisibility() == View.VISIBLE ? true : false;
	      				  // A negative velocityX is a right-to-left swipe, which moves forward.
	      				  // Past the last image, it goes on to the next lesson page through
	      				  // onRightClick.
	      				  if (velocityX < 0) {
	      					  if ( mnImgPageNow < mnImgPageMax )
	      						  goImgNext();
	      					  else if ( mnImgPageNow == mnImgPageMax ) 
	      						  onRightClick();
	      				  } else {
	      					  if ( mnImgPageNow > 1 )
	      						  goImgPrev();
	      					  else if ( mnImgPageNow == 1)
	      						  onLeftClick();
	      				  }
	      				  return true;
	      			  }
      		  }
      		  return false;
      	  }
      	  // The tap is resolved in order: a tap that began on the widget button keeps the menu
      	  // open, then an open right menu closes, then a tap right after a page move only re-arms
      	  // the timer, and otherwise the toolbar toggles.
      	  @Override
      	  public boolean onSingleTapConfirmed(MotionEvent e) {
      		  Log.i(getLocalClassName(), "onSingleTapConfirmed");
      		  
      		  if(touchExceptAreaFlag){
      			  if(showRightMenu){
      				  touchExceptAreaFlag = false;
      				  aHandler.removeMessages(0);
      			  }
      		  } else {
      			  if(rightMenu.getVisibility() == View.VISIBLE){
      				  onHideWidjet(null);
      				  aHandler.sendEmptyMessageDelayed(0, 5000);
      			  } else {
		      		  if( pnStatus ){
		      			  pnStatus = false;
		      			  aHandler.removeMessages(0);
		     			  aHandler.sendEmptyMessageDelayed(0, 5000);
		      		  }
		      		  else{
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
      	});
        

        
        // A missing bundle leaves jsonString empty. Parsing then throws, and the catch ends
        // onCreate before the load starts.
        Intent it = getIntent();
        String jsonString = "";
        Bundle bundle = it.getExtras();
        if(bundle != null){
        	jsonString = bundle.getString("jsonItem");
        }
        if(bundle != null) {
        	mszSubjCode = bundle.getString("subjCode");
        	mnObjNo = bundle.getInt("objectNo");
        	mnPageNo = bundle.getInt("pageNo");
        	
        	// Element 0 is shown as the total page count and element 1 as the current page.
        	int [] anPageTotalNow = getCurrentPageNo(mnObjNo, mnPageNo);
		   	//페이지 전체, 현재페이지 표시
		   	mtvPageTotal.setText(""+ anPageTotalNow[0]);
		   	mtvPageNow.setText(""+ anPageTotalNow[1]) ;
        }
        else {
        	Toast.makeText(this, "과정정보가 없습니다.", Toast.LENGTH_LONG).show();
        	// finish() does not end onCreate. The setup goes on until the empty jsonString fails to
        	// parse below.
        	finish();
        }
        
        try {
			JSONObject json = new JSONObject(jsonString);
			
			String main = json.getString("mainFile");
			String sub = json.getString("subFile");
			
			if(!mszRelativeURL.contains("http://")) {
				if(bCheck_Cms) {
					mszMainFile = "http://" + LorralioApplication.host_Cms + mszRelativeURL + main;
					mszSubFile = "http://" + LorralioApplication.host_Cms + mszRelativeURL + sub;
				}else {
					mszMainFile = "http://" + LorralioApplication.host + mszRelativeURL + main;
					mszSubFile = "http://" + LorralioApplication.host + mszRelativeURL + sub;
				}
			}else {
				mszMainFile = mszRelativeURL + main;
				mszSubFile = mszRelativeURL + sub;
			}
			
			mtvTitle = (TextView)findViewById(R.id.txtTitle);
			mtvIndiTitle = (TextView)findViewById(R.id.txtIndicatorTitle);
			mtvIndiObject = (TextView)findViewById(R.id.txtIndicatorObject);
			
			// Unless nChecked_App is 1, JsonAsyncTask_ObjectLessonList runs 500 ms later on the
			// main looper.
			if(nChecked_App != 1) {
				Handler hd = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						new JsonAsyncTask_ObjectLessonList().execute();
					}
				};
				hd.sendEmptyMessageDelayed(0, 500);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			finish();
			return;
		}
		
        // Runs only after the JSON parsed. Reached with a null bundle only if the empty string
        // were to parse.
        doProgressLoadEduPlan();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Runs on the background thread of DoProgressResDown. It reuses an existing unzip folder, or
	 * downloads the main file and unzips it there. Either way it leaves the image list in
	 * msaFileList.
	 */
	public void doLoadEduPlan()
	{
		String szUrl = mszMainFile;
		String [] TempStr = szUrl.split("/");
		int nLength = TempStr.length;
		String szReundFileName = TempStr[ nLength - 1 ];
		TempStr = szReundFileName.split("\\.");
		
		mszEduPlanUnzip = TempStr[0];
		if(mszEduPlanUnzip != null)
			mszEduPlanUnzip = mszSubject+ "_" + mszLesson + "_" + mszEduPlanUnzip;
		else
			mszEduPlanUnzip = "";
		
		String szMainUnzipPathFileName = mLorralioFolder + "/" + mEduPlanFolder + "/" + mszEduPlanUnzip;
		
		File file = new File(szMainUnzipPathFileName);
		// An existing folder counts as already unpacked. Only its jpg files are listed and nothing
		// is downloaded.
		if( file.exists() ) {
			msaFileList = FileUtils.getFileList(file, "jpg");
		}
		else {
			//다운로드 후 압축해제 수행
			String [] szMainFile = mszMainFile.split("/");
			String szMainSrc = szMainFile[szMainFile.length-1];
			String szDstMainFile = this.mszSubject + "_" + this.mszLesson + "_" + szMainSrc;
			String szDstMainPathFileName = ((LorralioApplication)getApplication()).mszResDownFolder + "/" + szDstMainFile;
			
			String szFileName = mszMainFile.toString();
			String szDownPath = mLorralioFolder + "/" + mEduPlanFolder;

			// The download goes into the eduplan folder. The file name it returns is the one that
			// is then unzipped into the lesson folder.
			szDstMainFile = FileUtils.fileDownload(szFileName, szDownPath);
			
			msaFileList = FileUtils.unzipDownloadFile(mLorralioFolder + "/" + mEduPlanFolder + "/" + szDstMainFile, mLorralioFolder + "/" + mEduPlanFolder+ "/" + mszEduPlanUnzip, false);
		}
	}
	
	/**
	 * Runs on the UI thread after the load. It needs a non-empty list whose first entry ends in
	 * jpg; otherwise it shows a message and finishes. Only the first entry's extension is checked.
	 */
	private void doViewImage() {
		if( msaFileList != null && msaFileList.size() > 0 ) {
			// A null first entry becomes ".", which has no jpg extension and so takes the
			// unsupported-extension branch.
			String szFirstFile = ( (msaFileList.get(0)!=null)?msaFileList.get(0):"." ).toLowerCase();
			String szExt = FileUtils.getFileExt( szFirstFile );
			if( "jpg".equals(szExt) ) {
				this.viewEduPlanImage( msaFileList );
				
				this.mnImgPageMax = ( msaFileList!=null) ? msaFileList.size() : 0;
				this.mnImgPageNow = 1;
				// The seek bar runs from 0 to count - 1. With 12 images the max is 11, and
				// progress 0 is page 1.
				mSeekBar.setMax(this.mnImgPageMax-1);
				mSeekBar.setProgress(0);
				// With a single image, max and progress are both 0, so a drag stays on page 1.
				// onProgressChanged ignores lists of size 1 or less.
				if(msaFileList.size()==1){
					mSeekBar.setMax(0);
					mSeekBar.setProgress(0);
				}
				this.mtvIndTimeTotal.setText(""+this.mnImgPageMax);
				this.mtvIndTimeRun.setText(""+this.mnImgPageNow);
				this.mtvTimeTotal.setText(""+this.mnImgPageMax);
				this.mtvTimeRun.setText(""+this.mnImgPageNow);
			}
			else {
				Toast.makeText(this.mMainContext, "지원하지 않는 확장자입니다.", Toast.LENGTH_LONG).show();
				finish();
			}
		}
		else {
			Toast.makeText(this.mMainContext, "파일을 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	/**
	 * Routes touches on the three scroll views to the shared gesture detector. Each file name
	 * becomes a full path under the unzip folder, and the paths plus the three image views are
	 * passed to the flipper.
	 */
	private void viewEduPlanImage(List<String> list)
	{
		( (ScrollView)findViewById(R.id.scroll_01) ).setOnTouchListener( new View.OnTouchListener()  {
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});
		( (ScrollView)findViewById(R.id.scroll_02) ).setOnTouchListener( new View.OnTouchListener()  {
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});
		( (ScrollView)findViewById(R.id.scroll_03) ).setOnTouchListener( new View.OnTouchListener()  {
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});
		
		ImageView [] aivTmp = new ImageView[3]; 
		aivTmp[0] = (ImageView)findViewById(R.id.iv_flipper_01);
		aivTmp[1] = (ImageView)findViewById(R.id.iv_flipper_02);
		aivTmp[2] = (ImageView)findViewById(R.id.iv_flipper_03);
		
		List<String> alImgPath = new ArrayList<String>();
		if( list != null && list.size() > 0 ) {
			for( int tmp=0; tmp < list.size() ; tmp++ ) {
				// The path is built the same way doLoadEduPlan builds the unzip target, so both
				// point at the same folder.
				alImgPath.add(this.mLorralioFolder + "/" + this.mEduPlanFolder + "/" + this.mszEduPlanUnzip + "/" + list.get( tmp ));
			}
			this.mnImgPageMax = alImgPath.size();
			mSeekBar.setMax(this.mnImgPageMax-1);
			mFlipper.setImageData( alImgPath, aivTmp);
		}
		else {
			Toast.makeText(this.mMainContext, "파일을 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	/**
	 * The shared helpers receive all four bars, so they can change them together.
	 */
	public void onShowWidjet(View v)
	{
		showWidjet(v,rightMenu,top,arrow,bottom);
	}

	public void onHideWidjet(View v){
		hideWidjet(v,rightMenu,top, arrow,bottom);
	}
	
	public void btnIndicatorCloseClick(View v){
		btnIndicatorCloseClick();
	}
	
	public void btnIndicatorOpenClick(View v){
		btnIndicatorOpenClick();
	}
    
    public void btnIndicatorCloseClick(){
    	
    }
    
    public void btnIndicatorOpenClick(){
    	
    }
    
    /**
     * Toggles between the full toolbar and the indicator, judged by whether the top bar is
     * visible. The right menu is always closed first.
     */
    public void doVisibilityUI() {
    	if(rightMenu.getVisibility() == View.VISIBLE)
    		rightMenu.setVisibility(View.GONE);
    	
    	if(top.getVisibility() == View.VISIBLE){
			doVisibeIndicator();
    	}else{
    		doVisibeToolbar();
    	}
	}
    
    /**
     * The fade-out only runs on bars that are still visible, so an already hidden bar does not
     * flash. The overlay background becomes fully transparent.
     */
    public void doVisibeIndicator(){
    	if(bottom.getVisibility() == View.VISIBLE){
    		Animation bottomOut = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_out);
			bottom.startAnimation(bottomOut);
		}
		bottom.setVisibility(View.GONE);
		
		if(top.getVisibility() == View.VISIBLE){
			Animation topOut = AnimationUtils.loadAnimation(this, R.anim.top_fade_out);
			top.startAnimation(topOut);
		}
		top.setVisibility(View.GONE);
		arrow.setVisibility(View.GONE);
		
		rightMenu.setVisibility(View.GONE);
		frameLayout1.setBackgroundColor(Color.parseColor("#00000000"));  
    }
    
    /**
     * Shows both bars over a translucent dark overlay. It restarts the five-second hide timer.
     */
    public void doVisibeToolbar(){
			Animation topIn = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
			top.startAnimation(topIn);
			top.setVisibility(View.VISIBLE);
			arrow.setVisibility(View.VISIBLE);
			
			Animation bottomIn = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
			bottom.startAnimation(bottomIn);
			bottom.setVisibility(View.VISIBLE);
			
			frameLayout1.setBackgroundColor(Color.parseColor("#26000000"));
			
			aHandler.removeMessages(0);
			aHandler.sendEmptyMessageDelayed(0, 5000);
    }
    
    /**
     * Same as doVisibeToolbar but without arming the timer, so the toolbar stays until hidden some
     * other way.
     */
    public void doVisibeToolbarFix(){
    	Animation topIn = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
		top.startAnimation(topIn);
		top.setVisibility(View.VISIBLE);
		arrow.setVisibility(View.VISIBLE);
		
		Animation bottomIn = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
		bottom.startAnimation(bottomIn);
		bottom.setVisibility(View.VISIBLE);
		
		frameLayout1.setBackgroundColor(Color.parseColor("#26000000"));
    }
    
    /**
     * Moves to the previous lesson page. If getEduContPage returns the current object and page,
     * there is nowhere to go: in preview play this asks to end and then finishes, and otherwise
     * nothing happens.
     */
    public void onLeftClick() {
    	int [] anMoveObjPage = getEduContPage(-1, mnObjNo, mnPageNo);
    	int nMoveObjNo = anMoveObjPage[0];
    	int nMovePageNo = anMoveObjPage[1];
    	
    	if( mnObjNo == nMoveObjNo && mnPageNo == nMovePageNo ) {
    		if(bPreview_Play){
    			String szMessage = "학습 미리보기를 종료합니다.";
        		if( b_kodLesson ) {
        			szMessage = "학습을 종료합니다.";
        		}
        		
    			new AlertDialog.Builder(this)
    			.setIcon(R.drawable.alert_dialog_icon)
    			.setTitle("알림")
    			.setMessage(szMessage)
    			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					if( b_kodLesson ) {
    						// Confirming clears the preview and kod flags before the activity
    						// finishes.
    						b_kodLesson = false;
    						b_kodMovieView_end = true;
    					}
    					bPreview_Play = false;
    					finish();
    				}
    			})
    			.show();
    		}
    	}
    	else {
			goEduContView(nMoveObjNo, nMovePageNo);
    	}
    }
    
    /**
     * The left arrow first steps back through the images and only goes to the previous lesson page
     * from image 1. getCanGotoPage can block both.
     */
    public void onLeftClick(View v){
    	// <--
		boolean bGoPage = getCanGotoPage();
		if(!bGoPage){
			return;
		}
		
		mbToolbarShow = true;
		if ( mnImgPageNow > 1 )
			goImgPrev();
		else if ( mnImgPageNow == 1)
			onLeftClick();
	}
    
	
	/**
	 * Mirror of onLeftClick going forward. An unchanged object and page means the last page, and
	 * in preview play the completion dialog appears.
	 */
	public void onRightClick() {
		
		int [] anMoveObjPage = getEduContPage(1, mnObjNo, mnPageNo);
		
		int nMoveObjNo = anMoveObjPage[0];
		int nMovePageNo = anMoveObjPage[1];
		
		if( mnObjNo == nMoveObjNo && mnPageNo == nMovePageNo ) {
			if(bPreview_Play){
				String szMessage = "학습 미리보기를 완료하였습니다.";
				if( b_kodLesson ) {
					szMessage = "학습을 완료하였습니다.";
				}
					
				new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle("알림")
				.setMessage(szMessage)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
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
		}
		else {
			goEduContView(nMoveObjNo, nMovePageNo);
		}
	}
	
	/**
	 * The right arrow steps forward through the images and goes to the next lesson page only from
	 * the last image.
	 */
	public void onRightClick(View v) {
		// -->
		boolean bGoPage = getCanGotoPage();
		if(!bGoPage){
			return;
		}
		
		mbToolbarShow = true;
		if ( mnImgPageNow < mnImgPageMax )
			goImgNext();
		else if ( mnImgPageNow == mnImgPageMax ) 
			onRightClick();
	}
	
	/**
	 * Every touch reaches the gesture detector before any view. A fling that acted consumes the
	 * whole event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mGestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * The seek bar progress is the current index. setProgress fires onProgressChanged, which
	 * updates the counters and the flipper when there is more than one image.
	 */
	public void goImgPrev() {
		pnStatus = true;
		
		int nProgress = mSeekBar.getProgress();
		if( nProgress > 0 ) {
			nProgress -= 1;
			mFlipper.moveFlipper( true, nProgress );
			mSeekBar.setProgress(nProgress);
		}
	}
	
	/**
	 * The step is allowed only while progress is below count - 1. With 12 images it stops at
	 * progress 11.
	 */
	public void goImgNext() {
		pnStatus = true;
		
		int nProgress = mSeekBar.getProgress();
		if( nProgress < ( this.mnImgPageMax - 1 ) ) {
			nProgress += 1;
			mFlipper.moveFlipper( false, nProgress );
			mSeekBar.setProgress(nProgress);
		}
	}
	
	/**
	 * A drag updates only the numbers while it moves. The image itself is switched when the drag
	 * ends, and programmatic changes switch it at once.
	 */
	private SeekBar.OnSeekBarChangeListener sbChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		// Stops the hide timer, blocks flings and shows the page bubble. The thumb is enlarged 1.5
		// times, so a 40x40 bitmap becomes 60x60.
		@SuppressWarnings("deprecation")
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			aHandler.removeMessages(0);
			bChanged_Seekbar = true;
			mSeekbarProgressHandler.sendEmptyMessage(SEEKBAR_PROGRESS_MSG);
			
			// 드래그 중에는 썸네일을 1.5배로 확대
			Resources res = getResources();
			Bitmap thumbImg = ((BitmapDrawable) res.getDrawable(R.drawable.control_icon)).getBitmap();
			double scaleRate = 1.5;
			thumbImg = Bitmap.createScaledBitmap(thumbImg, (int)(thumbImg.getWidth() * scaleRate ), (int)(thumbImg.getHeight()*scaleRate), true);
			Drawable sizeImg = new BitmapDrawable(res, thumbImg);
			sizeImg.setBounds(0,0, sizeImg.getIntrinsicWidth(), sizeImg.getIntrinsicHeight());
			seekBar.setThumb(sizeImg);
		}
		
		// Commits the dragged position: page = progress + 1, and the flipper jumps there. The
		// bubble hides 2000 ms later, and the toolbar hide timer is armed again.
		@SuppressWarnings("deprecation")
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			bChanged_Seekbar = false;
			mnImgPageNow = seekBar.getProgress()+1;
			mtvTimeRun.setText(""+ mnImgPageNow);
			mtvIndTimeRun.setText(""+ mnImgPageNow);
			
			// 이미지 교체
			mFlipper.setCurrentImageView( seekBar.getProgress() );
			
			TextView tv = (TextView) findViewById(R.id.tv_seekbar_progress_info);
			tv.setText( mnImgPageNow + " / " + mnImgPageMax );	
			mSeekbarProgressHandler.sendEmptyMessage(SEEKBAR_PROGRESS_MSG);
			// Removing the pending hide first makes the 2000 ms count from the last release.
			mSeekbarProgressHandler.removeMessages(SEEKBAR_FINISHED_MSG);
			mSeekbarProgressHandler.sendEmptyMessageDelayed(SEEKBAR_FINISHED_MSG, 2000);
			
			aHandler.sendEmptyMessageDelayed(0, 5000);
			// 썸네일 원래 사이즈로 변경
			Resources res = getResources();
			Bitmap thumbImg = ((BitmapDrawable) res.getDrawable(R.drawable.control_icon)).getBitmap();
			// Scaling to the bitmap's own size returns the thumb to its normal size after the drag
			// enlarged it.
			thumbImg = Bitmap.createScaledBitmap(thumbImg, thumbImg.getWidth(), thumbImg.getHeight(), true);
			Drawable sizeImg = new BitmapDrawable(res, thumbImg);
			sizeImg.setBounds(0,0, sizeImg.getIntrinsicWidth(), sizeImg.getIntrinsicHeight());
			seekBar.setThumb(sizeImg);
		}
		
		// 하단 툴바 페이지 번호 관련 처리
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Lists of one image or fewer are ignored, so the single-image setup in doViewImage
			// never moves anything.
			if( msaFileList != null && msaFileList.size() > 1 ) {
				mnImgPageNow = progress+1;
				mtvTimeRun.setText(""+ mnImgPageNow);
				mtvIndTimeRun.setText(""+ mnImgPageNow);
				
				// 이미지 교체
				if( !fromUser ) {
					// Only programmatic changes, from goImgPrev/goImgNext, move the flipper here.
					// User drags wait for onStopTrackingTouch.
					mFlipper.setCurrentImageView( progress );
					mSeekbarProgressHandler.removeMessages(SEEKBAR_FINISHED_MSG);
					mSeekbarProgressHandler.sendEmptyMessageDelayed(SEEKBAR_FINISHED_MSG, 2000);
				}
				
				TextView tv = (TextView) findViewById(R.id.tv_seekbar_progress_info);
				tv.setText( mnImgPageNow + " / " + mnImgPageMax );
				
				mSeekbarProgressHandler.sendEmptyMessage(SEEKBAR_PROGRESS_MSG);
			}
		}
	};
	
	/**
	 * Starts the download-or-reuse task. The images are shown when it completes.
	 */
	protected void doProgressLoadEduPlan() {
		new DoProgressResDown().execute();
	}
	
	/**
	 * Shows a progress dialog with elapsed seconds while doLoadEduPlan runs off the UI thread,
	 * then shows the images on the UI thread.
	 */
	protected class DoProgressResDown extends AsyncTask<Void, Void, Void>
	{
		protected ProgressDialog progressDialog;
		protected int connectTime = 0;
		/**
		 * Ticks once a second, adding the elapsed seconds to the dialog text. The dialog is
		 * cleared before the handler, so a tick still pending after completion finds it null and
		 * stops.
		 */
		protected Handler progressHandler = new Handler() {
			public void handleMessage(Message msg) {
				if(progressDialog == null){
					connectTime = 0;
					return;
				}
				connectTime++;
				progressDialog.setMessage(mszMsgLoading + " (경과시간 : " + connectTime +" 초)");
				progressHandler.sendEmptyMessageDelayed(0, 1000);
			}
		};
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(mMainContext);
			progressDialog.setCancelable(true);
			progressDialog.setMessage(mszMsgLoading);
			progressDialog.show();
			if(progressHandler != null){
				// The first tick comes one second after the dialog opens.
				progressHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			if(progressDialog != null){
				progressDialog.dismiss();
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Only file work happens here. All view changes wait for onPostExecute.
			doLoadEduPlan();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// onDestroy sets mFlipper to null, so a task that finishes after the activity is gone
			// skips the image setup.
			if( mFlipper != null )
				doViewImage();
			
			if( progressDialog != null ) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if(progressHandler != null){
				progressHandler.removeCallbacks(null);
				progressHandler = null;
			}
			
			m_bPageLoding = false;
		}
	}
	
	/**
	 * Recycles the flipper's bitmap and removes its views. mFlipper becomes null, which the load
	 * task checks.
	 */
	public void onDestroy() {
		super.onDestroy();
		
		if( mFlipper != null ) {
			 if( mFlipper.mBitmap != null) {
				 mFlipper.mBitmap.recycle();
				 mFlipper.mBitmap = null;
			 }
			mFlipper.removeAllViews();
			mFlipper = null;
		}
	}

	public void onGuideSub(View v) {
		onHideWidjet(v);
		onGuide(v);
    }
	
	public void onDownloadSub( View v ) {
		onHideWidjet(v);
		onDownload( v );
	}

	/**
	 * Message codes for mSeekbarProgressHandler: the first places and shows the page bubble, the
	 * second hides it.
	 */
	final int SEEKBAR_PROGRESS_MSG = 2223;
	final int SEEKBAR_FINISHED_MSG = 2224;
	final Handler mSeekbarProgressHandler = new Handler() {
        public void handleMessage(Message msg)
        {
			switch(msg.what) {
			case SEEKBAR_FINISHED_MSG:
				{
					TextView tv = (TextView) findViewById(R.id.tv_seekbar_progress_info);
		            tv.setVisibility(View.GONE);
				}
				break;
			case SEEKBAR_PROGRESS_MSG:
				{
					findViewById(R.id.tv_seekbar_progress_info).setVisibility(View.VISIBLE);
					// 진행 정보 텍스트를 seekbar 썸 위치 위로 이동
					int seekBarWidth = mSeekBar.getWidth() - 70;
		            // The bubble's x follows the thumb: (width - 70) * progress / max, with
		            // integer division. A 570-pixel bar with max 9 at progress 3 gives 500 * 3 / 9
		            // = 166.
		            int seekBarMax = mSeekBar.getMax();
		            int progress = mSeekBar.getProgress();
					int xPos = 0;
					int seekXPos[] = new int[2];
	
			        mSeekBar.getLocationInWindow(seekXPos);
		            
		            // A window x of zero or less is treated as not laid out yet. The same message
		            // is retried every 100 ms until it is positive.
		            if(seekXPos[0] <= 0){
		                mSeekbarProgressHandler.sendEmptyMessageDelayed(SEEKBAR_PROGRESS_MSG, 100);
		                return;
		            }
		            
		            // With max 0, as for a single image, x stays 0 and there is no division by
		            // zero.
		            if(seekBarMax > 0){
		                xPos = seekBarWidth * progress / seekBarMax;
		            }
		            
		            TextView tv = (TextView) findViewById(R.id.tv_seekbar_progress_info);
		            
		            AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams)tv.getLayoutParams();
			    	// Adding 38 and subtracting 47 puts the bubble 9 pixels left of the computed
			    	// thumb x, and 46 pixels above the bar's top.
			    	int nTimeXPos = xPos + seekXPos[0] + 38 - 47;
			    	param.x = nTimeXPos;
			    	param.y = seekXPos[1] - 46;
			    	tv.setLayoutParams(param);
	
				}
				break;
			default:
				break;
			}
        }
	};
}
