/*
 * Shows one lesson page as a sequence of JPG images in a flipper and moves through them, or on to
 * the neighbouring lesson page. onCreate reads the intent extras and the JSON item, builds the
 * archive URL and the popup URL, and starts DoProgressResDown. That task reuses a cached folder or
 * downloads and unzips the archive on a worker thread (doLoadEduPlan), then hands the image paths
 * to MyViewFlipper on the UI thread (doViewImage). The seek bar's 0-based progress and the 1-based
 * mnImgPageNow are kept in step by its listener. Swipes and arrow buttons step images and, at
 * either end, ask getEduContPage for the adjacent page; aHandler message 0 is a 5-second timer
 * that hides the toolbar.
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
import com.lorralio.imba.subtitle.TimedTextObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host flags, folders, URLs and navigation helpers (getEduContPage, goEduContView, showWidjet,
 * hideWidjet) come from LorralioActivity.
 */
public class EduContView21 extends LorralioActivity{
	final String _TAG = "EduContView21";
	
	FrameLayout top;
	FrameLayout arrow;
	FrameLayout bottom;
	TextView subtitleTextView;		
	FrameLayout frameLayout1;

	LinearLayout rightMenu;
    Context mMainContext;
    
    Animation inAnimationL, outAnimationL;
	Animation inAnimationR, outAnimationR;	
				
	ImageButton btnWidjet;    		
	ImageButton btnViewModeSwap; 
	
	/**
	 * Full URL of the page archive, built in onCreate; doLoadEduPlan takes the folder name from
	 * its last path segment.
	 */
	String mszMainFile = "";
	/**
	 * URL handed to EduPopView1 by btnShowPopupClick.
	 */
	String mszSubFile = "";
	String mszSubjCode = "";
	/**
	 * Current object and page; they are compared with getEduContPage's answer to detect the first
	 * or last page.
	 */
	int mnObjNo = 1;
	int mnPageNo = 1;
	
	/**
	 * Folder name "<subject>_<lesson>_<archive base name>" under the edu plan directory. It is
	 * written on the worker thread and read afterwards by viewEduPlanImage.
	 */
	String mszEduPlanUnzip = "";
	
	MyViewFlipper mFlipper;
	/**
	 * Bare JPG file names relative to mszEduPlanUnzip, not full paths.
	 */
	private List<String> msaFileList;
	/**
	 * mnImgPageNow is 1-based and always set from seek bar progress + 1.
	 */
	private int mnImgPageMax = 1, mnImgPageNow = 1;	
	
	LinearLayout contViewPage;
    private TextView mtvPageTotal;
    private TextView mtvPageNow;
    private TextView mtvTimeTotal;
	private TextView mtvTimeRun;
	private TextView mtvIndTimeTotal;
	private TextView mtvIndTimeRun;
	private SeekBar mSeekBar;

	
	FrameLayout indicator;
	FrameLayout indicatorClosed;	
	LinearLayout subtitleWrapper;
		
	/**
	 * playStatus gates the auto-hide message; pnStatus is set by goImgPrev/goImgNext so the next
	 * single tap only restarts the hide timer instead of toggling the toolbar.
	 */
	boolean playStatus = true, pnStatus = false;
	public Handler aHandler;
	    
	/**
	 * True only while the user drags the seek bar; onFling ignores swipes during that time.
	 */
	boolean bChanged_Seekbar = false; 
	boolean bDoubleClick = false; 
	public GestureDetector mGestureDetector;

	
	// [자막]	
	TimedTextObject captionMetaData;
	String mszCaptionFile = "";
	boolean isExistCaption = false;
	
    @Override
    public void onBackPressed()
    {
    	super.onBackPressed();
    	
    }    
    
