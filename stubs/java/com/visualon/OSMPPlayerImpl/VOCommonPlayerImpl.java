// Stand-in for VisualOn OSMP+ (com.visualon.OSMPPlayerImpl.VOCommonPlayerImpl): the engine is not part
// of this build, so init and open answer VO_OSMP_ERR_UNKNOWN (the app then reports an error) and the
// rest does nothing (positions 0, never playing).
package com.visualon.OSMPPlayerImpl;

import android.graphics.Rect;
import android.view.View;

import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOOSMPInitParam;
import com.visualon.OSMPPlayer.VOOSMPOpenParam;
import com.visualon.OSMPPlayer.VOOSMPType.*;

public class VOCommonPlayerImpl implements VOCommonPlayer {
	public VO_OSMP_RETURN_CODE init(VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam param) {
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
	}

	public VO_OSMP_RETURN_CODE open(String url, VO_OSMP_SRC_FLAG flag, VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam param) {
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
	}

	/**
	 * Gives null here, not a VO_OSMP_STATUS as the OSMP+ engine reports, so calling any method on
	 * the result throws a NullPointerException, while comparing it with == only gives false.
	 */
	public VO_OSMP_STATUS getPlayerStatus() {
		return null;
	}

	public long getPosition() {
		return 0;
	}

	public long getDuration() {
		return 0;
	}

	public void enableDeblock(boolean enable) {
	}

	public void setPreference(VO_OSMP_PREFERENCE preference) {
	}

	public void setDRMAdapter(String library, boolean isLibraryName) {
	}

	public void setDeviceCapabilityByFile(String file) {
	}

	public void setLicenseFilePath(String path) {
	}

	public void setOnEventListener(VOCommonPlayerListener listener) {
	}

	public void setPosition(long msec) {
	}

	public void start() {
	}

	public void stop() {
	}

	public void pause() {
	}

	public void suspend(boolean keepAudio) {
	}

	public void resume(View view) {
	}

	public void close() {
	}

	public void destroy() {
	}

	public void setZoomMode(VO_OSMP_ZOOM_MODE mode, Rect rect) {
	}

	public void setAudioPlaybackSpeed(float speed) {
	}

	public void setView(View view) {
	}

	public void setViewSize(int width, int height) {
	}

	public void setSurfaceChangeFinished() {
	}
}
