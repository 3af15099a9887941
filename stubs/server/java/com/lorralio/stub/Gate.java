/*
 * Stand-in server answers for the gate flow: the notice popups, gate login by mobile id alone (auto-login) or with
 * its password, the session check, and the QR lesson preview (data: gate.json; lessons: lesson-SUBJ-LESSON.json, in the
 * study area's shape: subj, lesson, movieType, channel).
 * The gate version check (/main/appUpdate.crd?app_name=gate) is Portal's, from apps.json.
 */
package com.lorralio.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

final class Gate {

	static void register() {
		StubServer.route("/main/mobilePopBbs.crd", Gate::notices);
		StubServer.route("/main/gateMobileAppLoginAuto.crd", r -> login(r, false));
		StubServer.route("/main/gateMobileWebLogin.crd", r -> login(r, true));
		StubServer.route("/main/appSessionCheck.crd", r -> new JSONObject().put("status", 200)
				.put("result", r.user() != null ? "OK" : "FAIL"));
		StubServer.route("/main/mPreviewPopup.crd", Gate::preview);
	}

	/** The notices of this type for every group ("" grcode) and for the asking group. */
	static Object notices(StubServer.Request r) throws Exception {
		JSONArray all = StubServer.data("gate").getJSONArray("notices"), items = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject n = all.getJSONObject(i);
			if (n.getString("type").equals(r.param("type"))
					&& (n.getString("grcode").isEmpty() || n.getString("grcode").equals(r.param("grcode"))))
				items.put(new JSONObject().put("ldate", n.getString("ldate")).put("content", n.getString("content")));
		}
		return new JSONObject().put("result", "OK").put("status", 200).put("popbbsdata", new JSONObject().put("item", items));
	}

	/** Auto-login knows the user by mobile id; web login also checks the password. */
	static Object login(StubServer.Request r, boolean withPassword) throws Exception {
		JSONArray users = StubServer.data("gate").getJSONArray("users");
		JSONObject u = null;
		for (int i = 0; i < users.length(); i++)
			if (users.getJSONObject(i).getString("mobileid").equals(r.param("mobileid"))) u = users.getJSONObject(i);
		String error = u == null ? "등록되지 않은 아이디입니다."
				: withPassword && !u.getString("pwd").equals(r.param("pwd")) ? "비밀번호가 일치하지 않습니다." : null;
		if (error != null) return new JSONObject().put("result", "FAIL").put("status", 401).put("message", error);
		r.startSession(u.getString("id"));
		JSONObject answer = new JSONObject().put("result", "OK").put("status", 200).put("message", "");
		for (String key : new String[] {"id", "grcode", "returnUrl", "practice", "loadlogo", "loadbg", "BText"})
			answer.put(key, u.getString(key));
		return answer;
	}

	/** A lesson's info for a preview (QR, isPreview=Y) or a KOD lesson (isPreview=N): open to anyone, no session. */
	static Object preview(StubServer.Request r) throws Exception {
		String name = "lesson-" + r.param("subj") + "-" + r.param("lesson");
		if (!name.matches("lesson-\\w+-\\w+") || !new File(StubServer.DATA_DIR, name + ".json").isFile())
			return new JSONObject().put("result", "FAIL").put("message", "미리보기 과정 정보가 없습니다.");
		JSONObject lesson = StubServer.data(name);
		JSONObject channel = new JSONObject(lesson.getJSONObject("channel").toString()).put("subj", lesson.getString("subj"))
				.put("lesson", lesson.getString("lesson"))
				.put("movieType", r.param("movieType").isEmpty() ? lesson.getString("movieType") : r.param("movieType"));
		return new JSONObject().put("result", "OK").put("channel", channel);
	}
}
