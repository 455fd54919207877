package com.application.billing;

/**
 * Listener type for consuming a purchase. The items sold are not consumable, so nothing is ever
 * consumed and it has no callback.
 */
public interface OnConsumeFinishedListener
{
}
