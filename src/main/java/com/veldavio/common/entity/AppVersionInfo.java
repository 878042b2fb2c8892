/*
 * Jackson bean for a version check answer: whether the update is forced, the update log, and the
 * market string. JSON fields without a matching property are dropped because of ignoreUnknown.
 */
package com.veldavio.common.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 版本检查结果; market is a ";"-separated list of market package names
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppVersionInfo {

    private boolean forceStatus;
    private String updateLog;
    private String market;

    /**
     * Jackson maps this getter and its setter to the JSON property "forceStatus".
     */
    public boolean isForceStatus() {
        return forceStatus;
    }

    public void setForceStatus(boolean forceStatus) {
        this.forceStatus = forceStatus;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }}
