/*
 * Channel user operations; isSupportMethod lets a caller skip an operation by its method name.
 */
package com.evletix.mzsdk;

public abstract class MZUserAdapter {
	public abstract boolean isSupportMethod(String methodName);

	public abstract void login();

	public abstract void submitExtraData(UserExtraData extraData);

	public abstract void logout();

	public abstract void exit();
}
