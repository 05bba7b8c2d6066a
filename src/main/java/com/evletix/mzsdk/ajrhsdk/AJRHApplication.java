/*
 * Application class that runs YYSDKApplication's own startup and then writes one log line.
 */
package com.evletix.mzsdk.ajrhsdk;

import android.util.Log;

import com.yaoyue.release.YYSDKApplication;

public class AJRHApplication extends YYSDKApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("AJRHApplication", "AJRHApplication onCreate");
	}
}
