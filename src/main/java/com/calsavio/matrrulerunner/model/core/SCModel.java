/*
 * Jackson fills this from one model object in the app's JSON and skips keys the class does not
 * declare; each field is set only when its key is present.
 */
package com.calsavio.matrrulerunner.model.core;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A model definition as read from JSON; the parser builds the runtime Model from it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SCModel {
    private String id;
    private String name;
    /**
     * A primitive, so a model whose JSON has no "transition" key reads as false.
     */
    private boolean transition;
    /**
     * Stays null when the JSON has no "attributes" key, so callers must check for null before
     * walking it.
     */
    private List<SCAttribute> attributes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isTransition() {
        return transition;
    }

    public void setTransition(boolean transition) {
        this.transition = transition;
    }

    public List<SCAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<SCAttribute> attributes) {
        this.attributes = attributes;
    }
}
