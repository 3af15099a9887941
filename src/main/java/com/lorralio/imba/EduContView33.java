/*
 * Shows one lesson page in a WebView. onCreate reads the subject code, object and page numbers and
 * a JSON item from the launching Intent, builds the main and sub file URLs from that item and
 * inherited URL settings, sizes the title labels, and then calls doEduHtmlView to load the main
 * URL behind a progress dialog. A GestureDetector fed by dispatchTouchEvent turns horizontal
 * flings into onLeftClick or onRightClick, which either open the neighbouring position or, during
 * preview play, confirm and finish when there is nowhere to move. Single taps switch between the
 * toolbar and the bare indicator, and the page-load callbacks and loadWebTimer share the
 * isProgress flag, which controls whether the progress dialog is shown again or dismissed.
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

public class EduContView33 extends LorralioActivity {
	final String _TAG = "EduContView33";
	
	/**
	 * Hosts the lesson HTML; it is destroyed in onDestroy before the superclass runs.
	 */
	WebView mWebView;
	
	/**
	 * Full URL loaded by doEduHtmlView, built in onCreate from the JSON "mainFile" value.
	 */
	String mszMainFile = "";
	/**
	 * Full URL built from the JSON "subFile" value and handed to EduPopView3 by btnShowPopupClick.
	 */
	String mszSubFile = "";
	String mszSubjCode = "";
	/**
	 * Both default to 1 and are overwritten from the Intent extras; navigation always starts from
	 * this object/page pair.
	 */
	int mnObjNo = 1;
	int mnPageNo = 1;
	
	LinearLayout contViewPage;
	
	/**
	 * Starts true because doEduHtmlView shows the dialog right after loadUrl, so the first
	 * onPageStarted does not show it a second time.
	 */
	private boolean isProgress = true;
	
	Context mMainContext;

	FrameLayout frameLayout1;
	
	ImageButton btnWidjet, btnViewModeSwap;
	LinearLayout rightMenu;
	FrameLayout top, arrow, bottom;
	ProgressDialog mProgressDialog;
	
    public GestureDetector mGestureDetector;
    
    private TextView mtvPageTotal;
    private TextView mtvPageNow;
    FrameLayout indicator, indicatorClosed;
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mMainContext = this;
		findViewById(R.id.btn_guide).setOnClickListener(this);
		findViewById(R.id.btn_downloadMgr).setOnClickListener(this);
		
		
		btnWidjet = (ImageButton) findViewById(R.id.btn_widjet);
		// A press on the widget button sets touchExceptAreaFlag. Returning false lets the button
		// still receive its click, while the following confirmed single tap is kept from toggling
		// the toolbar.
		btnWidjet.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					touchExceptAreaFlag = true;
				}
				return false;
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

		// In this mode the question and widget buttons are removed from the layout.
		if(b_kodLesson){
			ImageButton button = ((ImageButton)findViewById(R.id.btn_question));
			ImageButton button1 = ((ImageButton)findViewById(R.id.btn_widjet));
			button.setVisibility(View.GONE);
			button1.setVisibility(View.GONE);
		
		}
		// Restores the toolbar or indicator state carried in mbToolbarShow, which button
		// navigation sets to true and a fling copies from the current top visibility.
		if(mbToolbarShow){
			doVisibeToolbar();
		}else{
			doVisibeIndicator();
		}
		mtvPageTotal = (TextView) findViewById(R.id.tvPageTotal);
		mtvPageNow = (TextView) findViewById(R.id.tvPageNow);
		
		mWebView = (WebView) findViewById(R.id.wvEduHTML);
		mtvTitle = (TextView) findViewById(R.id.txtTitle);
		mtvIndiTitle = (TextView) findViewById(R.id.txtIndicatorTitle);
		mtvIndiObject = (TextView) findViewById(R.id.txtIndicatorObject);
		
		mGestureDetector = 
			    new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			   
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
				          // A fling counts only when it is fast horizontally and slow vertically.
				          // For example, velocityX -3000 with a small velocityY (a swipe to the
				          // left) calls onRightClick, and +3000 calls onLeftClick.
				          if (Math.abs(velocityX) > mnSensorMaxX && Math.abs(velocityY) < mnSensorMaxY) {
				        	  mbToolbarShow = (top.getVisibility()==View.VISIBLE);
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
						
						// When the tap began on the widget button it does not toggle anything; the
						// flag is cleared only if showRightMenu is true.
						if(touchExceptAreaFlag){
							if(showRightMenu){
								touchExceptAreaFlag = false;
							}
						} else{
									
							// While the right menu is open, a tap closes it; otherwise the tap
							// swaps toolbar and indicator.
							if(rightMenu.getVisibility() == View.VISIBLE){
								onHideWidjet(null);
							} else{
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

		
		
		Bundle extras = getIntent().getExtras();
		String jsonItem = "";
		
		// If there are no extras, jsonItem stays empty, but the else branch below finishes the
		// activity before any parsing happens.
		if (extras != null) {
			jsonItem = extras.getString("jsonItem");
		}

		if (extras != null) {
			mszSubjCode = extras.getString("subjCode");
			mnObjNo = extras.getInt("objectNo");
			mnPageNo = extras.getInt("pageNo");

			// getCurrentPageNo returns {total, current}; for example, {12, 3} shows 12 as the
			// total and 3 as the current page.
			int totalNow[] = getCurrentPageNo(mnObjNo, mnPageNo);
			int nPageTotal = totalNow[0];
			int nPageNow = totalNow[1];
			mtvPageTotal.setText(nPageTotal + "");
			mtvPageNow.setText(nPageNow + "");
		} else {
			// The return keeps the rest of onCreate from running on missing lesson data after
			// finish().
			Toast.makeText(this, "과정정보가 없습니다.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		try {
			JSONObject jsonObj = new JSONObject(jsonItem);
			String szMainFile = jsonObj.getString("mainFile");
			
			if(mszMainFileType.equals("template")){
				if(!mszRelativeURL.contains("http://")){
					mszMainFile = mszTemplateURL + mszRelativeURL + szMainFile;
				}else{
					mszMainFile = mszTemplateURLSDS + mszRelativeURL + szMainFile;
				}
			}else{
				if(!mszRelativeURL.contains("http://")){
					if(bCheck_Cms){
						mszMainFile = "http://" + LorralioApplication.host_Cms + mszRelativeURL + szMainFile;
					}else{
						mszMainFile = "http://" + LorralioApplication.host + mszRelativeURL + szMainFile;
					}
					
				}else{
					mszMainFile = mszRelativeURL + szMainFile;
				}
			}
			
			// The sub file follows the same rules, keyed on mszSubFileType instead of
			// mszMainFileType.
			String szSubFile = jsonObj.getString("subFile");
			if(mszSubFileType.equals("template")){
				if(!mszRelativeURL.contains("http://")){
					mszSubFile = mszTemplateURL + mszRelativeURL + szSubFile;
				}else{
					mszSubFile = mszTemplateURLSDS + mszRelativeURL + szSubFile;
				}
			}else{
				if(!mszRelativeURL.contains("http://")){
					if(bCheck_Cms){
						mszSubFile = "http://" + LorralioApplication.host_Cms + mszRelativeURL + szSubFile;
					}else{
						mszSubFile = "http://" + LorralioApplication.host + mszRelativeURL + szSubFile;
					}
					
				}else{
					mszSubFile = mszRelativeURL + szSubFile;
				}
			}
			
			
		} catch (JSONException e) {
			// On a JSON error, any URL not yet built keeps its initial empty string, and onCreate
			// continues.
			e.printStackTrace();
		}
		
		// Converts the one-based mnObjectCurrent to the zero-based index that the lookup takes.
		mszObjectName = GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap, "manifest\\objects\\object\\objectName", mnObjectCurrent-1);
		mszTitle = GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap, "manifest\\lessonName", 0);

		// Unless nChecked_App is 1, the lesson list task starts 500 ms later through a Handler on
		// the thread running onCreate.
		if(nChecked_App != 1) {
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message aMsg) {
					JsonAsyncTask_ObjectLessonList mAsync = new JsonAsyncTask_ObjectLessonList();
					mAsync.execute();
				}
			};
			handler.sendEmptyMessageDelayed(0, 500);
		}

		
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		
		// Width greater than height is treated as landscape, with limits of 20 characters for the
		// title and 8 for the object name; portrait uses 6 and 4. For example, a 25-character
		// title in portrait shows its first 6 characters followed by "...".
		if (width > height) {
			
			int nMainTitleLen = mszTitle.length();
			String mszViewTitle = "";
			if(nMainTitleLen > 20) {
				mszViewTitle = mszTitle.substring(0, 20) + "...";
			} else {
				mszViewTitle = mszTitle;
			}
			this.mtvTitle.setText(mszViewTitle);
			this.mtvIndiTitle.setText(mszViewTitle);

			int nSubTitleLen = mszObjectName.length();
			String mszViewObject = mszObjectName;
			if (nSubTitleLen > 8) {
				mszViewObject = mszObjectName.substring(0, 8) + "...";
			}
			this.mtvIndiObject.setText(mszViewObject);

		} else {
			int nMainTitleLen = mszTitle.length();
			String mszViewTitle = "";
			if(nMainTitleLen > 6) {
				mszViewTitle = mszTitle.substring(0, 6) + "...";
			} else {
				mszViewTitle = mszTitle;
			}
			this.mtvTitle.setText(mszViewTitle);
			this.mtvIndiTitle.setText(mszViewTitle);
			
			int nSubTitleLen = mszObjectName.length();
			String mszViewObject = mszObjectName;
			if (nSubTitleLen > 4) {
				mszViewObject = mszObjectName.substring(0, 4) + "...";
			}
			this.mtvIndiObject.setText(mszViewObject);
		}

		// Runs last so that mszMainFile is already built when the WebView loads it.
		doEduHtmlView();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the same title limits after rotation; the object label keeps the length it
		// was given in onCreate.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			int nMainTitleLen = mszTitle.length();
			String mszViewTitle = "";
			if(nMainTitleLen > 6) {
				mszViewTitle = mszTitle.substring(0, 6) + "...";
			} else {
				mszViewTitle = mszTitle;
			}
			
			this.mtvTitle.setText(mszViewTitle);
			this.mtvIndiTitle.setText(mszViewTitle);
			

		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int nMainTitleLen = mszTitle.length();
			String mszViewTitle = "";
			if(nMainTitleLen > 20) {
				mszViewTitle = mszTitle.substring(0, 20) + "...";
			} else {
				mszViewTitle = mszTitle;
			}
			
			this.mtvTitle.setText(mszViewTitle);
			this.mtvIndiTitle.setText(mszViewTitle);
		}
	}
	
	/**
	 * Configures the WebView, starts the load and installs the clients that close the progress
	 * dialog when loading ends.
	 */
	public void doEduHtmlView() {
		
		try {
			
				mWebView.getSettings().setJavaScriptEnabled(true);
				// Page scripts reach AndroidBridge under the name "callStudyHtml".
				mWebView.addJavascriptInterface(new AndroidBridge(), "callStudyHtml");
				mWebView.requestFocus();
				mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				mWebView.loadUrl(mszMainFile);
				// The dialog is cancelable, and isProgress is already true when it appears.
				mProgressDialog = ProgressDialog.show(this, null, mszMsgLoading, true, true);
				
				mWebView.setWebChromeClient(new WebChromeClient() {
					@Override
					public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
					{
						// A JavaScript alert is shown as a toast; confirm() releases the script,
						// and returning true marks the alert as handled.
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
						
						// Shows the dialog again only for loads that start after an earlier one
						// finished or failed.
						if(isProgress == false){
							mProgressDialog.onStart();
							mProgressDialog.show();
							isProgress = true;
						}
						
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						
						// Only a dialog that is still showing is dismissed and the loading flags
						// reset; if the user cancelled it, isProgress stays true and later loads
						// show no dialog.
						if(isProgress == true){
							if(mProgressDialog.isShowing()){
								mProgressDialog.dismiss();
								isProgress = false;
								m_bPageLoding = false;
							}
						}
						
					}
					
					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						
						// A load error ends the loading state in the same way as a finished page.
						if(isProgress == true){
							if(mProgressDialog.isShowing()){
								mProgressDialog.dismiss();
								isProgress = false;
								m_bPageLoding = false;
							}
						}
					}
					
					
				});
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void	onShowWidjet(View view)
	{		
		showWidjet(view, rightMenu, top, arrow, bottom);
	}
	
	public void onHideWidjet(View view)
	{
		hideWidjet(view, rightMenu, top, arrow, bottom);
	}
	
	public void btnIndicatorCloseClick(View v) {
		btnIndicatorCloseClick();
	}
	
	public void btnIndicatorOpenClick(View v) {
		btnIndicatorOpenClick();
	}
	
	public void btnIndicatorCloseClick() {}
	public void btnIndicatorOpenClick() {}

	/**
	 * Closes the right menu and then flips the mode based on whether the top bar is currently
	 * visible.
	 */
	public void doVisibilityUI() {

		if(rightMenu.getVisibility() == View.VISIBLE){
			rightMenu.setVisibility(View.GONE);
		}
		if(top.getVisibility() == View.VISIBLE){
			doVisibeIndicator();
		} else{
			doVisibeToolbar();
		}
		
	}
	
	/**
	 * Indicator mode hides all four chrome views, including the right menu.
	 */
	public void doVisibeIndicator() {
		top.setVisibility(View.GONE);
		arrow.setVisibility(View.GONE);
		rightMenu.setVisibility(View.GONE);
		bottom.setVisibility(View.GONE);
	}
	
	/**
	 * Toolbar mode leaves the right menu alone; that menu opens only through onShowWidjet.
	 */
	public void doVisibeToolbar() {
		top.setVisibility(View.VISIBLE);
		arrow.setVisibility(View.VISIBLE);
		bottom.setVisibility(View.VISIBLE);
	}
		
	public void onLeftClick() {
		// getEduContPage(-1, ...) returns {object, page}. An unchanged pair means there is nowhere
		// to move; in preview play the user confirms, b_kodLesson is cleared while
		// b_kodMovieView_end is set, and the activity finishes. Outside preview play nothing
		// happens.
		int[] objpagePrev = getEduContPage(-1, mnObjNo, mnPageNo);
		
		int objPrev = objpagePrev[0];
		int pagePrev = objpagePrev[1];
		
		if (mnObjNo == objPrev && mnPageNo == pagePrev) {
			if (bPreview_Play) {
				String szMsg = (b_kodLesson ? "학습을 종료합니다." : "학습 미리보기를 종료합니다.");
				
				new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle("알림")
				.setMessage(szMsg)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(b_kodLesson){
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
			goEduContView(objPrev, pagePrev);
		}
	} 

	public void onLeftClick(View view) {
		// The button variants check getCanGotoPage first and force the toolbar to be visible on
		// the next page.
		if (!getCanGotoPage()) {
			return;
		}

		mbToolbarShow = true;
		
		onLeftClick();
	}
	
	public void onRightClick() {
		// Mirrors onLeftClick with a step of +1 and the completion messages.
		int[] objpageNext = getEduContPage(1, mnObjNo, mnPageNo);
		
		int objNext = objpageNext[0];
		int pageNext = objpageNext[1];
		
		if (mnObjNo == objNext && mnPageNo == pageNext) {
			if (bPreview_Play) {
				String szMsg = (b_kodLesson ? "학습을 완료하였습니다." : "학습 미리보기를 완료하였습니다.");
				
				new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle("알림")
				.setMessage(szMsg)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(b_kodLesson){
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
			goEduContView(objNext, pageNext);
		}
	} 	
	
	public void onRightClick(View view) {
		if (!getCanGotoPage()) {
			return;
		}
		
		mbToolbarShow = true;

		onRightClick();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// Every touch goes to the detector first; only events it reports as handled, such as a
		// qualifying fling, are kept from the WebView and the other views.
		if (mGestureDetector.onTouchEvent(ev))  {
			return true;
		}
		else {
			return super.dispatchTouchEvent(ev);
		}
		
    }
	
	private class AndroidBridge {
		/**
		 * Created on the main thread; JavascriptInterface methods run on a WebView thread, so
		 * starting the activity is posted back here.
		 */
		final Handler handler = new Handler();
		
		@JavascriptInterface
		public void smsSend(final String recipient) {
			handler.post(new Runnable() {
				public void run() {
					// ACTION_SENDTO with an "sms:" URI opens a messaging app addressed to the
					// recipient.
					Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + recipient));
					startActivity(i);
				}
			});
		}
	}

	/**
	 * After seconds × 1000 ms (for example, 10 gives 10000), a load that is still pending has its
	 * dialog dismissed and msg toasted if not null; onTick does nothing.
	 */
	private void loadWebTimer(int seconds, final String msg)
	{
		final CountDownTimer dlg = new CountDownTimer(seconds*1000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
			}
			
			@Override
			public void onFinish() {
				if(isProgress == true) {
					if(mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					
					isProgress = false;
					if(msg != null)
					{
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
					}
				}
			}
		};
		
		dlg.start();
	}
	
	public void btnShowPopupClick(View view) {
		// The popup receives the sub-file URL and the subject code.
		Intent i = new Intent(this, EduPopView3.class);
		i.putExtra("url", mszSubFile);
		i.putExtra("subjCode", mszSubjCode);
		
		startActivity(i);
	}

	@Override
	public void onDestroy() {
		// The dialog is dismissed before the WebView is destroyed and before the superclass
		// onDestroy runs.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view) {

		// Routes the two buttons that onCreate registered with this activity as listener.
		switch (view.getId()) {
		case R.id.btn_guide:
			onGuideSub(view);
			break;
		case R.id.btn_downloadMgr:
			onDownloadSub(view);
			break;
		default:
			break;
		}

	}

	public void onGuideSub(View v) {
		// Closes the widget menu before the guide or download screen opens.
		onHideWidjet(v);

		onGuide(v);
	}

	public void onDownloadSub(View v) {

		onHideWidjet(v);
		
		onDownload(v);
	}


}
