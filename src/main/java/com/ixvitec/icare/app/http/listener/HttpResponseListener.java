/*
 * Receives one request's outcome: onSuccess with the parsed entity, or onError with a possibly
 * null Throwable.
 */
package com.ixvitec.icare.app.http.listener;

/**
 * Http请求响应监听器和解析结果监听器
 * 
 * @param <T>
 *            根据不同的需求返回的不同的返回结果实体
 */
public interface HttpResponseListener<T> {

	/**
	 * 响应结果监听
	 * 
	 * @param object
	 *            实体类
	 */
	public void onSuccess(T object);
	
	public void onError(Throwable throwable);
	
}