    /**
     * Both buttons close the widget menu before running their action (onGuideSub, onDownloadSub).
     */
    @Override
    public void onClick(View v) {
		switch(v.getId()) 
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mMainContext = this;
        findViewById(R.id.btn_guide).setOnClickListener(this);
        findViewById(R.id.btn_downloadMgr).setOnClickListener(this);

        btnWidjet = (ImageButton) findViewById(R.id.btn_widjet);
        // Returning false lets the button's own click still run. The flag it sets makes the next
        // confirmed single tap skip the toolbar toggle.
        btnWidjet.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event) {
            	if (event.getAction() == MotionEvent.ACTION_DOWN) {
            		touchExceptAreaFlag = true;	
            	}
                return false;
            }
        });	

        btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwap);
        btnViewModeSwap.setBackgroundResource(R.drawable.btn_html);
        
        rightMenu = (LinearLayout) findViewById(R.id.rightMenu);     
        top = (FrameLayout) findViewById(R.id.top);
        arrow = (FrameLayout) findViewById(R.id.arrow);
        
        // In the b_kodLesson mode the question and widget buttons are removed from layout.
        if (b_kodLesson) { 
        	ImageButton quest = (ImageButton) findViewById(R.id.btn_question);
        	ImageButton widjet = (ImageButton) findViewById(R.id.btn_widjet);
        	quest.setVisibility(View.GONE);
        	widjet.setVisibility(View.GONE);
        }       
      
		bottom = (FrameLayout) findViewById(R.id.bottom);
		frameLayout1 = (FrameLayout) findViewById(R.id.frameLayout1);

		// 에듀페이지 DOM
		contViewPage = (LinearLayout) findViewById(R.id.contViewPage);
		contViewPage.setVisibility(View.GONE);
				
        // 컨트롤에 필요한 Handler
        aHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
            	// for Title & Indicator
            	if (playStatus) doVisibeIndicator();
            }
        };
		        
		// The starting layout follows the inherited mbToolbarShow flag: toolbar with timer, or
		// everything hidden.
		if (mbToolbarShow) {
			doVisibeToolbar();
		}
		else {
			doVisibeIndicator();
		}

		// 페이지 처리 객체 생성
		mtvPageTotal = (TextView) findViewById(R.id.tvPageTotal);
		mtvPageNow = (TextView) findViewById(R.id.tvPageNow); 

		// 시간처리 객체 생성 
		mtvTimeTotal = (TextView) findViewById(R.id.totalTime);
		mtvTimeRun = (TextView) findViewById(R.id.currentTime);
		mtvIndTimeTotal = (TextView) findViewById(R.id.tvIndicatorTimeTotal);
		mtvIndTimeRun = (TextView) findViewById(R.id.tvIndicatorTimeRun);

        mFlipper = (MyViewFlipper) findViewById(R.id.flipper);
        mFlipper.setFocusable(true);
        mFlipper.setFocusableInTouchMode(true);
        // The flipper receives the raw display size in pixels.
        mFlipper.displayWidth  = getWindowManager().getDefaultDisplay().getWidth();
        mFlipper.displayHeight = getWindowManager().getDefaultDisplay().getHeight();        
        
        mSeekBar = (SeekBar) findViewById(R.id.seekBar);
        mSeekBar.setOnSeekBarChangeListener(sbChangeListener);

        // Seek bar side padding comes from two dimension resources, so layout tweaks go there.
        int padding_left = getResources().getDimensionPixelOffset(R.dimen.seekbar);
        int padding_right = getResources().getDimensionPixelOffset(R.dimen.seekbar2);
        mSeekBar.setPadding(padding_left, 0, padding_right, 0);
        
        // Gets every touch through dispatchTouchEvent and through the three scroll views
        // registered in viewEduPlanImage.
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() 
        {         
            public boolean onSingleTapConfirmed(MotionEvent e) {
           	    
            	// When the widget button was just pressed and the right menu is open, the tap only
            	// clears the flag and stops the hide timer.
            	if (touchExceptAreaFlag) {
			            		
	            	if (showRightMenu) {
	           	    	
	            		touchExceptAreaFlag = false;
	            		aHandler.removeMessages(0);
	            	}
            	}
            	else {
	            	// for Popup
	            	if (rightMenu.getVisibility() == View.VISIBLE) {
	            		onHideWidjet(null); 
	            		aHandler.sendEmptyMessageDelayed(0, 5000);            		
	            	}
	            	else if(pnStatus) {
	            		pnStatus = false;
	            		aHandler.removeMessages(0);
	            		aHandler.sendEmptyMessageDelayed(0, 5000);	            		
	            	}	            	
	            	else {
	            		doVisibilityUI();
	            	}
            	}
                
            	return super.onSingleTapConfirmed(e);
            }
        	            
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            	// A swipe counts only if it is fast horizontally, slow vertically and no seek bar
            	// drag is in progress. Example: velocityX = -2000 above the limit with small
            	// velocityY is a left swipe, giving the next image, or the next page when already
            	// on the last image.
            	if (Math.abs(velocityX) > mnSensorMaxX && Math.abs(velocityY) < mnSensorMaxY && !bChanged_Seekbar) {
                	// Records whether the toolbar is showing before any page change.
                	mbToolbarShow = top.getVisibility() == View.VISIBLE ? true : false;        	                	
                	
                	if (velocityX < 0) {	// Swipe Left                		
                		if (mnImgPageNow < mnImgPageMax) {
                			goImgNext();
                		}
                		else if (mnImgPageNow == mnImgPageMax) {
                			onRightClick();
                		}
                	}
                	else {				// Swipe Right
                		if (mnImgPageNow > 1) {
                			goImgPrev();
                		}
                		else if (mnImgPageNow == 1) {
                			onLeftClick();
                		}
                	}
                	
                return true;
                }
                
                return super.onFling(e1, e2, velocityX, velocityY);
            }
            
            @Override
            public boolean onDoubleTap(MotionEvent e) {
            	                
                return super.onDoubleTap(e);
            }            
        });
                        
        // With no extras jsonItem is "", so the JSON parse below throws.
        Bundle extras = getIntent().getExtras();        
        String jsonItem = extras == null ? "" : extras.getString("jsonItem");
		if (extras != null) {
	    	mszSubjCode = extras.getString("subjCode"); 
	    	mnObjNo = extras.getInt("objectNo");
	    	mnPageNo = extras.getInt("pageNo");
	    	
	    	// The first element is shown as the total and the second as the current page number.
	    	int[] anPage = getCurrentPageNo(mnObjNo, mnPageNo);
		    int objNoMx = anPage[0];
	    	int pageNo = anPage[1];
			
			mtvPageTotal.setText(objNoMx + "");			
			mtvPageNow.setText(pageNo + "");
		}
		else {
			Toast.makeText(this, "과정정보가 없습니다.", Toast.LENGTH_LONG).show();
			// finish() does not return from onCreate. The setup goes on until the empty jsonItem
			// fails to parse below.
			finish();
		}
        
        // main/sub Setting
        try {
			// Both "mainFile" and "subFile" keys are required; a missing key throws, finishes the
			// activity and returns before any loading starts.
			JSONObject obj = new JSONObject(jsonItem);
			
        	// 메인 파일
			String szFile = obj.getString("mainFile");
			
    		if (!mszRelativeURL.contains("http://")) { 

        		if (bCheck_Cms) {
        			mszMainFile = "http://" + LorralioApplication.host_Cms + mszRelativeURL + szFile;
        		}
        		else {
        			mszMainFile = "http://" + LorralioApplication.host + mszRelativeURL + szFile;
        		}
    		}
    		else {
    			mszMainFile = mszRelativeURL + szFile;
    		}
			
			// 서브 파일
			szFile = obj.getString("subFile");
			
			// A CDN movie URL overrides the JSON value; an absolute value is used as is; anything
			// else is appended to mszVodURL.
			if (isCdn_Type) {
				mszSubFile = mszCdn_Movie_Url;
			}
			else if (szFile.contains("http://")) {
				mszSubFile = szFile;
			}
			else {
				mszSubFile = mszVodURL + szFile;
			}

			// TitleBar 영역 
	        mtvTitle = (TextView) findViewById(R.id.txtTitle);
	        mtvIndiTitle = (TextView) findViewById(R.id.txtIndicatorTitle);
	        mtvIndiObject = (TextView) findViewById(R.id.txtIndicatorObject); 
	        
	        // Unless nChecked_App is 1, the lesson list request starts 500 ms later from a Handler
	        // on the UI thread.
	        if (nChecked_App != 1) {
	    		Handler handler = new Handler()
	    		{
	    		    public void handleMessage(android.os.Message msg) {
	    		    	
	        			// 차시 목록 조회
	    		    	JsonAsyncTask_ObjectLessonList JsonasyncTask = new JsonAsyncTask_ObjectLessonList();
	    		    	JsonasyncTask.execute();
	    		    }
	    		};
	
	    		handler.sendEmptyMessageDelayed(0, 500);
	        }

		} catch (JSONException e) {
			e.printStackTrace();
			finish();
			return;
		}
        
        // 컨텐츠 실행
        doProgressLoadEduPlan();
      	
    }
    
    /**
     * Runs on the AsyncTask worker thread, so it must not touch views. Example:
     * ".../files/abc.zip" gives "abc.zip", then "abc", then folder "SUBJ_LES_abc". An existing
     * folder is listed for JPGs; otherwise the archive is downloaded into the edu plan directory
     * and unzipped there. The last unzip argument is true unless mszMovieType is "download".
     */
    public void doLoadEduPlan() {

        // Main 파일 다운로드
		String szFile = mszMainFile;
		String[] as = szFile.split("/");	
		String szOldFile = as != null ? as[as.length - 1] : "";                     	                	
    	String[] aszOldFile = szOldFile.split("\\.");
    	mszEduPlanUnzip = aszOldFile != null ? mszSubject +"_"+ mszLesson+"_"+ aszOldFile[0] : "";
    	
    	String szEduPlanDir = mLorralioFolder +"/"+ mEduPlanFolder;
    	String szPath = szEduPlanDir +"/"+ mszEduPlanUnzip;
    	File zipFilePath = new File(szPath);
		if (zipFilePath.exists()) {
			msaFileList = FileUtils.getFileList(zipFilePath, "jpg");
		}
		else {        	
            as = mszMainFile.split("/");                     	                	
        	szOldFile = as != null ? as[as.length - 1] : "";

        	String szResFile = mszSubject +"_"+ mszLesson+"_"+ szOldFile;	// 교과목명 + 차시명
			String szResFolder = ((LorralioApplication)getApplication()).mszResDownFolder +"/"+ szResFile;			
        	
			// File Download
			szFile = FileUtils.fileDownload(szFile, szEduPlanDir);
			
			// Unzip file lists
			msaFileList = FileUtils.unzipDownloadFile(mLorralioFolder +"/"+ mEduPlanFolder +"/"+ szFile, mLorralioFolder +"/"+ mEduPlanFolder +"/"+ mszEduPlanUnzip, (!mszMovieType.equals("download")));
		}        
    }

    /**
     * Runs on the UI thread after loading. An empty or null list shows a toast and finishes the
     * activity.
     */
    private void doViewImage()
    {
    	if (msaFileList == null || msaFileList.size() <= 0)
    	{
    		Toast.makeText(mMainContext, "파일을 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
    		finish();
    	}
    	else
    	{
			// Only the first entry's extension decides the format; "p01.JPG" is lowercased to
			// "jpg" and accepted.
			String szPath = (msaFileList.get(0) != null ? msaFileList.get(0) : ".").toLowerCase();
			String szExt = FileUtils.getFileExt(szPath);
			if ("jpg".equals(szExt))
			{
				viewEduPlanImage(msaFileList);
				// The seek bar indexes images from 0, so ten images give max 9 with progress 0 as
				// image 1.
				mnImgPageMax = msaFileList !=null ? msaFileList.size() : 0;
				mnImgPageNow = 1;
				mSeekBar.setMax(mnImgPageMax -1);
				mSeekBar.setProgress(0);
				
				// With a single image max is forced to 0.
				if (msaFileList.size()==1)
				{
					mSeekBar.setMax(0);
					mSeekBar.setProgress(0);					
				}
				
				mtvIndTimeTotal.setText(mnImgPageMax +"");
				mtvIndTimeRun.setText(mnImgPageNow +"");
				
				mtvTimeTotal.setText(mnImgPageMax +"");
				mtvTimeRun.setText(mnImgPageNow +"");				
			}
			else
			{
	    		Toast.makeText(mMainContext, "지원하지 않는 확장자입니다.", Toast.LENGTH_LONG).show();
	    		finish();
				return;
			}
    	}
    }
    
	/**
	 * All three scroll views forward touches to the gesture detector so taps and swipes work over
	 * the image. Each name becomes a full path, such as folder + "/p01.jpg". The flipper gets
	 * those paths and the three ImageViews it cycles through.
	 */
	private void viewEduPlanImage(List<String> flist)
	{
        ((ScrollView) findViewById(R.id.scroll_01)).setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
        ((ScrollView) findViewById(R.id.scroll_02)).setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
        ((ScrollView) findViewById(R.id.scroll_03)).setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
        
        ImageView[] iv_page = new ImageView[3];
        iv_page[0] = (ImageView) findViewById(R.id.iv_flipper_01) ;
        iv_page[1] = (ImageView) findViewById(R.id.iv_flipper_02) ;
        iv_page[2] = (ImageView) findViewById(R.id.iv_flipper_03) ;

        List<String> imgFileList = new ArrayList<String>();
        
		if ((flist != null) && (flist.size() > 0))
		{
			String szPath = mLorralioFolder +"/"+ mEduPlanFolder +"/"+ mszEduPlanUnzip;
			
			for (int i = 0; i < flist.size(); i++)
			{
				imgFileList.add(szPath +"/"+ flist.get(i));			
			}
						
			mnImgPageMax = imgFileList.size();
			mSeekBar.setMax(mnImgPageMax -1);

			// 이미지 뷰 등록
			mFlipper.setImageData(imgFileList, iv_page);
		}
		else
		{
			Toast.makeText(mMainContext, "파일을 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
			finish();
		}
	}

    public void onShowWidjet(View v)
    {
        showWidjet(v,rightMenu,top,arrow,bottom);                
    }
	
    public void onHideWidjet(View v)
    {
        hideWidjet(v, rightMenu,top,arrow,bottom);
    }
    
    public void btnIndicatorCloseClick(View v)
    {
    	btnIndicatorCloseClick();
    }
	
    public void btnIndicatorOpenClick(View v)
    {
    	btnIndicatorOpenClick();
    }
    
    public void btnIndicatorCloseClick() {
    }

    public void btnIndicatorOpenClick() {
    }

    
    /**
     * Closes the right menu, then toggles between toolbar and indicator mode based on the top
     * bar's visibility.
     */
    public void doVisibilityUI() 
    {
		if ( rightMenu.getVisibility() == View.VISIBLE) {	
						
			rightMenu.setVisibility(View.GONE);				
		}
		
		if ( top.getVisibility() == View.VISIBLE) {			
			doVisibeIndicator();
		}
		else {			
			doVisibeToolbar();			
		}
    }
    
    /**
     * Fade-outs play only on bars that are still visible, so a repeat call does not animate hidden
     * views. The overlay becomes fully transparent.
     */
    public void doVisibeIndicator() {

    	if(bottom.getVisibility() == View.VISIBLE) {

    		Animation anim = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_out);
    		bottom.startAnimation(anim);			  		
    	}        	
		bottom.setVisibility(View.GONE);
  		if(top.getVisibility() == View.VISIBLE) {
  			
    		Animation anim = AnimationUtils.loadAnimation(this, R.anim.top_fade_out);
    		top.startAnimation(anim);
    	}
  		top.setVisibility(View.GONE);        	
		arrow.setVisibility(View.GONE);
		rightMenu.setVisibility(View.GONE);
		
		frameLayout1.setBackgroundColor(Color.parseColor("#00000000"));				
    }    

    /**
     * Always animates both bars in, dims the overlay and restarts the 5-second hide timer.
     */
    public void doVisibeToolbar() {    
    
    	Animation anim = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
		top.startAnimation(anim);			  		        	
  		top.setVisibility(View.VISIBLE);
    	arrow.setVisibility(View.VISIBLE);            	    	
        anim = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
		bottom.startAnimation(anim);			  		        	
  		bottom.setVisibility(View.VISIBLE);
  		
  		frameLayout1.setBackgroundColor(Color.parseColor("#26000000"));      	
        aHandler.removeMessages(0);
        aHandler.sendEmptyMessageDelayed(0, 5000);	
    }
    
    /**
     * Same visibility as doVisibeToolbar but with no animation and no hide timer.
     */
    public void doVisibeToolbarFix() {    
    
  		top.setVisibility(View.VISIBLE);
    	arrow.setVisibility(View.VISIBLE);            	    	
  		bottom.setVisibility(View.VISIBLE);
  		frameLayout1.setBackgroundColor(Color.parseColor("#26000000"));
    }
    
	/**
	 * getEduContPage(-1, ...) returns the previous object and page. An unchanged pair means this
	 * is the first page: in preview mode a dialog ends the session, and outside preview nothing
	 * happens.
	 */
	public void onLeftClick() 
	{		
		// 에듀페이지 이동
		int[] anObjPageNo = getEduContPage(-1, mnObjNo, mnPageNo);
		int objNo = anObjPageNo[0];	// 차시
		int pageNo = anObjPageNo[1];// 페이지
		
		if (mnObjNo == objNo && mnPageNo == pageNo) {
			
			if(bPreview_Play) {
				String msg; 
				
				if (b_kodLesson) { msg = "학습을 종료합니다."; }
				else { msg = "학습 미리보기를 종료합니다."; }
				
				new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle("알림")
				.setMessage(msg)
				.setPositiveButton("확인", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						if (b_kodLesson) {
							b_kodLesson = false;
							b_kodMovieView_end = true;
						}
						bPreview_Play = false;
						finish();
					}})
					.show();				
			}
		}
		else {			
			goEduContView(objNo, pageNo);				
		}
	}

	/**
	 * Arrow button: does nothing unless getCanGotoPage allows it. It steps back one image, or
	 * moves to the previous page from image 1.
	 */
	public void onLeftClick(View v) 
	{
 		boolean bPrevMove = getCanGotoPage();
 		if (!bPrevMove) return;
		
 		mbToolbarShow = true;
        if (mnImgPageNow > 1) {
        	goImgPrev();
        }
        else if (mnImgPageNow == 1) {
        	onLeftClick();
        }
	}

	/**
	 * Mirror of onLeftClick with direction +1: an unchanged pair means the last page, and a
	 * preview shows the completion dialog.
	 */
	public void onRightClick() 
	{
		// 에듀페이지 이동
		int[] anObjPageNo = getEduContPage(1, mnObjNo, mnPageNo);
		int objNo = anObjPageNo[0];	// 차시
		int pageNo = anObjPageNo[1];// 페이지
		
		if (mnObjNo == objNo && mnPageNo == pageNo) {
			if(bPreview_Play) {
				String msg; 
				
				if (b_kodLesson) { msg = "학습을 완료하였습니다."; }
				else { msg = "학습 미리보기를 완료하였습니다."; }
				
				new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle("알림")
				.setMessage(msg)
				.setPositiveButton("확인", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						if (b_kodLesson) {
							b_kodLesson = false;
							b_kodMovieView_end = true;
						}
						bPreview_Play = false;
		
						finish();
					}})
					.show();				
			}			
		}
		else {
			goEduContView(objNo, pageNo);
		}
	}

	/**
	 * Steps forward one image, or moves to the next page from the last image, again gated by
	 * getCanGotoPage.
	 */
	public void onRightClick(View v) 
	{
 		boolean bNextMove = getCanGotoPage();
 		if (!bNextMove) return;
 		
 		mbToolbarShow = true;
        if (mnImgPageNow < mnImgPageMax) {
        	goImgNext();
        }
        else if (mnImgPageNow == mnImgPageMax) {
        	onRightClick();
        }
	}
    
    /**
     * The gesture detector sees every event first; when it consumes one, such as a handled fling,
     * the views never receive it.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	
    	if(mGestureDetector.onTouchEvent(ev)) {
    		
    		return true;
    	}

        return super.dispatchTouchEvent(ev);
    }    
       
	/**
	 * Shows a cancelable progress dialog while doLoadEduPlan runs. progressHandler re-posts itself
	 * every second and appends the elapsed seconds, so after three ticks the message ends with 3.
	 */
	protected class DoProgressResDown extends AsyncTask<Void, Void, Void> {
		
		protected ProgressDialog progressDialog;
		protected int connectTime = 0;
		
		protected Handler progressHandler = new Handler() 
		{
            @Override 
            public void handleMessage(Message msg) {    
            	
                // The tick loop stops itself once progressDialog is null, which onPostExecute
                // sets.
                if (progressDialog == null) {                	
                	connectTime = 0;
                    return;
                } 
                
                connectTime++;               
            	progressDialog.setMessage(mszMsgLoading +" (경과시간 : "+ connectTime +" 초)");
                progressHandler.sendEmptyMessageDelayed(0, 1000);                
            }
        };	
      
		protected void onPreExecute() {
			
			progressDialog = new ProgressDialog(mMainContext);
	        progressDialog.setCancelable(true);
	        progressDialog.setMessage(mszMsgLoading);
	        progressDialog.show();
			
			if (progressHandler != null) { 
				progressHandler.sendEmptyMessageDelayed(0, 1000);
			}			
		}
		
		@Override 
		protected void onCancelled(){			
			super.onCancelled();
			progressDialog.dismiss(); 
		}

		protected Void doInBackground(Void... unused) 
	  	{ 	
			doLoadEduPlan();
	    	   		
  	  		return(null);
	  	}
	
		/**
		 * Back on the UI thread. doViewImage is skipped when onDestroy has already cleared
		 * mFlipper.
		 */
		protected void onPostExecute(Void unused) 		
		{
			if (mFlipper != null) {
				doViewImage();
			}
			
			if (progressDialog != null) { 
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			if (progressHandler != null) { 
				progressHandler.removeCallbacks(null);
				progressHandler = null;
			}

			// Clears the inherited page-loading flag only after the images are shown.
			m_bPageLoding = false;
	  	} 
	}
	
	// 컨텐츠 실행을 로딩창 에서 담당 
	protected void doProgressLoadEduPlan() {
			
		// Each call creates a new task, since an AsyncTask instance can run only once.
		DoProgressResDown doPostExecut = new DoProgressResDown();
	    doPostExecut.execute();    	 			
	}  	    
	
	private SeekBar.OnSeekBarChangeListener sbChangeListener =  
		new SeekBar.OnSeekBarChangeListener() {		  
		
			@Override
		    public void onStopTrackingTouch(SeekBar seekBar) {
		        bChanged_Seekbar = false;
		        
		        // Release of a drag: the image is switched here rather than during the drag. The
		        // position label shows, hides after 2 s, the hide timer restarts and the
		        // normal-size thumb is restored.
		        mnImgPageNow = seekBar.getProgress() + 1;
				mtvTimeRun.setText(mnImgPageNow +"");				
				mtvIndTimeRun.setText(mnImgPageNow +"");
				
				// 이미지 변환
				mFlipper.setCurrentImageView(seekBar.getProgress());
				
				TextView tvSeekbarProgressInfo = ((TextView)findViewById(R.id.tv_seekbar_progress_info));
				tvSeekbarProgressInfo.setText(mnImgPageNow +" / "+ mnImgPageMax);		        		        
		        
		        mSeekbarProgressHandler.sendEmptyMessage(SEEKBAR_PROGRESS_MSG);
		        mSeekbarProgressHandler.removeMessages(SEEKBAR_FINISHED_MSG);
		        mSeekbarProgressHandler.sendEmptyMessageDelayed(SEEKBAR_FINISHED_MSG, 2000);

				aHandler.sendEmptyMessageDelayed(0, 5000);
				 				
				Resources res = getResources();
				// The thumb is rebuilt from the control_icon resource at its own size.
				Bitmap orgThumb = ((BitmapDrawable)res.getDrawable(R.drawable.control_icon)).getBitmap();				
				int thumbW = orgThumb.getWidth();
				int thumbH = orgThumb.getHeight();	
		 	      
		        // 원래 크기로 복원
				thumbW *= 1.0;
				thumbH *= 1.0;
			 	  
				Bitmap scaleThumb = Bitmap.createScaledBitmap(orgThumb, thumbW, thumbH, true);			  
				BitmapDrawable scaleThumbDrawable = new BitmapDrawable(res, scaleThumb);
				scaleThumbDrawable.setBounds(0, 0, scaleThumbDrawable.getIntrinsicWidth(), scaleThumbDrawable.getIntrinsicHeight());
				
				seekBar.setThumb(scaleThumbDrawable);	
		    }
		
		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {
		        // Starting a drag cancels the auto-hide and enlarges the thumb 1.5 times; int
		        // compound assignment truncates, so 41 px becomes 61.
		        aHandler.removeMessages(0);
		        
		    	bChanged_Seekbar = true;
		        
		        mSeekbarProgressHandler.sendEmptyMessage(SEEKBAR_PROGRESS_MSG);
				
				Resources res = getResources();
				Bitmap orgThumb = ((BitmapDrawable)res.getDrawable(R.drawable.control_icon)).getBitmap();
				int thumbW = orgThumb.getWidth();
				int thumbH = orgThumb.getHeight();
				
				// scaling 1.5f
				thumbW *= 1.5;
				thumbH *= 1.5;
				Bitmap scaleThumb = Bitmap.createScaledBitmap(orgThumb, thumbW, thumbH, true);			  
				BitmapDrawable scaleThumbDrawable = new BitmapDrawable(res, scaleThumb);
				scaleThumbDrawable.setBounds(0, 0, scaleThumbDrawable.getIntrinsicWidth(), scaleThumbDrawable.getIntrinsicHeight());
				
				seekBar.setThumb(scaleThumbDrawable);
		    }
		
		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    	// Labels follow every change. The flipper moves here only for programmatic
		    	// changes, such as setProgress from goImgPrev/goImgNext, which also schedule the
		    	// label to hide.
		    	mnImgPageNow = progress +1;
        		mtvTimeRun.setText(mnImgPageNow +"");				
        		mtvIndTimeRun.setText(mnImgPageNow +"");

        		if (!fromUser) {
        			mFlipper.setCurrentImageView(progress);
        			mSeekbarProgressHandler.removeMessages(SEEKBAR_FINISHED_MSG);
        			mSeekbarProgressHandler.sendEmptyMessageDelayed(SEEKBAR_FINISHED_MSG, 2000);
        		}
						
				TextView tvSeekbarProgressInfo = ((TextView)findViewById(R.id.tv_seekbar_progress_info));
				tvSeekbarProgressInfo.setText(mnImgPageNow +" / "+ mnImgPageMax);
		    	
		        mSeekbarProgressHandler.sendEmptyMessage(SEEKBAR_PROGRESS_MSG);
		    }
	};
    
    /**
     * what-codes for mSeekbarProgressHandler: show and position the label, or hide it.
     */
    final int SEEKBAR_PROGRESS_MSG = 2223;
    final int SEEKBAR_FINISHED_MSG = 2224;
    final Handler mSeekbarProgressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                
                case SEEKBAR_PROGRESS_MSG:
                    findViewById(R.id.tv_seekbar_progress_info).setVisibility(View.VISIBLE);
                    // 재생바 위치를 구하여 진행 정보 표시 위치 결정
                    int nSeekbarW = mSeekBar.getWidth() - 70;
                    int nSeekbarMax = mSeekBar.getMax();
                    int nSeekbarProgress = mSeekBar.getProgress();
                    
                    int[] aPoss = new int[2];
                    
                    mSeekBar.getLocationInWindow(aPoss);
                    
                    // Before the seek bar is laid out its window x is 0, so the message is retried
                    // every 100 ms until a position exists.
                    if(aPoss[0] > 0) {
                        int nXPoss = 0;
                           
                        // max 0, the single-image case, keeps the offset at 0 and avoids division
                        // by zero.
                        if (nSeekbarMax > 0) {
                            nXPoss = (nSeekbarProgress * nSeekbarW) / nSeekbarMax;
                        }
                           
                        TextView tvSeekbarProgressInfo = ((TextView)findViewById(R.id.tv_seekbar_progress_info));
                        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)tvSeekbarProgressInfo.getLayoutParams();
                        params.x = aPoss[0] + 38 - 47 + nXPoss;
                        params.y = aPoss[1] - 46;
                        tvSeekbarProgressInfo.setLayoutParams(params);
                    } else {
                        mSeekbarProgressHandler.sendEmptyMessageDelayed(SEEKBAR_PROGRESS_MSG, 100);
                    }
                    break;
                    
                case SEEKBAR_FINISHED_MSG:
                    TextView tvSeekbarProgressInfo = ((TextView)findViewById(R.id.tv_seekbar_progress_info));
                    tvSeekbarProgressInfo.setVisibility(View.GONE);
                    break;
                }
            }
	};
	
	/**
	 * Lower bound is progress 0; the flipper is moved and the bar then updated, which also fires
	 * onProgressChanged with fromUser false.
	 */
	public void goImgPrev() 
	{
		pnStatus = true;
		
		int nProgress = mSeekBar.getProgress();
		if (nProgress > 0)
		{
			nProgress--;

			mFlipper.moveFlipper(true, nProgress);
			mSeekBar.setProgress(nProgress);
		}
	}
	
	/**
	 * Upper bound is mnImgPageMax - 1, the last index set in doViewImage.
	 */
	public void goImgNext() 
	{
		pnStatus = true;
			
		int nProgress = mSeekBar.getProgress();
		if (nProgress < mnImgPageMax -1)
		{			
			nProgress++;
			
			mFlipper.moveFlipper(false, nProgress);
			mSeekBar.setProgress(nProgress);
		}
	}		
	
    /**
     * Opens the popup activity with the sub file URL resolved in onCreate.
     */
    public void btnShowPopupClick(View v)
    {    
        Intent intent = new Intent(this, EduPopView1.class);
    	intent.putExtra("url", mszSubFile);
    	startActivity(intent);      
    }
    
    /**
     * Releases the flipper's bitmap and child views. Nulling mFlipper makes a later onPostExecute
     * skip doViewImage.
     */
    @Override
    public void onDestroy() 
    {
    	super.onDestroy();
    	    	
    	// 플리퍼 비트맵 해제
    	if (mFlipper != null)
    	{
    		if (mFlipper.mBitmap != null)
    		{
    			mFlipper.mBitmap.recycle();
    			mFlipper.mBitmap = null;
    		}
    		mFlipper.removeAllViews();
    		mFlipper = null;
    	}
    }
    
    /**
     * Both handlers hide the widget menu before the inherited action.
     */
    public void onGuideSub(View v)
    {
    	onHideWidjet(v);
    	onGuide(v);
    }
    
    public void onDownloadSub(View v)
    {
    	onHideWidjet(v);
    	onDownload(v);
    }    
    
}
