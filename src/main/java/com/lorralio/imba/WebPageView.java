/*
 * Hosts a JavaScript-enabled WebView that loads the URL from the launching intent's extras. Some
 * navigations are sent elsewhere: to Login, to MovieView, to the main activity or to fileDownload.
 * All other URLs load in the view. Page script calls the activity through AndroidBridge,
 * registered as callWebView, and each bridge method reposts its work to the UI-thread handler.
 * Movie progress runs from the page's drawProgress call, through one database lookup per file, and
 * back into the page as showProgress JavaScript calls. The WebView, the database adapter and the
 * list state are static, so the static progress methods reach whichever instance last set them.
 */
package com.lorralio.imba;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lorralio.imba.moviefile_database.Moviefile_replayl_DBAdapter;

public class WebPageView extends LorralioActivity {
	/**
	 * Static so the static callShowProgress can reach it; onDestroy clears it only when it still
	 * belongs to the activity being destroyed.
	 */
	public static  WebView			mWebView;
	Context							mMainContext;
	ProgressDialog 					mProgressDialog;
	/**
	 * Starts true because onCreate shows the dialog right after loadUrl; the show and hide paths
	 * flip it so that each acts only on a change of state.
	 */
	private boolean isProgress = true;
	/**
	 * Built during construction on the UI thread, so bridge methods, which page script calls on a
	 * WebView background thread, post through it before touching views or statics.
	 */
	final Handler handler = new Handler();
	final String		_TAG = "WebViewPage";


	/**
	 * Opened in onCreate and closed in onDestroy; the static getMovieProgress reads replay records
	 * from it.
	 */
	static Moviefile_replayl_DBAdapter 						dbMovie;

	public static String[] msaMovieFiles;
	/**
	 * Page number as sent by the page, treated as 1-based: redrawProgress offsets row numbers by
	 * (page-1)*20.
	 */
	public static int mnVodPageIndex = 0;
	public static int mnSelectedMovieIndex = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(_TAG, "onCreate ~ ");
		super.onCreate(savedInstanceState);

		mMainContext = this;

		// Opened before the URL check, so it is also open on the error-dialog path, and onDestroy
		// closes it in both cases.
		dbMovie = new Moviefile_replayl_DBAdapter(this);
		dbMovie.open();

		Bundle extras = getIntent().getExtras();
		String 	szTitle = (extras == null) ? "" : extras.getString("title");

