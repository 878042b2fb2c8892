/*
 * Jackson-bound holder for one Retail block: a single advertising object, a list of CommodityTopic
 * entries and one more CommodityTopic. Unknown keys are ignored, and missing ones leave the fields
 * null.
 */
package com.veldavio.chain.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Retail {
    private Adverting advertise;
    /**
     * Null, not an empty list, when the JSON has no partition key.
     */
    private List<CommodityTopic> partition;
    private CommodityTopic goods;

    public Adverting getAdvertise() {
        return advertise;
    }

    public void setAdvertise(Adverting advertise) {
        this.advertise = advertise;
    }

    public List<CommodityTopic> getPartition() {
        return partition;
    }

    public void setPartition(List<CommodityTopic> partition) {
        this.partition = partition;
    }

    public CommodityTopic getGoods() {
        return goods;
    }

    public void setGoods(CommodityTopic goods) {
        this.goods = goods;
    }
}
