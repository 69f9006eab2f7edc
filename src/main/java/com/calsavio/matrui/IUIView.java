/*
 * Single-method contract, refreshView, taking no arguments and returning nothing.
 */
package com.calsavio.matrui;

public interface IUIView {
    void refreshView();
}
