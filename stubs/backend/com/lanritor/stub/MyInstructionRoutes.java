package com.lanritor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.lanritor.stub.BackendServer.fail;
import static com.lanritor.stub.BackendServer.isEmpty;
import static com.lanritor.stub.BackendServer.ok;
import static com.lanritor.stub.BackendServer.page;
import static com.lanritor.stub.BackendServer.pageWithTotal;
import static com.lanritor.stub.BackendServer.str;
import static com.lanritor.stub.BackendServer.where;

/** The backend stand-in's paths for my instructions and reports: creating and uploading instructions, the report list. */
final class MyInstructionRoutes {

	/** getSuppliers' and search's mark: which catalogue, its ID field and its supplier map. */
	private static final String[][] CATALOGUES = {
			{"1", "reagents", "reagentID", "reagentName", "reagentMap"},
			{"2", "consumables", "consumableID", "consumableName", "consumableMap"},
			{"3", "equipments", "equipmentID", "equipmentName", "equipmentMap"}};

	private MyInstructionRoutes() {
	}

	static void addTo(Map<String, BackendServer.Route> routes, final BackendState state) {
		// The reagent catalogue: level-one sorts, their level-two sorts, the reagents of a pair.
		routes.put("create/levelOne", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				return ok(BackendServer.array(state.table("levelOneSorts")));
			}
		});

		routes.put("create/levelTwo", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				return ok(BackendServer.array(where(state.table("levelTwoSorts"), "levelOneSortID", p.get("levelOneID"))));
			}
		});

		routes.put("create/getReagents", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				List<JsonObject> reagents = where(state.table("reagents"), "levelOneSortID", p.get("levelOneID"));
				return ok(BackendServer.array(where(reagents, "levelTwoSortID", p.get("levelTwoID"))));
			}
		});

		routes.put("create/getConsumables", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				return ok(BackendServer.array(state.table("consumables")));
			}
		});

		routes.put("create/getEquipments", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				return ok(BackendServer.array(state.table("equipments")));
			}
		});

		// GET ?id=&mark=: the suppliers of a reagent (1), consumable (2) or equipment (3). An item
		// the user typed in has no ID yet (the app sends "" or "null"): any supplier may sell it.
		routes.put("create/getSuppliers", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				String[] catalogue = catalogue(p.get("mark"));
				if (catalogue == null) {
					return fail("未知的类别");
				}
				String id = p.get("id");
				if (isEmpty(id) || "null".equals(id)) {
					return ok(BackendServer.array(state.table("supplier")));
				}
				return ok(suppliersOf(state, catalogue, id));
			}
		});

		// POST name, mark: the catalogue items whose name holds the keyword (all for an empty
		// one), each with its suppliers; reagents also with their sort names.
		routes.put("create/search", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				String[] catalogue = catalogue(p.get("mark"));
				if (catalogue == null) {
					return fail("未知的类别");
				}
				String name = p.get("name") == null ? "" : p.get("name").trim();
				JsonArray found = new JsonArray();
				for (JsonObject item : state.table(catalogue[1])) {
					if (!str(item, catalogue[3]).contains(name)) {
						continue;
					}
					JsonObject row = item.deepCopy();
					if ("1".equals(catalogue[0])) {
						row.addProperty("levelOneSortName", nameOf(state.table("levelOneSorts"),
								"levelOneSortID", str(item, "levelOneSortID"), "levelOneSortName"));
						row.addProperty("levelTwoSortName", nameOf(state.table("levelTwoSorts"),
								"levelTwoSortID", str(item, "levelTwoSortID"), "levelTwoSortName"));
					}
					row.add("suppliers", suppliersOf(state, catalogue, str(item, catalogue[2])));
					found.add(row);
				}
				return ok(found);
			}
		});

		// POST json (the instruction with its reagents, consumables, equipment and steps),
		// allowDownload, expInstructionID, userID. Stored in the instruction tables, so that it can
		// be found and downloaded like any other; an empty data means success.
		routes.put("sync/pushExpInstruction", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject pushed;
				try {
					pushed = JsonParser.parseString(p.get("json")).getAsJsonObject();
				} catch (RuntimeException e) {
					return fail("实验说明书数据格式错误");
				}
				JsonObject pushedMain = pushed.getAsJsonObject("expInstruction");
				String id = pushedMain == null ? "" : str(pushedMain, "expInstructionID");
				if (isEmpty(id) || isEmpty(str(pushedMain, "experimentName"))) {
					return fail("实验说明书不完整");
				}
				JsonObject user = state.findUser("userID", p.get("userID"));
				JsonObject row = pushedMain.deepCopy();
				row.addProperty("provideUser", user == null ? str(pushedMain, "provideUser") : str(user, "nickName"));
				row.addProperty("allowDownload", "1".equals(p.get("allowDownload")) ? 1 : 0);
				row.addProperty("downloadCount", 0);
				row.addProperty("isRecommend", 0);
				JsonArray main = new JsonArray();
				main.add(row);
				JsonArray steps = new JsonArray();
				for (JsonObject step : objects(pushed, "expStep")) {
					step.add("expStepTips", step.remove("tips"));
					step.addProperty("expStepText", "");
					steps.add(step);
				}
				JsonArray reagents = new JsonArray();
				for (JsonObject reagent : objects(pushed, "expReagent")) {
					reagent.addProperty("useAmount", str(reagent, "useAmount"));
					reagent.addProperty("levelOneSortName", nameOf(state.table("levelOneSorts"),
							"levelOneSortID", str(reagent, "levelOneSortID"), "levelOneSortName"));
					reagent.addProperty("levelTwoSortName", nameOf(state.table("levelTwoSorts"),
							"levelTwoSortID", str(reagent, "levelTwoSortID"), "levelTwoSortName"));
					reagents.add(reagent);
				}
				JsonArray consumables = new JsonArray();
				for (JsonObject consumable : objects(pushed, "expConsumable")) {
					consumable.addProperty("consumableCount", str(consumable, "consumableCount"));
					consumables.add(consumable);
				}
				replace(state, "expInstruction", id, main);
				replace(state, "expProcess", id, steps);
				replace(state, "expReagent", id, reagents);
				replace(state, "expConsumable", id, consumables);
				replace(state, "expEquipment", id, array(pushed, "expEquipment"));
				return ok(new JsonPrimitive(""));
			}
		});

		// POST userID, limit, offset, filterStr (optional): the user's reports, newest first,
		// whose name or experiment name holds filterStr, one page, with the total.
		routes.put("pdf/pdfList", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				String filter = p.get("filterStr") == null ? "" : p.get("filterStr").trim();
				List<JsonObject> reports = new ArrayList<JsonObject>();
				for (JsonObject report : where(state.table("reports"), "userID", p.get("userID"))) {
					if (str(report, "pdfName").contains(filter) || str(report, "myExpName").contains(filter)) {
						reports.add(report);
					}
				}
				Collections.sort(reports, new Comparator<JsonObject>() {
					public int compare(JsonObject a, JsonObject b) {
						return str(b, "pdfTime").compareTo(str(a, "pdfTime"));
					}
				});
				return pageWithTotal(reports, p);
			}
		});

		// POST myExpID: where the report's PDF file can be fetched. A report of the seed has no
		// file yet; it is written the first time it is asked for.
		routes.put("pdf/downloadPdf", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				List<JsonObject> reports = where(state.table("reports"), "myExpID", p.get("myExpID"));
				if (reports.isEmpty()) {
					return fail("还没有生成报告");
				}
				JsonObject report = reports.get(0);
				if (isEmpty(str(report, "pdfPath"))) {
					JsonObject myExp = new JsonObject();
					myExp.addProperty("reportName", str(report, "pdfName"));
					myExp.addProperty("researchName", str(report, "researchName"));
					myExp.addProperty("finishTime", str(report, "pdfTime"));
					JsonObject content = new JsonObject();
					content.add("myExp", myExp);
					try {
						Files.write(new File(BackendServer.filesDir(), str(report, "pdfFileName")).toPath(),
								RecordsRoutes.pdf(content));
					} catch (IOException e) {
						return fail("报告生成失败");
					}
					report.addProperty("pdfPath", BackendServer.fileUrl(str(report, "pdfFileName")));
				}
				JsonObject data = new JsonObject();
				data.addProperty("pdfPath", str(report, "pdfPath"));
				return ok(data);
			}
		});
	}

	private static String[] catalogue(String mark) {
		for (String[] catalogue : CATALOGUES) {
			if (catalogue[0].equals(mark)) {
				return catalogue;
			}
		}
		return null;
	}

	/** The suppliers that the catalogue's supplier map names for the item. */
	private static JsonArray suppliersOf(BackendState state, String[] catalogue, String id) {
		JsonArray suppliers = new JsonArray();
		for (JsonObject link : where(state.table(catalogue[4]), catalogue[2], id)) {
			suppliers.addAll(BackendServer.array(where(state.table("supplier"), "supplierID", str(link, "supplierID"))));
		}
		return suppliers;
	}

	private static String nameOf(List<JsonObject> rows, String idField, String id, String nameField) {
		List<JsonObject> found = where(rows, idField, id);
		return found.isEmpty() ? "" : str(found.get(0), nameField);
	}

	/** Copies of the objects of an array field, none when it is missing. */
	private static List<JsonObject> objects(JsonObject o, String field) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : array(o, field)) {
			list.add(e.getAsJsonObject().deepCopy());
		}
		return list;
	}

	/** Puts the rows of one instruction in a table in place of the ones it had. */
	private static void replace(BackendState state, String table, String expInstructionID, JsonArray rows) {
		List<JsonObject> all = state.table(table);
		for (int i = all.size() - 1; i >= 0; i--) {
			if (str(all.get(i), "expInstructionID").equals(expInstructionID)) {
				all.remove(i);
			}
		}
		for (JsonElement row : rows) {
			all.add(row.getAsJsonObject());
		}
	}

	private static JsonArray array(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}
}
