/*
 * Robolectric tests drive the app's gate entry through its real activities against a stub server:
 * the login web page and its script bridge, automatic login from a stored id, a deep link carrying
 * an id, and the splash screen with its version check. Each test begins with reset(), which starts
 * the stub server and phone and puts the statics the activities share back to empty values, so
 * login state set by one test cannot steer the next. The helpers poll Phone.until with a timeout
 * for started intents or shown dialogs. Tests then check the started intent, the "account"
 * preferences, the shared statics and the cookie store.
 */
package com.lorralio.imba;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorralio.host.Phone;
import com.lorralio.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gate flow's entry: gate login, deep-link login, splash and version gate (Login, WebToCallView, Startup). */
@RunWith(RobolectricTestRunner.class)
public class GateLoginTest {

	/**
	 * Base of every gate page; tests compare the login page's loaded URL with it exactly or by
	 * prefix.
	 */
	static final String GATE = "http://m.academy.example/main/mobileapp/gate/mobileweb/";

	Application app;

	@Before
	public void setUp() throws Exception {
		app = reset();
	}

	/** Server up, the phone's cookie manager ready, the app's shared statics as a fresh process has them. */
	static Application reset() throws Exception {
		// Static so it can be called without an instance; the stub's data is edited in place
		// below, so the version values are set again for every test.
		StubServer.start();
		Phone.boot();
		JSONObject gate = StubServer.data("apps").getJSONObject("gate");
		// With the published version equal to the minimum, the splash has no update to offer and
		// goes on to the main screen; the version tests raise these values before opening the
		// splash.
		gate.put("version", "1.0").put("minVersion", "1.0");
		// The statics shared by the activities go back to a fresh process's values: empty strings,
		// zero counters and false flags, each group set by one chained assignment.
		LorralioActivity.mszReturnUrl = LorralioActivity.mszType = LorralioActivity.mszAuthCode = "";
		LorralioActivity.mszLessonJsonUrl = LorralioActivity.mszOrdering = "";
		LorralioActivity.b_frist = LorralioActivity.nChecked_App = 0;
		LorralioActivity.mbLogin = LorralioActivity.b_loginpage = LorralioActivity.b_kodMovieView_end = false;
		// A new map, so entries put by an earlier test are gone.
		LorralioActivity.mHashMap = new HashMap();
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Mode 0 is private mode; login keeps the saved flag, ids, group code, session cookie and
	 * splash background here, and the tests read and edit them.
	 */
	static SharedPreferences account() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("account", 0);
	}

	/** The next activity the app asks for, waiting for background work up to 10 s (not consumed). */
	static Intent awaitIntent() {
		Application app = RuntimeEnvironment.getApplication();
		// Peeking leaves the intent queued; the assertion fails the test if nothing starts within
		// 10 s.
		assertTrue("an activity is started", Phone.until(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
		return shadowOf(app).peekNextStartedActivity();
	}

	static Intent nextIntent() {
		awaitIntent();
		// This call takes the intent off the queue, so the next wait sees only a later start.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The newest message dialog shown (loading dialogs aside), waiting up to 10 s. */
	static AlertDialog awaitAlert() {
		// A one-element array lets the polling lambda hand its find back out.
		AlertDialog[] found = {null};
		assertTrue("a dialog shows", Phone.until(() -> {
			// ProgressDialog is itself an AlertDialog, so it is excluded by name; the loop leaves
			// the last matching entry of the list.
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) found[0] = (AlertDialog) d;
			return found[0] != null;
		}, 10000));
		return found[0];
	}

	/** A loading dialog has been shown (since the last ShadowDialog.reset). */
	static boolean loading() {
		// Shown dialogs pile up until ShadowDialog.reset, so a loading dialog from any earlier
		// step still counts.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog) return true;
		return false;
	}

	/** Presses a dialog button as the user does, and lets the click run. */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// A condition that holds at once with a zero timeout gives Phone.until a single pass,
		// which lets the click's queued work run before the test goes on.
		Phone.until(() -> true, 0);
	}

	/** Calls a page bridge method as the page's script does; only @JavascriptInterface methods are reachable. */
	static void js(WebView web, String bridge, String method, String... args) throws Exception {
		// The bridge name is the one the activity registered on the WebView, such as
		// callStudyHome.
		Object target = shadowOf(web).getJavascriptInterface(bridge);
		// Only the bridge class's own methods are searched, matched by name and argument count;
		// every argument is passed as a String.
		for (Method m : target.getClass().getDeclaredMethods())
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				assertTrue(method + "/" + args.length + " reachable from the page", m.isAnnotationPresent(JavascriptInterface.class));
				m.setAccessible(true);
				// The cast spreads the strings as separate arguments; the call runs on the test
				// thread itself.
				m.invoke(target, (Object[]) args);
				return;
			}
		throw new AssertionError("no " + method + "/" + args.length);
	}

