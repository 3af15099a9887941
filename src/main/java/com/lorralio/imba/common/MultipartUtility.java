/*
 * Writes a multipart/form-data body part by part straight into the connection's output stream,
 * then reads the reply. Callers construct it with a URL and a charset, add any number of fields
 * and files, and call finish once. finish closes the stream, so no part can follow it. Every part
 * opens with "--" plus the boundary, and finish writes the closing "--boundary--" line.
 */
package com.lorralio.imba.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * multipart/form-data POST over HttpURLConnection; finish() returns the response lines.
 */
public class MultipartUtility {
	private static final String LINE = "\r\n";
	/**
	 * The boundary separates the parts, so part content must not contain it.
	 */
	private final String boundary = "===" + System.currentTimeMillis() + "===";
	private final String charset;
	private final HttpURLConnection conn;
	private final OutputStream out;

	public MultipartUtility(String requestURL, String charset) throws IOException {
		this.charset = charset;
		conn = (HttpURLConnection) new URL(requestURL).openConnection();
		conn.setUseCaches(false);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// setDoOutput(true) makes HttpURLConnection send a POST, and getting the stream here opens
		// the connection before any part is written.
		out = conn.getOutputStream();
	}

	private void write(String s) throws IOException {
		out.write(s.getBytes(charset));
	}

	public void addFormField(String name, String value) throws IOException {
		write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE
				+ "Content-Type: text/plain; charset=" + charset + LINE + LINE + (value == null ? "" : value) + LINE);
	}

	public void addFilePart(String fieldName, File uploadFile) throws IOException {
		String fileName = uploadFile.getName();
		String type = URLConnection.guessContentTypeFromName(fileName);
		write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE
				+ "Content-Type: " + (type == null ? "application/octet-stream" : type) + LINE + LINE);
		InputStream in = new FileInputStream(uploadFile);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
		} finally {
			in.close();
		}
		// This CRLF ends the file bytes so the next boundary line starts on its own line.
		write(LINE);
	}

	public List<String> finish() throws IOException {
		write("--" + boundary + "--" + LINE);
		out.close();
		int status = conn.getResponseCode();
		// Any status other than 200, including other 2xx codes, throws after disconnecting, and
		// the body is not read.
		if (status != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("Server returned non-OK status: " + status);
		}
		List<String> response = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), charset));
		try {
			String line;
			while ((line = reader.readLine()) != null)
				response.add(line);
		} finally {
			reader.close();
			conn.disconnect();
		}
		return response;
	}
}
