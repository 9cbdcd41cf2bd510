package com.lanritor.stub;

import static com.lanritor.stub.BackendServer.array;
import static com.lanritor.stub.BackendServer.fail;
import static com.lanritor.stub.BackendServer.find;
import static com.lanritor.stub.BackendServer.isEmpty;
import static com.lanritor.stub.BackendServer.number;
import static com.lanritor.stub.BackendServer.ok;
import static com.lanritor.stub.BackendServer.page;
import static com.lanritor.stub.BackendServer.str;
import static com.lanritor.stub.BackendServer.where;
import static com.lanritor.stub.BackendServer.withTotal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

/**
 * The backend stand-in's paths for the academic circle and plans: forum, topics, reviews, news,
 * hot instructions, plans.
 *
 * Tables: bbsModules, bbsTopics (moduleID, topicID, topicName, topicDetail, topicCreatorID,
 * createDateTime), bbsReviews (topicID, reviewID, parentReviewID, reviewerID, reviewDetail,
 * reviewDateTime, and the poster's name and icon as topicCreator or reviewer and icon), news,
 * expPlans. Topics and reviews are answered newest first; the names and icons of posters who are
 * users are read again from the users, and a topic's review count from the reviews, when they are
 * answered.
 */
final class CircleRoutes {

	/** The plan's fields that are kept as the app posts them. */
	private static final String[] PLAN_FIELDS = {"expInstructionID", "experimentName", "startTime",
			"endTime", "eventName", "eventDesc", "planStartDate", "planEndDate"};

	private CircleRoutes() {
	}

