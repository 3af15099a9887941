/*
 * Robolectric tests of the DRM lesson player for lesson DRM201, driven the way a student would use
 * it. Each test opens a page through the inherited player(...) helper and then acts on the
 * activity. It does this through its click handlers, dispatched touch events or the seek bar's own
 * listener. It then asserts on the MediaPlayer, on views and on static LorralioActivity fields.
 * Playback time is moved forward with play(ms), and queued work is run with settle(). Tests that
 * open a second player call closeAll() first, because fields such as EduContView_count are static
 * and are shared by every player.
 */
package com.lorralio.imba;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorralio.host.Phone;
import com.lorralio.imba.moviefile_database.Moviefile_replayl_DBAdapter;
import com.lorralio.stub.StubServer;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The DRM lesson player (Ncg2MediaPlayerActivity) as the student uses it. */
public class PlayerTest extends DrmPhoneTest {

	/**
	 * Every page's media source is this prefix followed by the file name of that page, as the
	 * source assertions compare it.
	 */
	static final String VOD = "http://media-host.example/vod/mobile/DRM201/";

	/**
	 * The cast assumes the layout's seekBar id is a SeekBar; a different view type throws
	 * ClassCastException.
	 */
	static SeekBar seekBar(Activity player) {
		return (SeekBar) player.findViewById(R.id.seekBar);
	}

	/**
	 * This throws NullPointerException if the id is not in the activity's layout, and
	 * ClassCastException if the view is not a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The user drags the seek bar to this point (ms). */
	static void drag(SeekBar bar, int to) {
		// The listener is read from the private field that setOnSeekBarChangeListener fills in.
		// This way the drag reaches the player's own callbacks in the start, progress, stop order
		// that a real touch produces.
		SeekBar.OnSeekBarChangeListener l = ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
		l.onStartTrackingTouch(bar);
		// setProgress clamps to the bar's max. Between the two tracking calls it also fires
		// onProgressChanged with fromUser false.
		bar.setProgress(to);
		l.onStopTrackingTouch(bar);
	}

	@Test
	public void everyLayoutPlaysItsPage() throws Exception {
		// object, page, layout count, place in the lesson
		int[][] pages = {{1, 1, 10, 1}, {1, 2, 12, 2}, {1, 3, 13, 3}, {2, 1, 21, 5}, {2, 2, 31, 6}, {2, 3, 41, 7}};
		// The file names are in the same order as the rows of pages, so files[i] belongs to
		// pages[i].
		String[] files = {"01_intro.mp4", "01_lecture.mp4", "01_case.mp4", "02_board.mp4", "02_talk.mp4", "02_quiz.mp4"};
		for (int i = 0; i < pages.length; i++) {
			Activity player = player("1", pages[i][0], pages[i][1]);
			int count = pages[i][2];
			assertEquals(count, LorralioActivity.EduContView_count);
			assertEquals(VOD + files[i], source(media(player)));
			// Of the six layouts here, only layout 12 has the slide popup image view.
			assertEquals(count == 12, player.findViewById(R.id.popImgView) != null);
			// The speed spinner exists for layouts 10, 12 and 13 and is absent for 21, 31 and 41.
			// The test uses "below 20" to express this.
			assertEquals(count < 20, player.findViewById(R.id.btn_speed) != null);
			// Both numbers are joined into one string so a single comparison covers them. For
			// example, row {2, 1, 21, 5} must show "5/7".
			assertEquals(pages[i][3] + "/7", text(player, R.id.tvPageNow_new) + "/" + text(player, R.id.tvPageTotal_new));
			// Only the second row (01_lecture.mp4) runs 01:30. Every other clip runs 01:00.
			assertEquals(i == 1 ? "01:30" : "01:00", text(player, R.id.tvIndicatorTimeTotal));
			// The player is closed before the next row opens, so the static layout count is set
			// again by the new page.
			closeAll();
		}
	}

