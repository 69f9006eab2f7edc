/*
 * Implements the inequality operator, returning the negation of left.compareTo(right) as a new
 * SCBoolean under the operator name !=.
 */
package com.calsavio.matrrulerunner.model.core.rule.operator.relational;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrutil.MatrException;

public class SCNotEqualOperator extends SCRelational {

	public SCNotEqualOperator() {
		super();
    }

    @Override
    public SCLiteral operateWithSimpleLiteral(SCSimpleLiteral left, SCSimpleLiteral right)
            throws MatrException.MatrOperationException {

		// Like SCEqualOperator it performs no type or null validation, leaving those cases to
		// compareTo.
		return new SCBoolean( !(left.compareTo(right)) );

	}

	@Override
    public String getOperatorName() {
		return "!=";
	}

}
