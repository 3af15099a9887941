package com.privofen.ncg2.playerlib;

/** What a data source is: NCG (DRM) content, plain content, or an HLS stream. */
public enum ContentType {
	NCG,
	NONE_NCG_DRM,
	HLS
}
