/*
 * Robolectric tests for the web shell's navigation: menu tags, side menu rows, login and logout,
 * member info, page links, back handling and the older native home. Tests run the app through
 * Phone, so home() follows the launcher screen to IMbaNewMain, tap hands links to the
 * WebViewClient, and Phone.next starts whatever screen the app requested; assertions then read a
 * WebView's last loaded URL or the next started intent. The static helpers are also imported by
 * WebShellFilesTest, and setUp must run before them because it starts StubServer and sets app.
 * Several tests change shared preferences or LorralioApplication.foreignYn, and setUp puts the
 * parts they depend on back.
 */
package com.lorralio.imba;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorralio.host.Phone;
import com.lorralio.imba.fragment.RightMenuFragment;
import com.lorralio.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web shell: menu pages, side menu, login and logout, member info, page links, exit, the older native home. */
@RunWith(RobolectricTestRunner.class)
public class WebShellTest {

	/**
	 * Servlet URL prefixes on the host the app loads pages from; the menu table below appends the
	 * process and menu ids to them.
	 */
	static final String HOST = "http://m.academy.example";
	static final String INTRO = HOST + "/imba/servlet/controller.mobile.course.IntroServlet?p_process=";
	static final String MYCLASS = HOST + "/imba/servlet/controller.mobile.study.MyClassServlet?p_process=";
	static final String HELP = HOST + "/imba/servlet/controller.mobile.helpdesk.HelpDeskServlet?p_process=";
	static final String BOARD = HOST + "/imba/servlet/controller.mobile.commu.CommuBoardServlet?p_process=listPage&p_tabgubun=";
	static final String MEMBER = HOST + "/imba/servlet/controller.mobile.member.MemberServlet?p_process=wonwwoMain&p_menuid=410000000000";

