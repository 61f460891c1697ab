// Stand-in for Google Play Billing Library: BillingClient. Its store lives in this process and
// knows no products and no purchases, so every answer is unpaid; only test code (BillingStoreHooks,
// among the tests) fills it. Answers reach the listeners on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BillingClient {
	/**
	 * Only six of the library's response codes are defined here, so no answer can be
	 * BILLING_UNAVAILABLE, DEVELOPER_ERROR or ERROR as the library can give.
	 */
	public interface BillingResponseCode {
		int SERVICE_DISCONNECTED = -1;
		int OK = 0;
		int USER_CANCELED = 1;
		int ITEM_UNAVAILABLE = 4;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	/**
	 * Only INAPP is defined here, while the library also has SUBS for subscriptions.
	 */
	public interface ProductType {
		String INAPP = "inapp";
	}

	/**
	 * CONNECTING (1) is left out, because startConnection here goes straight to CONNECTED, where
	 * the library reports CONNECTING while setup runs.
	 */
	public interface ConnectionState {
		int DISCONNECTED = 0;
		int CONNECTED = 2;
		int CLOSED = 3;
	}

	// The store, shared by every client and guarded by gStore. Purchases are keyed by product id:
	// a one-time product is owned at most once.
	static final Object gStore = new Object();
	static final Map<String, ProductDetails> gCatalogue = new LinkedHashMap<String, ProductDetails>();
	static final Map<String, Purchase> gPurchases = new LinkedHashMap<String, Purchase>();
	static PrivateKey gSigningKey;
	static volatile int gResponseCode = BillingResponseCode.OK;

	private final PurchasesUpdatedListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile int mState = ConnectionState.DISCONNECTED;

	private BillingClient(PurchasesUpdatedListener listener) {
		mListener = listener;
	}

	/**
	 * The context is ignored here, while the library's client binds to the Play Store service
	 * through it.
	 */
	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static final class Builder {
		private PurchasesUpdatedListener mListener;

		/**
		 * The store never leaves a purchase pending, so the setting changes nothing.
		 */
		public Builder enablePendingPurchases(PendingPurchasesParams params) {
			return this;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			mListener = listener;
			return this;
		}

		/**
		 * Nothing is checked here, so a client without a listener is built, where the library's
		 * build throws.
		 */
		public BillingClient build() {
			return new BillingClient(mListener);
		}
	}

	/**
	 * Setup succeeds or fails only by gResponseCode here, and onBillingServiceDisconnected is
	 * never called, unlike the library, which calls it when the connection drops.
	 */
	public void startConnection(final BillingClientStateListener listener) {
		final int code = gResponseCode;
		if (code == BillingResponseCode.OK) {
			mState = ConnectionState.CONNECTED;
		}
		mHandler.post(() -> listener.onBillingSetupFinished(result(code)));
	}

	public void endConnection() {
		mState = ConnectionState.CLOSED;
	}

	public int getConnectionState() {
		return mState;
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
		final List<ProductDetails> details = new ArrayList<ProductDetails>();
		final BillingResult result = result(connectedCode());
		if (result.getResponseCode() == BillingResponseCode.OK) {
			synchronized (gStore) {
				for (QueryProductDetailsParams.Product product : params.mProducts) {
					ProductDetails d = gCatalogue.get(product.mProductId);
					if (d != null && ProductType.INAPP.equals(product.mProductType)) {
						details.add(d);
					}
				}
			}
		}
		mHandler.post(() -> listener.onProductDetailsResponse(result, details));
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, final QueryPurchasesResponseListener listener) {
		final List<Purchase> purchases = new ArrayList<Purchase>();
		final BillingResult result = result(connectedCode());
		if (result.getResponseCode() == BillingResponseCode.OK && ProductType.INAPP.equals(params.mProductType)) {
			synchronized (gStore) {
				purchases.addAll(gPurchases.values());
			}
		}
		mHandler.post(() -> listener.onQueryPurchasesResponse(result, purchases));
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
		int code = connectedCode();
		if (code == BillingResponseCode.OK) {
			synchronized (gStore) {
				Purchase purchase = findByToken(params.mPurchaseToken);
				if (purchase == null) {
					code = BillingResponseCode.ITEM_NOT_OWNED;
				} else if (!purchase.isAcknowledged()) {
					String productId = purchase.getProducts().get(0);
					gPurchases.put(productId, issue(productId, params.mPurchaseToken, true));
				}
			}
		}
		final BillingResult result = result(code);
		mHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
	}

	public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
		int code = connectedCode();
		if (code == BillingResponseCode.OK) {
			synchronized (gStore) {
				Purchase purchase = findByToken(params.mPurchaseToken);
				if (purchase == null) {
					code = BillingResponseCode.ITEM_NOT_OWNED;
				} else {
					gPurchases.remove(purchase.getProducts().get(0));
				}
			}
		}
		final BillingResult result = result(code);
		mHandler.post(() -> listener.onConsumeResponse(result, params.mPurchaseToken));
	}

	/**
	 * The flow completes at once: a product of the catalogue that is not owned is bought, and the
	 * purchase goes to the PurchasesUpdatedListener.
	 */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		int code = connectedCode();
		if (code != BillingResponseCode.OK) {
			return result(code);
		}
		String productId = params.mProductDetailsParams.get(0).mProductDetails.getProductId();
		final BillingResult outcome;
		final List<Purchase> purchases;
		synchronized (gStore) {
			if (!gCatalogue.containsKey(productId)) {
				return result(BillingResponseCode.ITEM_UNAVAILABLE);
			}
			if (gPurchases.containsKey(productId)) {
				outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED);
				purchases = null;
			} else {
				Purchase purchase = issue(productId, UUID.randomUUID().toString(), false);
				gPurchases.put(productId, purchase);
				outcome = result(BillingResponseCode.OK);
				purchases = Collections.singletonList(purchase);
			}
		}
		mHandler.post(() -> mListener.onPurchasesUpdated(outcome, purchases));
		return result(BillingResponseCode.OK);
	}

	private int connectedCode() {
		return mState == ConnectionState.CONNECTED ? gResponseCode : BillingResponseCode.SERVICE_DISCONNECTED;
	}

	private static BillingResult result(int code) {
		return new BillingResult(code, code == BillingResponseCode.OK ? "" : "Billing response code " + code);
	}

	private static Purchase findByToken(String token) {
		for (Purchase purchase : gPurchases.values()) {
			if (purchase.getPurchaseToken().equals(token)) {
				return purchase;
			}
		}
		return null;
	}

	/**
	 * A purchased one-time product, signed (SHA1withRSA, base64) with the store's key; unsigned
	 * (empty signature) while the store has no key.
	 */
	static Purchase issue(String productId, String token, boolean acknowledged) {
		try {
			JSONObject data = new JSONObject();
			data.put("productId", productId);
			data.put("purchaseToken", token);
			data.put("purchaseState", Purchase.PurchaseState.PURCHASED);
			data.put("acknowledged", acknowledged);
			String json = data.toString();
			String signature = "";
			if (gSigningKey != null) {
				Signature signer = Signature.getInstance("SHA1withRSA");
				signer.initSign(gSigningKey);
				signer.update(json.getBytes(StandardCharsets.UTF_8));
				signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
			}
			return new Purchase(json, signature);
		} catch (JSONException | GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
