/*
 * Offers the channel's login, submitExtraData, logout and exit to MZSDK by forwarding each one to
 * the AJRHSDK singleton. Constructing it starts the channel SDK init with MZSDK's parameters, so
 * login only works once that init has succeeded.
 */
package com.evletix.mzsdk.ajrhsdk;

import android.app.Activity;

import com.evletix.mzsdk.MZSDK;
import com.evletix.mzsdk.MZUserAdapter;
import com.evletix.mzsdk.UserExtraData;
import com.evletix.mzsdk.utils.Arrays;

public class AJRHUser extends MZUserAdapter {

	private Activity context;
	/**
	 * isSupportMethod answers from this list, so an operation added here also needs an override
	 * below.
	 */
	private String[] supportedMethods = new String[] {"login", "submitExtraData", "logout", "exit"};
	public AJRHUser(Activity context) {
		this.context = context;
		AJRHSDK.getInstance().initSDK(context, MZSDK.getInstance().getSDKParams());
	} 
	
	@Override
	public boolean isSupportMethod(String methodName) {
		return Arrays.contain(supportedMethods, methodName);
	}

	@Override
	public void login() {
		AJRHSDK.getInstance().login();
	}

	@Override
	public void submitExtraData(UserExtraData extraData) {
		AJRHSDK.getInstance().submitExtraData(extraData);
	}

	@Override
	public void logout() {
		AJRHSDK.getInstance().logout();

	}

	@Override
	public void exit() {
		AJRHSDK.getInstance().exit();

	}

}
