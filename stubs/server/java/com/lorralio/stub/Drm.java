/*
 * Stand-in server answers for the DRM video player: MobileStudyServlet's drmInfo, at the path EduContView writes
 * (controller.mobile.studyhome/MobileStudyServlet, with a slash).
 *
 * Licences live in the lesson data files (stubs/server/data/lesson-SUBJ-LESSON.json, see Study) as
 * "drmLicense": {file name: licence info}; a file of the subject with no licence there gets an empty licence.
 * The lessons' media are served from stubs/server/data/www (vodURL, cdnMovieURL).
 */
package com.lorralio.stub;

import org.json.JSONObject;

import java.io.File;

final class Drm {

	static void register() {
		StubServer.route("/imba/servlet/controller.mobile.studyhome/MobileStudyServlet", Drm::servlet);
	}

	static Object servlet(StubServer.Request r) throws Exception {
		if (!r.param("p_process").equals("drmInfo")) return null;
		JSONObject error = new JSONObject().put("result", "ERROR");
		if (r.user() == null) return error.put("message", "로그인 후 이용해 주세요.");
		File[] lessons = StubServer.DATA_DIR.listFiles((dir, name) -> name.startsWith("lesson-" + r.param("subj") + "-") && name.endsWith(".json"));
		if (r.param("subj").isEmpty() || lessons == null || lessons.length == 0) return error.put("message", "과정 정보가 없습니다.");
		String licence = "";
		for (File f : lessons) {
			JSONObject map = StubServer.data(f.getName().replace(".json", "")).optJSONObject("drmLicense");
			if (map != null && map.has(r.param("file_nm"))) licence = map.getString(r.param("file_nm"));
		}
		return new JSONObject().put("result", "OK").put("channel", new JSONObject().put("inkaDrmLicenseInfo", licence));
	}
}
