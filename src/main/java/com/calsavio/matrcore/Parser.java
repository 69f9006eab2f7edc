/*
 * Jackson binds one JSON object to this bean, reading data as an SCData and ui as an SCUIData.
 * Unknown properties are skipped instead of failing, and absent ones leave their field null.
 */
package com.calsavio.matrcore;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calsavio.matrrulerunner.model.core.SCData;
import com.calsavio.matrui.model.SCUIData;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Parser  {
    private SCData data;
    private SCUIData ui;

    public SCData getData() {
        return data;
    }

    public void setData(SCData data) {
        this.data = data;
    }

    public SCUIData getUi() {
        return ui;
    }

    public void setUi(SCUIData ui) {
        this.ui = ui;
    }
}
