// Stand-in for the NCG2 DRM SDK (com.privofen.ncg2): the agent.
// DRM rule: a content is NCG (DRM) when its file path or URL path ends in ".ncg" (any case, the URL
// query ignored); everything else is plain content and plays as it is.
// Licences: the licence server stand-in refuses every request, so no NCG content ever has a licence:
// acquireLicenseByPath always throws Ncg2Exception, and so does registering NCG content with the
// local web server. There is no key and no way around it.
package com.privofen.ncg2;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

public class Ncg2Agent {
	private final Ncg2LocalWebServer mWebServer = new Ncg2LocalWebServer(this);
	private Ncg2ExceptionalEventListener mExceptionalEventListener;

	Ncg2Agent() {
	}

	/** Starts the local web server; a second call does nothing. */
	public void init(Context context) throws Ncg2Exception {
		try {
			mWebServer.start();
		} catch (IOException e) {
			throw new Ncg2Exception("Local web server could not start: " + e.getMessage());
		}
	}

	public boolean isInitialized() {
		return mWebServer.isRunning();
	}

	public void release() {
		mWebServer.stop();
	}

	public boolean isEnabledLog() {
		return Log.isLoggable("Ncg2Agent", Log.DEBUG);
	}

	public Ncg2LocalWebServer getLocalWebServer() {
		return mWebServer;
	}

	public boolean isNcgContent(String path) {
		int q = path.indexOf('?');
		return (q < 0 ? path : path.substring(0, q)).toLowerCase().endsWith(".ncg");
	}

	/** Asks the licence server stand-in, which refuses every request. */
	public void acquireLicenseByPath(String path, String userId) throws Ncg2Exception {
		throw new Ncg2Exception("License server refused the request (user: " + userId + ", content: " + path + ")");
	}

	/** Temporary licences come only from the licence server, which grants none: nothing to remove. */
	public void removeAllTemporaryLicense() {
	}

	public void setExceptionalEventListener(Ncg2ExceptionalEventListener listener) {
		mExceptionalEventListener = listener;
	}

	void reportException(Exception e) {
		if (mExceptionalEventListener != null)
			mExceptionalEventListener.logException(e);
	}
}
