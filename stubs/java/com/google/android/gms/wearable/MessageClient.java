// Stands in for Play services' Wear data layer (com.google.android.gms.wearable.MessageClient):
// see Wearable.java. A message sent to a connected node reaches every message listener
// registered in this process (helpers and created WearableListenerServices alike).
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class MessageClient {
    public interface OnMessageReceivedListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    private static final AtomicInteger nextRequestId = new AtomicInteger(1);
    private final List<OnMessageReceivedListener> listeners = new CopyOnWriteArrayList<>();

    MessageClient() {
    }

    public Task<Void> addListener(OnMessageReceivedListener listener) {
        listeners.add(listener);
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnMessageReceivedListener listener) {
        return Tasks.forResult(listeners.remove(listener));
    }

    /**
     * Sends a message to a node; the task gives the request id, or fails when no node with that
     * id is connected.
     */
    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        if (!Wearable.isConnected(nodeId)) {
            return Tasks.forException(new IllegalStateException("Node not connected: " + nodeId));
        }
        int requestId = nextRequestId.getAndIncrement();
        final MessageEvent event = new MessageEvent(requestId, path, data, Wearable.LOCAL_NODE_ID);
        Wearable.deliver(listeners, listener -> listener.onMessageReceived(event));
        return Tasks.forResult(requestId);
    }
}
