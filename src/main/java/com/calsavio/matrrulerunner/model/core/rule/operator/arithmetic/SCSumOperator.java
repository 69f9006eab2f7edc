/*
 * Implements the binary '+' operator, which both adds numbers and concatenates text. After the
 * inherited checks, it dispatches on the runtime types of both operands. Integer plus integer
 * stays an integer, any numeric pairing with a double becomes a double, and any pairing with a
 * string produces a new SCString passed through StringUtil.applyNewLine. Numeric branches consult
 * NumberUtil for overflow. The validity test accepts numeric pairs and the string pairings listed
 * by mustConcatenateLiteral.
 */
package com.calsavio.matrrulerunner.model.core.rule.operator.arithmetic;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDouble;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrException.MatrNullException;
import com.calsavio.matrutil.MatrException.MatrOperationException;
import com.calsavio.matrutil.NumberUtil;
import com.calsavio.matrutil.StringUtil;

public class SCSumOperator extends SCArithmetic {

    @Override
    public SCLiteral operateWithSimpleLiteral(SCSimpleLiteral left, SCSimpleLiteral right) throws MatrOperationException, MatrNullException {

        // The inherited checks run before any cast, so an invalid pair fails before any branch
        // below is tried.
        validateOperands(left, right);
        checkIfParamsNulls(left, right);

        if (left instanceof SCInteger) {
            SCInteger i = (SCInteger) left;

            if (right instanceof SCInteger) {
                SCInteger ii = (SCInteger) right;

                // Java int addition wraps, so Integer.MAX_VALUE + 1 would become
                // Integer.MIN_VALUE; the following check throws whenever NumberUtil reports the
                // sum as unsafe.
                int result = i.getNumber() + ii.getNumber();

                if(!NumberUtil.safeSumInteger(i.getNumber(), ii.getNumber()))
                    throw new MatrOperationException("Has been an overflow error.");

                return new SCInteger(result);
            }
            else if (right instanceof SCDouble) {
                SCDouble scd = (SCDouble) right;

                if(!NumberUtil.safeSumDouble(i.getNumber().intValue(), scd.getNumber()))
                    throw new MatrOperationException("Has been an overflow error.");

                // The integer is widened to double, so 3 + 0.5 gives an SCDouble of 3.5.
                double result = i.getNumber() + scd.getNumber();
                return new SCDouble(result);
            }
            else if (right instanceof SCString) {
                SCString sc = (SCString) right;
                // Java string concatenation formats the integer, so 3 and "a" give "3a" before
                // applyNewLine is applied.
                return new SCString(StringUtil.applyNewLine(i.getNumber() + sc.getString()));
            }


        }
        else if (left instanceof SCDouble) {
            SCDouble scd = (SCDouble) left;

            if (right instanceof SCDouble) {
                SCDouble scdd = (SCDouble) right;

                if(!NumberUtil.safeSumDouble(scd.getNumber(), scdd.getNumber()))
                    throw new MatrOperationException("Has been an overflow error.");

                double result = scd.getNumber() + scdd.getNumber();

                return new SCDouble(result);
            }
            else if (right instanceof SCInteger) {

                SCInteger i = (SCInteger) right;

                if(!NumberUtil.safeSumDouble(scd.getNumber(), i.getNumber().intValue()))
                    throw new MatrOperationException("Has been an overflow error.");

                double result = scd.getNumber() + i.getNumber();
                return new SCDouble(result);
            }
            else if (right instanceof SCString) {

                SCString sc = (SCString) right;
                // The double uses Java's default text form, so 1.5 and "x" give "1.5x", and 2.0
                // keeps its ".0".
                return new SCString(StringUtil.applyNewLine(scd.getNumber() + sc.getString()));
            }
        }
        else if (left instanceof SCString) {
            SCString scs = (SCString) left;

            if (right instanceof SCInteger) {
                SCInteger scInt = (SCInteger) right;
                // Operand order is preserved, with the string text first, so "n=" and 4 give
                // "n=4".
                return new SCString(StringUtil.applyNewLine(scs.getString() + scInt.getNumber()));
            }
            else if (right instanceof SCDouble) {
                SCDouble scd = (SCDouble) right;
                return new SCString(StringUtil.applyNewLine(scs.getString() + scd.getNumber()));
            }
            else if (right instanceof SCString) {
                SCString scss = (SCString) right;
                // Two strings are joined directly, so "ab" and "cd" give "abcd", again passed
                // through applyNewLine.
                return new SCString(StringUtil.applyNewLine(scs.getString() + scss.getString()));
            }
        }

        // Reached for any pairing the branches above do not cover; the message names '+' and both
        // operand types.
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "+", left.getType(), right.getType());

    }

    @Override
    public boolean areOperandsValid(SCSimpleLiteral left, SCSimpleLiteral right) {
        // Validity is delegated to isValidLeft, which accepts both arithmetic and concatenation
        // pairs.
        return isValidLeft(left, right);
    }

    /**
     * True when at least one side is a string and the other is a string or numeric. For example,
     * "a" with 2 gives true, while 2 with 3 gives false and is left to the numeric test.
     */
    public boolean mustConcatenateLiteral(SCSimpleLiteral left, SCSimpleLiteral right) {
        return (left.isString() && right.isString())
                || (left.isString() && right.isNumeric())
                || (left.isNumeric() && right.isString());
    }

    public boolean isValidLeft(SCSimpleLiteral left, SCSimpleLiteral right) {
        // Accepts two numeric operands or any concatenation pair, so a string paired with a
        // literal that is neither string nor numeric is rejected.
        return (left.isNumeric() && right.isNumeric()) || mustConcatenateLiteral(left, right);
    }

    @Override
    public String getOperatorName() {
        return "+";
    }

}
