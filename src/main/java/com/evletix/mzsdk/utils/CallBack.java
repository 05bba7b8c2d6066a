/*
 * MZSDK.onLoginSuccess passes the login server's reply, or null on failure, on the main thread.
 */
package com.evletix.mzsdk.utils;

public interface CallBack {
	void onGotUserInfo(String userInfo);
}
