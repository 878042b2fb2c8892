/*
 * Extends Audio with a url, content text and a collect flag. A detail response therefore fills
 * both the shared Audio fields and these, and the whole object stays Serializable through Audio.
 */
package com.veldavio.chain.module.study.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 音频详情
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AudioDetail extends Audio {

    private String url;
    private String content;
    private boolean collectStatus;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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
    }}
