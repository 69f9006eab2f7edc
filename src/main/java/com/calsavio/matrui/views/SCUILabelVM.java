/*
 * View model for a label that works out the text from a bound model attribute, a bind template
 * value or its own static text, and notifies data binding whenever the text changes. update picks
 * the source, formats dates through SCUIElementStyle, using dateFormat first and the selection
 * mode with date and time styles as fallback. It also shows a null boolean attribute as false and
 * fills a "%@" placeholder in the text. update(Observable, Object) answers attribute-updated and
 * UI-change messages by posting update to the main thread; createView sets the layout id and
 * builds the SCUILabelView that calls update and registers this model.
 */
package com.calsavio.matrui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.databinding.Bindable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calsavio.matrdatasource.ISCDataSource;
import com.calsavio.matrdatasource.ISCDataSourceObject;
import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDate;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrui.SCUIRepository;
import com.calsavio.matrui.styles.SCUIElementStyle;
import com.calsavio.matrui.template.SCUIDataSourceValue;
import com.calsavio.matrui.validators.ISCUIValidator;
import com.calsavio.matrutil.BaseObserver;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.StringUtil;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * Jackson ignores unknown JSON properties and uses "Label" as this subtype's type name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("Label")
public class SCUILabelVM extends SCUIElementVM implements Observer {

    /**
     * Text.
     */
    @Bindable
    private String text;

    /**
     * The text the model gives, kept so that every update fills its "%@" again.
     */
    private String textFormat;

    /**
     * SelectionMode for Date.
     */
    private String selectionMode = "DATEANDTIME";

    /**
     * DateStyle for Date.
     */
    private String dateStyle;

    /**
     * TimeStyle for Date.
     */
    private String timeStyle;

    /**
     * Input date format. Ex: "yyyy-MM-dd"
     */
    private String dateFormat;


    public SCUILabelVM() {

    }

    public String getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(final String selectionMode) {
        this.selectionMode = selectionMode;
    }

    public String getDateStyle() {
        return dateStyle;
    }

    public void setDateStyle(final String dateStyle) {
        this.dateStyle = dateStyle;
    }

    public String getTimeStyle() {
        return timeStyle;
    }

