/*
 * Marker subclass for events with the JSON type "TapEvent"; adds no members.
 */
package com.calsavio.matrui.flow.event;

import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("TapEvent")
public class SCUIEventTap extends SCUIEvent {

    // TAP EVENT

}
