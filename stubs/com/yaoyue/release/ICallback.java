// Stand-in for the channel SDK's callback (com.yaoyue.release), not the real SDK.
package com.yaoyue.release;

import com.yaoyue.release.model.UserInfoModel;

public interface ICallback {
	void initSuccess();

	void loginSuccess(UserInfoModel userInfoModel);

	void logoutSuccess();

	void exitSuccess();

	void paySuccess(String orderId);

	void createRoleSuccess();

	void setGameInfoSuccess(String loginTime);

	void onError(int type, String message);
}
