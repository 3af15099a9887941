/*
 * Displays a stack trace string, received as the STACKTRACE intent extra, as scrollable plain
 * text.
 */
package com.lorralio.imba;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the stack trace that UncaughtExceptionHandler passes in STACKTRACE.
 */
public class ErrorView extends Activity {
	public static final String STACKTRACE = "stacktrace";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra(STACKTRACE));
		// The scroll view lets a trace longer than the screen be read in full.
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
