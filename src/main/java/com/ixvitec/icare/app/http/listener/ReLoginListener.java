package com.ixvitec.icare.app.http.listener;

/**
 * 重新登陆监听器
 *
 * @param <T> 根据不同的需求返回的不同的返回结果实体
 */
public interface ReLoginListener<T> {

    /**
     * 重新登陆成功
     *
     * @param userInfo
     */
    public void success(T userInfo);

    /**
     * 重新登陆失败
     */
    public void failed();

}
