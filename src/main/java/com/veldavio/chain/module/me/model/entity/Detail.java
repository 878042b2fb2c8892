/*
 * Carries the user's profile, levels, sign-in state, linked account ids and balances as plain
 * fields read from JSON, with unknown properties ignored so extra server fields do not break
 * parsing. ArticleCommentsFragment reads userId from it through the session user, and the whole
 * object can be written with Java serialization.
 */
package com.veldavio.chain.module.me.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * 用户详情; asset, yesterdayIncome and extractableElec are numbers in millionths of an ELEC
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Detail implements Serializable {

    /**
     * Sent as the user id with every comment request the fragment makes.
     */
    private String userId;
    private String nickname;
    private String avatar;
    private String sex;
    private String birthday;
    private String phone;
    private String inviteCode;
    /**
     * Levels are kept as the strings received; nothing here compares or ranks them.
     */
    private String memberLevel;
    /**
     * Has only a setter, so Jackson fills it when reading but leaves it out when this object is
     * written back to JSON.
     */
    private String localMemberLevel;
    private String partnerLevel;
    /**
     * The int fields default to 0 when the JSON omits them, so a missing rank looks the same as
     * rank 0.
     */
    private int rank;
    private int exchangeRate;
    /**
     * The is- getter form still maps to the property name signStatus; a missing value reads as
     * false.
     */
    private boolean signStatus;
    private int signDay;
    /**
     * These ids stay null when the server sends none for that provider.
     */
    private String wxId;
    private String qqId;
    private String wbId;
    /**
     * Kept raw as doubles with no scaling here: a stored 1500000 is 1.5 ELEC only after a caller
     * divides by 1,000,000. A double holds such whole values exactly up to 2^53.
     */
    private double asset;
    private double yesterdayIncome;
    private double extractableElec;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getMemberLevel() {
        return memberLevel;
    }

    public void setMemberLevel(String memberLevel) {
        this.memberLevel = memberLevel;
    }

    public void setLocalMemberLevel(String localMemberLevel) {
        this.localMemberLevel = localMemberLevel;
    }

    public String getPartnerLevel() {
        return partnerLevel;
    }

    public void setPartnerLevel(String partnerLevel) {
        this.partnerLevel = partnerLevel;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(int exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public boolean isSignStatus() {
        return signStatus;
    }

    public void setSignStatus(boolean signStatus) {
        this.signStatus = signStatus;
    }

    public int getSignDay() {
        return signDay;
    }

    public void setSignDay(int signDay) {
        this.signDay = signDay;
    }

    public String getWxId() {
        return wxId;
    }

    public void setWxId(String wxId) {
        this.wxId = wxId;
    }

    public String getQqId() {
        return qqId;
    }

    public void setQqId(String qqId) {
        this.qqId = qqId;
    }

    public String getWbId() {
        return wbId;
    }

    public void setWbId(String wbId) {
        this.wbId = wbId;
    }

    public double getAsset() {
        return asset;
    }

    public void setAsset(double asset) {
        this.asset = asset;
    }

    public double getYesterdayIncome() {
        return yesterdayIncome;
    }

    public void setYesterdayIncome(double yesterdayIncome) {
        this.yesterdayIncome = yesterdayIncome;
    }

    public double getExtractableElec() {
        return extractableElec;
    }

    public void setExtractableElec(double extractableElec) {
        this.extractableElec = extractableElec;
    }
}
