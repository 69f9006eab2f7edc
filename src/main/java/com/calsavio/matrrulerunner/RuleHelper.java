/*
 * Runs rules and expression lists from the rule repository against one shared global scope, and
 * uses a static depth stack to stop runaway recursion. createGlobalScopeFromApplication builds the
 * global scope from the application's constants and variables and prepares the onInit rule. run,
 * runRule, executeRule and executeOnInitApplication then reach evaluateRule, which pushes a
 * context entry, checks the rule's scope type, tests its when condition and evaluates its content.
 * Callers pop the entry after evaluation. Instance entry points synchronize on a shared lock, and
 * resetRulesContext throws away all of this static state.
 */
package com.calsavio.matrrulerunner;

import android.content.Intent;
import android.util.Log;

import com.calsavio.matrrulerunner.model.ISCScope;
import com.calsavio.matrrulerunner.model.core.SCApplication;
import com.calsavio.matrrulerunner.model.core.SCLifeCycleRule;
import com.calsavio.matrrulerunner.model.core.SCRule;
import com.calsavio.matrrulerunner.model.core.SCRuleContext;
import com.calsavio.matrrulerunner.model.core.SCRuleListen;
import com.calsavio.matrrulerunner.model.core.rule.SCScope;
import com.calsavio.matrrulerunner.model.core.rule.expression.SCExpression;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCConstantDef;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCVarDef;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCVarRef;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCFunctionReference;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.modules.SCParameter;
import com.calsavio.matrrulerunner.push.Notification;
import com.calsavio.matrutil.BaseObserver;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.ContextInformation;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrCurrentActivity;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrNavigationStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RuleHelper {
    /**
     * Stack of "ruleContext.ruleName" entries with the newest at index 0. Its size is the nesting
     * depth that evaluateRule checks against the limit of 50.
     */
    private static List<String> runningContext = new ArrayList<String>();
    private static RuleHelper instance = null;
    /**
     * Root scope that every rule, when and content scope ends up parented to. It is null until
     * createGlobalScopeFromApplication runs and again after resetRulesContext.
     */
    public static SCScope globalScope = null;
    /**
     * Set by setNotificationFromIntent and used only once: executeRule binds it to a rule's single
     * parameter and then sets it back to null.
     */
    public static Notification notification;
    /**
     * Built by createGlobalScopeFromApplication from the application's onInit block and run by
     * executeOnInitApplication.
     */
    private static SCRule onInitRule = null;
    /**
     * Serializes run, runRule and runExpressions. resetRulesContext replaces it, so callers that
     * arrive after a reset synchronize on the new object.
     */
    private static Object lock = new Object();
    /**
     * Runs the jobs from runFunctionWithExpressions one at a time, in the order they were
     * submitted.
     */
    private ExecutorService mSingleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Matched against rule.getScope() with valueOf. evaluateRule evaluates only LOCAL and BOTH
     * rules, so REMOTE rules are passed over silently.
     */
    public enum ScopeType {
        LOCAL,
        REMOTE,
        BOTH
    }

    // Singleton
    public static RuleHelper getInstance() {
        if (instance == null) {
            instance = new RuleHelper();
        }

        return instance;
    }

    // Thread

    public void run() {

        // Background pass over every context in the repository while holding the lock. An
        // exception stops the remaining rules of that context only, and the loop moves on to the
        // next context.
        Thread thread = new Thread() {
            @Override
            public void run() {
                synchronized (lock) {
                    for (SCRuleContext runner : SCRuleRunnerRepository.getInstance().getRulesContexts().values()) {
                        try {
                            evaluateRules(runner.getRules(), null);
                        } catch (MatrException e) {
                            // Errors here are logged only in standalone mode; otherwise they are
                            // dropped.
                            if (Configuration.isStandaLoneMode()) {
                                Log.e(RuleHelper.class.getName(), e.getMessage(), e);
                            }
                        }
                    }
                }
            }
        };

        thread.start();
    }

    /**
     * Evaluates every rule in the context whose name matches. The loop has no break, so duplicate
     * names all run. A null context, an unknown context or an unknown rule shows a report instead
     * of throwing.
     */
    public void runRule(String context, String name) throws MatrException {
        synchronized (lock) {
            if (context != null) {
                SCRuleContext runner = SCRuleRunnerRepository.getInstance().getRulesContexts().get(context);
                // A context name absent from the repository is reported as not found below.
                if (runner != null && runner.containsRule(name)) {
                    for (SCRule rule : runner.getRules()) {
                        if (rule.getName().equals(name)) {
                            try {
                                //Si contiene listen, ojo porque estoy sólo cojiendo el primer elemento. Puede haber más elementos en dicha lista.
                                if(rule.getListen()!=null && rule.getListen().size()>0) {
                                    // Only the first listen entry is bound, under its alias. For
                                    // example, listen [{as: "u", model: "User"}] gives a scope
                                    // where u is a model literal for "User".
                                    SCScope scope = new SCScope();
                                    scope.addNewValue(rule.getListen().get(0).getAs(), new SCModelLiteral(rule.getListen().get(0).getModel()));
                                    evaluateRule(rule,scope);
                                }else
                                    evaluateRule(rule,null);
                                // Ended well: a later report must not name this rule.
                                ContextInformation.getInstance().setRuleContextAndName(null, null);
                            }catch(MatrException e1){
                                // Overrides what evaluateRule recorded with the context string the
                                // caller asked for, then rethrows the exception.
                                ContextInformation.getInstance().setRuleContextAndName(context, name);
                                throw e1;
                            }
                        }
                    }
                }

                else {
                    // The exception is reported with showReport rather than thrown, so the caller
                    // goes on. It is logged to the Android log only outside standalone mode.
                    MatrException exception = new MatrException.MatrExecuteRuleException("Rule '%s' not found in rule context '%s'.", name, context);
                    if(!Configuration.isStandaLoneMode()) {
                        Log.e(getClass().getName(), exception.getMessage(),exception);
                    }
                    exception.showReport();
                }
            } else {

                    MatrException exception = new MatrException.MatrExecuteRuleException("Rule '%s' not found in rule context '%s'.", name, context);
                    if(!Configuration.isStandaLoneMode()) {
                        Log.e(getClass().getName(), exception.getMessage(),exception);
                    }
                exception.showReport();
                }

            // Removes the entry that evaluateRule pushed. If the rule throws, execution never
            // reaches this pop.
            popRunningContext();
        }
    }
    /**
     * Ejecuta una regla con scope del listen.
     */
    public void runRule(String context, String name, SCScope scope) throws MatrException {
        synchronized (lock) {

            SCRuleContext runner = SCRuleRunnerRepository.getInstance().getRulesContexts().get(context);
            if (runner != null && runner.containsRule(name)) {
                for (SCRule rule : runner.getRules()) {
                    if (rule.getName().equals(name)) {

                        try {
                            evaluateRuleFromListen(rule, scope);
                        }catch(MatrException e1){
                            // Marks the failure as coming from a listen, in addition to recording
                            // the context and name.
                            ContextInformation.getInstance().setErrorFromListen(true);
                            ContextInformation.getInstance().setRuleContextAndName(context, name);
                            throw e1;
                        }
                    }
                }
            }
            else {
                MatrException exception = new MatrException.MatrExecuteRuleException("Rule '%s' not found in rule context '%s'.", name, context);
                if(!Configuration.isStandaLoneMode()) {
                    Log.e(getClass().getName(), exception.getMessage(),exception);
                }
                exception.showReport();
            }

            popRunningContext();
        }
    }

    /**
     * Does nothing useful unless createGlobalScopeFromApplication has prepared onInitRule first.
     * On failure it records onInit as the blocking lifecycle event and rethrows.
     */
    public static void executeOnInitApplication() throws MatrException {
        try {
            if (onInitRule != null) {
                getInstance().executeRule(onInitRule);
            }
            RuleHelper.popRunningContext();
        } catch (MatrException e) {
            ContextInformation.getInstance().setEvenBlockApplication(Enums.LifeCycleApplication.onInit.toString());
            throw e;
        }
    }

    /**
     * Gives the rule a parameter scope under the global scope. Only a rule with exactly one
     * parameter gets a binding. Rules with none or several parameters run with an empty child
     * scope.
     */
    public static void executeRule(SCRule rule) throws MatrException {
        try {
            SCScope parameterScope = new SCScope();
            parameterScope.parentScope = RuleHelper.globalScope;
            if (rule.getParams().size() == 1) {
                SCParameter param = rule.getParams().get(0);
                // The single parameter must be declared with a model literal type, or this cast
                // fails. A pending notification replaces the declared value.
                SCModelLiteral value = ((SCModelLiteral) param.getType());
                if (notification != null) {
                    value = (SCModelLiteral) notification.toModelLiteral();
                }
                parameterScope = new SCScope();
                parameterScope.parentScope = RuleHelper.globalScope;
                // The variable is declared with the value's type before the value is assigned to
                // it.
                parameterScope.addVariable(param.getName(), value.getType(), null);
                parameterScope.addValue(param.getName(), value);
                notification = null;
            }

            evaluateRule(rule, parameterScope);

        } catch (MatrException e) {
            throw e;
        }
    }

    /**
     * Builds a notification only when the title or body extra is present. An intent without either
     * extra leaves any earlier notification in place. A null intent stores a notification with
     * empty strings.
     */
    public void setNotificationFromIntent(Intent intent) {
        if(intent != null && intent.getExtras() != null) {
            String title = intent.getExtras().getString("notification_title");
            String body = intent.getExtras().getString("notification_body");

            if (title != null || body != null) {
                Map<String, String> metadata = new HashMap<>();
                for (String key : intent.getExtras().keySet()) {
                    // Only these three keys are copied into the metadata. Any other extras are
                    // ignored.
                    if (key.equals("notification_title") || key.equals("notification_body") || key.equals("otra_key")) {
                        String value = intent.getExtras().getString(key);
                        metadata.put(key, value);
                    }
                }

                Notification nt = new Notification(title, body);
                if (!metadata.isEmpty()) {
                    nt.setMetadata(metadata);
                }

                notification = nt;
            }
        }

        if (intent == null) {
            notification = new Notification("", "");
        }

    }

    /**
     * Wraps the library's onInit block in a LOCAL rule with no when and evaluates it directly
     * under the global scope. An absent package key throws. A key present with a null value does
     * nothing.
     */
    public static void executeLibInit(String packageName) throws MatrException {
        if (SCRuleRunnerRepository.getInstance().getApplication().getLibInits().containsKey(packageName)) {
            SCLifeCycleRule initRule = (SCLifeCycleRule) SCRuleRunnerRepository.getInstance().getApplication().getLibInits().get(packageName);
            if (initRule != null) {
                SCRule rule = new SCRule();
                // The scope must be a ScopeType name because evaluateRule parses it with valueOf.
                // LOCAL lets the content run.
                rule.setScope(RuleHelper.ScopeType.LOCAL.toString());
                rule.setContent(initRule.getContent());
                rule.setParams(initRule.getParams());
                evaluateRule(rule, null);
            }
        }
        else {
            throw new MatrException.MatrLibraryException("Block onInit of library '%s' not found.", packageName);
        }
    }

    /**
     * Pops after each rule so that the depth returns to its starting level between rules. The
     * first exception stops the rules that follow.
     */
    private void evaluateRules(List<SCRule> runner, SCScope parentScope) throws MatrException {
        try {
            for (SCRule rule : runner) {
                evaluateRule(rule, parentScope);
                popRunningContext();
            }
        } catch (MatrException e) {
            // Capture error
            throw e;
        }
    }

    /**
     * Re-parents the given scope under the global scope and evaluates the content directly in it.
     * Variables the content defines therefore stay in the caller's scope. A null scope gets a
     * fresh child of the global scope.
     */
    public static void evaluateRuleFromListen(SCRule rule, SCScope scope) throws MatrException {
        // When condition
        try {
            if (evaluateWhen(rule.getWhen(), scope)) {
                // Content
                if (rule.getContent() != null) {
                    List<Object> expressions = rule.getContent();
                    SCScope ruleScope = new SCScope();
                    if (scope != null) {
                        scope.parentScope = RuleHelper.globalScope;
                        ruleScope = scope;
                    } else {
                        ruleScope.parentScope = RuleHelper.globalScope;
                    }
                    for (SCExpression expression : (List<SCExpression>) (List<?>) expressions) {
                        expression.scope = ruleScope;
                        //Clean error traces
                        MatrException.clearErrorTrace();
                        // The trace is cleared before each expression, so after a failure it
                        // describes only the expression that failed.
                        expression.evaluate();
                    }
                }
            }
        } catch (MatrException e) {
            // Capture error
            ContextInformation.getInstance().setRuleContextAndName(rule.getRuleContext(), rule.getName());
            throw e;
        }
    }

    /**
     * The depth guard fires once more than 50 entries are stacked: the 51st nested evaluateRule
     * without pops already sees size 51 and fails. Before throwing, it removes the
     * attribute-update and UI-change observers. An unknown scope string makes valueOf throw
     * IllegalArgumentException, which this catch does not handle.
     */
    public static void evaluateRule(SCRule rule, SCScope scope) throws MatrException {
        // When condition
        try {
            if (getRunningContext().size() > 50) {
                MatrException.addErrorTrace("Recursive call, depth: " + getRunningContext().size());
                //Quito los triggers
                MatrApp.removeObserver(BaseObserver.MessageType.MATR_ATTRIBUTES_UPDATED);
                MatrApp.removeObserver(BaseObserver.MessageType.MATR_UI_CHANGE);

                throw new MatrException.MatrRecursiveException("Rules stack depth exceeded.");
            }

            // The entry is pushed before evaluation so that nested rule calls see the larger
            // depth. It is still pushed for REMOTE rules and for false conditions.
            addRunningContext(rule.getRuleContext() + "." + rule.getName());
            ScopeType scopeType = ScopeType.valueOf(rule.getScope());

            if (scopeType == ScopeType.LOCAL || scopeType == ScopeType.BOTH) {
                if (evaluateWhen(rule.getWhen(), scope)) {
                    // Content
                    evaluateContent(rule, scope);
                }
            }
        } catch (MatrException e) {
            // Capture error
            ContextInformation.getInstance().setRuleContextAndName(rule.getRuleContext(), rule.getName());
            throw e;
        }
    }

    /**
     * A null condition counts as true. Otherwise the expression runs in a fresh scope whose parent
     * is the caller's scope, or the global scope when the caller passes none.
     */
    private static boolean evaluateWhen(Object object, SCScope parentScope) throws MatrException {
        if (object != null) {
            SCExpression whenExpression = (SCExpression) object;
            SCScope whenScope = new SCScope();
            if (parentScope != null) {
                // Re-parenting the caller's scope under the global scope overwrites any parent it
                // had before.
                parentScope.parentScope = RuleHelper.globalScope;
                whenScope.parentScope = parentScope ;
            } else {
                whenScope.parentScope = RuleHelper.globalScope;
            }
            whenExpression.scope = whenScope;
            SCLiteral literal = whenExpression.evaluate();
            return evaluateCondition(literal, whenExpression.scope);
        }

        return true;
    }

    /**
     * All content expressions share one fresh child scope, so later expressions see variables that
     * earlier ones defined. The first exception stops the rest.
     */
    private static void evaluateContent(SCRule rule, SCScope parentScope) throws MatrException {
        if (rule.getContent() != null) {
            List<Object> expressions = rule.getContent();
            SCScope ruleScope = new SCScope();
            if (parentScope != null) {
                parentScope.parentScope = RuleHelper.globalScope;
                ruleScope.parentScope = parentScope;
            } else {
                ruleScope.parentScope = RuleHelper.globalScope;
            }

            for (SCExpression expression : (List<SCExpression>) (List<?>) expressions) {
                expression.scope = ruleScope;
                //Clean error traces
                MatrException.clearErrorTrace();
                expression.evaluate();
            }
        }
    }

    // Helper for infinite loops
    public static List<String> getRunningContext() {
        return runningContext;
    }

    public static void addRunningContext(String context) {
        // Inserting at index 0 keeps the top of the stack at the front, so remove(0) pops the
        // latest entry.
        runningContext.add(0, context);
    }

    /**
     * Does nothing on an empty stack.
     */
    public static void popRunningContext() {
        if (runningContext.size() > 0) {
            runningContext.remove(0);
        }
    }

    // Global applicaction
    public static void createGlobalScopeFromApplication() throws MatrException {

        // Clears loaded activities and resets the navigation stack before building the new global
        // scope. Constants are evaluated before variables, each in list order, into that scope.
        // With a null application the scope stays empty and onInitRule keeps its old value.
        MatrCurrentActivity.getActivitiesLoaded().clear();
        MatrNavigationStack.initStack();
        SCApplication application = SCRuleRunnerRepository.getInstance().getApplication();
        RuleHelper.globalScope = new SCScope();
        if (application != null) {
            if (application.getConstants() != null) {
                for (SCConstantDef constant : (List<SCConstantDef>) (List<?>) application.getConstants()) {
                    constant.scope = RuleHelper.globalScope;
                    constant.evaluate();
                }
            }

            if (application.getVariables() != null) {
                for (SCVarDef variable : (List<SCVarDef>) (List<?>) application.getVariables()) {
                    variable.scope = RuleHelper.globalScope;
                    variable.evaluate();
                }
            }

            if (application.getOnInit() != null) {
                // Like a library init, onInit runs as a LOCAL rule. executeRule may bind its
                // single parameter to a pending notification.
                onInitRule = new SCRule();
                onInitRule.setContent(application.getOnInit().getContent());
                onInitRule.setScope(RuleHelper.ScopeType.LOCAL.toString());
                onInitRule.setParams(application.getOnInit().getParams());
            }
        }
    }

    // Run expressions
    public void runExpressions(List<Object> expressions) throws MatrException{
        // Every expression shares one child scope of the global scope and runs under the lock. The
        // first failure stops the remaining expressions.
        synchronized (lock) {

            SCScope parameterScope = new SCScope();
            parameterScope.parentScope = RuleHelper.globalScope;

            for (Object object :  expressions) {
                SCExpression expression = (SCExpression) object;
                try {
                    expression.scope = parameterScope;
                    expression.evaluate();
                } catch (MatrException e) {
                    throw e;
                }
            }
        }
    }

    /**
     * Returns at once. Failures on the executor thread are shown as reports and never reach the
     * caller.
     */
    public void runFunctionWithExpressions(final List<Object> expressions) {
        mSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {

                try {
                    RuleHelper.getInstance().runExpressions(expressions);
                } catch (MatrException ex) {
                    ex.showReport();
                }
            }
        });
    }

    // Reset rules context
    public void resetRulesContext() {
        // shutdownNow interrupts the job that is running and drops queued jobs, then a new
        // executor takes its place. The pending notification is not cleared.
        RuleHelper.onInitRule = null;
        RuleHelper.globalScope = null;
        runningContext = new ArrayList<String>();
        lock = new Object();
        mSingleThreadExecutor.shutdownNow();
        mSingleThreadExecutor =  Executors.newSingleThreadExecutor();
    }

    /**
     * A variable reference is looked up in the when scope and read as a boolean. Any other literal
     * is first converted to its simple literal.
     */
    private static boolean evaluateCondition(SCLiteral condition, ISCScope scope) throws MatrException.MatrVariableException {
        if (condition instanceof SCVarRef) {
            SCVarRef varRef = (SCVarRef) condition;
            SCSimpleLiteral literal = (SCSimpleLiteral) scope.getVariable(varRef.getName());
            return literal.asBoolean();
        }

        SCSimpleLiteral simpleLiteral = (SCSimpleLiteral) condition.getSimpleLiteral();
        return simpleLiteral.asBoolean();
    }

    /**
     * Checks that a function with a Void return type exists for these parameters before running
     * it. This runs on the caller's thread, without the lock.
     */
    public void executeFunctionCall(String contextName, String functionName, List<SCLiteral> parameters) throws MatrException {
        SCFunctionReference reference = new SCFunctionReference(functionName, contextName);
        reference.validateFunctionExistenceForEventInvoke(Enums.LiteralType.Void.toString(), parameters);
        reference.execute(parameters);
    }
}
