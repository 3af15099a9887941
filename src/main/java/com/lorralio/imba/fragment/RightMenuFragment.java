/*
 * Builds the side menu as two lists of row maps, one for the logged-in state and one for the
 * logged-out state, and binds one of them to the ListView through MenuAdapter. createMenu clears
 * and refills both lists on every call. refreshMenu and onViewCreated choose a list by asking the
 * host activity's isLogout(). onListItemClick uses that same check to turn a clicked position back
 * into the row's menuTag, which it passes to the activity's selectRightMenu. The host must be
 * castable to IMbaNewMain for refreshMenu and to WebViewMainActivity for the other callbacks.
 */
package com.lorralio.imba.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.lorralio.imba.LorralioApplication;
import com.lorralio.imba.IMbaNewMain;
import com.lorralio.imba.R;
import com.lorralio.imba.WebViewMainActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class RightMenuFragment extends ListFragment {
	/**
	 * Starts unchecked. setActivatedPosition keeps the last checked row here so it can uncheck
	 * that row later.
	 */
	private int mActivatedPosition = ListView.INVALID_POSITION;
	
	/**
	 * Rows shown while logged in. Each map holds the keys menuTag, name, img and type, and
	 * MenuAdapter binds only name and img.
	 */
	private ArrayList<HashMap<String,Object>> menus = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows shown while logged out, with the same key layout as menus.
	 */
	private ArrayList<HashMap<String,Object>> notLoginMenus = new ArrayList<HashMap<String, Object>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Filling both lists here means onViewCreated always finds rows to bind.
		createMenu();
	}

	/**
	 * getListView needs the content view, so this may only be called once onViewCreated has run.
	 */
	public void refreshMenu(){
		if(!((IMbaNewMain)getActivity()).isLogout()) {
			// Rebuilding here lets a changed foreignYn add or drop the tag 56 row before
			// rebinding.
			createMenu();
			MenuAdapter adapter = new MenuAdapter(getActivity(), menus,
					R.layout.menu_row,
					new String[] { "name", "img" }, new int[] {
							R.id.menuName, R.id.menuImage });

				ListView mlistView =  getListView();
				mlistView.setItemsCanFocus(false);
				mlistView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				setListAdapter(adapter);
		}
		else {
			// Resetting the flag first means later builds of the logged-in list leave out tag 56
			// until the flag is "Y" again.
			LorralioApplication.foreignYn = "N";
			createMenu();
			MenuAdapter adapter = new MenuAdapter(getActivity(), notLoginMenus,
					R.layout.menu_row,
					new String[] { "name", "img" }, new int[] {
							R.id.menuName, R.id.menuImage });
			ListView mlistView =  getListView();
			mlistView.setItemsCanFocus(false);
			mlistView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			setListAdapter(adapter);
		}
	}
	
	public void createMenu() {
		// Both lists are cleared first, so the size() == 0 checks below always pass and every call
		// rebuilds both lists in full.
		initmenuRow();

		if(menus.size() == 0){
			
			// Insertion order is both the display order and the index that onListItemClick reads.
			// MAIN rows use the bullet icon as section heads, SUB rows follow their head, and EXT
			// rows stand alone.
			insertMenuRow(1,"HOME",R.drawable.ihomer, MenuType.EXT, true);
			
			insertMenuRow(10,"대학원소개", R.drawable.ibullet, MenuType.MAIN, true);
			insertMenuRow(12,"교수진",R.drawable.ibulletnone, MenuType.SUB, true);
			insertMenuRow(71, "IMBA담당자",R.drawable.ibulletnone, MenuType.SUB, true);
			insertMenuRow(13,"Contact us",R.drawable.ibulletnone, MenuType.SUB, true);
			
			insertMenuRow(30,"입학안내", R.drawable.ibullet, MenuType.MAIN, true);
			insertMenuRow(31,"모집요강",R.drawable.ibulletnone, MenuType.SUB, true);
			insertMenuRow(32,"입학문의",R.drawable.ibulletnone, MenuType.SUB, true);

			insertMenuRow(20,"교과안내", R.drawable.ibullet, MenuType.MAIN, true);
			insertMenuRow(21 ,"커리큘럼",R.drawable.ibulletnone, MenuType.SUB, true);
			insertMenuRow(22 ,"교과목소개",R.drawable.ibulletnone, MenuType.SUB, true);
			insertMenuRow(23 ,"강의소개영상",R.drawable.ibulletnone, MenuType.SUB, true);
			
			insertMenuRow(50, "나의강의실", R.drawable.ibullet, MenuType.MAIN, true);
			
			insertMenuRow(51,"수강중인과목",R.drawable.ibulletnone, MenuType.SUB, true);
			insertMenuRow(52,"수강완료한과목",R.drawable.ibulletnone, MenuType.SUB, true);
			insertMenuRow(53,"청강과목",R.drawable.ibulletnone, MenuType.SUB, true);
			insertMenuRow(54,"오프라인",R.drawable.ibulletnone, MenuType.SUB, true);
			// Only the exact string "Y" adds tag 56, and doing so shifts every later row down one
			// position.
			if("Y".equals(LorralioApplication.foreignYn)) {
				insertMenuRow(56,"실시간강의",R.drawable.ibulletnone, MenuType.SUB, true);				
			}
			insertMenuRow(55,"화상강의",R.drawable.ibulletnone, MenuType.SUB, true);

			insertMenuRow(40,"학사안내", R.drawable.ibullet, MenuType.MAIN, true);
			insertMenuRow(41,"학사일정",R.drawable.ibulletnone, MenuType.SUB, true);
			insertMenuRow(42,"학사규정",R.drawable.ibulletnone, MenuType.SUB, true);
			
			insertMenuRow(60,"Help Desk", R.drawable.ibullet, MenuType.MAIN, true);
			insertMenuRow(61,"Q&A", R.drawable.ibulletnone, MenuType.SUB, true);
			insertMenuRow(62,"FAQ", R.drawable.ibulletnone, MenuType.SUB, true);
			
			insertMenuRow(63,"공지사항", R.drawable.inoticer, MenuType.EXT, true);
			
			insertMenuRow(70,"원우정보", R.drawable.ifriendr, MenuType.EXT, true);
			insertMenuRow(72, "IMBA소식",R.drawable.inewsr, MenuType.EXT, true);
			insertMenuRow(73, "원우이야기",R.drawable.istoryr, MenuType.EXT, true);
			
			// The logged-in list ends with tag 100; the logged-out list ends with tag 101 instead.
			insertMenuRow(100,"로그아웃", R.drawable.ilogout, MenuType.LOGOUT, true);
		}
		
		// The logged-out list mirrors the logged-in tags, except that it never has tag 56 and it
		// ends with 101.
		if(notLoginMenus.size() == 0){
			insertMenuRow(1,"HOME",R.drawable.ihomer, MenuType.EXT, false);
			
			insertMenuRow(10,"대학원소개", R.drawable.ibullet, MenuType.MAIN, false);
			insertMenuRow(12,"교수진",R.drawable.ibulletnone, MenuType.SUB, false);
			insertMenuRow(71, "IMBA담당자",R.drawable.ibulletnone, MenuType.SUB, false);
			insertMenuRow(13,"Contact us",R.drawable.ibulletnone, MenuType.SUB, false);
			
			insertMenuRow(30,"입학안내", R.drawable.ibullet, MenuType.MAIN, false);
			insertMenuRow(31,"모집요강",R.drawable.ibulletnone, MenuType.SUB, false);
			insertMenuRow(32,"입학문의",R.drawable.ibulletnone, MenuType.SUB, false);

			insertMenuRow(20,"교과안내", R.drawable.ibullet, MenuType.MAIN, false);
			insertMenuRow(21 ,"커리큘럼",R.drawable.ibulletnone, MenuType.SUB, false);
			insertMenuRow(22 ,"교과목소개",R.drawable.ibulletnone, MenuType.SUB, false);
			insertMenuRow(23 ,"강의소개영상",R.drawable.ibulletnone, MenuType.SUB, false);
			
			insertMenuRow(50, "나의강의실", R.drawable.ibullet, MenuType.MAIN, false);
			
			insertMenuRow(51,"수강중인과목",R.drawable.ibulletnone, MenuType.SUB, false);
			insertMenuRow(52,"수강완료한과목",R.drawable.ibulletnone, MenuType.SUB, false);
			insertMenuRow(53,"청강과목",R.drawable.ibulletnone, MenuType.SUB, false);
			insertMenuRow(54,"오프라인",R.drawable.ibulletnone, MenuType.SUB, false);
			insertMenuRow(55,"화상강의",R.drawable.ibulletnone, MenuType.SUB, false);
			
			insertMenuRow(40,"학사안내", R.drawable.ibullet, MenuType.MAIN, false);
			insertMenuRow(41,"학사일정",R.drawable.ibulletnone, MenuType.SUB, false);
			insertMenuRow(42,"학사규정",R.drawable.ibulletnone, MenuType.SUB, false);
			
			insertMenuRow(60,"Help Desk", R.drawable.ibullet, MenuType.MAIN, false);
			insertMenuRow(61,"Q&A", R.drawable.ibulletnone, MenuType.SUB, false);
			insertMenuRow(62,"FAQ", R.drawable.ibulletnone, MenuType.SUB, false);
			
			insertMenuRow(63,"공지사항", R.drawable.inoticer, MenuType.EXT, false);
			insertMenuRow(70,"원우정보", R.drawable.ifriendr, MenuType.EXT, false);
			insertMenuRow(72, "IMBA소식",R.drawable.inewsr, MenuType.EXT, false);
			insertMenuRow(73, "원우이야기",R.drawable.istoryr, MenuType.EXT, false);
			
			insertMenuRow(101,"로그인", R.drawable.ilogout, MenuType.LOGOUT, false);
		}
		
	}
	
	//메뉴목록
	private void insertMenuRow(int menuTag,String name, int img, MenuType type, boolean isLoggedIn ) { 
		// A new map per row, so the two lists share no row objects.
		HashMap<String, Object> aItem = new HashMap<String, Object>();
		
		aItem.put("menuTag", menuTag);
		aItem.put("name", name);
		aItem.put("img", img);
		aItem.put("type", type);
		// The flag only picks the target list; the row contents are identical either way.
		if(isLoggedIn) {
			menus.add(aItem);
		}
		else {
			notLoginMenus.add(aItem);
		}			 
	}
	
	// 메뉴목록 리셋
	private void initmenuRow() {
		menus.clear(); 
		notLoginMenus.clear();
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		WebViewMainActivity parentActivity = (WebViewMainActivity) getActivity();
		SharedPreferences mPref = parentActivity.getApplicationContext().getSharedPreferences("account", Context.MODE_PRIVATE);
		boolean result = mPref.getBoolean("_isLoggedIn", false);
		// The position indexes whichever list isLogout() picks now, so it matches the displayed
		// rows only if the state has not changed since binding. For example, with foreignYn "Y" in
		// the logged-in list, position 17 yields 56 and position 18 yields 55; without "Y",
		// position 17 yields 55.
		if(!parentActivity.isLogout())
			parentActivity.selectRightMenu((Integer)menus.get(position).get("menuTag"));
		else
			parentActivity.selectRightMenu((Integer)notLoginMenus.get(position).get("menuTag"));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebViewMainActivity parentActivity = (WebViewMainActivity) getActivity();
        SharedPreferences mPref = parentActivity.getApplicationContext().getSharedPreferences("account", Context.MODE_PRIVATE);
		boolean result = mPref.getBoolean("_isLoggedIn", false);
		// The same state check as refreshMenu, so the first binding and later rebinds choose the
		// list the same way.
		if(!parentActivity.isLogout()) {
			MenuAdapter adapter = new MenuAdapter(getActivity(), menus,
					R.layout.menu_row,
					new String[] { "name", "img" }, new int[] {
							R.id.menuName, R.id.menuImage });

				ListView mlistView =  getListView();
				mlistView.setItemsCanFocus(false);
				// Single-choice mode is what lets setActivatedPosition mark a row as checked.
				mlistView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				setListAdapter(adapter);
		}
		else {
			MenuAdapter adapter = new MenuAdapter(getActivity(), notLoginMenus,
					R.layout.menu_row,
					new String[] { "name", "img" }, new int[] {
							R.id.menuName, R.id.menuImage });
			ListView mlistView =  getListView();
			mlistView.setItemsCanFocus(false);
			mlistView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			setListAdapter(adapter);
		}
	}

	public void setActivatedPosition(int position) {
		// INVALID_POSITION unchecks the row stored earlier rather than checking a new one.
		if (position == ListView.INVALID_POSITION) {
			getListView().setItemChecked(mActivatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		// Stored even when invalid, so a second invalid call unchecks INVALID_POSITION itself.
		mActivatedPosition = position;
	}
}
