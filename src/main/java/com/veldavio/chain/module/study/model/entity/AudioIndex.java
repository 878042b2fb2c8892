/*
 * Adds a thumb and a content string to whatever IndexAudio declares, for JSON responses whose
 * unknown properties are ignored.
 */
package com.veldavio.chain.module.study.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.veldavio.chain.module.index.model.entity.IndexAudio;

/**
 * 音频分类及其音频列表
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AudioIndex extends IndexAudio {

    private String thumb;
    private String content;

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }}
