// Stand-in for Google Play Billing Library: ProductDetails (a one-time product of the store's catalogue).
package com.android.billingclient.api;

/**
 * The library's getProductType, getName and subscription offers are absent here.
 */
public final class ProductDetails {
	private final String mProductId;
	private final String mTitle;
	private final String mDescription;
	private final OneTimePurchaseOfferDetails mOffer;

	ProductDetails(String productId, String title, String description, String formattedPrice) {
		mProductId = productId;
		mTitle = title;
		mDescription = description;
		mOffer = new OneTimePurchaseOfferDetails(formattedPrice);
	}

	public String getProductId() {
		return mProductId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		return mOffer;
	}

	public static final class OneTimePurchaseOfferDetails {
		private final String mFormattedPrice;

		OneTimePurchaseOfferDetails(String formattedPrice) {
			mFormattedPrice = formattedPrice;
		}

		public String getFormattedPrice() {
			return mFormattedPrice;
		}
	}
}
