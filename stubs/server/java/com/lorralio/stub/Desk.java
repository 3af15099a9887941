/*
 * Stand-in server answers for the native list screens, part 2: the user's desk (courses in progress and finished, a
 * course's days, the book receipt of reading courses; data: desk.json), the HRD Live webzine (hrd.json) and course
 * previews (preview.json).
 */
package com.lorralio.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static com.lorralio.stub.Lists.error;
import static com.lorralio.stub.Lists.objs;
import static com.lorralio.stub.Lists.ok;

/**
 * Answers twelve app paths registered with StubServer.route. Each handler reads the request's
 * session user and parameters and builds a reply from the desk, hrd or preview JSON data, mostly
 * wrapped by ok or error. The desk handlers find a course by subj, year and subjseq with course,
 * and the user's entry in their ing or end list with enrolment. The webzine handlers walk issues,
 * then their sections, then their articles. The book receipt is a two-step exchange. mydeskBook
 * stores the user's entry under a fresh UUID in RECEIPTS and puts that token in url1.
 * mydeskBookConfirm removes the token, so each token works once, and sets bookConfirmed on the
 * entry, after which mydeskBook answers COMPLETE.
 */
final class Desk {

	/** Receipt tokens handed out in mydeskBook's url1: token → the user's course entry. */
	static final Map<String, JSONObject> RECEIPTS = new ConcurrentHashMap<String, JSONObject>();

	static void register() {
		StubServer.route("/main/gateMydeskList.crd", Desk::mydeskList);
		StubServer.route("/main/gateMydeskView.crd", Desk::mydeskView);
		StubServer.route("/main/mydeskDates.crd", Desk::mydeskDates);
		StubServer.route("/main/mydeskBook.crd", Desk::mydeskBook);
		StubServer.route("/main/mydeskBookConfirm.crd", Desk::mydeskBookConfirm);
		StubServer.route("/main/gateHrdliveImgList.crd", Desk::hrdCovers);
		StubServer.route("/main/gateHrdliveList.crd", Desk::hrdIssues);
		StubServer.route("/main/gateHrdliveSectionList.crd", Desk::hrdSections);
		StubServer.route("/main/gateHrdliveArticleList.crd", Desk::hrdArticles);
		StubServer.route("/main/gateHrdliveArticleView.crd", Desk::hrdArticleView);
		StubServer.route("/main/gateHrdliveArticleVideoView.crd", Desk::hrdArticleVideo);
		StubServer.route("/main/gatePreviewList.crd", Desk::previewList);
	}

	static JSONObject course(String subj, String year, String subjseq) throws Exception {
		for (JSONObject c : objs(StubServer.data("desk").getJSONArray("courses")))
			if (c.getString("subj").equals(subj) && c.getString("year").equals(year) && c.getString("subjseq").equals(subjseq)) return c;
		return null;
	}

	/** The session user's entry for the course (type "ing" or "end"), or null. */
	static JSONObject enrolment(StubServer.Request r, String type) throws Exception {
		JSONObject student = r.user() == null ? null : StubServer.data("desk").getJSONObject("students").optJSONObject(r.user());
		if (student == null) return null;
		for (JSONObject e : objs(student.getJSONArray(type)))
			if (e.getString("subj").equals(r.param("subj")) && e.getString("year").equals(r.param("year")) && e.getString("subjseq").equals(r.param("subjseq")))
				return e;
		return null;
	}

	/** type 1: courses in progress; type 2: finished courses with totalCount. */
	static Object mydeskList(StubServer.Request r) throws Exception {
		JSONObject student = r.user() == null ? null : StubServer.data("desk").getJSONObject("students").optJSONObject(r.user());
		if (student == null) return error("로그인이 필요합니다.");
		boolean ing = r.param("type").equals("1");
		JSONArray item = new JSONArray();
		for (JSONObject e : objs(student.getJSONArray(ing ? "ing" : "end"))) {
			JSONObject c = course(e.getString("subj"), e.getString("year"), e.getString("subjseq"));
			JSONObject row = new JSONObject().put("gubun", c.getString("gubun")).put("subjnm", c.getString("subjnm")).put("period", c.getString("period"));
			if (ing)
				row.put("subj", c.getString("subj")).put("year", c.getString("year")).put("subjseq", c.getString("subjseq"))
						.put("imageurl", c.getString("imageurl")).put("gubunsubjnm", c.getString("gubunsubjnm")).put("subno", c.getInt("subno"))
						.put("ismobile", c.getString("ismobile")).put("remainingday", e.getString("remainingday")).put("progressrate", e.getString("progressrate"));
			else
				row.put("paccept", e.getString("paccept")).put("grayn", e.getString("grayn"));
			item.put(row);
		}
		return ok(new JSONObject().put("totalCount", item.length()).put("item", item));
	}

	static Object mydeskView(StubServer.Request r) throws Exception {
		JSONObject c = course(r.param("subj"), r.param("year"), r.param("subjseq"));
		if (c == null || enrolment(r, "ing") == null) return null;
		return "<html><head><meta charset=\"UTF-8\"></head><body><h3>" + c.getString("subjnm") + "</h3><p>" + c.getString("period") + "</p></body></html>";
	}

	/** The course's days; the movie only for courses made for mobile; progressCheck Y for the days the user finished. */
	static Object mydeskDates(StubServer.Request r) throws Exception {
		JSONObject e = enrolment(r, "ing");
		if (e == null) return error("수강 중인 과정이 아닙니다.");
		JSONObject c = course(r.param("subj"), r.param("year"), r.param("subjseq"));
		boolean mobile = r.param("ismobile").matches("Y|M");
		JSONArray done = e.optJSONArray("done"), item = new JSONArray();
		for (JSONObject d : objs(c.getJSONArray("days")))
			item.put(new JSONObject(d.toString()).put("movfile", mobile ? d.getString("movfile") : "")
					.put("progressCheck", done != null && done.toString().contains("\"" + d.getString("dates") + "\"") ? "Y" : "N"));
		return ok(new JSONObject().put("isProgressCheck", c.getString("isProgressCheck")).put("item", item));
	}

