/*
 * Holds the reports of one page in a single list; callers must check it for null before reading.
 */
package com.ixvitec.icare.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One page of reports; a missing list means there is no more.
 */
public class PageReport implements Serializable {
    private List<Report> reportlist;

    public List<Report> getReportlist() {
        return reportlist;
    }

    public void setReportlist(List<Report> reportlist) {
        this.reportlist = reportlist;
    }
}
