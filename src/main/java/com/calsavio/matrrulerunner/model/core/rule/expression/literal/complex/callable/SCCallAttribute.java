package com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable;

/**
 * Attribute access by name, such as the "age" in person.age or the namespace in a broker service
 * call.
 */
public class SCCallAttribute extends SCCallSignature {

    /**
     * Carries only the name and no arguments, unlike SCCallMethod.
     */
    public SCCallAttribute(String name) {
        super(name);
    }
}
