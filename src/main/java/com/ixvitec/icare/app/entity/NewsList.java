/*
 * Result subclass adding a PagerNews data field with a plain getter and setter.
 */
package com.ixvitec.icare.app.entity;

public class NewsList extends Result {
    private PagerNews data;

    public PagerNews getData() {
        return data;
    }

    public void setData(PagerNews data) {
        this.data = data;
    }
}
