package com.lorralio.imba;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class WebNewPageView extends BaseActivity {

	 public static WebView mWebView;
     Context mMainContext;

     ProgressDialog mProgressDialog;
     private boolean isProgress = true;

     final String _TAG = "WebNewPageView";
     SharedPreferences mPreferences = null;
     
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         setContentView(R.layout.webnewpageview);

         mMainContext = this;

         Bundle extras = getIntent().getExtras();
         if (extras != null) {
        	 extras.getString("szImageUrl");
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
    	super.onDestroy();
    }
    
    private final Handler handler = new Handler();

    private class AndroidBridge {
    	@JavascriptInterface
		public void offActivity() { // JavaScript 인터페이스 메소드 정의
			WebNewPageView.this.finish();
		}

    }
    
}
