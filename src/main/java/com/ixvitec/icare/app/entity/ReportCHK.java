/*
 * Serializable holder of the disp and nomoal strings, carried singly by ReportInfo and listed by
 * ReportMedList.
 */
package com.ixvitec.icare.app.entity;

import java.io.Serializable;

public class ReportCHK implements Serializable {
    private String disp;
    private String nomoal;

    public String getDisp() {
        return disp;
    }

    public void setDisp(String disp) {
        this.disp = disp;
    }
}
