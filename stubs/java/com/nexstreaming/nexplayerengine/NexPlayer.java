// Stand-in for NexPlayer SDK (com.nexstreaming.nexplayerengine.NexPlayer): the engine's player API, only
// the members the app calls. The engine is not part of this build: init and open fail, the state stays
// 0 (none), commands return 0 and nothing is reported to the listener.
package com.nexstreaming.nexplayerengine;

import android.content.Context;

/**
 * Every method ignores its arguments and returns a fixed answer: false from init and
 * isInitialized, -1 from setLicenseBuffer, open and playspeedcontrol, 0 from the playback commands
 * and int getters, and a fresh all-zero NexContentInformation from getContentInfo. The real engine
 * acts on these calls and reports progress to its listener.
 */
public class NexPlayer {
	public enum NexProperty {
		AS_EARCOMFORT_AVAILABILITY, AV_SYNC_OFFSET, ENABLE_CEA708, ENABLE_TRACKDOWN, ENABLE_WEBVTT, HLS_RUNMODE,
		IGNORE_CEA608_TEXTMODE_COMMAND, INITIAL_BUFFERING_DURATION, MAX_BW, PREFER_AV, PREFER_BANDWIDTH,
		PREFER_LANGUAGE_AUDIO, PREFER_LANGUAGE_TEXT, RE_BUFFERING_DURATION, START_NEARESTBW, SUPPORT_EYE_PLEASER,
		TIMESTAMP_DIFFERENCE_VDISP_SKIP, TIMESTAMP_DIFFERENCE_VDISP_WAIT, TRACKDOWN_VIDEO_RATIO, USERAGENT_STRING, WEBVTT_WAITOPEN
	}

	public static final class NexErrorCode {
		private final int mCode;

		private NexErrorCode(int code) {
			mCode = code;
		}

		public static NexErrorCode fromIntegerValue(int code) {
			return new NexErrorCode(code);
		}

		public int getIntegerCode() {
			return mCode;
		}

		public String getDesc() {
			return "NexPlayer error 0x" + Integer.toHexString(mCode);
		}
	}

	public interface IListener {
		void onError(NexPlayer mp, NexErrorCode error);

		void onSignalStatusChanged(NexPlayer mp, int type, int isAvailable);

		void onEndOfContent(NexPlayer mp);

		void onTime(NexPlayer mp, int ms);

		void onStartVideoTask(NexPlayer mp);

		void onStartAudioTask(NexPlayer mp);

		void onAudioRenderCreate(NexPlayer mp, int trackNum, int audioRendererType);

		void onAudioRenderDelete(NexPlayer mp);

		void onTextRenderInit(NexPlayer mp, int trackNum);

		void onStateChanged(NexPlayer mp, int oldState, int newState);

		void onRTSPCommandTimeOut(NexPlayer mp);

		void onPauseSupervisionTimeOut(NexPlayer mp);

		void onDataInactivityTimeOut(NexPlayer mp);

		void onBufferingBegin(NexPlayer mp);

		void onBufferingEnd(NexPlayer mp);

		void onBuffering(NexPlayer mp, int percent);

		void onRecordingErr(NexPlayer mp, int error);

		void onRecordingEnd(NexPlayer mp, int result);

		void onRecording(NexPlayer mp, int recordingTime, int recordingSize);

		void onTimeshiftErr(NexPlayer mp, int error);

		void onTimeshift(NexPlayer mp, int currentTime, int totalTime);

		void onStatusReport(NexPlayer mp, int message, int param);
	}

	public interface IVideoRendererListener {
		void onVideoRenderPrepared(NexPlayer mp);

		void onVideoRenderCreate(NexPlayer mp, int width, int height, Object surface);

		void onVideoRenderDelete(NexPlayer mp);

		void onVideoRenderRender(NexPlayer mp);

		void onVideoRenderCapture(NexPlayer mp, int width, int height, int pixelByte, Object bitmap);
	}

	private static final int ERROR_NOT_AVAILABLE = -1;

	public boolean init(Context context, int logLevel) {
		return false;
	}

	public boolean isInitialized() {
		return false;
	}

	public int setLicenseBuffer(String license) {
		return ERROR_NOT_AVAILABLE;
	}

	public void setNexALFactory(NexALFactory factory) {
	}

	public void setListener(IListener listener) {
	}

	public void setDebugLogs(int codecLog, int rendererLog, int protocolLog) {
	}

	public int getState() {
		return 0;
	}

	public int open(String path, String smiPath, String externalPdPath, int sourceType, int transportType, int bufferingTime) {
		return ERROR_NOT_AVAILABLE;
	}

	public int start(int msec) {
		return 0;
	}

	public int pause() {
		return 0;
	}

	public int resume() {
		return 0;
	}

	public int seek(int msec) {
		return 0;
	}

	public int stop() {
		return 0;
	}

	public int close() {
		return 0;
	}

	public void release() {
	}

	public NexContentInformation getContentInfo() {
		return new NexContentInformation();
	}

	public int getContentInfoInt(int infoIndex) {
		return 0;
	}

	public int getProperty(NexProperty property) {
		return 0;
	}

	public void setProperty(NexProperty property, int value) {
	}

	public void setProperty(NexProperty property, String value) {
	}

	public void setProperties(int property, int value) {
	}

	public void setProperties(int property, String value) {
	}

	public void audioSetParam(int param1, int param2, int param3) {
	}

	public int playspeedcontrol(int percent) {
		return ERROR_NOT_AVAILABLE;
	}

	public int GetRenderMode() {
		return 0;
	}
}