	static void addTo(Map<String, BackendServer.Route> routes, final BackendState state) {
		routes.put("bbs/modules", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				return ok(array(state.table("bbsModules")));
			}
		});

		routes.put("bbs/topics", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				return topicPage(state, p, null);
			}
		});

		// Topics of the module whose name or text holds the searchString.
		routes.put("bbs/searchTopics", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				String word = p.get("searchString") == null ? "" : p.get("searchString").trim();
				return topicPage(state, p, word);
			}
		});

		routes.put("bbs/releaseTopic", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				if (find(state.table("bbsModules"), "moduleID", p.get("moduleID")) == null) {
					return fail("板块不存在");
				}
				JsonObject creator = state.findUser("userID", p.get("topicCreatorID"));
				if (creator == null) {
					return fail("用户不存在");
				}
				if (isEmpty(p.get("topicName")) || isEmpty(p.get("topicDetail"))) {
					return fail("标题和内容不能为空");
				}
				JsonObject topic = new JsonObject();
				topic.addProperty("topicID", newID());
				topic.addProperty("moduleID", p.get("moduleID"));
				topic.addProperty("topicName", p.get("topicName"));
				topic.addProperty("topicDetail", p.get("topicDetail"));
				topic.addProperty("topicCreatorID", p.get("topicCreatorID"));
				topic.addProperty("topicCreator", str(creator, "nickName"));
				topic.addProperty("icon", str(creator, "icon"));
				topic.addProperty("createDateTime", RecordsRoutes.now());
				state.table("bbsTopics").add(topic);
				return ok(null);
			}
		});

		// data: {reviews: one page newest first, topic: {topicID, topicDetail, icon}}; total counts
		// all the topic's reviews.
		routes.put("bbs/reviews", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject topic = find(state.table("bbsTopics"), "topicID", p.get("topicID"));
				if (topic == null) {
					return fail("话题不存在");
				}
				List<JsonObject> reviews = newestFirst(
						where(state.table("bbsReviews"), "topicID", p.get("topicID")), "reviewDateTime");
				JsonArray page = new JsonArray();
				for (JsonObject review : page(reviews, p)) {
					JsonObject row = review.deepCopy();
					JsonObject reviewer = state.findUser("userID", str(review, "reviewerID"));
					if (reviewer != null) {
						row.addProperty("reviewer", str(reviewer, "nickName"));
						row.addProperty("icon", str(reviewer, "icon"));
					}
					page.add(row);
				}
				JsonObject topicData = new JsonObject();
				topicData.addProperty("topicID", str(topic, "topicID"));
				topicData.addProperty("topicDetail", str(topic, "topicDetail"));
				JsonObject creator = state.findUser("userID", str(topic, "topicCreatorID"));
				topicData.addProperty("icon", creator == null ? str(topic, "icon") : str(creator, "icon"));
				JsonObject data = new JsonObject();
				data.add("reviews", page);
				data.add("topic", topicData);
				return withTotal(ok(data), reviews.size());
			}
		});

		// A comment on the topic, or with parentReviewID a reply to one of its reviews; a
		// top-level comment is kept with parentReviewID "".
		routes.put("bbs/responseReview", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				if (find(state.table("bbsTopics"), "topicID", p.get("topicID")) == null) {
					return fail("话题不存在");
				}
				JsonObject reviewer = state.findUser("userID", p.get("reviewerID"));
				if (reviewer == null) {
					return fail("用户不存在");
				}
				if (isEmpty(p.get("reviewDetail"))) {
					return fail("评论内容不能为空");
				}
				String parent = p.get("parentReviewID") == null ? "" : p.get("parentReviewID");
				if (parent.length() > 0 && find(where(state.table("bbsReviews"), "topicID",
						p.get("topicID")), "reviewID", parent) == null) {
					return fail("回复的评论不存在");
				}
				JsonObject review = new JsonObject();
				review.addProperty("reviewID", newID());
				review.addProperty("topicID", p.get("topicID"));
				review.addProperty("parentReviewID", parent);
				review.addProperty("reviewerID", p.get("reviewerID"));
				review.addProperty("reviewer", str(reviewer, "nickName"));
				review.addProperty("icon", str(reviewer, "icon"));
				review.addProperty("reviewDetail", p.get("reviewDetail"));
				review.addProperty("reviewDateTime", RecordsRoutes.now());
				state.table("bbsReviews").add(review);
				return ok(null);
			}
		});

		routes.put("grabNews", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				return ok(array(state.table("news")));
			}
		});

		// The instructions most downloaded first, one page with total, each as the lists send it
		// plus nDaysAgo, the days since it was made.
		routes.put("lab/getHotInstructionsEx", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				List<JsonObject> hot = new ArrayList<JsonObject>(state.table("expInstruction"));
				Collections.sort(hot, new Comparator<JsonObject>() {
					public int compare(JsonObject a, JsonObject b) {
						return Integer.compare(number(b, "downloadCount"), number(a, "downloadCount"));
					}
				});
				JsonArray data = new JsonArray();
				for (JsonObject row : page(hot, p)) {
					JsonObject item = InstructionRoutes.listed(state, row);
					long days = 0;
					try {
						days = ChronoUnit.DAYS.between(LocalDate.parse(str(row, "createDate").substring(0, 10)),
								LocalDate.now());
					} catch (RuntimeException e) {
						// no date: made today
					}
					item.addProperty("nDaysAgo", String.valueOf(days));
					data.add(item);
				}
				return withTotal(ok(data), hot.size());
			}
		});

		routes.put("lab/setMyExpPlan", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				String error = checkPlan(state, p);
				if (error != null) {
					return fail(error);
				}
				JsonObject plan = new JsonObject();
				plan.addProperty("myExpPlanID", newID());
				plan.addProperty("userID", p.get("userID"));
				plan.addProperty("relateID", newID());
				setPlan(plan, p);
				state.table("expPlans").add(plan);
				return ok(relateID(plan));
			}
		});

		// The plan keeps its relateID through edits.
		routes.put("lab/editPlan", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject plan = find(state.table("expPlans"), "myExpPlanID", p.get("myExpPlanID"));
				if (plan == null || !str(plan, "userID").equals(p.get("userID"))) {
					return fail("计划不存在");
				}
				String error = checkPlan(state, p);
				if (error != null) {
					return fail(error);
				}
				setPlan(plan, p);
				return ok(relateID(plan));
			}
		});

		routes.put("lab/getMyPlanDetail", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject plan = find(state.table("expPlans"), "myExpPlanID", p.get("myExpPlanID"));
				if (plan == null) {
					return fail("计划不存在");
				}
				return ok(plan);
			}
		});

		// The user's plans that cover the date (yyyy-MM-dd), by start.
		routes.put("lab/getMyExpPlan", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				String date = p.get("date") == null ? "" : p.get("date");
				List<JsonObject> plans = new ArrayList<JsonObject>();
				for (JsonObject plan : where(state.table("expPlans"), "userID", p.get("userID"))) {
					if (str(plan, "planStartDate").compareTo(date) <= 0
							&& str(plan, "planEndDate").compareTo(date) >= 0) {
						plans.add(plan);
					}
				}
				Collections.sort(plans, new Comparator<JsonObject>() {
					public int compare(JsonObject a, JsonObject b) {
						return (str(a, "planStartDate") + str(a, "startTime"))
								.compareTo(str(b, "planStartDate") + str(b, "startTime"));
					}
				});
				return ok(array(plans));
			}
		});

		// The days (as {date: yyyy-MM-dd}) of the month of date (yyyy-MM...) that the user's
		// plans cover.
		routes.put("lab/getMyExpPlanDateByMonth", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				LocalDate first;
				try {
					first = LocalDate.parse(p.get("date").substring(0, 7) + "-01");
				} catch (RuntimeException e) {
					return fail("日期格式错误");
				}
				LocalDate last = first.plusMonths(1).minusDays(1);
				TreeSet<LocalDate> days = new TreeSet<LocalDate>();
				for (JsonObject plan : where(state.table("expPlans"), "userID", p.get("userID"))) {
					LocalDate day = LocalDate.parse(str(plan, "planStartDate"));
					LocalDate end = LocalDate.parse(str(plan, "planEndDate"));
					for (; !day.isAfter(end); day = day.plusDays(1)) {
						if (!day.isBefore(first) && !day.isAfter(last)) {
							days.add(day);
						}
					}
				}
				JsonArray data = new JsonArray();
				for (LocalDate day : days) {
					JsonObject row = new JsonObject();
					row.addProperty("date", day.toString());
					data.add(row);
				}
				return ok(data);
			}
		});

		routes.put("lab/deleteMyExpPlan", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject plan = find(state.table("expPlans"), "myExpPlanID", p.get("myExpPlanID"));
				if (plan == null) {
					return fail("计划不存在");
				}
				state.table("expPlans").remove(plan);
				return ok(null);
			}
		});
	}

	// ---------------------------------------------------------------- topics

	/**
	 * One page of the module's topics, newest first; with a search word, only those whose name or
	 * text holds it.
	 */
	private static JsonObject topicPage(BackendState state, Map<String, String> p, String word) {
		JsonObject module = find(state.table("bbsModules"), "moduleID", p.get("moduleID"));
		if (module == null) {
			return fail("板块不存在");
		}
		List<JsonObject> topics = new ArrayList<JsonObject>();
		for (JsonObject topic : where(state.table("bbsTopics"), "moduleID", p.get("moduleID"))) {
			if (word == null || str(topic, "topicName").contains(word)
					|| str(topic, "topicDetail").contains(word)) {
				topics.add(topic);
			}
		}
		topics = newestFirst(topics, "createDateTime");
		JsonArray data = new JsonArray();
		for (JsonObject topic : page(topics, p)) {
			data.add(topicRow(state, topic));
		}
		return withTotal(ok(data), topics.size());
	}

	/** The topic as BBSTopics reads it: with its creator's name and icon, module name and review count. */
	static JsonObject topicRow(BackendState state, JsonObject topic) {
		JsonObject row = topic.deepCopy();
		JsonObject creator = state.findUser("userID", str(topic, "topicCreatorID"));
		if (creator != null) {
			row.addProperty("topicCreator", str(creator, "nickName"));
			row.addProperty("icon", str(creator, "icon"));
		}
		JsonObject module = find(state.table("bbsModules"), "moduleID", str(topic, "moduleID"));
		row.addProperty("moduleName", module == null ? "" : str(module, "moduleName"));
		row.addProperty("reviewCount", where(state.table("bbsReviews"), "topicID", str(topic, "topicID")).size());
		return row;
	}

	// ---------------------------------------------------------------- plans

	/** Why the posted plan can't be kept, or null. */
	private static String checkPlan(BackendState state, Map<String, String> p) {
		if (state.findUser("userID", p.get("userID")) == null) {
			return "用户不存在";
		}
		if (isEmpty(p.get("eventName"))) {
			return "事件名称不能为空";
		}
		try {
			if (LocalDate.parse(p.get("planEndDate")).isBefore(LocalDate.parse(p.get("planStartDate")))) {
				return "结束日期早于开始日期";
			}
		} catch (DateTimeParseException | NullPointerException e) {
			return "日期格式错误";
		}
		return null;
	}

	/** Copies the posted fields into the plan; a field not sent is kept as "". */
	private static void setPlan(JsonObject plan, Map<String, String> p) {
		for (String field : PLAN_FIELDS) {
			plan.addProperty(field, p.get(field) == null ? "" : p.get(field));
		}
		int eventType = 0;
		try {
			eventType = Integer.parseInt(p.get("eventType"));
		} catch (NumberFormatException e) {
			// no priority
		}
		plan.addProperty("eventType", eventType);
	}

	private static JsonObject relateID(JsonObject plan) {
		JsonObject data = new JsonObject();
		data.addProperty("relateID", str(plan, "relateID"));
		return data;
	}

	// ---------------------------------------------------------------- helpers

	private static String newID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Newest first by the date field; among equal dates the row added last comes first. */
	static List<JsonObject> newestFirst(List<JsonObject> rows, final String dateField) {
		List<JsonObject> sorted = new ArrayList<JsonObject>(rows);
		Collections.reverse(sorted);
		Collections.sort(sorted, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return str(b, dateField).compareTo(str(a, dateField));
			}
		});
		return sorted;
	}
}
