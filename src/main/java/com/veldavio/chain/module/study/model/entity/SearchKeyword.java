/*
 * Holds a single hot-search keyword read from JSON by Jackson, which skips any other fields the
 * JSON carries.
 */
package com.veldavio.chain.module.study.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 热门搜索关键词
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchKeyword {

    private String keywordName;

    public String getKeywordName() {
        return keywordName;
    }

    public void setKeywordName(String keywordName) {
        this.keywordName = keywordName;
    }
}
