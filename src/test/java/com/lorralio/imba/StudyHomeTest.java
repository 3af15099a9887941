/*
 * Robolectric tests of the StudyHome activity and of the lesson pages it starts. A test opens the
 * home for a URL and completes the WebView load by calling its client's callbacks itself. It then
 * calls the page's JavaScript bridges on a separate thread. It checks the intents the app asks
 * for, the dialogs it shows and the static LorralioActivity fields it sets. setUp starts the stub
 * server, resets those statics, marks the guide as seen and signs the student in, so each test
 * starts logged in; sessionEnds() clears the cookie for the logged-out cases. On the partner site
 * the page's body comes back through the HTMLOUT bridge, and the tests feed that bridge with
 * content fetched from the stub server.
 */
package com.lorralio.imba;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorralio.host.Phone;
import com.lorralio.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The study home (lecture room) and opening a lesson: its page's calls, the lesson's pages, chapter list, questions. */
@RunWith(RobolectricTestRunner.class)
public class StudyHomeTest {

	/**
	 * This is the home page StudyHome loads when it is given an empty URL. It is also the page
	 * that sets nChecked_App to 0.
	 */
	static final String HOME = "http://www.learnhub.example/main/mobileapp/myhome/studyhome/zu_studyHome_stu_L.jsp?app_name=gate";
	/**
	 * Opening this partner home sets nChecked_App to 1. Partner lessons, chapter lists and
	 * questions then go through the HTMLOUT bridge.
	 */
	static final String PARTNER_HOME = "http://mobi.lessonsite.example/mStudyHome.do?cmd=indexBody";
	/**
	 * Login requests are built by appending the process name and query parameters to this path.
	 */
	static final String LOGIN = "/imba/servlet/controller.mobile.member.LoginServlet?p_process=";

	Application app;

	@Before
	public void setUp() throws Exception {
		// The stub server must be running before signIn() sends the login request at the end of
		// setUp.
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// These static fields keep their values from earlier tests, so each one read by the tests
		// is reset here.
		LorralioActivity.nChecked_App = 0;
		// The chained assignment sets all three strings to "".
		LorralioActivity.dLessonArray = LorralioActivity.mszOrdering = LorralioActivity.mszPage = "";
		LorralioActivity.b_kodLesson = LorralioActivity.bPreview_Play = LorralioActivity.misLockPage = false;
		StudyHome.bGoLesson_Start = StudyHome.bMake_Question = false;
		Phone.boot();
		// commit() writes at once, so goLesson already sees the guide as seen and opens the lesson
		// instead of GuideHome.
		app.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putBoolean("checkGuide", true).commit();
		signIn();
	}

	/** The student signs in on the app's HTTP client, as Login does. */
	void signIn() {
		((LorralioApplication) app).executeHttpClient(LOGIN + "loginproc&loginId=student1&pwd=mba2027");
	}

	/** The session is over: the phone holds no session cookie. */
	void sessionEnds() {
		((LorralioApplication) app).getClient().getCookieStore().clear();
	}

	/** Main opens the study home for this URL; the WebView reports the page loaded. */
	StudyHome openHome(String url) throws Exception {
		// The static home URL is set before the activity starts, alongside the "url" extra.
		LorralioActivity.mszStudyHomeUrl = url;
		StudyHome home = (StudyHome) Phone.start(new Intent(app, StudyHome.class).putExtra("url", url));
		// The shadow WebView loads nothing by itself, so the page-loaded callbacks are run here.
		loaded();
		return home;
	}

	static ShadowWebView page() {
		// This is the shadow of the static mWebView, so it follows the StudyHome started most
		// recently.
		return shadowOf(StudyHome.mWebView);
	}

	/** The WebView has loaded its last URL. */
	static void loaded() {
		// Both callbacks get the last URL the activity asked for, so its client reacts to
		// whichever page or javascript: URL it loaded last.
		page().getWebViewClient().onPageStarted(StudyHome.mWebView, page().getLastLoadedUrl(), null);
		page().getWebViewClient().onPageFinished(StudyHome.mWebView, page().getLastLoadedUrl());
	}

