// Stand-in for the NCG2 DRM SDK (com.privofen.ncg2): hands out the one agent of the process.
package com.privofen.ncg2;

public class Ncg2SdkFactory {
	private static final Ncg2Agent sAgent = new Ncg2Agent();

	public static Ncg2Agent getNcgAgentInstance() {
		return sAgent;
	}
}
