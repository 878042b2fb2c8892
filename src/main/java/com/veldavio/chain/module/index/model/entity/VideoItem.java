/*
 * A Jackson bean for one video in a list, Serializable so it can be passed in an Intent or Bundle;
 * VideoInfo extends it with the detail fields.
 */
package com.veldavio.chain.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * 视频列表项; level 1 = VIP, duration in seconds
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoItem implements Serializable {

    private int videoId;
    private String title;
    private String thumb;
    /**
     * A plain int, so a missing level reads 0, which is not 1.
     */
    private int level;
    /**
     * A double that reads 0.0 when absent; remain and deadline are passed through as sent.
     */
    private double remain;
    private String deadline;
    /**
     * Whole seconds, so 125 means 2 minutes 5 seconds; 0 when absent.
     */
    private int duration;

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

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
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

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
