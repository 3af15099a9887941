/*
 * Shows one lesson page in a WebView and lets the learner page through the lesson by swiping or by
 * arrow buttons. onCreate wires the views and a gesture detector, builds the main and sub file
 * URLs from the intent's JSON item and the relative URL and host settings, trims the titles to the
 * screen shape, and then calls doEduHtmlView to load the page behind a progress dialog.
 * dispatchTouchEvent passes each touch to the detector first, so a single tap switches between
 * toolbar and indicator and a horizontal fling moves a page. The isProgress flag is shared by the
 * WebView client callbacks and loadWebTimer, so each dialog is dismissed once per load.
 */
package com.lorralio.imba;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorralio.imba.common.GetXmlParserMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EduContView32 extends LorralioActivity {
	final String _TAG = "EduContView32";
	
	Context mMainContext;
	
	/**
	 * Starts true because doEduHtmlView shows the dialog right after loadUrl. onPageStarted shows
	 * it again only when the flag is false, and the finish, error and timer paths clear it after
	 * they dismiss the dialog.
	 */
	private boolean isProgress = true; 	
	private TextView mtvPageTotal;
	private TextView mtvPageNow;
	public GestureDetector mGestureDetector;
	
	WebView mWebView;
	ProgressDialog mProgressDialog;
		
	LinearLayout rightMenu;
	FrameLayout top;
	FrameLayout indicator;
	FrameLayout bottom;
	FrameLayout indicatorClosed;
	FrameLayout arrow;
	LinearLayout contViewPage;
	FrameLayout frameLayout1;
	
	ImageButton btnWidjet;
	ImageButton btnViewModeSwap;
	
	
	
	String mszMainFile = "";
	String mszSubFile = "";
	String mszSubjCode = "";
	int mnObjNo = 1;		// 차시번호-CPos
	int mnPageNo = 1;		// 페이지 번호-pCPos
	
	/**
	 * Created on the main thread, so the Runnables that AndroidBridge posts to it run on the UI
	 * thread and not on the WebView's JavaScript thread.
	 */
	private final Handler handler = new Handler();
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void onClick(View pView) {
		int nId = pView.getId();
		
		switch(nId) {
			case R.id.btn_guide:onGuideSub(pView);break;
			case R.id.btn_downloadMgr:onDownloadSub(pView);break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mMainContext = this;
		
		findViewById(R.id.btn_guide).setOnClickListener(this);
		findViewById(R.id.btn_downloadMgr).setOnClickListener(this);
				
		btnWidjet = (ImageButton) findViewById(R.id.btn_widjet);
		// Returns false, so the button still gets its own click; the listener only marks that this
		// touch began on the widget button.
		btnWidjet.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				boolean ret = false;
				final int action = event.getAction();
				switch (action){
					case MotionEvent.ACTION_DOWN:
						// The gesture detector confirms the single tap later, so setting the flag
						// here stops the same tap from also switching the toolbar.
						touchExceptAreaFlag = true;
						break;
				}
				
				return ret;
			}
		});
		
		
		btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwap);
		btnViewModeSwap.setBackgroundResource(R.drawable.btn_html);
		
		rightMenu = (LinearLayout) findViewById(R.id.rightMenu);
		
		top = (FrameLayout) findViewById(R.id.top);
		
		arrow = (FrameLayout) findViewById(R.id.arrow);
		contViewPage = (LinearLayout) findViewById(R.id.contViewPage);
		contViewPage.setVisibility(View.GONE);
		bottom = (FrameLayout) findViewById(R.id.bottom);
		bottom.setVisibility(View.GONE);
		
		// In lesson mode the question and widget buttons are hidden.
		if(b_kodLesson){
			ImageButton _btnQuestion = (ImageButton) findViewById(R.id.btn_question);
			ImageButton _btnWidget = (ImageButton) findViewById(R.id.btn_widjet);
			
			_btnQuestion.setVisibility(View.GONE);
			_btnWidget.setVisibility(View.GONE);
		}
		
		// Picks the starting chrome from mbToolbarShow, which the fling and arrow paths set before
		// they move to another page.
		if(mbToolbarShow){
			doVisibeToolbar();
		}else{
			doVisibeIndicator();
		}
		mtvPageTotal = (TextView)findViewById(R.id.tvPageTotal);
		mtvPageNow = (TextView)findViewById(R.id.tvPageNow);
		
		mWebView = (WebView)findViewById(R.id.wvEduHTML);
		
		
		
		mtvTitle = (TextView)findViewById(R.id.txtTitle);
		mtvIndiTitle = (TextView)findViewById(R.id.txtIndicatorTitle);
		mtvIndiObject = (TextView)findViewById(R.id.txtIndicatorObject);
		
		
		
		
		// 제스쳐 이벤트 처리
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// A tap that began on the widget button does not toggle anything, and the flag is
				// cleared only while showRightMenu is true.
				if( touchExceptAreaFlag ){
					if( showRightMenu ){
						touchExceptAreaFlag = false;
					}
				}else{
					if(rightMenu.getVisibility()==View.VISIBLE){
						onHideWidjet(null);
						
					}else{
						doVisibilityUI();
					}
				}
				
				return super.onSingleTapConfirmed(e);
			}
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return super.onDoubleTap(e);
			}
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling counts only when horizontal speed passes mnSensorMaxX and vertical speed
				// stays under mnSensorMaxY; a mostly vertical swipe returns false and reaches the
				// views as normal.
				if(Math.abs(velocityX) > mnSensorMaxX && Math.abs(velocityY) < mnSensorMaxY) {
					// Saves the toolbar visibility as it is now, so the page moved to can start
					// with the same chrome.
					mbToolbarShow = top.getVisibility() == View.VISIBLE ? true: false;
					
					// A negative velocityX means the finger moved left, which goes to the next
					// page.
					if(velocityX < 0) {	// toLeft(<-)
						onRightClick();
					}else {				// toRight(->)
						onLeftClick();
					}
					
					return true;
				}else {
					return false;
				}
			}
		});
		
		
		
		
		
		// Get extra
		Bundle extras = getIntent().getExtras();
		String jsonItem = "";
		if (extras != null) {
			jsonItem = extras.getString("jsonItem");
		}

		
		if(extras != null) {
			mszSubjCode = extras.getString("subjCode");
			// Bundle.getInt returns 0 when a key is absent, which replaces the default of 1 for
			// these fields.
			mnObjNo = extras.getInt("objectNo");
			mnPageNo = extras.getInt("pageNo");
			
			// The array gives the total page count at index 0 and the current page at index 1 for
			// the page counters.
			int[] pArrPageNo = getCurrentPageNo(mnObjNo, mnPageNo);
			mtvPageTotal.setText(""+pArrPageNo[0]);
			mtvPageNow.setText(""+pArrPageNo[1]);
			
		}else {
			// With no extras, the activity shows a toast, finishes and returns before any view
			// setup that depends on the lesson.
			Toast.makeText(this, "과정정보가 없습니다.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		
		try {

			JSONObject json = new JSONObject(jsonItem);	// JSON Object
			String mainFile = json.getString("mainFile");
			if(mszMainFileType.equals("template")) {
				
				if (!mszRelativeURL.contains("http://")){
					mszMainFile = mszTemplateURL + mszRelativeURL + mainFile;
				} else {
					mszMainFile = mszTemplateURLSDS + mszRelativeURL + mainFile;
				}
			}else {
				if (!mszRelativeURL.contains("http://")){
					if (bCheck_Cms)
						mszMainFile = "http://" + LorralioApplication.host_Cms + mszRelativeURL + mainFile;
					else
						mszMainFile = "http://" + LorralioApplication.host + mszRelativeURL + mainFile;
				} else {
					mszMainFile = mszRelativeURL + mainFile;
				}
			}
			
			// The sub file always takes the non-template rule, so a template lesson can take its
			// main and sub files from different bases.
			String subFile = json.getString("subFile");

			if (!mszRelativeURL.contains("http://")){
				if (bCheck_Cms)
					mszSubFile = "http://" + LorralioApplication.host_Cms + mszRelativeURL + subFile;
				else
					mszSubFile = "http://" + LorralioApplication.host + mszRelativeURL + subFile;
			} else {
				mszSubFile = mszRelativeURL + subFile;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// 오브젝트명, 타이틀 세팅
		mszObjectName = GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap, "manifest\\objects\\object\\objectName",mnObjectCurrent-1);
		mszTitle = GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap, "manifest\\lessonName", 0);
		
		
		// Unless nChecked_App is 1, the lesson list task starts 500 ms later from a handler on the
		// main thread.
		if(nChecked_App != 1){
			new Handler() {
				public void handleMessage(Message msg) {
					new JsonAsyncTask_ObjectLessonList().execute();
				};
			}.sendEmptyMessageDelayed(0, 500);
		}
		
		
		
		Display dis = getWindowManager().getDefaultDisplay();
		int disWidth = dis.getWidth();
		int disHeight = dis.getHeight();
		
		String szTitle = mszTitle;
		String szObjectName = mszObjectName;
		int nStrLen = 0;
		
		// The width-versus-height test picks the limits: landscape allows 20 title and 8 object
		// characters, portrait allows 6 and 4. Example: a 10-character title in portrait becomes
		// its first 6 characters plus "...".
		if(disWidth > disHeight){
			nStrLen = 20;
			if(mszTitle.length() > nStrLen){
				szTitle = mszTitle.substring(0, nStrLen) + "...";
			}

			nStrLen = 8;
			if(mszObjectName.length() > nStrLen){
				szObjectName = mszObjectName.substring(0, nStrLen) + "...";
			}
		} else {
			nStrLen = 6;
			if(mszTitle.length() > nStrLen){
				szTitle = mszTitle.substring(0, nStrLen) + "...";
			}

			nStrLen = 4;
			if(mszObjectName.length() > nStrLen){
				szObjectName = mszObjectName.substring(0, nStrLen) + "...";
			}
		}
		
		mtvTitle.setText(szTitle);
		mtvIndiTitle.setText(szTitle);
		mtvIndiObject.setText(szObjectName);
		
		doEduHtmlView();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Only the titles are trimmed again here, with the same 6 and 20 limits; the indicator's
		// object name keeps the length set in onCreate.
		if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
			
			int nStrLen = 6;
			String szTitle = mszTitle;
			
			if(mszTitle.length() > nStrLen){
				szTitle = mszTitle.substring(0, nStrLen) + "...";
			}
			mtvTitle.setText(szTitle);
			mtvIndiTitle.setText(szTitle);
			
		}else if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
			int nStrLen = 20;
			String szTitle = mszTitle;
			
			if(mszTitle.length() > nStrLen){
				szTitle = mszTitle.substring(0, nStrLen) + "...";
			}
			mtvTitle.setText(szTitle);
			mtvIndiTitle.setText(szTitle);
		}
	}
	
	//Java-JavaScript AndroidBridge
	private class AndroidBridge {
		@JavascriptInterface
		public void smsSend(final String sCode){
			handler.post(new Runnable() {
	            public void run() {
	            	startActivity(new Intent("android.intent.action.SENDTO", Uri.parse("sms:"+sCode)));
	            }
	        });
		}
	}
	
	public void doEduHtmlView()	{
		try	{	
			
			// Web Setting
			mWebView.getSettings().setJavaScriptEnabled(true);
			// The bridge is added before loadUrl, so the first page's scripts can already call it.
			mWebView.addJavascriptInterface(new AndroidBridge(), "callStudyHtml");
		  
			mWebView.requestFocus(); 
			mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); 
						
			// Load the url 
			mWebView.loadUrl(mszMainFile);
			
			// An indeterminate dialog that the user can cancel. isProgress is already true, so
			// onPageStarted for this first load does not show it a second time.
			mProgressDialog = ProgressDialog.show(this, null, mszMsgLoading, true, true);
			
			mWebView.setWebChromeClient(new WebChromeClient() { 
			    @Override

				public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

					// Page alerts become toasts, and the alert is confirmed at once so the script
					// goes on without a native dialog.
					Toast.makeText(mMainContext, message, Toast.LENGTH_LONG).show();
					result.confirm();
					return true;
				}
			});
            
			
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// The default returns false, so links load inside this WebView.
					return super.shouldOverrideUrlLoading(view, url);
				}				
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {					
					super.onPageStarted(view, url, null);

					// Shows the dialog again for later navigations inside the page, once an
					// earlier load has cleared isProgress.
					if( !isProgress ){
						mProgressDialog.onStart();
						mProgressDialog.show();
						isProgress = true;
					}
				}
			
				@Override
				public void onPageFinished(WebView view, String url) { 
					super.onPageFinished(view, url);
					// Dismisses only while the dialog is showing, and m_bPageLoding is cleared in
					// the same step.
					if(isProgress){
						if( mProgressDialog.isShowing() ){
							mProgressDialog.dismiss();
							isProgress = false;
							m_bPageLoding = false;
						}
					}
				} 		
				
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// A failed load closes the dialog the same way a finished one does, so the
					// page is not left blocked behind it.
					if(isProgress){
						if( mProgressDialog.isShowing() ){
							mProgressDialog.dismiss();
							isProgress = false;
							m_bPageLoding = false;
						}
					}
				}				
			});
			
			
		} catch(Exception e)
		{ 
			e.printStackTrace();	
		}			
	}
	
	
	@Override 
	public void onDestroy() {
		// Dismisses the dialog and destroys the WebView before super.onDestroy, so neither
		// outlives the activity's window.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy(); 
	}
	
	/**
	 * Both widget helpers get the same four panels, so showing and hiding act on one shared set of
	 * views.
	 */
	public void onShowWidjet(View v) {
		showWidjet(v, rightMenu, top, arrow, bottom);
	}
	
	public void onHideWidjet(View v) {
		hideWidjet(v, rightMenu, top, arrow, bottom);
	}
	
	public void btnIndicatorCloseClick(View v) {btnIndicatorCloseClick();}
	public void btnIndicatorOpenClick(View v) {btnIndicatorOpenClick();}
	public void btnIndicatorOpenClick() {}
	
	/**
	 * Each panel is null-checked, while mbIndicatorShow is set to false in every case.
	 */
	public void btnIndicatorCloseClick() {
		if(indicator != null)
			indicator.setVisibility(View.GONE);
		if(indicatorClosed != null)
			indicatorClosed.setVisibility(View.VISIBLE);
		mbIndicatorShow = false;
	}
	
	/**
	 * Closes the right menu first, then switches between the full toolbar and the indicator-only
	 * state based on whether top is visible.
	 */
	public void doVisibilityUI() {
		// indicator가 보이거나 전체가 보일경우
		if(rightMenu.getVisibility() == View.VISIBLE) {
			rightMenu.setVisibility(View.GONE);
		}
		
		if(top.getVisibility() == View.VISIBLE) {
			doVisibeIndicator();
		}else {
			doVisibeToolbar();
		}
	}
	
	public void doVisibeIndicator() {
		top.setVisibility(View.GONE);
		arrow.setVisibility(View.GONE);
		rightMenu.setVisibility(View.GONE);
		bottom.setVisibility(View.GONE);
	}
	
	/**
	 * Shows top, arrow and bottom, but leaves rightMenu as it is.
	 */
	public void doVisibeToolbar() {
		top.setVisibility(View.VISIBLE);
		arrow.setVisibility(View.VISIBLE);
		bottom.setVisibility(View.VISIBLE);
	}
	
	// << 버튼 클릭 시
	public void onLeftClick() {
		// getEduContPage gives the target object and page; if these equal the current position,
		// there is no earlier page.
		int[] pArrPageNo = getEduContPage(-1, mnObjNo, mnPageNo);
		int nObjNo = pArrPageNo[0];
		int nPageNo = pArrPageNo[1];
		
		if (mnObjNo == nObjNo && mnPageNo == nPageNo) {
			//미리보기 모드일때
			if(bPreview_Play){
				String szMessage = "";
				if(b_kodLesson){
					szMessage = "학습을 종료합니다.";
				} else {
					szMessage = "학습 미리보기를 종료합니다.";
				}
				
				new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle("알림")
				.setMessage(szMessage)
				.setPositiveButton("확인", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Confirming clears lesson mode, marks it as ended, turns preview off and
						// finishes the activity.
						if(b_kodLesson){
							b_kodLesson = false;
							b_kodMovieView_end = true;
						}
						
						bPreview_Play = false;
						finish();
					}
				}).show();
			}
		}else {
			goEduContView(nObjNo, nPageNo);
		}		
	}
	/**
	 * The button path first checks getCanGotoPage and forces mbToolbarShow to true, where a fling
	 * copies top's visibility instead.
	 */
	public void onLeftClick(View v) {
		if(!getCanGotoPage()) return;
		mbToolbarShow = true;
		onLeftClick();
	}
	// >> 버튼 클릭 시 
	public void onRightClick() {
		int[] pArrPageNo = getEduContPage(1, mnObjNo, mnPageNo);
		int nObjNo = pArrPageNo[0];
		int nPageNo = pArrPageNo[1];
		
		// At the last page, preview mode shows a completion dialog in place of moving on.
		if (mnObjNo == nObjNo && mnPageNo == nPageNo) {
			//미리보기 모드일때
			if(bPreview_Play){
				String szMessage = "";
				if(b_kodLesson){
					szMessage = "학습을 완료하였습니다.";
				} else {
					szMessage = "학습 미리보기를 완료하였습니다.";
				}
				
				new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle("알림")
				.setMessage(szMessage)
				.setPositiveButton("확인", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						if(b_kodLesson){
							b_kodLesson = false;
							b_kodMovieView_end = true;
						}
						
						bPreview_Play = false;
						finish();
					}
				}).show();
			}
		}else {
			goEduContView(nObjNo, nPageNo);
		}		
	}
	public void onRightClick(View v) {
		if(!getCanGotoPage()) return;
		mbToolbarShow = true;
		onRightClick();
	}
	
	@Override 
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// A touch the detector consumes, such as an accepted fling, returns true here and does not
		// reach the WebView.
		if(mGestureDetector.onTouchEvent(ev)){
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	private void loadWebTimer(int seconds, final String szMsg){
		// Example: 10 seconds gives a 10000 ms countdown with 1000 ms ticks that do nothing. At
		// the end, a load still in progress has its dialog dismissed and szMsg shown when it is
		// non-null.
		CountDownTimer cTimer = new CountDownTimer(seconds * 1000, 1000) {

			public void onTick(long millisUntilFinished) {}
			public void onFinish() {
			if(isProgress)
			{
				if(mProgressDialog != null)
				{
					mProgressDialog.dismiss();
				}
				isProgress = false;
				if(szMsg != null)
					Toast.makeText(getApplicationContext(), szMsg, Toast.LENGTH_LONG).show();
			}
		}
		};
		cTimer.start();
	}
	
	public void btnShowPopupClick(View v) {
		// Opens the sub file URL built in onCreate in a separate popup activity.
		Intent intent = new Intent(this, EduPopView2.class);
		intent.putExtra("url", mszSubFile);
		startActivity(intent); 
	}
	
	// 가이드 버튼 클릭시
	public void onGuideSub(View pView) {
		// Hides the widget panel before the guide opens, so the menu does not stay over it.
		onHideWidjet(pView);
		onGuide(pView);
	}
	
	// 다운로드 버튼 클릭시
	public void onDownloadSub(View pView) {
		// Same order as the guide button: the panel closes, then the download manager opens.
		onHideWidjet(pView);
		onDownload(pView);
	}
}
