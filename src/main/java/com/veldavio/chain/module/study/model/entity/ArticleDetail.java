/*
 * Adds source, content, collect and like flags and a like count to the fields inherited from
 * Article, for mapping a detail response from JSON with unknown properties ignored.
 */
package com.veldavio.chain.module.study.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.veldavio.chain.module.index.model.entity.Article;

/**
 * 文章详情; content is HTML
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ArticleDetail extends Article {

    /**
     * Kept exactly as given in the response.
     */
    private String source;
    private String content;
    /**
     * Both status flags default to false when the JSON omits them.
     */
    private boolean collectStatus;
    private boolean likeStatus;
    /**
     * An int count, 0 when absent.
     */
    private int likeNum;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isCollectStatus() {
        return collectStatus;
    }

    public void setCollectStatus(boolean collectStatus) {
        this.collectStatus = collectStatus;
    }

    public boolean isLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(boolean likeStatus) {
        this.likeStatus = likeStatus;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }}
