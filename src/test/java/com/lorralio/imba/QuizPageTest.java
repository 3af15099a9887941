/*
 * Robolectric tests of the quiz pages of lesson QZ101, lesson 01, and of the voice answer flow.
 * Each test opens a page with the HtmlPageTest helpers and calls the page's JavaScript bridge
 * through js(...). It taps native controls and then checks three things: what the WebView loads,
 * what the page's private mPlayer plays, and what the stub upload server stores. The Mic shadow
 * stands in for MediaRecorder. A recording leaves a real file when it stops, and a stop too soon
 * after start throws. Every recording goes to the file from answerFile(), and two tests expect
 * that file's folder to be empty.
 */
package com.lorralio.imba;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorralio.host.Phone;
import com.lorralio.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import static com.lorralio.imba.HtmlPageTest.get;
import static com.lorralio.imba.HtmlPageTest.js;
import static com.lorralio.imba.HtmlPageTest.loaded;
import static com.lorralio.imba.HtmlPageTest.next;
import static com.lorralio.imba.HtmlPageTest.open;
import static com.lorralio.imba.HtmlPageTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quiz pages (EduContView40-43) of lesson QZ101/01 and the voice answer: record, listen, upload, partner post. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuizPageTest.Mic.class)
public class QuizPageTest {

	/**
	 * A loaded quiz URL is this prefix followed by the quiz XML name, p_oid and p_page, as the
	 * loaded() checks compare it.
	 */
	static final String QUIZ = "http://m.academy.example/imba/quiz/mQuizView.jsp?p_xml=/QZ101/docs/01/";
	/**
	 * The same name is used for the local recording under tmpVoice and for the path the stub
	 * server stores the upload at.
	 */
	static final String ANSWER = "QZ101_2027_1_student1_01.mp4";

	/** The phone's microphone: as on a device, the recording (AMR 12.2 frames of silence) is in the output file at stop, and stop fails while no frame is captured yet. */
	@Implements(MediaRecorder.class)
	public static class Mic extends ShadowMediaRecorder {
		/**
		 * This is the uptime at start. stop() uses it both for its 20 ms check and to count the
		 * frames it writes.
		 */
		long started;

		@Implementation
		protected void start() {
			// The base shadow's start keeps its recorder state.
			super.start();
			started = SystemClock.uptimeMillis();
		}

