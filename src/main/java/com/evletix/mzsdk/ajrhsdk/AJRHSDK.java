/*
 * Connects the MZSDK framework to YYReleaseSDK: initSDK builds one ICallback and starts
 * YYReleaseSDK, and that callback turns YYReleaseSDK results into MZSDK init, login, pay, logout
 * and exit events. Activity lifecycle events reach YYReleaseSDK through an adapter registered with
 * MZSDK. The singleton's fields carry state between calls: submitExtraData fills extraData and
 * gameInfo, the login result fills uid, and pay stores payParams for paySuccess. The expected
 * order is initSDK, login, submitExtraData, then pay, since login needs isInitSucc and pay needs
 * extraData and gameInfo.
 */
package com.evletix.mzsdk.ajrhsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.yaoyue.release.ICallback;
import com.yaoyue.release.YYReleaseSDK;
import com.yaoyue.release.model.GameInfo;
import com.yaoyue.release.model.GamePayInfo;
import com.yaoyue.release.model.UserInfoModel;
import com.evletix.mzsdk.ActivityCallbackAdapter;
import com.evletix.mzsdk.InitResult;
import com.evletix.mzsdk.MZSDK;
import com.evletix.mzsdk.PayParams;
import com.evletix.mzsdk.PayResult;
import com.evletix.mzsdk.SDKParams;
import com.evletix.mzsdk.UserExtraData;
import com.evletix.mzsdk.utils.Base64;
import com.evletix.mzsdk.utils.CallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class AJRHSDK{
	private static final String TAG = AJRHSDK.class.getSimpleName();

	/**
	 * One listener shared by every YYReleaseSDK call in this class; it stays null until
	 * initCallback runs inside initSDK.
	 */
	private ICallback callback;
	private UserExtraData extraData;
	/**
	 * Last order passed to pay; paySuccess reads it to fill the PayResult.
	 */
	private PayParams payParams;
	/**
	 * Activity used for YYReleaseSDK calls; initSDK sets it and each pay call replaces it.
	 */
	private Activity context;
	/**
	 * Set true by initSuccess and false by an init error; login checks it before starting the SDK
	 * login.
	 */
	protected boolean isInitSucc;
	/**
	 * Role and server details built by setGameInfo and sent with the create-role, game-info,
	 * level, pay, logout and exit calls.
	 */
	private GameInfo gameInfo;
	/**
	 * Channel user id from the login user info with its channel prefix removed; setPayInfo puts it
	 * into the order parameters.
	 */
	private String uid;
	
	private static AJRHSDK instance;
	/**
	 * Creates the instance on the first call; every caller after that shares the fields above.
	 */
	public static AJRHSDK getInstance() {
		if(instance == null) instance = new AJRHSDK();
		return instance;
	}
	
	public void initSDK(final Activity context, SDKParams sdkParams) {
		this.context = context;
		Log.i(TAG, "INITSDK");
		// Must run before sdkInit, which receives the callback field; if it ran later, sdkInit
		// would get null.
		initCallback();
		YYReleaseSDK.getInstance().onCreate(context);
		YYReleaseSDK.getInstance().sdkInit(context, callback);
		// Forwarded lifecycle events use the Activity passed to initSDK, not the context field, so
		// later pay calls do not change which Activity they use.
		MZSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {

			@Override
			public void onDestroy() {
				super.onDestroy();
				YYReleaseSDK.getInstance().onSdkDestory(context);
			}
			
			@Override
			public void onStop() {
				super.onStop();
				YYReleaseSDK.getInstance().onSdkStop(context);
			}
			
			@Override
			public void onPause() {
				super.onPause();
				YYReleaseSDK.getInstance().onSdkPause(context);
			}

			@Override
			public void onResume() {
				super.onResume();
				YYReleaseSDK.getInstance().onSdkResume(context);
			}
			
			@Override
			public void onStart() {
				super.onStart();
				YYReleaseSDK.getInstance().onSdkStart(context);
			}
			
			@Override
			public void onRestart() {
				super.onRestart();
				YYReleaseSDK.getInstance().onRestart(context);
				
			}
			
			@Override
			public void onNewIntent(Intent intent) {
				super.onNewIntent(intent);

				YYReleaseSDK.getInstance().onNewIntent(intent, context);
			}
			
			@Override
			public void onActivityResult(int requestCode, int resultCode,
					Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
				YYReleaseSDK.getInstance().onActivityResult(
						requestCode, resultCode, data, context);
			}
			
			@Override
			public void onBackPressed() {
				super.onBackPressed();
				YYReleaseSDK.getInstance().onBackPressed(context);
			}
			
		});

		Log.i(TAG, "init end");
	}

	/**
	 * Builds the listener that turns every YYReleaseSDK result into MZSDK events; its cases read
	 * fields set by initSDK, pay and submitExtraData.
	 */
	private void initCallback() {
		callback = new ICallback() {

			@Override
			public void setGameInfoSuccess(String loginTime) {
				Log.i(TAG, "setGameInfoSuccess loginTime : " + loginTime);
			}

			@Override
			public void onError(int type, String message) {
				Log.i(TAG, "onError >>>>>>>  " + type + "   " + message);
				// The error type picks the handling: 1 reports init failure and clears isInitSucc;
				// 2 retries login when MZSDK meta data has the ZMSCREORIEN key and otherwise
				// reports login failure with code 5; 3 reports pay failure; 4 and any other type
				// are only logged.
				switch (type) {
				case 1:
					Log.i(TAG, "init failed:" + message);
					MZSDK.getInstance().onInitFail(-1, "init failed");
					isInitSucc = false;
					break;
				case 2:
					Log.i(TAG, "登录失败:" + message);
					if(MZSDK.getInstance().getMetaData().containsKey("ZMSCREORIEN")) {
						login();
					}else {
						MZSDK.getInstance().onLoginFail(5, message);
					}
					break;
				case 3:
					Log.i(TAG, "支付失败  message=" + message);
					MZSDK.getInstance().onPayFail(-1, "支付失败  message=" + message);
					break;
				case 4:
					Log.i(TAG, "CREATE_ROLE fail :" + message);
					break;
				default:
					break;
				}
			}

			@Override
			public void initSuccess() {
				Log.i(TAG, "initSuccessed");
				MZSDK.getInstance().onInitSuccess(new InitResult(false));
				
				// From here on login starts the SDK login instead of reporting failure.
				isInitSucc = true;
			}

			@Override
			public void loginSuccess(UserInfoModel userInfoModel) {
				Log.e(TAG, userInfoModel.appId);
				Log.e(TAG, userInfoModel.pid);
				Log.e(TAG, userInfoModel.userName);

				// The Base64 login token goes to MZSDK, whose CallBack then returns the user info
				// JSON that supplies uid.
				MZSDK.getInstance().onLoginSuccess(
						encodeLoginResult(userInfoModel.sessionId,
								userInfoModel.appId, userInfoModel.pid),
						new CallBack() {
							@Override
							public void onGotUserInfo(String userInfo) {
								if (!TextUtils.isEmpty(userInfo)) {
									Log.i(TAG, "loginSucc:userInfo = "
											+ userInfo);
									try {
										JSONObject uobj = new JSONObject(userInfo);
										if(uobj.has("userdata")) {
											JSONObject udObj = uobj.optJSONObject("userdata");
											// A missing uid key gives an empty uid.
											uid = udObj.optString("uid", "");

											// strip the "<channel>_" prefix from the uid
											String prefix = String.valueOf(MZSDK
													.getInstance()
													.getSDKChannel())
													+ "_";
											// With channel 12 the prefix is "12_", so uid
											// "12_3456" becomes "3456".
											if (uid.startsWith(prefix))
												uid = uid.replace(prefix, "");
											Log.i(TAG, "prefix =" + prefix + "uid="
													+ uid);
										}
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}else {
									Log.e(TAG, "userInfo为空");
								}
							}
								});
			}

			@Override
			public void logoutSuccess() {
				Log.i(TAG, "+++++++++++ logoutSuccess +++++++++++");
				// Hides the floating window before the meta data key decides whether MZSDK hears
				// of an account switch or a plain logout.
				YYReleaseSDK.getInstance().hideWinFloat(context);
				if(MZSDK.getInstance().getMetaData().containsKey("ZMSCREORIEN")) {
					MZSDK.getInstance().onSwitchAccount("succ");
				}else {
					MZSDK.getInstance().onLogout();					
				}
			}

			@Override
			public void exitSuccess() {
				Log.i(TAG, "+++++++++++ exitSuccess +++++++++++");

				context.finish();
				// Finishes the Activity and then ends the whole process with status 0.
				System.exit(0);
			}

			@Override
			public void paySuccess(String orderId) {
				Log.i(TAG, "支付成功 cporderid =" + orderId);
				PayResult pr = new PayResult();
				// If pay was never called, the result is still reported, only without order or
				// product fields.
				if (payParams != null) {
					pr.setExtension(payParams.getOrderID());
					pr.setProductID(payParams.getProductId());
					pr.setProductName(payParams.getProductName());
				}
				MZSDK.getInstance().onPaySuccess(pr);
			}

			@Override
			public void createRoleSuccess() {
				Log.i(TAG, "创建角色成功");
			}
		};
	}

	public void pay(Activity context, PayParams data) 
	{
		this.context = context;
		Log.i(TAG,"pay...start");
		payParams = data;
		// Role data from submitExtraData is required; without it the pay fails at once through
		// MZSDK.
		if (extraData == null) {
			Toast.makeText(context, "支付失败[缺少角色信息]", Toast.LENGTH_LONG).show();
			MZSDK.getInstance().onPayFail(-1,
					"缺少角色信息,支付失败！");
		} else {
			String anjiuSign = null;
			// The sign is read from the "sign" key of the extension JSON; bad JSON is logged and
			// leaves the sign null.
			if(!TextUtils.isEmpty(data.getExtension())) {
				try {
					JSONObject reserved = new JSONObject(data.getExtension());
					if(reserved.has("sign"))
						anjiuSign = reserved.getString("sign");
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG, "signerr=" + e.getMessage());
				}							
			}
			
			// A missing sign ends the pay after a toast; no MZSDK pay callback is made on this
			// path.
			if(TextUtils.isEmpty(anjiuSign)) {
				Log.i(TAG, "订单信息签名有误...");
				Toast.makeText(context, "支付失败[signErr]", Toast.LENGTH_SHORT).show();
				return ;
			}
			GamePayInfo payInfo = new GamePayInfo();
			// The order id is sent both as extra info and as the game's order id, and the price
			// goes in as its decimal string, e.g. 6 becomes "6", for a count of one product.
			payInfo.setExtInfo(data.getOrderID());
			payInfo.setMoney(String.valueOf(data.getPrice()));
			payInfo.setNotifyUrl(data.getPayNotifyUrl());
			payInfo.setCpOrderId(data.getOrderID());
			payInfo.setProductCount(1);
			payInfo.setProductId(data.getProductId());
			payInfo.setProductName(data.getProductName());
			payInfo.setSign(anjiuSign);
			// Uses the gameInfo from the last submitExtraData; the outcome comes back through
			// paySuccess or onError type 3.
			YYReleaseSDK.getInstance().doPay(context, gameInfo, payInfo, callback);
			Log.i(TAG,"pay...end");
		}
	}
	
	public void login() {
		Log.i(TAG, "start login...");
		// isInitSucc is set only by initSuccess, so a login before init finishes reports failure
		// -1 instead of waiting.
		if (isInitSucc) {
			YYReleaseSDK.getInstance().sdkLogin(context, callback);
			Log.i(TAG, "login end...");
		} else {
			Log.i(TAG, "初始化失败 请重试...");
			MZSDK.getInstance().onLoginFail(-1, "初始化失败 请重试...");
		}
	}

	// 渠道账号id 等登陆相关信息， 还需要SDKID、appid等信息
	private String encodeLoginResult(String sessionid, String appId,
			String pid) {
		// Builds {"app":{appid,appkey,sdkid,zmuid},"sdk":{sessionId,appId,platformId}} from MZSDK
		// settings and the login result.
		int sdkid = MZSDK.getInstance().getSDKChannel();
		int gameid = MZSDK.getInstance().getAppID();
		String appkey = MZSDK.getInstance().getAppKey();
		String zmuid = MZSDK.getInstance().getPhoneUtils().makeZmUid();
		String result = "";
		try {
			JSONObject params = new JSONObject();
			JSONObject app_param = new JSONObject();
			app_param.put("appid", gameid);
			app_param.put("appkey", appkey);
			app_param.put("sdkid", sdkid);
			app_param.put("zmuid", zmuid);
			params.put("app", app_param);
			JSONObject sdk_param = new JSONObject();
			sdk_param.put("sessionId", sessionid);
			sdk_param.put("appId", appId);
			sdk_param.put("platformId", pid);
			params.put("sdk", sdk_param);
			result = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If building the JSON failed, result is still the empty string and that is what gets
		// encoded; getBytes uses the platform default charset.
		return Base64.encode(result.getBytes());

	}

	private void setPayInfo() {

	    try {
	        // Each line fetches MZSDK's order parameter map and adds fixed signing settings plus
	        // the role id and the uid found at login; any exception is only printed.
	        MZSDK.getInstance().getSdkOrderParam().put("arrayType", "&");
	        MZSDK.getInstance().getSdkOrderParam().put("signType", "md5L");
	        MZSDK.getInstance().getSdkOrderParam().put("roleId", extraData.getRoleID());
	        MZSDK.getInstance().getSdkOrderParam().put("uid", uid);
	        // Zone id "1" matches the zone id that setGameInfo always puts in gameInfo.
	        MZSDK.getInstance().getSdkOrderParam().put("zoneId", "1");
	        Log.d(TAG, MZSDK.getInstance().getSdkOrderParam().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	public void submitExtraData(UserExtraData extraData) {
		Log.i(TAG, "submitExtraData, data="+extraData);
		// Stored first because pay and setPayInfo read it; gameInfo is then refreshed for every
		// data type.
		this.extraData = extraData;
		setGameInfo(extraData);
		// Data type 2 reports role creation, 3 also writes the order parameters before calling
		// setGameInfo with true, and 4 reports a level change; any other type only updates the
		// stored data.
		if (extraData.getDataType() == 2)
			YYReleaseSDK.getInstance().createRole(context, gameInfo, callback);
		if (extraData.getDataType() == 3) {
			setPayInfo();
			YYReleaseSDK.getInstance().setGameInfo(context, gameInfo, true, callback);
		}
		if (extraData.getDataType() == 4)
			YYReleaseSDK.getInstance().levelUpdate(context, gameInfo);
	}

	private void setGameInfo(UserExtraData extraData) {
		// The server id becomes text by string concatenation; below, an empty role id is sent as
		// "0".
		String serverId = extraData.getServerID() + "";
		String server = extraData.getServerName();
		String role = extraData.getRoleName();
		String level = extraData.getRoleLevel();
		String role_id = extraData.getRoleID();
		// One GameInfo is reused, so each call overwrites its role and server fields in place.
		if (gameInfo == null)
			gameInfo = new GameInfo();
		// 所有字段信息 不能为空
		gameInfo.setRoleId(TextUtils.isEmpty(role_id) ? "0" : role_id);
		gameInfo.setRoleLevel(level);
		gameInfo.setRoleName(role);
		gameInfo.setZoneId("1");
		gameInfo.setZoneName(server);
		gameInfo.setServerId(serverId);
	}

	public void logout() {
		// The result arrives in logoutSuccess, which hides the float window and tells MZSDK.
		YYReleaseSDK.getInstance().onSdkLogOut(context, gameInfo, callback);
	}

	public void exit() {
		Log.i(TAG, "exit");
		// On success, exitSuccess finishes the Activity and exits the process.
		YYReleaseSDK.getInstance().onSdkExit(context, gameInfo, callback);
	}

}
