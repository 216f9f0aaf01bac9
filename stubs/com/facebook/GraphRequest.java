package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in: the Facebook SDK's Graph API request. A "me" request answers the signed-in
 * account's name, email and gender (see FacebookSdk).
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * Calls back at once here; the SDK calls back after a background request.
     */
    public void executeAsync() {
        callback.onCompleted(accessToken.account, new GraphResponse());
    }
}
