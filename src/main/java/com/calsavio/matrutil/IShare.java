/*
 * Single-method callback with one no-argument finish hook.
 */
package com.calsavio.matrutil;

public interface IShare {

    public void finish();
}
