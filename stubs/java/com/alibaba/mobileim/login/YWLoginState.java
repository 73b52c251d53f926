// Stands in for the IM SDK (com.alibaba.mobileim), which is not served: a plain in-process version.
package com.alibaba.mobileim.login;

public enum YWLoginState {
    success, fail, disconnect, idle
}
