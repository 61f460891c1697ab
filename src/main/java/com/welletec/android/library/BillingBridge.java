package com.welletec.android.library;

import com.welletec.fatappframework.billing.IBilling;
import com.welletec.fatappframework.billing.IBillingCallback;
import com.welletec.fatappframework.billing.ProductData;

/**
 * Joins the engine and the billing package: the engine calls the package's IBilling (the native
 * proxy), and the package's answers come back here and go on to the engine.
 */
public class BillingBridge implements IBillingCallback
{
	private final IBilling mBilling;

	public BillingBridge()
	{
		mBilling = IBilling.create(this);
	}

	/**
	 * The object whose bind, requestData, startPurchase, restorePurchases and cancelPurchases the
	 * engine calls.
	 */
	public Object getNativeProxy()
	{
		return mBilling;
	}

	@Override
	public void onCanPurchaseChanged(boolean canPurchase)
	{
		canPurchaseChanged(canPurchase);
	}

	@Override
	public void onDataReceived(ProductData[] products)
	{
		dataReceived(products);
	}

	@Override
	public void onDataNotReceived(String message)
	{
		dataNotReceived(message);
	}

	@Override
	public void onAutoRestoreStarted()
	{
		autoRestoreStarted();
	}

	@Override
	public void onRestoreFinished()
	{
		restoreFinished();
	}

	@Override
	public void onPurchaseInProgress(String productId)
	{
		purchaseInProgress(productId);
	}

	@Override
	public void onPurchaseSuccess(String productId, boolean newlyGranted)
	{
		purchaseSuccess(productId, newlyGranted);
	}

	@Override
	public void onPurchaseFailed(String productId)
	{
		purchaseFailed(productId);
	}

	@Override
	public void onPurchaseCanceled(String productId)
	{
		purchaseCanceled(productId);
	}

	private static native void canPurchaseChanged(boolean canPurchase);
	private static native void dataReceived(ProductData[] products);
	private static native void dataNotReceived(String message);
	private static native void autoRestoreStarted();
	private static native void restoreFinished();
	private static native void purchaseInProgress(String productId);
	private static native void purchaseSuccess(String productId, boolean newlyGranted);
	private static native void purchaseFailed(String productId);
	private static native void purchaseCanceled(String productId);
}
