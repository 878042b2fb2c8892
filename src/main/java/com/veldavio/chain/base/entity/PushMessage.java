/*
 * A Jackson bean for the extras of a push message: type, typeId, commodityId and url are plain
 * strings copied from the JSON, keys not named here are ignored, and an absent field stays null.
 */
package com.veldavio.chain.base.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 推送消息 (JPush extras); type FLASH/ARTICLE/COMMODITY/ACTIVITY/SYSTEM
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PushMessage {

    private String type;
    private String typeId;
    private String commodityId;
    private String url;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
