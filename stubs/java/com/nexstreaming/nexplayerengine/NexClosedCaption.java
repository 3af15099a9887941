// Stand-in for NexPlayer SDK (com.nexstreaming.nexplayerengine.NexClosedCaption): only named in listener signatures.
package com.nexstreaming.nexplayerengine;

public class NexClosedCaption {
}
