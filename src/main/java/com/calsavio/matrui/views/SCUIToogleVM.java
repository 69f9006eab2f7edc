/*
 * A view model, read by Jackson under the type name "Checkbox", that keeps a boolean flag in step
 * with a data source attribute or a template binding. update reads the value, either from the
 * layout's data source by model and attribute or from the template bind map. setData and
 * updateChecked then store it, and only on a real change notify data-binding observers and ask the
 * attached view to redraw. setChecked works the other way, writing the value into the data source.
 * As an Observer, it re-runs update on the main thread for attribute-update messages that concern
 * its own attribute, and createView picks a switch or checkbox view by toogleType.
 */
package com.calsavio.matrui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.databinding.Bindable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calsavio.matrdatasource.ISCDataSource;
import com.calsavio.matrdatasource.ISCDataSourceObject;
import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrui.IUIView;
import com.calsavio.matrui.SCUIRepository;
import com.calsavio.matrui.template.SCUIDataSourceValue;
import com.calsavio.matrui.validators.ISCUIValidator;
import com.calsavio.matrutil.BaseObserver;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

import java.util.Observable;
import java.util.Observer;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("Checkbox")
public class SCUIToogleVM extends SCUIElementVM implements Observer {

    @Bindable
    private boolean checked;

    @JsonIgnore
    private SCUIToogleVM.ToogleType toogleType;
    @JsonIgnore
    private IUIView view;

    public SCUIToogleVM() {
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Goes through setDataSource, which updates this flag itself only when a template is set.
     */
    public void setChecked(boolean checked) {
        this.setDataSource(checked);
    }

    /**
     * Sets the flag without notifying data binding or writing to any data source.
     */
    public void setCheckbox(boolean checked) {
        this.checked = checked;
    }

    public SCUIToogleVM.ToogleType getToogleType() {
        return toogleType;
    }

    public void setToogleType(SCUIToogleVM.ToogleType toogleType) {
        this.toogleType = toogleType;
    }

    public IUIView getView() {
        return view;
    }

    public void setView(IUIView view) {
        this.view = view;
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any case, so "TRUE" gives true while "1"
     * or null give false; nothing happens when the value is unchanged.
     */
    private void updateChecked(final String value) {
        final boolean checked = Boolean.parseBoolean(value);
        if (this.checked != checked) {
            this.checked = checked;
            notifyChange();
            if (this.view != null) {
                this.view.refreshView();
            }
        }
    }

    public void update() {
        try {
            if (!hasBindTemplate()) {
                if ((getModel() != null) && (getAttribute() != null)) {
                    ISCDataSource dataSource = SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(getLayoutId(), getModel());
                    ISCDataSourceObject dataSourceObject = dataSource.getValueForAttribute(getAttribute());
                    // A missing object or an SCNull counts as false; otherwise the stored value is
                    // unboxed as a boolean.
                    boolean checked = (dataSourceObject != null) ? ((!(dataSourceObject instanceof SCNull)) ? (boolean) dataSourceObject.getValue() : false) : false;
                    this.setData(dataSourceObject, checked);
                }
            } else {
                SCUIDataSourceValue dataSourceValue = getTemplateRef().getTemplateBindMap().get(getBind());
                if (dataSourceValue.getDataSourceObject() != null) {
                    ISCDataSourceObject dataSourceValueObject = dataSourceValue.getDataSourceObject();
                    if (dataSourceValueObject instanceof SCModelLiteral) {
                        Attribute attribute = ((SCModelLiteral) dataSourceValueObject).getValue().getAttribute(getAttribute());
                        // A null attribute value counts as false.
                        boolean checked = (attribute.getValue() != null) ? (boolean) attribute.getValue() : false;
                        setChecked(checked);
                    }
                } else if (dataSourceValue.getValue() != null) {
                    // Any casing of "true" counts as true, for example "True"; every other string
                    // counts as false.
                    boolean checked = ((dataSourceValue.getValue() != null) && dataSourceValue.getValue().equalsIgnoreCase("true"));
                    setChecked(checked);
                }
            }
            // Registers this element with the UI data each time update runs, not only the first
            // time.
            SCUIRepository.getInstance().getUiData().addElementToMaps(this);
        } catch (Exception e) {
            if (!Configuration.isStandaLoneMode())
                Log.e(this.getClass().getName(), e.getMessage(), e);
            new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", "Create UI", e.getMessage()).showReport();
        }
    }

    @Override
    public void update(Observable observable, Object o) {

        // The message object, when present, is the hash code of the attribute that was updated.
        BaseObserver.MatrMessage matrMessage = (BaseObserver.MatrMessage) o;

        if (matrMessage.getMessageType() == BaseObserver.MessageType.MATR_ATTRIBUTES_UPDATED) {
            boolean updateElement = false;
            if (matrMessage.getObject() != null) {
                Model model = (Model) SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(getLayoutId(), getModel());

                // Only refresh when the updated attribute is the one bound to this element
                if ((model != null) && model.getAttributes().containsKey(model.getNameAttributeInModel(getAttribute()))) {
                    Attribute attribute = model.getAttribute(model.getNameAttributeInModel(getAttribute()));
                    // Compares that hash code with the hash code of this element's own attribute;
                    // a message with no object refreshes every element.
                    updateElement = (((int) matrMessage.getObject()) == attribute.hashCode());
                }
            } else {
                updateElement = true;
            }
            if (updateElement) {
                // update may call refreshView on the attached view, so the reload is posted to the
                // main thread.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        SCUIToogleVM.this.update();
                    }
                };
                mainHandler.post(myRunnable);
            }
        }
    }

