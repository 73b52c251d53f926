/*
 * Result subclass adding a PageComment data field with a plain getter and setter.
 */
package com.ixvitec.icare.app.entity;

public class CommentList extends Result {
    private PageComment data;

    public PageComment getData() {
        return data;
    }

    public void setData(PageComment data) {
        this.data = data;
    }
}
