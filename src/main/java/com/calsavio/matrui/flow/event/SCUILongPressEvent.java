/*
 * Marker subclass for events with the JSON type "LongPressEvent"; adds no members.
 */
package com.calsavio.matrui.flow.event;

import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("LongPressEvent")
public class SCUILongPressEvent extends SCUIEvent {

    // LONG PRESS EVENT

}
