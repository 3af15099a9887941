/*
 * Shows a web page full-screen in a WebView whose scripts can close the screen through a bridge
 * object. The view is kept in a static field, so a newer instance's view replaces an earlier one
 * there.
 */
package com.lorralio.imba;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class WebNewActivityPageView extends BaseActivity {

	 public static WebView mWebView;
     Context mMainContext;

     ProgressDialog mProgressDialog;
     private boolean isProgress = true;

     final String _TAG = "WebNewPageView";
     SharedPreferences mPreferences = null;
     
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         mWebView = new WebView(this);
         setContentView(mWebView);
         mWebView.getSettings().setJavaScriptEnabled(true);
         // Scripts reach AndroidBridge as window.callStudyHome, and they can call only the methods
         // marked @JavascriptInterface.
         mWebView.addJavascriptInterface(new AndroidBridge(), "callStudyHome");

         mMainContext = this;

         Bundle extras = getIntent().getExtras();
         if (extras != null) {
        	 String url = extras.getString("url");
        	 if (url != null) mWebView.loadUrl(url.startsWith("http") ? url : "http://" + LorralioApplication.host + url);
         }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }

    @Override
    protected void onDestroy() {
    	// The static view is destroyed only if this activity created it, so an instance that has
    	// since replaced the field keeps its live view.
    	if (mWebView != null && mWebView.getContext() == this) {
    		mWebView.destroy();
    		mWebView = null;
    	}
    	super.onDestroy();
    }
    
    private final Handler handler = new Handler();

    private class AndroidBridge {
    	@JavascriptInterface
		public void offActivity() { // JavaScript 인터페이스 메소드 정의
			WebNewActivityPageView.this.finish();
		}

    }
    
}
