/*
 * A Jackson bean for one home-page shortcut icon: its label, image URL, category and a numeric
 * typeId, with unknown JSON keys ignored.
 */
package com.veldavio.chain.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 首页图标; category: FLASH/AUDIO/VIDEO
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IndexIcon {

    private String iconName;
    private String iconUrl;
    /**
     * Kept as the string sent, so readers compare it with values such as "FLASH".
     */
    private String category;
    /**
     * Reads 0 when absent.
     */
    private int typeId;

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
}
