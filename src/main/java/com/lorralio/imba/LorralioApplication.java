/*
 * Holds app-wide state: one shared HTTP client that turns responses into JSON, setup of the Ncg2
 * SDK wrapper, and a single-thread file download queue. Download entries live in mData and are
 * never removed from it, only cleared. mProcessDataIndex holds indices into mData, and its head is
 * the file being downloaded. DownloadThread works through that queue into a temp file and renames
 * it on success. The add and update methods change the same lists and flags (misThreadCancel,
 * misUpdatePostData, misUpdateDownloadData) to pause, cancel or skip the current file. Progress
 * goes to an IDownloadCallback, and StudyHome button changes are posted to the main thread.
 */
package com.lorralio.imba;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;

import com.lorralio.imba.common.MemoryStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LorralioApplication extends Application {

	/**
	 * The main request host; target_Lorralio is built from it when the application object is
	 * created, so changing it later does not redirect requests.
	 */
	public static String host = "m.academy.example";
	static String host_Cms = "cms.vendor.example";
	static String host_Sds = "mobi.partner.example";
	public static String foreignYn = "N";
	
	// Several AsyncTasks share the client at once (Android's own client only warned about that).
	DefaultHttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager());
	/**
	 * The request path is resolved against this host, which is why callers pass relative URLs.
	 */
	HttpHost target_Lorralio = new HttpHost(host);
	HttpHost target_Sds = new HttpHost(host_Sds);
	HttpHost target_Cms = new HttpHost(host_Cms);
	
	public DefaultHttpClient getClient() {
		return client;
	}
	
	public JSONObject executeHttpClient(String url) {
		return executeHttpClient(new HttpGet(url));
	}
	
	/**
	 * Sends to the main host when LorralioActivity.nChecked_App is 0, otherwise to the partner host.
	 * Returns the parsed body, or null when the request or parsing throws. A response with no body
	 * counts as one attempt, and after three such attempts the result is null.
	 */
	public JSONObject executeHttpClient(HttpRequest _httpReq) {
		String repsoneText = null;
		JSONObject json = null;
		int retry = 0;
		int MAX_RETRY = 3;

		while(retry < MAX_RETRY) {
			try {
				if (LorralioActivity.nChecked_App == 0) {
					// BasicResponseHandler throws for status codes of 300 and above, so any
					// non-success reply ends up in the ClientProtocolException branch and the
					// method returns null.
					repsoneText = client.execute(target_Lorralio, _httpReq, new BasicResponseHandler());
				} else {
					repsoneText = client.execute(target_Sds, _httpReq, new BasicResponseHandler());
				}
				if(repsoneText != null) {
					json = new JSONObject(repsoneText);
					break;
				}
				retry++;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}
		return json;
	}
	
	/**
	 * Kept for callers; the download code in this class does not use it.
	 */
	ProgressDialog progressDialog = null;
	
    Ncg2SdkWrapperListenerImpl mNcg2SdkListener;
    
	@Override
	public void onCreate() {
		Ncg2ExceptionlEventListenerImpl.getInstance().setApiKey("YOUR_API_KEY");
		Ncg2ExceptionlEventListenerImpl.getInstance().initialize(this);
		// The listener is created before initializeNcgAgent or setCurrentActivity may use it, so
		// both must be called only after onCreate.
		mNcg2SdkListener = new Ncg2SdkWrapperListenerImpl(this, Ncg2MediaPlayerActivity.class);
		super.onCreate();
		
    	// The download state is reset to idle with the finished flag set, which
    	// startDownloadThread needs before it will launch a thread.
    	misThreadRun = false;
        misThreadCancel = false;
        misThreadFinished = true;
        misUpdatePostData = false;
        misUpdateDownloadData = false;
        mCurrentFilename = "";
        mCallback = null;
        mData.clear();
	}
	
	/**
	 * Resets the same state as onCreate, including dropping the callback, and does not stop a
	 * thread that is already running.
	 */
	public void initDownloadThread() {
    	misThreadRun = false;
        misThreadCancel = false;
        misThreadFinished = true;
        misUpdatePostData = false;
        misUpdateDownloadData = false;
        mCurrentFilename = "";
        mCallback = null;
        mData.clear();
	}
	
	@Override
	public void onTerminate() {
		Ncg2SdkWrapper.getInstance().release();
    	misThreadRun = false;
        misThreadCancel = false;
        misThreadFinished = true;
        misUpdatePostData = false;
        misUpdateDownloadData = false;
        mCurrentFilename = "";
        mData.clear();
		super.onTerminate();
	}
    
    public void setCurrentActivity(Activity activity) {
    	mNcg2SdkListener.setCurrentActivity(activity);
    }
	
	private String _TAG = "LorralioApplication";	
    /**
     * Both the temp file and the finished files live in this folder under external storage.
     */
    String mszResDownFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.lorralio.imba/files";
    int nBufferSize = 512;
	int mCurrentTotalSize, mCurrentProgressBar;
	
    static int cSubjObjCode = 0;
    static String cSubjCode = "";
	
    // 파일 다운로드 정보 (DATA)
    final ArrayList<DownloadData> mData = new ArrayList<DownloadData>();
    /**
     * FIFO queue of indices into mData; index 0 is the file in progress, and removing from the
     * middle leaves the current download alone.
     */
    final ArrayList<Integer> mProcessDataIndex = new ArrayList<Integer>();
    
    // 파일 다운로드 리스너
    IDownloadCallback mCallback = null;
    
    int mTotalInsertCount = 0;
    
    // 다운로드 스레드 정보
    boolean misThreadRun = false;
    boolean misThreadCancel = false;
    /**
     * Set only when no thread is active; startDownloadThread waits on it and run sets it last.
     */
    boolean misThreadFinished = true;
    /**
     * Set when the head entry was removed from outside, so the thread drops its temp file and does
     * not pop the queue again.
     */
    boolean misUpdatePostData = false;
    /**
     * Raised while the queue is being edited so the thread pauses once for 100 ms before reading
     * the head.
     */
    boolean misUpdateDownloadData = false;
    String mCurrentFilename = "";
    
    // 다운로드 정보 (데이터)
    class DownloadData {
    	String filename = "";
    	String url = "";
		String prefix = "";
    	boolean isExist;
    	int totalsize;
    	int type;
    }
    
    // The study home's page buttons are WebView calls, so the thread posts them to the main thread.
    final Handler mMainHandler = new Handler(Looper.getMainLooper());
    
    // 다운로드 스레드
    class DownloadThread extends Thread {
    	@Override
    	public void run() {
			misThreadRun = true;
    		misThreadFinished = false;
    		
    		while (mProcessDataIndex.size() > 0) {
    			mCurrentFilename = "";
    			// This is a single 100 ms wait, not a loop, so an edit that takes longer is not
    			// waited out.
    			if(misUpdateDownloadData) {
    				// 저장되어있는 다운로드 정보를 업데이트 해야하는 경우 0.1초 기다리기
    				try {
    					Thread.sleep(100);
    				} catch (Exception e) {}
    			}
    			if(mProcessDataIndex.size() <= 0) break;
    			
    			DownloadData downloadData = mData.get(mProcessDataIndex.get(0));
        		// Entries already on disk are popped without a request.
        		if(downloadData.isExist) {
        			mProcessDataIndex.remove(0);
        			continue;
        		}
        		
    			try {
					
    				// The last character of the prefix is dropped and the rest split on "_", with
    				// element 1 taken as the lesson; for example "A_12_" gives "A_12", then
    				// ["A","12"], then "12". A prefix with fewer parts throws, and the catch drops
    				// that head.
    				String aszPrefixParts[] = downloadData.prefix.substring(0, downloadData.prefix.length()-1).split("_");
    				misThreadCancel = false;
    				misUpdatePostData = false;
    				mCurrentFilename = downloadData.filename;
	    			if(mCallback != null)
    					mCallback.startDownload(downloadData.filename); 
    				
	    			final String lesson = aszPrefixParts[1];
	    			mMainHandler.post(new Runnable() {
	    				public void run() { StudyHome.setDownloadingButton(lesson); }
	    			});
	    			
    				// 임시 파일 생성
    	    		File f = new File(mszResDownFolder + "/" + "temp_download");
    	    		// Each download starts from a fresh temp file, so only one file can be in
    	    		// progress at a time.
    	    		if(f.exists()) f.delete();
    	    		f.createNewFile();
    	    		
    	    		// 다운로드 파일 접근
    				URL url = new URL(downloadData.url);
    				
    				URLConnection conn = url.openConnection();
    				conn.connect(); 
    				mCurrentTotalSize = conn.getContentLength();
    				
    				Log.i("_TEST","[DownloadThread] ============= mCurrentTotalSize : "+ mCurrentTotalSize);
    				Log.i("_TEST","[DownloadThread] ============= data.filename : " + downloadData.filename);
    				Log.i("_TEST","[DownloadThread] ============= mCurrentTotalSize / nBufferSize : "+ mCurrentTotalSize / nBufferSize);
    				if(mCallback != null)
    					mCallback.updateFileTotalSize(downloadData.filename, mCurrentTotalSize);
    				
    				// A zero or unknown length skips the transfer and only logs it, but the finish
    				// callback still runs and the head is popped.
    				if(mCurrentTotalSize>0) {            
    					InputStream is = conn.getInputStream();
    					FileOutputStream os = new FileOutputStream(mszResDownFolder + "/" + "temp_download");
    					byte[] buffer = new byte[nBufferSize];
    					int nRead, nProgressSize = 0;
    					
    					while(true) {
							// Reading stops at end of stream, on cancel, or once the head has been
							// removed from outside.
							if(((nRead = is.read(buffer)) !=-1) && !misThreadCancel) {
    							nProgressSize += nRead;
    							os.write(buffer, 0, nRead); 
    							mCurrentProgressBar = nProgressSize;
    							
	    	    				if(misThreadCancel) break;
    							
    							if(mCallback != null)
        							mCallback.updateProgressbar(downloadData.filename, nProgressSize, mCurrentTotalSize);
    							if(misUpdatePostData) break;
    						} else {
    							break;
    						}
    					}
    					
    					os.flush();
    					os.close();
    					is.close();
    					
	    				// The target is replaced only after a full, uncancelled read; otherwise
	    				// the partial temp file stays and the entry remains not existing.
	    				if(!misThreadCancel && !misUpdatePostData) {
	    					File file = new File(mszResDownFolder + "/" + downloadData.filename);
	    					if(file.exists()) {
	    						file.delete();
	    					}
	    					
	        	    		File file_tmp = new File(mszResDownFolder + "/" + "temp_download");
	        	    		file_tmp.renameTo(file);
	        	    		
	        	    		downloadData.isExist = true;
	    				}
	    				// With under 500 million bytes free, the loop ends right here, so the
	    				// finish callback and the start-button post for this file are skipped and
	    				// the end of run clears the queue.
	    				if(MemoryStatus.getAvailableExternalMemorySize()/1000/1000<500) {
	    					break;
	    				}
    				} else {
    					Log.i("_TEST","[DownloadThread] ============= mCurrentTotalSize : "+ mCurrentTotalSize);
    					Log.i("_TEST","[DownloadThread] ============= 다운로드 파일을 찾을 수 없습니다.");
    				}
    				if(mCallback != null)
    					mCallback.finishedDownload(downloadData.filename, misThreadCancel);
    				
    				mMainHandler.post(new Runnable() {
    					public void run() { StudyHome.setStartButton(lesson); }
    				});
    				
        			// updateDownloadInfo has already popped this head, so the loop continues
        			// without removing another entry.
        			if(misUpdatePostData) {
        				continue;
        			}
        			misUpdatePostData = false;
        			mCurrentFilename = "";
        			
        			// stopDownloadThread sets misThreadFinished, which makes the thread leave here
        			// instead of popping the next entry.
        			if(!misThreadFinished) {
        				if( mProcessDataIndex.size()>0) mProcessDataIndex.remove(0);
        			} else {
        				break;
        			}
        		} catch (Exception e) { // 해당 개체가 없을 경우 오류 발생되지 않도록

        			// The failed head is dropped, so the thread goes on with the next file.
        			misThreadCancel =true;
        			// The head is popped only if it is still the entry that failed, so an entry
        			// removed meanwhile does not cost another file its place.
        			if(mProcessDataIndex.size()>0 && mData.get(mProcessDataIndex.get(0)) == downloadData) mProcessDataIndex.remove(0);
        		}
    		}
    		
    		misThreadRun = false;
    		// Any indices left after an early exit are dropped, so the next start begins with an
    		// empty queue.
    		mProcessDataIndex.clear();
    		misThreadCancel = false;
    		if(mCallback != null) {
    			mCallback.finishedDownloadThread();
    		}
    		// Set last so that startDownloadThread only launches a new thread once this one has
    		// fully wound down.
    		misThreadFinished = true;
    	}
    }    
    
    // 다운로드 스레드 인스턴스 반환
    synchronized public void startDownloadThread() {
       	// Setting misThreadRun here, under the lock, stops a second call from launching another
       	// thread before the new one starts.
       	if(!misThreadRun) {
       		misThreadCancel = false;
       		misThreadRun = true;
       	
	    	try {
	    		while(true) {
	    			if(!misThreadFinished) {
	    				Thread.sleep(100);
	    			} else {
	    				break;
	    			}
	    		}
	    		
	    		new DownloadThread().start();
	    	} catch (Exception e) {}
	    }
    }
    
    public void stopDownloadThread() {
    	// 다운로드 스레드 인스턴스 중지 / 삭제
    	try {
    		// Clearing the lists empties the queue the thread loops on, and misThreadCancel ends
    		// its current read.
    		mData.clear();
    		mProcessDataIndex.clear();
    		misThreadCancel = true;
    		misUpdatePostData = false;
    		misThreadFinished = true;
    		
    		new DownloadThread().join();
    	} catch (Exception e) {}
    }
    
    /**
     * While the entry is added, misUpdateDownloadData makes the thread pause briefly; the new
     * index is the last mData position.
     */
    public void addDownloadFileInfo(String szSessionTitle, String szPrefix, String szFileURL) {
    	// 다운로드 정보 저장
    	misUpdateDownloadData = true;
    	
    	// The key is szPrefix + szSessionTitle, and a name already present is ignored.
    	if(getDownloadData(szPrefix + szSessionTitle) == null) {
	    	DownloadData data = new DownloadData();
			data.filename = szPrefix + szSessionTitle; 			// 서버에서의 파일명
	    	data.prefix = szPrefix;								// 다운로드상 저장 명칭
	    	data.url = szFileURL;								// 다운로드 Path
	    	data.isExist = (new File(mszResDownFolder + "/" + szPrefix + szSessionTitle)).exists(); // 파일 여부 확인
	    	data.type = IDownloadCallback.TYPE_STANDBY; 										// 4: Queue에 있음
	    	
	    	// 다운로드 정보 (데이터) 추가
	    	mData.add(data);
	    	
	    	// 다운로드 대기 데이터 인덱스 저장
		    mProcessDataIndex.add(mData.size()-1);
    	}
    	misUpdateDownloadData = false;
    }
    
    public void registerCallback(IDownloadCallback cb) {
    	// 다운로드 리스너 등록
    	mCallback = cb;
    }
       
    public void unregisterCallback() {
    	// 다운로드 리스너 해제
    	mCallback = null;
    }
    
    public String getCurrentFilename() {
    	return mCurrentFilename;
    }

    /**
     * Linear search that returns the first entry with an equal filename, or null when none
     * matches.
     */
    public DownloadData getDownloadData(String filename) {
    	for(int i=0; i<mData.size(); i++) {
    		if(!mData.get(i).filename.equals(filename)) {
    			continue;
    		} else {
    			return mData.get(i);
    		}
    	}
    	return null;
    }
    
    /**
     * Same search as getDownloadData but returns the position, or -1; callers use it as an mData
     * index.
     */
    public int getDownloadDataIndex(String filename) {
    	for(int i=0; i<mData.size(); i++) {
    		if(!mData.get(i).filename.equals(filename)) {
    			continue;
    		} else {
    			return i;
    		}
    	}
    	return -1;
    }
    
    /**
     * Types 1 and 2 remove every entry whose filename starts with szPrefix. If the removed entry was
     * the current download, misUpdatePostData tells the thread to discard its temp file.
     */
    public void updateDownloadInfo(String szPrefix, int type) {
    	// Entries are renamed to "remove" rather than taken out of mData, so the indices stored in
    	// the queue stay valid.
    	misUpdateDownloadData = true;
    	switch(type) {
	    	/*
	    	 * 모듈별 삭제 시 하위 파일 일괄삭제용
	    	 */
	    	case 2:
	    	case 1:
	    		for(int i=0; i<mData.size(); i++) {
	    			if(mData.get(i).filename.startsWith(szPrefix)) {
	    				mData.get(i).type = IDownloadCallback.TYPE_DELETE;
	    				mData.get(i).isExist = false;
	    				mData.get(i).filename = "remove";
	    				
	    				//  큐에서 즉시 삭제
	    				for(int ii=0; ii<mProcessDataIndex.size(); ii++) {
	    					if(i == mProcessDataIndex.get(ii)) {
	    						mProcessDataIndex.remove(ii);  // 큐에 포함되어있는 경우 큐에서 삭제
	    	    				// Position 0 is the file being downloaded, so the thread is told
	    	    				// to cancel it and skip its own pop; for example, with queue
	    	    				// [2,3], removing entry 2 leaves [3] and sets both flags.
	    	    				if(ii == 0) {
	    	    	    			misUpdatePostData = true;      // 현재 다운로드 중인 녀석을 삭제 할 경우 데이터 업데이트하지 않도록
	    	    	    			misThreadCancel = true;
	    	    				}
	    	    				break;
	    					}
	    				}
	    			}
	    		}
	    		break;
	    	default:
	    		break;
    	}
    	
    	// The current filename is refreshed from the new head so UI readers see the next file.
    	if (mProcessDataIndex.size() > 0) {
    		mCurrentFilename = mData.get(mProcessDataIndex.get(0)).filename;
    	} else {
    		mCurrentFilename = "";
    	}
    	
    	misUpdateDownloadData = false;
    }
    
    public void setCurrentFilename() {
    	if (mProcessDataIndex.size() > 0) {
    		mCurrentFilename = mData.get(mProcessDataIndex.get(0)).filename;
    	} else {
    		mCurrentFilename = "";
    	}
    }

    /**
     * Each key is szPrefix plus the last URL path segment, e.g. "A_12_" and ".../v1.mp4" give
     * "A_12_v1.mp4". Type 3 re-queues entries and type 4 removes them. A name not in mData gives
     * index -1, get(-1) throws, and the catch ends processing.
     */
    public void updateDownloadInfo(JSONArray filename,String szPrefix, int type) {
    	try {
	    	String tmpfilename[] = new String[filename.length()] ;
	    	for (int i = 0; i < filename.length(); i += 1) {
				String url = filename.getString(i);
				String[] parse = new URL(url).toString().split( "/" );
	    		tmpfilename[i] = szPrefix + parse[parse.length-1];
	    	}
	    	
	    	misUpdateDownloadData = true;
	    	
	    	int itemp = 0;
	    	switch(type) {
		    	case 3: // 등록!@
		    		for(int i=0; i<tmpfilename.length; i++) {
		    			itemp = getDownloadDataIndex(tmpfilename[i]);
		    			mData.get(itemp).type = IDownloadCallback.TYPE_STANDBY;
		    			mProcessDataIndex.add(itemp);
					}
		    		break;
		    	case 4: // 삭제~~
		    		misUpdatePostData = false;
		    		// Cancel is raised for any type 4 call, even one that leaves the current
		    		// download in the queue.
		    		misThreadCancel = true;
		    		for(int i=0; i<tmpfilename.length; i++) {
		    			itemp = getDownloadDataIndex(tmpfilename[i]);
		    			mData.get(itemp).type = IDownloadCallback.TYPE_DELETE;
		    			for(int ii = 0 ; ii < mProcessDataIndex.size() ;ii++){
		    				if(itemp == mProcessDataIndex.get(ii)){
		    					mProcessDataIndex.remove(ii);
		    					if(ii == 0){
		    						misUpdatePostData = true;
		    					}
		    				}
		    			}
					}
					break;
		    	default:
		    		break;
	    	}
    	} catch (Exception e) {
    	}
    	
    	if (mProcessDataIndex.size() > 0) {
    		mCurrentFilename = mData.get(mProcessDataIndex.get(0)).filename;
    	} else {
    		mCurrentFilename = "";
    	}

    	misUpdateDownloadData = false;
    }


	 /**
	  * Returns 3 when every named file exists and 4 when every one is queued as standby; otherwise
	  * 3. Every name must be in mData, since a missing one yields null here. An empty array
	  * returns 3.
	  */
	 public int getDownloadType(String[] filename) {

	     int fincnt = 0;
	     int queuecnt = 0;
		 for(int i=0; i<filename.length; i++) {
			 DownloadData down = getDownloadData(filename[i]);
	    	    
	    	 // 파일이 존재하는가(이상)
	    	 if(down.isExist) {
	    		 fincnt++;
	    	 }

	    	 // 큐에 등록
	    	 if(down.type == IDownloadCallback.TYPE_STANDBY) {
	    		 queuecnt++;
	    	 }
	     }
		 
	     if (fincnt == filename.length) {
	    	 // 다 있을 경우(파일이 모두 존재)
	    	 return 3 ;
	     } else if(queuecnt == filename.length) {
	    	 // 다 있을 경우(파일이 모두 큐에)
	    	 return 4 ;
	     } else {
	    	 // 없음
	    	 return 3 ;
	     }
    }

    /**
     * The exceptional-event listener is attached to the agent before init, with the listener built
     * in onCreate.
     */
    void initializeNcgAgent() {
      	// NcgAgent 인스턴스의 오류 리스너 설정
		Ncg2SdkWrapper.getInstance().getNcgAgent().setExceptionalEventListener(Ncg2ExceptionlEventListenerImpl.getInstance());
		
     	// NcgSDK 초기화 명령어
 		Ncg2SdkWrapper.getInstance().init(this, mNcg2SdkListener);
 		}
    
	/**
	 * Only the WebView session cookies are removed; persistent cookies and the HTTP client's own
	 * cookies are left as they are.
	 */
	public static void clearSessionCookies() {
     	CookieManager cm = CookieManager.getInstance();
     	cm.removeSessionCookie();
    }
}
