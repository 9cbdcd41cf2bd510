package com.lanritor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory data of the backend stand-in (not the real backend): starts from seed.json and keeps
 * what the app posts until the JVM ends. Users are kept as JSON objects holding the fields that
 * register posted, so later paths can read any of them.
 *
 * Public members are for tests that must do what a server admin would (set the app versions) or
 * learn what a real server would send by SMS. Everything else goes over HTTP.
 */
public class BackendState {
	private final JsonObject seed;
	private final List<JsonObject> users = new ArrayList<JsonObject>();
	/** telNo -> last SMS code sent to it */
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private int nextUserID = 10001;
	/** The areas' records by table name; see table(). */
	private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();

	private String latestVersion;
	private String minVersion;
	private String verMsg;
	private String downloadURL;

	BackendState(File seedFile) throws IOException {
		Reader reader = new InputStreamReader(new FileInputStream(seedFile), "UTF-8");
		try {
			seed = JsonParser.parseReader(reader).getAsJsonObject();
		} finally {
			reader.close();
		}
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject user = e.getAsJsonObject();
			users.add(user);
			nextUserID = Math.max(nextUserID, Integer.parseInt(user.get("userID").getAsString()) + 1);
		}
		JsonObject version = seed.getAsJsonObject("version");
		latestVersion = version.get("lastVersion").getAsString();
		minVersion = version.get("minVersion").getAsString();
		verMsg = version.get("verMsg").getAsString();
		downloadURL = version.get("downloadURL").getAsString();
	}

	// ---- for tests (what an admin or the SMS gateway would see) ----

	/** The newest app version; clients below it get verControl 1 (or 2 below the minimum). */
	public synchronized void setLatestVersion(String version) {
		latestVersion = version;
	}

	/** The oldest app version still allowed; clients below it get verControl 2. */
	public synchronized void setMinVersion(String version) {
		minVersion = version;
	}

	/** The last SMS code sent to this phone number, or null if none was sent. */
	public synchronized String getLastSmsCode(String telNo) {
		return smsCodes.get(telNo);
	}

	// ---- for BackendServer ----

	synchronized String getLatestVersion() {
		return latestVersion;
	}

	synchronized String getMinVersion() {
		return minVersion;
	}

	synchronized String getVerMsg() {
		return verMsg;
	}

	synchronized String getDownloadURL() {
		return downloadURL;
	}

	/** A seed list as it stands in seed.json, e.g. "colleges", "majors", "supplier". */
	synchronized JsonArray seedList(String name) {
		return seed.getAsJsonArray(name);
	}

	/**
	 * The records of one table of an area's paths: at first a copy of the seed list of that name
	 * (empty when the seed has none), then it keeps what the paths add, change and remove.
	 */
	synchronized List<JsonObject> table(String name) {
		List<JsonObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JsonObject>();
			JsonArray seedRows = seed.getAsJsonArray(name);
			if (seedRows != null) {
				for (JsonElement e : seedRows) {
					rows.add(e.getAsJsonObject().deepCopy());
				}
			}
			tables.put(name, rows);
		}
		return rows;
	}

	/**
	 * The first user whose fields equal the values, given as field, value, field, value...
	 * (eMail compares case-insensitively), or null. An empty value matches no one.
	 */
	synchronized JsonObject findUser(String... fieldsAndValues) {
		for (JsonObject user : users) {
			boolean match = true;
			for (int i = 0; i < fieldsAndValues.length; i += 2) {
				String field = fieldsAndValues[i];
				String value = fieldsAndValues[i + 1];
				JsonElement v = user.get(field);
				if (value == null || value.length() == 0 || v == null || v.isJsonNull()) {
					match = false;
				} else if ("eMail".equals(field)) {
					match = value.equalsIgnoreCase(v.getAsString());
				} else {
					match = value.equals(v.getAsString());
				}
				if (!match) {
					break;
				}
			}
			if (match) {
				return user;
			}
		}
		return null;
	}

	/** Every user, in the order they were added (the live objects). */
	synchronized List<JsonObject> allUsers() {
		return users;
	}

	/** Stores a new user, gives it a userID and returns it. */
	synchronized JsonObject addUser(JsonObject user) {
		user.addProperty("userID", String.valueOf(nextUserID++));
		users.add(user);
		return user;
	}

	synchronized void putSmsCode(String telNo, String code) {
		smsCodes.put(telNo, code);
	}
}
