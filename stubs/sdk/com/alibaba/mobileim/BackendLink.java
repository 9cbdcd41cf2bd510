// Part of the stand-in IM SDK (not a class of the real SDK): where the app's IM side must know what
// the app's own backend stored (friends, friend requests, tribes, tribe invitations), the stand-in
// asks that backend over HTTP, at base_url of the app's resources; the media upload stand-in posts
// its files there too. Called on worker threads only.
package com.alibaba.mobileim;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class BackendLink {

	private BackendLink() {
	}

	/** POSTs the pairs (name, value, name, value...) to base_url + path; the reply, or null. */
	public static JSONObject post(String path, String... pairs) {
		try {
			Application app = YWAPI.getApplication();
			int id = app.getResources().getIdentifier("base_url", "string", app.getPackageName());
			StringBuilder form = new StringBuilder();
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pairs[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(app.getString(id) + path).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The "data" array of a successful reply, or an empty array. */
	public static JSONArray dataArray(JSONObject reply) {
		JSONArray data = reply == null || !"1".equals(reply.optString("code")) ? null : reply.optJSONArray("data");
		return data == null ? new JSONArray() : data;
	}

	/** The "data" object of a successful reply, or null. */
	public static JSONObject dataObject(JSONObject reply) {
		return reply == null || !"1".equals(reply.optString("code")) ? null : reply.optJSONObject("data");
	}
}
