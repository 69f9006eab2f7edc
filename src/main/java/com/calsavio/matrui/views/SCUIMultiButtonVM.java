package com.calsavio.matrui.views;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.calsavio.matrui.flow.action.SCUIAction;

import java.util.List;

/**
 * A navigation bar button that opens a popup menu with one entry per action, titled by the
 * action's title. It comes in the bar's button lists as a "MultiButton" element, and the
 * navigation bar view tells it from a plain button by class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("MultiButton")
public class SCUIMultiButtonVM extends SCUIButtonVM {

    /**
     * Holds SCUIAction objects.
     */
    @JsonDeserialize(contentAs = SCUIAction.class)
    private List<Object> actions;

    /**
     * Jackson builds each element as an SCUIAction, but setActions takes any list. Code that casts
     * the elements depends on that.
     */
    public List<Object> getActions() {
        return actions;
    }

    public void setActions(List<Object> actions) {
        this.actions = actions;
    }
}
