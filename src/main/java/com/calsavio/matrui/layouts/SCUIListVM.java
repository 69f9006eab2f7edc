/*
 * View model for a layout deserialized under the type name "Table". It builds its screen through
 * createView. That method makes an SCUIListView, records the layout id, and adds the header
 * container's view to the view's header area. It then adds each non-null, non-Datasource
 * container's view to the content area. Last, it asks the list view to size its children once the
 * first layout pass is done.
 */
package com.calsavio.matrui.layouts;

import android.content.Context;
import android.view.View;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calsavio.matrui.IUIBuilder;
import com.calsavio.matrui.containers.SCUIContainerVM;
import com.calsavio.matrui.model.Datasource;
import com.calsavio.matrui.navigationBar.SCUINavigationBarVM;
import com.calsavio.matrui.validators.ISCUIValidator;
import com.calsavio.matrutil.MatrException;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("Table")
public class SCUIListVM extends SCUILayout {

    /**
     * Not read from JSON, so it is only set through the setter. createView casts it to IUIBuilder,
     * so it must implement that interface or be null.
     */
    @JsonIgnore
    private Object headerContainer;
    private List<SCUIContainerVM> containers;
    private SCUINavigationBarVM navigationBar;

    public Object getHeaderContainer() {
        return headerContainer;
    }

    public void setHeaderContainer(Object headerContainer) {
        this.headerContainer = headerContainer;
    }

    public List<SCUIContainerVM> getContainers() {
        return containers;
    }

    public void setContainers(List<SCUIContainerVM> containers) {
        this.containers = containers;
    }

    public SCUINavigationBarVM getNavigationBar() {
        return navigationBar;
    }

    public void setNavigationBar(SCUINavigationBarVM navigationBar) {
        this.navigationBar = navigationBar;
    }

    @Override
    public View createView(Context context, String layoutId) {

        /**
         * This  is the container. You need to build everything inside here.
         */
        SCUIListView list = new SCUIListView(context, this);
        // The id is stored before any child view is built, so the header and every container
        // receive it through getLayoutId.
        this.setLayoutId(layoutId);

        IUIBuilder headerContainerBuilder = (IUIBuilder) getHeaderContainer();
        if (headerContainerBuilder != null) {
            list.getHeader().addView(headerContainerBuilder.createView(context, this.getLayoutId()));
        }

        // getContainers must be non-null here. Entries are cast to IUIBuilder after the checks.
        for (Object o: this.getContainers()){

            if(o!=null){
                // Datasource entries hold data rather than UI, so they produce no view.
                if(!(o instanceof Datasource)){
                    list.getListContent().addView(((IUIBuilder)o).createView(context, this.getLayoutId()));
                }
            }
        }
        // This must come after all children are added. The deferred sizing in SCUIListView walks
        // the content children that exist when the first layout pass finishes.
        list.setLayoutContainer();
        return list;
    }


    @Override
    public void validate(ISCUIValidator validator) throws MatrException {
        validator.validateListLayout(this);
    }
}
