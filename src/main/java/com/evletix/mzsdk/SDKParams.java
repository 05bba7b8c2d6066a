/*
 * Wraps the manifest meta-data Bundle that MZSDK.getSDKParams passes in.
 */
package com.evletix.mzsdk;

import android.os.Bundle;

public class SDKParams {
	private final Bundle params;

	public SDKParams(Bundle params) {
		this.params = params;
	}
}