	/** url1: "" without a book, COMPLETE once received, else the receipt link (a token, as it is opened without the session). */
	static Object mydeskBook(StubServer.Request r) throws Exception {
		JSONObject e = enrolment(r, "ing");
		JSONObject c = course(r.param("subj"), r.param("year"), r.param("subjseq"));
		String url1 = "";
		if (e != null && c.getBoolean("book")) {
			if (e.getBoolean("bookConfirmed")) {
				url1 = "COMPLETE";
			} else {
				String token = UUID.randomUUID().toString();
				RECEIPTS.put(token, e);
				url1 = "m.academy.example/main/mydeskBookConfirm.crd?token=" + token;
			}
		}
		return ok(new JSONObject().put("url1", url1).put("url2", ""));
	}

	static Object mydeskBookConfirm(StubServer.Request r) throws Exception {
		JSONObject e = RECEIPTS.remove(r.param("token"));
		if (e == null) return "FAIL";
		e.put("bookConfirmed", true);
		return "OK";
	}

	static JSONArray issues() throws Exception {
		return StubServer.data("hrd").getJSONArray("issues");
	}

	static JSONObject issue(String mainid) throws Exception {
		return Lists.find(issues(), "mainid", mainid);
	}

	/** One entry per year (newest first): the year's latest issue and its cover. */
	static Object hrdCovers(StubServer.Request r) throws Exception {
		JSONArray item = new JSONArray();
		String last = null;
		for (JSONObject i : objs(issues()))
			if (!i.getString("year").equals(last)) {
				last = i.getString("year");
				item.put(new JSONObject().put("year", last).put("mainid", i.getString("mainid")).put("mainimg", i.getString("mainimg")));
			}
		return ok(new JSONObject().put("item", item));
	}

	static Object hrdIssues(StubServer.Request r) throws Exception {
		JSONArray item = new JSONArray();
		for (JSONObject i : objs(Lists.where(issues(), "year", r.param("year"))))
			item.put(new JSONObject().put("mainid", Integer.parseInt(i.getString("mainid"))).put("yearmon", i.getString("yearmon"))
					.put("issue", i.getString("issue")).put("maintitle", i.getString("maintitle")));
		return ok(new JSONObject().put("item", item));
	}

	static Object hrdSections(StubServer.Request r) throws Exception {
		JSONObject i = issue(r.param("mainid"));
		if (i == null) return error("없는 호입니다.");
		JSONArray item = new JSONArray();
		for (JSONObject s : objs(i.getJSONArray("sections")))
			item.put(new JSONObject().put("section", s.getString("section")).put("sectionnm", s.getString("sectionnm")));
		return ok(new JSONObject().put("yearmon", i.getString("yearmon")).put("issue", i.getString("issue"))
				.put("maintitle", i.getString("maintitle")).put("mainid", i.getString("mainid")).put("item", item));
	}

	static JSONArray articles(String mainid, String section) throws Exception {
		JSONObject i = issue(mainid);
		JSONObject s = i == null ? null : Lists.find(i.getJSONArray("sections"), "section", section);
		return s == null ? null : s.getJSONArray("articles");
	}

	static JSONObject article(String mainid, String seq) throws Exception {
		JSONObject i = issue(mainid);
		if (i != null)
			for (JSONObject s : objs(i.getJSONArray("sections"))) {
				JSONObject a = Lists.find(s.getJSONArray("articles"), "seq", seq);
				if (a != null) return a;
			}
		return null;
	}

	static Object hrdArticles(StubServer.Request r) throws Exception {
		JSONArray articles = articles(r.param("mainid"), r.param("section"));
		if (articles == null) return error("없는 섹션입니다.");
		JSONArray item = new JSONArray();
		for (JSONObject a : objs(articles))
			item.put(new JSONObject().put("mainid", r.param("mainid")).put("seq", a.getString("seq")).put("img2", a.getString("img2"))
					.put("partname", a.getString("partname")).put("subject", a.getString("subject")).put("filepath", a.getString("filepath")));
		return ok(new JSONObject().put("item", item));
	}

	static Object hrdArticleView(StubServer.Request r) throws Exception {
		JSONObject a = article(r.param("mainid"), r.param("seq"));
		return a == null ? null : "<html><head><meta charset=\"UTF-8\"></head><body><h3>" + a.getString("subject") + "</h3>" + a.getString("content") + "</body></html>";
	}

	static Object hrdArticleVideo(StubServer.Request r) throws Exception {
		JSONObject a = article(r.param("mainid"), r.param("seq"));
		if (a == null) return error("없는 기사입니다.");
		return ok(new JSONObject().put("item", new JSONObject().put("filepath", a.getString("filepath"))));
	}

	/** Previews of a type and subtype, paged. */
	static Object previewList(StubServer.Request r) throws Exception {
		JSONArray rows = new JSONArray();
		for (JSONObject c : objs(StubServer.data("preview").getJSONArray("courses")))
			if (c.getString("type").equals(r.param("type")) && c.getString("subtype").equals(r.param("subtype"))) {
				JSONObject row = new JSONObject(c.toString());
				row.remove("subj");
				row.remove("type");
				row.remove("subtype");
				rows.put(row);
			}
		return Lists.page(rows, r);
	}
}
