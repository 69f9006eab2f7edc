/*
 * Logical AND over two simple literals. Through IAbsorbOperator it also offers a short-circuit
 * hook that stops evaluation once the left side is false.
 */
package com.calsavio.matrrulerunner.model.core.rule.operator.logic;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrrulerunner.model.core.rule.operator.IAbsorbOperator;
import com.calsavio.matrutil.MatrException;

public class SCAndOperator extends SCLogic implements IAbsorbOperator {

    @Override
    public SCLiteral operateWithSimpleLiteral(SCSimpleLiteral left, SCSimpleLiteral right)
            throws MatrException.MatrOperationException, MatrException.MatrNullException {

        // Both operands are converted with asBoolean, and a null from either conversion means that
        // value has no boolean reading, which leads to the operation error.
        Boolean lBool = false, rBool = false;

        lBool = left.asBoolean();
        rBool = right.asBoolean();

        if (lBool != null && rBool != null) {
            return new SCBoolean(lBool && rBool);
        }

        throw new MatrException.MatrOperationException(
                "Operation '%s' not supported between left value type '%s' and right value type '%s'.",
                "&&", left.getType(), right.getType());
    }

	@Override
	public Boolean canAbsorbResultWithSimpleLeftOperating(SCLiteral literal, SCBoolean result) throws MatrException {

		// Stores the left value in result and returns true when it is false: false && x is false,
		// so result already holds the final answer and the right side can be skipped.
		result.setBool( ((SCSimpleLiteral)literal.getSimpleLiteral()).asBoolean() );
		//If I need do false not continue operating
		return ( !((SCSimpleLiteral)literal.getSimpleLiteral()).asBoolean() );
	}
}
