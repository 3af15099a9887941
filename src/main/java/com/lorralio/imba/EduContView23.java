/*
 * Shows a lesson plan as a series of JPEG images that the user pages through. onCreate reads the
 * course and page from the intent extras and builds the main and sub file URLs from a JSON item,
 * then starts DoProgressResDown. That task downloads and unzips the main file, or reuses a folder
 * already unzipped, and hands the image paths to MyViewFlipper. Swipes, the arrow buttons and the
 * seek bar move between images. At the first or last image, navigation passes to the neighbouring
 * lesson page through getEduContPage. Taps toggle the toolbar, which aHandler hides five seconds
 * later. mnImgPageNow and mnImgPageMax are 1-based counters kept in step with the 0-based seek bar
 * progress.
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
 * Relies on fields inherited from LorralioActivity (b_kodLesson, mszRelativeURL, bCheck_Cms,
 * mLorralioFolder, mEduPlanFolder, mbToolbarShow and others) to choose URLs, folders and the
 * initial toolbar state.
 */
public class EduContView23 extends LorralioActivity {
	
	final String _TAG = "EduContView23";
	
	ImageButton btnViewModeSwap;
	ImageButton btnWidjet;
	Context mMainContext;
	
	//강의 파일
	String mszMainFile = "";
	/**
	 * Absolute URL of the sub file, built in onCreate and only passed on to EduPopView3 by
	 * btnShowPopupClick.
	 */
	String mszSubFile ="";
	String mszSubjCode = "";
	/**
	 * Object and page number of the lesson page shown here, taken from the extras. onLeftClick and
	 * onRightClick hand them to getEduContPage as the base for moving to a neighbouring page.
	 */
	int mnObjNo = 1;
	int mnPageNo = 1;
	
	/**
	 * Folder name "<subject>_<lesson>_<base name>" under mLorralioFolder/mEduPlanFolder, set by
	 * doLoadEduPlan. For a main file ending in "plan01.zip" it ends in "_plan01". viewEduPlanImage
	 * uses it to turn file names into full paths.
	 */
	String mszEduPlanUnzip = "";
	
	private SeekBar mSeekBar;
	
	private TextView mtvPageTotal;
	private TextView mtvPageNow;
	private TextView mtvTimeTotal;
	private TextView mtvTimeRun;
	private TextView mtvIndTimeTotal;
	private TextView mtvIndTimeRun;
	
	/**
	 * Image file names relative to the unzip folder. It is filled on the background thread and
	 * read only after the task finishes, in onPostExecute.
	 */
	private List<String> msaFileList;
	
	/**
	 * 1-based image counters. mnImgPageNow is always set as seek bar progress + 1, so progress 0
	 * is image 1.
	 */
	private int mnImgPageMax = 1;
	private int mnImgPageNow = 1;
	
	
	LinearLayout contViewPage;
	public Handler aHandler;
	public GestureDetector mGestureDetector;
    
	FrameLayout top;
	FrameLayout arrow;
	FrameLayout frameLayout1;
	FrameLayout bottom;
	FrameLayout indicator;
	FrameLayout indicatorClosed;
	
	/**
	 * aHandler hides the toolbar only while this is true.
	 */
	boolean playStatus = true;
	/**
	 * Set by goImgPrev and goImgNext. The next single tap then only restarts the five-second hide
	 * timer instead of toggling the toolbar.
	 */
	boolean pnStatus = false;
	/**
	 * True while the seek bar thumb is being dragged. onFling ignores swipes in that time so a
	 * drag does not also flip pages.
	 */
	boolean bChanged_Seekbar = false;
	boolean bDoubleClick = false;

	LinearLayout rightMenu;
	MyViewFlipper mFlipper;
	
	Animation inAnimationL;
    Animation outAnimationL;
    Animation inAnimationR;
    Animation outAnimationR;
    
    /**
     * Kept so onDestroy can cancel the running download and dismiss its dialog.
     */
    DoProgressResDown mResDownTask;
    
	/**
	 * Routes the guide and download-manager buttons registered in onCreate to their handlers,
	 * which close the right menu first.
	 */
	@Override
	public void onClick(View v) {
		int i=v.getId();
 
		switch(i){
		case R.id.btn_guide:
			onGuideSub(v);
			break;
		case R.id.btn_downloadMgr:
			onDownloadSub(v);
			break;
		}
	}
    
