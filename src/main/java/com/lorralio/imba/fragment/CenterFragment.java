/*
 * Hosts a WebView that shows server pages for a numbered menu and hands page-triggered actions to
 * the host activity, which must be a WebViewMainActivity. A menu tag goes through selectMenuUrl to
 * a server-relative path or to one of the sentinels goHome, needLogin and goViewMember. loadPage
 * then loads the path on LorralioApplication.host over http, starts the login or member screen,
 * finishes the activity, or passes the tag to the activity. Pages call back in two ways: custom
 * mobile: links caught by the WebViewClient, and the AndroidBridge object exposed to scripts as
 * callStudyHome. setMenuTag and setLinkUrl must run before onCreateView to choose the first page.
 */
package com.lorralio.imba.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lorralio.imba.LorralioApplication;
import com.lorralio.imba.GalleryListMain;
import com.lorralio.imba.IMbaNewMain;
import com.lorralio.imba.LoginActivity;
import com.lorralio.imba.R;
import com.lorralio.imba.ViewMemberActivity;
import com.lorralio.imba.WebNewActivityPageView;
import com.lorralio.imba.WebViewMainActivity;

public class CenterFragment extends Fragment{
	/**
	 * Assigned in onCreateView; until then reloadPage, goSurvey and both loadPage overloads do
	 * nothing.
	 */
	public WebView mWebView;
	/**
	 * A new bridge is created on every onCreateView and registered under the script name
	 * callStudyHome.
	 */
	private AndroidBridge androidBridge;
	/**
	 * The host activity, captured in onCreateView and used for toasts, the loading dialog and the
	 * gallery intent.
	 */
	private Context mMainContext;
	/**
	 * Created on the first page start and reused for later loads, shown and dismissed according to
	 * isProgress.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Request codes for startActivityForResult on the host activity, so results return to that
	 * activity and not to this fragment.
	 */
	private static int LOGIN = 1;
	private static int VIEW_MEMBER = 2;
	
	private String linkUrl;
	/**
	 * An int field defaults to 0, so unless setMenuTag(-1) is called the first view loads menu 0
	 * and linkUrl is ignored.
	 */
	private int menuTag;
	
	/**
	 * True from onPageStarted until onPageFinished, so a second start during the same load, such
	 * as a redirect, does not reshow the dialog.
	 */
	private boolean isProgress = false;
	
	final String _TAG = "CenterFragment";
	/**
	 * Bound to the Looper of the thread that constructs the fragment; bridge methods post to it to
	 * leave the WebView's JavaScript bridge thread.
	 */
	private final Handler handler = new Handler();

	public void reloadPage() {
		Log.e(_TAG, "reloadPage !");
		if (mWebView != null) {
			Log.e(_TAG, "mWebView is Not Null reloadPage !");
			// Calls the page's own refreshPage() script function instead of reloading the URL, so
			// the loaded page must define it.
			mWebView.loadUrl("javascript:refreshPage();");
		}
	}
	
	public void goSurvey(){
		if (mWebView != null) {
			Log.i(_TAG, " goSurvey_Page mWebView is not null " + mWebView.getOriginalUrl() + " Visibility? " + mWebView.getVisibility());
			// Runs goSurvey() inside the current page; like reloadPage it depends on the page
			// defining that function.
			mWebView.loadUrl("javascript:goSurvey()");
		} else {
			Log.i(_TAG, "mWebView is null ");
		}
	}

