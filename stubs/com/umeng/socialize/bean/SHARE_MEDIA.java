package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng Share's (UMShare SDK 6.x) SHARE_MEDIA: the share and sign-in platforms the app names.
 */
public enum SHARE_MEDIA {
    /**
     * Only four platforms here; Umeng's enum has many more, such as QZONE.
     */
    QQ,
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA
}
