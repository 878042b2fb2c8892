/*
 * A Jackson wrapper holding the articleList array of the home page's article response; the list is
 * null when the key is absent, and unknown keys are ignored.
 */
package com.veldavio.chain.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.List;

/**
 * 今日文章
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IndexArticle {

    private List<Article> articleList;

    public List<Article> getArticleList() {
        return articleList;
    }

    public void setArticleList(List<Article> articleList) {
        this.articleList = articleList;
    }
}
