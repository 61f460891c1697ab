// Stand-in for Google Play Billing Library: QueryProductDetailsParams (the products whose details are asked for).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {
	final List<Product> mProducts;

	private QueryProductDetailsParams(List<Product> products) {
		mProducts = products;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private List<Product> mProducts = new ArrayList<Product>();

		public Builder setProductList(List<Product> products) {
			mProducts = new ArrayList<Product>(products);
			return this;
		}

		/**
		 * Nothing is checked here, where the library's build throws on an empty list or on
		 * products of different types.
		 */
		public QueryProductDetailsParams build() {
			return new QueryProductDetailsParams(mProducts);
		}
	}

	public static final class Product {
		final String mProductId;
		final String mProductType;

		private Product(String productId, String productType) {
			mProductId = productId;
			mProductType = productType;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private String mProductId;
			private String mProductType;

			public Builder setProductId(String productId) {
				mProductId = productId;
				return this;
			}

			public Builder setProductType(String productType) {
				mProductType = productType;
				return this;
			}

			public Product build() {
				return new Product(mProductId, mProductType);
			}
		}
	}
}
