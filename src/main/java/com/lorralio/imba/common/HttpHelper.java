/*
 * Downloads the resource at a URL into a local file by copying it byte by byte, and deletes that
 * file when the download fails with an IOException.
 */
package com.lorralio.imba.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class HttpHelper
{
	private final static String TAG="HttpHelper";

	public interface IIncrementalProgressReceiver
	{
		public boolean Cancel();
		public void ProgressInit(int RecCount);
		public void Progress(int step);
		public int CurrentStep();
	}

	/**
	 * Copies bytes until read returns -1, then flushes; the caller opens and closes both streams.
	 */
	public static void writeFile(InputStream source,OutputStream target) throws IOException
	{
		int b;
		while((b=source.read())!= -1)
			target.write(b);
		target.flush();
	}

	public static void DownloadFromUrl(String srcURL, String destPath, IIncrementalProgressReceiver progressHandler)
	{
		// On any IOException the file at destPath is deleted if it exists, even a file that
		// predates this call when the failure came before writing began. The method returns
		// normally in both cases.
		File cacheFile=new File(destPath);
		try
		{
			URL url = new URL(srcURL);
			long startTime = System.currentTimeMillis();
			URLConnection ucon = url.openConnection();
			InputStream in=new URL(srcURL).openStream();
			try
			{
				OutputStream out=new FileOutputStream(cacheFile);
				try
				{
					writeFile(in,out);
				}finally
				{
					out.close();
				}
			}finally
			{
				in.close();
			}
		} catch (IOException e)
		{
			// 다운로드 실패 시 불완전한 파일 삭제
			if (cacheFile.isFile())
			{
				try
				{
					cacheFile.delete();
				}catch (Throwable t)
				{
					t.printStackTrace();
				}

			}
		}
		return;
	}

}
