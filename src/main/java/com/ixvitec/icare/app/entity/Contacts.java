/*
 * Serializable wrapper around a list of Friend objects, stored and returned by the same reference,
 * with no copying or null handling.
 */
package com.ixvitec.icare.app.entity;

import java.io.Serializable;
import java.util.List;

public class Contacts implements Serializable{
   private List<Friend> userlist;

    public List<Friend> getUserlist() {
        return userlist;
    }

    public void setUserlist(List<Friend> userlist) {
        this.userlist = userlist;
    }
}
