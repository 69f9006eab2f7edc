/*
 * Implements the binary '*' operator for rule expressions over simple numeric literals. After the
 * inherited operand and null checks, it dispatches on the runtime types of both operands. Two
 * integers yield an SCInteger, and any pairing that involves a double yields an SCDouble. Each
 * branch asks NumberUtil whether the product is safe and throws an overflow MatrOperationException
 * when it is not, before computing the result.
 */
package com.calsavio.matrrulerunner.model.core.rule.operator.arithmetic;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDouble;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrutil.MatrException.MatrNullException;
import com.calsavio.matrutil.MatrException.MatrOperationException;
import com.calsavio.matrutil.NumberUtil;

public class SCMultiplyOperator extends SCArithmetic {

    @Override
    public SCLiteral operateWithSimpleLiteral(SCSimpleLiteral left, SCSimpleLiteral right) throws MatrOperationException, MatrNullException {

        // The inherited checks run first, so a rejected pair fails before any cast or arithmetic
        // is attempted.
        validateOperands(left, right);
        checkIfParamsNulls(left, right);

        if (left instanceof SCInteger) {
            SCInteger i = (SCInteger) left;

            if (right instanceof SCInteger) {
                SCInteger ii = (SCInteger) right;

                // The check comes before the multiplication because Java int multiplication wraps
                // silently; 65536 * 65536 would otherwise become 0.
                if(!NumberUtil.safeMultiplyInteger(i.getNumber(), ii.getNumber()))
                    throw new MatrOperationException("Has been an overflow error.");

                int result = i.getNumber() * ii.getNumber();
                return new SCInteger(result);
            }
            else if (right instanceof SCDouble) {
                SCDouble scd = (SCDouble) right;

                if(!NumberUtil.safeMultiplyDouble(i.getNumber().intValue(), scd.getNumber()))
                    throw new MatrOperationException("Has been an overflow error.");

                // The Integer is unboxed and widened to double, so 3 * 2.5 gives an SCDouble of
                // 7.5.
                double result = i.getNumber() * scd.getNumber();
                return new SCDouble(result);
            }
        }
        else if (left instanceof SCDouble) {
            SCDouble scd = (SCDouble) left;


            // Mixed pairs give a double in either order, so 2.5 * 3 also produces 7.5.
            if (right instanceof SCDouble) {
                SCDouble scdd = (SCDouble) right;

                if(!NumberUtil.safeMultiplyDouble(scd.getNumber(), scdd.getNumber()))
                    throw new MatrOperationException("Has been an overflow error.");

                double result = scd.getNumber() * scdd.getNumber();
                return new SCDouble(result);
            }
            else if (right instanceof SCInteger) {

                SCInteger i = (SCInteger) right;

                if(!NumberUtil.safeMultiplyDouble(scd.getNumber(), i.getNumber().intValue()))
                    throw new MatrOperationException("Has been an overflow error.");

                double result = scd.getNumber() * i.getNumber();
                return new SCDouble(result);
            }
        }

        // Reached for any pairing the branches above do not cover; the message names '*' and both
        // operand types.
        throw new MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "*", left.getType(), right.getType());

    }

    @Override

    public boolean areOperandsValid(SCSimpleLiteral left, SCSimpleLiteral right) {
        // Only numeric pairs are accepted, unlike '+' in SCSumOperator, which also allows string
        // concatenation.
        return left.isNumeric() && right.isNumeric();
    }

    @Override
    public String getOperatorName() {
        return "*";
    }
}
