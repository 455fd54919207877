/*
 * Holder for one purchasable item: sku is final and identifies it, while title, description, price
 * and owned can change after construction; owned starts false.
 */
package com.application.fotodanz;

/**
 * An item sold in the purchase screen: its SKU, the texts shown for it and whether it is owned.
 */
final class SkuItem
{
	final String sku;
	String title;
	String description;
	String price;
	boolean owned;

	SkuItem(String sku, String title, String description, String price)
	{
		this.sku = sku;
		this.title = title;
		this.description = description;
		this.price = price;
	}
}
