/*
 * Plays a video with the player library's native engine inside a bare activity and checks its
 * duration, position and cleanup. The file is first downloaded from the stub media host into the
 * activity's files dir, because the player is given a local path. The surface callback sets the
 * data source and starts preparing only once the surface exists, and the prepared listener then
 * starts playback. surface and play come from DrmPhoneTest; surface is called after init so the
 * callback is registered before the surface appears.
 */
package com.lorralio.imba;

import android.app.Activity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.playerlib.Ncg2Player;
import com.privofen.ncg2.playerlib.Ncg2PlayerLibFactory;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The player library on its own: README's example plays a local file with the native MediaPlayer engine. */
public class PlayerLibraryTest extends DrmPhoneTest {

	@Test
	public void nativeEnginePlaysALocalFile() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout area = new FrameLayout(activity);
		activity.setContentView(area);
		File file = new File(activity.getFilesDir(), "01_intro.mp4");
		try (InputStream in = new URL("http://media-host.example/vod/mobile/DRM201/01_intro.mp4").openStream();
				FileOutputStream out = new FileOutputStream(file)) {
			out.write(readAll(in));
		}

		// README, "Player library"
		final Ncg2Player player = Ncg2PlayerLibFactory.createPlayer(Ncg2PlayerLibFactory.PlayerEngine.NATIVE, activity, area, "student1", null);
		player.setOnPreparedListener(p -> { try { p.start(); } catch (Ncg2Exception e) { Log.e("demo", "start", e); } });
		player.init(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					player.setDataSource(file.getPath());
					player.prepareAsync();
				} catch (Exception e) {
					Log.e("demo", "open", e);
				}
			}
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
			public void surfaceDestroyed(SurfaceHolder holder) {}
		});

		surface(activity);
		assertTrue(com.lorralio.host.Phone.until(player::isPlaying, 10000));
		// The stub file lasts 60 s.
		assertEquals(60000, player.getDuration());
		play(5000);
		// Allows 500 ms of drift after play(5000).
		assertEquals(5000, player.getCurrentPosition(), 500);
		player.release();
		// release takes the player's view out of the area and resets the duration to 0.
		assertEquals(0, area.getChildCount());
		assertEquals(0, player.getDuration());
	}
}
