/*
 * Single-method callback with one no-argument cameraFinish hook.
 */
package com.calsavio.matrutil;

public interface ICamera {

    public void cameraFinish();
}
