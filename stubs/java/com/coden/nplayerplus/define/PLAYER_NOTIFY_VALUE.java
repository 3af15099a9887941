// Stand-in for CodeN nPlayer Plus (com.coden.nplayerplus.define.PLAYER_NOTIFY_VALUE): the engine's
// notification constants.
package com.coden.nplayerplus.define;

public class PLAYER_NOTIFY_VALUE {
	public enum E_PLAY_NOTIFY {
		PLAY_NOTIFY_LOADING_COMPLETE, PLAY_NOTIFY_PLAY, PLAY_NOTIFY_PAUSE, PLAY_NOTIFY_SEEK_COMPLETE, PLAY_NOTIFY_PLAY_COMPLETE
	}

	public enum E_ERROR_NOTIFY {
		ERROR_NOTIFY_OTHER, ERROR_NOTIFY_PLAYING, ERROR_NOTIFY_UNKNOWN, ERROR_NOTIFY_UNSUPPORTED
	}
}
