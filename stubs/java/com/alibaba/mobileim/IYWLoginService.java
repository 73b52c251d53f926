// Stands in for the IM SDK (com.alibaba.mobileim), which is not served: a plain in-process version.
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.login.YWLoginState;

public interface IYWLoginService {
    /** Signs the kit's user in; the stand-in checks no password (see YWSDK). */
    void login(String password, IWxCallback callback);

    void logout(IWxCallback callback);

    YWLoginState getLoginState();
}
