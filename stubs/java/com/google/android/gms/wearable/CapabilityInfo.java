// Stands in for Play services' Wear data layer (com.google.android.gms.wearable.CapabilityInfo):
// see Wearable.java.
package com.google.android.gms.wearable;

import java.util.Collections;
import java.util.Set;

public class CapabilityInfo {
    private final String name;
    private final Set<Node> nodes;

    CapabilityInfo(String name, Set<Node> nodes) {
        this.name = name;
        this.nodes = Collections.unmodifiableSet(nodes);
    }

    public String getName() {
        return name;
    }

    /** The connected nodes that have this capability. */
    public Set<Node> getNodes() {
        return nodes;
    }

    @Override
    public String toString() {
        return "CapabilityInfo{" + name + ", " + nodes + "}";
    }
}
