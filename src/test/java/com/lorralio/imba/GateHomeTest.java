/*
 * Drives the gate home (Main), its web pages (WebPageView) and the movie player (MovieView) under
 * Robolectric, starting each test from GateLoginTest.reset. Where a gate session is needed, a
 * deep-link login comes first. The tests then either feed URLs to a page's WebViewClient or call
 * JavaScript bridge methods through GateLoginTest.js. They check the intents the app asks for, the
 * alerts and toasts it shows, the static fields it sets on LorralioActivity and the URLs its web
 * views load. Several tests set LorralioActivity statics part-way through, such as mszReturnUrl
 * and nChecked_App, to reach a different path in the same screen.
 */
package com.lorralio.imba;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import com.lorralio.host.Phone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static com.lorralio.imba.GateLoginTest.GATE;
import static com.lorralio.imba.GateLoginTest.account;
import static com.lorralio.imba.GateLoginTest.awaitAlert;
import static com.lorralio.imba.GateLoginTest.deepLink;
import static com.lorralio.imba.GateLoginTest.js;
import static com.lorralio.imba.GateLoginTest.nextIntent;
import static com.lorralio.imba.GateLoginTest.web;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gate home (Main), its pages (WebPageView) and movies (MovieView). */
@RunWith(RobolectricTestRunner.class)
public class GateHomeTest {

	Application app;

	@Before
	public void setUp() throws Exception {
		app = GateLoginTest.reset();
	}

	/** The gate home as the study home opens it, after a gate login by deep link. */
	Activity home(String mobileid) throws Exception {
		// A null id skips the deep link, giving a home with no gate session;
		// goHomeChecksTheSession relies on that to reach the login path.
		if (mobileid != null) deepLink(mobileid);
		return Phone.start(new Intent(app, Main.class));
	}

