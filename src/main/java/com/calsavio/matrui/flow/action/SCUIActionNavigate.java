/*
 * Performs a navigation step as a UI action on the shared SCUIAction executor under its lock. The
 * navigationType value does double duty: it names the broker service looked up in the ui
 * namespace, and its upper-cased form picks how that service is called. PUSH and PRESENT pass the
 * layout name as an SCString, while POP and DISMISS call the service with no argument.
 */
package com.calsavio.matrui.flow.action;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calsavio.matrdatasource.ISCDataSourceObject;
import com.calsavio.matrrulerunner.BrokerServiceHelper;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrutil.MatrException;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("NavigateAction")
public class SCUIActionNavigate extends SCUIAction {
    @JsonIgnore
    private static final String ACTION_NAME = "Navigate";
    @JsonIgnore
    private static final String PUSH_NAVIGATION_TYPE = "PUSH";
    @JsonIgnore
    private static final String PRESENT_NAVIGATION_TYPE = "PRESENT";
    @JsonIgnore
    private static final String POP_NAVIGATION_TYPE = "POP";
    @JsonIgnore
    private static final String DISMISS_NAVIGATION_TYPE = "DISMISS";

    // NAVIGATE ACTION (NavigateAction)
    private String layout;
    private String type;
    private String navigationType;

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    /**
     * Overrides the inherited accessors to read and write the type field declared in this class.
     */
    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public String getNavigationType() { return navigationType; }

    public void setNavigationType(String navigationType) {
        this.navigationType = navigationType;
    }

    @Override
    public void execute(final Context context, final ISCDataSourceObject dataSourceObject) {

        final SCUIActionNavigate that = this;

        SCUIAction.executor.execute(new Runnable() {
            @Override
            public void run() {

                synchronized (SCUIAction.lock) {

                    try {

                        // Navigate to next layout
                        ISCBrokerService navigateService = BrokerServiceHelper.getInstance().getBrokerServiceByNamespace("ui", that.getNavigationType());
                        // The lookup above uses navigationType exactly as written, while the
                        // switch compares its upper-cased form; for example "Push" looks up a
                        // service named "Push" and then matches the PUSH case. Reaching this line
                        // with a null navigationType throws NullPointerException, which the catch
                        // reports as an unexpected internal exception.
                        switch (that.getNavigationType().toUpperCase()) {
                            case PUSH_NAVIGATION_TYPE:
                                // When no service was found, the step is skipped without any
                                // report.
                                if (navigateService != null) {
                                    navigateService.execute(new SCString(that.getLayout()));
                                }
                                break;
                            case PRESENT_NAVIGATION_TYPE:
                                if (navigateService != null) {
                                    navigateService.execute(new SCString(that.getLayout()));
                                }
                                break;
                            // POP and DISMISS ignore the layout field and call the service with no
                            // arguments.
                            case POP_NAVIGATION_TYPE:
                                if (navigateService != null) {
                                    navigateService.execute();
                                }
                                break;
                            case DISMISS_NAVIGATION_TYPE:
                                if (navigateService != null) {
                                    navigateService.execute();
                                }
                                // A type matching none of the four cases, such as "REPLACE",
                                // leaves the switch with no call and no report.
                                break;
                        }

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
