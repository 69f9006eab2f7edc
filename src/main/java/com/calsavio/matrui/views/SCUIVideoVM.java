/*
 * Holds the settings of a video element (JSON type "Video") and resolves its URL from a template
 * bind value, from a data-source attribute of its model, or from the URL given directly. update()
 * resolves the URL and records the element in the UI repository. Setting the URL calls
 * refreshView() on the attached view, which is how new data reaches the screen. createView()
 * stores the layout id and builds an SCUIVideoView, whose setup attaches itself with setView() and
 * runs update(). As an observer, attribute-update messages re-run update() on the main thread.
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
import com.calsavio.matrdatasource.ISCDataSourceObject;
import com.calsavio.matrdatasource.SCDataSourceRepository;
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

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(value = "Video")
public class SCUIVideoVM extends SCUIElementVM implements Observer {

    private String videoURL;
    /**
     * The annotation keeps this back-reference to the view out of JSON mapping.
     */
    @JsonIgnore
    private IUIView view;
    private String title;
    private boolean autoplay = false;
    /**
     * Offset in seconds; the view multiplies it by 1000 before seeking, so 5 starts at 5000 ms,
     * and 0 or less means no seek.
     */
    private int startTime = 0;
    private String thumbnail = "";
    /**
     * When true, the thumbnail is not loaded as a poster even if one is set.
     */
    private boolean showDefaultPlaceholder = false;


    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
        // Before setView() the value is only stored; SCUIVideoView.init() attaches itself before
        // calling update(), so the first resolved URL is drawn.
        if (view != null)
            view.refreshView();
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

    public boolean isAutoplay() {
        return autoplay;
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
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


    /**
     * Picks the URL source in priority order: a template bind wins over model and attribute, and
     * the stored URL is re-applied only when neither is set, which just re-runs the view refresh.
     * Failures are logged outside stand-alone mode and reported instead of propagating.
     */
    public void update() {
        try {

            if (hasBindTemplate()) {
                // Assumes the template map holds a value under this bind key; a missing key throws
                // here and falls into the report path below.
                SCUIDataSourceValue templateValue = this.getTemplateRef().getTemplateBindMap().get(getBind());
                this.setData(templateValue.getValue());
            } else if (this.getModel() != null && this.getAttribute() != null) {
                ISCDataSource model = SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(getLayoutId(), this.getModel());
                // The data-source value may be a formatted object or null; setData unwraps it or
                // ignores null.
                this.setData(model.getValueForAttribute(this.getAttribute()));
            } else if (this.getModel() == null && this.getAttribute() == null && !StringUtil.isNullOrEmpty(videoURL)) {
                this.setVideoURL(videoURL);
            }


            //make sure we records that this view was affected
            SCUIRepository.getInstance().getUiData().addElementToMaps(this);
        } catch (Exception e) {
            if (Configuration.isStandaLoneMode() == false)
                Log.e(this.getClass().getName(), e.getMessage(), e);

            MatrException matrException = new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", "Create UI", e.getMessage());
            matrException.showReport();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Expects every notification argument to be a MatrMessage; any other argument fails this
        // cast.
        BaseObserver.MatrMessage message = (BaseObserver.MatrMessage) arg;

        if (message.getMessageType() == BaseObserver.MessageType.MATR_ATTRIBUTES_UPDATED) {
            boolean shouldUpdate = true;
            // A message with no object refreshes unconditionally; with one, this element refreshes
            // only if the object equals the hash code of its attribute in the model, e.g. a
            // message carrying 12345 updates only the element whose Attribute hashes to 12345.
            if (message.getObject() != null) {
                Model mod = (Model) SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(getLayoutId(), this.getModel());
                shouldUpdate = false;
                if (mod != null && mod.getAttributes().containsKey(mod.getNameAttributeInModel(this.getAttribute()))) {
                    Attribute attr = mod.getAttribute(mod.getNameAttributeInModel(this.getAttribute()));
                    if ((int) message.getObject() == attr.hashCode())
                        shouldUpdate = true;
                }
            }

            if (shouldUpdate) {
                // Notifications may arrive off the UI thread, and update() ends in view calls, so
                // the work is posted to the main looper.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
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
        // The layout id must be set first because the view's setup uses it to fetch the data
        // source and to register this object as an observer.
        setLayoutId(layoutId);

        resolveModelAttributeWithBind();

        return new SCUIVideoView(context, this);

    }

    /**
     * Formatted data-source objects are unwrapped with no format; a non-null result must be a
     * String or the cast fails, and null keeps the current URL.
     */
    private void setData(Object value) {
        if (value instanceof ISCDataSourceObject)
            value = ((ISCDataSourceObject) value).getValueWithFormat(null);

        if (value != null) {
            this.setVideoURL((String) value);
        }
    }

    @Override
    public void validate(ISCUIValidator validator) throws MatrException {
        validator.validateVideoView(this);
    }

    @Override
    public String getType() {
        return Enums.UIComponents.Video.toString();
    }

}
