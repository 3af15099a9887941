/*
 * Opens DRM lesson pages through DrmPhoneTest's helpers and checks what each kind of lesson leads
 * to. Outcomes are the player activity with its extras, a dialog followed by the screen that comes
 * next, or the page closing. Lesson and licence answers come from StubServer's lesson data, which
 * tests edit before opening a page. downloaded() places a file where the page looks for an offline
 * copy.
 */
package com.lorralio.imba;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.lorralio.host.Phone;
import com.lorralio.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A DRM lesson page (EduContView): the licence lookup and the hand-over to the player, per kind of lesson. */
public class DrmLessonTest extends DrmPhoneTest {

	/**
	 * Base of the stream URLs in the lesson data; the player's path is this plus the file name.
	 */
	static final String VOD = "http://media-host.example/vod/mobile/DRM201/";

	/** The file as the download manager stores it for offline study. */
	File downloaded(String url) throws Exception {
		// Named DRM201_1_ plus the URL's last segment, so .../01_intro.mp4 becomes
		// DRM201_1_01_intro.mp4 in the app's download folder. mkdirs covers a folder not yet made.
		File f = new File(((LorralioApplication) app).mszResDownFolder, "DRM201_1_" + url.substring(url.lastIndexOf('/') + 1));
		f.getParentFile().mkdirs();
		// Both streams are closed by try-with-resources, even when the read fails.
		try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(f)) {
			out.write(readAll(in));
		}
		return f;
	}

	Intent started() {
		Intent[] next = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, unlike peek. The one-element
		// array carries it out of the lambda, which can only capture effectively final locals.
		assertTrue(Phone.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
		return next[0];
	}

	@Test
	public void streamingLessonAsksLicenceAndPlays() throws Exception {
		Activity page = open("1", "streaming", 1, 1);
		assertTrue(page instanceof EduContView);
		Activity player = next();
		assertTrue(player instanceof Ncg2MediaPlayerActivity);
		Intent i = player.getIntent();
		assertEquals(VOD + "01_intro.mp4", i.getStringExtra("path"));
		assertEquals("student1", i.getStringExtra("userID"));
		assertEquals("DRM201", i.getStringExtra("subjCode"));
		assertEquals(1, i.getIntExtra("pageNo", 0));
		assertEquals("01_intro.mp4", new JSONObject(i.getStringExtra("jsonItem")).getString("mainFile"));
		assertTrue(Phone.until(() -> media(player).isPlaying(), 10000));
		assertEquals(60000, media(player).getDuration());
		// the page's loading dialog has closed; no "downloaded" notice for a streamed lesson
		assertFalse(ReflectionHelpers.<ProgressDialog>getField(page, "mProgressDialog").isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cdnLessonPlaysTheCdnFileOrItsDownloadedCopy() throws Exception {
		String cdn = "http://contents.example/cdn/DRM201/01_intro.mp4";
		// A cdnMovieURL in the channel sends the player to the CDN file, which runs 45 s against
		// the streamed file's 60 s, so the duration shows which one played. Once downloaded, the
		// local copy's path is used instead.
		StubServer.data("lesson-DRM201-1").getJSONObject("channel").put("cdnMovieURL", cdn);
		open("1", "streaming", 1, 1);
		Activity player = next();
		assertEquals(cdn, player.getIntent().getStringExtra("path"));
		assertTrue(Phone.until(() -> media(player).isPlaying(), 10000));
		assertEquals(45000, media(player).getDuration());
		closeAll();
		File copy = downloaded(cdn);
		open("1", "streaming", 1, 1);
		assertEquals(copy.getPath(), next().getIntent().getStringExtra("path"));
	}

	@Test
	public void downloadLessonPlaysOnlyTheDownloadedFile() throws Exception {
		Activity page = open("1", "download", 1, 1);
		// Without its local file, a download lesson shows a notice, closes, and starts the main
		// web view screen.
		ok(dialog("1차시 다운로드를 진행하신 후 다시 시도하여 주시기 바랍니다."));
		assertTrue(page.isFinishing());
		assertEquals(WebViewMainActivity.class.getName(), started().getComponent().getClassName());
		closeAll();
		File copy = downloaded(VOD + "01_intro.mp4");
		open("1", "download", 1, 1);
		Activity player = next();
		assertEquals(copy.getPath(), player.getIntent().getStringExtra("path"));
		assertTrue(Phone.until(() -> media(player).isPlaying(), 10000));
		assertEquals("다운로드한 강의입니다", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyLicenceShowsPlaybackError() throws Exception {
		// With no licence entry for the main file, the page reports a playback error and returns
		// to the main screen, reusing it by clearing the activities above it.
		StubServer.data("lesson-DRM201-1").getJSONObject("drmLicense").remove("01_intro.mp4");
		Activity page = open("1", "streaming", 1, 1);
		ok(dialog("동영상재생 중 오류가 발생하였습니다. 다시 시도해주세요."));
		assertTrue(page.isFinishing());
		// opened from the main screen: back there
		Intent home = started();
		assertEquals(IMbaNewMain.class.getName(), home.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
	}

	@Test
	public void endedSessionClosesThePage() throws Exception {
		Intent intent = open("1", "streaming", 1, 1).getIntent();
		next();
		closeAll();
		// the page comes back (its extras kept) after the session has ended: the server answers ERROR
		((LorralioApplication) app).getClient().getCookieStore().clear();
		Activity page = start(intent);
		assertTrue(Phone.until(page::isFinishing, 10000));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** With no answer (the servlet fails: 500) the page's loading dialog still closes. */
	@Test
	public void noAnswerLeavesPageWithoutLoadingDialog() throws Exception {
		String path = "/imba/servlet/controller.mobile.studyhome/MobileStudyServlet";
		// Swaps the servlet's route in StubServer's static route map for one that throws, and puts
		// the original back in finally so later tests get their answers.
		Map<String, StubServer.Route> routes = ReflectionHelpers.getStaticField(StubServer.class, "ROUTES");
		StubServer.Route servlet = routes.get(path);
		routes.put(path, r -> {
			throw new IllegalStateException("servlet down");
		});
		Activity page;
		try {
			page = open("1", "streaming", 1, 1);
			assertTrue(Phone.until(() -> !LorralioActivity.m_bPageLoding, 10000));
		} finally {
			routes.put(path, servlet);
		}
		play(1000);
		assertFalse(ReflectionHelpers.<ProgressDialog>getField(page, "mProgressDialog").isShowing());
		assertFalse(page.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** NCG content needs a licence from the licence server, which refuses it: the page says so and closes. */
	@Test
	public void drmContentIsRefusedALicence() throws Exception {
		Activity page = open("2", "streaming", 1, 1);
		ok(dialog("라이선스를 받지 못했습니다."));
		assertTrue(page.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
