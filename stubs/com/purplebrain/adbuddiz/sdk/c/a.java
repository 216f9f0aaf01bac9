package com.purplebrain.adbuddiz.sdk.c;

/** Stand-in (see com.purplebrain.adbuddiz.sdk.AdBuddiz): what a display reports of its ad. */
public class a {

    Double ratio;

    /** The ad's width to height. */
    public void a(Double ratio) {
        this.ratio = ratio;
    }
}
