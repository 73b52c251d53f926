/*
 * Base of the answer types here; subclasses such as UserInfo and ReportDetails add a data field
 * beside these two.
 */
package com.ixvitec.icare.app.entity;

import java.io.Serializable;

/**
 * The envelope of every backend answer: ResultCode (1 success, -1 token invalid, else
 * ResultMessage says what went wrong).
 */
public class Result implements Serializable {
    /**
     * Any value other than 1 or -1 is a plain failure.
     */
    private int ResultCode;
    private String ResultMessage;

    public int getResultCode() {
        return ResultCode;
    }

    public void setResultCode(int resultCode) {
        ResultCode = resultCode;
    }

    public String getResultMessage() {
        return ResultMessage;
    }

    public void setResultMessage(String resultMessage) {
        ResultMessage = resultMessage;
    }
}
