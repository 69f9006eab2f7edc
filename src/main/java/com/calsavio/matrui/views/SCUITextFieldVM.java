/*
 * Binds a text field to one model attribute, either directly through the data source the
 * repository holds for this layout and model, or through the template bind map entry chosen by the
 * bind key. update reads the bound value into text, or into a formatted date for date attributes,
 * and registers the element in the UI maps. setText and setDateValue go the other way, writing the
 * value back and converting text to the attribute's current literal type. Attribute-updated and
 * UI-change messages re-run update off the main thread. createView picks a date or plain view and
 * a keyboard type from the bound attribute.
 */
package com.calsavio.matrui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.databinding.Bindable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calsavio.matrdatasource.ISCDataSource;
import com.calsavio.matrdatasource.ISCDataSourceObject;
import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDate;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDouble;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrui.SCUIRepository;
import com.calsavio.matrui.styles.SCUIElementStyle;
import com.calsavio.matrui.template.SCUIDataSourceValue;
import com.calsavio.matrui.validators.ISCUIValidator;
import com.calsavio.matrutil.BaseObserver;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.StringUtil;

import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("TextField")
public class SCUITextFieldVM extends SCUIElementVM implements Observer {

    @Bindable
    private String text;

    @Bindable
    private String placeholder;

    /**
     * Last date read by update, either the source item or a fresh SCNull; like validation and mask
     * it is excluded from JSON.
     */
    @JsonIgnore
    private Object dateValue;

    @JsonIgnore
    private String validation;

    @JsonIgnore
    private String mask;

    /**
     * Formatting settings used by setDateValue: dateFormat is tried first and, when it yields
     * null, dateStyle with selectionMode and timeStyle; minimumDate and maximumDate are not read
     * in this class.
     */
    private String selectionMode;
    private String dateStyle;
    private String timeStyle;
    private String minimumDate;
    private String maximumDate;
    private String dateFormat;

    public void update() {
        try {
            if (!hasBindTemplate()) {
                if (getModel() != null && getAttribute() != null) {
                    ISCDataSource dataSource = SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(getLayoutId(), getModel());
                    if(dataSource != null) {
                        ISCDataSourceObject item = dataSource.getValueForAttribute(getAttribute());
                        // A date attribute goes through setDateValue, which for an SCDate also
                        // writes it straight back to the data source. Other items are shown
                        // through updateText, which does not write back.
                        if (isDateBinded(dataSource, item)) {
                            // An item that is neither SCNull nor SCDate is stored but leaves the
                            // text unchanged, because setDateValue ignores other types.
                            if (item instanceof SCNull) {
                                dateValue = new SCNull();
                            } else {
                                dateValue = item;
                            }
                            setDateValue(dateValue);
                        } else {
                            updateText(item.getValueWithFormat(null));
                        }
                    }
                }
            }
            else {
                // Under a template, the entry for this element's bind key is read;
                // resolveMapperWithItem must already have filled the map or this lookup fails.
                SCUIDataSourceValue dataValue = getTemplateRef().getTemplateBindMap().get(getBind());
                if(dataValue.getDataSourceObject() != null) {
                    ISCDataSourceObject dataSourceObject = dataValue.getDataSourceObject();
                    if(dataSourceObject instanceof SCModelLiteral) {
                        Attribute attribute = ((SCModelLiteral)dataSourceObject).getValue().getAttribute(dataValue.getAttributeName());
                        ISCDataSource dataSource = SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(getLayoutId(), getModel());
                        // The date check uses the repository's data source for this layout and
                        // model, while the shown value comes from the item's own attribute.
                        if(isDateBinded(dataSource, dataSourceObject))
                            setDateValue(new SCDate((Date)attribute.getValue()));
                        else {
                            String value = "";
                            if (attribute.getValue() instanceof Double) {
                                // Doubles are shown with two decimals and a dot separator in every
                                // locale: 1234.5 becomes 1234,50 under a comma-decimal locale and
                                // then 1234.50.
                                value = String.format(Locale.getDefault(), "%.2f", attribute.getValue()).replace(",", ".");
                            } else if (attribute.getValue() != null) {
                                value = attribute.getValue().toString();
                            }
                            // Unlike updateText, setText also writes the shown value back to the
                            // data source through setTextValue.
                            setText(value);
                        }
                    }
                }
                else if (dataValue.getValue() != null) {
                    // A plain entry of Date type is rebuilt from its literal value; any other
                    // plain entry is shown as text.
                    if(dataValue.getType() != null && dataValue.getType().equals(Enums.LiteralType.Date.toString())) {
                        setDateValue(new SCDate((Date)dataValue.getLiteralValue()));
                    }
                    else {
                        setText(dataValue.getValue());
                    }
                }
            }
            SCUIRepository.getInstance().getUiData().addElementToMaps(this);
        }
        catch (Exception ex) {
            if (!Configuration.isStandaLoneMode()) {
                Log.e(this.getClass().getName(), ex.getMessage(), ex);
            }
            MatrException matrEx = new MatrException("Unexpected internal exception in '%s'. Details: '%s'.",
                    "Create UI", ex.getMessage());
            matrEx.showReport();
        }
    }

