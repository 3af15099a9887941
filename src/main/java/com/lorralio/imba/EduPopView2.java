/*
 * Shows a lesson's pages as a swipeable series of JPG images taken from a zip named by the "url"
 * extra. onCreate reads that extra and starts DoProgressResDown, whose background step
 * (doLoadEduPlan) either lists the JPGs in a folder unpacked earlier or downloads and unzips the
 * archive. Back on the UI thread, doViewImage and viewEduPlanImage hand the full image paths to
 * MyViewFlipper. Flings, the arrow buttons and the seek bar all move through the pages. The seek
 * bar's zero-based progress is the shared current page that goImgPrev and goImgNext read and
 * write. mSeekbarProgressHandler floats an "n / max" label over the thumb and hides it two seconds
 * after the last change.
 */
package com.lorralio.imba;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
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

public class EduPopView2 extends LorralioActivity {
	final String _TAG = "EduPopView2";
	final String mszContUriHead = "http://contents.example/mContents1/";
	final String mszContUriDir = "docs";
	String mszSubFile = "";
	String mszEduPlanUnzip = "";
	Context mMainContext;
	MyViewFlipper mFlipper;
	private List<String> msaFileList;
	private SeekBar mSeekBar;
	private TextView mtvTimeRun;
	private TextView mtvTimeTotal;
	boolean pnStatus = false;
	ImageButton arrow_left, arrow_right;
	FrameLayout arrow, bottom;
	LinearLayout bottomoftop,bottomline;
	Animation inAnimationL, outAnimationL;
	Animation inAnimationR, outAnimationR;

	private int mnImgPageMax = 1;
	/**
	 * One-based page number shown in mtvTimeRun, kept equal to seek bar progress plus one.
	 */
	private int mnImgPageNow = 1;
	public GestureDetector mGestureDetector;
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Fling limits in pixels and pixels per second: at least 120 px horizontally, faster than 200
	 * px/s, and no more than 250 px of vertical drift.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mMainContext = this;
		arrow = (FrameLayout) findViewById(R.id.arrow_popup);
		arrow_left = (ImageButton) findViewById(R.id.btn_arrowLeft);
		arrow_right = (ImageButton) findViewById(R.id.btn_arrowRight);
		arrow_left.setVisibility(View.INVISIBLE);
		bottom = (FrameLayout) findViewById(R.id.bottom_popup);
		bottomoftop = (LinearLayout) findViewById(R.id.bottomoftop);
		bottomline = (LinearLayout) findViewById(R.id.bottomline);
		mtvTimeTotal = (TextView) findViewById(R.id.totalTime_popup);
		mtvTimeRun = (TextView) findViewById(R.id.currentTime_popup);
		
		mFlipper = new MyViewFlipper(this);
		mFlipper = (MyViewFlipper) findViewById(R.id.flipper);
		mFlipper.setFocusable(true);
		mFlipper.setFocusableInTouchMode(true);
		// The flipper is given the full display size, read once at creation.
		mFlipper.displayWidth = 	this.getWindowManager().getDefaultDisplay().getWidth();
		mFlipper.displayHeight = 	this.getWindowManager().getDefaultDisplay().getHeight();
		
		mSeekBar = (SeekBar)findViewById(R.id.seekBar_popup);
		mSeekBar.setOnSeekBarChangeListener(sbChangeListener);
			
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
				
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					try {
						// A fling that drifts more than 250 px vertically is treated as a vertical
						// scroll and ignored.
						if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
							return false;
						}

