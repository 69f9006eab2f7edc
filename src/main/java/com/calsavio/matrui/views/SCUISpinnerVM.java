/*
 * View model for a select element that fills a SCUISpinnerViewAdapter with a list collection read
 * from the layout's data source, and writes the chosen index back into that collection. update
 * takes one of three paths. With a template reference, it passes the list together with the
 * template to the adapter. Without one, setData uses the collection or a fallback list. Without
 * model and attribute, it uses a list from the DummyModel data source. The adapter must be set
 * before update or setSelectedIndex run, since both call it directly. As an Observer, it reruns
 * update when an attribute-updated message matches its attribute.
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
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCList;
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
import com.calsavio.matrutil.MatrException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("Select")
public class SCUISpinnerVM extends SCUIElementVM implements Observer {

    /**
     * Actions for a selection; this class only stores them.
     */
    private List<SCUIAction> onSelectActions;
    private String format;
    @JsonIgnore
    private SCUISpinnerViewAdapter adapter;
    /**
     * Starts at -1, meaning nothing is selected. setData writes this value into the collection, so
     * a freshly loaded list gets a selection of [-1].
     */
    private Integer selectedIndex = -1;

    public List<SCUIAction> getOnSelectActions() {
        return onSelectActions;
    }

    public void setOnSelectActions(List<SCUIAction> onSelectActions) {
        this.onSelectActions = onSelectActions;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public SCUISpinnerViewAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(SCUISpinnerViewAdapter adapter) {
        // A null adapter is ignored, and the existing one is kept.
        if (adapter != null) {
            this.adapter = adapter;
        }
    }

    /**
     * @return index of the selected value;
     */
    public Integer getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Change the value and update the dataSource with the new selection
     *
     * @param selectedIndex new value
     */
    public void setSelectedIndex(Integer selectedIndex) {
        this.selectedIndex = selectedIndex;
        // The first list entry shows whether the list holds real options. When it is a non-null
        // SCString with the text No values, the index is stored here only and the data source is
        // left untouched.
        ISCDataSourceObject literal = adapter.getList().getObjectAtIndex(0);

        if (!(literal instanceof SCString) || ((SCString) literal).isNull() ||
                !(((SCString) literal).getString().equals("No values"))) {
            // The index is written to the data source only when model and attribute are both set
            // and the attribute does not hold SCNull. It is wrapped as a one-element list, so a
            // single selection replaces any earlier one.
            if (this.getModel() != null && this.getAttribute() != null) {

                ISCDataSource dataSource = SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(
                        this.getLayoutId(), this.getModel());

                ISCDataSourceObject obj = dataSource.getValueForAttribute(this.getAttribute());
                if (!(obj instanceof SCNull)) {
                    ISCDataSourceListCollection collection = (ISCDataSourceListCollection) obj;
                    collection.setSelectedIndexes(new ArrayList<Integer>(Arrays.asList(this.selectedIndex)));
                }
            }
        }
    }

    public void update() {
        ISCDataSourceObject attrValue;
        try {
            if (this.getModel() != null && this.getAttribute() != null) {

                ISCDataSource dataSource = SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(
                        this.getLayoutId(), this.getModel());
                attrValue = dataSource.getValueForAttribute(this.getAttribute());
                // With a template reference, the adapter receives the list together with the
                // template looked up by the reference's name and the reference itself.
                if (this.getTemplateRef() != null) {
                    if (attrValue instanceof SCNull) {
                        // An SCNull attribute is wrapped into a one-item SCList so that the
                        // adapter still receives a list.
                        SCList list = new SCList(new ArrayList<>(Arrays.asList(attrValue)));
                        adapter.setList(list, format,
                                SCUIRepository.getInstance().getUiData().getTemplateByName(
                                        this.getTemplateRef().getName()), this.getTemplateRef());
                    } else {
                        ISCDataSourceListCollection collection = (ISCDataSourceListCollection) attrValue;
                        // An empty collection gets an SCNull of the collection's own type
                        // appended. This changes the collection held by the data source, so later
                        // reads of it see one entry.
                        if (collection != null && collection.numberOfObject() == 0) {
                            SCNull scNull = new SCNull();
                            scNull.setLiteralType(collection.getType());
                            collection.addObject(scNull);
                        }
                        adapter.setList(collection, format,
                                SCUIRepository.getInstance().getUiData().getTemplateByName(
                                        this.getTemplateRef().getName()), this.getTemplateRef());
                    }
                } else {
                    setData(dataSource, attrValue);
                }
            } else {
                // Without model and attribute, the list comes from the DummyModel data source,
                // with no template and no selection written back.
                ISCDataSource dataSource = SCDataSourceRepository.getInstance().getDataSource("DummyModel");
                attrValue = dataSource.getValueForAttribute("DummyAttribute");
                adapter.setList((ISCDataSourceListCollection) attrValue, format);
            }

            // Only the adapter notification is posted to the main looper; the list itself is
            // replaced on the calling thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
            SCUIRepository.getInstance().getUiData().addElementToMaps(this);
        } catch (Exception e) {
            // Any failure, such as an attribute value that is not a list collection, is logged
            // outside standalone mode and then reported instead of thrown.
            if (!Configuration.isStandaLoneMode()) {
                Log.e(getClass().getName(), e.getMessage(), e);
            }
            MatrException matrException = new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", "Create UI", e.getMessage());
            matrException.showReport();
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        BaseObserver.MatrMessage message = (BaseObserver.MatrMessage) o;

        if (message.getMessageType() == BaseObserver.MessageType.MATR_ATTRIBUTES_UPDATED) {
            boolean runUpdate = true;

            // A message with an object carries an attribute's hash code. Only a match with this
            // element's attribute, or a message with no object, leads to an update. Here update
            // runs directly on the thread that delivered the message.
            if (message.getObject() != null) {

                Model dataSource = (Model) SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(
                        getLayoutId(), getModel());

                if (dataSource != null && dataSource.getAttributes().
                        containsKey(dataSource.getNameAttributeInModel(getAttribute()))) {
                    Attribute attr = dataSource.getAttribute(dataSource.getNameAttributeInModel(getAttribute()));
                    runUpdate = (int) message.getObject() == attr.hashCode();
                } else {
                    runUpdate = false;
                }
            }
            if (runUpdate)
                update();
        }
    }

    @Override
    public View createView(Context context, String layoutId) {
        // The layout id is set first because the view built next reads its data by layout id.
        this.setLayoutId(layoutId);
        resolveModelAttributeWithBind();
        SCUISpinnerView spinnerView = new SCUISpinnerView(context, this);
        spinnerView.addListenerEvents(true);

        // The layout container is set up only when SCUIDataAdditional reports that templates are
        // in use.
        if (SCUIDataAdditional.isHasTemplate()) {
            spinnerView.setLayoutContainer();
        }

        return spinnerView;
    }

    private void setData(ISCDataSource dataSource, ISCDataSourceObject attrValue) {
        // A non-empty collection becomes the adapter list, and the stored selectedIndex is written
        // back into it. SCNull or an empty collection falls through to the DummyModel list.
        if (!(attrValue instanceof SCNull)) {
            ISCDataSourceListCollection collection = (ISCDataSourceListCollection) attrValue;
            if (collection.numberOfObject() > 0) {
                adapter.setList(collection, format);
                collection.setSelectedIndexes(new ArrayList<Integer>(Arrays.asList(selectedIndex)));
                return;
            }
        }
        dataSource = SCDataSourceRepository.getInstance().getDataSource("DummyModel");
        attrValue = dataSource.getValueForAttribute("DummyAttribute");
        adapter.setList((ISCDataSourceListCollection) attrValue, format);
    }

    @Override
    public void validate(ISCUIValidator validator) throws MatrException {
        validator.validateSpinnerView(this);
    }

    @Override
    public String getType() {
        return Enums.UIComponents.Spinner.toString();
    }

    public void validateSelectedArgs(List<Object> args) throws MatrException {

        // A null list or one with at most one argument passes. Two or more arguments throw, since
        // the select element takes a single item.
        if (args != null) {
            if (args.size() > 1) {
                throw new MatrException.MatrNavigateException("Error when trying to select more than 1 item on UI element Select.",
                        Enums.BrokerService.getDataSource.toString());
            }
        }
    }
}
