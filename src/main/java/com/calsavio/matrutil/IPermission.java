/*
 * Permission request outcome callbacks; GPS implements both to wake askPermission.
 */
package com.calsavio.matrutil;

public interface IPermission {

    public void permissionGranted();
    public void permissionDenied();
}
