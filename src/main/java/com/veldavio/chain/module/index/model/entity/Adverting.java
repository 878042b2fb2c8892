/*
 * A Jackson bean for one retail advert: a name and an icon plus either a product or a URL, chosen
 * by type; unknown JSON keys are skipped.
 */
package com.veldavio.chain.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 零售广告; type "1" = product (data.commId), "2" = URL (adUrl)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Adverting {

    /**
     * Kept as text, so readers compare it with "1" and "2" rather than with numbers.
     */
    private String type;
    private String advertName;
    private String adUrl;
    private String icon;
    /**
     * Reuses CommodityTopic.Product, so an advert's product has the same fields as a product in a
     * topic; null when the JSON has none.
     */
    private CommodityTopic.Product data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAdvertName() {
        return advertName;
    }

    public void setAdvertName(String advertName) {
        this.advertName = advertName;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public CommodityTopic.Product getData() {
        return data;
    }

    public void setData(CommodityTopic.Product data) {
        this.data = data;
    }
}