	/** The page's script calls a bridge method on the JavaBridge thread (only @JavascriptInterface ones are reachable). */
	static void js(String bridge, String name, Object... args) throws Exception {
		// The target is the object the activity registered under this bridge name.
		Object target = page().getJavascriptInterface(bridge);
		// Methods are matched by name and argument count only, and the first match is called. This
		// is how the 2, 7, 8, 9 and 10 argument forms of goLesson are told apart.
		for (Method m : target.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				// A method without @JavascriptInterface fails the test, because a real page could
				// not call it.
				assertTrue(name + " reachable from the page", m.isAnnotationPresent(JavascriptInterface.class));
				m.setAccessible(true);
				Exception[] error = new Exception[1];
				// The call runs off the main thread, as bridge calls do on a device.
				// Looper.prepare lets code that creates a Handler on that thread run.
				Thread thread = new Thread(() -> {
					try {
						Looper.prepare();
						m.invoke(target, args);
					} catch (Exception e) {
						error[0] = e;
					}
				});
				thread.start();
				// join() makes the call finish before the test goes on. Anything it posts to the
				// main looper still runs later.
				thread.join();
				// A failure inside the bridge method arrives wrapped in InvocationTargetException
				// and is rethrown here.
				if (error[0] != null) throw error[0];
				return;
			}
		// This is reached only if no method matched both the name and the argument count.
		fail(bridge + "." + name);
	}

	/** The next activity the app asks for. */
	Intent started() {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so successive calls yield the
		// started activities in order. The test waits up to 10 s for one.
		assertTrue("an activity is asked for", Phone.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
		return next[0];
	}

	static String view(Intent intent) {
		// The short class name of a class in the app package starts with a dot. ".EduContView10"
		// becomes "EduContView10".
		return intent.getComponent().getShortClassName().replace(".", "");
	}

	/** The shown dialog with this message. */
	static AlertDialog dialog(String message) {
		AlertDialog[] found = new AlertDialog[1];
		assertTrue(message, Phone.until(() -> {
			// Every shown dialog is scanned, and the last one still showing whose message equals
			// the text exactly is kept.
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
					found[0] = (AlertDialog) d;
			return found[0] != null;
		}, 10000));
		return found[0];
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// The condition never holds, so this only lets about 50 ms of queued work run after the
		// click.
		Phone.until(() -> false, 50);
	}

	static String fetch(String url) throws Exception {
		try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
			// The delimiter "\\A" makes the whole body one token. An empty body throws
			// NoSuchElementException.
			return in.useDelimiter("\\A").next();
		}
	}

	/** The 8-argument goLesson of the study home page, with the guide already seen. */
	Intent startLesson(String lesson) throws Exception {
		// This is the 8-argument goLesson for the given lesson. It returns the intent of the
		// lesson's first page, or of whatever else the bridge starts.
		js("callStudyHome", "goLesson", "MBA101", "2027", "1", lesson, "streaming", "", "ING", "2");
		return started();
	}

	/** The first page of lesson 1, started as the phone starts it. */
	LorralioActivity lessonPage() throws Exception {
		openHome(HOME);
		// The intent is started like on the phone, so the tests can use the page's own menu.
		return (LorralioActivity) Phone.start(startLesson("1"));
	}

	/** The user opens the lesson page's right menu and taps the item with this text. */
	static void menu(Activity page, String item) {
		page.findViewById(R.id.btn_widjet).performClick();
		ViewGroup menu = (ViewGroup) page.findViewById(R.id.rightMenu);
		assertEquals(View.VISIBLE, menu.getVisibility());
		// Every child is cast to Button, and each one whose text matches is clicked.
		for (int i = 0; i < menu.getChildCount(); i++)
			if (item.equals(((Button) menu.getChildAt(i)).getText().toString())) menu.getChildAt(i).performClick();
	}

