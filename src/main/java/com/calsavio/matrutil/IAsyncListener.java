/*
 * Single-method listener told whether a finished asynchronous call succeeded.
 */
package com.calsavio.matrutil;

public interface IAsyncListener {

    public void finishAsyncCall(boolean success);
}
