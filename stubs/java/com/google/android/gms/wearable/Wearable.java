// Stands in for Play services' Wear data layer (com.google.android.gms.wearable.Wearable), which
// needs Play services and a paired device and is not available here. One process-wide hub plays
// both sides of the phone-watch link: a message sent to a connected node reaches every message
// listener registered in this process, a put data item reaches every data listener. Only the
// members that the app calls, plus the host's part (connectNode, disconnectNode, reset) with
// which an example or a test says which nodes are connected and which capabilities they have.
package com.google.android.gms.wearable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public final class Wearable {
    /** The id of this process's own node: the source of the messages it sends. */
    static final String LOCAL_NODE_ID = "local";

    private static final Map<String, Node> connectedNodes = new LinkedHashMap<>();
    private static DataClient dataClient = new DataClient();
    private static MessageClient messageClient = new MessageClient();
    private static CapabilityClient capabilityClient = new CapabilityClient();
    private static final NodeClient nodeClient = new NodeClient();

    private Wearable() {
    }

    public static synchronized DataClient getDataClient(Context context) {
        return dataClient;
    }

    public static synchronized MessageClient getMessageClient(Context context) {
        return messageClient;
    }

    public static synchronized CapabilityClient getCapabilityClient(Context context) {
        return capabilityClient;
    }

    public static NodeClient getNodeClient(Context context) {
        return nodeClient;
    }

    //region Host's part

    /**
     * Connects a node (replacing a connected node with the same id) and notifies the capability
     * listeners of each capability it has.
     */
    public static Node connectNode(String id, String displayName, String... capabilities) {
        Node node = new Node(id, displayName,
                new LinkedHashSet<>(Arrays.asList(capabilities)));
        Set<String> changed = new LinkedHashSet<>(node.capabilities);
        CapabilityClient client;
        synchronized (Wearable.class) {
            Node old = connectedNodes.put(id, node);
            if (old != null) {
                changed.addAll(old.capabilities);
            }
            client = capabilityClient;
        }
        client.notifyChanged(changed);
        return node;
    }

    /** Disconnects a node and notifies the capability listeners of each capability it had. */
    public static void disconnectNode(String id) {
        Node old;
        CapabilityClient client;
        synchronized (Wearable.class) {
            old = connectedNodes.remove(id);
            client = capabilityClient;
        }
        if (old != null) {
            client.notifyChanged(old.capabilities);
        }
    }

    /** Disconnects every node and forgets every listener, without notifying anyone. */
    public static synchronized void reset() {
        connectedNodes.clear();
        dataClient = new DataClient();
        messageClient = new MessageClient();
        capabilityClient = new CapabilityClient();
    }

    //endregion

    static synchronized List<Node> connectedNodes() {
        return new ArrayList<>(connectedNodes.values());
    }

    static synchronized boolean isConnected(String nodeId) {
        return connectedNodes.containsKey(nodeId);
    }

    /** Runs a listener call on the main looper, posted, as Play services delivers it. */
    static void post(Runnable delivery) {
        new Handler(Looper.getMainLooper()).post(delivery);
    }

    /** Posts the call to each listener; one removed before its turn comes is skipped. */
    static <L> void deliver(final List<L> listeners, final Consumer<L> call) {
        for (final L listener : listeners) {
            post(() -> {
                if (listeners.contains(listener)) {
                    call.accept(listener);
                }
            });
        }
    }
}
