/*
 * Models UI events read by Jackson, where the JSON "type" property selects SCUIEventTap for
 * "TapEvent" or SCUILongPressEvent for "LongPressEvent", each holding a list of SCUIAction
 * objects. The static getEventsForAction gathers, from a list of such events, the actions of every
 * event of one of the two kinds, in list order.
 */
package com.calsavio.matrui.flow.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.calsavio.matrui.flow.action.SCUIAction;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = SCUIEventTap.class, name = "TapEvent"),
        @JsonSubTypes.Type(value = SCUILongPressEvent.class, name = "LongPressEvent")
})
public class SCUIEvent {

    // EVENT
    private String type;
    private List<SCUIAction> actions;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<SCUIAction> getActions() {
        return actions;
    }

    public void setActions(List<SCUIAction> actions) {
        this.actions = actions;
    }

    /**
     * Get available actions for tap or long press events.
     *
     * @param tapEvent True for tap events, false for long press events
     * @param events List of events
     * @return List of actions.
     */
    public static List<SCUIAction> getEventsForAction(boolean tapEvent, List<SCUIEvent> events) {

        // The result is always a new list and never null; it holds the same action objects, not
        // copies, and stays empty when events is null or empty.
        List<SCUIAction> actions = new ArrayList<SCUIAction>();

        if (events != null && events.size() > 0) {
            for (SCUIEvent event: events) {
                if (event != null) {
                    // Matching is by runtime subclass only, so a plain SCUIEvent adds nothing, and
                    // neither do null events or null or empty action lists. For example, [Tap(a1,
                    // a2), LongPress(b1), Tap(a3)] gives [a1, a2, a3] when tapEvent is true and
                    // [b1] when it is false.
                    if (tapEvent) {
                        if (event instanceof SCUIEventTap) {
                            if (event.getActions() != null && event.getActions().size() > 0) {
                                for (SCUIAction action: event.getActions()) {
                                    actions.add(action);
                                }
                            }
                        }
                    } else {
                        if (event instanceof SCUILongPressEvent) {
                            if (event.getActions() != null && event.getActions().size() > 0) {
                                for (SCUIAction action: event.getActions()) {
                                    actions.add(action);
                                }
                            }
                        }
                    }
                }
            }
        }

        return actions;
    }
}
