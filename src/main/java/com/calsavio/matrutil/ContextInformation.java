package com.calsavio.matrutil;

/**
 * Keeps where the running app failed (the rule, the module function, the application or layout
 * event, the loading of the app), so that the error reports can tell it. Each place is recorded
 * where the failure passes through and is cleared once a report has told it.
 */
public class ContextInformation {

    private static ContextInformation instance;

    private String ruleContext;
    private String ruleName;
    private boolean ruleFromUI;
    private boolean errorFromListen;
    private String module;
    private String function;
    private String eventBlockApplication;
    private String lifeCycleExperience;
    private String layoutExperience;
    private boolean errorLoadingApp;

    /**
     * Created on first use; every caller shares the one record.
     */
    public static ContextInformation getInstance() {
        if (instance == null) {
            instance = new ContextInformation();
        }
        return instance;
    }

    public void setErrorLoadingApp(boolean errorLoadingApp) {
        this.errorLoadingApp = errorLoadingApp;
    }

    public void setErrorFromListen(boolean errorFromListen) {
        this.errorFromListen = errorFromListen;
    }

    public void setRuleContextAndName(String ruleContext, String ruleName) {
        this.ruleContext = ruleContext;
        this.ruleName = ruleName;
        // Cleared so that an earlier rule run from a screen does not mark this one.
        this.ruleFromUI = false;
    }

    /**
     * The rule was run by an action of a screen.
     */
    public void setRuleContextAndNameFromUI(String ruleContext, String ruleName) {
        this.ruleContext = ruleContext;
        this.ruleName = ruleName;
        this.ruleFromUI = true;
    }

    public void setModuleFunctionAndName(String module, String function) {
        this.module = module;
        this.function = function;
    }

    /**
     * @param block the application event: onInit, onResume or onEnterBackground.
     */
    public void setEvenBlockApplication(String block) {
        this.eventBlockApplication = block;
    }

    /**
     * @param lifeCycle the layout event: onCreate, onResume or onDestroy.
     * @param layoutName the layout whose event failed.
     */
    public void setEventBlocExperience(String lifeCycle, String layoutName) {
        this.lifeCycleExperience = lifeCycle;
        this.layoutExperience = layoutName;
    }

    /**
     * When the app failed while loading, the report is titled so.
     *
     * @return null, or the message at [0] and the title at [1].
     */
    public String[] addContextLoadingApp(String title, String message) {
        if (!errorLoadingApp) {
            return null;
        }
        // Cleared here, so only the first report after a loading failure carries the loading
        // title. For example, title "Error" with message "timeout" gives "Error: timeout".
        errorLoadingApp = false;
        return new String[]{title + ": " + message, Enums.LOAD_APP};
    }

    /**
     * Adds a line for each place recorded since the last report, then clears them.
     *
     * @param message the message of the error.
     * @return the message with the places where the error happened.
     */
    public String addContextToMessageException(String message) {
        // A null message starts an empty report.
        StringBuilder builder = new StringBuilder(message == null ? "" : message);
        if (ruleName != null) {
            // For example, rule "save" of context "orders" run from a screen adds "\nRule 'save'
            // of rule context 'orders', run from the screen."
            builder.append(String.format("\nRule '%s' of rule context '%s'", ruleName, ruleContext));
            if (ruleFromUI) {
                builder.append(", run from the screen");
            }
            // The listen flag is told only along with a rule, yet it is cleared with the rest.
            if (errorFromListen) {
                builder.append(", run by a listened change");
            }
            builder.append(".");
        }
        if (function != null) {
            builder.append(String.format("\nFunction '%s' of module '%s'.", function, module));
        }
        if (eventBlockApplication != null) {
            builder.append(String.format("\nApplication event '%s'.", eventBlockApplication));
        }
        if (lifeCycleExperience != null) {
            builder.append(String.format("\nEvent '%s' of layout '%s'.", lifeCycleExperience, layoutExperience));
        }
        // Every place is cleared, so the next report tells only what was recorded after this one.
        // errorLoadingApp is left for addContextLoadingApp.
        ruleContext = ruleName = module = function = eventBlockApplication = lifeCycleExperience = layoutExperience = null;
        ruleFromUI = errorFromListen = false;
        return builder.toString();
    }
}
