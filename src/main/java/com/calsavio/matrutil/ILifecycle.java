/*
 * Single-method contract exposing one no-argument closeApp hook.
 */
package com.calsavio.matrutil;

public interface ILifecycle {

    public void closeApp();
}
