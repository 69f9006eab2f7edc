/*
 * Abstract base for comparison operators. operate unwraps both operands to SCSimpleLiteral and
 * dispatches to the subclass's operateWithSimpleLiteral. Subclasses may call validateOperands and
 * checkIfParamsNulls first, and both checks report failures using getOperatorName in the message.
 */
package com.calsavio.matrrulerunner.model.core.rule.operator.relational;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrrulerunner.model.core.rule.operator.SCBinaryOperator;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

public abstract class SCRelational implements SCBinaryOperator {

    public SCRelational() {

    }

    @Override
    public SCLiteral operate(SCLiteral left, SCLiteral right) throws MatrException {
        // Both simple literals must be SCSimpleLiteral instances, or the cast fails before any
        // comparison.
        return operateWithSimpleLiteral((SCSimpleLiteral) left.getSimpleLiteral(),
                (SCSimpleLiteral) right.getSimpleLiteral());
    }

    @Override
    public boolean checkIfParamsNulls(SCSimpleLiteral left, SCSimpleLiteral right)
            throws MatrException.MatrOperationException {
        // Unlike the logical and assignment operators, a null operand here is an error. The
        // message shows Null for the null side and the real type for the other, for example '>'
        // between 'Null' and the left type.
        if (left.isNull() || right.isNull()) {
            String lType = left.isNull() ? Enums.LiteralType.Null.toString() : left.getType();
            String rType = right.isNull() ? Enums.LiteralType.Null.toString() : right.getType();
            throw new MatrException.MatrOperationException(
                    "Operation '%s' not supported between left value type '%s' and right value type '%s'.",
                    getOperatorName(), lType, rType);
        }

        // Reached only when neither side is null.
        return false;
    }

    public SCLiteral operateWithSimpleLiteral(SCSimpleLiteral left, SCSimpleLiteral right)
            throws MatrException {
        return operateWithSimpleLiteral(left, right);
    }

    private boolean areCompatibleTypes(SCSimpleLiteral left, SCSimpleLiteral right) {

        // Both sides must be comparable, and then they are compatible if their type strings match
        // or both are numeric; two different numeric types pass, while a string and a number do
        // not.
        if (left.isComparable() && right.isComparable()) {
            return left.getType().equals(right.getType())
                    || (left.isNumeric() && right.isNumeric());
        }

        return false;
    }

    public void validateOperands(SCSimpleLiteral left, SCSimpleLiteral right)
            throws MatrException.MatrOperationException {
        if (!areCompatibleTypes(left, right)) {
            throw new MatrException.MatrOperationException(
                    "Operation '%s' not supported between left value type '%s' and right value type '%s'.",
                    getOperatorName(), left.getType(), right.getType());
        }
    }

    /**
     * Supplies the operator symbol used in both error messages this class builds.
     */
    public abstract String getOperatorName();

}