	/**
	 * Also returns javascript: URLs, which is how the tests see the JavaScript the app calls on a
	 * page.
	 */
	static String loaded(WebView web) {
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void gateHomeLoadsTheGroupsPageAndItsNotices() throws Exception {
		Activity home = home("hanbit01");
		// After the deep-link login the home page URL carries a grcode query.
		assertEquals("http://m.academy.example/main/mobileapp/gate/mobileweb/main.jsp?grcode=SP10129", web(home).getOriginalUrl());
		String notices = shadowOf(awaitAlert()).getMessage().toString();
		// Each notice is followed by a blank line, so the message ends with two newlines.
		assertEquals("[2027.03.04] 한빛그룹 1분기 필수교육 수강 신청이 시작되었습니다.\n\n[2027.03.10] 리더십 과정 수료 기준이 변경되었습니다.\n\n", notices);

		// Cleared before the second start, which expects plain main.jsp with no grcode.
		LorralioActivity.mszReturnUrl = "";
		assertEquals(GATE + "main.jsp", web(home(null)).getOriginalUrl());
	}

	@Test
	public void pageLinksRouteToLoginPagesAndStudyHome() throws Exception {
		Activity home = home("hanbit01");
		WebViewClient client = shadowOf(web(home)).getWebViewClient();
		// The logout=Y link gives isBefore 1 and clears the stored "saved" flag; the plain login
		// link below gives isBefore 0.
		client.shouldOverrideUrlLoading(web(home), GATE + "gate_login.jsp?logout=Y");
		Intent login = nextIntent();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertEquals(1, login.getIntExtra("isBefore", -1));
		assertFalse("logged out: no auto-login", account().getBoolean("saved", true));
		client.shouldOverrideUrlLoading(web(home), GATE + "gate_login.jsp");
		assertEquals(0, nextIntent().getIntExtra("isBefore", -1));

		String notice = GATE + "edu_notice_L.jsp?page=1";
		client.shouldOverrideUrlLoading(web(home), notice);
		Intent page = nextIntent();
		assertEquals(WebPageView.class.getName(), page.getComponent().getClassName());
		assertEquals(notice, page.getStringExtra("url"));

		// A study home link both opens StudyHome and stores its URL in mszStudyHomeUrl, and the
		// home finishes.
		String study = GATE + "zu_studyHome_stu_L.jsp?subj=PV2027";
		client.shouldOverrideUrlLoading(web(home), study);
		Intent studyHome = nextIntent();
		assertEquals(StudyHome.class.getName(), studyHome.getComponent().getClassName());
		assertEquals(study, studyHome.getStringExtra("url"));
		assertEquals(study, LorralioActivity.mszStudyHomeUrl);
		assertTrue(home.isFinishing());
	}

	@Test
	public void phoneAndAppBridges() throws Exception {
		Activity home = home("hanbit01");
		// Calls a method of the page's JavaScript interface, as the page's script would.
		js(web(home), "callStudyHome", "call_phone", "0215881234");
		Intent dial = nextIntent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0215881234", dial.getDataString());

		// The argument holds four '!'-separated fields: package, activity class, store link and a
		// code. With the package not installed, the store link is opened and a toast shown.
		js(web(home), "callStudyHome", "goCheckApp", "com.hanbit.reader!com.hanbit.reader.Open!market://details?id=com.hanbit.reader!BK001");
		Intent store = nextIntent();
		assertEquals("market://details?id=com.hanbit.reader", store.getDataString());
		assertEquals(app.getString(R.string.start_download_app), ShadowToast.getTextOfLatestToast());

		// Once the package manager lists the package, the same call opens the named class with the
		// code as its "code" extra.
		PackageInfo reader = new PackageInfo();
		reader.packageName = "com.hanbit.reader";
		shadowOf(app.getPackageManager()).installPackage(reader);
		js(web(home), "callStudyHome", "goCheckApp", "com.hanbit.reader!com.hanbit.reader.Open!market://details?id=com.hanbit.reader!BK001");
		Intent open = nextIntent();
		assertEquals("com.hanbit.reader.Open", open.getComponent().getClassName());
		assertEquals("BK001", open.getStringExtra("code"));
	}

	@Test
	public void everyGoLessonFormOpensTheGuideFirst() throws Exception {
		Activity home = home("hanbit01");
		// The four forms carry 7, 8, 9 and 10 arguments. While checkGuide is false each one opens
		// GuideHome, and the static lesson fields afterwards are those of the last call.
		String[][] calls = {
				{"PV2027", "2027", "1", "01", "streaming", "ING", "3"},
				{"PV2027", "2027", "1", "01", "streaming", "", "ING", "3"},
				{"PV2027", "2027", "1", "01", "streaming", "", "ING", "3", "VS01"},
				{"PV2027", "2027", "1", "02", "streaming", "", "ING", "3", "VS01", "2"}};
		for (String[] args : calls) {
			js(web(home), "callStudyHome", "goLesson", args);
			Intent guide = nextIntent();
			assertEquals(Arrays.toString(args), GuideHome.class.getName(), guide.getComponent().getClassName());
		}
		assertEquals("02", LorralioActivity.mszLesson);
		assertEquals("2", LorralioActivity.mszOrdering);
		assertEquals(3, LorralioActivity.mnStepTotal);

		// With the guide marked seen, the same call skips the guide and loads the lesson info.
		account().edit().putBoolean("checkGuide", true).commit();
		ShadowDialog.reset();
		js(web(home), "callStudyHome", "goLesson", calls[0]);
		assertTrue("guide seen: the lesson info is asked for", Phone.until(GateLoginTest::loading, 5000));
		assertEquals("then its first page opens", EduContView30.class.getName(), nextIntent().getComponent().getClassName());

		// With nChecked_App set to 1, goLesson neither loads anything nor starts an activity.
		LorralioActivity.nChecked_App = 1;
		ShadowDialog.reset();
		js(web(home), "callStudyHome", "goLesson", calls[3]);
		// The condition never holds, so this is a fixed 200 ms wait that gives the app time to
		// act.
		Phone.until(() -> false, 200);
		assertFalse("partner site: the page starts its lesson itself", GateLoginTest.loading());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void goHomeChecksTheSession() throws Exception {
		// Without a deep-link session goHome leads to Login; with one it opens IMbaNewMain and
		// finishes the home.
		Activity stranger = home(null);
		js(web(stranger), "callStudyHome", "goHome");
		assertEquals("no session: log in", Login.class.getName(), nextIntent().getComponent().getClassName());

		Activity home = home("hanbit01");
		js(web(home), "callStudyHome", "goHome");
		assertEquals(IMbaNewMain.class.getName(), nextIntent().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void qrPreviewOpensTheLessonsFirstPage() throws Exception {
		// A preview QR extra opens the lesson's first page directly, sets bPreview_Play and
		// records the manifest path.
		Phone.start(new Intent(app, Main.class).putExtra("qr", "lorralioPreview?subj=PV2027&lesson=01&movieType=streaming&isPreview=Y"));
		Intent page = nextIntent();
		assertEquals(EduContView30.class.getName(), page.getComponent().getClassName());
		assertEquals("p1.html", new JSONObject(page.getStringExtra("jsonItem")).getString("mainFile"));
		assertTrue(LorralioActivity.bPreview_Play);
		assertEquals("/PV2027/docs/01/manifest.xml", LorralioActivity.mszManifestXML);
	}

	@Test
	public void qrPreviewRejectsOtherCodesAndUnknownLessons() throws Exception {
		Phone.start(new Intent(app, Main.class).putExtra("qr", "https://shop.example/item?id=7"));
		assertEquals("미리보기 QR코드가 아닙니다.", shadowOf(awaitAlert()).getMessage().toString());
		// A code that is not a preview one stops before mszLessonJsonUrl is set.
		assertEquals("nothing asked of the server", "", LorralioActivity.mszLessonJsonUrl);

		ShadowDialog.reset();
		Phone.start(new Intent(app, Main.class).putExtra("qr", "lorralioPreview?subj=NOPE&lesson=09&isPreview=Y"));
		assertEquals("미리보기 과정 정보가 없습니다.", shadowOf(awaitAlert()).getMessage().toString());
	}

	Activity page(String url) throws Exception {
		return Phone.start(new Intent(app, WebPageView.class).putExtra("url", url));
	}

	static WebView pageWeb(Activity page) {
		return (WebView) page.findViewById(R.id.viewWebPage);
	}

	@Test
	public void webPageMovieKeepsItsPositionAndEndsTheLesson() throws Exception {
		String list = GATE + "zu_vodBest_L.jsp";
		// Built through a controller kept by the test, so the page can later be paused and resumed
		// after the movie closes.
		ActivityController<WebPageView> controller = Robolectric.buildActivity(WebPageView.class,
				new Intent(app, WebPageView.class).putExtra("url", list)).setup();
		Activity page = controller.get();
		assertEquals(list, loaded(pageWeb(page)));
		String movie = "http://m.academy.example/main/gate/vod/leadership_01.mp4";
		// Returning true means the page handles the movie link itself, by starting MovieView with
		// it.
		assertTrue(shadowOf(pageWeb(page)).getWebViewClient().shouldOverrideUrlLoading(pageWeb(page), movie));
		Activity player = Phone.next();
		assertEquals(movie, player.getIntent().getStringExtra("movieUrl"));
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoview));
		assertEquals(movie, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// A duration must be set on the shadow before the position seeked to here can be saved.
		video.setDuration(600000);
		((VideoView) player.findViewById(R.id.videoview)).seekTo(42000);
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(player.isFinishing());

		// Pausing and resuming the page makes it call endLesson in its script.
		controller.pause().resume();
		assertEquals("javascript:endLesson()", loaded(pageWeb(page)));
		// The reply carries the saved duration 600000 and position 42000 from the playback above.
		js(pageWeb(page), "callWebView", "drawProgress", "1", "intro.mp4!" + movie);
		Phone.until(() -> false, 100);
		assertEquals("javascript:showProgress(2, 600000, 42000)", loaded(pageWeb(page)));

		// A new MovieView for the same URL starts at the saved 42000 ms.
		Activity again = Phone.start(new Intent(app, MovieView.class).putExtra("movieUrl", movie));
		assertEquals("resumes where it stopped", 42000, ((VideoView) again.findViewById(R.id.videoview)).getCurrentPosition());
	}

	@Test
	public void webPageLinksHomeAndDocuments() throws Exception {
		Activity page = page(GATE + "edu_notice_V.jsp?seq=3");
		WebViewClient client = shadowOf(pageWeb(page)).getWebViewClient();
		client.shouldOverrideUrlLoading(pageWeb(page), GATE + "main.jsp");
		assertEquals(IMbaMainActivity.class.getName(), nextIntent().getComponent().getClassName());

		client.shouldOverrideUrlLoading(pageWeb(page), "http://m.academy.example/main/gate/docs/study_guide.pdf");
		Intent open = nextIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
		// The PDF link downloads the file into Lorralio under external storage with the stub
		// server's bytes, then views it as application/pdf.
		File saved = new File(android.os.Environment.getExternalStorageDirectory(), "Lorralio/study_guide.pdf");
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/www/main/gate/docs/study_guide.pdf").toPath()),
				Files.readAllBytes(saved.toPath()));

		// The two-argument goLesson of callWebView sets b_kodLesson and opens the lesson's first
		// page.
		js(pageWeb(page), "callWebView", "goLesson", "PV2027", "01");
		Intent lesson = nextIntent();
		assertEquals("KOD lesson's first page", EduContView30.class.getName(), lesson.getComponent().getClassName());
		assertTrue(LorralioActivity.b_kodLesson);

		Activity other = page(GATE + "gate_helpdesk.jsp");
		// A page with no history goes to IMbaMainActivity on back.
		other.onBackPressed();
		assertEquals("back with no history: home", IMbaMainActivity.class.getName(), nextIntent().getComponent().getClassName());
	}

	@Test
	public void webPageWithoutUrlSaysSoAndCloses() throws Exception {
		// An empty url shows an alert, and OK on it finishes the page.
		Activity page = Phone.start(new Intent(app, WebPageView.class).putExtra("url", ""));
		AlertDialog dialog = awaitAlert();
		assertEquals("URL을 불러오는데 실패하였습니다.", shadowOf(dialog).getMessage().toString());
		GateLoginTest.press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(page.isFinishing());
	}

	@Test
	public void eachLessonStartedFromTheGateHomeOpensAfterTheGuide() throws Exception {
		deepLink("hanbit01");
		// Main is built through a controller because the shared WebShellTest check takes the
		// controller along with its web view.
		ActivityController<Main> home = Robolectric.buildActivity(Main.class).setup();
		WebShellTest.eachLessonOpensAfterTheGuide(home, web(home.get()), "PV2027", "2027", "1", "01", "streaming", "ING", "3");
	}
}
