/*
 * Hands out the NCG agent and builds a player for the chosen engine, mapping each engine to its
 * own player class.
 */
package com.privofen.ncg2.playerlib;

import android.app.Activity;
import android.widget.FrameLayout;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2SdkFactory;

public class Ncg2PlayerLibFactory {
	public enum PlayerEngine {
		NATIVE, EXO, NEX, VISUALON, CODEN
	}

	/**
	 * Delegates to the SDK factory.
	 */
	public static Ncg2Agent getNcgAgentInstance() {
		return Ncg2SdkFactory.getNcgAgentInstance();
	}

	/** apiKey is used by the CodeN engine only. */
	public static Ncg2Player createPlayer(PlayerEngine engine, Activity activity, FrameLayout playerArea, String userID, String apiKey) {
		switch (engine) {
		case EXO:
			return new Ncg2PlayerExo(activity, playerArea, userID);
		case NEX:
			return new Ncg2PlayerNex(activity, playerArea, userID);
		case VISUALON:
			return new Ncg2PlayerVisualOn(activity, playerArea, userID);
		case CODEN:
			return new Ncg2PlayerCodeN(activity, playerArea, userID, apiKey);
		default:
			// NATIVE, and any engine without its own case, gets the native player.
			return new Ncg2PlayerNative(activity, playerArea, userID);
		}
	}
}
