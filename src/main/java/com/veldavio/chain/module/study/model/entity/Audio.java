/*
 * Data holder for one audio entry read from JSON: id, title, thumbnail, level, remain, deadline
 * and typeId. Unknown properties are ignored and the class is Serializable. AudioDetail extends it
 * with a url, content and a collect flag.
 */
package com.veldavio.chain.module.study.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * 音频; level 1 = VIP
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Audio implements Serializable {

    private int audioId;
    private String title;
    private String thumb;
    /**
     * An int that defaults to 0 when absent, which is not the value 1 singled out in the class
     * comment.
     */
    private int level;
    private double remain;
    /**
     * A raw string, not parsed here.
     */
    private String deadline;
    private int typeId;

    public int getAudioId() {
        return audioId;
    }

    public void setAudioId(int audioId) {
        this.audioId = audioId;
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

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
}
