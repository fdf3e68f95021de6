/*
 * Listener whose one method, networkChanged, takes no arguments.
 */
package com.daltevex.molap.network;

public interface NetworkListener {

    public void networkChanged();
}
