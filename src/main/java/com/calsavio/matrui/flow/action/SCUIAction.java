package com.calsavio.matrui.flow.action;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.calsavio.matrdatasource.ISCDataSourceObject;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the actions run by events; Jackson picks the subclass from the "type" property. Each
 * action does its work on executor's thread while holding lock, so actions never run at the same
 * time and run in the order they were started.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = SCUIActionShowAlert.class, name = "ShowAlertAction"),
        @JsonSubTypes.Type(value = SCUIActionNavigate.class, name = "NavigateAction"),
        @JsonSubTypes.Type(value = SCUIActionExecuteRule.class, name = "RunRuleAction"),
        @JsonSubTypes.Type(value = SCUIActionInvokeFunction.class, name = "InvokeFunctionAction")
})
public abstract class SCUIAction {

    /**
     * Shared by every action.
     */
    public static final Object lock = new Object();

    /**
     * Runs the actions' work one at a time, in the order execute was called.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private String type;
    private String title;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Starts the action and returns at once; the work runs on executor's thread.
     *
     * @param context          context of the view that fired the action
     * @param dataSourceObject item the view is bound to, or null
     */
    public abstract void execute(Context context, ISCDataSourceObject dataSourceObject);

    /**
     * Starts the actions in list order, and they run one at a time in that order. A null list (an
     * element without events) starts nothing.
     */
    public static void threadExecutorActions(List<SCUIAction> actions, Context context, ISCDataSourceObject dataSourceObject) {
        if (actions != null) {
            for (SCUIAction action : actions) {
                action.execute(context, dataSourceObject);
            }
        }
    }
}
