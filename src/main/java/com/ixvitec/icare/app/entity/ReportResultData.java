/*
 * Result subclass whose data field holds a ReportResult, read and written through getData and
 * setData.
 */
package com.ixvitec.icare.app.entity;

public class ReportResultData extends Result {

    private ReportResult data;

    public ReportResult getData() {
        return data;
    }

    public void setData(ReportResult data) {
        this.data = data;
    }
}