	@Test
	public void playPauseSeekAndCompletion() throws Exception {
		// Object 1, page 1 is layout 10 with a clip of 01:00. The tail of this test depends on
		// that 60 s length.
		Activity player = player("1", 1, 1);
		MediaPlayer mp = media(player);
		((Ncg2MediaPlayerActivity) player).onPlayClick(null);
		// The first click pauses, so the page opened already playing.
		assertFalse(mp.isPlaying());
		((Ncg2MediaPlayerActivity) player).onPlayClick(null);
		assertTrue(mp.isPlaying());
		// A drag to 40000 ms followed by 1000 ms of play must leave the position at exactly 41000.
		// This shows the drag seeked while playing.
		drag(seekBar(player), 40000);
		play(1000);
		assertEquals(41000, mp.getCurrentPosition());
		// 20 s past 41 s goes beyond the 60 s clip, so playback completes. Completion must show
		// the next button and fill the bar to its max.
		play(20000);
		assertFalse(mp.isPlaying());
		assertEquals(View.VISIBLE, player.findViewById(R.id.btnRight).getVisibility());
		assertEquals(seekBar(player).getMax(), seekBar(player).getProgress());
		// replay from the start on a new surface
		((Ncg2MediaPlayerActivity) player).onPlayClick(null);
		// After completion the play click restarts the clip. Playback is only checked once a new
		// surface has been given to the player.
		surface(player);
		assertTrue(Phone.until(() -> media(player).isPlaying(), 10000));
		// A position under one second shows the replay started from 0 rather than from the
		// completed end.
		assertTrue(media(player).getCurrentPosition() < 1000);
	}

	@Test
	public void seekHoldKeepsBarAndNextLockedUntilTheEnd() throws Exception {
		// The stub lesson data is changed before the player opens, so the player reads seekbarHold
		// "Y" when it loads the page.
		StubServer.data("lesson-DRM201-1").getJSONObject("channel").put("seekbarHold", "Y");
		Activity player = player("1", 1, 1);
		assertFalse(seekBar(player).isEnabled());
		((Ncg2MediaPlayerActivity) player).onRightClick(null);
		// While the hold is on, the next arrow only shows this message dialog and leaves the page
		// open.
		dialog("학습시간제어가 있는 과정입니다.\n해당 페이지 모두 학습 후 다음(NEXT)버튼을 눌러주세요.");
		assertFalse(player.isFinishing());
		// 61 s covers the whole 60 s clip. After that the hold is lifted, the bar is enabled and
		// the next arrow leaves the page.
		play(61000);
		assertTrue(seekBar(player).isEnabled());
		((Ncg2MediaPlayerActivity) player).onRightClick(null);
		assertTrue(player.isFinishing());
	}

	/** A drag while paused issues no seek; once playing again the bar and time follow the video. */
	@Test
	public void pausedDragLeavesBarFollowingVideo() throws Exception {
		// Object 2, page 1 is layout 12, whose clip runs 01:30. That is long enough for the 50 s
		// drag target.
		Activity player = player("1", 2, 1);
		play(10000);
		((Ncg2MediaPlayerActivity) player).onPlayClick(null);
		// This is the paused position to compare against once play resumes.
		int at = media(player).getCurrentPosition();
		drag(seekBar(player), 50000);
		((Ncg2MediaPlayerActivity) player).onPlayClick(null);
		play(2000);
		// The position moved only by the 2000 ms of play since the pause. A seek to 50000 would
		// have broken this, so the paused drag issued none.
		assertEquals(at + 2000, media(player).getCurrentPosition());
		// Within 5 s the bar must come back to within 100 ms of the real position. The clock must
		// read 00:12, which is the 10 s before the pause plus 2 s after it.
		assertTrue(Phone.until(() -> Math.abs(seekBar(player).getProgress() - media(player).getCurrentPosition()) < 100
				&& text(player, R.id.currentTime).equals("00:12"), 5000));
	}

	/** Choosing a speed keeps a paused video paused. */
	@Test
	public void speedChoiceKeepsPlayState() throws Exception {
		Activity player = player("1", 1, 1);
		Spinner speed = (Spinner) player.findViewById(R.id.btn_speed);
		// Before anything is chosen, the spinner shows "1.0 x".
		assertEquals("1.0 x", speed.getSelectedItem());
		// Item 1 gives speed 1.5 and item 0 gives 2.0, as the two assertions check. play(100) lets
		// the selection callback run before the speed is read.
		speed.setSelection(1);
		play(100);
		assertEquals(1.5f, media(player).getPlaybackParams().getSpeed(), 0.001f);
		assertTrue(media(player).isPlaying());
		((Ncg2MediaPlayerActivity) player).onPlayClick(null);
		speed.setSelection(0);
		play(100);
		assertEquals(2.0f, media(player).getPlaybackParams().getSpeed(), 0.001f);
		// The speed was changed while paused and the player must still be paused, so a speed
		// change does not restart playback.
		assertFalse(media(player).isPlaying());
	}

