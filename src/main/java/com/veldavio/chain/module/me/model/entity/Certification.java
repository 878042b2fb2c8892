/*
 * Holds one identity-verification submission as deserialized from JSON: its status, the person's
 * real name, the ID number, three photo URLs and a rejection reason. Every field is a String, so a
 * key absent from the JSON leaves its value null, not empty. It is Serializable because User,
 * which is Serializable and is passed as an Intent extra, keeps one as a field.
 */
package com.veldavio.chain.module.me.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 认证实体
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Certification implements Serializable {

    /**
     * 认证状态
     */
    private String checkStatus;
    /**
     * 用户真实名字
     */
    private String realname;

    /**
     * 身份证正面照片url
     */
    private String frontPicture;

    /**
     * 身份证背面照片url
     */
    private String backPicture;

    /**
     * 手持身份证正面照片url
     */
    private String holdPicture;

    /**
     * 用户身份证号
     */
    private String idcardNo;

    /**
     * 拒绝原因
     */
    private String rejectReason;

    /**
     * The status is kept as raw text, and nothing here checks or maps its values, so callers
     * compare the strings themselves.
     */
    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getFrontPicture() {
        return frontPicture;
    }

    public void setFrontPicture(String frontPicture) {
        this.frontPicture = frontPicture;
    }

    public String getBackPicture() {
        return backPicture;
    }

    public void setBackPicture(String backPicture) {
        this.backPicture = backPicture;
    }

    public String getHoldPicture() {
        return holdPicture;
    }

    public void setHoldPicture(String holdPicture) {
        this.holdPicture = holdPicture;
    }

    public String getIdcardNo() {
        return idcardNo;
    }

    public void setIdcardNo(String idcardNo) {
        this.idcardNo = idcardNo;
    }

    /**
     * Nothing here ties this to getCheckStatus, so a reason can be present alongside any status.
     */
    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }
}
