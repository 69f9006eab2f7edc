/*
 * Callback pair signalling that an activity has loaded or finished.
 */
package com.calsavio.matrutil;

public interface INavigate {

    public void activityLoaded();
    public void activityFinished();
}
