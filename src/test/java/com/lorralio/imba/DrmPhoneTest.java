package com.lorralio.imba;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorralio.host.Phone;
import com.lorralio.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Iterator;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone for the DRM lessons (subject DRM201 in stubs/server/data): a signed-in student, a task of activities the
 * phone starts, pauses, resumes and destroys as the app asks, and a media player that plays what it can fetch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DrmPhoneTest.PhoneMediaPlayer.class)
public abstract class DrmPhoneTest {

	/** The phone's media player: Robolectric's, with playback speed, failing on calls in a wrong state as a device does. */
	@Implements(MediaPlayer.class)
	public static class PhoneMediaPlayer extends ShadowMediaPlayer {
		PlaybackParams params = new PlaybackParams().setSpeed(1f);

		public PhoneMediaPlayer() {
			setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
		}

		/** Asking whether it plays is never an error (a device's player answers false in its error state). */
		@Implementation
		protected boolean isPlaying() {
			return getState() == State.STARTED;
		}

		/** Without a source there is no duration (0, as a device answers). */
		@Implementation
		protected int getDuration() {
			return getMediaInfo() == null ? 0 : super.getDuration();
		}

		@Implementation
		protected PlaybackParams getPlaybackParams() {
			return params;
		}

		/** On a prepared player a speed above 0 also starts playback (MediaPlayer.setPlaybackParams). */
		@Implementation
		protected void setPlaybackParams(PlaybackParams p) {
			params = p;
			if (isPrepared() && p.getSpeed() > 0 && !isPlaying()) start();
		}
	}

