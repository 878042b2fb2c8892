/*
 * One item of a search result list, filled by Jackson from JSON with unknown fields ignored;
 * category tells which kind of item id refers to, and the other fields are what a result row
 * shows. Being Serializable, it can travel as a serializable Intent or Bundle extra.
 */
package com.veldavio.chain.module.study.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * 搜索结果项; category FLASH/AUDIO/VIDEO/ARTICLE
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Search implements Serializable {

    /**
     * The int fields id, level and duration read as 0 when the JSON omits them; the String fields
     * stay null.
     */
    private int id;
    private String title;
    private String typeName;
    private String showTime;
    private String category;
    private String thumb;
    private int level;
    private int duration;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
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

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
