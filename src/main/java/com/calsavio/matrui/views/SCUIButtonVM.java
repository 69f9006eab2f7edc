/*
 * Holds the state of one button that the JSON layout describes and works out the text the button
 * shows. The text comes from one of three sources: the fixed text, a value from the data source
 * for the layout's model and attribute (which may fill a "%@" template), or an entry in the
 * template bind map. When the data layer posts an attributes-updated message that concerns this
 * button, update() is run again on the main thread. createView stores the layout id and resolves
 * the binding before it builds the matching SCUIButtonView.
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
import com.calsavio.matrdatasource.ISCDataSourceObject;
import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;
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
@JsonTypeName("Button")
public class SCUIButtonVM extends SCUIElementVM implements Observer {

    /**
     * Kept out of JSON, so every button that is deserialized starts enabled.
     */
    @JsonIgnore
    private boolean enabled = true;
    /**
     * Bound to the layout; setText calls notifyChange so the view reads the new value again.
     */
    @Bindable
    private String text;
    /**
     * Set only once, from the first text that contains "%@", and never serialized, so later
     * updates always fill the original placeholder.
     */
    @JsonIgnore
    private String textTemplate;
    private String alignment;
    private String urlImage;

    public SCUIButtonVM() {

    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // The text is passed through StringUtil.applyNewLineHTML before it is stored, so getText
        // returns the converted form.
        this.text = StringUtil.applyNewLineHTML(text);
        notifyChange();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    /**
     * Chooses the text source in order: the bind template first, then model plus attribute, then
     * the fixed text. After that it registers the element in the UI maps; any exception is turned
     * into a reported MatrException.
     */
    public void update() {
        try {
            if (!hasBindTemplate()) {
                // With no model and no attribute the current text is set again (null becomes ""),
                // which still fires notifyChange.
                if (this.getModel() == null && this.getAttribute() == null) {
                    if(StringUtil.isNullOrEmpty(this.text)){
                        setText("");
                    }else{
                        setText(this.text);
                    }
                } else {
                    // If only one of model or attribute is set, the text is left as it is.
                    if (this.getModel() != null && this.getAttribute() != null) {
                        String layoutId = this.getLayoutId();
                        ISCDataSourceObject obj = SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(layoutId, this.getModel()).getValueForAttribute(this.getAttribute());
                        if (obj != null) {
                            // Example: text "Total: %@" is stored as the template; a value of 12
                            // gives "Total: 12", and a later value of 15 still starts from the
                            // template and gives "Total: 15".
                            if(this.textTemplate == null && !StringUtil.isNullOrEmpty(this.text) && this.text.contains("%@")) {
                                this.textTemplate = this.text;
                            }
                            if(this.textTemplate != null) {
                                setText(this.textTemplate.replace("%@",obj.getValueWithFormat(null)));
                            }else{
                                setText(obj.getValueWithFormat(null));
                            }
                        }
                    }
                }
            } else {
                // A missing bind map entry throws here, and the catch below reports it.
                setText(this.getTemplateRef().getTemplateBindMap().get(this.getBind()).getValue());
            }
            // This runs on every successful path, including the bind path, each time update()
            // runs.
            SCUIRepository.getInstance().getUiData().addElementToMaps(this);
        } catch (Exception ex) {
            // Logging is skipped in standalone mode, but the report below is shown in every case.
            if(!Configuration.isStandaLoneMode()){
                Log.e(this.getClass().getName(), ex.getMessage(), ex);
            }
            MatrException exception = new MatrException("Unexpected internal exception in '%s'. Details: '%s'.","Create UI", ex.getMessage());
            exception.showReport();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // The cast assumes that every observed message is a BaseObserver.MatrMessage.
        BaseObserver.MatrMessage message = (BaseObserver.MatrMessage) arg;
        if (message.getMessageType() == BaseObserver.MessageType.MATR_ATTRIBUTES_UPDATED) {
            boolean isMyElement = false;
            // A null payload means the message applies to every element, so this button always
            // refreshes.
            if(message.getObject() == null){
                isMyElement = true;
            }else{
                Model mi = (Model) SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(this.getLayoutId(), this.getModel());
                if(mi != null) {
                    if (mi.getAttributes().containsKey(mi.getNameAttributeInModel(this.getAttribute()))) {
                        Attribute ai = mi.getAttribute(mi.getNameAttributeInModel(this.getAttribute()));
                        // Otherwise the payload is the hash code of the updated Attribute, and it
                        // is compared with the hash code of this button's attribute in the model.
                        if(((Integer)message.getObject()) == ai.hashCode()){
                            isMyElement = true;
                        }
                    }
                }
            }
            if(isMyElement) {
                // This observer doesn't come from UI thread.
                Handler handler = new Handler(Looper.getMainLooper());
                // Posting to the main looper means update(), and so setText, runs later on the UI
                // thread and not in this callback.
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
        // The layout id must be set before the view is built, because the view's init calls
        // update(), which reads it.
        this.setLayoutId(layoutId);
        this.resolveModelAttributeWithBind();
        return new SCUIButtonView(context, this);
    }

    @Override
    public void validate(ISCUIValidator validator) throws MatrException {
        validator.validateButtonView(this);
    }

    @Override
    public String getType() {
        return Enums.UIComponents.Button.toString();
    }
}
