/*
 * Plain data holder that Jackson can fill from a JSON object: the content lists, an article, a
 * Retail block, a numeric asset value, a sign flag and an exchange rate sit side by side with no
 * logic between them. Any field whose key is absent keeps its Java default, so the lists and
 * objects stay null and the numbers stay 0.
 */
package com.veldavio.chain.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Keys in the JSON that have no matching property are skipped rather than failing the whole
 * deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IndexModel {
    /**
     * These list fields are null, not empty, when the JSON omits them, so readers must check for
     * null before iterating.
     */
    private List<IndexBanner> indexPicture;
    private IndexArticle indexArticle;
    private List<IndexVideo> indexVideo;
    private List<IndexAudio> indexAudio;
    private List<IndexIcon> indexIcon;
    private Retail retail;
    /**
     * Stays 0.0 when the key is missing, which cannot be told apart from a real zero.
     */
    private double asset;
    // 用来标记当前用户有么有签到
    private boolean signStatus;
    private int exchangeRate;
    public List<IndexBanner> getIndexPicture() {
        return indexPicture;
    }

    public void setIndexPicture(List<IndexBanner> indexPicture) {
        this.indexPicture = indexPicture;
    }

    public IndexArticle getIndexArticle() {
        return indexArticle;
    }

    public void setIndexArticle(IndexArticle indexArticle) {
        this.indexArticle = indexArticle;
    }

    public List<IndexVideo> getIndexVideo() {
        return indexVideo;
    }

    public void setIndexVideo(List<IndexVideo> indexVideo) {
        this.indexVideo = indexVideo;
    }

    public List<IndexAudio> getIndexAudio() {
        return indexAudio;
    }

    public void setIndexAudio(List<IndexAudio> indexAudio) {
        this.indexAudio = indexAudio;
    }

    public List<IndexIcon> getIndexIcon() {
        return indexIcon;
    }

    public void setIndexIcon(List<IndexIcon> indexIcon) {
        this.indexIcon = indexIcon;
    }

    public Retail getRetail() {
        return retail;
    }

    public void setRetail(Retail retail) {
        this.retail = retail;
    }

    public double getAsset() {
        return asset;
    }

    public void setAsset(double asset) {
        this.asset = asset;
    }

    /**
     * Jackson derives the property name "signStatus" from this is/set pair, so renaming either
     * method changes the JSON key it binds.
     */
    public boolean isSignStatus() {
        return signStatus;
    }

    public void setSignStatus(boolean signStatus) {
        this.signStatus = signStatus;
    }

    public int getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(int exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    /**
     * The output is built from each nested object's own toString, so it is only as readable as
     * those classes make it.
     */
    @Override
    public String toString() {
        return "IndexModel{" +
                "indexPicture=" + indexPicture +
                ", indexArticle=" + indexArticle +
                ", indexVideo=" + indexVideo +
                ", indexAudio=" + indexAudio +
                ", indexIcon=" + indexIcon +
                ", retail=" + retail +
                ", asset=" + asset +
                ", signStatus=" + signStatus +
                ", exchangeRate=" + exchangeRate +
                '}';
    }
}
