/*
 * Receives the Facebook Graph "me" response and stores the profile's name field on the owning
 * FacebookUserNameTask; a missing name field stores an empty string, and a null response object
 * leaves the name as it was.
 */
package com.application.fotodanz;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONException;
import org.json.JSONObject;

final class FacebookNameCallback implements GraphRequest.GraphJSONObjectCallback {

    final FacebookUserNameTask task;
    
    FacebookNameCallback(FacebookUserNameTask task) {
        this.task = task;
    }
    
    public final void onCompleted(JSONObject jMap, GraphResponse response) {
        if(jMap != null){
            try {
                task.userName = jMap.getString("name");
            } catch (JSONException e) {
                    e.printStackTrace();
                    task.userName = "";
                }
            }
    }
    
}
