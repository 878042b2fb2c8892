/*
 * A Jackson bean for one home carousel picture: thumb is the image, and pictureType, targetId, url
 * and content are copied from the JSON as they come. Unknown keys are ignored.
 */
package com.veldavio.chain.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 首页轮播图; pictureType: ARTICLE/AUDIO/ACTIVITY/INVITE/SELL/LEARN_TYPE/VIDEO
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IndexBanner {

    private String thumb;
    private String pictureType;
    /**
     * An int, so a banner with no targetId reads 0.
     */
    private int targetId;
    private String url;
    private String content;

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getPictureType() {
        return pictureType;
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
