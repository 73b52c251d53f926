package com.ixvitec.icare.app.listener;

/**
 * 融云连接
 * 
 */
public interface RongIMListener {
	/**
	 * 连接融云服务器成功
	 */
	public void connectSuccess();
}
