/*
 * Stand-in for the Facebook SDK's Graph API "me" request (a sign-in service): it does no network,
 * so running it hands the callback no object and no response (null).
 */
package com.facebook;

import org.json.JSONObject;

public final class GraphRequest
{
	/** Receives the response's JSON object, or null when there is none. */
	public interface GraphJSONObjectCallback
	{
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final GraphJSONObjectCallback callback;

	private GraphRequest(GraphJSONObjectCallback callback)
	{
		this.callback = callback;
	}

	/** The "me" request for the token's user. */
	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback)
	{
		// The token is ignored here; the SDK builds the request for that token's user.
		return new GraphRequest(callback);
	}

	/** Runs the request synchronously: the callback is called before this returns. */
	public void executeAndWait()
	{
		callback.onCompleted(null, null);
	}
}
