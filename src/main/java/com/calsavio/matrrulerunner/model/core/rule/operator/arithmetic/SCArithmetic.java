/*
 * Base for two-operand arithmetic. operate unwraps both literals to their simple form and hands
 * them to operateWithSimpleLiteral, which each concrete operator overrides. Subclasses supply the
 * operator symbol and an operand test, and validateOperands and checkIfParamsNulls use them to
 * build their error messages.
 */
package com.calsavio.matrrulerunner.model.core.rule.operator.arithmetic;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrrulerunner.model.core.rule.operator.SCBinaryOperator;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

public abstract class SCArithmetic implements SCBinaryOperator {
    @Override
    public SCLiteral operate(SCLiteral leftValue, SCLiteral rightValue) throws MatrException {

        // The result of getSimpleLiteral is cast to SCSimpleLiteral, so both sides must reduce to
        // simple literals.
        SCSimpleLiteral leftSimpleValue = (SCSimpleLiteral) leftValue.getSimpleLiteral();
        SCSimpleLiteral rightSimpleValue = (SCSimpleLiteral) rightValue.getSimpleLiteral();

        return operateWithSimpleLiteral(leftSimpleValue, rightSimpleValue);
    }

    @Override
    public boolean checkIfParamsNulls(SCSimpleLiteral leftParam, SCSimpleLiteral rightParam) throws MatrException.MatrNullException, MatrException.MatrOperationException {

        // A null side is reported under the Null type name instead of its own. For example, a null
        // left with an integer right names Null and the integer's type.
        if (leftParam.isNull() || rightParam.isNull()) {
            String leftParamType = (leftParam.isNull()) ? Enums.LiteralType.Null.toString() : leftParam.getType();
            String rightParamType = (rightParam.isNull()) ? Enums.LiteralType.Null.toString() : rightParam.getType();
            throw (new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", getOperatorName(), leftParamType, rightParamType));
        } else {
            // Never returns true: either both operands are present and this returns false, or it
            // throws.
            return false;
        }
    }

    public SCLiteral operateWithSimpleLiteral(SCSimpleLiteral leftValue, SCSimpleLiteral rightValue) throws MatrException {
        return (operateWithSimpleLiteral(leftValue, rightValue));
    }

    /**
     * Rejects operand pairs that the subclass's areOperandsValid refuses, naming both actual types
     * and the operator symbol.
     */
    public void validateOperands(SCSimpleLiteral leftValue, SCSimpleLiteral rightValue) throws MatrException.MatrOperationException {
        if (!areOperandsValid(leftValue, rightValue)) {
            throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", getOperatorName(), leftValue.getType(), rightValue.getType());
        }
    }

    public abstract String getOperatorName();

    public abstract boolean areOperandsValid(SCSimpleLiteral leftValue, SCSimpleLiteral rightValue);
}
