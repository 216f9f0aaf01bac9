package com.purplebrain.adbuddiz.sdk.a;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.purplebrain.adbuddiz.sdk.e.a.a_2;

/**
 * Stand-in (see com.purplebrain.adbuddiz.sdk.AdBuddiz): the base of the ad displayers. It
 * builds the subclass's view for an ad and allows one click per ad.
 */
public abstract class e {

    private static final String TAG = "AdBuddiz";

    /** Reports that an ad was shown at a placement. */
    public static class Impressions {
        public void a(a_2 ad, String placement, boolean shown) {
            Log.d(TAG, "impression at " + placement + ", shown: " + shown);
        }
    }

    /** The ad's close button, usable or not. */
    public static class CloseButton {
        boolean canClose;

        public void a(boolean canClose) {
            this.canClose = canClose;
        }
    }

    /** An ad that can't be shown ends its display. */
    public class AdErrors {
        public void a(Exception exception) {
            com.purplebrain.adbuddiz.sdk.h.s.a("ABAdDisplayer", exception);
            b_3.finish();
        }
    }

    protected Activity b_3;
    protected a_2 c_3;
    protected final Impressions i_2 = new Impressions();
    protected final CloseButton h_3 = new CloseButton();
    protected final AdErrors l_3 = new AdErrors();
    private boolean clicked;

    public View a(Activity activity, Bundle bundle, a_2 ad, String placement) {
        b_3 = activity;
        c_3 = ad;
        View view = b();
        view.setLayoutParams(a(view));
        return view;
    }

    protected abstract ViewGroup.LayoutParams a(View view);

    public abstract void a(Bundle bundle);

    protected abstract View b();

    /** True until the ad is clicked. */
    boolean f() {
        return !clicked;
    }

    void g() {
        clicked = true;
    }

    protected void j() {
    }

    public abstract void l();

    protected com.purplebrain.adbuddiz.sdk.c.a m() {
        return new com.purplebrain.adbuddiz.sdk.c.a();
    }
}
