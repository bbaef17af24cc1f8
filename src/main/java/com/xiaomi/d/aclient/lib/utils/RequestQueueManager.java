package com.xiaomi.d.aclient.lib.utils;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.xiaomi.d.aclient.app.AppContext;
import com.xiaomi.d.aclient.global.DConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The app's one Volley queue. Every request carries the server's session cookie, kept in the
 * preference "sessionId" ("name=value") from the last Set-Cookie the server sent.
 */
public class RequestQueueManager {
	private static final int DEFAULT_TIMEOUT = 10;
	private static RequestQueueManager instance;
	private final RequestQueue mRequestQueue;

	private RequestQueueManager() {
		mRequestQueue = Volley.newRequestQueue(AppContext.instance);
		// the image loaders share the queue: in memory, and on disk in the cache folder
		ImageLoaderManager.getInstance().init(mRequestQueue);
		ImageLoaderManager.getInstance().initImageCache(mRequestQueue,
				new java.io.File(AppContext.instance.getCacheDir(), "images").getAbsolutePath());
	}

	public static synchronized RequestQueueManager getInstance() {
		if (instance == null) {
			instance = new RequestQueueManager();
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public void postJsonRequest(Object tag, String url, JSONObject params,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		postJsonRequest(tag, url, params, listener, errorListener, DEFAULT_TIMEOUT);
	}

	/** A JSON POST; timeout in seconds. */
	public void postJsonRequest(Object tag, String url, JSONObject params,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, int timeout) {
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, listener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return sessionHeaders();
			}

			@Override
			protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
				keepSession(response);
				return super.parseNetworkResponse(response);
			}
		};
		add(tag, request, timeout);
	}

	/**
	 * Downloads url to localPath; params go as the form body. The handler, when given, gets the
	 * progress in percent as arg1 while the file is written.
	 */
	public void downLoadFile(Object tag, String url, final HashMap<String, String> params, final String localPath,
			final Handler progressHandler, final Response.Listener<File> listener, Response.ErrorListener errorListener) {
		Request<File> request = new Request<File>(Request.Method.POST, url, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return sessionHeaders();
			}

			@Override
			protected Response<File> parseNetworkResponse(NetworkResponse response) {
				File file = new File(localPath);
				try {
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					FileOutputStream out = new FileOutputStream(file);
					try {
						byte[] data = response.data;
						int step = 64 * 1024;
						for (int off = 0; off < data.length; off += step) {
							out.write(data, off, Math.min(step, data.length - off));
							if (progressHandler != null) {
								Message msg = progressHandler.obtainMessage();
								msg.arg1 = (int) ((long) Math.min(off + step, data.length) * 100 / data.length);
								msg.obj = file.getName();
								progressHandler.sendMessage(msg);
							}
						}
					} finally {
						out.close();
					}
					return Response.success(file, HttpHeaderParser.parseCacheHeaders(response));
				} catch (Exception e) {
					return Response.error(new ParseError(e));
				}
			}

			@Override
			protected void deliverResponse(File response) {
				if (listener != null) {
					listener.onResponse(response);
				}
			}
		};
		add(tag, request, 60);
	}

	private void add(Object tag, Request<?> request, int timeout) {
		request.setTag(tag);
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(timeout * 1000, 0, 1f));
		mRequestQueue.add(request);
	}

	private static Map<String, String> sessionHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		String session = DConfig.Preference.getStringPref(AppContext.instance, "sessionId", "");
		if (!TextUtils.isEmpty(session)) {
			headers.put("Cookie", session);
		}
		return headers;
	}

	private static void keepSession(NetworkResponse response) {
		String cookie = response.headers == null ? null : response.headers.get("Set-Cookie");
		if (!TextUtils.isEmpty(cookie)) {
			DConfig.Preference.setStringPref(AppContext.instance, "sessionId", cookie.split(";")[0]);
		}
	}
}
