/*
 * Implements less-than-or-equal between simple literals. It runs the inherited type and null
 * checks, then wraps compareLessThanOrEqual in a new SCBoolean.
 */
package com.calsavio.matrrulerunner.model.core.rule.operator.relational;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrutil.MatrException;

public class SCLessThanOrEqualOperator extends SCRelational {

	public SCLessThanOrEqualOperator() {
		super();
    }

    @Override
    public SCLiteral operateWithSimpleLiteral(SCSimpleLiteral left, SCSimpleLiteral right)
            throws MatrException.MatrOperationException, MatrException.MatrNullException {
        // Operands must be comparable and either share a type string or both be numeric; a null on
        // either side then throws an operation error showing Null for that side.
        validateOperands(left, right);
        checkIfParamsNulls(left, right);
        if (left.compareLessThanOrEqual(right)) {
            return new SCBoolean(true);
        } else {
            return new SCBoolean(false);
        }
    }

    @Override
    public String getOperatorName() {
		return "<=";
	}

}
