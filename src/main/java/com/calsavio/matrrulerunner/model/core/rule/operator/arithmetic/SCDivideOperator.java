/*
 * Implements / for integer and double operands. After the shared validation and null checks, each
 * of the four type pairings tests for a zero divisor, asks NumberUtil whether the division stays
 * within bounds, then divides in double arithmetic. Only integer by integer can yield an
 * SCInteger, and only when the quotient is whole. Every pairing with a double yields SCDouble.
 */
package com.calsavio.matrrulerunner.model.core.rule.operator.arithmetic;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDouble;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.NumberUtil;

public class SCDivideOperator extends SCArithmetic {
    @Override
    public SCLiteral operateWithSimpleLiteral(SCSimpleLiteral leftValue, SCSimpleLiteral rightValue) throws MatrException.MatrOperationException, MatrException.MatrNullException {

        //Validate operands.
        validateOperands(leftValue, rightValue);
        //Check if values are null.
        checkIfParamsNulls(leftValue, rightValue);

        // Type validation runs before the null check, so a non-numeric operand fails on its type
        // before its nullness is looked at.
        if (leftValue instanceof SCInteger) {
            //Cast left.
            SCInteger leftInteger = (SCInteger) leftValue;

            if (rightValue instanceof SCInteger) {
                //Cast right.
                SCInteger rightInteger = (SCInteger) rightValue;

                // The divisor is tested before NumberUtil.safeDivideInteger so that a zero never
                // reaches the bounds check or the division.
                if (rightInteger.getNumber() == 0)
                    throw (new MatrException.MatrOperationException("Has been a division by zero error."));

                //Check if is within the limits.
                if (!NumberUtil.safeDivideInteger(leftInteger.getNumber(), rightInteger.getNumber()))
                    throw (new MatrException.MatrOperationException("Has been an overflow error."));

                //It can be an integer or  a double.
                double result = (double) leftInteger.getNumber() / (double) rightInteger.getNumber();
                // Whole quotients come back as integers. 6 / 3 gives 2.0, which equals (int) 2, so
                // the result is SCInteger 2. 7 / 2 gives 3.5, so the result is SCDouble 3.5.
                if (result != (int) result) {
                    return (new SCDouble(result));//New double.
                } else {
                    return (new SCInteger((int) result));//New Integer.
                }
            } else if (rightValue instanceof SCDouble) {
                //Cast right.
                SCDouble rightDouble = (SCDouble) rightValue;

                // In Java 0.0 == -0.0, so a negative zero divisor is also rejected.
                if (rightDouble.getNumber() == 0.0)
                    throw (new MatrException.MatrOperationException("Has been a division by zero error."));
                //Check if is within the limits.
                if (!NumberUtil.safeDivideDouble(leftInteger.getNumber(), rightDouble.getNumber()))
                    throw (new MatrException.MatrOperationException("Has been an overflow error."));

                // An integer divided by a double is always a double, even when whole, e.g. 6 / 2.0
                // gives SCDouble 3.0.
                double result = leftInteger.getNumber() / rightDouble.getNumber();
                return (new SCDouble(result));//New double.
            }

        }else if(leftValue instanceof SCDouble){

            //Cast left.
            SCDouble leftDouble = (SCDouble) leftValue;

            if (rightValue instanceof SCDouble) {
                //Cast right.
                SCDouble rightDouble = (SCDouble) rightValue;

                if (rightDouble.getNumber() == 0.0)
                    throw (new MatrException.MatrOperationException("Has been a division by zero error."));
                //Check if is within the limits.
                if (!NumberUtil.safeDivideDouble(leftDouble.getNumber(), rightDouble.getNumber()))
                    throw (new MatrException.MatrOperationException("Has been an overflow error."));

                // Double by double always returns SCDouble.
                double result = leftDouble.getNumber() / rightDouble.getNumber();
                return (new SCDouble(result));//New double.
            } else if (rightValue instanceof SCInteger) {
                //Cast right.
                SCInteger rightInteger = (SCInteger) rightValue;

                // The integer divisor is compared with 0 before it is widened for the double
                // division.
                if (rightInteger.getNumber() == 0)
                    throw (new MatrException.MatrOperationException("Has been a division by zero error."));
                //Check if is within the limits.
                if (!NumberUtil.safeDivideDouble(leftDouble.getNumber(), rightInteger.getNumber()))
                    throw (new MatrException.MatrOperationException("Has been an overflow error."));

                double result = leftDouble.getNumber() / rightInteger.getNumber();
                return (new SCDouble(result));//New double.
            }

        }

        // Reached when an operand is neither SCInteger nor SCDouble.
        throw (new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "/", leftValue.getType(), rightValue.getType()));
    }

    @Override
    public String getOperatorName() {
        return "/";
    }

    /**
     * Both sides must be numeric for validateOperands to pass.
     */
    @Override
    public boolean areOperandsValid(SCSimpleLiteral leftValue, SCSimpleLiteral rightValue) {
        return leftValue.isNumeric() && rightValue.isNumeric();
    }
}
