// Stands in for Play services' Wear data layer (com.google.android.gms.wearable.Node): see
// Wearable.java. A node is made by the host's part, Wearable.connectNode.
package com.google.android.gms.wearable;

import java.util.Collections;
import java.util.Set;

public class Node {
    private final String id;
    private final String displayName;
    final Set<String> capabilities;

    Node(String id, String displayName, Set<String> capabilities) {
        this.id = id;
        this.displayName = displayName;
        this.capabilities = Collections.unmodifiableSet(capabilities);
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Node && ((Node) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "Node{" + id + ", " + displayName + "}";
    }
}
