// Stand-in for NexPlayer SDK (com.nexstreaming.nexplayerengine.NexID3TagInformation): only named in listener signatures.
package com.nexstreaming.nexplayerengine;

public class NexID3TagInformation {
}
