/*
 * Describes a vertical container that Jackson reads under the type name "VerticalContainer". It
 * builds a SCUIVerticalContainerView whose inner layout holds one view from each child model. It
 * then wires listeners and, when a template is present, runs the root layout pass.
 */
package com.calsavio.matrui.containers;

import android.content.Context;
import android.view.View;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calsavio.matrui.IUIBuilder;
import com.calsavio.matrui.model.Datasource;
import com.calsavio.matrui.model.SCUIDataAdditional;
import com.calsavio.matrui.validators.ISCUIValidator;
import com.calsavio.matrutil.MatrException;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(value = "VerticalContainer")
public class SCUIVerticalContainerVM extends SCUIContainerVM {

    private List<SCUIContainerVM> containers;

    public List<SCUIContainerVM> getContainers() {
        return containers;
    }

    public void setContainers(List<SCUIContainerVM> containers) {
        this.containers = containers;
    }

    @Override
    public View createView(Context context,String typeParent) {
        SCUIVerticalContainerView view = new SCUIVerticalContainerView( context,this);
        // The list must be set before createView. Null and Datasource entries are skipped, and the
        // rest must implement IUIBuilder and receive this container's typeParent.
        for (Object ui:this.getContainers()){
            if ((ui!=null) && !(ui instanceof Datasource)) {
                view.getVerticalContainer().addView(((IUIBuilder) ui).createView(context, typeParent));
            }

        }
        // Listeners follow only the shared flag, with no exception for any data source type.
        view.addListenerEvents(SCUIDataAdditional.isAvailableEvents());

        if(SCUIDataAdditional.isHasTemplate()) {
            view.setLayoutContainer();
        }

        return view;
    }

    @Override
    public void validate(ISCUIValidator viewValidator) throws MatrException {
        viewValidator.validateVerticalContainer(this);

    }



}
