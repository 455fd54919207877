/*
 * Stand-in for the Facebook SDK's access token (a sign-in service): nobody is ever signed in, so
 * there is no current token.
 */
package com.facebook;

public final class AccessToken
{
	/** The current token of the signed-in user: always null here. */
	public static AccessToken getCurrentAccessToken()
	{
		return null;
	}
}
