// Stand-in for Google Play Billing Library: Purchase (a purchase read from its JSON, with the store's
// signature of that JSON).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public final class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final JSONObject mData;

	public Purchase(String originalJson, String signature) throws JSONException {
		mOriginalJson = originalJson;
		mSignature = signature;
		mData = new JSONObject(originalJson);
	}

	public List<String> getProducts() {
		return Collections.singletonList(mData.optString("productId"));
	}

	public int getPurchaseState() {
		return mData.optInt("purchaseState");
	}

	public boolean isAcknowledged() {
		return mData.optBoolean("acknowledged");
	}

	public String getPurchaseToken() {
		return mData.optString("purchaseToken");
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	/**
	 * Only PURCHASED is defined here, while the library also has PENDING (2) and UNSPECIFIED_STATE
	 * (0).
	 */
	public static final class PurchaseState {
		public static final int PURCHASED = 1;
	}
}
