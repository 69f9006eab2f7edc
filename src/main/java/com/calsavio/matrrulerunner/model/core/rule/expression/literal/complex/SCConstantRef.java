package com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex;

import com.calsavio.matrrulerunner.model.ISCAssignable;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrutil.MatrException;

/**
 * Names a constant. Its value is looked up in its scope, and up the parent scopes; any assignment
 * fails.
 */
public class SCConstantRef extends SCComplexLiteral implements ISCAssignable {
    private String name;

    public SCConstantRef(String name) {
        this.name = name;
    }

    /**
     * Null when no scope in the chain declares the constant.
     */
    @Override
    public SCLiteral getSimpleLiteral() {
        return this.scope.getConstant(this.name);
    }

    /**
     * Always throws, so a constant keeps its declared value and nothing is written to the scope.
     */
    public SCLiteral assignLiteral(SCLiteral literal) throws MatrException {
        throw new MatrException.MatrConstantException("Constant '%s' cannot be modified.", this.name);
    }

}
