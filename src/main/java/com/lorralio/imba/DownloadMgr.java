/*
 * Shows the download manager screen. It fetches a JSON list of subjects and lessons from the
 * server, keeps only those with downloadable files or local copies, and flattens them into
 * itemList as header ("T"), lesson ("O") and footer ("F") entries drawn by an ArrayAdapter. The
 * application object runs the download thread and reports through mCallback, which posts messages
 * to mDownloadHandler so that row views held in mDownloadParent are updated by list index.
 * Deleting, cancelling and finishing files change local storage, report to the server through
 * JsonAsyncTask_DownloadLog via the static d* fields, and usually rebuild the list.
 */
package com.lorralio.imba;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorralio.imba.common.FileUtils;
import com.lorralio.imba.common.GetXmlParserMap;
import com.lorralio.imba.common.MemoryStatus;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("WrongViewCast")
public class DownloadMgr extends LorralioActivity
{
	String _TAG = "_TEST : DownloadMgr";
	
	public static final int DOWNLOAD_MGR = 2;

	LinearLayout llDownloadFormRoot;
	LinearLayout llDownloadFormTab;
	
	LinearLayout.LayoutParams mParamsDownloadFormTab;
	
	TextView usedsize;
	TextView lecturesize;
	TextView downloadtotalsize;
	ProgressBar topProgressBar;
	
	ListView listView ;
	String openSubj;
	
	HttpClient client;
	JSONObject jsonObj;
	Thread currentThread;
	
	/**
	 * Tab labels and their underline views. The selected tab shows its underline and dark text,
	 * while the other hides its underline and greys its text.
	 */
	TextView tvCurrent, tvComplete;
	View vCurrentBottom, vCompleteBottom;
	static ArrayList<Thread> threadList = new ArrayList<Thread>();
	/**
	 * Flattened rows for the adapter: a header, that subject's lesson entries, then a footer, for
	 * each subject. Positions in this list are the groupIndex values used by mDownloadData and
	 * mDownloadParent, so removing an entry shifts every later row until doListPrint rebuilds
	 * them.
	 */
	final ArrayList<JSONObject> itemList = new ArrayList() ;
	
	/**
	 * Request parameters from the launching intent: the subject code, the lesson list (comma
	 * separated, see isMainLessonData) and the tab status ING or COMPLETE. All three go into the
	 * list request URL.
	 */
	Context mMainContext;
	String mMainCode;
	String mMainLesson;
	String mMainTab;
	
	/**
	 * Set to true by start, progress and finish messages and to false by MSG_DOWNLOAD_TERMINATED.
	 * Header toggles and delete buttons refuse to act with a toast while it is true.
	 */
	private boolean bThread = false;
	
	/**
	 * Parameters for the next download log request. They are static and shared, so each writer
	 * sets all of them right before starting JsonAsyncTask_DownloadLog, whose onPreExecute copies
	 * them into its URL. dDelete marks a whole-subject delete whose log is sent after the list
	 * reloads.
	 */
	public static boolean dDelete = false;
	public static String dSubj;
	public static String dLesson;
	public static String dGubun;
	public static String dYear;
	public static String dSubjseq;
	
	
	/**
	 * Clicks are wired per view with listeners, so this handler does nothing.
	 */
	@Override
	public void onClick(View v) {
	}

	
	/**
	 * Back goes through the same path as the close button, so an active download gets the
	 * confirmation and partial-file cleanup instead of a plain exit.
	 */
	public void onBackPressed(){
		btnCloseClick(null);
	}
	
