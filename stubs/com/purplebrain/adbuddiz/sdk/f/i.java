package com.purplebrain.adbuddiz.sdk.f;

/** Stand-in (see com.purplebrain.adbuddiz.sdk.AdBuddiz): MRAID events sent to the page. */
public enum i {
    READY("ready"), SIZE_CHANGE("sizeChange"), VIEWABLE_CHANGE("viewableChange"), STATE_CHANGE("stateChange");

    final String name;

    i(String name) {
        this.name = name;
    }
}
