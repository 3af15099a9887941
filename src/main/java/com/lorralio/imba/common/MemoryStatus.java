package com.lorralio.imba.common;

import java.io.File;

import android.os.Environment;

/**
 * External storage sizes in bytes.
 */
public class MemoryStatus {

	public static long getAvailableExternalMemorySize() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	public static long getTotalExternalMemorySize() {
		return Environment.getExternalStorageDirectory().getTotalSpace();
	}

	// bytes used by the app's external folder (e.g. "files", where lessons are downloaded)
	public static long getAvailableExternalFolderMemorySize(String folder) {
		return sizeOf(new File(Environment.getExternalStorageDirectory(), "Android/data/com.lorralio.imba/" + folder));
	}

	private static long sizeOf(File f) {
		File[] children = f.listFiles();
		if (children == null)
			return f.length();
		long size = 0;
		for (File c : children)
			size += sizeOf(c);
		return size;
	}
}
