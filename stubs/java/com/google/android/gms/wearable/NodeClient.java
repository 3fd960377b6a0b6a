// Stands in for Play services' Wear data layer (com.google.android.gms.wearable.NodeClient): see
// Wearable.java. The connected nodes are those that the host's part connected.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class NodeClient {
    NodeClient() {
    }

    public Task<List<Node>> getConnectedNodes() {
        return Tasks.forResult(Wearable.connectedNodes());
    }
}
