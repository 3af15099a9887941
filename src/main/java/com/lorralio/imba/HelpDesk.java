/*
 * Shows a local help page from the app's assets in a WebView under the screen title, with zooming
 * turned off.
 */
package com.lorralio.imba;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

public class HelpDesk extends LorralioActivity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((TextView) findViewById(R.id.top_title_TextView)).setText(getViewTitle());

		WebView web = (WebView) findViewById(R.id.webview);
		// Zoom starts at the farthest density level and the user cannot change it.
		web.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		web.getSettings().setSupportZoom(false);
		web.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		web.loadUrl("file:///android_asset/helpdesk.html");
	}

	@Override
	public void onClick(View v) {
		
	}
}
