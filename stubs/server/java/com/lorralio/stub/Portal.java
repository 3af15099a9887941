/*
 * Stand-in server answers for the start path and the web shell: the app update check, MainServlet's notice and
 * promotions, and LoginServlet's login and logout (data: apps.json, portal.json, users.json).
 */
package com.lorralio.stub;

import org.json.JSONArray;
import org.json.JSONObject;

final class Portal {

	static void register() {
		StubServer.route("/main/appUpdate.crd", Portal::appUpdate);
		StubServer.route("/imba/servlet/controller.mobile.main.MainServlet", r -> StubServer.data("portal"));
		StubServer.route("/imba/servlet/controller.mobile.member.LoginServlet", Portal::login);
	}

	/** N: up to date; Y: a newer version exists; F: older than the lowest version still allowed. */
	static Object appUpdate(StubServer.Request r) throws Exception {
		JSONObject app = StubServer.data("apps").optJSONObject(r.param("app_name"));
		if (app == null) return null;
		String type = compare(r.param("version"), app.optString("minVersion", "0")) < 0 ? "F"
				: compare(r.param("version"), app.getString("version")) < 0 ? "Y" : "N";
		return new JSONObject().put("channel", new JSONObject().put("updateType", type)
				.put("updateUrl", app.getString("updateUrl")).put("updateMessage", app.getString("updateMessage")));
	}

	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
			if (d != 0) return d;
		}
		return 0;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The user whose loginId is given, or null. */
	static JSONObject user(String loginId) throws Exception {
		JSONArray users = StubServer.data("users").getJSONArray("users");
		for (int i = 0; i < users.length(); i++)
			if (users.getJSONObject(i).getString("loginId").equals(loginId)) return users.getJSONObject(i);
		return null;
	}

	static Object login(StubServer.Request r) throws Exception {
		if (r.param("p_process").equals("logoutPoc")) {
			boolean was = r.user() != null;
			r.endSession();
			return new JSONObject().put("success", was);
		}
		if (!r.param("p_process").equals("loginproc")) return null;
		JSONObject u = user(r.param("loginId"));
		if (u == null || !u.getString("pwd").equals(r.param("pwd")))
			return new JSONObject().put("success", false).put("message", "아이디 또는 비밀번호가 일치하지 않습니다.");
		r.startSession(u.getString("loginId"));
		return new JSONObject().put("success", true).put("message", u.getString("name") + "님 환영합니다.")
				.put("foreignYn", u.getString("foreignYn"));
	}
}