    /**
     * Without a template, the raw boolean is written to the layout's data source, and the flag
     * here is left as it is. With a template, an SCBoolean is written to the item's data source,
     * and then setData receives the bind's string value, which is not an ISCDataSourceObject, so
     * the flag becomes the passed checked value.
     */
    public void setDataSource(boolean checked) {
        try {
            if (this.getTemplateRef() == null) {
                if (getModel() != null && getAttribute() != null) {
                    ISCDataSource dataSource = SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(getLayoutId(), getModel());
                    dataSource.setValueForAttribute(getAttribute(), checked);
                }
            } else if ((getAttribute() != null) && (this.getTemplateRef() != null)) {
                SCUIDataSourceValue dataSourceValue = this.getTemplateRef().getTemplateBindMap().get(this.getBind());
                if (this.getDataSourceObjectItem() != null) {
                    ISCDataSource ds = this.getDataSourceObjectItem().getDataSource();
                    if (ds != null) {
                        ds.setValueForAttribute(this.getAttribute(), new SCBoolean(checked));
                    }
                }
                this.setData(dataSourceValue.getValue(), checked);
            }
            notifyChange();
        } catch (Exception e) {
            if (!Configuration.isStandaLoneMode())
                Log.e(this.getClass().getName(), e.getMessage(), e);
            new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", "Create UI", e.getMessage()).showReport();
        }
    }

    @Override
    public View createView(Context context, String layoutId) {
        if (this.getToogleType() == ToogleType.SWITCH) {
            // The layout id and the resolved binding must be set before the view is built, since
            // the view's init calls update, which reads them.
            setLayoutId(layoutId);
            resolveModelAttributeWithBind();
            return new SCUIToogleSwitchView(context, this);
        } else {
            setLayoutId(layoutId);
            resolveModelAttributeWithBind();
            return new SCUIToogleCheckboxView(context, this);
        }
    }

    private void setData(Object dataSourceObject, boolean checked) {
        // An SCNull is replaced by SCBoolean(checked), so the formatted value of that object
        // decides the flag; any non-data-source value, including null, falls back to checked.
        dataSourceObject = (dataSourceObject instanceof SCNull) ? new SCBoolean(checked) : dataSourceObject;
        if (dataSourceObject instanceof ISCDataSourceObject) {
            this.updateChecked(((ISCDataSourceObject) dataSourceObject).getValueWithFormat(null));
        } else {
            this.updateChecked(((Boolean) checked).toString());
        }
    }

    @Override
    public void validate(ISCUIValidator scuiValidator) throws MatrException {
        scuiValidator.validateToogleView(this);
    }

    @Override
    public String getType() {
        // Reports the same type whether the element is shown as a switch or as a checkbox.
        return Enums.UIComponents.Checkbox.toString();
    }

    public enum ToogleType {
        SWITCH, CHECKBOX
    }
}
