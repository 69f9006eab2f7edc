/*
 * Implements strict less-than between simple literals, delegating to compareLessThan once the
 * inherited SCRelational checks pass.
 */
package com.calsavio.matrrulerunner.model.core.rule.operator.relational;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrutil.MatrException;

public class SCLessThanOperator extends SCRelational {

	public SCLessThanOperator() {
		super();
    }

    @Override
    public SCLiteral operateWithSimpleLiteral(SCSimpleLiteral left, SCSimpleLiteral right)
            throws MatrException.MatrOperationException, MatrException.MatrNullException {

        // Order matters: the type check runs before the null check, and either one aborts with an
        // operation error naming "<" and the operand types.
        validateOperands(left, right);
        checkIfParamsNulls(left, right);
        return new SCBoolean(left.compareLessThan(right));
    }

    @Override
    public String getOperatorName() {
        return "<";
	}
}
