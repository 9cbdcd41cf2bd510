package com.lanritor.util;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cz.msebera.android.httpclient.HttpEntity;

/**
 * Blocking HTTP calls for NetHelper's worker threads. Each returns the response body, or null on
 * any failure (no connection, timeout, a status other than 2xx).
 */
public class NetUtil {
	private static final String TAG = NetUtil.class.getName();

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;
	/** syncPostContent2 serves background calls without a progress dialog: shorter waits. */
	private static final int CONNECT_TIMEOUT_2 = 5000;
	private static final int READ_TIMEOUT_2 = 10000;

	/** POST params as a UTF-8 form. */
	public static String syncPostContent(Context context, String url, RequestParams params) {
		return request("POST", url, params, CONNECT_TIMEOUT, READ_TIMEOUT);
	}

	/** Same as syncPostContent with shorter timeouts. */
	public static String syncPostContent2(Context context, String url, RequestParams params) {
		return request("POST", url, params, CONNECT_TIMEOUT_2, READ_TIMEOUT_2);
	}

	/** GET the url as given (it may carry its own query). */
	public static String syncGetContent(Context context, String url) {
		return request("GET", url, null, CONNECT_TIMEOUT, READ_TIMEOUT);
	}

	/** GET with params appended to the url as an encoded query. */
	public static String syncGetContent(Context context, String url, RequestParams params) {
		try {
			String query = params == null ? "" : new String(formBody(params), "UTF-8");
			if (query.length() > 0) {
				url = url + (url.contains("?") ? "&" : "?") + query;
			}
		} catch (IOException e) {
			Log.w(TAG, e);
			return null;
		}
		return request("GET", url, null, CONNECT_TIMEOUT, READ_TIMEOUT);
	}

	/** PUT params as a UTF-8 form. */
	public static String syncPutContent(Context context, String url, RequestParams params) {
		return request("PUT", url, params, CONNECT_TIMEOUT, READ_TIMEOUT);
	}

	private static byte[] formBody(RequestParams params) throws IOException {
		HttpEntity entity = params.getEntity(null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		entity.writeTo(out);
		return out.toByteArray();
	}

	private static String request(String method, String url, RequestParams params,
			int connectTimeout, int readTimeout) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setUseCaches(false);
			if (!"GET".equals(method)) {
				byte[] body = params == null ? new byte[0] : formBody(params);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				Log.w(TAG, method + " " + url + " -> HTTP " + status);
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			is.close();
			return new String(bytes.toByteArray(), "UTF-8");
		} catch (Exception e) {
			Log.w(TAG, method + " " + url + " failed", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
