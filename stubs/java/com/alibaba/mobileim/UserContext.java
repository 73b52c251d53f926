// Stands in for the IM SDK (com.alibaba.mobileim), which is not served: a plain in-process version.
package com.alibaba.mobileim;

import java.io.Serializable;

/** Whose IM data a screen shows; passed to fragments as the "user_context" argument. */
public class UserContext implements Serializable {
    private final String userId;
    private final String appKey;

    public UserContext(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
    }

    public String getUserId() {
        return userId;
    }

    public String getAppKey() {
        return appKey;
    }
}
