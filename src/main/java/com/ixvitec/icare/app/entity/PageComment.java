/*
 * Holds the comments of one page in a single list field, which stays null when the backend leaves
 * it out.
 */
package com.ixvitec.icare.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One page of an article's comments.
 */
public class PageComment implements Serializable {
    private List<Comment> commentlist;

    public List<Comment> getCommentlist() {
        return commentlist;
    }

    public void setCommentlist(List<Comment> commentlist) {
        this.commentlist = commentlist;
    }
}
