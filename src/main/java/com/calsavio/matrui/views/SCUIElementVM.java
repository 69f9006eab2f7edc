/*
 * Serves as the base view-model for controls read from JSON, where Jackson uses the "type"
 * property to pick the subclass, and keeps the binding data those controls share. A dotted bind
 * path is split into a model name and an attribute, and the pair is looked up in
 * SCDataSourceRepository together with the layout id to register a ModelUIObserver. The tap and
 * long-press action lists are built lazily from the raw events list. The type helpers decide a
 * bound value's kind either from the model's current literal or from an item data-source object.
 * The layout id must be set before the bind is resolved, because the observer lookup is keyed by
 * it.
 */
package com.calsavio.matrui.views;

import android.content.Context;
import android.view.View;

import androidx.databinding.Bindable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.calsavio.matrdatasource.ISCDataSource;
import com.calsavio.matrdatasource.ISCDataSourceObject;
import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrdatasource.SCDataSourceTypes;
import com.calsavio.matrdatasource.SCIItemDataSourceObject;
import com.calsavio.matrrulerunner.ModelHelper;
import com.calsavio.matrrulerunner.model.core.ModelUIObserver;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrui.IUIBuilder;
import com.calsavio.matrui.containers.SCUIContainerVM;
import com.calsavio.matrui.flow.action.SCUIAction;
import com.calsavio.matrui.flow.event.SCUIEvent;
import com.calsavio.matrui.styles.SCUIStyleControl;
import com.calsavio.matrui.validators.ISCUIValidate;
import com.calsavio.matrui.validators.ISCUIValidator;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.StringUtil;

import java.util.List;

/** Common class for the declaration of the controls. */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSubTypes({
        // Each entry maps the "type" property of the JSON to the subclass Jackson builds;
        // "Switch" builds the toggle subclass SCUIToogleSwitchVM, so UIParser can tell it from a
        // "Checkbox" and set the toggle type.
        @JsonSubTypes.Type(value = SCUILabelVM.class, name = "Label"),
        @JsonSubTypes.Type(value = SCUITextFieldVM.class, name = "TextField"),
        @JsonSubTypes.Type(value = SCUIToogleVM.class, name = "Checkbox"),
        @JsonSubTypes.Type(value = SCUIToogleSwitchVM.class, name = "Switch"),
        @JsonSubTypes.Type(value = SCUIStepperVM.class, name = "Stepper"),
        @JsonSubTypes.Type(value = SCUIPdfVM.class, name = "PDF"),
        @JsonSubTypes.Type(value = SCUIListVM.class, name = "List"),
        @JsonSubTypes.Type(value = SCUIImageVM.class, name = "Image"),
        @JsonSubTypes.Type(value = SCUIVideoVM.class, name = "Video"),
        @JsonSubTypes.Type(value = SCUIMapViewVM.class, name = "MapView"),
        @JsonSubTypes.Type(value = SCUIButtonVM.class, name = "Button"),
        @JsonSubTypes.Type(value = SCUIMultiButtonVM.class, name = "MultiButton"),
        @JsonSubTypes.Type(value = SCUISpinnerVM.class, name = "Select")
})

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
public class SCUIElementVM extends SCUIContainerVM implements IUIBuilder, ISCUIValidate {

    // Not read from JSON; the getter fills it from events on first use unless a caller sets it
    // directly.
    @JsonIgnore
    private List<SCUIAction> onTapEvent;
    @JsonIgnore
    private List<SCUIAction> onLongPressEvent;

    // Raw events from the JSON, which are the single source for both the tap and the long-press
    // action lists.
    private List<SCUIEvent> events;

    /**
     * Boolean that determines whether a view is disabled.
     */
    @Bindable
    private boolean disabled = false;

    /**
     * Link to an attribute in the model.
     */
    private String bind;

    private String identifier;

    private String group;

    /**
     * Name of the model.
     */
    @JsonIgnore
    private String model;

