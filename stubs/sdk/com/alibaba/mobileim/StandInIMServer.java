// Part of the stand-in IM SDK (not a class of the real SDK): the in-process "IM server" behind the
// kits of all users of this process. It keeps every conversation's messages, each user's contact
// cache, remarks, message settings, tribes and conversations. What the app's own backend decides
// (who is whose friend, pending friend requests, tribes and tribe invitations) it reads from that
// backend (BackendLink) when a user logs in and when the app asks for a sync; the requests and
// invitations become the user's two custom conversations "sysfrdreq" and "sysTribe".
// Callbacks and change notices run on the main thread; backend calls run on worker threads.
package com.alibaba.mobileim;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactCacheUpdateListener;
import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.contact.YWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomConversationBody;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StandInIMServer {

	/** Identity of the custom conversation that holds a user's friend requests. */
	public static final String FRIEND_REQUESTS = "sysfrdreq";
	/** Identity of the custom conversation that holds a user's tribe invitations. */
	public static final String TRIBE_INVITATIONS = "sysTribe";

	private static final class UserData {
		String appUserId;
		/** Held through a sync, read and apply, so that an older read is never applied last. */
		final Object syncLock = new Object();
		List<String> friends = new ArrayList<String>();
		/** Deleted on the IM side while the backend may still list them (its delete comes after). */
		final Set<String> deleted = new HashSet<String>();
		final Map<String, String> remarks = new HashMap<String, String>();
		final Map<String, Integer> msgRecFlags = new HashMap<String, Integer>();
		/** msgId -> the extra data this user set on that custom message */
		final Map<Long, Object> extraData = new HashMap<Long, Object>();
		Map<Long, YWTribe> tribes = new LinkedHashMap<Long, YWTribe>();
		final Map<String, YWConversation> conversations = new LinkedHashMap<String, YWConversation>();
		final List<IYWContactCacheUpdateListener> contactListeners = new ArrayList<IYWContactCacheUpdateListener>();
	}

	private static final class Profile {
		String nickName;
		String icon;
	}

	private static final Map<String, UserData> users = new HashMap<String, UserData>();
	private static final Map<String, Profile> profiles = new HashMap<String, Profile>();
	private static final Map<String, List<YWMessage>> logs = new HashMap<String, List<YWMessage>>();
	private static final List<Runnable> changeListeners = new ArrayList<Runnable>();
	private static long nextMsgId = 1;
	private static long nextTop = 1;

	private StandInIMServer() {
	}

	private static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** onSuccess(result) on the main thread; nothing when there is no callback. */
	public static void succeed(final IWxCallback callback, final Object... result) {
		if (callback == null) {
			return;
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(result);
			}
		});
	}

	private static void async(Runnable r) {
		Thread t = new Thread(r, "im-stand-in");
		t.setDaemon(true);
		t.start();
	}

	private static UserData user(String id) {
		UserData u = users.get(id);
		if (u == null) {
			u = new UserData();
			users.put(id, u);
		}
		return u;
	}

	// ---------------------------------------------------------------- login and sync

	/** onProgress at once, then the sync with the backend, then onSuccess; on the main thread. */
	static void login(final String userId, final IWxCallback callback) {
		onMain(new Runnable() {
			@Override
			public void run() {
				callback.onProgress(0);
			}
		});
		async(new Runnable() {
			@Override
			public void run() {
				syncNow(userId);
				succeed(callback);
			}
		});
	}

	/** Reads the user's friends, requests, tribes and invitations from the backend again. */
	public static void sync(final String userId, final IWxCallback callback) {
		async(new Runnable() {
			@Override
			public void run() {
				final boolean ok = syncNow(userId);
				if (callback != null) {
					onMain(new Runnable() {
						@Override
						public void run() {
							if (ok) {
								callback.onSuccess();
							} else {
								callback.onError(-1, "同步失败");
							}
						}
					});
				}
			}
		});
	}

	/** The app user id of an IM user, asked of the backend once; null if it does not answer. */
	private static String appUserId(String userId) {
		synchronized (StandInIMServer.class) {
			if (user(userId).appUserId != null) {
				return user(userId).appUserId;
			}
		}
		JSONObject data = BackendLink.dataObject(BackendLink.post("im/getUserIDByIMUserID", "imUserID", userId));
		if (data == null || data.optString("userID").length() == 0) {
			return null;
		}
		synchronized (StandInIMServer.class) {
			user(userId).appUserId = data.optString("userID");
			return user(userId).appUserId;
		}
	}

	private static boolean syncNow(final String userId) {
		Object lock;
		synchronized (StandInIMServer.class) {
			lock = user(userId).syncLock;
		}
		synchronized (lock) {
			return readAndApply(userId);
		}
	}

	private static boolean readAndApply(final String userId) {
		String app = appUserId(userId);
		if (app == null) {
			return false;
		}
		JSONObject me = BackendLink.dataObject(BackendLink.post("im/getUserDetail", "imUserID", userId));
		JSONArray friends = BackendLink.dataArray(BackendLink.post("im/getMyFriendsList", "userID", app));
		JSONArray requests = BackendLink.dataArray(BackendLink.post("im/getUnresponseInviteList", "userID", app));
		JSONArray tribes = BackendLink.dataArray(BackendLink.post("im/getMyTribeList", "userID", app));
		JSONArray invitations = BackendLink.dataArray(
				BackendLink.post("im/getUnresponseTribeInviteList", "userID", app));
		final List<IYWContactCacheUpdateListener> tell = new ArrayList<IYWContactCacheUpdateListener>();
		synchronized (StandInIMServer.class) {
			UserData u = user(userId);
			if (me != null) {
				putProfile(userId, me);
			}
			List<String> ids = new ArrayList<String>();
			Set<String> listed = new HashSet<String>();
			for (int i = 0; i < friends.length(); i++) {
				JSONObject f = friends.optJSONObject(i);
				String friendId = f.optString("imUserID");
				putProfile(friendId, f);
				listed.add(friendId);
				if (!u.deleted.contains(friendId)) {
					ids.add(friendId);
				}
			}
			u.deleted.retainAll(listed);
			if (!new HashSet<String>(ids).equals(new HashSet<String>(u.friends))) {
				tell.addAll(u.contactListeners);
			}
			u.friends = ids;
			for (int i = 0; i < requests.length(); i++) {
				JSONObject r = requests.optJSONObject(i);
				String requesterId = r.optString("imUserID");
				putProfile(requesterId, r);
				if (!hasSystemMessage(userId, FRIEND_REQUESTS, "imUserID", requesterId)) {
					addFriendRequest(requesterId, userId, r.optString("remark"));
				}
			}
			Map<Long, YWTribe> known = new LinkedHashMap<Long, YWTribe>();
			for (int i = 0; i < tribes.length(); i++) {
				JSONObject t = tribes.optJSONObject(i);
				long id = Long.parseLong(t.optString("tribe_id"));
				YWTribe tribe = u.tribes.containsKey(id) ? u.tribes.get(id) : new YWTribe(id);
				tribe.update(t.optString("name"), t.optString("notice"), t.optInt("memberCount"));
				known.put(id, tribe);
			}
			u.tribes = known;
			for (int i = 0; i < invitations.length(); i++) {
				JSONObject inv = invitations.optJSONObject(i);
				if (!hasSystemMessage(userId, TRIBE_INVITATIONS, "tribe_id", inv.optString("tribe_id"))) {
					addSystemMessage(inv.optString("inviterImUserID"), userId, TRIBE_INVITATIONS, inv,
							inv.optString("inviterName") + "邀请你加入群" + inv.optString("name"));
				}
			}
		}
		friendsChanged(tell, userId, null);
		notifyChanged();
		return true;
	}

	/** The user's nickname and icon as the backend's JSON has them. */
	private static void putProfile(String userId, JSONObject profile) {
		Profile p = new Profile();
		p.nickName = profile.optString("nickName");
		String icon = profile.optString("icon");
		p.icon = icon == null || icon.length() == 0 ? null : icon;
		profiles.put(userId, p);
	}

	// ---------------------------------------------------------------- contacts

	public static synchronized List<IYWDBContact> contacts(String owner) {
		List<IYWDBContact> list = new ArrayList<IYWDBContact>();
		for (String id : user(owner).friends) {
			list.add(contactOf(owner, id));
		}
		return list;
	}

	/** The owner's view of a user whose profile is known, else null. */
	public static synchronized IYWContact profile(String owner, String userId) {
		return profiles.containsKey(userId) ? contactOf(owner, userId) : null;
	}

	/** The owner's view of a user; without a known profile it has only the id and remark. */
	public static synchronized YWContact contactOf(String owner, String userId) {
		Profile p = profiles.get(userId);
		return new YWContact(userId, YWAPI.getAppKey(), p == null ? null : p.nickName,
				p == null ? null : p.icon, user(owner).remarks.get(userId));
	}

	public static synchronized void setRemark(String owner, String userId, String remark) {
		user(owner).remarks.put(userId, remark);
		notifyChanged();
	}

	/** Drops the profiles of the owner's contacts; the next sync reads them again. */
	public static synchronized void clearProfiles(String owner) {
		for (String id : user(owner).friends) {
			profiles.remove(id);
		}
	}

	public static void removeFriend(final String owner, final String userId) {
		final List<IYWContactCacheUpdateListener> tell;
		synchronized (StandInIMServer.class) {
			if (!user(owner).friends.remove(userId)) {
				return;
			}
			user(owner).deleted.add(userId);
			tell = new ArrayList<IYWContactCacheUpdateListener>(user(owner).contactListeners);
		}
		friendsChanged(tell, owner, userId);
	}

	/** Tells the listeners on the main thread that the owner's friends changed (friendId: the one removed, or null). */
	private static void friendsChanged(final List<IYWContactCacheUpdateListener> listeners, final String owner,
			final String friendId) {
		onMain(new Runnable() {
			@Override
			public void run() {
				for (IYWContactCacheUpdateListener l : listeners) {
					l.onFriendCacheUpdate(owner, friendId);
				}
			}
		});
	}

	public static synchronized void addContactListener(String owner, IYWContactCacheUpdateListener l) {
		user(owner).contactListeners.add(l);
	}

	public static synchronized void removeContactListener(String owner, IYWContactCacheUpdateListener l) {
		user(owner).contactListeners.remove(l);
	}

	public static synchronized int msgRecFlag(String owner, String userId) {
		Integer flag = user(owner).msgRecFlags.get(userId);
		return flag == null ? 2 : flag;
	}

	public static synchronized void setMsgRecFlag(String owner, String userId, int flag) {
		user(owner).msgRecFlags.put(userId, flag);
	}

	/** A friend request from one user to another, as a message of the target's "sysfrdreq". */
	public static synchronized void addFriendRequest(String from, String to, String message) {
		Profile p = profiles.get(from);
		String name = p == null ? from : p.nickName;
		JSONObject content = new JSONObject();
		try {
			content.put("imUserID", from);
			content.put("nickName", name);
			content.put("remark", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		addSystemMessage(from, to, FRIEND_REQUESTS, content, name + "请求加你为好友");
	}

	private static void addSystemMessage(String from, String to, String identity, JSONObject content, String summary) {
		YWCustomMessageBody body = new YWCustomMessageBody();
		body.setContent(content.toString());
		body.setSummary(summary);
		YWMessage message = YWMessageChannel.createCustomMessage(body);
		message.sent(nextMsgId++, from);
		log(customLogKey(identity, to)).add(message);
		notifyChanged();
	}

	private static boolean hasSystemMessage(String owner, String identity, String key, String value) {
		for (YWMessage m : log(customLogKey(identity, owner))) {
			try {
				if (value.equals(new JSONObject(m.getMessageBody().getContent()).optString(key))) {
					return true;
				}
			} catch (JSONException e) {
				// not one of the stand-in's system messages
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- tribes

	public static synchronized YWTribe tribe(String owner, long tribeId) {
		return user(owner).tribes.get(tribeId);
	}

	/** The owner's tribe object, made (without a name yet) if the owner had none. */
	private static synchronized YWTribe tribeOrNew(String owner, long tribeId) {
		YWTribe tribe = user(owner).tribes.get(tribeId);
		if (tribe == null) {
			tribe = new YWTribe(tribeId);
			user(owner).tribes.put(tribeId, tribe);
		}
		return tribe;
	}

	/** Reads one tribe from the backend into the owner's tribe object; onSuccess(tribe). */
	public static void fetchTribe(final String owner, final long tribeId, final IWxCallback callback) {
		async(new Runnable() {
			@Override
			public void run() {
				String app = appUserId(owner);
				final JSONObject data = app == null ? null : BackendLink.dataObject(BackendLink.post(
						"im/getTribeInfoByID", "userID", app, "tribe_id", String.valueOf(tribeId)));
				onMain(new Runnable() {
					@Override
					public void run() {
						if (data == null) {
							callback.onError(-1, "获取群信息失败");
							return;
						}
						YWTribe tribe = tribeOrNew(owner, tribeId);
						tribe.update(data.optString("name"), data.optString("notice"), data.optInt("memberCount"));
						notifyChanged();
						callback.onSuccess(tribe);
					}
				});
			}
		});
	}

	// ---------------------------------------------------------------- conversations and messages

	/** The key of the log behind the owner's custom conversation with that identity. */
	private static String customLogKey(String identity, String owner) {
		return identity + "@" + owner;
	}

	private static List<YWMessage> log(String key) {
		List<YWMessage> log = logs.get(key);
		if (log == null) {
			log = new ArrayList<YWMessage>();
			logs.put(key, log);
		}
		return log;
	}

	public static synchronized YWConversation p2pConversation(String owner, String peer) {
		YWConversation c = user(owner).conversations.get(peer);
		if (c == null) {
			String key = owner.compareTo(peer) < 0 ? "p2p:" + owner + "|" + peer : "p2p:" + peer + "|" + owner;
			c = new YWConversation(owner, peer, YWConversationType.P2P, new YWP2PConversationBody(owner, peer), key);
			user(owner).conversations.put(peer, c);
		}
		return c;
	}

	public static synchronized YWConversation tribeConversation(String owner, long tribeId) {
		String id = "tribe" + tribeId;
		YWConversation c = user(owner).conversations.get(id);
		if (c == null) {
			c = new YWConversation(owner, id, YWConversationType.Tribe,
					new YWTribeConversationBody(tribeOrNew(owner, tribeId)), id);
			user(owner).conversations.put(id, c);
		}
		return c;
	}

	private static synchronized YWConversation customConversation(String owner, String identity) {
		YWConversation c = user(owner).conversations.get(identity);
		if (c == null) {
			c = new YWConversation(owner, identity, YWConversationType.Custom,
					new YWCustomConversationBody(identity), customLogKey(identity, owner));
			user(owner).conversations.put(identity, c);
		}
		return c;
	}

	/** The owner's conversations that have messages and were not deleted since: top ones first, then the latest. */
	public static synchronized List<YWConversation> conversations(String owner) {
		UserData u = user(owner);
		for (String key : new ArrayList<String>(logs.keySet())) {
			if (key.startsWith("p2p:")) {
				String[] pair = key.substring(4).split("\\|");
				if (pair[0].equals(owner) || pair[1].equals(owner)) {
					p2pConversation(owner, pair[0].equals(owner) ? pair[1] : pair[0]);
				}
			} else if (key.startsWith("tribe")) {
				long id = Long.parseLong(key.substring(5));
				if (u.tribes.containsKey(id)) {
					tribeConversation(owner, id);
				}
			} else if (key.endsWith("@" + owner)) {
				customConversation(owner, key.substring(0, key.length() - owner.length() - 1));
			}
		}
		List<YWConversation> list = new ArrayList<YWConversation>();
		for (YWConversation c : u.conversations.values()) {
			int size = log(c.getLogKey()).size();
			boolean gone = c.getConversationType() == YWConversationType.Tribe
					&& !u.tribes.containsKey(Long.parseLong(c.getConversationId().substring(5)));
			if (size > 0 && size > c.hiddenAt && !gone) {
				list.add(c);
			}
		}
		Collections.sort(list, new Comparator<YWConversation>() {
			@Override
			public int compare(YWConversation a, YWConversation b) {
				if (a.topTime != b.topTime) {
					return a.topTime > b.topTime ? -1 : 1;
				}
				return Long.compare(lastId(b), lastId(a));
			}
		});
		return list;
	}

	private static long lastId(YWConversation c) {
		List<YWMessage> log = log(c.getLogKey());
		return log.isEmpty() ? 0 : log.get(log.size() - 1).getMsgId();
	}

	public static void send(YWConversation c, YWMessage message) {
		synchronized (StandInIMServer.class) {
			message.sent(nextMsgId++, c.getOwnerId());
			log(c.getLogKey()).add(message);
		}
		notifyChanged();
	}

	/**
	 * The messages the owner of the conversation has not cleared, oldest first; custom ones as the
	 * owner's own copies, with the owner's extra data.
	 */
	public static synchronized List<YWMessage> messages(YWConversation c) {
		List<YWMessage> log = log(c.getLogKey());
		List<YWMessage> own = new ArrayList<YWMessage>();
		for (YWMessage m : log.subList(Math.min(c.clearedAt, log.size()), log.size())) {
			if (m.getMessageBody() instanceof YWCustomMessageBody) {
				YWCustomMessageBody body = new YWCustomMessageBody();
				body.setContent(m.getMessageBody().getContent());
				body.setSummary(m.getMessageBody().getSummary());
				body.setExtraData(user(c.getOwnerId()).extraData.get(m.getMsgId()));
				YWMessage copy = new YWMessage(m.getSubType(), body);
				copy.sent(m.getMsgId(), m.getAuthorUserId());
				m = copy;
			}
			own.add(m);
		}
		return own;
	}

	public static synchronized void updateMessage(YWConversation c, YWMessage message) {
		user(c.getOwnerId()).extraData.put(message.getMsgId(),
				((YWCustomMessageBody) message.getMessageBody()).getExtraData());
		notifyChanged();
	}

	public static synchronized void clearMessages(YWConversation c) {
		c.clearedAt = log(c.getLogKey()).size();
		notifyChanged();
	}

	public static synchronized void hideConversation(YWConversation c) {
		c.hiddenAt = log(c.getLogKey()).size();
		notifyChanged();
	}

	public static synchronized void setTop(YWConversation c, boolean top) {
		c.topTime = top ? nextTop++ : 0;
		notifyChanged();
	}

	/** Runs the listener on the main thread after each change of conversations or messages. */
	public static synchronized void addChangeListener(Runnable listener) {
		changeListeners.add(listener);
	}

	public static synchronized void removeChangeListener(Runnable listener) {
		changeListeners.remove(listener);
	}

	private static void notifyChanged() {
		final List<Runnable> copy;
		synchronized (StandInIMServer.class) {
			copy = new ArrayList<Runnable>(changeListeners);
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				for (Runnable r : copy) {
					r.run();
				}
			}
		});
	}
}
