// Stand-in for Google Play Billing Library: BillingFlowParams (the products a purchase flow is for).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
	final List<ProductDetailsParams> mProductDetailsParams;

	private BillingFlowParams(List<ProductDetailsParams> productDetailsParams) {
		mProductDetailsParams = productDetailsParams;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private List<ProductDetailsParams> mProductDetailsParams = new ArrayList<ProductDetailsParams>();

		public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParams) {
			mProductDetailsParams = new ArrayList<ProductDetailsParams>(productDetailsParams);
			return this;
		}

		/**
		 * Nothing is checked here, so an empty list passes, where the library's build throws
		 * without product details.
		 */
		public BillingFlowParams build() {
			return new BillingFlowParams(mProductDetailsParams);
		}
	}

	public static final class ProductDetailsParams {
		final ProductDetails mProductDetails;

		private ProductDetailsParams(ProductDetails productDetails) {
			mProductDetails = productDetails;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private ProductDetails mProductDetails;

			public Builder setProductDetails(ProductDetails productDetails) {
				mProductDetails = productDetails;
				return this;
			}

			public ProductDetailsParams build() {
				return new ProductDetailsParams(mProductDetails);
			}
		}
	}
}
