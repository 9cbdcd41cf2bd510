package com.lanritor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.lanritor.stub.BackendServer.fail;
import static com.lanritor.stub.BackendServer.find;
import static com.lanritor.stub.BackendServer.isEmpty;
import static com.lanritor.stub.BackendServer.ok;
import static com.lanritor.stub.BackendServer.page;
import static com.lanritor.stub.BackendServer.pageWithTotal;
import static com.lanritor.stub.BackendServer.str;
import static com.lanritor.stub.BackendServer.withTotal;

/**
 * The backend stand-in's paths for the experiment records: reviews, reports, step questions and
 * answers.
 *
 * Tables: "reviews" (one per user and instruction: expReviewID, expInstructionID, userID, nickName,
 * reviewDate, reviewInfo, expScore, agreeCount, disagreeCount, reviewOpts [{expReviewOptID,
 * expReviewOptName, reviewOptScore}]), "reports" (one per experiment, the PdfInfo fields plus userID;
 * MyInstructionRoutes lists them and answers pdf/downloadPdf), "questions" and "answers". The
 * review options and the notes of their scores come from the seed list "reviewOptions". Report
 * files are written to BackendServer.filesDir() and served under "files/".
 */
final class RecordsRoutes {

	private RecordsRoutes() {
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static void addTo(Map<String, BackendServer.Route> routes, final BackendState state) {

		// ---------------------------------------------------------------- reviews

		// The options to rate, each with the notes of its scores, and the user's earlier review of
		// this instruction (its scores and text) if there is one.
		routes.put("lab/reviewOptional", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject mine = findReview(state, p.get("userID"), p.get("expInstructionID"));
				JsonArray reviewData = new JsonArray();
				for (JsonElement e : state.seedList("reviewOptions")) {
					JsonObject opt = e.getAsJsonObject().deepCopy();
					int score = 0;
					if (mine != null) {
						for (JsonElement r : mine.getAsJsonArray("reviewOpts")) {
							if (str(r.getAsJsonObject(), "expReviewOptID").equals(str(opt, "expReviewOptID"))) {
								score = r.getAsJsonObject().get("reviewOptScore").getAsInt();
							}
						}
					}
					opt.addProperty("reviewOptScore", score);
					reviewData.add(opt);
				}
				JsonObject data = new JsonObject();
				data.add("reviewData", reviewData);
				data.addProperty("reviewInfo", mine == null ? "" : str(mine, "reviewInfo"));
				JsonArray array = new JsonArray();
				array.add(data);
				return ok(array);
			}
		});

