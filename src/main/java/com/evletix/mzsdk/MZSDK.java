/*
 * Process-wide singleton that links the channel adapters to the game page. init stores the host
 * Activity and the IMZSDKListener, and each on* result method reports to that listener as a (type,
 * code, data) triple. Configuration comes from the application's manifest meta-data, re-read on
 * every call. onLoginSuccess checks the channel token with the login server on a worker thread and
 * answers on the main thread. init must run before any method that uses the context or listener.
 */
package com.evletix.mzsdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evletix.mzsdk.utils.CallBack;
import com.evletix.mzsdk.utils.PhoneUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class MZSDK {
	/**
	 * Created lazily on the first getInstance call and then reused for the life of the process.
	 */
	private static MZSDK instance;
	private Activity context;
	private IMZSDKListener listener;
	private ActivityCallbackAdapter activityCallback;
	/**
	 * Never replaced; getSdkOrderParam returns this same object, so callers fill it in place and
	 * later readers see their entries.
	 */
	private final JSONObject sdkOrderParam = new JSONObject();

	public static MZSDK getInstance() {
		if (instance == null) instance = new MZSDK();
		return instance;
	}

	public void init(Activity context, IMZSDKListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Queries PackageManager on each call. If the own package is not found, it returns an empty
	 * Bundle rather than throwing.
	 */
	public Bundle getMetaData() {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return new Bundle();
		}
	}

	public SDKParams getSDKParams() {
		return new SDKParams(getMetaData());
	}

	/**
	 * Bundle.getInt gives 0 when the key is missing or not an int, and getString below gives null.
	 */
	public int getSDKChannel() {
		return getMetaData().getInt("MZ_CHANNEL");
	}

	public int getAppID() {
		return getMetaData().getInt("MZ_APPID");
	}

	public String getAppKey() {
		return getMetaData().getString("MZ_APPKEY");
	}

	/**
	 * Each call builds a new PhoneUtils, but all of them read the same preferences file, so the
	 * device id stays the same.
	 */
	public PhoneUtils getPhoneUtils() {
		return new PhoneUtils(context);
	}

	public JSONObject getSdkOrderParam() {
		return sdkOrderParam;
	}

	public ActivityCallbackAdapter getActivityCallback() {
		return activityCallback;
	}

	public void setActivityCallback(ActivityCallbackAdapter activityCallback) {
		this.activityCallback = activityCallback;
	}

	// 登录token交给MZ登录服务器验证, 返回的用户信息交给渠道插件和游戏
	public void onLoginSuccess(final String token, final CallBack callBack) {
		// The URL is read on the calling thread, before the worker starts, so the worker never
		// touches context.
		final String loginUrl = getMetaData().getString("MZ_LOGIN_URL");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String userInfo = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(loginUrl).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					// The raw token is sent as the UTF-8 POST body.
					conn.getOutputStream().write(token.getBytes("UTF-8"));
					// The \A delimiter makes Scanner return the whole response as one token. An
					// empty body throws NoSuchElementException, which the catch turns into a null
					// result.
					userInfo = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
				} catch (Exception e) {
					// A bad URL, a network error, or an error status (getInputStream throws) all
					// leave userInfo null.
					Log.e("MZSDK", "login server error", e);
				}
				final String result = userInfo;
				// Posting to the main looper makes callBack and the listener run on the UI thread,
				// where GameRunnerActivity.onResult drives the WebView.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callBack.onGotUserInfo(result);
						// callBack always runs before the listener. A null reply is reported as
						// code -1 with null data, and any reply as code 0.
						listener.onResult("login", result == null ? -1 : 0, result);
					}
				});
			}
		}).start();
	}

	public void onInitSuccess(InitResult result) {
		listener.onResult("init", 0, result.toString());
	}

	public void onInitFail(int code, String msg) {
		listener.onResult("init", code, msg);
	}

	public void onLoginFail(int code, String msg) {
		listener.onResult("login", code, msg);
	}

	public void onPaySuccess(PayResult result) {
		listener.onResult("pay", 0, result.toString());
	}

	public void onPayFail(int code, String msg) {
		listener.onResult("pay", code, msg);
	}

	/**
	 * Logout carries an empty data string.
	 */
	public void onLogout() {
		listener.onResult("logout", 0, "");
	}

	public void onSwitchAccount(String msg) {
		listener.onResult("switchAccount", 0, msg);
	}
}
