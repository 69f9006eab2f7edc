package com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex;

import com.calsavio.matrrulerunner.model.ISCAssignable;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrutil.MatrException;

/**
 * Names a variable. It evaluates to itself so it can be assigned; its value is looked up in its
 * scope, and up the parent scopes, each time it is read.
 */
public class SCVarRef extends SCComplexLiteral implements ISCAssignable {
    /**
     * Resolved only on read or assignment, never at construction, so a reference can be built
     * before its variable is declared.
     */
    private String name;

    public SCVarRef(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Throws MatrVariableException when no scope in the chain declares the name.
     */
    @Override
    public SCLiteral getSimpleLiteral() throws MatrException.MatrVariableException {
        return this.scope.getVariable(this.name);
    }

    /**
     * The value goes to the scope that declared the variable, with its type checks.
     */
    public SCLiteral assignLiteral(SCLiteral literal) throws MatrException {
        // Returns the reference, so a later read looks the value up again instead of using the
        // assigned literal.
        this.scope.addValue(this.name, literal);
        return this;
    }

}
