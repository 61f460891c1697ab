package com.welletec.fatappframework.billing;

import androidx.annotation.Keep;

/**
 * One product as the store describes it; the engine reads the fields.
 */
@Keep
public class ProductData {
	public String mProduct;
	public String mTitle;
	public String mDescription;
	public String mPrice;
}
