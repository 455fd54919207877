/*
 * Stand-in for the Facebook SDK's Graph API "me" request (a sign-in service): it does no network,
 * so running it hands the callback no response (null).
 */
package com.facebook;

public final class GraphRequest
{
	private final ap callback;

	private GraphRequest(ap callback)
	{
		this.callback = callback;
	}

	/** The "me" request for the token's user. */
	public static GraphRequest a(AccessToken token, ap callback)
	{
		return new GraphRequest(callback);
	}

	/** Runs the request synchronously: the callback is called before this returns. */
	public void g()
	{
		callback.a(null);
	}
}
