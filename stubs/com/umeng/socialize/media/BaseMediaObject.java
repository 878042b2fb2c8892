package com.umeng.socialize.media;

/**
 * Stand-in for Umeng Share's (UMShare SDK 6.x) BaseMediaObject: title, thumbnail and description of shared
 * content (plain: no platform receives them here).
 */
public abstract class BaseMediaObject {

    /**
     * Empty body in this stub, so the title, description and thumbnail are dropped; Umeng's class
     * keeps them for the share.
     */
    public void setTitle(String title) {
    }

    public void setDescription(String description) {
    }

    public void setThumb(UMImage thumb) {
    }
}
