package com.lorralio.imba;

import android.app.ActivityGroup;
import android.content.SharedPreferences;

/*
 * 저장된 화면 제목을 제공하는 액티비티 그룹
 */
public class LorralioActivityGroup extends ActivityGroup
{
	private SharedPreferences mPrefTitle;
		
	/**
	 * Reads the "title" preference and returns "" when none is saved.
	 */
	public String getViewTitle() {
		mPrefTitle = getApplicationContext().getSharedPreferences("title", 0);

		return mPrefTitle.getString("title","");		
    }						
}
