/*
 * Implements the equality operator on top of SCRelational, returning a new SCBoolean that holds
 * left.compareTo(right).
 */
package com.calsavio.matrrulerunner.model.core.rule.operator.relational;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrutil.MatrException;

public class SCEqualOperator extends SCRelational {

    public SCEqualOperator() {
        super();
    }

    @Override
    public SCLiteral operateWithSimpleLiteral(SCSimpleLiteral left, SCSimpleLiteral right) throws MatrException.MatrOperationException {
        // Unlike the ordering operators it skips validateOperands and checkIfParamsNulls, so
        // mismatched types or nulls are left to compareTo.
        return new SCBoolean(left.compareTo(right));
    }

    @Override
    public String getOperatorName() {
        return "==";
    }

}
