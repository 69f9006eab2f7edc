/*
 * Stores a deep-cloned rule together with the name under which an observed model will be exposed,
 * and pairs them with a concrete Model instance to produce a ModelRuleObserver.
 */
package com.calsavio.matrrulerunner.model.core;

import com.calsavio.matrrulerunner.model.custom.Model;
import com.rits.cloning.Cloner;

public class InstanceObserverInfo {
    private SCRule rule;
    private String referenceName;

    public InstanceObserverInfo(SCRule rule, String referenceName) {
        // The rule is deep-cloned with the Cloner library, so later changes to the caller's SCRule
        // graph do not reach this copy; setRule, by contrast, stores the given object as is.
        this.rule = new Cloner().deepClone(rule);
        this.referenceName = referenceName;
    }

    /**
     * Each call builds a new observer that shares this one stored rule copy.
     */
    public ModelRuleObserver createModelObserverWithObservedModel(Model theModel) {
        return new ModelRuleObserver(this.rule, this.referenceName, theModel);
    }

    public SCRule getRule() {
        return rule;
    }

    public void setRule(SCRule rule) {
        this.rule = rule;
    }

    public String getReferenceName() {
        return referenceName;
    }

    public void setReferenceName(String referenceName) {
        this.referenceName = referenceName;
    }

}
