package com.welletec.fatappframework.billing;

/**
 * Answers of an IBilling.
 */
public interface IBillingCallback {
	void onCanPurchaseChanged(boolean canPurchase);

	void onDataReceived(ProductData[] products);

	void onDataNotReceived(String message);

	void onAutoRestoreStarted();

	void onRestoreFinished();

	void onPurchaseInProgress(String productId);

	/**
	 * newlyGranted is false when the product was granted before (a restore or a repeated delivery).
	 */
	void onPurchaseSuccess(String productId, boolean newlyGranted);

	void onPurchaseFailed(String productId);

	void onPurchaseCanceled(String productId);
}