	@Override	
	public void onBackPressed() {
		super.onBackPressed();
	}    
	
	
    /**
     * aHandler must be created before the mbToolbarShow branch, because doVisibeToolbar removes
     * and posts messages on it. The download task starts last, after mszMainFile has been built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMainContext = this;
        
		View btnGuide = findViewById(R.id.btn_guide);
		btnGuide.setOnClickListener(this);
		View btnDownloadMgr = findViewById(R.id.btn_downloadMgr);
		btnDownloadMgr.setOnClickListener(this);
        

		btnWidjet = (ImageButton) findViewById(R.id.btn_widjet);
		// Returns false so the button still gets its normal click. The flag tells
		// onSingleTapConfirmed that the tap began on the widget button and must not toggle the
		// toolbar.
		btnWidjet.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View view, MotionEvent ev){
		            if(ev.getAction() == MotionEvent.ACTION_DOWN) {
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
        bottom = (FrameLayout) findViewById(R.id.bottom);
        frameLayout1 = (FrameLayout) findViewById(R.id.frameLayout1);
        
        contViewPage = (LinearLayout)findViewById(R.id.contViewPage);
        contViewPage.setVisibility(View.GONE);
        
        //kod 패키지로 들어오면 위젯을 사용하지 않는다
       	if(b_kodLesson){
       		ImageButton btnQuestion = (ImageButton) findViewById(R.id.btn_question);
        	ImageButton btnWidjet = (ImageButton) findViewById(R.id.btn_widjet);
       		btnQuestion.setVisibility(View.GONE);        	
       		btnWidjet.setVisibility(View.GONE);
		}
        
        // Each message 0 arrives five seconds after doVisibeToolbar or a tap schedules it, and
        // hides the toolbar, leaving only the indicator.
        aHandler = new Handler() {
            public void handleMessage(Message msg) {
            	if(playStatus ) {
            		doVisibeIndicator();
            	};
            }
        };
        
		// mbToolbarShow carries the toolbar state over from the previous page, because onFling and
		// the arrow handlers set it before navigating.
		if(mbToolbarShow){
			doVisibeToolbar();
		}else{
			doVisibeIndicator();
		}
        
        mtvPageTotal = (TextView) findViewById(R.id.tvPageTotal);
        mtvPageNow = (TextView) findViewById(R.id.tvPageNow);
        mtvTimeTotal = (TextView) findViewById(R.id.totalTime); 
        mtvTimeRun = (TextView) findViewById(R.id.currentTime); 
        mtvIndTimeTotal = (TextView) findViewById(R.id.tvIndicatorTimeTotal);
        mtvIndTimeRun = (TextView) findViewById(R.id.tvIndicatorTimeRun);
        
        mFlipper = (MyViewFlipper) findViewById(R.id.flipper); 
        mFlipper.setFocusable(true);
        mFlipper.setFocusableInTouchMode(true);
        // The flipper gets the screen size for laying out its images.
        mFlipper.displayWidth = getWindowManager().getDefaultDisplay().getWidth();
        mFlipper.displayHeight = getWindowManager().getDefaultDisplay().getHeight();
        
        mSeekBar = (SeekBar) findViewById(R.id.seekBar);
        mSeekBar.setOnSeekBarChangeListener(sbChangeListener);// 리스너설정
        // The seek bar's left and right padding come from two separate dimension resources.
        int nSeekbarLightPadding = getResources().getDimensionPixelOffset(R.dimen.seekbar);
        int nSeekbarDarkPadding = getResources().getDimensionPixelOffset(R.dimen.seekbar2);
        mSeekBar.setPadding(nSeekbarLightPadding, 0, nSeekbarDarkPadding, 0);
 
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            	
            	// Only fast, mostly horizontal swipes count. Horizontal speed must exceed
            	// mnSensorMaxX and vertical speed stay below mnSensorMaxY.
            	if(Math.abs(velocityX) > mnSensorMaxX) {
            		if(Math.abs(velocityY) < mnSensorMaxY && (!bChanged_Seekbar)) {
                		
            			mbToolbarShow = (top.getVisibility()==View.VISIBLE);
                		
                    	// A negative velocityX (finger moving left) goes forward. Within the
                    	// images it advances one image, and at the last image it goes on to the
                    	// next lesson page. Rightward swipes mirror this.
                    	if(velocityX < 0){
                    		if(mnImgPageNow < mnImgPageMax){
                    			goImgNext();
                    		} else if(mnImgPageNow == mnImgPageMax){
                    			onRightClick();
                    		}
                    	}else{
                    		if(mnImgPageNow > 1){
                    			goImgPrev();
                    		} else if(mnImgPageNow == 1){
                    			onLeftClick();
                    		}
                    	}
                    	
                    	return true;
            		}
            	}
            	
            	return false;
            }
            
            // A tap that began on the widget button clears the flag and cancels the pending hide,
            // but only while showRightMenu is set. Otherwise: an open right menu is closed and a
            // hide is scheduled in five seconds; a tap right after a page move restarts that
            // timer; any other tap toggles the toolbar.
            public boolean onSingleTapConfirmed(MotionEvent ev) {
            	 if(touchExceptAreaFlag){
	               if(showRightMenu){
	                   touchExceptAreaFlag = false;
	                   aHandler.removeMessages(0);
	               }
            	 }else{
		            if(rightMenu.getVisibility()==View.VISIBLE){
		            	onHideWidjet(null);
		            	aHandler.sendEmptyMessageDelayed(0, 5000);
		            	
		            }else if(pnStatus){
	            		pnStatus = false;
	            		aHandler.removeMessages(0);
	                	aHandler.sendEmptyMessageDelayed(0, 5000);
	            	} else {
	            		doVisibilityUI();
	            	}
            	 }
           		return super.onSingleTapConfirmed(ev);
            }
                
    		public boolean onDoubleTap(MotionEvent ev) {
    			return super.onDoubleTap(ev);
    		}            
        });
                
        //파라메터 강의,메인파일,subpage넘김
    	Bundle extras = getIntent().getExtras();
		// Without extras the activity shows a toast and finishes. The catch below also finishes
		// the activity and returns before any download starts.
		String szJsonItem = "";
		
		if(extras==null)
			szJsonItem="";
		else 
			szJsonItem = extras.getString("jsonItem");	
		
		if(extras==null){
			Toast.makeText(this, "과정정보가 없습니다.", Toast.LENGTH_LONG).show();
			finish();
		}else{
			mszSubjCode = extras.getString("subjCode");
			mnObjNo = extras.getInt("objectNo");
			mnPageNo = extras.getInt("pageNo");
			
			// getCurrentPageNo's first element goes to the total-pages label and its second to the
			// current-page label.
			int[] nResult = getCurrentPageNo(mnObjNo, mnPageNo);
			mtvPageTotal.setText(nResult[0] +"");
			mtvPageNow.setText(nResult[1] +"");
		}
		
		try {
			JSONObject jsonResponse = null;
			String subFileUrl;
			
			jsonResponse = new JSONObject(szJsonItem);
			String mainFile = jsonResponse.getString("mainFile");
			//메인 파일 (교안내용 경로)
			if(!mszRelativeURL.contains("http://")) {
				if (bCheck_Cms) {
					mszMainFile = "http://" + LorralioApplication.host_Cms + mszRelativeURL + mainFile;									
				} else {
					mszMainFile = "http://" + LorralioApplication.host + mszRelativeURL + mainFile;					
				}
			}else{
				mszMainFile = mszRelativeURL+mainFile;
			}

			//Sub파일
			subFileUrl = jsonResponse.getString("subFile");
			// Template sub files get a template base instead: mszTemplateURL for relative paths
			// and mszTemplateURLSDS when the relative URL is already absolute.
			if(mszSubFileType.equals("template")){
				if(!mszRelativeURL.contains("http://")) {
					mszSubFile = mszTemplateURL+mszRelativeURL+subFileUrl;
				} else {
					mszSubFile = mszTemplateURLSDS+mszRelativeURL+subFileUrl;
					
				}				
			}else{
				if(!mszRelativeURL.contains("http://")) {
					if (bCheck_Cms) {
						mszSubFile = "http://" + LorralioApplication.host_Cms + mszRelativeURL + subFileUrl;									
					} else {
						mszSubFile = "http://" + LorralioApplication.host + mszRelativeURL + subFileUrl;					
					}
				}else{
					mszSubFile = mszRelativeURL+subFileUrl;
				}
			}

			mtvTitle = (TextView) findViewById(R.id.txtTitle);
			mtvIndiTitle = (TextView) findViewById(R.id.txtIndicatorTitle);
			mtvIndiObject = (TextView) findViewById(R.id.txtIndicatorObject);

			if(nChecked_App != 1) {
				Handler handler = new Handler(){
		            public void handleMessage(Message msg)	{
		            	new JsonAsyncTask_ObjectLessonList().execute();
		            }
		        };
		    	handler.sendEmptyMessageDelayed(0, 500);	// 0.5초후 JsonAsyncTask_ObjectLessonList 실행.
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			finish();
			return;
		}
		
    	doProgressLoadEduPlan();

    }    
    
    /**
     * On the UI thread onPreExecute shows a cancelable dialog and starts a one-second tick.
     * doInBackground runs doLoadEduPlan off the UI thread. Back on the UI thread, onPostExecute
     * shows the images, closes the dialog and clears m_bPageLoding.
     */
    protected class DoProgressResDown extends AsyncTask<Void, Void, Void>  { 
        protected ProgressDialog progressDialog;
	    protected int connectTime = 0;
        /**
         * Each tick adds one to connectTime, shows it as elapsed seconds in the dialog and posts
         * the next tick a second later. After three ticks the message shows 3. Once progressDialog
         * is null the loop resets the counter and stops.
         */
        protected Handler progressHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (progressDialog == null) {
                	connectTime = 0;
                    return;
                }
                connectTime++;
                progressDialog.setMessage(mszMsgLoading+" (경과시간 : " + connectTime + " 초)");
                progressHandler.sendEmptyMessageDelayed(0, 1000);
            }
        };
        
		@Override
        protected void onPreExecute() {
        	progressDialog = new ProgressDialog(mMainContext);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(mszMsgLoading);
            progressDialog.show();
            if (progressHandler != null) {
                progressHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }

		/**
		 * Nulling the dialog also ends the tick loop, since the next tick sees null and stops.
		 */
		@Override
		protected void onCancelled() {
	    	super.onCancelled();
	    	if (progressDialog != null) {
	    		progressDialog.dismiss();
	    		progressDialog = null;
	    	}
	    }
		
        @Override
        protected Void doInBackground(Void... unused) { //.execute()호출시 불려와지는 함수 //.execute()함수는 별도의 쓰레드를 호출합니다.
            doLoadEduPlan();
             return(null);
        }
 
        /**
         * doViewImage runs before the dialog is dismissed and may itself finish the activity when
         * no usable image was found.
         */
        @Override
        protected void onPostExecute(Void unused) { //doInBackground() 함수에서 return되면 onPostExecute()함수가 호출됩니다.

        	//교안 이미지 뿌려줌
        	doViewImage();

        	if (progressDialog != null) {
	        	progressDialog.dismiss();
	        	progressDialog = null;
        	}
		  	if (progressHandler != null) {
		  		// A tick that is already queued still runs, but stops at once because
		  		// progressDialog is already null.
		  		progressHandler.removeCallbacks(null);
        		progressHandler = null;
		  	}
        	m_bPageLoding = false;
        }
    } 
    
    /**
     * Runs on the background thread. It takes the last path segment of mszMainFile and its text
     * before the first dot: ".../plan01.zip" gives "plan01.zip" and "plan01". If that unzip folder
     * already exists, its jpg files are listed and nothing is downloaded. Otherwise the file is
     * downloaded into the edu plan folder and unzipped into the folder.
     */
    public void doLoadEduPlan(){
    	//교육계획서 파일 다운로드 및 압축파일 풀기
    	String lessonUrl = mszMainFile;
		final String str[]= lessonUrl.split("/");
		final String strFileName = str[str.length -1];
		
		final String str2[]= strFileName.split("\\.");
    	final String fileName = str2[0];
		
		if(str != null){
			mszEduPlanUnzip = mszSubject + "_" + mszLesson + "_" + fileName;
		}else{
			mszEduPlanUnzip = "";
		}
		
		String srcUnzip = mLorralioFolder + "/" + mEduPlanFolder + "/" + mszEduPlanUnzip;
    	File unzipFolder = new File(srcUnzip);
		if(unzipFolder.exists()){
			msaFileList = FileUtils.getFileList(unzipFolder, "jpg");
		}else{
	    	final String strNameRef = mszSubject + "_" + mszLesson + "_" + strFileName;
			final String strFileNameRef = ((LorralioApplication)getApplication()).mszResDownFolder	+ "/" + strNameRef;
			
			// fileDownload returns the stored file's name, which is joined with the edu plan
			// folder to locate the archive to unzip.
			final String downloadFile = FileUtils.fileDownload(lessonUrl, mLorralioFolder + "/" + mEduPlanFolder);
			srcUnzip = mLorralioFolder + "/" + mEduPlanFolder + "/" + downloadFile;
			String destUnzip = mLorralioFolder + "/" + mEduPlanFolder + "/" + mszEduPlanUnzip;
			
			msaFileList = FileUtils.unzipDownloadFile(srcUnzip, destUnzip, false);
		}		
    }
    

    /**
     * Checks only the first entry's extension: a null first entry is treated as "." and "jpg" is
     * compared case-insensitively. A non-jpg first entry, or a null or empty list, shows a toast
     * and finishes the activity.
     */
    private void doViewImage(){
    	if(msaFileList != null && msaFileList.size() > 0){
    		String szFile = (msaFileList.get(0) != null)? 	msaFileList.get(0) : ".";
    		String szExt = FileUtils.getFileExt(szFile.toLowerCase());
    		
    		if("jpg".equals(szExt)){
    			viewEduPlanImage(msaFileList);

    			// Seek bar max is count − 1, so progress 0..n−1 maps to images 1..n. With 5 images
    			// max is 4, and a single image gives max 0.
    			mnImgPageMax = (msaFileList != null)? msaFileList.size() : 0;
    			mnImgPageNow = 1;
    			
    			mSeekBar.setMax(mnImgPageMax - 1);
    			mSeekBar.setProgress(0);
    			
    			//강의자료가 하나일 경우...
    			if(msaFileList.size() == 1){
    				mSeekBar.setMax(0);
        			mSeekBar.setProgress(0);
    			}
    			
    			mtvIndTimeTotal.setText(mnImgPageMax + "");
    			mtvIndTimeRun.setText(mnImgPageNow + "");
    			
    			mtvTimeTotal.setText(mnImgPageMax + "");
    			mtvTimeRun.setText(mnImgPageNow + "");
    		}else{
    			Toast.makeText(mMainContext, "지원하지 않는 확장자입니다.", Toast.LENGTH_LONG).show();
    			finish();
    		}
    	}else{
    		Toast.makeText(mMainContext, "파일을 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
    		finish();
    	}
    }
    
    /**
     * All three scroll views forward their touches to mGestureDetector, so swipes still flip pages
     * over scrollable images. The three ImageViews are the flipper's recycled slots, and every
     * file name is turned into a full path under the unzip folder.
     */
    private void viewEduPlanImage(List<String> faFileList) {
    	ScrollView scroll_01 = (ScrollView)findViewById(R.id.scroll_01);
    	scroll_01.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});
    	ScrollView scroll_02 = (ScrollView)findViewById(R.id.scroll_02);
    	scroll_02.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});
    	ScrollView scroll_03 = (ScrollView)findViewById(R.id.scroll_03);
    	scroll_03.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});
    	
		ImageView[] images = new ImageView[3];
		images[0] = (ImageView)findViewById(R.id.iv_flipper_01);
		images[1] = (ImageView)findViewById(R.id.iv_flipper_02);
		images[2] = (ImageView)findViewById(R.id.iv_flipper_03);
		
		List<String> faFilePathList = new ArrayList<String>();

    	if(faFileList != null && faFileList.size() > 0) {
    		String szFilePath = "";
    		szFilePath = mLorralioFolder + "/" + mEduPlanFolder + "/" + mszEduPlanUnzip;

	      	for(int i = 0; i < faFileList.size(); i++)
	      	{
	      		faFilePathList.add(szFilePath + "/" + faFileList.get(i));
			}

	      	// Set again in doViewImage after this call returns, to the same list size.
	      	mnImgPageMax = faFilePathList.size();
	      	mSeekBar.setMax(mnImgPageMax - 1);
	      	mFlipper.setImageData(faFilePathList, images);
    	} else {
    		Toast.makeText(mMainContext, "파일을 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
    		finish();
    	}
	}
    
    /**
     * showWidjet and hideWidjet are inherited. They receive the right menu and the three toolbar
     * frames to show or hide.
     */
    public void onShowWidjet(View v) {
		showWidjet(v, rightMenu, top, arrow, bottom);
	}
	
	public void onHideWidjet(View v) {
		hideWidjet(v, rightMenu, top, arrow, bottom);
	}
	
	public void btnIndicatorOpenClick(){		
	}
	
	public void btnIndicatorCloseClick(){
		
	}
	
	/**
	 * The right menu is closed before the guide or download screen opens.
	 */
	public void onGuideSub(View v) {
		onHideWidjet(v);
		onGuide(v);
	}
	
	public void onDownloadSub(View v) {
		onHideWidjet(v);
		onDownload(v);
	}
	
	public void btnIndicatorOpenClick(View v) {
		btnIndicatorOpenClick();
	}
	
	public void btnIndicatorCloseClick(View v) {
		btnIndicatorCloseClick();
	}

	/**
	 * Plays a fade-out only on parts that are visible, so hiding an already hidden toolbar does
	 * not flash. It then clears the dimmed background.
	 */
	public void doVisibeIndicator(){
        if(bottom.getVisibility()==View.VISIBLE){
        	Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_out);
        	bottom.startAnimation(outAnimation);
        }
        bottom.setVisibility(View.GONE);
        
        if(top.getVisibility()==View.VISIBLE){
        	Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.top_fade_out);
        	top.startAnimation(outAnimation);
        }
        top.setVisibility(View.GONE);    
		arrow.setVisibility(View.GONE);
		rightMenu.setVisibility(View.GONE);
		
		frameLayout1.setBackgroundColor(Color.parseColor("#00000000"));
	}
	
	
	/**
	 * The top bar decides the toggle. If it is visible the toolbar is hidden, otherwise it is
	 * shown, and an open right menu is always closed first.
	 */
	public void doVisibilityUI() {
		if(rightMenu.getVisibility()==View.VISIBLE){
			rightMenu.setVisibility(View.GONE);
		}
		
		if(top.getVisibility()==View.VISIBLE){
			doVisibeIndicator();
		}else{
			doVisibeToolbar();
		}
	}
	
	/**
	 * Removing message 0 before posting it keeps a single pending hide, so repeated calls push the
	 * hide back five seconds instead of stacking.
	 */
	public void doVisibeToolbar(){
		Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
    	top.startAnimation(inAnimation);
    	top.setVisibility(View.VISIBLE);
		arrow.setVisibility(View.VISIBLE);
        Animation inBottomAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
        bottom.startAnimation(inBottomAnimation);
	    bottom.setVisibility(View.VISIBLE);
	    
	    
	    //배경 색상은 반투명한 검정
	    frameLayout1.setBackgroundColor(Color.parseColor("#26000000"));
		
		
		//5초후 위젯 사라짐
		aHandler.removeMessages(0);
		aHandler.sendEmptyMessageDelayed(0, 5000);
	}
	
	/**
	 * Shows the toolbar without animation and schedules no hide, so it stays until toggled.
	 */
	public void doVisibeToolbarFix(){
    	top.setVisibility(View.VISIBLE);//default animation
		arrow.setVisibility(View.VISIBLE);
	    bottom.setVisibility(View.VISIBLE);
	    
	    //배경 색상은 반투명한 검정
	    frameLayout1.setBackgroundColor(Color.parseColor("#26000000"));
	}
	
	/**
	 * getEduContPage(−1, …) looks up the previous lesson page. When it returns the current object
	 * and page there is none. A preview run then shows a dialog that ends it, and otherwise
	 * nothing happens.
	 */
	public void onLeftClick() {
    	int[] nResult = getEduContPage(-1, mnObjNo, mnPageNo);
    	int mObjNo = nResult[0];
    	int mPageNo = nResult[1];
    	
    	if(mnObjNo == mObjNo && mnPageNo == mPageNo){
    		if(bPreview_Play){
        		String szText;
    			if(b_kodLesson){
    				szText = "학습을 종료합니다.";
    			}else{
    				szText = "학습 미리보기를 종료합니다.";
    			}
    			new AlertDialog.Builder(this)
    			.setIcon(R.drawable.alert_dialog_icon)
    			.setTitle("알림")
    			.setMessage(szText)
    			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					if(b_kodLesson){
    			  			b_kodLesson = false;
    			  			b_kodMovieView_end = true;
    			  		}
    					bPreview_Play = false;
    					finish();
    				}
    			}).show();
        	}
    	}else{
    		goEduContView(mObjNo, mPageNo);
    	}
    	
	}
	
	/**
	 * Ignored while getCanGotoPage is false. It steps back through the images first and leaves the
	 * lesson page only from image 1, with the toolbar marked to show afterwards.
	 */
	public void onLeftClick(View v) {
		if(!getCanGotoPage()){
    		return;
    	}
		
		mbToolbarShow=true;
		
		if(mnImgPageNow > 1){
			goImgPrev();
		} else if(mnImgPageNow == 1){
			onLeftClick();
		}
	}
	
	/**
	 * Mirrors onLeftClick with direction +1. At the last lesson page a preview run ends with a
	 * completion message.
	 */
	public void onRightClick() {
    	int[] nResult = getEduContPage(1, mnObjNo, mnPageNo);
    	int mObjNo = nResult[0];
    	int mPageNo = nResult[1];
        
    	if(mnObjNo == mObjNo && mnPageNo == mPageNo){
    		if(bPreview_Play){
        		String szText;
    			if(b_kodLesson){
    				szText = "학습을 완료하였습니다.";
    			}else{
    				szText = "학습 미리보기를 완료하였습니다.";
    			}
    			new AlertDialog.Builder(this)
    			.setIcon(R.drawable.alert_dialog_icon)
    			.setTitle("알림")
    			.setMessage(szText)
    			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					if(b_kodLesson){
    			  			b_kodLesson = false;
    			  			b_kodMovieView_end = true;
    					}
    					bPreview_Play = false;
    					finish();
    				}
    			}).show();
        	}
    	}else{
    		goEduContView(mObjNo, mPageNo);
    	}
	}
	
	public void onRightClick(View v) {
		if(!getCanGotoPage()){
    		return;
    	}
		
		mbToolbarShow=true;
		
		if(mnImgPageNow < mnImgPageMax){
			goImgNext();
		} else if(mnImgPageNow == mnImgPageMax){
			onRightClick();
		}
	}
	
	/**
	 * Every touch goes to the gesture detector first, and a swipe it consumes never reaches child
	 * views. Taps fall through because onSingleTapConfirmed returns the superclass result.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		if(mGestureDetector.onTouchEvent(ev)) {
        	return true;
        }
			
		return super.dispatchTouchEvent(ev);
	}
	
    /**
     * Uses seek bar progress as the 0-based image index. From progress 3 it moves the flipper back
     * to 2 and sets the progress. The resulting onProgressChanged (fromUser false) sets
     * mnImgPageNow to 3 and schedules hiding the bubble.
     */
    public void goImgPrev() {
    	pnStatus = true;
    	int nNow = mSeekBar.getProgress(); 
    	
    	if(nNow > 0){
    		nNow -= 1;
    		mFlipper.moveFlipper(true, nNow);
    		mSeekBar.setProgress(nNow);
    	}
    }
    
    /**
     * Stops at index mnImgPageMax − 1. With 5 images, progress 4 is the last and nothing moves.
     */
    public void goImgNext() {
    	pnStatus = true;
    	int nNow = mSeekBar.getProgress();
    	if(nNow < mnImgPageMax - 1){
    		nNow += 1;
    		mFlipper.moveFlipper(false, nNow);
    		mSeekBar.setProgress(nNow);
    	}
    }
    
    public void btnShowPopupClick(View v) {
    	Intent intent = new Intent(this, EduPopView3.class);
    	intent.putExtra("url", mszSubFile);
    	intent.putExtra("subjCode", mszSubjCode);
    	startActivity(intent);
    }
    

	//seekbar
	private SeekBar.OnSeekBarChangeListener sbChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		
		// Commits a drag: the page becomes progress + 1, the flipper jumps to that image, and the
		// position bubble is shown and hidden two seconds later. The thumb is rebuilt at its
		// original size, undoing the enlargement from onStartTrackingTouch.
		public void onStopTrackingTouch(SeekBar seekBar) {
			bChanged_Seekbar = false;
				mnImgPageNow = seekBar.getProgress() + 1;
					
				mtvTimeRun.setText(mnImgPageNow + "");
				mtvIndTimeRun.setText(mnImgPageNow + "");
				mFlipper.setCurrentImageView(seekBar.getProgress());
				
				TextView tv = (TextView) findViewById(R.id.tv_seekbar_progress_info);
				tv.setText(mnImgPageNow + " / " + mnImgPageMax);
				
				//seekbar bullet
		        mSeekbarProgressHandler.sendEmptyMessage(SEEKBAR_PROGRESS_MSG);
		        mSeekbarProgressHandler.removeMessages(SEEKBAR_FINISHED_MSG);
		        mSeekbarProgressHandler.sendEmptyMessageDelayed(SEEKBAR_FINISHED_MSG, 2000);
		        
		        Resources res = getResources();
				Bitmap bitmap = ((BitmapDrawable)res.getDrawable(R.drawable.control_icon)).getBitmap(); 
				Bitmap newbitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth()), (int)(bitmap.getHeight()), true);
				Drawable drawable = new BitmapDrawable(res, newbitmap); 
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				seekBar.setThumb(drawable);
		}
		
		// Cancels the pending toolbar hide for the length of the drag and enlarges the thumb by
		// 1.5, so a 40-pixel icon becomes 60 pixels.
		public void onStartTrackingTouch(SeekBar seekBar) {
			aHandler.removeMessages(0);
			bChanged_Seekbar = true;
			
			//seekbar bullet
	        mSeekbarProgressHandler.sendEmptyMessage(SEEKBAR_PROGRESS_MSG);
	        Resources res = getResources();
			Bitmap bitmap = ((BitmapDrawable)res.getDrawable(R.drawable.control_icon)).getBitmap(); 
			Bitmap newbitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth()*1.5), (int)(bitmap.getHeight()*1.5), true);
			Drawable drawable = new BitmapDrawable(res, newbitmap); 
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			seekBar.setThumb(drawable);
		}
		
		// During a user drag only the labels and the bubble follow the thumb, and the flipper
		// moves when the drag ends. Changes made in code, as in goImgPrev and goImgNext, move the
		// flipper immediately and restart the two-second bubble timeout.
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			mnImgPageNow = progress + 1;
			
			mtvTimeRun.setText(mnImgPageNow + "");
			mtvIndTimeRun.setText(mnImgPageNow + "");
			if(!fromUser){
				mFlipper.setCurrentImageView(progress);
				mSeekbarProgressHandler.removeMessages(SEEKBAR_FINISHED_MSG);
				mSeekbarProgressHandler.sendEmptyMessageDelayed(SEEKBAR_FINISHED_MSG, 2000);
			}
			
			TextView tv = (TextView) findViewById(R.id.tv_seekbar_progress_info);
			tv.setText(mnImgPageNow + " / " + mnImgPageMax);
			
			//seekbar bullet
	        mSeekbarProgressHandler.sendEmptyMessage(SEEKBAR_PROGRESS_MSG);
		}
	};    
		
	/**
	 * Stores the task before executing it so onDestroy can reach it.
	 */
	protected void doProgressLoadEduPlan() { 
		DoProgressResDown dpPlanResDown = new DoProgressResDown();
		mResDownTask = dpPlanResDown;
		dpPlanResDown.execute();	//onPreExecute (), doInBackground(), onPostExecute() 의 실질적인 호출  
     }     
	
	/**
	 * cancel(false) does not interrupt a download in progress, but a cancelled AsyncTask runs
	 * onCancelled instead of onPostExecute, so no images are shown after destruction. The
	 * flipper's static bitmap is recycled and cleared.
	 */
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    if (mResDownTask != null) {
	    	mResDownTask.cancel(false);
	    	if (mResDownTask.progressDialog != null) {
	    		mResDownTask.progressDialog.dismiss();
	    		mResDownTask.progressDialog = null;
	    	}
	    }
	    if (mFlipper != null) {
	    	if(MyViewFlipper.mBitmap != null) {
	    		MyViewFlipper.mBitmap.recycle();
	    		MyViewFlipper.mBitmap = null;
	    	}
	    	
	    	mFlipper.removeAllViews();
	    	mFlipper = null;
        }
	}
	
	/**
     *  seek bar progress msg
     */
    final int SEEKBAR_PROGRESS_MSG = 2223;
    
    /**
     *  seek bar finished msg
     */
    final int SEEKBAR_FINISHED_MSG = 2224;
    
    /**
     * SEEKBAR_PROGRESS_MSG shows the page bubble and places it above the thumb.
     * SEEKBAR_FINISHED_MSG hides it.
     */
    final Handler mSeekbarProgressHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
	    		case SEEKBAR_PROGRESS_MSG:
	    			findViewById(R.id.tv_seekbar_progress_info).setVisibility(View.VISIBLE);
	    			
	    			// The bubble's x grows with progress across the track width minus 70 pixels.
	    			// With a 570-pixel seek bar, max 4 and progress 2, nPro = 2 × 500 / 4 = 250,
	    			// and x = 250 + left edge − 9.
	    			int nWidth = mSeekBar.getWidth() - 70;
	    			int nMax = mSeekBar.getMax();
	    			int nProgress = mSeekBar.getProgress();
	    			
	    			int[] location = new int[2];
	    			mSeekBar.getLocationInWindow(location);
	    			
	    			// A window x of 0 is treated as not laid out yet, and the message is retried
	    			// every 100 ms until it is positive.
	    			if(location[0] > 0) {
	    				int nPro = 0;
		    			// With max 0 (a single image) the division is skipped and the bubble stays
		    			// at the track's left.
		    			if(nMax > 0)
		    				nPro = (nProgress * nWidth) / nMax;
		    			
		    			
		    			TextView tv = (TextView) findViewById(R.id.tv_seekbar_progress_info);
		    			AbsoluteLayout.LayoutParams lp = 
		    					(AbsoluteLayout.LayoutParams)tv.getLayoutParams();
		    			lp.x = nPro + location[0] + 38 - 45 - 2;
		    			// The bubble sits 46 pixels above the seek bar's top in window
		    			// coordinates.
		    			lp.y = location[1] - 46;
		    			tv.setLayoutParams(lp);
		    			
	    			}else {
	    				// 아직 배치되지 않았으면 잠시 후 다시 시도
	    				mSeekbarProgressHandler.sendEmptyMessageDelayed(SEEKBAR_PROGRESS_MSG, 100);
	    				
	    			}
	    			
	    			break;
	    		
	    		case SEEKBAR_FINISHED_MSG:
	    			TextView tv = (TextView) findViewById(R.id.tv_seekbar_progress_info);
	    			tv.setVisibility(TextView.GONE);
	    			break;
	    			
    		}
    	}
    };
	
}