						// A finger moving left pages forward. For example, going from x=500 to
						// x=300 covers 200 px (more than 120), and if the speed is over 200 px/s
						// this calls goImgNext.
						if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
							goImgNext();
						} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
							goImgPrev();
						}
					} catch (Exception e) {
					}
					// Any exception thrown while reading the events is ignored, and the fling is
					// still reported as consumed.
					return true;
				}
				
				@Override
				public boolean onSingleTapConfirmed(MotionEvent event) {
					if (getIsTabArea(event)) {
						// pnStatus is set by every page change. The first confirmed tap after one
						// clears the flag instead of toggling the toolbars.
						if(pnStatus){
							pnStatus = false;
						}else{
							doVisibeToolbarSub();
						}
					}
					return super.onSingleTapConfirmed(event);
				}

			});
							
		// 과정정보 받기
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("url") != null) {
			mszSubFile 		= extras.getString("url");
		} else {
			Toast.makeText(this, "과정정보가 없습니다.", Toast.LENGTH_LONG).show();
			finish();
			// Returning here means no download task starts for a missing course.
			return;
		}
		doProgressLoadEduPlan();
		doVisibeToolbarSub();
	}

	protected class DoProgressResDown extends AsyncTask<Void, Void, Void> {
		protected ProgressDialog progressDialog;
		protected int connectTime = 0;
		/**
		 * Updates the dialog text with elapsed seconds once a second, rescheduling itself each
		 * time until the dialog has been nulled.
		 */
		protected Handler progressHandler = new Handler() {
			public void handleMessage(Message msg) {
				// After onPostExecute nulls the dialog, the next pending tick lands here, resets
				// the counter and stops the loop.
				if (progressDialog == null) {
					connectTime = 0;
					return;
				}
				connectTime++;
				progressDialog.setMessage(mszMsgLoading + " (경과시간 : "+ connectTime + " 초)");
				progressHandler.sendEmptyMessageDelayed(0, 1000);  // 1초마다 메시지를 발생
			}
		};
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(mMainContext);
			progressDialog.setCancelable(true);
			progressDialog.setMessage(mszMsgLoading);
			progressDialog.show();
			if (progressHandler != null)
				progressHandler.sendEmptyMessageDelayed(0, 1000);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			progressDialog.dismiss();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread. It only fills msaFileList, which onPostExecute reads after
			// this returns.
			doLoadEduPlan();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The activity's onDestroy nulls mFlipper, so no images are bound after the screen is
			// gone.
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
		}
	}

	/** ProgressBar */
	protected void doProgressLoadEduPlan() {
		DoProgressResDown task = new DoProgressResDown();
		task.execute();
	}
	
	/** 파일 다운로드/압축해제*/
	public void doLoadEduPlan() {
		String szUrl = this.mszSubFile;
		String[] arrSubFile = szUrl.split("/");
		String szSubFile 	= arrSubFile != null ? arrSubFile[arrSubFile.length - 1] : "";
		String[] arrSubFileDivide = szSubFile.split("\\.");
		mszEduPlanUnzip 	= arrSubFileDivide != null ? mszSubject + "_" + mszLesson + "_" + arrSubFileDivide[0] : "";
		
		String szEduPlanExdir 	= mLorralioFolder + "/" + mEduPlanFolder;
		String destDir 			= szEduPlanExdir + "/" + mszEduPlanUnzip;
		
		File dir = new File(destDir);
		// An existing folder is reused without downloading, and its JPG files become the page
		// list.
		if (dir.exists()) {
			msaFileList 	= FileUtils.getFileList(dir, "jpg");
		} else {
			String[] arrRes = szUrl.split("/");
			String mszResFileName 			= arrRes[arrRes.length-1];
			String mszResUnzipDir 			= mszSubject + "_" + mszLesson + "_" + mszResFileName;
			String mszResDownUnziped		= ((LorralioApplication)getApplication()).mszResDownFolder + "/" + mszResUnzipDir;
			// The archive is downloaded into the plan folder, then unpacked into the same folder
			// name the reuse branch checks. On the next open, the cached copy is found.
			String szDownFile 	= FileUtils.fileDownload(szUrl, szEduPlanExdir);
			String szExdir 		= mLorralioFolder + "/" + mEduPlanFolder + "/" + szDownFile;
			String szDestDir 	= mLorralioFolder + "/" + mEduPlanFolder + "/" + mszEduPlanUnzip;
			
			// 압축해제, 이미지 리스트 반환
			msaFileList 	= FileUtils.unzipDownloadFile(szExdir, szDestDir, false);
		}
	}
	
	/** 클래스 내에서 이미지 처리 */
	private void doViewImage() {
		// An empty or null list closes the screen with a toast.
		if(msaFileList != null && msaFileList.size() > 0) {
			// Only the first entry's extension decides whether the set is shown. A null first
			// entry becomes "." so getFileExt still gets a string.
			String filename = msaFileList.get(0) != null ? msaFileList.get(0) : ".";
			String suffix 	= FileUtils.getFileExt(filename.toLowerCase());
			if("jpg".equals(suffix)) {
				viewEduPlanImage(msaFileList);
				
				// For example, 5 images give mnImgPageMax 5, seek bar max 4 and progress 0, and
				// the labels show "5" and "1".
				mnImgPageMax = msaFileList != null ? msaFileList.size() : 0;
				mnImgPageNow = 1;
				mSeekBar.setMax(mnImgPageMax-1);
				mSeekBar.setProgress(0);
				
				mtvTimeTotal.setText(""+mnImgPageMax);
				mtvTimeRun.setText(""+mnImgPageNow);
			}else {
				Toast.makeText(mMainContext, "지원하지 않는 확장자입니다.", Toast.LENGTH_LONG).show();
				finish();
			}
		} else {
			Toast.makeText(mMainContext, "파일을 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/** 화면에 이미지를 뿌린다. */
	private void viewEduPlanImage(List<String> imgList) {
		
		// 스크롤 영역의 터치도 제스처로 처리
		((ScrollView)findViewById(R.id.scroll_01)).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				return mGestureDetector.onTouchEvent(e);
			}
		});
		((ScrollView)findViewById(R.id.scroll_02)).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				return mGestureDetector.onTouchEvent(e);
			}
		});
		((ScrollView)findViewById(R.id.scroll_03)).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				return mGestureDetector.onTouchEvent(e);
			}
		});
		
		// 3페이지 인식
		ImageView ivImageView[] = {
			(ImageView) findViewById(R.id.iv_flipper_01),
			(ImageView) findViewById(R.id.iv_flipper_02),
			(ImageView) findViewById(R.id.iv_flipper_03)	
		};
		
		// File Path
		ArrayList<String> list = new ArrayList<String>();
		if(imgList != null && imgList.size() > 0) {
			// List entries are names relative to the unzip folder, so each one is prefixed with
			// that folder to give a full path.
			String szUnzipPath = mLorralioFolder + "/" + mEduPlanFolder + "/" + mszEduPlanUnzip;
			for (int i = 0; i < imgList.size(); i++) {
				list.add(szUnzipPath + "/" + imgList.get(i));
			}
			// 최대 이미지페이지(전역)
			mnImgPageMax = list.size();
			mSeekBar.setMax(mnImgPageMax-1);
			// The flipper receives every path but only the three ImageViews, so it has to reuse
			// them as pages change.
			mFlipper.setImageData(list, ivImageView);
		} else {
			Toast.makeText(mMainContext, "파일을 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	public void onLeftClick(View v) {
		goImgPrev();
	}
	public void onRightClick(View v) {
		goImgNext();
	}
	public void doVisibeToolbarSub(){
		// Toggles the arrow bar and the bottom bar together, so they are always either both shown
		// or both hidden.
		if(bottom.getVisibility()==View.VISIBLE){
			arrow.setVisibility(View.GONE);
			bottom.setVisibility(View.GONE);
		}else{
			arrow.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.VISIBLE);
		}
	}
	
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector first. When the detector reports the event
		// handled, such as the up event ending a fling, it is not passed on to the views.
		if (mGestureDetector.onTouchEvent(ev)) return true;
		return super.dispatchTouchEvent(ev);
	}
	public void goImgPrev(){
		pnStatus = true;
		// Seek bar progress is the zero-based current page, so nothing happens on the first page.
		int pos = mSeekBar.getProgress();
		if(pos > 0){
			pos = pos-1;
			mFlipper.moveFlipper(true,pos);
			// setProgress fires onProgressChanged with fromUser false, which updates the page
			// label and schedules the floating label to hide.
			mSeekBar.setProgress(pos);	
			if(pos < mnImgPageMax){
				arrow_right.setVisibility(View.VISIBLE);
			}
			if(pos == 0){
				arrow_left.setVisibility(View.INVISIBLE);
			}
		}
	}
	public void goImgNext(){
		pnStatus = true;
		int pos = mSeekBar.getProgress();
		// For example, with 5 pages at progress 3, pos becomes 4. Since 4 + 1 equals 5, the right
		// arrow hides. At progress 4 nothing happens.
		if(pos < mnImgPageMax-1){
			pos = pos+1;
			mFlipper.moveFlipper(false, pos);
			mSeekBar.setProgress(pos);	
			if(pos+1 == mnImgPageMax){
				arrow_right.setVisibility(View.INVISIBLE);
			}
			if(pos > 0){
				arrow_left.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	/** 프로그레스바 */
	private SeekBar.OnSeekBarChangeListener sbChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Shows the floating page label as soon as a drag begins.
			mSeekbarProgressHandler.sendEmptyMessage(SEEKBAR_PROGRESS_MSG);
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mnImgPageNow = seekBar.getProgress()+1;
			mtvTimeRun.setText(""+mnImgPageNow);
			// During a drag the flipper is only moved here, once the finger lifts.
			mFlipper.setCurrentImageView(seekBar.getProgress());
			
			((TextView)findViewById(R.id.tv_seekbar_progress_info)).setText(mnImgPageNow + " / " + mnImgPageMax);
			
			mSeekbarProgressHandler.sendEmptyMessage(SEEKBAR_PROGRESS_MSG);
			// Removing any pending hide first means only the latest one fires, two seconds after
			// the last interaction.
			mSeekbarProgressHandler.removeMessages(SEEKBAR_FINISHED_MSG);
			mSeekbarProgressHandler.sendEmptyMessageDelayed(SEEKBAR_FINISHED_MSG, 2000);
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			mnImgPageNow = progress+1;
			mtvTimeRun.setText(""+mnImgPageNow);
			
			// 스크롤바가 이동해서 나타나 시킬때.. 터치로 움직일경우 안해도 된다.
			if(fromUser == false){
				// Programmatic changes come from goImgPrev and goImgNext, so the flipper has to be
				// moved here.
				mFlipper.setCurrentImageView(progress);
				mSeekbarProgressHandler.removeMessages(SEEKBAR_FINISHED_MSG);
				mSeekbarProgressHandler.sendEmptyMessageDelayed(SEEKBAR_FINISHED_MSG, 2000);
			}
			
			((TextView)findViewById(R.id.tv_seekbar_progress_info)).setText(mnImgPageNow + " / " + mnImgPageMax);
			
			mSeekbarProgressHandler.sendEmptyMessage(SEEKBAR_PROGRESS_MSG);
		}
	};
	
	public void btnCloseClick(View v) {
		finish();
	}
	
	/**
	 * Constant initializers let these final fields serve as case labels in the handler below.
	 */
	final int SEEKBAR_PROGRESS_MSG = 2223;
	final int SEEKBAR_FINISHED_MSG = 2224;
	
	final Handler mSeekbarProgressHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEEKBAR_PROGRESS_MSG:
				findViewById(R.id.tv_seekbar_progress_info).setVisibility(View.VISIBLE);
				// Places the label over the thumb. With width 570 (usable width 500), max 4 and
				// progress 2, the offset is 250, so leftMargin is 250 + x - 9 and topMargin is y -
				// 46.
				int progress_w = mSeekBar.getWidth()-70;
				int max = mSeekBar.getMax();
				int progress = mSeekBar.getProgress();
				int seekbar_pos_x = -1;
				int seekbar_pos_y = -1;
				
				int[] location = new int[] { 0, 0 };
				mSeekBar.getLocationInWindow(location);
				// A window x of 0 is taken to mean the seek bar is not laid out yet, so the
				// message retries every 100 ms.
				if (location[0] > 0) {
					seekbar_pos_x = location[0];
					seekbar_pos_y = location[1];
				} else {
					mSeekbarProgressHandler.sendEmptyMessageDelayed(SEEKBAR_PROGRESS_MSG, 100);
					return;
				}
				
				progress = max > 0 ? progress_w*progress/max : 0;
				TextView mProgressInfoTxtview = (TextView)findViewById(R.id.tv_seekbar_progress_info);
				// The cast requires the label's parent to be a FrameLayout; any other parent
				// throws ClassCastException.
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mProgressInfoTxtview.getLayoutParams();
				layoutParams.leftMargin = progress+(seekbar_pos_x)+38-47;			// 프로그레스 위치조절(바디)
				layoutParams.topMargin = (seekbar_pos_y)-44-2-0;	// 프로그레스 위치조절
				mProgressInfoTxtview.setLayoutParams(layoutParams);
				break;
			case SEEKBAR_FINISHED_MSG:
				((TextView) findViewById(R.id.tv_seekbar_progress_info)).setVisibility(View.GONE);
				break;
			}
		}
	};
	
	/**
	 * Recycles the flipper's bitmap, removes its views and clears the inherited m_bPageLoding
	 * flag.
	 */
	public void onDestroy() {
		super.onDestroy();
		if( mFlipper != null )
		{
			if( mFlipper.mBitmap != null ) {
				mFlipper.mBitmap.recycle();
				mFlipper.mBitmap = null;
			}
			mFlipper.removeAllViews();
			mFlipper = null;
		}
		this.m_bPageLoding = false;
	}
}