	/** A deep link with ?mobileid= logs in; returns the Startup it opens (not yet started). */
	static Intent deepLink(String mobileid) throws Exception {
		Activity a = Phone.start(new Intent(Intent.ACTION_VIEW, Uri.parse("imba://gate?mobileid=" + mobileid))
				.setClass(RuntimeEnvironment.getApplication(), WebToCallView.class));
		// WebToCallView finishes itself once it has handled the link, so waiting for that waits
		// for its login.
		assertTrue(Phone.until(a::isFinishing, 10000));
		// The Startup intent is returned unstarted, so a test can change preferences or stub data
		// before the splash runs, as the background and no-answer tests do.
		return nextIntent();
	}

	Activity login() throws Exception {
		// isBefore 0 is the same extra the splash sends when it offers a new login.
		return Phone.start(new Intent(app, Login.class).putExtra("isBefore", 0));
	}

	static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.wvStudyHome);
	}

	@Test
	public void webLoginShowsNoticeThenContinuesToStartup() throws Exception {
		Activity login = login();
		// The first load asks for the login page with isfirst=Y, and the notice the stub server
		// holds then shows as a message dialog.
		assertEquals(GATE + "gate_login.jsp?isfirst=Y", shadowOf(web(login)).getLastLoadedUrl());
		assertTrue("loading dialog on the first page load", loading());
		assertTrue(shadowOf(awaitAlert()).getMessage().toString().contains("모바일 연수원 점검 안내"));

		// The arguments are the id, the password and two flags; the next test shows that passing N
		// and an empty fourth flag stops the session being saved.
		js(web(login), "callStudyHome", "goLogin", "hanbit01", "gate2027", "Y", "Y");
		assertTrue(Phone.until(login::isFinishing, 10000));
		assertEquals(Startup.class.getName(), nextIntent().getComponent().getClassName());
		// A good login saves the id, the group code the server returned and the path of that
		// group's main page, and keeps the session cookie in the preferences and in the cookie
		// store.
		assertTrue(account().getBoolean("saved", false));
		assertEquals("hanbit01", account().getString("mobileid", ""));
		assertEquals("SP10129", account().getString("grcode", ""));
		assertEquals("/main/mobileapp/gate/mobileweb/main.jsp?grcode=SP10129", LorralioActivity.mszReturnUrl);
		assertFalse("session cookie kept for auto-login", account().getString("JSESSIONID", "").isEmpty());
		assertTrue(CookieManager.getInstance().getCookie("m.academy.example").contains("JSESSIONID="));
	}

	@Test
	public void webLoginChecksPasswordAndAutoCheck() throws Exception {
		Activity login = login();
		// A wrong password only raises a toast: the page stays and no activity starts.
		js(web(login), "callStudyHome", "goLogin", "hanbit01", "wrong", "Y", "Y");
		assertTrue(Phone.until(() -> "비밀번호가 일치하지 않습니다.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(app).peekNextStartedActivity());

		js(web(login), "callStudyHome", "goLogin", "hanbit01", "gate2027", "N", "");
		assertTrue(Phone.until(login::isFinishing, 10000));
		// The getBoolean default is true here, so the assertion proves false was written.
		assertFalse("auto-check off: no auto-login next time", account().getBoolean("saved", true));
		assertEquals("", account().getString("JSESSIONID", ""));
	}

	@Test
	public void storedIdLogsInAutomaticallyOrFallsBackToLoginPage() throws Exception {
		// A stored id with the saved flag makes Login log in by itself without showing the page.
		account().edit().putString("mobileid", "nuri02").putString("grcode", "GR20001").putBoolean("saved", true).commit();
		Activity login = login();
		assertTrue(Phone.until(login::isFinishing, 10000));
		assertEquals(Startup.class.getName(), nextIntent().getComponent().getClassName());
		// The user id from the server's answer is stored under "id", apart from the mobile id.
		assertEquals("nr_lee", account().getString("id", ""));

		// An id the server does not know brings a toast and leaves the login page loaded.
		account().edit().putString("mobileid", "gone99").commit();
		login = login();
		assertTrue(Phone.until(() -> "등록되지 않은 아이디입니다.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(login.isFinishing());
		assertTrue(shadowOf(web(login)).getLastLoadedUrl().startsWith(GATE + "gate_login.jsp"));
	}

	@Test
	public void storedIdWithoutAnswerFallsBackToLoginPage() throws Exception {
		account().edit().putString("mobileid", "nuri02").putString("grcode", "GR20001").putBoolean("saved", true).commit();
		// Without its user list the stub cannot answer for the stored id; the list is put back in
		// finally because the stub's data outlives this test.
		Object users = StubServer.data("gate").remove("users");
		try {
			Activity login = login();
			assertTrue(Phone.until(() -> shadowOf(web(login)).getLastLoadedUrl() != null, 10000));
			assertTrue(shadowOf(web(login)).getLastLoadedUrl().startsWith(GATE + "gate_login.jsp"));
			assertFalse(login.isFinishing());
		} finally {
			StubServer.data("gate").put("users", users);
		}
	}

	@Test
	public void findIdPageOpensWebPageViewAndBackReturnsToLogin() throws Exception {
		Activity login = login();
		String url = GATE + "gate_findid.jsp";
		// A true return means the app takes over the find-id link, opening it in WebPageView.
		assertTrue(shadowOf(web(login)).getWebViewClient().shouldOverrideUrlLoading(web(login), url));
		Activity page = Phone.next();
		assertTrue(page instanceof WebPageView);
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.viewWebPage)).getLastLoadedUrl());
		page.onBackPressed();
		// Back from WebPageView starts Login again.
		assertEquals(Login.class.getName(), nextIntent().getComponent().getClassName());
	}

	@Test
	public void deepLinkLogsInWithItsIdAndStartupShowsTheGroupSplash() throws Exception {
		// Another id already sits in the static auth code, showing that the link's own id is the
		// one that logs in.
		LorralioActivity.mszAuthCode = "hanbit01";
		Intent startup = deepLink("nuri02");
		assertEquals(Startup.class.getName(), startup.getComponent().getClassName());
		assertEquals("nuri02", account().getString("mobileid", ""));

		Activity splash = Phone.start(startup);
		ImageView logo = (ImageView) splash.findViewById(R.id.LogoView);
		// Logo, group name and text colour come from the group of the deep-link id; the assertion
		// message ties white text to saved background 5, and the start background is transparent.
		assertEquals(90, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
		TextView text = (TextView) splash.findViewById(R.id.Btext);
		assertEquals("Nuri Learning Center", text.getText().toString());
		assertEquals("loadbg 5: white text", Color.WHITE, text.getCurrentTextColor());
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) splash.findViewById(R.id.StartBg).getBackground()).getColor());
		assertEquals(IMbaNewMain.class.getName(), nextIntent().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashWithoutSavedBackgroundShowsTheDefaultOne() throws Exception {
		Intent startup = deepLink("hanbit01");
		// The saved background is removed between login and splash, so the splash falls back to
		// its default drawable.
		account().edit().remove("loadbg").commit();
		Activity splash = Phone.start(startup);
		assertEquals(R.drawable.loading_bg_01, shadowOf(splash.findViewById(R.id.StartBg).getBackground()).getCreatedFromResId());
		assertEquals(IMbaNewMain.class.getName(), nextIntent().getComponent().getClassName());
	}

	Activity splash() throws Exception {
		return Phone.start(deepLink("hanbit01"));
	}

	@Test
	public void versionGateYOffersUpdateOrGoesOn() throws Exception {
		// Version 1.1 is newer than the reset's 1.0 while the minimum stays 1.0, so the update is
		// offered, not forced.
		StubServer.data("apps").getJSONObject("gate").put("version", "1.1");
		Activity splash = splash();
		assertEquals("새 버전이 나왔습니다.", shadowOf(awaitAlert()).getMessage().toString());
		press(awaitAlert(), AlertDialog.BUTTON_POSITIVE);
		Intent store = nextIntent();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Yes opens the store page of this package.
		assertEquals("market://details?id=com.lorralio.imba", store.getDataString());

		// Clears the first splash's dialog from the shown list so awaitAlert finds the second
		// splash's.
		ShadowDialog.reset();
		splash = splash();
		// No skips the update and the splash continues to the main screen.
		press(awaitAlert(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(IMbaNewMain.class.getName(), nextIntent().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void versionGateFStopsTheOldVersion() throws Exception {
		// A minimum of 1.1, above the reset's 1.0, makes the update compulsory: declining closes
		// the splash and starts nothing.
		StubServer.data("apps").getJSONObject("gate").put("version", "1.2").put("minVersion", "1.1");
		Activity splash = splash();
		press(awaitAlert(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void noVersionAnswerOffersReLoginWithoutAutoLogin() throws Exception {
		Intent startup = deepLink("hanbit01");
		JSONObject gate = StubServer.data("apps").getJSONObject("gate");
		// With the gate entry removed the server has no version to give; it is restored in finally
		// for the same reason as the user list.
		StubServer.data("apps").remove("gate");
		try {
			Activity splash = Phone.start(startup);
			AlertDialog dialog = awaitAlert();
			assertTrue(shadowOf(dialog).getMessage().toString().startsWith("통신이 안정적이지 않습니다."));
			press(dialog, AlertDialog.BUTTON_POSITIVE);
			// Accepting the new login clears the saved flag, so the new Login shows its page
			// instead of logging in again at once.
			assertFalse(account().getBoolean("saved", true));
			Intent login = nextIntent();
			assertEquals(Login.class.getName(), login.getComponent().getClassName());
			assertEquals(0, login.getIntExtra("isBefore", -1));
			assertTrue(splash.isFinishing());
		} finally {
			StubServer.data("apps").put("gate", gate);
		}
	}
}
