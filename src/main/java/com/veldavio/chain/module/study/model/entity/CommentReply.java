/*
 * Data holder for one reply nested in a Comment's commentReply list: the reply id, the author's
 * user id and nickname, the nickname it is addressed to, and the text. Unknown JSON properties are
 * ignored.
 */
package com.veldavio.chain.module.study.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * 评论回复
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentReply implements Serializable {

    /**
     * 0 when the JSON omits replyId.
     */
    private int replyId;
    private String userId;
    private String nickname;
    /**
     * Stored only as a display name; no id of the addressed user is kept here.
     */
    private String toNickname;
    private String content;

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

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

    public String getToNickname() {
        return toNickname;
    }

    public void setToNickname(String toNickname) {
        this.toNickname = toNickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
