package com.application.fotodanz;

import org.json.JSONException;
import org.json.JSONObject;

final class FacebookNameCallback implements com.facebook.ap {

    final FacebookUserNameTask task;
    
    FacebookNameCallback(FacebookUserNameTask task) {
        this.task = task;
    }
    
    /**
     * Copies the response's "name" field into the task. A missing field gives an empty name, and a
     * null response leaves it unchanged.
     */
    public final void a(JSONObject jMap) {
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
