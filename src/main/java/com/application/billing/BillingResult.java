/*
 * Immutable outcome value that only billing-package code can create, since the constructor is
 * package-private; every billing listener receives one, and isFailure is simply the negation of
 * isSuccess.
 */
package com.application.billing;

/**
 * Outcome of a billing request: success or failure, with a message that tells what happened.
 */
public class BillingResult
{
	private final boolean success;
	private final String message;

	BillingResult(boolean success, String message)
	{
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess()
	{
		return success;
	}

	public boolean isFailure()
	{
		return !success;
	}

	@Override
	public String toString()
	{
		return (success ? "OK: " : "Failed: ") + message;
	}
}