    public void setTimeStyle(final String timeStyle) {
        this.timeStyle = timeStyle;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(final String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getText() {
        return text;
    }

    /**
     * Newlines are converted by applyNewLineHTML before binding is notified; the date setters
     * below assign text directly and skip that conversion.
     */
    public void setText(final String text) {
        this.text = StringUtil.applyNewLineHTML(text);
        notifyChange();
    }

    @Override
    public void update() {
        try {
            if (!this.hasBindTemplate()) {
                // With neither model nor attribute the static text is shown, a null or empty text
                // becoming ""; when only one of them is set, the text is left untouched.
                if (this.getModel() == null && this.getAttribute() == null) {
                    this.setText((StringUtil.isNullOrEmpty(this.text)) ? "" : this.text);
                } else if (this.getModel() != null && this.getAttribute() != null) {
                    ISCDataSource sourceModel = SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(SCUILabelVM.this.getLayoutId(), SCUILabelVM.this.getModel());
                    // A missing data source leaves the previous text in place.
                    if (sourceModel != null) {
                        ISCDataSourceObject attributeValue = sourceModel.getValueForAttribute(SCUILabelVM.this.getAttribute());
                        if (isDateBinded(sourceModel, attributeValue)) {
                            setDateValue(attributeValue);
                        } else if (attributeValue instanceof SCNull) {
                            // a null boolean attribute is shown as false
                            Model base = (Model) sourceModel;
                            // The attribute definition decides whether a null value stands for a
                            // boolean.
                            Attribute attribute = base.getAttributes().get(this.getAttribute());
                            ISCDataSourceObject value = attributeValue;
                            // Only Bool attributes map null to false; other types show the null's
                            // own formatted value.
                            if (attribute != null && attribute.getType().equals(Enums.LiteralType.Bool.toString())) {
                                value = new SCBoolean(false);
                            }
                            this.setText(value.getValueWithFormat(null));
                        } else {
                            // if element has text and has placeholder %@ use the attribute value in its place.
                            if (textFormat == null) textFormat = this.text;
                            if (!StringUtil.isNullOrEmpty(textFormat) && textFormat.contains("%@")) {
                                this.setText(textFormat.replace("%@", attributeValue.getValueWithFormat(null)));
                            } else {
                                this.setText(attributeValue.getValueWithFormat(null));
                            }
                        }
                    }
                }
            } else {
                SCUIDataSourceValue templateValue = this.getTemplateRef().getTemplateBindMap().get(this.getBind());
                // A template value of null leaves the text unchanged.
                if (templateValue.getValue() != null) {
                    if (templateValue.getType() != null && templateValue.getType().equals(Enums.LiteralType.Date.toString())) {
                        // A Date template value has its literal cast to java.util.Date and is
                        // formatted like a model date.
                        setDateValueTemplate(new SCDate((Date) templateValue.getLiteralValue()));
                    } else {
                        this.setText(templateValue.getValue());
                    }
                }
            }

            // Registration happens after every branch, including those that set no text, but is
            // skipped when an exception is thrown.
            SCUIRepository.getInstance().getUiData().addElementToMaps(SCUILabelVM.this);

        } catch (Exception ex) {
            // Logs only outside standalone mode, but always shows the error report.
            if (!Configuration.isStandaLoneMode()) {
                Log.e(this.getClass().getName(), ex.getMessage(), ex);
            }
            new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", "Create UI", ex.getMessage()).showReport();
        }
    }

    /**
     * Set the date value in UI.
     * @param value The Date.
     */
    public void setDateValue(final ISCDataSourceObject value) {
        ISCDataSourceObject obj;
        // A null date goes through setText so it gets the same conversion and notification as
        // other text.
        if (value instanceof SCNull) {
            obj = value;
            this.setText(obj.getValueWithFormat(null));
        } else {
              // Any value that is neither SCNull nor SCDate throws ClassCastException here, which
              // update catches and reports.
              obj = (SCDate) value;
              String result = SCUIElementStyle.dateFormat(getDateFormat(), ((SCDate) obj));
              // The explicit dateFormat wins; a null result falls back to the selection mode with
              // the date and time styles.
              if (result != null) {
                  this.text = result;
              } else {
                  this.text = SCUIElementStyle.dateStyle(getSelectionMode(), getDateStyle(), getTimeStyle(), ((SCDate) obj));
              }
              this.notifyChange();
        }
    }

    /**
     * Set the date value in UI for the case of model is a template.
     * @param paramSCDate The Date.
     */
    public void setDateValueTemplate(final SCDate paramSCDate) throws MatrException {
        // A null template date keeps the previous text.
        if (!paramSCDate.isNull()) {
            String result = SCUIElementStyle.dateFormat(getDateFormat(), paramSCDate);
            if (result != null) {
                this.text = result;
            } else {
                this.text = SCUIElementStyle.dateStyle(getSelectionMode(), getDateStyle(), getTimeStyle(), paramSCDate);
            }
            this.notifyChange();
        }
    }

    @Override
    public void update(final Observable o, final Object arg) {
        BaseObserver.MatrMessage matrMessage = (BaseObserver.MatrMessage) arg;

        if (matrMessage.getMessageType() == BaseObserver.MessageType.MATR_ATTRIBUTES_UPDATED) {
            boolean checkUpdate = true;

            // A message carrying an object targets one attribute; without an object every label on
            // the layout refreshes.
            if (matrMessage.getObject() != null) {
                checkUpdate = false;
                Model baseModel = (Model) SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(SCUILabelVM.this.getLayoutId(), SCUILabelVM.this.getModel());

                // The label's attribute is mapped to the model's name for it; if the model or that
                // attribute is missing, checkUpdate stays false and nothing refreshes.
                if (baseModel != null && baseModel.getAttributes().containsKey(baseModel.getNameAttributeInModel(SCUILabelVM.this.getAttribute()))) {
                    Attribute attribute = baseModel.getAttribute(baseModel.getNameAttributeInModel(SCUILabelVM.this.getAttribute()));
                    // The object is unboxed as an int and compared with the attribute's hashCode,
                    // so only the matching label refreshes.
                    checkUpdate = ((int) matrMessage.getObject() == attribute.hashCode());
                }
            }

            if (checkUpdate) {
                // Posting to the main looper makes update run on the UI thread whichever thread
                // sent the message.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        update();
                    }
                });
            }

        } else if (matrMessage.getMessageType() == BaseObserver.MessageType.MATR_UI_CHANGE) {
            // UI-change messages always refresh; other message types are ignored.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            });
        }
    }

    @Override
    public View createView(final Context context, final String layoutId) {
        // The layout id is set before the view is built because SCUILabelView's init registers
        // observers with it and update reads the data source for it.
        this.setLayoutId(layoutId);
        this.resolveModelAttributeWithBind();
        return new SCUILabelView(context, this);
    }

    @Override
    public void validate(final ISCUIValidator validator) throws MatrException {
        // The validator does the checks; this only dispatches to its label method.
        validator.validateLabelView(this);
    }

    @Override
    public String getType() {
        return Enums.UIComponents.Label.toString();
    }
}
