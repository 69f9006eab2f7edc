/*
 * Implements the binary '-' operator over simple numeric literals. After the inherited operand and
 * null checks, it dispatches on the runtime types of both operands. Integer minus integer stays an
 * SCInteger, while any pairing with a double becomes an SCDouble. Every branch asks NumberUtil
 * whether the difference is safe and throws an overflow MatrOperationException before computing
 * it.
 */
package com.calsavio.matrrulerunner.model.core.rule.operator.arithmetic;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDouble;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrutil.MatrException.MatrNullException;
import com.calsavio.matrutil.MatrException.MatrOperationException;
import com.calsavio.matrutil.NumberUtil;

public class SCSubtractOperator extends SCArithmetic {

    @Override
    public SCLiteral operateWithSimpleLiteral(SCSimpleLiteral left, SCSimpleLiteral right) throws MatrOperationException, MatrNullException {

        // The inherited checks run first, so an invalid pair fails before any cast or subtraction.
        validateOperands(left, right);
        checkIfParamsNulls(left, right);

        if (left instanceof SCInteger) {
            SCInteger i = (SCInteger) left;

            if (right instanceof SCInteger) {
                SCInteger ii = (SCInteger) right;

                // Java int subtraction wraps, so Integer.MIN_VALUE - 1 would silently become
                // Integer.MAX_VALUE without this guard.
                if(!NumberUtil.safeSubtractInteger(i.getNumber(), ii.getNumber()))
                    throw new MatrOperationException("Has been an overflow error.");

                // Example: 7 - 2 gives an SCInteger of 5.
                int result = i.getNumber() - ii.getNumber();
                return new SCInteger(result);
            }
            else if (right instanceof SCDouble) {
                SCDouble scd = (SCDouble) right;

                if(!NumberUtil.safeSubtractDouble(i.getNumber().intValue(), scd.getNumber()))
                    throw new MatrOperationException("Has been an overflow error.");
                // The Integer is widened to double, so 2 - 0.5 gives an SCDouble of 1.5.
                double result = i.getNumber() - scd.getNumber();
                return new SCDouble(result);
            }
        }
        else if (left instanceof SCDouble) {
            SCDouble scd = (SCDouble) left;


            if (right instanceof SCDouble) {
                SCDouble scdd = (SCDouble) right;
                if(!NumberUtil.safeSubtractDouble(scd.getNumber(), scdd.getNumber()))
                    throw new MatrOperationException("Has been an overflow error.");

                double result = scd.getNumber() - scdd.getNumber();
                return new SCDouble(result);
            }
            else if (right instanceof SCInteger) {

                SCInteger i = (SCInteger) right;

                if(!NumberUtil.safeSubtractDouble(scd.getNumber(), i.getNumber().intValue()))
                    throw new MatrOperationException("Has been an overflow error.");
                // Operand order is kept, so 0.5 - 2 gives -1.5, not 1.5.
                double result = scd.getNumber() - i.getNumber();
                return new SCDouble(result);
            }
        }

        // Reached for pairings not handled above; the message names '-' and both operand types.
        throw new MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "-", left.getType(), right.getType());

    }

    @Override
    public boolean areOperandsValid(SCSimpleLiteral left, SCSimpleLiteral right){
        // Only numeric operands are valid; strings are not concatenated or subtracted.
        return left.isNumeric() && right.isNumeric();
    }

    @Override
    public String getOperatorName() {
        return "-";
    }
}
