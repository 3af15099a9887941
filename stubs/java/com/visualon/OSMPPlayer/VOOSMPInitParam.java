// Stand-in for VisualOn OSMP+ (com.visualon.OSMPPlayer.VOOSMPInitParam): engine start parameters.
package com.visualon.OSMPPlayer;

import android.content.Context;

public class VOOSMPInitParam {
	public void setContext(Context context) {
	}

	public void setLibraryPath(String path) {
	}
}
