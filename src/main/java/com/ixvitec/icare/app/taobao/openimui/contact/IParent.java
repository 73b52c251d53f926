/*
 * Callbacks a contact fragment calls on its host: swap in fragments, share a YWProfileInfo, track
 * whether the contact exists, and finish with a result.
 */
package com.ixvitec.icare.app.taobao.openimui.contact;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;

/**
 * 操作父类接口
 */
public interface IParent {

    public void addFragment(Fragment fragment, boolean isReplace);

    public YWProfileInfo getYWProfileInfo();

    public void setYWProfileInfo(YWProfileInfo info);

    public void finish(boolean isSuccessed);

    public boolean isHasContactAlready();

    public void setHasContactAlready(boolean isHasContactAlready);

}
