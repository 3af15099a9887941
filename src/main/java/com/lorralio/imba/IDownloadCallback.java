/*
 * Callback contract for a download: starting from a URL, progress reports with the downloaded and
 * total sizes, a total-size update, the end of the download thread, and final completion with an
 * integrity flag.
 */
package com.lorralio.imba;

public interface IDownloadCallback {

	/**
	 * 다운로드 콜백 상태코드 콜백 메시지 코드
	 */
	int MSG_ALL_DELETE = 1;
	/**
	 * The message codes chain from 1, giving MSG_DELETE 2, MSG_REDOWNLOAD 3 and MSG_CANCEL 4.
	 */
	int MSG_DELETE = MSG_ALL_DELETE + 1;
	int MSG_REDOWNLOAD = MSG_DELETE + 1;
	int MSG_CANCEL = MSG_REDOWNLOAD + 1;

	/**
	 * 동작 처리 타입 코드
	 */
	int TYPE_CANCEL = 1;
	/**
	 * The type codes also run from 1 to 4, so their values overlap with the message codes and must
	 * be read in their own context.
	 */
	int TYPE_REDOWNLOAD = TYPE_CANCEL + 1;
	int TYPE_DELETE = TYPE_REDOWNLOAD + 1;
	int TYPE_STANDBY = TYPE_DELETE + 1;

	void startDownload(String url);

	void updateProgressbar( String localPath, int downSize, int fileTotalSize);
	void updateFileTotalSize(String downPath, int fileTotalSize);

	void finishedDownloadThread();

	void finishedDownload(String downPath, boolean bIntegrity);

}
