// Stand-in for CodeN nPlayer Plus (com.coden.nplayerplus.outinterface.OnPreparedListener).
package com.coden.nplayerplus.outinterface;

import com.coden.nplayerplus.process.NMediaPlayer;

public interface OnPreparedListener {
	void onPrepared(NMediaPlayer mp);
}
