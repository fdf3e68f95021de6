/*
 * Keeps the network listeners for subclasses; notifyNetworkChanged calls networkChanged on each
 * registered listener in the order they were added.
 */
package com.daltevex.molap.network;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractNetwork<Node, Link, Column, Value> implements Network<Node, Link, Column, Value> {

    private List<NetworkListener> listeners;

    public AbstractNetwork() {
        listeners = new ArrayList<NetworkListener>();
    }

    @Override
    public void addNetworkListener(NetworkListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeNetworkListener(NetworkListener listener) {
        // Removes the first matching registration, so a listener added twice stays registered
        // once.
        listeners.remove(listener);
    }

    protected void notifyNetworkChanged() {
        for (NetworkListener listener : listeners) {
            listener.networkChanged();
        }
    }

}
