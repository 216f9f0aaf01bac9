package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Stand-in for play-services-gcm's GoogleCloudMessaging, which is not served: the device's
 * registration with the push service. The id it gives names this app and its senders; the
 * pushed messages themselves reach GcmBroadcastReceiver from the host.
 */
public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /**
     * Builds the id locally; the real call registers over the network.
     */
    public String register(String... senderIds) throws IOException {
        return context.getPackageName() + ":" + TextUtils.join(",", senderIds);
    }
}
