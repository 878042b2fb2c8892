/*
 * A Jackson bean for a video's detail page; because it extends VideoItem, one JSON object fills
 * both the list fields and the detail fields, and it is Serializable through that parent.
 */
package com.veldavio.chain.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.veldavio.chain.module.study.model.entity.Comment;
import java.util.List;

/**
 * 视频详情
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoInfo extends VideoItem {

    private String url;
    private boolean collectStatus;
    /**
     * Related videos are plain VideoItem entries, without a url or comments.
     */
    private List<VideoItem> relevantVideo;
    /**
     * Null, not empty, when the JSON has no commentList.
     */
    private List<Comment> commentList;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isCollectStatus() {
        return collectStatus;
    }

    public void setCollectStatus(boolean collectStatus) {
        this.collectStatus = collectStatus;
    }

    public List<VideoItem> getRelevantVideo() {
        return relevantVideo;
    }

    public void setRelevantVideo(List<VideoItem> relevantVideo) {
        this.relevantVideo = relevantVideo;
    }

    public List<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<Comment> commentList) {
        this.commentList = commentList;
    }
}
