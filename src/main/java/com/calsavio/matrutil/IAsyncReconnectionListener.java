/*
 * Single-method listener offering one no-argument reconnection hook, onReconnect.
 */
package com.calsavio.matrutil;

public interface IAsyncReconnectionListener {

    public void onReconnect();
}
