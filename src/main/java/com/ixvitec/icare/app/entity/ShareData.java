/*
 * Result subclass adding a Share data field with a plain getter and setter.
 */
package com.ixvitec.icare.app.entity;

public class ShareData extends Result {
    private Share data;

    public Share getData() {
        return data;
    }

    public void setData(Share data) {
        this.data = data;
    }
}
