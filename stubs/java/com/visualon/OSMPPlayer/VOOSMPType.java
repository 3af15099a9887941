// Stand-in for VisualOn OSMP+ (com.visualon.OSMPPlayer.VOOSMPType): the engine's constants, only those
// the app names (plus VO_OSMP_ERR_UNKNOWN, which the stand-in engine returns).
package com.visualon.OSMPPlayer;

/**
 * Return codes and decoder types each carry an int code, read by getValue; the other enums are
 * bare constants.
 */
public class VOOSMPType {
	public enum VO_OSMP_PLAYER_ENGINE { VO_OSMP_VOME2_PLAYER }

	public enum VO_OSMP_PREFERENCE { VO_OSMP_PREF_NO_SEEK_PRECISE }

	public enum VO_OSMP_SRC_FLAG { VO_OSMP_FLAG_SRC_OPEN_ASYNC }

	public enum VO_OSMP_SRC_FORMAT { VO_OSMP_SRC_AUTO_DETECT }

	public enum VO_OSMP_ZOOM_MODE { VO_OSMP_ZOOM_ORIGINAL, VO_OSMP_ZOOM_LETTERBOX, VO_OSMP_ZOOM_FITWINDOW }

	public enum VO_OSMP_STATUS { VO_OSMP_STATUS_PLAYING }

	public enum VO_OSMP_RETURN_CODE {
		VO_OSMP_ERR_NONE(0), VO_OSMP_ERR_UNKNOWN(-1);

		private final int mValue;

		VO_OSMP_RETURN_CODE(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}
	}

	public enum VO_OSMP_DECODER_TYPE {
		VO_OSMP_DEC_VIDEO_SW(0x1), VO_OSMP_DEC_VIDEO_IOMX(0x2), VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED(0x4), VO_OSMP_DEC_AUDIO_SW(0x10000);

		private final int mValue;

		VO_OSMP_DECODER_TYPE(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}
	}
}
