// Stand-in for the channel SDK's order model (com.yaoyue.release), not the real SDK; it keeps the order id only.
package com.yaoyue.release.model;

public class GamePayInfo {
	private String cpOrderId;

	public void setExtInfo(String extInfo) {}

	public void setMoney(String money) {}

	public void setNotifyUrl(String notifyUrl) {}

	public void setCpOrderId(String cpOrderId) { this.cpOrderId = cpOrderId; }

	public String getCpOrderId() { return cpOrderId; }

	public void setProductCount(int productCount) {}

	public void setProductId(String productId) {}

	public void setProductName(String productName) {}

	public void setSign(String sign) {}
}
