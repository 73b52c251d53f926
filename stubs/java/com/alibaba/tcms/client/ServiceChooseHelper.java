// Stands in for the IM SDK's background service helper (com.alibaba.tcms), which is not served.
package com.alibaba.tcms.client;

import android.content.Context;

import com.alibaba.mobileim.YWSDK;

public class ServiceChooseHelper {
    /** Stops the IM service of this process (see YWSDK.exitService). */
    public static void exitService(Context context) {
        YWSDK.exitService();
    }
}