    /**
     * Only SCNull and SCDate are handled; any other value, including null, leaves text untouched
     * and sends no change. SCNull clears the text without touching the data source.
     */
    public void setDateValue(Object value) {
        String newValue = null;
        if (value instanceof SCNull) {
            newValue = "";
            this.text = newValue;
            notifyChange();

        } else if (value instanceof SCDate) {
            // The explicit dateFormat wins; when SCUIElementStyle.dateFormat returns null, the
            // style-based format is used instead.
            newValue = SCUIElementStyle.dateFormat(getDateFormat(), ((SCDate) value));
            if(newValue == null)
                newValue = SCUIElementStyle.dateStyle(getSelectionMode(), getDateStyle(), getTimeStyle(), ((SCDate) value));
            if (getModel() != null && getAttribute() != null) {
                ISCDataSource dataSource = SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(getLayoutId(), getModel());
                if(dataSource != null) {
                    dataSource.setValueForAttribute(getAttribute(), value);
                }
            }

            this.text = newValue;
            notifyChange();
        }
    }

    /**
     * The attribute name comes from this element, or under a template from the bind map entry. The
     * attribute's current literal decides the conversion, tested as boolean, integer, double and
     * then string, and the first match wins. For example, text for an integer attribute is wrapped
     * in SCInteger. With no match, validateDataSourceNull is called and nothing is written.
     */
    public void setTextValue(String value, ISCDataSource dataSource) {
        String  finalAttribute = null;
        if(!hasBindTemplate())
            finalAttribute = getAttribute();
        else
            finalAttribute = getTemplateRef().getTemplateBindMap().get(getBind()).getAttributeName();
        if(isBooleanBinded(dataSource, dataSource.getValueForAttribute(finalAttribute)))
            dataSource.setValueForAttribute(finalAttribute, new SCBoolean(value));
        else if(isIntegerBinded(dataSource, dataSource.getValueForAttribute(finalAttribute)))
            dataSource.setValueForAttribute(finalAttribute, new SCInteger(value));
        else if(isDoubleBinded(dataSource, dataSource.getValueForAttribute(finalAttribute)))
            dataSource.setValueForAttribute(finalAttribute, new SCDouble(value));
        else if(isStringBinded(dataSource, dataSource.getValueForAttribute(finalAttribute)))
            dataSource.setValueForAttribute(finalAttribute, new SCString(value));
        else
            validateDataSourceNull();
    }

