package com.calsavio.matrui.views;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.calsavio.matrui.flow.action.SCUIAction;

import java.util.List;

/**
 * A navigation bar button that opens a popup menu with one entry per action, titled by the
 * action's title. It is not an SCUIButtonVM: the navigation bar view tells the two apart by class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SCUIMultiButtonVM {

    /**
     * Holds SCUIAction objects.
     */
    @JsonDeserialize(contentAs = SCUIAction.class)
    private List<Object> actions;

    public List<Object> getActions() {
        return actions;
    }

    public void setActions(List<Object> actions) {
        this.actions = actions;
    }
}
