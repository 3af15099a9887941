// Stand-in for VisualOn OSMP+ (com.visualon.OSMPPlayer.VOOSMPOpenParam): source open parameters.
package com.visualon.OSMPPlayer;

public class VOOSMPOpenParam {
	public void setDecoderType(int decoderType) {
	}
}
