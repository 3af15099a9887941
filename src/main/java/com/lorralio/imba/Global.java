package com.lorralio.imba;

/**
 * The lesson EduContView hands to the DRM player: Ncg2SdkWrapperListenerImpl reads it when it starts
 * Ncg2MediaPlayerActivity.
 */
public class Global {
	private static final Global sInstance = new Global();

	public String mNcgFilePath;
	public String mSubjCode;
	public String mItem;
	public int mObjectNo;
	public int mPageNo;
	public boolean mIsActivityPaused;

	public static Global getInstance() {
		return sInstance;
	}

	public void reset() {
		mNcgFilePath = null;
		mSubjCode = null;
		mItem = null;
		mObjectNo = 0;
		mPageNo = 0;
		mIsActivityPaused = false;
	}
}
