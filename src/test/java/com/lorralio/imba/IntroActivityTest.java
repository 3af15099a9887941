/*
 * Drives the launcher screen against the stub server and checks where it ends up: the home screen
 * with its main page, the auto-login result in the account preferences and the cookie store, the
 * permission dialogs on a first run, the store link when the server reports a newer version, and a
 * toast when there is no network. setUp runs before each test and puts everything in a passing
 * state, so each test changes only what it checks. startToHome waits for the launcher to finish
 * and then starts the screen it asked for.
 */
package com.lorralio.imba;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.lorralio.host.Phone;
import com.lorralio.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start path: launcher, update and notice checks, permissions, auto-login, home screen. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

	/**
	 * Compared with getOriginalUrl, so a later redirect of the web view does not affect the check.
	 */
	static final String MAIN_PAGE = "http://m.academy.example/imba/servlet/controller.mobile.main.MainServlet?p_process=mainPageforWebView";

	Application app;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// With 1.0 the launcher goes on to home; newerVersionOpensUpdateUrlAndStays raises it to
		// 2.0 to get the store link instead.
		StubServer.data("apps").getJSONObject("imba").put("version", "1.0");
		app = RuntimeEnvironment.getApplication();
		// The user allows the permissions the app asks for.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.RECORD_AUDIO);
		// commit writes synchronously, so the value is in place before Phone.launch reads it;
		// firstRunShowsRationaleThenDeniedDialog clears it to get the first-run dialogs.
		app.getSharedPreferences("isFirst", Context.MODE_PRIVATE).edit().putBoolean("isFirst", true).commit();
	}

	/** Runs the launcher until it opens the next screen, and starts that screen. */
	Activity startToHome() throws Exception {
		Activity intro = Phone.launch();
		// The assertion fails after 10 s if the launcher stays open, for example when it stops on
		// a dialog or a toast.
		assertTrue("intro ends", Phone.until(intro::isFinishing, 10000));
		return Phone.next();
	}

	static WebView centerWebView(Activity home) {
		return (WebView) home.findViewById(R.id.webView1);
	}

	/**
	 * Seeds the account preferences the launcher uses for auto-login; it must run before
	 * startToHome.
	 */
	void autoLogin(String id, String pwd) {
		app.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putBoolean("_autoLogin", true)
				.putString("_loginId", id).putString("_password", pwd).commit();
	}

	@Test
	public void launcherReachesHomeWithMainPage() throws Exception {
		Activity home = startToHome();
		assertTrue(home instanceof IMbaNewMain);
		assertEquals(MAIN_PAGE, centerWebView(home).getOriginalUrl());
		assertEquals("2027학년도 신입생 모집 안내",
				app.getSharedPreferences("notice", Context.MODE_PRIVATE).getString("_noticeTitle", null));
		// The default 0 makes a missing key fail as well as a wrong count.
		assertEquals(2, app.getSharedPreferences("notice", Context.MODE_PRIVATE).getInt("_promotionCount", 0));
	}

	@Test
	public void autoLoginWithRightPasswordCopiesSessionCookie() throws Exception {
		autoLogin("global1", "world2027");
		Activity home = startToHome();
		assertTrue(home instanceof IMbaNewMain);
		assertTrue(app.getSharedPreferences("account", Context.MODE_PRIVATE).getBoolean("_isLoggedIn", false));
		// The login answer for this account sets this static field of the application class.
		assertEquals("Y", LorralioApplication.foreignYn);
		// The session cookie of the app's HTTP client has to be copied into the WebView cookie
		// store for the host, so the home web view shares the login.
		String cookie = CookieManager.getInstance().getCookie("m.academy.example");
		assertNotNull(cookie);
		assertTrue(cookie, cookie.contains("JSESSIONID="));
	}

	@Test
	public void autoLoginWithWrongPasswordShowsServerMessage() throws Exception {
		autoLogin("student1", "wrong");
		Activity home = startToHome();
		assertTrue(home instanceof IMbaNewMain);
		// The default true makes a missing key fail as well as a stored true.
		assertFalse(app.getSharedPreferences("account", Context.MODE_PRIVATE).getBoolean("_isLoggedIn", true));
		assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void autoLoginWithoutAnswerStillReachesHome() throws Exception {
		autoLogin("student1", "mba2027");
		// Without the users data the login request gets no normal answer; finally puts the data
		// back so the other tests see it unchanged.
		Object users = StubServer.data("users").remove("users");
		try {
			assertTrue(startToHome() instanceof IMbaNewMain);
			assertFalse(app.getSharedPreferences("account", Context.MODE_PRIVATE).getBoolean("_isLoggedIn", true));
		} finally {
			StubServer.data("users").put("users", users);
		}
	}

	@Test
	public void firstRunShowsRationaleThenDeniedDialog() throws Exception {
		// Storage denied and isFirst cleared make this a first run without the permission.
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		app.getSharedPreferences("isFirst", Context.MODE_PRIVATE).edit().clear().commit();
		Activity intro = Phone.launch();
		// Waits for a dialog whose message starts with the rationale header; String.valueOf keeps
		// a null message from throwing while polling.
		assertTrue(Phone.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("[앱 권한 동의에 대한 안내]"), 10000));
		AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
		rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Not asserted: if no new dialog appears within 2 s, the button checks below fail on the
		// rationale itself.
		Phone.until(() -> ShadowAlertDialog.getLatestAlertDialog() != rationale, 2000);
		AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("닫기", denied.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals("설정", denied.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		denied.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Phone.until(intro::isFinishing, 2000));
	}

	@Test
	public void newerVersionOpensUpdateUrlAndStays() throws Exception {
		StubServer.data("apps").getJSONObject("imba").put("version", "2.0");
		Activity intro = Phone.launch();
		Intent view = null;
		// Polls up to 500 times with 20 ms each, about 10 s, because the store intent is only
		// started once the version answer is in.
		for (int i = 0; i < 500 && view == null; i++) {
			Phone.until(() -> false, 20);
			view = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(view);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=com.lorralio.imba", view.getDataString());
		// The launcher stays open after sending the user to the store.
		assertFalse(intro.isFinishing());
	}

	@Test
	public void offlineShowsToastAndStays() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity intro = Phone.launch();
		Phone.until(() -> false, 300);
		assertEquals("인터넷에 연결되지 않았습니다. 인터넷에 연결하고 다시 시도하세요.", ShadowToast.getTextOfLatestToast());
		assertFalse(intro.isFinishing());
		// No next screen is started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