    /**
     * Attribute's name.
     */
    @JsonIgnore
    private String attribute;

    /**
     * Object that specifies the style control of the components.
     */
    private SCUIStyleControl styleControl = new SCUIStyleControl();

    @JsonIgnore
    private ISCDataSourceObject dataSourceObjectItem;

    // Together with the model name, this is the key for every data-source lookup here, so it has
    // to be set before setObserver or validateDataSourceNull runs.
    private String layoutId;

    // Subclasses use it when hasBindTemplate is true, reading the element's value from the
    // template's bind map keyed by the bind string.
    private SCUITemplateVM templateRef;

    /**
     * Gets the event for touches.
     *
     * @return Returns a list of actions.
     */
    @Override
    public List<SCUIAction> getOnTapEvent() {
        // Caches the result: it is computed only while the field is null and events holds at least
        // one entry. If events is null or empty, null is returned. Events changed after the first
        // call are not picked up unless the field is reset to null.
        if (onTapEvent == null && events != null && events.size() > 0) {
            onTapEvent = SCUIEvent.getEventsForAction(true, this.getEvents());
        }
        return onTapEvent;
    }

    /**
     * Sets the event for touches.
     *
     * @param onTapEvent List of actions.
     */
    @Override
    public void setOnTapEvent(List<SCUIAction> onTapEvent) {
        this.onTapEvent = onTapEvent;
    }

    /**
     * Gets the event for prolonged taps.
     *
     * @return Returns a list of actions.
     */
    @Override
    public List<SCUIAction> getOnLongPressEvent() {
        if (onLongPressEvent == null && events != null && events.size() > 0) {
            // The false flag asks getEventsForAction for long-press actions, where the tap getter
            // passes true.
            onLongPressEvent = SCUIEvent.getEventsForAction(false, this.getEvents());
        }
        return onLongPressEvent;
    }

    /**
     * Sets the event for prolonged taps.
     *
     * @param onLongPressEvent List of actions.
     */
    @Override
    public void setOnLongPressEvent(List<SCUIAction> onLongPressEvent) {
        this.onLongPressEvent = onLongPressEvent;
    }

    @Override
    public List<SCUIEvent> getEvents() {
        return events;
    }

    @Override
    public void setEvents(List<SCUIEvent> events) {
        this.events = events;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        // Stores the value first, then notifies, so bound observers read the new disabled state.
        this.notifyChange();
    }

    @Override
    public View createView(Context context, String layoutId) {
        // The base element builds no view; each concrete control overrides this to set its layout
        // id, resolve its bind and return its own view.
        return null;
    }

    @Override
    public void validate(ISCUIValidator validator) throws MatrException {

    }

    /**
     * Refreshes the element from its bound value; the base element has nothing to refresh.
     */
    public void update() {
    }

    @Override
    public String getType() {
        // Empty in the base class; subclasses return their component name from Enums.UIComponents.
        return "";
    }

