package com.ixvitec.icare.app.http.listener;

/**
 * Token是否失效监听器
 * 
 */
public interface TokenInvalidListener {

	/**
	 * 是否失效
	 */
	public void tokenInvalid();

}
