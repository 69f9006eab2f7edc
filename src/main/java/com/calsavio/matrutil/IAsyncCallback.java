/*
 * Single-method callback that is handed a title and a message string.
 */
package com.calsavio.matrutil;

public interface IAsyncCallback {
    
    public void onMessagedReceived(String title, String message);
}
