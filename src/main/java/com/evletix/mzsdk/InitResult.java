/*
 * Init outcome whose toString renders JSON, e.g. {"isSDKExit":false}, sent to the page as init
 * data.
 */
package com.evletix.mzsdk;

public class InitResult {
	private final boolean isSDKExit;

	public InitResult(boolean isSDKExit) {
		this.isSDKExit = isSDKExit;
	}

	@Override
	public String toString() {
		return "{\"isSDKExit\":" + isSDKExit + "}";
	}
}
