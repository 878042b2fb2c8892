package com.umeng.socialize.media;

/**
 * Stand-in for Umeng Share's (UMShare SDK 6.x) UMusic: a music link to share, with the page it opens.
 */
public class UMusic extends BaseMediaObject {

    public UMusic(String musicUrl) {
    }

    /**
     * Both the music URL and the target URL are ignored in this stub, unlike Umeng's class.
     */
    public void setmTargetUrl(String targetUrl) {
    }
}
