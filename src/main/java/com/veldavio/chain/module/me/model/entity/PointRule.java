/*
 * Holds a table of point amounts bound from JSON, one int per named action: seven sign values,
 * invite, four share kinds, three dis values, certification, completeInfo, like, commentArticle,
 * collectArticle and register. Every field is a primitive int, so a key missing from the JSON
 * reads back as 0 and can't be told apart from an explicit 0. Unknown keys are ignored, and being
 * Serializable lets it travel inside User.
 */
package com.veldavio.chain.module.me.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 积分规则
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PointRule implements Serializable {
    /**
     * The seven sign amounts are separate properties bound to the keys sign1 through sign7, not an
     * array, so each one is read through its own getter.
     */
    private int sign1;
    private int sign2;
    private int sign3;
    private int sign4;
    private int sign5;
    private int sign6;
    private int sign7;
    private int invite;
    /**
     * Each of the four share amounts is bound to its own key and defaults to 0 independently of
     * the others.
     */
    private int shareArticle;
    private int shareAudio;
    private int shareVideo;
    private int shareFlash;
    /**
     * There are three separate dis amounts and no commonSecondDis field, so a JSON key of that
     * name would be skipped as unknown.
     */
    private int commonFirstDis;
    private int vipFirstDis;
    private int vipSecondDis;
    /**
     * This is an int amount, while User.getCertification returns a Certification object, so the
     * same name refers to different types.
     */
    private int certification;
    private int completeInfo;
    /**
     * Jackson derives the property name like from getLike and setLike, so the JSON key must be
     * exactly like.
     */
    private int like;
    private int commentArticle;
    private int collectArticle;
    private int register;

    public int getSign1() {
        return sign1;
    }

    public void setSign1(int sign1) {
        this.sign1 = sign1;
    }

    public int getSign2() {
        return sign2;
    }

    public void setSign2(int sign2) {
        this.sign2 = sign2;
    }

    public int getSign3() {
        return sign3;
    }

    public void setSign3(int sign3) {
        this.sign3 = sign3;
    }

    public int getSign4() {
        return sign4;
    }

    public void setSign4(int sign4) {
        this.sign4 = sign4;
    }

    public int getSign5() {
        return sign5;
    }

    public void setSign5(int sign5) {
        this.sign5 = sign5;
    }

    public int getSign6() {
        return sign6;
    }

    public void setSign6(int sign6) {
        this.sign6 = sign6;
    }

    public int getSign7() {
        return sign7;
    }

    public void setSign7(int sign7) {
        this.sign7 = sign7;
    }

    public int getInvite() {
        return invite;
    }

    public void setInvite(int invite) {
        this.invite = invite;
    }

    public int getShareArticle() {
        return shareArticle;
    }

    public void setShareArticle(int shareArticle) {
        this.shareArticle = shareArticle;
    }

    public int getShareAudio() {
        return shareAudio;
    }

    public void setShareAudio(int shareAudio) {
        this.shareAudio = shareAudio;
    }

    public int getShareVideo() {
        return shareVideo;
    }

    public void setShareVideo(int shareVideo) {
        this.shareVideo = shareVideo;
    }

    public int getShareFlash() {
        return shareFlash;
    }

    public void setShareFlash(int shareFlash) {
        this.shareFlash = shareFlash;
    }

    public int getCommonFirstDis() {
        return commonFirstDis;
    }

    public void setCommonFirstDis(int commonFirstDis) {
        this.commonFirstDis = commonFirstDis;
    }

    public int getVipFirstDis() {
        return vipFirstDis;
    }

    public void setVipFirstDis(int vipFirstDis) {
        this.vipFirstDis = vipFirstDis;
    }

    public int getVipSecondDis() {
        return vipSecondDis;
    }

    public void setVipSecondDis(int vipSecondDis) {
        this.vipSecondDis = vipSecondDis;
    }

    public int getCertification() {
        return certification;
    }

    public void setCertification(int certification) {
        this.certification = certification;
    }

    public int getCompleteInfo() {
        return completeInfo;
    }

    public void setCompleteInfo(int completeInfo) {
        this.completeInfo = completeInfo;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getCommentArticle() {
        return commentArticle;
    }

    public void setCommentArticle(int commentArticle) {
        this.commentArticle = commentArticle;
    }

    public int getCollectArticle() {
        return collectArticle;
    }

    public void setCollectArticle(int collectArticle) {
        this.collectArticle = collectArticle;
    }

    public int getRegister() {
        return register;
    }

    public void setRegister(int register) {
        this.register = register;
    }
}
