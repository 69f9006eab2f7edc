/*
 * Implements greater-than-or-equal between simple literals. After the SCRelational type and null
 * checks, it maps compareGreaterThanOrEqual onto a new SCBoolean.
 */
package com.calsavio.matrrulerunner.model.core.rule.operator.relational;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrutil.MatrException;

public class SCGreaterThanOrEqualOperator extends SCRelational {

	public SCGreaterThanOrEqualOperator() {
		super();
    }

    @Override
    public SCLiteral operateWithSimpleLiteral(SCSimpleLiteral left, SCSimpleLiteral right)
            throws MatrException.MatrOperationException, MatrException.MatrNullException {

        // validateOperands rejects pairs that are not both comparable with matching or numeric
        // types, for example a number against a string; checkIfParamsNulls then throws if either
        // side is null.
        validateOperands(left, right);
        checkIfParamsNulls(left, right);

        if (left.compareGreaterThanOrEqual(right)) {
            return new SCBoolean(true);
        } else {
            return new SCBoolean(false);
        }
    }

    @Override
    public String getOperatorName() {
		return ">=";
	}

}
