// Stand-in for the NCG2 DRM SDK (com.privofen.ncg2): the local web server. A small HTTP server on
// 127.0.0.1 (free port, started by Ncg2Agent.init) that a player reads registered contents from:
// each add...ForPlayback call returns http://127.0.0.1:<port>/<id>/<name>; a local file is streamed
// from disk (with Range support), a URL is fetched and passed on (names under it resolve against it,
// so HLS segments follow their playlist). NCG contents are refused, as they never have a licence
// (see Ncg2Agent); the ...WithoutChecking call registers without that check.
package com.privofen.ncg2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Accepts connections on a daemon thread and serves each one on its own daemon thread, one request
 * per connection. Registered targets are sent byte for byte with no decryption, whereas the SDK's
 * local web server exists to hand NCG content to a player decrypted. Of the listener's three
 * callbacks, only onError is ever called here, with ERROR_SOURCE_UNAVAILABLE when a target cannot
 * be opened.
 */
public class Ncg2LocalWebServer {
	public static final int ERROR_SOURCE_UNAVAILABLE = 10001;

	public interface WebServerListener {
		enum PlayerState { ReadyToPlay, Fail }

		void onError(int errorCode, String errorMessage);

		void onNotification(int notifyCode, String message);

		PlayerState onCheckPlayerStatus(String filePath);
	}

	private final Ncg2Agent mAgent;
	private final Map<String, String> mTargets = new ConcurrentHashMap<String, String>();
	private ServerSocket mSocket;
	private WebServerListener mListener;
	private String mCookie;
	private int mNextId = 1;

	Ncg2LocalWebServer(Ncg2Agent agent) {
		mAgent = agent;
	}

	synchronized void start() throws IOException {
		if (mSocket != null)
			return;
		mSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		final ServerSocket socket = mSocket;
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket s = socket.accept();
						Thread t = new Thread(new Runnable() {
							public void run() {
								serve(s);
							}
						});
						t.setDaemon(true);
						t.start();
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "Ncg2LocalWebServer");
		t.setDaemon(true);
		t.start();
	}

	synchronized boolean isRunning() {
		return mSocket != null;
	}

	synchronized void stop() {
		try {
			if (mSocket != null)
				mSocket.close();
		} catch (IOException e) {
		}
		mSocket = null;
		mTargets.clear();
	}

	public void setWebServerListener(WebServerListener listener) {
		mListener = listener;
	}

	/** Multiple-connection detection is not modelled: every connection is served. */
	public void setEnableMultipleConnectDetection(boolean enable) {
	}

	/** Sent as the Cookie header when a registered URL is fetched. */
	public void setCustomCookie(String cookie) {
		mCookie = cookie;
	}

	/**
	 * Skips only the NCG refusal, so an NCG target registered here is streamed as its encrypted
	 * bytes.
	 */
	public String addHttpLiveStreamUrlForPlaybackWithoutChecking(String url) throws Ncg2Exception {
		return register(url, false);
	}

	public String addHttpLiveStreamUrlForPlayback(String url) throws Ncg2Exception {
		return register(url, true);
	}

	public String addProgressiveDownloadUrlForPlayback(String url) throws Ncg2Exception {
		return register(url, true);
	}

	public String addLocalFilePathForPlayback(String path, String name, long size) throws Ncg2Exception {
		return register(path, true);
	}

	public String addLocalFilePathForPlayback(String path, long size) throws Ncg2Exception {
		return register(path, true);
	}

	public void clearPlaybackUrls() {
		mTargets.clear();
	}

	private synchronized String register(String target, boolean check) throws Ncg2Exception {
		if (mSocket == null)
			throw new Ncg2Exception("Ncg2Agent is not initialized");
		if (check && mAgent.isNcgContent(target))
			throw new Ncg2Exception("No license for " + target);
		String id = String.valueOf(mNextId++), name;
		if (target.startsWith("http")) {
			int q = target.indexOf('?');
			name = target.substring(target.lastIndexOf('/', q < 0 ? target.length() : q) + 1);
		} else {
			try {
				name = URLEncoder.encode(new File(target).getName(), "UTF-8");
			} catch (IOException e) {
				name = "content";
			}
		}
		mTargets.put(id, target);
		return "http://127.0.0.1:" + mSocket.getLocalPort() + "/" + id + "/" + name;
	}

	private void serve(Socket s) {
		try {
			InputStream in = s.getInputStream();
			String[] req = readLine(in).split(" ");
			String range = null;
			for (String h; (h = readLine(in)).length() > 0;)
				if (h.toLowerCase().startsWith("range:"))
					range = h.substring(6).trim();
			String[] p = req.length > 1 ? req[1].split("/", 3) : new String[0];
			String target = p.length > 1 ? mTargets.get(p[1]) : null;
			String head = "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n";
			InputStream body = null;
			long length = -1;
			try {
				if (target != null && target.startsWith("http")) {
					HttpURLConnection c = (HttpURLConnection) new URL(new URL(target), p.length > 2 ? p[2] : "").openConnection();
					if (range != null)
						c.setRequestProperty("Range", range);
					if (mCookie != null && mCookie.length() > 0)
						c.setRequestProperty("Cookie", mCookie);
					int code = c.getResponseCode();
					body = code < 400 ? c.getInputStream() : c.getErrorStream();
					head = "HTTP/1.1 " + code + " " + c.getResponseMessage() + "\r\n" + header("Content-Type", c.getContentType())
							+ header("Content-Length", c.getHeaderField("Content-Length")) + header("Content-Range", c.getHeaderField("Content-Range"));
				} else if (target != null && new File(target).isFile()) {
					File f = new File(target);
					long size = f.length(), from = 0, to = size - 1;
					if (range != null && range.startsWith("bytes=")) {
						String[] r = range.substring(6).split("-", -1);
						if (r[0].length() == 0)
							from = Math.max(0, size - Long.parseLong(r[1]));
						else {
							from = Long.parseLong(r[0]);
							if (r[1].length() > 0)
								to = Math.min(to, Long.parseLong(r[1]));
						}
					}
					length = to - from + 1;
					body = new FileInputStream(f);
					body.skip(from);
					String type = URLConnection.guessContentTypeFromName(f.getName());
					head = (range == null ? "HTTP/1.1 200 OK\r\n" : "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + to + "/" + size + "\r\n")
							+ header("Content-Type", type == null ? "application/octet-stream" : type) + header("Content-Length", String.valueOf(length));
				}
			} catch (IOException e) {
				head = "HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n";
				mAgent.reportException(e);
				if (mListener != null)
					mListener.onError(ERROR_SOURCE_UNAVAILABLE, "Cannot open " + target + ": " + e.getMessage());
			}
			OutputStream out = s.getOutputStream();
			out.write((head + "Accept-Ranges: bytes\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
			if (body != null) {
				byte[] buf = new byte[16384];
				long left = length < 0 ? Long.MAX_VALUE : length;
				try {
					for (int n; !"HEAD".equals(req[0]) && left > 0 && (n = body.read(buf, 0, (int) Math.min(buf.length, left))) > 0; left -= n)
						out.write(buf, 0, n);
				} finally {
					body.close();
				}
			}
			out.flush();
		} catch (IOException e) {
			// the player closed the connection (seek or release)
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private static String header(String name, String value) {
		return value == null ? "" : name + ": " + value + "\r\n";
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c; (c = in.read()) >= 0 && c != '\n';)
			if (c != '\r')
				sb.append((char) c);
		return sb.toString();
	}
}
