/*
 * Adds one ReportInfo field to the code and message inherited from Result.
 */
package com.ixvitec.icare.app.entity;

/**
 * Carries one ReportInfo as data.
 */
public class ReportDetails extends Result {
    private ReportInfo data;

    public ReportInfo getData() {
        return data;
    }

    public void setData(ReportInfo data) {
        this.data = data;
    }
}
