/*
 * Result subclass adding a PageReport data field with a plain getter and setter.
 */
package com.ixvitec.icare.app.entity;

public class ReportList extends Result {
    private PageReport data;

    public PageReport getData() {
        return data;
    }

    public void setData(PageReport data) {
        this.data = data;
    }
}
