/*
 * Implements % for two integers. After the shared validation and null checks, it rejects a zero
 * divisor, computes the remainder in double arithmetic and returns it as SCInteger when whole.
 * Operands other than two integers end in an unsupported-operation error.
 */
package com.calsavio.matrrulerunner.model.core.rule.operator.arithmetic;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDouble;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrutil.MatrException;

public class SCModulusOperator extends SCArithmetic {

    @Override
    public SCLiteral operateWithSimpleLiteral(SCSimpleLiteral leftValue, SCSimpleLiteral rightValue) throws MatrException.MatrOperationException, MatrException.MatrNullException {
        //Validate operands.
        validateOperands(leftValue, rightValue);
        //Check if values are null.
        checkIfParamsNulls(leftValue, rightValue);

        if (leftValue instanceof SCInteger) {
            //Cast left.
            SCInteger leftInteger = (SCInteger) leftValue;

            if (rightValue instanceof SCInteger) {
                //Cast right.
                SCInteger rightInteger = (SCInteger) rightValue;

                // Zero is rejected up front because a double remainder by zero would give NaN
                // rather than fail.
                if (rightInteger.getNumber() == 0)
                    throw (new MatrException.MatrOperationException("Has been a division by zero error."));

                // Java's remainder takes the sign of the dividend: 7 % 3 gives 1.0 and -7 % 3
                // gives -1.0.
                double result = (double) leftInteger.getNumber() % rightInteger.getNumber();

                if(Double.isInfinite(result)){
                    throw (new MatrException.MatrOperationException("Has been an overflow error."));
                }

                // A whole remainder such as 1.0 is returned as SCInteger 1.
                if (result - (int) result != 0.0) {
                    return (new SCDouble(result));//New double.
                } else {
                    return (new SCInteger((int) result));//New Integer.
                }
            }

        }

        // Reached whenever either operand is not an SCInteger.
        throw (new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "%", leftValue.getType(), rightValue.getType()));
    }

    @Override
    public String getOperatorName() {
        return "%";
    }

    @Override
    public boolean areOperandsValid(SCSimpleLiteral leftValue, SCSimpleLiteral rightValue) {
        return leftValue.isNumeric() && rightValue.isNumeric();
    }
}
