/*
 * Keeps a random UUID in the private "mzsdk" preferences file under "zmuid", so makeZmUid returns
 * the same id across calls and restarts.
 */
package com.evletix.mzsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PhoneUtils {
	private final SharedPreferences prefs;

	public PhoneUtils(Context context) {
		prefs = context.getSharedPreferences("mzsdk", Context.MODE_PRIVATE);
	}

	// 设备id只生成一次, 之后一直沿用
	public String makeZmUid() {
		String zmuid = prefs.getString("zmuid", null);
		if (zmuid == null) {
			zmuid = UUID.randomUUID().toString();
			// apply writes to disk asynchronously but updates the in-memory preferences at once,
			// so a later call in the same process already sees the id.
			prefs.edit().putString("zmuid", zmuid).apply();
		}
		return zmuid;
	}
}
