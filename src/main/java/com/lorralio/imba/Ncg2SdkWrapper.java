/*
 * Holds one NCG agent, taken from the SDK factory when the singleton is created, so getNcgAgent,
 * init and release all act on that same agent.
 */
package com.lorralio.imba;

import android.content.Context;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2SdkFactory;

/**
 * Starts and stops the app's NCG agent. A failure to start goes to the listener.
 */
public class Ncg2SdkWrapper {
	public interface Ncg2SdkWrapperListener {
		void onError(String message);
	}

	private static final Ncg2SdkWrapper sInstance = new Ncg2SdkWrapper();

	private final Ncg2Agent mNcgAgent = Ncg2SdkFactory.getNcgAgentInstance();

	public static Ncg2SdkWrapper getInstance() {
		return sInstance;
	}

	public Ncg2Agent getNcgAgent() {
		return mNcgAgent;
	}

	public void init(Context context, Ncg2SdkWrapperListener listener) {
		try {
			mNcgAgent.init(context);
		} catch (Ncg2Exception e) {
			// Only the exception message reaches the listener, which must be non-null whenever
			// init can fail.
			listener.onError(e.getMessage());
		}
	}

	public void release() {
		mNcgAgent.release();
	}
}