	/**
	 * Rebuilds the WebView, its clients and its bridge each time the view is created, then loads
	 * the first page from menuTag or linkUrl.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		androidBridge = new AndroidBridge();

		View view = inflater.inflate(R.layout.activity_web_view, container, false);
		mWebView = (WebView) view.findViewById(R.id.webView1);
		
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.getSettings().setSupportZoom(true);          // 화면 줌 허용 여부
        mWebView.getSettings().setBuiltInZoomControls(true);  // 화면 확대 축소 허용 여부
		// Scripts reach the bridge as callStudyHome.goLesson(...), callStudyHome.submitData(...)
		// and so on; only methods marked @JavascriptInterface are visible.
		mWebView.addJavascriptInterface(androidBridge, "callStudyHome");
		
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// Passing false clears only the in-memory cache; disk-cached files remain and LOAD_DEFAULT
		// can still use them.
		mWebView.clearCache(false);
		mMainContext = getActivity();
		
		mWebView.setWebChromeClient(new WebChromeClient() {	
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// Page alerts become long toasts instead of modal dialogs.
				Toast.makeText(mMainContext, message, Toast.LENGTH_LONG).show();
				
				// confirm() releases the script blocked in alert(); returning true stops WebView
				// from showing its own dialog.
				result.confirm();
				
				return true;
			}
		});
		mWebView.setWebViewClient(new WebViewClient()
		{  
			@Override  
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{	
				// The cast runs for every URL, including ones that end up returning false, so the
				// host must be a WebViewMainActivity.
				WebViewMainActivity activity = (WebViewMainActivity) getActivity();
				
				// mp4 링크는 동영상 플레이어로 재생
				if(url.endsWith(".mp4")){
					// Matched by suffix only, so an .mp4 URL followed by a query string falls
					// through to later checks; the intent asks another app to play the video.
					Intent emailIntent = new Intent(android.content.Intent.ACTION_VIEW); 
					emailIntent.setDataAndType(Uri.parse(url), "video/mp4");     
					startActivity(emailIntent);
            		return true;
				}

				if (url.startsWith("mobile://actionMenu")){ //actionMenu('9');
					String actionMenu = url.substring(19);
					// The replaces remove every parenthesis, single quote and semicolon anywhere
					// in the value, not only the ones around it.
					actionMenu = actionMenu.replace("(", "").replace(")","").replace("'", "").replace(";", "");
					
					activity.selectMainMenu(actionMenu);
            		return true;
				}
				if (url.startsWith("mobile://goUrl?")){
					// mobile://goUrl?/imba/servlet/controller.mobile.zoom.ZoomServlet
					String actionUrl = url.substring(15);	
					actionUrl = actionUrl.replace("(", "").replace(")","").replace("'", "").replace(";", "");
					activity.selectMainMenu(actionUrl);
            		return true;
				}
				if (url.startsWith("mobile://goOutUrl?")){ // goOutUrl
					// After the 18-character prefix, the remainder must be a full URL because it
					// goes to an external app through ACTION_VIEW.
					String actionUrl = url.substring(18);	
					actionUrl = actionUrl.replace("(", "").replace(")","").replace("'", "").replace(";", "");
				    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl));
					startActivity(intent);
            		return true;
				}
				// url 새창열기
				if (url.startsWith("mobile://newActivity?")){
							// After the 21-character prefix is cut and cleaned, the URL opens in a
							// separate WebNewActivityPageView under the url extra.
							String actionMenu = url.substring(21);
							actionMenu = actionMenu.replace("(", "").replace(")","").replace("'", "").replace(";", "");
					
							Intent i = new Intent(activity,WebNewActivityPageView.class);
							i.putExtra("url", actionMenu);				
							Log.e(_TAG, "new Activity Url is "+url);
							startActivity(i);
							return true;
				}

				if (url.startsWith("mobile://goLogin")){ //goLogin
					// The login, logout and member shortcuts each send a fixed menu code to
					// selectMainMenu.
					activity.selectMainMenu("101");
					return true;
				}  
				
				if (url.startsWith("mobile://goLogout")){ //goLogout
					activity.selectMainMenu("100");
					return true;
				}  
				
				if (url.startsWith("mobile://goMember")){ //goMember
					activity.selectMainMenu("70");
					return true;
				}  
				
				if (url.startsWith("mobile://")){ // 추가기능
					String doWebMenu = url.substring(9);
					
					
					if (((WebViewMainActivity) getActivity()).callFunction(doWebMenu)) 
						return true;
					else
						return false;
				}
				if (url.startsWith("mobile:")){ // 추가기능
					String doWebMenu = url.substring(7);

					if (((WebViewMainActivity) getActivity()).callFunction(doWebMenu)) 
						return true;
					else
						return false;
				}  
				
				if (url.startsWith("tel:")) {
					// ACTION_DIAL opens the dialer with the number filled in and does not place
					// the call.
					Intent intent = new Intent(Intent.ACTION_DIAL); 
					intent.setData(Uri.parse(url));
					startActivity(intent);
					return true;
				}
				
				if (url.startsWith("mailto:")) { 
					// ACTION_SENDTO with a mailto: URI offers only apps that handle email.
					Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					startActivity(i);
					return true;  
				}
				
				// 문서, 이미지, 압축 파일은 다운로드로 처리
				if (url.contains(".pdf") || url.contains(".PDF") 
						|| url.contains(".doc") || url.contains(".docx") 
						|| url.contains(".xls") || url.contains(".xlsx") 
						|| url.contains(".ppt") || url.contains(".pptx") 
						|| url.contains(".txt") || url.contains(".jpg") 
						|| url.contains(".gif") || url.contains(".bmp") 
						|| url.contains(".png") || url.contains(".zip")
						|| url.contains(".hwp")){
					
					// The extension test is a case-sensitive substring match anywhere in the URL,
					// with PDF also checked in capitals: /a.pdf?x=1 is downloaded, while
					// /photo.JPG is loaded by the WebView.
					doProgressDownloadExecute(url);
	            	return true;
				}
				
				// 기본응답
				else{
					// Ordinary http and https links stay inside this WebView.
					return false;
				}
				  
			}  
			
			// Dismisses only a dialog that a start showed, then clears the flag so the next start
			// can show it again.
			@Override
			public void onPageFinished(WebView view, String url) {
				
				if (mProgressDialog != null && isProgress) {
					mProgressDialog.dismiss();
				}
				isProgress = false;
				super.onPageFinished(view, url);
			}
			// The first load creates an indeterminate, cancelable dialog, and later loads reshow
			// the same instance; nothing happens while isProgress is already true.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (mProgressDialog == null && isProgress == false) {
					mProgressDialog = ProgressDialog.show(mMainContext, null, "로딩중입니다.", true, true);
				} else if (mProgressDialog != null && isProgress == false) {
					mProgressDialog.onStart();
					mProgressDialog.show();
				}
				isProgress = true;
				
			}
			
		});
		
		// 최초선택화면 
		if(menuTag != -1){
			// Menu selection takes priority; linkUrl is used only when menuTag is -1, and nothing
			// loads if linkUrl is also null.
			loadPage(menuTag);
		} else {
			if(linkUrl != null){
				if(linkUrl.startsWith("http://") || linkUrl.startsWith("https://")){
					mWebView.loadUrl(linkUrl);
				} else {
					mWebView.loadUrl("http://" +LorralioApplication.host+ linkUrl);
				}
			}
		}
		return view;
	}
	
	/**
	 * 설명 : 다운로드 실행
	 * @param url
	 */
	protected void doProgressDownloadExecute(String url) {
		((WebViewMainActivity) getActivity()).fileDownloadProgress(url);
	}

