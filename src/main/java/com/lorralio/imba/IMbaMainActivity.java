/*
 * Builds the main menu screen. It picks a text size from the screen height, then reads a notice
 * title and link plus an indexed list of promotions from the "notice" shared preferences, and
 * shows the promotions in a ViewPager with a row of page markers. Menu buttons go through onClick
 * to a web view opened with a menu tag. The lesson and member buttons first open the login screen
 * when isLogout() is true, and onActivityResult resumes the chosen destination from the nextTag
 * the login screen returns. The promotions list and pTextSize are state the pager adapter reads
 * later, so both must be set before the adapter draws pages.
 */
package com.lorralio.imba;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorralio.imba.common.PromotionObj;

import java.util.ArrayList;
import java.util.List;

public class IMbaMainActivity extends BaseActivity implements View.OnClickListener {
	Context mMainContext;
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the login screen and the
	 * member screen apart by these distinct values.
	 */
	private static int LOGIN = 1;
	private static int VIEW_MEMBER = 2;
	private SharedPreferences mPreferences = null;
	private ViewPager mPager;
	private LinearLayout mPagerMark;
	/**
	 * Index of the highlighted marker, so the page-change listener can clear it before
	 * highlighting the new page.
	 */
	private int mPrevPosition;
	
	private String noticeLink;
	private List<PromotionObj> promotions = new ArrayList<PromotionObj>();
	
	/**
	 * Text size for both promotion lines; onCreate lowers it on shorter screens before setupView
	 * creates the adapter that reads it.
	 */
	private int pTextSize = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		float screen_density = dm.density;
		float screen_height = dm.heightPixels;

		// Screens taller than 1800px keep the default text size
		if (screen_height > 1200 && screen_height <= 1800) {
			pTextSize = 14;
		} else if (screen_height <= 1800) {
			// Heights of 1200 or less land here. For example, 1280 gives 14,
			// 800 gives 12 and 1920 keeps 15.
			pTextSize = 12;
		}
		
