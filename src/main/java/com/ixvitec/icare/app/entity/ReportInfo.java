/*
 * Groups one Report, one ReportCHK and one ReportMedList into a single serializable object. Each
 * part is set and read on its own, and any part stays null until its setter runs.
 */
package com.ixvitec.icare.app.entity;

import java.io.Serializable;

public class ReportInfo implements Serializable{
   private Report report;
   private ReportCHK chk;
   private ReportMedList med;

    public Report getReport() {
        return report;
    }

    public void setReport(Report report) {
        this.report = report;
    }

    public ReportCHK getChk() {
        return chk;
    }

    public void setChk(ReportCHK chk) {
        this.chk = chk;
    }

    public ReportMedList getMed() {
        return med;
    }

    public void setMed(ReportMedList med) {
        this.med = med;
    }
}
