package com.ixvitec.icare.app.widget.tabhost.listener;

/**
 * <p>
 * 类描述：切换到Tab 的时候回调
 * 
 */
public interface IOnTabChangedListenerInFragment {

	/** On tab changed. */
	public abstract void onTabChanged();
}
