/*
 * Created only in the billing package, for a paid flow; immutable, holding just the SKU.
 */
package com.application.billing;

/**
 * A paid item, named by its SKU.
 */
public class Purchase
{
	private final String sku;

	Purchase(String sku)
	{
		this.sku = sku;
	}

	public String getSku()
	{
		return sku;
	}

	@Override
	public String toString()
	{
		return "Purchase: " + sku;
	}
}
