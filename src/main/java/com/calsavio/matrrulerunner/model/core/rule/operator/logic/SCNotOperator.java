/*
 * Implements unary logical negation. The operand is read with asBoolean and its inverse is
 * returned as a new SCBoolean, so true gives false.
 */
package com.calsavio.matrrulerunner.model.core.rule.operator.logic;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrrulerunner.model.core.rule.operator.SCUnaryOperator;
import com.calsavio.matrutil.MatrException;

public class SCNotOperator implements SCUnaryOperator {

    @Override
    public SCLiteral operate(SCLiteral expression, SCSimpleLiteral operand) throws MatrException.MatrOperationException, MatrException.MatrNullException{

        Boolean oneBool = false;

        // A null from asBoolean means the operand has no boolean reading, so an operation error
        // naming its type is thrown instead of negating.
        if ((oneBool = operand.asBoolean()) != null) {
            return new SCBoolean(!oneBool);
        }

        throw new MatrException.MatrOperationException(
                "Operation '%s' not supported for value type '%s'.", "!", operand.getType());

	   }

}
