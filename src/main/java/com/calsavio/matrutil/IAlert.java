/*
 * Callback contract with one method per alert button: positive, negative, ok and cancel.
 */
package com.calsavio.matrutil;

public interface IAlert {

    public void positiveButton();
    public void negativeButton();
    public void okButton();
    public void cancelButton();
}
