/*
 * Shows a lesson page as a series of JPG images in a flipping viewer. onCreate reads the object
 * and page numbers and a JSON item from the intent, then builds the archive URL and the quiz
 * sub-file URL. A background task downloads and unzips the archive, or lists the JPG files already
 * unzipped, and hands full paths to the flipper. The current image is kept one-based in
 * mnImgPageNow and mirrored by the seek bar progress (page = progress + 1). Flings and the arrow
 * buttons move one image at a time; past the first or last image they move to the neighbouring
 * lesson page through getEduContPage and goEduContView.
 */
package com.lorralio.imba;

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

/**
 * Fields such as mszRelativeURL, mbToolbarShow, b_kodLesson, touchExceptAreaFlag and the paging
 * helpers are not declared here, so they are inherited from LorralioActivity or its supertypes.
 */
public class EduContView24 extends LorralioActivity {
	final String _TAG = "EduContView24";
	
	Context mMainContext;
	FrameLayout top;
	FrameLayout bottom;
	FrameLayout arrow;
	LinearLayout rightMenu;
	LinearLayout contViewPage;
	FrameLayout indicator;
	FrameLayout indicatorClosed;
	FrameLayout frameLayout1;
	Animation inAnimationL;
	Animation inAnimationR;
	Animation outAnimationL;
	Animation outAnimationR;
	ImageButton btnWidjet;
	ImageButton btnViewModeSwap;
	
	private TextView mtvPageTotal;
	private TextView mtvPageNow;
	private TextView mtvTimeTotal;
	private TextView mtvTimeRun;
	private TextView mtvIndTimeTotal;
	private TextView mtvIndTimeRun;
	/**
	 * Receives both the display size and the image paths; moveFlipper and setCurrentImageView take
	 * zero-based indexes, matching the seek bar progress.
	 */
	MyViewFlipper mFlipper;
	public GestureDetector mGestureDetector;
	
	String mszMainFile = "";
	String mszSubFile = "";
	String mszSubjCode = "";
	
	/**
	 * Set from the intent extras and compared with getEduContPage results to detect that there is
	 * no neighbouring lesson page.
	 */
	int mnObjNo = 1;
	int mnPageNo = 1;
	
