package com.calsavio.matrrulerunner.model.core;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Makes a rule run when a model changes: model is the model name, as the variable name the changed
 * instance gets in the rule, and attrs the attribute paths listened to (empty for all attributes).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SCRuleListen {
    /**
     * Plain strings. Nothing here checks that the model or the attribute paths exist.
     */
    private String model;
    private String as;
    /**
     * Null when the JSON omits the key.
     */
    private List<String> attrs;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getAs() {
        return as;
    }

    public void setAs(String as) {
        this.as = as;
    }

    public List<String> getAttrs() {
        return attrs;
    }

    public void setAttrs(List<String> attrs) {
        this.attrs = attrs;
    }
}
