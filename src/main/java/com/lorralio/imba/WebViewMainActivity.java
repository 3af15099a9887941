/*
 * Runs a screen made of a view deck whose center fragment shows a web view and whose right side
 * holds a menu, opened and closed by fling gestures, the back key and menu calls. Menu ids and
 * tags, from the native menu or from the web page, become page loads in the center fragment, a
 * login screen launched for a result, or a new copy of this activity. Lesson and download
 * parameters go into inherited and static fields before the guide, the lesson study or the
 * download manager starts. Logout, image upload and file download run off the main thread and
 * return to it through handlers or task callbacks. Static fields carry data between these
 * callbacks and tasks, so whichever call wrote one last decides what the next reader sees.
 */
package com.lorralio.imba;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.lorralio.imba.common.FileUtils;
import com.lorralio.imba.common.MultipartUtility;
import com.lorralio.imba.common.ViewDeckController;
import com.lorralio.imba.common.ViewDeckControllerAdapter;
import com.lorralio.imba.fragment.CenterFragment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

public class WebViewMainActivity extends LorralioActivity {
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	protected static int LOGIN = 1;
    protected static int VIEW_MEMBER = 2;
    public static final int PICK_FROM_ALBUM = 1;
    
    /**
     * Horizontal move distance handed to the view deck in setupView. onCreate may change it from
     * screen size, and it must do so before setupView runs, or the default of 700 is used.
     */
    protected int pageMargin = 700;
	protected int menuTag;
	protected String linkUrl;
	protected ViewDeckController mViewDeck;
	protected ViewDeckControllerAdapter mAdapter;
	/**
	 * True while the right menu is open. toggleRight flips it, and the fling listener and
	 * onBackPressed read it to choose a direction.
	 */
	protected boolean flipRight;	
	
	/**
	 * Fling limits in pixels and pixels per second: at least 120 px horizontal travel and more
	 * than 200 px/s, with vertical drift of at most 250 px.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;	
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;	
	private static final int SWIPE_MAX_OFF_PATH = 250;
	
    /**
     * Checked in dispatchTouchEvent before the views, so a recognized fling can open or close the
     * menu over the web view.
     */
    public GestureDetector mGestureDetector;
    // 다운로드 정보
	public static String dSubj,dGubun,dLesson,dYear,dSubjseq,sLesson;
	
    // SharedPreferences
	protected SharedPreferences mPreferences; 
	/**
	 * One dialog field shared by the logout task and both fileDownloadProcWeb methods; each of
	 * them replaces it when it starts.
	 */
	protected ProgressDialog mProgressDialog;  
	protected Context mMainContext;
	/**
	 * Built during activity construction on the main thread, so runnables posted to it run on the
	 * UI thread.
	 */
	protected final android.os.Handler handler = new android.os.Handler();
	
	/**
	 * Static, so it holds whichever instance ran onCreate last.
	 */
	public static Context mContext;
	/**
	 * Used only by loggoutSuccess to delay finish().
	 */
	public final android.os.Handler webViewHandelr = new android.os.Handler(); 
	
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector reports the event handled, for example a fling whose listener returns
        // true, the event stops here and never reaches the child views.
        if (mGestureDetector.onTouchEvent(ev))  
            return true; 
        else            
        	return super.dispatchTouchEvent(ev);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		flipRight = false;
		
		// Static flag reset for every new instance. The logout menu paths set it to true when
		// isMainActivity() is false.
		logoutState = false;
		mContext = this;
		
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // Despite its name, dpi holds the screen height in pixels, and wd holds the width.
        float dpi = dm.heightPixels;
        float wd = dm.widthPixels;
      
       // Width exactly 800 gives 620. Otherwise a height strictly between 1200 and 1800 gives 400,
       // and a height of 1800 or less gives 280. A height over 1800 keeps 700. Examples: 720x1280
       // gives 400, 1080x1800 gives 280, 1080x1920 gives 700.
       if(wd == 800 )
    	 pageMargin = 620;
       else if( dpi > 1200 && dpi < 1800 )
    	 pageMargin = 400;
       else if( !(dpi > 1800) )
    	 pageMargin = 280;
       
		// CenterFragment의 WebView에 불러올 페이지 지정
		Intent intent = getIntent();
		// -1 when the intent has no "menuTag". setupView then gives linkUrl to the fragment
		// instead of a menu page.
		menuTag = intent.getIntExtra("menuTag", -1);
		linkUrl = intent.getStringExtra("linkUrl");
		
		mMainContext = this; 

		// Must come after pageMargin, menuTag and linkUrl are set, because setupView reads all
		// three.
		setupView();
        
