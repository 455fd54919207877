/*
 * Stand-in for the Facebook SDK's Graph API response (a sign-in service): no request goes over the
 * network here, so none is ever made.
 */
package com.facebook;

public final class GraphResponse
{
	private GraphResponse()
	{
	}
}
