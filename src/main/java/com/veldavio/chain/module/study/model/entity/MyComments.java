/*
 * Carries one entry of the user's own comments as Jackson reads it from JSON. It holds the
 * article, audio or video the comment was written on, that item's title and thumbnail, and the
 * Comment itself. JSON fields with no matching property are ignored rather than failing the read.
 */
package com.veldavio.chain.module.study.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 我的评论; comment holds the comment itself
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MyComments {

    /**
     * An id the JSON leaves out stays at the int default 0.
     */
    private int articleId;
    private int audioId;
    private int videoId;
    private String title;
    private String thumb;
    private Comment comment;

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public int getAudioId() {
        return audioId;
    }

    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }
}
