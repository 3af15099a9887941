/*
 * One shared listener instance collects the NCG agent's exceptional events. setApiKey and
 * initialize may run in any order, because the key is read at write time and file logging starts
 * as soon as the file is set.
 */
package com.lorralio.imba;

import android.content.Context;
import android.util.Log;

import com.privofen.ncg2.Ncg2ExceptionalEventListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Logs the NCG agent's exceptional events and appends them, with the API key, to
 * files/ncg2_events.log once initialize has run.
 */
public class Ncg2ExceptionlEventListenerImpl implements Ncg2ExceptionalEventListener {
	private static final Ncg2ExceptionlEventListenerImpl sInstance = new Ncg2ExceptionlEventListenerImpl();

	private String mApiKey = "";
	private File mLogFile;

	public static Ncg2ExceptionlEventListenerImpl getInstance() {
		return sInstance;
	}

	public void setApiKey(String apiKey) {
		mApiKey = apiKey;
	}

	public void initialize(Context context) {
		mLogFile = new File(context.getFilesDir(), "ncg2_events.log");
	}

	@Override
	public void logException(Exception e) {
		Log.e("Ncg2Exceptional", e.toString(), e);
		// Before initialize, events reach logcat only.
		if (mLogFile == null)
			return;
		try {
			// The file is opened in append mode for each event and closed right after, so earlier
			// lines are kept.
			try (FileWriter w = new FileWriter(mLogFile, true)) {
				w.write(new Date() + " [" + mApiKey + "] " + e + "\n");
			}
		} catch (IOException ioe) {
			Log.e("Ncg2Exceptional", "log not written", ioe);
		}
	}
}
