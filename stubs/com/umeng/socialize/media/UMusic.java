package com.umeng.socialize.media;

/**
 * Stand-in for Umeng Share's (UMShare SDK 6.x) UMusic: a music link to share, with the page it opens.
 */
public class UMusic extends BaseMediaObject {

    private String targetUrl;

    public UMusic(String musicUrl) {
        super(musicUrl);
    }

    public void setmTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getmTargetUrl() {
        return targetUrl;
    }
}
