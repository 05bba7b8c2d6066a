package com.evletix.mzsdk;

public interface IMZSDKListener {
	// type: init, login, pay, logout, switchAccount; code 0 为成功
	void onResult(String type, int code, String data);
}
