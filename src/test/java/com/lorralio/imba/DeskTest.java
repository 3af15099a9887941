/*
 * Robolectric tests that drive the desk, HRD Live and course preview screens against StubServer
 * and check rows, tabs, loaded URLs and started screens. Each test boots Phone, logs in where the
 * screen needs a user, starts an activity, and waits for asynchronous loads with Phone.until
 * before reading views by id. Helpers from ListsTest find lists, rows and texts. The small helpers
 * here read tab specs and image state.
 */
package com.lorralio.imba;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.lorralio.host.Phone;
import com.lorralio.imba.widget.PreviewImageView;
import com.lorralio.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.lorralio.imba.ListsTest.HOST;
import static com.lorralio.imba.ListsTest.assertOpened;
import static com.lorralio.imba.ListsTest.dialog;
import static com.lorralio.imba.ListsTest.list;
import static com.lorralio.imba.ListsTest.login;
import static com.lorralio.imba.ListsTest.open;
import static com.lorralio.imba.ListsTest.row;
import static com.lorralio.imba.ListsTest.rows;
import static com.lorralio.imba.ListsTest.shown;
import static com.lorralio.imba.ListsTest.tap;
import static com.lorralio.imba.ListsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Native list screens, part 2: my desk, the HRD Live webzine, course previews. */
@RunWith(RobolectricTestRunner.class)
public class DeskTest {

	/**
	 * Menu entry JSON that open() receives for both preview screens, whose list_url names the
	 * server path of the preview list.
	 */
	static final String PREVIEWS = "{\"type\":\"mba\",\"subtype\":\"core\",\"list_url\":\"/main/gatePreviewList.crd\",\"title_left\":\"맛보기\",\"title_right\":\"\"}";

	Application app;

