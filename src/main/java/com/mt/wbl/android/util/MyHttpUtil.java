/*
 * Sends HTTP requests through xUtils HttpUtils with a shared setup: the wbl_android user agent, a
 * 40 second timeout and a 1 second cache expiry for the current request. The SuccessResult form
 * unescapes the body, parses it as a JSON object and passes its "msg" and "status" to the
 * listener, and it toasts a network error on failure. The RequestCallBack form hands the raw
 * callback straight to HttpUtils. Two helpers cover failed-request status codes and activity alarm
 * lead times.
 */
package com.mt.wbl.android.util;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络连接请求工具类
 * 
 * 
 */
public class MyHttpUtil {

	public final static HttpMethod GET = HttpMethod.GET;
	public final static HttpMethod POST = HttpMethod.POST;
	public final static HttpMethod DELETE = HttpMethod.DELETE;
	public final static HttpMethod PUT = HttpMethod.PUT;
	// 存储最后一次请求的url
	static String lastRequestUrl = "";

	/**
	 * http请求
	 * 
	 * @param method
	 *            请求类型(GET,POST,PUT)
	 * @param url
	 *            请求url
	 * @param params
	 *            请求参数
	 * @param listener
	 *            结果响应监听器
	 */
	public static void request(HttpMethod method, final Context context,
			final String tag, final String url, RequestParams params,
			final SuccessResult listener) {
		// A request whose url equals lastRequestUrl is dropped without calling the listener; the
		// field is cleared when a response or failure arrives. Only one url is remembered across
		// all callers, so A, then B, then A again while A is pending sends A twice.
		if (!lastRequestUrl.equals(url)) {
			lastRequestUrl = url;
		} else {
			return;
		}
		HttpUtils httpUtils = new HttpUtils();
		final long startTime = System.currentTimeMillis();
		httpUtils.configCurrentHttpCacheExpiry(1000);
		httpUtils.configUserAgent("wbl_android");
		httpUtils.configTimeout(40000);
		httpUtils.send(method, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				L.d(tag, "onStart");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				L.d(tag, "onLoading");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					lastRequestUrl = "";
					String body = Tools.unescapeUnicode(responseInfo.result);
					L.d(tag, url + "\nSuccess" + body);
					long endTime = System.currentTimeMillis();
					L.d(tag, "----" + (endTime - startTime));
					// A body that is not JSON, or lacks "msg" or "status", is only logged. The
					// listener is then never called, so callers see neither success nor failure.
					JSONObject json = new JSONObject(body);
					String msg = json.getString("msg");
					int status = json.getInt("status");
					listener.onSuccess(json, msg, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				lastRequestUrl = "";
				L.d(tag, "onFailure" + s);
				ToastUtil.showToastCompat(context, "网络异常,请检查网络设置");
				listener.onFailure();
			}
		});
	}

	/**
	 * http请求, answered as raw HTTP: any 2xx reaches onSuccess, the rest onFailure.
	 */
	public static void request(HttpMethod method, Context context, String tag, String url,
			RequestParams params, RequestCallBack<String> callBack) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(1000);
		httpUtils.configUserAgent("wbl_android");
		httpUtils.configTimeout(40000);
		httpUtils.send(method, url, params, callBack);
	}

	/**
	 * The HTTP status of a failed request; 0 when no answer came (timeout, no network).
	 */
	public static int getStatusCode(String tag, HttpException e) {
		L.d(tag, "status " + e.getExceptionCode());
		return e.getExceptionCode();
	}

	/**
	 * The alarm type of a new activity: the longest lead (2 h, 1 h, 30 min, 5 min: types 4 to 1)
	 * that is still ahead of its start time ("yyyy-MM-dd HH:mm..."); 0 when none is.
	 */
	public static int getTimeAdvance(String startTime, String title, ResponseInfo<String> responseInfo,
			LoadType loadType) {
		try {
			long start = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(startTime).getTime();
			// Whole minutes until the start, truncated. For example, 70 minutes misses the 120
			// lead, meets 60 at index 1 and returns 4 - 1 = 3. A start already past gives a
			// negative count and 0.
			long minutes = (start - System.currentTimeMillis()) / 60000;
			int[] leads = {120, 60, 30, 5};
			for (int i = 0; i < leads.length; i++) {
				if (minutes >= leads[i]) {
					return leads.length - i;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 请求结果响应监听器
	 * 
	 */
	public interface SuccessResult {

		public void onSuccess(JSONObject json, String msg, int status);

		public void onFailure();
	}

}
