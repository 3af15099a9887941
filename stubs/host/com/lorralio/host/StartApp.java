/*
 * The program's start on its host: starts the stand-in server, launches the launcher activity on Robolectric as a
 * phone would (its user allows the permissions the app asks for and confirms its notices), follows the screens the app opens until the first one settles, and writes what the screen shows to
 * target/screen.png. Run it with the README's start command.
 */
package com.lorralio.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lorralio.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.start();
		Phone.allowPermissions();
		Activity screen = Phone.launch();
		for (int i = 0; i < 10; i++) {
			final Activity current = screen;
			Phone.until(() -> Phone.confirmDialog() && current.isFinishing(), 5000);
			Activity next = Phone.next();
			if (next == null) break;
			screen = next;
		}
		for (int i = 0; i < 50; i++) {
			Phone.until(() -> true, 0);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		View decor = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + screen.getClass().getName() + " -> target/screen.png");
	}
}
