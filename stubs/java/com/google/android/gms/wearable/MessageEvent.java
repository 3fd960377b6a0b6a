// Stands in for Play services' Wear data layer (com.google.android.gms.wearable.MessageEvent):
// see Wearable.java.
package com.google.android.gms.wearable;

/**
 * Unlike Play services, this stub lacks getRequestId; the id shows only in toString.
 */
public class MessageEvent {
    private final int requestId;
    private final String path;
    private final byte[] data;
    private final String sourceNodeId;

    MessageEvent(int requestId, String path, byte[] data, String sourceNodeId) {
        this.requestId = requestId;
        this.path = path;
        this.data = data == null ? null : data.clone();
        this.sourceNodeId = sourceNodeId;
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }

    public String getSourceNodeId() {
        return sourceNodeId;
    }

    @Override
    public String toString() {
        return "MessageEvent{" + requestId + ", " + path + ", "
                + (data == null ? 0 : data.length) + " bytes from " + sourceNodeId + "}";
    }
}
