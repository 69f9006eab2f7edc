/*
 * Shows an alert as a UI action: on the shared SCUIAction executor, under its lock, it calls the
 * ui namespace's showAlert broker service with two SCString arguments, the title and then the
 * message. The title comes from getTitle, inherited from SCUIAction, and the message is first
 * passed through StringUtil.applyNewLine. Any failure becomes a MatrException report.
 */
package com.calsavio.matrui.flow.action;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calsavio.matrdatasource.ISCDataSourceObject;
import com.calsavio.matrrulerunner.BrokerServiceHelper;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.StringUtil;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("ShowAlertAction")
public class SCUIActionShowAlert extends SCUIAction {
    @JsonIgnore
    private static final String ACTION_NAME = "ShowAlert";

    // SHOW ALERT ACTION (ShowAlertAction)
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void execute(final Context context, final ISCDataSourceObject dataSourceObject) {

        final SCUIActionShowAlert that = this;

        SCUIAction.executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (SCUIAction.lock) {

                    try {
                        // If the service lookup returns null, the chained execute throws
                        // NullPointerException, which the catch below wraps and reports as an
                        // unexpected internal exception.
                        BrokerServiceHelper.getInstance().getBrokerServiceByNamespace("ui", Enums.BrokerService.showAlert.toString())
                                .execute(new SCString(that.getTitle()), new SCString(StringUtil.applyNewLine(that.getMessage())));
                    } catch (Exception e) {
                        // Reports are shown here rather than thrown, so the caller of execute
                        // never sees the failure.
                        if (e instanceof MatrException) {
                            ((MatrException)e).showReport();
                        } else {
                            MatrException ruleException = new MatrException("Unexpected internal exception in rule '%s'. Details: '%s'", ACTION_NAME, e.getMessage());
                            ruleException.showReport();
                        }
                    }
                }
            }
        });
    }
}
