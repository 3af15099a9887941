package com.privofen.ncg2.playerlib;

import com.privofen.ncg2.Ncg2Agent;

/** HLS for an .m3u8 path or URL, NCG when the agent says so, plain content otherwise. */
class ContentTypeChecker {
	private final ContentType mContentType;

	ContentTypeChecker(Ncg2Agent agent, String path) {
		int q = path.indexOf('?');
		if ((q < 0 ? path : path.substring(0, q)).toLowerCase().endsWith(".m3u8"))
			mContentType = ContentType.HLS;
		else if (agent.isNcgContent(path))
			mContentType = ContentType.NCG;
		else
			mContentType = ContentType.NONE_NCG_DRM;
	}

	ContentType getContentType() {
		return mContentType;
	}
}
