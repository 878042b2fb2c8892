/*
 * JSON-mapped, serializable entry for one asset change: the operation text, its creation time kept
 * as an unparsed string, and the point amount, with unknown JSON fields ignored.
 */
package com.veldavio.chain.module.me.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * 资产记录
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetRecord implements Serializable {

    private String operate;
    private String createTime;
    /**
     * An int, so a missing field reads as 0.
     */
    private int point;

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
