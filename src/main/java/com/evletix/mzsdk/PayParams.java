/*
 * Read-only view over the page's order JSON. A missing key gives a default value rather than an
 * exception.
 */
package com.evletix.mzsdk;

import org.json.JSONObject;

// 游戏页面传来的订单信息, 键名同getter
public class PayParams {
	private final JSONObject params;

	public PayParams(JSONObject params) {
		this.params = params;
	}

	public String getOrderID() {
		return params.optString("orderID");
	}

	/**
	 * A numeric string such as "6" is converted to 6; any other non-number gives 0.
	 */
	public int getPrice() {
		return params.optInt("price");
	}

	public String getProductId() {
		return params.optString("productId");
	}

	public String getProductName() {
		return params.optString("productName");
	}

	public String getPayNotifyUrl() {
		return params.optString("payNotifyUrl");
	}

	public String getExtension() {
		return params.optString("extension");
	}
}
