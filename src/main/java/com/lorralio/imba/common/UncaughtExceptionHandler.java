/*
 * Handles a crash by printing the throwable's stack trace to standard error, passing the same text
 * to the ErrorView activity as an intent extra, and then killing the current process.
 */
package com.lorralio.imba.common;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorralio.imba.ErrorView;

import java.io.PrintWriter;
import java.io.StringWriter;

public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Context myContext;

	public UncaughtExceptionHandler(Context context) {
		myContext = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		// The trace is turned into a string once, so the same text can be printed and attached to
		// the intent.
		StringWriter stackTrace = new StringWriter();
		exception.printStackTrace(new PrintWriter(stackTrace));
		System.err.println(stackTrace);

		Log.e("Catch ", "Catch Code ");
		Intent intent = new Intent(myContext, ErrorView.class);
		intent.putExtra(ErrorView.STACKTRACE, stackTrace.toString());
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		myContext.startActivity(intent);

		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
