package com.android.billingclient.api;

import java.security.PrivateKey;
import java.util.UUID;

/**
 * Test code's way into the billing stand-in's store: the app itself can't fill it.
 */
public class BillingStoreHooks {

	/**
	 * Puts a one-time product in the store's catalogue.
	 */
	public static void addProduct(String productId, String title, String description, String formattedPrice) {
		synchronized (BillingClient.gStore) {
			BillingClient.gCatalogue.put(productId, new ProductDetails(productId, title, description, formattedPrice));
		}
	}

	/**
	 * The key the store signs purchases with from now on (the app checks them against
	 * its public key).
	 */
	public static void setSigningKey(PrivateKey key) {
		synchronized (BillingClient.gStore) {
			BillingClient.gSigningKey = key;
		}
	}

	/**
	 * Makes the product owned, as if bought earlier, and returns the purchase.
	 */
	public static Purchase addPurchase(String productId, boolean acknowledged) {
		synchronized (BillingClient.gStore) {
			Purchase purchase = BillingClient.issue(productId, UUID.randomUUID().toString(), acknowledged);
			BillingClient.gPurchases.put(productId, purchase);
			return purchase;
		}
	}

	/**
	 * The owned purchase of the product, or null once consumed or never bought.
	 */
	public static Purchase getPurchase(String productId) {
		synchronized (BillingClient.gStore) {
			return BillingClient.gPurchases.get(productId);
		}
	}

	/**
	 * The store answers every request made from now on (connections included) with this
	 * code instead of serving it; OK serves them again.
	 */
	public static void setResponseCode(int code) {
		BillingClient.gResponseCode = code;
	}

	/**
	 * Empties the catalogue and the purchases, forgets the signing key and serves
	 * requests again.
	 */
	public static void reset() {
		synchronized (BillingClient.gStore) {
			BillingClient.gCatalogue.clear();
			BillingClient.gPurchases.clear();
			BillingClient.gSigningKey = null;
			BillingClient.gResponseCode = BillingClient.BillingResponseCode.OK;
		}
	}
}