    public String getBind() {
        return bind;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setObserver() {
        // The cast assumes the data source registered for this layout and model is a Model. A null
        // lookup silently skips registration, and the observer is registered under the resolved
        // attribute name.
        Model model = (Model) SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(this.getLayoutId(), this.getModel());
        if(model != null) model.addObserverInOrder(new ModelUIObserver(attribute), attribute);
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    @Override
    public SCUIStyleControl getStyleControl() {
        return styleControl;
    }

    @Override
    public void setStyleControl(SCUIStyleControl styleControl) {
        this.styleControl = styleControl;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }


    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public SCUITemplateVM getTemplateRef() {
        return templateRef;
    }

    public void setTemplateRef(SCUITemplateVM templateRef) {
        this.templateRef = templateRef;
    }

    @Override
    public ISCDataSourceObject getDataSourceObjectItem() {
        return dataSourceObjectItem;
    }

    @Override
    public void setDataSourceObjectItem(ISCDataSourceObject dataSourceObjectItem) {
        this.dataSourceObjectItem = dataSourceObjectItem;
    }

    // Does nothing for a null or empty bind. Otherwise the model comes from ModelHelper's level-0
    // segment, and attribute is the bind with every "model." removed. For example, if the model
    // resolves to "person", "person.address.city" gives attribute "address.city". The observer is
    // registered last because it needs both names.
    public void resolveModelAttributeWithBind() {
        if (!StringUtil.isNullOrEmpty(this.getBind())) {
            this.setModel(ModelHelper.getModelAttribute(this.getBind(), 0));
            this.setAttribute(this.getBind().replace(this.getModel() + ".", ""));
            this.setObserver();
        }
    }

    public boolean hasBindTemplate() {
        if (!StringUtil.isNullOrEmpty(this.getBind())) {
            // The dot is escaped because split takes a regex: "photo" gives one level (template
            // bind, true), while "user.photo" gives two (false).
            String[] bindLevelsList = this.bind.split("\\.");
            return bindLevelsList.length == 1;
        }
        return false;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    // For an SCNull object, the model's current literal for the attribute is checked first, and
    // the type declared on the SCNull is the fallback. Any other object is cast to
    // SCIItemDataSourceObject and its basic type name is compared. The model is read only in the
    // SCNull branch, and the attribute must already be resolved.
    public boolean isDateBinded(ISCDataSource model, ISCDataSourceObject dsObject) {
        boolean isDate = false;
        if(dsObject instanceof SCNull) {
            SCLiteral dsValue = (SCLiteral) model.getValueForAttribute(this.getAttribute());
            if(dsValue != null && dsValue.getType().equals(Enums.LiteralType.Date.toString()))
                isDate = true;
            else{
                if(((SCNull) dsObject).getLiteralType().equals(Enums.LiteralType.Date.toString()))
                    isDate = true;
            }
        }else{
            SCIItemDataSourceObject itemSource = (SCIItemDataSourceObject) dsObject;
            if(itemSource.getDSBasicTypes().toString().equals(SCDataSourceTypes.DSBasicTypes.DS_TYPE_DATE.toString())) isDate = true;
        }
        return isDate;
    }

    // Same two-step check as isDateBinded, matching Bool literals or DS_TYPE_BOOLEAN.
    public boolean isBooleanBinded(ISCDataSource model, ISCDataSourceObject dsObject) {
        boolean isBoolean = false;
        if(dsObject instanceof SCNull) {
            SCLiteral dsValue = (SCLiteral) model.getValueForAttribute(this.getAttribute());
            if(dsValue != null && dsValue.getType().equals(Enums.LiteralType.Bool.toString()))
                isBoolean = true;
            else{
                if(((SCNull) dsObject).getLiteralType().equals(Enums.LiteralType.Bool.toString()))
                    isBoolean = true;
            }
        }else{
            SCIItemDataSourceObject itemSource = (SCIItemDataSourceObject) dsObject;
            if(itemSource.getDSBasicTypes().toString().equals(SCDataSourceTypes.DSBasicTypes.DS_TYPE_BOOLEAN.toString())) isBoolean = true;
        }
        return isBoolean;
    }

    // Same check as isDateBinded, matching Integer literals or DS_TYPE_INTEGER.
    public boolean isIntegerBinded(ISCDataSource model, ISCDataSourceObject dsObject) {
        boolean isInteger = false;
        if(dsObject instanceof SCNull) {
            SCLiteral dsValue = (SCLiteral) model.getValueForAttribute(this.getAttribute());
            if(dsValue != null && dsValue.getType().equals(Enums.LiteralType.Integer.toString()))
                isInteger = true;
            else{
                if(((SCNull) dsObject).getLiteralType().equals(Enums.LiteralType.Integer.toString()))
                    isInteger = true;
            }
        }else{
            SCIItemDataSourceObject itemSource = (SCIItemDataSourceObject) dsObject;
            if(itemSource.getDSBasicTypes().toString().equals(SCDataSourceTypes.DSBasicTypes.DS_TYPE_INTEGER.toString())) isInteger = true;
        }
        return isInteger;
    }

    // Same check as isDateBinded, matching Double literals or DS_TYPE_DOUBLE.
    public boolean isDoubleBinded(ISCDataSource model, ISCDataSourceObject dsObject) {
        boolean isDouble = false;
        if(dsObject instanceof SCNull) {
            SCLiteral dsValue = (SCLiteral) model.getValueForAttribute(this.getAttribute());
            if(dsValue != null && dsValue.getType().equals(Enums.LiteralType.Double.toString()))
                isDouble = true;
            else{
                if(((SCNull) dsObject).getLiteralType().equals(Enums.LiteralType.Double.toString()))
                    isDouble = true;
            }
        }else{
            SCIItemDataSourceObject itemSource = (SCIItemDataSourceObject) dsObject;
            if(itemSource.getDSBasicTypes().toString().equals(SCDataSourceTypes.DSBasicTypes.DS_TYPE_DOUBLE.toString())) isDouble = true;
        }
        return isDouble;
    }

    // Same check as isDateBinded, matching String literals or DS_TYPE_STRING.
    public boolean isStringBinded(ISCDataSource model, ISCDataSourceObject dsObject) {
        boolean isString = false;
        if(dsObject instanceof SCNull) {
            SCLiteral dsValue = (SCLiteral) model.getValueForAttribute(this.getAttribute());
            if(dsValue != null && dsValue.getType().equals(Enums.LiteralType.String.toString()))
                isString = true;
            else{
                if(((SCNull) dsObject).getLiteralType().equals(Enums.LiteralType.String.toString()))
                    isString = true;
            }
        }else{
            SCIItemDataSourceObject itemSource = (SCIItemDataSourceObject) dsObject;
            if(itemSource.getDSBasicTypes().toString().equals(SCDataSourceTypes.DSBasicTypes.DS_TYPE_STRING.toString())) isString = true;
        }
        return isString;
    }

    // Reports a null attribute value instead of propagating it, and every failure is caught here
    // and shown through showReport. If no data source is found for the layout and model, nothing
    // is checked.
    public void validateDataSourceNull() {
        try {
            ISCDataSource model = SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(this.getLayoutId(), this.getModel());
            if(model != null) {
                SCLiteral dsValue = (SCLiteral) model.getValueForAttribute(this.getAttribute());
                if(dsValue instanceof SCNull)
                    throw new MatrException.MatrNullException("Error when trying to access a null reference in attribute name '%s'." , this.getAttribute());
            }
        }catch (Exception e) {
            // MatrExceptions, including the null exception thrown just above, are reported as they
            // are, while any other exception is wrapped with the "Update Model" context and its
            // message.
            if(e instanceof MatrException){
                ((MatrException) e).showReport();
            }else{
                MatrException matrException = new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", "Update Model", e.getMessage());
                matrException.showReport();
            }
        }
    }

    // Unlike the other helpers, the SCNull branch reads the Attribute descriptor from the Model's
    // attribute map rather than its value, has no fallback to the SCNull's own type, and requires
    // the data source to be a Model.
    public boolean isListBinded(ISCDataSource model, ISCDataSourceObject dsObject) {
        boolean isNonBasic = false;
        if(dsObject instanceof SCNull) {
            Attribute dsValue = ((Model) model).getAttributes().get(this.getAttribute());
            if(dsValue != null && dsValue.getType().equals(Enums.LiteralType.Array.toString()))
                isNonBasic = true;
        }else{
            SCIItemDataSourceObject itemSource = (SCIItemDataSourceObject) dsObject;
            if(itemSource.getDSBasicTypes().toString().equals(SCDataSourceTypes.DSBasicTypes.DS_TYPE_NONBASIC.toString())) isNonBasic = true;
        }
        return isNonBasic;
    }
}
