/*
 * Wraps a themed dialog that shows a given layout resource and hands the back key and the dialog
 * window to a caller-supplied callback. showDialog stores the callback before showing. The key
 * handler reads it later, so back-key forwarding only applies after a show with a non-null
 * callback.
 */
package com.ixvitec.icare.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.ixvitec.icare.app.R;

public class CustomDialog {
	private DialogCommon mDialog;
	private int resId;
	private Context mContext = null;

	private ICustomDialog mIDialogInstance = null;

	public CustomDialog(int resId, Context context, boolean cancelAble, boolean cancelOutSide) {
		mContext = context;
		this.resId = resId;
		mDialog = new DialogCommon(mContext, R.style.alert_dialog) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// When a callback is registered, back is consumed here and never reaches the base
				// dialog, so the dialog does not close on back and the callback decides what
				// happens.
				boolean isKeyback = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (null != mIDialogInstance) {
						mIDialogInstance.onKeyDown(keyCode, event);
						isKeyback = true;
					}
				}

				if (!isKeyback) {
					return super.onKeyDown(keyCode, event);
				}
				return isKeyback;
			}
		};
		mDialog.setCancelable(cancelAble);
		mDialog.setCanceledOnTouchOutside(cancelOutSide);
	}

	public void showDialog(ICustomDialog interfaceInstance) {
		if (mDialog == null) {
			return;
		}
		mIDialogInstance = interfaceInstance;
		mDialog.show();
		// The content is set after show(), so the window exists when the callback receives it
		// below.
		mDialog.setContentView(resId);
		Window window = mDialog.getWindow();
		if (mIDialogInstance != null) {
			mIDialogInstance.showWindowDetail(window);
		}
	}

	public void dissmiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	public boolean isShowing() {
		if (mDialog != null && mDialog.isShowing()) {
			return mDialog.isShowing();
		}
		return false;
	}

	class DialogCommon extends Dialog {
		public DialogCommon(Context context, int theme) {
			super(context, theme);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// On the first show the layout is applied here as well.
			setContentView(resId);
		}
	}

	public interface ICustomDialog {
		void onKeyDown(int keyCode, KeyEvent event);
		void showWindowDetail(Window window);
	}

}
