// Stand-in for VisualOn OSMP+ (com.visualon.OSMPPlayer.VOCommonPlayer): the engine's player API, only the
// members the app calls.
package com.visualon.OSMPPlayer;

import android.graphics.Rect;
import android.view.View;

import com.visualon.OSMPPlayer.VOOSMPType.*;

/**
 * Declares the player calls the app makes, with arguments and results typed by the VOOSMPType
 * enums.
 */
public interface VOCommonPlayer {
	VO_OSMP_RETURN_CODE init(VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam param);

	void enableDeblock(boolean enable);

	void setPreference(VO_OSMP_PREFERENCE preference);

	void setDRMAdapter(String library, boolean isLibraryName);

	void setDeviceCapabilityByFile(String file);

	void setLicenseFilePath(String path);

	void setOnEventListener(VOCommonPlayerListener listener);

	VO_OSMP_RETURN_CODE open(String url, VO_OSMP_SRC_FLAG flag, VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam param);

	void setPosition(long msec);

	void start();

	void stop();

	void pause();

	void suspend(boolean keepAudio);

	void resume(View view);

	void close();

	void destroy();

	long getPosition();

	long getDuration();

	void setZoomMode(VO_OSMP_ZOOM_MODE mode, Rect rect);

	VO_OSMP_STATUS getPlayerStatus();

	void setAudioPlaybackSpeed(float speed);

	void setView(View view);

	void setViewSize(int width, int height);

	void setSurfaceChangeFinished();
}
