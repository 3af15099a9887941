/*
 * An activity that shows one lesson page as a series of JPG images, with paging between images and
 * between lesson pages. onCreate reads the subject code, the object and page numbers and a JSON
 * item from the intent extras. It builds absolute main and sub file URLs and then starts
 * DoProgressResDown, which downloads and unzips the main file in the background unless its folder
 * already exists, and then hands the image list to the flipper. The seek bar's zero-based progress
 * is the current image index; flings, the arrow buttons and seek bar moves all go through it. Past
 * the first or last image, navigation moves to the neighbouring content page. The toolbar and the
 * slim indicator swap visibility, and aHandler hides the toolbar 5 seconds after it is last shown.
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
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

public class EduContView22 extends LorralioActivity {
    final String _TAG = "EduContView22";
    /**
     * Any message it receives hides the toolbar while playStatus is true; what-0 messages are
     * posted 5000 ms ahead and removed again to restart the auto-hide timer.
     */
    public Handler aHandler;
    FrameLayout arrow;
    FrameLayout bottom;
    ImageButton btnViewModeSwap;
    ImageButton btnWidjet;
    LinearLayout contViewPage;
    FrameLayout frameLayout1;
    Animation inAnimationL;
    Animation inAnimationR;
    FrameLayout indicator;
    FrameLayout indicatorClosed;
    Animation outAnimationL;
    Animation outAnimationR;
    LinearLayout rightMenu;
    FrameLayout top;
	String 	mszMainFile      = "";
	String 	mszSubFile       = "";
	String 	mszSubjCode      = "";
	/**
	 * Current content object and page; getEduContPage uses them to find the neighbouring page, and
	 * a result equal to them means there is no neighbour in that direction.
	 */
	int		mnObjNo			 =  1;
	int		mnPageNo		 =  1;
	/**
	 * Folder name made of subject, lesson and the zip's base name; it is set on the background
	 * thread in doLoadEduPlan and read later by viewEduPlanImage to build image paths.
	 */
	String 	mszEduPlanUnzip  = "";
	/**
	 * One-based image count and position; mnImgPageNow always equals seek bar progress plus one.
	 */
	private int mnImgPageMax = 1;
	private int mnImgPageNow = 1;
	private TextView mtvPageNow, mtvPageTotal;
	private TextView mtvTimeTotal, mtvTimeRun;
	private TextView mtvIndTimeTotal, mtvIndTimeRun;
	private SeekBar mSeekBar;
    public GestureDetector mGestureDetector;
    MyViewFlipper mFlipper;
    /**
     * Entries are joined to the unzip folder path in viewEduPlanImage, so they are treated as
     * names relative to that folder.
     */
    private List<String> msaFileList;
    Context mMainContext;
    /**
     * True while the user drags the seek bar thumb; onFling ignores flings while it is set.
     */
    boolean bChanged_Seekbar = false;
    boolean bDoubleClick = false;
        
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        
    }
    
    /**
     * Nulling mFlipper after recycling its bitmap also makes a download that finishes after
     * destruction skip doViewImage in onPostExecute.
     */
    public void onDestroy() {
		
		super.onDestroy();
		
		if(mFlipper != null) {
		    if(mFlipper.mBitmap != null) {
		        mFlipper.mBitmap.recycle();
		        mFlipper.mBitmap = null;
		    }
		    mFlipper.removeAllViews();
		    mFlipper = null;
		}		
	}
    
    /**
     * 학습 환경 설정
     */
    public void onGuideSub(View v){
    	// The widget menu is closed before the guide screen opens, so it is not left showing on
    	// return.
    	onHideWidjet(v);
        onGuide(v);
    }
    
    /**
     * 다운로드 메니저
     */
    public void onDownloadSub(View v){
    	onHideWidjet(v);
        onDownload(v);
    }
	
    @Override
    public void onClick(View v) {
    	// Only the guide and download manager buttons are routed here; other ids are ignored.
    	switch(v.getId()) {
    	case R.id.btn_guide:
    		onGuideSub(v);
    		break;
    		
    	case R.id.btn_downloadMgr:
    		onDownloadSub(v);
    		break;
    	}
    }
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainContext = this;
        
        findViewById(R.id.btn_guide).setOnClickListener(this);
        findViewById(R.id.btn_downloadMgr).setOnClickListener(this);
        
        btnWidjet = (ImageButton)findViewById(R.id.btn_widjet);
        // A press on the widget button sets touchExceptAreaFlag, so the tap confirmed afterwards
        // takes the flag branch in onSingleTapConfirmed instead of toggling the toolbars;
        // returning false lets the button still receive its click.
        btnWidjet.setOnTouchListener(new View.OnTouchListener() {
                                		public boolean onTouch(View v, MotionEvent event) {
                                			if(event.getAction() == MotionEvent.ACTION_DOWN)
                                			touchExceptAreaFlag = true;
                                			return false;
                                		}
                                });
        btnViewModeSwap = (ImageButton)findViewById(R.id.btnViewModeSwap);
        btnViewModeSwap.setBackgroundResource(R.drawable.btn_html);
        
        rightMenu = (LinearLayout)findViewById(R.id.rightMenu);
    	top= (FrameLayout)findViewById(R.id.top);
		arrow= (FrameLayout)findViewById(R.id.arrow);
		bottom= (FrameLayout)findViewById(R.id.bottom);
		
        frameLayout1= (FrameLayout)findViewById(R.id.frameLayout1);
        contViewPage= (LinearLayout)findViewById(R.id.contViewPage);
        contViewPage.setVisibility(View.GONE);
        
        // In this lesson mode the question and widget buttons are hidden.
        if(b_kodLesson){
    		//콘텐츠업로드, 위젯 버튼 안보이게 함
    		ImageButton	 btn_question = (ImageButton)findViewById(R.id.btn_question);
    		ImageButton	 btn_widjet = (ImageButton)findViewById(R.id.btn_widjet);
			btn_question.setVisibility(View.GONE);
			btn_widjet.setVisibility(View.GONE);
    	}
        aHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(playStatus==true)
				doVisibeIndicator();
			}
		};
		// The start state follows mbToolbarShow: the toolbar, which also starts the 5 second
		// auto-hide, or the bare indicator.
		if(mbToolbarShow == true)
			doVisibeToolbar();
		else
			doVisibeIndicator();
		
		mtvPageTotal = (TextView)findViewById(R.id.tvPageTotal);
		mtvPageNow = (TextView)findViewById(R.id.tvPageNow);
		
		mtvTimeTotal = (TextView)findViewById(R.id.totalTime); // total
		mtvTimeRun = (TextView)findViewById(R.id.currentTime);  // now
		
		mtvIndTimeTotal = (TextView)findViewById(R.id.tvIndicatorTimeTotal); // total
		mtvIndTimeRun = (TextView)findViewById(R.id.tvIndicatorTimeRun);  // now
		
		mFlipper = (MyViewFlipper)findViewById(R.id.flipper);
		mFlipper.setFocusable(true);
		mFlipper.setFocusableInTouchMode(true);
		mFlipper.displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		mFlipper.displayHeight = getWindowManager().getDefaultDisplay().getHeight();
	        
		mSeekBar = (SeekBar)findViewById(R.id.seekBar);
		mSeekBar.setOnSeekBarChangeListener(sbChangeListener);	
		
        // The left and right padding come from two separate dimension resources, so the track can
        // be inset unevenly.
        int padding_seekbar = getResources().getDimensionPixelOffset(R.dimen.seekbar);
        int padding_seekbar_right = getResources().getDimensionPixelOffset(R.dimen.seekbar2);
        mSeekBar.setPadding(padding_seekbar, 0, padding_seekbar_right, 0);
        
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
	    	@Override
	    	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	    	{
	    		// A fling counts only when the horizontal speed exceeds mnSensorMaxX and the
	    		// vertical speed stays below mnSensorMaxY, and never during a seek bar drag. With
	    		// 5 images at image 5, a leftward fling (negative velocityX) calls onRightClick to
	    		// load the next content page.
	    		if(Math.abs(velocityX) > mnSensorMaxX && Math.abs(velocityY) < mnSensorMaxY && bChanged_Seekbar == false)
	    		{
	    			// Records whether the toolbar is up, so the next page can restore the same
	    			// state.
	    			mbToolbarShow = top.getVisibility() == View.VISIBLE ? true : false; 
	    			if(velocityX < 0)
	    			{
	    				// 포워드
    					if(mnImgPageNow < mnImgPageMax)
    					{
    						goImgNext();
    					}
    					else if(mnImgPageNow == mnImgPageMax)
    					{
    						onRightClick();	// 페이지 이동을 한다.
    					}
	    			}
	    			else
	    			{
	    				// 리와인드
    					if(mnImgPageNow > 1)
    					{
    						goImgPrev();
    					}
    					else if(mnImgPageNow == 1)
    					{
    						onLeftClick();	// 페이지 이동을 한다.
    					}
	    			}
	    			return true;
	    		}
	    		return false;
	    	}
	    	
	        @Override
	        public boolean onSingleTapConfirmed(MotionEvent e1) {
	        	Log.e("tracer", "onSingleTapConfirmed >>>>>>>> ");
	    		// There are three cases: a tap that began on the widget button only cancels the
	    		// auto-hide when the right menu is shown; a tap with the menu open closes it and
	    		// restarts the timer; otherwise the toolbar and indicator swap.
	    		if (touchExceptAreaFlag) 
				{
					if (showRightMenu == true)
							{
						touchExceptAreaFlag = false;
						aHandler.removeMessages(0);
							}
				}
				else 
				{
					if (rightMenu.getVisibility()==View.VISIBLE)
					{
						onHideWidjet(null);
						aHandler.sendEmptyMessageDelayed(0, 5000);
					}
					else
					{
						// The first tap after a prev or next image step only clears pnStatus and
						// restarts the 5 second timer, so the toolbar does not flip away right
						// after paging.
						if(pnStatus ==true) 
						{
							pnStatus  =false;
							aHandler.removeMessages(0);
							aHandler.sendEmptyMessageDelayed(0, 5000);
						}
						else
						doVisibilityUI();
					}
				}
	            return super.onSingleTapConfirmed(e1);
	        }
	        
	        @Override
	        public boolean onDoubleTap(MotionEvent e1) {
	            return super.onDoubleTap(e1);
	        }
	    });
	      
        Bundle extras = getIntent().getExtras();
        // With no extras the string is empty, so the JSONObject constructor below throws and the
        // catch returns before any download starts.
        String szJsonString = (extras==null) ? "" : extras.getString("jsonItem");
		if (extras != null) {
			mszSubjCode	= extras.getString("subjCode");
			mnObjNo= extras.getInt("objectNo");
			mnPageNo	= extras.getInt("pageNo");
			// The result is read as [total pages, current page] for the two page counters.
			int nPageCount[] = getCurrentPageNo(mnObjNo, mnPageNo);
		    mtvPageTotal.setText(nPageCount[0]+"");
		    mtvPageNow.setText(nPageCount[1]+"");
		}
		else {
			Toast.makeText(this, "과정정보가 없습니다.", Toast.LENGTH_LONG).show(); 
			finish();
		}		
	        
	        // 콘텐츠 관련 자료(상대 경로)를 URL(절대 경로)로 구성한다.
	        try {        	

			JSONObject jsonObj = new JSONObject(szJsonString);
			String mainFile = jsonObj.getString("mainFile");
			String subFile = jsonObj.getString("subFile");
			
	        if(mszRelativeURL.contains("http://") == false) {
		        if(bCheck_Cms){
		          	mszMainFile = "http://"+LorralioApplication.host_Cms+this.mszRelativeURL+mainFile;
		        	mszSubFile = "http://"+LorralioApplication.host_Cms+this.mszRelativeURL + subFile;
		        }
		        else
		        {
		        	mszMainFile = "http://"+LorralioApplication.host+this.mszRelativeURL+mainFile;
		        	mszSubFile = "http://"+LorralioApplication.host+this.mszRelativeURL + subFile;    
		        }
	        } else {
	        
	        	mszMainFile = this.mszRelativeURL+mainFile;
	        	mszSubFile = this.mszRelativeURL + subFile;
	        }
			
			mtvTitle = (TextView)findViewById(R.id.txtTitle);
			
			mtvIndiTitle = (TextView)findViewById(R.id.txtIndicatorTitle);
			
			mtvIndiObject = (TextView)findViewById(R.id.txtIndicatorObject);
			
			// Unless nChecked_App is 1, the lesson list task starts 500 ms later through a
			// one-shot handler rather than inline.
			if(nChecked_App!=1)
			{
				Handler delayHandler = new Handler()
				{
					public void handleMessage(Message msg)
					{
						new JsonAsyncTask_ObjectLessonList().execute();
					}
				};
				delayHandler.sendEmptyMessageDelayed(0, 500);	
			}								
	        } catch (JSONException e) {
	            e.printStackTrace();
	            finish();
	            return;
	        }
	        
	        // This is reached only when the JSON parsed; the images are built in the task's
	        // onPostExecute.
	        doProgressLoadEduPlan();	// 이미지 다운로드 후 처리한다.

    }
    
    /**
     * 학습자료 다운로드
     */
    public void doLoadEduPlan(){
		// 온라인 - 이미지 처리에 대한 데이터 처리   	
		String szMainFile = "";
		szMainFile = mszMainFile; 

		
		// The file name is the last URL segment and its base is the text before the first dot. For
		// example, ".../x/page01.zip" gives "page01", so the folder is subject_lesson_page01.
		String arrName[] = szMainFile.split("/");
		String szFileName = arrName!=null?arrName[arrName.length-1]:"";
		String fileArr[] = szFileName.split("\\.");
		
		//- 고유 정보
		mszEduPlanUnzip = fileArr!=null?mszSubject+"_"+mszLesson+"_"+fileArr[0]:"";
		String mPlanTo = mLorralioFolder+"/"+mEduPlanFolder;
		
		String mExtractTo = mPlanTo+"/"+mszEduPlanUnzip;
		
		File dirFile = new File(mExtractTo);
		
		// The unzip folder acts as a cache: if it exists, its jpg files are listed and nothing is
		// downloaded.
		if (!dirFile.exists()) {			// 압축해제 폴더가 없으면 다운로드 후 압축을 푼다.
			
	        String arrLessonFolder[] = this.mszMainFile.split("/");
	        String szLessonFolder = arrLessonFolder[arrLessonFolder.length-1];
	        
	    	szLessonFolder = mszSubject+"_"+mszLesson+"_"+szLessonFolder;
	    	String fullSavePath = ((LorralioApplication)getApplication()).mszResDownFolder+ "/"+szLessonFolder;    		
			
			
			// The file is saved into the plan folder; the returned name is then unzipped into
			// mExtractTo, the same path spelled out again.
			String fileName = FileUtils.fileDownload(szMainFile, mPlanTo);		// 파일 다운로드

			msaFileList = FileUtils.unzipDownloadFile(mLorralioFolder+"/"+mEduPlanFolder+"/"+fileName, mLorralioFolder+"/"+mEduPlanFolder+"/"+mszEduPlanUnzip, false);		// zip 파일 압축풀기
		} else {
			// 파일을 읽어드린다.
			msaFileList = FileUtils.getFileList(dirFile, "jpg");
		}
    }
    
    /**
     * 압축해제 파일 잘 다운 받았는지 확인
     */
    private void doViewImage() {
    	// Only the first entry's extension is checked; an empty or null list, or a first file that
    	// is not jpg, shows a toast and closes the screen.
    	if (msaFileList != null && msaFileList.size() > 0) {
    		String szExt1 = msaFileList.get(0)!=null?msaFileList.get(0):".";
	    	String szExt2 = FileUtils.getFileExt(szExt1.toLowerCase());		// 파일 확장자를 반환한다.
	    	if ("jpg".equals(szExt2)) {					// JPG 이미지 
	    		viewEduPlanImage(msaFileList);
	    		// The seek bar range is 0 to count-1; for example, 5 images give max 4. With a
	    		// single image the max is 0, so the thumb cannot move.
	    		mnImgPageMax = msaFileList!=null?msaFileList.size():0;
	    		mnImgPageNow = 1;
	    		mSeekBar.setMax(mnImgPageMax - 1);
	    		mSeekBar.setProgress(0);
	    		if (msaFileList.size() == 1) {
	    			mSeekBar.setMax(0);
	    			mSeekBar.setProgress(0);
	    		}
	    		mtvIndTimeTotal.setText(mnImgPageMax+"");
	    		mtvIndTimeRun.setText(mnImgPageNow+"");
	    		mtvTimeTotal.setText(mnImgPageMax+"");
	    		mtvTimeRun.setText(mnImgPageNow+"");
	    	} else {
	    		Toast.makeText(mMainContext, "지원하지 않는 확장자입니다.", Toast.LENGTH_LONG).show();
	    		this.finish();
	    	}
		} else {
			Toast.makeText(mMainContext, "파일을 찾을 수 없습니다.", Toast.LENGTH_LONG).show(); 
			this.finish();
		}
	}
	
    
	/**
	 * Each of the three scroll views passes its touches to the gesture detector, so horizontal
	 * flings still page while an image is scrolled. The flipper receives full paths and the three
	 * image views.
	 */
	private void viewEduPlanImage(List<String> aData) 
	{
        ((ScrollView)findViewById(R.id.scroll_01)).setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	return mGestureDetector.onTouchEvent(event);
            }
        });
        ((ScrollView)findViewById(R.id.scroll_02)).setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	return mGestureDetector.onTouchEvent(event);
            }
        });
        ((ScrollView)findViewById(R.id.scroll_03)).setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	return mGestureDetector.onTouchEvent(event);
            }
        });
        ImageView[] aImageView = new ImageView[3];
        aImageView[0] = (ImageView) findViewById(R.id.iv_flipper_01);
        aImageView[1] = (ImageView) findViewById(R.id.iv_flipper_02);
        aImageView[2] = (ImageView) findViewById(R.id.iv_flipper_03);
        
        ArrayList<String> alImagePath = new ArrayList<String>();
        if(aData != null && aData.size() > 0) {
			String szSubDirName = mszEduPlanUnzip;
			String szImgPath = mLorralioFolder +"/"+mEduPlanFolder +"/"+ szSubDirName;
	        for(int i = 0; i<aData.size(); i++) {
	        	alImagePath.add(szImgPath +"/"+aData.get(i));
	        }
	        // doViewImage sets the same count again right after this call returns.
	        mnImgPageMax = alImagePath.size();
	        mSeekBar.setMax(mnImgPageMax - 1);
	        mFlipper.setImageData(alImagePath, aImageView);
        }
        else {
        	Toast.makeText(mMainContext, "파일을 찾을 수 없습니다.", Toast.LENGTH_LONG).show(); 
        	this.finish();
        }
	}
	
	public void onShowWidjet(View v) { showWidjet(v, rightMenu, top, arrow, bottom);
	}
	public void onHideWidjet(View v) { hideWidjet(v, rightMenu, top, arrow, bottom);
	}
	
    /**
     * The no-argument forms do nothing; the View forms exist so layout click handlers can reach
     * them.
     */
    public void btnIndicatorOpenClick() {}

	public void btnIndicatorOpenClick(View v) {
		btnIndicatorOpenClick();
    }
	
	public void btnIndicatorCloseClick() {}
	
	
	public void btnIndicatorCloseClick(View v) {
		btnIndicatorCloseClick();
    }
	
	/**
	 * Closes the right menu, then swaps: a visible toolbar is hidden in favour of the indicator,
	 * otherwise the toolbar is shown.
	 */
	public void doVisibilityUI()
	{
		if(rightMenu.getVisibility() ==  View.VISIBLE)
			rightMenu.setVisibility(View.GONE);
		
		if(top.getVisibility() == View.VISIBLE)
			doVisibeIndicator();
		else
			doVisibeToolbar();
	}
	/**
	 * The fade-out runs only on views that are still visible, so hidden ones do not flash; then
	 * the toolbar parts and the menu are forced GONE and the dimming tint is cleared.
	 */
	public void doVisibeIndicator()
	{
    	if(bottom.getVisibility() ==  View.VISIBLE)
    	{
    	Animation animGone = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_out);
		bottom.startAnimation(animGone);
    	}
    	bottom.setVisibility(View.GONE);
    	
    	if(top.getVisibility() ==  View.VISIBLE)
    	{
    	Animation animGone = AnimationUtils.loadAnimation(this, R.anim.top_fade_out);
		top.startAnimation(animGone);
    	}
    	top.setVisibility(View.GONE);
		arrow.setVisibility(View.GONE);
		
		rightMenu.setVisibility(View.GONE);
		
		frameLayout1.setBackgroundColor(Color.parseColor("#00000000"));
	}

	/**
	 * The toolbar fades in over a black tint with alpha 0x26 (38/255, about 15%), and the 5 second
	 * auto-hide timer is restarted.
	 */
	public void doVisibeToolbar()
	{
		Animation animGc = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
		top.startAnimation(animGc);
		top.setVisibility(View.VISIBLE);
		arrow.setVisibility(View.VISIBLE);
		
		Animation animGc2 = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
		bottom.startAnimation(animGc2);
		bottom.setVisibility(View.VISIBLE);
		frameLayout1.setBackgroundColor(Color.parseColor("#26000000"));
		aHandler.removeMessages(0);
		aHandler.sendEmptyMessageDelayed(0, 5000);
	}
	/**
	 * Same end state as doVisibeToolbar, but with no animation and no timer, so the toolbar stays
	 * until something hides it.
	 */
	public void doVisibeToolbarFix() 
	{
		top.setVisibility(View.VISIBLE);
		arrow.setVisibility(View.VISIBLE);		
		bottom.setVisibility(View.VISIBLE);
		frameLayout1.setBackgroundColor(Color.parseColor("#26000000"));
	}
	
	/**
	 * When getEduContPage returns the current page, there is no previous page. In preview mode a
	 * dialog then ends the lesson; outside preview nothing happens.
	 */
	public void onLeftClick()
	{
		int[] nRetPageNo = getEduContPage(-1, mnObjNo, mnPageNo);
		int nRetObjNo= nRetPageNo[0];
		int nRetContPageNo = nRetPageNo[1];
		
		if (mnObjNo == nRetObjNo && mnPageNo == nRetContPageNo) {
			if(bPreview_Play == true){
				String szMsg = "학습 미리보기를 종료합니다.";
				if(b_kodLesson)
					szMsg = "학습을 종료합니다.";
				AlertDialog laDlg = null;
				laDlg = new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle("알림")
				.setMessage(szMsg)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Confirming in lesson mode clears the mode and sets the end flag before
						// the screen closes.
						if(b_kodLesson)
						{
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
			goEduContView(nRetObjNo, nRetContPageNo);
		}
	}
	
 	/**
 	 * Blocked while getCanGotoPage is false. It steps back one image first and moves to the
 	 * previous content page only from the first image.
 	 */
 	public void onLeftClick(View v) 
 	{
 		if(getCanGotoPage() == false) return;
 		
 		mbToolbarShow = true;
 		if(mnImgPageNow > 1)
 		{
				goImgPrev();
 		}
 		else if(mnImgPageNow == 1){
 			onLeftClick();
 		}
 	}
 	
	/**
	 * Mirrors onLeftClick with direction +1; a dialog reporting completion replaces the one
	 * reporting an end.
	 */
	public void onRightClick()
	{
		int[] nRetPageNo = getEduContPage(1, mnObjNo, mnPageNo);
		int nRetObjNo= nRetPageNo[0];
		int nRetContPageNo = nRetPageNo[1];
		
		if (mnObjNo == nRetObjNo && mnPageNo == nRetContPageNo) {
			if(bPreview_Play == true){
				String szMsg = "학습 미리보기를 완료하였습니다.";
				if(b_kodLesson)
					szMsg = "학습을 완료하였습니다.";
				AlertDialog laDlg = null;
				laDlg = new AlertDialog.Builder(this)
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
				})
				.show();
			}

		}
		else {
			goEduContView(nRetObjNo, nRetContPageNo);
		}
		
	}
	
	/**
	 * Steps forward one image, and only from the last image moves to the next content page.
	 */
	public void onRightClick(View v) 
	{
		if(getCanGotoPage() == false) return;
		
 		mbToolbarShow = true;
 		if(mnImgPageNow < mnImgPageMax)
 		{
			goImgNext();
 		}
 		else if(mnImgPageNow == mnImgPageMax){
 			onRightClick();
 		}
	}
	
 	/**
 	 * Every touch reaches the gesture detector before any view, so a fling it consumes never
 	 * reaches the scroll views or buttons.
 	 */
 	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mGestureDetector.onTouchEvent(ev))
		return true;
		return super.dispatchTouchEvent(ev);
	}
 	
	boolean playStatus=true; //컨텐츠 플레이여부
	boolean pnStatus=false; //이전/다음 이동 여부
	
	/**
	 * Works from seek bar progress. setProgress fires onProgressChanged with fromUser false, which
	 * updates the counters and sets the flipper's image. At progress 0 nothing moves, but pnStatus
	 * is still set.
	 */
	public void goImgPrev()
	{
		pnStatus=true;
		int nNow = mSeekBar.getProgress();
		if(nNow > 0)
		{
			int nMoveTo = nNow-1;
			mFlipper.moveFlipper(true, nMoveTo);
			mSeekBar.setProgress(nMoveTo);
		}
	}
	/**
	 * For example, with 5 images at progress 4, the limit of 4 blocks the move.
	 */
	public void goImgNext()
	{ // 이미지에서는 0부터이다.
		pnStatus=true;
		int nNow = mSeekBar.getProgress();
		if(nNow < (mnImgPageMax-1) )
		{
			int nMoveTo = nNow+1;
			mFlipper.moveFlipper(false, nMoveTo);
			mSeekBar.setProgress(nMoveTo);
		}
	}
	
	/**
	 * Opens the sub file URL in a separate popup screen.
	 */
	public void btnShowPopupClick(View v) 
	{
        Intent intent = new Intent(this, EduPopView2.class);
        intent.putExtra("url", mszSubFile);
        startActivity(intent);
	}

	protected void doProgressLoadEduPlan() {
		new DoProgressResDown().execute();
	}
	
	 /**
	  * The progress message shows the info label and retries every 100 ms until the seek bar has a
	  * window x above 0; the finished message hides the label again.
	  */
	 final Handler mSeekbarProgressHandler = new Handler() {
	    	@Override
	    	    public void handleMessage(Message msg) {

	    		TextView btn = null;
	    	        switch (msg.what) 
	    	        {
	    	        	case SEEKBAR_PROGRESS_MSG:
	                		findViewById(R.id.tv_seekbar_progress_info).setVisibility(View.VISIBLE);
	                		int nSeekbarWidth = mSeekBar.getWidth()-70;
	                		int nSeekbarMax = mSeekBar.getMax();
	                		int nSeekbarProgress = mSeekBar.getProgress();
	                		int[] location = new int[2];
	                		mSeekBar.getLocationInWindow(location);
	                		// 아직 화면에 배치되지 않았으면 잠시 후 다시 시도한다.
	                		if(location[0] <= 0)
	                		{
	                			mSeekbarProgressHandler.sendEmptyMessageDelayed(SEEKBAR_PROGRESS_MSG, 100);
	                			break;
	                		}
	                		if(nSeekbarMax > 0 )
	                		{
	                			nSeekbarWidth = (nSeekbarWidth * nSeekbarProgress) / nSeekbarMax;
	                		}
	    	                break;
	    	        	case SEEKBAR_FINISHED_MSG:
	    	        		btn = (TextView) findViewById(R.id.tv_seekbar_progress_info);
	    	        		btn.setVisibility(View.GONE);
	    	        		break;
	    	        	default:
	    	        		break;
	    	        }

	    	    } // end handleMessage
	 };
	 
		/**
		 * The message codes used by mSeekbarProgressHandler; the hide message is always sent with
		 * a 2000 ms delay.
		 */
		final int SEEKBAR_PROGRESS_MSG = 2223;
		final int SEEKBAR_FINISHED_MSG = 2224;
	 private SeekBar.OnSeekBarChangeListener sbChangeListener = new SeekBar.OnSeekBarChangeListener(){
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Converts zero-based progress to the one-based page shown in both counters.
			mnImgPageNow = progress+1;
			mtvTimeRun.setText(mnImgPageNow+"");
			mtvIndTimeRun.setText(mnImgPageNow+"");
			
			// Programmatic changes from goImgPrev, goImgNext and doViewImage move the flipper here
			// and schedule the label hide; during a user drag only the counters change until
			// onStopTrackingTouch.
			if(fromUser == false){
				mFlipper.setCurrentImageView(progress);
				mSeekbarProgressHandler.removeMessages(SEEKBAR_FINISHED_MSG);
				mSeekbarProgressHandler.sendEmptyMessageDelayed(SEEKBAR_FINISHED_MSG, 2000);
			}
			
			mSeekbarProgressHandler.sendEmptyMessage(SEEKBAR_PROGRESS_MSG);
		}
		public void onStartTrackingTouch(SeekBar seekBar) {
			// The auto-hide timer stops during a drag, and bChanged_Seekbar keeps flings from
			// paging at the same time.
			aHandler.removeMessages(0);
			bChanged_Seekbar = true;
			

			mSeekbarProgressHandler.sendEmptyMessage(SEEKBAR_PROGRESS_MSG);
			
			// 드래그 중에는 thumb 를 1.5배로 키운다.
			Resources res = getResources(); 
			Bitmap mDotD = ((BitmapDrawable)res.getDrawable(R.drawable.control_icon)).getBitmap();
			// The thumb is scaled 1.5 times while dragging; for example, a 40 px icon becomes 60
			// px.
			mDotD = Bitmap.createScaledBitmap(mDotD, (int)(mDotD.getWidth()*1.5), (int)(mDotD.getHeight()*1.5), true);
			BitmapDrawable dotDrawable = new BitmapDrawable(res,mDotD);
			dotDrawable.setBounds(0, 0, dotDrawable.getIntrinsicWidth(), dotDrawable.getIntrinsicHeight());
			seekBar.setThumb(dotDrawable);
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			
			int nNow = seekBar.getProgress();
			bChanged_Seekbar = false;						
			
			// The flipper moves once, at release, to the final position, then the label is hidden
			// 2 seconds later.
			mnImgPageNow = nNow+1;
			mtvTimeRun.setText(mnImgPageNow+"");
			mtvIndTimeRun.setText(mnImgPageNow+"");
			
			mFlipper.setCurrentImageView(nNow);
			mSeekbarProgressHandler.sendEmptyMessage(SEEKBAR_PROGRESS_MSG);
			
			mSeekbarProgressHandler.removeMessages(SEEKBAR_FINISHED_MSG);
    		mSeekbarProgressHandler.sendEmptyMessageDelayed(SEEKBAR_FINISHED_MSG, 2000); // 일정시간 후 숨김
    		
			Resources res = getResources(); 
			Bitmap mDotD = ((BitmapDrawable)res.getDrawable(R.drawable.control_icon)).getBitmap();
			// Scaling to the icon's own size brings back the normal thumb.
			mDotD = Bitmap.createScaledBitmap(mDotD, mDotD.getWidth(), mDotD.getHeight(), true);
			BitmapDrawable dotDrawable = new BitmapDrawable(res,mDotD);
			dotDrawable.setBounds(0, 0, dotDrawable.getIntrinsicWidth(), dotDrawable.getIntrinsicHeight());
			seekBar.setThumb(dotDrawable);
		}
		};
	
	/**
	 * Shows a cancelable progress dialog with an elapsed-seconds count, loads the lesson files in
	 * the background, then builds the image view and clears the loading state.
	 */
	protected class DoProgressResDown extends AsyncTask<Void, Void, Void> {
		protected ProgressDialog progressDialog;
		protected int connectTime = 0;

		/**
		 * Each tick adds one second to the message and posts the next tick 1000 ms later; once
		 * progressDialog is null, the next tick resets the counter and stops the chain.
		 */
		protected Handler progressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (progressDialog == null) {
					connectTime = 0;
					return;
				}
				connectTime++;
				progressDialog.setMessage(mszMsgLoading+" (경과시간 : "+connectTime+" 초)");
				progressHandler.sendEmptyMessageDelayed(0, 1000);
			}
		};
		
		@Override
		protected void onPreExecute() {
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
		protected void onCancelled()  {
			super.onCancelled();
			progressDialog.dismiss();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// The download and unzip run off the UI thread; doViewImage must wait for
			// onPostExecute.
			doLoadEduPlan();			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// mFlipper is null once onDestroy has run, so no views are built for a closed screen.
			if(mFlipper != null)
				doViewImage();
			
			if(progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			if(progressHandler != null)
			{
				progressHandler.removeCallbacks(null);
				progressHandler = null;
			}
			// The page-loading flag is cleared last, after the images are set up or the screen has
			// been closed.
			m_bPageLoding = false;
		}
	}
    
}
