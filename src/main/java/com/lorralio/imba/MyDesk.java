/*
 * Builds a two-tab screen in which each tab hosts an embedded activity: MyDesk_Ing for the first
 * and MyDesk_End for the second, both started with FLAG_ACTIVITY_CLEAR_TOP. Each tab indicator is
 * inflated from tab_indicator_text and gets a background drawable, looked up by name from
 * previewList, and a fixed label. The screen title comes from the inherited getViewTitle.
 */
package com.lorralio.imba;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDesk extends LorralioActivityGroup {

	Context mMainContext;
	TabHost mTabHost;
	/**
	 * Each entry gives, under indicator_icon, the drawable name for one tab's background.
	 */
	private ArrayList<JSONObject> previewList = new ArrayList<JSONObject>();
	View mIdcView = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMainContext = this;

		((TextView)findViewById(R.id.top_title_TextView)).setText(getViewTitle());

    	try {
    		previewList.add(new JSONObject("{indicator_text:\"수강중인과정\",indicator_icon:\"tab_mydesk_left\"}"));
    		previewList.add(new JSONObject("{indicator_text:\"완료한과정\",indicator_icon:\"tab_mydesk_right\"}"));

			mTabHost = (TabHost) findViewById(android.R.id.tabhost);

			// Passing the group's LocalActivityManager lets tabs use intents as their content, and
			// it has to happen before addTab.
			mTabHost.setup(this.getLocalActivityManager());

			int totCnt = previewList.size();
			for(int i=0;i<totCnt;i++)
			{										
				JSONObject tabObj = previewList.get(i);			
				
				mIdcView = LayoutInflater.from(this).inflate(R.layout.tab_indicator_text, null);
				// Gravity 5 (right) for the first tab and 3 (left) for the second push both
				// indicators toward the centre line.
				int gravity = 3;
				if (i == 0) gravity = 5;
				((RelativeLayout)mIdcView.findViewById(R.id.tabLayout)).setGravity(gravity);
				((TextView)mIdcView.findViewById(R.id.tabText)).setBackgroundResource(getResources().getIdentifier(tabObj.getString("indicator_icon"), "drawable", getPackageName()));
				String txt = "";
				if (i == 0) txt = "수강중인 과정"; else txt = "완료한 과정";
				((TextView)mIdcView.findViewById(R.id.tabText)).setText(txt);
				
				
				if(i==0){
					// The tab tags are "tab_0" and "tab_1", taken from the loop index.
					mTabHost.addTab(mTabHost.newTabSpec("tab_"+i) .setIndicator(mIdcView)
							.setContent(new Intent(this, MyDesk_Ing.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
				}else{
					mTabHost.addTab(mTabHost.newTabSpec("tab_"+i) .setIndicator(mIdcView)
							.setContent(new Intent(this, MyDesk_End.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
}