		@Implementation
		protected void stop() {
			// With the main looper's clock paused, a stop straight after start sees 0 ms and
			// throws. stopRightAfterRecordKeepsThePage depends on this.
			if (SystemClock.uptimeMillis() - started < 20) throw new RuntimeException("stop failed: no audio captured");
			// The base stop runs before the file is written, and it is skipped when the stop fails
			// above.
			super.stop();
			// getOutputPath is the path the app gave with setOutputFile, so the app finds its
			// recording where it asked for it.
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				// The file starts with the AMR header text.
				out.write("#!AMR\n".getBytes("US-ASCII"));
				byte[] frame = new byte[32];
				frame[0] = 0x3C;
				// One 32-byte frame is written per 20 ms elapsed since start. A 3100 ms recording
				// gives 155 frames, for t = started, started + 20, and so on up to started + 3080.
				for (long t = started; t < SystemClock.uptimeMillis(); t += 20) out.write(frame);
			} catch (IOException e) {
				// stop() cannot throw IOException, so a write failure surfaces as
				// IllegalStateException.
				throw new IllegalStateException(e);
			}
		}
	}

	Application app;

	@Before
	public void setUp() throws Exception {
		// HtmlPageTest.setUpPhone prepares the phone again before each test and returns the
		// application.
		app = HtmlPageTest.setUpPhone();
	}

	static File answerFile() {
		// The path is built from the static mLorralioFolder, so it follows whatever folder the app
		// has set.
		return new File(LorralioActivity.mLorralioFolder + "/tmpVoice/" + ANSWER);
	}

	/** Records a voice answer of the given seconds on the page's open bar, as the user taps record and stop. */
	static void record(Activity page, int seconds) {
		// The record and stop taps go through the page's own buttons on the bottom bar.
		page.findViewById(R.id.btnRecordP).performClick();
		// Idling the main looper moves the shadow clock forward by the length asked plus 100 ms.
		// Three seconds means 3100 ms, which passes the 20 ms check in Mic.stop and shows as
		// "00:03".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 100));
		page.findViewById(R.id.btnStopP).performClick();
	}

	static JSONArray posts(String userId) throws Exception {
		String answer = get("http://data.upload-partner.example/program/partner/get_opic.asp?userid=" + userId);
		// The first four characters of the response come before the JSON object and are skipped. A
		// shorter response throws StringIndexOutOfBoundsException.
		return new JSONObject(answer.substring(4)).getJSONArray("items");
	}

	@Test
	public void voiceAnswerIsRecordedPlayedAndSent() throws Exception {
		// The count before the upload locates the new post, which the server appends at index
		// before.
		int before = posts("student1").length();
		Activity page = open("QZ101", "01", 1, 1);
		// recordAnswer shows the recording bar, bottom_P.
		js(page, "callStudyQuiz", "recordAnswer");
		assertEquals(View.VISIBLE, page.findViewById(R.id.bottom_P).getVisibility());
		// The period end and the name given here are the values the partner post must carry below.
		js(page, "callStudyQuiz", "correctRecordAnswer", "2027-03-02", "2027-03-15", "김하늘");
		record(page, 3);
		assertEquals("00:03", ((TextView) page.findViewById(R.id.totalTimeP)).getText().toString());
		assertTrue(answerFile().isFile());
		// After stop the page is told to enable its recording and answer buttons.
		assertEquals("javascript:activeMyRecordingBtnAndAnswerBtn()", loaded(page));
		js(page, "callStudyQuiz", "listenMyRecording");
		// Listening plays the local recording, not a server copy.
		assertEquals(DataSource.toDataSource(answerFile().getPath()), shadowOf(pagePlayer(page)).getDataSource());
		assertTrue(pagePlayer(page).isPlaying());
		page.findViewById(R.id.btnSendP).performClick();
		assertTrue(Phone.until(() -> "업로드가 완료되었습니다.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		HttpURLConnection stored = (HttpURLConnection) new URL("http://data.upload-partner.example/correction/" + ANSWER).openConnection();
		// The bytes the stub server stored for the upload must equal the local recording byte for
		// byte.
		assertArrayEquals(Files.readAllBytes(answerFile().toPath()), HtmlPageTest.readAll(stored));
		// The post reaches the partner list without blocking. Read failures count as "not yet"
		// until the 10 s limit.
		assertTrue(Phone.until(() -> {
			try {
				return posts("student1").length() == before + 1;
			} catch (Exception e) {
				return false;
			}
		}, 10000));
		// The new post is the one at index before, since the list grew by one at its end.
		JSONObject post = posts("student1").getJSONObject(before);
		assertEquals("http://203.0.113.10/correction/" + ANSWER, post.getString("sam_student_file"));
		assertEquals("김하늘", post.getString("name"));
		assertEquals("비즈니스 영어", post.getString("subjnm"));
		assertEquals("2027-03-15", post.getString("ended"));
		assertEquals("01", post.getString("lesson"));
	}

	@Test
	public void uploadRefusedByServerSaysSo() throws Exception {
		JSONObject channel = StubServer.data("lesson-QZ101-01").getJSONObject("channel");
		// With quizUploadObj set to "voice", the stub refuses the upload, so the failure toast
		// must appear.
		channel.put("quizUploadObj", "voice");
		try {
			Activity page = open("QZ101", "01", 1, 2);
			// Object 1, page 2 opens as EduContView41.
			assertTrue(page instanceof EduContView41);
			js(page, "callStudyQuiz", "recordAnswer");
			js(page, "callStudyQuiz", "correctRecordAnswer", "2027-03-02", "2027-03-15", "김하늘");
			record(page, 1);
			page.findViewById(R.id.btnSendP).performClick();
			assertTrue(Phone.until(() -> "업로드가 실패하였습니다.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		} finally {
			// The stub data is shared by later tests, so the usual value is put back even when an
			// assertion fails.
			channel.put("quizUploadObj", "answerFile");
		}
	}

	@Test
	public void deniedMicrophoneRecordsNothing() throws Exception {
		// The record audio permission is denied before the page opens.
		shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
		Activity page = open("QZ101", "01", 1, 2);
		js(page, "callStudyQuiz", "recordAnswer");
		page.findViewById(R.id.btnRecordP).performClick();
		// Even without the microphone, the tap ends in the same bridge call that enables the
		// buttons.
		assertEquals("javascript:activeMyRecordingBtnAndAnswerBtn()", loaded(page));
		assertFalse(page.findViewById(R.id.btnStopP).isEnabled());
		// list() returns null when the folder is missing, which would make this throw rather than
		// fail. The check therefore also needs tmpVoice to exist.
		assertEquals(0, answerFile().getParentFile().list().length);
	}

	@Test
	public void stopRightAfterRecordKeepsThePage() throws Exception {
		Activity page = open("QZ101", "01", 1, 2);
		js(page, "callStudyQuiz", "recordAnswer");
		page.findViewById(R.id.btnRecordP).performClick();
		// No time passes between the two taps, so Mic.stop throws.
		page.findViewById(R.id.btnStopP).performClick();
		// After the failed stop the record button is enabled again and no file is kept.
		assertTrue(page.findViewById(R.id.btnRecordP).isEnabled());
		assertEquals(0, answerFile().getParentFile().list().length);
	}

	@Test
	public void seekAfterListeningEndsStaysStopped() throws Exception {
		Activity page = open("QZ101", "01", 1, 1);
		js(page, "callStudyQuiz", "recordAnswer");
		record(page, 1);
		js(page, "callStudyQuiz", "listenMyRecording");
		assertTrue(pagePlayer(page).isPlaying());
		// Two seconds is longer than the 1.1 s recording, so playback reaches its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(pagePlayer(page).isPlaying());
		SeekBar bar = page.findViewById(R.id.seekBarP);
		bar.setProgress(500);
		// Only the release of the drag is sent. A seek there must not start the finished recording
		// again.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertFalse(pagePlayer(page).isPlaying());
	}

	@Test
	public void quizPageBridgesPlayClipsAndMoveThroughQuiz() throws Exception {
		EduContView40 page = (EduContView40) open("QZ101", "01", 1, 1);
		// Object 1, page 1 loads quiz01.xml as page 1.
		assertEquals(QUIZ + "quiz01.xml&p_oid=1&p_page=1", loaded(page));
		// The quiz content itself is fetched to check the page points at the real question.
		assertTrue(get(loaded(page)).contains("Please introduce yourself in English."));
		js(page, "callStudyQuiz", "recordAnswer");
		assertEquals(View.VISIBLE, page.findViewById(R.id.bottom_P).getVisibility());
		js(page, "callStudyQuiz", "listenQuestion", "q1.mp3");
		// Clip names are resolved against the quiz's own folder, quiz01 here.
		assertEquals(DataSource.toDataSource("http://m.academy.example/QZ101/docs/01/quiz01/q1.mp3"), shadowOf(pagePlayer(page)).getDataSource());
		js(page, "callStudyQuiz", "listenAnswer", "a1.mp3");
		assertEquals(DataSource.toDataSource("http://m.academy.example/QZ101/docs/01/quiz01/a1.mp3"), shadowOf(pagePlayer(page)).getDataSource());
		assertTrue(pagePlayer(page).isPlaying());
		// nextQuiz hides the bar and stops whatever the page player was playing.
		js(page, "callStudyQuiz", "nextQuiz");
		assertEquals(View.GONE, page.findViewById(R.id.bottom_P).getVisibility());
		assertFalse(pagePlayer(page).isPlaying());
		// Arrow index 1 asks the page to move to the next quiz, and index 0 to the previous one,
		// as the preview test shows.
		tap(page, R.id.arrow, 1);
		assertEquals("javascript:moveNextQuiz()", loaded(page));
		js(page, "callStudyQuiz", "moveQuiz");
		assertEquals("javascript:moveDirectQuiz()", loaded(page));
		// onRightClick through the bridge leaves the page. The next page is EduContView41, which
		// loads quiz02.xml as page 2.
		js(page, "callStudyQuiz", "onRightClick");
		Activity next = next();
		assertTrue(next instanceof EduContView41);
		assertEquals(QUIZ + "quiz02.xml&p_oid=1&p_page=2", loaded(next));
	}

	@Test
	public void quizPageEndsPreviewAtFirstQuestion() throws Exception {
		Activity page = open("QZ101", "01", 1, 1);
		// The preview flag is set after the page opened, so only the left click at the first
		// question reacts to it.
		LorralioActivity.bPreview_Play = true;
		tap(page, R.id.arrow, 0);
		assertEquals("javascript:movePreviousQuiz()", loaded(page));
		js(page, "callStudyQuiz", "onLeftClick");
		// A left click in preview at the first question shows the end-of-preview dialog instead of
		// moving back.
		AlertDialog end = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("학습 미리보기를 종료합니다.", shadowOf(end).getMessage().toString());
		end.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Phone.until(page::isFinishing, 2000));
		// Confirming finishes the page and clears the static preview flag.
		assertFalse(LorralioActivity.bPreview_Play);
	}

	@Test
	public void quizPagesWithImageAndTemplate() throws Exception {
		// Object 1, page 3 opens as EduContView42 with quiz01.xml.
		Activity images = open("QZ101", "01", 1, 3);
		assertTrue(images instanceof EduContView42);
		assertEquals(QUIZ + "quiz01.xml&p_oid=1&p_page=3", loaded(images));
		// The right arrow here starts the next page, EduContView43 with quiz02.xml as page 4.
		tap(images, R.id.arrow, 1);
		Activity page = next();
		assertTrue(page instanceof EduContView43);
		assertEquals(QUIZ + "quiz02.xml&p_oid=1&p_page=4", loaded(page));
		js(page, "callStudyQuiz", "listenAnswer", "a1.mp3");
		// On this page clips resolve against the quiz02 folder.
		assertEquals(DataSource.toDataSource("http://m.academy.example/QZ101/docs/01/quiz02/a1.mp3"), shadowOf(pagePlayer(page)).getDataSource());
		// The view mode swap opens EduPopView3 with the template view URL for t1.xml.
		page.findViewById(R.id.btnViewModeSwapP).performClick();
		Activity popup = Phone.next();
		assertTrue(popup instanceof EduPopView3);
		assertEquals("http://m.academy.example/imba/quiz/mTemplateView.jsp?p_xml=/QZ101/docs/01/t1.xml", loaded(popup));
	}

	static android.media.MediaPlayer pagePlayer(Activity page) {
		// This reads the page's private mPlayer field by reflection. It returns whatever the page
		// currently holds there, possibly null.
		return org.robolectric.util.ReflectionHelpers.getField(page, "mPlayer");
	}
}
