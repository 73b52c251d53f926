// Stands in for the IM SDK (com.alibaba.mobileim), which is not served: a plain in-process version.
package com.alibaba.mobileim.conversation;

public class YWMessageType {
    /** How a send ended, told to IYWMessageLifeCycleListener.onMessageLifeFinishSend. */
    public enum SendState {
        success, fail
    }
}
