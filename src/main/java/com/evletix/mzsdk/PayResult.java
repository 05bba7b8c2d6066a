/*
 * Payment outcome sent to the page as pay data. toString builds the JSON by hand, and
 * JSONObject.quote escapes each field so that quotes or backslashes in values keep the result
 * valid.
 */
package com.evletix.mzsdk;

import org.json.JSONObject;

public class PayResult {
	private String extension, productID, productName;

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	@Override
	public String toString() {
		return "{\"extension\":" + JSONObject.quote(extension) + ",\"productID\":" + JSONObject.quote(productID)
				+ ",\"productName\":" + JSONObject.quote(productName) + "}";
	}
}