		mMainContext = this;
		// Runs after pTextSize and mMainContext are set, because the pager pages and the notice
		// click listener use them.
		this.setupView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setupView() {
		// Devices whose model name begins with this prefix get their own layout; the code below
		// looks up the same view ids in either layout.
		if (Build.MODEL.startsWith("LG-LU6200")) {
			setContentView(R.layout.imba_main_lg_lu6200);
		} else {
			setContentView(R.layout.imba_main);
		}

		mPreferences = getApplicationContext().getSharedPreferences("notice", Context.MODE_PRIVATE);
		String noticeTitle = mPreferences.getString("_noticeTitle", "공지사항이 없습니다.");
		// An empty default is passed unchanged as the linkUrl extra when the notice is tapped.
		noticeLink = mPreferences.getString("_noticeLink", "");

		TextView mainTitle = (TextView) findViewById(R.id.mainNoticeTitle);
		mainTitle.setText(noticeTitle);
		mainTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mMainContext, WebViewMainActivity.class);
				intent.putExtra("linkUrl", noticeLink);
				startActivity(intent);
			}
		});
		
		
		// Promotions are stored as flat keys suffixed with their index, from 0 to count minus 1.
		// With no count saved the loop is skipped, leaving no pages and no markers, and any
		// missing key reads as an empty string.
		int promotionCount = mPreferences.getInt("_promotionCount", 0);
		
		for (int i=0; i<promotionCount; i++) {
			PromotionObj promotion = new PromotionObj();
			promotion.setTitle(mPreferences.getString("_promotionTitle"+i, ""));
			promotion.setLinkUrl(mPreferences.getString("_promotionLink"+i, ""));
			promotion.setAppTitle(mPreferences.getString("_promotionAppTitle"+i, ""));
			promotions.add(promotion);
		}
		mPagerMark = (LinearLayout) findViewById(R.id.page_mark);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new PromotionPageAdapter(getApplicationContext()));
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Marker children line up one to one with pages because initPagerMark adds one per
				// promotion, so getChildAt matches the page position.
				mPagerMark.getChildAt(mPrevPosition).setBackgroundResource(R.drawable.page_not);
				mPagerMark.getChildAt(position).setBackgroundResource(R.drawable.page_select);

				mPrevPosition = position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Must follow the promotion loop, since it creates one marker per loaded promotion and
		// starts with the first one selected.
		initPagerMark();
		
		((ImageButton) findViewById(R.id.btnIntroduce)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.btnAdmission)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.btnCurriculum)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.btnSchool)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.btnLesson)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.btnHelpdesk)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.btnMember)).setOnClickListener(this);
	}
	
	private void initPagerMark() {
		for (int i = 0; i < promotions.size(); i++) {
			ImageView iv = new ImageView(getApplicationContext());
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The margins are set on a MarginLayoutParams and then wrapped in LinearLayout params,
			// so the parent LinearLayout applies the 10-pixel gap on each side.
			ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(iv.getLayoutParams());
			margin.leftMargin = 10;
			margin.rightMargin = 10;
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(margin);
			iv.setLayoutParams(params);

			if (i == 0) iv.setBackgroundResource(R.drawable.page_select);
			else iv.setBackgroundResource(R.drawable.page_not);

			mPagerMark.addView(iv);
		}
		// Resets the tracked position to match the marker highlighted at index 0.
		mPrevPosition = 0;
	}

	private class PromotionPageAdapter extends PagerAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public PromotionPageAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object target) {
			((ViewPager) container).removeView((View) target);
		}

		@Override
		public int getCount() {
			return promotions.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View viewitem = mInflater.inflate(R.layout.pagertextview, null);
			TextView pagerTextView = (TextView) viewitem.findViewById(R.id.pagerText);
			PromotionObj promotion = promotions.get(position);
			
			// Collapses each blank-line pair into one line break; for example "A\r\n\r\nB" becomes
			// "A\r\nB".
			pagerTextView.setText(promotion.getAppTitle().replaceAll("\\r\\n\\r\\n", "\r\n"));
			pagerTextView.setTextColor(Color.parseColor("#ff6b2c"));
			pagerTextView.setTextSize(pTextSize);
			pagerTextView.setGravity(Gravity.CENTER);
			
			TextView pagerTextView2 = (TextView) viewitem.findViewById(R.id.pagerText2);
			pagerTextView2.setText(promotion.getTitle().replaceAll("\\r\\n\\r\\n", "\r\n"));
			pagerTextView2.setTextColor(Color.parseColor("#2e2e2e"));
			pagerTextView2.setTextSize(pTextSize);
			pagerTextView2.setGravity(Gravity.CENTER);

			((ViewPager) container).addView(viewitem, 0);
			// The same view serves as the page key and is later removed by destroyItem.
			return viewitem;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Stays -1 for an unrecognized view id, and that value still reaches goWebView.
		int nextTag = -1;
		switch (v.getId()) {
		case R.id.btnIntroduce:
			nextTag = IGlobalConstants.MENU_INTRODUCE;
			break;
		case R.id.btnCurriculum:
			nextTag = IGlobalConstants.MENU_CURRICULUM;
			break;		
		case R.id.btnAdmission:
			nextTag = IGlobalConstants.MENU_ADMISSION;
			break;
		case R.id.btnSchool:
			nextTag = IGlobalConstants.MENU_SCHOOL;
			break;
		case R.id.btnLesson:
			nextTag = IGlobalConstants.MENU_LESSON;
			
			// When logged out, the login screen receives the lesson tag, and onActivityResult
			// opens the lesson page after a successful return.
			if(isLogout()) {
				tryLogin(IGlobalConstants.MENU_LESSON);
				return;
			}
			
			break;
		case R.id.btnHelpdesk:
			nextTag = IGlobalConstants.MENU_HELPDESK;
			break;
		case R.id.btnMember:
			
			if(isLogout()) {
				tryLogin(IGlobalConstants.MENU_VIEWMEMBER);
			} else {
				viewMember();
			}
			// Returns instead of breaking because the member screen is not a web view menu.
			return;
		default:
			nextTag = -1;
			break;
		}

		goWebView(nextTag);
	}

	private void goWebView(int nextTag) {
		Intent intent = new Intent(this, WebViewMainActivity.class);
		intent.putExtra("menuTag", nextTag);
		startActivity(intent);
	}

	private void viewMember() {
		// Opened for a result under VIEW_MEMBER, sliding the new screen up while the current one
		// holds in place.
		startActivityForResult(new Intent(getApplicationContext(), ViewMemberActivity.class), VIEW_MEMBER);
		overridePendingTransition(R.anim.slide_up, R.anim.hold);
	}

	/**
	 * Passes the destination tag to the login screen, and onActivityResult reads it back as
	 * nextTag from the result data.
	 */
	public void tryLogin(int nextTag) {
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		intent.putExtra("nextTag", nextTag);
		startActivityForResult(intent, LOGIN);
		overridePendingTransition(R.anim.slide_up, R.anim.hold);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnData) {
		super.onActivityResult(requestCode, resultCode, returnData);
		
		// A cancelled login or member screen leaves the user on the main menu.
		if (resultCode == RESULT_CANCELED)	return;
		
		if (requestCode == LOGIN) {

			// Without returned data there is no tag to resume, so nothing opens; a missing nextTag
			// extra reads as -1 and matches no case.
			if(returnData == null) return;
			int nextTag = returnData.getIntExtra("nextTag", -1);

			switch (nextTag) {
			case IGlobalConstants.MENU_LESSON:
				goWebView(IGlobalConstants.MENU_LESSON);
				break;
			case IGlobalConstants.MENU_HELPDESK:
				goWebView(IGlobalConstants.MENU_HELPDESK);
				break;
			case IGlobalConstants.MENU_VIEWMEMBER:
				viewMember();
				break;
			default:
				break;
			}
		} else if (requestCode == VIEW_MEMBER) {

		}
	}
	
	// 옵션 메뉴 파기
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return true;
	}
}
