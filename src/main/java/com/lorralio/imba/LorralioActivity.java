/*
 * Base activity for the app's screens. It picks a layout by class name, holds the learning session
 * in static fields that every screen shares, and handles lists, tag launches, file downloads and
 * lesson pages. A lesson starts in goLessonStudy, goKodLessonStudy or onAlasys_Json. All three
 * feed JsonAsyncTask_LessonInfo, which fills the static content fields, parses the manifest into
 * mHashMap and opens the first page through goEduContView. Page navigation reads the ordered
 * (object, page) list built from mHashMap, so a manifest must be loaded before getEduContPage or
 * getCurrentPageNo give anything useful. Each newly created lesson page is remembered in sPage and
 * finished after the next page has been started.
 */
package com.lorralio.imba;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lorralio.imba.common.FileUtils;
import com.lorralio.imba.common.GetXmlParserMap;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/*
 * 모든 화면의 기본 액티비티. 화면 레이아웃, 학습 상태(static), 목록, 실행(launch), 학습 페이지 이동을 맡는다.
 */
public class LorralioActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Backslash-separated element paths as they appear in the manifest map's keys list;
	 * getPageList and the GetXmlParserMap page lookups match them exactly.
	 */
	static final String KEY_OBJECT = "manifest\\objects\\object";
	static final String KEY_PAGE = "manifest\\objects\\object\\pages\\page";
	// 페이지 종류 → EduContView{main}{sub} 의 자리값 (template 은 html 과 같은 3)
	static final String[] CONT_TYPES = {"", "movie", "image", "html", "quiz", "audio"};

	// 접속, 로그인 (gate)
	public static int nChecked_App = 0;
	public static int b_frist = 0;
	public static boolean mbLogin = false;
	public static boolean b_loginpage = false;
	/**
	 * Set in onCreate when the device runs Android 6.0 (API 23) or later.
	 */
	public static boolean needGetPermission = false;
	public static String mszReturnUrl = "";
	public static String mszPractice = "";
	public static String mszAuthCode = "";
	public static String mszLoginType = "";
	public static String mszType = "";
	public static String mszIsAutoCheck = "";
	public static String mszStudyHomeUrl = "";
	/**
	 * Progress texts for dialogs; mszMsgLoading is shown both while downloading files and while
	 * loading lesson info.
	 */
	public static String mszMsgLoading = "잠시만 기다려 주세요...";
	public static String mszMsgBuffering = "버퍼링 중입니다...";
	public static String mszMsgDrmReConnect = "재연결 중입니다...";
	public static String b_web_galleryList = "";

	// 학습 과정
	public static String mszSubject = "";
	/**
	 * mszYear, mszSubjSeq and mszLesson go into the lessonInfo and lessonProgessInfo request URLs
	 * together with mszSubject.
	 */
	public static String mszYear = "";
	public static String mszSubjSeq = "";
	public static String mszLesson = "";
	public static String mszMovieType = "";
	public static String mszStatus = "";
	public static String mszVirtualSubj = "";
	/**
	 * mszOrdering and mszPage carry an optional start position (object, page) as text;
	 * JsonAsyncTask_LessonInfo reads them once and then clears both.
	 */
	public static String mszOrdering = "";
	public static String mszPage = "";
	public static String dLessonArray = "";
	public static int mnStepTotal = 0;
	public static int mnStepCurrent = 0;
	/**
	 * Decides where onHome returns: IMbaNewMain when true, StudyHome otherwise.
	 */
	public static boolean bMainStudy = false;
	public static boolean g_First_Study_View = false;
	public static boolean misLockPage = false;
	public static boolean b_mobileNetworkDownloadMgr = false;
	public static boolean b_Last_Study = false;

	// 학습 콘텐츠 (lesson info, manifest)
	public static HashMap mHashMap = new HashMap();
	public static String mszLessonJsonUrl = "";
	/**
	 * Either a path on the chosen host or a full http URL; when lesson info gives none, it becomes
	 * /{subject}/docs/{lesson}/manifest.xml.
	 */
	public static String mszManifestXML = "";
	public static String mszRelativeURL = "";
	public static String mszVodURL = "";
	public static String mszQuizURL = "";
	/**
	 * The SDS variants always receive the same quizURL and templateURL values as the plain ones.
	 */
	public static String mszQuizURLSDS = "";
	public static String mszTemplateURL = "";
	public static String mszTemplateURLSDS = "";
	public static String mszMainFileType = "";
	public static String mszSubFileType = "";
	public static String mszCdn_Movie_Url = "";
	/**
	 * isCdn_Type is true whenever cdnMovieURL is non-empty; isDrm_Type sends every page with movie
	 * content to the single EduContView class.
	 */
	public static boolean isCdn_Type = false;
	public static boolean isDrm_Type = false;
	/**
	 * True when lesson info names the cms server; the manifest is then fetched from host_Cms.
	 */
	public static boolean bCheck_Cms = false;
	public static String mszQuizUploadUrl = "";
	public static String mszQuizUploadObj = "";
	public static String mszQuizUploadStartDate = "";
	public static String mszQuizUploadEndDate = "";
	public static String mszQuizUploadName = "";
	/**
	 * Folder on external storage for downloads that have no display name.
	 */
	public static String mLorralioFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Lorralio";
	public static String mEduPlanFolder = "EduPlan";

	// 학습 페이지 상태
	public static int nObjectNo = 1;
	/**
	 * nObjectNo and nPageNo identify the current page; goEduContView sets them before opening it.
	 */
	public static int nPageNo = 1;
	public static int mnObjectCurrent = 1;
	/**
	 * Set only for DRM movie pages, to main*10+sub; for example, a movie main with an audio sub
	 * gives 1*10+5 = 15.
	 */
	public static int EduContView_count = 10;
	public static int mnSensorMaxX = 300;
	public static int mnSensorMaxY = 1000;
	public static float mBrightness = 0.5f;
	/**
	 * Overwritten in every onCreate, so it holds the window attributes of the most recently
	 * created screen.
	 */
	public static WindowManager.LayoutParams mWindowParams;
	public static boolean bSeekbarHold = false;
	public static boolean bIsFinishedPage = false;
	public static boolean bPreview_Play = false;
	public static boolean b_kodLesson = false;
	public static boolean b_kodMovieView_end = false;
	public static boolean mbToolbarShow = true;
	public static boolean mbIndicatorShow = false;
	/**
	 * While true, getCanGotoPage reports that page navigation must wait.
	 */
	public static boolean m_bPageLoding = false;
	/**
	 * Set by onList before it opens ChapterListPopup.
	 */
	public static boolean chapterListClick = false;

	// DRM 플레이어 ↔ EduContView 신호
	public static boolean b_eduContView = false;
	public static boolean b_chapterListPopup = false;
	public static boolean b_onLeftClick = false;
	public static boolean b_onRightClick = false;
	public static boolean bOnHome_click = false;
	public static boolean b_onHomeInka = false;
	public static boolean b_inkaCrash = false;
	public static boolean b_Frist_Study = false;
	public static boolean b_download = false;

	// 마지막으로 열린 학습 페이지 (다음 페이지를 열 때 닫는다)
	static WeakReference<Activity> sPage;

	/**
	 * Bound to the main looper, so download threads and the JS bridge thread can post UI work
	 * through it.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper());
	public String mszMsg = "";
	public String b_galleryList = "";
	public String mszTitle = "";
	public String mszObjectName = "";
	/**
	 * Optional title views; JsonAsyncTask_ObjectLessonList fills only those a screen has assigned.
	 */
	public TextView mtvTitle, mtvIndiTitle, mtvIndiObject;
	/**
	 * Tracks the right menu's state as set by showWidjet and hideWidjet.
	 */
	public boolean showRightMenu = false;
	public boolean touchExceptAreaFlag = false;

	/**
	 * 레이아웃 = 클래스 이름 소문자 (EduContView10 → educontview10). 없으면 두고, 직접 setContentView 하는 화면은 덮어쓴다.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) needGetPermission = true;
		int layout = getResources().getIdentifier(getClass().getSimpleName().toLowerCase(), "layout", getPackageName());
		if (layout != 0) setContentView(layout);
		mWindowParams = getWindow().getAttributes();
		// Any class whose simple name begins with EduContView, including EduContView00 and the
		// plain EduContView, registers as the current lesson page; the weak reference lets a
		// destroyed page be collected.
		if (getClass().getSimpleName().startsWith("EduContView")) sPage = new WeakReference<Activity>(this);
	}

	/**
	 * Ignores clicks unless a subclass overrides it.
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * A connection that is still being set up counts as online; no active network gives false.
	 */
	public boolean isOnline() {
		NetworkInfo netInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	public DefaultHttpClient getHttpClient() {
		return ((LorralioApplication) getApplication()).getClient();
	}

	/**
	 * True when the account preferences hold no _isLoggedIn flag or hold false.
	 */
	public boolean isLogout() {
		return !getApplicationContext().getSharedPreferences("account", 0).getBoolean("_isLoggedIn", false);
	}

	/**
	 * True only for IMbaNewMain and its subclasses.
	 */
	public boolean isMainActivity() {
		return this instanceof IMbaNewMain;
	}

	/**
	 * Size classes are ordered small < normal < large < xlarge, so large and xlarge screens both
	 * count as tablets.
	 */
	public boolean isTablet() {
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public boolean isTabDevice() {
		return isTablet();
	}

	/**
	 * Empty string when no id has been saved.
	 */
	public String getLoginID() {
		return getApplicationContext().getSharedPreferences("account", 0).getString("id", "");
	}

	public String getViewTitle() {
		return getApplicationContext().getSharedPreferences("title", 0).getString("title", "");
	}

	// gate 자동 로그인 해제
	public void setNoAutoLogin() {
		// Only the saved flag is cleared; the stored id stays.
		getApplicationContext().getSharedPreferences("account", 0).edit().putBoolean("saved", false).commit();
	}

	/**
	 * CLEAR_TOP removes the activities above an existing Startup in the task; NO_HISTORY keeps
	 * Startup off the back stack once it is left; this screen then finishes.
	 */
	public void setDeviceLog() {
		Intent intent = new Intent(this, Startup.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	// 화면이 곧바로 쓰는 그림. 받기는 작업 스레드에서 한다 (기기는 UI 스레드의 네트워크를 막는다)
	public Bitmap loadImage(String url) throws MalformedURLException, IOException {
		// A malformed url fails here, before any thread is started.
		final URL u = new URL(url);
		FutureTask<Bitmap> task = new FutureTask<Bitmap>(new Callable<Bitmap>() {
			public Bitmap call() throws IOException {
				InputStream is = u.openStream();
				try {
					// An undecodable stream yields null rather than an exception.
					return BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
			}
		});
		// The caller still waits in task.get until the download and decode finish.
		new Thread(task).start();
		try {
			return task.get();
		} catch (Exception e) {
			// ExecutionException wraps the worker's exception: an IOException is rethrown as it
			// is, and anything else, including interruption, is wrapped in a new IOException.
			throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e);
		}
	}

	// 화면 가장자리(화살표 영역)를 뺀 가운데를 눌렀는지
	public boolean getIsTabArea(MotionEvent e) {
		// Example: width 600 gives the open range 100 to 500, so touches in the outer sixths count
		// as arrow areas.
		int width = getWindow().getDecorView().getWidth();
		return e.getX() > width / 6 && e.getX() < width * 5 / 6;
	}

	// ---------------------------------------------------------------- 목록
	private View findView(View v, Class<?> type) {
		// Depth-first search in child order; returns the first view of the given type, or null.
		if (type.isInstance(v)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findView(((ViewGroup) v).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}

	public ListView getListView() {
		// Prefers the standard android.R.id.list and otherwise takes the first ListView found
		// anywhere in the window.
		View list = findViewById(android.R.id.list);
		return (ListView) (list != null ? list : findView(getWindow().getDecorView(), ListView.class));
	}

	// 태그가 있는 행을 누르면 launch 로 넘긴다 (화면이 자기 리스너를 두면 그것이 쓰인다)
	public void setListAdapter(ListAdapter adapter) {
		ListView list = getListView();
		list.setAdapter(adapter);
		// A listener that a screen sets after this call replaces the default one.
		if (list.getOnItemClickListener() == null)
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (view.getTag() != null) launch(view);
				}
			});
	}

	// 머리/꼬리 뷰가 있으면 HeaderViewListAdapter 그대로
	public ListAdapter getListAdapter() {
		return getListView().getAdapter();
	}

	/**
	 * First Gallery found in the window, or null if the layout has none.
	 */
	public Gallery getGallery() {
		return (Gallery) findView(getWindow().getDecorView(), Gallery.class);
	}

	public void setGalleryAdapter(SpinnerAdapter adapter) {
		getGallery().setAdapter(adapter);
	}

	public SpinnerAdapter getGalleryAdapter() {
		return getGallery().getAdapter();
	}

	// ---------------------------------------------------------------- 실행
	public void launch(View v) {
		// The tag is turned into text with toString, so any tag object works as long as its text
		// follows the kind:rest form.
		if (v.getTag() != null) launch(v.getTag().toString());
	}

	/**
	 * "종류:나머지" 태그 실행. doc: 받아서 열기, movie: MovieView, dial: 전화걸기,
	 * progressCheck:{진도},movie:{url} 재생, 그 밖에는 같은 이름(대소문자 무시)의 화면을 jsonItem=나머지 로 연다.
	 */
	public void launch(String tag) {
		int nPos = tag.indexOf(':');
		String kind = nPos < 0 ? tag : tag.substring(0, nPos);
		String rest = nPos < 0 ? "" : tag.substring(nPos + 1);
		if (kind.equals("doc")) {
			fileDownload(rest);
		} else if (kind.equals("movie")) {
			startActivity(new Intent(this, MovieView.class).putExtra("movieUrl", rest));
		} else if (kind.equals("dial")) {
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + rest)));
		} else if (kind.equals("progressCheck")) {
			// Drops everything up to the first comma and launches the remainder, so
			// progressCheck:30,movie:url launches movie:url; with no comma, indexOf gives -1 and
			// the whole rest is launched.
			launch(rest.substring(rest.indexOf(',') + 1));
		} else {
			try {
				// Compares each declared activity's simple class name without regard to case, so a
				// kind of company opens an activity named Company.
				for (ActivityInfo info : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
					if (info.name.substring(info.name.lastIndexOf('.') + 1).equalsIgnoreCase(kind)) {
						Intent intent = new Intent().setClassName(this, info.name).putExtra("jsonItem", rest);
						// 태그 JSON 의 값은 같은 이름의 extra 로도 (Company 의 groupid)
						try {
							// A rest that is not a JSON object is still passed as jsonItem; the
							// JSONException only skips the per-key extras, and getString turns
							// numeric values into text.
							JSONObject json = new JSONObject(rest);
							for (Iterator<String> keys = json.keys(); keys.hasNext();) {
								String key = keys.next();
								intent.putExtra(key, json.getString(key));
							}
						} catch (JSONException e) {
						}
						startActivity(intent);
						// Stops at the first match; when no activity matches, nothing is started.
						return;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public void fileDownload(String url) {
		downloadAndOpen(null, url);
	}

	public void fileDownloadProcWeb(String szRealName, String szFileUrl) {
		downloadAndOpen(szRealName, szFileUrl);
	}

	// name 이 없으면 /Lorralio 에 URL 의 파일명으로, 있으면 /IMBA/name 으로 받아 연다
	private void downloadAndOpen(final String name, final String url) {
		final ProgressDialog progressDialog = ProgressDialog.show(this, "", mszMsgLoading, true, true);
		new Thread() {
			public void run() {
				// The returned string serves both as the saved file's name and, when no such file
				// exists, as the message shown to the user.
				final String msg = (name == null) ? FileUtils.fileDownload(url, null) : FileUtils.fileDownloadWeb(name, url);
				mszMsg = msg;
				mHandler.post(new Runnable() {
					public void run() {
						// dismiss may throw IllegalArgumentException once the activity's window is
						// gone; it is caught so the open step still runs.
						if (progressDialog.isShowing()) try { progressDialog.dismiss(); } catch (IllegalArgumentException e) { e.printStackTrace(); }
						// The folder follows the same name test as the download call above, so the
						// check looks where that call saved.
						File file = new File(Environment.getExternalStorageDirectory(), (name == null ? "Lorralio/" : "IMBA/") + msg);
						if (!file.isFile()) {
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
							return;
						}
						// The MIME type is looked up from the extension alone through a dummy
						// name, so report.PDF is looked up as dumy.pdf.
						String ext = msg.substring(msg.lastIndexOf('.') + 1).toLowerCase();
						try {
							// A content URI from the app's FileProvider authority, together with
							// the read-grant flag, lets the chosen viewer open the file.
							startActivity(new Intent(Intent.ACTION_VIEW)
									.setDataAndType(FileProvider.getUriForFile(LorralioActivity.this, "com.lorralio.imba.provider", file), FileUtils.getMimeType("dumy." + ext))
									.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(), "파일을 지원하는 앱이 없습니다. 앱을 설치하거나 PC에서 확인하세요.", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}.start();
	}

	// ---------------------------------------------------------------- 학습 시작
	public void goLessonStudy() {
		// Clears the KOD flags so the regular lesson flow runs; the request uses the static
		// subject, year, subjseq, lesson and movie type as they stand.
		b_kodLesson = false;
		bPreview_Play = false;
		new JsonAsyncTask_LessonInfo().execute("/imba/servlet/controller.mobile.studyhome.MobileStudyServlet?p_process=lessonInfo&subj=" + mszSubject
				+ "&year=" + mszYear + "&subjseq=" + mszSubjSeq + "&lesson=" + mszLesson + "&movieType=" + mszMovieType);
	}

	// KOD(맛보기형) 학습: 과목과 차시만으로 시작, 끝나면 종료 안내
	public void goKodLessonStudy() {
		b_kodLesson = true;
		bPreview_Play = true;
		new JsonAsyncTask_LessonInfo().execute("/main/mPreviewPopup.crd?subj=" + mszSubject + "&lesson=" + mszLesson + "&isPreview=N");
	}

	// 제휴(SDS) mStudyPopup.do 결과 = lesson info 와 같은 형식 (JS 브리지 스레드에서 불린다)
	public void onAlasys_Json(final JSONObject json) {
		// AsyncTask must be started on the main thread, so the JSON is handed over through
		// mHandler.
		mHandler.post(new Runnable() {
			public void run() {
				new JsonAsyncTask_LessonInfo().execute(json);
			}
		});
	}

	public void onChapter_Json(JSONObject json) {
	}

	/**
	 * lesson info {result, message, channel{subj, lesson, manifestXML, relativeURL, vodURL, movieType, server,
	 * quizURL, templateURL, quizUploadURL, quizUploadObj, cdnMovieURL, seekbarHold, isDrm}} → manifest → 첫 페이지.
	 * 인자는 요청 경로(String) 또는 받은 JSONObject.
	 */
	class JsonAsyncTask_LessonInfo extends AsyncTask<Object, Void, HashMap> {
		ProgressDialog progressDialog;
		/**
		 * Default error text; a not-OK reply that carries a message replaces it.
		 */
		String message = "학습 정보를 가져오지 못했습니다.";

		@Override
		protected void onPreExecute() {
			// Not cancelable, so the user waits until the lesson info and the manifest have
			// loaded.
			progressDialog = ProgressDialog.show(LorralioActivity.this, null, mszMsgLoading, true, false);
		}

		@Override
		protected HashMap doInBackground(Object... params) {
			// Uses the given JSON as it is, or fetches the path through LorralioApplication; a
			// null reply ends with the default message.
			JSONObject json = (params[0] instanceof JSONObject) ? (JSONObject) params[0]
					: ((LorralioApplication) getApplication()).executeHttpClient((String) params[0]);
			if (json == null) return null;
			// Any result other than OK, including a missing one, counts as failure.
			if (!"OK".equals(json.optString("result"))) {
				message = json.optString("message", message);
				return null;
			}
			JSONObject c = json.optJSONObject("channel");
			if (c == null) return null;
			// subj, lesson and movieType keep their current values when the channel omits them;
			// the other fields are reset from the channel and become empty when absent, except
			// quizUploadObj, which defaults to file.
			mszSubject = c.optString("subj", mszSubject);
			mszLesson = c.optString("lesson", mszLesson);
			mszMovieType = c.optString("movieType", mszMovieType);
			mszManifestXML = c.optString("manifestXML");
			// Example: subject S1 and lesson 03 give /S1/docs/03/manifest.xml.
			if (mszManifestXML.equals("")) mszManifestXML = "/" + mszSubject + "/docs/" + mszLesson + "/manifest.xml";
			mszRelativeURL = c.optString("relativeURL");
			mszVodURL = c.optString("vodURL");
			mszQuizURL = mszQuizURLSDS = c.optString("quizURL");
			mszTemplateURL = mszTemplateURLSDS = c.optString("templateURL");
			mszQuizUploadUrl = c.optString("quizUploadURL");
			mszQuizUploadObj = c.optString("quizUploadObj", "file");
			mszCdn_Movie_Url = c.optString("cdnMovieURL");
			isCdn_Type = !mszCdn_Movie_Url.equals("");
			bSeekbarHold = "Y".equals(c.optString("seekbarHold"));
			isDrm_Type = "Y".equals(c.optString("isDrm"));
			bCheck_Cms = "cms".equals(c.optString("server"));
			// A new lesson starts unfinished; JsonAsyncTask_ObjectLessonList may set the flag
			// later.
			bIsFinishedPage = false;
			// Host order: the cms host first, then the SDS host when nChecked_App is 1, else the
			// default host.
			String host = bCheck_Cms ? LorralioApplication.host_Cms : (nChecked_App == 1 ? LorralioApplication.host_Sds : LorralioApplication.host);
			return GetXmlParserMap.getXmlParseMapInfo(mszManifestXML.startsWith("http") ? mszManifestXML : "http://" + host + mszManifestXML);
		}

		@Override
		protected void onPostExecute(HashMap map) {
			if (progressDialog.isShowing()) try { progressDialog.dismiss(); } catch (IllegalArgumentException e) { e.printStackTrace(); }
			// A failed load keeps the previous manifest map, but the dialog below still reports
			// the failure because map is null.
			if (map != null) mHashMap = map;
			ArrayList<int[]> pages = getPageList();
			if (map == null || pages.isEmpty()) {
				new AlertDialog.Builder(LorralioActivity.this).setTitle("알림").setMessage(message).setPositiveButton("확인", null).show();
				return;
			}
			// 페이지가 준 시작 위치(ordering, page)가 있으면 그곳부터, 없으면 처음부터
			int[] start = pages.get(Math.max(0, indexOfPage(pages, parseInt(mszOrdering), Math.max(1, parseInt(mszPage)))));
			// Cleared so that a later lesson start does not reuse this start position.
			mszOrdering = mszPage = "";
			goEduContView(start[0], start[1]);
		}
	}

	/**
	 * Trims the text and returns -1 for null, blank or non-numeric input instead of throwing.
	 */
	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	public static class setXml2HashMap extends AsyncTask<String, Void, HashMap> {
		@Override
		protected HashMap doInBackground(String... urls) {
			// Parses the manifest at the first URL off the main thread; with no URL the result is
			// null.
			return urls.length == 0 ? null : GetXmlParserMap.getXmlParseMapInfo(urls[0]);
		}
	}

	// JS goHome: 세션이 살아 있으면 홈, 아니면 로그인
	public class JsonAsyncTask_CheckSession extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			return ((LorralioApplication) getApplication()).executeHttpClient("/main/appSessionCheck.crd");
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			Intent intent;
			// Only a reply with result OK counts as a live session; a null reply from a failed
			// request goes to Login.
			if (json != null && "OK".equals(json.optString("result"))) {
				intent = new Intent(LorralioActivity.this, IMbaNewMain.class);
			} else {
				intent = new Intent(LorralioActivity.this, Login.class).putExtra("isBefore", 0);
			}
			// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the task and
			// removes the screens above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
	}

	// 학습 페이지 제목(차시명, 현재 목차명)과 목차 진도 (lessonProgessInfo, 없으면 manifest)
	public class JsonAsyncTask_ObjectLessonList extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			return ((LorralioApplication) getApplication()).executeHttpClient("/imba/servlet/controller.mobile.studyhome.MobileStudyServlet?p_process=lessonProgessInfo&subj="
					+ mszSubject + "&year=" + mszYear + "&subjseq=" + mszSubjSeq + "&lesson=" + mszLesson);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// The manifest values are the fallback when the request fails or the reply is not OK.
			String title = GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap, "manifest\\lessonName", 0);
			// Object names are indexed from 0, so object 1 is entry 0.
			String object = GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap, KEY_OBJECT + "\\objectName", nObjectNo - 1);
			if (json != null && "OK".equals(json.optString("result"))) {
				try {
					JSONObject c = json.getJSONObject("channel");
					// lessonName may contain HTML markup and entities; fromHtml reduces it to
					// plain text.
					title = Html.fromHtml(c.getString("lessonName")).toString();
					JSONArray items = c.getJSONArray("item");
					for (int i = 0; i < items.length(); i++) {
						JSONObject item = items.getJSONObject(i);
						// Only items whose objectOrder equals the current object change the name
						// and the finished flag; if several match, the last one wins.
						if (parseInt(item.optString("objectOrder")) != nObjectNo) continue;
						object = item.optString("objectName", object);
						// The SDS app reads isProgressCheck and the others read isProgress; any
						// value but Y means not finished.
						bIsFinishedPage = "Y".equals(item.optString(nChecked_App == 1 ? "isProgressCheck" : "isProgress"));
					}
				} catch (JSONException e) {
					// A malformed channel keeps whatever was read before the error.
					e.printStackTrace();
				}
			}
			if (mtvTitle != null) mtvTitle.setText(title);
			if (mtvIndiTitle != null) mtvIndiTitle.setText(title);
			if (mtvIndiObject != null) mtvIndiObject.setText(object);
		}
	}

	// ---------------------------------------------------------------- 학습 페이지
	// manifest 의 (목차, 페이지) 순서 목록
	private ArrayList<int[]> getPageList() {
		ArrayList<int[]> pages = new ArrayList<int[]>();
		// Returns an empty list when no manifest map is loaded.
		if (mHashMap == null || mHashMap.get("keys") == null) return pages;
		// keys, types and values are parallel lists of the flattened manifest; only entries of
		// type "type" mark an object or a page, and the first value of their attribute map is read
		// as its number.
		ArrayList keys = (ArrayList) mHashMap.get("keys");
		ArrayList types = (ArrayList) mHashMap.get("types");
		ArrayList values = (ArrayList) mHashMap.get("values");
		int obj = 0;
		for (int i = 0; i < keys.size(); i++) {
			if (!"type".equals(types.get(i))) continue;
			int no = parseInt(String.valueOf(((HashMap) values.get(i)).values().iterator().next()));
			// Each page is paired with the latest object before it: object 1, page 1, page 2,
			// object 2, page 1 gives (1,1), (1,2), (2,1); pages before any object get object 0.
			if (KEY_OBJECT.equals(keys.get(i))) obj = no;
			else if (KEY_PAGE.equals(keys.get(i))) pages.add(new int[] {obj, no});
		}
		return pages;
	}

	private static int indexOfPage(ArrayList<int[]> pages, int obj, int page) {
		for (int i = 0; i < pages.size(); i++)
			if (pages.get(i)[0] == obj && pages.get(i)[1] == page) return i;
		return -1;
	}

	// dir 1 = 다음, -1 = 이전. 그 방향에 페이지가 없으면 받은 위치를 그대로 돌려준다
	public int[] getEduContPage(int dir, int obj, int page) {
		ArrayList<int[]> pages = getPageList();
		int idx = indexOfPage(pages, obj, page);
		// Example: with (1,1), (1,2), (2,1), dir 1 from (1,2) gives (2,1), while dir 1 from (2,1)
		// or from an unknown position returns the position given.
		if (idx < 0 || idx + dir < 0 || idx + dir >= pages.size()) return new int[] {obj, page};
		return pages.get(idx + dir);
	}

	// {전체 페이지 수, 현재 페이지 번호}
	public int[] getCurrentPageNo(int obj, int page) {
		ArrayList<int[]> pages = getPageList();
		// The page number is 1-based and unknown positions give 0; for the three-page list above,
		// (2,1) gives {3, 3}.
		return new int[] {pages.size(), indexOfPage(pages, obj, page) + 1};
	}

	public boolean getCanGotoPage() {
		return !m_bPageLoding;
	}

	public ArrayList<JSONObject> getSyncList(int obj, int page) {
		return GetXmlParserMap.getSyncInfo2JSonList(mHashMap, KEY_OBJECT, obj, KEY_PAGE, page);
	}

	public void goEduContView(int obj, int page) {
		// mnObjectCurrent follows nObjectNo whenever a page is opened this way.
		nObjectNo = mnObjectCurrent = obj;
		nPageNo = page;
		real_GoEduCountView();
	}

	/**
	 * Example: movie 1, image 2, html and template 3, quiz 4, audio 5; an empty or unknown type is
	 * 0.
	 */
	private static int getContKind(String type) {
		if ("template".equals(type)) return 3;
		for (int i = 1; i < CONT_TYPES.length; i++)
			if (CONT_TYPES[i].equals(type)) return i;
		return 0;
	}

	/**
	 * 현재 (nObjectNo, nPageNo) 페이지를 연다: EduContView{main}{sub} (없는 조합은 {main}0),
	 * 오디오 본문은 25/35 를 바꿔 쓰고, DRM 영상은 EduContView(EduContView_count = NN).
	 */
	public void real_GoEduCountView() {
		// A page missing from the manifest shows a toast and opens nothing, so the current page
		// stays open.
		JSONObject item = GetXmlParserMap.getPageInfo2JSon(mHashMap, KEY_OBJECT, nObjectNo, KEY_PAGE, nPageNo);
		if (item == null) {
			Toast.makeText(this, "과정정보가 없습니다.", Toast.LENGTH_LONG).show();
			return;
		}
		mszMainFileType = item.optString("mainType");
		mszSubFileType = item.optString("subType");
		int main = getContKind(mszMainFileType), sub = getContKind(mszSubFileType);
		Intent intent = new Intent();
		// Example: an audio main with an image sub opens EduContView25 with the Image_Audio extra
		// set to false; with an html sub it opens EduContView35 with Html_Audio set to false.
		if (main == 5 && (sub == 2 || sub == 3)) {
			intent.putExtra(sub == 2 ? "Image_Audio" : "Html_Audio", false);
			main = sub;
			sub = 5;
		}
		String name = "EduContView" + main + sub;
		// In DRM lessons, a movie as main or as sub opens the shared EduContView; a movie with a
		// quiz sub sets EduContView_count to 14.
		if (isDrm_Type && (main == 1 || sub == 1)) {
			EduContView_count = main * 10 + sub;
			name = "EduContView";
		} else {
			try {
				// Probes the class by name; a missing combination such as EduContView43 falls back
				// to EduContView40.
				Class.forName("com.lorralio.imba." + name);
			} catch (ClassNotFoundException e) {
				name = "EduContView" + main + "0";
			}
		}
		intent.setClassName(this, "com.lorralio.imba." + name);
		// The page JSON travels as text in jsonItem, along with the subject and the object and
		// page numbers.
		intent.putExtra("subjCode", mszSubject).putExtra("objectNo", nObjectNo).putExtra("pageNo", nPageNo).putExtra("jsonItem", item.toString());
		startActivity(intent);
		// The previous page is finished only after the next one has been requested; a page that
		// has already been collected is skipped.
		Activity page = sPage == null ? null : sPage.get();
		if (page != null) page.finish();
	}

	/**
	 * DRM navigation goes through EduContView00, with the target position and the click direction
	 * (onLeftClick or onRightClick) as extras.
	 */
	public void onLeftClickDrm(int obj, int page) {
		startActivity(new Intent(this, EduContView00.class).putExtra("objectNo", obj).putExtra("pageNo", page).putExtra("click", "onLeftClick"));
	}

	public void onRightClickDrm(int obj, int page) {
		startActivity(new Intent(this, EduContView00.class).putExtra("objectNo", obj).putExtra("pageNo", page).putExtra("click", "onRightClick"));
	}

	// ---------------------------------------------------------------- 학습 페이지 오른쪽 메뉴
	public void showWidjet(View v, LinearLayout rightMenu, FrameLayout top, FrameLayout arrow, FrameLayout bottom) {
		// Only the right menu's visibility and showRightMenu change; the other views passed in are
		// not touched.
		rightMenu.setVisibility(View.VISIBLE);
		showRightMenu = true;
	}

	public void hideWidjet(View v, LinearLayout rightMenu, FrameLayout top, FrameLayout arrow, FrameLayout bottom) {
		rightMenu.setVisibility(View.GONE);
		showRightMenu = false;
	}

	public void onGuide(View v) {
		startActivity(new Intent(this, GuideCont.class));
	}

	public void onDownload(View v) {
		// DownloadMgr receives the current subject, lesson and status as the code, lesson and
		// status extras.
		startActivity(new Intent(this, DownloadMgr.class).putExtra("code", mszSubject).putExtra("lesson", mszLesson).putExtra("status", mszStatus));
	}

	public void onList(View v) {
		chapterListClick = true;
		startActivity(new Intent(this, ChapterListPopup.class));
	}

	public void onQuestion(View v) {
		startActivity(new Intent(this, QuestionPopup.class));
	}

	// 학습을 끝내고 강의실(메인 학습이면 IMbaNewMain, 아니면 StudyHome)로
	public void onHome(View v) {
		// Clears the application's current subject code and object before leaving the lesson.
		LorralioApplication.cSubjCode = "";
		LorralioApplication.cSubjObjCode = 0;
		Intent intent = bMainStudy ? new Intent(this, IMbaNewMain.class) : new Intent(this, StudyHome.class);
		startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		finish();
	}
}
