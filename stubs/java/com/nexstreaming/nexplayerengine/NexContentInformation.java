// Stand-in for NexPlayer SDK (com.nexstreaming.nexplayerengine.NexContentInformation): facts about the
// opened content; all 0 here, as the stand-in engine opens nothing.
package com.nexstreaming.nexplayerengine;

public class NexContentInformation {
	public int mMediaType;
	public int mVideoWidth;
	public int mVideoHeight;
	public int mVideoCodec;
	public int mVideoCodecClass;
}
