/*
 * Groups a user's Certification, PointRule and Detail as bound from JSON, and each stays null if
 * its key is absent. AssetRecordActivity receives one as the Serializable Intent extra user.
 */
package com.veldavio.chain.module.me.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 用户实体
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Serializable {

    private Certification certification;

    private PointRule pointRule;

    private Detail detail;

    public Certification getCertification() {
        return certification;
    }

    public void setCertification(Certification certification) {
        this.certification = certification;
    }

    public PointRule getPointRule() {
        return pointRule;
    }

    public void setPointRule(PointRule pointRule) {
        this.pointRule = pointRule;
    }

    /**
     * AssetRecordActivity.initView dereferences this with no null check.
     */
    public Detail getDetail() {
        return detail;
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }
}
