/*
 * Jackson-bound result of a comment call, holding a comment id, an exchange rate and a point count
 * as ints that stay 0 when absent; unknown JSON properties are ignored.
 */
package com.veldavio.chain.module.study.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentResponse {

    private int commentId;
    private int exchangeRate;
    private int getPoint;

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(int exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    /**
     * The getter is named getGetPoint, so the bean property Jackson binds is "getPoint".
     */
    public int getGetPoint() {
        return getPoint;
    }

    public void setGetPoint(int getPoint) {
        this.getPoint = getPoint;
    }
}
