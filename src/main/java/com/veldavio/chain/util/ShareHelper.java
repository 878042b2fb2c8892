/*
 * Wraps the Umeng ShareAction API behind one instance created at class load. Each public method
 * wraps its arguments in a UMImage, UMWeb or UMusic and passes them to a private builder, or in
 * shareMusic builds the action itself. Either way, the media, the listener and the target platform
 * are attached before share() is called. The platform comes either as a SHARE_MEDIA value passed
 * straight through or as one of the string keys below. Every builder that takes a key translates
 * it with the same if-else chain. No per-call state is kept, so calls are independent.
 */
package com.veldavio.chain.util;

import android.app.Activity;
import android.graphics.Bitmap;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;

public class ShareHelper {

    /**
     * Created at class load, so getInstance() never returns null, and the private constructor
     * prevents other instances.
     */
    private static ShareHelper instance = new ShareHelper();

    /**
     * Keys accepted by the key-based methods. Only qq, weixin, circle and sina map to a
     * SHARE_MEDIA value, and matching is case-sensitive through equals.
     */
    public static String PLATFORM_QQ = "qq";
    public static String PLATFORM_WEIXIN = "weixin";
    public static String PLATFORM_CIRCLE = "circle";
    public static String PLATFORM_TWITTER = "twitter";
    public static String PLATFORM_FACEBOOK = "facebook";
    public static String PLATFORM_SINA = "sina";

    public static ShareHelper getInstance() {
        return instance;
    }

    private ShareHelper() {
    }

    /**
     * imageResource is a drawable resource id used as the page thumbnail, and listener is set as
     * the share callback.
     */
    public void shareWebPage(
            Activity activity, String title, String desc, String url, int imageResource,
            UMShareListener listener, String platform) {
        UMImage image = new UMImage(activity, imageResource);
        doShareWebPageByKey(activity, title, desc, url, image, listener, platform);
    }

    /**
     * Same as shareWebPage but with a null listener, so the outcome is not reported back to the
     * caller.
     */
    public void shareWebPageToPlatform(
            Activity activity, String title, String desc, String url, int imageResource, String platform) {
        UMImage image = new UMImage(activity, imageResource);
        shareWebPageWithImage(activity, title, desc, url, image, platform);
    }

    /**
     * Takes the thumbnail from an image URL rather than a resource id; otherwise the same as
     * shareWebPage.
     */
    public void shareWebPageWithImageUrl(
            Activity activity, String title, String desc, String url,
            String imageUrl, UMShareListener listener, String platform) {
        UMImage image = new UMImage(activity, imageUrl);
        doShareWebPageByKey(activity, title, desc, url, image, listener, platform);
    }

    public void shareWebPageWithImageUrlToPlatform(
            Activity activity, String title, String desc, String url,
            String imageUrl, String platform) {
        shareWebPageWithImage(activity, title, desc, url, new UMImage(activity, imageUrl), platform);
    }

    /**
     * Shares the bitmap itself, with no web page around it, for example a poster built by
     * ShareBitmaps.
     */
    public void shareImage(Activity activity, Bitmap image, UMShareListener listener, String platform) {
        UMImage umImage = new UMImage(activity, image);
        doShareImageByKey(activity, umImage, listener, platform);
    }

    private void shareWebPageWithImage(Activity activity, String title, String desc, String url, UMImage image, String platform) {
        doShareWebPageByKey(activity, title, desc, url, image, null, platform);
    }

    /**
     * The platform is passed as a SHARE_MEDIA value, so targets outside the four string keys can
     * be used.
     */
    public void shareWebPageToMedia(
            Activity activity, SHARE_MEDIA media, String title, String desc, String url,
            int resource, UMShareListener listener) {
        UMImage image = new UMImage(activity, resource);
        doShareWebPage(activity, media, title, desc, url, image, listener);
    }

    public void shareWebPageToMediaWithImageUrl(
            Activity activity, SHARE_MEDIA media, String title, String desc, String url,
            String imageUrl, UMShareListener listener) {
        UMImage image = new UMImage(activity, imageUrl);
        doShareWebPage(activity, media, title, desc, url, image, listener);
    }

    /**
     * Builds a UMWeb card from url, title, thumbnail and description and shares it to the given
     * media with the listener attached.
     */
    private void doShareWebPage(
            Activity activity, SHARE_MEDIA media, String title, String desc, String url,
            UMImage image, UMShareListener listener) {
        ShareAction shareAction = new ShareAction(activity);
        UMWeb content = new UMWeb(url);
        content.setTitle(title);
        content.setThumb(image);
        content.setDescription(desc);
        shareAction.setPlatform(media);
        shareAction.withMedia(content);
        shareAction.setCallback(listener);
        shareAction.share();
    }

    private void doShareWebPageByKey(
            Activity activity, String title, String desc, String url,
            UMImage image, UMShareListener listener, String platform) {
        UMWeb content = new UMWeb(url);
        content.setTitle(title);
        content.setThumb(image);
        content.setDescription(desc);

        ShareAction shareAction = new ShareAction(activity);
        shareAction.withMedia(content);
        shareAction.setCallback(listener);
        // Comparing from the constant side means a null key does not throw. Any key not in the
        // chain, such as PLATFORM_TWITTER, PLATFORM_FACEBOOK or null, sets no platform, and
        // share() still runs.
        if (PLATFORM_QQ.equals(platform)) {
            shareAction.setPlatform(SHARE_MEDIA.QQ);
        } else if (PLATFORM_WEIXIN.equals(platform)) {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
        } else if (PLATFORM_CIRCLE.equals(platform)) {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (PLATFORM_SINA.equals(platform)) {
            shareAction.setPlatform(SHARE_MEDIA.SINA);
        }
        shareAction.share();
    }

    private void doShareImageByKey(
            Activity activity, UMImage image, UMShareListener listener, String platform) {
        ShareAction shareAction = new ShareAction(activity);
        // The UMImage itself is the media here, instead of a thumbnail on a web card.
        shareAction.withMedia(image);
        shareAction.setCallback(listener);
        if (PLATFORM_QQ.equals(platform)) {
            shareAction.setPlatform(SHARE_MEDIA.QQ);
        } else if (PLATFORM_WEIXIN.equals(platform)) {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
        } else if (PLATFORM_CIRCLE.equals(platform)) {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (PLATFORM_SINA.equals(platform)) {
            shareAction.setPlatform(SHARE_MEDIA.SINA);
        }
        shareAction.share();
    }

    /**
     * Shares a UMusic item: musicUrl is the audio, targetUrl the link attached to the card and
     * imageUrl the thumbnail. Platform keys map as in doShareWebPageByKey.
     */
    public void shareMusic(
            Activity activity, String title, String desc, String musicUrl,
            String imageUrl, String targetUrl, UMShareListener listener, String platform) {
        UMImage image = new UMImage(activity, imageUrl);
        UMusic music = new UMusic(musicUrl);
        music.setTitle(title);
        music.setThumb(image);
        music.setDescription(desc);
        music.setmTargetUrl(targetUrl);
        ShareAction shareAction = new ShareAction(activity);
        shareAction.withMedia(music);
        shareAction.setCallback(listener);
        if (PLATFORM_QQ.equals(platform)) {
            shareAction.setPlatform(SHARE_MEDIA.QQ);
        } else if (PLATFORM_WEIXIN.equals(platform)) {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
        } else if (PLATFORM_CIRCLE.equals(platform)) {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (PLATFORM_SINA.equals(platform)) {
            shareAction.setPlatform(SHARE_MEDIA.SINA);
        }
        shareAction.share();
    }
}
