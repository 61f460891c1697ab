package com.welletec.fatappframework.billing;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The store as the engine sees it. Answers arrive through the IBillingCallback given to create.
 */
public interface IBilling {
	@Keep
	void bind(int options);

	@Keep
	void requestData(List<String> productIds, int consumableCount);

	@Keep
	boolean startPurchase(String productId);

	@Keep
	boolean restorePurchases();

	@Keep
	boolean cancelPurchases();

	/**
	 * The package's own store, on the Play Billing client.
	 */
	static IBilling create(IBillingCallback callback) {
		return new BillingManager(callback);
	}
}
