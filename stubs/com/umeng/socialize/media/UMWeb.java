package com.umeng.socialize.media;

/**
 * Stand-in for Umeng Share's (UMShare SDK 6.x) UMWeb: a web page to share.
 */
public class UMWeb extends BaseMediaObject {

    /**
     * The URL is ignored in this stub; Umeng's UMWeb keeps it.
     */
    public UMWeb(String url) {
    }
}
