/*
 * Builds the tab screen for one HRD Live issue from the JSON channel object that HrdLiveTabInfo
 * passes in. The header shows the issue's yearmon, issue number and maintitle. Each entry of the
 * "item" array becomes one tab, and each tab hosts an embedded HrdLiveList activity started with
 * the issue's mainid and that entry's section. The TabHost is set up with the group's
 * LocalActivityManager before any tab is added, which intent-backed tab content requires.
 */
package com.lorralio.imba;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HrdLiveTab extends LorralioActivityGroup {

	TabHost mTabHost;
	View mTabView;

	private ArrayList<JSONObject> arrHrdTabList = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> arrTabList = new ArrayList<JSONObject>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView tv = (TextView)findViewById(R.id.top_title_TextView);
		tv.setText(getViewTitle());

		try {

			Intent intentItem = getIntent();
			String szItem = intentItem.getStringExtra("jsonItem");

			JSONObject jobItem = new JSONObject(szItem);

			String szYear = jobItem.getString("yearmon");
			String szIssue = jobItem.getString("issue");

			tv = (TextView) this.findViewById(R.id.title_TextView01);
			tv.setText(szYear + " HRD 라이브 " + " " + szIssue+"호");

			// 강연주제TITLE
			String szTitle02 = jobItem.getString("maintitle");
			tv = (TextView) this.findViewById(R.id.title_TextView02);
			tv.setText(szTitle02);

			// jobItem 을 이용하여 mainId값을 tabList에 던져준다.
			String szMainid = jobItem.getString("mainid");

			

			ViewGroup.MarginLayoutParams tabsLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			// setup must receive the local activity manager before addTab, because each tab's
			// content is an Intent launched inside this activity group.
			mTabHost = (TabHost) findViewById(android.R.id.tabhost);
			mTabHost.setup(this.getLocalActivityManager());

			JSONArray jarrItem = jobItem.getJSONArray("item");

			for (int i = 0; i < jarrItem.length(); i++) {

				JSONObject objItem = jarrItem.getJSONObject(i);

				// A new indicator view is inflated for each tab, because a view can have only one
				// parent. After the loop, mTabView holds only the last tab's indicator.
				mTabView = LayoutInflater.from(this).inflate(R.layout.tab_indicator_text, null);

				((RelativeLayout) mTabView.findViewById(R.id.tabLayout)).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				String sectionNm = objItem.getString("sectionnm");
				String section = objItem.getString("section");

				// Sections 1, 2 and 3 pick their own drawable names, and any other number keeps
				// the default. For example, "2" gives tab_hrd_02 and "4" gives tab_hrd_01.
				int whichSection = Integer.parseInt(section, 10);

				String imageName = "tab_hrd_01";
				switch (whichSection) {
				case 1:
					imageName = "tab_hrd_01";
					break;
				case 2:
					imageName = "tab_hrd_02";
					break;
				case 3:
					imageName = "tab_hrd_03";
					break;

				}

				TextView tab = (TextView) mTabView.findViewById(R.id.tabText);
				
				tab.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

				// The drawable is looked up by name at runtime, so it must exist under exactly
				// that name in the app's drawable resources.
				tab.setBackgroundResource(getResources().getIdentifier(imageName, "drawable", getPackageName()));

				tab.setText(sectionNm);

				Intent intent = new Intent(HrdLiveTab.this, HrdLiveList.class);
				// Every tab gets the same issue mainid and differs only in section, which
				// HrdLiveList receives as string extras.
				intent.putExtra("mainid", szMainid);
				intent.putExtra("section", section);

				// Tags are built from the loop index ("tab_0", "tab_1", and so on), so each tab
				// has a unique tag.
				mTabHost.addTab(mTabHost.newTabSpec("tab_" + i).setIndicator(mTabView).setContent(intent));

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
