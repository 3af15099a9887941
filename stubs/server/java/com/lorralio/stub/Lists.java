/*
 * Stand-in server answers for the native list screens, part 1 (data: lists.json): notices, the data room and its
 * attachments, the user's counsel history, company courses with their lectures and lecture files.
 */
package com.lorralio.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class Lists {

	static void register() {
		StubServer.route("/main/eduNoticeList.crd", Lists::noticeList);
		StubServer.route("/main/eduNoticeView.crd", Lists::noticeView);
		StubServer.route("/main/noticeView.crd", Lists::counselView);
		StubServer.route("/main/fileList.crd", Lists::fileList);
		StubServer.route("/main/gateCompanysubjList.crd", Lists::companyList);
		StubServer.route("/main/gateCompanysubjSubList.crd", Lists::lectureList);
		StubServer.route("/main/gateCompanysubjFileList.crd", Lists::lectureFiles);
	}

	static JSONObject ok(JSONObject channel) throws Exception {
		return new JSONObject().put("result", "OK").put("channel", channel);
	}

	static JSONObject error(String message) throws Exception {
		return new JSONObject().put("result", "ERROR").put("message", message);
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Page pageNo (from 1) of count rows: {totalCount, pageNo, resultCount, item}. */
	static JSONObject page(JSONArray rows, StubServer.Request r) throws Exception {
		int count = Math.max(1, num(r.param("count"), 10)), pageNo = Math.max(1, num(r.param("pageNo"), 1));
		JSONArray item = new JSONArray();
		for (int i = (pageNo - 1) * count; i < Math.min(rows.length(), pageNo * count); i++) item.put(rows.get(i));
		return ok(new JSONObject().put("totalCount", rows.length()).put("pageNo", pageNo).put("resultCount", item.length())
				.put("item", item));
	}

	/** Rows of the array whose field has the value. */
	static JSONArray where(JSONArray all, String field, String value) throws Exception {
		JSONArray rows = new JSONArray();
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).optString(field).equals(value)) rows.put(all.getJSONObject(i));
		return rows;
	}

	/** The array's objects, for loops (org.json's JSONArray is not Iterable here). */
	static List<JSONObject> objs(JSONArray a) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
		return list;
	}

	static JSONObject find(JSONArray all, String field, String value) throws Exception {
		JSONArray rows = where(all, field, value);
		return rows.length() == 0 ? null : rows.getJSONObject(0);
	}

	/** Notices and data-room posts of a group (newest first, numbered down from the total), or the user's counsel. */
	static Object noticeList(StubServer.Request r) throws Exception {
		String type = r.param("type");
		JSONObject data = StubServer.data("lists");
		JSONArray rows = new JSONArray();
		if (type.equals("counsel")) {
			if (r.user() == null) return error("로그인이 필요합니다.");
			for (JSONObject c : objs(where(data.getJSONArray("counsel"), "userid", r.user())))
				rows.put(new JSONObject().put("no", rows.length() + 1).put("key", c.getString("key"))
						.put("title", c.getString("subject")).put("reg_date", c.getJSONObject("question").getString("date")));
		} else if (type.equals("notice") || type.equals("data")) {
			JSONArray posts = where(data.getJSONArray(type), "groupid", r.param("groupid"));
			for (int i = 0; i < posts.length(); i++) {
				JSONObject p = posts.getJSONObject(i);
				JSONObject row = new JSONObject().put("ordering", posts.length() - i).put("seq", p.getString("seq"))
						.put("title", p.getString("title")).put("addate", p.getString("addate"));
				rows.put(type.equals("data") ? row.put("tabseq", p.getString("tabseq")) : row);
			}
		} else {
			return error("알 수 없는 게시판입니다.");
		}
		return page(rows, r);
	}

	/** The page of one notice or data-room post. */
	static Object noticeView(StubServer.Request r) throws Exception {
		JSONObject p = r.param("type").matches("notice|data") ? find(StubServer.data("lists").getJSONArray(r.param("type")), "seq", r.param("seq")) : null;
		if (p == null || (r.param("type").equals("data") && !p.getString("tabseq").equals(r.param("tabseq")))) return null;
		return "<html><head><meta charset=\"UTF-8\"></head><body><h3>" + p.getString("title") + "</h3><p>" + p.getString("addate")
				+ "</p><div>" + p.getString("content") + "</div></body></html>";
	}

	/** One counsel entry of the user; reply is always there (empty until answered). */
	static Object counselView(StubServer.Request r) throws Exception {
		if (r.user() == null) return error("로그인이 필요합니다.");
		JSONObject c = find(StubServer.data("lists").getJSONArray("counsel"), "key", r.param("key"));
		if (c == null || !c.getString("userid").equals(r.user())) return error("상담 내역이 없습니다.");
		JSONObject reply = c.optJSONObject("reply");
		return ok(new JSONObject().put("gubun", c.getString("gubun")).put("subject", c.getString("subject"))
				.put("isReply", reply == null ? "N" : "Y").put("question", c.getJSONObject("question"))
				.put("reply", reply == null ? new JSONObject().put("date", "").put("name", "").put("content", "") : reply));
	}

	/** Attachments of a data-room post. */
	static Object fileList(StubServer.Request r) throws Exception {
		JSONObject p = find(StubServer.data("lists").getJSONArray("data"), "seq", r.param("seq"));
		if (p == null || !p.getString("tabseq").equals(r.param("tabseq"))) return error("게시물이 없습니다.");
		return ok(new JSONObject().put("item", p.getJSONArray("files")));
	}

	static Object companyList(StubServer.Request r) throws Exception {
		JSONArray courses = where(StubServer.data("lists").getJSONArray("company"), "groupid", r.param("groupid")), rows = new JSONArray();
		for (JSONObject o : objs(courses)) {
			JSONObject c = new JSONObject(o.toString());
			c.remove("lectures");
			c.remove("groupid");
			rows.put(c);
		}
		return page(rows, r);
	}

	/** Lectures of a course: file_url is the file itself when there is one, else the list goes by tabseq and seqno. */
	static Object lectureList(StubServer.Request r) throws Exception {
		JSONObject c = null;
		for (JSONObject o : objs(where(StubServer.data("lists").getJSONArray("company"), "gubun", r.param("gubun"))))
			if (o.getString("no").equals(r.param("no"))) c = o;
		if (c == null) return error("과정이 없습니다.");
		JSONArray item = new JSONArray();
		for (JSONObject l : objs(c.getJSONArray("lectures"))) {
			JSONArray files = l.getJSONArray("files");
			item.put(new JSONObject().put("subject", l.getString("subject")).put("movie_url", l.getString("movie_url"))
					.put("file_count", files.length()).put("file_url", files.length() == 1 ? files.getJSONObject(0).getString("file_url") : "")
					.put("tabseq", l.getString("tabseq")).put("seqno", l.getString("seqno")));
		}
		return ok(new JSONObject().put("item", item));
	}

	static Object lectureFiles(StubServer.Request r) throws Exception {
		for (JSONObject c : objs(StubServer.data("lists").getJSONArray("company")))
			for (JSONObject l : objs(c.getJSONArray("lectures")))
				if (l.getString("tabseq").equals(r.param("tabseq")) && l.getString("seqno").equals(r.param("seqno")))
					return ok(new JSONObject().put("item", l.getJSONArray("files")));
		return error("강의가 없습니다.");
	}
}
