/*
 * Robolectric tests drive the web shell's file handling from a link tap or a JavaScript bridge
 * call through to the intent that opens the result. Documents are downloaded from StubServer,
 * saved under external storage and handed to a viewer as a content URI. Photos are picked page by
 * page in a gallery fed by the Photos provider, then uploaded to StubServer. Every test runs
 * WebShellTest's setup and boots the phone first, so StubServer, granted permissions and an empty
 * FileProvider cache exist before the launcher starts. The bridge and call helpers reach the
 * page's "callStudyHome" object by reflection, while viewed and loaded wait on the main looper.
 */
package com.lorralio.imba;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lorralio.host.Phone;
import com.lorralio.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static com.lorralio.imba.WebShellTest.HOST;
import static com.lorralio.imba.WebShellTest.app;
import static com.lorralio.imba.WebShellTest.home;
import static com.lorralio.imba.WebShellTest.later;
import static com.lorralio.imba.WebShellTest.started;
import static com.lorralio.imba.WebShellTest.tap;
import static com.lorralio.imba.WebShellTest.url;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web shell's files: documents a page links or hands over, and photos attached from the device and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class WebShellFilesTest {

	/**
	 * DOCS is where the page links notice documents, and SERVED is the folder StubServer serves
	 * them from, so downloaded bytes can be compared with the originals.
	 */
	static final String DOCS = HOST + "/imba/upload/notice/";
	static final File SERVED = new File("stubs/server/data/www/imba/upload/notice");
	static final String BOARD = "/imba/servlet/controller.mobile.commu.CommuBoardServlet";

	@Before
	public void setUp() throws Exception {
		// WebShellTest's setup starts StubServer and sets the static app, first-run flag and
		// foreignYn; boot then drops FileProvider roots left by an earlier test's storage folder.
		new WebShellTest().setUp();
		Phone.boot();
	}

	/** The device's photo store: 31 pictures under DCIM, newest first. */
	public static class Photos extends ContentProvider {
		/**
		 * Static and filled by the photo test before the provider is registered; query reads every
		 * element, so all 31 must be set first.
		 */
		static File[] files = new File[31];

		public boolean onCreate() {
			return true;
		}

		/**
		 * Selection, arguments and order are ignored; rows run from the last index down, so with
		 * 31 files IMG_30 is row 0 and IMG_29 row 1; each row holds the index then the path, so
		 * the projection must have two columns.
		 */
		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(proj);
			for (int i = files.length - 1; i >= 0; i--)
				c.addRow(new Object[] {i, files[i].getPath()});
			return c;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * The object the shell's main WebView exposes to page JavaScript under the name
	 * "callStudyHome".
	 */
	static Object bridge(Activity a) {
		return shadowOf(WebShellTest.web(a, R.id.webView1)).getJavascriptInterface("callStudyHome");
	}

	/**
	 * Finds a public method with args.length String parameters, e.g. call(b, "callAlbum", "", "1")
	 * resolves callAlbum(String, String); the bridge's class is reached only through reflection
	 * here.
	 */
	static void call(Object bridge, String name, String... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		bridge.getClass().getMethod(name, types).invoke(bridge, (Object[]) args);
	}

	/** Runs the main looper until the app asks another app to show something. */
	static Intent viewed() {
		// A one-element array lets the lambda keep the intent it polled, since lambdas capture
		// only effectively final locals; null comes back if nothing starts within 10 seconds.
		Intent[] seen = new Intent[1];
		Phone.until(() -> (seen[0] = started()) != null, 10000);
		return seen[0];
	}

	/**
	 * The gallery's loading dialog is gone and the grid shows count photos. The old page's adapter shares the list the
	 * background load refills, so its count alone can match before the new page (with its checks) is on the grid.
	 */
	static boolean loaded(GridView grid, int count) {
		// Reads the most recently created dialog, which is the gallery's loading dialog in the
		// photo test.
		return !ShadowDialog.getLatestDialog().isShowing() && grid.getAdapter().getCount() == count;
	}

	@Test
	public void documentLinkDownloadsWithProgressAndOpensThroughProvider() throws Exception {
		IMbaNewMain home = home();
		// True means the WebViewClient took the link itself instead of letting the WebView load
		// it, and a ProgressDialog must be up while the download runs.
		assertTrue(tap(home, DOCS + "orientation2027.pdf"));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Intent view = viewed();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The "imba" path under the app's provider authority points at the IMBA folder on external
		// storage, where the bytes checked below were saved.
		assertEquals("content://com.lorralio.imba.provider/imba/orientation2027.pdf", view.getDataString());
		// Without this grant the receiving app could not read the content URI.
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertArrayEquals(Files.readAllBytes(new File(SERVED, "orientation2027.pdf").toPath()),
				Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "IMBA/orientation2027.pdf").toPath()));
	}

	@Test
	public void typesNoAppOpensShowFailureToasts() throws Exception {
		IMbaNewMain home = home();
		tap(home, DOCS + "syllabus.hwpx");
		// A type the app cannot map to a MIME type gives the unknown-format toast, but the file is
		// still saved, as the non-zero length below shows.
		assertTrue(Phone.until(() -> "파일 열기 실패\n파일 형식을 알 수 없습니다.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "IMBA/syllabus.hwpx").length() > 0);

		// With activity checking on, Robolectric throws when no activity resolves an intent, so
		// the pdf view fails and the no-app toast appears instead.
		shadowOf(app).checkActivities(true);
		tap(home, DOCS + "orientation2027.pdf");
		assertTrue(Phone.until(() -> "파일을 지원하는 앱이 없습니다. 앱을 설치하거나 PC에서 확인하세요.".equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	@Test
	public void pageBridgesDownloadAndOpenTheirFiles() throws Exception {
		IMbaNewMain home = home();
		// getContentDown takes a file name and a URL and saves under IMBA; getContentUrlDown below
		// takes a name and literal text and writes it under Lorralio/download, served through the
		// provider's "download" path.
		call(bridge(home), "getContentDown", "orientation2027.pdf", DOCS + "orientation2027.pdf");
		Intent view = viewed();
		assertEquals("application/pdf", view.getType());
		assertEquals("content://com.lorralio.imba.provider/imba/orientation2027.pdf", view.getDataString());

		call(bridge(home), "getContentUrlDown", "memo.txt", "2027 오리엔테이션 메모");
		view = viewed();
		assertEquals("text/plain", view.getType());
		assertEquals("content://com.lorralio.imba.provider/download/memo.txt", view.getDataString());
		assertEquals("2027 오리엔테이션 메모", new String(Files.readAllBytes(
				new File(Environment.getExternalStorageDirectory(), "Lorralio/download/memo.txt").toPath()), "UTF-8"));
	}

	@Test
	public void koreanNamedDocumentDownloadsWithTheServedBytes() throws Exception {
		// the app asks for the name in EUC-KR, as the school's server expects
		call(bridge(home()), "getContentDown", "학사일정.pdf", DOCS + "학사일정.pdf");
		// The URI carries the Korean name percent-encoded, while the byte comparison shows the
		// request reached the right file on the server.
		assertEquals("content://com.lorralio.imba.provider/imba/%ED%95%99%EC%82%AC%EC%9D%BC%EC%A0%95.pdf", viewed().getDataString());
		assertArrayEquals(Files.readAllBytes(new File(SERVED, "학사일정.pdf").toPath()),
				Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "IMBA/학사일정.pdf").toPath()));
	}

	@Test
	public void photosPickedPageByPageAreUploadedAndHandedToThePage() throws Exception {
		// Each photo's content is its own "photo i" text, so the uploaded bytes identify exactly
		// one file.
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dcim.mkdirs();
		for (int i = 0; i < Photos.files.length; i++) {
			Photos.files[i] = new File(dcim, "IMG_" + i + ".jpg");
			Files.write(Photos.files[i].toPath(), ("photo " + i).getBytes("UTF-8"));
		}
		// Registered under MediaStore's authority so the gallery's media queries reach Photos.
		Robolectric.buildContentProvider(Photos.class).create(MediaStore.AUTHORITY);

		IMbaNewMain home = home();
		String page = url(home);
		// An empty selection still opens a screen; the fourth child of the button row (index 3)
		// cancels it, and after 500 ms of delayed work the page URL must be unchanged.
		call(bridge(home), "callAlbum", "", "1");
		// One idle pass with a condition that is already true lets the start request be recorded
		// before Phone.next reads it.
		Phone.until(() -> true, 0);
		Activity cancelled = Phone.next();
		Phone.until(() -> true, 0);
		((ViewGroup) cancelled.findViewById(R.id.btnNext).getParent()).getChildAt(3).performClick();
		assertTrue(cancelled.isFinishing());
		later(500);
		assertEquals(page, url(home));

		// The first argument is the page's current selection, so IMG_29 opens already checked.
		call(bridge(home), "callAlbum", "IMG_29.jpg", "1");
		Phone.until(() -> true, 0);
		GalleryListMain gallery = (GalleryListMain) Phone.next();
		GridView grid = (GridView) gallery.findViewById(R.id.gvImageList);
		View next = gallery.findViewById(R.id.btnNext), before = gallery.findViewById(R.id.btnBefore);
		// 31 photos in pages of 30 give 30 then 1; Before is off on the first page and Next is off
		// on the last.
		assertTrue(Phone.until(() -> loaded(grid, 30), 10000));
		assertFalse(before.isEnabled());
		assertTrue(next.isEnabled());
		next.performClick();
		assertTrue(Phone.until(() -> loaded(grid, 1), 10000));
		assertFalse(next.isEnabled());
		before.performClick();
		// Waiting for Next to come back too makes sure the first page has been rebuilt, not only
		// its count refilled.
		assertTrue(Phone.until(() -> loaded(grid, 30) && next.isEnabled(), 10000));

		// IMG_29 (row 1) came checked from the page; the user unchecks it and checks IMG_30 (row 0)
		grid.getAdapter().getView(1, null, grid).performClick();
		grid.getAdapter().getView(0, null, grid).performClick();
		((ViewGroup) next.getParent()).getChildAt(2).performClick();
		assertTrue(gallery.isFinishing());
		long size = Photos.files[30].length();
		later(500);
		// Each file is "name##bytes@@": "photo 30" is 8 UTF-8 bytes, so the page gets
		// setFileList('IMG_30.jpg##8@@').
		assertEquals("javascript:setFileList('IMG_30.jpg##" + size + "@@')", url(home));

		// The live array StubServer appends to; before0 is the index the next stored upload will
		// take.
		JSONArray uploads = StubServer.data("shell").getJSONArray("uploads");
		int before0 = uploads.length();
		call(bridge(home), "submitData", BOARD, "IMG_30.jpg##" + size + "@@", "1");
		assertTrue(Phone.until(() -> "업로드가 완료되었습니다.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		JSONObject stored = uploads.getJSONObject(before0);
		// The server stores the file under a name that ends in "_" plus the original name.
		assertTrue(stored.getString("name").endsWith("_IMG_30.jpg"));
		assertArrayEquals(Files.readAllBytes(Photos.files[30].toPath()), Files.readAllBytes(new File(stored.getString("file")).toPath()));
		// The page is told 'OK' with the stored name and size; this URL must survive the refused
		// upload below.
		String saved = "javascript:afterSave('OK' , '" + stored.getString("name") + "##" + size + "')";
		later(500);
		assertEquals(saved, url(home));

		// a file the server refuses is reported as failed, even though it is not empty
		JSONObject limit = StubServer.data("shell").getJSONObject("upload");
		long max = limit.getLong("maxBytes");
		// A 4-byte limit is below the 8-byte photo, so the server refuses it; no entry is added
		// and afterSave is not called again. The finally block restores the limit because
		// StubServer's data is shared by later tests.
		limit.put("maxBytes", 4);
		try {
			ShadowToast.reset();
			call(bridge(home), "submitData", BOARD, "IMG_30.jpg##" + size + "@@", "1");
			assertTrue(Phone.until(() -> "업로드가 실패하였습니다.".equals(ShadowToast.getTextOfLatestToast()), 10000));
			assertEquals(before0 + 1, uploads.length());
			later(500);
			assertEquals(saved, url(home));
		} finally {
			limit.put("maxBytes", max);
		}
	}
}