	/** A partner-site lesson starts: the page's goLesson loads mStudyPopup.do hidden, and its body comes back through HTMLOUT. */
	Intent partnerLesson() throws Exception {
		openHome(PARTNER_HOME);
		js("callStudyHome", "goLesson", "MBA101", "2027", "1", "1", "streaming", "", "ING", "2");
		// The looper is drained and then 500 ms pass, because the popup URL is loaded later.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		String popup = "http://mobi.lessonsite.example/mStudyPopup.do?subj=MBA101&year=2027&subjseq=1&lesson=1&movieType=streaming&osType=android";
		assertEquals(popup, page().getLastLoadedUrl());
		// Back navigation is allowed so the one goBack the app makes after reading the popup can
		// be counted.
		page().setCanGoBack(true);
		loaded();
		// After the popup loads, the app asks the page for its body through HTMLOUT.
		assertEquals("javascript:window.HTMLOUT.showHTML(document.getElementsByTagName('body')[0].innerHTML);", page().getLastLoadedUrl());
		// The popup's real body from the stub server is handed to showHTML, as the page's script
		// would.
		js("HTMLOUT", "showHTML", fetch(popup));
		return started();
	}

	@Test
	public void studyHomeLoadsItsPageAndBackReturnsHome() throws Exception {
		// An empty URL makes the home load HOME and leaves nChecked_App at 0.
		StudyHome home = openHome("");
		assertEquals(HOME, page().getLastLoadedUrl());
		assertEquals(0, LorralioActivity.nChecked_App);
		assertEquals(Color.WHITE, ((ColorDrawable) StudyHome.llLessonUi.getBackground()).getColor());
		// Back on the home opens IMbaNewMain and finishes the home.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("IMbaNewMain", view(started()));
		assertTrue(home.isFinishing());
	}

	@Test
	public void siteIsChosenByThePageUrl() throws Exception {
		StudyHome home = openHome(PARTNER_HOME);
		assertEquals(1, LorralioActivity.nChecked_App);
		// Moving within the partner site shows the top image button. Loading HOME again sets
		// nChecked_App back to 0.
		StudyHome.mWebView.loadUrl("http://mobi.lessonsite.example/login.do");
		loaded();
		assertEquals(View.VISIBLE, home.findViewById(R.id.top_StudyHome_ImageBtn).getVisibility());
		StudyHome.mWebView.loadUrl(HOME);
		loaded();
		assertEquals(0, LorralioActivity.nChecked_App);
	}

	@Test
	public void goLessonOpensTheGuideOrTheLessonsFirstPage() throws Exception {
		openHome(HOME);
		// With the guide not yet seen, the 7-argument goLesson opens GuideHome first.
		app.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putBoolean("checkGuide", false).commit();
		js("callStudyHome", "goLesson", "MBA101", "2027", "1", "1", "streaming", "ING", "2");
		assertEquals("GuideHome", view(started()));
		app.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putBoolean("checkGuide", true).commit();

		// The first page of lesson 1 is EduContView10. It carries the subject, object 1, page 1
		// and its item JSON as extras.
		Intent first = startLesson("1");
		assertEquals("EduContView10", view(first));
		assertEquals("MBA101", first.getStringExtra("subjCode"));
		assertEquals(1, first.getIntExtra("objectNo", 0));
		assertEquals(1, first.getIntExtra("pageNo", 0));
		assertEquals("01_intro.mp4", new JSONObject(first.getStringExtra("jsonItem")).getString("mainFile"));
		// Starting a lesson also sets the static VOD, relative and movie type fields that the
		// pages read.
		assertEquals("http://media-host.example/MBA101/vod/", LorralioActivity.mszVodURL);
		assertEquals("/MBA101/docs/1/", LorralioActivity.mszRelativeURL);
		assertEquals("streaming", LorralioActivity.mszMovieType);

		// The 9-argument form also passes a virtual subject code, stored in mszVirtualSubj.
		js("callStudyHome", "goLesson", "MBA101", "2027", "1", "1", "streaming", "", "ING", "2", "MBA101V");
		assertEquals("EduContView10", view(started()));
		assertEquals("MBA101V", LorralioActivity.mszVirtualSubj);
		// the 10-argument form starts at the object the page names
		js("callStudyHome", "goLesson", "MBA101", "2027", "1", "1", "streaming", "", "ING", "2", "", "02");
		Intent second = started();
		assertEquals("EduContView20", view(second));
		assertEquals(2, second.getIntExtra("objectNo", 0));
		// a download-only lesson that is not on the phone yet
		js("callStudyHome", "goLesson", "MBA101", "2027", "1", "2", "download", "", "ING", "2", "", "01");
		// A download lesson whose files are not on the phone only shows this message dialog, and
		// no page starts.
		dialog("2차시 다운로드를 진행하신 후 다시 시도하여 주시기 바랍니다.");
		assertNull(shadowOf(app).getNextStartedActivity());

		// The 2-argument form opens lesson 1 in preview, setting both b_kodLesson and
		// bPreview_Play.
		js("callStudyHome", "goLesson", "MBA101", "1");
		assertEquals("EduContView10", view(started()));
		assertTrue(LorralioActivity.b_kodLesson && LorralioActivity.bPreview_Play);
	}

