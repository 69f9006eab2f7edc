/*
 * Implements strict greater-than between simple literals, delegating to compareGreaterThan after
 * the shared SCRelational checks.
 */
package com.calsavio.matrrulerunner.model.core.rule.operator.relational;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrutil.MatrException;

public class SCGreaterThanOperator extends SCRelational {

	public SCGreaterThanOperator() {
		super();
    }

    @Override
    public SCLiteral operateWithSimpleLiteral(SCSimpleLiteral left, SCSimpleLiteral right)
            throws MatrException.MatrOperationException, MatrException.MatrNullException {
        // Type compatibility is checked first so an incompatible pair reports its real types; the
        // null check after it throws rather than returning a flag.
        validateOperands(left, right);
        checkIfParamsNulls(left, right);
        return new SCBoolean(left.compareGreaterThan(right));
    }

    @Override
    public String getOperatorName() {
		return ">";
	}

}
