/*
 * Connects an IBillingCallback to a BillingClient for one-time in-app products. The Actor reacts
 * to activity lifecycle events to connect, resume and tear down, and the inner Listener owns the
 * client and receives its asynchronous responses. Product-detail lookups and purchase queries each
 * keep one pending slot and one active slot. New requests merge into the pending slot as bit flags
 * and are promoted to active only when the client is connected and the activity is started or
 * resumed. Starting a purchase first fetches product details, then queries existing purchases, and
 * only then launches the billing flow. Fulfilled purchase tokens are persisted in shared
 * preferences until the store confirms acknowledgement or consumption, so a recorded token is not
 * reported as a new reward again.
 */
package com.welletec.fatappframework.billing;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.QueryPurchasesResponseListener;
import com.welletec.fatappframework.FatAppBilling;
import com.welletec.fatappframework.FatAppProcess;
import com.welletec.fatappframework.billing.util.Security;
import com.welletec.fatapptrunk.Lifecycle;
import com.welletec.fatapptrunk.lifecycle.DefaultLifecycleActor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class BillingManager implements IBilling {

	/**
	 * Receives every outcome: availability changes, product data, purchase success, failure or
	 * cancel, and restore start and finish.
	 */
	private final IBillingCallback mCallback;
	private Listener mListener;
	/**
	 * Set to true only from onBillingSetupFinished while mListener is live, and set to false at
	 * the start of Listener.destroy before mListener is nulled, so code that checks this flag can
	 * call mListener safely.
	 */
	private boolean mCanPurchase;
	/**
	 * Purchases that startPurchase accepted but has not launched yet. Each entry gets its
	 * productDetails once a before-purchase lookup returns, and only entries with details can be
	 * launched from onQueryPurchasesResponse.
	 */
	List<StartPurchaseInfo> mQueuedStarts = new ArrayList<StartPurchaseInfo>(4);
	/**
	 * Product id of the billing flow that was last launched. It is reported as canceled or failed
	 * when onPurchasesUpdated cannot map a purchase list, and it is reset to the empty string
	 * after every update.
	 */
	private String mPurchaseRequiresResponse = "";

	private static final String kTag = "IABGoogle5";

	private SharedPreferences mPreferences;
	private static final String kFulfilledTokensKey = "fulfilledTokens";
	/**
	 * Tokens already rewarded or canceled. The set is loaded in bind and written back with commit
	 * on every change, so it survives process restarts until forgetPurchaseToken removes a token
	 * after the store confirms it.
	 */
	private Set<String> mFulfilledTokens;
	/**
	 * Tokens with an acknowledge or consume call in flight or waiting for a connection. Set.add
	 * rejects duplicates, so each token has at most one outstanding call, and
	 * onBillingSetupFinished replays whatever is left after a reconnect.
	 */
	private Set<String> mAcknowledgeTokens = new HashSet<String>(8);
	private Set<String> mConsumeTokens = new HashSet<String>(8);

	private boolean mStarted;
	private boolean mResumed;
	/**
	 * Becomes true after the first successful specified-data response, and from then on each
	 * onResume refreshes owned purchases.
	 */
	private boolean mReadyForRequestsFromOnResume;

	/**
	 * Bit flags that all share bit 0x0001. SPECIFIED adds 0x0002 and BEFORE_PURCHASE adds 0x0004.
	 * Tests use (x & flag) == flag, so a merged value of 0x0007 satisfies both, while ANY alone
	 * satisfies neither.
	 */
	private final int PRODUCT_DATA_REQUEST_NONE = 0x0000;
	private final int PRODUCT_DATA_REQUEST_ANY = 0x0001;
	private final int PRODUCT_DATA_REQUEST_SPECIFIED = 0x0003;
	private final int PRODUCT_DATA_REQUEST_BEFORE_PURCHASE = 0x0005;

	/**
	 * The pending slot collects merged reasons and SKUs while the active slot has a lookup in
	 * flight. updateProductDataRequest moves pending to active, and the response handler clears
	 * active.
	 */
	private int mPendingProductDataRequest;
	private List<String> mPendingProductDataSkus;

	private int mActiveProductDataRequest;
	private List<String> mActiveProductDataSkus;
	/**
	 * The SKU list from requestData, kept apart from the active or pending lists because those may
	 * also carry SKUs merged in from purchase starts.
	 */
	private List<String> mSpecifiedProductDataSkus;

	/**
	 * Same flag scheme as the product-data reasons: FOR_RESTORE is 0x0003 and FOR_CANCEL is
	 * 0x0005, and both include ANY.
	 */
	private final int QUERY_PURCHASES_REQUEST_NONE = 0x0000;
	private final int QUERY_PURCHASES_REQUEST_ANY = 0x0001;
	private final int QUERY_PURCHASES_REQUEST_FOR_RESTORE = 0x0003;
	private final int QUERY_PURCHASES_REQUEST_FOR_CANCEL = 0x0005;

	private int mPendingQueryPurchasesRequest;
	private int mActiveQueryPurchasesRequest;

	/**
	 * Key passed to Security.verifyPurchase for every purchase in mapPurchases. It is read from
	 * native config when the first client is created in onStart.
	 */
	private String mSignatureBase64;

	/**
	 * Filled by requestData and consulted to decide whether a purchase is acknowledged (kept) or
	 * consumed.
	 */
	private Set<String> mConsumableProductIds = new HashSet<String>(16);
	private Set<String> mNonConsumableProductIds = new HashSet<String>(16);

	private class Actor extends DefaultLifecycleActor {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			debugLog("onCreate");
		}

		@Override
		public void onStart() {
			debugLog("onStart");

			mStarted = true;

			if (mListener == null) {
				mSignatureBase64 = FatAppProcess.getInstance().getNativeConfigString(45654);
				startClient();
			} else {
				if (mCanPurchase) {
					mListener.updateProductDataRequest();
				}
			}
		}

		@Override
		public void onStop() {
			debugLog("onStop");

			mStarted = false;
		}

		@Override
		public void onResume() {
			debugLog("onResume");

			mResumed = true;

			if (mCanPurchase) {
				mListener.resume();
			}
		}

		@Override
		public void onPause() {
			debugLog("onPause");

			mResumed = false;
		}

		@Override
		public void onDestroy() {
			debugLog("onDestroy");

			if (mCanPurchase) {
				mListener.destroy(true);
			}

			mPendingProductDataRequest = PRODUCT_DATA_REQUEST_NONE;
			mPendingProductDataSkus = null;
			mSpecifiedProductDataSkus = null;

			mReadyForRequestsFromOnResume = false;

			mPendingQueryPurchasesRequest = QUERY_PURCHASES_REQUEST_NONE;

			mConsumableProductIds.clear();
			mNonConsumableProductIds.clear();
			mQueuedStarts.clear();
			mAcknowledgeTokens.clear();
			mConsumeTokens.clear();
		}
	};
	private Actor mActor;

	/**
	 * Owns one BillingClient connection. After destroy nulls mClient, late callbacks from that
	 * connection see null and are ignored, while a reconnect creates a fresh Listener with its own
	 * client.
	 */
	private class Listener implements PurchasesUpdatedListener, ProductDetailsResponseListener, QueryPurchasesResponseListener, BillingClientStateListener {

		private BillingClient mClient;

		public void start(BillingClient client) {
			debugLog("client.startConnection");

			mClient = client;
			mClient.startConnection(this);
		}

		public void resume() {
			if (mReadyForRequestsFromOnResume) {
				initiateQueryPurchasesRequest(QUERY_PURCHASES_REQUEST_ANY);
			}
		}

		/**
		 * Drops purchase availability first so nothing calls this listener again, then optionally
		 * ends the connection. An interrupted request is put back into the pending slot so it runs
		 * again after reconnecting.
		 */
		public void destroy(boolean close) {
			setCanPurchase(false);

			BillingClient client = mClient;
			mClient = null;
			mListener = null;
			if (close) {
				client.endConnection();
			}

			if (mActiveProductDataRequest != PRODUCT_DATA_REQUEST_NONE) {
				int activeRequest = mActiveProductDataRequest;
				List<String> activeSkus = mActiveProductDataSkus;
				mActiveProductDataRequest = PRODUCT_DATA_REQUEST_NONE;
				mActiveProductDataSkus = null;

				// Combines the two SKU lists when the pending one lacks an active SKU, for example
				// active [a] and pending [b] give [a, b]. The reason flags are merged with OR
				// below.
				if (mPendingProductDataRequest != PRODUCT_DATA_REQUEST_NONE) {
					if (!(new HashSet<String>(mPendingProductDataSkus).containsAll(activeSkus))) {
						activeSkus = new ArrayList<String>(activeSkus);
						for (String s : mPendingProductDataSkus) {
							if (!activeSkus.contains(s)) {
								activeSkus.add(s);
							}
						}
					}
				}
				mPendingProductDataRequest |= activeRequest;
				mPendingProductDataSkus = activeSkus;
			}

			// An interrupted purchase query is re-queued by ORing its reasons into the pending
			// slot.
			mPendingQueryPurchasesRequest |= mActiveQueryPurchasesRequest;
			mActiveQueryPurchasesRequest = QUERY_PURCHASES_REQUEST_NONE;
		}

		public void acknowledge(final String token) {
			debugLog("PurchasingService.acknowledgePurchase");

			final AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
					.setPurchaseToken(token)
					.build();

			mClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
				@Override
				public void onAcknowledgePurchaseResponse(BillingResult result) {
					if (mClient == null) {
						debugLog("Unexpected onAcknowledgePurchaseResponse");
						return;
					}

					if (result.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
						debugLog("Disconnected onAcknowledgePurchaseResponse");
						onDisconnected();
					}

					debugLog("onAcknowledgePurchaseResponse: response code " + result.getResponseCode());

					if (result.getResponseCode() == BillingClient.BillingResponseCode.OK || result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
						forgetPurchaseToken(token);
					}

					mAcknowledgeTokens.remove(token);
				}
			});

		}

		public void consume(final String token) {
			debugLog("PurchasingService.consumeAsync");

			final ConsumeParams params = ConsumeParams.newBuilder()
					.setPurchaseToken(token)
					.build();

			mClient.consumeAsync(params, new ConsumeResponseListener() {
				@Override
				public void onConsumeResponse(BillingResult result, String purchaseToken) {
					if (mClient == null) {
						debugLog("Unexpected onConsumeResponse");
						return;
					}

					if (result.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
						debugLog("Disconnected onConsumeResponse");
						onDisconnected();
					}

					debugLog("onConsumeResponse: response code " + result.getResponseCode());

					if (result.getResponseCode() == BillingClient.BillingResponseCode.OK || result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
						forgetPurchaseToken(token);
					}

					mConsumeTokens.remove(token);
				}
			});
		}

		/**
		 * Starts a lookup only when connected, idle, something is pending and the activity is
		 * started. The pending slot moves to active in one step so any request arriving meanwhile
		 * starts a new pending set.
		 */
		public void updateProductDataRequest() {
			if (mClient == null) {
				return;
			}
			if (mActiveProductDataRequest != PRODUCT_DATA_REQUEST_NONE) {
				return;
			}
			if (mPendingProductDataRequest == PRODUCT_DATA_REQUEST_NONE) {
				return;
			}
			if (mStarted == false) {
				return;
			}

			List<String> skus = mPendingProductDataSkus;

			mActiveProductDataRequest = mPendingProductDataRequest;
			mActiveProductDataSkus = mPendingProductDataSkus;
			mPendingProductDataRequest = PRODUCT_DATA_REQUEST_NONE;
			mPendingProductDataSkus = null;

			debugLogQueryProductDetails(skus);

			List<QueryProductDetailsParams.Product> products = new ArrayList<QueryProductDetailsParams.Product>(skus.size());
			for (String sku : skus) {
				products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(BillingClient.ProductType.INAPP).build());
			}

			QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder();
			builder.setProductList(products);
			mClient.queryProductDetailsAsync(builder.build(), this);

		}

		/**
		 * Same promotion as product data, but gated on mResumed, so a queued query waits for
		 * onResume.
		 */
		void updateQueryPurchasesRequest() {
			if (mClient == null) {
				return;
			}
			if (mActiveQueryPurchasesRequest != QUERY_PURCHASES_REQUEST_NONE) {
				return;
			}
			if (mPendingQueryPurchasesRequest == QUERY_PURCHASES_REQUEST_NONE) {
				return;
			}
			if (!mResumed) {
				return;
			}

			mActiveQueryPurchasesRequest = mPendingQueryPurchasesRequest;
			mPendingQueryPurchasesRequest = QUERY_PURCHASES_REQUEST_NONE;

			debugLog("PurchasingService.queryPurchasesAsync " + ((mActiveQueryPurchasesRequest & QUERY_PURCHASES_REQUEST_FOR_RESTORE) == QUERY_PURCHASES_REQUEST_FOR_RESTORE) + " " + ((mActiveQueryPurchasesRequest & QUERY_PURCHASES_REQUEST_FOR_CANCEL) == QUERY_PURCHASES_REQUEST_FOR_CANCEL));

			mClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), this);
		}

		@Override
		public void onBillingSetupFinished(BillingResult result) {
			if (mClient == null) {
				debugLog("Unexpected onBillingSetupFinished");
				return;
			}

			debugLog("onBillingSetupFinished: response code " + result.getResponseCode());

			// On success, queued lookups and queries run and tokens left over from a dropped
			// connection are acknowledged or consumed again. On failure the listener is torn down
			// and mListener is left null, so the next onStart builds a new client.
			if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				setCanPurchase(true);

				updateProductDataRequest();
				updateQueryPurchasesRequest();
				for (String token : mAcknowledgeTokens) {
					acknowledge(token);
				}
				for (String token : mConsumeTokens) {
					consume(token);
				}
			} else {
				destroy(mClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED);
			}
		}

		@Override
		public void onBillingServiceDisconnected() {
			if (mClient == null) {
				return;
			}

			debugLog("Billing service disconnected.");

			onDisconnected();
		}

		/**
		 * Tears down without endConnection, then posts a reconnect that runs only if the activity
		 * is still started.
		 */
		public void onDisconnected() {
			destroy(false);

			startClientLater();
		}

		@Override
		public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
			// An already-owned item is resolved by querying purchases, which then reports or
			// consumes it.
			if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
				initiateQueryPurchasesRequest(QUERY_PURCHASES_REQUEST_ANY);
			} else {
				// Passing true makes a null purchase list count as failure, so a cancel or error
				// reports on the product whose flow was launched.
				Map<String, Purchase> results = mapPurchases(result, purchases, true);
				if (results == null) {

					if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
						mCallback.onPurchaseCanceled(mPurchaseRequiresResponse);
					} else {
						mCallback.onPurchaseFailed(mPurchaseRequiresResponse);
					}
				} else {
					for (Purchase purchase : purchases) {
						String productId = purchase.getProducts().get(0);

						// A purchase missing from the map failed signature verification and is
						// reported as failed.
						if (!results.containsValue(purchase)) {
							mCallback.onPurchaseFailed(productId);
						} else {
							// Purchases in any state other than PURCHASED, such as pending ones,
							// are reported as failed here rather than rewarded.
							if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
								if (mNonConsumableProductIds.contains(productId)) {
									if (purchase.isAcknowledged()) {
										forgetPurchaseToken(purchase.getPurchaseToken());
									} else {
										acknowledgePurchase(purchase);
									}
								}
								if (mConsumableProductIds.contains(productId)) {
									consumePurchase(purchase);
								}
							} else {
								mCallback.onPurchaseFailed(productId);
							}
						}
					}
				}
			}

			mPurchaseRequiresResponse = "";
		}

		@Override
		public void onProductDetailsResponse(BillingResult result, @Nullable List<ProductDetails> productDetailsList) {
			if (mClient == null) {
				debugLog("Unexpected onProductDetailsResponse");
				return;
			}

			// Returns before clearing the active slot, because onDisconnected calls destroy, which
			// moves the active request back to pending for retry.
			if (result.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
				debugLog("Disconnected onProductDetailsResponse");
				onDisconnected();
				return;
			}

			int activeRequest = mActiveProductDataRequest;
			List<String> activeSkus = mActiveProductDataSkus;
			mActiveProductDataRequest = PRODUCT_DATA_REQUEST_NONE;
			mActiveProductDataSkus = null;

			// A single response can serve both handlers when the reasons were merged, for example
			// 0x0007.
			if (activeRequest != PRODUCT_DATA_REQUEST_NONE) {
				if ((activeRequest & PRODUCT_DATA_REQUEST_SPECIFIED) == PRODUCT_DATA_REQUEST_SPECIFIED) {
					onSpecifiedDataReceived(mSpecifiedProductDataSkus, result, productDetailsList);
					mSpecifiedProductDataSkus = null;
				}
				if ((activeRequest & PRODUCT_DATA_REQUEST_BEFORE_PURCHASE) == PRODUCT_DATA_REQUEST_BEFORE_PURCHASE) {
					onBeforePurchaseDataReceived(activeSkus, result, productDetailsList);
				}
			} else {
				debugLog("Ignoring onProductDetailsResponse");
			}

			// Promotes any request that queued while this one was in flight.
			updateProductDataRequest();
		}

		@Override
		public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
			if (mClient == null) {
				debugLog("Unexpected onQueryPurchasesResponse");
				return;
			}

			if (result.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
				debugLog("Disconnected onQueryPurchasesResponse");
				onDisconnected();
				return;
			}

			debugLog("onQueryPurchasesResponse: response code " + result.getResponseCode());

			Map<String, Purchase> results = mapPurchases(result, purchases, false);

			int activeRequest = mActiveQueryPurchasesRequest;
			mActiveQueryPurchasesRequest = QUERY_PURCHASES_REQUEST_NONE;

			if (activeRequest != QUERY_PURCHASES_REQUEST_NONE) {
				boolean cancelling = (activeRequest & QUERY_PURCHASES_REQUEST_FOR_CANCEL) == QUERY_PURCHASES_REQUEST_FOR_CANCEL;

				// A restore reports success only for non-consumables the store shows as
				// acknowledged. onRestoreFinished is sent even when the query failed or a cancel
				// was also requested.
				if ((activeRequest & QUERY_PURCHASES_REQUEST_FOR_RESTORE) == QUERY_PURCHASES_REQUEST_FOR_RESTORE) {
					if (!cancelling) {
						if (results != null) {
							for (String productId : mNonConsumableProductIds) {
								if (results.containsKey(productId)) {
									Purchase purchase = results.get(productId);
									if (purchase.isAcknowledged()) {
										mCallback.onPurchaseSuccess(productId, false);
										forgetPurchaseToken(purchase.getPurchaseToken());
									}
								}
							}
						}
					}
					mCallback.onRestoreFinished();
				}

				StartPurchaseInfo nextRequest = null;

				// A failed query fails every queued start. A cancel query cancels queued starts
				// and cancels and consumes every owned product.
				if (results == null) {
					abandonStartPurchaseRequests(result);
				} else if (cancelling) {
					cancelStartPurchaseRequests();
					for (String productId : mNonConsumableProductIds) {
						if (results.containsKey(productId)) {
							cancelPurchase(results.get(productId));
						}
					}
					for (String productId : mConsumableProductIds) {
						if (results.containsKey(productId)) {
							cancelPurchase(results.get(productId));
						}
					}
				} else {
					// Queued products that are already owned are settled without opening a flow.
					// Acknowledged non-consumables succeed, purchased consumables are consumed,
					// and everything else fails.
					List<StartPurchaseInfo> startPurchaseInfos = new ArrayList<StartPurchaseInfo>();
					for (StartPurchaseInfo info : mQueuedStarts) {
						String productId = info.productId;
						if (results.containsKey(productId)) {
							Purchase purchase = results.get(productId);

							debugLog("Detected existing purchase - not starting purchase flow");
							startPurchaseInfos.add(info);
							if (mNonConsumableProductIds.contains(productId)) {
								if (purchase.isAcknowledged()) {
									mCallback.onPurchaseSuccess(productId, false);
								} else {
									mCallback.onPurchaseFailed(productId);
								}
							}
							if (mConsumableProductIds.contains(productId)) {
								if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
									consumePurchase(purchase);
								} else {
									mCallback.onPurchaseFailed(productId);
								}
							}
						}
					}
					mQueuedStarts.removeAll(startPurchaseInfos);

					// Only the first queued start that has details is launched. On OK the
					// remaining starts are reported canceled. For example, with queue [a with
					// details, b without], a is launched and b is canceled.
					for (StartPurchaseInfo info : mQueuedStarts) {
						if (info.productDetails != null) {
							nextRequest = info;
							break;
						}
					}

					// Purchased consumables found by any query are consumed, which also rewards
					// them if their token is new.
					for (String productId : mConsumableProductIds) {
						if (results.containsKey(productId)) {
							Purchase purchase = results.get(productId);
							if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
								consumePurchase(purchase);
							}
						}
					}
				}

				if (nextRequest != null) {
					List<BillingFlowParams.ProductDetailsParams> products = new ArrayList<BillingFlowParams.ProductDetailsParams>(1);
					products.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(nextRequest.productDetails).build());
					BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setProductDetailsParamsList(products);

					debugLogLaunchPurchaseFlow(nextRequest.productId);

					result = mClient.launchBillingFlow(Lifecycle.gActivity, builder.build());

					if (result.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
						debugLog("Disconnected launchBillingFlow");
						onDisconnected();
					} else if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						mPurchaseRequiresResponse = nextRequest.productId;
						mQueuedStarts.remove(nextRequest);
						cancelStartPurchaseRequests();
					} else {
						abandonStartPurchaseRequests(result);
					}
				}
			} else {
				debugLog("Ignoring onQueryPurchasesResponse");
			}

			// Promotes a query that queued during this response.
			updateQueryPurchasesRequest();
		}

	}

	private void enableRequestsFromOnResume() {
		mReadyForRequestsFromOnResume = true;
	}

	BillingManager(IBillingCallback callback) {
		mCallback = callback;

		mActor = new Actor();
	}

	@Override
	public void bind(int options) {
		mPreferences = Lifecycle.gActivity.getSharedPreferences("IABGoogle", android.content.Context.MODE_PRIVATE);

		Set<String> storedFulfilled = mPreferences.getStringSet(kFulfilledTokensKey, null);
		if (storedFulfilled == null) {
			mFulfilledTokens = new HashSet<String>();
		} else {
			mFulfilledTokens = new HashSet<String>(storedFulfilled);
		}

		Lifecycle.gHandler.post(new Runnable() {
			@Override
			public void run() {
				Lifecycle.gActors.addActor(mActor);
			}
		});
	}

	@Override
	public void requestData(List<String> productIds, int consumableCount) {
		for (int i = 0; i < consumableCount; ++i) {
			mConsumableProductIds.add(productIds.get(i));
		}
		for (int i = consumableCount; i < productIds.size(); ++i) {
			mNonConsumableProductIds.add(productIds.get(i));
		}
		initiateProductDataRequest(PRODUCT_DATA_REQUEST_SPECIFIED, productIds);
	}

	@Override
	public boolean startPurchase(final String productId) {
		if (!mCanPurchase) {
			return false;
		}

		for (StartPurchaseInfo info : mQueuedStarts) {
			if (info.productId.equals(productId)) {
				return true;
			}
		}

		StartPurchaseInfo info = new StartPurchaseInfo();
		info.productId = productId;
		mQueuedStarts.add(info);

		mCallback.onPurchaseInProgress(productId);

		List<String> skus = new ArrayList<String>();
		skus.add(productId);

		initiateProductDataRequest(PRODUCT_DATA_REQUEST_BEFORE_PURCHASE, skus);

		return true;
	}

	@Override
	public boolean restorePurchases() {
		if (!mCanPurchase) {
			return false;
		}

		initiateQueryPurchasesRequest(QUERY_PURCHASES_REQUEST_FOR_RESTORE);

		return true;
	}

	@Override
	public boolean cancelPurchases() {
		if (!mCanPurchase) {
			return false;
		}

		initiateQueryPurchasesRequest(QUERY_PURCHASES_REQUEST_FOR_CANCEL);

		return true;
	}

	/**
	 * Notifies the callback only on an actual change, so repeated teardowns send one false.
	 */
	private void setCanPurchase(boolean canPurchase) {
		if (canPurchase == mCanPurchase) {
			return;
		}
		mCanPurchase = canPurchase;

		mCallback.onCanPurchaseChanged(canPurchase);
	}

	private void initiateProductDataRequest(int reason, List<String> skus) {

		// Saved even when the request merges below, because onSpecifiedDataReceived reads this
		// field rather than the merged list.
		if (reason == PRODUCT_DATA_REQUEST_SPECIFIED) {
			mSpecifiedProductDataSkus = skus;
		}

		if (mActiveProductDataRequest != PRODUCT_DATA_REQUEST_NONE) {
			// If the running lookup already covers these SKUs, its reason flags are extended and
			// its response serves this request too.
			if (new HashSet<String>(mActiveProductDataSkus).containsAll(skus)) {
				mActiveProductDataRequest |= reason;
				return;
			}
			// For example, active 0x0007 becomes 0x0005. The running response still serves queued
			// starts, but the specified-data callback waits for the pending request.
			if (reason == PRODUCT_DATA_REQUEST_SPECIFIED) {
				// The running request no longer answers the specified-data request.
				mActiveProductDataRequest &= ~0x0002;
			}
		}
		if (mPendingProductDataRequest != PRODUCT_DATA_REQUEST_NONE) {
			if (new HashSet<String>(mPendingProductDataSkus).containsAll(skus)) {
				mPendingProductDataRequest |= reason;
				return;
			}

			// Unions new SKUs into the pending list, keeping order: pending [a] plus [b] gives [a,
			// b].
			List<String> all = new ArrayList<String>(mPendingProductDataSkus);
			for (String s : skus) {
				if (!all.contains(s)) {
					all.add(s);
				}
			}
			skus = all;
		}

		mPendingProductDataRequest |= reason;
		mPendingProductDataSkus = skus;

		if (mCanPurchase) {
			mListener.updateProductDataRequest();
		}
	}

	private void initiateQueryPurchasesRequest(int reason) {
		// Skipped only when all bits of the reason are already requested. For example, FOR_RESTORE
		// 0x0003 against an active ANY 0x0001 gives 0x0001, which is not 0x0003, so a restore is
		// still queued.
		if ((mActiveQueryPurchasesRequest & reason) == reason) {
			return;
		}
		if ((mPendingQueryPurchasesRequest & reason) == reason) {
			return;
		}

		mPendingQueryPurchasesRequest |= reason;

		if (mCanPurchase) {
			mListener.updateQueryPurchasesRequest();
		}
	}

	/**
	 * Matches the returned details to queued starts by product id. A product the store does not
	 * return fails and is dequeued. Newly detailed starts trigger a purchase query, which launches
	 * the flow, and starts queued during the lookup get a fresh lookup.
	 */
	private void onBeforePurchaseDataReceived(List<String> requested, BillingResult result, @Nullable List<ProductDetails> details) {
		debugLog("onBeforePurchaseDataReceived: response code " + result.getResponseCode());

		if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {

			boolean foundPreviouslyUnobserved = false;

			List<StartPurchaseInfo> toBeRemoved = new ArrayList<StartPurchaseInfo>();
			for (StartPurchaseInfo info : mQueuedStarts) {
				String productId = info.productId;

				if (!requested.contains(productId)) {
					continue;
				}

				ProductDetails productDetails = null;
				if (details != null) {
					for (ProductDetails candidate : details) {
						if (candidate.getProductId().equals(productId)) {
							productDetails = candidate;
							break;
						}
					}
				}

				if (productDetails != null) {
					if (info.productDetails == null) {
						foundPreviouslyUnobserved = true;
					}
					info.productDetails = productDetails;
				} else {
					toBeRemoved.add(info);
					debugLog("Product not found:" + productId);
					mCallback.onPurchaseFailed(productId);
				}

			}
			mQueuedStarts.removeAll(toBeRemoved);

			List<String> needDataRequests = new ArrayList<String>();
			for (StartPurchaseInfo info : mQueuedStarts) {
				if (info.productDetails != null) {
					continue;
				}
				final String productId = info.productId;
				needDataRequests.add(productId);
			}

			if (foundPreviouslyUnobserved) {
				debugLog("Request check for unobserved purchase");
				initiateQueryPurchasesRequest(QUERY_PURCHASES_REQUEST_ANY);
			}
			if (!needDataRequests.isEmpty()) {
				initiateProductDataRequest(PRODUCT_DATA_REQUEST_BEFORE_PURCHASE, needDataRequests);
			}
		} else {
			abandonStartPurchaseRequests(result);
		}
	}

	/**
	 * Reports every queued start as canceled if the user canceled and as failed otherwise, then
	 * empties the queue.
	 */
	private void abandonStartPurchaseRequests(BillingResult result) {
		for (StartPurchaseInfo info : mQueuedStarts) {
			final String productId = info.productId;

			debugLog("Error purchasing: " + result.getDebugMessage());
			if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
				mCallback.onPurchaseCanceled(productId);
			} else {
				mCallback.onPurchaseFailed(productId);
			}
		}
		mQueuedStarts.clear();
	}

	private void cancelStartPurchaseRequests() {
		for (StartPurchaseInfo info : mQueuedStarts) {
			final String productId = info.productId;

			mCallback.onPurchaseCanceled(productId);
		}
		mQueuedStarts.clear();
	}

	private void onSpecifiedDataReceived(List<String> skus, BillingResult result, @Nullable List<ProductDetails> details) {
		debugLog("onSpecifiedDataReceived: response code " + result.getResponseCode());

		// The output follows the requested order. SKUs the store did not return are left out
		// without an error.
		List<ProductData> products = new ArrayList<ProductData>(skus.size());

		if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			if (details != null) {

				for (String sku : skus) {
					ProductData data = new ProductData();

					ProductDetails prod = null;
					for (ProductDetails candidate : details) {
						if (candidate.getProductId().equals(sku)) {
							prod = candidate;
							break;
						}
					}
					if (prod != null) {
						data.mProduct = prod.getProductId();
						data.mTitle = stripAppendedProjectName(prod.getTitle());
						data.mDescription = prod.getDescription();
						data.mPrice = prod.getOneTimePurchaseOfferDetails().getFormattedPrice();

						products.add(data);
					}
				}
			}

			// A successful lookup also turns on resume refreshes and starts an automatic restore.
			mCallback.onAutoRestoreStarted();
			mCallback.onDataReceived(products.toArray(new ProductData[0]));
			enableRequestsFromOnResume();

			restorePurchases();
		} else {
			mCallback.onDataNotReceived(result.getDebugMessage());
		}
	}

	/**
	 * Returns null for a non-OK result, or for a null list when requires is true, and an empty map
	 * for a null list otherwise. Purchases that fail verification or throw IOException are
	 * dropped. Entries are keyed by first product id, so a later purchase of the same product
	 * replaces an earlier one.
	 */
	private Map<String, Purchase> mapPurchases(@NonNull BillingResult result, @Nullable List<Purchase> purchases, boolean requires) {
		if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			return null;
		}
		if (purchases == null) {
			if (requires) {
				return null;
			}
		}

		Map<String, Purchase> results = new HashMap<String, Purchase>();
		if (purchases != null) {
			for (Purchase purchase : purchases) {
				final String productId = purchase.getProducts().get(0);

				try {
					if (!Security.verifyPurchase(mSignatureBase64, purchase.getOriginalJson(), purchase.getSignature())) {
						continue;
					}
				} catch (IOException e) {
					continue;
				}
				results.put(productId, purchase);
			}
		}
		return results;
	}

	private void acknowledgePurchase(Purchase purchase) {
		// A token not yet recorded is rewarded as new and persisted before the store acknowledges
		// it, so a crash before acknowledgement does not reward it twice. A token already recorded
		// is reported with false.
		if (!mFulfilledTokens.contains(purchase.getPurchaseToken())) {
			mCallback.onPurchaseSuccess(purchase.getProducts().get(0), true);

			final SharedPreferences.Editor editor = mPreferences.edit();

			debugLog("Storing fulfilled non-consumable purchase with token " + purchase.getPurchaseToken());
			mFulfilledTokens.add(purchase.getPurchaseToken());
			editor.putStringSet(kFulfilledTokensKey, mFulfilledTokens);
			editor.commit();
		} else {
			debugLog("Found non-consumable purchase with token " + purchase.getPurchaseToken() + " already fulfilled");
			mCallback.onPurchaseSuccess(purchase.getProducts().get(0), false);
		}

		String token = purchase.getPurchaseToken();

		// When disconnected, the token stays in the set and onBillingSetupFinished sends it later.
		if (mAcknowledgeTokens.add(token)) {
			if (mCanPurchase) {
				mListener.acknowledge(token);
			}
		}
	}

	private void consumePurchase(Purchase purchase) {
		// Same reward-once bookkeeping as acknowledgePurchase, but no callback is sent for a token
		// already recorded.
		if (!mFulfilledTokens.contains(purchase.getPurchaseToken())) {
			mCallback.onPurchaseSuccess(purchase.getProducts().get(0), true);

			final SharedPreferences.Editor editor = mPreferences.edit();

			debugLog("Storing fulfilled consumable purchase with token " + purchase.getPurchaseToken());
			mFulfilledTokens.add(purchase.getPurchaseToken());
			editor.putStringSet(kFulfilledTokensKey, mFulfilledTokens);
			editor.commit();
		} else {
			debugLog("Found consumable purchase with token " + purchase.getPurchaseToken() + " already fulfilled");
		}

		String token = purchase.getPurchaseToken();

		if (mConsumeTokens.add(token)) {
			if (mCanPurchase) {
				mListener.consume(token);
			}
		}
	}

	private void cancelPurchase(Purchase purchase) {
		// The token is recorded as fulfilled so a canceled purchase is not rewarded later, and
		// then a consume request is sent for it.
		if (!mFulfilledTokens.contains(purchase.getPurchaseToken())) {
			mCallback.onPurchaseCanceled(purchase.getProducts().get(0));

			final SharedPreferences.Editor editor = mPreferences.edit();

			debugLog("Storing cancelled purchase with token " + purchase.getPurchaseToken());
			mFulfilledTokens.add(purchase.getPurchaseToken());
			editor.putStringSet(kFulfilledTokensKey, mFulfilledTokens);
			editor.commit();
		}

		String token = purchase.getPurchaseToken();

		if (mConsumeTokens.add(token)) {
			if (mCanPurchase) {
				mListener.consume(token);
			}
		}
	}

	/**
	 * Called once the store confirms a purchase is settled, which keeps the persisted set from
	 * growing.
	 */
	private void forgetPurchaseToken(String token) {
		if (mFulfilledTokens.contains(token)) {
			final SharedPreferences.Editor editor = mPreferences.edit();

			debugLog("Forgetting fulfilled purchase with token " + token);
			mFulfilledTokens.remove(token);
			editor.putStringSet(kFulfilledTokensKey, mFulfilledTokens);
			editor.commit();
		}
	}

	private void startClient() {
		mListener = new Listener();

		// Pending purchases must be enabled for one-time products. The same listener receives
		// purchase updates and connection state.
		com.android.billingclient.api.BillingClient.Builder builder = com.android.billingclient.api.BillingClient.newBuilder(Lifecycle.gActivity);

		PendingPurchasesParams.Builder pendingPurchases = PendingPurchasesParams.newBuilder();
		pendingPurchases.enableOneTimeProducts();

		builder.enablePendingPurchases(pendingPurchases.build());
		builder.setListener(mListener);

		BillingClient client = builder.build();

		mListener.start(client);
	}

	private void startClientLater() {
		// Posted so it runs after the current callback returns, and it only creates a client if
		// the activity is started and none exists yet.
		Lifecycle.gHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mStarted) {
					if (mListener == null) {
						startClient();
					}
				}
			}
		});
	}

	/**
	 * Removes a trailing parenthesised suffix and the space before it, for example "Coins (App)"
	 * becomes "Coins". A title starting with "(" is left unchanged because i would be 0.
	 */
	private String stripAppendedProjectName(String title) {
		if (title.endsWith(")")) {
			int i = title.lastIndexOf("(");
			if (i > 0) {
				if (title.charAt(i - 1) == ' ') {
					i -= 1;
				}
				title = title.substring(0, i);
			}
		}
		return title;
	}

	private static class StartPurchaseInfo {
		public String productId;
		public ProductDetails productDetails;
	}

	private static void debugLog(String string) {
		if (!FatAppBilling.gLogActivity) {
			return;
		}
		Log.d(kTag, string);
	}

	private void debugLogLaunchPurchaseFlow(String item) {
		if (!FatAppBilling.gLogActivity) {
			return;
		}
		Log.d(kTag, "IAB launch purchase flow:");
		Log.d(kTag, "  Activity: " + Lifecycle.gActivity);
		Log.d(kTag, "  Item: " + item);
	}

	/**
	 * Joins the SKUs with commas, so [a, b] logs as "{a, b}".
	 */
	private static void debugLogQueryProductDetails(List<String> skus) {
		if (!FatAppBilling.gLogActivity) {
			return;
		}
		final StringBuilder sb = new StringBuilder();
		for (String sku : skus) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(sku);
		}
		Log.d(kTag, "BillingClient.queryProductDetailsAsync {" + sb + "}");
	}

}
