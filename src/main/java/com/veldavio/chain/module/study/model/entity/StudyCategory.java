/*
 * One study category read from JSON by Jackson with unknown fields ignored: its category kind,
 * numeric typeId and display name. Being Serializable, it can be passed as a serializable extra.
 */
package com.veldavio.chain.module.study.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * 学习分类; category ARTICLE/FLASH
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StudyCategory implements Serializable {

    private String category;
    /**
     * Stays 0 when the JSON has no typeId.
     */
    private int typeId;
    private String typeName;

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

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
