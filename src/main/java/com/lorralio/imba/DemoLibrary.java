/*
 * Hands out the NCG agent instance that the SDK factory provides.
 */
package com.lorralio.imba;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2SdkFactory;

public class DemoLibrary {
	public static Ncg2Agent getNcgAgent() {
		return Ncg2SdkFactory.getNcgAgentInstance();
	}
}
