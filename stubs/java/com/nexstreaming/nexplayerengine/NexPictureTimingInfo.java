// Stand-in for NexPlayer SDK (com.nexstreaming.nexplayerengine.NexPictureTimingInfo): only named in listener signatures.
package com.nexstreaming.nexplayerengine;

public class NexPictureTimingInfo {
}