	/**
	 * Called from page scripts on a thread other than the main one. Methods that start activities
	 * or update the screen post to handler, while goLesson and goDownloadStart forward directly on
	 * the calling thread. Each call finds the host through getActivity() at that moment.
	 */
	public class AndroidBridge {
    	
		/**
		 * These overloads differ only in argument count, from 7 to 11; a script call matches by
		 * how many arguments it passes, and each forwards to the activity method with the same
		 * count.
		 */
		@JavascriptInterface
		public void goLesson(String param1,String param2,String param3,String param4,String param5,
				String param6,String param7) {
			((WebViewMainActivity) getActivity()).goLesson(param1,param2,param3,param4,param5,param6,param7);
		}
		@JavascriptInterface
		public void goLesson(String param1,String param2,String param3,String param4,String param5,
				String param6,String param7,String param8) {
			((WebViewMainActivity) getActivity()).goLesson(param1,param2,param3,param4,param5,param6,param7,param8);
		}
		@JavascriptInterface
		public void goLesson(String param1,String param2,String param3,String param4,String param5,
				String param6,String param7,String param8,String param9) {
			((WebViewMainActivity) getActivity()).goLesson(param1,param2,param3,param4,param5,param6,param7,param8,param9);
		}
		@JavascriptInterface
		public void goLesson(String param1,String param2,String param3,String param4,String param5,
				String param6,String param7,String param8,String param9,String param10) {
			((WebViewMainActivity) getActivity()).goLesson(param1,param2,param3,param4,param5,param6,param7,param8,param9,param10);
		}
		@JavascriptInterface
		public void goLesson(String param1,String param2,String param3,String param4,String param5,
				String param6,String param7,String param8,String param9,String param10,String param11) {
			((WebViewMainActivity) getActivity()).goLesson(param1,param2,param3,param4,param5,param6,param7,param8,param9,param10,param11);
		}
				