		String	szUrl = (extras == null) ? "" : extras.getString("url");
		// Only URLs that begin with "http", which includes https, get a WebView; an empty URL or
		// any other scheme goes to the error dialog instead.
		if( szUrl.length() > 0 && szUrl.startsWith("http") ) {
			try {
				mWebView = (WebView)findViewById(R.id.viewWebPage);

				mWebView.getSettings().setBuiltInZoomControls(true);	// 확대 축소 기능 사용 유무.
				mWebView.getSettings().setSupportZoom(true);
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.requestFocus();
				// Exposes AndroidBridge to page script as window.callWebView; this needs
				// JavaScript enabled, which the line above does.
				mWebView.addJavascriptInterface(new AndroidBridge(), "callWebView");
				mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

				mWebView.loadUrl(szUrl);
				// Progressdialog 생성.
				mProgressDialog = ProgressDialog.show(this, null, mszMsgLoading, true, true);
				mWebView.setWebChromeClient(new WebChromeClient() {
					@Override
					public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result)
					{
						// Alerts become long toasts, and confirming the result and returning true
						// lets the page script go on without a native dialog.
						Toast.makeText(WebPageView.this, message, Toast.LENGTH_LONG).show();
						result.confirm();
						return true;
					}
				});
				mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url)
					{
						Log.e("WebView", "[shouldOverrideUrlLoading]>>>>> " + url);
						// The checks run in order and the first match wins: a URL that contains
						// gate_login.jsp goes to Login even if it also ends in .mp4. Returning
						// true cancels the WebView's own load.
						if( url.contains("gate_login.jsp") ) {
							// 로그인하러 간다.
							Intent 	myIntent = new Intent(mMainContext, Login.class);
							myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
								Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(myIntent);
							finish();
							return true;
						}
						else if( url.endsWith(".mp4") || url.endsWith(".3gp") || url.endsWith(".MP4") ) {
							Intent 	GoMovie = new Intent(mMainContext, MovieView.class);
							GoMovie.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
								Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP);
							GoMovie.putExtra("movieUrl", url);

							startActivity(GoMovie);
							return true;
						}
						else if( url.contains("main.jsp") ) {
							Intent intent = new Intent(mMainContext, IMbaMainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
								Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
							finish();
							return true;
						}
						// 문서 파일 다운로드과 출력.
						else if( url.contains(".pdf")
							|| url.contains(".doc")
							|| url.contains(".docx")
							|| url.contains(".xls")
							|| url.contains(".xlsx")
							|| url.contains(".ppt")
							|| url.contains(".pptx")
							|| url.contains(".txt")
							|| url.contains(".jpg")
							|| url.contains(".gif")
							|| url.contains(".bmp")
							|| url.contains(".png")
							|| url.contains(".zip") ) {
							// 문서 출력하기.
							fileDownload(url);
							return true;
						}
						else {
							// The default handling loads the URL in this WebView.
							return super.shouldOverrideUrlLoading(view, url);
						}
					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, null);
						if (mProgressDialog != null) {
							// Shows the dialog again only after a finish or an error has hidden
							// it, so several page starts in a row make only one show call.
							if (isProgress == false) {
								mProgressDialog.onStart();
								mProgressDialog.show();
								isProgress = true;
							}
						}
						// 동영상일 경우...
						if( url.endsWith(".mp4") ) {
							try {
						        launch("movie:" + url);
							} catch (ActivityNotFoundException e) {}
				        }
					}
					@Override
					public void onPageFinished(android.webkit.WebView view, String url) {
						super.onPageFinished(view, url);

						if (mProgressDialog != null) {
							if (isProgress == true) {
								mProgressDialog.dismiss();
								isProgress = false;
							}
						}
					}
					@Override
				    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						if (mProgressDialog != null) {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
								isProgress = false;
							}

						}
						Log.i(_TAG, "errorCode "+errorCode+" : description "+description+" , failingUrl "+failingUrl);
						// Any load error swaps in the bundled offline page. That load passes
						// through onPageStarted again, so the dialog is shown again and then
						// dismissed on finish.
						mWebView.loadUrl( "file:///android_asset/offline.html" );
					}
				});
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		else {
			// 오류 다이얼로그 출력.
			new AlertDialog.Builder(this)
				.setMessage("URL을 불러오는데 실패하였습니다.")
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
		}
	}

	@Override
	protected void onResume() {
		if( mWebView != null ) {
			// The flag is cleared before the call, so the page's endLesson runs once each time
			// b_kodMovieView_end is raised.
			if( b_kodMovieView_end ) {
				b_kodMovieView_end = false; 
				// 현재 페이지의 endLesson() 함수를 호출한다.
				mWebView.loadUrl("javascript:endLesson()");
			}
		}
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Another instance may already have replaced the static WebView, so only the view built
		// with this activity's context is dropped.
		if( mWebView != null && mWebView.getContext() == this ) {
			mWebView = null;
		}
		dbMovie.close();
	}
	
	/**
	 * Looks up the replay record for a movie URL and pushes its total and current times to the
	 * page; a URL with no record leaves that row as it is. Both columns are stored as strings and
	 * parsed, so a non-numeric value throws NumberFormatException.
	 */
	public static void getMovieProgress(int index, String url) {
		// 로그정보를 db에서 읽어온다.
		if( dbMovie.countEntry_for_movie_replay_url(url) != 0 ) {
			Cursor cursor = dbMovie.getEntry_for_movie_replay_url(url);
			int nTimeAll = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("movie_replay_time_all")));
			int nTimeNum = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("movie_replay_time_num")));
			cursor.close();

			// View에 업데이트 한다.
			callShowProgress(index, nTimeAll, nTimeNum);
		}
	}
	
	public static void callShowProgress(int index, int nTimeAll, int nTimeNum) {
		try {
			if( mWebView != null ) {
				// Example: index 3, total 600 and current 120 run showProgress(3, 600, 120) in the
				// page.
				String szCmd = "javascript:showProgress(" + index + ", " + nTimeAll + ", " + nTimeNum + ")";
				mWebView.loadUrl(szCmd);
			}
		}
		catch(Exception e) {
		}
	}
	
	/**
	 * Page script calls these methods on a WebView thread, not the UI thread, so each one posts
	 * its body to handler.
	 */
	private class AndroidBridge
	{
		@JavascriptInterface
		public void drawProgress(final String szPageIndex, final String szFileNames)
		{
			handler.post(new Runnable() {
				public void run() {
					// A non-integer szPageIndex throws inside the runnable. Both fields are set
					// before redrawProgress, so it reads the new list.
					mnVodPageIndex = Integer.parseInt(szPageIndex);
					// Example: "a.mp4!b.mp4" gives two entries.
					msaMovieFiles = szFileNames.split("!");
					redrawProgress();
				}
			});
		}
		
		@JavascriptInterface
		public void redrawProgress()
		{
			handler.post(new Runnable() {
				public void run() {
					// 현재 페이지의 프로그래스바를 업데이트 한다...
					if( msaMovieFiles != null && msaMovieFiles.length > 0 ) {
						for( int i=0; i< msaMovieFiles.length; i++ ) {
							// Rows are numbered across pages at 20 per page: on page 2 the first
							// file is row 1+(2-1)*20 = 21 and the third is row 23.
							getMovieProgress(i+1 + (mnVodPageIndex-1) * 20, msaMovieFiles[i]);
						}
					}
				}
			});
		}
		
		@JavascriptInterface
		public void goDetail(final String szIndex)
		{
			handler.post(new Runnable() {
				public void run() {
					mnSelectedMovieIndex = Integer.parseInt(szIndex);
				}
			});
		}

		@JavascriptInterface
		public void showLoading()
		{
			// Uses the same isProgress guard as the page events, so a call while the dialog is
			// already showing does nothing; hideLoading mirrors this.
			handler.post(new Runnable() {
				public void run() {
					Log.e("_TEST", "[WebPageView.AndroidBridge.callWebView. : showLoading]=====>>>>> ");
					if( mProgressDialog != null ) {
						if( isProgress == false ) {
							mProgressDialog.onStart();
							mProgressDialog.show();
							isProgress = true;
						}
					}
				}
			});
		}

		@JavascriptInterface
		public void hideLoading()
		{
			handler.post(new Runnable() {
				public void run() {
					Log.e("_TEST", "[WebPageView.AndroidBridge.callWebView. : hideLoading]=====>>>>> ");
					if( mProgressDialog != null ) {
						if( isProgress == true ) {
							mProgressDialog.dismiss();
							isProgress = false;
						}
					}
				}
			});
		}

		@JavascriptInterface
		public void historyBack()
		{
			handler.post(new Runnable() {
				public void run() {
					Log.e("_TEST", "[WebPageView.AndroidBridge.callWebView. : historyBack]=====>>>>> ");
					// Steps back in the web history when there is one; otherwise it uses this
					// activity's onBackPressed, which leaves the screen.
					if( mWebView.canGoBack() ) {
						mWebView.goBack();
					}
					else {
						onBackPressed();
					}
				}
			});
		}

		@JavascriptInterface
		public void goHome() {
			handler.post(new Runnable() {
				public void run() {
					Log.i(_TAG, "[WebPageView.AndroidBridge.callStudyHomeView. : goHome]=====>>>>> ");
					// 연결이 되었을 경우에만.
					if( isOnline() ) {
						Log.i(_TAG, "connect NetWork");
						new JsonAsyncTask_CheckSession().execute();
					}
					else {
						// not-connect Network
						Log.i(_TAG, "Not connect NetWork ");
					}
				}
			});
		}

		@JavascriptInterface
		public void goLesson(final String szSubject, final String szLesson)
		{
			handler.post(new Runnable() {
				public void run() {
					// 과목코드와 차시를 받는다.
					mszSubject = (szSubject) != null ? szSubject : ""; 
					mszLesson  = (szLesson) != null ? szLesson : "";
					g_First_Study_View = false;
					goKodLessonStudy();
				}
			});
		}

	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onBackPressed() {
		// Back first walks the web history. When none is left, the activity finishes and opens
		// Login if b_loginpage is set, clearing that flag first, or the main activity otherwise.
		if(mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		}
		else {
			if(b_loginpage == true) {
				b_loginpage = false;
				finish();
				startActivity(new Intent(this, Login.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			}
			else {
				finish();
				startActivity(new Intent(this, IMbaMainActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			}
		}
	}
}
