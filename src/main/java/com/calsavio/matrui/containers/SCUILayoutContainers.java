/*
 * Sizing and listener hooks that the container views implement: a root pass, a parent-driven pass
 * and event wiring.
 */
package com.calsavio.matrui.containers;

public interface SCUILayoutContainers {
    void setLayoutContainer();
    void setLayoutFromParent(int mWidthparent, int mHeightParent, String mTypeParent);
    void addListenerEvents(boolean mIsAvailable);


}
