// Stand-in for the channel SDK's role model (com.yaoyue.release), not the real SDK.
package com.yaoyue.release.model;

public class GameInfo {
	private String roleId, roleLevel, roleName, zoneId, zoneName, serverId;

	public void setRoleId(String roleId) { this.roleId = roleId; }

	public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }

	public void setRoleName(String roleName) { this.roleName = roleName; }

	public void setZoneId(String zoneId) { this.zoneId = zoneId; }

	public void setZoneName(String zoneName) { this.zoneName = zoneName; }

	public void setServerId(String serverId) { this.serverId = serverId; }

	@Override
	public String toString() {
		return roleId + "/" + roleName + "/" + roleLevel + "@" + serverId + "/" + zoneId + "/" + zoneName;
	}
}
