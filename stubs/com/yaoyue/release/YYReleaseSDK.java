// Stand-in for the channel's sign-in and billing SDK, not the real SDK: init succeeds, login gives a
// guest, pay answers unpaid unless a test set paid; other calls answer or log what they got.
package com.yaoyue.release;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.yaoyue.release.model.GameInfo;
import com.yaoyue.release.model.GamePayInfo;
import com.yaoyue.release.model.UserInfoModel;

import java.util.UUID;

public class YYReleaseSDK {
	private static final String TAG = "YYReleaseSDK";
	private static YYReleaseSDK instance;
	private boolean paid;

	public static YYReleaseSDK getInstance() {
		if (instance == null) instance = new YYReleaseSDK();
		return instance;
	}

	// only a test calls this
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	private void log(String call) {
		Log.i(TAG, call);
	}

	public void onCreate(Activity context) { log("onCreate"); }

	public void sdkInit(Activity context, ICallback callback) {
		callback.initSuccess();
	}

	public void sdkLogin(Activity context, ICallback callback) {
		UserInfoModel user = new UserInfoModel();
		user.appId = context.getPackageName();
		user.pid = "0";
		user.userName = "guest";
		user.sessionId = UUID.randomUUID().toString();
		callback.loginSuccess(user);
	}

	public void createRole(Activity context, GameInfo gameInfo, ICallback callback) {
		log("createRole " + gameInfo);
		callback.createRoleSuccess();
	}

	public void setGameInfo(Activity context, GameInfo gameInfo, boolean isLogin, ICallback callback) {
		log("setGameInfo " + gameInfo);
		callback.setGameInfoSuccess(String.valueOf(System.currentTimeMillis()));
	}

	public void levelUpdate(Activity context, GameInfo gameInfo) { log("levelUpdate " + gameInfo); }

	public void doPay(Activity context, GameInfo gameInfo, GamePayInfo payInfo, ICallback callback) {
		if (paid) callback.paySuccess(payInfo.getCpOrderId());
		else callback.onError(3, "unpaid");
	}

	public void onSdkLogOut(Activity context, GameInfo gameInfo, ICallback callback) {
		callback.logoutSuccess();
	}

	public void onSdkExit(Activity context, GameInfo gameInfo, ICallback callback) {
		callback.exitSuccess();
	}

	public void hideWinFloat(Activity context) { log("hideWinFloat"); }
	public void onSdkStart(Activity context) { log("onSdkStart"); }
	public void onRestart(Activity context) { log("onRestart"); }
	public void onSdkResume(Activity context) { log("onSdkResume"); }
	public void onSdkPause(Activity context) { log("onSdkPause"); }
	public void onSdkStop(Activity context) { log("onSdkStop"); }
	public void onSdkDestory(Activity context) { log("onSdkDestory"); }
	public void onNewIntent(Intent intent, Activity context) { log("onNewIntent " + intent); }

	public void onActivityResult(int requestCode, int resultCode, Intent data, Activity context) {
		log("onActivityResult " + requestCode + "," + resultCode);
	}

	public void onBackPressed(Activity context) { log("onBackPressed"); }
}
