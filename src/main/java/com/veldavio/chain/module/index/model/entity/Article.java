/*
 * A Jackson bean for one article in a list; it is Serializable so it can travel in an Intent or
 * Bundle, and JSON keys not named here are ignored.
 */
package com.veldavio.chain.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * 文章
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Article implements Serializable {

    /**
     * 0 when the JSON has no articleId, since an int cannot be null.
     */
    private int articleId;
    private String title;
    private String thumb;
    private String introduction;
    /**
     * createTime and deadline are kept as the strings sent, and nothing here parses them.
     */
    private String createTime;
    /**
     * A double, so a missing value reads as 0.0.
     */
    private double remain;
    private String deadline;

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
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

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public double getRemain() {
        return remain;
    }

    public void setRemain(double remain) {
        this.remain = remain;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }
}
