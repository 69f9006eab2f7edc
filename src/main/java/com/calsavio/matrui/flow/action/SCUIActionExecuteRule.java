/*
 * Runs a named rule as a UI action: execute hands the work to the shared SCUIAction executor, and
 * the task records the rule context and name in ContextInformation before asking RuleHelper to run
 * that rule. Failures are shown as a MatrException report rather than thrown back to the caller.
 */
package com.calsavio.matrui.flow.action;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calsavio.matrdatasource.ISCDataSourceObject;
import com.calsavio.matrrulerunner.RuleHelper;
import com.calsavio.matrutil.ContextInformation;
import com.calsavio.matrutil.MatrException;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("RunRuleAction")
public class SCUIActionExecuteRule extends SCUIAction {
    @JsonIgnore
    private static final String ACTION_NAME = "RunRule";

    // EXECUTE RULE ACTION (RunRuleAction)
    private String ruleContext;
    private String ruleName;

    public String getRuleContext() {
        return ruleContext;
    }

    public void setRuleContext(String ruleContext) {
        this.ruleContext = ruleContext;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    /**
     * Returns at once; the rule runs later on the executor, so the caller sees neither its result
     * nor its errors.
     */
    @Override
    public void execute(final Context context, final ISCDataSourceObject dataSourceObject) {

        // Captured so the anonymous Runnable can read this action's fields; inside run, this would
        // refer to the Runnable.
        final SCUIActionExecuteRule that = this;

        SCUIAction.executor.execute(new Runnable() {
            @Override
            public void run() {

                // The shared SCUIAction executor and lock make actions run one at a time, in the
                // order they were started.
                synchronized (SCUIAction.lock) {

                    try {

                        // Navigate to next rule
                        ContextInformation.getInstance().setRuleContextAndNameFromUI(that.getRuleContext(), that.getRuleName());
                        new RuleHelper().runRule(that.getRuleContext(), that.getRuleName());

                    } catch (Exception e) {
                        // A MatrException shows its own report; any other exception is wrapped in
                        // a new MatrException carrying this action's name and the original
                        // message, so it is still reported instead of escaping the Runnable.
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
