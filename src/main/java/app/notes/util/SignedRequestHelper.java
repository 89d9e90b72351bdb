/*
 * Sends HTTP requests through a shared HttpClient after adding device, user and build parameters
 * plus a signature. get appends the encoded parameters to the URL, while post and uploadFile send
 * them as the body. get and post return an empty string when the call throws; uploadFile lets
 * exceptions pass to its caller.
 */
package app.notes.util;

import android.text.TextUtils;

import app.config.AppSettings;
import app.core.AppPrefs;
import app.util.CommonUtils;

import cn.teldeza.water.MainApplication;

import net.jalvovia.HttpClient;
import net.jalvovia.QueryParams;

public class SignedRequestHelper {

	public static SignedRequestHelper instance = null;

	public HttpClient client = HttpClient.getInstance();

	// 获取单例实例
	public static SignedRequestHelper getInstance() {
		// The instance is created lazily with no locking; the first caller builds it.
		if (instance == null) {
			instance = new SignedRequestHelper();
		}
		return instance;
	}
	public String get(String urlString, QueryParams params) {
		StringBuffer response = new StringBuffer();
		try {
			if (params != null) {
				this.addCommonParams(params);
				String qs = params.encode();
				if (!TextUtils.isEmpty(qs)) {
					// Joins with & when the URL already carries a query string, otherwise starts
					// one with ?.
					if (urlString.contains("?")) {
						urlString += "&" + qs;
					} else {
						urlString += "?" + qs;
					}
				}
			}
			response.append(client.get(urlString));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Returning from finally means the caller always receives a string, and it is empty
			// after any exception.
			return response.toString();
		}
	}
	public String post(String urlString, QueryParams params) {
		return post(urlString, params, null);
	}
	public String post(String urlString, QueryParams params, String data) {
		StringBuffer response = new StringBuffer();
		try {
			// addCommonParams ignores null params, so a null params posts an empty body.
			this.addCommonParams(params);
			String postData = "";
			if (params != null) {
				postData = params.encode();
			}
			response.append(client.post(urlString, postData, data));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			return response.toString();
		}
	}
	public String uploadFile(String urlString, QueryParams params, String filepath) {
		this.addCommonParams(params);
		String postData = "";
		if (params != null) {
			postData = params.encode();
		}
		return client.uploadFile(urlString, postData, filepath);
	}
	// Util: sign methods
	public static String sign(QueryParams params) {
		// The signature is the MD5 hex of the encoded parameters with a fixed secret parameter
		// appended.
		String sign = params.encode() + "&secret=YOUR_SIGN_SECRET";
		return CommonUtils.md5Hex(sign);
	}

	// Util: add common params
	public final void addCommonParams(QueryParams params) {
		if (params == null) {
			return;
		}
		AppPrefs appPrefs = AppPrefs.getInstance(MainApplication.getAppContext());
		params.add("imei", appPrefs.getImei());
		params.add("appid", "YOUR_APP_ID");
		params.add("platform", "android");
		params.add("uid", appPrefs.getUserUid());
		params.add("channel", AppSettings.channel);
		params.add("vname", AppSettings.versionName);
		params.add("vcode", String.valueOf(AppSettings.versionCode));
		// sign must be the last call, because it encodes the params as they stand. Anything added
		// afterwards, including the sign entry itself, is not part of the hash.
		params.add("sign", sign(params));
	}

}
