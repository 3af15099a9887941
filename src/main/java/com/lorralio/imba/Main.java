/*
 * Hosts the app's home page in a WebView and sends the user from it to native screens. onCreate
 * sets up and loads the page through doStudyHomeView. If the launch intent carried a scanned "qr"
 * string, Result_parser classifies it and goLessonStudy starts JsonAsyncTask_LessonXML, which
 * fetches lesson JSON, loads a manifest into mHashMap and opens the lesson view. The WebViewClient
 * matches each navigation by URL substring and hands it to Login, WebPageView or StudyHome, while
 * AndroidBridge, exposed to page scripts as callStudyHome, lets the page dial, launch apps, start
 * lessons and toggle the loading dialog. Lesson state lives in static LorralioActivity fields
 * shared with other screens, and isProgress tracks whether mProgressDialog is showing.
 */
package com.lorralio.imba;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends LorralioActivity {
	
	/**
	 * Static, so other code can reach the view; onDestroy destroys it only when its context is
	 * this instance, so tearing down an older instance leaves a newer one's view alone.
	 */
	public static WebView mWebView = null;
	Context mMainContext;
	public static Toast mToast;
	private boolean mIsLogoToBg = false;
	
	final String _TAG = "Main";
	
	
	private boolean mIsFocusMenuButton = false;
	
	final ArrayList<JSONObject> mainList = new ArrayList<JSONObject>();
	
	/**
	 * Starts true because doStudyHomeView shows mProgressDialog right after loadUrl. The page
	 * callbacks and the bridge's show and hide methods check and flip it so the dialog is not
	 * shown or dismissed twice.
	 */
	private boolean isProgress = true;
	
	private AndroidBridge androidBridge;
	/**
	 * Page-load dialog shared by the WebView callbacks, the auto-login task and the bridge; the
	 * second field is only dismissed in onDestroy, while JsonAsyncTask_LessonXML keeps its own
	 * field of the same name.
	 */
	ProgressDialog mProgressDialog;
	ProgressDialog progressDialog;
	/**
	 * Handle to the private "account" preferences file, which holds login data such as grcode and
	 * the checkGuide flag.
	 */
	SharedPreferences mPreferences = null;
	/**
	 * Set by Result_parser: true only when the scanned code matched the lorralioPreview case
	 * without server=cms.
	 */
	public static boolean bCheck_Lorralio = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainContext = this;
		// The sync manager must exist before onResume and onStop call
		// CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(mMainContext);
		// Starts empty so the check below skips QR parsing when the intent has no extras.
		String message = "";
		
		mPreferences = getApplicationContext().getSharedPreferences( "account", Activity.MODE_PRIVATE);
		Bundle bundle = getIntent().getExtras();
		
		// Must be assigned before doStudyHomeView runs, because that method configures and loads
		// this view.
		mWebView = (WebView) this.findViewById(R.id.wvStudyHome);
		
		// Created before doStudyHomeView, which registers it as the page's JavaScript interface.
		androidBridge = new AndroidBridge();
		
        doStudyHomeView();
        
        if(bundle != null){
    	message = bundle.getString("qr");
        }
        
        // A non-empty qr value counts as a scanned preview code. The home page has already started
        // loading, and the lesson request runs on top of it.
        if(!message.equals("")){  
        	Result_parser(message);
        }
	}
	
	@Override
	protected void onDestroy(){
		Log.e(_TAG, "onDestroy ");
		super.onDestroy();
		
		// Dismissing the dialogs here keeps them from outliving the activity's window.
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		if(mWebView != null && mWebView.getContext() == this){
			mWebView.destroy();
			mWebView = null;
		}
	}
	
	@Override
	protected void onStart() {
		Log.i(_TAG, "onStart ");
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		Log.i(_TAG, "onResume ");
		super.onResume();
		
		// Clearing the shared manifest map means a lesson opened later loads its manifest again.
		// Each resume also reloads the current page.
		if ( mHashMap != null && mHashMap.size() > 0 ) mHashMap.clear();
		refresh_Page();
		
		// Paired with stopSync in onStop, so cookies sync only while the activity is in the
		// foreground.
		CookieSyncManager.getInstance().startSync();
	}
	
	@Override
	protected void onStop() {
		Log.i(_TAG, "onStop ");
		super.onStop();
		CookieSyncManager.getInstance().stopSync();
	}


	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run on the
	 * UI thread. Bridge methods called from JavaScript do not run on that thread, so they post
	 * here.
	 */
	private final Handler handler = new Handler();

    @SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	public void doStudyHomeView() {
    	try{
			mPreferences = getApplicationContext().getSharedPreferences( "account", Activity.MODE_PRIVATE);
			
			Bundle bundle = getIntent().getExtras();
			// The notice popup is fetched only when the activity started without extras. A launch
			// with extras, such as one carrying a qr code, skips it.
			if(bundle != null){
				bundle.getString("qr");
			}else{
				noticeAlert();
			}
			
			Log.i(_TAG, "mszReturnUrl " + mszReturnUrl);
			
			String szUrl = "";
			
			if(mszReturnUrl.equals("")){
				szUrl = "http://"+ LorralioApplication.host +  "/main/mobileapp/gate/mobileweb/main.jsp";	
			} else{
				szUrl = "http://"+ LorralioApplication.host +  mszReturnUrl;
			}
	
	        Log.e(getLocalClassName(), "szUrl is "+szUrl);
	        
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			mWebView.getSettings().setSupportZoom(true);
			// Page scripts reach AndroidBridge under the name callStudyHome, e.g.
			// callStudyHome.goHome().
			mWebView.addJavascriptInterface(androidBridge, "callStudyHome");
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			// With false, only the in-memory cache is cleared and disk cache files are kept.
			mWebView.clearCache(false);
			
			Log.i(_TAG, "szUrl " + szUrl);
			
			mWebView.loadUrl(szUrl);
			
			// Indeterminate and cancelable. isProgress is already true, which matches this dialog
			// being visible.
			mProgressDialog = ProgressDialog.show(mMainContext, null, mszMsgLoading, true, true);
	
			// Each JavaScript alert() becomes a long toast instead of a dialog.
			mWebView.setWebChromeClient(new WebChromeClient(){
				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
					//얼럿을 토스트로 표시
					Toast.makeText(mMainContext, message, Toast.LENGTH_LONG).show();
					// Confirming the JsResult lets the page's alert() call return; returning true
					// stops the WebView from showing its own dialog as well.
					result.confirm();
					return true;
				}
			});
	        
			// Only "video/mp4" downloads are handed to an external viewer through ACTION_VIEW.
			// Other types are ignored, and if no app can play the video, nothing happens.
			mWebView.setDownloadListener(new DownloadListener() {
                public void onDownloadStart(String url, String userAgent,
                        String contentDisposition, String mimetype,
                        long contentLength) {
                    if ("video/mp4".equals(mimetype)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(url), mimetype);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException exception) {
                            return;
                        }
                    }
                }
			});
			
				
			mWebView.setWebViewClient(new WebViewClient() {
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String mszStudyHomeUrl) {
					Log.e(_TAG ,"[shouldOverrideUrlLoading]=====================>>>>> " + mszStudyHomeUrl);
	
					// When offline, every navigation is replaced by the bundled offline page, and
					// returning true stops the original load.
					if(isOnline() == true){
						//로그인 화면 호출
						if(mszStudyHomeUrl.contains("gate_login.jsp")) {
							// Auto-login is turned off and cookie syncing stops before the login
							// screen opens. NO_HISTORY keeps Login off the back stack, and
							// CLEAR_TOP drops activities above an existing Login.
							setNoAutoLogin();
							CookieSyncManager.getInstance().stopSync();
							Intent intent = new Intent(getApplicationContext(), Login.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							
							// isBefore tells Login how it was reached: a URL with "logout=Y"
							// passes 1, and any other login URL passes 0.
							if(mszStudyHomeUrl.contains("logout=Y")){
								Log.e(_TAG, "로그아웃 변수 Y"+mszStudyHomeUrl);
								Log.e(_TAG, "로그아웃 변수 Y"+mszStudyHomeUrl);
								Log.e(_TAG, "로그아웃 변수 Y"+mszStudyHomeUrl);
								Log.e(_TAG, "로그아웃 변수 Y"+mszStudyHomeUrl);
								Log.e(_TAG, "로그아웃 변수 Y"+mszStudyHomeUrl);
								Log.e(_TAG, "로그아웃 변수 Y"+mszStudyHomeUrl);
								Log.e(_TAG, "로그아웃 변수 Y"+mszStudyHomeUrl);
								
								intent.putExtra("isBefore", 1);
							} else {
								Log.e(_TAG, "로그아웃 변수 N"+mszStudyHomeUrl);
								intent.putExtra("isBefore", 0);
							}
							
							startActivity(intent);
							finish();
						//웹페이지 화면 호출
						}else if(
								mszStudyHomeUrl.contains("edu_notice_L.jsp")        ||
								mszStudyHomeUrl.contains("edu_notice_V.jsp")        ||
								mszStudyHomeUrl.contains("cc_academy_L.jsp")        ||
								mszStudyHomeUrl.contains("zu_course_L.jsp")         ||
								mszStudyHomeUrl.contains("zu_vodBest_L.jsp")        ||
								mszStudyHomeUrl.contains("knowledge_L01.jsp")       ||
								mszStudyHomeUrl.contains("helpdesk.html")           ||
								mszStudyHomeUrl.contains("http://m.elearn.example/")     ||
								mszStudyHomeUrl.contains("gate_helpdesk.jsp")       ||
								mszStudyHomeUrl.contains("http://www.elearn.example/main/kodapp/user/category/index.jsp")    ||
								mszStudyHomeUrl.contains("http://www.elearn.example/main/kodapp/user/main/index.jsp")){
	
							// Each listed page opens in WebPageView, with the full URL as the
							// "url" extra.
							Intent intent = new Intent(mMainContext, WebPageView.class);
							intent.putExtra("url", mszStudyHomeUrl);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
							finish();
						}else if(mszStudyHomeUrl.contains("zu_studyHome_stu_L.jsp") ||
								mszStudyHomeUrl.contains("zu_studyHome_stu_R.jsp") ||
								mszStudyHomeUrl.contains("zu_studyHomeView_R.jsp") ||
								mszStudyHomeUrl.contains("zu_practice_L.jsp")){
	
							// The study URL is also kept in a static field for other screens.
							// isProgress is reset so the dialog state starts fresh if this
							// activity is shown again.
							isProgress = true;
							LorralioActivity.mszStudyHomeUrl = mszStudyHomeUrl;
							Intent intent = new Intent(mMainContext, StudyHome.class);
							intent.putExtra("url", mszStudyHomeUrl);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
							finish();
						}else if(mszStudyHomeUrl.contains("/main/appSessionCheck.crd")) {
							// Session-check URLs are only logged and then get the default handling
							// below.
							Log.i(_TAG, "shouldOverrideUrlLoading " + mszStudyHomeUrl);
						}else if(mszStudyHomeUrl.contains("/main/gateMobileAppLoginAuto.crd")) {
							Log.i(_TAG, "shouldOverrideUrlLoading " + mszStudyHomeUrl);
							return super.shouldOverrideUrlLoading(view, mszStudyHomeUrl);
						} else if(mszStudyHomeUrl.contains("http://www.elearn.example/main/lms/user/")){ 
							Log.i(_TAG, "shouldOverrideUrlLoading " + mszStudyHomeUrl);
							// Returning false makes the WebView load these pages itself, inside
							// this activity.
							return false;
						}
						
						return super.shouldOverrideUrlLoading(view, mszStudyHomeUrl);
					}else{									
						// Offline fallback: the bundled page replaces the requested URL.
						mWebView.loadUrl("file:///android_asset/offline.html");	
						return true;
					}
					
				}
	
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					Log.i(_TAG, "onPageStarted isProgress " + isProgress);
					// The favicon is dropped and null is passed to the superclass.
					super.onPageStarted(view, url, null);
					
					// The dialog is shown again only when isProgress says it is hidden, so a
					// redirect chain shows it once.
					if(mProgressDialog != null && !isProgress){
						mProgressDialog.onStart();
						mProgressDialog.show();
						isProgress = true;
					}
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					
					// A height of 0 means nothing has been laid out yet. The dialog then stays up
					// until a later finish reports content.
					int nContHeight = view.getContentHeight();
					
					Log.i(_TAG, "onPageFinished "  + nContHeight);
					Log.i(_TAG, "onPageFinished "  + nContHeight);
					Log.i(_TAG, "onPageFinished "  + isProgress);
					if(mProgressDialog != null && isProgress && 
							nContHeight > 0){
						Log.e(_TAG ,"[onPageFinished]=====================>>>>> mProgressDialog != null && isProgress && nContHeight > 0 ");
						
						// Cookies are synced before the dialog closes so native requests see the
						// session the page just set.
						CookieSyncManager.getInstance().sync();
						
						mProgressDialog.dismiss();
						isProgress = false;
					} else{
						List<Cookie> cookies = getHttpClient().getCookieStore().getCookies();
						for(int i=0; i<cookies.size(); i++){
						}
					}
					// Runs after every finish, whether or not the dialog was closed.
					CookieSyncManager.getInstance().sync();
				}
	
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// The dialog closes first so the offline page is not hidden behind it, and
					// isProgress is updated to match.
					if(mProgressDialog != null && mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
						isProgress = false;
					}
					
					Log.i(_TAG, "errorCode " + errorCode + " : description " + description + " , failingUrl " + failingUrl);
					
					mWebView.loadUrl("file:///android_asset/offline.html");
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
    }

	public void refresh_Page(){
		     
    	// Reloads whatever page is currently shown; onResume calls this on every resume.
    	mWebView.reload();
    }
    
    
    /**
     * Sorts a scanned code into one of three preview kinds by substring, sets the shared
     * bCheck_Cms and bCheck_Lorralio flags, and sends the query part to goLessonStudy. The first
     * test excludes "server=cms" so a CMS code can reach the third branch. A code containing both
     * lorralioPreview (without server=cms) and sdsPreview is treated as the first kind.
     */
    void Result_parser(String barcode){
		
		String url;
		int lorralioFlag, sdsFlag, cmsFlag = 0;
		
		
		if(barcode.contains("lorralioPreview") && !barcode.contains("server=cms")){
			lorralioFlag = 1;
			sdsFlag = 0;
			cmsFlag = 0;
		}else if(barcode.contains("sdsPreview")){
			lorralioFlag = 0;
			sdsFlag = 1;
			cmsFlag = 0;
		}else if(barcode.contains("lorralioPreview") && barcode.contains("server=cms")){
			lorralioFlag = 0;
			sdsFlag = 0;
			cmsFlag = 1;
		}else{
			lorralioFlag = 0;
			sdsFlag = 0;
			cmsFlag = 0;
		}
				
		// With no "?", nPos is -1 and the substring below starts at 0, so the whole code is passed
		// on. For "x?lorralioPreview=1&a=2" the query "lorralioPreview=1&a=2" is passed.
		int nPos = barcode.indexOf("?");
				
		if(cmsFlag != 0){
			
			// Set before the validity check, so an unrecognised code still resets bCheck_Cms to
			// false.
			bCheck_Cms = true;
		}else{
			
			bCheck_Cms = false;
		}
		
		Log.e("Main", "LorralioActivity.bCheck_Cms : "+ bCheck_Cms);
		
		if((lorralioFlag == 0) && (sdsFlag == 0) && (cmsFlag == 0)){
			
			// An unrecognised code only shows an alert and returns; no request is made.
			new AlertDialog.Builder(this)
			.setTitle("알림")
			.setMessage("미리보기 QR코드가 아닙니다.")
			.setPositiveButton("확인", null)
			.create()
			.show();		
			return;
		}	
				
		if(lorralioFlag != 0){
			bCheck_Lorralio = true;
		}else{
			bCheck_Lorralio = false;
		}	
		
				url = barcode.substring(nPos+1, barcode.length());
				
				Log.e("Checked", url);
			
				goLessonStudy(url);
				
	}
	
	/**
	 * Stores the preview request path in the static mszLessonJsonUrl and starts the fetch. The
	 * task reads this field, not a parameter, so the field must still hold this path when the
	 * task's background step runs.
	 */
	public void goLessonStudy(String url) {
		
		LorralioActivity.mszLessonJsonUrl = "/main/mPreviewPopup.crd?"+url;
		Log.e(getLocalClassName(), "[mszJsonUrl]==========> " + LorralioActivity.mszLessonJsonUrl);
		JsonAsyncTask_LessonXML AsyncTask_LessonXML = new JsonAsyncTask_LessonXML();
		AsyncTask_LessonXML.execute();
	}


	@Override
	public void onClick(View v) {
	}

	/**
	 * Fetches the preview lesson JSON, fills the shared lesson fields, loads the manifest into
	 * mHashMap and opens the lesson view. On failure it offers a retry.
	 */
	class JsonAsyncTask_LessonXML extends AsyncTask<Void, Void, JSONObject> {

		ProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			progressDialog = ProgressDialog.show(Main.this, null, " 조회 중 입니다...");
			progressDialog.setCancelable(false);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			LorralioApplication application = (LorralioApplication)getApplication();
			// A null return is treated as a failed request and leads to the retry dialog.
			return application.executeHttpClient(LorralioActivity.mszLessonJsonUrl);

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			progressDialog.dismiss();

			if (result != null) {
				try {
					if (result.getString("result").equals("OK")) {
						
						String subj = result.getJSONObject("channel").getString("subj").toString();
						String lesson = result.getJSONObject("channel").getString("lesson").toString();
						String manifestXML = result.getJSONObject("channel").getString("manifestXML").toString();
						
						// An empty manifestXML falls back to a path built from subject and lesson.
						// For subj "S1" and lesson "03" this gives "/S1/docs/03/manifest.xml".
						if(manifestXML.equals("")){
							LorralioActivity.mszManifestXML = "/"+subj+"/docs/"+lesson+"/manifest.xml";
						} else{
							LorralioActivity.mszManifestXML = manifestXML;
						}
						
						LorralioActivity.mszRelativeURL = result.getJSONObject("channel").getString("relativeURL").toString();						
						LorralioActivity.mszVodURL = result.getJSONObject("channel").getString("vodURL").toString();				
						LorralioActivity.mszSubject = result.getJSONObject("channel").getString("subj");
						LorralioActivity.mszLesson = result.getJSONObject("channel").getString("lesson");
						LorralioActivity.mszMovieType = result.getJSONObject("channel").getString("movieType");
						
						String szManifestXML = "";
						
						// The CMS host is chosen when the request query carried server=cms,
						// matching the cmsFlag case in Result_parser.
						if(LorralioActivity.mszLessonJsonUrl.contains("server=cms")){
							szManifestXML = "http://" + LorralioApplication.host_Cms + LorralioActivity.mszManifestXML;
						} else{
							szManifestXML = "http://" + LorralioApplication.host + LorralioActivity.mszManifestXML;
						}
						
						final setXml2HashMap AsyncTask = new setXml2HashMap();
						// On API 11 and later the manifest task runs on the thread pool with the
						// manifest URL as its argument.
						if (Build.VERSION.SDK_INT >= 11)
							AsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, szManifestXML);
					    else
					    	AsyncTask.execute();
						
						// get() blocks, so it waits on a separate thread instead of the UI thread.
						// The result is then posted back through handler, and only a non-empty map
						// marks preview play and opens goEduContView(1,1).
						new Thread(new Runnable() {
						public void run() {
						try {
							mHashMap = AsyncTask.get();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
						handler.post(new Runnable() {
						public void run() {
						
						if (mHashMap != null && mHashMap.size() > 0) {

				    		LorralioActivity.bPreview_Play = true; 
				    		LorralioActivity.g_First_Study_View = false;
				    		
				    		goEduContView(1,1);
						}
						}
						});
						}
						}).start();
					} else{
						// A non-OK result shows the server's "message" field.
						new AlertDialog.Builder(Main.this)
										.setTitle("알림")
										.setMessage(result.getString("message"))
										.setPositiveButton("확인", null)
										.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.i(getLocalClassName(), "Result is null ~~~!!!!");
				// The retry button starts a new task instance, because an AsyncTask instance can
				// only be executed once.
				new AlertDialog.Builder(Main.this)
				.setTitle("알림")
				.setMessage("조회에 실패하였습니다. 다시 시도하시겠습니까?")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						JsonAsyncTask_LessonXML AsyncTask_LessonXML = new JsonAsyncTask_LessonXML();
						AsyncTask_LessonXML.execute();
					}
				})
				.setNegativeButton("취소", null)
				.show();
			}
		}
	}

	
	/**
	 * Handles an auto-login response. On OK with status 200, it copies the HTTP client's cookies
	 * into the WebView cookie store, saves the login fields to preferences and reloads the home
	 * view. Otherwise it clears the login state and shows the server message.
	 */
	class JsonAsyncTask_AutoLogin extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			Log.i(_TAG, "JsonAsyncTask_AutoLogin is onPreExecute");
			
			mProgressDialog = ProgressDialog.show(mMainContext, null, "로그인 중 입니다.", true, true);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			mProgressDialog.dismiss();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			mProgressDialog.dismiss();

			if (result != null) {
				try {
					if (result.getString("result").equals("OK")
							&& result.getInt("status") == 200) {
						

						CookieSyncManager.createInstance(mMainContext);
						List<Cookie> cookies = getHttpClient().getCookieStore().getCookies();
						for(Cookie gateCookie : cookies){
							// Each cookie is rebuilt as a header string; name "SID", value "v" and
							// domain "d" give "SID=v; domain=d", keyed by its domain.
							CookieManager.getInstance().setCookie(gateCookie.getDomain(), 
									gateCookie.getName() + "=" + gateCookie.getValue () + "; domain=" + gateCookie.getDomain());
							Log.i(_TAG, "[onPostExecute 1 getDomain]==========> " + gateCookie.getDomain());
							Log.i(_TAG, "[onPostExecute 2 gateName]==========> " + gateCookie.getName());
						}
						// Syncs so the page loaded next by doStudyHomeView sends the copied
						// cookies.
						CookieSyncManager.getInstance().sync();
						
						mbLogin = true;
						mszReturnUrl = result.getString("returnUrl");
						LorralioActivity.mszPractice = result.getString("practice");
						
						mPreferences = getApplicationContext().getSharedPreferences( "account", Activity.MODE_PRIVATE);
						
						String id = result.getString("id");
						
						Log.i(_TAG, "id===" + id);
						
						String grcode = result.getString("grcode");

						String loadLogo = result.getString("loadlogo");
						String loadBg = result.getString("loadbg");
						String bText = result.getString("BText");
						String mobileId = result.getString("mobileid");
						
						mPreferences = getApplicationContext().getSharedPreferences( "account", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = mPreferences.edit();
						editor.putBoolean("saved", true);
						editor.putString("id", id);
						editor.putString("grcode", grcode);
						editor.putString("loadlogo", loadLogo);
						editor.putString("loadbg", loadBg);
						editor.putString("BText", bText);
						editor.putString("mszType", mszType);
						editor.putString("mobileid", mobileId);
						editor.putString("practice", LorralioActivity.mszPractice);

						
						// commit writes synchronously on the UI thread, so the values are on disk
						// before the home view reloads.
						editor.commit();
					} else {
						if(mProgressDialog != null){
							mProgressDialog.dismiss();
						}
						// Clearing mbLogin and mszReturnUrl here keeps the finally block from
						// reloading the home view.
						isProgress = false;
						mbLogin = false;
						mszReturnUrl = "";
						
						Toast.makeText(mMainContext, result.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					
					Toast.makeText(mMainContext, "[Error -2] 로그인에 실패하였습니다.", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
					
					Toast.makeText(mMainContext, "[Error -3] 로그인에 실패하였습니다.", Toast.LENGTH_LONG).show();
				} finally {
					// Runs after success and after each caught exception. The view is rebuilt only
					// when mbLogin is set and mszReturnUrl is non-empty.
					if(mbLogin && !mszReturnUrl.equals("")){
						doStudyHomeView();
					}
				}
			} 
		}
	}
	
	
	/**
	 * Called from doStudyHomeView only when the activity started without extras.
	 */
	private void noticeAlert(){
		JsonAsyncTask_Notice AsyncTask_Notice = new JsonAsyncTask_Notice();
		AsyncTask_Notice.execute();
	}

	class JsonAsyncTask_Notice extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			LorralioApplication application = (LorralioApplication) getApplication();
			mPreferences = getApplicationContext().getSharedPreferences( "account", Activity.MODE_PRIVATE);
			// The grcode comes from the account preferences saved at login.
			return application.executeHttpClient(new HttpGet("/main/mobilePopBbs.crd?grcode="+mPreferences.getString("grcode", "")+"&type=A"));
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			String message = "";
			try {
				if (result != null) {
					// The popup is built only when both the result text and the status code show
					// success.
					if (result.getString("result").equals("OK") && result.getInt("status") == 200) {
						
						//팝업창에 띄움
						
						JSONObject popbbsdata = result.getJSONObject("popbbsdata");

						JSONArray itemArray = popbbsdata.getJSONArray("item"); 
				        
						Log.i(_TAG, "itemArray.length() " + itemArray.length());
						
				        for(int i=0; i<itemArray.length(); i++){
				        	Log.i(_TAG, "itemArray content " + itemArray.getJSONObject(i).getString("ldate"));
				        	Log.i(_TAG, "itemArray content " + itemArray.getJSONObject(i).getString("content"));
				        	// Each item adds its ldate and content with no separator, followed by
				        	// a blank line, so two items give "d1c1\n\nd2c2\n\n".
				        	message += itemArray.getJSONObject(i).getString("ldate") 
	        						+ itemArray.getJSONObject(i).getString("content")
	        						+ "\n\n";
				        }
				        
				        // No dialog is shown when the item array is empty.
				        if(itemArray.length() > 0) {
			        		new AlertDialog.Builder(Main.this)
		    				.setIcon(R.drawable.alert_dialog_icon)
		    				.setTitle("공지사항")
		    				.setMessage(message) 
		    				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
		    					// The button only closes the dialog.
		    					public void onClick(DialogInterface dialog, int which) {
		    	
		    					}
		    				})
		    				.show();
			            }
						
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
	        } catch (Exception e) {
	           e.printStackTrace();
	        }
		}
	}
	
	
	/**
	 * Its methods are called from page JavaScript off the UI thread. Those that touch views or
	 * start lessons post their work to handler.
	 */
	public class AndroidBridge {

		@JavascriptInterface
		public void call_phone(String number) {
			String tel = "tel:"+number;
			
			startActivity(new Intent("android.intent.action.DIAL",    
					Uri.parse(tel)));
		}
		
		@JavascriptInterface
		public void goCheckApp(String szGCAccess) {
			int nPos, nLeft, nRight, count;
			String szPkg, szClass, szLink, szParam ="";
			
			// The whole installed-application list is fetched only to test whether szPkg is
			// present.
			List<ApplicationInfo> apacks = getPackageManager().getInstalledApplications( PackageManager.GET_META_DATA );
			
			
			nPos = szGCAccess.indexOf("!");
			szPkg = szGCAccess.substring(0, nPos);
			
			nPos = szGCAccess.indexOf("!");	

			nLeft = nPos+1;
			nRight = szGCAccess.length();

			szGCAccess = szGCAccess.substring(nLeft, nRight);
			
			nPos = szGCAccess.indexOf("!");
			szClass = szGCAccess.substring(0, nPos);

			nLeft = nPos+1;
			nRight = szGCAccess.length();
			
			szGCAccess = szGCAccess.substring(nLeft, nRight);
			
			nPos = szGCAccess.indexOf("!");
			szLink = szGCAccess.substring(0, nPos);		

			nLeft = nPos+1;
			nRight = szGCAccess.length();
			szGCAccess = szGCAccess.substring(nLeft, nRight);
			
			szParam = szGCAccess;
			Boolean bExists = false;
			
			count = apacks.size();
			for(int i=0; i<count; i++){
				ApplicationInfo packageInfo = apacks.get(i);
				
				if(szPkg.equals(packageInfo.packageName)){
					bExists = true;
					break;
				}

			}
			
			if (bExists){						
				// The component is set explicitly from the given package and class, and param
				// travels as the "code" extra.
				Intent intent = new Intent();
				intent.putExtra("code", szParam);
				intent.setClassName(szPkg, szClass);
				startActivity(intent);
				
			}else {				
				// When the package is missing, a toast tells the user about the download and the
				// link opens with ACTION_VIEW.
				Toast.makeText(getApplicationContext(), R.string.start_download_app, Toast.LENGTH_LONG).show();
												
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(szLink));
				startActivity(intent);				
			}
		}
		
		@JavascriptInterface
		public void goLesson(final String szSubject, final String szYear, final String szSubjSeq, final String szLesson, final String szMovieType, final String szStatus, final String szLessonTotal) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Log.i(getLocalClassName(), "[goLesson1]=====>>>>> " + szSubject+":"+szYear+":"+szSubjSeq+":"+szLesson+":"+szMovieType+":"+szStatus+":"+szLessonTotal);
					LorralioActivity.mszSubject = (szSubject != null) ? szSubject : "";                  
					LorralioActivity.mszYear = (szYear != null) ? szYear : "";
					LorralioActivity.mszSubjSeq = (szSubjSeq != null) ? szSubjSeq : "";
					LorralioActivity.mszLesson = (szLesson != null) ? szLesson : "";
					LorralioActivity.mszMovieType = (szMovieType != null) ? szMovieType : "";
					LorralioActivity.mszStatus = (szStatus != null) ? szStatus : "";
					LorralioActivity.mnStepTotal = szLessonTotal != null ? Integer.parseInt(szLessonTotal, 10) : 0;
					LorralioActivity.mnStepCurrent = szLesson != null ? Integer.parseInt(szLesson, 10) : 0;
					mPreferences = getApplicationContext().getSharedPreferences( "account", Activity.MODE_PRIVATE);
					// Until checkGuide is set, GuideHome opens instead of the lesson.
					if(mPreferences.getBoolean("checkGuide", false)){
						LorralioActivity.g_First_Study_View = false;
						goLessonStudy();
					}else{
						Intent intent = new Intent(mMainContext, GuideHome.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
				}
			});
		}

		@JavascriptInterface
		public void goLesson(final String szSubject, final String szYear, final String szSubjSeq, final String szLesson, final String szMovieType, final String szReserved, final String szStatus, final String szLessonTotal) {
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					
					if(LorralioActivity.nChecked_App != 1){
						
						Log.i(getLocalClassName(), "[goLesson2]=====>>>>> " + szSubject+":"+szYear+":"+szSubjSeq+":"+szLesson+":"+szMovieType+":"+szStatus+":"+szLessonTotal);
						LorralioActivity.mszSubject = (szSubject != null) ? szSubject : "";                  
						LorralioActivity.mszYear = (szYear != null) ? szYear : "";
						LorralioActivity.mszSubjSeq = (szSubjSeq != null) ? szSubjSeq : "";
						LorralioActivity.mszLesson = (szLesson != null) ? szLesson : "";
						LorralioActivity.mszMovieType = (szMovieType != null) ? szMovieType : "";
						LorralioActivity.mszStatus = (szStatus != null) ? szStatus : "";
						LorralioActivity.mnStepTotal = szLessonTotal != null ? Integer.parseInt(szLessonTotal, 10) : 0;
						LorralioActivity.mnStepCurrent = szLesson != null ? Integer.parseInt(szLesson, 10) : 0;
						mPreferences = getApplicationContext().getSharedPreferences( "account", Activity.MODE_PRIVATE);
						LorralioActivity.bMainStudy = true;
						if(mPreferences.getBoolean("checkGuide", false)){
							LorralioActivity.g_First_Study_View = false;
							goLessonStudy();
						}else{
							Intent intent = new Intent(mMainContext, GuideHome.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						}
					}else{
						
						LorralioActivity.mszSubject = (szSubject != null) ? szSubject : "";                  
						LorralioActivity.mszYear = (szYear != null) ? szYear : "";
						LorralioActivity.mszSubjSeq = (szSubjSeq != null) ? szSubjSeq : "";
						LorralioActivity.mszLesson = (szLesson != null) ? szLesson : "";
						LorralioActivity.mszMovieType = (szMovieType != null) ? szMovieType : "";
						LorralioActivity.mszStatus = (szStatus != null) ? szStatus : "";
						LorralioActivity.mnStepTotal = szLessonTotal != null ? Integer.parseInt(szLessonTotal, 10) : 0;
						LorralioActivity.mnStepCurrent = szLesson != null ? Integer.parseInt(szLesson, 10) : 0;
					}
					
				}
				
			});

		}		
		
		@JavascriptInterface 
		public void goLesson(final String szSubject, final String szYear, final String szSubjSeq, final String szLesson, final String szMovieType, final String szReserved, final String szStatus, final String szLessonTotal, final String szVirtualSubj) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					
					if(LorralioActivity.nChecked_App != 1){
					Log.i(getLocalClassName(), "[goLesson3]=====>>>>> " + szSubject+":"+szYear+":"+szSubjSeq+":"+szLesson+":"+szMovieType+":"+szStatus+":"+szLessonTotal+":"+szVirtualSubj);
					LorralioActivity.mszSubject = (szSubject != null) ? szSubject : "";                  
					LorralioActivity.mszYear = (szYear != null) ? szYear : "";
					LorralioActivity.mszSubjSeq = (szSubjSeq != null) ? szSubjSeq : "";
					LorralioActivity.mszLesson = (szLesson != null) ? szLesson : "";
					LorralioActivity.mszMovieType = (szMovieType != null) ? szMovieType : "";
					LorralioActivity.mszStatus = (szStatus != null) ? szStatus : "";
					LorralioActivity.mszVirtualSubj = (szVirtualSubj != null) ? szVirtualSubj : "";
					LorralioActivity.mnStepTotal = szLessonTotal != null ? Integer.parseInt(szLessonTotal, 10) : 0;
					LorralioActivity.mnStepCurrent = szLesson != null ? Integer.parseInt(szLesson, 10) : 0;
					mPreferences = getApplicationContext().getSharedPreferences( "account", Activity.MODE_PRIVATE);
					LorralioActivity.bMainStudy = true;
					if(mPreferences.getBoolean("checkGuide", false)){
						LorralioActivity.g_First_Study_View = false;
						goLessonStudy();
					}else{
						Intent intent = new Intent(mMainContext, GuideHome.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
					}
				}
			});
		}

		@JavascriptInterface
		public void goLesson(final String szSubject, final String szYear, final String szSubjSeq, final String szLesson, final String szMovieType, final String szReserved, final String szStatus, final String szLessonTotal, final String szVirtualSubj, final String ordering) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(LorralioActivity.nChecked_App != 1){
						Log.i(getLocalClassName(), "[goLesson4]=====>>>>> " + szSubject+":"+szYear+":"+szSubjSeq+":"+szLesson+":"+szMovieType+":"+szStatus+":"+szLessonTotal+":"+szVirtualSubj+":"+ordering);
						LorralioActivity.mszSubject = (szSubject != null) ? szSubject : "";                  
						LorralioActivity.mszYear = (szYear != null) ? szYear : "";
						LorralioActivity.mszSubjSeq = (szSubjSeq != null) ? szSubjSeq : "";
						LorralioActivity.mszLesson = (szLesson != null) ? szLesson : "";
						LorralioActivity.mszMovieType = (szMovieType != null) ? szMovieType : "";
						LorralioActivity.mszStatus = (szStatus != null) ? szStatus : "";
						LorralioActivity.mszVirtualSubj = (szVirtualSubj != null) ? szVirtualSubj : "";
						LorralioActivity.mszOrdering = (ordering != null) ? ordering : "01";
						LorralioActivity.mnStepTotal = szLessonTotal != null ? Integer.parseInt(szLessonTotal, 10) : 0;
						LorralioActivity.mnStepCurrent = szLesson != null ? Integer.parseInt(szLesson, 10) : 0;
						mPreferences = getApplicationContext().getSharedPreferences( "account", Activity.MODE_PRIVATE);
						LorralioActivity.bMainStudy = true;
						if(mPreferences.getBoolean("checkGuide", false)){
							LorralioActivity.g_First_Study_View = false;
							goLessonStudy();
						}else{
							Intent intent = new Intent(mMainContext, GuideHome.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						}
					}
				}
			});
		}

		@JavascriptInterface
		public void showWebLoading() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Log.e(_TAG, "[WebPageView.AndroidBridge.callWebView. : showLoading]=====>>>>> ");	
					
					if(mProgressDialog != null && !isProgress){
						mProgressDialog.onStart();
						mProgressDialog.show();
						isProgress = true;
					}
				}
			});
		}

		@JavascriptInterface
		public void hideWebLoading() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Log.e(_TAG, "[WebPageView.AndroidBridge.callWebView. : hideLoading]=====>>>>> ");
					if(mProgressDialog != null && isProgress){
						mProgressDialog.dismiss();
						isProgress = false;
					}
				}
			});
		}

		@JavascriptInterface
		public void goHome() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Log.i(_TAG, "[WebPageView.AndroidBridge.callStudyHomeView. : goHome]=====>>>>> ");
					if(isOnline() == true){
						Log.i(_TAG, "connect NetWork");
						
						JsonAsyncTask_CheckSession AsyncTask_CheckSession = new JsonAsyncTask_CheckSession();
						AsyncTask_CheckSession.execute();	
					} else {
						Log.i(_TAG, "Not connect NetWork ");
					}
				}
			});
		}
	}
	
}
