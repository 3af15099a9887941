/*
 * Opens the page given by the "url" extra in a WebView with JavaScript enabled, and shows the
 * page's JavaScript alerts as toasts. A progress dialog appears when a page starts loading. It is
 * dismissed when the page finishes or fails, and isProgress records whether it was raised.
 * Finishing, failing and destroying the screen each clear the inherited m_bPageLoding flag.
 * loadWebTimer can close a dialog that is still up after a given number of seconds.
 */
package com.lorralio.imba;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * 웹뷰로 교재 HTML을 보여주는 화면
 */
public class EduPopView3 extends LorralioActivity {
	final String _TAG = "EduPopView3";
	String mszSubFile = "";
	Context mMainContext;
	ProgressDialog mProgressDialog;
	WebView mWebView;
	private boolean isProgress = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainContext = this;
		mWebView = (WebView)findViewById(R.id.wvEduHTML);
		
		// 과정정보 받기
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mszSubFile 		= extras.getString("url");
			String szSubjCode 		= extras.getString("subjCode");
		} else {
			Toast.makeText(this, "과정정보가 없습니다.", Toast.LENGTH_LONG).show();
			finish();
			// Returning here means nothing is loaded for a missing course.
			return;
		}
		doEduHtmlView();
	}
	
	/** HTML 처리 */
	@SuppressLint({ "InlinedApi", "SetJavaScriptEnabled" })
	public void doEduHtmlView(){
		try {
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.requestFocus();
			mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			
		    mWebView.loadUrl(mszSubFile);

			// Indeterminate and cancelable, so the user can dismiss it with Back.
			mProgressDialog = ProgressDialog.show(EduPopView3.this,null,mszMsgLoading, true, true);
			mWebView.setWebChromeClient(new WebChromeClient(){
				@Override
				public boolean onJsAlert(WebView view, String url, String message,JsResult result) {
					Toast.makeText(mMainContext, message, Toast.LENGTH_LONG).show();
					// Confirming the JsResult lets the page's alert call return, since returning
					// true means the app handles the dialog itself.
					result.confirm();
					return true;
				}
			});
		    
		    mWebView.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// The default returns false, so links load inside this WebView.
					return super.shouldOverrideUrlLoading(view, url);
				}
				public void onPageStarted(WebView view, String url,Bitmap favicon) {
					super.onPageStarted(view, url, null);
					// isProgress keeps the dialog from being raised again for each page start
					// while a load is in progress.
					if (isProgress == false) {
						mProgressDialog.onStart();
						mProgressDialog.show();
						isProgress = true;
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// On finish, the dialog is closed if either it was flagged or it is still
					// showing.
					if (isProgress || mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
						isProgress = false;
						// 전역변수-2
						m_bPageLoding = false;
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
					// On error, the dialog is closed only when it was flagged and is still
					// showing.
					if (isProgress&& mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
						isProgress = false;
						// 전역변수-3
						m_bPageLoding = false;
					}
				}				
		    });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 타이머 처리 */
	private void loadWebTimer(int nSec, final String szMsg) {
		// 타이머 : 몇초후에 이동
    	int timerTerm = nSec * 1000;
    	// For example, nSec 10 runs for 10000 ms with one-second ticks that do nothing. Only
    	// onFinish acts, and only if loading is still flagged.
    	new CountDownTimer(timerTerm, 1000) {
		    public void onFinish() {
		    	if(isProgress){
		    		if(mProgressDialog !=null ) mProgressDialog.dismiss();
		    		isProgress = false;
		    		if(szMsg != null){
		    			Toast.makeText(getApplicationContext(), szMsg, Toast.LENGTH_LONG).show();
		    		}
		    	}
		    }
		    public void onTick(long millisUntilFinished) {}
		}.start();
	}

	@Override
	public void onClick(View v) {
		
	}
	
	public void btnCloseClick(View v) {
		finish();
	}
	
	public void onDestroy() {
		this.m_bPageLoding = false;
		super.onDestroy();
	}
}