	/**
	 * Folder name subject_lesson_archiveBaseName, written by doLoadEduPlan on the background
	 * thread and read by viewEduPlanImage to build full paths.
	 */
	String mszEduPlanUnzip = "";
	/**
	 * Entries are treated as names relative to the unzip folder, since viewEduPlanImage prefixes
	 * that folder to each.
	 */
	private List<String> msaFileList;
	/**
	 * The image count and the one-based current image; the seek bar always runs from 0 to
	 * mnImgPageMax - 1.
	 */
	private int mnImgPageMax = 1;
	private int mnImgPageNow = 1;
	private SeekBar mSeekBar;
	public Handler aHandler;
	/**
	 * Gates aHandler's auto-hide; nothing in this class changes it from true.
	 */
	boolean playStatus = true;
	/**
	 * Set by goImgPrev and goImgNext so the next confirmed single tap only restarts the 5-second
	 * hide timer instead of toggling the bars.
	 */
	boolean pnStatus = false;
	/**
	 * True while the seek bar thumb is dragged, so onFling ignores swipes made during the drag.
	 */
	boolean bChanged_Seekbar = false;
	boolean bDoubleClick = false;
	
	
	/**
	 * Handles the two buttons registered as listeners in onCreate; both handlers close the side
	 * menu before acting.
	 */
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.btn_guide	:	onGuideSub(v);		break;
		case R.id.btn_downloadMgr	:	onDownloadSub(v);	break;
		}
	}		
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		mMainContext = this;
		
        View btnCtrl = findViewById(R.id.btn_guide);
        btnCtrl.setOnClickListener(this);
        btnCtrl = findViewById(R.id.btn_downloadMgr);
        btnCtrl.setOnClickListener(this);
		
        btnWidjet = (ImageButton)findViewById(R.id.btn_widjet);
		// Returning false lets the button still get its click; the flag tells the next confirmed
		// single tap that it came from this button, so the tap does not toggle the bars.
		btnWidjet.setOnTouchListener(
			new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						touchExceptAreaFlag = true;
					}
					return false;
				}
			}
		);
		btnViewModeSwap = (ImageButton)findViewById(R.id.btnViewModeSwap);
		btnViewModeSwap.setBackgroundResource(R.drawable.btn_html);

		rightMenu = (LinearLayout) findViewById(R.id.rightMenu);
		top = (FrameLayout)findViewById(R.id.top);
		arrow = (FrameLayout)findViewById(R.id.arrow);
		bottom = (FrameLayout)findViewById(R.id.bottom);
		frameLayout1 = (FrameLayout)findViewById(R.id.frameLayout1);

		contViewPage = (LinearLayout)findViewById(R.id.contViewPage);
		contViewPage.setVisibility(View.GONE);
		// For this lesson type, the question and widget buttons are hidden.
		if(b_kodLesson){
			ImageButton btnQuestion = (ImageButton) findViewById(R.id.btn_question);
			ImageButton btnWidjet = (ImageButton)findViewById(R.id.btn_widjet);
			btnQuestion.setVisibility(View.GONE);
			btnWidjet.setVisibility(View.GONE);
		}
	
		
		
		// Message 0, posted with a 5000 ms delay, hides the toolbar. Code that shows the toolbar
		// removes pending 0 messages first, which restarts the countdown. This handler must exist
		// before the next step, because doVisibeToolbar posts to it.
		aHandler = new Handler(){
			public void handleMessage(Message msg){
				if(playStatus){
					doVisibeIndicator();
				}
			} 
		};
		// mbToolbarShow is set to true or to the toolbar's visibility by the paging code below
		// before it moves to another lesson page, so the bar state carries over.
		if(mbToolbarShow == true)
		{
			this.doVisibeToolbar();	
		}
		else
		{			
			this.doVisibeIndicator();	
		}
		
		mtvPageTotal = (TextView)findViewById(R.id.tvPageTotal);
		mtvPageNow = (TextView)findViewById(R.id.tvPageNow);
		mtvTimeTotal = (TextView)findViewById(R.id.totalTime);
		mtvTimeRun = (TextView)findViewById(R.id.currentTime);	
		
		mtvIndTimeTotal = (TextView)findViewById(R.id.tvIndicatorTimeTotal);
		mtvIndTimeRun = (TextView)findViewById(R.id.tvIndicatorTimeRun);	
		
		mFlipper = (MyViewFlipper) findViewById(R.id.flipper);
		mFlipper.setFocusable(true);
		mFlipper.setFocusableInTouchMode(true);
		
		mFlipper.displayWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		mFlipper.displayHeight = this.getWindowManager().getDefaultDisplay().getHeight();		
		
		mSeekBar = (SeekBar) findViewById(R.id.seekBar);
		mSeekBar.setOnSeekBarChangeListener(sbChangeListener);		
		
		// Left and right padding come from two dimension resources, so the thumb can reach both
		// ends of the track.
		int nPadeLeft = this.getResources().getDimensionPixelOffset(R.dimen.seekbar);
		int nPadRight = this.getResources().getDimensionPixelOffset(R.dimen.seekbar2);			
		mSeekBar.setPadding(nPadeLeft, 0, nPadRight, 0);		
		
		// The detector is fed by dispatchTouchEvent and by the three scroll views; fling returns
		// true when it acts, which consumes the event.
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
	        @Override
	        public boolean onDoubleTap(MotionEvent e) {
	            return super.onDoubleTap(e);
	        }
	
	        @Override
	        public boolean onSingleTapConfirmed(MotionEvent e_up) {
				// A tap that began on the widget button only clears the flag and cancels the
				// auto-hide while showRightMenu is set; otherwise the flag stays set and the tap
				// does nothing.
				if (touchExceptAreaFlag){
					if(showRightMenu) {
						touchExceptAreaFlag = false;
						aHandler.removeMessages(0);
					}
				}	
				else {
					// An open side menu takes priority: the tap closes it and restarts the hide
					// timer. After an image step the tap is spent resetting pnStatus, and only
					// otherwise are the bars toggled.
					if(rightMenu.getVisibility() == View.VISIBLE){
						onHideWidjet(null);
						aHandler.sendEmptyMessageDelayed(0,5000);
					}else{
						if(pnStatus == true)
						{
							pnStatus=false;
							aHandler.removeMessages(0);
							aHandler.sendEmptyMessageDelayed(0,5000);
						}else{
							EduContView24.this.doVisibilityUI();
						}
					}
				}
				
				return super.onSingleTapConfirmed(e_up);
	        }
	        
	        @Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
	        	
				// The swipe counts only if it is fast enough horizontally and slow enough
				// vertically, using inherited thresholds, and no seek bar drag is in progress.
				if(Math.abs(velocityX) > LorralioActivity.mnSensorMaxX 
					&& Math.abs(velocityY) < LorralioActivity.mnSensorMaxY
					&& bChanged_Seekbar == false)
				{
					mbToolbarShow = (top.getVisibility() == View.VISIBLE) ? true : false;
					
					//좌로 이동 (다음페이지)
					if(velocityX < 0)
					{
						if(mnImgPageNow < mnImgPageMax)
						{
							goImgNext();
						}
						else if(mnImgPageNow == mnImgPageMax)
						{
							onRightClick();
						}
					}
					//우로 이동 (이전페이지)
					else
					{
						if(mnImgPageNow > 1)
						{
							goImgPrev();
						}
						else if(mnImgPageNow == 1)
						{
							onLeftClick();
						}
					}		
	
					return true;
				}
				return false;
			}
		});
			
		// When there are no extras, finish() only schedules closing, so the rest of onCreate still
		// runs.
		Bundle extras = getIntent().getExtras();
		String jsonItem = "";
		if( extras == null ) jsonItem = "";
		else{
			jsonItem = extras.getString("jsonItem");
		}        
		if(extras!=null)
		{
			mszSubjCode = extras.getString("subjCode");
			mnObjNo = extras.getInt("objectNo");
			mnPageNo = extras.getInt("pageNo");	
			
			// Element 0 fills the total-page label and element 1 fills the current-page label.
			int[] nIndRes = getCurrentPageNo(mnObjNo, mnPageNo);
			mtvPageTotal.setText(""+nIndRes[0]);
			mtvPageNow.setText(""+nIndRes[1]);
		}
		else
		{
			Toast.makeText(this, "과정정보가 없습니다.", Toast.LENGTH_LONG).show();
			finish();
		}
		
		try 
		{
			JSONObject jsonobject = new JSONObject(jsonItem);
			String mainFile= jsonobject.getString("mainFile");

			if(!this.mszRelativeURL.contains("http://"))
			{
				if(bCheck_Cms){	
					mszMainFile = "http://" + LorralioApplication.host_Cms +  this.mszRelativeURL + mainFile;
				}
				else {
					mszMainFile = "http://" + LorralioApplication.host + this.mszRelativeURL + mainFile;
				}
			}
			else
			{
				mszMainFile = this.mszRelativeURL+mainFile;
			}
		
			String subFile= jsonobject.getString("subFile");
			// When nChecked_App is 0, the object and page are appended as query parameters; for
			// object 3, page 2 this is "&p_oid=3&p_page=2". A value of 1 uses the SDS quiz base
			// without parameters, and any other value leaves mszSubFile empty.
			if(nChecked_App==0){
			String mszPara = "&p_oid="+mnObjNo+"&p_page="+mnPageNo;
					mszSubFile = mszQuizURL+this.mszRelativeURL+ subFile + mszPara;
					}else if(nChecked_App==1){
			mszSubFile = mszQuizURLSDS+this.mszRelativeURL+subFile;
			
				
			 }
			
			mtvTitle = (TextView) findViewById(R.id.txtTitle);
			mtvIndiTitle = (TextView) findViewById(R.id.txtIndicatorTitle);
			mtvIndiObject = (TextView) findViewById(R.id.txtIndicatorObject);
			
			// The lesson list is fetched after a 500 ms delay, except when nChecked_App is 1.
			if(nChecked_App!=1){
			Handler itemHandler = new Handler(){
		        public void handleMessage(Message msg){
		        	new JsonAsyncTask_ObjectLessonList().execute();
		        }
			};
			itemHandler.sendEmptyMessageDelayed(0,500);
			}
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			finish();
			return;
		}
		
		doProgressLoadEduPlan();
	}
	
	/**
	 * Runs on the AsyncTask's background thread and touches no views. For the URL
	 * ".../lesson01.zip" with subject S and lesson L, the folder is "S_L_lesson01". Splitting on
	 * dots keeps only the part before the first dot, so "a.b.zip" yields "a".
	 */
	public void doLoadEduPlan()
	{
		String[] saTemp = null;
		String mszFileFull = mszMainFile;
		saTemp = mszFileFull.split("/");		
		String mszFile = (saTemp != null) ? saTemp[saTemp.length-1] : "";
		saTemp = mszFile.split("\\.");
		mszEduPlanUnzip = (saTemp != null) ? mszSubject + "_" + mszLesson + "_" + saTemp[0] : "";
		
		String mszFileUnzipFolder = mLorralioFolder + "/" + mEduPlanFolder + "/" + mszEduPlanUnzip;
		File file = new File(mszFileUnzipFolder);
		//01. 다운안받은 경우 다운받고 압축해제하고 파일리스트 읽기.
		if(!file.exists()){
	 		saTemp = mszMainFile.split("/");
	 		mszFile = (saTemp != null) ? saTemp[saTemp.length-1] : "";			 		
	 		String mszFile2 = mszSubject + "_" + mszLesson + "_" + mszFile;
			String mszDownFullPath = ((LorralioApplication) getApplication()).mszResDownFolder + "/" + mszFile2;
	 		mszFile = FileUtils.fileDownload(mszMainFile, mLorralioFolder + "/" + mEduPlanFolder);
					
			String mszDownLocation = mLorralioFolder + "/" + mEduPlanFolder + "/" + mszFile;		
			String mszUnzipFolder = mLorralioFolder + "/" + mEduPlanFolder + "/" + mszEduPlanUnzip;
			msaFileList = FileUtils.unzipDownloadFile(mszDownLocation, mszUnzipFolder, false);				
		}
		//02. 다운받은 경우 바로 파일리스트 읽기.		
		else{
			msaFileList = FileUtils.getFileList(new File(mszFileUnzipFolder), "jpg");
		}
	}

	/**
	 * Called on the UI thread from onPostExecute. Only the first entry's lower-cased extension is
	 * checked. An empty list, a null list or a non-JPG first entry shows a toast and finishes the
	 * activity.
	 */
	private void doViewImage() 
	{
		if(msaFileList != null && msaFileList.size() > 0)
		{
			//확장자 유효성 체크 (첫 파일이 jpg인지 확인)
			String mszFileEXT = null;
			String mszCheckEXTOrg = "jpg";
			// A null first entry becomes "." so getFileExt still receives a string.
			String mszFileTar = (msaFileList.get(0) != null) ? msaFileList.get(0) : ".";
			mszFileEXT = FileUtils.getFileExt(mszFileTar.toLowerCase());
			if(mszCheckEXTOrg.equals(mszFileEXT))
			{
				this.viewEduPlanImage(msaFileList);
				mnImgPageMax = (msaFileList != null) ? msaFileList.size() : 0;
				mnImgPageNow = 1;
				// With 12 files the seek bar range is 0..11 and the page is 1. The single-file
				// branch repeats max 0 and progress 0, which the general case already gives for a
				// size of 1.
				mSeekBar.setMax(mnImgPageMax-1);
				mSeekBar.setProgress(0);					
				if(msaFileList.size() == 1)
				{
					mSeekBar.setMax(0);
					mSeekBar.setProgress(0);
				}
				
				mtvIndTimeTotal.setText(""+mnImgPageMax);
				mtvIndTimeRun.setText(""+mnImgPageNow);
				mtvTimeTotal.setText(""+mnImgPageMax);
				mtvTimeRun.setText(""+mnImgPageNow);
			}
			else
			{
				String mszFileReadEx = "지원하지 않는 확장자입니다.";
				Toast toast = Toast.makeText(mMainContext, mszFileReadEx, Toast.LENGTH_LONG);
				toast.show();
				
				finish();
			}				
		}
		else
		{
			String mszFileReadEx = "파일을 찾을 수 없습니다.";
			Toast toast = Toast.makeText(mMainContext, mszFileReadEx, Toast.LENGTH_LONG);
			toast.show();
			
			finish();
		}
	}
	
	/**
	 * Routes touches on the three page scroll views into the gesture detector, so swipes over
	 * scrolled content still flip images. It then passes three ImageViews and the full path of
	 * every file to the flipper.
	 */
	private void viewEduPlanImage(List<String> mList1) 
	{
        ((ScrollView) findViewById(R.id.scroll_01)).setOnTouchListener
        	(
        			new android.view.View.OnTouchListener() 
        			{
			            public boolean onTouch(View view, MotionEvent event) 
			            {
			                return mGestureDetector.onTouchEvent(event);
			            }
        			}
        	);
        ((ScrollView) findViewById(R.id.scroll_02)).setOnTouchListener
    	(
    			new android.view.View.OnTouchListener() 
    			{
		            public boolean onTouch(View view, MotionEvent event) 
		            {
		                return mGestureDetector.onTouchEvent(event);
		            }
    			}
    	);
        ((ScrollView) findViewById(R.id.scroll_03)).setOnTouchListener
    	(
    			new android.view.View.OnTouchListener() 
    			{
		            public boolean onTouch(View view, MotionEvent event) 
		            {
		                return mGestureDetector.onTouchEvent(event);
		            }
    			}
    	);
      
        ImageView[] imgArray1 = new ImageView[3];
        imgArray1[0] = (ImageView) findViewById(R.id.iv_flipper_01);
        imgArray1[1] = (ImageView) findViewById(R.id.iv_flipper_02);
        imgArray1[2] = (ImageView) findViewById(R.id.iv_flipper_03);
        
        List<String> msaFileList2 = new ArrayList<String>();
        
        if(mList1 != null && mList1.size()>0) 
        {
        	String mszFilePath = mLorralioFolder + "/" + mEduPlanFolder + "/" + mszEduPlanUnzip;        	
        	for(int i=0; i < mList1.size(); i++)
        	{
        		msaFileList2.add(mszFilePath + "/" + mList1.get(i));	
        	}
        	
			mnImgPageMax = msaFileList2.size();
    		mSeekBar.setMax(mnImgPageMax - 1);
        	mFlipper.setImageData(msaFileList2, imgArray1);
        }
        else 
        {	        	
        	String mszFileReadEx = "파일을 찾을 수 없습니다.";
			Toast toast = Toast.makeText(mMainContext, mszFileReadEx, Toast.LENGTH_LONG);
			toast.show();
			
			finish();
        }	        
    }

    
    /**
     * Both helpers pass the same four panels to inherited show and hide routines.
     */
    public void onShowWidjet(View v){
    	showWidjet(v, rightMenu, top, arrow, bottom);
    }
    
    public void onHideWidjet(View v){
    	hideWidjet(v, rightMenu, top, arrow, bottom);
    }
	
	/**
	 * Closes the side menu first, then swaps between the toolbar and the bare indicator state
	 * depending on whether the top bar is showing.
	 */
	public void doVisibilityUI(){
		if(rightMenu.getVisibility() == View.VISIBLE){
    		rightMenu.setVisibility(View.GONE);
		}
	
		if(top.getVisibility() == View.VISIBLE){
			this.doVisibeIndicator();
		}else{
			this.doVisibeToolbar();
		}
	}
	
	public void btnIndicatorCloseClick(){
		
	}
	
	public void btnIndicatorOpenClick(){
		
	}

	/**
	 * A fade-out runs only for a panel that was visible, then every panel is hidden and the
	 * backdrop is cleared to fully transparent.
	 */
	public void doVisibeIndicator(){
		if(bottom.getVisibility() == View.VISIBLE){

			Animation ani = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_out);
			bottom.startAnimation(ani);
		}
		bottom.setVisibility(View.GONE);

		if(top.getVisibility() == View.VISIBLE){
			Animation ani = AnimationUtils.loadAnimation(this, R.anim.top_fade_out);
			top.startAnimation(ani);
		}
		top.setVisibility(View.GONE);
		arrow.setVisibility(View.GONE);
		rightMenu.setVisibility(View.GONE);
		frameLayout1.setBackgroundColor(Color.parseColor("#00000000"));
	}

	/**
	 * Always animates both bars in, dims the backdrop with partly transparent black, and restarts
	 * the 5-second auto-hide.
	 */
	public void doVisibeToolbar(){
		Animation ani = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
		top.startAnimation(ani);
		top.setVisibility(View.VISIBLE);
		arrow.setVisibility(View.VISIBLE);

		ani = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
		bottom.startAnimation(ani);
		bottom.setVisibility(View.VISIBLE);

		frameLayout1.setBackgroundColor(Color.parseColor("#26000000"));	
		aHandler.removeMessages(0);
		aHandler.sendEmptyMessageDelayed(0,5000);
		
	}

	/**
	 * Same visible state as doVisibeToolbar but with no animation and no auto-hide timer, so the
	 * bars stay until something else hides them.
	 */
	public void doVisibeToolbarFix(){
		top.setVisibility(View.VISIBLE);
		arrow.setVisibility(View.VISIBLE);
		bottom.setVisibility(View.VISIBLE);
		frameLayout1.setBackgroundColor(Color.parseColor("#26000000"));	
	}
	
	/**
	 * getEduContPage(-1, ...) returns the previous object and page. If it returns the current
	 * pair, there is no previous page, and a dialog appears only in preview-play mode; otherwise
	 * nothing happens. Confirming clears the lesson flags and closes the activity.
	 */
	public void onLeftClick() 
	{
		int[] nIndRslt = getEduContPage(-1, mnObjNo, mnPageNo);   // 이전페이지 처리
		
		int mnObjNo_Next = nIndRslt[0];
		int mnPageNo_Next = nIndRslt[1];	
		
		if(mnObjNo == mnObjNo_Next && mnPageNo == mnPageNo_Next)
		{
			if(LorralioActivity.bPreview_Play)
			{
				String mszFileReadEx = (b_kodLesson) ? "학습을 종료합니다." : "학습 미리보기를 종료합니다.";
				
				new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle("알림")
				.setMessage(mszFileReadEx)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						if(b_kodLesson){
							b_kodLesson = false;
							b_kodMovieView_end = true;
						}
						LorralioActivity.bPreview_Play = false;
						finish();
					}
				}).show();
			}
		}
		else
		{
			goEduContView(mnObjNo_Next, mnPageNo_Next);
		}
	}
	
	/**
	 * Refused while getCanGotoPage is false. It steps back one image within the lesson and only at
	 * the first image moves to the previous lesson page, keeping the toolbar shown there.
	 */
	public void onLeftClick(View v) 
	{
		if(!getCanGotoPage()) return;
		
		mbToolbarShow = true;
		if(mnImgPageNow > 1)
		{
			goImgPrev();
		}
		else if(mnImgPageNow == 1)
		{
			onLeftClick();
		}
	}

	/**
	 * Mirrors onLeftClick with direction +1; the same-pair result marks the end of the course,
	 * which ends the preview after confirmation.
	 */
	public void onRightClick() 
	{
		int[] nIndRslt = getEduContPage(1, mnObjNo, mnPageNo);	// 다음페이지 처리
		int mnObjNo_Next = nIndRslt[0];
		int mnPageNo_Next = nIndRslt[1];	
		
		if(mnObjNo == mnObjNo_Next && mnPageNo == mnPageNo_Next)
		{
			if(LorralioActivity.bPreview_Play)
			{
				String mszFileReadEx = (b_kodLesson) ? "학습을 완료하였습니다." : "학습 미리보기를 완료하였습니다.";
				new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle("알림")
				.setMessage(mszFileReadEx)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) {
						if(b_kodLesson){
							b_kodLesson = false;
							b_kodMovieView_end = true;
						}

						LorralioActivity.bPreview_Play = false;
						finish();
					}
				}).show();
			}
		}
		else
		{
			goEduContView(mnObjNo_Next, mnPageNo_Next);
		}
	}
	
	/**
	 * Steps forward one image and only at the last image moves to the next lesson page.
	 */
	public void onRightClick(View v) 
	{
		if(!getCanGotoPage()) return;
		
		mbToolbarShow = true;
		if(mnImgPageNow < mnImgPageMax)
		{
			goImgNext();
		}
		else if(mnImgPageNow == mnImgPageMax)
		{
			onRightClick();
		}
	}	
    
	protected void doProgressLoadEduPlan() 
    {
    	new DoProgressResDown().execute();
    }
    
    /** 교육자료를 백그라운드에서 내려받고 압축 해제하는 동안 진행 다이얼로그를 표시한다. */
    protected class DoProgressResDown extends AsyncTask<Void, Void, Void> 
    {
	    protected ProgressDialog progressDialog;
	    protected int connectTime = 0;
	    /**
	     * Ticks once a second while the dialog exists, appending the elapsed seconds to the
	     * loading message; after three ticks it shows 3. Each tick schedules the next.
	     */
	    protected Handler progressHandler = new Handler() 
	    {
	    	public void handleMessage(Message msg) 
	    	{
	    		if(progressDialog == null)
	    		{
	    			connectTime = 0;
	    		}
	    		else
	    		{
	    			connectTime++;
	    			
	    			StringBuffer sb = new StringBuffer();
	    			sb.append(mszMsgLoading);
	    			sb.append(" (경과시간 : ");
	    			sb.append(connectTime); 
	    			sb.append(" 초)");
	                
	    			progressDialog.setMessage(sb.toString());
	    			progressHandler.sendEmptyMessageDelayed(0, 1000);    		
				}
	        }
	    };
	
	    @Override
	    protected void onPreExecute() 
	    { 
	    	// The dialog is cancelable, so it can be dismissed while the download continues in the
	    	// background.
	    	progressDialog = new ProgressDialog(mMainContext);
	    	progressDialog.setCancelable(true);        		    	  
	    	progressDialog.setMessage(mszMsgLoading);
	    	progressDialog.show();    		    	  
	    	
	    	if(progressHandler != null)
	    	{
	    		progressHandler.sendEmptyMessageDelayed(0, 1000);
	    	}    		           
	    }
	
	    @Override
	    protected void onCancelled() 
	    {
	    	super.onCancelled();
	    	progressDialog.dismiss();
	    }
	    
	    @Override
		protected Void doInBackground(Void... arg0) 	  
	    {    		
	    	doLoadEduPlan();    		  
	    	return null;
	    }
	
	    /**
	     * The image viewer is built only if the flipper still exists, since onDestroy nulls it.
	     * Setting progressDialog to null also stops the ticker: the next pending tick sees null,
	     * resets the count and does not reschedule.
	     */
	    @Override
	    protected void onPostExecute(Void v) 
	    { 
	    	if (mFlipper != null)
	    	{
	    		doViewImage();
	    	}
	    	    		   
	    	if (progressDialog != null)
	    	{
	    		if (mFlipper != null)
	    		{
	    			progressDialog.dismiss();
	    		}
	    		progressDialog= null;
	    	}
	    	if (progressHandler != null)
	    	{
	    		progressHandler.removeCallbacks(null);
	    		progressHandler= null;
	    	}
	    	// Clears the inherited page-loading flag once the images are in place.
	    	m_bPageLoding = false;
	    }
    }
    
    /**
     * Every touch passes through the gesture detector first; when it consumes one, such as an
     * accepted fling, child views never receive that event.
     */
    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
    	if(mGestureDetector.onTouchEvent(ev)) 
    	{
            return true;
        }
    	return super.dispatchTouchEvent(ev);
	}

	/**
	 * The seek bar progress is the source of truth for the index. setProgress fires
	 * onProgressChanged with fromUser false, which updates mnImgPageNow and the flipper; progress
	 * 4 becomes 3, which is page 4. At progress 0 only pnStatus changes.
	 */
	public void goImgPrev()
	{
		int progress = 0;
		pnStatus = true;
		progress = mSeekBar.getProgress();
		if(progress > 0)
		{
			progress -= 1;	
			mFlipper.moveFlipper(true,progress);
			
			mSeekBar.setProgress(progress);
		}
	}

	/**
	 * Bounded by mnImgPageMax - 1; with 12 images, progress 11 does not advance.
	 */
	public void goImgNext()
	{
		int progress = 0;
		pnStatus = true;
		progress = mSeekBar.getProgress();
    	
    	if(progress < mnImgPageMax-1)
    	{
			progress += 1;
			mFlipper.moveFlipper(false,progress);
			mSeekBar.setProgress(progress);
    	}
	}	

    /**
     * Opens the popup screen with the quiz sub-file URL and subject code built in onCreate.
     */
    public void btnShowPopupClick(View v)
    {
    	Intent intent= new Intent(this, EduPopView4.class);
		intent.putExtra("url", mszSubFile);	//서브 파일
		intent.putExtra("subjCode", mszSubjCode);
		startActivity(intent);
    }
    
    private SeekBar.OnSeekBarChangeListener sbChangeListener =new SeekBar.OnSeekBarChangeListener() 
    {
		// Stops the auto-hide, blocks flings and shows the page bubble, then enlarges the thumb
		// icon 1.5 times; a 40 px icon becomes 60 px, truncated to int.
		public void onStartTrackingTouch(SeekBar seekBar) 
		{
			aHandler.removeMessages(0);
			bChanged_Seekbar = true;
			mSeekbarProgressHandler.sendEmptyMessage(SEEKBAR_PROGRESS_MSG);
			
			Resources mrsc = getResources();
			Bitmap scrBmp = ((BitmapDrawable) mrsc.getDrawable(R.drawable.control_icon)).getBitmap();

			int scaledWidth = (int) (((double) scrBmp.getWidth()) * 1.5);
			int scaledHeight = (int) (((double) scrBmp.getHeight()) * 1.5);
			Bitmap dstBmp = Bitmap.createScaledBitmap(scrBmp, scaledWidth, scaledHeight, true);
			Drawable draw = new BitmapDrawable(mrsc, dstBmp);
			draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
			seekBar.setThumb(draw);
		}	

		// Recomputes the page from the final progress, jumps the flipper there, restores the thumb
		// icon at its original size, and hides the bubble after 2 seconds.
		public void onStopTrackingTouch(SeekBar seekBar) 
		{
			bChanged_Seekbar = false;
			mnImgPageNow = seekBar.getProgress() + 1;
			
			mtvTimeRun.setText("" + mnImgPageNow);
			mtvIndTimeRun.setText("" + mnImgPageNow);
				
			mFlipper.setCurrentImageView(seekBar.getProgress());
			
			((TextView)findViewById(R.id.tv_seekbar_progress_info)).setText(mnImgPageNow + " / " + mnImgPageMax);
			mSeekbarProgressHandler.sendEmptyMessage(SEEKBAR_PROGRESS_MSG);
			mSeekbarProgressHandler.removeMessages(SEEKBAR_FINISHED_MSG);
			mSeekbarProgressHandler.sendEmptyMessageDelayed(SEEKBAR_FINISHED_MSG, 2000);
			
			Resources mrsc = getResources();
			Bitmap scrBmp = ((BitmapDrawable) mrsc.getDrawable(R.drawable.control_icon)).getBitmap();
			Bitmap dstBmp = Bitmap.createScaledBitmap(scrBmp, scrBmp.getWidth(), scrBmp.getHeight(), true);
			Drawable draw = new BitmapDrawable(mrsc, dstBmp);
			draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
			seekBar.setThumb(draw);
		}
		
		// During a drag (fromUser true), only the labels and bubble follow the thumb, and the
		// flipper jumps at onStopTrackingTouch; programmatic changes move the flipper immediately.
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
		{      	
			mnImgPageNow = progress + 1;
			mtvTimeRun.setText("" + mnImgPageNow);
			mtvIndTimeRun.setText("" + mnImgPageNow);
			if(!fromUser)
			{
				mFlipper.setCurrentImageView(progress);
				mSeekbarProgressHandler.removeMessages(SEEKBAR_FINISHED_MSG);
				mSeekbarProgressHandler.sendEmptyMessageDelayed(SEEKBAR_FINISHED_MSG, 2000);
			}	
        	
			((TextView)findViewById(R.id.tv_seekbar_progress_info)).setText(mnImgPageNow + " / " + mnImgPageMax);
			mSeekbarProgressHandler.sendEmptyMessage(SEEKBAR_PROGRESS_MSG);
		}
    };
	
    /**
     * Recycles the flipper's bitmap and drops its views. Nulling mFlipper makes a late
     * onPostExecute skip doViewImage.
     */
    @Override
    public void onDestroy()
    {
    	
    	super.onDestroy();
       	
        if(mFlipper != null)
        {
        	if(mFlipper.mBitmap != null)
        	{
        		mFlipper.mBitmap.recycle();
        		mFlipper.mBitmap = null;
        	}

        	mFlipper.removeAllViews();
        	mFlipper = null;
        }
    }

    public void onGuideSub(View v) {
    	this.onHideWidjet(v);
    	this.onGuide(v);
    }
    
    public void onDownloadSub(View v) {
    	this.onHideWidjet(v);
    	this.onDownload(v);
    }

    /**
     * Message codes for mSeekbarProgressHandler: reposition and show the bubble, or hide it.
     */
    final int SEEKBAR_PROGRESS_MSG = 2223; 
    final int SEEKBAR_FINISHED_MSG = 2224;

    @Override
	public void onBackPressed() 
    {    	
    	super.onBackPressed();  
    }
    
    // 시크바 위치에 맞춰 진행 정보 표시를 옮기고, 완료 후 숨긴다.
    final Handler mSeekbarProgressHandler = new Handler()
    {
    	public void handleMessage(Message msg)
    	{
    		switch(msg.what)
    		{
    			case SEEKBAR_PROGRESS_MSG:
    			{    				
    				findViewById(R.id.tv_seekbar_progress_info).setVisibility(View.VISIBLE);
    				int mnBarWidth = mSeekBar.getWidth() - 70;

    				int mCurProgress = 0;
    				int mMaxProgress = 0;
    				int mThumbPointX = 0;

    				mMaxProgress = mSeekBar.getMax();
    				mCurProgress = mSeekBar.getProgress();

    				int[] nParent = new int[2];
    				mSeekBar.getLocationInWindow(nParent);

    				// A window x of 0 or less is taken to mean the seek bar is not laid out yet,
    				// so the handler retries every 100 ms until it is.
    				if(nParent[0] <= 0)
    				{
    					mSeekbarProgressHandler.sendEmptyMessageDelayed(SEEKBAR_PROGRESS_MSG, 100);
    				}
    				else
    				{
    					if(mMaxProgress > 0)
    					{
    						// Integer arithmetic: a bar 570 px wide gives 500, and with max 9 and
    						// progress 3 the thumb offset is 3*500/9 = 166. The bubble is then
    						// placed at the bar's x + 166 - 9.
    						mThumbPointX = (mCurProgress * mnBarWidth / mMaxProgress);
    					}

    					TextView mtvSeekbarProgressInfo = (TextView) findViewById(R.id.tv_seekbar_progress_info);
    					AbsoluteLayout.LayoutParams abLayout = (AbsoluteLayout.LayoutParams) mtvSeekbarProgressInfo.getLayoutParams();					
    					abLayout.x = nParent[0] + mThumbPointX + 38 - 47;
    					abLayout.y = nParent[1] - 46;

    					mtvSeekbarProgressInfo.setLayoutParams(abLayout);					
    				}
    			}				
    				break;

    			// Scheduled 2 seconds after the last progress change, and cancelled and
    			// rescheduled on each new one, so the bubble hides only after movement stops.
    			case SEEKBAR_FINISHED_MSG:
    			{
        			TextView mtvSeekbarProgressInfo = (TextView) findViewById(R.id.tv_seekbar_progress_info);
        			mtvSeekbarProgressInfo.setVisibility(View.GONE);
    			}
    				break;
    		}
    	}
    };
    
    public void btnIndicatorCloseClick(View v) 
    {
    	this.btnIndicatorCloseClick();
    }
    
    public void btnIndicatorOpenClick(View v) 
    {
    	this.btnIndicatorOpenClick();
    }
}
