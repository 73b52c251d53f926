/*
 * Result subclass adding a Contacts data field with a plain getter and setter.
 */
package com.ixvitec.icare.app.entity;

public class ContactsInfo extends Result {
    private Contacts data;

    public Contacts getData() {
        return data;
    }

    public void setData(Contacts data) {
        this.data = data;
    }
}
