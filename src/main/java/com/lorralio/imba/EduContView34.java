/*
 * Shows one lesson page in a WebView and lets the learner move between pages and objects by
 * swiping or by the arrow buttons. onCreate reads the subject code, object and page numbers and a
 * JSON item from the intent extras. From these it builds the main page URL and a sub-file URL for
 * the popup, then doEduHtmlView loads the page behind a progress dialog. A GestureDetector sees
 * every touch first: a horizontal fling changes page, and a single tap toggles between toolbar and
 * indicator mode. Without extras the activity shows a toast and finishes before any web content
 * loads.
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

/**
 * Most state and helpers used here (toolbar flags, base URLs, page lookup, widget show/hide) are
 * inherited from LorralioActivity.
 */
public class EduContView34 extends LorralioActivity{ 

	final String _TAG = "EduContView34";

	Context mMainContext;
	WebView mWebView;
	ProgressDialog mProgressDialog;
	/**
	 * Starts true because doEduHtmlView shows the dialog right after loadUrl; it is cleared on
	 * finish, on error or by the timer, and onPageStarted re-shows the dialog only once it is
	 * false.
	 */
	private boolean isProgress = true;

	/**
	 * mszMainFile is loaded into the WebView; mszSubFile is passed to the popup; the object and
	 * page numbers default to 1 until read from the extras.
	 */
	String mszMainFile = "";
	String mszSubFile = "";
	String mszSubjCode = "";
	int mnObjNo = 1;
	int mnPageNo = 1;
	
	ImageButton  btnWidjet;
	ImageButton  btnViewModeSwap;
	
	LinearLayout  rightMenu;
	FrameLayout	  top;
	FrameLayout   arrow;
	LinearLayout  contViewPage;
	FrameLayout   bottom;
	FrameLayout   frameLayout1;
	FrameLayout  indicator;
	FrameLayout  indicatorClosed;
	
	private TextView mtvPageTotal;
	private TextView mtvPageNow;
	
	public GestureDetector mGestureDetector;

	
	/**
	 * Created on the UI thread so that JavaScript bridge calls can post UI work back to it.
	 */
	private final Handler handler = new Handler();

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_guide:
			onGuideSub(view);
			break;
		case R.id.btn_downloadMgr:
			onDownloadSub(view);
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mMainContext = EduContView34.this;
		
		findViewById(R.id.btn_guide).setOnClickListener(this);
		findViewById(R.id.btn_downloadMgr).setOnClickListener(this);
		
