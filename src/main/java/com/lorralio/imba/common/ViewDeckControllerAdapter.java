/*
 * Supplies three pager pages: a placeholder at 0, the center page at 1 and the right menu at 2.
 * The center and menu fragments are built up front and handed out by getItem. instantiateItem then
 * replaces them with the fragments the FragmentManager actually attaches, which can be restored
 * instances, so the getters and refreshAdapter act on the live pages.
 */
package com.lorralio.imba.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.lorralio.imba.fragment.CenterFragment;
import com.lorralio.imba.fragment.DummyLeftFragment;
import com.lorralio.imba.fragment.RightMenuFragment;

public class ViewDeckControllerAdapter extends FragmentPagerAdapter {
	private CenterFragment	center	= new CenterFragment();
	private RightMenuFragment rightMenuFragment	= new RightMenuFragment();

	public ViewDeckControllerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object item = super.instantiateItem(container, position);
		if (position == 1) {
			center = (CenterFragment) item;
		} else if (position == 2) {
			rightMenuFragment = (RightMenuFragment) item;
		}
		return item;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// Position 0 gets a new placeholder on each call, and positions past 2 yield null;
		// getCount caps the pager at three pages.
		switch (position) {
			case 0:
				fragment = new DummyLeftFragment();
				break;
			case 1: 
				fragment = center;
				break;
			case 2:
				fragment = rightMenuFragment;
				break;
			default:
				break;
		}

		return fragment;
	}	
	
	public CenterFragment getCenterFragment()
	{
		return center;
	}
	
	public RightMenuFragment getRightMenuFragment()
	{
		return rightMenuFragment;
	}
	
	/**
	 * Reloads the center page's web view and calls refreshMenu on the right menu.
	 */
	public void refreshAdapter()
	{
		center.mWebView.reload();
		rightMenuFragment.refreshMenu();
	}

	@Override
	public int getCount() {		
		return 3;
	}
}
