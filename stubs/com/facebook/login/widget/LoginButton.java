package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

/**
 * Stand-in: the Facebook SDK's login button. A tap signs in the account set on
 * com.facebook.FacebookSdk, or cancels where none is set.
 */
public class LoginButton extends Button {

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores callbackManager; a click calls back at once, where the SDK's button starts a login
     * flow.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken == null) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new LoginResult(accessToken));
                }
            }
        });
    }
}
