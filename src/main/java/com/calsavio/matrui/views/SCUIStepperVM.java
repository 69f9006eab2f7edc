/*
 * Holds an integer stepper value and its bounds, and pushes that value into the bound data source.
 * update writes step either through the data source the repository returns for this layout and
 * model or, under a bind template, through the item's own data source. It then registers the
 * element in the UI maps. Attribute-updated messages re-run the same update on the main thread, so
 * the current step is written back again.
 */
package com.calsavio.matrui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.calsavio.matrdatasource.ISCDataSource;
import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrui.SCUIRepository;
import com.calsavio.matrui.validators.ISCUIValidator;
import com.calsavio.matrutil.BaseObserver;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrException;

import java.util.Observable;
import java.util.Observer;

public class SCUIStepperVM extends SCUIElementVM implements Observer {

    /**
     * Current value. It starts at 0, and while minValue and maxValue also keep their default 0,
     * the view's buttons reject both 1 and -1 until the bounds are set.
     */
    private int step;
    private int minValue;
    private int maxValue;

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
        notifyChange();
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        notifyChange();
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        notifyChange();
    }

    /**
     * Any exception is caught here rather than passed to callers such as the view's click
     * handlers. It is logged unless running standalone and then shown as a MatrException report.
     */
    public void update() {
        try {
            if(!hasBindTemplate()) {
                if (getModel() != null && getAttribute() != null) {
                    ISCDataSource dataSource = SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(getLayoutId(), getModel());
                    dataSource.setValueForAttribute(getAttribute(), step);
                }
            }
            else {
                // Only the template path broadcasts matrAttributesUpdated after writing.
                getDataSourceObjectItem().getDataSource().setValueForAttribute(getAttribute(), step);
                MatrApp.getObserver().matrAttributesUpdated();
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

    @Override
    public void update(Observable observable, Object o) {
        // The argument is assumed to be a MatrMessage, and message types other than
        // attributes-updated are ignored. A null object in the message refreshes this stepper
        // unconditionally. Otherwise the int it carries must equal the hashCode of the attribute
        // bound here, and a model without that attribute leaves the element untouched.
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
                        int messageHash = (int)message.getObject();
                        updated = attributeHash == messageHash;
                    }
                }
            }

            if (updated) {
                // update is posted to the main looper rather than run on the notifying thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        update();
                    }
                });
            }
        }
    }

    @Override
    public View createView(Context context, String layoutId) {
        // The layout id is stored before the view is built because SCUIStepperView's init calls
        // update, which looks up the data source by it.
        this.setLayoutId(layoutId);
        resolveModelAttributeWithBind();
        return new SCUIStepperView(context, this);
    }

    @Override
    public void validate(ISCUIValidator validator) throws MatrException {
        validator.validateStepperView(this);
    }

    @Override
    public String getType() {
        return Enums.UIComponents.Stepper.toString();
    }
}
