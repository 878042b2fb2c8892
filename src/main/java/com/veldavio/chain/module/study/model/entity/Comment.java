/*
 * Data holder for one comment read from JSON, with its author, text, two time strings, a like flag
 * and a nested list of CommentReply objects. Unknown properties are ignored, and the class is
 * Serializable, as CommentReply is, so a whole comment and its replies can be serialized.
 */
package com.veldavio.chain.module.study.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;
import java.util.List;

/**
 * 评论
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment implements Serializable {

    /**
     * VideoCommentsFragment uses this id as the key of its selection map and in the list sent to
     * deleteComments.
     */
    private int commentId;
    private String userId;
    private String nickname;
    private String avatar;
    private String content;
    private String createTime;
    /**
     * VideoCommentsFragment parses this string with DateUtils.parseDateTime to show a relative
     * time.
     */
    private String updateTime;
    private boolean likeStatus;
    /**
     * Left null, not empty, when the JSON has no commentReply property.
     */
    private List<CommentReply> commentReply;

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(boolean likeStatus) {
        this.likeStatus = likeStatus;
    }

    public List<CommentReply> getCommentReply() {
        return commentReply;
    }

    public void setCommentReply(List<CommentReply> commentReply) {
        this.commentReply = commentReply;
    }
}
