// Stand-in for CodeN nPlayer Plus (com.coden.nplayerplus.outinterface.PlayerListener): engine events.
package com.coden.nplayerplus.outinterface;

import com.coden.nplayerplus.define.PLAYER_ENUM;
import com.coden.nplayerplus.define.PLAYER_NOTIFY_VALUE;

public interface PlayerListener {
	void onPlayTimeNotify(float playTime, float totalTime);

	void onPlayStatusNotify(PLAYER_NOTIFY_VALUE.E_PLAY_NOTIFY notifyID);

	void onPlayErrorNotify(PLAYER_NOTIFY_VALUE.E_ERROR_NOTIFY errorType, String msg);

	void onNetWorkStateNotify(PLAYER_ENUM.E_NETWORK_STATE state);
}