		/**
		 * The four- and five-argument forms are forwarded unchanged to the activity.
		 */
		@JavascriptInterface
		public void goDownloadStart(String param1,String param2,String param3,String param4) {
			((WebViewMainActivity) getActivity()).goDownloadStart(param1,param2,param3,param4);
		}
		@JavascriptInterface
		public void goDownloadStart(String param1,String param2,String param3,String param4,String param5) {
			((WebViewMainActivity) getActivity()).goDownloadStart(param1,param2,param3,param4,param5);		
		}
		
		@JavascriptInterface
        public void getContentUrlDown(final String szRealName, final String szUrl) {
            // Posting moves the servlet download call onto the handler's thread; the parameters
            // are final so the Runnable can capture them.
            handler.post(new Runnable() {
                @Override
                public void run() {
                	((WebViewMainActivity) getActivity()).fileDownloadProcWebServlet(szRealName, szUrl);
                }
            });
        }

		@JavascriptInterface
        public void getContentDown(final String szRealName, final String szUrl) {
            // Same hand-off as getContentUrlDown, but it calls fileDownloadProcWeb.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.e("dagian", "[callWebVIew : getContentUrlLink getContentDown]=====>>>>> " + szRealName + "\n" + szUrl);
                	((WebViewMainActivity) getActivity()).fileDownloadProcWeb(szRealName, szUrl);
                }
            });
        }
		
		// 웹에서 갤러리 화면 호출
		@JavascriptInterface
		public void callAlbum (String b_web_galleryList, String b_scale) {
			
			Log.e(_TAG, "[web callAlbum]=====================>>>>> " + b_web_galleryList + "///" + b_scale);
			
			WebViewMainActivity w_activity = (WebViewMainActivity) getActivity();
			// Stored in a static field of WebViewMainActivity before doAlbumView is posted, so the
			// value is already set when the gallery screen starts; b_scale is only logged.
			WebViewMainActivity.b_web_galleryList = b_web_galleryList;
						
			handler.post(new Runnable() {
				@Override
				public void run() {
					doAlbumView();
				}
			
			});
		}
		
		/**
		 * On the main thread, this copies the upload target, file list and image count into
		 * WebViewMainActivity's static fields, then calls uploadImage; the assignments come first
		 * so the values are set before it runs.
		 */
		@JavascriptInterface
		public void submitData(final String url,final String fileList, final String p_img_count) {
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					Log.e(_TAG, "1.url :"+url);
					Log.e(_TAG, "2.fileList :"+fileList);
					Log.e(_TAG, "10.p_img_count :"+p_img_count);
					
					WebViewMainActivity w_activity = (WebViewMainActivity) getActivity();
					WebViewMainActivity.w_url = url;
					WebViewMainActivity.w_fileList = fileList;	
					WebViewMainActivity.w_img_count = p_img_count;
					w_activity.uploadImage();
					
				}
			
			});
			
		}
	}

	public void doAlbumView() {
		// Uses mMainContext from onCreateView, so it only works after the view has been created.
		startActivity(new Intent(mMainContext,GalleryListMain.class));
	}

	
	public int getMenuTag() {
		return menuTag;
	}
			
	/**
	 * Takes effect only in onCreateView, and only while menuTag is -1.
	 */
	public void setLinkUrl(String url){
		linkUrl = url;
	}
	
	public void setMenuTag(int menuTag){
		this.menuTag = menuTag;
	}
	
    /**
     * Maps a tag to a server path or a sentinel: goHome for 1, needLogin for members-only entries
     * when logged out, goViewMember for 70 when logged in. Paired cases such as 10/11 or 60/63
     * share one destination, and unlisted tags give null. Example: tag 52 gives needLogin when
     * logged out, otherwise the MyClassServlet path.
     */
    private String selectMenuUrl(int selectMenuTag){
    	String url = null;
    	
		switch (selectMenuTag) {
		case 0:url = "/imba/servlet/controller.mobile.main.MainServlet?p_process=mainPageforWebView";break;
		case 1:	url = "goHome"; break; // 특별액션

		// [IMBA 소개]
		case 10:case 11:url = "/imba/servlet/controller.mobile.course.IntroServlet?p_process=schoolIntro&p_menuid=320001000000";break; // IMBA스쿨
		case 12:url = "/imba/servlet/controller.mobile.course.IntroServlet?p_process=professorIntro&p_menuid=320010000000&intro_gubun=01";break; // IMBA교수진
		case 13:url = "/imba/servlet/controller.mobile.course.IntroServlet?p_process=contactus&p_menuid=330016000000";break; // 오시는길
		
		// [컬리큘럼 소개]
		case 20:case 21:url = "/imba/servlet/controller.mobile.course.IntroServlet?p_process=culum&p_menuid=330001000000";break; // 커리큘럼
		case 22:url = "/imba/servlet/controller.mobile.course.IntroServlet?p_process=subject&p_menuid=330010000000";break; // 과목소개
		case 23:url = "/imba/servlet/controller.mobile.course.IntroServlet?p_process=IntroduceVideo&p_menuid=330020000000";break; // 과목영상소개
		
		// [학습안내]
		case 30:case 31:url = "/imba/servlet/controller.mobile.course.IntroServlet?p_process=entrace&p_menuid=350010000000";break; // 입학 및 학사일정
		case 32:url = "/imba/servlet/controller.mobile.course.IntroServlet?p_process=faqList&p_menuid=350020000000";break; // 자주하는 질문
		
		// [IMBA교육원]
		case 40:case 41:url = "/imba/servlet/controller.mobile.course.IntroServlet?p_process=education&p_menuid=340000000000&intro_gubun=01";break; // 이수증발행
		case 42:url = "/imba/servlet/controller.mobile.course.IntroServlet?p_process=education&p_menuid=340000000000&intro_gubun=02";break;
		
		// [나의강의실]
		case 50:case 51:url = isLogout() ? "needLogin" : "/imba/servlet/controller.mobile.study.MyClassServlet?p_process=myclass&p_menuid=360001000000&p_type=android";break;// 정규과정
		case 52:url = isLogout() ? "needLogin" : "/imba/servlet/controller.mobile.study.MyClassServlet?p_process=myclass&p_menuid=360010000000";break;// PTW과정
		case 53:url = isLogout() ? "needLogin" : "/imba/servlet/controller.mobile.study.MyClassServlet?p_process=myclass&p_menuid=360020000000";break;// PTM과정
		case 54:url = isLogout() ? "needLogin" : "/imba/servlet/controller.mobile.study.MyClassServlet?p_process=offcourse&p_menuid=360030000000";break;// 오프과정
		case 55:url = isLogout() ? "needLogin" : "/imba/servlet/controller.mobile.zoom.ZoomServlet";break;// 줌미팅		
		case 56:url = isLogout() ? "needLogin" : "/imba/servlet/controller.mobile.study.MyClassServlet?p_process=realtimeCourseList";break;// 실시간강의
			// [고객센터]
		case 60:case 63:url = "/imba/servlet/controller.mobile.helpdesk.HelpDeskServlet?p_process=noticeList&p_menuid=420001000000";break;// 공지사항	
		case 61:url = isLogout() ? "needLogin" : "/imba/servlet/controller.mobile.helpdesk.HelpDeskServlet?p_process=noticeList&p_menuid=420010000000";break;// 과정문의
		case 62:url = isLogout() ? "needLogin" : "/imba/servlet/controller.mobile.helpdesk.HelpDeskServlet?p_process=faqList&p_menuid=420020000000";break;// 자주하는 질문
			// [회원메뉴]
		case 70:url = isLogout() ? "needLogin" : "goViewMember";break;// 회원정보
		case 71:url = isLogout() ? "needLogin" : "/imba/servlet/controller.mobile.course.IntroServlet?p_process=imbaperson&p_menuid=320020000000";break;
		case 72:url = isLogout() ? "needLogin" : "/imba/servlet/controller.mobile.commu.CommuBoardServlet?p_process=listPage&p_tabgubun=C10&p_menuid=420030000000";break;
		case 73:url = isLogout() ? "needLogin" : "/imba/servlet/controller.mobile.commu.CommuBoardServlet?p_process=listPage&p_tabgubun=C20&p_menuid=420040000000";break;
		}
		
		return url;
    }	
	
	protected boolean isLogout()
	{
		// Mode 0 is Context.MODE_PRIVATE; a missing _isLoggedIn key reads as false, so a fresh
		// install counts as logged out.
		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("account", 0);
		boolean isLoggedIn = sp.getBoolean("_isLoggedIn", false);
		
		return isLoggedIn ? false : true;
	}	
	
	/**
	 * 설명: 로그인 화면으로 이동
	 */
	private void tryLogin(int menuTag){
		// The requested tag goes with the intent as nextTag, and the activity starts the request
		// with code LOGIN.
		Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
		intent.putExtra("nextTag", menuTag);
        getActivity().startActivityForResult(intent, LOGIN);
        // overridePendingTransition must be called right after the start call for its animations
        // to apply to that transition.
        getActivity().overridePendingTransition(R.anim.slide_up, R.anim.hold); 
	}
	
	/**
	 * 설명: 회원정보 보기 
	 */
	public void viewMember(){
		Intent intent = new Intent(getActivity().getApplicationContext(), ViewMemberActivity.class);
        getActivity().startActivityForResult(intent, VIEW_MEMBER);
        getActivity().overridePendingTransition(R.anim.slide_up, R.anim.hold); 
	}
	
	
	public void loadPage(int menuTag){
		// The tag is stored even before the view exists, so a later onCreateView loads it.
		this.menuTag = menuTag;
		if(mWebView != null){
			String url = selectMenuUrl(this.menuTag);
			WebViewMainActivity activity = (WebViewMainActivity) getActivity();

			// Under IMbaNewMain this fragment loads only menu 0 itself and never finishes the
			// activity; other hosts load every path here and finish on goHome or an unknown tag.
			boolean isNewMain = (getActivity() instanceof IMbaNewMain);
			
			if(url != null){
				if(url.equals("goHome")){
					if(isNewMain == false){
						getActivity().finish();
					}
				} else if(url.equals("needLogin")){
					// Example: tag 52 while logged out arrives here and starts LoginActivity with
					// nextTag 52.
					tryLogin(this.menuTag);
				} else if(url.equals("goViewMember")){
					viewMember();
				} else {
					if(isNewMain){
						// Non-zero tags go to the activity's goWebView instead of this WebView.
						if(this.menuTag != 0)
							activity.goWebView(this.menuTag);
						else {
							mWebView.loadUrl("http://" +LorralioApplication.host+ url);
						}
					} else {
						mWebView.loadUrl("http://" +LorralioApplication.host+ url);
					}
				}
			} else {
				// A null URL means an unlisted tag; the screen closes unless the host is
				// IMbaNewMain.
				if(isNewMain == false){
					getActivity().finish();
				}
			}
		}
	}
	
	/**
	 * Loads a server-relative path on the host; a null path finishes the activity, and nothing
	 * happens before onCreateView.
	 */
	public void loadPage(String url){
		if(mWebView != null){
			if(url != null){
				mWebView.loadUrl("http://" +LorralioApplication.host+ url);
			} else {
				getActivity().finish();
			}
		}
	}

	/**
	 * Only logs; the page is not reloaded on resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.e(_TAG, "onResume !!");
	}
}
