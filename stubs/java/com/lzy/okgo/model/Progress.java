// Stands in for OkGo's com.lzy.okgo.model.Progress (OkGo is not served): how far a response body was read.
package com.lzy.okgo.model;

public class Progress {
    /** Bytes read so far, bytes expected (-1 when unknown), bytes per second. */
    public long currentSize;
    public long totalSize;
    public long speed;
    /** currentSize / totalSize, 0 when the size is unknown. */
    public float fraction;
}
