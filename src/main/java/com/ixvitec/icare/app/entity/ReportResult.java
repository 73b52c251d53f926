/*
 * Carries a single isreported flag, a primitive boolean that reads false until setIsreported is
 * called.
 */
package com.ixvitec.icare.app.entity;

import java.io.Serializable;

public class ReportResult implements Serializable {
    private boolean isreported;

    public boolean isIsreported() {
        return isreported;
    }

    public void setIsreported(boolean isreported) {
        this.isreported = isreported;
    }
}
