/*
 * Shows a centered toast whose look comes from the dlg_toast layout instead of the default toast
 * view; the two methods differ only in duration. Each call builds a fresh Toast and view, so
 * nothing is shared between calls.
 */
package com.ixvitec.icare.app.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvitec.icare.app.R;

/**
 * 提示信息
 *
 */
public final class ToastUtil {

    /**
     * 显示短信息
     *
     * @param context
     * @param text
     */
    public static final void showShortMessage(Context context, String text) {
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);

        // Inflating with a null parent drops the layout params of the layout's root, so the toast
        // sizes the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_toast, null);
        TextView tvTips = (TextView) view.findViewById(R.id.dlg_toast_tips_tv);
        tvTips.setText(text);

        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 显示长信息
     *
     * @param context
     * @param text
     */
    public static final void showLongMessage(Context context, String text) {
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);

        View view = LayoutInflater.from(context).inflate(R.layout.dlg_toast, null);
        TextView tvTips = (TextView) view.findViewById(R.id.dlg_toast_tips_tv);
        tvTips.setText(text);

        toast.setView(view);
        // LENGTH_LONG is the only difference from showShortMessage.
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
