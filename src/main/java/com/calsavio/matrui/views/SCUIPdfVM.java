/*
 * View model for a PDF element that resolves a PDF address from a bind template, from an attribute
 * of its layout's data source, or from its own pdfURL, and pushes it to the attached view. The
 * view attaches itself through setView and then calls update. After that, setPdfURL calls
 * refreshView on it whenever the URL changes. As an Observer, it reacts to attribute-updated
 * messages by rerunning update on the main thread when the message concerns its attribute. Each
 * update that completes registers the element in the UI repository maps. Title, thumbnail and the
 * placeholder flag are plain settings read by the view.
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
import com.calsavio.matrdatasource.ISCDataSourceObject;
import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrui.IUIView;
import com.calsavio.matrui.SCUIRepository;
import com.calsavio.matrui.validators.ISCUIValidator;
import com.calsavio.matrutil.BaseObserver;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.StringUtil;

import java.util.Observable;
import java.util.Observer;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("Pdf")
public class SCUIPdfVM extends SCUIElementVM implements Observer {

    private String pdfURL;
    @JsonIgnore
    private IUIView view;
    private String title;
    private String thumbnail = "";
    /**
     * When true, the view shows the default PDF icon even if a thumbnail is set.
     */
    private boolean showDefaultPlaceholder = false;

    public String getPdfURL() {
        return pdfURL;
    }

    public void setPdfURL(String pdfURL) {
        this.pdfURL = pdfURL;
        // The view is refreshed only when one is attached; before createView builds a view, the
        // value is just stored.
        if (view != null) {
            view.refreshView();
        }
    }

    public IUIView getView() {
        return view;
    }

    public void setView(IUIView view) {
        this.view = view;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isShowDefaultPlaceholder() {
        return showDefaultPlaceholder;
    }

    public void setShowDefaultPlaceholder(boolean showDefaultPlaceholder) {
        this.showDefaultPlaceholder = showDefaultPlaceholder;
    }

    public void update() {
        try {
            if (!hasBindTemplate()) {


                // With neither model nor attribute, the URL is set to itself only to refresh the
                // view. With just one of the two set, nothing is loaded.
                if (getModel() == null && getAttribute() == null) {
                    if (!StringUtil.isNullOrEmpty(pdfURL)) {
                        setPdfURL(pdfURL);
                    }
                } else if (getModel() != null && getAttribute() != null) {
                    // Reads the attribute value from the data source registered for this element's
                    // layout and model.
                    Object data = SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(
                            getLayoutId(), getModel()).getValueForAttribute(getAttribute());

                    setData(data);
                }

            } else {
                Object data;
                // Assumes the bind map holds a value under this bind key; a missing key ends in the
                // catch block.
                data = getTemplateRef().getTemplateBindMap().get(getBind()).getValue();
                setData(data);
            }
            // Reached only when no step above threw.
            SCUIRepository.getInstance().getUiData().addElementToMaps(this);

        } catch (Exception e) {
            // Any failure is logged outside standalone mode and then reported, so update never
            // throws to its caller.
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

            // A message without an object applies to every observer. A message with one names an
            // attribute by its hash code, and only a match with this element's attribute triggers
            // the update. If the data source or the attribute cannot be found, the update is
            // skipped.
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
            if (runUpdate) {
                // update refreshes the view, so it is posted to the main looper because the
                // message may arrive on another thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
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
        // The layout id is set before the view is built because the view's init calls update,
        // which looks up the data source by layout id.
        setLayoutId(layoutId);
        resolveModelAttributeWithBind();
        return new SCUIPdfView(context, this);
    }


    private void setData(Object data) {

        // Data-source values are unwrapped with no format. A null result leaves the current URL
        // unchanged, and a non-String value fails the cast and ends in update's catch block.
        if (data instanceof ISCDataSourceObject) {
            data = ((ISCDataSourceObject) data).getValueWithFormat(null);
        }
        if (data != null) {

            this.setPdfURL((String) data);
        }
    }

    @Override
    public void validate(ISCUIValidator validator) throws MatrException {
        validator.validatePdfView(this);
    }

    @Override
    public String getType() {
        return Enums.UIComponents.PDF.toString();
    }
}
