/*
 * Static HTTP gateway over one shared AsyncHttpClient with a 10-second timeout and a persistent
 * cookie store. Each request URL first gets a _t timestamp parameter, and then the optional work
 * listener is told the method, URL and parameters. POSTs carry a KY-UKEY header hashed from the
 * sorted parameter values, the GenerateUUID.getOpenUDID value and a native key. GETs that take a
 * force flag answer from HttpCache when they can, and the Gson variant writes successful bodies
 * back into that cache. With no connected network, handlers get onFailure with status 504 at once
 * instead of a request.
 */
package com.daldaza;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.melrinia.encrypt.KybEncryptUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.daldaza.cache.CacheHttpResponseHandler;
import com.daldaza.cache.GsonHttpResponseHandler;
import com.daldaza.cache.HttpCache;
import com.daldaza.http.KYRequestParams;
import com.daldaza.util.GenerateUUID;
import com.daldaza.util.Helper;
import com.daldaza.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class BaseHttpClient {

	private static final int REQUEST_TIMEOUT = 10 * 1000;
	/**
	 * Shared by all callers, so headers added through addHttpHeader and any cookie changes apply
	 * to every later request.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	private static PersistentCookieStore cookieStore;
	private static OnBaseHttpClientWork workListener;
	private static boolean isAddUrlRandomParams = true;

	private static String POST_HEADER_NAME = "KY-UKEY";
	
	public interface OnBaseHttpClientWork {
		public void onBaseHttpClientWork(String method, String url, String param);
	}

	static {
		// Runs on first use of the class and reads BaseApplication.getApplication(), so the
		// application's onCreate must have run before any request is made.
		client.setTimeout(REQUEST_TIMEOUT);
		cookieStore = new PersistentCookieStore(BaseApplication
				.getApplication());
		client.setCookieStore(cookieStore);
	}

	public static List<Cookie> getCookies() {
		return cookieStore.getCookies();
	}

	public static void setCookies(Cookie cookie) {
		cookieStore.addCookie(cookie);
		client.setCookieStore(cookieStore);
	}

	public static void clearCookies() {
		cookieStore.clear();
		client.setCookieStore(cookieStore);
	}

	public static void post(String url, KYRequestParams params, AsyncHttpResponseHandler responseHandler) {
		post(url, params, responseHandler, null);
	}

	public static void post(String url, KYRequestParams params, AsyncHttpResponseHandler responseHandler, Context context) {
		String requestUrl = setUrlRandomParams(url);
		if (workListener != null) {
			workListener.onBaseHttpClientWork("post", requestUrl, params.toString());
		}
		
		// Computed before the network check, so the hash is built even when the request then fails
		// with 504.
		String ukeyValue = getPostRequestParamsValueSort(params);
		
		Header basicHeader = new BasicHeader(POST_HEADER_NAME, ukeyValue);
		
		if (BaseApplication.getApplication().isNetworkAvailable()) {
			client.post(context, requestUrl, new Header[]{basicHeader}, params, null, responseHandler);
		} else {
			// With no network, the handler's onFailure runs synchronously on the caller's thread
			// with status 504 and null headers and body. Unlike the cached GETs, no toast is
			// shown.
			responseHandler.onFailure(504, null, null, new Throwable("504 Gateway Timeout"));
		}
	}
	
	public static <T> void post(String url, KYRequestParams params, GsonHttpResponseHandler<T> responseHandler) {
		post(url, params, responseHandler, null);
	}
	
	public static <T> void post(String url, KYRequestParams params, GsonHttpResponseHandler<T> responseHandler, Context context) {
		String requestUrl = setUrlRandomParams(url);
		if (workListener != null) {
			workListener.onBaseHttpClientWork("post", requestUrl, params.toString());
		}
		String ukeyValue = getPostRequestParamsValueSort(params);
		
		Header basicHeader = new BasicHeader(POST_HEADER_NAME, ukeyValue);
		
		if (BaseApplication.getApplication().isNetworkAvailable()) {
			client.post(context, requestUrl, new Header[]{basicHeader}, params, null, responseHandler);
		} else {
			responseHandler.onFailure(504, null, null, new Throwable("504 Gateway Timeout"));
		}
	}
	
	public static void get(String url, AsyncHttpResponseHandler responseHandler) {
		String requestUrl = setUrlRandomParams(url);
		if (workListener != null) {
			workListener.onBaseHttpClientWork("get", requestUrl, "");
		}
		if (BaseApplication.getApplication().isNetworkAvailable()) {
			client.get(requestUrl, responseHandler);
		} else {
			responseHandler.onFailure(504, null, null, new Throwable("504 Gateway Timeout"));
		}
	}

	public static void get(String url, AsyncHttpResponseHandler responseHandler, Context context) {
		String requestUrl = setUrlRandomParams(url);
		if (workListener != null) {
			workListener.onBaseHttpClientWork("get", requestUrl, "");
		}	
		if (BaseApplication.getApplication().isNetworkAvailable()) {
			client.get(context, requestUrl, responseHandler);
		} else {
			responseHandler.onFailure(504, null, null, new Throwable("504 Gateway Timeout"));
		}
	}

	public static void get(String url, boolean force, CacheHttpResponseHandler responseHandler) {
		get(url, force, responseHandler, null);
	}
	
	public static void get(String url, boolean force, CacheHttpResponseHandler responseHandler, Context context) {
		String requestUrl = setUrlRandomParams(url);
		if (workListener != null) {
			workListener.onBaseHttpClientWork("get", requestUrl, "");
		}	
		// The key handed to the handler and used for the cache lookup is the URL after
		// setUrlRandomParams, so it includes _t while random params are on.
		responseHandler.setCacheUrl(requestUrl);
		boolean available = BaseApplication.getApplication().isNetworkAvailable();
		// cache or http protocol
		if ((force && available)) {
			Logger.i("Force get from web - " + requestUrl);
			client.get(context, requestUrl, null, responseHandler);
		} else {
			HttpCache cache = BaseApplication.getApplication().getHttpCache();
			String json = cache.get(requestUrl, available);
			if (json != null) {
				// A cache hit is delivered synchronously as status 304 with null headers; getBytes
				// uses the platform default charset.
				responseHandler.onSuccess(304, null, json.getBytes());
				Logger.i("Get data from cache - " + requestUrl);
			} else if (available) {
				Logger.i("Get data from web - " + requestUrl);
				client.get(context, requestUrl, null, responseHandler);
			} else {
				Logger.i("Get empty data - " + requestUrl);
				responseHandler.onFailure(504, null, null, new Throwable("504 Gateway Timeout"));
				Toast.makeText(BaseApplication.getApplication(), R.string.has_no_network, Toast.LENGTH_SHORT).show();				
			}
		}
	}
	
	public static <T> void get(String paramUrl, boolean force, final GsonHttpResponseHandler<T> responseHandler) {
		get(paramUrl, force, responseHandler, null);
	}

	public static <T> void get(String paramUrl, boolean force, final GsonHttpResponseHandler<T> responseHandler, Context context) {
		final String url = setUrlRandomParams(paramUrl);
		if (workListener != null) {
			workListener.onBaseHttpClientWork("get", url, "");
		}	
		// Installed before sending, so each successful Gson response body is stored under this
		// URL; an empty URL or a null body skips the write.
		responseHandler.setResponseInterceptor(new GsonHttpResponseHandler.ResponseInterceptor() {
			@Override
			public <E> void onSuccessResponse(int statusCode, Header[] headers,
					E typedClass, String body) {
				if (url == null || url.equals("") || body == null) {
					return;
				}
				HttpCache cache = BaseApplication.getApplication().getHttpCache();
				cache.set(url, body);
			}
		});

		// cache or http protocol
		boolean available = BaseApplication.getApplication()
				.isNetworkAvailable();
		// Same choice as the CacheHttpResponseHandler overload, but here the cache is refilled by
		// the interceptor above.
		if ((force && available)) {
			Logger.i("[GSON]Force get from web - " + url);
			client.get(context, url, null, responseHandler);
		} else {
			HttpCache cache = BaseApplication.getApplication().getHttpCache();
			String json = cache.get(url, available);
			if (json != null) {
				responseHandler.onSuccess(304, null, json.getBytes());
				Logger.i("[GSON]Get data from cache - " + url);
			} else if (available) {
				Logger.i("[GSON]Get data from web - " + url);
				client.get(context, url, null, responseHandler);
			} else {
				Logger.i("[GSON]Get empty data - " + url);
				responseHandler.onFailure(504, null, null, new Throwable("504 Gateway Timeout"));
				Toast.makeText(BaseApplication.getApplication(), R.string.has_no_network, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static void cancelRequest(Context cnt) {
		// Cancels requests tied to this context, and the true flag allows running ones to be
		// interrupted.
		client.cancelRequests(cnt, true);
	}

	public static void addHttpHeader(String name, String value) {
		client.addHeader(name, value);
	}
	
	public static void setOnBaseHttpClientWork(OnBaseHttpClientWork listener) {
		workListener = listener;
	}
	
	private static String setUrlRandomParams(String url) {
		// For example, "/list" becomes "/list?_t=<millis>" and "/list?page=2" becomes
		// "/list?page=2&_t=<millis>". An empty URL, or a call made while random params are
		// switched off, passes through unchanged.
		if (! TextUtils.isEmpty(url) && isAddUrlRandomParams) {
			if (!url.contains("?")) {
				url += "?";
			} else {
				url += "&";
			}
			url += "_t=" + System.currentTimeMillis();
		}
		// Every handled URL is logged at error level.
		Logger.e("handle rul:" + url);
		
		return url;
	}
	
	public static void setIsAddUriRequestRamdom(boolean isAddUriRequestRamdom) {
		isAddUrlRandomParams = isAddUriRequestRamdom;
	}
	
	private static String getPostRequestParamsValueSort(KYRequestParams params) {
		String result = null;
		if (params != null) {
			List<BasicNameValuePair> sortList = params.getSortParamsBasicNameValuePair();
			if (sortList != null) {
				StringBuilder value = new StringBuilder();
				
				// Only the values are used, in the sorted list's order. Each is URL-encoded as
				// UTF-8 and followed by a comma; a value that fails to encode is left out together
				// with its comma.
				for (BasicNameValuePair basicNameValuePair : sortList) {
					try {
						value.append(URLEncoder.encode(basicNameValuePair.getValue(), "UTF-8")).append(",");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				
				// Drops the trailing comma, so the values "a b" and "1" give "a+b,1".
				if (value.length() > 0) {
					value.deleteCharAt(value.length() - 1);
				}
				
				String uuid = GenerateUUID.getOpenUDID(BaseApplication.getApplication().getApplicationContext());
				String bodyMD5 = Helper.md5(value.toString());
				KybEncryptUtil kybEncryptUtil = new KybEncryptUtil();
				String key = kybEncryptUtil.getKybEncryptInfo();
				
				// The final value is the MD5 of "<uuid>,<md5 of joined values>,<native key>", so
				// any change to ordering or encoding changes the header.
				result = uuid + "," + bodyMD5 + "," + key;
				result = Helper.md5(result);
			}
		}
		
		// Null when params or its sorted list is null; the POST header is then built with a null
		// value.
		return result;
	}
	
}