		btnWidjet = (ImageButton)findViewById(R.id.btn_widjet);  
		// Returns false so the button's normal click still runs; the flag lets the next confirmed
		// single tap be ignored instead of toggling the UI.
		btnWidjet.setOnTouchListener(new View.OnTouchListener() {
			@Override 
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) { 
					case MotionEvent.ACTION_DOWN : // 클릭 시작 
						touchExceptAreaFlag = true;
						break; 
				}
				return false;
			}
		});
		btnViewModeSwap = (ImageButton)findViewById(R.id.btnViewModeSwap);
		btnViewModeSwap.setBackgroundResource(R.drawable.btn_html);
		
		
		rightMenu = (LinearLayout)findViewById(R.id.rightMenu);
		top = (FrameLayout)findViewById(R.id.top);
		arrow = (FrameLayout)findViewById(R.id.arrow);
		contViewPage = (LinearLayout)findViewById(R.id.contViewPage);
		contViewPage.setVisibility(View.GONE);
		bottom = (FrameLayout)findViewById(R.id.bottom);
		bottom.setVisibility(View.GONE);
		
		// In this lesson mode the question and widget buttons are hidden.
		if(b_kodLesson)
		{
			ImageButton  btnQuestion = (ImageButton)findViewById(R.id.btn_question);
			ImageButton  _btnWidjet = (ImageButton)findViewById(R.id.btn_widjet);
			btnQuestion.setVisibility(View.GONE);
			_btnWidjet.setVisibility(View.GONE);
		}
		
		
		// Restores the mode recorded before the page change: toolbar if mbToolbarShow, otherwise
		// indicator only.
		if(mbToolbarShow) {
			doVisibeToolbar();
		}
		else {
			doVisibeIndicator();
		}
		
		mtvPageTotal = (TextView)findViewById(R.id.tvPageTotal);
		mtvPageNow = (TextView)findViewById(R.id.tvPageNow);
		
		mWebView = (WebView) findViewById(R.id.wvEduHTML);
		mtvTitle = (TextView) findViewById(R.id.txtTitle);
		mtvIndiTitle = (TextView) findViewById(R.id.txtIndicatorTitle);
		mtvIndiObject = (TextView) findViewById(R.id.txtIndicatorObject);
		
    	// 제스처 리스너를 생성한다.
    	
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
        	@Override
        	public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) 
        	{
        		// Only fast, mostly horizontal flings count; for example velocityX -1500 above the
        		// threshold with a small velocityY is a swipe to the left and calls onRightClick.
        		// Toolbar visibility is saved first so the next page can restore the same mode.
        		if ((Math.abs(velocityX) > mnSensorMaxX)&& (Math.abs(velocityY) < mnSensorMaxY)) {
                	if(top.getVisibility() == View.VISIBLE) {
                		mbToolbarShow = true;
                	} else {
                		mbToolbarShow = false;
                	}
                	
                    if (velocityX < 0) {
                    	onRightClick();
                    } else {
                    	onLeftClick();
                    }
                    return true;
                }
        		return false; 
        	}

        	@Override
        	public boolean onSingleTapConfirmed(MotionEvent e) {
        		// A tap that started on the widget button is swallowed; the flag is reset only
        		// while the right menu is showing. Otherwise the tap closes an open right menu or
        		// toggles toolbar and indicator.
        		if(touchExceptAreaFlag){
    				if(showRightMenu){
    					touchExceptAreaFlag=false;
    				}
    				
    			} else {
    				if(rightMenu.getVisibility() == View.VISIBLE){
    					onHideWidjet(null);
    				} else {
    					doVisibilityUI();
    				}
        		}
    			return super.onSingleTapConfirmed(e);
    		}
    		
        	
        	@Override  
            public boolean onDoubleTap(MotionEvent e) {  
              return super.onDoubleTap(e);  
            }
        	
        });
    	

		// A missing jsonItem key leaves jsonItem null, and an absent bundle takes the finish path
		// below.
		Bundle oBundle = getIntent().getExtras();
		String jsonItem = "";
		
		if(oBundle==null){
			jsonItem="";
		} else{
			jsonItem = oBundle.getString("jsonItem");
		}
		
		
		if(oBundle!=null)
		{
			mszSubjCode = oBundle.getString("subjCode");
			mnObjNo = oBundle.getInt("objectNo");
			mnPageNo = oBundle.getInt("pageNo");
			
			// Index 0 of the returned pair is shown as the total and index 1 as the current
			// position.
			int[] anPage = getCurrentPageNo(mnObjNo, mnPageNo);
			
			mtvPageTotal.setText(""+anPage[0]);
			mtvPageNow.setText(""+anPage[1]);

			
		}
		else
		{
			Toast.makeText(EduContView34.this, "과정정보가 없습니다.", Toast.LENGTH_LONG).show();
			finish();
			// Returning here skips the URL setup and WebView loading after finish().
			return;
		}
		
	
		// A JSONException is only printed, which leaves mszMainFile and mszSubFile empty.
		try {
			JSONObject jObj = new JSONObject(jsonItem);
			
			String mainFile = jObj.getString("mainFile");
			if(mszMainFileType.equals("template")) {
				if(!mszRelativeURL.contains("http://"))
					mszMainFile = mszTemplateURL + mszRelativeURL + mainFile;
				else
					mszMainFile = mszTemplateURLSDS + mszRelativeURL + mainFile;
				
			} else {
				if(!mszRelativeURL.contains("http://")) {
					if(bCheck_Cms)
					{
							mszMainFile = "http://" + LorralioApplication.host_Cms + mszRelativeURL + mainFile;
					}
						else mszMainFile = "http://" + LorralioApplication.host + mszRelativeURL + mainFile;
					
				} else {
					mszMainFile = mszRelativeURL + mainFile;
				}
				
			}
			
			String subFile = jObj.getString("subFile");
			// Mode 0 adds object and page query parameters, for example object 3 and page 2 give
			// "...&p_oid=3&p_page=2". Mode 1 uses the SDS base without them, and any other value
			// leaves the sub-file empty.
			if(nChecked_App==0)
			{
					mszSubFile = mszQuizURL + mszRelativeURL + subFile + "&p_oid="+mnObjNo+"&p_page="+mnPageNo;
			}
			else if(nChecked_App==1)
			{
					mszSubFile = mszQuizURLSDS + mszRelativeURL + subFile;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The object list is read zero-based, hence mnObjectCurrent-1; the lesson name is the
		// single entry at index 0.
		mszObjectName = GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap, "manifest\\objects\\object\\objectName", mnObjectCurrent-1);
		mszTitle = GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap, "manifest\\lessonName", 0);
		

		
		// Starts the lesson list task 500 ms later through a handler on the UI thread.
		if(nChecked_App != 1) {
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					new JsonAsyncTask_ObjectLessonList().execute();
				}
			}.sendEmptyMessageDelayed(0, 500);
		}
		
		// Width greater than height is treated as landscape. There titles are cut to 20 characters
		// and the object name to 8; in portrait the limits are 6 and 4. A 25-character title in
		// landscape becomes its first 20 characters plus "...".
		if(getWindowManager().getDefaultDisplay().getWidth() > getWindowManager().getDefaultDisplay().getHeight()) {
			String szTemp = mszTitle;
			if(szTemp.length() > 20) {
				szTemp = szTemp.substring(0, 20) + "...";
			}
			mtvTitle.setText(szTemp);
			mtvIndiTitle.setText(szTemp);
			
			szTemp = mszObjectName;
			if(szTemp.length() > 8) {
				szTemp = szTemp.substring(0, 8) + "...";
			}
			mtvIndiObject.setText(szTemp);
		} else {
			String szTemp = mszTitle;
			if(szTemp.length() > 6) {
				szTemp = szTemp.substring(0, 6) + "...";
			}
			mtvTitle.setText(szTemp);
			mtvIndiTitle.setText(szTemp);

			szTemp = mszObjectName;
			if(szTemp.length() > 4) {
				szTemp = szTemp.substring(0, 4) + "...";
			}
			mtvIndiObject.setText(szTemp);
		}

		if(nChecked_App != 1) {
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					new JsonAsyncTask_ObjectLessonList().execute();
				}
			};
			handler.sendEmptyMessageDelayed(0, 500);
		}
		
		
		doEduHtmlView();
		
		
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		// Applies the same title limits as onCreate for the new orientation.
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			String szTemp = mszTitle;
			if(szTemp.length() > 6) {
				szTemp = szTemp.substring(0, 6) + "...";
			}
			mtvTitle.setText(szTemp);
			mtvIndiTitle.setText(szTemp);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			String szTemp = mszTitle;
			if(szTemp.length() > 20) {
				szTemp = szTemp.substring(0, 20) + "...";
			}
			mtvTitle.setText(szTemp);
			mtvIndiTitle.setText(szTemp);
		}

	}
	
	/**
	 * Exposed to page script as callStudyHtml. smsSend posts to the UI handler, which opens an SMS
	 * composer addressed to the given code.
	 */
	private class AndroidBridge {
		@JavascriptInterface
		public void smsSend(final String smsCode) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					EduContView34.this.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + smsCode)));
				}
			});
		}
	}
	
	public void doEduHtmlView() {
		
		try {
			// JavaScript and the bridge are set up before loadUrl so the page can use them while
			// it loads.
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.addJavascriptInterface(new AndroidBridge(), "callStudyHtml"); // js에서 자바함수를 실행해주기 위한 인터페이스
			mWebView.requestFocus();
			mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			
			mWebView.loadUrl(mszMainFile); 
			// ProgressDialog 를 보여준다.
			mProgressDialog = ProgressDialog.show(EduContView34.this, null, mszMsgLoading, true, true);
			
			mWebView.setWebChromeClient(new WebChromeClient() {
				// The alert text is shown as a toast and confirmed at once, so page script
				// continues; returning true stops WebView from showing its own dialog.
				@Override
				public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
					
					Toast.makeText(mMainContext, message, Toast.LENGTH_LONG).show();
					
					result.confirm();
					
					return true;
				}

				
				
			});
			
			mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                	return super.shouldOverrideUrlLoading(view, url);
                }
		        
		        @Override
		        public void onPageStarted(WebView view, String url, Bitmap favicon) {
		        	super.onPageStarted(view, url, null);
		            // 페이지 읽기를 시작할 때 프로그래스바를 보여준다.
		        	if(!isProgress) {
		        		mProgressDialog.onStart();
			            mProgressDialog.show();
			            isProgress = true;
		        	}
		        }

		        @Override
		        public void onPageFinished(WebView view, String url) {
		            super.onPageFinished(view, url);
		            // 페이지 읽기를 완료하면 프로그래스바를 숨긴다.
		            if(isProgress){
						if(mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();	
							isProgress = false;
				            m_bPageLoding = false;
						}
		            }
		        }
		        
		        @Override
		        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		            // 오류가 발생하면 프로그래스바를 숨긴다.
		            if(isProgress){
						if(mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
							isProgress = false;
				            m_bPageLoding = false;
						}
		            }
		            
		        }

            });
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onShowWidjet(View view) {
		showWidjet(view, rightMenu, top, arrow, bottom);
	}
	public void onHideWidjet(View view) {
		hideWidjet(view, rightMenu, top, arrow, bottom);
	}
	
	public void btnIndicatorCloseClick(View view) {
		btnIndicatorCloseClick();
	}
	public void btnIndicatorCloseClick() {
	}
	
	public void btnIndicatorOpenClick(View view) {
		btnIndicatorOpenClick();
	}
	public void btnIndicatorOpenClick() {
	}
	
	/**
	 * rightMenu is always hidden here; then the top bar decides the mode: a visible toolbar
	 * switches to the indicator and vice versa.
	 */
	public void doVisibilityUI() {
		/*
		ui hide 조건
		rightMenu 보여졌을 때 숨기기
		top 보여졌을때 토글 다 숨기기
		*/
		if(rightMenu.getVisibility() == View.VISIBLE) {
			rightMenu.setVisibility(View.GONE);
		}
		if (top.getVisibility() == View.VISIBLE) {
			doVisibeIndicator();
		} else {
			doVisibeToolbar();
		}
	}
	
	/**
	 * Indicator mode hides all four bars. Toolbar mode shows three of them and leaves rightMenu as
	 * it was.
	 */
	public void doVisibeIndicator() {
		top.setVisibility(View.GONE);
		arrow.setVisibility(View.GONE);
		rightMenu.setVisibility(View.GONE);
		bottom.setVisibility(View.GONE);
	}
	
	public void doVisibeToolbar() {
		top.setVisibility(View.VISIBLE);
		arrow.setVisibility(View.VISIBLE);
		bottom.setVisibility(View.VISIBLE);
	}
	
	/**
	 * getEduContPage(-1, ...) returns the previous [object, page]. If it equals the current
	 * position, the start has been reached: in preview play a dialog offers to end the session,
	 * otherwise nothing happens.
	 */
	public void onLeftClick() {
		int[] anObjectPage = getEduContPage(-1, mnObjNo, mnPageNo);
		int nObjectNext = anObjectPage[0];
		int nPageNext = anObjectPage[1];
		
		if( (mnObjNo == nObjectNext) && (mnPageNo == nPageNext) ) { 
			if(bPreview_Play) {
				String pszMsg ;
				if(b_kodLesson)
				{
					pszMsg = "학습을 종료합니다.";
				}
				else {
					pszMsg = "학습 미리보기를 종료합니다.";
				}
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setIcon(R.drawable.alert_dialog_icon)
	               .setTitle("알림")
	               .setMessage(pszMsg)
	               .setPositiveButton("확인", new DialogInterface.OnClickListener() {
	                     // Confirming clears the preview flag, turns the lesson flag into the
	                     // movie-end flag when it is set, and closes the activity.
	                     public void onClick(DialogInterface dialoginterface, int i) {
	                    	 if(b_kodLesson)
	                    	 {
		                    	 b_kodLesson = false;
		                    	 b_kodMovieView_end = true;
	                    	 }
	                    	 bPreview_Play = false;
		                     finish();
	                     }
	               })
	            .show();
			}
		} else {
			goEduContView(nObjectNext, nPageNext);
		}
	}
	
	/**
	 * Button variants first ask getCanGotoPage and force toolbar mode for the next page, whereas a
	 * fling keeps the current mode.
	 */
	public void onLeftClick(View view) {
		if(!getCanGotoPage()) return;
		
		mbToolbarShow = true;
		onLeftClick();
	}
	
	public void onRightClick() {
		// Same as onLeftClick but moves forward; an unchanged position means the end has been
		// reached, and the dialog reports completion.
		int[] anObjectPage = getEduContPage(1, mnObjNo, mnPageNo);
		int nObjectNext = anObjectPage[0];
		int nPageNext = anObjectPage[1];
		
		if( (mnObjNo==nObjectNext) && (mnPageNo==nPageNext) ) {
			if(bPreview_Play) {
				String pszMsg ;
				if(b_kodLesson)
				{
					pszMsg = "학습을 완료하였습니다.";
				}
				else {
					pszMsg = "학습 미리보기를 완료하였습니다.";
				}
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setIcon(R.drawable.alert_dialog_icon)
	               .setTitle("알림")
	               .setMessage(pszMsg)
	               .setPositiveButton("확인", new DialogInterface.OnClickListener() {
	                     public void onClick(DialogInterface dialoginterface, int i) {
	                    	 if(b_kodLesson)
	                    	 {
		                    	 b_kodLesson = false;
		                    	 b_kodMovieView_end = true;
	                    	 }
	                    	 bPreview_Play = false;
		                     finish();
	                     }
	               })
	            .show();
			}
		} else {
			goEduContView(nObjectNext, nPageNext);
		}
	}
	
	public void onRightClick(View view) {
		if(!getCanGotoPage()) return;
		
		mbToolbarShow = true;
		onRightClick();
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// Every touch goes to the detector first; when it reports the event as handled, the
		// WebView and buttons do not receive it.
		if (mGestureDetector.onTouchEvent(e)) { // 제스처를 처리하거나 했을 때 하위로 전달하지 않는다.
			return true;
		}
		return super.dispatchTouchEvent(e);
	}
	
	private void loadWebTimer(int nTimer, final String szMsg) {
		// The whole duration is waited in seconds, for example nTimer 10 gives 10000 ms; ticks do
		// nothing. At the end the dialog is closed and szMsg is shown only if loading is still in
		// progress.
		CountDownTimer wcTimer = new CountDownTimer(nTimer*1000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
			}
			@Override
			public void onFinish() {
				if(isProgress){
					if(mProgressDialog != null) mProgressDialog.dismiss();
					
					isProgress = false;
					
					if(szMsg != null) {
						Toast.makeText(getApplicationContext(), szMsg, Toast.LENGTH_LONG).show();
					}
				}
			}
		}.start();
	}
	

	public void btnShowPopupClick(View view) {
        // Passes the sub-file URL and subject code to EduPopView4.
        Intent intent = new Intent(EduContView34.this, EduPopView4.class);
        intent.putExtra("url", mszSubFile);
        intent.putExtra("subjCode", mszSubjCode);
        startActivity(intent);
    }

	@Override
	public void onDestroy() {
		// The dialog is dismissed before the activity goes, and the WebView is destroyed before
		// super.onDestroy.
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if(mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}
	
	public void onGuideSub(View view) {
		// Closes the widget menu before running the inherited guide action; onDownloadSub does the
		// same for downloads.
		onHideWidjet(view);
		onGuide(view);
	}
	
	public void onDownloadSub(View view) {
		onHideWidjet(view);
		onDownload(view);
	}
}
