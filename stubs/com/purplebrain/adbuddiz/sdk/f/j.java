package com.purplebrain.adbuddiz.sdk.f;

import android.os.Bundle;

import com.purplebrain.adbuddiz.sdk.a.e;
import com.purplebrain.adbuddiz.sdk.e.a.a_2;

/**
 * Stand-in (see com.purplebrain.adbuddiz.sdk.AdBuddiz): reports an MRAID ad's impression once,
 * when it is shown and viewable; a restored display keeps whether it is still to be sent.
 */
public final class j {

    private final a_2 ad;
    private final String placement;
    private final e.Impressions impressions;

    /** Still to be sent. */
    public boolean f;

    /** The ad is viewable. */
    public boolean j;

    public j(a_2 ad, String placement, e.Impressions impressions, Bundle bundle) {
        this.ad = ad;
        this.placement = placement;
        this.impressions = impressions;
        this.f = bundle == null || bundle.getBoolean("MRAID_shouldSendImpression", true);
    }

    public void a(boolean shown, boolean viewable) {
        j = viewable;
        if (f && shown && viewable) {
            f = false;
            impressions.a(ad, placement, true);
        }
    }
}
