/*
 * Lazily created process-wide holder for the single SCUIData that the UI classes read through
 * getInstance().getUiData().
 */
package com.calsavio.matrui;

import com.calsavio.matrui.model.SCUIData;

public class SCUIRepository {

    private static SCUIRepository instance;

    private SCUIData uiData;

    public static SCUIRepository getInstance() {
        if (instance == null) {
            instance = new SCUIRepository();
        }

        return instance;
    }

    public SCUIData getUiData() {
        return uiData;
    }

    public void setUiData(SCUIData uiData) {
        this.uiData = uiData;
    }

    /**
     * After this call, getUiData returns null until setUiData is called again.
     */
    public void cleanUIRepository() {

        uiData = null;
    }

}