	/** The user slides a finger up the screen at x once the controls have hidden. */
	static void slideUp(Activity player, float x, int steps) {
		// All events share this down time. Each move is 10 ms and 10 px after the previous one.
		long t = android.os.SystemClock.uptimeMillis();
		// The finger goes down at height 400 in the player's coordinates.
		player.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 400, 0));
		// The loop sends steps + 1 moves. The first is at y 360 and each next one is 10 px higher,
		// so steps = 2 gives 360, 350 and 340, a 60 px slide.
		for (int i = 1; i <= steps + 1; i++)
			player.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, 400 - 30 - i * 10, 0));
		// The up event has the same time and point as the last move: t + (steps + 1) * 10, and y
		// 350 for one step or 340 for two.
		player.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + steps * 10 + 20, android.view.MotionEvent.ACTION_UP, x, 400 - 30 - (steps + 1) * 10, 0));
	}

	/** ProperyUtil: drags set volume (from the phone's music volume) and brightness; no crash without the overlay. */
	@Test
	public void dragsSetVolumeAndBrightness() throws Exception {
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
		// The music stream was set to 6 before the player opened. The volume the drag starts from
		// is taken from that stream.
		Activity player = player("1", 1, 1);
		// After 6 s of play the controls are hidden, as the next line checks, so the slides below
		// act as gestures rather than taps on controls.
		play(6000);
		assertEquals(View.GONE, player.findViewById(R.id.bottom).getVisibility());
		int w = player.findViewById(R.id.frm_player_area).getWidth();
		// A slide on the right quarter of the player area (x at 3/4 of its width) changes volume.
		// One step must leave the left volume at 0.42 and the centre label at "42".
		slideUp(player, w * 3 / 4f, 1);
		assertEquals(0.42f, shadowOf(media(player)).getLeftVolume(), 0.001f);
		assertEquals("42", text(player, R.id.tv_center));
		float before = player.getWindow().getAttributes().screenBrightness;
		// A two-step slide on the left quarter changes brightness. It must raise the window's
		// screenBrightness by 0.03 from its value just before.
		slideUp(player, w / 4f, 2);
		assertEquals(before + 0.03f, player.getWindow().getAttributes().screenBrightness, 0.001f);
		closeAll();
		Activity other = player("1", 2, 1);
		play(6000);
		// A slide at x 10 on another player must leave the video playing. The javadoc describes
		// this page as having no overlay.
		slideUp(other, 10, 2);
		assertTrue(media(other).isPlaying());
	}

	@Test
	public void controlsShowOnTapAndHideWhilePlaying() throws Exception {
		Activity player = player("1", 1, 1);
		// The controls are shown when the page opens.
		assertEquals(View.VISIBLE, player.findViewById(R.id.top).getVisibility());
		// After 5.5 s of play the controls are hidden.
		play(5500);
		assertEquals(View.GONE, player.findViewById(R.id.top).getVisibility());
		long t = android.os.SystemClock.uptimeMillis();
		// A tap is a down and an up at the same point 50 ms apart. After 400 ms both the top and
		// the bottom bars must be visible again.
		player.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 200, 0));
		player.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 100, 200, 0));
		play(400);
		assertEquals(View.VISIBLE, player.findViewById(R.id.top).getVisibility());
		assertEquals(View.VISIBLE, player.findViewById(R.id.bottom).getVisibility());
		// The bars hide again after another 5.5 s of play.
		play(5500);
		assertEquals(View.GONE, player.findViewById(R.id.bottom).getVisibility());
	}

	@Test
	public void positionSavedAndResumed() throws Exception {
		Activity player = player("1", 1, 1);
		// The saved position is read after 20 s of play, just before back is pressed.
		play(20000);
		int at = media(player).getCurrentPosition();
		player.onBackPressed();
		settle();
		Moviefile_replayl_DBAdapter db = new Moviefile_replayl_DBAdapter(app).open();
		// Exactly one saved row exists for the key made of "DRM201:" followed by the clip URL.
		assertEquals(1, db.countEntry_for_movie_replay_url("DRM201:" + VOD + "01_intro.mp4"));
		// The adapter is closed before the next player opens.
		db.close();
		closeAll();
		Activity again = player("1", 1, 1);
		// A reopened page must start within 500 ms of the position it was left at.
		assertEquals(at, media(again).getCurrentPosition(), 500);
	}

	/** After Home (or the screen going off) while playing, the video plays on where it was. */
	@Test
	public void playsOnAfterBackground() throws Exception {
		Activity player = player("1", 1, 1);
		play(10000);
		background();
		// While in the background the video is paused. Its position then is the reference for the
		// check after returning.
		assertFalse(media(player).isPlaying());
		int at = media(player).getCurrentPosition();
		foreground();
		play(1000);
		assertTrue(media(player).isPlaying());
		// Resuming must continue from exactly the paused position plus the 1000 ms played.
		assertEquals(at + 1000, media(player).getCurrentPosition());
		// The static crash flag must stay false through the background round trip.
		assertFalse(LorralioActivity.b_inkaCrash);
	}

	/** A video the student paused stays paused after Home and back. */
	@Test
	public void pausedVideoStaysPausedAfterBackground() throws Exception {
		Activity player = player("1", 1, 1);
		play(10000);
		((Ncg2MediaPlayerActivity) player).onPlayClick(null);
		background();
		foreground();
		play(1000);
		// Because the student paused the video before going to the background, returning does not
		// start it again.
		assertFalse(media(player).isPlaying());
	}

	@Test
	public void nextAndPreviousPagesThroughStandby() throws Exception {
		Activity player = player("1", 1, 1);
		((Ncg2MediaPlayerActivity) player).onRightClick(null);
		// The next arrow closes this player. The pages after it come from later started
		// activities.
		assertTrue(player.isFinishing());
		settle();
		// The first activity after the next arrow is the EduContView00 page between the two
		// players.
		assertTrue(next() instanceof EduContView00);
		Activity page = next();
		assertEquals(2, page.getIntent().getIntExtra("pageNo", 0));
		Activity second = next();
		// The second player may take a while to start, so this waits up to 10 s before checking
		// its source.
		assertTrue(Phone.until(() -> media(second).isPlaying(), 10000));
		assertEquals(VOD + "01_lecture.mp4", source(media(second)));
		((Ncg2MediaPlayerActivity) second).onLeftClick(null);
		settle();
		// The first next() after the left arrow is not checked. The one after it must be page 1.
		next();
		assertEquals(1, next().getIntent().getIntExtra("pageNo", 0));
	}

	@Test
	public void homeEndsStudyAfterConfirm() throws Exception {
		Activity player = player("1", 1, 1);
		((Ncg2MediaPlayerActivity) player).onHomeInka(null);
		// The home action asks for confirmation, and only its OK finishes the player.
		ok(dialog("학습을 종료하시겠습니까?"));
		assertTrue(player.isFinishing());
		// After settle() the top activity must be an EduContView.
		assertTrue(settle() instanceof EduContView);
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewMainActivity.class.getName(), home.getComponent().getClassName());
		// assertEquals on getFlags means the intent carries exactly these two flags and no others.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
	}

	@Test
	public void menuScreensPauseTheVideo() throws Exception {
		Activity player = player("1", 1, 1);
		Ncg2MediaPlayerActivity p = (Ncg2MediaPlayerActivity) player;
		// The four ways to open a menu screen are in the same order as the classes in screens.
		Runnable[] opens = {() -> player.findViewById(R.id.btn_guide).performClick(),
				() -> player.findViewById(R.id.btn_downloadMgr).performClick(), () -> p.onQuestion(null), () -> p.onList(null)};
		Class<?>[] screens = {GuideCont.class, DownloadMgr.class, QuestionPopup.class, ChapterListPopup.class};
		for (int i = 0; i < opens.length; i++) {
			opens[i].run();
			// Opening any of these screens must pause the video.
			assertFalse(media(player).isPlaying());
			Activity screen = next();
			assertEquals(screens[i], screen.getClass());
			// The last screen, the chapter list, is left open for the chapter choice below.
			if (i == opens.length - 1) break;
			screen.finish();
			settle();
			// Closing each of the first three screens must resume playback.
			assertTrue(media(player).isPlaying());
		}
		// the student picks another chapter: its first page opens, and this player closes when it comes back
		View start = new View(app);
		// Tag "2" chooses object 2, as the nObjectNo check below shows.
		start.setTag("2");
		((ChapterListPopup) top()).btnStartClick(start);
		assertEquals(1, next().getIntent().getIntExtra("pageNo", 0));
		assertEquals(2, LorralioActivity.nObjectNo);
		task.remove(task.peek());
		shadowOf(app).getNextStartedActivity(); // the page's new player stays out of the task
		top().finish();
		settle();
		// When the new page's activity is taken off and the chapter list finishes, this player
		// closes and no longer holds a MediaPlayer.
		assertTrue(player.isFinishing());
		assertEquals(null, media(player));
	}

	/** Layout 12: the slides follow the video, and a slide chosen with the arrows moves the video. */
	@Test
	public void slidesFollowTheVideo() throws Exception {
		// Object 1, page 2 is layout 12, the one with the slide popup.
		Ncg2MediaPlayerActivity player = (Ncg2MediaPlayerActivity) player("1", 1, 2);
		player.btnShowPopupClick(null);
		// The popup loads its slides without blocking, so the total of 3 is awaited for up to 10
		// s.
		assertTrue(Phone.until(() -> text(player, R.id.totalTime_popup).equals("3"), 10000));
		assertEquals("1", text(player, R.id.currentTime_popup));
		// After 35 s of play the popup must have moved from slide 1 to slide 2 on its own.
		play(35000);
		assertTrue(Phone.until(() -> text(player, R.id.currentTime_popup).equals("2"), 5000));
		// With the popup open, the right arrow moves to slide 3 and stays on this page, as the
		// last assertion shows.
		player.onRightClick(null);
		assertEquals("3", text(player, R.id.currentTime_popup));
		// play(0) runs the pending seek. The video must then be within 500 ms of 60000.
		play(0);
		assertEquals(60000, media(player).getCurrentPosition(), 500);
		assertFalse(player.isFinishing());
	}

	/** Without a sync list the slide chosen with the arrows is still shown when the popup opens again. */
	@Test
	public void slideStaysWhenPopupReopens() throws Exception {
		// Object 1, page 4 has slides but no sync list, so slides only change with the arrows.
		Ncg2MediaPlayerActivity player = (Ncg2MediaPlayerActivity) player("1", 1, 4);
		player.btnShowPopupClick(null);
		assertTrue(Phone.until(() -> text(player, R.id.totalTime_popup).equals("3"), 10000));
		player.onRightClick(null);
		assertEquals("2", text(player, R.id.currentTime_popup));
		player.btnCloseClick(null);
		player.btnShowPopupClick(null);
		// The latest dialog is the loading dialog shown while the popup opens again. It is awaited
		// until it is hidden.
		android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(Phone.until(() -> !loading.isShowing(), 5000));
		assertEquals("2", text(player, R.id.currentTime_popup));
		// The flipper's image index is zero-based, so slide "2" is index 1.
		assertEquals(1, ((MyViewFlipper) player.findViewById(R.id.flipper)).mImageIndex);
	}

	@Test
	public void htmlPageOpensItsMaterial() throws Exception {
		// Object 1, page 3 is layout 13. Its popup button starts an activity instead of showing
		// slides.
		Activity player = player("1", 1, 3);
		((Ncg2MediaPlayerActivity) player).btnShowPopupClick(null);
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(EduPopView3.class.getName(), i.getComponent().getClassName());
		// The material's URL is passed to EduPopView3 in the "url" extra.
		assertEquals("http://m.academy.example/DRM201/docs/1/01_case.html", i.getStringExtra("url"));
	}
}
