/*
 * Wraps a list of ReportCHK entries; the list is stored and returned as the same reference,
 * without copying.
 */
package com.ixvitec.icare.app.entity;

import java.io.Serializable;
import java.util.List;

public class ReportMedList implements Serializable{

    private List<ReportCHK> med;

    public List<ReportCHK> getMed() {
        return med;
    }

    public void setMed(List<ReportCHK> med) {
        this.med = med;
    }
}
