/*
 * Carries an asset summary bound from JSON by Jackson, with unknown properties ignored: a total,
 * six per-category counts and a list of AssetRecord entries. AssetRecordActivity keeps one as
 * assetModel, charts five of the categories and lists pointList.
 */
package com.veldavio.chain.module.me.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetModel {

    /**
     * totalAsset is stored as given and is not derived from the category fields. buildPieData sums
     * its own five categories instead and leaves shareAsset out.
     */
    private int totalAsset;
    private int signAsset;
    private int learnAsset;
    private int answerAsset;
    private int shareAsset;
    private int inviteAsset;
    private int otherAsset;
    /**
     * Stays null when the JSON lacks the key. showAsset then leaves the adapter untouched, and
     * showAssetRecords creates a fresh list.
     */
    private List<AssetRecord> pointList;

    public int getTotalAsset() {
        return totalAsset;
    }

    public void setTotalAsset(int totalAsset) {
        this.totalAsset = totalAsset;
    }

    public int getSignAsset() {
        return signAsset;
    }

    public void setSignAsset(int signAsset) {
        this.signAsset = signAsset;
    }

    public int getLearnAsset() {
        return learnAsset;
    }

    public void setLearnAsset(int learnAsset) {
        this.learnAsset = learnAsset;
    }

    public int getAnswerAsset() {
        return answerAsset;
    }

    public void setAnswerAsset(int answerAsset) {
        this.answerAsset = answerAsset;
    }

    public int getShareAsset() {
        return shareAsset;
    }

    public void setShareAsset(int shareAsset) {
        this.shareAsset = shareAsset;
    }

    public int getInviteAsset() {
        return inviteAsset;
    }

    public void setInviteAsset(int inviteAsset) {
        this.inviteAsset = inviteAsset;
    }

    public int getOtherAsset() {
        return otherAsset;
    }

    public void setOtherAsset(int otherAsset) {
        this.otherAsset = otherAsset;
    }

    public List<AssetRecord> getPointList() {
        return pointList;
    }

    public void setPointList(List<AssetRecord> pointList) {
        this.pointList = pointList;
    }
}
