/*
 * Result subclass adding a News data field with a plain getter and setter.
 */
package com.ixvitec.icare.app.entity;

public class NewsInfo extends Result {
    private News data;

    public News getData() {
        return data;
    }

    public void setData(News data) {
        this.data = data;
    }
}
