/*
 * Stand-in server answers for the web shell: MemberServlet's classmate page (for a logged-in session) and the board
 * photo upload that pages post through the app (CommuBoardServlet, multipart p_process=uploadFile), which stores the
 * file and answers the stored name list (data: shell.json; documents the pages link are plain files under data/www).
 */
package com.lorralio.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Shell {

	static File uploads;

	static void register() {
		StubServer.route("/imba/servlet/controller.mobile.member.MemberServlet", Shell::members);
		StubServer.route("/imba/servlet/controller.mobile.commu.CommuBoardServlet", Shell::upload);
	}

	/** The classmates (shell.json), with tel: and mailto: links, for a logged-in session; otherwise the login notice. */
	static Object members(StubServer.Request r) throws Exception {
		if (!r.param("p_process").equals("wonwwoMain")) return null;
		if (r.user() == null) return "<html><body><p>로그인이 필요합니다.</p><a href=\"mobile://goLogin\">로그인</a></body></html>";
		StringBuilder page = new StringBuilder("<html><body><h1>원우 정보</h1><ul>");
		JSONArray members = StubServer.data("shell").getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			JSONObject m = members.getJSONObject(i);
			page.append("<li>").append(m.getString("name")).append(" <a href=\"tel:").append(m.getString("tel")).append("\">")
					.append(m.getString("tel")).append("</a> <a href=\"mailto:").append(m.getString("email")).append("\">")
					.append(m.getString("email")).append("</a></li>");
		}
		return page.append("</ul></body></html>").toString();
	}

	/** Stores the p_files parts of a multipart uploadFile post; refuses a post without a file or over maxBytes. */
	static Object upload(StubServer.Request r) throws Exception {
		Matcher b = Pattern.compile("boundary=(.+)").matcher(r.contentType);
		if (!r.method.equals("POST") || !b.find()) return null;
		Map<String, String> fields = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		for (String part : new String(r.body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
			int sep = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (sep < 0 || !name.find()) continue;
			byte[] value = part.substring(sep + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, sep));
			if (file.find()) files.put(new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), value);
			else fields.put(name.group(1), new String(value, StandardCharsets.UTF_8));
		}
		if (!"uploadFile".equals(fields.get("p_process"))) return null;
		JSONObject shell = StubServer.data("shell");
		for (byte[] data : files.values())
			if (data.length > shell.getJSONObject("upload").getLong("maxBytes"))
				return new JSONObject().put("result", "FAIL").put("message", "첨부 파일이 너무 큽니다.");
		if (files.isEmpty()) return new JSONObject().put("result", "FAIL").put("message", "첨부 파일이 없습니다.");
		if (uploads == null) uploads = Files.createTempDirectory("shell-uploads").toFile();
		StringBuilder list = new StringBuilder();
		for (Map.Entry<String, byte[]> f : files.entrySet()) {
			String stored = System.nanoTime() + "_" + f.getKey();
			Files.write(new File(uploads, stored).toPath(), f.getValue());
			shell.getJSONArray("uploads").put(new JSONObject().put("name", stored).put("size", f.getValue().length)
					.put("file", new File(uploads, stored).getPath()));
			list.append(list.length() == 0 ? "" : "@@").append(stored).append("##").append(f.getValue().length);
		}
		return new JSONObject().put("result", "OK").put("filelist", list.toString());
	}
}
