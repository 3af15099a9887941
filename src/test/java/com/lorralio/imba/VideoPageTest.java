/*
 * Robolectric tests that drive the lesson video pages the way a student reaches them. Before each
 * test the student is signed in against the stub server. A test then opens the study home page,
 * calls its JavaScript bridge's goLesson, and starts whichever activity the app asks for next.
 * Helpers stand in for the phone: idle advances the main looper, prepared fires the player's
 * prepared callback with a chosen duration, reach seeks and waits for the page's poll, and drag
 * sends touch gestures. tearDown resets the spinner property and the player speed. The last two
 * tests parse SRT text directly, without any page.
 */
package com.lorralio.imba;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorralio.host.Phone;
import com.lorralio.imba.common.LorralioMediaPlayer.LorralioMediaView;
import com.lorralio.imba.common.ProperyUtil;
import com.lorralio.imba.subtitle.Caption;
import com.lorralio.imba.subtitle.FatalParsingException;
import com.lorralio.imba.subtitle.FormatSRT;
import com.lorralio.imba.subtitle.TimedTextObject;
import com.lorralio.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Lesson video pages (EduContView10, 12's video, EduPopView1): source, controls, captions, replay position, errors. */
@RunWith(RobolectricTestRunner.class)
public class VideoPageTest {

	/**
	 * Expected video URIs are this base plus a file name, e.g. VOD + "lec01.mp4".
	 */
	static final String VOD = "http://media-host.example/VP101/vod/";
	static final String DOCS = "http://m.academy.example/VP101/docs/1/";

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test starts with the stub server up and the student
		// logged in.
		signIn();
	}

	@After
	public void tearDown() {
		// The speed test leaves the player speed at 2.0, so tearDown puts it back to 1.0 along
		// with clearing the property that signIn sets.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		ProperyUtil.setPlayerSpeed(1.0f);
	}

	// ------------------------------------------------------------------ the lesson as the student opens it

	/** The student is signed in and has seen the guide; the phone's folders are this run's. */
	static void signIn() throws Exception {
		// The server is started before the login request below is sent.
		StubServer.start();
		// A spinner reports its selection after layout, as on a device.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		Application app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, unlike apply(), so the flag is stored before any page
		// starts.
		app.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putBoolean("checkGuide", true).commit();
		((LorralioApplication) app).executeHttpClient("/imba/servlet/controller.mobile.member.LoginServlet?p_process=loginproc&loginId=student1&pwd=mba2027");
		// Storage must report mounted before the next line reads the external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LorralioActivity.mLorralioFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Lorralio";
		// These statics live as long as the test JVM, so each run resets them instead of
		// inheriting another test's values.
		LorralioActivity.nChecked_App = 0;
		LorralioActivity.bMainStudy = Main.bCheck_Lorralio = false;
		LorralioActivity.mbToolbarShow = true;
		LorralioApplication.cSubjCode = "";
	}

	/** The study home page's goLesson for lesson VP101-1, resumed at (object, page); the page the app asks for. */
	static Intent ask(int object, int page, String movieType) throws Exception {
		// The study home URL has to be set before StudyHome starts and loads it.
		LorralioActivity.mszStudyHomeUrl = "http://www.learnhub.example/main/mobileapp/myhome/studyhome/zu_studyHome_stu_L.jsp?app_name=gate";
		Phone.start(new Intent(RuntimeEnvironment.getApplication(), StudyHome.class));
		// Fires the page-loaded callbacks so StudyHome acts as if the page finished loading.
		shadowOf(StudyHome.mWebView).performSuccessfulPageLoadClientCallbacks();
		// The resume point is passed as strings; for example, open(1, 3) sets "1" and "3".
		LorralioActivity.mszOrdering = "" + object;
		LorralioActivity.mszPage = "" + page;
		Object bridge = shadowOf(StudyHome.mWebView).getJavascriptInterface("callStudyHome");
		// goLesson is found by reflection, matching both its name and its seven parameters,
		// because the bridge's class is not named here.
		for (Method m : bridge.getClass().getMethods())
			if (m.getName().equals("goLesson") && m.getParameterTypes().length == 7) {
				// The call runs on a separate thread, as WebView does for JavaScript interface
				// calls, and join() waits for it to return.
				Thread js = new Thread(() -> {
					try {
						m.invoke(bridge, "VP101", "2027", "1", "1", movieType, "ING", "1");
					} catch (Exception e) {
						// Runnable cannot throw checked exceptions, so any reflective failure is
						// rethrown unchecked and surfaces on that thread.
						throw new RuntimeException(e);
					}
				});
				js.start();
				js.join();
			}
		// Returns the intent without starting it, so the https test can edit its extras before
		// Phone.start.
		return started();
	}

	static Activity open(int object, int page, String movieType) throws Exception {
		return Phone.start(ask(object, page, movieType));
	}

	static Activity open(int object, int page) throws Exception {
		// When no type is given, the lesson opens in streaming mode.
		return open(object, page, "streaming");
	}

	/** The next activity the app asks for. */
	static Intent started() {
		// The one-element array lets the lambda keep the intent it found.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns from the queue, so each call yields
		// the next request. The check fails if none arrives within the 10000 limit.
		assertTrue("an activity is asked for", Phone.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
		return next[0];
	}

	/** Time passes on the phone. */
	static void idle(long millis) {
		// idleFor moves the paused main looper's clock forward and runs every task that falls due
		// within that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The page's loading timer runs out and the phone's player reports the video prepared, with its decoder's duration. */
	static LorralioMediaView prepared(Activity page, int id, int durationMs) throws Exception {
		// 1100 ms lets the page's loading timer run out before the view is looked up.
		idle(1100);
		LorralioMediaView video = page.findViewById(id);
		ShadowVideoView player = shadowOf(video);
		// The media info is registered under the view's URI before the MediaPlayer below sets that
		// source and prepares.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(player.getVideoURIString()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(player.getVideoURIString());
		mp.prepare();
		// The view's duration matches the decoder's, so 120000 ms shows up as "02:00" on the
		// total-time label.
		player.setDuration(durationMs);
		// Calls the page's own prepared listener directly, passing the prepared player.
		player.getOnPreparedListener().onPrepared(mp);
		idle(300);
		return video;
	}

	/** The phone's player has reached this position; the page's 200 ms poll sees it. */
	static void reach(LorralioMediaView video, int ms) {
		// 450 ms covers at least two of the page's 200 ms polls after the seek.
		video.seekTo(ms);
		idle(450);
	}

	static void drag(Activity page, float x, float y, float dy) {
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves, 100 ms apart, each dy further along; with dy = 12 the finger ends 120 px
		// below where it started.
		for (int i = 1; i <= 10; i++)
			page.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + i * dy, 0));
		// The finger lifts at 1100 ms, 100 ms after the last move.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y + 10 * dy, 0));
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void videoStreamsWithCaptionsAndResumesWhereTheStudentLeft() throws Exception {
		EduContView10 page = (EduContView10) open(1, 1);
		// A 120000 ms video, which the total-time label shows as "02:00".
		LorralioMediaView video = prepared(page, R.id.vvEduMovie, 120000);
		assertEquals(VOD + "lec01.mp4", shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());
		assertEquals("02:00", text(page, R.id.tvIndicatorTimeTotal));
		assertEquals(View.VISIBLE, page.findViewById(R.id.subtitle).getVisibility());
		assertEquals("경영전략 1강에 오신 것을 환영합니다.", text(page, R.id.captionText));

		// Captions go on after a pause.
		page.onPlayClick(null);
		idle(300);
		page.onPlayClick(null);
		// At 63000 ms the clock reads "01:03", and the seek bar's progress is counted in
		// milliseconds.
		reach(video, 63000);
		assertEquals("01:03", text(page, R.id.currentTime));
		assertEquals(63000, ((SeekBar) page.findViewById(R.id.seekBar)).getProgress());
		assertEquals("정리하면 다음과 같습니다.", text(page, R.id.captionText));

		// Next page keeps the position; coming back resumes there.
		page.onRightClick(page.findViewById(R.id.btnRight));
		Activity next = Phone.start(started());
		assertTrue(next instanceof EduContView12);
		assertTrue(page.isFinishing());
		((EduContView12) next).onLeftClick(null);
		EduContView10 again = (EduContView10) Phone.start(started());
		// Waits out the reopened page's loading timer before its position is read.
		idle(1100);
		LorralioMediaView resumed = again.findViewById(R.id.vvEduMovie);
		assertEquals(63000, resumed.getCurrentPosition());
		assertTrue(resumed.isPlaying());
	}

	@Test
	public void httpsVideoPlaysFromItsAddressAndKeepsItsCaptionsAfterAPause() throws Exception {
		// ask() is used rather than open() so the lesson's jsonItem can be rewritten before the
		// page starts.
		Intent lesson = ask(1, 3, "streaming");
		JSONObject item = new JSONObject(lesson.getStringExtra("jsonItem"));
		// Points the lesson at an https address and at lec01.srt, so the caption expected at 63000
		// ms is the same one as in the first test.
		lesson.putExtra("jsonItem", item.put("mainFile", "https://media-host.example/VP101/vod/lec03.mp4").put("captionFile", "lec01.srt").toString());
		EduContView13 page = (EduContView13) Phone.start(lesson);
		LorralioMediaView video = prepared(page, R.id.vvEduMovie, 120000);
		assertEquals("https://media-host.example/VP101/vod/lec03.mp4", shadowOf(video).getVideoURIString());
		page.onPlayClick(null);
		idle(300);
		page.onPlayClick(null);
		reach(video, 63000);
		assertEquals("정리하면 다음과 같습니다.", text(page, R.id.captionText));
	}

	@Test
	public void downloadModePlaysTheDownloadedFileElseTheStream() throws Exception {
		File mp4 = new File(((LorralioApplication) RuntimeEnvironment.getApplication()).mszResDownFolder, "VP101_1_lec01.mp4");
		// Deleting any leftover file makes the first open fall back to the stream.
		mp4.delete();
		EduContView10 page = (EduContView10) open(1, 1, "download");
		idle(1100);
		assertEquals(VOD + "lec01.mp4", shadowOf((LorralioMediaView) page.findViewById(R.id.vvEduMovie)).getVideoURIString());

		mp4.getParentFile().mkdirs();
		try (InputStream in = new URL(VOD + "lec01.mp4").openStream()) {
			Files.copy(in, mp4.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// With the file now in the download folder, the same lesson plays from its local path.
		page = (EduContView10) open(1, 1, "download");
		idle(1100);
		assertEquals(mp4.getPath(), shadowOf((LorralioMediaView) page.findViewById(R.id.vvEduMovie)).getVideoURIString());
	}

	@Test
	public void playPauseSpeedVolumeAndBrightness() throws Exception {
		EduContView10 page = (EduContView10) open(1, 1);
		LorralioMediaView video = prepared(page, R.id.vvEduMovie, 120000);
		page.onPlayClick(null);
		assertFalse(video.isPlaying());
		page.onPlayClick(null);
		assertTrue(video.isPlaying());

		Spinner speed = page.findViewById(R.id.btn_speed);
		// Item 0 of the speed list is "2.0 x".
		speed.setSelection(0);
		// Lets the spinner report its selection, which signIn's property makes happen after
		// layout.
		idle(100);
		assertEquals("2.0 x", speed.getSelectedItem());
		assertEquals(2.0f, ProperyUtil.getPlayerSpeed(), 0f);
		assertTrue(video.isPlaying());

		// The toolbar hides after 5 s; then a drag up on the right half raises the volume, on the left the brightness.
		idle(5100);
		assertEquals(View.GONE, page.findViewById(R.id.bottom).getVisibility());
		int width = video.getWidth();
		// x at three quarters of the video's width falls in its right half; the left-half drag
		// below uses a quarter.
		drag(page, width * 3 / 4, 300, 12);
		// The expected volume is 0.90, with a tolerance of 0.011.
		assertEquals(0.90f, video.getVolume(), 0.011f);
		assertEquals(String.valueOf((int) (video.getVolume() * 100)), text(page, R.id.tv_center));
		float before = page.getWindow().getAttributes().screenBrightness;
		drag(page, width / 4, 300, -12);
		WindowManager.LayoutParams window = page.getWindow().getAttributes();
		// Brightness is expected to rise by 0.09 from its starting value.
		assertEquals(before + 0.09f, window.screenBrightness, 0.011f);
		assertEquals(String.valueOf((int) (window.screenBrightness * 100)), text(page, R.id.tv_center));
	}

	@Test
	public void seekHoldKeepsTheVideoUntilItEnds() throws Exception {
		// Changes the stub's shared lesson data; the finally block sets it back to "N" so later
		// tests see normal seeking.
		StubServer.data("lesson-VP101-1").getJSONObject("channel").put("seekbarHold", "Y");
		try {
			EduContView10 page = (EduContView10) open(1, 1);
			LorralioMediaView video = prepared(page, R.id.vvEduMovie, 120000);
			SeekBar bar = page.findViewById(R.id.seekBar);
			assertFalse(bar.isEnabled());
			SeekBar.OnSeekBarChangeListener drags = shadowOf(bar).getOnSeekBarChangeListener();
			reach(video, 10000);
			// A drag to 90000 ms while seeking is held leaves playback at the 10000 ms it had
			// reached.
			bar.setProgress(90000);
			drags.onStartTrackingTouch(bar);
			drags.onStopTrackingTouch(bar);
			assertEquals(10000, video.getCurrentPosition());

			reach(video, 120000);
			// Once completion is reported, the bar is enabled and a drag to 30000 ms takes effect.
			shadowOf(video).getOnCompletionListener().onCompletion(null);
			assertTrue(bar.isEnabled());
			bar.setProgress(30000);
			drags.onStartTrackingTouch(bar);
			drags.onStopTrackingTouch(bar);
			assertEquals(30000, video.getCurrentPosition());
			assertTrue(video.isPlaying());
		} finally {
			StubServer.data("lesson-VP101-1").getJSONObject("channel").put("seekbarHold", "N");
		}
	}

	@Test
	public void playerErrorsReloadAtThePositionOrLeaveTheLesson() throws Exception {
		EduContView10 page = (EduContView10) open(1, 1);
		LorralioMediaView video = prepared(page, R.id.vvEduMovie, 120000);
		reach(video, 45000);
		MediaPlayer.OnErrorListener errors = shadowOf(video).getOnErrorListener();

		// An I/O error on the stream reloads it at the last position.
		video.seekTo(0);
		video.stopPlayback();
		// -1004 is the value of MediaPlayer.MEDIA_ERROR_IO.
		assertTrue(errors.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004));
		assertEquals(VOD + "lec01.mp4", shadowOf(video).getVideoURIString());
		assertEquals(45000, video.getCurrentPosition());
		assertTrue(video.isPlaying());

		// Any other error keeps the position and, after the notice, leaves for the study home.
		reach(video, 50000);
		assertTrue(errors.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		// The notice cannot be cancelled, so its positive button is the only way to go on.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(StudyHome.class.getName(), started().getComponent().getClassName());
		assertTrue(page.isFinishing());
		// Reopening the lesson resumes at the 50000 ms reached before the error.
		EduContView10 again = (EduContView10) open(1, 1);
		idle(1100);
		assertEquals(50000, ((LorralioMediaView) again.findViewById(R.id.vvEduMovie)).getCurrentPosition());
	}

	// ------------------------------------------------------------------ rules

	static TimedTextObject srt(String text) throws Exception {
		// Parses the text as UTF-8 under the name "t.srt".
		return new FormatSRT().parseFile("t.srt", new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void srtBlocksBecomeCaptionsKeyedByTheirStart() throws Exception {
		// Covers a leading byte-order mark, CRLF line endings, extra text after the end time, and
		// two-line content. 01:02:03,004 is 3600000 + 120000 + 3000 + 4 = 3723004 ms.
		TimedTextObject tto = srt("\uFEFF1\r\n00:00:01,500 --> 00:00:03,000 X1:10\r\n첫 줄\r\n둘째 줄\r\n\r\n2\r\n01:02:03,004 --> 01:02:05,000\r\n끝");
		assertEquals(2, tto.captions.size());
		Caption first = tto.captions.get(1500);
		assertEquals("첫 줄\n둘째 줄", first.content);
		assertEquals(3000, first.end.mseconds);
		assertEquals("끝", tto.captions.get(3723004).content);
		// floorKey(2999) returns 1500 because the caption starting at 1500 ms is still showing at
		// 2999 ms.
		assertEquals(1500, (int) tto.captions.floorKey(2999));
		try {
			srt("1\n00:00:xx,000 --> 00:00:02,000\n깨짐\n");
			fail("bad time");
		} catch (FatalParsingException e) {
			// The bad time sits on the file's second line, and the error message names it.
			assertTrue(e.getMessage().contains("line 2"));
		}
	}

	@Test
	public void srtCaptionsWithOneStartShowTogether() throws Exception {
		TimedTextObject tto = srt("1\n00:00:01,000 --> 00:00:02,000\n가: 안녕\n\n2\n00:00:01,000 --> 00:00:03,000\n나: 네\n");
		// Both blocks start at 1000 ms, so floorEntry(1500) finds one caption. Its content joins
		// the two texts with a newline, and it ends at the later end, 3000 ms.
		Caption both = tto.captions.floorEntry(1500).getValue();
		assertEquals("가: 안녕\n나: 네", both.content);
		assertEquals(3000, both.end.mseconds);
	}
}
