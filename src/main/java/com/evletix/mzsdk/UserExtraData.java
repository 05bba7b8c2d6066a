/*
 * Read-only view over the page's role JSON. Missing keys give defaults instead of exceptions.
 */
package com.evletix.mzsdk;

import org.json.JSONObject;

// 游戏页面传来的角色信息, 键名同getter
public class UserExtraData {
	private final JSONObject data;

	public UserExtraData(JSONObject data) {
		this.data = data;
	}

	public int getDataType() {
		return data.optInt("dataType");
	}

	public int getServerID() {
		return data.optInt("serverID");
	}

	public String getServerName() {
		return data.optString("serverName");
	}

	public String getRoleID() {
		return data.optString("roleID");
	}

	public String getRoleName() {
		return data.optString("roleName");
	}

	/**
	 * The level is returned as text; a numeric JSON value comes back in its string form.
	 */
	public String getRoleLevel() {
		return data.optString("roleLevel");
	}
}
