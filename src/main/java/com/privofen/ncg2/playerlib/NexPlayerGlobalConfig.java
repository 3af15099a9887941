package com.privofen.ncg2.playerlib;

class NexPlayerGlobalConfig {
	/** NexPlayer engine log level used while the NCG agent logs. */
	static int mLogLevel = 0;
}
