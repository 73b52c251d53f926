package com.ixvitec.icare.app.widget.tabhost.listener;

/**
 * <p>
 * 类描述：当前选择的tab改变的时候回调
 */
public interface IOnTabChangedListenerInActivity {

	/**
	 * On tab changed.
	 * 
	 * @param position
	 *            the position
	 */
	public abstract void onTabChanged(int position);
}
