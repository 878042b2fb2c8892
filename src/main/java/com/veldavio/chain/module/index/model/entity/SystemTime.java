/*
 * A Jackson bean pairing requestTime, kept as the string sent, with flashNum, a count that reads 0
 * when the key is absent.
 */
package com.veldavio.chain.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 快讯拉取时间与新快讯条数
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SystemTime {

    private String requestTime;
    private int flashNum;

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public int getFlashNum() {
        return flashNum;
    }

    public void setFlashNum(int flashNum) {
        this.flashNum = flashNum;
    }
}
