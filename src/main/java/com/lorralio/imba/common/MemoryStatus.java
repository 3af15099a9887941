/*
 * Reports external storage capacity and free space in bytes, and the total size of one folder
 * under the app's external data directory.
 */
package com.lorralio.imba.common;

import java.io.File;

import android.os.Environment;
import android.os.StatFs;

/**
 * External storage sizes in bytes.
 */
public class MemoryStatus {

	public static long getAvailableExternalMemorySize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The cast comes before the multiply: 1,000,000 blocks of 4096 bytes is 4,096,000,000,
		// which is past int range.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}

	public static long getTotalExternalMemorySize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return (long) stat.getBlockCount() * stat.getBlockSize();
	}

	// bytes used by the app's external folder (e.g. "files", where lessons are downloaded)
	public static long getAvailableExternalFolderMemorySize(String folder) {
		return sizeOf(new File(Environment.getExternalStorageDirectory(), "Android/data/com.lorralio.imba/" + folder));
	}

	private static long sizeOf(File f) {
		// listFiles returns null for a plain or missing file, so that file's length (0 when
		// missing) ends the recursion.
		File[] children = f.listFiles();
		if (children == null)
			return f.length();
		long size = 0;
		for (File c : children)
			size += sizeOf(c);
		return size;
	}
}
