/*
 * Drives the offline download flow on a Robolectric phone: the study home's web bridge starts
 * downloads, DownloadMgr shows a row per lesson, and the application's download thread fetches
 * lesson files from StubServer into its download folder. Every served file goes through a route
 * that records its name in fetched and can be held on a latch from gates. Holding a file freezes a
 * download mid-lesson, so a test can act on the screen in the meantime. Results are checked three
 * ways: the files on disk, the server's download log filtered by this test's subjseq, and the
 * rows' buttons and texts. Each test starts logged in on Wi-Fi with 3 GiB free, and teardown
 * releases held files and waits for the thread to stop.
 */
package com.lorralio.imba;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorralio.host.Phone;
import com.lorralio.imba.common.LorralioMediaPlayer.LorralioMediaView;
import com.lorralio.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offline downloads: the study home's download start, the download manager's list, the application's queue and its
 * thread, storage and network checks, and the lesson played from its file. Subject DLS01 (lessons 01: two files,
 * 02: one, 03: one file under 1 KiB) is in the stand-in's downloads.json and lesson-DLS01-*.json.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DownloadMgrTest {

	/**
	 * Files here are both what the routes serve and the reference bytes that downloaded copies are
	 * compared against.
	 */
	static final String WWW = "stubs/server/data/www/DLS01/vod/";
	/**
	 * Must equal the dialog's message exactly, spaces and line breaks included, because dialog()
	 * compares the whole text.
	 */
	static final String WIFI_MESSAGE = "현재 네트워크 환경이  Wi-Fi 가 아닙니다.\n Wi-Fi 환경이 아닌 3G/LTE 상에 다운로드시 가입하신 요금제 따라 데이터 요금이 발생할 수 있습니다. \n 계속 진행 하시겠습니까 ?";
	/** The lesson files the server was asked for, in order; a gate holds the server's answer for a file. */
	static final List<String> fetched = new CopyOnWriteArrayList<String>();
	/**
	 * Keyed by served file name. A route looks up its gate only when the request arrives, so
	 * hold() must come before the app asks for that file, or the file is served at once.
	 */
	static final Map<String, CountDownLatch> gates = new ConcurrentHashMap<String, CountDownLatch>();

	/**
	 * Counts setUp calls across the JVM, so each test gets a distinct seq.
	 */
	static int runs;

	LorralioApplication app;
	File folder;
	/** This test's course run (subjseq): the server's log entries of this test carry it. */
	String seq;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Phone.boot();
		app = (LorralioApplication) RuntimeEnvironment.getApplication();
		fetched.clear();
		gates.clear();
		// A fresh subjseq per test keeps log() from matching entries that other tests may have
		// left in the server's download log.
		seq = String.valueOf(++runs);
		for (final String name : new File(WWW).list())
			StubServer.route("/DLS01/vod/" + name, r -> {
				fetched.add(name);
				CountDownLatch gate = gates.get(name);
				if (gate != null) gate.await(20, TimeUnit.SECONDS);
				return new File(WWW, name);
			});
		// The user has logged in, as the login screen does with the app's client.
		LorralioActivity.nChecked_App = 0;
		app.executeHttpClient("/imba/servlet/controller.mobile.member.LoginServlet?p_process=loginproc&loginId=student1&pwd=mba2027");
		network(ConnectivityManager.TYPE_WIFI);
		storage(786432); // 8 GiB, 3 GiB free
		// Static fields outlive a single test in one JVM, so this flag is reset before each one.
		LorralioActivity.b_mobileNetworkDownloadMgr = false;
		app.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putBoolean("checkGuide", true).commit();
		// Taken from the app's own field, so the file checks follow wherever the app writes
		// downloads.
		folder = new File(app.mszResDownFolder);
	}

	@After
	public void tearDown() {
		// Releasing every gate first lets route threads still holding an answer return; otherwise
		// the download thread may wait up to 20 s for that answer.
		for (CountDownLatch gate : gates.values()) gate.countDown();
		app.stopDownloadThread();
		// Waits up to 10 s for the thread's flag to drop, so the next test does not begin with a
		// download still running.
		Phone.until(() -> !app.misThreadRun, 10000);
	}

	void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow factory takes no type name, so mTypeName is set by reflection to WIFI or
		// MOBILE to match the type.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	static void storage(int freeBlocks) {
		// Total is 2097152 blocks, with free and available both set to freeBlocks. At
		// ShadowStatFs's 4096-byte blocks, 102400 free blocks is 400 MiB.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2097152, freeBlocks, freeBlocks);
	}

	/**
	 * Installs a closed gate for one file and returns it. Counting it down releases the held
	 * answer, and teardown counts down any gate left closed.
	 */
	static CountDownLatch hold(String name) {
		CountDownLatch gate = new CountDownLatch(1);
		gates.put(name, gate);
		return gate;
	}

	/** The server's download log entries of this test, as "gubun lesson" (lesson empty for a whole subject). */
	List<String> log() throws Exception {
		List<String> entries = new ArrayList<String>();
		// Reads the server's live download data on each call, so polling with Phone.until sees
		// entries as they arrive.
		JSONArray log = StubServer.data("downloads").getJSONArray("log");
		for (int i = 0; i < log.length(); i++) {
			JSONObject e = log.getJSONObject(i);
			// Each entry is user, subject, year, gubun, lesson and os joined by spaces, for
			// example student1 DLS01 2027 I 03 A. A whole-subject delete has an empty lesson,
			// which leaves two spaces before A.
			if (e.getString("subjseq").equals(seq))
				entries.add(e.getString("user") + " " + e.getString("subj") + " " + e.getString("year") + " " + e.getString("gubun")
						+ " " + e.getString("lesson") + " " + e.getString("os"));
		}
		return entries;
	}

	/**
	 * Compares as sets, so order and repeated entries are ignored, while any missing or extra
	 * entry gives false. Checked exceptions are wrapped because this runs inside Phone.until
	 * conditions.
	 */
	boolean logged(String... entries) {
		try {
			return new HashSet<String>(log()).equals(new HashSet<String>(Arrays.asList(entries)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	boolean has(String name) {
		return new File(folder, name).exists();
	}

	boolean hasLesson(String prefix) {
		// Matches any file or subfolder whose name starts with prefix; for example, DLS01_01_
		// covers both of lesson 01's files. This expects the folder to exist.
		for (String name : folder.list())
			if (name.startsWith(prefix)) return true;
		return false;
	}

	static Object bridge(StudyHome home) {
		// The script object registered as callStudyHome on the study home's WebView.
		return shadowOf((WebView) home.findViewById(R.id.wvStudyHome)).getJavascriptInterface("callStudyHome");
	}

	/** Calls a method of the study home page's bridge, as the page's script does. */
	static void page(StudyHome home, String method, String... args) throws Exception {
		// Every bridge method is called with Strings only, so the signature is args.length String
		// parameters; a wrong count fails with NoSuchMethodException. setAccessible lets invoke
		// succeed even when the bridge's class is not public.
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method m = bridge(home).getClass().getMethod(method, types);
		m.setAccessible(true);
		m.invoke(bridge(home), (Object[]) args);
	}

	Activity nextScreen() {
		// Waits up to 10 s for the app to start an activity. peek leaves the intent in place for
		// Phone.next to take; checked exceptions are wrapped.
		assertTrue("a screen starts", Phone.until(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
		try {
			return Phone.next();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	StudyHome studyHome() throws Exception {
		return (StudyHome) Phone.start(new Intent(app, StudyHome.class));
	}

	/** The study home page's download button for the lessons (goDownloadStart) on Wi-Fi; the list is shown. */
	DownloadMgr download(StudyHome home, String lessons) throws Exception {
		// Arguments are subject, comma-separated lessons, year, subjseq and status. The wait looks
		// for the first lesson's row (01 for "01,03"), so the list is not read while it is still
		// loading.
		page(home, "goDownloadStart", "DLS01", lessons, "2027", seq, "ING");
		DownloadMgr dm = (DownloadMgr) nextScreen();
		assertTrue("list", Phone.until(() -> row(dm, lessons.substring(0, 2)) != null, 10000));
		return dm;
	}

	static View row(Activity dm, String lesson) {
		ListView list = (ListView) dm.findViewById(android.R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tvSubject);
			// A row matches when its title starts with the lesson number and a space, so 01 does
			// not match a lesson 010. Only rows laid out as children are searched, and rows
			// without tvSubject are skipped.
			if (title != null && title.getText().toString().startsWith(lesson + " ")) return list.getChildAt(i);
		}
		return null;
	}

	static boolean shown(View row, int id) {
		// A null row counts as hidden, so polls can run before the row exists.
		return row != null && row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static AlertDialog dialog(String message) {
		// Takes the newest dialog and fails unless it is showing with exactly this message.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog != null && dialog.isShowing());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	static void answer(String message, int button) {
		dialog(message).getButton(button).performClick();
		Phone.until(() -> true, 0);
	}

	@Test
	public void goDownloadStartFetchesLessonFilesInOrderAndLogsEachLesson() throws Exception {
		StudyHome home = studyHome();
		// The page's buttons follow the downloads; those WebView calls must come on the main thread.
		List<String> calls = new CopyOnWriteArrayList<String>();
		// Replaces the static WebView the app calls back into. Each loadUrl is recorded and tagged
		// when it comes off the main looper, so an exact match below shows the call ran on the
		// main thread.
		StudyHome.mWebView = new WebView(home) {
			public void loadUrl(String url) {
				calls.add(url + (Looper.myLooper() == Looper.getMainLooper() ? "" : " (off the main thread)"));
			}
		};
		DownloadMgr dm = download(home, "01,03");
		assertTrue(Phone.until(() -> logged("student1 DLS01 2027 I 01 A", "student1 DLS01 2027 I 03 A") && !app.misThreadRun, 10000));
		// fetched is in arrival order, so this also shows that no file was requested twice.
		assertEquals(Arrays.asList("dls01_01a.mp4", "dls01_01b.mp4", "dls01_03a.mp4"), fetched);
		// A served name maps to DLS01_<lesson>_<name>. For dls01_01a.mp4, substring(6, 8) is 01,
		// giving DLS01_01_dls01_01a.mp4, whose bytes must equal the served file.
		for (String name : fetched)
			assertArrayEquals(Files.readAllBytes(new File(WWW, name).toPath()),
					Files.readAllBytes(new File(folder, "DLS01_" + name.substring(6, 8) + "_" + name).toPath()));
		assertFalse(hasLesson("DLS01_02_"));
		assertTrue(calls.contains("javascript:setDownloadingButton('03')"));
		assertTrue(calls.contains("javascript:setStartButton('03')"));
		// The list: the subject, its two lessons asked for (02 has no file here and was not asked for).
		assertEquals("재무관리", text(dm.getListView().getChildAt(0), R.id.Lecture));
		assertNull(row(dm, "02"));
		View first = row(dm, "01"), third = row(dm, "03");
		assertEquals("01 재무제표 읽기", text(first, R.id.tvSubject));
		// Row 01 shows files done, files total, summed size and percent; 2 /2 covers its two
		// files.
		assertEquals("2 /2 3KB 100%", text(first, R.id.currentDownloadCount) + " " + text(first, R.id.totalDownloadCount) + " "
				+ text(first, R.id.totalSize) + " " + text(first, R.id.currentPercent));
		// A file under 1 KiB: its size shows as 0KB and its progress as complete.
		assertEquals("0KB 100%", text(third, R.id.totalSize) + " " + text(third, R.id.currentPercent));
		assertTrue(shown(first, R.id.btnDel_download) && shown(third, R.id.btnDel_download));
		assertFalse(shown(first, R.id.btnCancel_download) || shown(first, R.id.btnStandby_download));
		// The complete tab lists completed subjects (none with files here); the current tab lists DLS01 again.
		dm.findViewById(R.id.tvComplete).performClick();
		// Switching tabs reloads the list, so the count is polled rather than read at once.
		assertTrue(Phone.until(() -> dm.getListView().getCount() == 0, 5000));
		dm.findViewById(R.id.tvCurrent).performClick();
		assertTrue(Phone.until(() -> shown(row(dm, "03"), R.id.btnDel_download), 5000));
	}

	@Test
	public void cancelLessonThenDeleteLessonThenDeleteAll() throws Exception {
		// Lesson 03 is already on disk: it shows Delete at once and is not fetched again.
		Files.createDirectories(folder.toPath());
		Files.copy(new File(WWW, "dls01_03a.mp4").toPath(), new File(folder, "DLS01_03_dls01_03a.mp4").toPath());
		// Lesson 01 is held on its first file, so it stays in progress while 02 waits behind it.
		CountDownLatch first = hold("dls01_01a.mp4");
		DownloadMgr dm = download(studyHome(), "01,02,03");
		assertTrue(Phone.until(() -> shown(row(dm, "01"), R.id.btnCancel_download), 10000));
		assertTrue(shown(row(dm, "02"), R.id.btnStandby_download) && !shown(row(dm, "02"), R.id.btnDel_download));
		assertTrue(shown(row(dm, "03"), R.id.btnDel_download));

		row(dm, "01").findViewById(R.id.btnCancel_download).performClick();
		answer("취소하시겠습니까?", DialogInterface.BUTTON_POSITIVE);
		// Released after the cancel: 01b is never requested, 01's files and row go, and the queue
		// moves on to 02. Lesson 03 is neither fetched nor logged because its file already exists.
		first.countDown();
		assertTrue(Phone.until(() -> logged("student1 DLS01 2027 I 02 A") && !app.misThreadRun, 10000));
		assertTrue(has("DLS01_02_dls01_02a.mp4"));
		assertEquals(Arrays.asList("dls01_01a.mp4", "dls01_02a.mp4"), fetched);
		assertFalse(hasLesson("DLS01_01_"));
		assertNull(row(dm, "01"));

		assertTrue(Phone.until(() -> shown(row(dm, "02"), R.id.btnDel_download), 5000));
		// Deleting one lesson logs a D entry with its number and removes only that lesson's files.
		row(dm, "02").findViewById(R.id.btnDel_download).performClick();
		answer("삭제하시겠습니까?", DialogInterface.BUTTON_POSITIVE);
		assertTrue(Phone.until(() -> logged("student1 DLS01 2027 I 02 A", "student1 DLS01 2027 D 02 A"), 5000));
		assertFalse(hasLesson("DLS01_02_"));
		assertTrue(has("DLS01_03_dls01_03a.mp4"));
		assertNull(row(dm, "02"));

		// Delete all sits on the subject row, the list's first child. It logs one D entry with an
		// empty lesson and removes every DLS01 file, 03 included.
		dm.getListView().getChildAt(0).findViewById(R.id.btnDeleteAll).performClick();
		answer("모두 삭제하시겠습니까?", DialogInterface.BUTTON_POSITIVE);
		assertTrue(Phone.until(() -> logged("student1 DLS01 2027 I 02 A", "student1 DLS01 2027 D 02 A", "student1 DLS01 2027 D  A"), 5000));
		assertFalse(hasLesson("DLS01"));
		assertTrue(Phone.until(() -> dm.getListView().getCount() == 0, 5000));
	}

	@Test
	public void oldDownloadFolderMovesWithItsSubfolders() throws Exception {
		// Files under Lorralio/ResDownFolder on external storage must turn up in the app's
		// download folder once the study home opens, subfolders and contents included, and the old
		// folder must be gone.
		File old = new File(Environment.getExternalStorageDirectory(), "Lorralio/ResDownFolder");
		Files.createDirectories(new File(old, "DLS01_01_plan").toPath());
		Files.copy(new File(WWW, "dls01_03a.mp4").toPath(), new File(old, "DLS01_03_dls01_03a.mp4").toPath());
		Files.write(new File(old, "DLS01_01_plan/1.jpg").toPath(), new byte[] {1});
		studyHome();
		assertTrue(has("DLS01_03_dls01_03a.mp4"));
		assertTrue(has("DLS01_01_plan/1.jpg"));
		assertFalse(old.exists());
	}

	@Test
	public void storageBarAndStopUnder500MegabytesFree() throws Exception {
		DownloadMgr dm = download(studyHome(), "03");
		assertTrue(Phone.until(() -> logged("student1 DLS01 2027 I 03 A") && !app.misThreadRun, 10000));
		// The form shows the downloaded lecture's size: 700 B for lesson 03's single file.
		assertTrue(Phone.until(() -> text(dm.findViewById(R.id.llDownloadFormRoot), R.id.lecturesize).equals("700 B"), 5000));
		// Figures are decimal. The 8 GiB total is 8589934592 bytes, shown as 8.6 GB; 8 GiB less 3
		// GiB free is 5368709120 bytes used, shown as 5.4 GB.
		assertEquals("5.4 GB 8.6 GB", ((TextView) dm.findViewById(R.id.usedsize)).getText() + " "
				+ ((TextView) dm.findViewById(R.id.downloadtotalsize)).getText());
		ProgressBar bar = (ProgressBar) dm.findViewById(R.id.seekBar);
		// The bar counts decimal megabytes: max 8589, with 5368 used as both progress and
		// secondary progress.
		assertEquals("8589 5368 5368", bar.getMax() + " " + bar.getProgress() + " " + bar.getSecondaryProgress());

		storage(102400); // 400 MiB free
		// With 400 MiB free the warning appears, yet 01a is still fetched and kept. The queue then
		// stops before 01b, logs nothing for 01, empties mProcessDataIndex and leaves the screen
		// open.
		DownloadMgr low = download(studyHome(), "01");
		dialog("저장공간이 부족하여 강의 데이터를 다운로드 받을 수 없습니다.\n\n충분한 저장공간을 확보하고 다시 시도하세요.");
		assertTrue(Phone.until(() -> has("DLS01_01_dls01_01a.mp4") && !app.misThreadRun, 10000));
		assertFalse(has("DLS01_01_dls01_01b.mp4"));
		assertEquals(Arrays.asList("dls01_03a.mp4", "dls01_01a.mp4"), fetched);
		assertTrue(logged("student1 DLS01 2027 I 03 A"));
		assertTrue(app.mProcessDataIndex.isEmpty());
		assertFalse(low.isFinishing());
	}

	/** Lessons 01 and 02 download; while 01's second file comes, the phone leaves Wi-Fi and the app asks. */
	DownloadMgr leaveWifiDuring01b() throws Exception {
		DownloadMgr dm = download(studyHome(), "01,02");
		// 01b being the current file means 01a is done. The connectivity broadcast after switching
		// to mobile is what makes the app re-check the network.
		assertTrue(Phone.until(() -> app.getCurrentFilename().equals("DLS01_01_dls01_01b.mp4"), 10000));
		network(ConnectivityManager.TYPE_MOBILE);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Phone.until(() -> true, 0);
		return dm;
	}

	@Test
	public void leavingWifiStopsDownloadsAndCancelRemovesPartialLesson() throws Exception {
		CountDownLatch second = hold("dls01_01b.mp4");
		DownloadMgr dm = leaveWifiDuring01b();
		// Declining while 01b is still held: once it is released the thread ends and the screen
		// closes. Lesson 01's files, the finished 01a included, are removed, and 02 is never
		// requested.
		answer(WIFI_MESSAGE, DialogInterface.BUTTON_NEGATIVE);
		second.countDown();
		assertTrue(Phone.until(() -> !app.misThreadRun, 10000));
		assertTrue(dm.isFinishing());
		assertFalse(hasLesson("DLS01_01_"));
		assertFalse(fetched.contains("dls01_02a.mp4"));
	}

	@Test
	public void continuingOnMobileDataFetchesTheRestOfTheLessons() throws Exception {
		CountDownLatch second = hold("dls01_01b.mp4");
		DownloadMgr dm = leaveWifiDuring01b();
		// Here 01b is released before answering, so the thread has stopped when the question is
		// accepted. Accepting starts it again, 01b and 02a both arrive, and the screen stays open.
		second.countDown();
		assertTrue(Phone.until(() -> !app.misThreadRun, 10000));
		answer(WIFI_MESSAGE, DialogInterface.BUTTON_POSITIVE);
		assertTrue(Phone.until(() -> has("DLS01_01_dls01_01b.mp4") && has("DLS01_02_dls01_02a.mp4") && !app.misThreadRun, 10000));
		assertFalse(dm.isFinishing());
	}

	@Test
	public void acceptedMobileDataKeepsDownloading() throws Exception {
		// Starting on mobile data asks the question before the list opens. Once it is accepted, a
		// later connectivity broadcast while still on mobile raises no new question, and the
		// download finishes.
		network(ConnectivityManager.TYPE_MOBILE);
		StudyHome home = studyHome();
		page(home, "goDownloadStart", "DLS01", "01", "2027", seq, "ING");
		Phone.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		answer(WIFI_MESSAGE, DialogInterface.BUTTON_POSITIVE);
		CountDownLatch second = hold("dls01_01b.mp4");
		DownloadMgr dm = (DownloadMgr) nextScreen();
		assertTrue(Phone.until(() -> app.getCurrentFilename().equals("DLS01_01_dls01_01b.mp4"), 10000));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Phone.until(() -> true, 0);
		second.countDown();
		assertTrue(Phone.until(() -> has("DLS01_01_dls01_01b.mp4") && !app.misThreadRun, 10000));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(dm.isFinishing());
	}

	@Test
	public void lessonPageDownloadButtonThenLessonPlaysFromItsFile() throws Exception {
		StudyHome home = studyHome();
		// Arguments are subject, year, subjseq, lesson 02, kind download, status ING and 3.
		page(home, "goLesson", "DLS01", "2027", seq, "02", "download", "ING", "3");
		EduContView10 lesson = (EduContView10) nextScreen();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // the page loads its video after 1 s
		LorralioMediaView video = (LorralioMediaView) lesson.findViewById(R.id.vvEduMovie);
		// Not downloaded yet: the page streams the file.
		assertEquals("http://m.academy.example/DLS01/vod/dls01_02a.mp4", shadowOf(video).getVideoURIString());

		// The widget button is pressed before the download manager button. After back closes that
		// screen, the same lesson page opened again plays the local file's path instead of the
		// URL.
		lesson.findViewById(R.id.btn_widjet).performClick();
		lesson.findViewById(R.id.btn_downloadMgr).performClick();
		DownloadMgr dm = (DownloadMgr) nextScreen();
		assertTrue(Phone.until(() -> has("DLS01_02_dls01_02a.mp4") && !app.misThreadRun, 10000));
		dm.onBackPressed();
		assertTrue(dm.isFinishing());

		page(home, "goLesson", "DLS01", "2027", seq, "02", "download", "ING", "3");
		lesson = (EduContView10) nextScreen();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		video = (LorralioMediaView) lesson.findViewById(R.id.vvEduMovie);
		assertEquals(new File(folder, "DLS01_02_dls01_02a.mp4").getPath(), shadowOf(video).getVideoURIString());
	}

	@Test
	public void partnerLessonDownloadsThroughTheStudyHomesPageThenPlaysFromItsFile() throws Exception {
		StudyHome home = studyHome();
		// Loading the partner's home sends goDownloadStart down the partner path. The page loads
		// the partner's download list, and that list's HTML reaches the app through the HTMLOUT
		// bridge's showHTML.
		StudyHome.mWebView.loadUrl(StudyHomeTest.PARTNER_HOME);
		StudyHomeTest.loaded();
		page(home, "goDownloadStart", "DLS01", "03", "2027", seq, "ING");
		nextScreen();
		String list = "http://mobi.partner.example/mDownload.do?subj=DLS01&status=ING&isDownload=Y&lessons=03";
		assertEquals(list, StudyHomeTest.page().getLastLoadedUrl());
		StudyHomeTest.loaded();
		// Hands the list page's HTML back as the page's script would; the app then downloads the
		// file that HTML names.
		StudyHomeTest.js("HTMLOUT", "showHTML", StudyHomeTest.fetch(list));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(Phone.until(() -> logged("student1 DLS01 2027 I 03 A") && !app.misThreadRun, 10000));
		// the partner site lists its phone encodes, the files its lesson pages play
		assertEquals(Arrays.asList("dls01_03a_phone150k.mp4"), fetched);
		File file = new File(folder, "DLS01_03_dls01_03a_phone150k.mp4");
		assertArrayEquals(Files.readAllBytes(new File(WWW, fetched.get(0)).toPath()), Files.readAllBytes(file.toPath()));

		// This goLesson takes an extra empty argument before the status, eight Strings in all, so
		// it finds a different bridge signature from the seven-argument call above.
		page(home, "goLesson", "DLS01", "2027", seq, "03", "download", "", "ING", "3");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		String popup = StudyHomeTest.page().getLastLoadedUrl();
		StudyHomeTest.loaded();
		// The lesson popup's HTML goes back the same way before the lesson screen starts.
		StudyHomeTest.js("HTMLOUT", "showHTML", StudyHomeTest.fetch(popup));
		EduContView10 lesson = (EduContView10) nextScreen();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(file.getPath(), shadowOf((LorralioMediaView) lesson.findViewById(R.id.vvEduMovie)).getVideoURIString());
	}

	@Test
	public void closingDuringDownloadStopsThreadAndRemovesPartialLesson() throws Exception {
		CountDownLatch second = hold("dls01_01b.mp4");
		DownloadMgr dm = download(studyHome(), "01,02");
		assertTrue(Phone.until(() -> app.getCurrentFilename().equals("DLS01_01_dls01_01b.mp4"), 10000));
		assertTrue(has("DLS01_01_dls01_01a.mp4"));
		// Back while 01b is held asks for confirmation, and confirming finishes the screen. Once
		// 01b's answer is released, the thread ends with lesson 01 removed, the complete 01a too,
		// and 02 never requested.
		dm.onBackPressed();
		answer("다운로드 중인 파일이 있습니다.\n다운로드 관리창을 닫으시면 다운로드 중인 파일은 자동 삭제됩니다.", DialogInterface.BUTTON_POSITIVE);
		assertTrue(dm.isFinishing());
		second.countDown();
		assertTrue(Phone.until(() -> !app.misThreadRun, 10000));
		assertFalse(hasLesson("DLS01_01_"));
		assertFalse(fetched.contains("dls01_02a.mp4"));
	}

	@Test
	public void failedFileIsSkippedAndTheQueueGoesOn() throws Exception {
		// Lesson 02's file is gone from the server (404).
		JSONObject lesson = StubServer.data("lesson-DLS01-02");
		JSONArray files = lesson.getJSONArray("downloadFiles");
		// Points lesson 02 at a path with no route, so its only file fails. Lesson 03 must still
		// download, and 02 must leave no file.
		lesson.put("downloadFiles", new JSONArray().put("http://m.academy.example/DLS01/removed/dls01_02a.mp4"));
		try {
			download(studyHome(), "02,03");
			assertTrue(Phone.until(() -> has("DLS01_03_dls01_03a.mp4") && !app.misThreadRun, 10000));
			assertFalse(hasLesson("DLS01_02_"));
		} finally {
			// The change was made on the server's data object itself, so the original list is
			// restored even when an assertion fails.
			lesson.put("downloadFiles", files);
		}
	}

	@Test
	public void cancellingALessonThatEndedLeavesTheNextLessonDownloading() throws Exception {
		CountDownLatch first = hold("dls01_01a.mp4"), next = hold("dls01_02a.mp4");
		DownloadMgr dm = download(studyHome(), "01,02");
		assertTrue(Phone.until(() -> shown(row(dm, "01"), R.id.btnCancel_download), 10000));
		row(dm, "01").findViewById(R.id.btnCancel_download).performClick();
		dialog("취소하시겠습니까?");
		// While the user reads the question, lesson 01 ends and lesson 02 starts.
		first.countDown();
		assertTrue(Phone.until(() -> app.getCurrentFilename().equals("DLS01_02_dls01_02a.mp4"), 10000));
		// The cancel confirmed after 01 ended and 02 began must apply to 01 only: 01's files are
		// removed, while 02 keeps downloading and is kept.
		answer("취소하시겠습니까?", DialogInterface.BUTTON_POSITIVE);
		next.countDown();
		assertTrue(Phone.until(() -> !app.misThreadRun, 10000));
		assertTrue(has("DLS01_02_dls01_02a.mp4"));
		assertFalse(hasLesson("DLS01_01_"));
	}
}
