package com.lorralio.imba;

import android.app.ActivityGroup;
import android.content.SharedPreferences;
import android.os.Bundle;

/*
 * 저장된 화면 제목을 제공하는 액티비티 그룹
 */
public class LorralioActivityGroup extends ActivityGroup
{
	private SharedPreferences mPrefTitle;

	// 레이아웃 = 클래스 이름 소문자 (MyDesk → mydesk), 없으면 두기 (LorralioActivity 와 같음)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layout = getResources().getIdentifier(getClass().getSimpleName().toLowerCase(), "layout", getPackageName());
		if (layout != 0) setContentView(layout);
	}
		
	/**
	 * Reads the "title" preference and returns "" when none is saved.
	 */
	public String getViewTitle() {
		mPrefTitle = getApplicationContext().getSharedPreferences("title", 0);

		return mPrefTitle.getString("title","");		
    }						
}
