/*
 * Jackson-bound, serializable search result split into three Search lists: news, video and audio.
 * Each list starts as an empty ArrayList, so a response that lacks a section still yields a
 * non-null list unless a setter is handed null.
 */
package com.veldavio.chain.module.study.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchItem implements Serializable {

    private List<Search> news = new ArrayList<>();
    private List<Search> video = new ArrayList<>();
    private List<Search> audio = new ArrayList<>();

    public List<Search> getNews() {
        return news;
    }

    public void setNews(List<Search> news) {
        this.news = news;
    }

    public List<Search> getVideo() {
        return video;
    }

    public void setVideo(List<Search> video) {
        this.video = video;
    }

    public List<Search> getAudio() {
        return audio;
    }

    public void setAudio(List<Search> audio) {
        this.audio = audio;
    }
}
