/*
 * Registers the mine-tab paths as anonymous Route objects that read and change the shared
 * BackendState: profile edits change the live user object in place, while credits, feedback and
 * third-party bindings add rows to its tables or remove them. Credit changes first pass through
 * refusal, and only then does updateCredits add the rule's amounts to the user and log a row.
 * addTo writes the app package file before it registers any path.
 */
package com.lanritor.stub;

import static com.lanritor.stub.BackendServer.fail;
import static com.lanritor.stub.BackendServer.isEmpty;
import static com.lanritor.stub.BackendServer.number;
import static com.lanritor.stub.BackendServer.ok;
import static com.lanritor.stub.BackendServer.pageWithTotal;
import static com.lanritor.stub.BackendServer.str;
import static com.lanritor.stub.BackendServer.where;
import static com.lanritor.stub.CircleRoutes.newestFirst;
import static com.lanritor.stub.CircleRoutes.topicRow;
import static com.lanritor.stub.RecordsRoutes.now;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's paths for the mine tab: profile and its edits, credits, feedback,
 * bindings, my questions and topics, version.
 *
 * Users are BackendState's user objects (fields as register stores them, plus "credits",
 * "experience" and "icon"); findUser returns the live object, which the edits change. Tables:
 * "myCredits" (the credits history), "feedbacks", "thirdBindings"; read as their areas write
 * them: "questions" and "answers" (step Q&A), "bbsTopics", "bbsReviews" and "bbsModules"
 * (forum). Times are "yyyy-MM-dd HH:mm:ss". Avatars and the app's package are files of
 * BackendServer.filesDir().
 */
final class MineRoutes {

	private static final String APP_PACKAGE = "app.apk";

	private MineRoutes() {
	}

