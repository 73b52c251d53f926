/*
 * Adds one User field, named data, to the code and message inherited from Result.
 */
package com.ixvitec.icare.app.entity;

/**
 * Carries a User as data (login, register, profile and password answers).
 */
public class UserInfo extends Result {
    private User data;

    public User getData() {
        return data;
    }

    public void setData(User data) {
        this.data = data;
    }
}
