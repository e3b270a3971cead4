// Stand-in for Facebook's GraphRequest: a GET of a Graph API path, answered by FacebookWorld.graph
// (no network) on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters;

    /**
     * The HTTP method is ignored, unlike in Facebook's GraphRequest, which sends the request with
     * it; every request here is answered as a GET by FacebookWorld.graph.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        String token = accessToken == null ? null : accessToken.getToken();
        Bundle sent = new Bundle(parameters);
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = new GraphResponse(FacebookWorld.graph(token, graphPath, sent));
            if (callback != null) callback.onCompleted(response);
        });
    }
}