	/**
	 * Set in setUp and static, so helpers here and in WebShellFilesTest can reach it without an
	 * instance.
	 */
	static Application app;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// Sets the app version StubServer reports before any screen starts.
		StubServer.data("apps").getJSONObject("imba").put("version", "1.0");
		app = RuntimeEnvironment.getApplication();
		Phone.allowPermissions();
		app.getSharedPreferences("isFirst", Context.MODE_PRIVATE).edit().putBoolean("isFirst", true).commit();
		// foreignYn is static app state that outlives a test; "N" undoes tests that set it to "Y".
		LorralioApplication.foreignYn = "N";
	}

	/** The home screen, reached from the launcher. */
	static IMbaNewMain home() throws Exception {
		// launch boots the phone and starts the MAIN/LAUNCHER activity; once that intro finishes,
		// the screen it started is taken as the home.
		Activity intro = Phone.launch();
		assertTrue("intro ends", Phone.until(intro::isFinishing, 10000));
		return (IMbaNewMain) Phone.next();
	}

	static WebView web(Activity a, int id) {
		return (WebView) a.findViewById(id);
	}

	static String url(Activity a) {
		return shadowOf(web(a, R.id.webView1)).getLastLoadedUrl();
	}

	/** The page in the shell's center taps a link. */
	static boolean tap(Activity a, String link) {
		WebView w = web(a, R.id.webView1);
		// True when the shell's client handles the link itself, false when the WebView would load
		// it.
		return shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, link);
	}

	/**
	 * Removes the intent it returns, so each call yields the next request or null.
	 */
	static Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Hands the finished screen's result back to the screen that asked for it. */
	static void returnTo(Activity caller, Activity done) {
		// Delivers the caller's activity result with the finished screen's code and data, then
		// idles once so work posted in response runs.
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		Phone.until(() -> true, 0);
	}

	/** Types id and password into the login screen and taps login; returns once the answer is in. */
	static void logIn(Activity login, String id, String pwd) {
		((EditText) login.findViewById(R.id.editLoginId)).setText(id);
		((EditText) login.findViewById(R.id.editPassword)).setText(pwd);
		// Cleared first so the wait below cannot be satisfied by a toast from an earlier attempt.
		ShadowToast.reset();
		login.findViewById(R.id.btn_login).performClick();
		// A successful login finishes the screen, and a failed one shows a toast; either ends the
		// wait.
		assertTrue(Phone.until(() -> login.isFinishing() || ShadowToast.getLatestToast() != null, 10000));
	}

	/** Logs in on the login screen the caller opened, and hands the result back; returns the login screen. */
	static Activity loginFrom(Activity caller, String id, String pwd) throws Exception {
		// Assumes the caller's most recent start request was the login screen.
		Activity login = Phone.next();
		logIn(login, id, pwd);
		returnTo(caller, login);
		return login;
	}

	static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Sends the WebView's cookies so this request shares the app's server session and sees its
		// login state.
		c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie("m.academy.example"));
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The "\A" delimiter matches only at input start, so next() returns the whole body as
			// one token.
			return s.useDelimiter("\\A").next();
		}
	}

	static WebViewMainActivity subPage() throws Exception {
		// Sub-page screen opened with menu tag 10.
		return (WebViewMainActivity) Phone.start(new Intent(app, WebViewMainActivity.class).putExtra("menuTag", 10));
	}

	static List<Integer> rows(WebViewMainActivity a) {
		// Each side menu item is a map whose "menuTag" entry identifies the row.
		ListView list = a.mAdapter.getRightMenuFragment().getListView();
		List<Integer> tags = new ArrayList<Integer>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			tags.add((Integer) ((java.util.Map) list.getAdapter().getItem(i)).get("menuTag"));
		return tags;
	}

	static void tapRow(WebViewMainActivity a, int tag) {
		ListView list = a.mAdapter.getRightMenuFragment().getListView();
		int i = rows(a).indexOf(tag);
		// Clicks the row by its tag's position, as a tap on that row would.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** Lets the app's delayed work (posted for later on the main looper) run. */
	static void later(long millis) {
		// Advances Robolectric's clock and runs tasks due in that span, while Phone.until runs
		// only tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * A horizontal drag at y 500: down at from, four moves in fifths, up at to 50 ms later; 600 to
	 * 100 passes 500, 400, 300 and 200.
	 */
	static void fling(Activity a, float from, float to) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 500, 0));
		for (int i = 1; i <= 4; i++)
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, 500, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to, 500, 0));
		Phone.until(() -> true, 0);
	}

	@Test
	public void menuTagOpensPageAndLoginComesFirst() throws Exception {
		IMbaNewMain home = home();
		// Tag 20 opens its page at once, while tag 50 first shows login and opens the class page
		// only after the result returns.
		assertTrue(tap(home, "mobile://actionMenu('20');"));
		assertEquals(INTRO + "culum&p_menuid=330001000000", url(Phone.next()));
		assertTrue(tap(home, "mobile://actionMenu('50');"));
		assertTrue(loginFrom(home, "student1", "mba2027") instanceof LoginActivity);
		assertEquals(MYCLASS + "myclass&p_menuid=360001000000&p_type=android", url(Phone.next()));
	}

	@Test
	public void sideMenuOpensByLinkAndFlingAndRowOpensItsMenu() throws Exception {
		IMbaNewMain home = home();
		assertTrue(tap(home, "mobile://goMenu"));
		// Deck item 2 shows the side menu and item 1 the center page; a leftward fling opens the
		// menu and a rightward one closes it.
		assertEquals(2, home.mViewDeck.getCurrentItem());
		tapRow(home, 22);
		assertEquals(1, home.mViewDeck.getCurrentItem());
		assertEquals(INTRO + "subject&p_menuid=330010000000", url(Phone.next()));
		fling(home, 600, 100);
		assertEquals(2, home.mViewDeck.getCurrentItem());
		fling(home, 100, 600);
		assertEquals(1, home.mViewDeck.getCurrentItem());
	}

	@Test
	public void sideMenuRowsFollowLoginAndForeignYn() throws Exception {
		List<Integer> out = rows(home());
		// Logged out the last row is 101, logged in it is 100; row 56 appears only when foreignYn
		// is "Y".
		assertEquals(Integer.valueOf(101), out.get(out.size() - 1));
		assertFalse(out.contains(100) || out.contains(56));

		// The login flag is written straight into preferences, and a new sub-page is started so
		// its menu is built with it set.
		app.getSharedPreferences("account", 0).edit().putBoolean("_isLoggedIn", true).commit();
		List<Integer> in = rows(subPage());
		assertEquals(Integer.valueOf(100), in.get(in.size() - 1));
		assertFalse(in.contains(101) || in.contains(56));
		assertEquals(out.subList(0, out.size() - 1), in.subList(0, in.size() - 1));

		LorralioApplication.foreignYn = "Y";
		List<Integer> foreign = rows(subPage());
		// With foreignYn "Y", row 56 takes 55's position and the list grows by exactly one.
		assertEquals(in.indexOf(55), foreign.indexOf(56));
		assertEquals(in.size() + 1, foreign.size());

		// HOME on a sub-page closes it
		WebViewMainActivity sub = subPage();
		// Row tag 1 is HOME.
		tapRow(sub, 1);
		assertTrue(sub.isFinishing());
	}

	@Test
	public void loginScreenBranches() throws Exception {
		IMbaNewMain home = home();
		tap(home, "mobile://goLogin");
		Activity login = Phone.next();
		// Tapping login with no id shows an alert, not a toast.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("로그인 아이디를 입력하세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		logIn(login, "student1", "wrong");
		assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		// Save-id and auto-login are ticked before the valid login, so all three account flags and
		// the id and password are stored.
		login.findViewById(R.id.saveLoginIdCheck).performClick();
		login.findViewById(R.id.autoLoginCheck).performClick();
		logIn(login, "student1", "mba2027");
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// Opened by goLogin with no page to follow, the result's nextTag is -1.
		assertEquals(-1, shadowOf(login).getResultIntent().getIntExtra("nextTag", 0));
		android.content.SharedPreferences account = app.getSharedPreferences("account", 0);
		assertTrue(account.getBoolean("_isLoggedIn", false) && account.getBoolean("_saveId", false) && account.getBoolean("_autoLogin", false));
		assertEquals("student1", account.getString("_loginId", null));
		assertEquals("mba2027", account.getString("_password", null));
		assertEquals("N", LorralioApplication.foreignYn);
		// The server session cookie lands in CookieManager, which get() reuses.
		assertTrue(CookieManager.getInstance().getCookie("m.academy.example").contains("JSESSIONID="));

		// the next login screen keeps the saved id; close cancels
		Activity again = Phone.start(new Intent(app, LoginActivity.class));
		// The saved id is filled into a fresh login screen.
		assertEquals("student1", ((TextView) again.findViewById(R.id.editLoginId)).getText().toString());
		again.findViewById(R.id.loginCloseBtn).performClick();
		assertTrue(again.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
	}

	@Test
	public void logoutEndsServerSessionAndShowsLoggedOutRows() throws Exception {
		IMbaNewMain home = home();
		tap(home, "mobile://goLogin");
		loginFrom(home, "global1", "world2027");
		assertEquals(Integer.valueOf(100), rows(home).get(rows(home).size() - 1));
		// The member page read with the shared cookie shows the logged-in user's name.
		assertTrue(get(MEMBER).contains("Alex Kim"));

		assertTrue(tap(home, "mobile://goLogout"));
		// Logout finishes in the background, so the test waits for the flag to clear; the server
		// page then asks for login again.
		assertTrue(Phone.until(() -> !app.getSharedPreferences("account", 0).getBoolean("_isLoggedIn", true), 10000));
		assertFalse(app.getSharedPreferences("account", 0).getBoolean("_autoLogin", true));
		assertTrue(get(MEMBER).contains("로그인이 필요합니다."));
		assertEquals(Integer.valueOf(101), rows(home).get(rows(home).size() - 1));
		assertFalse(rows(home).contains(56));
	}

	@Test
	public void memberInfoAfterLoginDialsMailsAndCloses() throws Exception {
		IMbaNewMain home = home();
		assertTrue(tap(home, "mobile://goMember"));
		// goMember needs login, so the login intent carries nextTag 70 and the member screen
		// starts after the result.
		assertEquals(70, loginFrom(home, "student1", "mba2027").getIntent().getIntExtra("nextTag", 0));
		Activity member = Phone.next();
		assertTrue(member instanceof ViewMemberActivity);
		WebView w = web(member, R.id.viewMemberWeb);
		assertEquals(MEMBER, shadowOf(w).getLastLoadedUrl());
		String page = get(MEMBER);
		assertTrue(page, page.contains("<a href=\"tel:010-2027-0003\">"));

		// A tel: link becomes ACTION_DIAL with the same URI, and a mailto: link becomes
		// ACTION_SENDTO.
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "tel:010-2027-0003"));
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-2027-0003", dial.getDataString());
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "mailto:sea.lee@mba.example"));
		assertEquals(Intent.ACTION_SENDTO, started().getAction());
		member.findViewById(R.id.btnCloseFriend).performClick();
		assertTrue(member.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(member).getResultCode());
	}

	@Test
	public void pageLinksOpenPagesAppsAndNewWindow() throws Exception {
		IMbaNewMain home = home();
		// goUrl? followed by a path on HOST opens a sub-page; a further goUrl inside that sub-page
		// loads in the same screen.
		tap(home, "mobile://goUrl?/imba/servlet/controller.mobile.zoom.ZoomServlet");
		Activity sub = Phone.next();
		assertEquals(HOST + "/imba/servlet/controller.mobile.zoom.ZoomServlet", url(sub));
		tap(sub, "mobile://goUrl?/imba/servlet/controller.mobile.study.MyClassServlet?p_process=realtimeCourseList");
		assertEquals(MYCLASS + "realtimeCourseList", url(sub));

		// goOutUrl? hands an absolute URL to another app, and a link to an .mp4 file is sent with
		// the video/mp4 type.
		tap(sub, "mobile://goOutUrl?https://www.youtube.example/watch?v=mba");
		Intent out = started();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("https://www.youtube.example/watch?v=mba", out.getDataString());
		tap(sub, HOST + "/media/intro.mp4");
		assertEquals("video/mp4", started().getType());

		// newActivity? opens a separate window whose WebView is the static mWebView; its bridge's
		// offActivity closes it.
		tap(sub, "mobile://newActivity?/imba/servlet/controller.mobile.main.MainServlet?p_process=event");
		Activity window = Phone.next();
		assertTrue(window instanceof WebNewActivityPageView);
		assertEquals(HOST + "/imba/servlet/controller.mobile.main.MainServlet?p_process=event",
				shadowOf(WebNewActivityPageView.mWebView).getLastLoadedUrl());
		Object bridge = shadowOf(WebNewActivityPageView.mWebView).getJavascriptInterface("callStudyHome");
		bridge.getClass().getMethod("offActivity").invoke(bridge);
		assertTrue(window.isFinishing());

		// goMain closes the sub-page after a delay, hence the 800 ms of delayed work.
		assertTrue(tap(sub, "mobile://goMain"));
		later(800);
		assertTrue(sub.isFinishing());
	}

	@Test
	public void backAsksOnHomeAndLeavesSubPage() throws Exception {
		IMbaNewMain home = home();
		tap(home, "mobile://goMenu");
		// The dialog on screen after goMenu; the first back only closes the side menu and shows no
		// new dialog.
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		home.onBackPressed();
		assertEquals(1, home.mViewDeck.getCurrentItem());
		assertEquals(loading, ShadowAlertDialog.getLatestAlertDialog());
		// The second back asks whether to quit, and the home finishes only after the positive
		// button.
		home.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("프로그램을 종료하시겠습니까?", shadowOf(ask).getMessage());
		assertFalse(home.isFinishing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Phone.until(home::isFinishing, 1000));

		tap(home, "mobile://actionMenu('60');");
		Activity sub = Phone.next();
		// Back on a sub-page closes it without asking.
		sub.onBackPressed();
		assertTrue(sub.isFinishing());
	}

	@Test
	public void menuTable() throws Exception {
		// table tags open their pages without login, and members tags need login; each pair is the
		// tag and the URL it must load.
		String[][] table = {{"0", HOST + "/imba/servlet/controller.mobile.main.MainServlet?p_process=mainPageforWebView"},
				{"10", INTRO + "schoolIntro&p_menuid=320001000000"}, {"11", INTRO + "schoolIntro&p_menuid=320001000000"},
				{"12", INTRO + "professorIntro&p_menuid=320010000000&intro_gubun=01"}, {"13", INTRO + "contactus&p_menuid=330016000000"},
				{"20", INTRO + "culum&p_menuid=330001000000"}, {"21", INTRO + "culum&p_menuid=330001000000"},
				{"22", INTRO + "subject&p_menuid=330010000000"}, {"23", INTRO + "IntroduceVideo&p_menuid=330020000000"},
				{"30", INTRO + "entrace&p_menuid=350010000000"}, {"31", INTRO + "entrace&p_menuid=350010000000"},
				{"32", INTRO + "faqList&p_menuid=350020000000"}, {"40", INTRO + "education&p_menuid=340000000000&intro_gubun=01"},
				{"41", INTRO + "education&p_menuid=340000000000&intro_gubun=01"}, {"42", INTRO + "education&p_menuid=340000000000&intro_gubun=02"},
				{"60", HELP + "noticeList&p_menuid=420001000000"}, {"63", HELP + "noticeList&p_menuid=420001000000"}};
		String[][] members = {{"51", MYCLASS + "myclass&p_menuid=360001000000&p_type=android"}, {"52", MYCLASS + "myclass&p_menuid=360010000000"},
				{"53", MYCLASS + "myclass&p_menuid=360020000000"}, {"54", MYCLASS + "offcourse&p_menuid=360030000000"},
				{"55", HOST + "/imba/servlet/controller.mobile.zoom.ZoomServlet"}, {"56", MYCLASS + "realtimeCourseList"},
				{"61", HELP + "noticeList&p_menuid=420010000000"}, {"62", HELP + "faqList&p_menuid=420020000000"},
				{"71", INTRO + "imbaperson&p_menuid=320020000000"}, {"72", BOARD + "C10&p_menuid=420030000000"},
				{"73", BOARD + "C20&p_menuid=420040000000"}};
		WebViewMainActivity sub = subPage();
		for (String[] row : table) {
			// Calls the center fragment directly, with no menu tap involved.
			sub.mAdapter.getCenterFragment().loadPage(Integer.parseInt(row[0]));
			assertEquals(row[0], row[1], url(sub));
		}
		for (String[] row : members) {
			sub.mAdapter.getCenterFragment().loadPage(Integer.parseInt(row[0]));
			// Logged out, each member tag starts LoginActivity carrying that tag as nextTag
			// instead of loading a page.
			Intent login = started();
			assertEquals(row[0], LoginActivity.class.getName(), login.getComponent().getClassName());
			assertEquals(Integer.parseInt(row[0]), login.getIntExtra("nextTag", 0));
		}
		sub.mAdapter.getCenterFragment().loadPage(70);
		assertEquals(70, started().getIntExtra("nextTag", 0));
		// After the flag is set the same tags load their URLs, and tag 70 starts the member
		// screen.
		app.getSharedPreferences("account", 0).edit().putBoolean("_isLoggedIn", true).commit();
		for (String[] row : members) {
			sub.mAdapter.getCenterFragment().loadPage(Integer.parseInt(row[0]));
			assertEquals(row[0], row[1], url(sub));
		}
		sub.mAdapter.getCenterFragment().loadPage(70);
		assertEquals(ViewMemberActivity.class.getName(), started().getComponent().getClassName());
		// Tag 99 closes the sub-page and starts nothing.
		sub.mAdapter.getCenterFragment().loadPage(99);
		assertTrue(sub.isFinishing());
		assertNull(started());
	}

	@Test
	public void olderNativeHomeShowsNoticeAndPromotionsAndOpensMenus() throws Exception {
		// The shell is reached first, then the gate notice page is opened directly; its link to
		// main.jsp leads to the older native home.
		home();
		Activity gate = Phone.start(new Intent(app, WebPageView.class).putExtra("url", HOST + "/main/mobileapp/gate/mobileweb/notice.jsp"));
		WebView gw = web(gate, R.id.viewWebPage);
		shadowOf(gw).getWebViewClient().shouldOverrideUrlLoading(gw, HOST + "/main/mobileapp/gate/mobileweb/main.jsp");
		Activity old = Phone.next();
		assertTrue(old instanceof IMbaMainActivity);
		TextView notice = (TextView) old.findViewById(R.id.mainNoticeTitle);
		assertEquals("2027학년도 신입생 모집 안내", notice.getText().toString());
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) old.findViewById(R.id.pager);
		// StubServer supplies two promotions, which give two pages and two page marks.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((android.view.ViewGroup) old.findViewById(R.id.page_mark)).getChildCount());
		List<String> titles = new ArrayList<String>();
		// Titles are gathered from the pager's child views and compared as a set, so their order
		// does not matter.
		for (int i = 0; i < pager.getChildCount(); i++)
			titles.add(((TextView) pager.getChildAt(i).findViewById(R.id.pagerText)).getText().toString());
		assertTrue(titles.toString(), titles.containsAll(Arrays.asList("입학설명회", "Curriculum")));

		notice.performClick();
		assertEquals(HOST + "/imba/servlet/controller.mobile.helpdesk.HelpDeskServlet?p_process=noticeView&p_seq=12", url(Phone.next()));
		old.findViewById(R.id.btnCurriculum).performClick();
		assertEquals(INTRO + "culum&p_menuid=330001000000", url(Phone.next()));
		old.findViewById(R.id.btnLesson).performClick();
		// The lesson button needs login first, then opens the class page; the member button opens
		// ViewMemberActivity.
		loginFrom(old, "student1", "mba2027");
		assertEquals(MYCLASS + "myclass&p_menuid=360001000000&p_type=android", url(Phone.next()));
		old.findViewById(R.id.btnMember).performClick();
		assertTrue(Phone.next() instanceof ViewMemberActivity);
	}

	/**
	 * A home page starts a lesson twice while the guide still shows: each time, closing the guide opens the lesson
	 * (the home lets the last lesson go when the student comes back to it).
	 */
	static void eachLessonOpensAfterTheGuide(ActivityController<? extends Activity> home, WebView page, String... lesson) throws Exception {
		// Takes the application from RuntimeEnvironment, so the helper does not depend on the
		// static field this class's setUp fills.
		Application app = RuntimeEnvironment.getApplication();
		// With checkGuide false the guide screen appears before each lesson.
		app.getSharedPreferences("account", 0).edit().putBoolean("checkGuide", false).commit();
		for (int i = 1; i <= 2; i++) {
			GateLoginTest.js(page, "callStudyHome", "goLesson", lesson);
			// Waits for the guide's start request without removing it, then pauses the home as
			// leaving it would.
			Phone.until(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
			home.pause();
			Activity guide = Phone.next();
			assertTrue(guide instanceof GuideHome);
			guide.findViewById(R.id.ibGuideSee).performClick(); // show it again next time
			guide.findViewById(R.id.ibGuideClose).performClick();
			// Peeking leaves the intent queued; the next line removes it and checks its class name
			// begins with EduContView's name.
			assertTrue("lesson " + i + " opens", Phone.until(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
			assertTrue(shadowOf(app).getNextStartedActivity().getComponent().getClassName().startsWith(EduContView.class.getName()));
			// Resuming the home before the second round shows that a second lesson start is not
			// blocked by the first.
			home.resume();
		}
	}

	@Test
	public void eachLessonStartedFromTheHomeOpensAfterTheGuide() throws Exception {
		Phone.boot();
		((LorralioApplication) app).executeHttpClient("/imba/servlet/controller.mobile.member.LoginServlet?p_process=loginproc&loginId=student1&pwd=mba2027");
		ActivityController<IMbaNewMain> home = Robolectric.buildActivity(IMbaNewMain.class).setup();
		eachLessonOpensAfterTheGuide(home, web(home.get(), R.id.webView1), "MBA101", "2027", "1", "1", "streaming", "ING", "2");
	}
}
