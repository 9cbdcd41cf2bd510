package com.lanritor.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 听写结果解析
 */
public class JsonParser {

	/**
	 * A dictation result is {"ws":[{"cw":[{"w":"word"},...]},...]}: one entry of ws per word, each
	 * with its candidates in cw. The text is the first candidate of each word, in order; text that
	 * is no such JSON gives "".
	 */
	public static String parseIatResult(String json) {
		StringBuilder text = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
				text.append(candidates.getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return text.toString();
	}
}
