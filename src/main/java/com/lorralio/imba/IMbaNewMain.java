package com.lorralio.imba;

import android.os.Bundle;

/**
 * Home screen: the web shell on the main menu (menuTag 0) unless the starter names another.
 */
public class IMbaNewMain extends WebViewMainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (!getIntent().hasExtra("menuTag"))
			getIntent().putExtra("menuTag", 0);
		super.onCreate(savedInstanceState);
	}
}
