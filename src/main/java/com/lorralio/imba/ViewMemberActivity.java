/*
 * Full-screen WebView screen that shows the member page served from LorralioApplication.host with
 * JavaScript on. JS alerts become long toasts, and tel: and mailto: links are handed to the dialer
 * and mail apps. A progress dialog covers each load, from onPageStarted to onPageFinished, tracked
 * by isProgress. The close button returns RESULT_OK and leaves with a slide-down animation.
 */
package com.lorralio.imba;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

public class ViewMemberActivity extends BaseActivity implements View.OnClickListener {

	private WebView mWebView;
	private Context mMainContext;
	private ProgressDialog mProgressDialog;
	/**
	 * True between onPageStarted and onPageFinished, so a redirect chain of several starts before
	 * one finish opens only one dialog.
	 */
	private boolean isProgress = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setupView();
    }

	private void setupView(){
		mMainContext = this;

		setContentView(R.layout.activity_view_member);
		mWebView = (WebView)findViewById(R.id.viewMemberWeb);

		ImageButton btn = (ImageButton)findViewById(R.id.btnCloseFriend);
		btn.setOnClickListener(this);

		WebSettings settings = mWebView.getSettings();

		settings.setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// Passing false clears the in-memory cache but keeps the cache files on disk.
		mWebView.clearCache(false);

		mWebView.loadUrl("http://" + LorralioApplication.host + "/imba/servlet/controller.mobile.member.MemberServlet?p_process=wonwwoMain&p_menuid=410000000000");

		// Calling confirm() lets the page's script continue. Returning true suppresses the
		// WebView's own alert dialog.
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result){
				Toast.makeText(mMainContext, message, Toast.LENGTH_LONG).show();
				result.confirm();
				return true;
			}
		});

		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					return true;
				} else if (url.startsWith("mailto:")) {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					startActivity(intent);
					return true;
				}
				// All other URLs follow the default and load inside this WebView.
				return super.shouldOverrideUrlLoading(view, url);
			}
			@Override
			public void onPageFinished(WebView view, String url) {

				// Example: start A opens the dialog, redirect start B sees isProgress true and
				// opens none, and finish dismisses the single dialog and clears the flag.
				if(mProgressDialog != null && isProgress == true){
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				isProgress = false;

				super.onPageFinished(view, url);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if(isProgress == false){
					// The last argument makes the dialog cancelable, so Back can close it before
					// the page finishes.
					mProgressDialog = ProgressDialog.show(mMainContext, null,
							"로딩중입니다.", true, true);
				}
				isProgress = true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
		// Called after finish() so that the exiting screen slides down with no enter animation.
		overridePendingTransition(0,R.anim.slide_down);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no items added shows an empty options menu.
		return true;
	}
}
