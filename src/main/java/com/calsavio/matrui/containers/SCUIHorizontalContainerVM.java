/*
 * Describes a horizontal container that Jackson reads under the type name "HorizontalContainer".
 * It builds a SCUIHorizontalContainerView whose inner LinearLayout gets one view from each child
 * model. It then decides whether tap and long-press listeners are wired and, when a template is
 * present, runs the root layout pass.
 */
package com.calsavio.matrui.containers;

import android.content.Context;
import android.view.View;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrui.IUIBuilder;
import com.calsavio.matrui.model.Datasource;
import com.calsavio.matrui.model.SCUIDataAdditional;
import com.calsavio.matrui.validators.ISCUIValidator;
import com.calsavio.matrutil.MatrException;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(value = "HorizontalContainer")
public class SCUIHorizontalContainerVM extends SCUIContainerVM {

    private List<SCUIContainerVM> containers ;


    public List<SCUIContainerVM> getContainers() {
        return containers;
    }

    public void setContainers(List<SCUIContainerVM> containers) {
        this.containers = containers;
    }

    @Override
    public View createView(Context context, String typeParent) {
        SCUIHorizontalContainerView view = new SCUIHorizontalContainerView(context,this);
        // The list must be set before createView, because a null list throws here. Each child gets
        // the same typeParent this container received.
        for (Object ui:this.getContainers()){
            // Null entries and Datasource entries produce no view, and every other entry must
            // implement IUIBuilder.
            if ((ui!=null) && !(ui instanceof Datasource)) {
                view.getHorizontalContainer().addView(((IUIBuilder) ui).createView(context, typeParent));
            }
        }
        // Items whose data source is a literal of type ImagesListTmp always get listeners. The
        // cast expects any non-null item to be a SCModelLiteral.
        if ((this.getDataSourceObjectItem()!=null) && ((SCModelLiteral) this.getDataSourceObjectItem()).getType().equals("ImagesListTmp")) {
            view.addListenerEvents(true);
        }else{
            view.addListenerEvents(SCUIDataAdditional.isAvailableEvents());
        }

        if(SCUIDataAdditional.isHasTemplate()){
            view.setLayoutContainer();
        }

        return view;
    }

    @Override
    public void validate(ISCUIValidator viewValidator) throws MatrException {
        viewValidator.validateHorizontalContainer(this);

    }


}
