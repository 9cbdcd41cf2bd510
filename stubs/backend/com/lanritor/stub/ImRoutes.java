package com.lanritor.stub;

import static com.lanritor.stub.BackendServer.fail;
import static com.lanritor.stub.BackendServer.isEmpty;
import static com.lanritor.stub.BackendServer.ok;
import static com.lanritor.stub.BackendServer.pageWithTotal;
import static com.lanritor.stub.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The backend stand-in's paths for the messages tab: users, friends, friend requests, instructions
 * sent in chats. A user's IM id is the MD5 (32 lowercase hex digits) of its userID, as the app
 * makes it. Tables: "imFriends" {userID, friendID}, one row for each direction of a friendship;
 * "imFriendRequests" {userID (asker), friendID (asked), remark, status "0" open, "1" accepted,
 * "2" ignored}. A user as the IM screens read it (SearchIMUserInfo): {userID, imUserID, nickName,
 * icon}.
 */
final class ImRoutes {

	private ImRoutes() {
	}

	static void addTo(Map<String, BackendServer.Route> routes, final BackendState state) {
		routes.put("im/getUserIDByIMUserID", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject user = byImId(state, p.get("imUserID"));
				if (user == null) {
					return fail("用户不存在");
				}
				JsonObject data = new JsonObject();
				data.addProperty("userID", str(user, "userID"));
				return ok(data);
			}
		});

		// Users whose nickname holds filterStr (any case), paged by limit and offset, with total.
		routes.put("im/searchUser", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				String word = p.get("filterStr") == null ? "" : p.get("filterStr").toLowerCase(Locale.ROOT);
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonObject user : state.allUsers()) {
					if (str(user, "nickName").toLowerCase(Locale.ROOT).contains(word)) {
						found.add(info(user));
					}
				}
				return pageWithTotal(found, p);
			}
		});

		// The profile screens' detail of a user (the mine area's PersonalInfo, every part object
		// present: the screens read their fields unchecked) with its IM id and icon. An unknown user
		// gives {}.
		routes.put("im/getUserDetail", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject user = byImId(state, p.get("imUserID"));
				if (user == null) {
					return ok(new JsonObject());
				}
				JsonObject data = MineRoutes.personalInfo(state, user);
				data.addProperty("imUserID", imId(str(user, "userID")));
				data.addProperty("icon", str(user, "icon"));
				return ok(data);
			}
		});

		routes.put("im/sendFriendRequest", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				String userID = p.get("userID");
				String friendID = p.get("friendID");
				if (state.findUser("userID", userID) == null || state.findUser("userID", friendID) == null) {
					return fail("用户不存在");
				}
				if (userID.equals(friendID)) {
					return fail("不能添加自己为好友");
				}
				if (areFriends(state, userID, friendID)) {
					return fail("对方已经是你的好友");
				}
				JsonObject request = openRequest(state, userID, friendID);
				if (request == null) {
					request = new JsonObject();
					request.addProperty("userID", userID);
					request.addProperty("friendID", friendID);
					request.addProperty("status", "0");
					state.table("imFriendRequests").add(request);
				}
				request.addProperty("remark", p.get("remark"));
				return ok(null);
			}
		});

		// The asked user (userID) answers the request of friendID: result "1" accepts, else ignores.
		routes.put("im/responseInvite", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				String userID = p.get("userID");
				String friendID = p.get("friendID");
				JsonObject request = openRequest(state, friendID, userID);
				if (request == null) {
					return fail("好友请求不存在");
				}
				boolean accept = "1".equals(p.get("result"));
				request.addProperty("status", accept ? "1" : "2");
				if (accept) {
					JsonObject mine = openRequest(state, userID, friendID);
					if (mine != null) {
						mine.addProperty("status", "1");
					}
					if (!areFriends(state, userID, friendID)) {
						state.table("imFriends").add(friendship(userID, friendID));
						state.table("imFriends").add(friendship(friendID, userID));
					}
				}
				return ok(null);
			}
		});

		// The open requests to userID, oldest first: the askers, each with its message as remark.
		routes.put("im/getUnresponseInviteList", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonArray data = new JsonArray();
				for (JsonObject request : state.table("imFriendRequests")) {
					JsonObject asker = state.findUser("userID", str(request, "userID"));
					if (str(request, "friendID").equals(p.get("userID")) && "0".equals(str(request, "status"))
							&& asker != null) {
						JsonObject item = info(asker);
						item.addProperty("remark", str(request, "remark"));
						data.add(item);
					}
				}
				return ok(data);
			}
		});

		// The friends of userID, ordered by the pinyin of their nicknames (the list's letter index
		// puts a header wherever the first letter changes).
		routes.put("im/getMyFriendsList", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				List<JsonObject> friends = new ArrayList<JsonObject>();
				for (JsonObject row : state.table("imFriends")) {
					JsonObject friend = state.findUser("userID", str(row, "friendID"));
					if (str(row, "userID").equals(p.get("userID")) && friend != null) {
						friends.add(info(friend));
					}
				}
				Collections.sort(friends, new Comparator<JsonObject>() {
					public int compare(JsonObject a, JsonObject b) {
						return pinyin(str(a, "nickName")).compareTo(pinyin(str(b, "nickName")));
					}
				});
				JsonArray data = new JsonArray();
				for (JsonObject friend : friends) {
					data.add(friend);
				}
				return ok(data);
			}
		});

		routes.put("im/deleteFriend", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				String userID = p.get("userID");
				JsonObject friend = byImId(state, p.get("imFriendID"));
				if (friend == null || !areFriends(state, userID, str(friend, "userID"))) {
					return fail("对方不是你的好友");
				}
				List<JsonObject> rows = state.table("imFriends");
				for (int i = rows.size() - 1; i >= 0; i--) {
					String a = str(rows.get(i), "userID");
					String b = str(rows.get(i), "friendID");
					if ((a.equals(userID) && b.equals(str(friend, "userID")))
							|| (b.equals(userID) && a.equals(str(friend, "userID")))) {
						rows.remove(i);
					}
				}
				return ok(null);
			}
		});

		// Finds the user of a phone number: code "1" with the user, or code "2" when the number is
		// not registered.
		routes.put("im/sendFriendRequestOfPhone", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject user = state.findUser("telNo", digits(p.get("telNo")));
				if (user == null) {
					JsonObject reply = new JsonObject();
					reply.addProperty("code", "2");
					reply.addProperty("msg", "该手机号尚未注册");
					return reply;
				}
				return ok(info(user));
			}
		});

		routes.put("im/ignoreAllInvite", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				for (JsonObject request : state.table("imFriendRequests")) {
					if (str(request, "friendID").equals(p.get("userID")) && "0".equals(str(request, "status"))) {
						request.addProperty("status", "2");
					}
				}
				return ok(null);
			}
		});

		// A shared instruction, as lab/downloadInstruction gives it: viewed (nIsDownload "0") or
		// collected (allowSpread given), which counts as a download.
		final BackendServer.Route download = routes.get("lab/downloadInstruction");
		routes.put("lab/downloadInstructionFromIM", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				return download.answer(p);
			}
		});

		// The IM's media (file) service: the stand-in of the cloud media upload posts a file as
		// Base64 (namespace, fileName, content); it is kept among the served files, and its URL
		// answered as data.url.
		routes.put("media/upload", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				if (isEmpty(p.get("content")) || isEmpty(p.get("fileName"))) {
					return fail("文件为空");
				}
				String name = p.get("namespace") + "_" + System.currentTimeMillis() + "_"
						+ new File(p.get("fileName")).getName();
				try {
					Files.write(new File(BackendServer.filesDir(), name).toPath(),
							Base64.getDecoder().decode(p.get("content")));
				} catch (IOException e) {
					return fail("上传失败");
				}
				JsonObject data = new JsonObject();
				data.addProperty("url", BackendServer.fileUrl(name));
				return ok(data);
			}
		});

		// The instructions that can be shared in a chat: the library's (as lists give them), by name,
		// paged, with total.
		routes.put("lab/getIMExpList", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				String word = p.get("filterStr") == null ? "" : p.get("filterStr");
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonObject row : state.table("expInstruction")) {
					if (str(row, "experimentName").contains(word)) {
						found.add(InstructionRoutes.listed(state, row));
					}
				}
				return pageWithTotal(found, p);
			}
		});
	}

	// ---------------------------------------------------------------- helpers (imId and byImId also for TribeRoutes)

	/** The IM id of an app user: MD5 of the userID in lowercase hex. */
	static String imId(String userID) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(userID.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static JsonObject byImId(BackendState state, String imUserID) {
		for (JsonObject user : state.allUsers()) {
			if (imId(str(user, "userID")).equals(imUserID)) {
				return user;
			}
		}
		return null;
	}

	/** A user as the IM screens read it. */
	private static JsonObject info(JsonObject user) {
		JsonObject info = new JsonObject();
		info.addProperty("userID", str(user, "userID"));
		info.addProperty("imUserID", imId(str(user, "userID")));
		info.addProperty("nickName", str(user, "nickName"));
		info.addProperty("icon", str(user, "icon"));
		return info;
	}

	private static boolean areFriends(BackendState state, String userID, String friendID) {
		for (JsonObject row : state.table("imFriends")) {
			if (str(row, "userID").equals(userID) && str(row, "friendID").equals(friendID)) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject openRequest(BackendState state, String userID, String friendID) {
		for (JsonObject request : state.table("imFriendRequests")) {
			if (str(request, "userID").equals(userID) && str(request, "friendID").equals(friendID)
					&& "0".equals(str(request, "status"))) {
				return request;
			}
		}
		return null;
	}

	private static JsonObject friendship(String userID, String friendID) {
		JsonObject row = new JsonObject();
		row.addProperty("userID", userID);
		row.addProperty("friendID", friendID);
		return row;
	}

	/** A name in lowercase letters: each Chinese character by its (first) pinyin. */
	private static String pinyin(String name) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				throw new IllegalStateException(e);
			}
			sb.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c).toLowerCase(Locale.ROOT));
		}
		return sb.toString();
	}

	/** A phone number as the seed keeps it: digits only, without a leading +86. */
	private static String digits(String telNo) {
		String d = telNo == null ? "" : telNo.replaceAll("[^0-9]", "");
		return d.startsWith("86") && d.length() == 13 ? d.substring(2) : d;
	}
}
