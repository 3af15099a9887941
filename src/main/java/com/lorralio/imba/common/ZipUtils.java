/*
 * Extracts every entry of a zip file under a target directory, lowercasing entry names when asked.
 */
package com.lorralio.imba.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

	public static void unzip(File zipFile, File targetDir, boolean fileNameToLowerCase) throws IOException {
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		try {
			byte[] buf = new byte[8192];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				String name = fileNameToLowerCase ? entry.getName().toLowerCase() : entry.getName();
				File f = new File(targetDir, name);
				// Rejects any entry whose resolved path leaves targetDir, such as "../x.txt". The
				// appended separator also stops a sibling like "target2" from passing a prefix
				// check against "target".
				if (!f.getCanonicalPath().startsWith(targetDir.getCanonicalPath() + File.separator))
					throw new IOException("bad zip entry: " + name);
				if (entry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				// Parent folders are created because a file entry can come without a directory
				// entry before it.
				f.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(f);
				try {
					int n;
					while ((n = zis.read(buf)) > 0)
						out.write(buf, 0, n);
				} finally {
					out.close();
				}
			}
		} finally {
			zis.close();
		}
	}
}
