package com.xiaomi.d.aclient.lib.net;

import android.util.Log;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * Process-wide holder of one pooled Apache HttpClient, built lazily and rebuilt after
 * shutdownClient.
 */
public class CustomerHttpClient {
	/** The constant value. Used for all network manager. */
	public static final int CONNECT_TIMEOUT = 8000;
	/**
	 * Milliseconds to wait for a free pooled connection. This is separate from the 8 s connect and
	 * 20 s read limits.
	 */
	public static final int WAIT_TIMEOUT = 1000;
	public static final int READ_TIMEOUT = 20000;
	public static final int MAX_ROUTE_CONNECTIONS = 10;
	public static final int MAX_TOTAL_CONNECTIONS = 20;
    private DefaultHttpClient customerHttpClient;
	private ThreadSafeClientConnManager mClientConMgr;
	private static final String TAG = "CustomerHttpClient";
	private static final String CHARSET = "UTF-8";
	private static CustomerHttpClient m_instance = null;
	
	/**
	 * The retry handler, 重复请求处理
	 */
	HttpRequestRetryHandler myRetryHandler = new HttpRequestRetryHandler() {
		// Decides whether HttpClient re-sends after an IOException.
		public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
			boolean retry = false;

			Log.d(TAG, "restry:" + exception.toString());
			// executionCount counts attempts already made, so this allows at most 3 attempts (1
			// send plus 2 retries).
			if (executionCount >= 3) {
				// Do not retry if over max retry count
				Log.d(TAG, "重试："+executionCount+"|失败");
			} else if (exception instanceof NoHttpResponseException
					|| exception instanceof SocketTimeoutException
					|| exception instanceof SocketException) {
				// 阻塞拒绝情况
				Log.d(TAG, "重试："+exception.getMessage()+"  : " + executionCount+"|成功");
				// No-response and socket errors are retried even for requests with a body, such as
				// POST.
				return true;
				// We allow retry here.
			} else if (exception instanceof SSLHandshakeException) {

				// Do not retry on SSL handshake exception
				Log.d(TAG, "重试："+executionCount+"|放弃");
				// A failed handshake will not succeed on a repeat attempt, so it is never retried.
				return false;
			} else {
				HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
				// Only requests without an entity are treated as safe to repeat for any other
				// IOException.
				boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);

				// Retry if the request is considered idempotent
				if (idempotent) {
					retry = true;
				}
			}
			return retry;
		}
	};

	public static synchronized CustomerHttpClient getInstance() {
		if (m_instance == null) {
			m_instance = new CustomerHttpClient();
		}
		return m_instance;
	}
	/**
	 * Get http client instance with thread safe.
	 */
	public synchronized HttpClient getHttpClient() {
		// Rebuilds both together if either was cleared, so a client is never paired with a
		// shut-down manager.
		if (null == mClientConMgr || null == customerHttpClient) {
			HttpParams httpParams = createHttpParams();
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			//add https support
			schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			// Thread-safe pool shared by all callers, with up to 20 connections in total and 10
			// per host.
			mClientConMgr = new ThreadSafeClientConnManager(httpParams, schReg);
			customerHttpClient = new DefaultHttpClient(mClientConMgr, httpParams);
			customerHttpClient.setHttpRequestRetryHandler(myRetryHandler);
		}
		return customerHttpClient;
	}

	/** 释放链接 */
	public synchronized void shutdownClient() {
		// Closes pooled connections. The next getHttpClient call creates a fresh pool and client.
		if (mClientConMgr != null) {
			mClientConMgr.shutdown();
			mClientConMgr = null;
		}
		customerHttpClient = null;
	}

	/**
	 * Create http params.
	 */
	private final HttpParams createHttpParams() {
		final HttpParams params = new BasicHttpParams();
		// Set the default charset to use for reading and writing textual
		// content.
		HttpProtocolParams.setContentCharset(params, CHARSET);
		// Disable the "Expect: 100-continue" handshake
		HttpProtocolParams.setUseExpectContinue(params, false);
		// Disable stale check
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		// The total is 20, so two busy hosts at 10 each can use the whole pool.
		ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(MAX_ROUTE_CONNECTIONS);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
		// Set the timeout in milliseconds for obtaining a connection from the manager.
		ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is
		// the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);
		return params;
	}
}
