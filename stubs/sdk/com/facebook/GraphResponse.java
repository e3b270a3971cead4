// Stand-in for Facebook's GraphResponse: the body the Graph API (FacebookWorld.graph) answered,
// or its error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject body;
    private final FacebookRequestError error;

    /**
     * Keeps no request, unlike Facebook's GraphResponse, whose getRequest gives the request
     * answered.
     */
    GraphResponse(JSONObject body) {
        JSONObject error = body.optJSONObject("error");
        this.body = error == null ? body : null;
        this.error = error == null ? null : new FacebookRequestError(error.optInt("code"), error.optString("message"));
    }

    public JSONObject getJSONObject() {
        return body;
    }

    public FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + body + ", error: " + error + "}";
    }
}
