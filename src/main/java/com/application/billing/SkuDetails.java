/*
 * Immutable value built inside the billing package; the price stays a display string, so nothing
 * here parses or converts it.
 */
package com.application.billing;

/**
 * The store's listing of an item: title, description and price as the store shows them.
 */
public class SkuDetails
{
	private final String title;
	private final String description;
	private final String price;

	SkuDetails(String title, String description, String price)
	{
		this.title = title;
		this.description = description;
		this.price = price;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	public String getPrice()
	{
		return price;
	}
}
