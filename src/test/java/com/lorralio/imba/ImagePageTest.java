/*
 * Robolectric tests for lesson pages that download a zip of page images, unpack it into the app
 * folder and show the images in a MyViewFlipper. They check paging by arrows, seek bar and fling,
 * slides that follow a video or an audio talk, each page's popup, next and previous across the
 * lesson's objects, and the right menu. Sign-in, teardown, lesson opening, idling and the media
 * helpers come from VideoPageTest, so these pages run against that class's lesson VP101 and its
 * stub data. loaded waits for the first image, fling sends one swipe as three touch events, and
 * release drags a seek bar to a value and lets go.
 */
package com.lorralio.imba;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lorralio.host.Phone;
import com.lorralio.imba.common.LorralioMediaPlayer.LorralioMediaView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static com.lorralio.imba.VideoPageTest.DOCS;
import static com.lorralio.imba.VideoPageTest.VOD;
import static com.lorralio.imba.VideoPageTest.ask;
import static com.lorralio.imba.VideoPageTest.idle;
import static com.lorralio.imba.VideoPageTest.open;
import static com.lorralio.imba.VideoPageTest.prepared;
import static com.lorralio.imba.VideoPageTest.reach;
import static com.lorralio.imba.VideoPageTest.started;
import static com.lorralio.imba.VideoPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lesson pages of page images (EduContView12's slides, 20-25, EduPopView2), their popups, paging and menu. */
@RunWith(RobolectricTestRunner.class)
public class ImagePageTest {

	@Before
	public void setUp() throws Exception {
		// VideoPageTest's shared sign-in puts the server, phone and student in place.
		VideoPageTest.signIn();
	}

	@After
	public void tearDown() {
		// VideoPageTest's tearDown is an instance method, so a throwaway instance runs it.
		new VideoPageTest().tearDown();
	}

	/** The page has downloaded and unzipped its images and shows them. */
	static void loaded(Activity page) {
		// The first image view gets a drawable only after download and unzip finish, allowed up to
		// 10 s.
		assertTrue("images shown", Phone.until(() -> ((ImageView) page.findViewById(R.id.iv_flipper_01)).getDrawable() != null, 10000));
	}

	static int shown(MyViewFlipper flipper) {
		// Zero-based index of the image the flipper shows, read from its field.
		return flipper.mImageIndex;
	}

	static void fling(Activity page, float dx) {
		// All three events share one down time and come 10 ms apart, moving from x 160 to x 160 +
		// dx at y 200, so a negative dx swipes left.
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 160 + dx / 2, 200, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 160 + dx, 200, 0));
	}

	static void release(SeekBar bar, int progress) {
		SeekBar.OnSeekBarChangeListener drags = shadowOf(bar).getOnSeekBarChangeListener();
		// Start, move, stop in a finger drag's order; the page acts on the stop.
		drags.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		drags.onStopTrackingTouch(bar);
		// idle(10) lets the work the release posted run.
		idle(10);
	}

	@Test
	public void pagesFlipByArrowsSeekBarAndFling() throws Exception {
		EduContView20 page = (EduContView20) open(2, 1);
		loaded(page);
		// The zip unpacks into a folder named for the lesson's pages, one file per image.
		File unzipped = new File(LorralioActivity.mLorralioFolder, "EduPlan/VP101_1_pages");
		String[] files = unzipped.list();
		Arrays.sort(files);
		assertEquals(Arrays.asList("01.jpg", "02.jpg", "03.jpg"), Arrays.asList(files));
		// totalTime counts the zip's three images, while the _new labels count pages of the whole
		// lesson: this is 5 of 10.
		assertEquals("3", text(page, R.id.totalTime));
		assertEquals("5", text(page, R.id.tvPageNow_new));
		assertEquals("10", text(page, R.id.tvPageTotal_new));
		MyViewFlipper flipper = page.findViewById(R.id.flipper);

		page.onRightClick(null);
		// One right click shows index 1, and the label counts from one, so it reads "2".
		assertEquals(1, shown(flipper));
		assertEquals("2", text(page, R.id.currentTime));
		View label = page.findViewById(R.id.tv_seekbar_progress_info);
		SeekBar bar = page.findViewById(R.id.seekBar);
		// Releasing the bar at 2 shows the third image and the "3 / 3" label.
		release(bar, 2);
		assertEquals(2, shown(flipper));
		assertEquals("3 / 3", text(page, R.id.tv_seekbar_progress_info));
		// The label hides on its own after about 2 s; releasing again brings it back.
		idle(2100);
		assertEquals(View.GONE, label.getVisibility());
		release(bar, 0);
		assertEquals(View.VISIBLE, label.getVisibility());
		assertEquals("1 / 3", text(page, R.id.tv_seekbar_progress_info));
		assertTrue(((ImageView) page.findViewById(R.id.iv_flipper_01)).getDrawable() instanceof BitmapDrawable);

		// A fling to the left turns pages; on the last page it opens the lesson's next page.
		fling(page, -150);
		// From index 0 one fling reaches index 1; two more reach the last image and then leave for
		// the lesson's next page.
		assertEquals(1, shown(flipper));
		fling(page, -150);
		fling(page, -150);
		assertEquals(EduContView21.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void aPageOfOneImageCountsOneOfOne() throws Exception {
		Intent cover = ask(2, 1, "streaming");
		// The page's item JSON is rewritten to name a one-image zip before the page starts.
		cover.putExtra("jsonItem", new JSONObject(cover.getStringExtra("jsonItem")).put("mainFile", "cover.zip").toString());
		EduContView20 images = (EduContView20) Phone.start(cover);
		loaded(images);
		release(images.findViewById(R.id.seekBar), 1);
		assertEquals("1 / 1", text(images, R.id.tv_seekbar_progress_info));

		// This video quiz page's goEduContView then starts object 2, page 2.
		EduContView14 quizVideo = (EduContView14) open(1, 4);
		// The page's images are already unpacked on the phone: there is one.
		File unzipped = new File(LorralioActivity.mLorralioFolder, "EduPlan/VP101_1_pages");
		unzipped.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(unzipped, "01.jpg"))) {
			// A 32 by 32 JPEG written into the unpack folder gives page 2 a single image already
			// on the phone.
			Bitmap.createBitmap(32, 32, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		quizVideo.goEduContView(2, 2);
		EduContView21 page = (EduContView21) Phone.start(started());
		loaded(page);
		assertEquals("1", text(page, R.id.totalTime));
		assertEquals("1", text(page, R.id.currentTime));
		// With one image both counts read 1 and the flipper stays at index 0, so the next fling
		// goes straight to the following page.
		assertEquals(0, shown(page.findViewById(R.id.flipper)));

		// A fling to the left opens the lesson's next page.
		fling(page, -150);
		assertEquals(EduContView22.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void leavingWhileTheImagesLoadClosesThePage() throws Exception {
		EduContView14 quizVideo = (EduContView14) open(1, 4);
		quizVideo.goEduContView(2, 3);
		Intent intent = started();
		// The paused executor holds the page's background download until runAll, so the page can
		// be destroyed first.
		PausedExecutorService download = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(download);
		ActivityController<EduContView22> page = Robolectric.buildActivity(EduContView22.class, intent).setup();

		// The student cancels the loading dialog and leaves before the images are in.
		ShadowDialog.getLatestDialog().cancel();
		page.get().finish();
		page.pause().stop().destroy();
		// The held download runs only after the page is gone, and the image still ends up unpacked
		// on disk.
		download.runAll();
		idle(100);
		assertTrue(new File(LorralioActivity.mLorralioFolder, "EduPlan/VP101_1_pages/01.jpg").exists());
	}

	@Test
	public void slidesFollowTheVideoBySyncList() throws Exception {
		EduContView12 page = (EduContView12) open(1, 2);
		// prepared waits for the video, here 90 s long.
		LorralioMediaView video = prepared(page, R.id.vvEduMovie, 90000);
		assertEquals(VOD + "lec02.mp4", shadowOf(video).getVideoURIString());
		// Opening the slides popup pauses the video.
		page.btnShowPopupClick(null);
		assertFalse(video.isPlaying());
		loaded(page);
		assertEquals(View.VISIBLE, page.findViewById(R.id.popImgView).getVisibility());
		assertEquals("3", text(page, R.id.totalTime_popup));
		MyViewFlipper flipper = page.findViewById(R.id.flipper);
		SeekBar slides = page.findViewById(R.id.seekBar_popup);

		// Turning to slide 2 moves the video to its start, 30 s.
		page.onRightClick(null);
		idle(100);
		assertEquals(30000, video.getCurrentPosition());
		assertTrue(video.isPlaying());
		assertEquals(1, shown(flipper));
		idle(6100);

		// Then the slides follow the video: slide 1 from 0 s, 2 from 30 s, 3 from 75 s to the end.
		reach(video, 29000);
		assertEquals(0, slides.getProgress());
		assertEquals(0, shown(flipper));
		reach(video, 40000);
		assertEquals(1, slides.getProgress());
		reach(video, 80000);
		assertEquals(2, slides.getProgress());
		assertEquals(2, shown(flipper));
		// currentTime_popup counts from one, so index 2 reads "3".
		assertEquals("3", text(page, R.id.currentTime_popup));

		// Closing the popup hides it and the video plays on.
		page.btnCloseClick(null);
		assertEquals(View.GONE, page.findViewById(R.id.popImgView).getVisibility());
		assertTrue(video.isPlaying());
	}

	/** In the slides popup a fling back from the second slide shows the first again. */
	@Test
	public void slidesPopupFlingsBackToTheFirstSlide() throws Exception {
		EduContView12 page = (EduContView12) open(1, 2);
		prepared(page, R.id.vvEduMovie, 90000);
		page.btnShowPopupClick(null);
		loaded(page);
		MyViewFlipper flipper = page.findViewById(R.id.flipper);
		// In the popup a left fling moves forward and a right fling back.
		fling(page, -150);
		assertEquals(1, shown(flipper));
		fling(page, 150);
		assertEquals(0, shown(flipper));
	}

	@Test
	public void syncListOfTheLastPageStaysInItsObject() throws Exception {
		EduContView20 page = (EduContView20) open(2, 1);
		// Object 1 page 4 has no sync entries, while the last page of object 2 gets its own three,
		// none from the next object.
		assertTrue(page.getSyncList(1, 4).isEmpty());
		assertEquals(3, page.getSyncList(2, 6).size());
	}

	@Test
	public void imagesWithAudioFollowTheTalk() throws Exception {
		String mp3 = DOCS + "talk.mp3";
		File local = new File(LorralioActivity.mLorralioFolder, "EduPlan/talk.mp3");
		// The talk gets a 60 s duration at its URL and at the copy's path, so the copy made later
		// plays as long.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		EduContView25 page = (EduContView25) open(2, 6);
		loaded(page);
		MediaPlayer audio = page.mPlayer;
		assertEquals(DataSource.toDataSource(mp3), shadowOf(audio).getDataSource());
		// After 300 ms the talk is playing.
		idle(300);
		assertTrue(audio.isPlaying());
		MyViewFlipper flipper = page.findViewById(R.id.flipper);

		// The pages follow the talk: 0, 20 and 40 s.
		idle(25000);
		// At 25 s index 1 shows; 20 s more, at 45 s, index 2.
		assertEquals(1, shown(flipper));
		idle(20000);
		assertEquals(2, shown(flipper));

		// Previous shows page 2 and moves the talk to its start.
		page.onLeftClick(null);
		assertEquals(1, shown(flipper));
		// 150 ms let the seek land; the position may differ from 20 s by up to 300 ms.
		idle(150);
		assertEquals(20000, audio.getCurrentPosition(), 300);
		assertEquals("2", text(page, R.id.tvIndicatorTimeRun));

		// After the end, play fetches the talk again and plays the copy.
		idle(41000);
		// 41 s more from 20 s passes the 60 s end, so the talk has stopped.
		assertFalse(audio.isPlaying());
		page.onPlayClick(null);
		assertEquals("the download runs off the UI thread", DataSource.toDataSource(mp3), shadowOf(audio).getDataSource());
		assertTrue(Phone.until(() -> DataSource.toDataSource(local.getPath()).equals(shadowOf(audio).getDataSource()), 10000));
		// More than 1 KB on disk shows the copy was really fetched.
		assertTrue(local.length() > 1024);
		idle(200);
		assertTrue(audio.isPlaying());
	}

	@Test
	public void popupOfPageImagesFlipsItsOwnZip() throws Exception {
		EduContView22 page = (EduContView22) open(2, 3);
		loaded(page);
		page.btnShowPopupClick(null);
		Intent intent = started();
		// The popup receives the page's own zip in its url extra.
		assertEquals(DOCS + "handout.zip", intent.getStringExtra("url"));
		EduPopView2 popup = (EduPopView2) Phone.start(intent);
		loaded(popup);
		assertEquals("2", text(popup, R.id.totalTime_popup));
		MyViewFlipper flipper = popup.findViewById(R.id.flipper);
		popup.onRightClick(null);
		assertEquals(1, shown(flipper));
		assertEquals("2", text(popup, R.id.currentTime_popup));
		// On the last of the popup's two images the right arrow turns invisible.
		assertEquals(View.INVISIBLE, popup.findViewById(R.id.btn_arrowRight).getVisibility());
		popup.onLeftClick(null);
		assertEquals(0, shown(flipper));
		popup.btnCloseClick(null);
		assertTrue(popup.isFinishing());
	}

	@Test
	public void popupsPagingAndTheRightMenu() throws Exception {
		// Each page's popup opens its sub content.
		Object[][] popups = {
				{1, 3, EduPopView3.class, DOCS + "note.html"},
				{1, 4, EduPopView4.class, DOCS + "quiz.html?xml=/VP101/docs/1/quiz01.xml&p_oid=1&p_page=4"},
				{2, 2, EduPopView1.class, VOD + "sub01.mp4"},
				{2, 4, EduPopView3.class, DOCS + "note.html"},
				{2, 5, EduPopView4.class, DOCS + "quiz.html?xml=/VP101/docs/1/quiz01.xml&p_oid=2&p_page=5"}};
		// Each row holds object, page, the popup class the page starts and the url it passes.
		for (Object[] p : popups) {
			Activity page = open((Integer) p[0], (Integer) p[1]);
			// The pages are different classes, so btnShowPopupClick is looked up and called by
			// reflection.
			page.getClass().getMethod("btnShowPopupClick", View.class).invoke(page, (View) null);
			Intent intent = started();
			assertEquals(((Class<?>) p[2]).getName(), intent.getComponent().getClassName());
			assertEquals(p[3], intent.getStringExtra("url"));
			// Only the video popup is started, to check that its 45 s sub video plays.
			if (p[2] == EduPopView1.class) {
				EduPopView1 sub = (EduPopView1) Phone.start(intent);
				assertTrue(prepared(sub, R.id.vvEduMovie_popup, 45000).isPlaying());
				assertEquals(VOD + "sub01.mp4", shadowOf((LorralioMediaView) sub.findViewById(R.id.vvEduMovie_popup)).getVideoURIString());
			}
		}

		// Next and previous cross objects: the last video page is followed by the first image page.
		EduContView14 quizVideo = (EduContView14) open(1, 4);
		// Next from object 1 page 4 opens object 2's first page.
		quizVideo.onRightClick(null);
		EduContView20 images = (EduContView20) Phone.start(started());
		loaded(images);
		// Previous from there returns to object 1 page 4.
		images.onLeftClick(null);
		assertEquals(EduContView14.class.getName(), started().getComponent().getClassName());

		// The right menu: download manager, chapter list (the video pauses).
		EduContView13 page = (EduContView13) open(1, 3);
		LorralioMediaView video = prepared(page, R.id.vvEduMovie, 60000);
		// onShowWidjet opens the right menu.
		page.onShowWidjet(null);
		assertEquals(View.VISIBLE, page.findViewById(R.id.rightMenu).getVisibility());
		page.findViewById(R.id.btn_downloadMgr).performClick();
		Intent downloads = started();
		assertEquals(DownloadMgr.class.getName(), downloads.getComponent().getClassName());
		// The download manager gets the lesson's code.
		assertEquals("VP101", downloads.getStringExtra("code"));
		page.onList(null);
		assertEquals(ChapterListPopup.class.getName(), started().getComponent().getClassName());
		// Opening the chapter list pauses the video.
		assertFalse(video.isPlaying());
	}
}
