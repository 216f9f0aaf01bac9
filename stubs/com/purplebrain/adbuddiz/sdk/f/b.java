package com.purplebrain.adbuddiz.sdk.f;

import android.os.CountDownTimer;

import com.purplebrain.adbuddiz.sdk.a.e;

/**
 * Stand-in (see com.purplebrain.adbuddiz.sdk.AdBuddiz): counts down the config's close delay,
 * then makes the close button usable.
 */
public final class b extends CountDownTimer {

    private final e.CloseButton closeButton;
    private boolean finished;

    private b(long delay, e.CloseButton closeButton) {
        super(delay, delay);
        this.closeButton = closeButton;
    }

    public static b a(e.CloseButton closeButton) {
        return new b(com.purplebrain.adbuddiz.sdk.d.i.a().b().t, closeButton);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        finished = true;
        closeButton.a(true);
    }

    /** True once the ad can be closed. */
    public boolean a() {
        return finished;
    }
}
