package com.application.billing;

/**
 * Setup listener of the purchase screen; the same callback as OnIabSetupFinishedListener.
 */
public interface SetupFinishedListener extends OnIabSetupFinishedListener
{
}
