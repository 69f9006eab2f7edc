/*
 * When notified, runs one rule in a fresh scope where the watched model is bound under the
 * configured reference name. Instances are created by InstanceObserverInfo from its cloned rule
 * and a concrete model.
 */
package com.calsavio.matrrulerunner.model.core;

import com.calsavio.matrrulerunner.RuleHelper;
import com.calsavio.matrrulerunner.model.core.rule.SCScope;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrutil.MatrException;

public class ModelRuleObserver extends ModelObserver {
    private String referenceName;
    private SCRule rule;
    private Model observingModel;

    public ModelRuleObserver(SCRule rule, String referenceName, Model theModel) {
        this.referenceName = referenceName;
        this.rule = rule;
        this.observingModel = theModel;
    }

    public String getReferenceName() {
        return referenceName;
    }

    public void setReferenceName(String referenceName) {
        this.referenceName = referenceName;
    }

    public SCRule getRule() {
        return rule;
    }

    public void setRule(SCRule rule) {
        this.rule = rule;
    }

    public Model getObservingModel() {
        return observingModel;
    }

    public void setObservingModel(Model observingModel) {
        this.observingModel = observingModel;
    }

    @Override
    public void notifyModel(Model model) throws MatrException {
        // Criar scope com o model referenciado como variable.
        // runRule
        SCScope scope = new SCScope();
        // The scope binds the stored observingModel, not the model passed in as the argument;
        // notifyModel does not read its argument.
        SCModelLiteral modelLiteral = new SCModelLiteral(this.observingModel);
        scope.addNewValue(this.referenceName, modelLiteral);

        try {
            // The rule is located by its rule context and name and run with the one-variable
            // scope; a new RuleHelper is created for each notification, and any MatrException
            // reaches the caller unchanged.
            new RuleHelper().runRule(this.rule.getRuleContext(), this.rule.getName(), scope);
        } catch (MatrException e) {
            throw e;
        }
    }
}
