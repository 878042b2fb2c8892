/*
 * A Jackson bean for one video category on the home page: a name and its VideoItem list, which is
 * null when the JSON has none.
 */
package com.veldavio.chain.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.List;

/**
 * 首页视频分类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IndexVideo {

    private String name;
    private List<VideoItem> videoList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<VideoItem> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<VideoItem> videoList) {
        this.videoList = videoList;
    }
}
