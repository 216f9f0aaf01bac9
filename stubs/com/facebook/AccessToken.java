package com.facebook;

import org.json.JSONObject;

/** Stand-in: the Facebook SDK's access token, here the signed-in account (see FacebookSdk). */
public final class AccessToken {

    final JSONObject account;

    private AccessToken(JSONObject account) {
        this.account = account;
    }

    /** The token of the account set on FacebookSdk, null where none is set. */
    public static AccessToken getCurrentAccessToken() {
        // New each call, where the SDK keeps one.
        return FacebookSdk.getAccount() == null ? null : new AccessToken(FacebookSdk.getAccount());
    }
}
