/*
 * Holds the rules for three lifecycle moments (create, resume, destroy) plus their parameters,
 * bound from JSON, and returns the expression list of whichever moment is asked for.
 */
package com.calsavio.matrrulerunner.model.core;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.modules.SCParameter;
import com.calsavio.matrutil.Enums;

import java.util.List;

/**
 * Unknown JSON properties are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LifeCycleEvent {
    private SCLifeCycleRule onCreate;
    private SCLifeCycleRule onDestroy;
    private SCLifeCycleRule onResume;

    private List<SCParameter> params;

    public List<SCParameter> getParams() {
        return params;
    }

    public void setParams(List<SCParameter> params) {
        this.params = params;
    }

    public SCLifeCycleRule getOnCreate() {
        return onCreate;
    }

    public void setOnCreate(SCLifeCycleRule onCreate) {
        this.onCreate = onCreate;
    }

    public SCLifeCycleRule getOnResume() {
        return onResume;
    }

    public void setOnResume(SCLifeCycleRule onResume) {
        this.onResume = onResume;
    }

    public SCLifeCycleRule getOnDestroy() {
        return onDestroy;
    }

    public void setOnDestroy(SCLifeCycleRule onDestroy) {
        this.onDestroy = onDestroy;
    }

    /**
     * Picks the rule field matching the enum value and returns that rule's content list. A moment
     * with no rule configured, or any other enum value, yields null rather than an empty list, so
     * callers must check for null; for example, if only onCreate was set, asking for onResume
     * returns null.
     */
    public List<Object> getExpressionForLifeCycle(Enums.LifeCycle cycle) {
        switch (cycle) {
            case onCreate:
                return onCreate != null ? onCreate.getContent() : null;
            case onResume:
                return onResume != null ? onResume.getContent() : null;
            case onDestroy:
                return onDestroy != null ? onDestroy.getContent() : null;
            default:
                return null;
        }
    }
}
