/*
 * Stand-in server answers for the lesson HTML and quiz pages: the quiz and template viewers (quizURL, templateURL of
 * a lesson) that render a lesson's quiz or template XML under data/www as a page, the voice-answer upload
 * (quizUploadURL: stored, then served at /correction/{file}) and the partner's submission post (stored, listed per
 * user). Lessons: data/lesson-HT101-01.json, data/lesson-QZ101-01.json.
 */
package com.lorralio.stub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

final class Quiz {

	/** The upload form's file field (the lessons' quizUploadObj). */
	static final String PART = "answerFile";
	static final String OK = "result ==> OK<BR>", FAIL = "result ==> FAIL<BR>";
	static final Map<String, byte[]> ANSWERS = new ConcurrentHashMap<String, byte[]>();
	static final List<JSONObject> POSTS = new CopyOnWriteArrayList<JSONObject>();

	static void register() {
		StubServer.route("/imba/quiz/mQuizView.jsp", Quiz::quizPage);
		StubServer.route("/imba/quiz/mTemplateView.jsp", Quiz::templatePage);
		StubServer.route("/correction/upload.asp", Quiz::upload);
		StubServer.route("/program/partner/get_opic.asp", Quiz::partner);
	}

	/** The root element of the XML file under data/www at path, or null. */
	static Element xml(String path) throws Exception {
		File f = StubServer.file(path);
		return f == null ? null : DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ title + "</title></head>\n<body>\n<h3>" + title + "</h3>\n" + body + "</body></html>\n";
	}

	/** A quiz XML (title, start, end; items with question and answer clips) as a page for callStudyQuiz. */
	static Object quizPage(StubServer.Request r) throws Exception {
		Element quiz = xml(r.param("p_xml"));
		if (quiz == null || !quiz.getTagName().equals("quiz")) return null;
		JSONObject user = r.user() == null ? null : Portal.user(r.user());
		NodeList items = quiz.getElementsByTagName("item");
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			b.append("<div class=\"item\"").append(i == 0 ? "" : " style=\"display:none\"").append("><p>").append(item.getTextContent().trim())
					.append("</p>\n<button onclick=\"callStudyQuiz.listenQuestion('").append(item.getAttribute("question")).append("')\">문제 듣기</button>\n")
					.append("<button onclick=\"callStudyQuiz.recordAnswer()\">답변 녹음</button>\n")
					.append("<button onclick=\"callStudyQuiz.listenMyRecording()\">내 답변 듣기</button>\n")
					.append("<button onclick=\"callStudyQuiz.listenAnswer('").append(item.getAttribute("answer")).append("')\">모범 답안</button>\n")
					.append("<button onclick=\"callStudyQuiz.correctRecordAnswer('").append(quiz.getAttribute("start")).append("','")
					.append(quiz.getAttribute("end")).append("','").append(user == null ? "" : user.getString("name")).append("')\">답변 제출</button></div>\n");
		}
		b.append("<script>\nvar cur = 0, items = document.getElementsByClassName('item');\n")
				.append("function show(i) { items[cur].style.display = 'none'; cur = i; items[cur].style.display = ''; callStudyQuiz.nextQuiz(); }\n")
				.append("function moveNextQuiz() { if (cur + 1 < items.length) show(cur + 1); else if (callStudyQuiz.onRightClick) callStudyQuiz.onRightClick(); }\n")
				.append("function movePreviousQuiz() { if (cur > 0) show(cur - 1); else if (callStudyQuiz.onLeftClick) callStudyQuiz.onLeftClick(); }\n")
				.append("function moveDirectQuiz() { show(cur); }\n")
				.append("function activeMyRecordingBtnAndAnswerBtn() { items[cur].className = 'item recorded'; }\n</script>\n");
		return page(quiz.getAttribute("title") + " (" + r.param("p_oid") + "-" + r.param("p_page") + ")", b.toString());
	}

	/** A template XML (title; sections) as a page. */
	static Object templatePage(StubServer.Request r) throws Exception {
		Element t = xml(r.param("p_xml"));
		if (t == null || !t.getTagName().equals("template")) return null;
		NodeList sections = t.getElementsByTagName("section");
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < sections.getLength(); i++)
			b.append("<p>").append(sections.item(i).getTextContent().trim()).append("</p>\n");
		return page(t.getAttribute("title"), b.toString());
	}

	/** Multipart upload of one voice answer (an .mp4 in the form's file field). */
	static Object upload(StubServer.Request r) {
		int b = r.contentType.indexOf("boundary=");
		if (!r.method.equals("POST") || b < 0) return FAIL;
		String body = new String(r.body, StandardCharsets.ISO_8859_1);
		for (String part : body.split(Pattern.quote("--" + r.contentType.substring(b + 9)))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher m = Pattern.compile("name=\"([^\"]*)\";\\s*filename=\"([\\w.-]+)\"").matcher(head < 0 ? "" : part.substring(0, head));
			if (!m.find() || !m.group(1).equals(PART) || !part.endsWith("\r\n")) continue;
			final String name = m.group(2);
			byte[] data = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (!name.endsWith(".mp4") || data.length == 0) return FAIL;
			ANSWERS.put(name, data);
			StubServer.route("/correction/" + name, q -> ANSWERS.get(name));
			return OK;
		}
		return FAIL;
	}

	/** POST (EUC-KR form): a known student's submission of an uploaded answer, stored; any request lists the user's submissions. */
	static Object partner(StubServer.Request r) throws Exception {
		Map<String, String> p = r.params;
		if (r.method.equals("POST")) {
			p = new LinkedHashMap<String, String>();
			for (String pair : new String(r.body, StandardCharsets.ISO_8859_1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "EUC-KR"), URLDecoder.decode(pair.substring(eq + 1), "EUC-KR"));
			}
			String file = String.valueOf(p.get("sam_student_file"));
			if (!ANSWERS.containsKey(file.substring(file.lastIndexOf('/') + 1)) || Portal.user(p.get("userid")) == null) return FAIL;
			POSTS.add(new JSONObject(p));
		}
		JSONArray list = new JSONArray();
		for (JSONObject post : POSTS)
			if (post.optString("userid").equals(p.get("userid"))) list.put(post);
		return new JSONObject().put("result", "OK").put("items", list);
	}
}
