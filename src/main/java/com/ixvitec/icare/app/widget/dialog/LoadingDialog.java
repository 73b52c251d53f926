/*
 * Builds a loading dialog from an inflated layout that shows the given message. The size is fixed
 * from the screen width when the dialog is created.
 */
package com.ixvitec.icare.app.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.util.Utils;

public class LoadingDialog {

	private Dialog mLoadingDialog;
	public LoadingDialog(Activity context, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.dlg_loading, null);
		TextView loadingText = (TextView) view.findViewById(R.id.dlg_loading_text_tv);
		loadingText.setText(msg);

		mLoadingDialog = new Dialog(context, R.style.alert_dialog);

		// set Layoutparams
		int width = Utils.getScreenWidth(context) / 2;
		// Both sides come from the screen width. For a 1080 px wide screen the dialog is 540 by
		// 360.
		int height = Utils.getScreenWidth(context) / 3;
		mLoadingDialog.setContentView(view, new RelativeLayout.LayoutParams(width, height));
	}

	public void setCancelable(boolean cancelable) {
		mLoadingDialog.setCancelable(cancelable);
	}

	public void setCanceledOnTouchOutside(boolean cancelable) {
		mLoadingDialog.setCanceledOnTouchOutside(cancelable);

	}

	/**
	 * The dialog is created in the constructor, so show can be called directly after construction.
	 */
	public void show() {
		mLoadingDialog.show();

	}

	public void dismiss() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

}
