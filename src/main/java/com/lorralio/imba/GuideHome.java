/*
 * Shows a swipeable guide, choosing landscape or portrait images by orientation and a page count
 * by device type, and records whether the guide should appear again. onCreate sets the adapter for
 * the starting orientation, and onConfigurationChanged swaps it while keeping the current page.
 * The check button flips doNotSee. goStudy, reached from the close button or back, saves it under
 * checkGuide before leaving.
 */
package com.lorralio.imba;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class GuideHome extends LorralioActivity {

	String _TAG = GuideHome.class.getSimpleName();
	
	private ImageButton checkButton, closeButton; // 안내 체크, 종료
	CheckBox mCheckBox; // 학습안내 다시보지 않기 체크

	/**
	 * Starts true; each check-button tap flips it, and goStudy stores whatever value it holds when
	 * leaving.
	 */
	private boolean doNotSee = true;    // 학습안내 다시보지 않기 상태값
	SharedPreferences mPreferences;		// 학습안내 설정 저장

	
	// 스크롤뷰 이미지 설정
	private ViewPager mPager;
	/**
	 * Phones show all six images; tablets show the first five of the same arrays, so every
	 * position stays inside both arrays.
	 */
	private final int phoneGuideCount = 6;
	private final int tabletGuideCount = 5;
	private int[] BG_GUIDE_ID = { R.drawable.guide_1, R.drawable.guide_2, 
			R.drawable.guide_3, R.drawable.guide_4, R.drawable.guide_5, R.drawable.guide_6 };
	private int[] BG_GUIDE_ID_PORT = { R.drawable.guide_1_p, R.drawable.guide_2_p, R.drawable.guide_3_p,
			R.drawable.guide_4_p, R.drawable.guide_5_p, R.drawable.guide_6_p };

	LinearLayout llGuideCheck; // 학습안내 다시보지 않기 체크 레이아웃

	private int currentPosition = 0; // 포지션 이동

	// 화면 방향 변경 시 포지션 관리
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// The page is read before the adapter is replaced, because a new adapter starts over at
		// the first page. An orientation that is neither portrait nor landscape keeps the old
		// adapter.
		currentPosition = mPager.getCurrentItem();

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mPager.setAdapter(new GuidePagerAdapterPort());	// GuidePagerAdapterPort call
		}else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mPager.setAdapter(new GuidePagerAdapter()); 	// GuidePagerAdapter call
		}

		// 포지션 복원
		mPager.setCurrentItem(currentPosition);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras;
		
		boolean isWidget = false;
		setContentView(R.layout.edu_guide);
		
		m_bPageLoding = false;
		extras = getIntent().getExtras();
		if (extras != null) {
			// When launched with isWidjet true, the do-not-show-again button is hidden below.
			isWidget = extras.getBoolean("isWidjet");
		}
		
		mPager = (ViewPager) findViewById(R.id.vp_guide);
	
		checkButton = (ImageButton) findViewById(R.id.ibGuideSee);
		closeButton = (ImageButton) findViewById(R.id.ibGuideClose);
		checkButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mPager.setAdapter(new GuidePagerAdapterPort()); // vertical -> GuidePagerAdapterPort call
		} else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mPager.setAdapter(new GuidePagerAdapter()); /// horizontal -> GuidePagerAdapter call
		}
		
		if (isWidget) {
			checkButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Guide 가로 모드 Adapter 
	 *
	 */
	private class GuidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return (isTablet() ? tabletGuideCount:phoneGuideCount);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = ViewGroup.inflate(container.getContext(), R.layout.edu_guide_item, null);
			// Each page is a freshly inflated item with the image at its position as background.
			// The view is added to the container and returned as its own key, which
			// isViewFromObject matches by identity.
			view.setBackgroundResource(BG_GUIDE_ID[position]);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return v == obj;
		}
	}

	/**
	 * Guide 세로 모드 Adapter
	 *
	 */
	private class GuidePagerAdapterPort extends PagerAdapter {
		@Override
		public int getCount() {
			return (isTablet() ? tabletGuideCount:phoneGuideCount);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = ViewGroup.inflate(container.getContext(), R.layout.edu_guide_item, null);
			view.setBackgroundResource(BG_GUIDE_ID_PORT[position]);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return v == obj;
		}
	}

	/**
	 * 학습기능안내 체크 확인
	 */
	private void checkDoNotSee() 
	{
		// The button art follows the value before the flip: the first tap sees true, shows
		// closecheck1, then doNotSee becomes false.
		if(doNotSee) {
			checkButton.setBackgroundResource(R.drawable.guide_closecheck1_btn);
		}else {
			checkButton.setBackgroundResource(R.drawable.guide_closecheck2_btn);
		}
		
		doNotSee = (doNotSee ? false : true);
	}
	
	/**
	 * 학습기능 안내 종료 및 리스트 이동 
	 */
	private void goStudy() 
	{
		// Mode 0 is private mode; commit writes synchronously before the screen leaves.
		mPreferences = getSharedPreferences("account", 0);
		SharedPreferences.Editor ed = mPreferences.edit();
		ed.putBoolean("checkGuide", doNotSee);
		ed.commit();
	
		// In lesson mode (non-empty mHashMap) the screen just closes; otherwise goLessonStudy
		// opens the list.
		if (mHashMap!=null && mHashMap.size()>0) {  // lesson mode
			finish();
		}else {  //lesson list mode
			goLessonStudy();
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through goStudy, so the choice is saved on this path too.
		goStudy();
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.ibGuideClose:
				goStudy();
			break;
		case R.id.ibGuideSee:
				checkDoNotSee();
			break;
		}
	}

}