		// A leftward fling opens the menu if it is closed, and a rightward fling closes it if it
		// is open. A fling in the direction the menu already faces does nothing.
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		     // Any exception in the calculation is swallowed, and the fling is still reported
		     // handled.
		     try {	    	
		    	 
		         // Positive when the finger moved left. Example: start x=500 and end x=300 give
		         // 200, which is over 120, so with speed above 200 px/s the menu opens.
		         float deltaX = e1.getX() - e2.getX();
		               
		         // Rejects mostly vertical swipes so that scrolling the web page does not toggle
		         // the menu.
		         if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
		             return false;
		         if(deltaX > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {	              
		             
		             if( !flipRight ){
		            	 toggleRight();
		             }
		               
		         } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
		              
		             if( flipRight ) {
		            	 toggleRight();
		             }
		         
		         }
		         
			     }catch (Exception e) {
			     }
			     // True for every fling that passed the vertical check, even when no toggle
			     // happened, so dispatchTouchEvent consumes it.
			     return true;			     
			}			
		});
		
        
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		// Fetched before the survey and reload steps, which both act on this fragment.
		CenterFragment centerFragment = (CenterFragment)mAdapter.getCenterFragment();
		
		// Inherited per-lesson state is reset on every resume: the map is emptied and the step
		// counter goes back to 1.
		if ( mHashMap != null && mHashMap.size() > 0 ) mHashMap.clear();
		mnStepCurrent = 1;
		// The flag is cleared before goSurvey runs, so the survey opens only once for each time
		// the flag is set.
		if( b_Last_Study ) {
			b_Last_Study = false;
			Log.i("LorralioActivity", "goSurvey");
			centerFragment.goSurvey();
		}
		  /* Cookie sync for the first time login */
        CookieSyncManager.getInstance().startSync();
        Log.e("LorralioActivity", "OnResume !! ");
        // Reloads on every resume, so the page shows any login or logout done in another activity.
        centerFragment.reloadPage();
	}
	
	public void setupView() {
		// Layout must be set before findViewById can return the view deck.
		setContentView(R.layout.activity_web_view_main);
		mViewDeck = (ViewDeckController) findViewById(R.id.viewdeck);
		mAdapter = new ViewDeckControllerAdapter(getSupportFragmentManager());
		mViewDeck.setPageMoveX(pageMargin);
		
		// The fragment is configured before setAdapter, so its first load already knows the menu
		// tag or URL.
		CenterFragment centerFragment = (CenterFragment)mAdapter.getCenterFragment();
		centerFragment.setMenuTag(menuTag);
		if(menuTag == -1)
			centerFragment.setLinkUrl(linkUrl);
		
		mViewDeck.setAdapter(mAdapter);
	}
	
	// 오른쪽 메뉴 열기/닫기
	public void toggleRight() {
		// arrowScroll toward FOCUS_RIGHT shows the right page and FOCUS_LEFT returns to the
		// center. The flag is flipped whatever the scroll returns.
		if( flipRight ) {
			mViewDeck.arrowScroll(View.FOCUS_LEFT);
			flipRight = false;
		}else{
			mViewDeck.arrowScroll(View.FOCUS_RIGHT);
			flipRight = true;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open menu and only then leaves the activity.
		if( flipRight ) {
			toggleRight();
		}else{
			super.onBackPressed();
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login returns another code and nothing happens. VIEW_MEMBER results are
        // accepted but take no action.
        if( resultCode == RESULT_OK ){
        	if(requestCode == LOGIN){        		
        		// A RESULT_OK login must supply data, and a missing "nextTag" reads as -1.
        		int nextTag = data.getIntExtra("nextTag", -1);
        		CenterFragment centerFragment = (CenterFragment)mAdapter.getCenterFragment();
        		
        		// refreshAdapter runs only when isMainActivity() reports true.
        		if(isMainActivity())
        			mAdapter.refreshAdapter();        		
        		
            	// Every tag goes to loadPage, -1 included, except MENU_VIEWMEMBER, which calls
            	// viewMember instead.
            	if(nextTag != -1){
            		if(nextTag != IGlobalConstants.MENU_VIEWMEMBER){
            			centerFragment.loadPage(nextTag);   
            		}else{
            			centerFragment.viewMember();
            		}
            	}else{
            		centerFragment.loadPage(nextTag);    
            	}     		
        	}else if(requestCode == VIEW_MEMBER){
        		
        	}
        	
        }
        
    }
    
	public void selectRightMenu(int menuId) {
		// 100 starts a logout, 101 opens login, and any other id loads that page. The menu is
		// closed in each case.
		if (menuId == 100) { //로그아웃 처리
			if(!isMainActivity())
		 		logoutState=true;
			// The task runs in the background, so the menu closes right away, before the logout
			// answer arrives.
			new TaskLogoutTask().execute();
			toggleRight();
		} else if (menuId == 101) { //로그인 처리
			toggleRight();
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			// nextTag -1 means that after a successful login onActivityResult calls loadPage(-1).
			intent.putExtra("nextTag", -1);
			startActivityForResult(intent, LOGIN);
			overridePendingTransition(R.anim.slide_up, R.anim.hold);
		} else {
			CenterFragment centerFragment = (CenterFragment)mAdapter.getCenterFragment();
			centerFragment.loadPage(menuId);
			toggleRight();
		}
	}
	
	// 메인 webview에서 처리
	public void selectMainMenu(String strTag) {
		// Numeric tags are menu ids; any other string is handed on as a page address.
		if( isNumeric( strTag ) ) {
			int menuId = Integer.parseInt(strTag);
			
			if (menuId == 100) { //로그아웃 처리
				if(!isMainActivity())
					logoutState=true;
				new TaskLogoutTask().execute();
			} else if (menuId == 101) { //로그인 처리
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				intent.putExtra("nextTag", -1);
				startActivityForResult(intent, LOGIN);
				overridePendingTransition(R.anim.slide_up, R.anim.hold);
			} else if(menuId == 73 || menuId == 50 || menuId == 51 || menuId == 52 || menuId == 53
					|| menuId == 52 || menuId == 54 || menuId == 55){
				
				if(isLogout()){
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
					intent.putExtra("nextTag", menuId);
					startActivityForResult(intent, LOGIN);
					overridePendingTransition(R.anim.slide_up, R.anim.hold);
				}else{
					CenterFragment centerFragment = (CenterFragment)mAdapter.getCenterFragment();
					centerFragment.loadPage(menuId);
				}
				
			} else if (menuId == 70 || menuId == 61 || menuId == 62 || menuId == 72 || menuId == 56 || menuId == 71){
				if(isLogout()){
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
					intent.putExtra("nextTag", menuId);
					startActivityForResult(intent, LOGIN);
					overridePendingTransition(R.anim.slide_up, R.anim.hold);
				}else{
					CenterFragment centerFragment = (CenterFragment)mAdapter.getCenterFragment();
					centerFragment.loadPage(menuId);
				}
			}else{

				
		 		// Other ids open a new copy of this activity when isMainActivity() is true, and
		 		// load in place otherwise.
		 		if( isMainActivity() ){
					goWebView(menuId);
		 		}else{
			 		 CenterFragment centerFragment = (CenterFragment)mAdapter.getCenterFragment();
			 		 centerFragment.loadPage(menuId);
		 		}
			}
		} else {
			// A non-numeric tag becomes the linkUrl of a new activity or is loaded into the
			// current fragment.
			if( isMainActivity() ){
				goWebView( strTag );
			}else{
				 CenterFragment centerFragment = (CenterFragment)mAdapter.getCenterFragment();
				 centerFragment.loadPage(strTag);
			}
		}		
	}
		
	
	/**
	 * Matches by prefix, so "goMenu()" and "goMenu" both match. Returns true when a command was
	 * handled, so the caller can tell known from unknown commands.
	 */
	public boolean callFunction(String szFunc) {
		
		if( szFunc.startsWith("goMenu") ) {
			goMenu();
			return true;
		}else if( szFunc.startsWith("goMain") ) {
			
			// After 800 ms the center page reloads and this activity finishes. Code after this
			// call runs before either happens.
			handler.postDelayed(new Runnable() {
				public void run() {
					CenterFragment centerFragment = (CenterFragment)mAdapter.getCenterFragment();
					centerFragment.reloadPage();
					finish();
					
				}
			}, 800);
			
			return true;
		}
		return false;
	}	
	
	//개인학습 선택(클래스 타입)
	public void goLesson(final String strSubject, final String strYear, final String strSubjSeq, final String strLesson, final String strMovieType, final String strStatus, final String strLessonTotal) {      
	      // Posted to the UI thread. Null text arguments become "" and null counts become 0. A
	      // non-numeric strLessonTotal or strLesson throws NumberFormatException from
	      // Integer.parseInt inside the posted runnable.
	      handler.post( new Runnable() {
			public void run() {
				Log.i(getLocalClassName(), "[goLesson1]=====>>>>> " + strSubject + ":" + strYear + ":" + strSubjSeq + ":" + strLesson + ":" + strMovieType + ":" + strStatus + ":" + strLessonTotal );
				mszSubject = ( strSubject != null ? strSubject : "" );
				mszYear = ( strYear != null ? strYear : "" );
				mszSubjSeq = ( strSubjSeq != null ? strSubjSeq : "" );
				mszLesson = ( strLesson != null ? strLesson : "" ); //Lesson data 상태값 저장
				mszMovieType = ( strMovieType != null ? strMovieType : "" );
				mszStatus = ( strStatus != null ? strStatus : "" );				
				mnStepTotal = ( strLessonTotal != null ? Integer.parseInt( strLessonTotal, 10 ) : 0 );
				mnStepCurrent = ( strLesson != null ? Integer.parseInt( strLesson, 10 ) : 0 );
				
			    // Guide 
			 	mPreferences = getApplicationContext().getSharedPreferences( "account" , 0);
				// The "checkGuide" flag in the "account" preferences decides the route. When it is
				// true, the guide is skipped and the lesson starts. When it is false or missing,
				// GuideHome opens first.
				if( mPreferences.getBoolean("checkGuide", false) ) {
					g_First_Study_View = false;
					goLessonStudy();
				} else {
					Intent intent = new Intent( mMainContext, GuideHome.class);
					// NO_HISTORY keeps the guide out of the back stack, and CLEAR_TOP with
					// SINGLE_TOP reuse an existing GuideHome instead of stacking another.
					intent.setFlags( Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity( intent );
				}
			}
		});
	}
	
	// 개인학습 선택(파일 타입)
	public void goLesson(final String strSubject, final String strYear, final String strSubjSeq, final String strLesson, final String strMovieType, final String strExtra, final String strStatus, final String strLessonTotal)  {
		handler.post( new Runnable() {			
			public void run() {
				// When nChecked_App is 1, the lesson fields are stored but nothing is launched.
				// Otherwise bMainStudy is also set and the guide or the study starts.
				if( nChecked_App ==1 ) {
					mszSubject = ( strSubject != null ? strSubject : "" );
					mszYear = ( strYear != null ? strYear : "" );
					mszSubjSeq = ( strSubjSeq != null ? strSubjSeq : "" );
					mszLesson = ( strLesson != null ? strLesson : "" );
					mszMovieType = ( strMovieType != null ? strMovieType : "" );
					mszStatus = ( strStatus != null ? strStatus : "" );				
					mnStepTotal = ( strLessonTotal != null ? Integer.parseInt( strLessonTotal, 10 ) : 0 );
					mnStepCurrent = ( strLesson != null ? Integer.parseInt( strLesson, 10 ) : 0 );
				} else {
					Log.i(getLocalClassName(), "[goLesson2]=====>>>>> " + strSubject + ":" + strYear + ":" + strSubjSeq + ":" + strLesson + ":" + strMovieType + ":" + strStatus + ":" + strLessonTotal );
					mszSubject = ( strSubject != null ? strSubject : "" );
					mszYear = ( strYear != null ? strYear : "" );
					mszSubjSeq = ( strSubjSeq != null ? strSubjSeq : "" );
					mszLesson = ( strLesson != null ? strLesson : "" ); 				
					mszMovieType = ( strMovieType != null ? strMovieType : "" );
					mszStatus = ( strStatus != null ? strStatus : "" );
					mnStepTotal = ( strLessonTotal != null ? Integer.parseInt( strLessonTotal, 10 ) : 0 );
					mnStepCurrent = ( strLesson != null ? Integer.parseInt( strLesson, 10 ) : 0 );
					
				    // Guide 
				 	mPreferences = getApplicationContext().getSharedPreferences("account",0);
				 	bMainStudy = true;
					if( mPreferences.getBoolean("checkGuide", false) ) {
						g_First_Study_View = false;
						goLessonStudy();
					} else {
						Intent intent = new Intent(mMainContext, GuideHome.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity( intent );
					}
				}
			}
		});
	}
	
	//개인학습 선택(클래스 타입, links 값 들어올 경우) 적용
	public void goLesson(final String strSubject, final String strYear, final String strSubjSeq, final String strLesson, final String strMovieType, final String strExtra, final String strStatus, final String strLessonTotal, final String strVirtualSubj) {
		handler.post( new Runnable() {			
			public void run() {
				// When nChecked_App is 1, nothing is stored or launched. The other branch also
				// records the virtual subject.
				if( nChecked_App == 1 ) {
					// Nothing
				} else {
					Log.i(getLocalClassName(), "[goLesson3]=====>>>>> " + strSubject + ":" + strYear + ":" + strSubjSeq + ":" + strLesson + ":" + strMovieType + ":" + strStatus + ":" + strLessonTotal + ":" + strVirtualSubj );
					
					mszSubject = ( strSubject != null ? strSubject : "" );
					mszYear = ( strYear != null ? strYear : "" );
					mszSubjSeq = ( strSubjSeq != null ? strSubjSeq : "" );
					mszLesson = ( strLesson != null ? strLesson : "" ); 
					
					mszMovieType = ( strMovieType != null ? strMovieType : "" );
					mszStatus = ( strStatus != null ? strStatus : "" );
					mszVirtualSubj = ( strVirtualSubj != null ? strVirtualSubj : "" );
					mnStepTotal = ( strLessonTotal != null ? Integer.parseInt( strLessonTotal, 10 ) : 0 );
					mnStepCurrent = ( strLesson != null ? Integer.parseInt( strLesson, 10 ) : 0 ); 
					
				    // Guide 
				 	mPreferences = getApplicationContext().getSharedPreferences("account",0);
				 	bMainStudy = true;
					if( mPreferences.getBoolean("checkGuide", false) ) {
						g_First_Study_View = false;
						goLessonStudy();
					} else {
						Intent intent = new Intent(mMainContext, GuideHome.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity( intent );
					}
				}
			}
		});
	}

	//개인학습 선택(클래스 타입, links 값 들어올 경우 + 학습 순서값) 적용
	public void goLesson(final String strSubject, final String strYear, final String strSubjSeq, final String strLesson, final String strMovieType, final String strExtra, final String strStatus, final String strLessonTotal, final String strVirtualSubj, final String strOrdering) {
		handler.post( new Runnable() {
			public void run() {
				if( nChecked_App == 1 ) {
					// Nothing
				} else {
					Log.i(getLocalClassName(), "[goLesson4]=====>>>>> " + strSubject + ":" + strYear + ":" + strSubjSeq + ":" + strLesson + ":" + strMovieType + ":" + strStatus + ":" + strLessonTotal + ":" + strVirtualSubj + ":" + strOrdering );
					
					mszSubject = ( strSubject != null ? strSubject : "" );
					mszYear = ( strYear != null ? strYear : "" );
					mszSubjSeq = ( strSubjSeq != null ? strSubjSeq : "" );
					mszLesson = ( strLesson != null ? strLesson : "" ); 
					
					mszMovieType = ( strMovieType != null ? strMovieType : "" );
					mszStatus = ( strStatus != null ? strStatus : "" );
					mszVirtualSubj = ( strVirtualSubj != null ? strVirtualSubj : "" );
					// A null ordering defaults to "01".
					mszOrdering = ( strOrdering != null ? strOrdering : "01" );
					mnStepTotal = ( strLessonTotal != null ? Integer.parseInt( strLessonTotal, 10 ) : 0 );
					mnStepCurrent = ( strLesson != null ? Integer.parseInt( strLesson, 10 ) : 0 ); 
					
				    // Guide 
				 	mPreferences = getApplicationContext().getSharedPreferences("account",0);
				 	bMainStudy = true;
					if( mPreferences.getBoolean("checkGuide", false) ) {
						g_First_Study_View = false;
						goLessonStudy();
					} else {
						Intent intent = new Intent(mMainContext, GuideHome.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity( intent );
					}
				}
			}
		});
	}
	
	//개인학습 선택(클래스 타입, links 값 들어올 경우 + 학습 순서값 + 페이지) 적용
	public void goLesson(final String strSubject, final String strYear, final String strSubjSeq, final String strLesson, final String strMovieType, final String strExtra, final String strStatus, final String strLessonTotal, final String strVirtualSubj, final String strOrdering, final String strPage) {
		// Unlike the shorter overloads, this one has no nChecked_App check, so it always stores
		// the fields and launches. A null page defaults to "01".
		handler.post(new Runnable() {
			public void run() {
				Log.e(getLocalClassName(), "[goLesson5]=====>>>>> " + strSubject + ":" + strYear + ":" + strSubjSeq + ":" + strLesson + ":" + strMovieType + ":" + strStatus + ":" + strLessonTotal + ":" + strVirtualSubj + ":" + strOrdering+":page "+strPage);

				mszSubject = ( strSubject != null ? strSubject : "" );
				mszYear = ( strYear != null ? strYear : "" );
				mszSubjSeq = ( strSubjSeq != null ? strSubjSeq : "" );
				mszLesson = ( strLesson != null ? strLesson : "" ); 

				mszMovieType = ( strMovieType != null ? strMovieType : "" );
				mszStatus = ( strStatus != null ? strStatus : "" );
				mszVirtualSubj = ( strVirtualSubj != null ? strVirtualSubj : "" );
				mszOrdering = ( strOrdering != null ? strOrdering : "01" );
				mszPage = ( strPage != null ? strPage : "01" );
				mnStepTotal = ( strLessonTotal != null ? Integer.parseInt( strLessonTotal, 10 ) : 0 );
				mnStepCurrent = ( strLesson != null ? Integer.parseInt( strLesson, 10 ) : 0 ); 

				// Guide 
				mPreferences = getSharedPreferences("account",0);
				bMainStudy = true;
				if( mPreferences.getBoolean("checkGuide", false) ) {
					g_First_Study_View = false;
					goLessonStudy();
				} else {
					Intent intent = new Intent(mMainContext, GuideHome.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity( intent );
				}

			}
		});
	}	

	// 다운로드 아답터 처리
	public void goDownloadStart(final String strSubj, final String strDate, final String strYear, final String strSubjseq) {
		
		// setDownLoad runs on the UI thread, and the 300 ms sleep follows it on that same thread.
		handler.post( new Runnable() {
			
			public void run() {
				setDownLoad(strSubj, strDate, strYear, strSubjseq);
				try {
					Thread.sleep(300);
				} catch(Exception e) {}
			}
			
		});		
	}
	
	
	//개인학습(Main:컨텐츠 다운로드 처리 로직)
	public void goDownloadStart(final String strSubj, final String strDate, final String strYear, final String strSubjseq, final String strStatus ) {
		
		handler.post( new Runnable() {
			
			public void run() {
				// Set before setDownLoad so that the DownloadMgr intent carries this status under
				// "status".
				mszStatus = strStatus;
				setDownLoad(strSubj, strDate, strYear, strSubjseq);
				try {
					Thread.sleep(300);
				} catch(Exception e) {}
			}
			
		} );		
	}
	
		
	public void goMenu() {
		toggleRight();
	}
	
    public void loggoutSuccess() {
    	/**
    	 * 로그아웃 성공하면 다시 MainActivity로 이동. popup으로 뜬 경우
    	 * Finish() 를 해서 다시 MainActivity가 활성화 되면서 onResume 로 MainActivity를 새로고침함.
    	 */
    	if(!isMainActivity()){
    		// A copy of this activity that is not the main one finishes after 800 ms, which brings
    		// the earlier activity back to onResume.
    		webViewHandelr.postDelayed( new Runnable() {
    			@Override
    			public void run() {
    				finish();
    			}
    		}, 800 );
    	}else{
     		// The main activity stays open and rebuilds its adapter instead.
     		mAdapter.refreshAdapter();	
    	}
    }

	public void setDownLoad( final String strSubj, final String strDate, final String strYear, final String strSubjseq) {
		
		// strDate is a comma-separated lesson list and must be non-null. strYear and strSubjseq
		// must also be non-null, because their equals calls below would fail otherwise.
		final String[] arrLesson = strDate.split(",");
		dSubj = strSubj;	
		dGubun = "I";
		dYear = strYear;
		mszYear = strYear;
		dSubjseq = strSubjseq;
		mszSubjSeq = strSubjseq;
		sLesson = strDate;
				
		// The loop runs only when year, subject sequence and lessons are all non-empty. It leaves
		// dLesson at the last entry and sleeps 500 ms per entry: "3,4,5" leaves "5" after about
		// 1.5 s.
		if( !dYear.equals("") && !dSubjseq.equals("") && !sLesson.equals("") ) {
			for( int i = 0; i < arrLesson.length; i++ ) {
				dLesson = arrLesson[i];
				try {
					Thread.sleep(500);
				} catch(Exception e) {}
			}
		}

		ConnectivityManager cm = (ConnectivityManager) getSystemService( CONNECTIVITY_SERVICE );
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// With no active network a toast is shown and no download screen opens.
		if( networkInfo == null ) {
			Toast.makeText( getApplicationContext(), "네트워크에 연결되어 있지 않습니다.", Toast.LENGTH_LONG ).show();
			return;
		}
		String networkType = networkInfo.getTypeName() + " " + networkInfo.isConnected();
		// Only a connected network whose type name is "WIFI" starts the download straight away.
		// Any other type first asks for confirmation.
		if( networkInfo.getTypeName().equals("WIFI") && networkInfo.isConnected()) {
			// The flag records whether the download runs over mobile data: false here, true when
			// the user confirms in the dialog.
			b_mobileNetworkDownloadMgr = false;			
			
			Intent intent = new Intent(getApplicationContext(), DownloadMgr.class );
			intent.putExtra("code", dSubj);
			intent.putExtra("lesson", sLesson);
			intent.putExtra("status", mszStatus);
			startActivity( intent );
		} else {
			new AlertDialog.Builder(this)
			.setMessage("현재 네트워크 환경이  Wi-Fi 가 아닙니다.\n Wi-Fi 환경이 아닌 3G/LTE 상에 다운로드시 가입하신 요금제 따라 데이터 요금이 발생할 수 있습니다. \n 계속 진행 하시겠습니까 ?")
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog,
		                int which) {
	    			b_mobileNetworkDownloadMgr = true;			
	    			
	    			Intent intent = new Intent(getApplicationContext(), DownloadMgr.class );
	    			intent.putExtra("code", dSubj);
	    			intent.putExtra("lesson", sLesson);
	    			intent.putExtra("status", mszStatus);
	    			startActivity( intent );
		        }
		    })
		    .setNegativeButton("취소", new DialogInterface.OnClickListener() {
		        // Cancelling only closes the dialog, and no download starts.
		        public void onClick(DialogInterface dialog,
		                int which) {
		 
		        }
		    })
		    .show();
		}
	}
	
	/**
	 * Double.parseDouble also accepts decimals, exponents and surrounding spaces, so "1.5" and " 7
	 * " count as numeric. A null value throws NullPointerException, which is not caught here.
	 */
	public static boolean isNumeric( String strValue ) {
		try {
			Double.parseDouble( strValue );
			return true;
		} catch( NumberFormatException nfe ) {
			return false;
		}
	}
	
		
    /**
     * Reads the static d* fields when it runs, so setDownLoad must have filled them first. A reply
     * whose "result" is OK is only logged.
     */
    class JsonAsyncTask_DownloadLogStudyHome extends AsyncTask<Void, Void, JSONObject> {
    	
    	@Override
    	protected void onPreExecute() {
    	}
    	
    	@Override
    	protected JSONObject doInBackground(Void... arg0) {
    		// Only dLesson, the last lesson left by setDownLoad's loop, goes in "dates". The
    		// values are joined into the query as they are.
    		String szParam = "p_process=setDownload&subj="+dSubj+"&dates="+dLesson+"&year="+dYear+"&subjseq="+dSubjseq+"&gubun="+dGubun+"&os=A";
    		String szTmpWebPaperUrl = "http://" + LorralioApplication.host + "/imba/servlet/controller.mobile.studyhome.MobileStudyServlet?" + szParam;
    		return ((LorralioApplication)getApplication()).executeHttpClient( szTmpWebPaperUrl );
    	}
    	
    	@Override
    	protected void onPostExecute(JSONObject obj) {
    		try {
    			if ( null != obj && obj.getString("result").equals("OK")) {
    				Log.e( getLocalClassName(), "[callStudyHome : goDownloadStart]=====>>>>> " + dSubj + ":" + sLesson + ":" + dYear + ":" + dSubjseq );
    			}
        	} catch(Exception e) { }
    	}
    	
    	@Override
    	protected void onCancelled() {
    	}
    }
    
    // 로그아웃 처리
    class TaskLogoutTask extends AsyncTask<Void, Void, JSONObject> {
    	
    	@Override
    	protected void onPreExecute() {
    		// Arguments are context, no title, message, indeterminate and cancelable. Cancelling
    		// calls onCancelled, which dismisses the dialog.
    		mProgressDialog = ProgressDialog.show( mMainContext, null, "로그아웃중 입니다.", true, true );
    		super.onPreExecute();
    	}
    	
    	@Override
    	protected JSONObject doInBackground(Void... arg0) {
    		// Only a path is given here; the host is left to the application's executeHttpClient.
    		HttpGet httpGet = new HttpGet("/imba/servlet/controller.mobile.member.LoginServlet?p_process=logoutPoc");
    		return ((LorralioApplication)getApplication()).executeHttpClient( httpGet );
    	}
    	
    	@Override
    	protected void onCancelled() {
    		mProgressDialog.dismiss();
    		super.onCancelled();
    	}
    	
    	@Override
    	protected void onPostExecute(JSONObject obj) {
    		mProgressDialog.dismiss();
    		if( obj != null ) {
    			try {
    				// createInstance must come before CookieSyncManager.getInstance() on older
    				// platforms, or getInstance throws.
    				CookieSyncManager.createInstance( mMainContext );
    				CookieManager cookieManager = CookieManager.getInstance();
    				// Session cookies are removed only when the HTTP client holds cookies,
    				// followed by a 500 ms pause on the UI thread.
    				if( !getHttpClient().getCookieStore().getCookies().isEmpty() ) {
    					cookieManager.removeSessionCookie();
    					try {
    						Thread.sleep(500);
    					} catch(Exception e) {}
    				}
    				for( Cookie cookie : getHttpClient().getCookieStore().getCookies() ) {
    					// Each remaining client cookie is copied as "name=value; domain=d", using
    					// its domain as the URL key, so the web view and the HTTP client share one
    					// session.
    					CookieManager.getInstance().setCookie( cookie.getDomain(), cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain() );
    				}
    				CookieSyncManager.getInstance().sync();
    				
    				// commit() writes synchronously, so the cleared "_isLoggedIn" and "_autoLogin"
    				// flags are on disk before loggoutSuccess runs.
    				SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("account", 0).edit();
    				editor.putBoolean("_isLoggedIn", false);
    				editor.putBoolean("_autoLogin", false);
    				editor.commit();
    				
    				loggoutSuccess();
    			} catch(Exception e) {
    				e.printStackTrace();
    				Toast.makeText( mMainContext, "[Error -1] 로그아웃 실패하였습니다.", Toast.LENGTH_LONG ).show();
    			}
    		}
    	}
    }
    
	
	/**
	 * The new instance's onCreate reads "menuTag" and loads that menu page.
	 */
	public void goWebView(int tag) {
		Intent intent = new Intent(this, WebViewMainActivity.class);
		intent.putExtra("menuTag", tag);
		startActivity(intent);
	}
	
	/**
	 * Without "menuTag" the new instance reads -1 and loads this URL instead.
	 */
	public void goWebView(String url) {
		Intent intent = new Intent(this, WebViewMainActivity.class);
		intent.putExtra("linkUrl", url);
		startActivity(intent);
	}
	
	
	/**
	 * Static, so every instance sees the same value.
	 */
	public static boolean logoutState;
	
	@Override
	public void onClick(View v) {

	}
	
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// False means no options menu is shown.
		return false;
	}
	// 선택이미지 관련 처리
	public static String w_url,w_title,w_content,w_fileList,w_tabseq,w_seq,w_phoseq,w_level,w_upper,w_img_count,w_process ;
	public static String mszImageUploadUrl;
	public static String fileList,fileListImageFullPath,n_w_fileList,w_result;
	/**
	 * Created on the main thread. Each message calls setFileList with the static fileList as it is
	 * when the message is delivered, not when it was sent.
	 */
	final Handler mWebViewSetFileListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setFileList(fileList);			
		}
	}; 
	/**
	 * Reads the static w_result and n_w_fileList, which the upload task fills before sending the
	 * message.
	 */
	final Handler mWebViewAfterSaveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			afterSave(w_result,n_w_fileList);			
		}
	};
	
	
	public void webPageViewImageSetList(String fileListImageResultpath){
		int a = 0;		
		// With an empty input nothing is rebuilt, but the message is still sent, so the page
		// receives the previous fileList.
		if(!fileListImageResultpath.isEmpty() ) {
			String[] setListResult = fileListImageResultpath.split("@@");
			for(String listResut : setListResult ){
				File f = new File(listResut);
				// File.length() returns 0 for a missing file, and a zero size keeps that entry out
				// of fileList.
				long fileSize = f.length(); //파일 사이즈 확인
				String[] nameArray = listResut.split("/");
				String fileName = nameArray[nameArray.length-1]; // ResultPath 의 파일명
				Log.e( "WebPageVIew", "setListResult is  "+a+" :: "+listResut);
				String enFileName = "";
				try {
					// URL encoding turns spaces into "+", so "my pic.jpg" becomes "my+pic.jpg". If
					// encoding fails the name stays "".
					enFileName = URLEncoder.encode(fileName, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}//파일명 URLEncode 처리 

				// Case 1 starts a new list from the first file, case 2 appends middle files with a
				// separator, and case 3 appends the last file without one.
				if (fileSize > 0  && a == 0){
					Log.i( "WebPageVIew", "fileList case 1 "); //
					fileList = enFileName+"##"+fileSize+"@@";
				}else if(fileSize > 0 && a > 0 && a < setListResult.length &&  a+1 != setListResult.length ){
					fileList+= enFileName+"##"+fileSize+"@@";
					Log.i( "WebPageVIew", "fileList case 2"); //
				}else if(fileSize > 0 && a > 0 && a < setListResult.length &&  a+1 == setListResult.length ){
					fileList+= enFileName+"##"+fileSize;
					Log.i( "WebPageVIew", "fileList case 3"); //
				}
				Log.i( "WebPageVIew", "fileList is "+fileList);
				a++;
			}
		  // The raw path list is kept for the upload task, which reads the real files from it.
		  WebViewMainActivity.fileListImageFullPath = fileListImageResultpath;	
		}
		// Delivered after 500 ms on the main thread through mWebViewSetFileListHandler.
		mWebViewSetFileListHandler.sendEmptyMessageDelayed(0, 500);
	}
	public void setFileList(String fileList){
		CenterFragment centerFragment = (CenterFragment)mAdapter.getCenterFragment();
		if( centerFragment.mWebView != null ) {
			Log.e("webPageView ", "mWebView.loadUrl");
			// The list is placed inside single quotes in a javascript: URL. Nothing is sent when
			// the fragment has no web view.
			centerFragment.mWebView.loadUrl("javascript:setFileList('"+fileList+"')");			
		}	
	}
	public void uploadImage(){
		// The 12 values must stay in this order: doInBackground reads them by position, 0 to 11.
		new DoProgressImageMutiFileUpload(this)
		.execute( 
				mszImageUploadUrl,
				w_url,
				w_fileList,
				w_title, 
				w_content,
				w_tabseq, 
				w_seq, 
				w_phoseq, 
				w_level, 
				w_upper, 
				w_img_count,
				w_process  
		);
		
	}
	public void afterSave(String w_result,String n_w_fileList){
		CenterFragment centerFragment = (CenterFragment)mAdapter.getCenterFragment();
		if( centerFragment.mWebView != null ) {
			// Calls the page's afterSave with the result and the file list returned by the server,
			// each in single quotes.
			centerFragment.mWebView.loadUrl("javascript:afterSave('"+w_result+"' , '"+n_w_fileList+"')");			
		}			
	}
	/**
	 * Uploads one image with form fields as a multipart request. The Long result is the size of
	 * the uploaded file, and 0 means failure.
	 */
	public class DoProgressImageMutiFileUpload extends AsyncTask<String, Integer, Long> {
		Context context;
		
		/**
		 * Points at this task, and Instance() returns it.
		 */
		private DoProgressImageMutiFileUpload sInstance = this;
		
		/**
		 * Leaves context null. uploadImage uses the constructor that takes a context, which the
		 * progress dialog and toasts need.
		 */
		public DoProgressImageMutiFileUpload(){}

		public DoProgressImageMutiFileUpload(Context context){
			this.context = context;
		}

		public DoProgressImageMutiFileUpload Instance(){
			return sInstance;
		}

		protected ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog( context );
			progressDialog.setCancelable(true);
			progressDialog.setMessage("업로드 중 입니다.");
			progressDialog.show();
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			progressDialog.dismiss();
		}

		@Override
		protected Long doInBackground(String... strPathFile) {
			long totalSize = 0;
			String charset = "UTF-8";
			// Argument 0 is only logged. The request goes to the host plus argument 1, stored in
			// the static mszImageUploadUrl.
			String requestURL = strPathFile[0];  //urlImageUpload
			String url = strPathFile[1]; 
			String fileList = strPathFile[2];
			String p_title = strPathFile[3]; 
			String p_content = strPathFile[4];
			String p_tabseq = strPathFile[5]; 
			String p_seq = strPathFile[6]; 
			String p_phoseq = strPathFile[7]; 
			String p_level = strPathFile[8]; 
			String p_upper = strPathFile[9];
			String p_img_count = strPathFile[10]; 
			String p_process = strPathFile[11];
			
			MultipartUtility multipart;
			try {
				Log.e("WebPageView","0.szMszImageUploadUrl :"+requestURL);
				Log.e("WebPageView","1.url :"+url);
				Log.e("WebPageView","2.fileList :"+fileList);
				Log.e("WebPageView","3.p_title :"+p_title);
				Log.e("WebPageView","4.p_content :"+p_content);
				Log.e("WebPageView","5.p_tabseq :"+p_tabseq);
				Log.e("WebPageView","6.p_seq :"+p_seq);
				Log.e("WebPageView","7.p_phoseq :"+p_phoseq);
				Log.e("WebPageView","8.p_level :"+p_level);
				Log.e("WebPageView","9.p_upper :"+p_upper);
				Log.e("WebPageView","10.p_img_count :"+p_img_count);
				Log.e("WebPageView","11.p_process :"+p_process+":");
				Log.e("WebPageView","mszImageUploadUrl :"+mszImageUploadUrl);
				mszImageUploadUrl = "http://"+LorralioApplication.host+url;
				Log.e("WebPageView ", "mszImageUploadUrl is "+mszImageUploadUrl);
				multipart = new MultipartUtility(mszImageUploadUrl, charset);
				
				multipart.addFormField("url",url);
				// Sends the static fileList built by webPageViewImageSetList, not argument 2.
				multipart.addFormField("fileList",WebViewMainActivity.fileList);
				multipart.addFormField("p_title",p_title);
				multipart.addFormField("p_content",p_content);
				multipart.addFormField("p_tabseq",p_tabseq);
				multipart.addFormField("p_seq",p_seq);
				multipart.addFormField("p_phoseq",p_phoseq);
				multipart.addFormField("p_level",p_level);
				multipart.addFormField("p_upper",p_upper);
				multipart.addFormField("p_img_count",p_img_count);
				// Always sent as "uploadFile", whatever argument 11 holds.
				multipart.addFormField("p_process","uploadFile");
				// Only the first non-empty path is attached, and its length becomes the result. A
				// null fileListImageFullPath throws, which the catch turns into 0.
				String[] setListResult = WebViewMainActivity.fileListImageFullPath.split("@@");
				for(int i = 0; i < setListResult.length; i++){
					Log.e("WebPageVIew", "setListResult "+setListResult[i]);
					if(!setListResult[i].isEmpty()){
						File uploadFile = new File(setListResult[i]);
						totalSize = uploadFile.length();
						multipart.addFilePart("p_files", uploadFile);						
						break;
					}
				}

				List<String> response = multipart.finish();
				String a = "";
				// The last non-empty response line is parsed as JSON. For lines "", "{...}", "" it
				// is the middle one.
				for(int i = 0; i < response.size(); i++ ){
					if(!response.get(i).isEmpty()){
						a = response.get(i).toString();						
					}
				}
				JSONObject obj = new JSONObject(a); 
				// On "OK" the server's "filelist" and the result are stored before afterSave is
				// scheduled after 500 ms. Any other result gives 0.
				if(obj.getString("result").equals("OK")) {
					n_w_fileList = obj.getString("filelist");
					w_result = "OK";
					mWebViewAfterSaveHandler.sendEmptyMessageDelayed(0, 500);
				} else totalSize = 0;
			} catch (Exception e) {
				 totalSize = 0;
				 Log.e("WebPageView", "[DoProgressImageMutiFileUpload.Error] " + e.toString());
				 e.printStackTrace();
			}			
			return totalSize;
		}


		@Override
        protected void onProgressUpdate(Integer... values) {
		// Percentages above 100 are shown as 100.
		int lCurrent 	= values[0] <= 100 ? values[0] : 100;

		progressDialog.setMessage("업로드 중 입니다. ( "+lCurrent+"% )" );

        }

		@Override
		protected void onPostExecute(Long result) {
			// Any positive file size counts as success. The dialog is dismissed and cleared either
			// way.
			if ( result > 0 ) {
				Log.e("_TEST", "[HttpFileUpload]================= 성공");	
				Toast.makeText( context, "업로드가 완료되었습니다.", Toast.LENGTH_LONG).show();
			} else {
				Log.e("_TEST", "[HttpFileUpload]================= 실패");
				Toast.makeText( context, "업로드가 실패하였습니다.", Toast.LENGTH_LONG).show();
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			} 
		}
	}
	// 파일다운로드 관련 로직
	public static String mszFileDownloadProgressUrl;
	public static String mszFileDownloadOpen;
	public void fileDownloadProgress(String szFileUrl){
		// Must be set before the task is constructed, because the task copies this field into
		// szFileUrl when it is created.
		mszFileDownloadProgressUrl = szFileUrl;

		new DownloadFilefromInternet().execute();
	}
	
		class DownloadFilefromInternet extends AsyncTask<String, String, String> {
		

            public ProgressDialog dialog;            
    		/**
    		 * Copied once at construction, so later changes to the static field do not affect a
    		 * running download.
    		 */
    		String szFileUrl = mszFileDownloadProgressUrl;

    		public DownloadFilefromInternet() {
    		}

    		@Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialog(WebViewMainActivity.this);
                dialog.setMessage("Downloading...");
                dialog.setIndeterminate(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setProgress(0);
                dialog.setMax(100);
                dialog.show();
            }
    		@Override
    		protected String doInBackground(String... params) {
    			int count;
    			InputStream input = null;
    			OutputStream output = null;
    			try{
					// The file goes into an IMBA folder at the external storage root. mkdir
					// creates only that last folder, and failure ends the task with null.
					String szPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/IMBA/";

					File sddir = new File(szPath);
					if (!sddir.exists()) {
						if (!sddir.mkdir()) {
							// not exist
							Toast.makeText(getApplicationContext(), "파일을 저장할 폴더를 생성할 수 없습니다.\n"+szPath, Toast.LENGTH_LONG).show();
							return null;
						}
					}

    				// The file name is the last "/" segment of the URL.
    				String[] arrStr = szFileUrl.split("/");
    				String szRealStrEnc = arrStr[arrStr.length-1];
    				String szEncName = "";
    				String szRealName;
    				String szEncUrl = "";
    				
    		    	try{
    		    		// Re-decodes the name's bytes as UTF-8, then swaps "+" for "%20" only in
    		    		// the copy used for szEncUrl. Example: "a+b.pdf" gives "a%20b.pdf" there,
    		    		// while the saved name stays "a+b.pdf".
    		    		szEncName = new String(szRealStrEnc.getBytes(), "UTF-8");
    		    		szEncName = szEncName.replace("+", "%20");
    		    		szRealName = new String(szRealStrEnc.getBytes(), "UTF-8"); 
    		    	}catch(UnsupportedEncodingException e)	{
    		    		e.printStackTrace();
    		    		szRealName = "";
    		    	}
    				
    		    	// java.io.File collapses the doubled slash, so this names the same file the
    		    	// stream writes to below.
    		    	String szSavePath = szPath + "/" + szRealName;

					Log.e( "szSavePath", ">>>>>>>>>> " + szSavePath);
					// Stored for openFileApplication, which runs after the task ends.
					mszFileDownloadOpen = szSavePath;
					// Built only for the log. The request itself uses szFileUrl unchanged.
					szEncUrl = szFileUrl.replace(szRealStrEnc, "") + szEncName;
					Log.e( "szEncUrl", ">>>>>>>>>> " + szEncUrl);
    				URL url = new URL(szFileUrl);
    				URLConnection conection = url.openConnection();
    				conection.connect();
    				// getting file length
    				int lenghtOfFile = conection.getContentLength();
    				 
    		        // input stream to read file - with 10k buffer
    		        input = new BufferedInputStream(url.openStream(), 10240);
    		        // Output stream to write file
    		        output = new FileOutputStream(szPath + szRealStrEnc);
    		 
    		        byte data[] = new byte[1024];
    		 
    		        long total = 0;
    		 
    		        // Progress is bytes read times 100 divided by the reported length. With 2048
    		        // bytes expected, 1024 read gives 50.
    		        while ((count = input.read(data)) != -1) {
    		            total += count;
    		            // publishing the progress....
    		            // After this onProgressUpdate will be called
    		            publishProgress(""+(int)((total*100)/lenghtOfFile));
    		 
    		            // writing data to file
    		            output.write(data, 0, count);
    		        }
    		 
    		        // flushing output
    		        output.flush();
    		 
    		        // closing streams
    		        output.close();
    		        input.close();
    		        // The saved path signals success. Any exception leads to null after the
    		        // finally block closes both streams.
    		        return szSavePath;
    		        
    			} catch (Exception e) {
    				Log.e("Error: ", String.valueOf(e.getMessage()));
    			} finally {
    				try { if (output != null) output.close(); } catch (Exception e) {}
    				try { if (input != null) input.close(); } catch (Exception e) {}
    			}    			
    			return null;
    		}		
    		// 다운로드 진행률 표시
    		@Override
            protected void onProgressUpdate(String... progress) {
                   // setting progress percentage
                   dialog.setProgress(Integer.parseInt(progress[0]));
            }
            // 다운로드 끝난 후 파일 열기
            @Override
			protected void onPostExecute(String file_url) {
                // The file opens only when the download returned a path. Otherwise a failure toast
                // is shown.
                dialog.dismiss();
                if (file_url != null) {
                    openFileApplication();
                } else {
                    Toast.makeText(getApplicationContext(), "파일 다운로드에 실패하였습니다.", Toast.LENGTH_LONG).show();
                }
            }
    	}
		public void openFileApplication(){
	        // The text after the last dot, lowercased, is the extension; a path with no dot uses
	        // the whole lowercased path. "Report.PDF" gives "pdf" and the type lookup name
	        // "dumy.pdf".
	        String[] szMimeArr = mszFileDownloadOpen.toLowerCase().split("\\.");
	        String szMimeTar = szMimeArr[szMimeArr.length-1];
	        String szMimeType = FileUtils.getMimeType("dumy."+szMimeTar);
	        // szMimeTar holds no dot by then, so szContExt equals szMimeTar.
	        String szContExt = szMimeTar.substring(szMimeTar.lastIndexOf(".") + 1, szMimeTar.length());
			Toast.makeText(
					getApplicationContext(),
					mszFileDownloadOpen + " 로 저장되었습니다.",
					Toast.LENGTH_LONG).show();
			
			File fViewFile = new File(mszFileDownloadOpen);
			
			
			Uri uri = null;
			
				if (szMimeType != null) {
					
					Intent intent = new Intent();
					// From API 24 a file URI may not be passed to another app, so a FileProvider
					// content URI is used there.
					uri = Build.VERSION.SDK_INT >= 24 ?
								FileProvider.getUriForFile(this, "com.lorralio.imba.provider", fViewFile) : Uri.fromFile(fViewFile);
					
		            intent.setAction(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					// Read access on the URI also goes to this app's own package, in addition to
					// the intent flag for the receiving app.
					grantUriPermission("com.lorralio.imba", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
					
					intent.setDataAndType(uri, szMimeType);
					
					// pdf and zip get fixed types, the office and hwp extensions keep the
					// looked-up type, and any other extension is opened as text/plain even when
					// the lookup found a type, a jpg for example.
					if (szContExt.equals("pdf")) {
						intent.setDataAndType(uri, "application/pdf");
		
					} else if (szContExt.equals("doc") || szContExt.equals("docx")) {
						intent.setDataAndType(uri, szMimeType);
		
					} else if (szContExt.equals("xls") ||  szContExt.equals("xlsx"))	{
						intent.setDataAndType(uri, szMimeType);
		
					} else if (szContExt.equals("ppt") || szContExt.equals("pptx") ) {
						intent.setDataAndType(uri, szMimeType);
		
					} else if (szContExt.equals("hwp")) {
						intent.setDataAndType(uri, szMimeType);
		
					} else if (szContExt.equals("zip")) {
						intent.setDataAndType( uri, "application/zip");
					}else{
						intent.setDataAndType(uri, "text/plain");
					}
					// When no app can open the type, the exception is caught and a toast asks the
					// user to install an app or view the file on a PC.
					try{
						startActivity(intent);
					}catch( Exception e ){
						mszMsg = "파일을 지원하는 앱이 없습니다. 앱을 설치하거나 PC에서 확인하세요.";
						Toast.makeText( getApplicationContext(), mszMsg, Toast.LENGTH_LONG ).show();
					}	
				} else{
					
					// Runs when getMimeType returns null: no viewer is started and a toast reports
					// an unknown file type.
					Toast.makeText(
							getApplicationContext(),
							"파일 열기 실패\n파일 형식을 알 수 없습니다.",
							Toast.LENGTH_LONG).show();
				}				
		}

		@Override
		public void fileDownloadProcWeb( final String szRealName, final String szFileUrl ) {
			// The dialog is cancelable. The download runs on a new thread, and r runs afterwards
			// through mHandler with the thread's message in mszMsg.
			mProgressDialog = ProgressDialog.show( this, "", mszMsgLoading, true, true );

			final Runnable r = new Runnable() {
				public void run() {
					// A message starting with "[Error]" is shown and nothing opens. Any other
					// message is taken as success, and the file is opened from the IMBA folder
					// under its trimmed name.
					if( mszMsg.startsWith("[Error]")) {
						Toast.makeText( getApplicationContext(), mszMsg, Toast.LENGTH_LONG ).show();
					} else {
						String szRealPath = Environment.getExternalStorageDirectory().getAbsolutePath();
						String szRealSavePath = "/IMBA/";
						File fViewFile = new File("" + szRealPath + szRealSavePath + szRealName.trim());
						
				        // Same extension and type logic as openFileApplication, applied to
				        // szRealName instead of the stored path.
				        String[] szMimeArr = szRealName.toLowerCase().split("\\.");
				        String szMimeTar = szMimeArr[szMimeArr.length-1];
				        String szMimeType = FileUtils.getMimeType("dumy."+szMimeTar);
				        String szContExt = szMimeTar.substring( szMimeTar.lastIndexOf(".") + 1, szMimeTar.length() );
				        
				        Log.i( "fileDownloadProcWeb", "szMimeType: " + szMimeType + " szContExt: " + szContExt );
				        
						Uri uri = null;
						
						
						if( szMimeType != null ) {
							Intent intent = new Intent();
							uri = Build.VERSION.SDK_INT >= 24 ?
									FileProvider.getUriForFile(WebViewMainActivity.this, "com.lorralio.imba.provider", fViewFile) : Uri.fromFile(fViewFile);
									
							intent.setAction(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							grantUriPermission("com.lorralio.imba", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
							
							intent.setDataAndType(uri, szMimeType);
							// Same type choice as openFileApplication: fixed pdf and zip types,
							// the looked-up type for office and hwp, text/plain otherwise.
							if( szContExt.equals("pdf") ) {
								intent.setDataAndType(uri, "application/pdf");
							} else if( szContExt.equals("doc") ||
									szContExt.equals("docx") ) {
								intent.setDataAndType(uri, szMimeType);
							} else if( szContExt.equals("xls") ||
									szContExt.equals("xlsx") ) {
								intent.setDataAndType(uri, szMimeType);
							} else if( szContExt.equals("ppt") ||
									szContExt.equals("pptx") ) {
								intent.setDataAndType(uri, szMimeType);
							} else if( szContExt.equals("hwp") ) {
								intent.setDataAndType(uri, szMimeType);
							} else if( szContExt.equals("zip") ) {
								intent.setDataAndType( uri, "application/zip" );
							} else {
								intent.setDataAndType(uri, "text/plain" );
							}
							
							try {
								startActivity( intent );
								
							} catch( Exception e ) {
								mszMsg = "파일을 지원하는 앱이 없습니다. 앱을 설치하거나 PC에서 확인하세요.";
								Toast.makeText( getApplicationContext(), mszMsg, Toast.LENGTH_LONG ).show();
							}
						} else {
							Toast.makeText( getApplicationContext(), "파일 열기 실패\n파일 형식을 알 수 없습니다.", Toast.LENGTH_LONG ).show();
						}					
					}			
				}
			};
			Thread thd = new Thread( new Runnable() {
				public void run() {
					// Blocks this worker thread until the download helper returns its status
					// message.
					final String msg = FileUtils.fileDownloadWeb( szRealName, szFileUrl );
					// Dismissed from the worker thread; Dialog.dismiss posts itself to the
					// dialog's own thread when needed.
					mProgressDialog.dismiss();
					// mszMsg is set on mHandler's thread just before r reads it.
					mHandler.post( new Runnable() { public void run() { mszMsg = msg; r.run(); } } );
				}
			} );
			thd.start();
		}

		// 파일다운로드 저장경로: /Lorralio/download/szRealName
		public void fileDownloadProcWebServlet( final String szRealName, final String szFileUrl ) {
			mProgressDialog = ProgressDialog.show( this, "", mszMsgLoading, true, true );
			
			final Runnable r = new Runnable() {
				public void run() {
					// Same flow as fileDownloadProcWeb, except that it uses a different download
					// helper and opens the file from another folder.
					if( mszMsg.startsWith("[Error]")) {
						Toast.makeText( getApplicationContext(), mszMsg, Toast.LENGTH_LONG ).show();
					} else {
						String szRealPath = Environment.getExternalStorageDirectory().getAbsolutePath();
						String szRealSavePath = "/Lorralio/download/";
						File fViewFile = new File("" + szRealPath + szRealSavePath + szRealName.trim());
						
				        // Same extension and type logic as fileDownloadProcWeb.
				        String[] szMimeArr = szRealName.toLowerCase().split("\\.");
				        String szMimeTar = szMimeArr[szMimeArr.length-1];
				        String szMimeType = FileUtils.getMimeType("dumy."+szMimeTar);
				        String szContExt = szMimeTar.substring( szMimeTar.lastIndexOf(".") + 1, szMimeTar.length() );
				        
				        Log.e( "fileDownloadProcWeb", "[szMimeType]================== " + szMimeType );
				        Log.e( "fileDownloadProcWeb", "[szContExt]================== " + szContExt );
				        Log.e( "fileDownloadProcWeb", "[Uri.fromFile(fViewFile)]================== " + Uri.fromFile(fViewFile) );
				        
						Uri uri = null;
						if( szMimeType != null ) {
							Intent intent = new Intent();
							uri = Build.VERSION.SDK_INT >= 24 ?
									FileProvider.getUriForFile(WebViewMainActivity.this, "com.lorralio.imba.provider", fViewFile) : Uri.fromFile(fViewFile);
									
							intent.setAction(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							grantUriPermission("com.lorralio.imba", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.setDataAndType(uri, szMimeType);
							// Unlike the other two openers, there is no zip case, so a zip file is
							// opened as text/plain.
							if( szContExt.equals("pdf") ) {
								intent.setDataAndType(uri, "application/pdf");
							} else if( szContExt.equals("doc") ||
									szContExt.equals("docx") ) {
								intent.setDataAndType(uri, szMimeType);
							} else if( szContExt.equals("xls") ||
									szContExt.equals("xlsx") ) {
								intent.setDataAndType(uri, szMimeType);
							} else if( szContExt.equals("ppt") ||
									szContExt.equals("pptx") ) {
								intent.setDataAndType(uri, szMimeType);
							} else if( szContExt.equals("hwp") ) {
								intent.setDataAndType(uri, szMimeType);
							} else {
								intent.setDataAndType(uri, "text/plain" );
							}
							
							try {
								startActivity( intent );
							} catch( Exception e ) {
								mszMsg = "파일을 지원하는 앱이 없습니다. 앱을 설치하거나 PC에서 확인하세요.";
								Toast.makeText( getApplicationContext(), mszMsg, Toast.LENGTH_LONG ).show();
							}
						} else {
							Toast.makeText( getApplicationContext(), "파일 열기 실패\n파일 형식을 알 수 없습니다.", Toast.LENGTH_LONG ).show();
						}					
					}			
				}
			};
			Thread thd = new Thread( new Runnable() {
				public void run() {
					// The error-prefix check above applies to this helper's message as well.
					final String msg = FileUtils.fileDownloadWebPaperPro( szRealName, szFileUrl );
					mProgressDialog.dismiss();
					mHandler.post( new Runnable() { public void run() { mszMsg = msg; r.run(); } } );
				}
			} );
			thd.start();
		}
}
