/*
 * Single callback for reporting that the network connection is unstable.
 */
package com.ixvitec.icare.app.http.listener;

/**
 * 网络不稳定监听器
 *
 */
public interface NetworkInstable {

    public void networkInstable();

}
