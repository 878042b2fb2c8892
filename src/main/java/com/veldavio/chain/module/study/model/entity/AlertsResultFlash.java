/*
 * Plain data holder for one item parsed from JSON: an id, text, a picture reference, three time
 * strings and a numeric remain value. Unknown JSON properties are ignored, and being Serializable,
 * it can be put in an Intent or Bundle.
 */
package com.veldavio.chain.module.study.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * 快讯
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AlertsResultFlash implements Serializable {

    /**
     * Stays 0 if the JSON has no flashId.
     */
    private int flashId;
    private String title;
    private String content;
    private String picture;
    /**
     * The three time fields are kept as raw strings, and nothing here parses them.
     */
    private String createTime;
    private String deadline;
    private String showTime;
    /**
     * A double that defaults to 0.0 when absent.
     */
    private double remain;

    public int getFlashId() {
        return flashId;
    }

    public void setFlashId(int flashId) {
        this.flashId = flashId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public double getRemain() {
        return remain;
    }

    public void setRemain(double remain) {
        this.remain = remain;
    }
}
