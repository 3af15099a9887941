/*
 * Stand-in server answers for the offline downloads: MobileStudyServlet's mDownloadInfo (the download manager's list)
 * and setDownload (its download/delete log), for the logged-in user. Subjects (subj, subjName, status ING|COMPLETE)
 * and the log are in downloads.json; a subject's lessons are its lesson-SUBJ-LESSON.json files (see Study), each with
 * its downloadFiles (served from data/www) and its manifest's lessonName. The partner site's mDownload.do answers the
 * same list without a session, its files the phone encodes (NAME_phone150k.mp4, what the app plays there), with the
 * first asked lesson's manifestURL and resourceURL (its relativeURL) on the partner host. The study home's
 * mDownload.crd is in Study.
 */
package com.lorralio.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Downloads {

	static final String SERVLET = "/imba/servlet/controller.mobile.studyhome.MobileStudyServlet";
	static final Pattern NAME = Pattern.compile("<lessonName>([^<]*)<");

	static void register() {
		StubServer.route(SERVLET, r -> r.param("p_process").equals("mDownloadInfo") ? info(r, true)
				: r.param("p_process").equals("setDownload") ? log(r) : null);
		StubServer.route("/mDownload.do", Downloads::partner);
	}

	static JSONObject error(String message) throws Exception {
		return new JSONObject().put("result", "ERROR").put("message", message);
	}

	/**
	 * The user's subjects of the status; each lists its lessons, and the lessons asked for (subj and lessons) carry
	 * their files. openSubj is the subject asked for, or "close" when it is not in the list.
	 */
	static JSONObject info(StubServer.Request r, boolean signedIn) throws Exception {
		if (signedIn && r.user() == null) return error("로그인이 필요합니다.");
		JSONArray subjects = StubServer.data("downloads").getJSONArray("subjects"), items = new JSONArray();
		String open = "close";
		for (int i = 0; i < subjects.length(); i++) {
			JSONObject s = subjects.getJSONObject(i);
			if (!s.getString("status").equals(r.param("status"))) continue;
			String subj = s.getString("subj");
			if (subj.equals(r.param("subj"))) open = subj;
			JSONArray lessons = new JSONArray();
			for (String lesson : lessons(subj)) {
				JSONObject data = StubServer.data("lesson-" + subj + "-" + lesson);
				Matcher name = NAME.matcher(manifest(subj, lesson, data.getJSONObject("channel")));
				boolean asked = subj.equals(r.param("subj")) && Arrays.asList(r.param("lessons").split(",")).contains(lesson);
				JSONArray files = asked && data.has("downloadFiles") ? data.getJSONArray("downloadFiles") : new JSONArray();
				lessons.put(new JSONObject().put("lesson", lesson).put("lessonName", name.find() ? name.group(1) : "")
						.put("downloadFiles", files));
			}
			items.put(new JSONObject().put("subj", subj).put("subjName", s.getString("subjName")).put("lessonData", lessons));
		}
		return new JSONObject().put("result", "OK").put("channel", new JSONObject().put("openSubj", open).put("item", items));
	}

	/** The partner site's list: the page's body, with the phone encodes and the lesson's manifest the app reads there. */
	static Object partner(StubServer.Request r) throws Exception {
		String subj = r.param("subj"), lesson = r.param("lessons").split(",")[0];
		JSONObject list = new JSONObject(info(r, false).toString().replace(".mp4\"", "_phone150k.mp4\"")), data = Study.lesson(subj, lesson);
		if (data == null) return list.toString();
		String path = data.getJSONObject("channel").optString("manifestXML");
		list.getJSONObject("channel").put("manifestURL", path.startsWith("http") ? path
				: "http://" + r.host + (path.isEmpty() ? "/" + subj + "/docs/" + lesson + "/manifest.xml" : path))
				.put("resourceURL", "http://" + r.host + data.getJSONObject("channel").optString("relativeURL"));
		return list.toString();
	}

	/** The lessons of a subject that have lesson data, in order. */
	static String[] lessons(String subj) {
		String prefix = "lesson-" + subj + "-";
		String[] names = StubServer.DATA_DIR.list((dir, n) -> n.startsWith(prefix) && n.endsWith(".json"));
		for (int i = 0; i < names.length; i++) names[i] = names[i].substring(prefix.length(), names[i].length() - 5);
		Arrays.sort(names);
		return names;
	}

	static String manifest(String subj, String lesson, JSONObject channel) throws Exception {
		String path = channel.optString("manifestXML");
		File f = StubServer.file(path.isEmpty() ? "/" + subj + "/docs/" + lesson + "/manifest.xml" : path.replaceFirst("^http://[^/]+", ""));
		return f == null ? "" : new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** Stores a download (gubun I) or delete (D) of a lesson (dates; empty = the whole subject). */
	static Object log(StubServer.Request r) throws Exception {
		if (r.user() == null) return error("로그인이 필요합니다.");
		if (!r.param("gubun").equals("I") && !r.param("gubun").equals("D")) return error("gubun");
		JSONArray log = StubServer.data("downloads").getJSONArray("log");
		synchronized (log) {
			log.put(new JSONObject().put("user", r.user()).put("subj", r.param("subj")).put("lesson", r.param("dates"))
					.put("year", r.param("year")).put("subjseq", r.param("subjseq")).put("gubun", r.param("gubun")).put("os", r.param("os")));
		}
		return new JSONObject().put("result", "OK");
	}
}
