/*
 * Holds one comment's values as a serializable bean with one getter and one setter per field and
 * no other logic. Each setter stores its argument as given, with no checks or conversion.
 */
package com.ixvitec.icare.app.entity;

import java.io.Serializable;

public class Comment implements Serializable{
    private String articlecomment;
    private String username;
    private String face;
    private String content;
    /**
     * agreen and disagreen are kept as strings, so any arithmetic on them needs parsing by the
     * caller.
     */
    private String agreen;
    private String disagreen;
    /**
     * commentstate is a primitive boolean, so it reads false until set, while the String fields
     * read null.
     */
    private boolean commentstate;
    /**
     * createtime is stored as text exactly as given; nothing here parses it or checks its format.
     */
    private String createtime;

    public String getArticlecomment() {
        return articlecomment;
    }

    public void setArticlecomment(String articlecomment) {
        this.articlecomment = articlecomment;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAgreen() {
        return agreen;
    }

    public void setAgreen(String agreen) {
        this.agreen = agreen;
    }

    public String getDisagreen() {
        return disagreen;
    }

    public void setDisagreen(String disagreen) {
        this.disagreen = disagreen;
    }

    public boolean isCommentstate() {
        return commentstate;
    }

    public void setCommentstate(boolean commentstate) {
        this.commentstate = commentstate;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
