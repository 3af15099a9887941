/*
 * Stand-in for the phone that hosts the app under Robolectric: it starts the launcher activity as the home screen
 * would, starts each activity the app asks for, and runs the main looper while the app's background work answers.
 * It also does what a device has done before any app code runs (the WebView cookie sync manager exists, FileProvider
 * knows this phone's storage folder).
 */
package com.lorralio.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.webkit.CookieSyncManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Phone {

	public static void boot() throws Exception {
		CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
		// Each Robolectric test is a new phone with another storage folder; FileProvider keeps the last one's roots.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	/** Starts the activity that the manifest names as MAIN/LAUNCHER, as the home screen does. */
	public static Activity launch() throws Exception {
		boot();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		return start(intent);
	}

	/** Starts the activity the intent names, through create, start and resume. */
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the next activity the app asked for, or returns null when it asked for none (or for another app). */
	public static Activity next() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null
				|| !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))
			return null;
		return start(intent);
	}

	/** The user allows every permission the manifest asks for. */
	public static void allowPermissions() throws Exception {
		String name = RuntimeEnvironment.getApplication().getPackageName();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(name, PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	/** The user presses the positive button of the dialog on screen, if one shows; always true. */
	public static boolean confirmDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return true;
	}

	/** Runs the main looper until the condition holds or the time is up; tells whether it held. */
	public static boolean until(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}
}
