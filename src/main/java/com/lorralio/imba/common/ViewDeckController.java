package com.lorralio.imba.common;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Deck of [left dummy, center, right menu]: it opens on the center, and the last page (the right
 * menu) is only pageMoveX px wide, so opening it moves the center by that much.
 */
public class ViewDeckController extends ViewPager {
	private int pageMoveX;

	public ViewDeckController(Context context) {
		super(context);
	}

	public ViewDeckController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageMoveX(int px) {
		pageMoveX = px;
	}

	@Override
	public void setAdapter(final PagerAdapter a) {
		super.setAdapter(new PagerAdapter() {
			public int getCount() { return a.getCount(); }
			public boolean isViewFromObject(View v, Object o) { return a.isViewFromObject(v, o); }
			public Object instantiateItem(ViewGroup c, int p) { return a.instantiateItem(c, p); }
			public void destroyItem(ViewGroup c, int p, Object o) { a.destroyItem(c, p, o); }
			public void setPrimaryItem(ViewGroup c, int p, Object o) { a.setPrimaryItem(c, p, o); }
			public void startUpdate(ViewGroup c) { a.startUpdate(c); }
			public void finishUpdate(ViewGroup c) { a.finishUpdate(c); }
			public Parcelable saveState() { return a.saveState(); }
			public void restoreState(Parcelable s, ClassLoader l) { a.restoreState(s, l); }
			public float getPageWidth(int p) {
				int w = getResources().getDisplayMetrics().widthPixels;
				return p == getCount() - 1 && pageMoveX > 0 && pageMoveX < w ? (float) pageMoveX / w : 1f;
			}
		});
		setCurrentItem(1, false);
	}

	// pages left/right (toggleRight) instead of moving the focus between the pages' views
	@Override
	public boolean arrowScroll(int direction) {
		setCurrentItem(getCurrentItem() + (direction == FOCUS_LEFT ? -1 : 1), true);
		return true;
	}
}