    public void setText(String value) {
        try {
            // The field keeps the newline-applied text for display, while the data source receives
            // its unApplyNewLine form.
            this.text = StringUtil.applyNewLine(value);
            String unApply = StringUtil.unApplyNewLine(this.text);
            ISCDataSource dataSource = null;
            // Without an attribute or a data source, only the field changes and no change
            // notification is sent. A template element writes through its item's data source,
            // others through the repository's.
            if (getAttribute() != null) {
                if(getTemplateRef() == null) {
                    if (getModel() != null)
                        dataSource = SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(getLayoutId(), getModel());
                }
                else {
                    if (getDataSourceObjectItem() != null)
                        dataSource = getDataSourceObjectItem().getDataSource();
                }

                if (dataSource != null) {
                    setTextValue(unApply, dataSource);
                    notifyChange();
                }
            }
        } catch (Exception ex) {
            // Any exception from the lookup or the typed write is shown as a short toast instead
            // of propagating; text has already been replaced by then.
            Toast.makeText(MatrApp.getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void updateText(String value) {
        // text != value compares references, so an equal but distinct string is still reapplied. A
        // null or empty value clears the text, and setPlaceholder is passed the current
        // placeholder, so it keeps its value. Notification is sent in every case.
        if (!StringUtil.isNullOrEmpty(value) && text != value) {
            this.text = StringUtil.applyNewLine(value);
        } else if (StringUtil.isNullOrEmpty(value)) {
            this.text = "";
            setPlaceholder(placeholder);
        }
        notifyChange();
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getText() {
        return text;
    }

    public Object getDateValue() {
        return dateValue;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholderValue) {
        this.placeholder = placeholderValue;
    }

    public String getValidation() {
        return validation;
    }

    public void setValidation(String validation) {
        this.validation = validation;
    }

    public String getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(String selectionMode) {
        this.selectionMode = selectionMode;
    }

    public String getMinimumDate() {
        return minimumDate;
    }

    public void setMinimumDate(String minimumDate) {
        this.minimumDate = minimumDate;
    }

    public String getMaximumDate() {
        return maximumDate;
    }

    public void setMaximumDate(String maximumDate) {
        this.maximumDate = maximumDate;
    }

    public String getDateStyle() {
        return dateStyle;
    }

    public void setDateStyle(String dateStyle) {
        this.dateStyle = dateStyle;
    }

    public String getTimeStyle() {
        return timeStyle;
    }

    public void setTimeStyle(String timeStyle) {
        this.timeStyle = timeStyle;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    @Override
    public void update(Observable observable, Object o) {
        // A null message object refreshes this field unconditionally. Otherwise the data source
        // for this layout and model is cast to Model, and the int the message carries must equal
        // the hashCode of this element's attribute there.
        BaseObserver.MatrMessage message = (BaseObserver.MatrMessage)o;
        if (message.getMessageType() == BaseObserver.MessageType.MATR_ATTRIBUTES_UPDATED) {
            boolean updated = true;
            if (message.getObject() != null) {
                // Refresh only when the changed attribute is the one bound here
                updated = false;
                Model model = (Model) SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(this.getLayoutId(), this.getModel());
                if (model != null) {
                    if (model.getAttributes().containsKey(model.getNameAttributeInModel(this.getAttribute()))) {
                        Attribute attribute = model.getAttribute(model.getNameAttributeInModel(this.getAttribute()));
                        int attributeHash = attribute.hashCode();
                        int messageHash = (int) message.getObject();
                        updated = attributeHash == messageHash;
                    }
                }
            }

            if (updated) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each refresh runs on a fresh single-thread executor, shut down once the
                        // task is submitted, so update runs off the main thread.
                        ExecutorService service = Executors.newSingleThreadExecutor();
                        service.submit(new Runnable() {
                            @Override
                            public void run() {
                                update();
                            }
                        });
                        service.shutdown();
                    }
                });
            }
        }
        else if(message.getMessageType() == BaseObserver.MessageType.MATR_UI_CHANGE) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ExecutorService service = Executors.newSingleThreadExecutor();
                    service.submit(new Runnable() {
                        @Override
                        public void run() {
                            update();
                        }
                    });
                    service.shutdown();
                }
            });
        }
    }

    @Override
    public View createView(Context context, String layoutId) {
        // The layout id is stored first because the data-source lookups below are keyed on it.
        this.setLayoutId(layoutId);
        resolveModelAttributeWithBind();
        // With both model and attribute named, the field is bound directly. A date attribute gets
        // the date view with no keyboard; otherwise an integer attribute gets a signed number
        // keyboard and a double one a signed decimal keyboard. The two checks run in order, so if
        // both matched the decimal keyboard would win.
        if(!StringUtil.isNullOrEmpty(getModel()) && !StringUtil.isNullOrEmpty(getAttribute())) {
            ISCDataSource dataSource = SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(getLayoutId(), getModel());
            ISCDataSourceObject item = dataSource.getValueForAttribute(getAttribute());
            if (!isDateBinded(dataSource, item)) {
                if(isIntegerBinded(dataSource, item))
                    getStyleControl().setKeyboardType("NUMBER_SIGNED");
                if(isDoubleBinded(dataSource, item))
                    getStyleControl().setKeyboardType("NUMBER_DECIMAL_SIGNED");

                return new SCUITextFieldView(context, this);
            } else {
                getStyleControl().setKeyboardType("NO_KEYBOARD");
                return new SCUIDateTextFieldView(context, this);
            }
        }
        else {
            // Otherwise the element is bound through its data source item. With no item, or no
            // value for the attribute, the default keyboard is kept. This path always returns the
            // plain text view, never the date view.
            if (getDataSourceObjectItem() != null) {
                ISCDataSource dataSource = getDataSourceObjectItem().getDataSource();
                ISCDataSourceObject item = dataSource.getValueForAttribute(getAttribute());
                if (item != null) {
                    if (isIntegerBinded(dataSource, item))
                        getStyleControl().setKeyboardType("NUMBER_SIGNED");
                    if (isDoubleBinded(dataSource, item))
                        getStyleControl().setKeyboardType("NUMBER_DECIMAL_SIGNED");
                }
            }
            return new SCUITextFieldView(context, this);
        }
    }

    @Override
    public void validate(ISCUIValidator validator) throws MatrException {
        validator.validateTextfieldView(this);
    }

    @Override
    public String getType() {
        return Enums.UIComponents.TextField.toString();
    }
}
