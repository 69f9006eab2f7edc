package com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCComplexLiteral;

/**
 * Right-hand side of a call operation: the name of the attribute or method asked of the left
 * operand. It evaluates to itself, so the callable on the left decides what the name means.
 */
public abstract class SCCallSignature extends SCComplexLiteral {

    /**
     * Null after the no-argument constructor until setName is called; subclasses read it directly.
     */
    protected String name;

    public SCCallSignature() {
    }

    public SCCallSignature(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