	static void addTo(Map<String, BackendServer.Route> routes, final BackendState state) {
		writeAppPackage();

		// GET ?userID=&nSource=: the profile, every part an object even when unset.
		routes.put("myInfo/basic", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject user = state.findUser("userID", p.get("userID"));
				if (user == null) {
					return fail("用户不存在");
				}
				return ok(personalInfo(state, user));
			}
		});

		routes.put("myInfo/icon", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject user = state.findUser("userID", p.get("userID"));
				if (user == null) {
					return fail("用户不存在");
				}
				JsonObject data = new JsonObject();
				data.addProperty("icon", str(user, "icon"));
				data.addProperty("credits", String.valueOf(total(state, user, "credits")));
				data.addProperty("experience", String.valueOf(total(state, user, "experience")));
				data.addProperty("nickName", str(user, "nickName"));
				return ok(data);
			}
		});

		// One field a call (nickName, eMail, telNo, educationID, majorID, titleID, collegeID,
		// provinceID with cityID) or the avatar (iconStream, Base64).
		routes.put("myInfo/edit", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject user = state.findUser("userID", p.get("userID"));
				if (user == null) {
					return fail("用户不存在");
				}
				return edit(state, user, p);
			}
		});

		routes.put("myInfo/provinceAndCity", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				return ok(state.seedList("provinces"));
			}
		});

		routes.put("myInfo/educations", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				return ok(state.seedList("educations"));
			}
		});

		routes.put("myInfo/titles", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				return ok(state.seedList("titles"));
			}
		});

		// The IM side reads the profile from here, so there is nothing to copy.
		routes.put("im/editUser", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				if (state.findUser("userID", p.get("userID")) == null) {
					return fail("用户不存在");
				}
				return ok(null);
			}
		});

		// Has the user used up today's allowance of this sCode ("1") or not ("0")?
		routes.put("credits/checkIsDone", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject rule = creditRule(state, p.get("sCode"));
				if (rule == null) {
					return fail("未知的积分操作");
				}
				JsonObject data = new JsonObject();
				data.addProperty("isDone", limitReached(state, rule, p.get("userID")) ? "1" : "0");
				return ok(data);
			}
		});

		routes.put("credits/updateCredits", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				return updateCredits(state, p);
			}
		});

		routes.put("credits/checkCredits", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				return checkCredits(state, p);
			}
		});

		routes.put("credits/getMyCredits", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				return pageWithTotal(newestFirst(where(state.table("myCredits"), "userID", p.get("userID")),
						"creditsDateTime"), p);
			}
		});

		routes.put("credits/getCreditRule", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				return ok(state.seedList("creditRuleTexts"));
			}
		});

		routes.put("feedback/add", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				String type = p.get("feedbackType");
				if (state.findUser("userID", p.get("userID")) == null) {
					return fail("用户不存在");
				}
				if (isEmpty(p.get("feedbackDetail"))) {
					return fail("反馈内容不能为空");
				}
				if (!"0".equals(type) && !"1".equals(type) && !"2".equals(type)) {
					return fail("反馈类型错误");
				}
				List<JsonObject> feedbacks = state.table("feedbacks");
				JsonObject row = new JsonObject();
				row.addProperty("feedbackID", nextID(feedbacks, "feedbackID"));
				row.addProperty("userID", p.get("userID"));
				row.addProperty("feedbackType", Integer.parseInt(type));
				row.addProperty("feedbackDetail", p.get("feedbackDetail"));
				row.addProperty("createTime", now());
				feedbacks.add(row);
				return ok(null);
			}
		});

		routes.put("feedback/getMyFeedbackList", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				return pageWithTotal(newestFirst(where(state.table("feedbacks"), "userID", p.get("userID")),
						"createTime"), p);
			}
		});

		routes.put("qa/getMyQuestionList", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject q : newestFirst(where(state.table("questions"), "userID", p.get("userID")),
						"askDate")) {
					List<JsonObject> answers = newestFirst(where(state.table("answers"), "myQuestionID",
							str(q, "myQuestionID")), "answerDate");
					list.add(question(q, answers.size(), answers.isEmpty() ? null : answers.get(0)));
				}
				return pageWithTotal(list, p);
			}
		});

		// The questions the user answered, each with the user's own (latest) answer.
		routes.put("qa/getMyAnswerList", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				List<JsonObject> list = new ArrayList<JsonObject>();
				List<String> seen = new ArrayList<String>();
				for (JsonObject a : newestFirst(where(state.table("answers"), "answerID", p.get("userID")),
						"answerDate")) {
					String questionID = str(a, "myQuestionID");
					List<JsonObject> questions = where(state.table("questions"), "myQuestionID", questionID);
					if (seen.contains(questionID) || questions.isEmpty()) {
						continue;
					}
					seen.add(questionID);
					list.add(question(questions.get(0),
							where(state.table("answers"), "myQuestionID", questionID).size(), a));
				}
				return pageWithTotal(list, p);
			}
		});

		routes.put("bbs/getMyTopicList", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				return pageWithTotal(topics(state, where(state.table("bbsTopics"), "topicCreatorID", p.get("userID")),
						p.get("filterStr")), p);
			}
		});

		// The topics the user reviewed, each once.
		routes.put("bbs/getMyReviewList", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				List<JsonObject> reviewed = new ArrayList<JsonObject>();
				for (JsonObject r : where(state.table("bbsReviews"), "reviewerID", p.get("userID"))) {
					for (JsonObject t : where(state.table("bbsTopics"), "topicID", str(r, "topicID"))) {
						if (!reviewed.contains(t)) {
							reviewed.add(t);
						}
					}
				}
				return pageWithTotal(topics(state, reviewed, p.get("filterStr")), p);
			}
		});

		routes.put("getThirdBindingInfo", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonArray data = new JsonArray();
				for (JsonObject b : where(state.table("thirdBindings"), "userID", p.get("userID"))) {
					JsonObject item = new JsonObject();
					item.addProperty("bindingID", str(b, "bindingID"));
					item.addProperty("nSource", str(b, "nSource"));
					item.addProperty("nickName", str(b, "nickName"));
					data.add(item);
				}
				return ok(data);
			}
		});

		// A third-party account (nSource 1 WeChat, 2 Weibo, 3 QQ; openID) joins the user's account.
		routes.put("addThirdBinding", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				String nSource = p.get("nSource");
				if (state.findUser("userID", p.get("userID")) == null) {
					return fail("用户不存在");
				}
				if (!"1".equals(nSource) && !"2".equals(nSource) && !"3".equals(nSource)
						|| isEmpty(p.get("openID"))) {
					return fail("第三方账号信息不完整");
				}
				List<JsonObject> bindings = state.table("thirdBindings");
				for (JsonObject b : where(bindings, "nSource", nSource)) {
					if (p.get("openID").equals(str(b, "openID")) || p.get("userID").equals(str(b, "userID"))) {
						return fail("该账号已绑定");
					}
				}
				JsonObject row = new JsonObject();
				row.addProperty("bindingID", nextID(bindings, "bindingID"));
				String[] fields = {"userID", "nSource", "openID", "unionid", "nickName", "access_token"};
				for (String field : fields) {
					row.addProperty(field, p.get(field));
				}
				bindings.add(row);
				return ok(null);
			}
		});

		routes.put("delThirdBinding", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				List<JsonObject> found = where(state.table("thirdBindings"), "bindingID", p.get("bindingID"));
				if (found.isEmpty()) {
					return fail("绑定不存在");
				}
				state.table("thirdBindings").remove(found.get(0));
				return ok(null);
			}
		});

		routes.put("common/checkVersion", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject data = new JsonObject();
				data.addProperty("lastVersion", state.getLatestVersion());
				data.addProperty("verMsg", state.getVerMsg());
				data.addProperty("downloadURL", BackendServer.fileUrl(APP_PACKAGE));
				return ok(data);
			}
		});
	}

	/**
	 * The app package that common/checkVersion points to: the stand-in has no real one, so a file
	 * of 200 KB of filler stands in for it.
	 */
	private static void writeAppPackage() {
		try {
			byte[] filler = new byte[200 * 1024];
			Arrays.fill(filler, (byte) 'A');
			Files.write(new File(BackendServer.filesDir(), APP_PACKAGE).toPath(), filler);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// ---------------------------------------------------------------- credits

	/**
	 * credits/updateCredits, for every sCode (10001 sign-in, 10002 experiment done, 10003 report,
	 * 20001 instruction download; seed "creditRules"): applies the rule to the user and logs it.
	 * Refused past the rule's daily limit, or when the credits would fall below 0.
	 */
	static JsonObject updateCredits(BackendState state, Map<String, String> p) {
		JsonObject user = state.findUser("userID", p.get("userID"));
		JsonObject rule = creditRule(state, p.get("sCode"));
		JsonObject refused = refusal(state, user, rule);
		if (refused != null) {
			return refused;
		}
		int credits = number(rule, "credits");
		int experience = number(rule, "experience");
		int totalCredits = total(state, user, "credits") + credits;
		int totalExperience = total(state, user, "experience") + experience;
		user.addProperty("credits", String.valueOf(totalCredits));
		user.addProperty("experience", String.valueOf(totalExperience));
		List<JsonObject> log = state.table("myCredits");
		JsonObject row = new JsonObject();
		row.addProperty("myCreditsID", nextID(log, "myCreditsID"));
		row.addProperty("userID", str(user, "userID"));
		row.addProperty("creditsOptCode", str(rule, "sCode"));
		row.addProperty("creditsOptName", str(rule, "creditsOptName"));
		row.addProperty("creditsAmount", signed(credits));
		row.addProperty("creditsRest", String.valueOf(totalCredits));
		row.addProperty("experienceAmount", String.valueOf(experience));
		row.addProperty("experienceRest", String.valueOf(totalExperience));
		row.addProperty("creditsDateTime", now());
		log.add(row);
		JsonObject data = new JsonObject();
		data.addProperty("totalCredits", String.valueOf(totalCredits));
		data.addProperty("totalExperience", String.valueOf(totalExperience));
		data.addProperty("credits", signed(credits));
		data.addProperty("experience", signed(experience));
		data.addProperty("creditsOptName", str(rule, "creditsOptName"));
		return ok(data);
	}

	/** credits/checkCredits: would updateCredits with these params go through? */
	static JsonObject checkCredits(BackendState state, Map<String, String> p) {
		JsonObject user = state.findUser("userID", p.get("userID"));
		JsonObject refused = refusal(state, user, creditRule(state, p.get("sCode")));
		return refused != null ? refused : ok(null);
	}

	private static JsonObject refusal(BackendState state, JsonObject user, JsonObject rule) {
		if (user == null) {
			return fail("用户不存在");
		}
		if (rule == null) {
			return fail("未知的积分操作");
		}
		if (limitReached(state, rule, str(user, "userID"))) {
			return fail("今天已经" + str(rule, "creditsOptName") + "过了");
		}
		if (total(state, user, "credits") + number(rule, "credits") < 0) {
			return fail("积分不足，请先获取积分哟！");
		}
		return null;
	}

	private static JsonObject creditRule(BackendState state, String sCode) {
		for (JsonElement e : state.seedList("creditRules")) {
			if (str(e.getAsJsonObject(), "sCode").equals(sCode)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Whether the user's log holds the rule's daily limit of its sCode today (0: no limit). */
	private static boolean limitReached(BackendState state, JsonObject rule, String userID) {
		int limit = number(rule, "dailyLimit");
		if (limit == 0) {
			return false;
		}
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		int count = 0;
		for (JsonObject row : where(state.table("myCredits"), "userID", userID)) {
			if (str(row, "creditsOptCode").equals(str(rule, "sCode"))
					&& str(row, "creditsDateTime").startsWith(today)) {
				count++;
			}
		}
		return count >= limit;
	}

	/** The user's credits or experience: its own field once set, before that seed "userCredits", else 0. */
	private static int total(BackendState state, JsonObject user, String field) {
		if (user.has(field)) {
			return number(user, field);
		}
		for (JsonObject row : where(state.table("userCredits"), "userID", str(user, "userID"))) {
			return number(row, field);
		}
		return 0;
	}

	private static String signed(int n) {
		return n < 0 ? String.valueOf(n) : "+" + n;
	}

	// ---------------------------------------------------------------- profile

	/** The user as PersonalInfo reads it. */
	static JsonObject personalInfo(BackendState state, JsonObject user) {
		String userID = str(user, "userID");
		JsonObject data = new JsonObject();
		data.addProperty("userID", userID);
		data.addProperty("nickName", str(user, "nickName"));
		data.addProperty("email", str(user, "eMail"));
		data.addProperty("telNo", str(user, "telNo"));
		data.addProperty("questionCount", where(state.table("questions"), "userID", userID).size());
		data.addProperty("answerCount", where(state.table("answers"), "answerID", userID).size());
		data.addProperty("topicCount", where(state.table("bbsTopics"), "topicCreatorID", userID).size());
		data.add("title", part(state.seedList("titles"), "titleID", str(user, "titleID"), "titleName"));
		data.add("education", part(state.seedList("educations"), "educationID", str(user, "educationID"),
				"educationName"));
		data.add("major", part(state.seedList("majors"), "majorID", str(user, "majorID"), "majorName"));
		JsonObject province = part(state.seedList("provinces"), "provinceID", str(user, "provinceID"),
				"provinceName");
		JsonObject city = new JsonObject();
		city.addProperty("cityID", str(user, "cityID"));
		city.addProperty("cityName", cityName(state, str(user, "provinceID"), str(user, "cityID")));
		city.addProperty("provinceID", str(user, "provinceID"));
		data.add("province", province);
		data.add("city", city);
		JsonObject college = part(state.seedList("colleges"), "collegeID", str(user, "collegeID"),
				"collegeName");
		college.addProperty("provinceID", str(user, "provinceID"));
		college.addProperty("cityID", str(user, "cityID"));
		data.add("college", college);
		return data;
	}

	/** {idField: id, nameField: the name that the seed list gives that id, or ""}. */
	private static JsonObject part(JsonArray seed, String idField, String id, String nameField) {
		JsonObject part = new JsonObject();
		part.addProperty(idField, id);
		JsonObject found = find(seed, idField, id);
		part.addProperty(nameField, found == null ? "" : str(found, nameField));
		return part;
	}

	private static JsonObject find(JsonArray seed, String field, String value) {
		for (JsonElement e : seed) {
			if (!isEmpty(value) && str(e.getAsJsonObject(), field).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The city's name if it lies in that province, else "". */
	private static String cityName(BackendState state, String provinceID, String cityID) {
		JsonObject province = find(state.seedList("provinces"), "provinceID", provinceID);
		JsonObject city = province == null ? null : find(province.getAsJsonArray("cities"), "cityID", cityID);
		return city == null ? "" : str(city, "cityName");
	}

	private static JsonObject edit(BackendState state, JsonObject user, Map<String, String> p) {
		String userID = str(user, "userID");
		if (p.containsKey("iconStream")) {
			byte[] icon;
			try {
				icon = Base64.getDecoder().decode(p.get("iconStream"));
			} catch (IllegalArgumentException e) {
				icon = new byte[0];
			}
			if (icon.length == 0) {
				return fail("头像数据错误");
			}
			int version = number(user, "iconVersion") + 1;
			String name = "icon_" + userID + "_" + version + ".jpg";
			try {
				Files.write(new File(BackendServer.filesDir(), name).toPath(), icon);
			} catch (IOException e) {
				return fail("头像保存失败");
			}
			user.addProperty("iconVersion", String.valueOf(version));
			user.addProperty("icon", BackendServer.fileUrl(name));
			return ok(null);
		}
		if (p.containsKey("nickName")) {
			String nickName = p.get("nickName");
			if (isEmpty(nickName) || nickName.length() > 20) {
				return fail("用户名不能为空，且不能超过20个字符");
			}
			if (other(state.findUser("nickName", nickName), userID)) {
				return fail("该用户名已被注册");
			}
			user.addProperty("nickName", nickName);
			return ok(null);
		}
		if (p.containsKey("eMail")) {
			if (isEmpty(p.get("eMail")) || !p.get("eMail").contains("@")) {
				return fail("邮箱格式不正确");
			}
			if (other(state.findUser("eMail", p.get("eMail")), userID)) {
				return fail("该邮箱已被注册");
			}
			user.addProperty("eMail", p.get("eMail"));
			return ok(null);
		}
		if (p.containsKey("telNo")) {
			if (!p.get("telNo").matches("1\\d{10}")) {
				return fail("手机号码格式不正确");
			}
			if (other(state.findUser("telNo", p.get("telNo")), userID)) {
				return fail("该手机号已被注册");
			}
			user.addProperty("telNo", p.get("telNo"));
			return ok(null);
		}
		if (p.containsKey("cityID")) {
			if (isEmpty(cityName(state, p.get("provinceID"), p.get("cityID")))) {
				return fail("所在地错误");
			}
			user.addProperty("provinceID", p.get("provinceID"));
			user.addProperty("cityID", p.get("cityID"));
			return ok(null);
		}
		if (p.containsKey("collegeID")) {
			JsonObject college = find(state.seedList("colleges"), "collegeID", p.get("collegeID"));
			if (college == null || !str(college, "cityID").equals(str(user, "cityID"))) {
				return fail("学校不在所在地");
			}
			user.addProperty("collegeID", p.get("collegeID"));
			return ok(null);
		}
		String[][] picks = {{"educationID", "educations"}, {"majorID", "majors"}, {"titleID", "titles"}};
		for (String[] pick : picks) {
			if (p.containsKey(pick[0])) {
				if (find(state.seedList(pick[1]), pick[0], p.get(pick[0])) == null) {
					return fail("选项不存在");
				}
				user.addProperty(pick[0], p.get(pick[0]));
				return ok(null);
			}
		}
		return fail("没有要修改的内容");
	}

	/** Whether found is a user other than userID. */
	private static boolean other(JsonObject found, String userID) {
		return found != null && !str(found, "userID").equals(userID);
	}

	// ---------------------------------------------------------------- lists

	/** A question as AskAndAnswer reads it, with its answer count and one answer (or none). */
	private static JsonObject question(JsonObject q, int answerCount, JsonObject answer) {
		JsonObject item = q.deepCopy();
		item.addProperty("answerCount", answerCount);
		if (answer != null) {
			JsonObject my = new JsonObject();
			for (String key : new String[] {"myAnswerID", "answerDate", "answerDetail", "answer", "answerIcon",
					"isRecommend"}) {
				my.add(key, answer.get(key));
			}
			item.add("myAnswer", my);
		}
		return item;
	}

	/** Topics as BBSTopics reads them, newest first, those whose name holds filterStr. */
	private static List<JsonObject> topics(BackendState state, List<JsonObject> topics, String filterStr) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject t : newestFirst(topics, "createDateTime")) {
			if (isEmpty(filterStr) || str(t, "topicName").contains(filterStr)) {
				list.add(topicRow(state, t));
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- helpers

	/** One more than the largest numeric ID in the table, from 1. */
	private static String nextID(List<JsonObject> table, String field) {
		int max = 0;
		for (JsonObject row : table) {
			max = Math.max(max, number(row, field));
		}
		return String.valueOf(max + 1);
	}
}
