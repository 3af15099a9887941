/*
 * Stand-in server answers for the study home and opening a lesson: MobileStudyServlet's lessonInfo and
 * lessonProgessInfo, QnaServlet, mDownload.crd, and the partner site's mStudyPopup.do, mLessonProgress.do (the chapter
 * list as lessonProgessInfo, each object's done state in isProgressCheck) and courseQna.do.
 *
 * Lessons: one data file per lesson, stubs/server/data/lesson-SUBJ-LESSON.json, shared by every area that adds lessons:
 *   {"subj", "lesson", "movieType" (default when the app sends none), "contentType" ("OBC"|"LBC"),
 *    "channel": {manifestXML, relativeURL, vodURL, quizURL, templateURL, quizUploadURL, quizUploadObj, cdnMovieURL,
 *                seekbarHold "Y"|"N", isDrm "Y"|"N", server "cms"|""} (lessonInfo's channel as it is),
 *    "downloadFiles": [file URLs for offline study], "done": {loginId: [objectOrder done...]}, "qna": [stored posts]}
 * and its files under stubs/server/data/www: the manifest at channel.manifestXML or /SUBJ/docs/LESSON/manifest.xml
 * (<object no=".."><objectName>..</objectName><pages><page no=".."><mainFile type="movie|image|html|template|quiz|audio">
 * with optional subFile, subFileSync, captionFile), and the content the manifest names. Partner Q&A: data/study-qna.json.
 */
package com.lorralio.stub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.net.URLDecoder;

import javax.xml.parsers.DocumentBuilderFactory;

final class Study {

	static void register() {
		StubServer.route("/imba/servlet/controller.mobile.studyhome.MobileStudyServlet", Study::servlet);
		StubServer.route("/imba/servlet/controller.mobile.studyhome.QnaServlet", Study::qna);
		StubServer.route("/main/mDownload.crd", Study::downloads);
		StubServer.route("/mStudyPopup.do", r -> info(r, false).toString());
		StubServer.route("/mLessonProgress.do", r -> progress(r, false).toString());
		StubServer.route("/study/courseQna.do", Study::partnerQna);
	}

	/** The lesson's data file, or null when the school has no such lesson. */
	static JSONObject lesson(String subj, String lesson) {
		String name = "lesson-" + subj + "-" + lesson;
		return new File(StubServer.DATA_DIR, name + ".json").isFile() ? StubServer.data(name) : null;
	}

	static JSONObject error(String message) throws Exception {
		return new JSONObject().put("result", "ERROR").put("message", message);
	}

	static Object servlet(StubServer.Request r) throws Exception {
		if (r.param("p_process").equals("lessonInfo")) return info(r, true);
		if (r.param("p_process").equals("lessonProgessInfo")) return progress(r, true);
		return null;
	}

	/** The lesson's channel for the player; the main site asks for a signed-in student. */
	static JSONObject info(StubServer.Request r, boolean signedIn) throws Exception {
		JSONObject lesson = lesson(r.param("subj"), r.param("lesson"));
		if (lesson == null) return error("학습 정보가 없습니다.");
		if (signedIn && r.user() == null) return error("로그인 후 이용해 주세요.");
		JSONObject channel = new JSONObject(lesson.getJSONObject("channel").toString()).put("subj", lesson.getString("subj"))
				.put("lesson", lesson.getString("lesson"))
				.put("movieType", r.param("movieType").isEmpty() ? lesson.optString("movieType", "streaming") : r.param("movieType"));
		return new JSONObject().put("result", "OK").put("channel", channel);
	}

	static Document manifest(JSONObject lesson) throws Exception {
		String path = lesson.getJSONObject("channel").optString("manifestXML");
		if (path.isEmpty()) path = "/" + lesson.getString("subj") + "/docs/" + lesson.getString("lesson") + "/manifest.xml";
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(StubServer.file(path.replaceFirst("^http://[^/]+", "")));
	}

	/**
	 * The manifest's objects with the student's done state; the lesson is done when every object is. The main site asks
	 * for a signed-in student; the partner site's page answers for the session it has, if any.
	 */
	static JSONObject progress(StubServer.Request r, boolean signedIn) throws Exception {
		JSONObject lesson = lesson(r.param("subj"), r.param("lesson"));
		if (lesson == null) return error("학습 정보가 없습니다.");
		if (signedIn && r.user() == null) return error("로그인 후 이용해 주세요.");
		JSONArray done = lesson.optJSONObject("done") == null ? null : lesson.getJSONObject("done").optJSONArray(r.user());
		String doneList = done == null ? "" : "," + done.join(",").replace("\"", "") + ",";
		Document manifest = manifest(lesson);
		NodeList objects = manifest.getElementsByTagName("object");
		JSONArray items = new JSONArray();
		boolean all = true;
		for (int i = 0; i < objects.getLength(); i++) {
			Element object = (Element) objects.item(i);
			boolean isDone = doneList.contains("," + object.getAttribute("no") + ",");
			all &= isDone;
			items.put(new JSONObject().put("objectOrder", object.getAttribute("no")).put(signedIn ? "isProgress" : "isProgressCheck", isDone ? "Y" : "N")
					.put("objectName", object.getElementsByTagName("objectName").item(0).getTextContent()));
		}
		return new JSONObject().put("result", "OK").put("channel", new JSONObject().put("item", items)
				.put("lessonName", manifest.getElementsByTagName("lessonName").item(0).getTextContent())
				.put("contentType", lesson.optString("contentType", "OBC")).put("isProgressCheck", all ? "Y" : "N"));
	}

	/** Stores a question on the lesson; without a session the answer is empty. */
	static Object qna(StubServer.Request r) throws Exception {
		if (!r.param("p_process").equals("insert")) return null;
		if (r.user() == null) return "";
		JSONObject lesson = lesson(r.param("subj"), r.param("p_lesson"));
		boolean ok = lesson != null && !r.param("p_title").trim().isEmpty() && !r.param("p_content").trim().isEmpty();
		if (ok) lesson.append("qna", new JSONObject().put("user", r.user()).put("year", r.param("year"))
				.put("subjseq", r.param("subjseq")).put("open", r.param("p_f_open"))
				.put("title", r.param("p_title")).put("content", r.param("p_content")));
		return new JSONObject().put("success", ok);
	}

	/** Each asked lesson of the subject with its files for offline study. */
	static Object downloads(StubServer.Request r) throws Exception {
		JSONArray lessons = new JSONArray();
		for (String l : r.param("lessons").split(",")) {
			JSONObject lesson = lesson(r.param("subj"), l);
			if (lesson != null)
				lessons.put(new JSONObject().put("lesson", l).put("downloadFiles", lesson.optJSONArray("downloadFiles") == null
						? new JSONArray() : lesson.getJSONArray("downloadFiles")));
		}
		return new JSONObject().put("result", "OK").put("channel", new JSONObject()
				.put("item", new JSONArray().put(new JSONObject().put("subj", r.param("subj")).put("lessonData", lessons))));
	}

	/** The partner site's Q&A insert (EUC-KR query): stored, and the page says so. */
	static Object partnerQna(StubServer.Request r) throws Exception {
		if (!r.param("cmd").equals("insertApp")) return null;
		JSONObject post = new JSONObject();
		for (String pair : r.query.split("&")) {
			String[] kv = pair.split("=", 2);
			post.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], "EUC-KR"));
		}
		StubServer.data("study-qna").append("items", post);
		return "등록되었습니다.";
	}
}
