/*
 * Holds the state of an image control: its URL, title, full-screen flag and the view that displays
 * it. The URL comes from one of three places: the literal imageURL from JSON, a bound model
 * attribute, or the template bind map when the bind has no dot. The class also observes models,
 * and when an attribute-update message names the attribute it shows, or names none, it posts
 * update() to the main thread. update() then resolves the value, passes it through setData into
 * setImageURL (which refreshes the view), and records the element in the UI repository's maps.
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
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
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
import com.calsavio.matrutil.StringUtil;

import java.util.Observable;
import java.util.Observer;

/** Class that determines the properties of an image control. */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(value = "Image")
public class SCUIImageVM extends SCUIElementVM implements Observer {

    /** Image URL. */
    @Bindable
    private String imageURL = "";

    /**
     * Set by the displaying view and refreshed whenever the URL really changes.
     */
    @JsonIgnore
    private IUIView view;

    private String title;

    private boolean canGoFullScreen = false;

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        // The view is refreshed only when the new URL differs, so repeated updates with the same
        // value cost nothing.
        if(!this.imageURL.equals(imageURL)) {
            this.imageURL = imageURL;
            if (this.view != null) this.view.refreshView();
        }
    }

    public IUIView getView() {
        return view;
    }

    public void setView(IUIView view) {
        this.view = view;
    }

    @Override
    public void validate(ISCUIValidator validator) throws MatrException {
        validator.validateImageView(this);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isCanGoFullScreen() {
        return canGoFullScreen;
    }

    public void setCanGoFullScreen(boolean canGoFullScreen) {
        this.canGoFullScreen = canGoFullScreen;
    }

    @Override
    public View createView(Context context, String layoutId) {
        // The layout id is set before resolving the bind because the observer registration inside
        // looks up the data source by it.
        this.setLayoutId(layoutId);
        this.resolveModelAttributeWithBind();
        return new SCUIImageView(context, this);
    }

    @Override
    public String getType() {
        return Enums.UIComponents.Image.toString();
    }

    public void update() {
        try {
            // Picks a source: unbound elements keep their literal URL, elements with both model
            // and attribute read from the data source, and dotless binds read from the template.
            if (!this.hasBindTemplate()) {
                if (this.getModel() == null && this.getAttribute() == null) {
                    if (!StringUtil.isNullOrEmpty(this.imageURL)) {
                        this.setImageURL(this.imageURL);
                    }
                } else if (this.getModel() != null && this.getAttribute() != null) {
                    ISCDataSource model = SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(this.getLayoutId(), this.getModel());
                    this.setData(model.getValueForAttribute(this.getAttribute()));
                }
            } else {
                // A dotless bind is the key into the template's bind map. An entry holding a
                // data-source object is treated as a model literal, and the named attribute is
                // read from that model; otherwise the entry's stored value is used directly.
                SCUIDataSourceValue sCUIDataSourceValue = this.getTemplateRef().getTemplateBindMap().get(this.getBind());
                if(sCUIDataSourceValue.getDataSourceObject() != null) {
                    Model actualModel = ((SCModelLiteral) sCUIDataSourceValue.getDataSourceObject()).getValue();
                    this.setData(actualModel.getValueForAttribute(sCUIDataSourceValue.getAttributeName()));
                }else{
                    this.setData(sCUIDataSourceValue.getValue());
                }
            }
            // Runs after every successful resolution, whichever source supplied the URL.
            SCUIRepository.getInstance().getUiData().addElementToMaps(this);
        } catch (Exception e) {
            // Logs only outside standalone mode, but every failure is still reported under the
            // "Create UI" context.
            if (!Configuration.isStandaLoneMode()) Log.e(this.getClass().getName(), e.getMessage(), e);
            MatrException matrException = new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", "Create UI", e.getMessage());
            matrException.showReport();
        }
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Only MATR_ATTRIBUTES_UPDATED messages are acted on. Their object is either an Integer
        // hash of the changed attribute, or null, which means refresh unconditionally.
        BaseObserver.MatrMessage message = (BaseObserver.MatrMessage) arg;
        if(message.getMessageType() == BaseObserver.MessageType.MATR_ATTRIBUTES_UPDATED) {
            boolean hasToBeRefresh = false;
            if(message.getObject() != null) {
                Model model = (Model) SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(this.getLayoutId(), this.getModel());
                if(model != null && model.getAttributes().containsKey(model.getNameAttributeInModel(this.getAttribute()))){
                    Attribute attribute = model.getAttribute(model.getNameAttributeInModel(this.getAttribute()));
                    // The Integer is unboxed, so this compares values: the refresh happens only
                    // when the message's hash equals this attribute's hashCode.
                    if(((Integer) message.getObject()) == attribute.hashCode()) hasToBeRefresh = true;
                }else if(this.hasBindTemplate()){
                    SCUIDataSourceValue sCUIDataSourceValue = this.getTemplateRef().getTemplateBindMap().get(this.getBind());
                    if (sCUIDataSourceValue.getDataSourceObject() != null) {
                        Model actualModel = ((SCModelLiteral) sCUIDataSourceValue.getDataSourceObject()).getValue();
                        if (actualModel != null && actualModel.getAttributes().containsKey(actualModel.getNameAttributeInModel(sCUIDataSourceValue.getAttributeName()))) {
                            Attribute attribute = actualModel.getAttribute(actualModel.getNameAttributeInModel(sCUIDataSourceValue.getAttributeName()));
                            if(((Integer) message.getObject()) == attribute.hashCode()) hasToBeRefresh = true;
                        }
                    } else {
                        // A template entry without a data-source object cannot be matched to an
                        // attribute, so it always refreshes.
                        hasToBeRefresh = true;
                    }
                }
            }else{
                hasToBeRefresh = true;
            }
            if(hasToBeRefresh){
                // Posting to the main looper makes update() and the view refresh run on the UI
                // thread, whatever thread sent the notification.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        update();
                    }
                });
            }
        }
    }

    private void setData(Object value) {
        // Data-source objects are turned into their value with a null format. A null result leaves
        // the current URL unchanged, and any other non-null value is cast to String.
        if(value instanceof ISCDataSourceObject) value = ((ISCDataSourceObject) value).getValueWithFormat(null);
        if(value != null) this.setImageURL((String) value);
    }

    /**
     * True only once resolveModelAttributeWithBind has set both names from a non-empty bind.
     */
    public boolean isBinded() {
        return this.getModel() != null && this.getAttribute() != null;
    }
}
