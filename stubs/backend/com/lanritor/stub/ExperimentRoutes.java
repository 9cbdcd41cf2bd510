package com.lanritor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

/** The backend stand-in's paths for running an experiment: courses and the report preview. */
final class ExperimentRoutes {

	private ExperimentRoutes() {
	}

	static void addTo(Map<String, BackendServer.Route> routes, final BackendState state) {
		// The user's courses, from the seed's "subjects" (subjectID, subjectName, userID).
		routes.put("subject/getMySubject", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonArray subjects = new JsonArray();
				for (JsonObject s : state.table("subjects")) {
					if (BackendServer.str(s, "userID").equals(p.get("userID"))) {
						JsonObject subject = new JsonObject();
						subject.addProperty("subjectID", BackendServer.str(s, "subjectID"));
						subject.addProperty("subjectName", BackendServer.str(s, "subjectName"));
						subjects.add(subject);
					}
				}
				return BackendServer.ok(subjects);
			}
		});

		// A preview of the report: the records' PDF of the posted json, served at the pdfURL answered.
		routes.put("pdf/previewPdf", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				String myExpID = p.get("myExpID");
				if (BackendServer.isEmpty(myExpID) || BackendServer.isEmpty(p.get("json"))) {
					return BackendServer.fail("缺少实验数据");
				}
				String name = "preview-" + myExpID + ".pdf";
				try {
					byte[] pdf = RecordsRoutes.pdf(JsonParser.parseString(p.get("json")).getAsJsonObject());
					Files.write(new File(BackendServer.filesDir(), name).toPath(), pdf);
				} catch (RuntimeException e) {
					return BackendServer.fail("实验数据格式错误");
				} catch (IOException e) {
					return BackendServer.fail("报告生成失败");
				}
				JsonObject data = new JsonObject();
				data.addProperty("pdfURL", BackendServer.fileUrl(name));
				return BackendServer.ok(data);
			}
		});
	}
}
