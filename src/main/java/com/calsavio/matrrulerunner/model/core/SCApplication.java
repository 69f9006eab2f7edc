/*
 * Application-level settings bound from JSON: rules for init, resume and entering background,
 * declared constants and variables, and one init rule per library keyed by name. Unknown JSON
 * properties are ignored, and any field absent from the JSON stays null.
 */
package com.calsavio.matrrulerunner.model.core;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.LinkedHashMap;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SCApplication {

    /**
     * Each lifecycle rule may be null when the JSON leaves it out, so readers of these getters
     * must handle a missing rule.
     */
    private SCLifeCycleRule onInit;

    private SCLifeCycleRule onResume;
    private SCLifeCycleRule onEnterBackground;

    /*Constant declarations*/
    private List<Object> constants;

    /*Variable declarations*/
    private List<Object> variables;

    /*in LinkedHashMap libs will be iterated in load order*/
    private LinkedHashMap<String, SCLifeCycleRule> libInits;

    /**
     * Entries stay as untyped objects exactly as deserialized.
     */
    public List<Object> getVariables() {
        return variables;
    }

    public void setVariables(List<Object> variables) {
        this.variables = variables;
    }

    public SCLifeCycleRule getOnInit() {
        return onInit;
    }

    public void setOnInit(SCLifeCycleRule onInit) {
        this.onInit = onInit;
    }

    public SCLifeCycleRule getOnResume() {
        return onResume;
    }

    public void setOnResume(SCLifeCycleRule onResume) {
        this.onResume = onResume;
    }

    public SCLifeCycleRule getOnEnterBackground() {
        return onEnterBackground;
    }

    public void setOnEnterBackground(SCLifeCycleRule onEnterBackground) {
        this.onEnterBackground = onEnterBackground;
    }

    /**
     * Returns the stored map itself, not a copy, or null if none was set.
     */
    public LinkedHashMap<String, SCLifeCycleRule> getLibInits() {
        return libInits;
    }

    public void setLibInits(LinkedHashMap<String, SCLifeCycleRule> libInits) {
        this.libInits = libInits;
    }

    public List<Object> getConstants() {
        return constants;
    }

    public void setConstants(List<Object> constants) {
        this.constants = constants;
    }
}