	@Test
	public void pagesFollowAcrossObjectsAndTheLessonsEndSaysSo() throws Exception {
		StudyHome home = openHome(HOME);
		js("callStudyHome", "goLesson", "MBA101", "1");
		// The preview's first page intent is removed so that started() below returns the standby
		// page.
		started();
		// the DRM player's arrows go through the standby page
		home.onRightClickDrm(1, 2);
		Phone.start(started());
		Intent next = started();
		assertEquals("EduContView20", view(next));
		assertEquals(2, next.getIntExtra("objectNo", 0));
		assertEquals(1, next.getIntExtra("pageNo", 0));
		// Going left from object 2, page 1 reaches object 1, page 2, which is layout 12.
		home.onLeftClickDrm(2, 1);
		Phone.start(started());
		Intent back = started();
		assertEquals("EduContView12", view(back));
		assertEquals(1, back.getIntExtra("objectNo", 0));
		assertEquals(2, back.getIntExtra("pageNo", 0));

		// Object 3, page 1 is the last page, so the standby only shows the end-of-preview dialog.
		home.onRightClickDrm(3, 1);
		Activity standby = Phone.start(started());
		press(dialog("학습 미리보기를 완료하였습니다."), DialogInterface.BUTTON_POSITIVE);
		assertTrue(standby.isFinishing());
		assertFalse(LorralioActivity.bPreview_Play);
		// Confirming finishes the standby, clears the preview flag and starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void eachPageOpensTheViewOfItsContentTypes() throws Exception {
		StudyHome home = openHome(HOME);
		// Starting lesson 1 loads the lesson data that getCurrentPageNo and getEduContPage read.
		startLesson("1");
		// movie; movie + slides; page images; template + quiz; audio + images (swapped into 25); quiz
		String[] views = {"10", "12", "20", "34", "25", "40"};
		ArrayList<JSONObject> items = new ArrayList<JSONObject>();
		// at holds {object, page}. It walks (1,1), (1,2), (2,1), (2,2), (2,3), (3,1), one step per
		// view in views.
		int[] at = {1, 1};
		for (int i = 0; i < views.length; i++) {
			// getCurrentPageNo gives {total pages, place in the lesson}: 6 pages, with place i +
			// 1.
			assertArrayEquals(new int[] {6, i + 1}, home.getCurrentPageNo(at[0], at[1]));
			home.goEduContView(at[0], at[1]);
			Intent page = started();
			assertEquals("EduContView" + views[i], view(page));
			assertEquals(at[1], page.getIntExtra("pageNo", 0));
			// Image_Audio is false only for the swapped page 25. Its default of true makes a
			// missing extra count as true.
			assertEquals(views[i].equals("25") ? false : true, page.getBooleanExtra("Image_Audio", true));
			items.add(new JSONObject(page.getStringExtra("jsonItem")));
			at = home.getEduContPage(1, at[0], at[1]);
		}
		// Moving forward from the last page, (3,1), stays on it.
		assertArrayEquals(new int[] {3, 1}, at);
		// Moving back from object 3 ends on the last page of object 2, which is page 3. Moving
		// back from (1,1) stays on it.
		assertArrayEquals(new int[] {2, 3}, home.getEduContPage(-1, 3, 1));
		assertArrayEquals(new int[] {1, 1}, home.getEduContPage(-1, 1, 1));
		assertEquals("01_intro.srt", items.get(0).getString("captionFile"));
		// The whole item is compared as JSON text, so the key order and the empty fields must
		// match too.
		assertEquals("{\"mainType\":\"movie\",\"mainFile\":\"01_lecture.mp4\",\"subType\":\"image\",\"subFile\":\"01_slides.zip\","
				+ "\"syncTotalPage\":\"2\",\"tag\":\"\",\"captionFile\":\"\"}", items.get(1).toString());
		assertEquals("template", items.get(3).getString("mainType"));
		// The sync list maps start seconds to slides: from 0 s slide 1 and from 30 s slide 2.
		assertEquals("[{\"start\":\"0\",\"value\":\"1\"}, {\"start\":\"30\",\"value\":\"2\"}]", home.getSyncList(1, 2).toString());

		// lesson 2 is DRM: its video page opens the DRM launcher with the page's NN
		assertEquals("EduContView", view(startLesson("2")));
		assertEquals(10, LorralioActivity.EduContView_count);
		assertTrue(LorralioActivity.bSeekbarHold);
	}