	@Override
	protected void onCreate(Bundle saveInstanceState)
	{
		super.onCreate(saveInstanceState);
		mMainContext = this;
		setContentView(R.layout.downloadmgr_new);

		vCurrentBottom = (View) findViewById(R.id.vCurrentBottom);
		vCompleteBottom = (View) findViewById(R.id.vCompleteBottom);
		tvCurrent = (TextView) findViewById(R.id.tvCurrent);
		tvComplete = (TextView) findViewById(R.id.tvComplete);

		Intent intent = getIntent();
		if (intent != null)
		{
			mMainCode = intent.getStringExtra("code");
			mMainLesson = intent.getStringExtra("lesson");
			mMainTab = intent.getStringExtra("status");
			
			// A missing status defaults to the in-progress tab, which the layout already shows as
			// selected; only COMPLETE switches the tab visuals here.
			if(mMainTab == null)  mMainTab = "ING";
			
			if(mMainTab.equals("COMPLETE")){
				vCurrentBottom.setVisibility(View.GONE);
				tvCurrent.setTextColor(Color.parseColor("#999999"));
				vCompleteBottom.setVisibility(View.VISIBLE);
				tvComplete.setTextColor(Color.parseColor("#333333"));
			}
		}
		
		FileUtils.makeResDownFolder();

		llDownloadFormRoot = (LinearLayout) findViewById(R.id.llDownloadFormRoot);

		usedsize = (TextView) findViewById(R.id.usedsize);
		lecturesize = (TextView) findViewById(R.id.lecturesize);
		downloadtotalsize = (TextView) findViewById(R.id.downloadtotalsize);

		topProgressBar = (ProgressBar) findViewById(R.id.seekBar);
		topProgressBar.setProgress(0);
		// Consuming every touch makes the storage bar display-only; checkTotalSize sets its
		// values.
		topProgressBar.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});

		listView = (ListView)findViewById(android.R.id.list);
		
		// Switching tabs sets mMainTab, which goes into the request URL, then empties itemList and
		// reloads it from the server. On Honeycomb and later the task runs on the thread pool
		// executor rather than the serial default.
		tvCurrent.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				btnCurrentTabClick(v);
				mMainTab = "ING";
				itemList.clear(); //전체 지우고 다시 Set해서 보여준다. 
				JsonAsyncTask_ObjectList jsonAsyncTask_ObjectList = new JsonAsyncTask_ObjectList();
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					jsonAsyncTask_ObjectList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					jsonAsyncTask_ObjectList.execute();
			}
		});
		tvComplete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				btnCompletedTabClick(v);
				mMainTab = "COMPLETE";
				itemList.clear(); //전체 지우고 다시 Set해서 보여준다. 
				JsonAsyncTask_ObjectList jsonAsyncTask_ObjectList = new JsonAsyncTask_ObjectList();
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					jsonAsyncTask_ObjectList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					jsonAsyncTask_ObjectList.execute();
			}
		});

		checkTotalSize(); //전체  저장용량 표시

		// With nChecked_App at 0 the list is requested directly. Otherwise the page is loaded into
		// StudyHome's web view and the list task starts later, and onDownLoadMgr_Json then reads
		// StudyHome.json_Result_DownloadMgr instead of the task's own response.
		if(nChecked_App == 0){
			
			JsonAsyncTask_ObjectList jsonAsyncTask_ObjectList = new JsonAsyncTask_ObjectList();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				jsonAsyncTask_ObjectList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				jsonAsyncTask_ObjectList.execute();
		}else{
			LorralioApplication mThis = (LorralioApplication) getApplication();
			final String mUrl  = "http://" + mThis.host_Sds + "/mDownload.do?subj=" + mMainCode +
					"&status="+ mMainTab +
					"&isDownload=Y&lessons="+ mMainLesson;
			StudyHome.bMake_DownloadMgr = true;
			StudyHome.mWebView.loadUrl(mUrl);
			Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg)
				{
					JsonAsyncTask_ObjectList jsonAsyncTask_ObjectList = new JsonAsyncTask_ObjectList();
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						jsonAsyncTask_ObjectList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
						jsonAsyncTask_ObjectList.execute();
					
				}
			};
			// The list task starts 500 ms after the web view load begins, on this handler's
			// thread.
			handler.sendEmptyMessageDelayed(0, 500);
			if(	StudyHome.mWebView.getVisibility() == View.VISIBLE){
				StudyHome.mWebView.setVisibility(View.INVISIBLE);
			}
		}


	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	public void onDownLoadMgr_Json(JSONObject json_Result){
		// 과정별로 다운로드할 컨텐츠가 있거나 로컬에 파일이 있는 강의만 목록에 표시한다.
		if(nChecked_App == 1){
			//웹뷰로 한번에 가져온다.
			json_Result = StudyHome.json_Result_DownloadMgr;
		}
		
		// A null result leaves the list as it was. A result other than OK also skips the rebuild
		// but still lets a pending subject-delete log go out below.
		if(json_Result != null){
			try{
				if(json_Result.getString("result").equals("OK")){
					JSONArray jsonArray = json_Result.getJSONObject("channel").getJSONArray("item");
					openSubj = json_Result.getJSONObject("channel").getString("openSubj");
					
					// In web-view mode the manifest is parsed as well. setXml2HashMap runs on the
					// thread pool, get() waits for its result, and the page info for nObjectNo and
					// nPageNo then sets the main and sub file types.
					if(nChecked_App == 1){
						String mURL = json_Result.getJSONObject("channel").getString("manifestURL");
						// The resourceURL value is discarded, but a missing key still throws and
						// aborts the whole rebuild through the JSONException handler.
						json_Result.getJSONObject("channel").getString("resourceURL");
						
						setXml2HashMap setXml2JsonAsyncTask = new setXml2HashMap();
						if (Build.VERSION.SDK_INT >= 11){
							setXml2JsonAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mURL);
						}else{
							setXml2JsonAsyncTask.execute(); //Hashmap 구성
						}
						
						try
						{
							mHashMap = setXml2JsonAsyncTask.get();
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						} catch (ExecutionException e)
						{
							e.printStackTrace();
						}
						
						json_Result = GetXmlParserMap.getPageInfo2JSon(mHashMap, "manifest\\objects\\object",	nObjectNo, "manifest\\objects\\object\\pages\\page",	nPageNo);
						
						mszMainFileType = json_Result.getString("mainType");
						mszSubFileType = json_Result.getString("subType");
						
						if(mszMainFileType.equals("movie")){
							
						}
					}
					
					
					// Each kept subject becomes a header, its qualifying lessons and a footer.
					// Example: subject S1 whose lesson 01 lists two files and whose lesson 02
					// lists none and has no local S1_02_ file gives [T S1, O S1/01, F S1]. A
					// subject with no listed files and no local file starting with its code is
					// left out.
					for (int i = 0; i < jsonArray.length(); i++)
					{
						boolean filechk = false;
						JSONObject obj = jsonArray.getJSONObject(i);
						JSONArray lessonArray = obj.getJSONArray("lessonData");
						String subjkey = obj.getString("subj");
						String subjName = obj.getString("subjName");

						// filechk becomes true if any lesson lists at least one file. A lesson
						// without downloadFiles is logged and skipped.
						for(int j =0; j< lessonArray.length(); j++) //컨텐츠가 없는 경우 리스트에 표시 안한다.
						{
							try{
								JSONArray jsonArray2 = lessonArray.getJSONObject(j).getJSONArray("downloadFiles");
								if(jsonArray2.length()>0)
								{
									filechk = true;
								}   
							}catch(Exception e)
							{
								Log.e("TEST","EXCEPTION E = "+e.getMessage());
							}
						}
						
						if(isExistFile(subjkey) || filechk)
						{
							JSONObject json = new JSONObject();
							json.put("type", "T");
							json.put("subj", subjkey);
							json.put("subjName", subjName);
							itemList.add(json);
							
							for(int j =0; j< lessonArray.length(); j++) //컨텐츠가 없는 경우 리스트에 표시 안한다.
							{
								try{
									String a = lessonArray.getJSONObject(j).getString("lesson");
									
									//DownloadFiles
									JSONArray jsonArray2 = lessonArray.getJSONObject(j).getJSONArray("downloadFiles");
									
									// A lesson row is kept when a local file starts with
									// subj_lesson_ or when the lesson lists files. A JSON error
									// drops only that lesson.
									if(isExistFile(subjkey+"_"+a+"_") || jsonArray2.length()>0)
									{
										// The lesson is copied through its JSON text, so adding
										// type and subj leaves the response array unchanged.
										JSONObject obj2 = new JSONObject(lessonArray.getJSONObject(j).toString());
										obj2.put("type", "O");
										obj2.put("subj", subjkey);
										Log.e("TEST", "obj = "+obj2.toString());
										itemList.add(obj2);
									}
									
								}catch(Exception e)
								{
									e.printStackTrace();
									Log.e("TEST","EXCEPTION E 2= "+e.getMessage());
								}
							}
							// The footer carries subj so that getView can compare it with the open
							// subject.
							JSONObject footerJson = new JSONObject();
							footerJson.put("type", "F");
							footerJson.put("subj", subjkey);
							itemList.add(footerJson);
						}
					}
					// The adapter is built on this same itemList reference, so later removals from
					// itemList show up on the next redraw.
					doListPrint(itemList);					
				}
				// The header's delete-all button sets dSubj and dDelete before reloading. Once the
				// reload is handled and no download is running, the log is sent here with an empty
				// lesson and gubun D. Clearing dDelete sends it only once.
				if (dSubj != null && dDelete && !bThread )
				{
					dLesson = "";
					dGubun = "D";
					dYear = LorralioActivity.mszYear;
					dSubjseq = LorralioActivity.mszSubjSeq;
					dDelete = false;
					
					JsonAsyncTask_DownloadLog jsonAsyncTask_DownloadLog = new JsonAsyncTask_DownloadLog();
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						jsonAsyncTask_DownloadLog.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
						jsonAsyncTask_DownloadLog.execute();
				}

			}catch(JSONException e){
				e.printStackTrace();
				Log.e(_TAG, "Exception ::"+e.toString());
			}
		}
	}
	/**
	 * Rebuilds the adapter from cconlist. It clears the per-file records and row holders so that
	 * getView registers them again, re-registers the download callback, and resets
	 * misStartDownload so the row holding the current file can claim the progress layout anew.
	 * Every action that changes itemList redraws through here.
	 */
	@SuppressLint("WrongViewCast")
	public void doListPrint(final ArrayList<JSONObject> cconlist) {
		
		mDownloadData.clear();
		mDownloadParent.clear();
		final LorralioApplication mApp = (LorralioApplication) getApplication();
		mApp.registerCallback(mCallback);
		misStartDownload = false;
		
		setListAdapter(new ArrayAdapter<JSONObject>(this, 0, cconlist) //adapter 변경
		{
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// getView inflates a new view on every call and ignores convertView. Each row is
				// rebuilt from its JSON entry and the application's current download state, and
				// its DownloadParent in mDownloadParent is replaced.
				LayoutInflater inflater = getLayoutInflater();
				

				try {
					String type = getItem(position).getString("type");
					final String subj = getItem(position).getString("subj");
					
					if(type.equals("T"))
					{
						convertView = inflater.inflate(R.layout.download_groupheader_new,null);
						
						LinearLayout downGroupHeaderWrapper = ((LinearLayout)convertView.findViewById(R.id.downGroupHeaderWrapper));
						ImageButton btnClose = (ImageButton)convertView.findViewById(R.id.btnClose);
						
						// openSubj holds the one expanded subject code, or "close" when all are
						// collapsed. Only the expanded subject's lesson rows show content and
						// controls.
						if (openSubj.equals(subj)){
							btnClose.setImageResource(R.drawable.down_close_btn);
							downGroupHeaderWrapper.setBackgroundResource(R.drawable.download_title_round_bottom);
							downGroupHeaderWrapper.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v)
								{
									// Collapsing and expanding are refused with a toast while
									// bThread is set, because redrawing clears the row holders
									// that the handler writes to.
									if (!bThread)
									{
										openSubj = "close";
										doListPrint(itemList);
									}else{
										Toast.makeText(getApplicationContext(), mszMsgLoading, Toast.LENGTH_LONG).show();
									}
								}
								
							});
						}else{
							btnClose.setImageResource(R.drawable.down_open_btn);
							downGroupHeaderWrapper.setBackgroundResource(R.drawable.download_title_round);
							downGroupHeaderWrapper.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v)
								{
									// Expanding redraws the subject's lesson rows, whose getView
									// calls register their files with the application, and then
									// starts the download thread.
									if (!bThread)
									{
										openSubj = subj;
										doListPrint(itemList);
										((LorralioApplication) getApplication()).startDownloadThread();
									}else{
										Toast.makeText(getApplicationContext(), mszMsgLoading, Toast.LENGTH_LONG).show();
									}
								}
							});
						}
						
						
						// Delete-all removes every local file of this subject after a
						// confirmation. It is refused with a toast while a download is active.
						ImageButton btnDeleteAll = (ImageButton)convertView.findViewById(R.id.btnDeleteAll);
						btnDeleteAll.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v)
							{
								if (!bThread)
								{
									new AlertDialog.Builder(getContext())
									.setMessage("모두 삭제하시겠습니까?")
									.setPositiveButton("확인", new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											// misRunningProgress is cleared so progress messages
											// stop touching row views while the list is torn down.
											misRunningProgress = false;
											final ProgressDialog dialog2 = ProgressDialog.show(DownloadMgr.this, null,"처리  중입니다...");
											
											// Passing the subject code to delMovie removes every
											// local file starting with it, across all lessons.
											// dSubj and dDelete defer the server log until
											// onDownLoadMgr_Json runs after the reload.
											delMovie(subj);
											dSubj = subj;
											dDelete = true;
											// 과정 헤더를 만나면 그 뒤의 항목을 모두 목록에서 뺀다.
											boolean isDeleting = false;
											for(int i = 0; i < itemList.size(); i++)
											{
												try{
													String type = itemList.get(i).getString("type");
													itemList.get(i).getString("subj");
													if(type.equals("T"))
													{
														itemList.remove(i--);
														isDeleting = true;
													}
													if(isDeleting)
													{
														itemList.remove(i--);
													}
												}catch(Exception e) {}
											}
											
											// Mode 1 is used with a subject code wherever a whole
											// subject goes (here, in cancel and in delete). Mode 2
											// is used with the main code here and with a lesson
											// prefix on cancel.
											mApp.updateDownloadInfo(subj, 1);
											mApp.updateDownloadInfo(mMainCode, 2);

											itemList.clear(); //안드로이드 내에서만 갱신한다.
											
											// If a download is running or the deleted subject is
											// this screen's main code, mDeleteCompletion is set,
											// and the reload drops the lesson filter provided
											// bThread is clear when the request is built.
											// Otherwise the filtered list is reloaded, and
											// meanwhile the now empty itemList is drawn.
											if(bThread || subj.equals(mMainCode))
											{
												mDeleteCompletion = true;
												JsonAsyncTask_ObjectList jsonAsyncTask_ObjectList = new JsonAsyncTask_ObjectList();
												if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
													jsonAsyncTask_ObjectList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
												else
													jsonAsyncTask_ObjectList.execute();
												
											}else{
												mDeleteCompletion = false;
												
												JsonAsyncTask_ObjectList jsonAsyncTask_ObjectList = new JsonAsyncTask_ObjectList();
												if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
													jsonAsyncTask_ObjectList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
												else
													jsonAsyncTask_ObjectList.execute();
												
												misStartDownload = false;
												misRunningProgress = true;
												mDeleteCompletion = false;
												doListPrint(itemList);
											}
											// The storage gauge is refreshed right after the files
											// go. This dialog closes before the reload finishes,
											// while the list task shows its own.
											checkTotalSize();
											dialog2.dismiss();
										}
									})
									.setNegativeButton("취소", new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
										}
									})
									.show();
								}else{
									Toast.makeText(getApplicationContext(), mszMsgLoading, Toast.LENGTH_LONG).show();
								}
							}
							
						});
						
						String subjName = this.getItem(position).getString("subjName");
						TextView tvTitle = (TextView)convertView.findViewById(R.id.Lecture);
						tvTitle.setText(subjName);
						
					}else if(type.equals("O"))
					{
						final DownloadParent cParent = new DownloadParent();
						final String lesson = getItem(position).getString("lesson");
						// A lesson's local files are named subj_lesson_ plus the last URL path
						// segment. This prefix is also what delMovie and isExistFile match on.
						final String prefix = subj+"_"+lesson+"_";
						
						convertView = inflater.inflate(R.layout.download_item_new,null);
						
						final LinearLayout v = (LinearLayout)convertView.findViewById(R.id.downloaditemwrapper);
						final LinearLayout vParent = (LinearLayout)convertView.findViewById(R.id.downloaditemwrapperParent);
						// Rows of collapsed subjects are hidden and get no controls, so only the
						// expanded subject's lessons register DownloadData and DownloadParent
						// entries.
						if (openSubj.equals(subj)){
							v.setVisibility(View.VISIBLE);
							vParent.setVisibility(View.VISIBLE);
						}else if (openSubj.equals("close")){
							v.setVisibility(View.GONE);
							vParent.setVisibility(View.GONE);
						}else{
							v.setVisibility(View.GONE);
							vParent.setVisibility(View.GONE);
						}
						
						if(openSubj.equals(subj))
						{
							String lessonName =this.getItem(position).getString("lessonName");//Title name
							// ▎ 레슨명
							((TextView)convertView.findViewById(R.id.tvSubject)).setText(Html.fromHtml(lesson + " "+lessonName));
							
							cParent.btnDel = (Button)convertView.findViewById(R.id.btnDel_download);
							cParent.btnStandby = (Button)convertView.findViewById(R.id.btnStandby_download);
							cParent.btnCancel = (Button)convertView.findViewById(R.id.btnCancel_download);
							cParent.btnReDown = (Button)convertView.findViewById(R.id.btnReDown);
							
							// ▎ 진행 백분율
							cParent.currentReceiveText = (TextView)convertView.findViewById(R.id.currentPercent);
							// ▎ 진행바
							cParent.seekbarWrapper = ((LinearLayout) convertView.findViewById(R.id.seekBarWrapper));
							cParent.seekbarWrapper.setVisibility(View.GONE);
							cParent.progressBar = ((SeekBar)convertView.findViewById(R.id.seekBarItem));
							cParent.progressBar.setOnTouchListener(new View.OnTouchListener(){
								@Override
								public boolean onTouch(View v, MotionEvent event){return true;}
							});
							
							// ▎ 다운로드 진행 중인 강좌 위치/총강좌 수
							cParent.currentCountText = (TextView)convertView.findViewById(R.id.currentDownloadCount);
							cParent.totalCountText = (TextView)convertView.findViewById(R.id.totalDownloadCount);
							
							//최종 파일 용량
							try
							{
								JSONArray jsonArray = getItem(position).getJSONArray("downloadFiles");
								
								// ▎ 총 용량
								cParent.totalSizeText =(TextView) convertView.findViewById(R.id.totalSize);
								cParent.urlList =this.getItem(position).getJSONArray("downloadFiles");
								
								String[] fileList = new String[jsonArray.length()];
								
								boolean isStartCurrent = false;
								
								// Example: subj S1, lesson 03 and a URL ending in /video/a.mp4
								// give S1_03_a.mp4. Each file gets a DownloadData keyed by that
								// name, whose groupIndex is this row's position, which is how
								// callbacks find the row. An existing entry is reused and pointed
								// at this row.
								for (int i = 0; i < jsonArray.length(); i++)
								{
									String url = jsonArray.getString(i);
											
									URL mUrl = new URL(url);
									String[] array2 = mUrl.toString().split("/");
									String filename = array2[array2.length-1];
									
									DownloadData downloadData = getDownloadData(prefix+filename);
									if(downloadData == null)
									{
										downloadData = new DownloadData();
										downloadData.filename = prefix+filename;
										downloadData.groupIndex = position;
										// totalsize starts from the application's current byte
										// total in KB; later callbacks overwrite it for each file.
										downloadData.totalsize = mApp.mCurrentTotalSize / 1024;
										mDownloadData.add(downloadData);
									}else
									{
										downloadData.filename = prefix+filename;
										downloadData.groupIndex = position;
										downloadData.totalsize = mApp.mCurrentTotalSize / 1024;
									}
									fileList[i] = prefix+filename;
									// Only names that resolve directly inside the download folder
									// are passed to addDownloadFileInfo.
									if (isInDownloadFolder(prefix+filename))
									{
										mApp.addDownloadFileInfo(filename, prefix, url);
									}
									// isStartCurrent marks the lesson that contains the file the
									// application reports as the current one.
									if((prefix+filename).equals(mApp.getCurrentFilename()))
									{
										isStartCurrent = true;
									}
								}
								cParent.filenameList = fileList;
								
								// The value from getDownloadType picks the controls. Type 4 shows
								// standby, 3 shows delete, and 1 or 4 starts the download thread
								// at the end of this row. Lessons that are not main lessons show
								// delete for 2 or 3 and no other controls.
								int downloadType = mApp.getDownloadType(fileList);
								
								
								// 메인강의가 아닌 경우
								if (!isMainLessonData(subj, lesson))
								{
									cParent.btnStandby.setVisibility(View.GONE);
									cParent.btnCancel.setVisibility(View.GONE);
									cParent.btnReDown.setVisibility(View.GONE);
									cParent.btnDel.setVisibility(downloadType == 2 || downloadType == 3 ? View.VISIBLE:View.GONE);
									cParent.seekbarWrapper.setVisibility(View.GONE);
								}
								
								// misStartDownload lets only the first drawn row holding the
								// current file take the progress layout in each rebuild.
								// misRunningProgress is set so progress messages update that row.
								if(!misStartDownload  && isStartCurrent)
								{
									misStartDownload = true;
									misRunningProgress = true;
									
									cParent.btnStandby.setVisibility(View.GONE);
									cParent.btnCancel.setVisibility(View.VISIBLE);
									cParent.btnReDown.setVisibility(View.GONE);
									cParent.btnDel.setVisibility(View.GONE);
									cParent.seekbarWrapper.setVisibility(View.VISIBLE);
									
									// Sizes come from the application's byte counters. 5,242,880
									// bytes gives 5120 KB and the label 5M; 600,000 bytes gives
									// 585 KB and 0 MB, so the label reads 585K. The bar's max and
									// progress are both in KB.
									int totalSize = mApp.mCurrentTotalSize/1024;
									int progressbarValue = mApp.mCurrentProgressBar/1024;
									
									int nMB = (totalSize/1024);
									String mTotalMB=Integer.toString(nMB)+"M";
									if(nMB == 0){
										mTotalMB=Integer.toString(totalSize ) + "K";
									}
									
									// currentPosition is the 1-based index of the current file in
									// this lesson, shown as current/total, for example 2/3. It
									// stays 1 if no name matches.
									int currentPosition=1;
									for (int i = 0; i < cParent.filenameList.length; i++)
									{
										if (cParent.filenameList[i].equals(mApp.getCurrentFilename()))
										{
											currentPosition = i + 1;
										}
									}
									
									cParent.totalSizeText.setText(mTotalMB);
									cParent.progressBar.setMax(totalSize);
									cParent.progressBar.setProgress(progressbarValue);
									
									String currentDownloadCount = "" + currentPosition;
									String totalDownloadCount = "/" + cParent.filenameList.length;
									cParent.currentCountText.setText(currentDownloadCount);
									cParent.totalCountText.setText(totalDownloadCount);
								}else{
									cParent.btnStandby.setVisibility(downloadType == 4 ? View.VISIBLE:View.GONE);
									cParent.btnCancel.setVisibility(View.GONE);
									cParent.btnReDown.setVisibility(View.GONE);
									cParent.btnDel.setVisibility(downloadType == 3 ? View.VISIBLE:View.GONE);
									cParent.seekbarWrapper.setVisibility(View.GONE);
								}
								
								// getView can run for positions in any order, so the list is
								// padded with nulls up to position before set() is called.
								while(mDownloadParent.size() <= position)
								{
									mDownloadParent.add(null);
								}
								mDownloadParent.set(position, cParent);
								
								// Cancel deletes the lesson's files by prefix, marks the prefix
								// with mode 2, lets the application start its thread again,
								// removes this row and redraws.
								cParent.btnCancel.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View arg0)
									{
										
										// 해당 과정 다 지워지면 과정자체 리스트에서 빼주기... 
										new AlertDialog.Builder(getContext())
										.setMessage("취소하시겠습니까?")
										.setPositiveButton("확인", new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												int allDel = 0 ; //현재 과정에서 받고있는 해당 강에 대한 컨텐츠 지우고난 후 해당과목 파일이 아예없다면 리스트에서 지운다.
												for(int i=0 ; i<cconlist.size(); i++)
												{
													try{
														if(getItem(position).getString("subj").equals(cconlist.get(i).getString("subj")))
														{
															allDel++;
														}
													}
													catch(Exception e)
													{
														
													}
												}
												delMovie(prefix);
												
												mApp.updateDownloadInfo(prefix, 2);
												
												misRunningProgress = false;
												mApp.startDownloadThread();
												
												// position is the index captured when this row was
												// drawn; the redraw right after renumbers every row.
												itemList.remove(position);
												doListPrint(itemList);
												
												// allDel counts entries sharing this row's subject,
												// counted before the removal. A count of 3 means
												// header, this lesson and footer, so the subject has
												// no other lesson and is dropped with mode 1 and a
												// reload.
												if(allDel ==3)
												{
													mApp.updateDownloadInfo(subj, 1);
													itemList.clear(); //안드로이드 내에서만 갱신한다. 
													mDeleteCompletion = true;
													JsonAsyncTask_ObjectList jsonAsyncTask_ObjectList = new JsonAsyncTask_ObjectList();
													if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
														jsonAsyncTask_ObjectList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
													else
														jsonAsyncTask_ObjectList.execute();
													checkTotalSize();
												}
												
											}
										})
										.setNegativeButton("취소", new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog,	int which){}
										}).show();
									}
								});
								
								cParent.btnDel.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										if (!bThread){
											new AlertDialog.Builder(getContext())
											.setMessage("삭제하시겠습니까?")
											.setPositiveButton("확인", new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(DialogInterface dialog, int which)
												{
													// The prefix splits on underscores: S1_03_ gives S1
													// and 03 for the log's subject and lesson. The task
													// copies these static fields in onPreExecute, which
													// runs synchronously inside execute, before delMovie
													// and the redraw.
													String[] str = prefix.split("_");
													dSubj = str[0];
													dLesson = str[1];
													dGubun = "D";
													dYear = LorralioActivity.mszYear;
													dSubjseq = LorralioActivity.mszSubjSeq;
													
													JsonAsyncTask_DownloadLog jsonAsyncTask_DownloadLog = new JsonAsyncTask_DownloadLog();
													if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
														jsonAsyncTask_DownloadLog.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
													else
														jsonAsyncTask_DownloadLog.execute();
													
													delMovie(prefix);
													itemList.remove(position);
													doListPrint(itemList);
													checkTotalSize();
													
													// If no local file starting with the subject code is
													// left, the subject is dropped with mode 1 and the
													// list is reloaded.
													if(isExistFile(subj)==false) //로컬에 과정 컨텐츠가 없으면 과정 정보 삭제.
													{
														mApp.updateDownloadInfo(subj, 1);
														itemList.clear(); //안드로이드 내에서만 갱신한다.
														
														mDeleteCompletion = true;
														JsonAsyncTask_ObjectList jsonAsyncTask_ObjectList = new JsonAsyncTask_ObjectList();
														if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
															jsonAsyncTask_ObjectList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
														else
															jsonAsyncTask_ObjectList.execute();
														
														checkTotalSize();
													}
												}
											})
											.setNegativeButton("취소", new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(DialogInterface dialog, int which)
												{
													dialog.dismiss();
												}
											})
											.show();
										}else{
											Toast.makeText(getApplicationContext(), mszMsgLoading, Toast.LENGTH_LONG).show();
										}

									}
								});
								
								// Rows of type 1 or 4 start the download thread whenever they are
								// drawn, so expanding a subject or any redraw can resume pending
								// files.
								if(downloadType == 4 || downloadType == 1)
								{
									mApp.startDownloadThread();
								}
								
							} catch (Exception e)
							{
							}
						}
					}else if(type.equals("F"))
					{
						// Footers inflate an empty layout whatever the open subject is.
						convertView = inflater.inflate(R.layout.download_footer_new_empty,null);
						
						if (openSubj.equals(subj))
						{
							//open
						}else if (openSubj.equals("close"))
						{
							//close
						}else{
							//close
						}
					}else{
						return convertView;
					}
					
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				return convertView;
			}
		});
	}
	/**
	 * Deletes every file in the download folder whose name starts with the given text. A subject
	 * code removes all its lessons and a subj_lesson_ prefix removes one lesson; for example,
	 * S1_03_ removes S1_03_a.mp4. Per-file delete errors are ignored.
	 */
	protected void delMovie(String subj)
	{
		File nFolder = new File(((LorralioApplication) getApplication()).mszResDownFolder);
		int exitSize = nFolder.listFiles().length;
		File[] list = nFolder.listFiles();
		for (int i = 0; i < exitSize; i++)
		{
			String filename = list[i].getName().toString();
			try
			{
				if (filename.startsWith(subj) && list[i].exists()) list[i].delete();
			} catch (Exception e)
			{}
		}
	}
	
	/**
	 * Resolves name against the download folder using canonical paths and accepts it only when the
	 * result sits directly in that folder. A name with ../ parts or a subfolder returns false, as
	 * does any I/O error.
	 */
	private boolean isInDownloadFolder(String name)
	{
		try
		{
			File base = new File(((LorralioApplication) getApplication()).mszResDownFolder).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return base.equals(target.getParentFile());
		} catch (IOException e)
		{
			return false;
		}
	}
	
	/**
	 * Returns true when any entry in the download folder begins with subj, and false when the
	 * folder is absent. It is called with a subject code for whole subjects and with subj_lesson_
	 * for one lesson.
	 */
	protected boolean isExistFile(String subj)
	{
		File nFolder = new File(((LorralioApplication) getApplication()).mszResDownFolder);
		if (nFolder.exists())
		{
			String[] list = nFolder.list();
			for (int i = 0; i < list.length; i++)
			{
				if (list[i].startsWith(subj))
				{
					return true;
				}
			}
			return false;
		} else
		{
			return false;
		}
	}
	/**
	 * Labels use getReadableByte: used and total space in units of 1000, the files folder in units
	 * of 1024. The bar works in MB of 1000 squared bytes: max is the total, secondary progress is
	 * the used space, and primary is used space minus the files folder in MB of 1024 squared.
	 * Exceptions are swallowed.
	 */
	private void checkTotalSize()
	{
		try
		{
			long totalMemBytes = MemoryStatus.getTotalExternalMemorySize();
			long allMemSize = totalMemBytes / 1000 / 1000;
			long availMemBytes = MemoryStatus.getAvailableExternalMemorySize();

			// Example: a total of 64,000,000,000 bytes and 16,000,000,000 available give a max of
			// 64000 and secondary progress of 48000.
			long sdCardUsedMemSize = allMemSize - availMemBytes / 1000 / 1000;
			usedsize.setText(getReadableByte(totalMemBytes - availMemBytes, true));

			long folderMemBytes = MemoryStatus.getAvailableExternalFolderMemorySize("files");
			long cacheSize = MemoryStatus.getAvailableExternalFolderMemorySize("files") / 1024 / 1024;

			lecturesize.setText(getReadableByte(folderMemBytes, false));
			downloadtotalsize.setText(getReadableByte(totalMemBytes, true));

			topProgressBar.setMax((int) allMemSize);
			topProgressBar.setProgress((int) (sdCardUsedMemSize - cacheSize));
			topProgressBar.setSecondaryProgress((int) sdCardUsedMemSize);

		} catch (Exception e)
		{

		}

	}
	/**
	 * Set by the delete paths before a reload. With bThread clear, the list task then empties
	 * mMainLesson.
	 */
	boolean mDeleteCompletion = false;
	/**
	 * With mMainCode S1 and mMainLesson "01,03", (S1, 03) gives true, while (S1, 02) and (S2, 01)
	 * give false. A list without a comma, or with one only at index 0, is compared as a single
	 * value.
	 */
	private boolean isMainLessonData(final String subj, final String lesson){
		if (!subj.equals(mMainCode)){
			return false;
		}
		
		String[] m_Lesson_Array;
		if(mMainLesson.indexOf(",")>0){
			m_Lesson_Array = mMainLesson.split(",");
		}else{
			m_Lesson_Array = new String[1];
			m_Lesson_Array[0] = mMainLesson;
		}
		
		for(int i=0; i<m_Lesson_Array.length; i++){
			if(m_Lesson_Array[i].equals(lesson)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * An empty mCurrentFilename means nothing is downloading, so the thread is stopped and the
	 * screen closes. Otherwise the user confirms first, the lesson holding the current file has
	 * all its local files deleted by prefix, and then the screen closes.
	 */
	public void btnCloseClick(View v)
	{
		String currentFilename = ((LorralioApplication) getApplication()).mCurrentFilename;
		dLessonArray="";
		if(currentFilename.length()>0)
		{
			new AlertDialog.Builder(this)
			.setMessage("다운로드 중인 파일이 있습니다.\n다운로드 관리창을 닫으시면 다운로드 중인 파일은 자동 삭제됩니다.")
			.setPositiveButton("확인", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					try
					{
						String currentFilename = ((LorralioApplication) getApplication()).mCurrentFilename;
						((LorralioApplication) getApplication()).stopDownloadThread();
						// The current file is found by rebuilding each lesson's local names the
						// same way getView does. Only a matching lesson's prefix is deleted.
						for (int i = 0; i < itemList.size(); i++)
						{
							if(itemList.get(i).getString("type").equals("O"))
							{
								String prefix = itemList.get(i).getString("subj") + "_" + itemList.get(i).getString("lesson")+"_";
								JSONArray cconlist = itemList.get(i).getJSONArray("downloadFiles");
								
								boolean isHit = false;
								for(int j = 0; j < cconlist.length(); j++)
								{
									String url = cconlist.getString(j);
									
									URL mUrl = new URL(url);
									String[] array2 = mUrl.toString().split("/");
									String filename = array2[array2.length-1];
									
									String downloadedFileName = prefix + filename;
									if (currentFilename.equals(downloadedFileName)) isHit = true;
								}
								if (isHit) delMovie(prefix);
							}
						}					
					} catch (Exception e)
					{//다운로드 취소시 해당 파일 삭제를 위해
					}
					dialog.dismiss();
					DownloadMgr.this.finish();
				}
			})
			.setNegativeButton("취소", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).show();
		}else
		{
			((LorralioApplication) getApplication()).stopDownloadThread();
			finish();
		}

	}
	
	/**
	 * Changes the tab visuals only; the listeners in onCreate change mMainTab and reload.
	 */
	public void btnCurrentTabClick(View v)
	{
		vCurrentBottom.setVisibility(View.VISIBLE);
		tvCurrent.setTextColor(Color.parseColor("#333333"));
		vCompleteBottom.setVisibility(View.GONE);
		tvComplete.setTextColor(Color.parseColor("#999999"));
	}

	public void btnCompletedTabClick(View v)
	{
		vCurrentBottom.setVisibility(View.GONE);
		tvCurrent.setTextColor(Color.parseColor("#999999"));
		vCompleteBottom.setVisibility(View.VISIBLE);
		tvComplete.setTextColor(Color.parseColor("#333333"));
	}



	class JsonAsyncTask_DownloadLog extends AsyncTask<Void, Void,JSONObject>
	{
		public JsonAsyncTask_DownloadLog()
		{

		}
		String urlString;
		@Override
		protected void onPreExecute()
		{
			// 다음 강의의 로그가 static 값을 바꾸기 전에 (UI 스레드에서) 주소를 만든다.
			urlString = "http://" + LorralioApplication.host + "/imba/servlet/controller.mobile.studyhome.MobileStudyServlet?p_process=setDownload"
					+"&subj=" + dSubj
					+"&dates=" + dLesson
					+"&year=" + dYear
					+"&subjseq=" + dSubjseq
					+"&gubun=" + dGubun
					+"&os=A";
		}
		@Override
		protected void onCancelled()
		{
		}
		
		@Override
		protected JSONObject doInBackground(Void... params)
		{
			return ((LorralioApplication) getApplication()).executeHttpClient(urlString);
		}
		@Override
		protected void onPostExecute(JSONObject json_Result)
		{
		}
	}
	
	/**
	 * The callback is registered in onStart, onRestart and every doListPrint and is removed here,
	 * so the screen handles no download events while stopped.
	 */
	@Override
	protected void onStop()
	{
		((LorralioApplication)getApplication()).unregisterCallback();
		super.onStop();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Paired with the registration in onResume.
		unregisterReceiver(broadcast_receiver);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		((LorralioApplication)getApplication()).registerCallback(mCallback);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		((LorralioApplication)getApplication()).registerCallback(mCallback);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		registerReceiver(broadcast_receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		
		// Available space in MB of 1000 squared bytes. Below 500, for example 420, a warning shows
		// every time the screen resumes; nothing else is blocked here.
		long allMemSize = MemoryStatus.getAvailableExternalMemorySize() / 1000 / 1000;
		if(allMemSize < 500){
			new AlertDialog.Builder(this)
			.setMessage("저장공간이 부족하여 강의 데이터를 다운로드 받을 수 없습니다.\n\n충분한 저장공간을 확보하고 다시 시도하세요.")
			.setPositiveButton("확인", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			})
			.show();
		}
	}
	
	/**
	 * Runs on every connectivity-change broadcast. Unless the device is on Wi-Fi or the user has
	 * already accepted mobile data through b_mobileNetworkDownloadMgr, the download thread is
	 * stopped and the user is asked whether to continue.
	 */
	private BroadcastReceiver broadcast_receiver = new BroadcastReceiver()
	{

		@SuppressWarnings({ "deprecation", "unused" })
		@Override
		public void onReceive(Context context, Intent intent)
		{
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();

			// 활성 네트워크가 없으면 Wi-Fi 가 아닌 것으로 본다.
			boolean isWifiConnected = networkInfo != null && networkInfo.getTypeName().equals("WIFI") && networkInfo.isConnected();

			if (isWifiConnected || b_mobileNetworkDownloadMgr) { return; }
			
			((LorralioApplication) getApplication()).stopDownloadThread();

			new AlertDialog.Builder(DownloadMgr.this).setMessage("현재 네트워크 환경이  Wi-Fi 가 아닙니다.\n Wi-Fi 환경이 아닌 3G/LTE 상에 다운로드시 가입하신 요금제 따라 데이터 요금이 발생할 수 있습니다. \n 계속 진행 하시겠습니까 ?").setPositiveButton("예", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// 모바일 네트워크로 이어서 받는다: 목록을 다시 그리면 남은 파일이 대기열에 들어가고 스레드가 다시 시작된다.
					b_mobileNetworkDownloadMgr = true;
					doListPrint(itemList);
				}
			}).setNegativeButton("취소", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					try
					{
						// Declining works like closing with an active download: the lesson holding
						// the current file is deleted and the screen closes.
						String currentFilename = ((LorralioApplication) getApplication()).mCurrentFilename;
						((LorralioApplication) getApplication()).stopDownloadThread();
						for (int i = 0; i < itemList.size(); i++)
						{
							if(itemList.get(i).getString("type").equals("O"))
							{
								String prefix = itemList.get(i).getString("subj") + "_" + itemList.get(i).getString("lesson")+"_";
								JSONArray cconlist = itemList.get(i).getJSONArray("downloadFiles");
								
								boolean isHit = false;
								for(int j = 0; j < cconlist.length(); j++)
								{
									String url = cconlist.getString(j);
									
									URL mUrl = new URL(url);
									String[] array2 = mUrl.toString().split("/");
									String filename = array2[array2.length-1];
									
									String downloadedFileName = prefix + filename;
									if (currentFilename.equals(downloadedFileName)) isHit = true;
								}
								if (isHit) delMovie(prefix);
							}
						}					
					} catch (Exception e){//다운로드 취소시 해당 파일 삭제를 위해
					}
					dialog.dismiss();
					DownloadMgr.this.finish();
				}
			}).show();
		}
	};

	HashMap<String, Integer> hm = new HashMap<String, Integer>();
	/**
	 * Refreshes the storage gauge. mDownloadHandler posts here after each finished or cancelled
	 * file.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			checkTotalSize();
		}
	};
	
	/**
	 * Per-file record keyed by local filename. groupIndex is the itemList position of the lesson
	 * row and indexes mDownloadParent. progress and totalsize are in KB.
	 */
	class DownloadData
	{
		String filename;
		int groupIndex;
		int progress;
		int totalsize;
	}
	/**
	 * Linear search by exact local name. A null result means the file belongs to no drawn row, and
	 * each callback then drops the event.
	 */
	private DownloadData getDownloadData(String filename)
	{
		for(int i = 0; i < mDownloadData.size(); i++)
		{
			if(mDownloadData.get(i).filename.equals(filename))
			{
				return mDownloadData.get(i);
			}
		}
		return null;
	}

	/**
	 * Message codes for mDownloadHandler. mCallback posts START_UI, PROGRESS, FULLSIZE, FINISHED,
	 * DELETE and TERMINATED.
	 */
	final int MSG_DOWNLOAD_FINISHED = 4;
	final int MSG_DOWNLOAD_CANCEL = 5;
	final int MSG_DOWNLOAD_PROGRESS = 6;
	final int MSG_DOWNLOAD_START_UI = 7;
	final int MSG_DOWNLOAD_TERMINATED = 8;
	final int MSG_DOWNLOAD_FULLSIZE = 9;
	final int MSG_DOWNLOAD_INSERT = 10;
	final int MSG_DOWNLOAD_REDOWNLOAD = 11;
	final int MSG_DOWNLOAD_DELETE = 12;
	
	/**
	 * Row holders indexed by list position. getView fills them and doListPrint clears them, and
	 * handler cases look them up by DownloadData.groupIndex.
	 */
	final ArrayList<DownloadParent> mDownloadParent = new ArrayList();
	final ArrayList<DownloadData> mDownloadData = new ArrayList();
	
	/**
	 * misStartDownload records that the progress row has been drawn in this rebuild.
	 * misRunningProgress allows progress messages to update row views; deletes and finished files
	 * clear it, and starts set it again.
	 */
	boolean misStartDownload = false;
	boolean misPrepairDownloadUI = false;
	boolean misRunningProgress = true;
	/**
	 * Sums the Content-Length of each URL by opening one connection per file, so it does network
	 * I/O and needs a background thread. An unknown length adds -1, and the first failure ends the
	 * loop with the partial sum; for example, 1000 and 2000 followed by an error give 3000.
	 */
	protected int getTotalSize(JSONArray cconlist)
	{
		int totalSize = 0;
		
		try
		{
			for(int i = 0; i < cconlist.length (); i++)
			{
				String url = cconlist.getString(i);
				URL mUrl = new URL (url);
				URLConnection connection;
				connection = mUrl.openConnection();
				connection.connect();
				totalSize += connection.getContentLength();
			}
		}
		catch (Exception e)
		{
		}
		
		return totalSize;
	}
	
	// si 가 true 면 1000 단위, 아니면 1024 단위로 표시한다.
	private String getReadableByte(long bytes, boolean si)
	{
		int unit = si ? 1000 : 1024;
		if (bytes == 0) return bytes + " MB";
		if (bytes < unit) return bytes + " B";
		
		// exp is the largest power of unit that fits. 1,500,000 with si gives exp 2 and "1.5 MB";
		// 2048 in units of 1024 gives exp 1 and "2.0 KB". Values below unit print as bytes.
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = "" + "KMGTPE".charAt(exp - 1);
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}
	
	/**
	 * Receives events from the application's download thread and turns them into messages, so that
	 * mDownloadHandler, created with the activity on the main thread, is what touches the views.
	 * Each method first looks up the file's DownloadData.
	 */
	private final IDownloadCallback mCallback = new IDownloadCallback()
	{
		@Override
		public void finishedDownloadThread()
		{
			mDownloadHandler.sendEmptyMessage(MSG_DOWNLOAD_TERMINATED);
		}

		@Override
		public void startDownload(String filename)
		{
			DownloadData downloadData = getDownloadData(filename);
			if(downloadData == null) return;
			
			misRunningProgress = true;
			Message msg = mDownloadHandler.obtainMessage(MSG_DOWNLOAD_START_UI, downloadData);
			mDownloadHandler.sendMessage(msg);
		}
		
		@Override
		public void finishedDownload(String filename, boolean isFinished)
		{
			DownloadData downloadData = getDownloadData(filename);
			if(downloadData == null) return;
			
			// 다운로드가 완료된 경우 삭제까지 진행한다.
			if(isFinished)
			{
				// After posting the delete message, files starting with this filename are removed,
				// progress updates stop and the thread is started again. An unfinished result
				// posts MSG_DOWNLOAD_FINISHED instead, which moves the row's counter on.
				Message msg = mDownloadHandler.obtainMessage(MSG_DOWNLOAD_DELETE, downloadData);
				mDownloadHandler.sendMessage(msg);
				
				delMovie(filename);

				misRunningProgress = false;
				((LorralioApplication) getApplication()).startDownloadThread();
			}else{
				Message msg = mDownloadHandler.obtainMessage(MSG_DOWNLOAD_FINISHED, downloadData);
				mDownloadHandler.sendMessage(msg);
			}
			
		}

		@Override
		public void updateProgressbar(String filename, int progress, int totalSize)
		{
			DownloadData downloadData = getDownloadData(filename);
			if(downloadData == null) return;
			// Values arrive in bytes and are stored in KB, the bar's unit: 1,048,576 of 4,194,304
			// bytes becomes 1024 of 4096.
			downloadData.progress = progress/1024;
			downloadData.totalsize = totalSize/1024;
			
			Message msg = mDownloadHandler.obtainMessage(MSG_DOWNLOAD_PROGRESS, downloadData);
			mDownloadHandler.sendMessage(msg);
		}

		@Override
		public void updateFileTotalSize(String filename, int totalSize)
		{
			DownloadData downloadData = getDownloadData(filename);
			if(downloadData == null) return;
			
			// Stored in KB for MSG_DOWNLOAD_FULLSIZE, which sets the size label and the bar max.
			downloadData.totalsize = totalSize/1024;
			
			Message msg = mDownloadHandler.obtainMessage(MSG_DOWNLOAD_FULLSIZE, downloadData);
			mDownloadHandler.sendMessage(msg);
		}
	};
	
	final Handler mDownloadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			DownloadData downloadData;
			switch(msg.what)
			{
				case MSG_DOWNLOAD_FINISHED: // 1개 파일이 종료되면 다음번 파일 자동 다운로드가 실행 되어야 한다.
					// An empty holder list, as right after doListPrint clears it, ends handling.
					if(mDownloadParent.size()<=0) return;
					downloadData = (DownloadData)msg.obj;
					
					DownloadParent cParent = mDownloadParent.get(downloadData.groupIndex);
					
					// position is the index of the finished file in its lesson, or 0 if it is not
					// found.
					int position = 0;
					for(int i = 0; i < cParent.filenameList.length ; i++)
					{
						if(cParent.filenameList[i].equals(downloadData.filename))
						{
							position = i;
						}
					}
					
					if(position == cParent.filenameList.length - 1) //최종파일이냐
					{
						
						cParent.btnDel.setVisibility(View.VISIBLE);
						
						cParent.btnCancel.setVisibility(View.GONE);
						cParent.btnReDown.setVisibility(View.GONE);
						cParent.btnStandby.setVisibility(View.GONE);
						cParent.seekbarWrapper.setVisibility(View.GONE);
						
						dYear = LorralioActivity.mszYear;
						dSubjseq = LorralioActivity.mszSubjSeq;
		
						for(int i = 0; i < cParent.filenameList.length; i++)
						{
							if(i==0)
							{
								String[] str = cParent.filenameList[i].split("_");
								dSubj = str[0];
								dLesson = str[1];
							}
						}
						dGubun = "I";
						
						JsonAsyncTask_DownloadLog jsonAsyncTask_DownloadLog = new JsonAsyncTask_DownloadLog();
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
							jsonAsyncTask_DownloadLog.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						else
							jsonAsyncTask_DownloadLog.execute();
						
					}else{
						// Otherwise the counter shows the next file's 1-based number: finishing
						// index 0 of 3 files shows 2/3.
						String currentDownloadCount = "" + (position+2);
						String totalDownloadCount = "/" + cParent.filenameList.length;
						cParent.currentCountText.setText(currentDownloadCount);
						cParent.totalCountText.setText(totalDownloadCount);
						
						cParent.btnDel.setVisibility(View.GONE);
						
						cParent.btnCancel.setVisibility(View.VISIBLE);
						cParent.btnReDown.setVisibility(View.GONE);
						cParent.btnStandby.setVisibility(View.GONE);
						cParent.seekbarWrapper.setVisibility(View.VISIBLE);
					}
					// Either way the storage gauge is refreshed, and bThread stays set until
					// MSG_DOWNLOAD_TERMINATED.
					handler.sendMessage(handler.obtainMessage());
					bThread = true;
					
					break;
				// Shows the delete layout for the row and refreshes storage.
				case MSG_DOWNLOAD_CANCEL:
					if(mDownloadParent.size()<=0) return;
					downloadData = (DownloadData)msg.obj;
					
					DownloadParent cParent2 = mDownloadParent.get(downloadData.groupIndex);
					
					cParent2.btnDel.setVisibility(View.VISIBLE);
					
					cParent2.btnCancel.setVisibility(View.GONE);
					cParent2.btnReDown.setVisibility(View.GONE);
					cParent2.btnStandby.setVisibility(View.GONE);
					cParent2.seekbarWrapper.setVisibility(View.GONE);
					
					handler.sendMessage(handler.obtainMessage());
					bThread = true;
					
					break;
				// Restarts the thread only while the application still has entries in
				// mProcessDataIndex.
				case MSG_DOWNLOAD_REDOWNLOAD:
					if(((LorralioApplication) getApplication()).mProcessDataIndex.size()>0){
						((LorralioApplication) getApplication()).startDownloadThread();
					}
					break;
				case MSG_DOWNLOAD_START_UI:
					// bThread is set before the size check, so the screen counts as busy even when
					// no rows are drawn.
					bThread = true;
					if(mDownloadParent.size()<=0) return;
					downloadData = (DownloadData)msg.obj;
					
					DownloadParent cParent3 = mDownloadParent.get(downloadData.groupIndex);
					
					cParent3.btnDel.setVisibility(View.GONE);
					cParent3.btnCancel.setVisibility(View.VISIBLE);
					cParent3.btnReDown.setVisibility(View.GONE);
					cParent3.btnStandby.setVisibility(View.GONE);
					cParent3.seekbarWrapper.setVisibility(View.VISIBLE);
					
					int position2= 0;
					for(int i = 0; i < cParent3.filenameList.length ; i++)
					{
						if(cParent3.filenameList[i].equals(downloadData.filename))
						{
							position2= i;
						}
					}
					
					String currentDownloadCount = "" + (position2+1);
					String totalDownloadCount = "/" + cParent3.filenameList.length;
					cParent3.currentCountText.setText(currentDownloadCount);
					cParent3.totalCountText.setText(totalDownloadCount);
					
					
					break;
				// The thread has ended, so user actions are allowed again. If the application
				// still has queued entries, the thread is restarted.
				case MSG_DOWNLOAD_TERMINATED:
					bThread = false;
					if(((LorralioApplication) getApplication()).mProcessDataIndex.size() > 0)
					{
						((LorralioApplication) getApplication()).startDownloadThread();
					}
					break;
				case MSG_DOWNLOAD_FULLSIZE:
					if(mDownloadParent.size()<=0) return;
					downloadData = (DownloadData)msg.obj;
					// totalsize is in KB. 3200 KB rounds to 3 MB and shows 3.0M, because the long
					// goes through Double.toString; under 1024 KB the KB count is shown, for
					// example 800KB. The bar max is set in KB.
					double nn = downloadData.totalsize;
					long nMB = Math.round(nn/1024);
					String mTotalMB = Double.toString(nMB)+"M";
					if(downloadData.totalsize/1024 == 0){ //1M 이하면 KB로 표시
						mTotalMB = downloadData.totalsize +"KB";
					}
					
					DownloadParent cParent4 = mDownloadParent.get(downloadData.groupIndex);
					cParent4.totalSizeText.setText(mTotalMB);
					cParent4.progressBar.setMax((int)nn);
					
					break;
				case MSG_DOWNLOAD_PROGRESS:
					bThread = true;
					downloadData = (DownloadData)msg.obj;
					
					// Progress is applied only while misRunningProgress is set and the row index
					// exists in the holder list.
					if(misRunningProgress && mDownloadParent.size() > downloadData.groupIndex)
					{
						DownloadParent rParent = mDownloadParent.get(downloadData.groupIndex);
						
						// The percentage is progress times 100 over the total, both in KB: 512 of
						// 2048 gives 25%. A total of 0 KB, which happens for files under 1 KB,
						// shows 100%.
						long lProgress = downloadData.progress * 100;
						lProgress = downloadData.totalsize > 0 ? lProgress / downloadData.totalsize : 100; // 1KB 미만 파일
						
						String value = lProgress+"%";
						// The first progress for a row whose bar is hidden switches it to the
						// progress layout. It fills the counter and takes the bar max and size
						// label from the application's byte total in KB; for example, 600,000
						// bytes gives 585K.
						if(rParent.seekbarWrapper.getVisibility()==View.GONE)
						{
							int position3= 0;
							
							for(int i = 0; i < rParent.filenameList.length ; i++)
							{
								if(rParent.filenameList[i].equals(downloadData.filename))
								{
									position3= i;
								}
							}
							
							String currentDownloadCount2 = "" + (position3+1);
							String totalDownloadCount2 = "/" + rParent.filenameList.length;
							
							rParent.currentCountText.setText(currentDownloadCount2);
							rParent.totalCountText.setText(totalDownloadCount2);
							
							int totalSize = ((LorralioApplication) getApplication()).mCurrentTotalSize;
							
							//해당 강의 파일 모두
							int nKB = totalSize/1024;
							
							String mTotalSize = Integer.toString(nKB/1024)+"M";
							if(nKB/1024== 0){ //1M 이하는 KB로 표시
								mTotalSize = Integer.toString(nKB)+"K";
							}
							rParent.totalSizeText.setText(mTotalSize);
							rParent.progressBar.setMax(nKB);
							
							rParent.btnDel.setVisibility(View.GONE);
							rParent.btnCancel.setVisibility(View.VISIBLE);
							rParent.btnReDown.setVisibility(View.GONE);
							rParent.btnStandby.setVisibility(View.GONE);
							rParent.seekbarWrapper.setVisibility(View.VISIBLE);
						}
						rParent.currentReceiveText.setText(value);
						rParent.progressBar.setProgress((int) downloadData.progress);
					}
					
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Holds one lesson row's controls, its local file names in list order and its URL array.
	 * Button visibility encodes the row state: cancel plus bar while downloading, delete when
	 * done, standby for download type 4.
	 */
	class DownloadParent
	{
		public Button		btnDel;
		public Button		btnStandby;
		TextView			currentCountText;
		TextView			totalCountText;
		String[] 			filenameList;
		public Button		btnCancel;
		public Button		btnReDown;
		
		public TextView		currentReceiveText;

		public LinearLayout	seekbarWrapper;
		
		SeekBar				progressBar;
		public TextView		totalSizeText;
		JSONArray 			urlList;
	}
	// 해당과정  뜨게 하기 위해
	class JsonAsyncTask_ObjectList extends AsyncTask<Void, Void,JSONObject>
	{
		ProgressDialog progressDialog = null;
		public JsonAsyncTask_ObjectList()
		{

		}
		@Override
		protected void onPreExecute()
		{
			// While the request runs, a cancellable loading dialog shows and m_bPageLoding is set;
			// both are cleared in onPostExecute or onCancelled.
			progressDialog = ProgressDialog.show(mMainContext, null, mszMsgLoading);
			progressDialog.setCancelable(true);
			m_bPageLoding = true;
		}

		@Override
		protected JSONObject doInBackground(Void... params)
		{
			String executeQuery = "http://" + LorralioApplication.host + "/imba/servlet/controller.mobile.studyhome.MobileStudyServlet?p_process=mDownloadInfo"+
					"&subj=" + mMainCode +
					"&status="+ mMainTab +
					"&isDownload=Y&lessons="+ mMainLesson+
					"&isDrm=Y";
			
			//과정 삭제 후에는 강의 지정 없이 목록을 다시 받는다.
			if(mDeleteCompletion && !bThread){
				// mMainLesson itself is emptied, so every later request from this screen also
				// omits the lesson list, and isMainLessonData then matches only an empty lesson.
				mMainLesson ="";
				executeQuery = "http://" + LorralioApplication.host + "/imba/servlet/controller.mobile.studyhome.MobileStudyServlet?p_process=mDownloadInfo"+
					"&subj=" + mMainCode +
					"&status="+ mMainTab +
					"&isDownload=Y&lessons="+ mMainLesson+
					"&isDrm=Y";
			}
			
			Log.e(_TAG,"URL = "+executeQuery);
			return ((LorralioApplication) getApplication()).executeHttpClient(executeQuery);
		}
		
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			if (progressDialog != null) progressDialog.dismiss();
			m_bPageLoding = false;
		}
		
		@Override
		protected void onPostExecute(JSONObject json_Result)
		{
			// The dismiss catches IllegalArgumentException, which the dialog can throw when its
			// window is no longer attached, for example after the activity has gone.
			if (progressDialog != null) try { progressDialog.dismiss(); } catch (IllegalArgumentException e) { e.printStackTrace(); }
			m_bPageLoding = false;
			onDownLoadMgr_Json(json_Result);
		}
	}
}
