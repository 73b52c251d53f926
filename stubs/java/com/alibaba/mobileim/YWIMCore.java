// Stands in for the IM SDK (com.alibaba.mobileim), which is not served: a plain in-process version.
package com.alibaba.mobileim;

import com.alibaba.mobileim.login.IYWConnectionListener;

import java.util.ArrayList;
import java.util.List;

/** A kit's connection: tells its listeners of connection events. */
public class YWIMCore {
    final List<IYWConnectionListener> connectionListeners = new ArrayList<IYWConnectionListener>();

    public void addConnectionListener(IYWConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(IYWConnectionListener listener) {
        connectionListeners.remove(listener);
    }
}
