/*
 * Shows a five-page image guide that the user pages through by fling or by the arrow buttons.
 * onCreate builds the name list and hands it, with three image views, to the flipper. Touches from
 * the three scroll views go to one shared gesture detector. mnImgIndex is the shared page cursor:
 * goImgNext and goImgPrev keep it within 0..mnMaxIndex and pass each move to the flipper.
 * setArrowVisible then refreshes the title count and the arrows. A confirmed tap inside the tap
 * area toggles the whole arrow overlay.
 */
package com.lorralio.imba;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class GuideCont extends LorralioActivity 
{
	String _TAG = GuideCont.class.getSimpleName();
	
	public GestureDetector mGestureDetector;
	Context mMainContext;
	MyViewFlipper mFlipper;

	FrameLayout arrow;
	ImageButton mArrowL;
	ImageButton mArrowR;
	
	ProgressDialog mProgressDialog;
	private boolean isProgress = false;

	Animation inAnimationL, inAnimationR;
	Animation outAnimationL, outAnimationR;

	private List<String> msaFileList;

	int mnImgIndex = 0;
	/**
	 * Upper bound of mnImgIndex; viewGuide resets it to the list size minus one, which stays 4 for
	 * the five built names.
	 */
	int mnMaxIndex = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		mMainContext = this;
		
		setTitle();
		
		arrow = (FrameLayout) findViewById(R.id.arrow);
		mArrowL = (ImageButton) findViewById(R.id.btn_arrowLeft);
		mArrowR = (ImageButton) findViewById(R.id.btn_arrowRight);
		// The index starts at 0, so the left arrow begins hidden; the right arrow is not touched
		// until the first move.
		if (mnImgIndex == 0) {
			mArrowL.setVisibility(View.GONE);
		} else {
			mArrowL.setVisibility(View.VISIBLE);
		}
		mFlipper = (MyViewFlipper) findViewById(R.id.flipper);
		mFlipper.setFocusable(true);
		mFlipper.setFocusableInTouchMode(true);

		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() 
		{

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
			{
				// Only a mostly horizontal fling counts. A negative velocityX (finger moving left)
				// goes forward and a positive one goes back. The fling is consumed even at either
				// end, where nothing moves.
				if (Math.abs(velocityX) > mnSensorMaxX && Math.abs(velocityY) < mnSensorMaxY) 
				{
					if (velocityX < 0) {
						if (mnImgIndex < mnMaxIndex) {
							goImgNext();
						}
					} else {
						if (mnImgIndex > 0) {
							goImgPrev();
						}
					}
					return true;
				}
				return false;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Only taps that getIsTabArea accepts toggle the arrows.
				if (getIsTabArea(e)) {
					doVisibeArrow();
				}
				return super.onSingleTapConfirmed(e);
			}
		});

		setImgList();
		viewGuide(msaFileList);
	}

	/**
	 * 이미지 생성
	 */
	private void viewGuide(List<String> files)
	{
		((ScrollView) findViewById(R.id.scroll_01)).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each scroll view hands its touches to the shared detector, so a fling on any
				// page turns it; the detector's result decides whether the scroll view still
				// handles the event.
				return mGestureDetector.onTouchEvent(event);
			}});
		((ScrollView) findViewById(R.id.scroll_02)).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}});
		((ScrollView) findViewById(R.id.scroll_03)).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}});

		ImageView[] ivArray = new ImageView[3];
		ivArray[0] = (ImageView)findViewById(R.id.iv_flipper_01);
		ivArray[1] = (ImageView)findViewById(R.id.iv_flipper_02);
		ivArray[2] = (ImageView)findViewById(R.id.iv_flipper_03);

		List<String> images = new ArrayList<String>();

		if(files != null && files.size() > 0)
		{
			String str = "/data/data/" + getPackageName();

			for(int fileIndex = 0 ; fileIndex < files.size() ; fileIndex++)
			{
				images.add(files.get(fileIndex));	
			}

			mnMaxIndex = images.size()-1;

			mFlipper.setImageData(images, ivArray);
		}
		else
		{
			Toast.makeText(mMainContext, "파일을 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
			// With no names there is nothing to show, so the screen closes after the message.
			finish();
		}
	}

	public void setImgList()
	{
		if(msaFileList != null) {
 	    	msaFileList.removeAll(null);
 	    	msaFileList = null;
 	     }
		msaFileList = new ArrayList<String>();
 	     
		//bg_guide_15 ~ bg_guide_19  총 5장
		for(int fileIndex = 13; fileIndex < 18; fileIndex++)
		{
			// fileIndex 13..17 gives index 15..19, e.g. 13 gives "bg_guide_15"; the zero pad
			// applies only below 10, so it never fires in this range.
			int index = fileIndex+2;
			String file = "bg_guide_" + (index < 10 ? "0":"") + index;
			
			msaFileList.add(file);
		}
	}
	
	/**
	 * 이전 이미지 이동(애니메이션)
	 */
	public void goImgPrev() 
	{
		// The bound is rechecked here because the arrow clicks call this without the fling guard;
		// true marks a backward move.
		if (mnImgIndex > 0) {
			mnImgIndex--;
			mFlipper.moveFlipper(true, mnImgIndex);
		}
		setArrowVisible();
	}

	/**
	 * 다음 이미지로 이동(애니메이션)
	 */
	public void goImgNext() 
	{
		if (mnImgIndex < mnMaxIndex) {
			mnImgIndex++;
			mFlipper.moveFlipper(false, mnImgIndex);
		}
		setArrowVisible();
	}

	
	/**
	 * 안내화살표 버튼 세팅 및 타이틀 카운트 변경
	 */
	public void setArrowVisible()
	{
		setTitle();
		
		if (mnImgIndex == 0) {
			mArrowL.setVisibility(View.GONE);
		} else if (mnImgIndex != 0) {
			mArrowL.setVisibility(View.VISIBLE);
		}

		// On the last page (index 4 of 0..4) the right arrow hides; each arrow ends in exactly one
		// state.
		if (mnImgIndex == mnMaxIndex) {
			mArrowR.setVisibility(View.GONE);
		} else if (mnImgIndex != mnMaxIndex) {
			mArrowR.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 안내화살표 표시/숨김 전환
	 */
	public void doVisibeArrow() {
		if(arrow.getVisibility() == View.VISIBLE) {
			arrow.setVisibility(View.GONE);
		}else {
			arrow.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * 학습기능안내 카운트 세팅
	 */
	public void setTitle()
	{
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		// Shows the zero-based index plus one against a fixed 5, e.g. index 2 gives "(3/5)".
		tvTitle.setText("학습기능 안내 ("+ (mnImgIndex+1) +"/5)");
	}
	
	// 좌측 방향키 클릭 event
	public void onLeftClick(View v) 
	{
		goImgPrev();
	}

	// 우측 방향키 클릭 event
	public void onRightClick(View v) 
	{
		goImgNext();
	}

	/**
	 * 학습안내 화면으로 이동
	 */
	public void goGuideHome() {
		Intent intent = new Intent(this, GuideHome.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing guide home and removes screens above it;
		// NO_HISTORY keeps it off the back stack once left.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
	/**
	 * 학습기능안내 화면으로 이동 button event
	 * @param v
	 */
	public void goGuideHome(View v) {
		goGuideHome();
	}

	/**
	 * 상시 학습기능안내 화면 팝업 종료 button event
	 * @param v
	 */
	public void goGuideClose(View v) {
		// A non-empty mHashMap means lesson mode and just closes; otherwise goLessonStudy opens
		// the lesson list.
		if (mHashMap!=null && mHashMap.size()>0) {  // lesson mode
			finish();
		}else { //lesson list mode
			goLessonStudy();
		}
	}
	
	@Override
	public void onClick(View v) {
	}

}
