/*
 * Gson-filled holder of the order parameters a payment request needs, read-only through getters.
 * @SerializedName maps the JSON keys appid and package, the latter because package is a Java
 * keyword; every other field is read under its own name.
 */
package com.veldavio.payservice;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付下单参数 (resultData of the pay endpoint, read with Gson)
 */
public class WxPayBean {

    @SerializedName("appid")
    private String appId;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    /**
     * A JSON number read into a long; a timestamp sent as a string only parses if Gson can convert
     * it.
     */
    private long timestamp;
    @SerializedName("package")
    private String packageValue;
    private String sign;

    public String getAppId() {
        return appId;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }

    @Override
    public String toString() {
        // Lists every field except sign.
        return "WxPayBean{appId='" + appId + "', partnerid='" + partnerid + "', prepayid='" + prepayid
                + "', noncestr='" + noncestr + "', timestamp=" + timestamp + ", packageValue='" + packageValue + "'}";
    }
}
