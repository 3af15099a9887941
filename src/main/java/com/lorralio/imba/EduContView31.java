/*
 * Shows one lesson page as HTML in a WebView, built from an intent bundle that carries a subject
 * code, object and page numbers, and a JSON item naming a main file and a sub file. onCreate binds
 * the toolbar views and feeds a gesture detector through dispatchTouchEvent. It then builds the
 * page and popup URLs from inherited settings, fills truncated titles, and finally calls
 * doEduHtmlView. Horizontal flings and the left/right buttons ask getEduContPage for a
 * neighbouring position and open it with goEduContView. If the returned position equals the
 * current one there is no page further, and a preview shows a closing dialog instead. The
 * isProgress flag is shared by doEduHtmlView, the WebViewClient callbacks and loadWebTimer to keep
 * the loading dialog in step with page loads.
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

public class EduContView31 extends LorralioActivity{
	final String _TAG = "EduContView31";
	
	// <!-- ####################### HTML 뷰 [3] ####################### -->
	WebView mWebView;
	
	ImageButton btnViewModeSwap;
	ImageButton btnWidjet;
	FrameLayout indicator;
	FrameLayout indicatorClosed;
	private TextView mtvPageNow;
	private TextView mtvPageTotal;
	LinearLayout rightMenu;				// 위젯버튼열림
	FrameLayout frameLayout1;			// 전체화면.					
	FrameLayout top;					// 상단(타이틀)
	FrameLayout arrow;					// 화면상단하단클릭버튼
	FrameLayout bottom;					// 이전/목차/다음	
	LinearLayout contViewPage;			// 강의내용 페이지 표시

	
	
	ProgressDialog mProgressDialog;
	/**
	 * Starts true because doEduHtmlView shows the dialog right after loadUrl; onPageStarted
	 * re-shows it only when a later load begins with the flag false, and onPageFinished or
	 * onReceivedError clear it.
	 */
	private boolean isProgress	= true;
	
	
	
	
	// <!-- ####################### 컨텐츠 변수 ####################### -->
	
	String mszMainFile 	= "";		
	/**
	 * URL handed to EduPopView1 as the "url" extra; it is the CDN movie URL in CDN mode, otherwise
	 * the JSON subFile, prefixed with mszVodURL when not already absolute.
	 */
	String mszSubFile 	= "";			
	String mszSubjCode 	= "";			
	/**
	 * Object and page numbers default to 1 and are replaced from the bundle; navigation compares
	 * them with getEduContPage's answer to detect the first or last page.
	 */
	int mnObjNo		= 1;				
	int mnPageNo	= 1;		
		
	
	// <!-- ####################### 핸들들러 ####################### -->
	private final Handler handler = new Handler();
	
	

	// <!-- ####################### 제스쳐 이벤트 ####################### -->
	
	Context mMainContext;

	/**
	 * Fed from dispatchTouchEvent, so it sees every touch before the WebView or buttons handle it.
	 */
	public GestureDetector mGestureDetector;
	
	
	
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}
	
	/**
	 * Handles the guide and download buttons registered in onCreate; both go through the *Sub
	 * methods, which close the widget menu first.
	 */
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_guide:
            onGuideSub(v);
            break;

        case R.id.btn_downloadMgr:
            onDownloadSub(v);

        default:
            break;
        }
        
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
  
        mMainContext = this;
        
        findViewById(R.id.btn_guide).setOnClickListener(this);
        findViewById(R.id.btn_downloadMgr).setOnClickListener(this);
        
        btnWidjet = (ImageButton) findViewById(R.id.btn_widjet);
        // Marks touchExceptAreaFlag on press and returns false so the button's normal click still
        // runs; the single tap that follows then sees the flag and leaves the toolbar alone.
        btnWidjet.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchExceptAreaFlag = true;                    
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
        	ImageButton   btnQuestion = (ImageButton)findViewById(R.id.btn_question);
        	ImageButton   btnWidjet   = (ImageButton)findViewById(R.id.btn_widjet);
        	
        	btnQuestion.setVisibility(View.GONE);
        	btnWidjet.setVisibility(View.GONE);
        	
        }
        
        // mbToolbarShow chooses the starting chrome: the toolbar shows top, arrow and bottom,
        // while the indicator state hides all of them.
        if(mbToolbarShow)
        {
        	doVisibeToolbar();
        }
        else
        {
        	doVisibeIndicator();
        }


        mtvPageTotal = (TextView)findViewById(R.id.tvPageTotal);
        mtvPageNow = (TextView)findViewById(R.id.tvPageNow);
        
        
        mWebView = (WebView)findViewById(R.id.wvEduHTML);
      
        mtvTitle = (TextView)findViewById(R.id.txtTitle);
        mtvIndiTitle = (TextView)findViewById(R.id.txtIndicatorTitle);
        mtvIndiObject = (TextView)findViewById(R.id.txtIndicatorObject);
        
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // 가로 방향으로 충분히 빠르게 플링되면 이전/다음 페이지로 이동한다.
                if (Math.abs(velocityX) > mnSensorMaxX && Math.abs(velocityY) < mnSensorMaxY) {
                    // Records the toolbar's current visibility in mbToolbarShow, the value
                    // onCreate reads when choosing toolbar or indicator.
                    mbToolbarShow = (top.getVisibility() == View.VISIBLE);
                    // Negative velocityX means a swipe to the left, which moves to the next page;
                    // for example velocityX -1500 with little vertical speed calls onRightClick.
                    // Returning true makes dispatchTouchEvent consume the event.
                    if (velocityX < 0.0f ) {
                        onRightClick();
                    }
                    else {
                        onLeftClick();
                    }
                    return true;
                }

                return false;
            }
            
            public boolean onSingleTapConfirmed(MotionEvent e) {

                // A tap right after touching the widget button is absorbed; the flag is cleared
                // only while showRightMenu is set. Otherwise a tap closes an open widget menu, or
                // else toggles between toolbar and indicator.
                if (touchExceptAreaFlag) {
                    if (showRightMenu) {
                        touchExceptAreaFlag = false;
                    }
                }
                else if(rightMenu.getVisibility() == View.VISIBLE) {
                    onHideWidjet(null);
                }
                else {
                    doVisibilityUI();
                }
                return super.onSingleTapConfirmed(e);
            }
            
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }
        });


		
		// <!-- ################## 변수 셋팅 ################## -->
		Bundle bundle = getIntent().getExtras();	
		
		// An empty string is used only when there is no bundle, and that case finishes before any
		// parsing.
		String szJsonItem = bundle == null ? "" : bundle.getString("jsonItem");
			
		if(bundle != null)
		{
			
			mszSubjCode	= bundle.getString("subjCode");	  	// 과목코드
			mnObjNo		= bundle.getInt("objectNo");		// 학습 오브젝트번호
			mnPageNo	= bundle.getInt("pageNo");			// 페이지번호


			
			// 페이지번호를 갱신한다.
			int[] nArry = getCurrentPageNo(mnObjNo, mnPageNo);
			
			
			mtvPageTotal.setText(""+nArry[0]);
			mtvPageNow.setText(""+nArry[1]);
			
			
			
		}
		else
		{
			// Returning right after finish keeps the rest of onCreate from running without course
			// data.
			Toast.makeText(this, "과정정보가 없습니다.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		
		
		try
		{
				
			// If the item is empty or lacks a key, JSONException is caught and printed;
			// mszMainFile and mszSubFile then keep their earlier values, which are empty unless
			// mainFile was parsed before subFile failed.
			JSONObject jo = new JSONObject(szJsonItem);		
	
	    	String szMainFile = jo.getString("mainFile");


	    	// 웹뷰에 사용할 메인 파일
	    	if(mszMainFileType.equals("template"))
	    	{
	    		if(!mszRelativeURL.contains("http://"))
	    		{
	    			mszMainFile = mszTemplateURL+mszRelativeURL+szMainFile;	
	    		}
	    		else
	    		{
	    			mszMainFile = mszTemplateURLSDS+mszRelativeURL+szMainFile;	
	    		}
	    		
	    	}
	    	else
	    	{
		    	if(!mszRelativeURL.contains("http://"))
		    	{
		    		if(bCheck_Cms)
		    		{
		    			mszMainFile = "http://"+LorralioApplication.host_Cms+mszRelativeURL+szMainFile;	
		    		}
		    		else
		    		{
		    			mszMainFile = "http://"+LorralioApplication.host+mszRelativeURL+szMainFile;
		    		}

		    	}
		    	else
		    	{
		    		mszMainFile = mszRelativeURL+szMainFile;		    		
		    	}
	    	}
	    	
	    	
	    	// 팝업뷰에 사용할 서브플래시
	    	String szFile = jo.getString("subFile");	 
	    	
	    	// In CDN mode the subFile from JSON is not used.
	    	if(isCdn_Type)
	    	{
	    		mszSubFile = mszCdn_Movie_Url;
	    	}
	    	else
	    	{
		    	if(szFile.contains("http://"))
		    	{
		    		mszSubFile = szFile;	
		    	}
		    	else
		    	{
		    		mszSubFile = mszVodURL+szFile;
		    	}
	    	}
	    	
	    	
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		// <!-- ############ 해당 변수 셋팅 ############ -->
		mszObjectName 	= GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap, "manifest\\objects\\object\\objectName", mnObjectCurrent-1);
		mszTitle 		= GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap, "manifest\\lessonName", 0);
		
		
		// <!-- ################## 학습페이지 리스트를 로드한다. ################## -->
		if(nChecked_App != 1)
		{
			Handler _handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg) {
					new JsonAsyncTask_ObjectLessonList().execute();
				}


	    	  
			};
			_handler.sendEmptyMessageDelayed(0	, 500);
		}

		

		
		// 컨텐츠 타이틀 셋팅
		if(getWindowManager().getDefaultDisplay().getWidth() > getWindowManager().getDefaultDisplay().getHeight()) 
        { 
			// 가로
			String szTitle = mszTitle;
			if(mszTitle.length() > 20)
				szTitle = mszTitle.substring(0, 20)+"...";
				
			mtvTitle.setText(szTitle);
			mtvIndiTitle.setText(szTitle);
			
			szTitle = mszObjectName;
			if(mszObjectName.length() > 8)
				szTitle = mszObjectName.substring(0, 8)+"...";
			
			mtvIndiObject.setText(szTitle);
        	
        } 
        else 
        { 
        	// 세로
			String szTitle = mszTitle;
			if(mszTitle.length() > 6)
				szTitle = mszTitle.substring(0, 6)+"...";
				
			mtvTitle.setText(szTitle);
			mtvIndiTitle.setText(szTitle);
			
			szTitle = mszObjectName;
			if(mszObjectName.length() > 4)
				szTitle = mszObjectName.substring(0, 4)+"...";
			
			mtvIndiObject.setText(szTitle);
			
        }
		
		// Runs last because it loads mszMainFile, which is built above.
		doEduHtmlView();
		
	}
	
	/**
	 * Only the two title views are re-truncated with the same 6/20 limits; the object name keeps
	 * the length set in onCreate.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);		
		
		if(config.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			String szTitle = mszTitle;
			if(mszTitle.length() > 6)
				szTitle = mszTitle.substring(0, 6)+"...";
				
			mtvTitle.setText(szTitle);
			mtvIndiTitle.setText(szTitle);
		}			
        		
        
		else if(config.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			String szTitle = mszTitle;
			if(mszTitle.length() > 20)
				szTitle = mszTitle.substring(0, 20)+"...";
				
			mtvTitle.setText(szTitle);
			mtvIndiTitle.setText(szTitle);

		}

		
	}
	
	

	

	/**
	 * Turns on JavaScript, exposes AndroidBridge to page scripts as "callStudyHtml", starts the
	 * load and shows an indeterminate, cancelable loading dialog. After that it attaches the
	 * chrome and view clients that manage the dialog.
	 */
	public void doEduHtmlView()
	{
		try{

			
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.addJavascriptInterface(new AndroidBridge(), "callStudyHtml");
			mWebView.requestFocus();
			mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);			
			mWebView.loadUrl(mszMainFile);
			mProgressDialog = ProgressDialog.show(this, null, mszMsgLoading, true, true);
			
			
			mWebView.setWebChromeClient(new WebChromeClient() {
			      @Override
			      public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			    	  Toast.makeText(mMainContext, message, Toast.LENGTH_LONG).show();
			    	  result.confirm();
			    	  return true;
			      }
			});

			mWebView.setWebViewClient(new WebViewClient()
					{
						
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
					         return super.shouldOverrideUrlLoading(view, url);
						}

						@Override
						public void onPageStarted(WebView view, String url,
								Bitmap favicon) {
							super.onPageStarted(view, url, null);
	                        // Later loads, such as links inside the page, re-show the dialog once
	                        // the previous load has cleared isProgress.
	                        if(!isProgress) {  
	                            mProgressDialog.onStart();  
	                            mProgressDialog.show();  
	                            isProgress = true;  
	                        }
						}

						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							
	                        // The dialog is dismissed only while still showing, for example if the
	                        // user cancelled it; m_bPageLoding is cleared together with
	                        // isProgress.
	                        if(isProgress &&  mProgressDialog.isShowing()) {  
	                            mProgressDialog.dismiss();  
	                            isProgress = false;
	                            m_bPageLoding = false; 
	                        }
						}

						@Override
						public void onReceivedError(WebView view, int errorCode,
								String description, String failingUrl) {
	                        // On a load error the dialog is closed the same way as on finish.
	                        if(isProgress &&  mProgressDialog.isShowing()) {  
	                            mProgressDialog.dismiss();  
	                            isProgress = false;
	                            m_bPageLoding = false; 
	                        }							
						}
				
					});
		} catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	
	
	
	
	// <!-- ####################### 이벤트 ####################### -->
	
    
	
	public void onShowWidjet(View v)
	{
		// Passes this screen's menu and toolbar panels to the inherited show/hide helpers;
		// onHideWidjet is also called with a null view from the single-tap handler.
		showWidjet(v, rightMenu, top, arrow, bottom);
	}
	public void onHideWidjet(View v)
	{
		hideWidjet(v, rightMenu, top, arrow, bottom);
	}
	
    

    
    /**
     * Each indicator layout is changed only if bound, and mbIndicatorShow is cleared.
     */
    public void btnIndicatorCloseClick()
    {
    	if(indicator != null)
    		indicator.setVisibility(View.GONE);
    	if(indicatorClosed != null)
    		indicatorClosed.setVisibility(View.VISIBLE);
    	mbIndicatorShow = false;
    }
    public void btnIndicatorCloseClick(View v)
    {
    	btnIndicatorCloseClick();
    }
    
    public void btnIndicatorOpenClick(View v)
    {
    	btnIndicatorOpenClick();
    }
    public void btnIndicatorOpenClick()
    {
    	

    }   
    
    /**
     * Closes the widget menu, then flips to indicator mode if the top bar is showing, otherwise to
     * toolbar mode.
     */
    public void doVisibilityUI()
    {
    	if(rightMenu.getVisibility() == View.VISIBLE){   
    		rightMenu.setVisibility(View.GONE);             
        }   

        if(top.getVisibility() == View.VISIBLE){   
        	doVisibeIndicator();
          
        }
        else
        {
        	doVisibeToolbar();       
        }
    }
        

    
    /**
     * 인디케이터 보이기
     */
    public void doVisibeIndicator()
 	{
    
    	// Indicator mode hides all four panels, including the widget menu.
    	top.setVisibility(View.GONE); 
    	arrow.setVisibility(View.GONE);
    	rightMenu.setVisibility(View.GONE);	
    	bottom.setVisibility(View.GONE); 
 	}
    
    /**
     * 툴바 보이기
     */
    public void doVisibeToolbar()
 	{
      	// Toolbar mode shows three panels and leaves the widget menu as it is.
      	top.setVisibility(View.VISIBLE); 
      	arrow.setVisibility(View.VISIBLE);
      	bottom.setVisibility(View.VISIBLE);
      	
 	}
    
    
    /**
     * 왼쪽 버튼 클릭
     */
    public void onLeftClick()
    {
    	// 이전 페이지를 구하고, 더 이상 없으면 미리보기 종료를 안내한다.
    	int[] nArry = getEduContPage(-1, mnObjNo, mnPageNo);
    	int nObjNo = nArry[0];
    	int nPageNo = nArry[1];
    	
    	// An unchanged position means there is no earlier page; for example at object 1, page 1, a
    	// {1,1} answer ends a preview with a dialog, and outside preview nothing happens.
    	if(mnObjNo == nObjNo && mnPageNo == nPageNo)
		{
    		
	    	if(bPreview_Play)
	    	{
	    		String szMsg = "학습 미리보기를 종료합니다.";
	    	    if(b_kodLesson) szMsg = "학습을 종료합니다.";
	    		
	    		new AlertDialog.Builder(this)
	    		.setIcon(R.drawable.alert_dialog_icon).setTitle("알림")
	    		.setMessage(szMsg)
	    		.setPositiveButton("확인",new DialogInterface.OnClickListener()
	    		{
	    			public void onClick(DialogInterface dialog, int which) 
	    			{
	    				// In this lesson mode, confirming clears b_kodLesson and sets
	    				// b_kodMovieView_end; bPreview_Play is cleared in every case before
	    				// finish.
	    				if(b_kodLesson)
	    				{
	    					b_kodLesson = false;
	    					b_kodMovieView_end = true;
	    				}	    				
	    				bPreview_Play = false;	
	    				finish();
	    			}
	    		}).show();	    			    		
	    	}	    	
    		
		}
    	else
    	{
    		goEduContView(nObjNo, nPageNo);
    	}
		
    	
    }
    
    /**
     * 왼쪽 버튼 클릭
     */
    public void onLeftClick(View v)
    {
		// The button path first checks getCanGotoPage and forces mbToolbarShow true, while the
		// fling path records the toolbar's actual visibility.
		if(!getCanGotoPage()) return;		 
		
		mbToolbarShow = true;
		
		onLeftClick();
    }
    
    /**
     * 오른쪽 버튼 클릭
     */
    public void onRightClick()
    {
    	// 다음 페이지를 구하고, 더 이상 없으면 미리보기 완료를 안내한다.
    	int[] nArry = getEduContPage(1, mnObjNo, mnPageNo);
    	int nObjNo = nArry[0];
    	int nPageNo = nArry[1];
    	
    	// Same check as onLeftClick, but at the last page the dialog reports the preview or lesson
    	// as completed.
    	if(mnObjNo == nObjNo && mnPageNo == nPageNo)
		{
	    	if(bPreview_Play)
	    	{
	    		String szMsg = "학습 미리보기를 완료하였습니다.";
	    	    if(b_kodLesson) szMsg = "학습을 완료하였습니다.";
	    		
	    		new AlertDialog.Builder(this)
	    		.setIcon(R.drawable.alert_dialog_icon).setTitle("알림")
	    		.setMessage(szMsg)
	    		.setPositiveButton("확인",new DialogInterface.OnClickListener()
	    		{
	    			public void onClick(DialogInterface dialog, int which) 
	    			{
	    				if(b_kodLesson)
	    				{
	    					b_kodLesson = false;
	    					b_kodMovieView_end = true;    					
	    				}
	    				bPreview_Play = false;	    				
	    				finish();
	    			}
	    		}).show();
	    	}	    	
		}
    	else
    	{
    		goEduContView(nObjNo, nPageNo);
    	}	    		
    }
    
    /**
     * 오른쪽 버튼 클릭
     */
    public void onRightClick(View v)
    {
		// Like onLeftClick(View), it returns early when getCanGotoPage is false.
		if(!getCanGotoPage()) return;		
		
		mbToolbarShow = true;
		
		onRightClick();
		
    }
    
    
    
    /**
     * 터치
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A consumed fling stops dispatch here. A confirmed single tap returns the default false,
        // so taps still reach the views.
        if (mGestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
    
    
    /**
	 * 지정한 시간만큼 웹페이지 로딩이 끝나지 않으면 메시지를 표시하고 클로스 시킨다.
	 * return : void
	 */
	private void loadWebTimer(int nSec, final String szMsg)
	{
		// Counts down nSec seconds; only onFinish acts, closing a still-open loading dialog and
		// showing szMsg when it is given.
		new CountDownTimer(nSec*1000, 1000)
		{
			@Override
			public void onFinish()
			{
				
 				if(isProgress)
 				{
 					if(mProgressDialog != null)
 						mProgressDialog.dismiss();
 					isProgress = false;
 					
 					if(szMsg != null)
 						Toast.makeText(getApplicationContext(), szMsg, Toast.LENGTH_LONG).show();

 				}
					
			}

			@Override
			public void onTick(long millisUntilFinished) {

			}
		}.start();	
		
	}
    
	/**
	 * Registered under "callStudyHtml"; smsSend opens an SMS compose screen for "sms:" plus the
	 * given code, posted to the UI handler. The annotation is what makes the method callable from
	 * JavaScript on API 17 and later.
	 */
	private class AndroidBridge {

    @JavascriptInterface   // For API 17+
        public void smsSend(final String smsCode) { // must be final

            handler.post(new Runnable() {


				public void run() {
                    
    				Intent smsSendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + smsCode));
    				startActivity(smsSendIntent);
                }
            });
        }
  
    }
	
	/**
	 * 보기팝업
	 */
	public void btnShowPopupClick(View v)
	{
		// Opens the popup screen with the sub-file URL resolved in onCreate.
		Intent intent = new Intent(this, EduPopView1.class);		

	
		intent.putExtra("url", mszSubFile);
		
		startActivity(intent);		
		
	}
	

	@Override
	public void onDestroy() {	
	    // Closes the loading dialog and destroys the WebView before the activity is torn down.
	    if(mProgressDialog != null && mProgressDialog.isShowing())
	    	mProgressDialog.dismiss();
	    if(mWebView != null)
	    	mWebView.destroy();
	    super.onDestroy();
	}
	
	
	/**
	 * Closes the widget menu before running the inherited guide action.
	 */
	public void onGuideSub(View button)
    {
        onHideWidjet(button);
        onGuide(button);
    }
    
	
	/**
	 * Closes the widget menu before running the inherited download action.
	 */
	public void onDownloadSub(View button)
    {
        onHideWidjet(button);
        onDownload(button);
    }

}
