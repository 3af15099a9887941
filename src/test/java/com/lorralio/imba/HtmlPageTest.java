/*
 * Robolectric tests open the HTML pages of lesson HT101/01 the way the home screen's goLesson call
 * does, then check what each page loads and how its bridge calls, arrows, popups and audio behave.
 * setUpPhone starts the stub server and phone, signs a student in on the app's HTTP client, points
 * the app folder at this run's external storage and resets shared statics. It also installs a
 * media info provider, so ShadowMediaPlayer gives each source a duration worked out from its real
 * byte count and clips can end and be seeked. js runs each bridge method on its own thread named
 * JavaBridge and checks it left the WebView alone, and get fetches a page from the stub server to
 * check its body.
 */
package com.lorralio.imba;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.os.Environment;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HTML lesson pages (EduContView30-35, EduPopView3) of lesson HT101/01. */
@RunWith(RobolectricTestRunner.class)
public class HtmlPageTest {

	/**
	 * Where the lesson's pages and clips are served on the main host.
	 */
	static final String BASE = "http://m.academy.example/HT101/docs/01/";
	Application app;

	@Before
	public void setUp() throws Exception {
		app = setUpPhone();
	}

	/** The server, a logged-in student who allows the microphone, and a media player that plays what it can fetch. */
	static Application setUpPhone() throws Exception {
		StubServer.start();
		Phone.boot();
		Application app = RuntimeEnvironment.getApplication();
		// Permissions are granted up front, as for the student who allows the microphone.
		Phone.allowPermissions();
		// the student has signed in (Login keeps the id; the session is on the app's client)
		app.getSharedPreferences("account", 0).edit().putBoolean("_isLoggedIn", true).putString("id", "student1").commit();
		((LorralioApplication) app).executeHttpClient("/imba/servlet/controller.mobile.member.LoginServlet?p_process=loginproc&loginId=student1&pwd=mba2027");
		// a fresh process: the app folder lies in this run's external storage
		LorralioActivity.mLorralioFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Lorralio";
		// The statics the lesson pages share go back to a fresh process's values: not previewing,
		// no lesson under way, toolbar shown.
		LorralioActivity.nChecked_App = 0;
		LorralioActivity.bPreview_Play = LorralioActivity.b_kodLesson = LorralioActivity.b_kodMovieView_end = false;
		LorralioActivity.mbToolbarShow = true;
		// The provider runs for each data source the shadow player gets, and its result is the
		// clip's duration. Example: a 32,000-byte mp3 gives 32000 / 16 = 2000 ms, the 00:02 the
		// audio page shows; a 3,200-byte AMR recording gives 3200 × 20 / 32 = 2000 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// The path or URL is read from the DataSource's private field by reflection.
			String s = ReflectionHelpers.getField(source, "dataSource");
			long length = 0;
			try {
				// A web clip is counted byte by byte as it streams from the stub server, so an
				// unreachable URL ends up as length 0.
				if (s.startsWith("http://")) {
					HttpURLConnection c = (HttpURLConnection) new URL(s).openConnection();
					try (InputStream in = c.getInputStream()) {
						while (in.read() >= 0) length++;
					}
				} else if (new File(s).isFile()) {
					length = new File(s).length();
				}
			} catch (Exception e) {
				// A failed fetch, a missing file and an empty body all leave length 0, which makes
				// the provider return null, so the player gets no media info for that source.
				length = 0;
			}
			// 128 kbit/s mp3 (16 bytes a millisecond); the voice recordings are AMR (32 bytes each 20 ms)
			return length == 0 ? null : new ShadowMediaPlayer.MediaInfo((int) (s.endsWith(".mp3") ? length / 16 : length * 20 / 32), 0);
		});
		return app;
	}

	/** Opens page (obj, page) of a lesson from the home screen, as its page's goLesson does (the guide already seen). */
	static Activity open(String subj, String lesson, int obj, int page) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// checkGuide true keeps the lesson's guide screen from coming first.
		app.getSharedPreferences("account", 0).edit().putBoolean("checkGuide", true).commit();
		Activity home = Phone.start(new Intent(app, IMbaNewMain.class));
		// The object and page go last, prefixed with 0, so 2 becomes "02"; a value of 10 or more
		// would become three characters.
		js((WebView) home.findViewById(R.id.webView1), "callStudyHome", "goLesson", subj, "2027", "1", lesson, "streaming", "", "ING", "2", "",
				"0" + obj, "0" + page);
		Activity[] next = new Activity[1];
		// Polls until Phone.next reports the started page, failing after 10 s.
		assertTrue("page opens", Phone.until(() -> {
			try {
				return (next[0] = Phone.next()) != null;
			} catch (Exception e) {
				// Phone.next can throw a checked exception, which the lambda may not, so it is
				// wrapped.
				throw new RuntimeException(e);
			}
		}, 10000));
		return next[0];
	}

	static Activity next() throws Exception {
		// A condition that never holds makes Phone.until run the full 50 ms, time for posted work
		// to start the next page.
		Phone.until(() -> false, 50);
		return Phone.next();
	}

	static WebView web(Activity page) {
		return (WebView) page.findViewById(R.id.wvEduHTML);
	}

	static String loaded(Activity page) {
		return shadowOf(web(page)).getLastLoadedUrl();
	}

	static void js(Activity page, String bridge, String method, Object... args) throws Exception {
		js(web(page), bridge, method, args);
	}

	/** Runs the bridge method as the page's script does: on the WebView's JavaBridge thread. */
	static void js(WebView view, String bridge, String method, Object... args) throws Exception {
		Object b = shadowOf(view).getJavascriptInterface(bridge);
		Class<?>[] types = new Class<?>[args.length];
		// Every parameter is taken as String, so numbers must be passed as strings, and getMethod
		// finds only a public method of that exact signature.
		for (int i = 0; i < args.length; i++) types[i] = String.class;
		java.lang.reflect.Method m = b.getClass().getMethod(method, types);
		m.setAccessible(true);
		assertTrue(method + " is a bridge method", m.isAnnotationPresent(android.webkit.JavascriptInterface.class));
		Throwable[] error = new Throwable[1];
		// The last loaded URL before the call; a page loaded straight from the bridge thread would
		// change it.
		String before = shadowOf(view).getLastLoadedUrl();
		Thread t = new Thread(() -> {
			try {
				m.invoke(b, args);
			} catch (Throwable e) {
				error[0] = e;
			}
		}, "JavaBridge");
		t.start();
		// Joining waits for the method to return; anything it threw comes out through the error
		// slot.
		t.join();
		if (error[0] != null) throw new AssertionError(method + " on the bridge thread", error[0]);
		assertEquals("the WebView is left to the UI thread", before, shadowOf(view).getLastLoadedUrl());
		// Then 50 ms let the UI work the method posted run.
		Phone.until(() -> false, 50);
	}

	/**
	 * Status code and body in one string, so a test can check a leading "200 " or text in the
	 * page.
	 */
	static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		return c.getResponseCode() + " " + new String(readAll(c), "UTF-8");
	}

	static byte[] readAll(HttpURLConnection c) throws Exception {
		// Codes of 400 and up are read from the error stream, where getInputStream would throw.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void htmlPageLoadsAndSendsSms() throws Exception {
		Activity page = open("HT101", "01", 1, 2);
		assertTrue(page instanceof EduContView31);
		assertEquals(BASE + "p2.html", loaded(page));
		assertTrue(get(loaded(page)).startsWith("200 "));
		// smsSend hands the number to the phone's messaging app as a sendto intent.
		js(page, "callStudyHtml", "smsSend", "01055501234");
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("sms:01055501234", sms.getDataString());
	}

	/** Taps the child'th button of a bar (the arrows: 0 = previous, 1 = next). */
	static void tap(Activity page, int bar, int child) {
		((android.view.ViewGroup) page.findViewById(bar)).getChildAt(child).performClick();
	}

	@Test
	public void arrowsOpenTemplatePageAndComeBack() throws Exception {
		Activity page = open("HT101", "01", 1, 2);
		// The next arrow from page 2 opens page 3, a template page, and finishes the HTML page
		// behind it.
		tap(page, R.id.arrow, 1);
		Activity template = next();
		assertTrue(template instanceof EduContView32);
		assertTrue(page.isFinishing());
		// The server's template viewer builds this page from the lesson's XML file.
		assertEquals("http://m.academy.example/imba/quiz/mTemplateView.jsp?p_xml=/HT101/docs/01/t1.xml", loaded(template));
		assertTrue(get(loaded(template)).contains("<h3>핵심 정리</h3>"));
		assertEquals("3", ((TextView) template.findViewById(R.id.tvPageNow)).getText().toString());
		// The page has no indicator: its close handler only records it closed.
		((EduContView32) template).btnIndicatorCloseClick(null);
		assertFalse(LorralioActivity.mbIndicatorShow);
		tap(template, R.id.arrow, 0);
		// The previous arrow goes back to the HTML page.
		assertTrue(next() instanceof EduContView31);
	}

	@Test
	public void cmsLessonLoadsPagesFromCmsHost() throws Exception {
		JSONObject channel = StubServer.data("lesson-HT101-01").getJSONObject("channel");
		// Setting the channel's server to cms moves the lesson's pages and popup to the other
		// host; finally resets it because the stub's data lasts for the whole run.
		channel.put("server", "cms");
		try {
			Activity page = open("HT101", "01", 2, 1);
			assertTrue(page instanceof EduContView33);
			assertEquals("http://cms.vendor.example/HT101/docs/01/p4.html", loaded(page));
			page.findViewById(R.id.btnViewModeSwap).performClick();
			Activity popup = Phone.next();
			assertTrue(popup instanceof EduPopView3);
			assertEquals("http://cms.vendor.example/HT101/docs/01/pop.html", loaded(popup));
			assertTrue(get(loaded(popup)).contains("카페 매출 추이"));
		} finally {
			channel.put("server", "");
		}
	}

	@Test
	public void audioPagePlaysAndPausesAndStaysAtFirstPage() throws Exception {
		EduContView35 page = (EduContView35) open("HT101", "01", 1, 1);
		assertEquals(BASE + "p1.html", loaded(page));
		// The clip starts as the page opens, and the total time shown comes from the provider's
		// byte-derived duration.
		assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(BASE + "a1.mp3"), shadowOf(page.mPlayer).getDataSource());
		assertTrue(page.mPlayer.isPlaying());
		assertEquals(" / 00:02", ((TextView) page.findViewById(R.id.totalTime)).getText().toString());
		// The play button toggles, so this press pauses.
		page.findViewById(R.id.btnPlay).performClick();
		assertFalse(page.mPlayer.isPlaying());
		// no page before the first one outside preview: the page and its audio stay
		tap(page, R.id.arrow, 0);
		assertFalse(page.isFinishing());
		assertNull(Phone.next());
		page.findViewById(R.id.btnPlay).performClick();
		assertTrue(page.mPlayer.isPlaying());
	}

	@Test
	public void audioPagePausedStaysPausedAfterSeeking() throws Exception {
		EduContView35 page = (EduContView35) open("HT101", "01", 1, 1);
		page.findViewById(R.id.btnPlay).performClick();
		android.widget.SeekBar bar = (android.widget.SeekBar) page.findViewById(R.id.seekBar);
		// The drag ends at 1000 ms; the page seeks there on release and keeps the pause.
		bar.setProgress(1000);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		Phone.until(() -> false, 50);
		assertFalse(page.mPlayer.isPlaying());
		assertEquals(1000, page.mPlayer.getCurrentPosition());
	}

	@Test
	public void audioPageReplaysAfterTheEndFromAFetchedCopy() throws Exception {
		EduContView35 page = (EduContView35) open("HT101", "01", 1, 1);
		// Three seconds run the 2-second clip past its end, so it stops.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertFalse(page.mPlayer.isPlaying());
		page.findViewById(R.id.btnPlay).performClick();
		// Right after the press the player still holds the web source because the copy is fetched
		// in the background; the wait below ends once it has switched to the copy in EduPlan.
		assertEquals("the download runs off the UI thread", org.robolectric.shadows.util.DataSource.toDataSource(BASE + "a1.mp3"), shadowOf(page.mPlayer).getDataSource());
		File copy = new File(LorralioActivity.mLorralioFolder + "/EduPlan/a1.mp3");
		assertTrue(Phone.until(() -> org.robolectric.shadows.util.DataSource.toDataSource(copy.getPath()).equals(shadowOf(page.mPlayer).getDataSource()), 10000));
		assertTrue(page.mPlayer.isPlaying());
	}

	@Test
	public void voiceBarAndKodEndOnLastHtmlPage() throws Exception {
		Activity page = open("HT101", "01", 2, 3);
		assertTrue(page instanceof EduContView30);
		// recordAnswer and then correctRecordAnswer show the voice bar; the second date argument
		// becomes the static upload end date.
		js(page, "callStudyQuiz", "recordAnswer");
		js(page, "callStudyQuiz", "correctRecordAnswer", "2027-03-02", "2027-03-15", "김하늘");
		assertEquals(View.VISIBLE, page.findViewById(R.id.bottom_P).getVisibility());
		assertEquals("2027-03-15", LorralioActivity.mszQuizUploadEndDate);
		// With both flags set, next on the lesson's last page shows the completion message instead
		// of opening a page; confirming it finishes the page, marks the movie view ended and
		// clears the lesson flag.
		LorralioActivity.bPreview_Play = LorralioActivity.b_kodLesson = true;
		tap(page, R.id.arrow, 1);
		android.app.AlertDialog end = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("학습을 완료하였습니다.", shadowOf(end).getMessage().toString());
		end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Phone.until(page::isFinishing, 2000));
		assertTrue(LorralioActivity.b_kodMovieView_end);
		assertFalse(LorralioActivity.b_kodLesson);
	}

	@Test
	public void pausedAnswerClipStaysPausedAfterSeeking() throws Exception {
		Activity page = open("HT101", "01", 2, 3);
		// listenAnswer plays the named clip in the page's own player, read here by reflection.
		js(page, "callStudyQuiz", "listenAnswer", "a1.mp3");
		android.media.MediaPlayer player = ReflectionHelpers.getField(page, "mPlayer");
		assertTrue(player.isPlaying());
		// The answer bar's play button pauses that clip; seeking then keeps it paused.
		page.findViewById(R.id.btnPlayP).performClick();
		android.widget.SeekBar bar = (android.widget.SeekBar) page.findViewById(R.id.seekBarP);
		bar.setProgress(1000);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		Phone.until(() -> false, 50);
		assertFalse(player.isPlaying());
		assertEquals(1000, player.getCurrentPosition());
	}

	@Test
	public void rightMenuOpensGuide() throws Exception {
		Activity page = open("HT101", "01", 2, 2);
		assertTrue(page instanceof EduContView34);
		View menu = page.findViewById(R.id.rightMenu);
		// The widget button shows the right menu, and choosing the guide hides it again before
		// GuideCont starts.
		page.findViewById(R.id.btn_widjet).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		page.findViewById(R.id.btn_guide).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(GuideCont.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.btnViewModeSwap).performClick();
		Activity quiz = Phone.next();
		assertTrue(quiz instanceof EduPopView4);
		// The quiz popup's URL carries the lesson's quiz XML and the object and page it came from,
		// 2 and 2.
		assertEquals("http://m.academy.example/imba/quiz/mQuizView.jsp?p_xml=/HT101/docs/01/quiz01.xml&p_oid=2&p_page=2", loaded(quiz));
		// the question's clip comes from the quiz's folder
		js(quiz, "callStudyQuiz", "listenQuestion", "q1.mp3");
		android.media.MediaPlayer player = ReflectionHelpers.getField(quiz, "mPlayer");
		assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(BASE + "quiz01/q1.mp3"), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
	}
}
