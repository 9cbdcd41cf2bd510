package com.lanritor.stub;

import static com.lanritor.stub.BackendServer.array;
import static com.lanritor.stub.BackendServer.fail;
import static com.lanritor.stub.BackendServer.find;
import static com.lanritor.stub.BackendServer.isEmpty;
import static com.lanritor.stub.BackendServer.ok;
import static com.lanritor.stub.BackendServer.str;
import static com.lanritor.stub.BackendServer.where;
import static com.lanritor.stub.BackendServer.withTotal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend stand-in's paths for the instructions tab: categories, instruction lists and search,
 * download, detail, reviews (the credits paths are MineRoutes').
 *
 * Tables (seeded from seed.json under the same names): expCategory, expSubCategory,
 * expInstruction, expProcess, expReagent, expConsumable, expEquipment (the child rows carry
 * expInstructionID), reagentDetail (catalogue data by reagentID), reviews (newest last, written by
 * lab/responseReview too).
 */
final class InstructionRoutes {

	private InstructionRoutes() {
	}

	static void addTo(Map<String, BackendServer.Route> routes, final BackendState state) {
		routes.put("expCategory/allExpCategory", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				return ok(array(state.table("expCategory")));
			}
		});

		routes.put("expCategory/getSubCategoryByPID", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				return ok(array(where(state.table("expSubCategory"), "expCategoryID", p.get("expCategoryID"))));
			}
		});

		routes.put("lab/getInstructionsBySubCategoryID", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				return page(state, where(state.table("expInstruction"), "expSubCategoryID", p.get("expSubCategoryID")), p);
			}
		});

		// Name search over all instructions, narrowed to the categories of expCategoryIDList
		// ({"expCategoryIDList":[{"expCategoryID":"a"},...]}) when it is sent.
		routes.put("lab/getInstructionsByFilter", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				Set<String> categories = null;
				if (!isEmpty(p.get("expCategoryIDList"))) {
					categories = new HashSet<String>();
					JsonArray list = JsonParser.parseString(p.get("expCategoryIDList")).getAsJsonObject()
							.getAsJsonArray("expCategoryIDList");
					for (JsonElement e : list) {
						categories.add(str(e.getAsJsonObject(), "expCategoryID"));
					}
				}
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonObject row : byName(state.table("expInstruction"), p.get("filterStr"))) {
					if (categories == null || categories.contains(str(row, "expCategoryID"))) {
						found.add(row);
					}
				}
				return page(state, found, p);
			}
		});

		routes.put("lab/getInstrOfSubCategoryIDByFilter", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				List<JsonObject> inSub = where(state.table("expInstruction"), "expSubCategoryID", p.get("expSubCategoryID"));
				return page(state, byName(inSub, p.get("filterStr")), p);
			}
		});

		// The whole instruction: main row and its four lists, each [] when empty. nIsDownload "0"
		// only views it; otherwise it is a download and counted.
		routes.put("lab/downloadInstruction", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				String id = p.get("expInstructionID");
				JsonObject row = find(state.table("expInstruction"), "expInstructionID", id);
				if (row == null) {
					return fail("说明书不存在");
				}
				if (!"0".equals(p.get("nIsDownload"))) {
					row.addProperty("downloadCount", row.has("downloadCount") ? row.get("downloadCount").getAsInt() + 1 : 1);
				}
				List<JsonObject> steps = where(state.table("expProcess"), "expInstructionID", id);
				Collections.sort(steps, new Comparator<JsonObject>() {
					public int compare(JsonObject a, JsonObject b) {
						return a.get("stepNum").getAsInt() - b.get("stepNum").getAsInt();
					}
				});
				JsonObject data = new JsonObject();
				data.add("expInstructionMain", listed(state, row));
				data.add("expProcess", array(steps));
				data.add("expReagent", withSupplier(state, where(state.table("expReagent"), "expInstructionID", id)));
				data.add("expConsumable", withSupplier(state, where(state.table("expConsumable"), "expInstructionID", id)));
				data.add("expEquipment", withSupplier(state, where(state.table("expEquipment"), "expInstructionID", id)));
				return ok(data);
			}
		});

		// Newest first, at most pageSize; [] when there are none.
		routes.put("lab/reviewList", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				List<JsonObject> reviews = where(state.table("reviews"), "expInstructionID", p.get("expInstructionID"));
				Collections.reverse(reviews);
				int size = isEmpty(p.get("pageSize")) ? reviews.size() : Integer.parseInt(p.get("pageSize"));
				JsonArray data = new JsonArray();
				for (JsonObject review : reviews.subList(0, Math.min(size, reviews.size()))) {
					JsonObject item = review.deepCopy();
					item.remove("reviewOpts");
					data.add(item);
				}
				return ok(data);
			}
		});

		routes.put("lab/reviewDetail", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject review = find(state.table("reviews"), "expReviewID", p.get("expReviewID"));
				if (review == null) {
					return fail("点评不存在");
				}
				JsonObject data = new JsonObject();
				data.add("reviewOpts", review.has("reviewOpts") ? review.get("reviewOpts") : new JsonArray());
				data.addProperty("reviewInfo", str(review, "reviewInfo"));
				return ok(data);
			}
		});

		// The reagent as this instruction uses it, with its catalogue data and supplier's name.
		routes.put("lab/expReagentDetail", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject used = null;
				for (JsonObject row : where(state.table("expReagent"), "expInstructionID", p.get("expInstructionID"))) {
					if (str(row, "reagentID").equals(p.get("reagentID"))) {
						used = row;
					}
				}
				if (used == null) {
					return fail("试剂不存在");
				}
				JsonObject catalogue = find(state.table("reagentDetail"), "reagentID", p.get("reagentID"));
				JsonObject data = catalogue == null ? new JsonObject() : catalogue.deepCopy();
				data.addProperty("reagentName", str(used, "reagentName"));
				data.addProperty("supplier", supplierName(state, str(used, "supplierID")));
				return ok(data);
			}
		});

	}

	/**
	 * An instruction as the lists and the detail send it: the stored row with its category and
	 * sub-category names, its supplier's name and its review count.
	 */
	static JsonObject listed(BackendState state, JsonObject row) {
		JsonObject item = row.deepCopy();
		JsonObject category = find(state.table("expCategory"), "expCategoryID", str(row, "expCategoryID"));
		JsonObject sub = find(state.table("expSubCategory"), "expSubCategoryID", str(row, "expSubCategoryID"));
		item.addProperty("expCategoryName", category == null ? "" : str(category, "expCategoryName"));
		item.addProperty("expSubCategoryName", sub == null ? "" : str(sub, "expSubCategoryName"));
		item.addProperty("supplierName", supplierName(state, str(row, "supplierID")));
		item.addProperty("reviewCount", where(state.table("reviews"), "expInstructionID", str(row, "expInstructionID")).size());
		return item;
	}

	/** The instructions whose name contains the text (any case); all of them for no text. */
	private static List<JsonObject> byName(List<JsonObject> rows, String text) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		String needle = text == null ? "" : text.trim().toLowerCase();
		for (JsonObject row : rows) {
			if (str(row, "experimentName").toLowerCase().contains(needle)) {
				found.add(row);
			}
		}
		return found;
	}

	/**
	 * One page (limit, offset) of the instructions as data, with total, the count of all. Only
	 * those that others may download are listed (allowDownload 1; a pushed own one has 0).
	 */
	private static JsonObject page(BackendState state, List<JsonObject> rows, Map<String, String> p) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject row : rows) {
			if ("1".equals(str(row, "allowDownload"))) {
				all.add(row);
			}
		}
		JsonArray data = new JsonArray();
		for (JsonObject row : BackendServer.page(all, p)) {
			data.add(listed(state, row));
		}
		return withTotal(ok(data), all.size());
	}

	private static JsonArray withSupplier(BackendState state, List<JsonObject> rows) {
		JsonArray array = new JsonArray();
		for (JsonObject row : rows) {
			JsonObject item = row.deepCopy();
			item.addProperty("supplierName", supplierName(state, str(row, "supplierID")));
			array.add(item);
		}
		return array;
	}

	private static String supplierName(BackendState state, String supplierID) {
		for (JsonElement e : state.seedList("supplier")) {
			if (str(e.getAsJsonObject(), "supplierID").equals(supplierID)) {
				return str(e.getAsJsonObject(), "supplierName");
			}
		}
		return "";
	}
}
