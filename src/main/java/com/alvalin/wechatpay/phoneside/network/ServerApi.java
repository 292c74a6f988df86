/*
 * Holds one lazily created OkHttp client and posts JSON bodies to fixed paths under a base URL
 * read from the wechatpay.server system property. The synchronous methods all go through postJson,
 * which blocks and turns HTTP and I/O failures into a small JSON object with a negative resultCode
 * instead of throwing. queryAuth and cancelAuth also parse that reply to update the stored auth
 * status in WeChatPayAuthManager. cancelAuthAsync enqueues its call and hands the raw result to
 * the caller's callback. Every request passes through RetryInterceptor.
 */
package com.alvalin.wechatpay.phoneside.network;

import com.google.gson.Gson;
import com.alvalin.wechatpay.phoneside.auth.WeChatPayAuthManager;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import qrom.component.log.QRomLog;

import wechatpay.DeAuthReq;
import wechatpay.DeAuthRsp;
import wechatpay.QueryAuthRsq;

public class ServerApi {

	/**
	 * volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile ServerApi instance = null;
	OkHttpClient httpClient = null;

	private static String baseUrl = System.getProperty("wechatpay.server", "https://api.example");
	public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
	private static String queryAuthPath = "/queryauth";
	private static String authUrlPath = "/authurl";
	private static String payQrPath = "/payqr";
	private static String reportQrPath = "/reportqr";
	private static String cancelAuthPath = "/cancelauth";
	private static String authConfirmPath = "/authconfirm";


	private ServerApi() {

		// Each phase times out after 3 seconds, and the interceptor can make up to six attempts,
		// so a call that keeps failing can block for several of these timeouts.
		httpClient = new OkHttpClient.Builder()
				.connectTimeout(3, TimeUnit.SECONDS)
				.readTimeout(3, TimeUnit.SECONDS)
				.writeTimeout(3, TimeUnit.SECONDS)
				.addInterceptor(new RetryInterceptor(5))
				.retryOnConnectionFailure(true)
				.build();
	}

	public static ServerApi getInstance() {
		if (instance == null) {
			synchronized (ServerApi.class) {
				if (instance == null) {
					instance = new ServerApi();
				}
			}
		}
		return instance;
	}


	/**
	 * Returns the raw body on a 2xx reply. A non-2xx reply or a non-timeout IOException gives
	 * resultCode -101, and a socket timeout gives -104. The request runs synchronously, so this
	 * must not be called on Android's main thread.
	 */
	private String postJson(String json, String path) {
		QRomLog.d("fine", "req: " + json + "thread id " + Thread.currentThread().getId());
		String result = null;
		Request request = new Request.Builder()
				.url(baseUrl + path)
				.post(RequestBody.create(JSON_MEDIA_TYPE, json))
				.build();
		QRomLog.d("fine", request.toString());
		JSONObject error = new JSONObject();
		try {
			error.put("resultCode", -108);

			try {
				QRomLog.d("fine", "call start ");
				Response response = httpClient.newCall(request).execute();
				QRomLog.d("fine", "call end ");
				if (response.isSuccessful()) {
					QRomLog.d("fine", "req success !!!! ");
					// string() reads the whole body and closes it, so this branch needs no
					// separate close.
					result = response.body().string();
					  QRomLog.d("fine", "=====rsp success ret=====: " + result);
				} else {
					response.close();
					error.put("resultCode", -101);
					result = error.toString();
					QRomLog.d("fine", "req error !!!! ");
				}

			} catch (IOException e) {
				e.printStackTrace();
				QRomLog.d("fine", "req: " + json+ "exception !!!! " + e.toString());
				if (e instanceof SocketTimeoutException) {
					QRomLog.d("fine", "req time out");
					error.put("resultCode", -104);
				} else if (e instanceof ConnectException) {
					error.put("resultCode", -101);
				} else {
					error.put("resultCode", -101);
				}

				result = error.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = error.toString();
		}
		QRomLog.d("fine", "=========rsp=========: " + (result != null ? result : "json Error !!!"));
		return result;
	}

	public String queryAuth(String json) {
		String rsp = postJson(json, queryAuthPath);
		QueryAuthRsq queryAuthRsq = new Gson().fromJson(rsp, QueryAuthRsq.class);
		// Only result code 0 changes stored state, marking the device authed if it isn't already;
		// any other code leaves the status as it was.
		switch (queryAuthRsq.getResultCode()) {
		case 0:
			if (!"authed".equals(WeChatPayAuthManager.getInstance().getAuthStatus())) {
				WeChatPayAuthManager.getInstance().saveAuthStatus(true);
			}
			break;
		}
		return rsp;
	}

	public String getAuthUrl(String json) {
		return postJson(json, authUrlPath);
	}

	public String getPayQr(String json) {
		return postJson(json, payQrPath);
	}

	public String reportQr(String json) {
		return postJson(json, reportQrPath);
	}

	public String cancelAuth(String json) {
		String rsp = postJson(json, cancelAuthPath);
		DeAuthRsp deAuthRsp = new Gson().fromJson(rsp, DeAuthRsp.class);
		// A code of 0 clears the stored auth status; any other code leaves it unchanged.
		if (deAuthRsp.getResultCode() == 0) {
			WeChatPayAuthManager.getInstance().saveAuthStatus(false);
		}
		return rsp;
	}

	public String confirmAuth(String json) {
		return postJson(json, authConfirmPath);
	}

	/**
	 * Bypasses postJson, so neither its error codes nor the auth-status update apply. OkHttp calls
	 * httpAckCallback on its own worker thread with the response or the IOException.
	 */
	public void cancelAuthAsync(DeAuthReq deAuthReq, Callback httpAckCallback) {
		Request request = new Request.Builder()
				.url(baseUrl + cancelAuthPath)
				.post(RequestBody.create(JSON_MEDIA_TYPE, new Gson().toJson(deAuthReq)))
				.build();
		Call call = httpClient.newCall(request);
		call.enqueue(httpAckCallback);
	}

	// Retries a failing call up to maxRetries times, then makes one last attempt.
	public class RetryInterceptor implements Interceptor {
		public int maxRetries;

		public RetryInterceptor(int maxRetries) {
			this.maxRetries = maxRetries;
		}

		@Override
		public Response intercept(Chain chain) throws IOException {
			Request request = chain.request();
			Response originalResponse = null;
			// Each call counts its own retries: the client shares this one interceptor instance.
			int retryCount = 0;
			boolean gaveUp = false;

			// With maxRetries 5, attempts 1 to 5 run in this loop and the first success breaks
			// out. If all five throw, gaveUp is set and a sixth attempt below runs, and its
			// IOException reaches the caller. Non-2xx responses are not exceptions and are
			// returned at once.
			while (retryCount < maxRetries) {
				try {
					originalResponse = chain.proceed(request);
					retryCount = 0;
					QRomLog.d("fine", " rsp success !!!!   now reset retry Num " + " retry=" + retryCount);
					break;
				} catch (IOException e) {
					QRomLog.d("fine", "retry start !!!!" + "retryNum=" + retryCount + "   :" + e.toString());
					retryCount = retryCount + 1;
					if (retryCount == maxRetries) {
						QRomLog.d("fine", "retry end !!!!" + e.toString());
						gaveUp = true;
						break;
					}
				}
			}
			// originalResponse is also null when maxRetries is 0 or less, because the loop never
			// runs, so exactly one attempt is made.
			if (gaveUp || originalResponse == null) {
				QRomLog.d("fine", "last try !!!!!"+ retryCount);
				originalResponse = chain.proceed(request);
			}

			return originalResponse;
		}
	}
}
