/*
 * Implements the binary assignment operator. The left operand must be an ISCAssignable, and its
 * assignLiteral receives the right operand reduced to its simple literal. Whatever assignLiteral
 * returns becomes the operator's result.
 */
package com.calsavio.matrrulerunner.model.core.rule.operator.assignment;

import com.calsavio.matrrulerunner.model.ISCAssignable;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrrulerunner.model.core.rule.operator.SCBinaryOperator;
import com.calsavio.matrutil.MatrException;

public class SCAssignOperator implements SCBinaryOperator {


    @Override
    public SCLiteral operate(SCLiteral left, SCLiteral right) throws MatrException {
        try {
            // A left value that is not ISCAssignable is rejected before any call, with a semantic
            // error naming its type.
            if (!(left instanceof ISCAssignable)) {
                throw new MatrException.MatrSemanticException("SemanticError",
                        "Error trying to assign in a non-assignable value type: '%s'.",
                        left.getType());
            }

            // Only the right side is unwrapped via getSimpleLiteral; the left literal itself
            // receives the call.
            return ((ISCAssignable) left).assignLiteral(right.getSimpleLiteral());

        } catch (Exception e) {
            // A MatrException from either step passes through unchanged, while any other exception
            // is reported with the same non-assignable message as the explicit check.
            if (e instanceof MatrException) {
                throw (MatrException) e;
            } else {
                throw new MatrException.MatrSemanticException("SemanticError",
                        "Error trying to assign in a non-assignable value type: '%s'.",
                        left.getType());
            }
        }
    }

    @Override
    public boolean checkIfParamsNulls(SCSimpleLiteral left, SCSimpleLiteral right) {
        // Only reports whether either simple operand is null; it does not throw.
        return (left.isNull() || right.isNull());
    }

}
