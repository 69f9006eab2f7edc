/*
 * Calls a function in a named module with one argument, as a UI action run on the shared
 * SCUIAction executor under its lock. The argument is the data source object the action was given
 * or, when that is null, the value returned by the ui namespace's getDataSource broker service.
 * Errors become MatrException reports instead of being thrown.
 */
package com.calsavio.matrui.flow.action;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calsavio.matrdatasource.ISCDataSourceObject;
import com.calsavio.matrrulerunner.BrokerServiceHelper;
import com.calsavio.matrrulerunner.RuleHelper;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

import java.util.ArrayList;
import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("InvokeFunctionAction")
public class SCUIActionInvokeFunction extends SCUIAction {
    @JsonIgnore
    private static final String ACTION_NAME = "InvokeFunction";

    // INVOKE FUNCTION ACTION (InvokeFunctionAction)
    public String moduleName;
    private String functionName;

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    @Override
    public void execute(final Context context, final ISCDataSourceObject dataSourceObject) {

        final SCUIActionInvokeFunction that = this;

        SCUIAction.executor.execute(new Runnable() {
            @Override
            public void run() {

                synchronized (SCUIAction.lock) {

                    try {

                        SCLiteral parameterValue;

                        // Either branch casts to SCLiteral; a value of another type throws
                        // ClassCastException, which the catch below reports as an unexpected
                        // internal exception. If the broker lookup returns null, the call on it
                        // throws NullPointerException and is reported the same way.
                        if (dataSourceObject == null) {
                            parameterValue = (SCLiteral)BrokerServiceHelper.getInstance().getBrokerServiceByNamespace("ui", Enums.BrokerService.getDataSource.toString()).execute();
                        } else {
                            parameterValue = (SCLiteral)dataSourceObject;
                        }

                        // The function always receives a one-element parameter list holding the
                        // value chosen above.
                        ArrayList parameters = new ArrayList<>(Arrays.asList(parameterValue));
                        // The fields are read directly rather than through the getters, and the
                        // function name comes before the module name in this call.
                        new RuleHelper().executeFunctionCall(that.functionName, that.moduleName, parameters);

                    } catch (Exception e) {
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
