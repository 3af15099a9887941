/*
 * Opens the native list screens directly with an Intent, usually with a jsonItem extra, and checks
 * rows, paging, detail screens, file downloads and the launch tags a menu row or screen uses, all
 * fed by the stub server. Helpers wrap the screen's ListView: rows unwraps the footer adapter so
 * counts cover only data rows, row builds a row view through the full adapter, and tap clicks it
 * and starts the screen it opens. Waits use Phone.until with a 10 s limit because rows and dialogs
 * appear only after requests complete. login posts to the login servlet through the application's
 * HTTP client, so later requests of the screens carry that session.
 */
package com.lorralio.imba;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorralio.host.Phone;
import com.lorralio.imba.common.HTMLCleaner;
import com.lorralio.stub.StubServer;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Native list screens, part 1: the launch dispatcher, notices and counsel, data room, company courses. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	/**
	 * Base of the stub URLs the screens load; pages and files are fetched from it again to compare
	 * content.
	 */
	static final String HOST = "http://m.academy.example";

	Application app;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		Phone.boot();
	}

	static Activity open(Class<?> screen, String jsonItem) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// With null the screen gets no jsonItem extra at all, as Data is opened here.
		return Phone.start(jsonItem == null ? intent : intent.putExtra("jsonItem", jsonItem));
	}

	/** The user logs in, as the app's login screens do (one session in the app's shared client). */
	static void login(String id, String pwd) throws Exception {
		HttpPost post = new HttpPost("/imba/servlet/controller.mobile.member.LoginServlet");
		post.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("p_process", "loginproc"),
				new BasicNameValuePair("loginId", id), new BasicNameValuePair("pwd", pwd)), "UTF-8"));
		// Fails on the success flag of the JSON answer, so a wrong password stops the test here
		// rather than at an empty list.
		assertTrue(((LorralioApplication) RuntimeEnvironment.getApplication()).executeHttpClient(post).getBoolean("success"));
	}

	static ListView list(Activity a) {
		return ((LorralioActivity) a).getListView();
	}

	/** The list's own rows (without the footers). */
	static ListAdapter rows(Activity a) {
		ListAdapter adapter = list(a).getAdapter();
		// With footers added, ListView wraps the adapter in a HeaderViewListAdapter whose count
		// includes them; the notice list gives 10 rows here, not 12 with its two footers.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static View row(Activity a, int position) {
		// Goes through the full adapter, so positions after the data rows are footers; a null
		// convertView makes getView build a new row each time.
		return list(a).getAdapter().getView(position, null, list(a));
	}

	/** Taps a row and starts the screen it opens. */
	static Activity tap(Activity a, int position) throws Exception {
		// The position is passed as the id too, so the click handler sees the same number for
		// both.
		list(a).performItemClick(row(a, position), position, position);
		return Phone.next();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static AlertDialog dialog() {
		// Skips progress dialogs and dismissed ones, so a load's spinner is not mistaken for the
		// alert; after 10 s it returns whatever dialog is latest.
		Phone.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The next intent the app starts, of any app. */
	static Intent started() {
		Intent[] got = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so the one-element array keeps
		// the value the lambda polled.
		Phone.until(() -> (got[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
		return got[0];
	}

	/** A `doc:` link: the file is downloaded to /Lorralio with the server's bytes and handed to a viewer. */
	static void assertOpened(String url) throws Exception {
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The file name is the URL's last segment: .../schedule-2027.pdf gives schedule-2027.pdf.
		String name = url.substring(url.lastIndexOf('/') + 1);
		assertTrue(view.getDataString(), view.getDataString().endsWith(name));
		try (InputStream in = new URL(url).openStream()) {
			// Compares the served bytes with the saved copy under external storage, so a partial
			// or wrong download fails.
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Lorralio/" + name).toPath()));
		}
	}

	@Test
	public void noticesComeTenAPageAndOpenTheNoticePage() throws Exception {
		app.getSharedPreferences("title", 0).edit().putString("title", "공지사항").commit();
		Activity notices = open(NoticeList.class, "{\"type\":\"notice\",\"groupid\":\"\"}");
		assertEquals("공지사항", text(notices, R.id.top_title_TextView));
		assertTrue(Phone.until(() -> rows(notices).getCount() == 10, 10000));
		assertEquals("2027학년도 1학기 수강신청 안내", text(row(notices, 0), R.id.subject_TextView));
		assertEquals("2026.03.28", text(row(notices, 0), R.id.date_TextView));
		// More remain: the "more" footer is there, and it brings the last two.
		View more = shadowOf(list(notices)).getFooterViews().get(1);
		more.findViewById(R.id.getmore_ImageButton).performClick();
		assertTrue(Phone.until(() -> rows(notices).getCount() == 12, 10000));
		assertEquals(1, list(notices).getFooterViewsCount());
		assertEquals("졸업 사정 결과 발표", text(row(notices, 10), R.id.subject_TextView));

		Activity page = tap(notices, 0);
		assertTrue(page instanceof BulletinDetail_Web);
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		// The detail URL carries the list type and the tapped row's seq.
		assertEquals(HOST + "/main/eduNoticeView.crd?type=notice&seq=312", url);
		// The page is fetched again from the stub to show the URL names the tapped notice.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("2027학년도 1학기 수강신청 안내 내용입니다."));
		}
	}

	@Test
	public void aFailedMorePageComesOnTheNextTap() throws Exception {
		Activity notices = open(NoticeList.class, "{\"type\":\"notice\",\"groupid\":\"\"}");
		assertTrue(Phone.until(() -> rows(notices).getCount() == 10, 10000));
		View more = shadowOf(list(notices)).getFooterViews().get(1);
		JSONObject lists = StubServer.data("lists");
		// With the notice data removed the next page request fails; finally restores it for the
		// retry below and for the other tests.
		Object posts = lists.remove("notice");
		try {
			more.findViewById(R.id.getmore_ImageButton).performClick();
			// Waits until the progress dialog of the failed request has closed.
			assertTrue(Phone.until(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
		} finally {
			lists.put("notice", posts);
		}
		// The failed page added no rows and the more button still works, so the retry brings rows
		// 11 and 12.
		assertEquals(10, rows(notices).getCount());
		more.findViewById(R.id.getmore_ImageButton).performClick();
		assertTrue(Phone.until(() -> rows(notices).getCount() == 12, 10000));
		assertEquals("졸업 사정 결과 발표", text(row(notices, 10), R.id.subject_TextView));
	}

	@Test
	public void counselListsMyQuestionsWithTheReplyWhenAnswered() throws Exception {
		// Counsel rows belong to the logged-in user, so the session comes first.
		login("student1", "mba2027");
		Activity counsel = open(NoticeList.class, "{\"type\":\"counsel\",\"groupid\":\"\"}");
		assertTrue(Phone.until(() -> rows(counsel).getCount() == 2, 10000));
		assertEquals("과제 제출 기한 문의", text(row(counsel, 0), R.id.subject_TextView));
		assertEquals("2026.03.12", text(row(counsel, 0), R.id.date_TextView));

		Activity answered = tap(counsel, 0);
		// Layout 01 holds the question and shows once the detail request completes.
		assertTrue(Phone.until(() -> shown(answered, R.id.RelativeLayout01), 10000));
		assertEquals("학습 : 과제 제출 기한 문의", text(answered, R.id.title_TextView));
		assertEquals("재무관리 과제 제출 기한을\n연장할 수 있나요?", text(answered, R.id.question_TextView));
		assertEquals("완료", text(answered, R.id.TextView05));
		// Layout 02 holds the reply; it shows for the answered question and stays GONE for the
		// pending one below.
		assertTrue(shown(answered, R.id.RelativeLayout02));
		assertEquals("학사지원팀", text(answered, R.id.replier_TextView));
		assertEquals("담당 교수님께 문의한 결과\n3월 20일까지 연장되었습니다.", text(answered, R.id.reply_TextView));

		Activity pending = tap(counsel, 1);
		assertTrue(Phone.until(() -> shown(pending, R.id.RelativeLayout01), 10000));
		assertEquals("미완료", text(pending, R.id.TextView05));
		assertEquals(View.GONE, pending.findViewById(R.id.RelativeLayout02).getVisibility());
	}

	@Test
	public void dataRoomOpensOneFileDirectlyAndOffersSeveral() throws Exception {
		Activity data = open(Data.class, null);
		assertTrue(Phone.until(() -> rows(data).getCount() == 3, 10000));
		// Only one footer here, where the notice list had two.
		assertEquals(1, list(data).getFooterViewsCount());

		Activity one = tap(data, 0);
		assertEquals(HOST + "/main/eduNoticeView.crd?type=data&seq=88&tabseq=7",
				shadowOf((WebView) one.findViewById(R.id.webView)).getLastLoadedUrl());
		// llFile1 is the single-file block; its button opens the file without a chooser.
		assertTrue(Phone.until(() -> shown(one, R.id.llFile1), 10000));
		assertEquals("학사일정표.pdf", text(one, R.id.tvContent));
		one.findViewById(R.id.ibFile).performClick();
		assertOpened(HOST + "/files/data/schedule-2027.pdf");

		Activity several = tap(data, 1);
		// llFile2 is the block for several files; its button shows the chooser dialog checked
		// next.
		assertTrue(Phone.until(() -> shown(several, R.id.llFile2), 10000));
		((ViewGroup) several.findViewById(R.id.llFile2)).getChildAt(0).performClick();
		assertEquals("파일다운로드", shadowOf(dialog()).getTitle());
		// A file without a name shows the last part of its path.
		assertEquals("[논문양식(국문).pdf, thesis-en.pdf]", Arrays.toString(shadowOf(dialog()).getItems()));
		// Item 1 is the file named only by its path.
		shadowOf(dialog()).clickOnItem(1);
		assertOpened(HOST + "/files/data/thesis-en.pdf");
	}

	@Test
	public void companyCourseWithOneLectureShowsItInline() throws Exception {
		// Company takes a plain groupid extra, not a jsonItem.
		Activity courses = Phone.start(new Intent(app, Company.class).putExtra("groupid", "G100"));
		assertTrue(Phone.until(() -> rows(courses).getCount() == 2, 10000));
		assertEquals(1, list(courses).getFooterViewsCount());
		assertEquals("신임 팀장 리더십 & 코칭", text(row(courses, 0), R.id.tvSubject));
		assertEquals("강사 : 이서연", text(row(courses, 0), R.id.tvTutor));
		assertEquals("등록일 : 2026.03.04", text(row(courses, 0), R.id.tvDate));

		Activity course = tap(courses, 0);
		assertEquals("신임 팀장 리더십 & 코칭", text(course, R.id.tvTitle));
		assertEquals("2026.03.04", text(course, R.id.tvDate));
		// This course shows no goal and the second one no target or content; each section is
		// hidden as a whole.
		assertEquals(View.GONE, course.findViewById(R.id.loGoal).getVisibility());
		assertEquals("신임 팀장 및 파트장", text(course, R.id.tvTarget));
		// Angle-bracketed text in the content stays as plain text and line breaks are kept.
		assertEquals("1주차: 리더십의 이해\n2주차: 코칭 대화 <실습>\n", text(course, R.id.tvContent));
		// llLectureList1 is the one-lecture layout;
		// companyCourseWithSeveralLecturesListsThemInThePopup checks llLectureList2 for several.
		assertTrue(Phone.until(() -> shown(course, R.id.llLectureList1), 10000));
		assertEquals("리더십의 이해", text(course, R.id.tvListContent));

		course.findViewById(R.id.ibMovie).performClick();
		Activity movie = Phone.next();
		assertTrue(movie instanceof MovieView);
		// The movie button passes the lecture's video URL to MovieView as movieUrl.
		assertEquals("http://media-host.example/company/501/lecture1.mp4", movie.getIntent().getStringExtra("movieUrl"));

		// Two files: the button asks the server for the lecture's file list.
		course.findViewById(R.id.ibFile).performClick();
		assertEquals("[리더십_교안.pdf, 코칭_워크시트.pdf]", Arrays.toString(shadowOf(dialog()).getItems()));
		shadowOf(dialog()).clickOnItem(1);
		assertOpened(HOST + "/files/company/coaching-sheet.pdf");
	}

	/** A Menu of rows, each opening a screen by its launch tag. */
	static Activity menu(JSONObject... rows) throws Exception {
		// Wraps the rows as {"list": [...]} in Menu's jsonItem.
		return open(Menu.class, new JSONObject().put("list", new JSONArray(Arrays.asList(rows))).toString());
	}

	static JSONObject menuRow(String activity, String title, String jsonItem) throws Exception {
		// activity is the launch tag and jsonItem the text handed to the opened screen; icon,
		// title and desc are what the row draws.
		return new JSONObject().put("icon", "inoticer").put("title", title).put("desc", "").put("activity", activity).put("jsonItem", jsonItem);
	}

	@Test
	public void companyRowOfAMenuListsItsGroupsCourses() throws Exception {
		Activity courses = tap(menu(menuRow("company", "제휴사 과정", "{\"groupid\":\"G100\"}")), 0);
		assertTrue(courses instanceof Company);
		assertTrue(Phone.until(() -> rows(courses).getCount() == 2, 10000));
		assertEquals("신임 팀장 리더십 & 코칭", text(row(courses, 0), R.id.tvSubject));
	}

	@Test
	public void menuRowsTitleIsTheOpenedScreensTitle() throws Exception {
		Activity menu = menu(menuRow("data", "자료실", "{}"), menuRow("mydesk", "나의 강의실", "{}"));
		// Each tap starts a new screen from the same menu, and its top title is the tapped row's
		// title.
		assertEquals("자료실", text(tap(menu, 0), R.id.top_title_TextView));
		assertEquals("나의 강의실", text(tap(menu, 1), R.id.top_title_TextView));
	}

	@Test
	public void companyCourseWithSeveralLecturesListsThemInThePopup() throws Exception {
		Activity courses = Phone.start(new Intent(app, Company.class).putExtra("groupid", "G100"));
		assertTrue(Phone.until(() -> rows(courses).getCount() == 2, 10000));
		Activity course = tap(courses, 1);
		assertEquals("데이터로 문제를 정의하고 결정한다.", text(course, R.id.tvGoal));
		assertEquals(View.GONE, course.findViewById(R.id.loTarget).getVisibility());
		assertEquals(View.GONE, course.findViewById(R.id.loContent).getVisibility());
		assertTrue(Phone.until(() -> shown(course, R.id.llLectureList2), 10000));
		assertEquals(View.GONE, course.findViewById(R.id.llLectureList1).getVisibility());

		((ViewGroup) course.findViewById(R.id.llLectureList2)).getChildAt(0).performClick();
		// The lecture list opens in a PopupWindow, taken as the latest one Robolectric recorded.
		ViewGroup popup = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
		// Rows after the top image and the title: subject, file button, movie button.
		ViewGroup first = (ViewGroup) popup.getChildAt(2), second = (ViewGroup) popup.getChildAt(3), third = (ViewGroup) popup.getChildAt(4);
		assertEquals("문제 정의", ((TextView) first.getChildAt(0)).getText().toString());
		// The second lecture has neither a file nor a movie, so both its buttons are GONE.
		assertEquals(View.GONE, second.getChildAt(1).getVisibility());
		assertEquals(View.GONE, second.getChildAt(2).getVisibility());

		first.getChildAt(1).performClick();
		assertOpened(HOST + "/files/company/decision-case.pdf");
		third.getChildAt(2).performClick();
		assertEquals("http://media-host.example/company/502/lecture3.mp4", Phone.next().getIntent().getStringExtra("movieUrl"));
		third.getChildAt(1).performClick();
		// A lecture with several files gets the chooser dialog, as the one-lecture course does.
		assertEquals("[ab-test.csv, report.pdf]", Arrays.toString(shadowOf(dialog()).getItems()));
	}

	@Test
	public void emptyListsAlertAndCloseTheScreen() throws Exception {
		login("global1", "world2027");
		// Each case pairs an intent with the alert expected when the server has no rows; global1
		// is logged in so counsel asks for that user's empty list.
		Object[][] cases = {
				{new Intent(app, NoticeList.class).putExtra("jsonItem", "{\"type\":\"counsel\",\"groupid\":\"\"}"), "학습상담 내역이 없습니다."},
				{new Intent(app, Data.class).putExtra("jsonItem", "{\"groupid\":\"G100\"}"), "등록된 자료가 없습니다."},
				{new Intent(app, Company.class).putExtra("groupid", "G999"), "등록된 자료가 없습니다."}};
		for (Object[] c : cases) {
			// Reset so dialog() cannot return the previous case's alert.
			ShadowAlertDialog.reset();
			Activity screen = Phone.start((Intent) c[0]);
			assertEquals(c[1], shadowOf(dialog()).getMessage());
			// Confirming the alert must finish the screen.
			dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(Phone.until(screen::isFinishing, 5000));
		}
	}

	@Test
	public void launchDispatchesOnTheTextBeforeTheFirstColon() throws Exception {
		// A menu row tagged with a screen's name opens that screen with the rest as its jsonItem.
		JSONObject row = new JSONObject().put("icon", "inoticer").put("title", "공지사항").put("desc", "제휴사 공지")
				.put("activity", "noticelist").put("jsonItem", "{\"type\":\"notice\",\"groupid\":\"G100\"}");
		Activity menu = open(Menu.class, new JSONObject().put("list", new JSONArray().put(row)).toString());
		Activity notices = tap(menu, 0);
		assertTrue(notices instanceof NoticeList);
		assertTrue(Phone.until(() -> rows(notices).getCount() == 1, 10000));
		assertEquals("제휴사 임직원 과정 오리엔테이션", text(row(notices, 0), R.id.subject_TextView));

		LorralioActivity screen = (LorralioActivity) notices;
		// dial: becomes an ACTION_DIAL with a tel: URI built from the rest of the tag.
		screen.launch("dial:0215887000");
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0215887000", dial.getDataString());
		screen.launch("movie:http://media-host.example/a.mp4");
		assertEquals("http://media-host.example/a.mp4", started().getStringExtra("movieUrl"));
		screen.launch("preview:{\"previewUrl\":\"http://media-host.example/p.mp4\"}");
		Intent preview = started();
		assertEquals(Preview.class.getName(), preview.getComponent().getClassName());
		assertEquals("{\"previewUrl\":\"http://media-host.example/p.mp4\"}", preview.getStringExtra("jsonItem"));
		screen.launch("mydeskdetail:{}");
		assertEquals(MyDeskDetail.class.getName(), started().getComponent().getClassName());
		// hrd: starts nothing; the 200 ms wait gives a late start time to show up before the null
		// check.
		screen.launch("hrd:{}");
		Phone.until(() -> false, 200);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void htmlCleanerLeavesPlainTextWithItsLineBreaks() {
		HTMLCleaner cleaner = HTMLCleaner.getInstance();
		// Tags are dropped and named, decimal and hex entities decoded: &#x41; becomes A.
		assertEquals("A & B <C> 'D' A", cleaner.clean("<b>A</b> &amp; B &lt;C&gt; &#39;D&#39; &#x41;"));
		// A non-breaking space and the blanks around it are trimmed away, leaving an empty string.
		assertEquals("", cleaner.clean("  <p>&nbsp;</p>  "));
		// A closing paragraph tag becomes CRLF, and CRLFs already in the text are kept.
		assertEquals("line 1\r\nline 2\r\nline 3", cleaner.clean("<p>line 1</p>line 2\r\nline 3"));
		// The break tag is matched in upper case too.
		assertEquals("x\r\ny", cleaner.clean("x<BR>y"));
	}
}