	/**
	 * Runs before every test, so each one gets a started stub server and a freshly booted phone.
	 */
	@Before
	public void setUp() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		Phone.boot();
	}

	/** The intent of a tab, which the phone starts as the tab's screen. */
	static Intent tab(Activity group, int index) {
		TabHost tabs = (TabHost) group.findViewById(android.R.id.tabhost);
		// Tab specs are tagged "tab_0", "tab_1" and so on, and the content intent is what that tab
		// would launch.
		return shadowOf(shadowOf(tabs).getSpecByTag("tab_" + index)).getContentAsIntent();
	}

	static String label(Activity group, int index) {
		TabHost tabs = (TabHost) group.findViewById(android.R.id.tabhost);
		// The label is the tabText view inside the tab's indicator, not the spec's own title.
		return text(shadowOf(shadowOf(tabs).getSpecByTag("tab_" + index)).getIndicatorAsView(), R.id.tabText);
	}

	static boolean visible(View row, int id) {
		// INVISIBLE and GONE both count as not visible.
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static boolean loaded(ImageView image) {
		// An empty view has a null drawable, which fails instanceof, so this is true only once a
		// bitmap has been set.
		return image.getDrawable() instanceof BitmapDrawable;
	}

	@Test
	public void myDeskListsCoursesInProgressAndOpensOneWithItsDays() throws Exception {
		login("student1", "mba2027");
		// MyDesk reads its header title from the "title" preference, so the value is stored before
		// the screen starts.
		app.getSharedPreferences("title", 0).edit().putString("title", "나의 강의실").commit();
		Activity desk = Phone.start(new Intent(app, MyDesk.class));
		assertEquals("나의 강의실", text(desk, R.id.top_title_TextView));
		assertEquals("수강중인 과정", label(desk, 0));
		assertEquals("완료한 과정", label(desk, 1));
		Activity ing = Phone.start(tab(desk, 0));
		assertTrue(ing instanceof MyDesk_Ing);
		// Rows arrive asynchronously, and the course count text reaching 4 is the sign that they
		// have loaded.
		assertTrue(Phone.until(() -> "4".equals(text(ing, R.id.tvSubjectCount)), 10000));
		assertEquals(4, list(ing).getCount());

		View first = row(ing, 0), second = row(ing, 1), cfp = row(ing, 2);
		assertEquals("온라인과정", text(first, R.id.tvGubun));
		assertEquals("MBA 필수", text(first, R.id.tvGubunSubjnm));
		assertEquals("STEP1", text(first, R.id.tvGubunNo));
		assertEquals("경영전략\n(Business Strategy)", text(first, R.id.tvSubjectTitle));
		assertEquals("·기간 : 2026.03.02 ~ 2026.06.20", text(first, R.id.tvPeriod));
		assertEquals("·남은 학습일 : 84일", text(first, R.id.tvRemain));
		assertEquals("·진도율 : 35%", text(first, R.id.tvPaccept));
		assertTrue(visible(first, R.id.icon_ImageMobileView));
		// The same type and sub-name are shown once; an empty rate reads 0.
		assertFalse(visible(second, R.id.tvGubun));
		assertFalse(visible(second, R.id.tvGubunSubjnm));
		assertEquals("·진도율 : 0%", text(second, R.id.tvPaccept));
		// Self-study rooms (type in capitals here) show no period, step or mobile mark.
		assertEquals("CFP 자율학습실", text(cfp, R.id.tvGubun));
		assertFalse(visible(cfp, R.id.tvPeriod));
		assertFalse(visible(cfp, R.id.tvGubunNo));
		assertFalse(visible(cfp, R.id.icon_ImageMobileView));
		// The thumbnail loads separately from the row texts, so it gets its own wait.
		assertTrue(Phone.until(() -> loaded((ImageView) first.findViewById(R.id.icon_ImageView)), 10000));

		Activity course = tap(ing, 0);
		assertTrue(course instanceof MyDeskDetail);
		// Tapping the row opens a course page built from its subject, year, sequence and gubun
		// values.
		assertEquals(HOST + "/main/gateMydeskView.crd?subj=MBA101&year=2026&subjseq=1&gubun=normal",
				shadowOf((WebView) course.findViewById(R.id.mydeskdetail_WebView)).getLastLoadedUrl());
		// The day list shows when the days come, whether or not the page has finished.
		assertTrue(Phone.until(() -> list(course).getCount() == 3, 10000));
		View day1 = row(course, 0), day2 = row(course, 1), day10 = row(course, 2);
		// Day numbers have two digits: day 1 shows as "01" and day 10 as "10".
		assertEquals("01", text(day1, R.id.tvId));
		assertEquals("전략의 개념", text(day1, R.id.tvContent));
		// File buttons carry a "doc:" tag with the document's full URL, and clicking one opens
		// that URL as shown further down.
		assertEquals("doc:" + HOST + "/files/mydesk/mba101-day1.pdf", day1.findViewById(R.id.ibFile).getTag());
		// Days already studied show the done mark; the progress check rides along with the movie.
		assertTrue(visible(day1, R.id.ibMovie_OK));
		assertFalse(visible(day1, R.id.ibMovie));
		// The tag joins a progressCheck key and the movie URL with a comma, so one click carries
		// both.
		assertEquals("progressCheck:MBA101-2026-1-2-1,movie:http://media-host.example/mydesk/mba101/day2.mp4", day2.findViewById(R.id.ibMovie).getTag());
		assertFalse(visible(day2, R.id.ibFile));
		assertEquals("10", text(day10, R.id.tvId));
		// A day with no movie hides both the play button and the done mark.
		assertFalse(visible(day10, R.id.ibMovie));
		assertFalse(visible(day10, R.id.ibMovie_OK));

		day2.findViewById(R.id.ibMovie).performClick();
		// The movie screen receives the URL from the tag as its movieUrl extra.
		assertEquals("http://media-host.example/mydesk/mba101/day2.mp4", Phone.next().getIntent().getStringExtra("movieUrl"));
		day1.findViewById(R.id.ibFile).performClick();
		assertOpened(HOST + "/files/mydesk/mba101-day1.pdf");
	}

	@Test
	public void finishedCoursesShowScoreAndPassAndNoneAlerts() throws Exception {
		login("student1", "mba2027");
		// Tab 1 is the finished-courses screen.
		Activity end = Phone.start(tab(Phone.start(new Intent(app, MyDesk.class)), 1));
		assertTrue(end instanceof MyDesk_End);
		assertTrue(Phone.until(() -> list(end).getCount() == 2, 10000));
		assertEquals("2", text(end, R.id.tvSubjectCount));
		View first = row(end, 0), second = row(end, 1);
		assertEquals("온라인과정", text(first, R.id.tvGubun));
		assertEquals("회계원리", text(first, R.id.tvSubjectTitle));
		// Finished rows show a total score and a pass state, where running rows show a period and
		// progress.
		assertEquals("·총점 : 87점", text(first, R.id.tvPaccept));
		assertEquals("·수료여부 : 수료", text(first, R.id.tvGrayn));
		assertEquals("오프라인과정", text(second, R.id.tvGubun));
		assertEquals("·수료여부 : 미수료", text(second, R.id.tvGrayn));

		// A second account has no finished courses.
		login("global1", "world2027");
		Activity none = Phone.start(new Intent(app, MyDesk_End.class));
		// With no rows the screen shows an alert, and it finishes once the alert is confirmed.
		assertEquals("완료된 과정이 없습니다.", shadowOf(dialog()).getMessage());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Phone.until(none::isFinishing, 5000));
	}

	@Test
	public void readingCourseConfirmsTheBookReceipt() throws Exception {
		login("student1", "mba2027");
		// The screen is started directly, without the MyDesk tab host.
		Activity ing = Phone.start(new Intent(app, MyDesk_Ing.class));
		assertTrue(Phone.until(() -> list(ing).getCount() == 4, 10000));
		// Row 3 is the reading course, and its page has no day list.
		Activity course = tap(ing, 3);
		assertEquals(View.GONE, list(course).getVisibility());
		View receipt = course.findViewById(R.id.left_ImageButton);
		// The receipt button becomes usable only after its receipt state has been fetched and
		// stored in its tag.
		assertTrue(Phone.until(() -> receipt.getTag() != null && receipt.isClickable(), 10000));
		// The button bar shows once the page has loaded.
		assertFalse(shown(course, R.id.buttons_LinearLayout));
		WebView page = (WebView) course.findViewById(R.id.mydeskdetail_WebView);
		// Robolectric does not run page loads, so the test calls the WebViewClient's
		// onPageFinished itself.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		assertTrue(shown(course, R.id.buttons_LinearLayout));
		receipt.performClick();
		// After the click the button switches to the confirmed background.
		assertTrue(Phone.until(() -> shadowOf(receipt.getBackground()).getCreatedFromResId() == R.drawable.btn_rec_completion_on, 10000));

		Activity again = tap(ing, 3);
		View done = again.findViewById(R.id.left_ImageButton);
		// Reopening the course finds the receipt confirmed: the tag is empty and the button no
		// longer reacts.
		assertTrue(Phone.until(() -> "".equals(done.getTag()), 10000));
		assertFalse(done.isClickable());
	}

	@Test
	public void hrdLiveGoesFromTheYearsCoverToAnArticleVideo() throws Exception {
		Activity start = Phone.start(new Intent(app, HrdLive.class));
		// HrdLive is a start screen that finishes itself and then opens HrdLiveMain.
		assertTrue(Phone.until(start::isFinishing, 10000));
		Activity main = Phone.next();
		assertTrue(main instanceof HrdLiveMain);
		Spinner years = (Spinner) main.findViewById(R.id.spnYears);
		// The stub data yields two years.
		assertEquals(2, years.getCount());
		ViewGroup issues = (ViewGroup) main.findViewById(R.id.hrd_listlayout);
		assertTrue(Phone.until(() -> issues.getChildCount() == 2, 10000));
		assertEquals("2026년", text(main, R.id.selection));
		// Issue 121 is the year's cover, and its image is loaded into a WebView.
		assertEquals(HOST + "/images/hrdlive/121.png", shadowOf((WebView) main.findViewById(R.id.imgWebView)).getLastLoadedUrl());
		// Earlier issues of the year than its cover issue.
		assertEquals("2026.02 HRD 라이브 120호", text(issues.getChildAt(0), R.id.subject_TextView));
		assertEquals("신년 HRD 트렌드", text(issues.getChildAt(1), R.id.subject2_TextView));

		// Opening an issue passes through HrdLiveTabInfo, which also finishes itself before
		// HrdLiveTab starts.
		issues.getChildAt(1).performClick();
		Activity info = Phone.next();
		assertTrue(info instanceof HrdLiveTabInfo);
		assertTrue(Phone.until(info::isFinishing, 10000));
		Activity issue = Phone.next();
		assertTrue(issue instanceof HrdLiveTab);
		assertEquals("신년 HRD 트렌드", text(issue, R.id.title_TextView02));
		assertEquals("사례", label(issue, 1));
		// Each section tab's intent carries the issue id and its section number.
		assertEquals("119", tab(issue, 1).getStringExtra("mainid"));
		assertEquals("3", tab(issue, 1).getStringExtra("section"));

		// The list control opens the cover issue's sections.
		((ViewGroup) main.findViewById(R.id.selection).getParent()).getChildAt(2).performClick();
		Activity info2 = Phone.next();
		assertTrue(Phone.until(info2::isFinishing, 10000));
		Activity cover = Phone.next();
		assertEquals("AI 시대의 인재 육성", text(cover, R.id.title_TextView02));
		assertEquals("인터뷰", label(cover, 1));
		Activity talks = Phone.start(tab(cover, 0));
		// The first tab of the cover issue is its talks list.
		assertTrue(Phone.until(() -> list(talks).getCount() == 2, 10000));
		View withVideo = row(talks, 0), noVideo = row(talks, 1);
		assertEquals("특강", text(withVideo, R.id.tvPart));
		assertEquals("생성형 AI와 학습 조직", text(withVideo, R.id.tvSubject));
		// Only a row with a video gets a "movie:" tag, and a row without one hides its image and
		// play button.
		assertEquals("movie:http://media-host.example/hrdlive/121/talk1.mp4", withVideo.findViewById(R.id.ibMovie).getTag());
		assertFalse(visible(noVideo, R.id.imgView));
		assertFalse(visible(noVideo, R.id.ibMovie));

		Activity article = tap(talks, 0);
		// The article page URL combines the issue id with the row's sequence number.
		assertEquals(HOST + "/main/gateHrdliveArticleView.crd?mainid=121&seq=1", shadowOf((WebView) article.findViewById(R.id.webView)).getLastLoadedUrl());
		// The movie URL is filled in once the article data has loaded, so the play button is
		// pressed only after that.
		assertTrue(Phone.until(() -> ((HrdliveDetail) article).mszMovieurl.length() > 0, 10000));
		((ViewGroup) article.findViewById(R.id.btnMovieView)).getChildAt(0).performClick();
		assertEquals("http://media-host.example/hrdlive/121/talk1.mp4", Phone.next().getIntent().getStringExtra("movieUrl"));

		Activity plain = tap(talks, 1);
		// An article without a video hides its play button bar.
		assertTrue(Phone.until(() -> !shown(plain, R.id.btnMovieView), 10000));
		((HrdliveDetail) plain).doPlayMovie(null);
		assertEquals("재생할 영상이 없습니다.", ShadowToast.getTextOfLatestToast());

		// Another year: its cover, and no earlier issue of that year.
		years.setSelection(1);
		// Selecting the other year reloads both the cover and the earlier-issue list, which is
		// empty for that year.
		assertTrue(Phone.until(() -> "2025년".equals(text(main, R.id.selection)) && issues.getChildCount() == 0, 10000));
		assertEquals(HOST + "/images/hrdlive/118.png", shadowOf((WebView) main.findViewById(R.id.imgWebView)).getLastLoadedUrl());
	}

	@Test
	public void hrdLiveWithoutIssuesOpensAnEmptyYearsCover() throws Exception {
		// The test edits the stub's live data object, so the original issue array is put back in
		// finally for the other tests.
		JSONObject hrd = StubServer.data("hrd");
		JSONArray issues = hrd.getJSONArray("issues");
		hrd.put("issues", new JSONArray());
		try {
			Activity start = Phone.start(new Intent(app, HrdLive.class));
			assertTrue(Phone.until(start::isFinishing, 10000));
			Activity main = Phone.next();
			assertTrue(main instanceof HrdLiveMain);
			// With no issues the main screen still opens, with an empty year spinner.
			assertEquals(0, ((Spinner) main.findViewById(R.id.spnYears)).getCount());
		} finally {
			hrd.put("issues", issues);
		}
	}

	@Test
	public void previewListPagesAndOpensACourse() throws Exception {
		Activity previews = open(PreviewList.class, PREVIEWS);
		// The list arrives in pages, and the first page holds ten rows.
		assertTrue(Phone.until(() -> rows(previews).getCount() == 10, 10000));
		// Footer 1 holds the more button.
		View more = shadowOf(list(previews)).getFooterViews().get(1);
		more.findViewById(R.id.getmore_ImageButton).performClick();
		assertTrue(Phone.until(() -> rows(previews).getCount() == 11, 10000));
		// Once all eleven rows are in, only one footer remains.
		assertEquals(1, list(previews).getFooterViewsCount());
		assertEquals("· 강사 : 이하은", text(row(previews, 3), R.id.desc1_TextView));
		// A missing duration shows as "-".
		assertEquals("· 형식 : 동영상 | 분량 : -", text(row(previews, 3), R.id.desc2_TextView));

		Activity course = tap(previews, 0);
		assertTrue(course instanceof Preview);
		assertEquals("경영전략의 이해", text(course, R.id.tvSubjectTitle));
		assertEquals("경영일반", text(course, R.id.tvField));
		assertEquals("12차시", text(course, R.id.tvEduTime));
		assertEquals("경영전략의 이해 과정의 특장점\n실무 사례 중심", text(course, R.id.tvSpecial));
		assertEquals("경영전략의 이해의 핵심 개념을 익힌다.", text(course, R.id.tvGole));
		assertEquals("김민수 교수 (경영학 박사)\n저서: 《경영전략의 이해》", text(course, R.id.tvProfessorInfo));
		assertTrue(Phone.until(() -> loaded((ImageView) course.findViewById(R.id.thumb_ImageView)), 10000));
		course.findViewById(R.id.btn_box_view_ImageButton).performClick();
		// The view button plays the preview video, and the download button opens the course's text
		// PDF.
		assertEquals("http://media-host.example/preview/P001.mp4", Phone.next().getIntent().getStringExtra("movieUrl"));
		course.findViewById(R.id.btn_box_down_ImageButton).performClick();
		assertOpened(HOST + "/files/preview/P001-text.pdf");

		Activity bare = tap(previews, 3);
		// A course without a video or a text hides both buttons.
		assertFalse(shown(bare, R.id.btn_box_view_ImageButton));
		assertFalse(shown(bare, R.id.btn_box_down_ImageButton));
	}

	@Test
	public void previewGalleryLoadsAllInOneRequestAndOpensTheSelectedCourse() throws Exception {
		Activity gallery = open(PreviewGallery.class, PREVIEWS);
		Gallery items = ((LorralioActivity) gallery).getGallery();
		// All eleven items appear without paging, and then the first item's details fill in.
		assertTrue(Phone.until(() -> items.getCount() == 11, 10000));
		assertTrue(Phone.until(() -> "경영전략의 이해".equals(text(gallery, R.id.title_TextView)), 10000));
		assertEquals("김민수", text(gallery, R.id.tutorName_TextView));
		// At the first item the left arrow view shows and the right one is hidden; at the last
		// item the right one shows.
		assertTrue(shown(gallery, R.id.left_ImageView));
		assertFalse(shown(gallery, R.id.right_ImageView));

		items.setSelection(10);
		assertTrue(Phone.until(() -> "인사관리".equals(text(gallery, R.id.title_TextView)), 10000));
		assertTrue(shown(gallery, R.id.right_ImageView));
		// The download button's tag follows the selection to the last course's PDF.
		assertEquals("doc:" + HOST + "/files/preview/P011-text.pdf", gallery.findViewById(R.id.btn_box_down_ImageButton).getTag());
		// Only a tap on the selected course opens it.
		items.performItemClick(items.getAdapter().getView(3, null, items), 3, 3);
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		// Tapping the selected item, index 10, opens that course.
		items.performItemClick(items.getSelectedView(), 10, 10);
		Activity course = Phone.next();
		assertTrue(course instanceof Preview);
		assertEquals("인사관리", text(course, R.id.tvSubjectTitle));
	}

	@Test
	public void previewImageViewKeepsTheNewestImageWhenAnOlderOneComesLate() throws Exception {
		// release holds the slow response until the test lets it go, and served signals that the
		// response has been sent.
		CountDownLatch release = new CountDownLatch(1), served = new CountDownLatch(1);
		File small = new File("stubs/server/data/www/images/preview/P001-s.png");
		// The slow route waits on release and then serves a different image file.
		StubServer.route("/images/slow.png", r -> {
			release.await(10, TimeUnit.SECONDS);
			served.countDown();
			return Files.readAllBytes(small.toPath());
		});
		PreviewImageView image = new PreviewImageView(app);
		image.setImageUrl(HOST + "/images/slow.png");
		// The second URL replaces the first while the first download is still held back, so the
		// first result is stale.
		image.setImageUrl(HOST + "/images/preview/P001.png");
		assertTrue(Phone.until(() -> loaded(image), 10000));
		// Width 8 belongs to the newer image.
		assertEquals(8, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		release.countDown();
		assertTrue(served.await(10, TimeUnit.SECONDS));
		// A condition that is never true works as a half-second pause, giving the stale result
		// time to arrive and be ignored.
		Phone.until(() -> false, 500);
		assertEquals(8, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}
}
