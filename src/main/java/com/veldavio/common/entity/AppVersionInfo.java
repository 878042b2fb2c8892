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
    private String versionName;
    private int versionCode;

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
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
