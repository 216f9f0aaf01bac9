package com.facebook;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here. It signs in only
 * the account that its caller has set on it beforehand (setAccount); with none set, a login is
 * cancelled.
 */
public final class FacebookSdk {

    private static JSONObject account;

    /**
     * Does nothing, where the SDK loads its settings from the app's metadata.
     */
    public static void sdkInitialize(Context applicationContext) {
    }

    /** Sets the account that the next login signs in; null clears it. */
    public static void setAccount(String name, String email, String gender) throws JSONException {
        account = name == null ? null
                : new JSONObject().put("name", name).put("email", email).put("gender", gender);
    }

    static JSONObject getAccount() {
        return account;
    }
}
