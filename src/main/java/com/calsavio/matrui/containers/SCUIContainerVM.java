/*
 * Serves as the base view model for layout nodes read from JSON by Jackson, where the "type"
 * property selects the concrete subclass. It keeps the raw events list and derives the tap and
 * long-press action lists from it on first use, caching them in fields that JSON ignores. It
 * extends BaseObservable so data binding can observe it. validate and createView do nothing here
 * and return no view; subclasses override them to check and build their own node.
 */
package com.calsavio.matrui.containers;

import android.content.Context;
import android.view.View;

import androidx.databinding.BaseObservable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.calsavio.matrdatasource.ISCDataSourceObject;
import com.calsavio.matrui.IUIBuilder;
import com.calsavio.matrui.flow.action.SCUIAction;
import com.calsavio.matrui.flow.event.SCUIEvent;
import com.calsavio.matrui.model.Datasource;
import com.calsavio.matrui.styles.SCUIStyleControl;
import com.calsavio.matrui.validators.ISCUIValidate;
import com.calsavio.matrui.validators.ISCUIValidator;
import com.calsavio.matrui.views.SCUIListVM;
import com.calsavio.matrui.views.SCUISpinnerVM;
import com.calsavio.matrutil.MatrException;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = SCUIHorizontalContainerVM.class, name = "HorizontalContainer"),
        @JsonSubTypes.Type(value = SCUIVerticalContainerVM.class, name = "VerticalContainer"),
        @JsonSubTypes.Type(value = SCUIElementContainerVM.class, name = "ElementContainer"),
        @JsonSubTypes.Type(value = SCUISpinnerVM.class, name = "Select"),
        @JsonSubTypes.Type(value = SCUIListVM.class, name = "List"),
        @JsonSubTypes.Type(value = Datasource.class, name = "DATASOURCE")
})
public class SCUIContainerVM extends BaseObservable implements IUIBuilder, ISCUIValidate {

    private String type;
    private String identifier;
    // Not read from or written to JSON; filled lazily from events by getOnTapEvent or set
    // directly.
    @JsonIgnore
    private List<SCUIAction> onTapEvent;
    @JsonIgnore
    private List<SCUIAction> onLongPressEvent;
    private List<SCUIEvent> events;
    // Runtime-only link to the data item this node shows, kept out of JSON.
    @JsonIgnore
    private ISCDataSourceObject dataSourceObjectItem;
    // Starts as a fresh SCUIStyleControl, so a node whose JSON has no style still returns an
    // object here.
    private SCUIStyleControl styleControl = new SCUIStyleControl();

    // Filters events through SCUIEvent.getEventsForAction with true and caches the result. If
    // events is empty, the field stays null, null is returned, and the filter runs again on the
    // next call. A non-null list set through setOnTapEvent is returned as is.
    public List<SCUIAction> getOnTapEvent() {
        if (this.onTapEvent == null) {
            if (this.events.size() > 0) {
                this.onTapEvent = SCUIEvent.getEventsForAction(true, getEvents());
                return this.onTapEvent;
            }
        }
        return onTapEvent;
    }

    public void setOnTapEvent(List<SCUIAction> onTapEvent) {
        this.onTapEvent = onTapEvent;
    }

    // Same caching as getOnTapEvent, but passes false to select the long-press actions.
    public List<SCUIAction> getOnLongPressEvent() {
        if (this.onLongPressEvent == null) {
            if (this.events.size() > 0) {
                this.onLongPressEvent = SCUIEvent.getEventsForAction(false, getEvents());
                return this.onLongPressEvent;
            }
        }
        return onLongPressEvent;
    }

    public void setOnLongPressEvent(List<SCUIAction> onLongPressEvent) {
        this.onLongPressEvent = onLongPressEvent;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<SCUIEvent> getEvents() {
        return events;
    }

    public void setEvents(List<SCUIEvent> events) {
        this.events = events;
    }

    public ISCDataSourceObject getDataSourceObjectItem() {
        return dataSourceObjectItem;
    }

    public void setDataSourceObjectItem(ISCDataSourceObject dataSourceObjectItem) {
        this.dataSourceObjectItem = dataSourceObjectItem;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public SCUIStyleControl getStyleControl() {
        return styleControl;
    }

    public void setStyleControl(SCUIStyleControl styleControl) {
        this.styleControl = styleControl;
    }

    // No checks for the base node; subclasses such as SCUIElementContainerVM forward themselves to
    // the matching validator method.
    @Override
    public void validate(ISCUIValidator validator) throws MatrException {

    }

    // Base nodes build nothing and return null; concrete subclasses return their own view.
    @Override
    public View createView(Context context, String layoutId) {
        return null;
    }

}
