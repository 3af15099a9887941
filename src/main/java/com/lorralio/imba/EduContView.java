/*
 * Starts playback of one lesson video through the Ncg DRM player. onCreate shows a loading dialog
 * and reads the intent extras: subject code, object and page numbers, and a JSON item. It then
 * resolves the main file from CDN mode, an absolute URL or mszVodURL plus a relative name. In CDN
 * mode the path, a downloaded copy if one exists, goes straight to the player. Otherwise
 * JsonAsyncTask_inkaDrmLicenseInfo first fetches license info from the server, and licenseStandby
 * then chooses a local or streamed path. Both routes fill the shared Global fields before
 * startPlayerActivityIfPossible. onResume acts on navigation and error flags that are set
 * elsewhere.
 */
package com.lorralio.imba;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class EduContView extends LorralioActivity{
	
	/**
	 * Dialog ids share one int space, so each value must stay distinct; the current nine values do
	 * not collide.
	 */
	public final static int DIALOG_EXIT = 9999;
	public final static int DIALOG_ALERTE = 9000;
	public final static int DIALOG_CONFIRM_DNP = 0x01;
	public final static int DIALOG_CONFIRM_DECREMENT_COUNT = 0x03;
	public final static int DIALOG_CONFIRM_RENEW_COUNT = 0x04;
	public final static int DIALOG_CONFIRM_RENEW_DAY = 0x05;
	public final static int DIALOG_LOADING = 0;
	public final static int DIALOG_CONFIRM_UPDATE_LICENSE = 0x06;
	public final static int DIALOG_DOWNLOAD = 0x02;		
	
	final String _TAG = "EduContView";
	
	final String mszContUriDir  = "docs";               // 컨텐츠 URL
	String mszMainFile = "";
	String mszSubFile = "";


	final String mszKeyObject = "manifest\\objects\\object";
	final String mszKeyPage   = "manifest\\objects\\object\\pages\\page";
	
	ImageButton btnPlay,btnViewModeSwap,btnWidjet;
	
	String mszSubjCode = "";
	/**
	 * The object and page numbers are replaced from the extras, and Bundle.getInt yields 0, not 1,
	 * when a key is absent.
	 */
	int mnObjNo        = 1;
	int mnPageNo       = 1;
	int mnVideoDur     = 0;
	
    Main     main;

    ProgressDialog mProgressDialog;
    
    VideoView 	mVideoView;

	/** 래퍼 전환 용 레이아웃 변수 추가 */
	FrameLayout top, bottom, arrow, indicator, indicatorClosed;
	LinearLayout rightMenu;
    
	Context mMainContext;
	
	protected Activity m_activity = null;
	protected int m_dialog_id = -1;
	protected String m_item_fileOrUrl = null;
	protected boolean m_bEnableLog = true;
	protected String m_alertMessage = null;
	
	/** 버퍼링 쓰레드*/
	boolean bThread = false;
	/**
	 * Marks whether mProgressDialog is showing; both buffering handlers stop rescheduling once it
	 * is false, and every dismiss site clears it.
	 */
	private boolean isProgress = false;	
	private MediaPlayer mMediaPlayer;
	private String inkaDrmInfo = "";
	/**
	 * Polls every 200 ms while bThread and isProgress hold, and closes the loading dialog once
	 * mVideoView reports it is playing; the loop stops when either flag or the dialog is gone.
	 */
	Handler mBufferingHandler = new Handler(){
		 @Override
		    public void handleMessage(Message msg) {
			 if(mProgressDialog != null)
			 if(mVideoView != null && bThread && isProgress){
				 
				
				 	if(mVideoView.isPlaying()){
				 		if(mProgressDialog != null){
				 			mProgressDialog.dismiss();
				 			isProgress = false;
				 		}
				 	}
				 	mBufferingHandler.sendEmptyMessageDelayed(0, 200);
			 }
		 }
	};
	/**
	 * The first message, sent 200 ms after onCreate, dismisses the dialog and clears isProgress.
	 * It posts itself once more, and that message finds isProgress false and ends the loop.
	 */
	Handler mDrmBufferingHandler = new Handler(){
		 @Override
		    public void handleMessage(Message msg) {
			 if(mProgressDialog != null)
					 if(isProgress){
								if (mProgressDialog != null || isProgress == true) {
										Log.i(_TAG, "==================[Dismiss] ");
							 			mProgressDialog.dismiss();
							 			isProgress = false;
							 					 	}				 		
						 	mDrmBufferingHandler.sendEmptyMessageDelayed(0,200);
					 }
		 }
	};

    /////////////////////////////////////////
    // WakeLock 전원 유지 처리
    /////////////////////////////////////////
    PowerManager.WakeLock wakeLock = null;
    PowerManager powerManager = null;
	boolean close_bool = true; // 드래그 완료후 동영상의 시작을 결정하기 위한 변수
	boolean bChanged_Seekbar = false;
	Uri uri;
	
	public EduContView() {
		
	}

	private Ncg2SdkWrapper mNcgSdkWrapper;	
	
	/**
	 * Raw JSON text of the lesson item; it is parsed here and in the async task, and passed on
	 * unchanged as Global.mItem.
	 */
	private String szItem = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		mMainContext = this;
		m_activity = this;
		b_eduContView = true;
		if(mProgressDialog == null){
			// The loading dialog is cancelable and is shown before the extras are read;
			// mDrmBufferingHandler closes it, and the license lookup shows its own.
			mProgressDialog = ProgressDialog.show(EduContView.this,null, mszMsgLoading, true, true);
			isProgress = true;
		}
		// Starts the dismiss loop before the extras are read, so the dialog closes even if
		// getExtraParameter finishes the screen early.
		mDrmBufferingHandler.sendEmptyMessageDelayed(0,200);
		
		getExtraParameter();
	}

	/**
	 * With no extras, the screen is finished and nothing else is read or started.
	 */
	private void getExtraParameter() {
		b_download = false;
		
        Bundle extras = getIntent().getExtras();
        if(extras == null) {
        	szItem = "";
        } else {
        	szItem = extras.getString("jsonItem");
        }
        
        // szItem is set a second time here with the same key, so the earlier assignment only
        // matters in the empty-extras case, which finishes right away.
        if(extras != null) {
        	mszSubjCode = extras.getString("subjCode");
        	mnObjNo = extras.getInt("objectNo");
        	mnPageNo = extras.getInt("pageNo");
        	szItem = extras.getString("jsonItem");
        } else {
        	Toast.makeText(this, "과정정보가 없습니다.", Toast.LENGTH_LONG).show();
        	finish();
        	return;
        }
        
        try{
        	// A JSONException leaves mszMainFile at its prior value, and the CDN or license step
        	// below still runs with it.
        	JSONObject jObj = new JSONObject(szItem);
        	String szMainFileValue = jObj.getString("mainFile");
        	// CDN mode ignores mainFile and uses the shared CDN URL. Otherwise a value holding a
        	// scheme is kept as is, and a relative one such as "m/x.mp4" becomes mszVodURL +
        	// "m/x.mp4".
        	if(LorralioActivity.isCdn_Type) {
        		mszMainFile = mszCdn_Movie_Url;
        	} else if(szMainFileValue.contains("http://") || szMainFileValue.contains("https://")) {
        		mszMainFile = szMainFileValue;
        	} else {
         		 mszMainFile = mszVodURL+szMainFileValue;
        	}
        	        	
         }
        catch (JSONException e) {
       	 	e.printStackTrace();
         }
        
        if(isCdn_Type) {
        	// Takes the last path segment as the download name, for example "x.mp4" with subject S
        	// and lesson 3 gives "S_3_x.mp4" in the download folder.
        	String[] tmpArry = mszMainFile.split("/");
        	String szLocalFileName = tmpArry[tmpArry.length - 1];
        	Log.i(_TAG,"szLocalFileName " + LorralioActivity.mszSubject +":" +LorralioActivity.mszLesson + ":" + szLocalFileName);
        	String szMainFileName = LorralioActivity.mszSubject + "_" +LorralioActivity.mszLesson + "_" + szLocalFileName;
        	
    		String szDrmFilePath = ((LorralioApplication) getApplication()).mszResDownFolder + "/" + szMainFileName;
    		File drmFile = new File(szDrmFilePath);
    		// Without a downloaded copy the player is given the remote CDN path instead.
    		if(!drmFile.exists()) {
    			szDrmFilePath = mszMainFile;
    		}
            // startPlayerActivityIfPossible reads mNcgFilePath from Global, so the fields must be
            // filled before the call. Exceptions here are reported and the screen then closes.
            try {
                	mGlobal.mNcgFilePath = szDrmFilePath;
                	mGlobal.mSubjCode = mszSubjCode;
                    mGlobal.mObjectNo = mnObjNo;
                    mGlobal.mPageNo = mnPageNo;
                    mGlobal.mItem = szItem;
                	startPlayerActivityIfPossible();
            }catch(Exception e) {
            	new AlertDialog.Builder(EduContView.this).setTitle("알림").setMessage("동영상재생 중 오류가 발생하였습니다. 다시 시도해주세요.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
            		@Override
            		public void onClick(DialogInterface dialog, int which) {
            			finish();
            		}
            	}).show();
            }
        } else {
        	// The non-CDN route asks the server for license info first, and playback starts only
        	// from licenseStandby after a non-empty answer.
        	new JsonAsyncTask_inkaDrmLicenseInfo().execute();
        }
	}
	
    @Override
    public void onDestroy() {
    	// Clears b_eduContView set in onCreate, then drops pending handler messages so no poll
    	// touches the dialog after the activity is gone.
    	Log.e("EduContView", "EduContview OnDestroy And b_eduContView " + b_eduContView);
    					b_eduContView = false;
    					
    	if(mDrmBufferingHandler != null)
	 		mDrmBufferingHandler.removeCallbacksAndMessages(null);
    	
    	if(mBufferingHandler != null)
     		mBufferingHandler.removeCallbacksAndMessages(null);
    			
    			if(mProgressDialog != null){
			 		mProgressDialog.dismiss();
			 		isProgress = false;
			 	} 

	 	
        super.onDestroy();
    }

    @Override
    public void onResume() {
    	Log.i(getLocalClassName(), "onResume ");
        super.onResume();
        
        if(mProgressDialog != null) {
    			if(mDrmBufferingHandler != null)
    		 		mDrmBufferingHandler.removeCallbacks(null);
        }
        
        // These flags are set by other screens before returning here. Each branch clears its flag
        // before acting; several can run in one resume, and most end with finish().
        if (b_onRightClick)
		{
			Log.i("EduContView", "EduContview OnResume b_onRightClick !");
			b_onRightClick = false;
			// Hands the current object and page to onRightClickDrm before this screen closes; the
			// left branch does the same with onLeftClickDrm.
			onRightClickDrm(mnObjNo, mnPageNo);
			finish();
		}
		if (b_onLeftClick)
		{
			Log.i("EduContView", "EduContview OnResume b_onLeftClick !");
			b_onLeftClick = false;
			onLeftClickDrm(mnObjNo, mnPageNo);
			finish();
		}
		if (bOnHome_click)
		{
			
			Log.i("EduContView", "EduContview OnResume bOneHomeInka !");
			bOnHome_click = false;
			b_onHomeInka = false;
			if(mProgressDialog != null)
			{
				Log.i("EduContView", "==================[Dismiss] ");
				mProgressDialog.dismiss();
				isProgress = false;
			}				
			// CLEAR_TOP with SINGLE_TOP returns to an existing WebViewMainActivity instance
			// instead of stacking a new one.
			startActivity(new Intent(this, WebViewMainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));		
		}
		if(b_inkaCrash)
		{
			Log.i("EduContView", "EduContview OnResume b_inkaCrash ! ");
			if(mProgressDialog != null)
			{
				Log.i("EduContView", "==================[Dismiss] ");
				mProgressDialog.dismiss();
				isProgress = false;
			}
			b_inkaCrash = false;
			finish();
		}
		
		if(b_Last_Study){
			
			if(mProgressDialog != null)
			{
				Log.i("EduContView", "==================[Dismiss] b_Last_Study ");
				mProgressDialog.dismiss();
				isProgress = false;
			}
			b_Last_Study = false;
			finish();
		}
		
		if(b_Frist_Study){
			
			if(mProgressDialog != null)
			{
				Log.i("EduContView", "==================[Dismiss] b_Frist_Study");
				mProgressDialog.dismiss();
				isProgress = false;
			}
			
			b_Frist_Study = false;
			finish();
		}
        
        // Runs on every resume, including the first one right after onCreate, so on the CDN route
        // the Global fields were already written and handed to the player before this call.
        mGlobal.mIsActivityPaused = false;
        mGlobal.reset();
        ((LorralioApplication) EduContView.this.getApplicationContext()).setCurrentActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Initializes the Ncg agent through the application when it is not yet initialized, then asks
     * the application listener to open the player with mGlobal.mNcgFilePath. Callers must
     * therefore write that field first.
     */
    void startPlayerActivityIfPossible() {
        if (Ncg2SdkWrapper.getInstance().getNcgAgent().isInitialized()) {
        } else {
            ((LorralioApplication) EduContView.this.getApplication()).initializeNcgAgent();
        }
        ((LorralioApplication) EduContView.this.getApplicationContext()).mNcg2SdkListener
                .startPlayerActivity(mGlobal.mNcgFilePath);
    }
	
    @Override
    public void onClick(View v) {
    	
    }

    /**
     * The Global singleton is taken at construction, before onCreate, so it is usable throughout
     * the lifecycle.
     */
    private Global mGlobal = Global.getInstance();
    
	/**
	 * Runs one HTTP request off the main thread for the license info, then continues on the main
	 * thread in onPostExecute, or only closes its dialog if cancelled.
	 */
	class JsonAsyncTask_inkaDrmLicenseInfo extends AsyncTask<Void, Void, org.json.JSONObject>{
    	
		ProgressDialog progressDialog = null;
	    @Override
		protected void onPreExecute() {
	        // m_bPageLoding stays true until onPostExecute or onCancelled clears it.
	        progressDialog = ProgressDialog.show(EduContView.this, null, mszMsgLoading);
	        progressDialog.setCancelable(true);
	        m_bPageLoding = true;
	        
	    }
	    @Override
			protected org.json.JSONObject doInBackground(Void... params) {
		    	
				String szMainFileValue = mszMainFile;
				
				String[] tmpArry = mszMainFile.split("/");
				String szLocalFileName = tmpArry[tmpArry.length - 1];
				
				String szMainFileName = mszSubject + "_" +mszLesson + "_" + szLocalFileName;
				try {
				
					JSONObject jObj = new JSONObject(szItem);
					// The file_nm sent is the raw mainFile unless it starts with the fixed mobile
					// VOD prefix; in that case it is the last segment, so ".../x.mp4" under that
					// prefix sends "x.mp4". If parsing fails, the full mszMainFile is sent.
					if(!jObj.getString("mainFile").contains("http://media-host.example/vod/mobile/")) {
						szLocalFileName = jObj.getString("mainFile");
						
						Log.i(_TAG, "mszMainFile is " +mszMainFile);
						Log.i(_TAG, "szMainFileValue is " + szLocalFileName);
				        }
					szMainFileValue = szLocalFileName;
			        }
		        catch (Exception e) {
		       	 	
		         }
				
				
	    	StringBuilder strBuilder;
	        // The query values are appended as they are, with no URL encoding.
	        strBuilder = new StringBuilder("http://"+ LorralioApplication.host + "/imba/servlet/controller.mobile.studyhome/MobileStudyServlet?p_process=drmInfo&subj="+mszSubjCode+"&file_nm="+szMainFileValue);

	        Log.i(_TAG, "/main/mInkaDrmInfo.crd is " + strBuilder.toString());
	        return ((LorralioApplication) getApplication()).executeHttpClient(strBuilder.toString());
	    }
	    @Override
		protected void onCancelled() {
			super.onCancelled();
	        if(progressDialog != null){
	        	progressDialog.dismiss();
	        }
	        m_bPageLoding = false;
	    }

	    @Override
			protected void onPostExecute(org.json.JSONObject  result) {
	    	
	        if(progressDialog != null){
	        	progressDialog.dismiss();
	        }
			
	        m_bPageLoding = false;
	        
	        Log.i(_TAG, "onPostExecute is " + result);
	        // A null result, for example from a failed request, only closes the dialog and leaves
	        // the screen open.
	        if(result != null){
				try 
				{
				    // Only "OK" and "ERROR" are acted on; any other result value leaves the screen
				    // open with no message.
				    if(result.getString("result").equals("OK")) 
				    {
				    	JSONObject channel = result.getJSONObject("channel");	 
				    	inkaDrmInfo = channel.getString("inkaDrmLicenseInfo").toString();
				        	 
				        // An empty license string is treated as a playback error. The user returns
				        // to IMbaNewMain when bMainStudy is set, otherwise to StudyHome.
				        if(!inkaDrmInfo.equals("")) 
				        {
				        	licenseStandby();
				        }
				        else
				        {
				        	Log.i("EduContView ", "EduContView inkaDrmInfo " + inkaDrmInfo);
				        	new AlertDialog.Builder(EduContView.this).setTitle("알림").setMessage("동영상재생 중 오류가 발생하였습니다. 다시 시도해주세요.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
    	    					
    	    					@Override
    	    					public void onClick(DialogInterface dialog, int which) {
    	    						if(bMainStudy)
    	    						{
    	    							finish();
    	    							bMainStudy = false;
    	    							startActivity(new Intent(EduContView.this, IMbaNewMain.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    	    							return;
    	    						}
    	    						finish();
    	    						startActivity(new Intent(EduContView.this, StudyHome.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    	    						
    	    					}
    	    				}).show();
				        }
				    } 
					
				    else if(result.getString("result").equals("ERROR"))
				    {
				    	Log.i("EduContView ", "result Error ");
	    				finish();
				    }
				    
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
			    }
			}
			
		}
		/**
		 * Builds the same subject_lesson_name download path as the CDN route and chooses between
		 * that local copy and a streamed path based on mszMovieType.
		 */
		private void licenseStandby() {
			String szMainFileValue = mszMainFile;
			String[] tmpArry = szMainFileValue.split("/");
			String szLocalFileName = tmpArry[tmpArry.length - 1];
			
			String szMainFileName = mszSubject + "_" +mszLesson + "_" + szLocalFileName;
			String szDrmFilePath = ((LorralioApplication) getApplication()).mszResDownFolder + "/" + szMainFileName;
			
			// In download mode a missing local copy always ends in the download-required dialog,
			// because drmFile still points at the local path even after szDrmFilePath is switched
			// to a remote one.
			if(mszMovieType.equals("download")) {
				
				File drmFile = new File(szDrmFilePath);
				
				if(drmFile.exists()) {
					// b_download tells other screens that a local file is being played; it is
					// cleared in getExtraParameter and in the dialog below.
					b_download = true;
				} else {
					if (mszMainFile.contains("http://media-host.example/vod/mobile/")) {
						szDrmFilePath = mszVodURL + szLocalFileName;
					} else {
						szDrmFilePath = mszMainFile;
					}
				}
				
				if(!drmFile.exists()) {
					Log.e(_TAG, "EduContview File Exist Check");
					
					new AlertDialog.Builder(EduContView.this).setMessage(mszLesson + "차시 다운로드를 진행하신 후 다시 시도하여 주시기 바랍니다.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							b_download = false;
							finish();
							Intent intent = new Intent(EduContView.this, WebViewMainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						}
					}).show();
				} else {
					try {
						Log.e(getLocalClassName(), "play If Valid License ");
			        	mGlobal.mNcgFilePath = szDrmFilePath;
			        	mGlobal.mSubjCode = mszSubjCode;
			            mGlobal.mObjectNo = mnObjNo;
			            mGlobal.mPageNo = mnPageNo;
			            mGlobal.mItem = szItem;
			        	startPlayerActivityIfPossible();
			            
					} catch(Exception e) {
						// In download mode a failure to start the player is reported as a lost
						// wireless connection.
						new AlertDialog.Builder(EduContView.this).setTitle("알림").setMessage("무선 네트워크 연결이 끊어졌습니다. 무선 네트워크 연결 후 다시 시도해 주시기 바랍니다.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
					}
				}
			} else {
				
				// When streaming, a mainFile under the fixed mobile VOD prefix is rebuilt as
				// mszVodURL plus its last segment, for example "x.mp4". Any other value is
				// streamed from mszMainFile unchanged.
				if (mszMainFile.contains("http://media-host.example/vod/mobile/")) {
					szDrmFilePath = mszVodURL + szLocalFileName;
				} else {
					szDrmFilePath = mszMainFile;
				}
				
				try {
		        	mGlobal.mNcgFilePath = szDrmFilePath;
		        	mGlobal.mSubjCode = mszSubjCode;
		            mGlobal.mObjectNo = mnObjNo;
		            mGlobal.mPageNo = mnPageNo;
		            mGlobal.mItem = szItem;
		        	startPlayerActivityIfPossible();
		            
				} catch(Exception e) {
					new AlertDialog.Builder(EduContView.this).setTitle("알림").setMessage("동영상재생 중 오류가 발생하였습니다. 다시 시도해주세요.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
				}
			}
		}
	}
	

}
