/*
 * Holds NexPlayer engine settings that loadPreferenceData copies from the default shared
 * preferences. Until that call the fields keep Java defaults (false, 0, null). Each call reads
 * every key again, so changes made to the preferences in between take effect.
 */
package com.privofen.ncg2.playerlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** NexPlayer engine settings, read from the default shared preferences (key = field name without "m"). */
class NexPreferenceData {
	boolean mPreloadHWOnly, mIgnoreTextmode, mEnableWebVTT, mWebVTTWaitOpen, mHLSRunModeStable, mUseEyePleaser, mIsTrackdownEnabled, mDumpEnable;
	int mCodecMode, mColorSpace, mBandWidth, mVideoDisplayWait, mVideoDisplaySkip, mStartNearestBW, mCaptionMode, mTrackdownThreshold, mRenderMode;
	float mAVSyncOffset, mBufferTime;
	String mDumpPath, mPrefLanguageAudio, mPrefLanguageText;
	private final SharedPreferences mPref;
	private final String mDefaultDumpPath;

	NexPreferenceData(Context context) {
		mPref = PreferenceManager.getDefaultSharedPreferences(context);
		// The default dump location is the NexDump folder inside the app's private files
		// directory.
		mDefaultDumpPath = context.getFilesDir() + "/NexDump";
	}

	void loadPreferenceData() {
		// A key stored with a different type makes its getter throw ClassCastException.
		mPreloadHWOnly = mPref.getBoolean("PreloadHWOnly", false);
		mIgnoreTextmode = mPref.getBoolean("IgnoreTextmode", false);
		// Defaults differ by key: WebVTT, its wait-for-open, stable HLS mode and the eye pleaser
		// default to on, and the other flags default to off.
		mEnableWebVTT = mPref.getBoolean("EnableWebVTT", true);
		mWebVTTWaitOpen = mPref.getBoolean("WebVTTWaitOpen", true);
		mHLSRunModeStable = mPref.getBoolean("HLSRunModeStable", true);
		mUseEyePleaser = mPref.getBoolean("UseEyePleaser", true);
		mIsTrackdownEnabled = mPref.getBoolean("IsTrackdownEnabled", false);
		mDumpEnable = mPref.getBoolean("DumpEnable", false);
		mCodecMode = mPref.getInt("CodecMode", 0);
		mColorSpace = mPref.getInt("ColorSpace", 0);
		mBandWidth = mPref.getInt("BandWidth", 0);
		mVideoDisplayWait = mPref.getInt("VideoDisplayWait", 0);
		mVideoDisplaySkip = mPref.getInt("VideoDisplaySkip", 0);
		mStartNearestBW = mPref.getInt("StartNearestBW", 0);
		mCaptionMode = mPref.getInt("CaptionMode", 0);
		mTrackdownThreshold = mPref.getInt("TrackdownThreshold", 0);
		mRenderMode = mPref.getInt("RenderMode", 0);
		mAVSyncOffset = mPref.getFloat("AVSyncOffset", 0f);
		mBufferTime = mPref.getFloat("BufferTime", 0f);
		mDumpPath = mPref.getString("DumpPath", mDefaultDumpPath);
		// The language strings are empty, not null, when no preference is saved.
		mPrefLanguageAudio = mPref.getString("PrefLanguageAudio", "");
		mPrefLanguageText = mPref.getString("PrefLanguageText", "");
	}
}
