/*
 * Serializable bundle of a third-party account's identity and profile that
 * UserInfoPresenter.bindThirdParty sends along with a user id.
 */
package com.veldavio.chain.module.me.model.entity;

import java.io.Serializable;

/**
 * 第三方登录信息; type weixin/qq/weibo
 */
public class LoginData implements Serializable {

    /**
     * Unlike the other entities, no Jackson annotation is present, so if this class is parsed with
     * Jackson's default settings an unknown field fails the read.
     */
    private String type;
    private String thirdUserId;
    private String avatarUrl;
    private String nickName;
    private String unionId;
    private String openId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThirdUserId() {
        return thirdUserId;
    }

    public void setThirdUserId(String thirdUserId) {
        this.thirdUserId = thirdUserId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * unionId and openId have setters only; nothing in this class reads them back.
     */
    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
