/*
 * Backs a list element of a generated screen, which is read from JSON and then driven at runtime.
 * createView builds a SCUIListView, and that view creates the adapter, hands it to this object and
 * calls update(). update() reads the bound attribute's list from the layout's data source and
 * loads it into the adapter, then asks for a redraw on the main thread. The adapter is the state
 * shared with the view: selection changes arrive through setSelectedIndexes and are written back
 * to the data source, and attribute-update messages trigger update() again.
 */
package com.calsavio.matrui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calsavio.matrdatasource.ISCDataSource;
import com.calsavio.matrdatasource.ISCDataSourceListCollection;
import com.calsavio.matrdatasource.ISCDataSourceObject;
import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrui.SCUIRepository;
import com.calsavio.matrui.flow.action.SCUIAction;
import com.calsavio.matrui.model.SCUIDataAdditional;
import com.calsavio.matrui.validators.ISCUIValidator;
import com.calsavio.matrutil.BaseObserver;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrException;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Unknown JSON properties are skipped, and the type name "List" selects this class when a
 * polymorphic UI element is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("List")
public class SCUIListVM extends SCUIElementVM implements Observer {

    /**
     * Kept out of JSON because it only exists at runtime, once SCUIListView has been created.
     */
    @JsonIgnore
    private SCUIListViewAdapter adapter;

    private String format;

    /**
     * Positions of the selected rows; the same list is also pushed into the bound data-source
     * collection.
     */
    private List<Integer> selectedIndexes;

    private List<SCUIAction> onSelectActions;

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public SCUIListViewAdapter getAdapter() {
        return adapter;
    }

    /**
     * A null argument is ignored, so an adapter that was already set stays in place.
     */
    public void setAdapter(SCUIListViewAdapter adapter) {
        if (adapter != null) {
            this.adapter = adapter;
        }
    }

    public List<Integer> getSelectedIndexes() {
        return selectedIndexes;
    }

    public List<SCUIAction> getOnSelectActions()
    {
        return onSelectActions;
    }

    public void setOnSelectActions(List<SCUIAction> onSelectActions)
    {
        this.onSelectActions = onSelectActions;
    }

    /**
     * The adapter must already be set, because its current list decides whether the selection is
     * forwarded. The indexes are stored even when nothing is forwarded.
     */
    public void setSelectedIndexes(List<Integer> selectedIndexes)
    {
        this.selectedIndexes = selectedIndexes;
        ISCDataSourceListCollection list = adapter.getList();
        if (list != null && list.numberOfObject() > 0) {
            ISCDataSourceObject value = list.getObjectAtIndex(0);
            // A first item that is the string "No values" marks a placeholder list, so the
            // selection is not written back to the data source.
            if ((value instanceof SCString && !((SCString)value).isNull()) && (((SCString)value).getString().equals("No values")))
            {
                return;
            }
            if (getModel() != null && getAttribute() != null) {
                // The collection is fetched again from the data source rather than taken from the
                // adapter, so the indexes land on the model's own list value.
                ISCDataSource m = SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(getLayoutId(), getModel());
                list = (ISCDataSourceListCollection) m.getValueForAttribute(getAttribute());
                list.setSelectedIndexes(this.selectedIndexes);
            }
        }
    }

    /**
     * Without a model and attribute binding, nothing is loaded, but the redraw, the UI-change
     * notice and map registration still run. Any exception is reported to the user rather than
     * thrown to the caller.
     */
    public void update() {
        try {
            ISCDataSourceObject valueObject = null;
            ISCDataSource m = null;
            if (!(getModel() == null || getAttribute() == null)) {

                m = SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(getLayoutId(), getModel());
                valueObject = m.getValueForAttribute(getAttribute());

                if (!(valueObject instanceof SCNull)) {
                    if (valueObject != null) {
                        // With a template reference, rows are built from the named template found
                        // in the UI data; without one, the plain format string is used.
                        if (getTemplateRef() != null)
                        {
                            this.adapter.setList((ISCDataSourceListCollection) valueObject, this.format,
                                    SCUIRepository.getInstance().getUiData().getTemplateByName(getTemplateRef().getName()),
                                    getTemplateRef());
                        }
                        else
                        {
                            setData(m, valueObject);
                        }
                    }
                }
            }
            // The adapter notification is posted to the main looper because update() can also be
            // called from an observer callback, and RecyclerView adapters must be notified on the
            // UI thread.
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    SCUIListVM.this.adapter.notifyDataSetChanged();
                }
            });
            MatrApp.getObserver().matrUIChange();
            SCUIRepository.getInstance().getUiData().addElementToMaps(this);
        }
        catch (Exception ex) {
            // In standalone mode the exception is not logged, but the report is still shown.
            if(!Configuration.isStandaLoneMode())
            Log.e(getClass().getName(), ex.getMessage(), ex);
            new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", new String[]{"Create UI", ex.getMessage()}).showReport();
        }
    }

    @Override
    public void update(Observable o, Object arg)
    {
        BaseObserver.MatrMessage message = (BaseObserver.MatrMessage) arg;
        if (message.getMessageType().equals(BaseObserver.MessageType.MATR_ATTRIBUTES_UPDATED))
        {
            boolean change = false;
            if (message.getObject() != null)
            {
                // The layout's data source is cast to Model here, so this observer assumes a
                // Model-backed binding.
                Model model = (Model) SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(getLayoutId(), getModel());
                if (model != null && model.getAttributes().containsKey(model.getNameAttributeInModel(getAttribute())))
                {
                    Attribute a = model.getAttribute(model.getNameAttributeInModel(getAttribute()));
                    change = ((Integer) message.getObject()).equals(a.hashCode());
                }
            }

            if (change)
            {
                update();
            }
        }
    }

    @Override
    public View createView(Context context, String layoutId) {
        setLayoutId(layoutId);
        resolveModelAttributeWithBind();
        SCUIListView listView = new SCUIListView(context, this);
        listView.addListenerEvents(true);
        // Container sizing is applied at creation only when the UI data reports templates.
        if(SCUIDataAdditional.isHasTemplate())
        listView.setLayoutContainer();
        return listView;
    }

    /**
     * A non-null value is given to the adapter with the format string; an SCNull value instead
     * clears the selection.
     */
    private void setData(ISCDataSource model, ISCDataSourceObject value)
    {
        if (!(value instanceof SCNull)) {
            this.adapter.setList((ISCDataSourceListCollection) value, this.format);
        }
        else{
            this.setSelectedIndexes(new ArrayList<>());
        }
    }

    @Override
    public void validate(ISCUIValidator validator) throws MatrException {
        validator.validateListView(this);
    }

    @Override
    public String getType() {
        return Enums.UIComponents.List.toString();
    }
}
