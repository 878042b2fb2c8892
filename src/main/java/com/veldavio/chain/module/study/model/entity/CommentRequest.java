/*
 * Mutable holder of the values for a comment request, filled through setters and printed field by
 * field by toString. Unlike the response classes beside it, it carries no Jackson annotation and
 * is not Serializable.
 */
package com.veldavio.chain.module.study.model.entity;

/**
 * 评论请求; commentType 1 = comment, otherwise a reply
 */
public class CommentRequest {

    /**
     * type can be set and appears in toString, but it has no getter.
     */
    private String type;
    private int detailId;
    private String accountId;
    private int commentType;
    /**
     * The int fields stay 0 until set, so a request that never sets replyTo or lastReplyTo carries
     * 0 for them.
     */
    private int replyTo;
    private int lastReplyTo;
    private String atAccountId;
    private String content;

    public void setType(String type) {
        this.type = type;
    }

    public int getDetailId() {
        return detailId;
    }

    public void setDetailId(int detailId) {
        this.detailId = detailId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public int getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(int replyTo) {
        this.replyTo = replyTo;
    }

    public int getLastReplyTo() {
        return lastReplyTo;
    }

    public void setLastReplyTo(int lastReplyTo) {
        this.lastReplyTo = lastReplyTo;
    }

    public String getAtAccountId() {
        return atAccountId;
    }

    public void setAtAccountId(String atAccountId) {
        this.atAccountId = atAccountId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Lists every field, content included, with string fields in single quotes; an unset string
     * prints as null.
     */
    @Override
    public String toString() {
        return "CommentRequest{" +
                "type='" + type + '\'' +
                ", detailId=" + detailId +
                ", accountId='" + accountId + '\'' +
                ", commentType=" + commentType +
                ", replyTo=" + replyTo +
                ", lastReplyTo=" + lastReplyTo +
                ", atAccountId='" + atAccountId + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