		// Stores the user's review of the instruction; a second review replaces the first.
		routes.put("lab/responseReview", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject user = state.findUser("userID", p.get("userID"));
				if (user == null) {
					return fail("用户不存在");
				}
				if (isEmpty(p.get("expInstructionID")) || isEmpty(p.get("reviewInfo"))) {
					return fail("点评内容不完整");
				}
				JsonArray posted;
				try {
					posted = JsonParser.parseString(p.get("reviewOpts")).getAsJsonArray();
				} catch (RuntimeException e) {
					return fail("点评内容不完整");
				}
				JsonArray opts = new JsonArray();
				for (JsonElement e : state.seedList("reviewOptions")) {
					JsonObject seedOpt = e.getAsJsonObject();
					JsonObject opt = new JsonObject();
					opt.addProperty("expReviewOptID", str(seedOpt, "expReviewOptID"));
					opt.addProperty("expReviewOptName", str(seedOpt, "expReviewOptName"));
					int score = 0;
					for (JsonElement r : posted) {
						if (str(r.getAsJsonObject(), "expReviewOptID").equals(str(seedOpt, "expReviewOptID"))) {
							score = r.getAsJsonObject().get("reviewOptScore").getAsInt();
						}
					}
					if (score < 1 || score > 5) {
						return fail("请为每一项打分");
					}
					opt.addProperty("reviewOptScore", score);
					opts.add(opt);
				}
				List<JsonObject> reviews = state.table("reviews");
				JsonObject old = findReview(state, p.get("userID"), p.get("expInstructionID"));
				if (old != null) {
					reviews.remove(old);
				}
				JsonObject review = new JsonObject();
				review.addProperty("expReviewID", UUID.randomUUID().toString());
				review.addProperty("expInstructionID", p.get("expInstructionID"));
				review.addProperty("userID", p.get("userID"));
				review.addProperty("nickName", str(user, "nickName"));
				review.addProperty("reviewDate", now());
				review.addProperty("reviewInfo", p.get("reviewInfo"));
				review.addProperty("expScore", isEmpty(p.get("expScore")) ? 0 : Integer.parseInt(p.get("expScore")));
				review.addProperty("agreeCount", 0);
				review.addProperty("disagreeCount", 0);
				review.add("reviewOpts", opts);
				reviews.add(review);
				JsonObject reply = ok(null);
				reply.addProperty("msg", "点评成功");
				return reply;
			}
		});

		routes.put("pdf/checkExpReviewState", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject data = new JsonObject();
				data.addProperty("isReviewed",
						findReview(state, p.get("userID"), p.get("expInstructionID")) == null ? "0" : "1");
				return ok(data);
			}
		});

		// ---------------------------------------------------------------- reports

		// Builds the experiment's report from the posted json. isPDF tells whether the report had
		// been made before (the app awards credits only the first time).
		routes.put("pdf", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject report;
				try {
					report = JsonParser.parseString(p.get("json")).getAsJsonObject();
				} catch (RuntimeException e) {
					return fail("报告数据格式错误");
				}
				JsonObject myExp = report.getAsJsonObject("myExp");
				if (myExp == null || !str(myExp, "myExpID").equals(p.get("myExpID"))) {
					return fail("报告数据格式错误");
				}
				JsonObject old = find(state.table("reports"), "myExpID", p.get("myExpID"));
				String fileName = old == null ? UUID.randomUUID().toString().replace("-", "") + ".pdf"
						: str(old, "pdfFileName");
				try {
					Files.write(new File(BackendServer.filesDir(), fileName).toPath(), pdf(report));
				} catch (IOException e) {
					return fail("报告生成失败");
				}
				JsonObject info = new JsonObject();
				info.addProperty("pdfName", str(myExp, "reportName"));
				info.addProperty("pdfFileName", fileName);
				info.addProperty("myExpID", p.get("myExpID"));
				info.addProperty("myExpName", str(myExp, "reportName"));
				info.addProperty("pdfTime", now());
				info.addProperty("researchName", str(myExp, "researchName"));
				info.addProperty("pdfPath", BackendServer.fileUrl(fileName));
				info.addProperty("isPDF", old != null);
				info.addProperty("userID", p.get("userID"));
				List<JsonObject> reports = state.table("reports");
				if (old != null) {
					reports.remove(old);
				}
				reports.add(info);
				return ok(info);
			}
		});

		// ---------------------------------------------------------------- step questions and answers

		// The questions of one step, newest first, each with its answer count and newest answer.
		routes.put("qa/getQuestionList", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				List<JsonObject> found = new ArrayList<JsonObject>();
				List<JsonObject> questions = state.table("questions");
				for (int i = questions.size() - 1; i >= 0; i--) {
					JsonObject q = questions.get(i);
					if (str(q, "expInstructionID").equals(p.get("expInstructionID"))
							&& str(q, "expStepID").equals(p.get("expStepID"))) {
						found.add(q);
					}
				}
				JsonArray data = new JsonArray();
				for (JsonObject q : page(found, p)) {
					JsonObject row = q.deepCopy();
					List<JsonObject> answers = answersOf(state, str(q, "myQuestionID"));
					row.addProperty("answerCount", answers.size());
					if (!answers.isEmpty()) {
						JsonObject a = answers.get(0);
						JsonObject myAnswer = new JsonObject();
						for (String key : new String[] { "myAnswerID", "answerDate", "answerDetail", "answer",
								"answerIcon", "isRecommend" }) {
							myAnswer.add(key, a.get(key));
						}
						row.add("myAnswer", myAnswer);
					}
					data.add(row);
				}
				return withTotal(ok(data), found.size());
			}
		});

		routes.put("qa/sendQuestion", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject user = state.findUser("userID", p.get("userID"));
				if (user == null) {
					return fail("用户不存在");
				}
				if (isEmpty(p.get("questionDetail")) || isEmpty(p.get("expInstructionID"))
						|| isEmpty(p.get("expStepID"))) {
					return fail("问题内容不能为空");
				}
				JsonObject q = new JsonObject();
				q.addProperty("myQuestionID", UUID.randomUUID().toString());
				q.addProperty("expInstructionID", p.get("expInstructionID"));
				q.addProperty("expStepID", p.get("expStepID"));
				q.addProperty("userID", p.get("userID"));
				q.addProperty("askDate", now());
				q.addProperty("questionDetail", p.get("questionDetail"));
				q.addProperty("asker", str(user, "nickName"));
				q.addProperty("askerIcon", str(user, "icon"));
				state.table("questions").add(q);
				return ok(null);
			}
		});

		// Only the asker may delete a question; its answers go with it.
		routes.put("qa/delQuestion", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject q = find(state.table("questions"), "myQuestionID", p.get("myQuestionID"));
				if (q == null) {
					return fail("问题不存在");
				}
				if (!str(q, "userID").equals(p.get("userID"))) {
					return fail("只能删除自己的提问");
				}
				state.table("questions").remove(q);
				state.table("answers").removeAll(answersOf(state, p.get("myQuestionID")));
				return ok(null);
			}
		});

		// The answers of one question, newest first.
		routes.put("qa/getAnswerList", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				return pageWithTotal(answersOf(state, p.get("myQuestionID")), p);
			}
		});

		routes.put("qa/sendAnswer", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject user = state.findUser("userID", p.get("userID"));
				if (user == null) {
					return fail("用户不存在");
				}
				if (find(state.table("questions"), "myQuestionID", p.get("myQuestionID")) == null) {
					return fail("问题不存在");
				}
				if (isEmpty(p.get("answerDetail"))) {
					return fail("回答内容不能为空");
				}
				JsonObject a = new JsonObject();
				a.addProperty("myAnswerID", UUID.randomUUID().toString());
				a.addProperty("answerID", p.get("userID"));
				a.addProperty("myQuestionID", p.get("myQuestionID"));
				a.addProperty("expInstructionID", p.get("expInstructionID"));
				a.addProperty("expStepID", p.get("expStepID"));
				a.addProperty("answerDate", now());
				a.addProperty("answerDetail", p.get("answerDetail"));
				a.addProperty("answer", str(user, "nickName"));
				a.addProperty("answerIcon", str(user, "icon"));
				a.addProperty("isRecommend", 0);
				state.table("answers").add(a);
				return ok(null);
			}
		});

		// Only the answerer may delete an answer.
		routes.put("qa/delAnswer", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject a = find(state.table("answers"), "myAnswerID", p.get("myAnswerID"));
				if (a == null) {
					return fail("回答不存在");
				}
				if (!str(a, "answerID").equals(p.get("userID"))) {
					return fail("只能删除自己的回答");
				}
				state.table("answers").remove(a);
				return ok(null);
			}
		});
	}

	// ---------------------------------------------------------------- helpers

	private static JsonObject findReview(BackendState state, String userID, String expInstructionID) {
		for (JsonObject r : state.table("reviews")) {
			if (str(r, "userID").equals(userID) && str(r, "expInstructionID").equals(expInstructionID)) {
				return r;
			}
		}
		return null;
	}

	/** The answers of a question, newest first. */
	private static List<JsonObject> answersOf(BackendState state, String myQuestionID) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		List<JsonObject> answers = state.table("answers");
		for (int i = answers.size() - 1; i >= 0; i--) {
			if (str(answers.get(i), "myQuestionID").equals(myQuestionID)) {
				found.add(answers.get(i));
			}
		}
		return found;
	}

	/**
	 * The report's PDF (written by ExperimentRoutes.pdf): name, researcher, times, result and the
	 * number of steps, reagents, consumables, equipment and photos.
	 */
	static byte[] pdf(JsonObject report) {
		JsonObject myExp = report.getAsJsonObject("myExp");
		List<String> lines = new ArrayList<String>();
		lines.add("Experiment report: " + str(myExp, "reportName"));
		lines.add("Researcher: " + str(myExp, "researchName"));
		lines.add("Started: " + str(myExp, "createTime") + "  Finished: " + str(myExp, "finishTime"));
		lines.add("Result: " + str(myExp, "myExpResult"));
		lines.add("Analysis: " + str(myExp, "myExpAnalysis"));
		String[] parts = { "myExpProcess", "myExpReagent", "myExpConsumable", "myExpEquipment",
				"myExpSpecimen", "myExpProcessAttch", "myExpAttch" };
		for (String part : parts) {
			JsonArray rows = report.getAsJsonArray(part);
			lines.add(part + ": " + (rows == null ? 0 : rows.size()));
		}
		return ExperimentRoutes.pdf(lines);
	}
}
