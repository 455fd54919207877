/*
 * Stand-in for the Facebook SDK's Graph request callback (a sign-in service): receives the
 * response's JSON object, or null when there is none.
 */
package com.facebook;

import org.json.JSONObject;

public interface ap
{
	void a(JSONObject response);
}
