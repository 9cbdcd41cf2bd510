package com.lanritor.stub;

import static com.lanritor.stub.BackendServer.fail;
import static com.lanritor.stub.BackendServer.isEmpty;
import static com.lanritor.stub.BackendServer.ok;
import static com.lanritor.stub.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's paths for tribes (IM groups). Tables: "imTribes" {tribe_id, name, notice,
 * icon, createUserID, tribe_type}; "imTribeMembers" {tribe_id, userID, role "host", "manager" or
 * "normal"}; "imTribeInvites" {tribe_id, userID (invited), inviterID, status "0" open, "1"
 * accepted}. Members are invited and join when they accept. The host and managers edit the tribe
 * and expel members; only the host sets managers and dismisses the tribe.
 */
final class TribeRoutes {

	private TribeRoutes() {
	}

	static void addTo(Map<String, BackendServer.Route> routes, final BackendState state) {
		routes.put("im/createTribe", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				if (state.findUser("userID", p.get("createUserID")) == null) {
					return fail("用户不存在");
				}
				if (isEmpty(p.get("name"))) {
					return fail("群名称不能为空");
				}
				long id = 90001;
				for (JsonObject tribe : state.table("imTribes")) {
					id = Math.max(id, Long.parseLong(str(tribe, "tribe_id")) + 1);
				}
				JsonObject tribe = new JsonObject();
				tribe.addProperty("tribe_id", String.valueOf(id));
				tribe.addProperty("name", p.get("name"));
				tribe.addProperty("notice", p.get("notice"));
				tribe.addProperty("icon", "");
				tribe.addProperty("createUserID", p.get("createUserID"));
				tribe.addProperty("tribe_type", p.get("tribe_type"));
				state.table("imTribes").add(tribe);
				state.table("imTribeMembers").add(member(tribe, p.get("createUserID"), "host"));
				JsonObject data = new JsonObject();
				data.addProperty("tribe_id", String.valueOf(id));
				return ok(data);
			}
		});

		// A member invites users by IM id (memberJson {"userList":[{"userID":"<IM id>"}, ...]}). If
		// any of them is a member already, nobody is invited and the message names them.
		routes.put("im/invite", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject tribe = tribe(state, p.get("tribe_id"));
				if (tribe == null) {
					return fail("群不存在");
				}
				if (role(state, tribe, p.get("userID")) == null) {
					return fail("你不是该群成员");
				}
				List<JsonObject> invited = new ArrayList<JsonObject>();
				String already = "";
				for (JsonElement e : JsonParser.parseString(p.get("memberJson")).getAsJsonObject()
						.getAsJsonArray("userList")) {
					JsonObject user = ImRoutes.byImId(state, str(e.getAsJsonObject(), "userID"));
					if (user == null) {
						return fail("用户不存在");
					}
					if (role(state, tribe, str(user, "userID")) != null) {
						already += (already.length() > 0 ? "、" : "") + str(user, "nickName");
					}
					invited.add(user);
				}
				if (already.length() > 0) {
					return fail(already + "已在群中");
				}
				for (JsonObject user : invited) {
					if (openInvite(state, tribe, str(user, "userID")) == null) {
						JsonObject invite = new JsonObject();
						invite.addProperty("tribe_id", str(tribe, "tribe_id"));
						invite.addProperty("userID", str(user, "userID"));
						invite.addProperty("inviterID", p.get("userID"));
						invite.addProperty("status", "0");
						state.table("imTribeInvites").add(invite);
					}
				}
				return ok(null);
			}
		});

		routes.put("im/getMyTribeList", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonArray data = new JsonArray();
				for (JsonObject tribe : state.table("imTribes")) {
					if (role(state, tribe, p.get("userID")) != null) {
						data.add(tribeInfo(state, tribe));
					}
				}
				return ok(data);
			}
		});

		routes.put("im/getTribeInfoByID", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject tribe = tribe(state, p.get("tribe_id"));
				return tribe == null ? fail("群不存在") : ok(tribeInfo(state, tribe));
			}
		});

		// The members, host first, then managers, then the others in the order they joined.
		routes.put("im/getMembers", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject tribe = tribe(state, p.get("tribe_id"));
				if (tribe == null) {
					return fail("群不存在");
				}
				JsonArray data = new JsonArray();
				for (String role : new String[] {"host", "manager", "normal"}) {
					for (JsonObject row : members(state, tribe)) {
						JsonObject user = state.findUser("userID", str(row, "userID"));
						if (role.equals(str(row, "role")) && user != null) {
							JsonObject member = new JsonObject();
							member.addProperty("uid", ImRoutes.imId(str(user, "userID")));
							member.addProperty("userID", str(user, "userID"));
							member.addProperty("nickname", str(user, "nickName"));
							if (!isEmpty(str(user, "icon"))) {
								member.addProperty("icon", str(user, "icon"));
							}
							member.addProperty("role", role);
							data.add(member);
						}
					}
				}
				return ok(data);
			}
		});

		routes.put("im/dismissTribe", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject tribe = tribe(state, p.get("tribe_id"));
				if (tribe == null || !"host".equals(role(state, tribe, p.get("userID")))) {
					return fail("只有群主可以解散群");
				}
				state.table("imTribes").remove(tribe);
				state.table("imTribeMembers").removeAll(members(state, tribe));
				for (int i = state.table("imTribeInvites").size() - 1; i >= 0; i--) {
					if (str(state.table("imTribeInvites").get(i), "tribe_id").equals(str(tribe, "tribe_id"))) {
						state.table("imTribeInvites").remove(i);
					}
				}
				return ok(null);
			}
		});

		routes.put("im/quit", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject tribe = tribe(state, p.get("tribe_id"));
				String role = tribe == null ? null : role(state, tribe, p.get("userID"));
				if (role == null) {
					return fail("你不是该群成员");
				}
				if ("host".equals(role)) {
					return fail("群主不能退出群，请解散群");
				}
				state.table("imTribeMembers").remove(memberRow(state, tribe, p.get("userID")));
				return ok(null);
			}
		});

		routes.put("im/modifyTribeInfo", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject tribe = tribe(state, p.get("tribe_id"));
				String role = tribe == null ? null : role(state, tribe, p.get("userID"));
				if (!"host".equals(role) && !"manager".equals(role)) {
					return fail("只有群主和管理员才可以修改群资料");
				}
				if (isEmpty(p.get("tribe_name"))) {
					return fail("群名称不能为空");
				}
				tribe.addProperty("name", p.get("tribe_name"));
				tribe.addProperty("notice", p.get("notice"));
				return ok(null);
			}
		});

		// The host expels anyone but itself; a manager expels normal members only.
		routes.put("im/expel", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject tribe = tribe(state, p.get("tribe_id"));
				JsonObject target = ImRoutes.byImId(state, p.get("imMemberID"));
				String role = tribe == null ? null : role(state, tribe, p.get("userID"));
				String targetRole = target == null || tribe == null ? null : role(state, tribe, str(target, "userID"));
				if (targetRole == null) {
					return fail("该用户不是群成员");
				}
				if (!("host".equals(role) && !"host".equals(targetRole))
						&& !("manager".equals(role) && "normal".equals(targetRole))) {
					return fail("你没有权限移除该成员");
				}
				state.table("imTribeMembers").remove(memberRow(state, tribe, str(target, "userID")));
				return ok(null);
			}
		});

		routes.put("im/setManager", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				return changeRole(state, p, "normal", "manager");
			}
		});

		routes.put("im/unSetManager", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				return changeRole(state, p, "manager", "normal");
			}
		});

		routes.put("im/acceptInvite", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject tribe = tribe(state, p.get("tribe_id"));
				JsonObject invite = tribe == null ? null : openInvite(state, tribe, p.get("userID"));
				if (invite == null) {
					return fail("群邀请不存在");
				}
				invite.addProperty("status", "1");
				if (role(state, tribe, p.get("userID")) == null) {
					state.table("imTribeMembers").add(member(tribe, p.get("userID"), "normal"));
				}
				return ok(null);
			}
		});

		// The open invitations of userID (read by the IM stand-in and the tribe system messages).
		routes.put("im/getUnresponseTribeInviteList", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonArray data = new JsonArray();
				for (JsonObject invite : state.table("imTribeInvites")) {
					JsonObject tribe = tribe(state, str(invite, "tribe_id"));
					JsonObject inviter = state.findUser("userID", str(invite, "inviterID"));
					if (str(invite, "userID").equals(p.get("userID")) && "0".equals(str(invite, "status"))
							&& tribe != null && inviter != null) {
						JsonObject item = tribeInfo(state, tribe);
						item.addProperty("inviterImUserID", ImRoutes.imId(str(inviter, "userID")));
						item.addProperty("inviterName", str(inviter, "nickName"));
						data.add(item);
					}
				}
				return ok(data);
			}
		});
	}

	/** Only the host changes roles, of members other than itself, from one role to the other. */
	private static JsonObject changeRole(BackendState state, Map<String, String> p, String from, String to) {
		JsonObject tribe = tribe(state, p.get("tribe_id"));
		if (tribe == null || !"host".equals(role(state, tribe, p.get("userID")))) {
			return fail("只有群主可以设置管理员");
		}
		JsonObject target = ImRoutes.byImId(state, p.get("imMemberID"));
		JsonObject row = target == null ? null : memberRow(state, tribe, str(target, "userID"));
		if (row == null || !from.equals(str(row, "role"))) {
			return fail("manager".equals(to) ? "该成员不能设为管理员" : "该成员不是管理员");
		}
		row.addProperty("role", to);
		return ok(null);
	}

	private static JsonObject tribe(BackendState state, String tribeID) {
		for (JsonObject tribe : state.table("imTribes")) {
			if (str(tribe, "tribe_id").equals(tribeID)) {
				return tribe;
			}
		}
		return null;
	}

	private static JsonObject tribeInfo(BackendState state, JsonObject tribe) {
		JsonObject info = tribe.deepCopy();
		info.addProperty("memberCount", members(state, tribe).size());
		return info;
	}

	private static List<JsonObject> members(BackendState state, JsonObject tribe) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject row : state.table("imTribeMembers")) {
			if (str(row, "tribe_id").equals(str(tribe, "tribe_id"))) {
				rows.add(row);
			}
		}
		return rows;
	}

	private static JsonObject memberRow(BackendState state, JsonObject tribe, String userID) {
		for (JsonObject row : members(state, tribe)) {
			if (str(row, "userID").equals(userID)) {
				return row;
			}
		}
		return null;
	}

	/** The user's role in the tribe, or null for a non-member. */
	private static String role(BackendState state, JsonObject tribe, String userID) {
		JsonObject row = memberRow(state, tribe, userID);
		return row == null ? null : str(row, "role");
	}

	private static JsonObject openInvite(BackendState state, JsonObject tribe, String userID) {
		for (JsonObject invite : state.table("imTribeInvites")) {
			if (str(invite, "tribe_id").equals(str(tribe, "tribe_id")) && str(invite, "userID").equals(userID)
					&& "0".equals(str(invite, "status"))) {
				return invite;
			}
		}
		return null;
	}

	private static JsonObject member(JsonObject tribe, String userID, String role) {
		JsonObject row = new JsonObject();
		row.addProperty("tribe_id", str(tribe, "tribe_id"));
		row.addProperty("userID", userID);
		row.addProperty("role", role);
		return row;
	}
}
