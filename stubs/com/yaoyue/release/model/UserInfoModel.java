// Stand-in for the channel SDK's user model (com.yaoyue.release), not the real SDK.
package com.yaoyue.release.model;

public class UserInfoModel {
	public String appId;
	public String pid;
	public String userName;
	public String sessionId;
}
