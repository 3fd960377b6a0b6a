// Stands in for Play services' Wear data layer (com.google.android.gms.wearable.CapabilityClient):
// see Wearable.java. A capability named N has the URI wear://*/N for listeners added by URI.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class CapabilityClient {
    /** For getCapability: every node that has the capability. */
    public static final int FILTER_ALL = 0;
    /** For addListener by URI: capabilities whose URI starts with the given one. */
    public static final int FILTER_PREFIX = 1;

    public interface OnCapabilityChangedListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }

    private static final class Registration {
        final OnCapabilityChangedListener listener;
        final String capability; // null for a registration by URI
        final String uri;
        final int filterType;

        Registration(OnCapabilityChangedListener listener, String capability, String uri,
                     int filterType) {
            this.listener = listener;
            this.capability = capability;
            this.uri = uri;
            this.filterType = filterType;
        }

        boolean matches(String name) {
            if (capability != null) {
                return capability.equals(name);
            }
            String capabilityUri = "wear://*/" + name;
            return filterType == FILTER_PREFIX ? capabilityUri.startsWith(uri) : capabilityUri.equals(uri);
        }
    }

    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    CapabilityClient() {
    }

    /**
     * The node filter is ignored: the stub always gives only connected nodes with the capability,
     * whereas Play services with FILTER_ALL also counts known nodes that are not connected.
     */
    public Task<CapabilityInfo> getCapability(String name, int nodeFilter) {
        return Tasks.forResult(info(name));
    }

    public Task<Void> addListener(OnCapabilityChangedListener listener, String capability) {
        registrations.add(new Registration(listener, capability, null, 0));
        return Tasks.forResult(null);
    }

    public Task<Void> addListener(OnCapabilityChangedListener listener, Uri uri, int filterType) {
        registrations.add(new Registration(listener, null, uri.toString(), filterType));
        return Tasks.forResult(null);
    }

    /** Removes every registration of the listener. */
    public Task<Boolean> removeListener(OnCapabilityChangedListener listener) {
        boolean removed = false;
        for (Registration registration : registrations) {
            if (registration.listener == listener) {
                removed |= registrations.remove(registration);
            }
        }
        return Tasks.forResult(removed);
    }

    /** Removes the registration of the listener for that capability. */
    public Task<Boolean> removeListener(OnCapabilityChangedListener listener, String capability) {
        boolean removed = false;
        for (Registration registration : registrations) {
            if (registration.listener == listener && capability.equals(registration.capability)) {
                removed |= registrations.remove(registration);
            }
        }
        return Tasks.forResult(removed);
    }

    private static CapabilityInfo info(String name) {
        Set<Node> nodes = new LinkedHashSet<>();
        for (Node node : Wearable.connectedNodes()) {
            if (node.capabilities.contains(name)) {
                nodes.add(node);
            }
        }
        return new CapabilityInfo(name, nodes);
    }

    void notifyChanged(Collection<String> capabilities) {
        for (String name : capabilities) {
            final CapabilityInfo info = info(name);
            for (final Registration registration : registrations) {
                if (registration.matches(name)) {
                    Wearable.post(new Runnable() {
                        @Override
                        public void run() {
                            if (registrations.contains(registration)) {
                                registration.listener.onCapabilityChanged(info);
                            }
                        }
                    });
                }
            }
        }
    }
}