	@Test
	public void lessonStartErrorsShowTheServersMessage() throws Exception {
		openHome(HOME);
		// Lesson 9 is not in the lesson data, so the server's message is shown instead of a page.
		js("callStudyHome", "goLesson", "MBA101", "2027", "1", "9", "streaming", "", "ING", "2");
		dialog("학습 정보가 없습니다.");
		sessionEnds();
		// Without the session cookie the login message is shown, and no page is started in either
		// case.
		js("callStudyHome", "goLesson", "MBA101", "2027", "1", "1", "streaming", "", "ING", "2");
		dialog("로그인 후 이용해 주세요.");
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void partnerLessonStartsFromThePageReadThroughHtmlout() throws Exception {
		Intent first = partnerLesson();
		assertEquals("EduContView10", view(first));
		// After reading the popup body the app goes back once in the home's WebView.
		assertEquals(1, page().getGoBackInvocations());
		assertEquals(1, LorralioActivity.nChecked_App);
	}

	@Test
	public void rightMenuOpensTheGuideAndTheDownloads() throws Exception {
		LorralioActivity page = lessonPage();
		// The close item hides the menu and clears showRightMenu.
		menu(page, "닫기");
		assertEquals(View.GONE, page.findViewById(R.id.rightMenu).getVisibility());
		assertFalse(page.showRightMenu);
		page.findViewById(R.id.btn_widjet).performClick();
		page.findViewById(R.id.btn_guide).performClick();
		assertEquals("GuideCont", view(started()));
		page.findViewById(R.id.btn_widjet).performClick();
		page.findViewById(R.id.btn_downloadMgr).performClick();
		Intent downloads = started();
		assertEquals("DownloadMgr", view(downloads));
		// DownloadMgr receives the subject, lesson and status from the goLesson that opened this
		// page.
		assertEquals("MBA101", downloads.getStringExtra("code"));
		assertEquals("1", downloads.getStringExtra("lesson"));
		assertEquals("ING", downloads.getStringExtra("status"));
	}

	@Test
	public void chapterListShowsDoneObjectsAndOpensTheChosenOne() throws Exception {
		menu(lessonPage(), "목차");
		// The chapter list is started from the intent the menu asked for. Its adapter is set once
		// its data arrives.
		Activity list = Phone.start(started());
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		assertTrue(Phone.until(() -> rows.getAdapter() != null, 10000));
		ListAdapter adapter = rows.getAdapter();
		// Three rows, one per object. Row 0 is done and shows its check, while row 2 does not.
		assertEquals(3, adapter.getCount());
		assertEquals("1차시 경영전략의 이해", ((TextView) list.findViewById(R.id.tvLessonName)).getText().toString());
		assertEquals("미완료", ((TextView) list.findViewById(R.id.tvLessonDone)).getText().toString());
		View done = adapter.getView(0, null, rows), open = adapter.getView(2, null, rows);
		assertEquals("오리엔테이션", ((TextView) done.findViewById(R.id.tvSubject)).getText().toString());
		assertEquals(View.VISIBLE, done.findViewById(R.id.tvStatusCheck).getVisibility());
		assertEquals(View.GONE, open.findViewById(R.id.tvStatusCheck).getVisibility());
		// Starting row 2 opens object 3's first page, which is EduContView40, and closes the list.
		open.findViewById(R.id.btStart).performClick();
		Intent chosen = started();
		assertEquals("EduContView40", view(chosen));
		assertEquals(3, chosen.getIntExtra("objectNo", 0));
		assertTrue(list.isFinishing());
	}

	@Test
	public void partnerChapterListComesThroughTheStudyHomesPageWithDoneObjects() throws Exception {
		menu(Phone.start(partnerLesson()), "목차");
		Activity list = Phone.start(started());
		String progress = "http://mobi.campus.example/mLessonProgress.do?subj=MBA101&year=2027&subjseq=1&lesson=1";
		// For a partner lesson, the chapter list loads its progress page in the home's WebView.
		assertEquals(progress, page().getLastLoadedUrl());
		loaded();
		// the page is fetched with the phone's session cookie, the student the partner site answers for
		URLConnection c = new URL(progress).openConnection();
		// The first cookie in the store is sent as JSESSIONID. This assumes the login's session
		// cookie is the only one, or the first.
		c.setRequestProperty("Cookie", "JSESSIONID=" + ((LorralioApplication) app).getClient().getCookieStore().getCookies().get(0).getValue());
		js("HTMLOUT", "showHTML", new String(c.getInputStream().readAllBytes(), "UTF-8"));
		// The list is filled after the body arrives, so the looper runs 500 ms first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		assertTrue(Phone.until(() -> rows.getAdapter() != null, 10000));
		assertEquals(3, rows.getAdapter().getCount());
		View done = rows.getAdapter().getView(0, null, rows), open = rows.getAdapter().getView(2, null, rows);
		assertEquals("오리엔테이션", ((TextView) done.findViewById(R.id.tvSubject)).getText().toString());
		assertEquals(View.VISIBLE, done.findViewById(R.id.tvStatusCheck).getVisibility());
		assertEquals(View.GONE, open.findViewById(R.id.tvStatusCheck).getVisibility());
		open.findViewById(R.id.btStart).performClick();
		// Starting row 2 opens object 3 here too.
		assertEquals(3, started().getIntExtra("objectNo", 0));
	}

	/**
	 * The question popup is reached from the page's menu, filled in and confirmed. The open popup
	 * is returned.
	 */
	Activity askQuestion(Activity page, String title, String content) throws Exception {
		menu(page, "질문");
		Activity popup = Phone.start(started());
		((EditText) popup.findViewById(R.id.txtTitle)).setText(title);
		((EditText) popup.findViewById(R.id.txtContent)).setText(content);
		popup.findViewById(R.id.btnConfirm).performClick();
		return popup;
	}

	@Test
	public void questionIsPostedAndStoredOnTheLesson() throws Exception {
		LorralioActivity page = lessonPage();
		// A title of only spaces counts as empty, so the title dialog is shown and nothing is
		// asked.
		Activity popup = askQuestion(page, "  ", "내용");
		dialog("제목을 입력해 주세요.");
		popup.finish();
		popup = askQuestion(page, "전략 질문", "원가 우위와 차별화를 함께 쓸 수 있나요?");
		press(dialog("질문을 업로드하시겠습니까?"), DialogInterface.BUTTON_POSITIVE);
		press(dialog("질문이 등록되었습니다."), DialogInterface.BUTTON_POSITIVE);
		// After the success dialog's OK the popup finishes. The stored entry is the last one in
		// the lesson's qna list.
		assertTrue(popup.isFinishing());
		JSONArray qna = StubServer.data("lesson-MBA101-1").getJSONArray("qna");
		JSONObject stored = qna.getJSONObject(qna.length() - 1);
		assertEquals("student1", stored.getString("user"));
		assertEquals("원가 우위와 차별화를 함께 쓸 수 있나요?", stored.getString("content"));

		sessionEnds();
		// Without the session cookie the upload fails with the error dialog, and the stored list
		// must not grow.
		askQuestion(page, "제목", "내용");
		press(dialog("질문을 업로드하시겠습니까?"), DialogInterface.BUTTON_POSITIVE);
		dialog("등록하는 중에 오류가 발생하였습니다. 잠시 후 다시 시도해주세요.");
		assertEquals(qna.length(), StubServer.data("lesson-MBA101-1").getJSONArray("qna").length());
	}

	@Test
	public void partnerQuestionGoesThroughTheStudyHomesPageAndClosesThePopup() throws Exception {
		Activity popup = askQuestion(Phone.start(partnerLesson()), "사례 질문", "원가 구조를 더 알고 싶습니다.");
		press(dialog("질문을 업로드하시겠습니까?"), DialogInterface.BUTTON_POSITIVE);
		// A partner question is sent by loading an insertApp URL in the home's WebView, not
		// through the app's HTTP client.
		String sent = page().getLastLoadedUrl();
		assertTrue(sent, sent.startsWith("http://mobile.learning.example/study/courseQna.do?cmd=insertApp&"));
		loaded();
		js("HTMLOUT", "showHTML", fetch(sent));
		// The popup closes only after the response body has come back through HTMLOUT.
		assertTrue(Phone.until(popup::isFinishing, 5000));
		JSONArray items = StubServer.data("study-qna").getJSONArray("items");
		assertEquals("사례 질문", items.getJSONObject(items.length() - 1).getString("qna_title"));
	}

	static NetworkInfo network(int type, String name) {
		// This builds a connected network info of the given type.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		// The private type name is set so getTypeName returns it.
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}

	@Test
	public void downloadButtonsFollowTheFilesOnThePhone() throws Exception {
		StudyHome home = openHome(HOME);
		File dir = new File(((LorralioApplication) app).mszResDownFolder);
		dir.mkdirs();
		// Downloaded files are named subject_lesson_file in the resource download folder.
		File lesson2 = new File(dir, "MBA101_2_02_lecture.mp4");
		assertTrue(new File(dir, "MBA101_1_01_intro.mp4").createNewFile() && lesson2.createNewFile());
		// Lesson 1's file is on the phone, and the page is told to show its downloading button.
		js("callStudyHome", "setStartButton", "MBA101", "1");
		assertTrue(Phone.until(() -> "javascript:setDownloadingButton('1')".equals(page().getLastLoadedUrl()), 10000));
		// With "COMPLETE" the page gets the start button and dLessonArray becomes "2".
		js("callStudyHome", "setStartButton", "MBA101", "2", "COMPLETE");
		assertTrue(Phone.until(() -> "javascript:setStartButton('2')".equals(page().getLastLoadedUrl()), 10000));
		assertEquals("2", LorralioActivity.dLessonArray);
		// Once lesson 2's file is gone, the same call gives the cancel button.
		assertTrue(lesson2.delete());
		js("callStudyHome", "setStartButton", "MBA101", "2");
		assertTrue(Phone.until(() -> "javascript:setCancelButton('2')".equals(page().getLastLoadedUrl()), 10000));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI"));
		// On Wi-Fi the download manager opens at once with the lessons "1,2", and the
		// mobile-network flag stays false.
		js("callStudyHome", "goDownloadStart", "MBA101", "1,2", "2027", "1", "ING");
		Intent manager = started();
		assertEquals("DownloadMgr", view(manager));
		assertEquals("1,2", manager.getStringExtra("lesson"));
		assertFalse(LorralioActivity.b_mobileNetworkDownloadMgr);
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
		// On a mobile network a cost warning comes first. Confirming opens the manager and sets
		// the flag.
		js("callStudyHome", "goDownloadStart", "MBA101", "2", "2027", "1");
		press(dialog("현재 네트워크 환경이  Wi-Fi 가 아닙니다.\n Wi-Fi 환경이 아닌 3G/LTE 상에 다운로드시 가입하신 요금제 따라 데이터 요금이 발생할 수 있습니다. \n 계속 진행 하시겠습니까 ?"),
				DialogInterface.BUTTON_POSITIVE);
		assertEquals("MBA101", started().getStringExtra("code"));
		assertTrue(LorralioActivity.b_mobileNetworkDownloadMgr);
		// With no active network nothing starts within 1 s, and the home stays open.
		shadowOf(cm).setActiveNetworkInfo(null);
		js("callStudyHome", "goDownloadStart", "MBA101", "2", "2027", "1");
		Phone.until(() -> false, 1000);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(home.isFinishing());
	}

	@Test
	public void appWhoseNameOnlyContainsTheAskedPackageIsNotTakenForIt() throws Exception {
		openHome(HOME);
		// The installed package name only begins with the asked one, so it must not count as
		// installed.
		PackageInfo lite = new PackageInfo();
		lite.packageName = "com.partner.viewer.lite";
		lite.applicationInfo = new android.content.pm.ApplicationInfo();
		lite.applicationInfo.packageName = lite.packageName;
		shadowOf(app.getPackageManager()).installPackage(lite);
		// The argument fields are separated by "!". With no exact match, each of the three checks
		// opens the store URL it was given.
		js("callStudyHome", "goCheckApp", "com.partner.viewer!com.partner.viewer.Main!market://details?id=com.partner.viewer!MBA101");
		assertEquals("market://details?id=com.partner.viewer", started().getDataString());
		js("callStudyHome", "goCheckPubApp", "com.partner.viewer!com.partner.viewer.Main!market://x!stu01!MBA101!20270301!20270630");
		assertEquals("market://x", started().getDataString());
		js("callStudyHome", "goCheckAppInstall", "com.partner.viewer!partnerviewer://open!market://x");
		assertEquals("market://x", started().getDataString());
	}

	@Test
	public void filesAndAppsOpenFromTheStudyHome() throws Exception {
		StudyHome home = openHome(HOME);
		// The file is saved as IMBA/ plus the given name on external storage, then opened with
		// ACTION_VIEW and the PDF type.
		js("callStudyHome", "getContentDown", "강의자료.pdf", "http://m.academy.example/MBA101/docs/1/handout.pdf");
		Intent doc = started();
		assertEquals(Intent.ACTION_VIEW, doc.getAction());
		assertEquals("application/pdf", doc.getType());
		assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "IMBA/강의자료.pdf").length() > 100);
		// A PDF link in the WebView is intercepted (true) and opened the same way.
		assertTrue(shadowOf(StudyHome.mWebView).getWebViewClient().shouldOverrideUrlLoading(StudyHome.mWebView, "http://m.academy.example/MBA101/docs/1/handout.pdf"));
		assertEquals(Intent.ACTION_VIEW, started().getAction());
		// A tel: link opens the dialer with the same URI.
		shadowOf(StudyHome.mWebView).getWebViewClient().shouldOverrideUrlLoading(StudyHome.mWebView, "tel:0215880000");
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0215880000", dial.getDataString());

