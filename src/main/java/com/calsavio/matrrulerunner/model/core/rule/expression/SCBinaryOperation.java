/*
 * Evaluates a two-operand expression: it hands its scope to both child expressions, evaluates the
 * left side, and lets absorbing operators settle the result from the left operand alone before the
 * right side is evaluated. When the operator fails, the error is logged outside standalone mode
 * and operand details are recorded. A MatrException is replaced by the exception returned from
 * validateVariableNotDeclaredModule.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression;

import android.util.Log;

import com.calsavio.matrrulerunner.CallableValidationsHelper;
import com.calsavio.matrrulerunner.SCInfo;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrrulerunner.model.core.rule.operator.IAbsorbOperator;
import com.calsavio.matrrulerunner.model.core.rule.operator.SCBinaryOperator;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.MatrException;

public class SCBinaryOperation extends SCExpression {

    public SCExpression left;
    public SCExpression right;
    public SCBinaryOperator op;

    public SCLiteral evaluate() throws MatrException {
        left.scope = scope;
        right.scope = scope;

        SCLiteral leftOperand = null;
        SCLiteral rightOperand = null;
        if (left != null) {
            leftOperand = left.evaluate();
        }

        // For an absorbing operator, a true answer fills b with the final result and returns
        // early, so the right expression is never evaluated.
        if (op instanceof IAbsorbOperator) {
            SCBoolean b = new SCBoolean();
            if (((IAbsorbOperator) op).canAbsorbResultWithSimpleLeftOperating(leftOperand, b)) {
                return b;
            }
        }

        if (right != null) {
            rightOperand = right.evaluate();
        }

        try {
            return op.operate(leftOperand, rightOperand);
        } catch (Exception e) {
            if (!Configuration.isStandaLoneMode()) {
                Log.e(getClass().getName(), e.getMessage(), e);
            }
            if (leftOperand != null && rightOperand != null)
                new SCInfo().getBinaryInfo(leftOperand, op, rightOperand);
            if (e instanceof MatrException)
                throw CallableValidationsHelper.getInstance().validateVariableNotDeclaredModule(leftOperand, rightOperand, (MatrException) e);
            throw e;
        }
    }

    public boolean checkIfParamsNulls(SCSimpleLiteral operand1, SCSimpleLiteral operand2) {
        return true;
    }
}
