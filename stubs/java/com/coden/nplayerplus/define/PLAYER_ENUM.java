// Stand-in for CodeN nPlayer Plus (com.coden.nplayerplus.define.PLAYER_ENUM): the engine's mode constants.
package com.coden.nplayerplus.define;

public class PLAYER_ENUM {
	public enum E_DECODER_MODE { HARDWARE, SOFTWARE }

	public enum E_RENDERER_MODE { AUTO }

	public enum E_VIDEO_SCREEN_MODE { FULL }

	public enum E_NETWORK_STATE { }
}