		js("callStudyHome", "goCheckApp", "com.partner.viewer!com.partner.viewer.Main!market://details?id=com.partner.viewer!MBA101");
		assertEquals("market://details?id=com.partner.viewer", started().getDataString());
		PackageInfo viewer = new PackageInfo();
		viewer.packageName = "com.partner.viewer";
		viewer.applicationInfo = new android.content.pm.ApplicationInfo();
		viewer.applicationInfo.packageName = viewer.packageName;
		// Once the exact package is installed, goCheckPubApp launches its Main activity, passing
		// the last field as mobileEdDate.
		shadowOf(app.getPackageManager()).installPackage(viewer);
		js("callStudyHome", "goCheckPubApp", "com.partner.viewer!com.partner.viewer.Main!market://x!stu01!MBA101!20270301!20270630");
		Intent other = started();
		assertEquals("com.partner.viewer.Main", other.getComponent().getClassName());
		assertEquals("20270630", other.getStringExtra("mobileEdDate"));
		// With the app installed, goCheckAppInstall opens its own URL instead of the store.
		js("callStudyHome", "goCheckAppInstall", "com.partner.viewer!partnerviewer://open!market://x");
		assertEquals("partnerviewer://open", started().getDataString());

		// an exam page locks the back key until the user confirms
		page().setCanGoBack(true);
		// The lock arrives on the bridge thread. The 50 ms wait lets it apply before back is
		// pressed.
		js("callStudyHome", "getIsLockPage", true);
		Phone.until(() -> false, 50);
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(dialog("평가를 완료하지 않고 이동하실 경우 부분 저장되지 않으며, 다시 접속하시면 새로운 문항이 출제됩니다.\n그래도 이동하시겠습니까?"),
				DialogInterface.BUTTON_POSITIVE);
		// Confirming the warning navigates back and clears the static lock flag.
		assertEquals(2, page().getGoBackInvocations());
		assertFalse(LorralioActivity.misLockPage);
		// historyBack goes back again in the WebView.
		js("callStudyHome", "historyBack");
		Phone.until(() -> false, 50);
		assertTrue(page().getGoBackInvocations() > 2);

		sessionEnds();
		// With the session gone, goHome opens Login and finishes the home.
		js("callStudyHome", "goHome");
		assertEquals("Login", view(started()));
		assertTrue(home.isFinishing());
	}
}
