/*
 * Logical OR over two simple literals. Through IAbsorbOperator it also offers a short-circuit hook
 * that stops evaluation once the left side is true.
 */
package com.calsavio.matrrulerunner.model.core.rule.operator.logic;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrrulerunner.model.core.rule.operator.IAbsorbOperator;
import com.calsavio.matrutil.MatrException;

public class SCOrOperator extends SCLogic implements IAbsorbOperator {
	
    @Override
    public SCLiteral operateWithSimpleLiteral(SCSimpleLiteral left, SCSimpleLiteral right)
            throws MatrException.MatrOperationException, MatrException.MatrNullException {

        // A null from either asBoolean call marks a non-boolean operand and leads to the operation
        // error naming both types.
        Boolean lBool = false, rBool = false;
        lBool = left.asBoolean();
        rBool = right.asBoolean();

        if (lBool != null && rBool != null) {
            return new SCBoolean(lBool || rBool);
        }

        throw new MatrException.MatrOperationException(
                "Operation '%s' not supported between left value type '%s' and right value type '%s'.",
                "||", left.getType(), right.getType());
    }

	@Override
	public Boolean canAbsorbResultWithSimpleLeftOperating(SCLiteral literal, SCBoolean result) throws MatrException {

		// Stores the left value in result and returns it: when it is true, true || x is already
		// true and the right side need not run; when it is false, evaluation continues.
		result.setBool( ((SCSimpleLiteral)literal.getSimpleLiteral()).asBoolean() );
		//If true, no need to continue operating
		return ( ((SCSimpleLiteral)literal.getSimpleLiteral()).asBoolean() );
	}
}
