// Stands in for the IM SDK (com.alibaba.mobileim), which is not served: a plain in-process version.
package com.alibaba.mobileim.utility;

/** Remembers which user last signed in, for the SDK's auto-login. */
public class IMAutoLoginInfoStoreUtil {
    private static String loginUserId;

    public static void setLoginUserId(String userId) {
        loginUserId = userId;
    }
}