	/** A media file's duration from its movie header (mvhd), or null when it can't be read: then the player fails. */
	static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
		String s = ReflectionHelpers.getField(source, "dataSource");
		try (InputStream in = s.startsWith("http") ? new URL(s).openStream() : new FileInputStream(s)) {
			ByteBuffer b = ByteBuffer.wrap(readAll(in));
			for (int i = 4; i + 24 <= b.limit(); i++)
				if (b.getInt(i) == 0x6d766864)
					return new ShadowMediaPlayer.MediaInfo((int) (b.getInt(i + 20) * 1000L / b.getInt(i + 16)), 0);
		} catch (Exception e) {
			// not there
		}
		return null;
	}

	static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
		return out.toByteArray();
	}

	Application app;
	final ArrayDeque<ActivityController<? extends Activity>> task = new ArrayDeque<ActivityController<? extends Activity>>();

	@Before
	public void setUpPhone() throws Exception {
		StubServer.start();
		Phone.boot();
		app = RuntimeEnvironment.getApplication();
		Phone.allowPermissions();
		app.getSharedPreferences("account", 0).edit().putBoolean("_isLoggedIn", true).putString("id", "student1")
				.putBoolean("checkGuide", true).commit();
		ShadowMediaPlayer.setMediaInfoProvider(DrmPhoneTest::mediaInfo);
		for (String name : new String[] {"lesson-DRM201-1", "lesson-DRM201-2"}) {
			// the lesson as its data file has it (a test before may have changed it)
			JSONObject data = StubServer.data(name), file = new JSONObject(new String(Files.readAllBytes(
					new File("stubs/server/data/" + name + ".json").toPath()), StandardCharsets.UTF_8));
			for (Iterator<String> k = file.keys(); k.hasNext(); ) {
				String key = k.next();
				data.put(key, file.get(key));
			}
		}
		// a fresh process
		LorralioActivity.nChecked_App = 0;
		LorralioActivity.mbToolbarShow = true;
		LorralioActivity.m_bPageLoding = LorralioActivity.bMainStudy = LorralioActivity.bPreview_Play = false;
		LorralioActivity.b_onLeftClick = LorralioActivity.b_onRightClick = LorralioActivity.bOnHome_click = false;
		LorralioActivity.b_onHomeInka = LorralioActivity.b_inkaCrash = LorralioActivity.b_chapterListPopup = false;
		LorralioActivity.b_Last_Study = LorralioActivity.b_Frist_Study = LorralioActivity.b_download = false;
		LorralioActivity.mLorralioFolder = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/Lorralio";
		System.clearProperty("player_volume");
		// a device's spinner reports its selection after layout, not at once
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		LorralioApplication.cSubjCode = "";
		LorralioApplication.cSubjObjCode = 0;
		Main.bCheck_Lorralio = false;
		((LorralioApplication) app).executeHttpClient("/imba/servlet/controller.mobile.member.LoginServlet?p_process=loginproc&loginId=student1&pwd=mba2027");
	}

	@After
	public void tearDownPhone() {
		closeAll();
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/**
	 * The student opens page (obj, page) of lesson DRM201-lesson from the home screen (its page's goLesson, the guide
	 * already seen): the app reads the lesson info and its manifest and opens the page; returns the screen it opens.
	 */
	Activity open(String lesson, String movieType, int obj, int page) throws Exception {
		WebView web = (WebView) start(new Intent(app, IMbaNewMain.class)).findViewById(R.id.webView1);
		Object bridge = shadowOf(web).getJavascriptInterface("callStudyHome");
		Class<?>[] types = new Class<?>[11];
		Arrays.fill(types, String.class);
		Method goLesson = bridge.getClass().getMethod("goLesson", types);
		goLesson.setAccessible(true);
		Thread js = new Thread(() -> {
			try {
				goLesson.invoke(bridge, "DRM201", "2027", "1", lesson, movieType, "", "ING", "2", "", "0" + obj, "0" + page);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, "JavaBridge");
		js.start();
		js.join();
		return next();
	}

	/** The player of page (obj, page) of lesson DRM201-lesson, streamed, once it plays. */
	Activity player(String lesson, int obj, int page) throws Exception {
		open(lesson, "streaming", obj, page);
		Activity player = next();
		assertTrue("plays", Phone.until(() -> media(player) != null && media(player).isPlaying(), 10000));
		return player;
	}

	Activity top() {
		return task.peek().get();
	}

	/** The phone starts the activity: the one on top pauses and stops; a player's surface appears. */
	Activity start(Intent intent) throws Exception {
		if (!task.isEmpty() && !top().isFinishing()) task.peek().pause().stop();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		task.push(Robolectric.buildActivity(type, intent).setup());
		if (top() instanceof Ncg2MediaPlayerActivity) surface(top());
		return top();
	}

	/** The next activity the app asks for, started; fails when it asks for none within 10 s. */
	Activity next() throws Exception {
		Intent[] next = new Intent[1];
		assertTrue("an activity is asked for", Phone.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
		return start(next[0]);
	}

	/** Finished activities on top go away and the one below comes back, unless the app asked for a new screen over it. */
	Activity settle() {
		while (task.size() > 1 && top().isFinishing()) {
			task.pop().pause().stop().destroy();
			if (!top().isFinishing() && shadowOf(app).peekNextStartedActivity() == null) task.peek().restart().start().resume();
		}
		return top();
	}

	/** The user leaves every screen of the app (the phone destroys them). */
	void closeAll() {
		if (app == null) return;
		if (!task.isEmpty() && !top().isFinishing()) task.peek().pause().stop();
		while (!task.isEmpty()) task.pop().destroy();
		while (shadowOf(app).getNextStartedActivity() != null) continue;
	}

	/** Home key or screen off: the top screen pauses, its surface goes, it stops. */
	void background() {
		task.peek().pause();
		SurfaceView view = find((ViewGroup) top().getWindow().getDecorView(), SurfaceView.class);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceDestroyed(holder);
		task.peek().stop();
	}

	/** Back to the app: the top screen starts, resumes and shows its surface again. */
	void foreground() {
		task.peek().restart().start().resume();
		surface(top());
	}

	/** The window of a player shows its surface (of the view's size): the surface's callbacks run. */
	static void surface(Activity player) {
		SurfaceView view = find((ViewGroup) player.getWindow().getDecorView(), SurfaceView.class);
		ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(view).getFakeSurfaceHolder();
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
				(o, m, a) -> m.getName().equals("getSurfaceFrame") ? new Rect(0, 0, view.getWidth(), view.getHeight()) : m.invoke(fake, a));
		for (SurfaceHolder.Callback c : fake.getCallbacks()) c.surfaceCreated(holder);
	}

	static <T extends View> T find(ViewGroup group, Class<T> type) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (type.isInstance(v)) return type.cast(v);
			if (v instanceof ViewGroup && find((ViewGroup) v, type) != null) return find((ViewGroup) v, type);
		}
		return null;
	}

	/** What a media player plays. */
	static String source(MediaPlayer mp) {
		return ReflectionHelpers.getField(shadowOf(mp).getDataSource(), "dataSource");
	}

	/** The user presses OK on the dialog. */
	static void ok(AlertDialog d) {
		d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		play(0);
	}

	/** The player's media player. */
	static MediaPlayer media(Activity player) {
		return ReflectionHelpers.getField(player, "mMediaPlayer");
	}

	/** Time passes on the phone while the app runs. */
	static void play(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The dialog on screen whose message starts with this. */
	static AlertDialog dialog(String message) {
		AlertDialog[] d = new AlertDialog[1];
		assertTrue("dialog: " + message, Phone.until(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && d[0].isShowing()
				&& String.valueOf(shadowOf(d[0]).getMessage()).startsWith(message), 10000));
		assertNotNull(d[0]);
		return d[0];
	}
}
