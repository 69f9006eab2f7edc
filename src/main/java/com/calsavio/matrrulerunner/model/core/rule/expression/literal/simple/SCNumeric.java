/*
 * Common base for numeric literals: it never reports null, leaves equality to the superclass and
 * keeps a didChange flag that subclasses can set and read.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

public class SCNumeric extends SCSimpleCallableLiteral {

    protected boolean didChange;

    public boolean isDidChange() {
        return didChange;
    }

    public void setDidChange(boolean didChange) {
        this.didChange = didChange;
    }

    @Override
    public boolean compareTo(SCSimpleLiteral literal) {
        return super.compareTo(literal);
    }

    @Override
    public boolean isNull() {
        return false;
    }
}
