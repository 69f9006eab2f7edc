/*
 * Models a layout node that holds a single element, deserialized for type "ElementContainer". It
 * validates through the validator's element-container check and builds a SCUIElementContainerView
 * around the element's own view.
 */
package com.calsavio.matrui.containers;

import android.content.Context;
import android.view.View;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calsavio.matrui.model.SCUIDataAdditional;
import com.calsavio.matrui.validators.ISCUIValidator;
import com.calsavio.matrui.views.SCUIElementVM;
import com.calsavio.matrutil.MatrException;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(value = "ElementContainer")
public class SCUIElementContainerVM extends SCUIContainerVM {

    private SCUIElementVM element;

    public SCUIElementVM getElement() {
        return element;
    }

    public void setElement(SCUIElementVM element) {
        this.element = element;
    }

    @Override
    public void validate(ISCUIValidator validator) throws MatrException {
        validator.validateElementContainer(this);
    }

    @Override
    public View createView(Context context, String layoutId) {
        // The view reads this model's style in its constructor, so the model is handed over before
        // anything is added.
        SCUIElementContainerView elementContainerView = new SCUIElementContainerView(context,this);
        // The element's view goes into the inner container rather than the wrapper, so the
        // wrapper's background and border drawing surround it.
        elementContainerView.getElementContainer().addView(this.getElement().createView(context,layoutId));
        // Tap and long-press listeners are attached only when SCUIDataAdditional reports events as
        // available.
        elementContainerView.addListenerEvents(SCUIDataAdditional.isAvailableEvents());
        // With a template, the size is computed by setLayoutContainer without any parent size;
        // otherwise no size is set here.
        if(SCUIDataAdditional.isHasTemplate()) {
            elementContainerView.setLayoutContainer();
        }
        return elementContainerView;
    }
}
