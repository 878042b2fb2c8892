/*
 * A Jackson bean for a product section: a heading with a remark, and a list of Product entries,
 * each with a picture, a name, two prices and an id. Unknown JSON keys are ignored at both levels.
 */
package com.veldavio.chain.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.List;

/**
 * 商品专区
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommodityTopic {

    private String aliasName;
    private String remark;
    private String parId;
    /**
     * Null, not empty, when the JSON has no product key, so callers check it before iterating.
     */
    private List<Product> product;

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getParId() {
        return parId;
    }

    public void setParId(String parId) {
        this.parId = parId;
    }

    public List<Product> getProduct() {
        return product;
    }

    public void setProduct(List<Product> product) {
        this.product = product;
    }

    /**
     * Static so that Jackson can build it without an enclosing CommodityTopic; it needs its own
     * annotation because the outer one does not cover it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Product {

        private String imgThumb;
        private String commName;
        /**
         * Both prices are strings, so they keep exactly the text sent, e.g. "9.90" stays "9.90";
         * parse them before doing any arithmetic.
         */
        private String coinPrice;
        private String currentPrice;
        /**
         * The same field Adverting reads for a type "1" advert.
         */
        private String commId;

        public String getImgThumb() {
            return imgThumb;
        }

        public void setImgThumb(String imgThumb) {
            this.imgThumb = imgThumb;
        }

        public String getCommName() {
            return commName;
        }

        public void setCommName(String commName) {
            this.commName = commName;
        }

        public String getCoinPrice() {
            return coinPrice;
        }

        public void setCoinPrice(String coinPrice) {
            this.coinPrice = coinPrice;
        }

        public String getCurrentPrice() {
            return currentPrice;
        }

        public void setCurrentPrice(String currentPrice) {
            this.currentPrice = currentPrice;
        }

        public String getCommId() {
            return commId;
        }

        public void setCommId(String commId) {
            this.commId = commId;
        }
    }
}
